package com.ralnoro.studio.viya.utilities;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;

import org.apache.log4j.Logger;

/**
 * This class is intended to secure character arrays (commonly used for passwords) by keeping the data encrypted
 * within the heap while it's not being immediately used, and controlling the garbage collection of the actual
 * data, since String variables can remain in the heap indefinitely. Data contained in String objects is not
 * immediately overwritten.
 *
 */
public final class SecureString
{
	private static final Logger _logger = Logger.getLogger(SecureString.class);

	/** Default key generation algorithm. */
	private static final String DEFAULT_KEY_GENERATOR_ALGORITHM = "AES";

	/** Default key size, in bits. */
	private static final Integer DEFAULT_KEY_SIZE = 128;

	/** Default sealing cipher algorithm. */
	private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

	/** Encryption key for sealing the encrypted data object. */
	private final Key _key;

	/** Encrypted data. */
	private final SealedObject _data;


	/**
	 * Constructor.
	 *
	 * @param text Char array to protect. If this is a copy of the original, the caller needs to
	 *   clear this once it's done.
	 */
	public SecureString(char[] text) throws IllegalArgumentException
	{
		// An empty array is accepted and seals a zero length value.
		if (null == text) { throw new IllegalArgumentException("text cannot be null."); }

		try
		{
			// A fresh random key per instance, so each sealed value can only be opened by the
			// instance that created it.
			KeyGenerator keyGenerator = KeyGenerator.getInstance(DEFAULT_KEY_GENERATOR_ALGORITHM);
			keyGenerator.init(DEFAULT_KEY_SIZE.intValue());

			_key = keyGenerator.generateKey();

			Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, _key);

			// SealedObject serializes the array before encrypting, so the caller's array is not
			// referenced afterwards and may be zeroed.
			_data = new SealedObject(text, cipher);
		}
		catch (GeneralSecurityException ex)
		{
			// Security and serialization failures are rethrown unchecked without the cause, so the
			// original reason is lost.
			throw new UnsupportedOperationException();
		}
		catch (IOException ex)
		{
			throw new UnsupportedOperationException();
		}
	}


	/**
	 * Decrypts the data and returns the result.
	 * @return Decrypted data. Caller must zero this when done with it.
	 */
	public char[] unseal()
	{
		char[] rc = null;

		try
		{
			// The caller owns the returned array, a new copy on every call, and must zero it.
			rc = (char[]) _data.getObject(_key);
		}
		catch (GeneralSecurityException ex)
		{
			throw new UnsupportedOperationException();
		}
		catch (ClassNotFoundException ex)
		{
			throw new UnsupportedOperationException();
		}
		catch (IOException ex)
		{
			throw new UnsupportedOperationException();
		}

		return rc;
	}


	/**
	 * Checks if the secure string starts with the given text.
	 * @param text Text to look for.
	 * @return True if the secure text starts with the given code string, false if not.
	 */
	public boolean startsWith(String text)
	{
		if (text == null)
		{
			throw new IllegalArgumentException("text cannot be null.");
		}

		boolean rc = false;

		char[] data = unseal();

		try
		{
			char[] buffer = text.toCharArray();

			// An empty prefix always matches, including against empty data.
			rc = (buffer.length <= data.length);

			if (rc)
			{
				for (int i=0; i<buffer.length; i++)
				{
					if (data[i] != buffer[i])
					{
						rc = false;
						break;
					}
				}
			}
		}
		finally
		{
			// Runs even if the comparison throws, so the decrypted copy never outlives this call.
			zeroCharArray(data);
		}

		return rc;
	}


	/**
	 * Converts the character data to a String.
	 * Once converted to a String, the secure nature of the data is lost,
	 * so the caller needs to select how to handle this carefully if this
	 * must be done.
	 *
	 * @return String representation of the character data.
	 */
	public String unsealAsString()
	{
		char[] data = unseal();
		String stringData = new String(data);
		zeroCharArray(data);
		return stringData;
	}


	/**
	 * Gets the number of characters in the store.
	 * @return Number of characters in the store.
	 */
	public int length()
	{
		// Decrypts the whole value just to read its size; each call costs a full unseal.
		char[] data = unseal();
		int length = data.length;
		zeroCharArray(data);
		return length;
	}


	/** Zero out the character array.
	 *
	 * @param data Character array to zero. Can be null.
	 */
	public static void zeroCharArray(char[] data)
	{
		if (null != data)
		{
			// Overwrites in place; the array length is kept, so length checks on it still work
			// afterwards.
			for (int i=0; i<data.length; i++) { data[i] = (char) 0x00; }
		}
	}


	/**
	 * Creates a secure string from a string.
	 * The source string will not be zeroed and will remain in the heap in an unsecured manner.
	 * It will be a caller issue whether to zero it or not.
	 *
	 * @param stringData Data for the new secure string.
	 * @return New secure string.
	 */
	public static SecureString createFromString(String stringData)
	{
		if (null == stringData)
		{
			throw new IllegalArgumentException("stringData cannot be null.");
		}

		// If we copy the toCharArray result into another array, it will leave the original
		// in the heap, since we can't actually zero it, so keep this reference as the
		// source array and not a copy.
		char[] data = stringData.toCharArray();
		// Zeroes only this char array copy; the String's own internal characters remain in the
		// heap.
		return SecureString.createAndZeroInputCharArray(data);
	}


	/**
	 * Creates a secure string from a character array and zeroes the input array.
	 * @param data Data for the new secure string.
	 * @return New secure string.
	 */
	public static SecureString createAndZeroInputCharArray(char[] data)
	{
		SecureString secureString = new SecureString(data);
		// Zeroing after construction is safe because the sealed copy was taken inside the
		// constructor.
		zeroCharArray(data);
		return secureString;
	}


	/**
	 * Creates a secure string from a character array in which leading and trailing whitespace
	 * will be removed, and zeroes the character array.
	 * If the given character array is empty or all whitespace, it is stored unchanged.
	 *
	 * @param data Data to use.
	 * @return New SecureString.
	 */
	public static SecureString createTrimmedAndZeroInputCharArray(char[] data)
	{
		SecureString secureString = null;

		// Remove leading whitespace.
		int firstNonWhitespaceIndex = 0;

		// Counts leading whitespace; for "  ab " this ends at 2.
		for (int i=0; i<data.length; i++)
		{
			if (true == Character.isWhitespace(data[i]))
			{
				firstNonWhitespaceIndex++;
			}
			else
			{
				break;
			}
		}

		// Remove trailing whitespace.
		int lastNonWhitespaceIndex = data.length - 1;

		// Counts back from the end; for "  ab " this ends at 3, giving a trimmed length of 3 - 2 +
		// 1 = 2.
		for (int i=data.length-1; i>=0; i--)
		{
			if (true == Character.isWhitespace(data[i]))
			{
				lastNonWhitespaceIndex--;
			}
			else
			{
				break;
			}
		}

		// Only false when every character is whitespace or the array is empty, since then the
		// indices cross.
		if (lastNonWhitespaceIndex >= firstNonWhitespaceIndex)
		{
			_logger.debug("Trimming whitespace from secure string.");

			// There is non-white space in the input.
			// We do this in order not to leave copies of the data around in the heap.
			char[] trimmedData = new char[lastNonWhitespaceIndex - firstNonWhitespaceIndex + 1];

			for (int i=0; i<trimmedData.length; i++)
			{
				trimmedData[i] = data[i + firstNonWhitespaceIndex];
			}

			secureString = SecureString.createAndZeroInputCharArray(trimmedData);
			// Already zeroed by createAndZeroInputCharArray; repeating it is harmless.
			zeroCharArray(trimmedData);
			zeroCharArray(data);
		}
		else
		{
			// Empty or all whitespace; store the input as is.
			secureString = SecureString.createAndZeroInputCharArray(data);
		}

		return secureString;
	}
}
