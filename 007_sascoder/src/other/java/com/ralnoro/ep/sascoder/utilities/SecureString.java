package com.ralnoro.ep.sascoder.utilities;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wrapper class to keep any string object in memory an encrypted state unless an active reference to
 * the data is needed. A simple analysis of a memory dump (say from hibernation) will show values from an
 * unencrypted String object, but not from this class.
 * <p/>
 *
 * Example Usage:
 * SecureString string = SecureString.createFromString( "Test String" ); // We typically turn it right back into Java string within the same scope.
 * String password = string.unsealAsString();
 * login( username, password ));
 */
public final class SecureString {
    //Default Key Generator Algorithm
    private static final String DEFAULT_KEY_GENERATOR_ALGORITHM = "AES";
    //Default Key Size
    private static final Integer DEFAULT_KEY_SIZE = 256;

    //Default Cipher Algorithm
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/GCM/NoPadding";
    //Recommended IV Length for GCM
    private static final int GCM_IV_LENGTH = 12;
    //Recommended Tag Length for GCM
    private static final int GCM_TAG_LENGTH = 16;

    /*
       This should be destroyed once it's been used to transform a Java string into a SecureString. Not included in
       this version of the code since Java strings don't have a way of being overwritten (And are referenced in
       multiple places making them more difficult to claim.
    */
    private final Key _key;

    /*
       Encrypted Data. Once SecureString has been created, this is the only object available.
    */
    private final SealedObject _data;


    /**
     * Constructor will take a character array, generate a key and an IV and then commit to memory
     * only the encrypted value and utilities to decrypt it on an as need basis. Input data is never
     * stored, and should be cleared on the caller side. Use the built in zeroing methods to do this.
     *
     * @param text
     * @throws IllegalArgumentException
     * @throws UnsupportedOperationException
     */
    public SecureString(char[] text)
            throws IllegalArgumentException, UnsupportedOperationException {
        if (null == text) {
            throw new IllegalArgumentException("text cannot be null.");
        }
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(DEFAULT_KEY_GENERATOR_ALGORITHM);
            keyGenerator.init(DEFAULT_KEY_SIZE);
            _key = keyGenerator.generateKey();

            byte[] IV = new byte[GCM_IV_LENGTH];
            SecureRandom random = new SecureRandom();
            random.nextBytes(IV);

            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);

            SecretKeySpec keySpec = new SecretKeySpec(_key.getEncoded(), DEFAULT_KEY_GENERATOR_ALGORITHM);
            // GCMParameterSpec expects the tag length in bits, so 16 bytes × 8 gives 128.
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH * Byte.SIZE, IV);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmParameterSpec);
            // SealedObject serializes the char array and encrypts it at once. The caller's array
            // is not kept, so zeroing it afterwards does not affect the sealed copy.
            _data = new SealedObject(text, cipher);
        } catch (GeneralSecurityException ex) {
            //We really aren't sure what happened here safe to say that our level of assumption about the target
            //systems is wrong.
            throw new UnsupportedOperationException();
        } catch (IOException ex) {
            //Serializing the data failed.
            throw new UnsupportedOperationException();
        }

    }

    /**
     * You will need to unseal the string. Depending on the application you may have to do this a lot,
     * in which case creating a String or StringBuilder to carry the value as either an overall solution,
     * or as a part of a concatenate operation is recommended. You should clean up the returned
     * character array after use!
     *
     * @return Decrypted String in a character array.
     * @throws UnsupportedOperationException
     */
    public char[] unseal() throws UnsupportedOperationException {
        try {
            // Each call returns a newly deserialized array. The caller owns it and should zero it
            // after use.
            return (char[]) _data.getObject(_key);
        } catch (GeneralSecurityException ex) {
            // Should never happen.
            // These may end up being IllegalBlockSizeException and
            // InvalidKeyException depending on JCE and other IV issues.
            throw new UnsupportedOperationException();
        } catch (ClassNotFoundException ex) {
            // doubtful since character arrays are an Object class.
            throw new UnsupportedOperationException();
        } catch (IOException ex) {
            // we got bigger problems.
            throw new UnsupportedOperationException();
        }
    }

    public boolean startsWith(String text) throws IllegalArgumentException {
        if (text == null) {
            throw new IllegalArgumentException("text cannot be null.");
        }
        boolean rc = false;
        char[] data = unseal();
        try {
            char[] buffer = text.toCharArray();
            // An empty text always matches, and text longer than the stored value never does. The
            // comparison is exact and case-sensitive.
            rc = buffer.length <= data.length;
            if (rc) {
                for (int i = 0; i < buffer.length; i++) {
                    if (data[i] != buffer[i]) {
                        rc = false;
                        break;
                    }
                }
            }
        } finally {
            SecureString.zeroCharArray(data);
        }
        return rc;
    }

    /**
     * Uses the built in key to decrypt the string, and then returns back a Java string. This
     * isn't a terrible idea if long enough alphanumeric character strings are used such as GUIDs, but
     * is not desirable since these cannot be cleared. If used, the caller should limit scope of this
     * variable.
     * <p/>
     * One method of assisting in this process is to declare the variable as Final within a tight
     * try / catch scope.
     *
     * @return Java String Representation
     */
    public String unsealAsString() {

        char[] data = unseal();
        // The round trip through UTF-8 bytes leaves an unencrypted copy in the byte array that is
        // never cleared.
        byte[] bytes = new String(data).getBytes(StandardCharsets.UTF_8);
        String stringData = new String(bytes, StandardCharsets.UTF_8);
        SecureString.zeroCharArray(data);
        return stringData;
    }

    /**
     * Convenience method to obtain the number of characters in the encrypted string.
     *
     * @return The number of characters in the encrypted string.
     */
    public int length() {
        char[] data = unseal();
        int length = data.length;
        SecureString.zeroCharArray(data);
        return length;
    }

    /**
     * Utility method for nulling out a character array.
     *
     * @param data
     */
    public static void zeroCharArray(char[] data) {
        if (null != data) {
            for (int i = 0; i < data.length; i++) {
                data[i] = 0x00;
            }
        }
    }

    /**
     * This method is convenient for transforming a string into a secure string, however, in doing
     * so we end up with two copies of the string which have to be taken out of the same scope. In
     * addition, this requires that we process the string as a character array and also maintain a
     * copy of the char array. If you're going to use this method please use the other convenience
     * method to zero the data so that translated input is no longer in memory.
     *
     * @param stringData
     * @return Encrypted String
     * @throws IllegalArgumentException
     */
    public static SecureString createFromString(String stringData) throws IllegalArgumentException {
        if (null == stringData) {
            throw new IllegalArgumentException("stringData cannot be null.");
        }
        char[] data = stringData.toCharArray();
        // The temporary array is zeroed after sealing, but the source String cannot be cleared.
        SecureString secureString = createAndZeroInputCharArray(data);
        return secureString;
    }

    /**
     * As a convenience method, this will both create an encrypted string, and clear the input data
     * to the constructor so that data is not available in memory.
     *
     * @param data
     * @return Encrypted String
     */
    public static SecureString createAndZeroInputCharArray(char[] data) {
        // The input is zeroed only after construction succeeds. If the constructor throws, data is
        // left intact.
        SecureString secureString = new SecureString(data);
        SecureString.zeroCharArray(data);
        return secureString;
    }
}
