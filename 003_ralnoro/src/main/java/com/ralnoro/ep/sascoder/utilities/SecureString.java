package com.ralnoro.ep.sascoder.utilities;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;

/**
 * SecureString stores passwords in memory in an encrypted format,
 * sealed with a randomly generated key held by the same instance.
 *  
 * The unseal() method can be used to retrieve the password data.
 *
 * The other methods on this class can be used to work with the unsealed
 * data.  The unsealed data should rarely leave this class.  However, there
 * are times when it needs to be compared to some other data which necessitates
 * it leaving this class. In those cases, the data from unseal() should be
 * cleared by calling zeroCharArray().
 */
public final class SecureString {

   private static final String DEFAULT_KEY_GENERATOR_ALGORITHM = "AES";
   private static final Integer DEFAULT_KEY_SIZE = 128;
   private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
   /**
    * The key lives in the same object as the sealed data and is never exposed.
    */
   private final Key _key;
   private final SealedObject _data;

   /**
    * Creates a SecureString. 
    * 
    * @param text (required) String to secure. 
    * @throws IllegalArgumentException if text is null.
    * @throws UnsupportedOperationException if crypto operations fail.
    */
   public SecureString( final char[] text )
      throws IllegalArgumentException,
             UnsupportedOperationException
   {
      
      if( null == text )
      {
         throw new IllegalArgumentException( "text cannot be null." );
      }

      try
      {
         // Generate a secret key.
         KeyGenerator keyGenerator =
            KeyGenerator.getInstance( DEFAULT_KEY_GENERATOR_ALGORITHM );

         // A fresh random 128-bit AES key is made for each instance.
         keyGenerator.init( DEFAULT_KEY_SIZE );
         this._key = keyGenerator.generateKey();

         // Setup the cipher
         final Cipher cipher =
            Cipher.getInstance( DEFAULT_CIPHER_ALGORITHM );
         cipher.init( Cipher.ENCRYPT_MODE, this._key );

         // Secure the data.
         this._data = new SealedObject( text, cipher );
      }
      catch( final GeneralSecurityException ex )
      {
         // The cause is dropped, so the original crypto error is not passed on.
         throw new UnsupportedOperationException();
      }
      catch( final IOException ex )
      {
         throw new UnsupportedOperationException();
      }

   }

   /**
    * Returns the internal secure data as an unsealed char array.  The caller
    * is responsible for calling zeroCharArray() on the returned array.
    * 
    * @return internal secure data as a char array.
    * @throws UnsupportedOperationException IF crypto operations fail.
    */
   public char[] unseal()
      throws UnsupportedOperationException
   {
      try
      {
         // Each call decrypts a new copy, which the caller has to clear.
         return (char [])this._data.getObject( this._key );
      }
      catch( final GeneralSecurityException ex )
      {
         throw new UnsupportedOperationException();
      }
      catch( final ClassNotFoundException ex )
      {
         throw new UnsupportedOperationException();
      }
      catch( final IOException ex )
      {
         throw new UnsupportedOperationException();
      }
   }

   /**
    * Determines if the unsealed secure data starts with text.
    *
    * @param text (required) text to determine if unsealed secure data starts
    * with.
    *
    * @return true if unsealed secure data starts with text otherwise false.
    * @throws IllegalArgumentException if text is null.
    */
   public boolean startsWith( final String text )
      throws IllegalArgumentException
   {
      if( null == text )
      {
         throw new IllegalArgumentException( "text cannot be null." );
      }

      boolean rc = false;

      char[] data = this.unseal();
      try
      {
         char [] buffer = text.toCharArray();
         // A longer prefix can never match; an empty prefix always matches.
         rc = buffer.length <= data.length;

         if( rc )
         {
            for( int x = 0; x < buffer.length; x++ )
            {
               if( data[x] != buffer[x] )
               {
                  rc = false;
                  break;
               }
            }
         }
      }
      finally
      {
         // The decrypted copy is cleared on every path, including exceptions.
         SecureString.zeroCharArray( data );
      }

      return rc;
   }
   
   /**
    * Returns the internal secure data as an unsealed immutable string.
    * This method should only be used when the password is absolutely
    * necessary in a String such as a database password.
    * @return internal secure data as a String.
    */
   public String unsealAsString() {
      // Get the data
      final char[] data = this.unseal();
      // Create the string
      final String stringData = new String( data );
      // Clear the data array
      SecureString.zeroCharArray( data );
      // Return the string
      return stringData;
   }

   /**
    *
    * @return length of the unsealed data
    */
   public int length() {
     // Finding the length needs a full decrypt, and the copy is cleared right after.
     char[] data = this.unseal();
     int length = data.length;
     zeroCharArray(data);
     return length;
  }
   
   
   /**
    * Convenience method that zeros a char array.
    * 
    * @param data (optional) char array to zero.
    */
   public static void zeroCharArray( final char[] data )
   {
      if( null != data )
      {
         for( int x = 0; x < data.length; x++ ) {
            data[x] = 0;
         }
      }
   }
   
   /**
    * Creates a SecureString with the unsealed password data provided as a
    * String.  The temporary char array copy of stringData is zeroed out
    * once the SecureString is created.
    * 
    * @param stringData (required) String to secure. 
    * @throws IllegalArgumentException if stringData is null.
    * @throws UnsupportedOperationException if crypto operations fail.
    */
   public static SecureString createFromString(final String stringData)
         throws IllegalArgumentException {

      if (null == stringData) {
         throw new IllegalArgumentException("stringData cannot be null.");
      }

      // Only the temporary array is cleared; the String itself stays in memory.
      final char[] data = stringData.toCharArray();
      return createAndZeroInputCharArray(data);
   }

   /**
    * Creates a SecureString with the unsealed password data provided as char
    * array.  When the SecureString is created the data is zeroed out so that
    * it is not persisted in memory.
    * @param data unsealed password data
    * @return SecureString holding the sealed password data.
    */
   public static SecureString createAndZeroInputCharArray(final char[] data) {
      final SecureString secureString = new SecureString(data);
      // The input is cleared only after sealing succeeds; if the constructor throws, the data is
      // left untouched.
      SecureString.zeroCharArray(data);
      return secureString;
   }
   
}
