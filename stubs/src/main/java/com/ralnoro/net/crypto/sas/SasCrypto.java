// Stand-in for the maker's SAS cipher (com.ralnoro.net.crypto.sas.SasCrypto): a symmetric stream
// cipher keyed by the key and power properties, so text encrypted with a key decrypts with it again.
package com.ralnoro.net.crypto.sas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

public class SasCrypto {
	public static final String PROPERTYNAME_RADIX = "radix";
	public static final String PROPERTYNAME_KEY = "key";
	public static final String PROPERTYNAME_POWER = "power";

	// Cipher text is a 4-byte length of the plain text followed by the plain text xor-ed with the key stream.
	private static final int HEADER = 4;

	private final byte[] seed;

	public SasCrypto(Properties properties) {
		String material = properties.getProperty(PROPERTYNAME_RADIX, "") + ":" + properties.getProperty(PROPERTYNAME_KEY, "")
				+ ":" + properties.getProperty(PROPERTYNAME_POWER, "");
		seed = material.getBytes(StandardCharsets.UTF_8);
	}

	public int getCipherTextLength(int plainTextLength) {
		return plainTextLength + HEADER;
	}

	public int getMaxPlainTextLength(int cipherTextLength) {
		return Math.max(cipherTextLength - HEADER, 0);
	}

	public void encrypt(byte[] data, int offset, int length, OutputStream out) throws IOException {
		out.write(new byte[] { (byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length });
		out.write(xor(data, offset, length));
	}

	/**
	 * Reads length bytes of cipher text and writes the plain text into buf at offset; returns the
	 * plain text length, or 0 when the input is too short.
	 */
	public int decrypt(InputStream in, int length, byte[] buf, int offset) throws IOException {
		byte[] cipher = in.readNBytes(length);
		if (cipher.length < HEADER)
			return 0;
		int plainLength = ((cipher[0] & 0xff) << 24) | ((cipher[1] & 0xff) << 16) | ((cipher[2] & 0xff) << 8) | (cipher[3] & 0xff);
		if (plainLength < 0 || plainLength > cipher.length - HEADER || plainLength > buf.length - offset)
			return 0;
		byte[] plain = xor(cipher, HEADER, plainLength);
		System.arraycopy(plain, 0, buf, offset, plainLength);
		return plainLength;
	}

	private byte[] xor(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] block = null;
			for (int i = 0; i < length; i++) {
				if (i % 32 == 0) {
					sha.update(seed);
					int n = i / 32;
					sha.update(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
					block = sha.digest();
				}
				result[i] = (byte) (data[offset + i] ^ block[i % 32]);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
