package com.ralnoro.util.transforms;

import com.ralnoro.MissingValues;

/**A <code>StringToMissingValuesTransform</code> transform takes in a
* string and transforms it to a missing values object.
*<p>
* Typically this transform is supposed to be used for cases where
* the user has a table cell in which missing values would be
* displayed as a string instead of a missing value.
* For cases like that using this transformation would convert
* the string to an actual missing value so that the component
* displays it properly.
*<p>
* To get an empty instance of this transform call
* {@link #defaultInstance}.
*
*<br>
* @see          com.ralnoro.util.transforms.TransformInputOutputInterface
*/

public class StringToMissingValuesTransform implements TransformInputOutputInterface
{
    static final long serialVersionUID = -4873329888576249830L;
    
    public static final StringToMissingValuesTransform defaultInstance = new StringToMissingValuesTransform();

    /**
    * The constructor for the string to missing values transform.
    **/
    public StringToMissingValuesTransform()
    {
    }

    /**
    * Converts one object to another object.  Can convert only if it is a string.
    *
    * @param   inV    A <code>Object</code>
    *
    * @return          The element displayed as a object or null if null was passed in
    */
	public Object transform(Object inV)
    {
		// Null is passed through unchanged.
		if (inV == null)
        {
            return inV;
        }

		// Non-String input throws a ClassCastException.
		String s = ((String)inV).trim();
                
        // Blank input returns the trimmed empty string, not a missing value.
        if (s.length() == 0) //make sure the passed in value is not a zero length value
        {
            return s;
        }
        
        //If the value is that of any missing value object return
        //the missing value object as appropriate
        if(s.equals("."))
        {
            return MissingValues.Dot; 
        }
        else if(s.equals("._"))
        {
            return MissingValues.__; 
        }
        else if(s.equals("_BLANK_"))
        {
            return MissingValues._BLANK_; 
        }
        else if(s.equals(".A"))
        {
            return MissingValues.A; 
        }
        else if(s.equals(".B"))
        {
            return MissingValues.B; 
        }
        else if(s.equals(".C"))
        {
            return MissingValues.C; 
        }
        else if(s.equals(".D"))
        {
            return MissingValues.D; 
        }
        else if(s.equals(".E"))
        {
            return MissingValues.E; 
        }
        else if(s.equals(".F"))
        {
            return MissingValues.F; 
        }
        else if(s.equals(".G"))
        {
            return MissingValues.G; 
        }
        else if(s.equals(".H"))
        {
            return MissingValues.H; 
        }
        else if(s.equals(".I"))
        {
            return MissingValues.I; 
        }
        else if(s.equals(".J"))
        {
            return MissingValues.J; 
        }
        else if(s.equals(".K"))
        {
            return MissingValues.K; 
        }
        else if(s.equals(".L"))
        {
            return MissingValues.L; 
        }
        else if(s.equals(".M"))
        {
            return MissingValues.M; 
        }
        else if(s.equals(".N"))
        {
            return MissingValues.N; 
        }
        else if(s.equals(".O"))
        {
            return MissingValues.O; 
        }
        else if(s.equals(".P"))
        {
            return MissingValues.P; 
        }
        else if(s.equals(".Q"))
        {
            return MissingValues.Q; 
        }
        else if(s.equals(".R"))
        {
            return MissingValues.R; 
        }
        else if(s.equals(".S"))
        {
            return MissingValues.S; 
        }
        else if(s.equals(".T"))
        {
            return MissingValues.T; 
        }
        else if(s.equals(".U"))
        {
            return MissingValues.U; 
        }
        else if(s.equals(".V"))
        {
            return MissingValues.V; 
        }
        else if(s.equals(".W"))
        {
            return MissingValues.W; 
        }
        else if(s.equals(".X"))
        {
            return MissingValues.X; 
        }
        else if(s.equals(".Y"))
        {
            return MissingValues.Y; 
        }
        else if(s.equals(".Z"))
        {
            return MissingValues.Z; 
        }
        //Didn't match any of the missingvalues types so just return
        //the string back
        return s;
	}

   // see interface method
   public Class getInputClass()
   {
       return String.class;
   }

   // see interface method
   public Class getOutputClass()
   {
       return MissingValues.class;
   }    
}
