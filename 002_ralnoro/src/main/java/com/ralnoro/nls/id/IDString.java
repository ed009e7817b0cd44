package com.ralnoro.nls.id;

import com.ralnoro.nls.encoding.Encoding;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

/**
 * <p>
 * Title: IDString
 * </p>
 */
public class IDString
{
	/* Max length of value string */
	public static final int MAX_LENGTH = 32;
	
	/* Error message*/
	public static final String MESSAGE_INVALIDPROPOSEID = "IDString.InvalidProposedID.txt";
	public static final String MESSAGE_BLANKPROPOSEID = "IDString.BlankProposedID.txt";
	public static final String MESSAGE_INVALIDENCODING = "IDString.InvalidEncoding.txt";
	public static final String MESSAGE_INVALIDDICTIONARY = "IDString.InvalidDictionary.txt";
	
	public static final String MESSAGE_BLANKORIGINAL = "IDString.BlankOriginal.txt";
	public static final String MESSAGE_INVALIDLENGTH = "IDString.InvalidLength.txt";
	public static final String MESSAGE_FAILRESOURCEFILE = "IDString.FailResourceFile.txt";
	public static final String MESSAGE_BLANKENCODINGDEF = "IDString.BlankEncodingDef.txt";
	public static final String MESSAGE_INVALIDUNIQUESTR = "IDString.InvalidUniqueStr.txt";
	public static final String MESSAGE_EXCEEDUNIQUESTR = "IDString.ExceedUniqueStr.txt";
	public static final String MESSAGE_INVALIDENCODINGDEF = "IDString.InvalidEncodingDef.txt";
	
    /** Error String */
    private String errorMessage = null;
	
	/**
	 * Returns original truncated so that original+unique fits MAX_LENGTH bytes in every configured
	 * encoding, or null with errorMessage set. A null original counts as empty.
	 */
	public String createIDString(String original, String unique)
    {
        this.errorMessage = null;
        if(original==null)original="";
        //check the parameter UniqueString whether blank
        if(unique==null)
        {
            this.errorMessage = MESSAGE_BLANKORIGINAL;
            return null;
        }
        if(unique.length()==0)
        {
            this.errorMessage = MESSAGE_INVALIDLENGTH;
            return null;
        }
        
        // Get a PropertyResourceBundle instance
        PropertyResourceBundle prb = (PropertyResourceBundle)PropertyResourceBundle.getBundle("com.ralnoro.nls.id.sas_session_encodings");
        if(prb==null)
        {
            this.errorMessage = MESSAGE_FAILRESOURCEFILE;
            return null;
        }
        
        String sEncoding = prb.getString("encoding");
        if(sEncoding==null)
        {
            this.errorMessage = MESSAGE_BLANKENCODINGDEF;
            return null;
        }
        
        String encoding = null;
        Charset cs = null;
        CharsetEncoder ce = null;
        int uni_len =0;
        String ri = original;
        ArrayList<Integer> length_list = new ArrayList<Integer>();
        
        // The property holds a comma-separated list; every entry must be supported and able to
        // encode the unique string, or the whole call fails.
        StringTokenizer st1 = new StringTokenizer(sEncoding,",");
        int k=0;
        int p=0;
        ArrayList<String> encoding_list = new ArrayList<String>();
        while(st1.hasMoreElements())
        {
            encoding = (String)st1.nextElement();
            try
            {
                if(Charset.isSupported(encoding) ==true)//check the Encoding whether correct
                {
                    cs = Charset.forName(encoding);
                    ce = cs.newEncoder();
                    if(ce.canEncode(unique)==false)//check the UniqueString whether correct
                    {
                        this.errorMessage = MESSAGE_INVALIDUNIQUESTR;
                        return null;
                    }
                    // Byte length differs per encoding, so each encoding's suffix length is stored
                    // alongside it for the per-encoding budget below.
                    uni_len = unique.getBytes(encoding).length;
                    if(uni_len > MAX_LENGTH)
                    {
                        this.errorMessage = MESSAGE_EXCEEDUNIQUESTR;
                        return null;
                    }
                    encoding_list.add(encoding);
                    length_list.add(new Integer(uni_len));;
                }
                else
                {
                    this.errorMessage = MESSAGE_INVALIDENCODINGDEF;
                    return null;
                }
            }
            catch (IllegalCharsetNameException icne)
            {
                this.errorMessage = MESSAGE_INVALIDENCODINGDEF;
                return null;
            }
            catch (UnsupportedEncodingException e)
            {
                this.errorMessage = MESSAGE_INVALIDENCODINGDEF;
                return null;
            }
        }
        p=encoding_list.size();
        
        // Truncation is applied once per encoding, in list order, each time against the budget
        // MAX_LENGTH minus the unique suffix's byte length in that encoding. Because the string
        // only ever shrinks, the result fits every listed encoding; e.g. a 6-byte suffix leaves 26
        // bytes for the prefix.
        for(k=0;k<p;k++)
        {
            int i1 = length_list.get(k).intValue();
            int i2 = (MAX_LENGTH - i1);
            encoding = encoding_list.get(k);            
            ri = truncateToByteLength(ri,encoding,i2);
        }
        // The suffix is appended untouched, so the result is at most MAX_LENGTH bytes in each
        // listed encoding.
        return ri+unique;
    }
    
    /**
     * Truncate specify string to byte followed the limit.
     * 
     * @param String original --> Original string.
     * @param String encoding --> Encoding.
     * @param int length --> Max length.
     */
    private String truncateToByteLength(String original,String encoding, int length)
    {
        String ri = original;
        // Judge original's byteslength
        try
        {
            int step = 1;
            // Drops one char, or two when the tail is a surrogate pair, so a supplementary
            // character is never split into a lone high surrogate. A length of 0 or less shrinks
            // the string to empty.
            while ( ri.getBytes(encoding).length > length )
            {
                if (IDString.isSurrogatePair(ri))
                {
                    step = 2;
                }
                else
                {
                    step = 1;
                }
                ri = ri.substring(0, ri.length() - step);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // On an unknown encoding the error is recorded but the string is returned as far as it
            // had been truncated; callers must check getErrorMessage.
            this.errorMessage = this.MESSAGE_INVALIDENCODINGDEF;
        }
        return ri;
    }
    
    
    /** 
     * @return A boolean indicating whether the String is surrogate pair or not<br>
     *         true - Yes, the String is surrogate pair<br>
     *         false - No, the String is not surrogate pair
     */private static boolean isSurrogatePair(String str )
    {
        boolean check = false;
        int length = str.length();

        // Only the last two chars are examined, so this tells whether stripping one char would
        // leave a dangling high surrogate.
        if(length > 1)
        {
            char ch0 = str.charAt(length - 2);
            char ch1 = str.charAt(length - 1);
            if(Character.isHighSurrogate(ch0) && Character.isLowSurrogate(ch1))
            {
                check = true;
            }
        }
        return check;

    }
    /**
     * Get error msg
     */
    public String getErrorMessage()
    {
        // errorMessage holds a resource key; it is turned into localized text in the default
        // locale through IDStringException.
        if ( errorMessage == null )
        {
            return null;
        }
        IDStringException exn = new IDStringException( errorMessage );
        return exn.getLocalizedMessage();
    }

    /**
     * Check if the proposed string is valid as incoming cannot be greater than
     * the given byte length. If invalid, according to encoding remove characters
     * to get byte count less than or equal to that length. The result must not
     * already be in the dictionary.
     *
     * @param proposedID String
     * @param encoding String
     * @param length int (-1 means no length limit)
     * @param dictionary List&lt;String&gt;
     * @return <code>String</code>:
     *         <ul>The valid ID, or null if can't. Note that if null comes back,
     *         it simply means there is no valid string.</ul>
     */
    public static String getValidIDString( String proposedID, String encoding,
                                    int length, List<String> dictionary )
        throws IDStringException
    {
        String sID= null;
        // A blank or whitespace-only ID is rejected before any encoding work.
        if ( proposedID == null || proposedID.trim().equals("") )
        {
            throw new IDStringException(MESSAGE_BLANKPROPOSEID);
        }

        if ( dictionary == null )
        {
            throw new IDStringException(MESSAGE_INVALIDDICTIONARY);
        }

		StringBuffer ref = new StringBuffer();
		boolean valid = checkEncoding(encoding, ref);
		// The encoding is invalid.
		if (!valid)
		{
			throw new IDStringException(MESSAGE_INVALIDENCODING);
		}

        Charset cs = null;
        CharsetEncoder ce = null;
        try
        {
            // ref holds the Java charset name, which may differ from a SAS encoding name passed
            // in.
            encoding = ref.toString();
            cs = Charset.forName(encoding);
            ce = cs.newEncoder();
            
            //check the proposedID whether correct
            if(ce.canEncode(proposedID)==false)
            {
                throw new IDStringException(MESSAGE_INVALIDPROPOSEID);
            }
            
            // Remove chars to make byte len less than max
            sID = getUniqueString( proposedID, length, encoding, dictionary );
            
            // Trimming may leave only whitespace, which is treated as no valid ID.
            if ( sID != null && sID.trim().equals("") )
            {
                    sID = null;
            }
        }

        catch (IllegalCharsetNameException icne)
        {
            throw new IDStringException(MESSAGE_INVALIDENCODING);
        }
        return sID;
    }

    /**
     * In cases where the incoming proposedID was not valid, or it exists in the
     * dictionary already this gets a valid, unique string.
     * 
     * @param idString String
     * @param lenMax int (-1 means no length limit)
     * @param encoding String
     * @param preIDs List&lt;String&gt;
     * @return String (returns null if can't produce a unique ID)
     */
    private static String getUniqueString( String idString, int lenMax,
                                            String encoding, List<String> preIDs )
    {
        String sID = null;
        String proposedID = idString;
        int lenID = 0;
        boolean flgUsed = true;
        boolean flgLen = false;
        if ( lenMax == -1 )
        {
            flgLen = true;
        }
        else
        {
            try { lenID = proposedID.getBytes(encoding).length; }
            catch (UnsupportedEncodingException e) { lenID = 0; }
            // A failed byte count leaves lenID at 0, which passes any non-negative limit.
            flgLen = lenID <= lenMax ? true : false;
        }

        // remove chars from original string to make byte length less than max
        try
        {
            while( ! flgLen )
            {
                int offSet = 1;
                if ( isSurrogatePair(proposedID) )
                {
                    offSet = 2;
                }
                proposedID =
                        proposedID.substring(0, proposedID.length() - offSet);
                lenID = proposedID.getBytes(encoding).length;
                flgLen = lenID <= lenMax ? true : false;
            }
        }
        catch (UnsupportedEncodingException e) { }

        // does the dictionary file contains the original string already
        if ( preIDs.contains(proposedID) )
        {
            flgUsed = true;
        }
        else
        {
            flgUsed = false;
            sID = proposedID;
        }
        
        // does dictionary contain that string combined with a number already
        while( flgUsed )
        {
            // Numeric suffixes are tried only while their digits fit the bytes left; digits are
            // one byte in ASCII-compatible encodings. E.g. lenMax 8 and lenID 6 allow 0 to 99.
            // With no limit the loop runs until a free name is found.
            for ( int iNum=0;
                  lenMax == -1 ||
                    String.valueOf(iNum).length() <= lenMax - lenID; iNum++ )
            {
                 sID = proposedID + String.valueOf(iNum);
                 if ( ! preIDs.contains(sID) )
                 {
                     flgUsed = false;
                     break;
                 }
            }
            // Every suffix that fits is taken, so the base is shortened to make room for more
            // digits.
            if ( flgUsed )
            {
                // strip off a character and try again
                try
                {
                    int offSet = 1;
                    if ( isSurrogatePair(proposedID) )
                    {
                        offSet = 2;
                    }                    
                    proposedID =
                            proposedID.substring(0, proposedID.length() - offSet);
                    lenID = proposedID.getBytes(encoding).length;
                }
                catch (UnsupportedEncodingException e) { }
                // Stripping the base to empty means no unique ID can be made.
                if ( lenID == 0 )
                {
                    sID = null;
                    return sID;
                }
                if ( preIDs.contains(proposedID) )
                {
                    flgUsed = true;
                }
                else
                {
                    flgUsed = false;
                    sID = proposedID;
                }                
            }
        }
        return sID;
    }

    /**
     * Test if the string is valid.
     * @param idString String
     * @param encoding String
     * @param length int
     * @return {@code boolean}:
	 * <ul>true - The proposed string is valid <br>
     *     false - The proposed string is invalid
	 */
    public static boolean isValidID(String idString,String encoding,
                                        int length)
    {
        if ( idString == null || idString.trim().equals("") )
        {
            return false;
        }
        boolean valid = true;
		StringBuffer ref = new StringBuffer();
		valid = checkEncoding(encoding, ref);
		// The encoding is invalid.
		if (!valid)
		{
			return false;
		}

        Charset cs = null;
        CharsetEncoder ce = null;
        try
        {
            encoding = ref.toString();
            cs = Charset.forName(encoding);
            ce = cs.newEncoder();
            if(ce.canEncode(idString)==false)
            {
                valid =  false;
            }
            else
            {
                // -1 disables the byte-length check; only encodability is tested.
                if ( length == -1 )
                {
                    valid =  true;
                }
                else
                {
                    int lenID = 0;
                    try
                    {
                        lenID = idString.getBytes(encoding).length;
                        if ( lenID > length )
                        {
                            valid =  false;
                        }
                    }
                    catch (UnsupportedEncodingException e) { lenID = 0; }
                }
            }
        }
        catch (IllegalCharsetNameException icne)
        {
            valid =  false;
        }
        return valid;
    }

    /**
     * Make the string valid without going through the preUsedIDs lookup, often
     * we already know it is unique an call this
     *
     * 1. check if encoding encodes all the string.
     * 2. if not, remove unencodable char or 
     * 3. replace it by specified char
     * 4. truncate the string to correct length
     * This could get to an empty string if all the bad chars are encountered.
     *
     * @param idString String
     * @param encoding String
     * @param length   int
     * @param swap     char -- set to char > 255 for remove invalid char
     * @return String (returns null if can't produce valid ID).
     */
	public static String makeValidID(String idString,
                                     String encoding,
			                         int length, char swap)
	{
		String sID = null;
        Charset cs = null;
		CharsetEncoder ce = null;
		boolean replace = false;
		StringBuffer sb = new StringBuffer();

		if  (idString == null || idString.trim().length() == 0)
		{
			return null;
		}

		StringBuffer ref = new StringBuffer();
		boolean valid = checkEncoding(encoding, ref);
		// The encoding is invalid.
		if (!valid)
		{
			return null;
		}

		// If swap is 0 - 255, swap invalid char for the char param swap otherwise remove invalid chars
		if ( swap <= 255 ) replace = true;

        try
        {
			valid = true;
			encoding = ref.toString();
            cs = Charset.forName(encoding);
            ce = cs.newEncoder();

			// Check characters one by one if invalid string. Remove or replace
			if (ce.canEncode(idString)==false)
			{
				valid = false;
				char c;
				int strLen = idString.length();
				// Checked char by char, so each half of a surrogate pair is tested alone and may
				// be dropped or swapped even when the pair would encode.
				for (int k=0; k<strLen; k++)
				{
					c = idString.charAt(k);
					if(ce.canEncode(c) == true)
					{
						sb.append(c);
					}
					else if ( replace )
					{
						sb.append(swap);
					}
				}
				// empty string
				if ( sb.length() == 0 ) return null;
			}

			// Now still need to truncate if byte length too long
			if ( length == -1 )
			{
				// valid is false only when characters were filtered, in which case the filtered
				// buffer is used.
				sID =  valid ? idString : sb.toString();
			}
			else
			{
				idString = valid ? idString : sb.toString();
				
                // Trunc down to allowable byte size    
                try
                {
                    int step = 1;                
                    while ( idString.getBytes(encoding).length > length )
                    {
                        if ( IDString.isSurrogatePair( idString ) ) {
                                step = 2;
                        }else{
                                step = 1;
                        }
                        idString = idString.substring(0, idString.length() - step);
                    }
                }
                catch (UnsupportedEncodingException e) { }                
                
				sID = idString;
			}
        }
        catch (IllegalCharsetNameException icne)
        {
			sID = null;
        }

		// Filtering or truncation may leave only whitespace, which counts as no ID.
		if ( sID != null && sID.trim().length() == 0 ) sID = null;
        return sID;
	}

	/**
	 * Check if the encoding is valid, then return a Java encoding corresponding to this encoding.
	 *
	 * @param encoding String -- The encoding need to be checked.
	 * @param ref StringBuffer -- A reference to the corresponding Java encoding.
	 * @return boolean --
	 * <ul>true - The encoding is valid<br>
	 *     false - The encoding is invalid
	 */
	private static boolean checkEncoding(String encoding, StringBuffer ref)
	{
		boolean valid = false;
		// Check the Encoding whether correct
		if (encoding == null)
		{
			// Default Java encoding is UTF-8
			ref.append("UTF8");
			valid = true;
		}
		else
		{
			try
			{
				// Check if the encoding is Java encoding.
				if(Charset.isSupported(encoding))
				{
					valid = true;
					ref.append(encoding);
				}
				// Otherwise, check if the encoding is SAS encoding.
				else if (Encoding.isValidSASEncoding(encoding))
				{
					try
					{
						valid = true;
						// Get the corresponding Java encoding.
						ref.append(Encoding.getJavaEncoding(encoding));
					}
					catch (Exception e)
					{
						// The encoding cannot be transformed from SAS to Java encoding.
						valid = false;
					}
				}
			}
			catch (IllegalCharsetNameException icne)
			{
				valid = false;
			}
		}
		return valid;
	}
}
