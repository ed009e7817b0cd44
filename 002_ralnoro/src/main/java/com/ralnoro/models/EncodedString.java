package com.ralnoro.models;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.util.Strings;

import java.util.Locale;

/**
 * A string which can be encoded. A free form string from which an encoded string may be derived and vice versa.
 * 
 */
@SASScope
public class EncodedString implements EncodingInterface
{
   private String encoding;
   private String value;
   /**
    * Values with these prefixes are treated as already encoded and are decoded in the constructor,
    * so getValue always holds the plain form.
    */
   private static final String encodingStringSAS001 = "{sas001}";
   private static final String encodingStringSAS002 = "{sas002}";
   
/**
 * Constructs an Encoded String.
 * If the string being passed in contains an encoded value of the sas001 or sas002 encoding pattern, the value is decoded.
 * 
 * @param encoding Type of Encoding: Must be either SasPasswordString.SAS001_ENCODING, SAS002_ENCODING, SasPasswordString.BASE64_ENCODING, or null..
 * @param value A string who's value is to be encoded or a string that is already encoded from which the value should be derived.
 */

    public EncodedString(String encoding,String value){
      setEncoding(encoding);
      if(value != null && (value.startsWith(encodingStringSAS001) || value.startsWith(encodingStringSAS002))){
        try{
          this.value = SasPasswordString.decode(value);
        }
        catch(SasPasswordEncodingException e){
          // A malformed encoded value is reported as IllegalStateException, with the decode
          // exception attached as the cause.
          IllegalStateException ex = new IllegalStateException("Error decoding string.");
          ex.initCause(e);
          throw ex;
        }
      }
      else{
        this.value = value;
      }
    }
/**
 * Returns the encoding type of the string.
 * @return A String indicating what encoding is used for the value. If null the value is not encoded.
 */
    public String getEncoding(){
      return encoding;
    }
/**
 * Returns the value of the string representing an unencoded value.
 * @return A string representing an unencoded value.
 */
    public String getValue(){
      return value;
    }
/**
 * Returns an encoded value of the string using the encoding type specified in the encoding field. 
 * @return A string representing an encoded value.
 */
    public String getEncodedValue(){
      try{
        if(encoding != null){
          return SasPasswordString.encode(encoding, value);
        }
        else{
          return value;
        }
      }
      catch(SasPasswordEncodingException e){
        IllegalStateException ex = new IllegalStateException("Error encoding string.");
        ex.initCause(e);
        throw ex;
      }
    }
/**
 * Returns the unencoded value of the string.
 * 
 * @return A string representing an unencoded value.
 */
    public String toString(){
      return value;
    }
/**
 * Sets the encoding type for the string. Acceptable arguments are either SASPasswordString.SAS001_ENCODING, 
 * SASPasswordString.SAS002_ENCODING, SasPasswordString.BASE64_ENCODING, or null.
 * 
 * @param encoding the encoding type
 */
    public void setEncoding(String encoding){
      // Literal names are accepted; only these three or null pass, so any other value throws and
      // leaves the previous encoding unchanged.
      if("sas001".equals(encoding) || "base64".equals(encoding)
        || "sas002".equals(encoding) || encoding == null){ 
        this.encoding = encoding;
      }
      else{
        throw new IllegalArgumentException("Invalid encoding argument, needed to be either " +
          "SasPasswordString.SAS001_ENCODING, SasPasswordString.SAS002_ENCODING, SasPasswordString.BASE64_ENCODING, or null.");
      }
    }

/**
 * Sets the value of the string.
 * 
 * @param value the value of the string to be set.
 */
    public void setValue(String value){
      this.value = value;
    }
    
   /**
    * Returns true iff the given Object is an EncodingInterface and its encoded value is equal to this one's.
    * @return  true iff the given Object is an EncodingInterface and its encoded value is equal to this one's. 
    * @param otherItem the other object to compare this one to 
    */
   @Override
   public boolean equals(Object otherItem){
      if(otherItem instanceof EncodingInterface){
         EncodingInterface other = (EncodingInterface) otherItem;
         if(!Strings.equal(this.getEncodedValue(),other.getEncodedValue(), true, false)){
            return false;
         }
         else{
            return true;
         }
      }
      else{
         return false;
      }
   }

   /**
    * Returns a hash code derived from the encoded value, consistent with equals.
    * @return a hash code for this object
    */
   @Override
   public int hashCode(){
      String encoded = getEncodedValue();
      return encoded == null ? 0 : encoded.toLowerCase(Locale.ROOT).hashCode();
   }
}
