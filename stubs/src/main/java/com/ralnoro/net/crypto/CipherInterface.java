// Stand-in for com.ralnoro.net.crypto.CipherInterface of the maker's library, with only the members this project calls:
// a cipher that agrees keys with its peer over a stream, then encrypts and decrypts messages.
package com.ralnoro.net.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CipherInterface {
    void keyExchange(InputStream iStream, OutputStream oStream) throws IOException, CryptoException;

    int getCipherTextLength(int plainTextLength);

    int getMaxPlainTextLength(int cipherTextLength);

    int encrypt(byte[] plainText, int offset, int length, OutputStream oStream) throws IOException, CryptoException;

    int decrypt(InputStream iStream, int cipherTextLength, byte[] buffer, int offset) throws IOException, CryptoException;

    void close() throws CryptoException;
}
