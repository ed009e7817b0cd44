/*
 * Negotiates keys with a peer over a pair of streams, then encrypts outgoing messages and decrypts
 * incoming ones with the agreed symmetric keys. setJceServices and setSkcsKeyType must be called
 * first. keyExchange then runs three records in order: sizes and feature flags, then RSA public
 * keys, then RSA-encrypted symmetric keys with IVs. It checks a hash over both sides' key material
 * and writes a closing hash. The instance fields it fills (key buffers, salt size, parameter
 * specs, MAC flag, encrypted hash size) are read by encrypt, decrypt and the two length methods,
 * which refuse to run until keyExchange has stored the first encrypt key. Static sets share
 * generated key pairs and PRNG seed generators among all instances, keyed by algorithm, FIPS mode
 * and, for key pairs, key size.
 */
package com.ralnoro.net.crypto.jce;

import com.ralnoro.net.crypto.CipherInterface;
import com.ralnoro.net.crypto.CryptoException;
import com.ralnoro.util.log.CommonLoggerFactory;
import com.ralnoro.util.log.CommonLoggerInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of {@link CipherInterface} that uses the JCE
 * to encrypt and decrypt data.
 */
public class JceCipher implements CipherInterface {

    /**
     * Default constructor.
     */
    JceCipher() {

    }

    /* (non-Javadoc)
     * @see com.ralnoro.net.crypto.CipherInterface#keyExchange(java.io.InputStream, java.io.OutputStream)
     */
    @Override
    public void keyExchange(InputStream iStream, OutputStream oStream)
            throws IOException, CryptoException {

        // Holds the local hash capability bits, plus the FIPS capability bit when
        // getClientFeatureSet1 allows it. After the size record it is replaced by the peer's
        // flags, masked by what was offered here.
        int feature1 = getClientFeatureSet1();
        
        // getPkcsKeyType always returns 41984, which is 0xA400 in hex, so the algorithm,
        // transformation and magic all come from the 0xA400 cases below.
        int pkcsKeyType = getPkcsKeyType();
        String pkcsAlgorithm = getAlgorithm(pkcsKeyType);
        String pkcsTransformation = getTransformation(pkcsKeyType);
        byte[] pkcsKeyMagic = getKeyMagic(pkcsKeyType);

        //
        // KEY TYPE: PKCS SIZE
        //
        // The PKCS key size is bounded by the algorithm limit and by the
        // limit of the installed JCE jurisdiction policy.
        //
        int pkcsAlgorithmKeySizeLimit = JceServices.keyTypeToKeySizeLimit(pkcsKeyType);
        // Cipher.getMaxAllowedKeyLength returns Integer.MAX_VALUE when the policy sets no limit,
        // so in that case the algorithm limit decides the size.
        int pkcsJurisdictionKeySizeLimit = getJurisdictionKeySizeLimit(pkcsTransformation);
        int pkcsKeySize = Math.min(pkcsAlgorithmKeySizeLimit, pkcsJurisdictionKeySizeLimit);
        //
        // The SKCS key size is bounded the same way.
        //
        int skcsAlgorithmKeySizeLimit = JceServices.keyTypeToKeySizeLimit(_skcsKeyType);
        // The transformation string was built in setSkcsKeyType, so that call must come before
        // keyExchange.
        int skcsJurisdictionKeySizeLimit = getJurisdictionKeySizeLimit(_skcsTransformation);
        int skcsKeySize = Math.min(skcsAlgorithmKeySizeLimit, skcsJurisdictionKeySizeLimit);
        //
        // The key buffer is sized from the local limit.  If the agreed key
        // size is smaller, the remaining bytes of the buffer are "salt":
        // they are sent along with each message and used as key bytes.
        //
        int skcsKeyDataBufferSize = skcsKeySize / 8;

        //
        // RECORD ID: SIZE
        //
        // First phase of the key exchange: exchange the feature flags and
        // the key sizes with the peer.
        //
        SizePhase sizePhase = new SizePhase();
        // The three values must be set before transmit, which writes them and then overwrites the
        // same fields with the values the peer sent back.
        sizePhase.setFeature1(feature1);
        sizePhase.setPkcsKeySize(pkcsKeySize);
        sizePhase.setSkcsKeySize(skcsKeySize);
        // From here on, the getters of sizePhase return the peer's values, not the ones just set.
        sizePhase.transmit(iStream, oStream);

        //
        // The peer's record may not claim client capabilities that were
        // not offered here.
        //
        int clientCapabilities = FIPS1402CAP_C | SHA1CAP_C | SHA256CAP_C | SHA512CAP_C;
        // Client bits set in clientCapabilities but absent locally are cleared from the peer's
        // flags, and every other bit (server bits, MAC) is kept as the peer sent it. Example:
        // local 0x180 (SHA1CAP_C and SHA256CAP_C); clientCapabilities is 0x388, so the bits
        // cleared are 0x208. A peer value of 0x1B01 becomes 0x1901, dropping SHA512CAP_C, so
        // SHA-256 is chosen later.
        feature1 = sizePhase.getFeature1() & ~(clientCapabilities & ~feature1);

        //
        // The agreed sizes never exceed the local limits.
        //
        pkcsKeySize = Math.min(pkcsKeySize, sizePhase.getPkcsKeySize());
        // A peer that sends zero or a negative size drives the minimum to that value and ends the
        // exchange here.
        if (pkcsKeySize <= 0) {
            throw new CryptoException("Unexpected PKCS key size");
        }

        if (_logger.isDebugEnabled()) {
            _logger.debug("client and server agreed on PKCS key size " + pkcsKeySize);
        }

        // Only variable-length SKCS types (those for which JceServices.keyTypeToKeySize throws)
        // take the peer's size. Fixed-length types keep the local size, which leaves the salt size
        // at zero.
        if (isSkcsVariableKeyLength(_skcsKeyType)) {
            skcsKeySize = Math.min(skcsKeySize, sizePhase.getSkcsKeySize());
            if (skcsKeySize <= 0) {
                throw new CryptoException("Unexpected SKCS key size");
            }
            if (_logger.isDebugEnabled()) {
                _logger.debug("client and server agreed on SKCS key size " + skcsKeySize);
            }
        }

        // Key bytes are the agreed size in bytes, and salt is the rest of the locally sized
        // buffer. Example: a local limit of 128 bits gives a 16-byte buffer; an agreed 40 bits
        // gives 5 key bytes and 11 salt bytes. With no size reduction the salt is 0.
        _skcsKeyDataSize = skcsKeySize / 8;
        _skcsKeySaltSize = skcsKeyDataBufferSize - _skcsKeyDataSize;

        // The MAC bit is read from the masked flags, which carry the peer's value for that bit.
        _mac = isUsingMac(feature1);
        // FIPS mode needs the client bit, which survives the mask only if it was offered here,
        // together with either the server capability bit or the server requirement bit.
        _fipsMode = isFipsMode(feature1);
        // Must follow the FIPS decision, because getSecureRandom filters algorithms by _fipsMode.
        // It must also precede getKeyPair and every getCipher call, which pass _random.
        _random = getSecureRandom();

        //
        // RECORD ID: PUBLIC KEY
        //
        // Obtain a key pair of the agreed size and exchange the public
        // keys with the peer.
        //
        KeyPair pkcsKeyPair = getKeyPair(pkcsAlgorithm, pkcsKeySize);
        // The pair may come from the static cache, so other instances can share it when they agree
        // on the same algorithm, FIPS mode and size.
        PublicKey pkcsPublicKey = pkcsKeyPair.getPublic();
        // getPkcsKeySpecForKey always requests RSAPublicKeySpec, so the else branch below runs
        // only if the factory returns some other spec type.
        KeySpec pkcsKeySpec = getPkcsKeySpecForKey(pkcsPublicKey);

        byte[] pkcsKeyData = null;
        int pkcsKeyExponent = 0;

        if (pkcsKeySpec instanceof RSAPublicKeySpec) {
            RSAPublicKeySpec rsaPublicKeySpec = (RSAPublicKeySpec) pkcsKeySpec;
            BigInteger keyModulus = rsaPublicKeySpec.getModulus();

            // A generator that produced a modulus of a different bit length than requested stops
            // the exchange with an IllegalStateException rather than a CryptoException.
            int keyLength = keyModulus.bitLength();

            if (keyLength != pkcsKeySize) {
                throw new IllegalStateException("Unexpected PKCS key size");
            }

            // BigInteger.toByteArray is big-endian two's complement. When the bit length is a
            // multiple of 8, the top bit of the first magnitude byte is set, so a zero sign byte
            // is prepended. It is stripped here: a 1024-bit modulus gives 129 bytes and 128 are
            // sent. A 1023-bit modulus gives 128 bytes, which are kept as they are.
            byte[] twosComplementKeyData = keyModulus.toByteArray();

            if (keyLength % 8 == 0) {
                int keyDataL = twosComplementKeyData.length - 1;
                pkcsKeyData = new byte[keyDataL];
                System.arraycopy(twosComplementKeyData, 1, pkcsKeyData, 0, keyDataL);
            } else {
                pkcsKeyData = twosComplementKeyData;
            }

            // intValue keeps the low 32 bits of the exponent, the width of the exponent field in
            // the public key record.
            pkcsKeyExponent = rsaPublicKeySpec.getPublicExponent().intValue();
        } else {
            throw new IllegalStateException("Unsupported KeySpec type " + pkcsKeySpec.getClass().getName());
        }

        // The record carries our key length, and transmit later uses that value as the upper bound
        // for the length the peer may claim.
        PublicKeyPhase publicKeyPhase = new PublicKeyPhase();
        publicKeyPhase.setKeyType(pkcsKeyType);
        publicKeyPhase.setKeyMagic(pkcsKeyMagic);
        publicKeyPhase.setKeyData(pkcsKeyData);
        publicKeyPhase.setKeyExponent(pkcsKeyExponent);
        publicKeyPhase.setKeyLength(pkcsKeySize);
        publicKeyPhase.transmit(iStream, oStream);

        // After transmit these getters return the peer's key type and modulus bytes.
        int peerPkcsKeyType = publicKeyPhase.getKeyType();
        byte[] peerPkcsKeyData = publicKeyPhase.getKeyData();

        // getTransformation throws for key types it does not list, so an unknown peer type fails
        // here, before the 0xa400 test.
        String peerPkcsAlgorithm = getAlgorithm(peerPkcsKeyType);
        String peerPkcsTransformation = getTransformation(peerPkcsKeyType);
        KeySpec peerPkcsKeySpec = null;

        // Only a 0xa400 peer key is rebuilt; every other type ends the exchange with a
        // CryptoException.
        if (peerPkcsKeyType == 0xa400) {
            BigInteger peerExponent = BigInteger.valueOf(publicKeyPhase.getKeyExponent());
            int keyLength = publicKeyPhase.getKeyLength();

            byte[] twosComplementPeerKeyData = null;

            // This reverses the stripping done for our own key. When the data fills the key length
            // exactly, a zero byte is prepended so BigInteger reads a positive modulus: 128 bytes
            // for 1024 bits become 129 bytes with a leading zero.
            if (keyLength % 8 == 0 && peerPkcsKeyData.length * 8 == keyLength) {
                int twosComplementPeerKeyDataL = peerPkcsKeyData.length + 1;
                twosComplementPeerKeyData = new byte[twosComplementPeerKeyDataL];
                twosComplementPeerKeyData[0] = 0;
                System.arraycopy(peerPkcsKeyData, 0, twosComplementPeerKeyData, 1, peerPkcsKeyData.length);
            } else {
                twosComplementPeerKeyData = peerPkcsKeyData;
            }

            BigInteger peerModulus = new BigInteger(twosComplementPeerKeyData);

            peerPkcsKeySpec = new RSAPublicKeySpec(peerModulus, peerExponent);
        } else {
            String msgIndex = "JceCipher.pkcs.keytype.unsupported.txt"; //$NON-NLS-1$
            String msg = RB.getStringResource(msgIndex);
            throw new CryptoException(msg);
        }

        // The KeyFactory is chosen by the peer's algorithm name and the negotiated FIPS mode.
        PublicKey peerPublicKey = getPkcsKeyForKeySpec(peerPkcsAlgorithm, peerPkcsKeySpec);
        _logger.debug("created peer public key for algorithm " + peerPkcsAlgorithm);

        //
        // RECORD ID: SECRET KEY
        //
        // Exchange the encrypted SKCS keys with the peer.
        //
        SecretKeyPhase secretKeyPhase = new SecretKeyPhase();

        //
        // Create initialization vectors.  InitVector1 is used for
        // the first cipher, and InitVector2 is used for the second
        // cipher, if one is used.
        //
        byte[] encryptCipherIV1 = new byte[_skcsBlockSize];
        // Both IVs are always allocated at the block size and always sent, because
        // SecretKeyPhase.transmit rejects null IVs. Any IV not filled below is sent as zeros.
        byte[] encryptCipherIV2 = new byte[_skcsBlockSize];

        // isSkcsBlockCipher is true when JceServices.keyTypeToBlockSize does not throw; only then
        // are IVs randomised and parameter specs created.
        if (isSkcsBlockCipher(_skcsKeyType)) {
            _random.nextBytes(encryptCipherIV1);
            // The spec is stored in a field and reused for every message, so each encrypt call
            // starts its data cipher from this same IV.
            _encryptCipherParamSpec1 = getSkcsParameterSpec(encryptCipherIV1);

            // The second IV and spec belong to the hash cipher, which exists only when the MAC
            // flag was agreed.
            if (_mac) {
                _random.nextBytes(encryptCipherIV2);
                _encryptCipherParamSpec2 = getSkcsParameterSpec(encryptCipherIV2);
            }
        }

        secretKeyPhase.setInitVector1(encryptCipherIV1);
        secretKeyPhase.setInitVector2(encryptCipherIV2);

        //
        // Create the main encryption cipher from the peer's public key,
        // which will encrypt one or two keys to transmit to the peer.
        //
        Cipher peerPublicKeyEncryptCipher =
            getCipher(peerPkcsTransformation, peerPublicKey, Cipher.ENCRYPT_MODE, null);

        //
        // Generate the key used for encrypting the data sent to the peer.
        //
        KeyGenerator keyGen = getKeyGenerator(_skcsKeyType, skcsKeySize);
        // keyGen was initialised with the agreed size for variable-length types, or with the fixed
        // size of the type otherwise.
        SecretKey skcsEncryptKey1 = keyGen.generateKey();
        KeySpec skcsKeySpec1 = getSkcsKeySpecForKey(skcsEncryptKey1);
        // keySpecToKeyData yields the raw key bytes, which are both sent (RSA-encrypted) and kept
        // locally.
        byte[] skcsKeyData1 = JceServices.keySpecToKeyData(skcsKeySpec1);

        //
        // NOTE: The key data may be smaller than the key buffer.  The key
        // data is copied to the beginning of the key buffer and the rest
        // is left as zeroes.
        //
        _encryptCipherKeyData1 = new byte[skcsKeyDataBufferSize];
        // Only the first _skcsKeyDataSize bytes of this buffer are used as key bytes later;
        // getKeyDataWithSalt overlays the salt on the remainder for each message.
        System.arraycopy(skcsKeyData1, 0, _encryptCipherKeyData1, 0, skcsKeyData1.length);

        // The reversed key is prepended to every plaintext when encrypt computes the message hash,
        // so the peer must store the same reversed key on its decrypt side.
        _encryptCipherKeyData1Reversed = reverseBuffer(skcsKeyData1);

        // Encrypted under the peer's public key with the PKCS1 transformation, so only the peer's
        // private key can recover it.
        byte[] encryptedSkcsKeyData1 = applyCipher(peerPublicKeyEncryptCipher, skcsKeyData1);
        secretKeyPhase.setEncryptedKeyData1(encryptedSkcsKeyData1);

        byte[] skcsKeyData2 = null;
        SecretKey skcsEncryptKey2 = null;

        if (_mac) {
            //
            // KEY TYPE: SKCS MIC
            // A second, independent key used to encrypt the message hash.
            //
            skcsEncryptKey2 = keyGen.generateKey();
            // The second key comes from the same generator and the same size as the first.
            KeySpec skcsKeySpec2 = getSkcsKeySpecForKey(skcsEncryptKey2);
            skcsKeyData2 = JceServices.keySpecToKeyData(skcsKeySpec2);
            _encryptCipherKeyData2 = new byte[skcsKeyDataBufferSize];
            System.arraycopy(skcsKeyData2, 0, _encryptCipherKeyData2, 0, skcsKeyData2.length);

            // Cipher.doFinal returns the cipher to its initialised state, which is why one RSA
            // cipher can encrypt both keys.
            byte[] encryptedSkcsKeyData2 = applyCipher(peerPublicKeyEncryptCipher, skcsKeyData2);
            secretKeyPhase.setEncryptedKeyData2(encryptedSkcsKeyData2);
        }

        // Must run after the flags are final and after _fipsMode is set, since getHashAlgorithm
        // checks the algorithm names available in that mode.
        _hashAlgorithm = getHashAlgorithm(feature1);
        MessageDigest messageDigest = getMessageDigest(_hashAlgorithm);
        // The digest length tells SecretKeyPhase how many trailing bytes of the peer's record hold
        // its hash.
        int hashSize = messageDigest.getDigestLength();
        secretKeyPhase.setHashSize(hashSize);
        secretKeyPhase.setKeyType(_skcsKeyType);

        // Both fields take the peer's key type, so the type written in our subrecords and the type
        // required in the peer's subrecords are the same value.
        secretKeyPhase.setKeyEncryptionType(peerPkcsKeyType);
        secretKeyPhase.setPeerKeyEncryptionType(peerPkcsKeyType);
        // Sends our IVs and encrypted keys, then reads a record of the same layout from the peer,
        // followed by the peer's hash.
        secretKeyPhase.transmit(iStream, oStream);

        // Each direction uses the IVs chosen by its sender: ours for encrypt, the peer's for
        // decrypt.
        byte[] decryptCipherIV1 = secretKeyPhase.getPeerInitVector1();

        byte[] decryptCipherIV2 = secretKeyPhase.getPeerInitVector2();

        byte[] peerSkcsEncryptedKeyData1 = secretKeyPhase.getPeerEncryptedKeyData1();
        byte[] peerSkcsEncryptedKeyData2 = secretKeyPhase.getPeerEncryptedKeyData2();

        // The peer's IVs are used only for block ciphers, matching how ours were created.
        if (isSkcsBlockCipher(_skcsKeyType)) {
            _decryptCipherParamSpec1 = getSkcsParameterSpec(decryptCipherIV1);
            if (_mac) {
                _decryptCipherParamSpec2 = getSkcsParameterSpec(decryptCipherIV2);
            }
        }

        //
        // Create the main decryption cipher from our private key to
        // decrypt one or two keys from the peer.
        //
        Cipher privateKeyDecryptCipher =
            getCipher(pkcsTransformation, pkcsKeyPair.getPrivate(), Cipher.DECRYPT_MODE, null);
        // RSA decryption with our private key; a wrong key or bad padding surfaces as a
        // CryptoException from applyCipher.
        byte[] peerSkcsKeyData1 = applyCipher(privateKeyDecryptCipher, peerSkcsEncryptedKeyData1);

        // Kept for decrypt, which hashes it in front of each recovered plaintext and compares the
        // result with the peer's hash.
        _decryptCipherKeyData1Reversed = reverseBuffer(peerSkcsKeyData1);

        //
        // SEE NOTE ABOVE IN ENCRYPT CIPHER SECTION
        //
        _decryptCipherKeyData1 = new byte[skcsKeyDataBufferSize];
        System.arraycopy(peerSkcsKeyData1, 0, _decryptCipherKeyData1, 0, peerSkcsKeyData1.length);

        byte[] peerSkcsKeyData2 = null;

        // The peer's second key is present only when we sent one of our own, because
        // SecretKeyPhase reads the second subrecord only in that case.
        if (peerSkcsEncryptedKeyData2 != null) {
            peerSkcsKeyData2 = applyCipher(privateKeyDecryptCipher, peerSkcsEncryptedKeyData2);

            //
            // SEE NOTE ABOVE IN ENCRYPT CIPHER SECTION
            //
            _decryptCipherKeyData2 = new byte[skcsKeyDataBufferSize];
            System.arraycopy(peerSkcsKeyData2, 0, _decryptCipherKeyData2, 0, peerSkcsKeyData2.length);
        }

        //
        // Phase Two cryptographic data comparison.
        //
        byte[] phase2 = { 112, 104, 97, 115, 101, 32, 50 };

        //
        // SKCS key data is hashed in reversed byte order.
        //
        byte[] skcsKeyData1Reversed = reverseBuffer(skcsKeyData1);
        // Reversed copies are made so that the digest covers the keys in reversed byte order, as
        // the peer computes them.
        byte[] peerSkcsKeyData1Reversed = reverseBuffer(peerSkcsKeyData1);

        byte[] secretKeyPhaseHash = null;

        if (_mac) {
            byte[] skcsKeyData2Reversed = reverseBuffer(skcsKeyData2);
            byte[] peerSkcsKeyData2Reversed = reverseBuffer(peerSkcsKeyData2);

            // The order is our keys, our modulus, the peer's keys, the peer's modulus, then the
            // phase constant. Swapping any element or any single byte changes the digest and fails
            // the comparison below.
            secretKeyPhaseHash =
                computeHash(messageDigest,
                            skcsKeyData1Reversed, skcsKeyData2Reversed, pkcsKeyData,
                            peerSkcsKeyData1Reversed, peerSkcsKeyData2Reversed, peerPkcsKeyData,
                            phase2);
        } else {
            // Without MAC the same order is kept with the second keys left out.
            secretKeyPhaseHash =
                computeHash(messageDigest,
                            skcsKeyData1Reversed, pkcsKeyData,
                            peerSkcsKeyData1Reversed, peerPkcsKeyData,
                            phase2);
        }

        // Read as the trailing _hashSize bytes of the peer's secret key record.
        byte[] peerSecretKeyPhaseHash = secretKeyPhase.getPeerHash();

        // MessageDigest.isEqual also returns false when the two arrays differ in length.
        if (!MessageDigest.isEqual(secretKeyPhaseHash, peerSecretKeyPhaseHash)) {
           String msgIndex = "JceCipher.skcs.auth.failed.txt";
           String msg = RB.getStringResource(msgIndex);
           throw new CryptoException(msg);
        }

        //
        // Phase Three cryptographic data comparison.
        //
        byte[] phase3 = { 112, 104, 97, 115, 101, 32, 51 };

        // computeHash(MessageDigest, ...) ends with digest(), which resets the digest, so
        // messageDigest starts empty again for this hash.
        byte[] phase3Hash = null;

        if (_mac) {
            byte[] peerSkcsKeyData2Reversed = reverseBuffer(peerSkcsKeyData2);

            // Covers only the peer's symmetric keys and both moduli, ours first, with the phase 3
            // constant at the end.
            phase3Hash =
                computeHash(messageDigest,
                            peerSkcsKeyData1Reversed, peerSkcsKeyData2Reversed, pkcsKeyData, peerPkcsKeyData,
                            phase3);
        } else {
            // Same as the MAC case without the second key.
            phase3Hash =
                computeHash(messageDigest,
                            peerSkcsKeyData1Reversed, pkcsKeyData, peerPkcsKeyData,
                            phase3);
        }

        // Written as raw digest bytes with no record header, directly after the secret key
        // exchange.
        oStream.write(phase3Hash);
        oStream.flush();

        //
        // Determine the size of an encrypted hash.
        //
        if (_mac) {
            // A throwaway salted key is built only to initialise a cipher whose output size for
            // one hash can be measured.
            byte[] encryptCipherKeyData2 =
                getKeyDataWithRandomSalt(_encryptCipherKeyData2, _skcsKeyDataSize, _skcsKeySaltSize);
            KeySpec encryptCipherKeySpec2 = getSkcsKeySpecForKeyData(encryptCipherKeyData2);
            SecretKey encryptKey2 = getSkcsKeyForKeySpec(encryptCipherKeySpec2);
            Cipher encryptCipher2 = getCipher(_skcsTransformation, encryptKey2, Cipher.ENCRYPT_MODE, _encryptCipherParamSpec2);
            // Stored once and used by getCipherTextLength, getMaxPlainTextLength and decrypt to
            // size the encrypted hash. Example: a 20-byte hash under an 8-byte-block cipher with
            // PKCS5 padding takes 24 bytes. Without MAC the field stays 0.
            _encryptedHashSize = encryptCipher2.getOutputSize(hashSize);
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.net.crypto.CipherInterface#getCipherTextLength(int)
     */
    @Override
    public int getCipherTextLength(int plainTextLength) {
        // Throws IllegalStateException until keyExchange has stored the first encrypt key.
        checkState();
        // The first salt is counted even when it is 0, mirroring what encrypt writes first.
        int cipherTextL = _skcsKeySaltSize;

        // Example with block size 8: 16 bytes give (16 + 8) & ~7 = 24, and 13 bytes give 21 & ~7 =
        // 16. The mask rounds down to a block multiple when _skcsBlockSize is a power of two.
        if (isSkcsBlockCipher(_skcsKeyType)) {
            //
            // Padding adds at least one byte and rounds the length up to
            // a multiple of the block size.
            //
            cipherTextL += (plainTextLength + _skcsBlockSize) & ~(_skcsBlockSize - 1);
        } else {
            // Non-block ciphers produce ciphertext of the same length as the plaintext.
            cipherTextL += plainTextLength;
        }

        if (_mac) {
            // The MAC part adds a second salt and the encrypted hash, giving the order encrypt
            // writes: salt 1, salt 2, encrypted hash, ciphertext.
            cipherTextL += _encryptedHashSize + _skcsKeySaltSize;
        }

        return cipherTextL;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.net.crypto.CipherInterface#getMaxPlainTextLength(int)
     */
    @Override
    public int getMaxPlainTextLength(int cipherTextLength) {
        checkState();
        // Undoes getCipherTextLength by subtracting the fixed overhead first.
        int plainTextL = cipherTextLength - _skcsKeySaltSize;

        if (_mac) {
            plainTextL -= _skcsKeySaltSize;
            plainTextL -= _encryptedHashSize;
        }

        if (isSkcsBlockCipher(_skcsKeyType)) {
            //
            // Padding adds at least one byte and rounds up to the block size.
            //
            plainTextL = (plainTextL & ~(_skcsBlockSize - 1)) - 1;
        }
        
        // A cipher text length smaller than the overhead yields 0 rather than a negative value.
        return Math.max(plainTextL, 0);
    }

    /*
     * (non-Javadoc)
     * @see com.ralnoro.net.crypto.CipherInterface#encrypt(byte[], int, int, java.io.OutputStream)
     */
    @Override
    public int encrypt(byte[] plainText, int offset, int length, OutputStream oStream)
            throws IOException, CryptoException {
        checkState();
        int cipherTextL = 0;

        // A fresh random salt for each message gives each message its own data key. With a salt
        // size of 0 the stored buffer is returned as it is.
        byte[] encryptCipherKeyData1 =
            getKeyDataWithRandomSalt(_encryptCipherKeyData1, _skcsKeyDataSize, _skcsKeySaltSize);

        if (_skcsKeySaltSize > 0) {
            // Only the salt bytes go on the wire; the receiver rebuilds the full key from its own
            // copy of the key bytes.
            oStream.write(encryptCipherKeyData1, _skcsKeyDataSize, _skcsKeySaltSize);
            cipherTextL += _skcsKeySaltSize;
        }

        if (_mac) {
            //
            // _encryptCipherKeyData2 is the MIC key
            //
            byte[] encryptCipherKeyData2 =
                getKeyDataWithRandomSalt(_encryptCipherKeyData2, _skcsKeyDataSize, _skcsKeySaltSize);

            if (_skcsKeySaltSize > 0) {
                // The hash cipher's salt follows the data cipher's salt, in the order decrypt
                // reads them.
                oStream.write(encryptCipherKeyData2, _skcsKeyDataSize, _skcsKeySaltSize);
                cipherTextL += _skcsKeySaltSize;
            }

            ByteBuffer element1 = ByteBuffer.wrap(_encryptCipherKeyData1Reversed);
            ByteBuffer element2 = ByteBuffer.wrap(plainText, offset, length);
            // The hash covers the reversed unsalted key 1 followed by the plaintext slice, so the
            // receiver's check depends on the same key bytes and the same plaintext.
            byte[] hash = computeHash(element1, element2);

            KeySpec encryptCipherKeySpec2 = getSkcsKeySpecForKeyData(encryptCipherKeyData2);
            SecretKey encryptCipherKey2 = getSkcsKeyForKeySpec(encryptCipherKeySpec2);
            // A new cipher is initialised for every message with the stored IV spec, so no cipher
            // state carries over between messages.
            Cipher encryptCipher2 = getCipher(_skcsTransformation, encryptCipherKey2, Cipher.ENCRYPT_MODE, _encryptCipherParamSpec2);
            byte[] encryptedHash = applyCipher(encryptCipher2, hash);

            // The encrypted hash precedes the ciphertext; decrypt reads exactly _encryptedHashSize
            // bytes for it.
            oStream.write(encryptedHash);
            cipherTextL += encryptedHash.length;
        }

        KeySpec encryptCipherKeySpec1 = getSkcsKeySpecForKeyData(encryptCipherKeyData1);
        SecretKey encryptCipherKey1 = getSkcsKeyForKeySpec(encryptCipherKeySpec1);
        Cipher encryptCipher1 = getCipher(_skcsTransformation, encryptCipherKey1, Cipher.ENCRYPT_MODE, _encryptCipherParamSpec1);
        // The whole slice is encrypted in one doFinal call, with padding applied for block
        // ciphers.
        byte[] cipherText = applyCipher(encryptCipher1, plainText, offset, length);

        oStream.write(cipherText);
        oStream.flush();
        
        cipherTextL += cipherText.length;

        // The total counts every byte written: salts, encrypted hash and ciphertext.
        return cipherTextL;
    }

    /*
     * (non-Javadoc)
     * @see com.ralnoro.net.crypto.CipherInterface#decrypt(java.io.InputStream, int, byte[], int)
     */
    @Override
    public int decrypt(InputStream iStream, int cipherTextLength, byte[] buffer, int offset)
            throws IOException, CryptoException {
        checkState();
        // remaining tracks how much of cipherTextLength is left for the data ciphertext once the
        // salts and hash are read.
        int remaining = cipherTextLength;

        byte[] decryptCipherKeyData1 =
            getKeyDataWithSaltFromPeer(_decryptCipherKeyData1, _skcsKeyDataSize, _skcsKeySaltSize, iStream);
        // The count is subtracted even when the salt size is 0, in which case nothing is read.
        remaining -= _skcsKeySaltSize;

        byte[] peerHash = null;
        if (_mac) {
            byte[] decryptCipherKeyData2 =
                getKeyDataWithSaltFromPeer(_decryptCipherKeyData2, _skcsKeyDataSize, _skcsKeySaltSize, iStream);
            remaining -= _skcsKeySaltSize;

            // The hash length on the wire was fixed during keyExchange, so no length field is
            // needed.
            byte[] encryptedPeerHash = new byte[_encryptedHashSize];
            readFully(iStream, encryptedPeerHash);
            remaining -= _encryptedHashSize;

            KeySpec decryptCipherKeySpec2 = getSkcsKeySpecForKeyData(decryptCipherKeyData2);
            SecretKey decryptCipherKey2 = getSkcsKeyForKeySpec(decryptCipherKeySpec2);
            Cipher decryptCipher2 = getCipher(_skcsTransformation, decryptCipherKey2, Cipher.DECRYPT_MODE, _decryptCipherParamSpec2);
            // The peer's hash is decrypted first and compared only after the data has been
            // decrypted.
            peerHash = applyCipher(decryptCipher2, encryptedPeerHash);
        }

        KeySpec decryptCipherKeySpec1 = getSkcsKeySpecForKeyData(decryptCipherKeyData1);
        SecretKey decryptCipherKey1 = getSkcsKeyForKeySpec(decryptCipherKeySpec1);
        Cipher decryptCipher1 = getCipher(_skcsTransformation, decryptCipherKey1, Cipher.DECRYPT_MODE, _decryptCipherParamSpec1);

        int plainTextL = 0;

        // The ciphertext is streamed in chunks of at most 8192 bytes, so the temporary buffer
        // never exceeds that size.
        final int chunkSize = 8192;

        int chunkBufferSize = Math.min(chunkSize, remaining);
        // If remaining is 0 or less, the buffer is empty and the loop below is skipped.
        byte[] chunkBuffer = new byte[chunkBufferSize];

        try {

            // The loop runs only while more than one chunk remains, so the final doFinal always
            // gets at most 8192 bytes. Example: 20000 bytes with full reads give two updates of
            // 8192 bytes and a doFinal of 3616.
            while (remaining > chunkSize) {
                // A single read may return fewer than 8192 bytes, and only the r bytes actually
                // read are decrypted.
                int r = read(iStream, chunkBuffer, 0, chunkSize);
                remaining -= r;

                // Output goes straight into the caller's buffer; update may return fewer bytes
                // than it took in while it holds back a final block for padding. The caller's
                // buffer must have room, which getMaxPlainTextLength bounds.
                int p = decryptCipher1.update(chunkBuffer, 0, r, buffer, offset + plainTextL);
                plainTextL += p;

            }

            readFully(iStream, chunkBuffer, 0, remaining);
            // doFinal strips the padding, and bad padding or a wrong key arrives as a
            // GeneralSecurityException that is wrapped below.
            int l = decryptCipher1.doFinal(chunkBuffer, 0, remaining, buffer, offset + plainTextL);
            plainTextL += l;
        } catch (GeneralSecurityException gse) {
            throw new CryptoException(gse);
        }

        ByteBuffer element1 = ByteBuffer.wrap(_decryptCipherKeyData1Reversed);
        ByteBuffer element2 = ByteBuffer.wrap(buffer, offset, plainTextL);
        // The hash is always computed but compared only under MAC, mirroring the hash encrypt
        // builds from the reversed key 1 and the plaintext.
        byte[] hash = computeHash(element1, element2);

        //
        // Compare hashes in constant time.
        //
        if (_mac && !MessageDigest.isEqual(peerHash, hash)) {
           // When this fails, the decrypted bytes have already been written into the caller's
           // buffer.
           String msgIndex = "JceCipher.decrypt.auth.failed.txt"; //$NON-NLS-1$
           String msg = RB.getStringResource(msgIndex);
           throw new CryptoException(msg);
        }
        
        // Returns the number of plaintext bytes written at offset.
        return plainTextL;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.net.crypto.CipherInterface#close()
     */
    @Override
    public void close() throws CryptoException {
        // Does not hold on to anything that needs shutting down.
    }

    /**
     * Every record starts with a header of the record id, one version byte and a four-byte status
     * that must be 0. readHeader compares against the id stored by writeHeader, so each phase must
     * write before it reads.
     */
    private abstract static class BasePhase {
        private byte[] _recordId;

        /**
         * Stores the id for the later readHeader check, then writes 3 + 1 + 4 bytes for the
         * three-byte ids used here.
         */
        final void writeHeader(DataOutputStream dataOut, byte[] recordId, int recordVersion) throws IOException {
            _recordId = recordId;
            dataOut.write(recordId);
            dataOut.write(recordVersion);
            dataOut.writeInt(0);
        }

        /**
         * Returns the peer's version byte so each phase can check it against its own expected
         * version.
         */
        final int readHeader(DataInputStream dataIn) throws IOException, CryptoException {
            byte[] recordId = new byte[_recordId.length];
            dataIn.readFully(recordId);

            if (!Arrays.equals(_recordId, recordId)) {
                String msgIndex = "JceCipher.bad.record.id.txt"; //$NON-NLS-1$
                String msg = RB.getStringResource(msgIndex);
                throw new CryptoException(msg);
            }

            // A single byte read as an unsigned value, so versions are compared as 0 to 255.
            int recordVersion = dataIn.read();
            int status = dataIn.readInt();

            // A non-zero status from the peer aborts the exchange.
            if (status != 0) {
                String msgIndex = "JceCipher.bad.status.id.txt"; //$NON-NLS-1$
                String msg = RB.getStringResource(msgIndex);
                throw new CryptoException(msg);
            }

            return recordVersion;
        }

        /**
         * The whole record is built in memory first and written in one pass, then flushed so the
         * peer can read it before we block on its reply.
         */
        final void send(OutputStream oStream, ByteArrayOutputStream data) throws IOException {
            data.writeTo(oStream);
            oStream.flush();
        }

        /**
         * Blocks until exactly dataL bytes arrive, throws EOFException if the stream ends first,
         * and parses from memory so a short field cannot block.
         */
        final DataInputStream recv(InputStream iStream, int dataL) throws IOException {
            byte[] dataBuf = new byte[dataL];

            int bytesRead = 0;

            while (bytesRead < dataL) {
                int r = iStream.read(dataBuf, bytesRead, dataL - bytesRead);
                if (r < 0) {
                    throw new EOFException();
                }
                bytesRead += r;
            }

            return new DataInputStream(new ByteArrayInputStream(dataBuf));
        }

        /**
         * Each phase sends its own record first and then reads the peer's record of the expected
         * size.
         */
        abstract void transmit(InputStream iStream, OutputStream oStream) throws IOException, CryptoException;
    }

    /**
     * The size record is 28 bytes: the 8-byte header plus five ints (PKCS size, SKCS size,
     * reserved, feature flags, reserved). Both sides must use this fixed length, since recv reads
     * exactly 28.
     */
    private static final class SizePhase extends BasePhase {
        private static final byte[] _sizeRecordId = { 83, 73, 90 };
        private static final int _sizeRecordVersion = 0;

        private int _feature1;
        private int _pkcsKeySize;
        private int _skcsKeySize;

        private SizePhase() { }

        @Override
        void transmit(InputStream iStream, OutputStream oStream)
                throws IOException, CryptoException {
            //
            // Transmit Our Supported Features.
            //
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream(28);
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            // The record id constant is compared byte for byte with the peer's id in readHeader.
            writeHeader(dataOut, _sizeRecordId, _sizeRecordVersion);
            dataOut.writeInt(_pkcsKeySize);
            dataOut.writeInt(_skcsKeySize);
            // This reserved field is written as 0 and skipped on read.
            dataOut.writeInt(0);
            dataOut.writeInt(_feature1);
            dataOut.writeInt(0);
            dataOut.flush();
            send(oStream, byteOut);

            //
            // Receive Peer's Supported Features.
            //
            DataInputStream dataIn = recv(iStream, 28);

            // Only version 0 is accepted.
            int sizeRecordVersion = readHeader(dataIn);
            if (sizeRecordVersion != _sizeRecordVersion) {
                String msgIndex = "JceCipher.bad.size.record.version.txt"; //$NON-NLS-1$
                String msg = RB.getStringResource(msgIndex);
                throw new CryptoException(msg);
            }

            // Overwrites our sizes with the peer's; keyExchange takes the minimum of these and its
            // local limits.
            _pkcsKeySize = dataIn.readInt();
            _skcsKeySize = dataIn.readInt();

            // The reserved int is read only to keep the parse aligned.
            dataIn.readInt(); // unused

            //
            // Adopt the peer's feature flags.
            //
            _feature1 = dataIn.readInt();

            // The last reserved int completes the 28 bytes.
            dataIn.readInt(); // unused
        }

        private void setFeature1(int feature1) {
            _feature1 = feature1;
        }

        private int getFeature1() {
            return _feature1;
        }

        private void setPkcsKeySize(int pkcsKeySize) {
            _pkcsKeySize = pkcsKeySize;
        }

        private int getPkcsKeySize() {
            return _pkcsKeySize;
        }

        private void setSkcsKeySize(int skcsKeySize) {
            _skcsKeySize = skcsKeySize;
        }

        private int getSkcsKeySize() {
            return _skcsKeySize;
        }
    }

    /**
     * The public key record is a 28-byte fixed part followed by the modulus bytes. The fixed part
     * is the 8-byte header, a blob type byte, a blob version byte, a zero short, then four ints
     * (type, magic, length, exponent) counting the 4-byte magic as one.
     */
    private static final class PublicKeyPhase extends BasePhase {
        private static final byte[] _publicKeyRecordId = { 80, 85, 66 };
        private static final int _publicKeyRecordVersion = 1;
        private static final int _publicKeyBlob = 0x6;
        private static final int _blobVersion = 0x2;

        private int _keyType;
        private byte[] _keyMagic;
        private int _keyLength;
        private int _keyExponent;
        private byte[] _keyData;

        private PublicKeyPhase() { }

        @Override
        void transmit(InputStream iStream, OutputStream oStream)
                throws IOException, CryptoException {
            //
            // Transmit Public Key to the Remote Machine.
            //
            int bufL = 28 + _keyData.length;
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream(bufL);
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            writeHeader(dataOut, _publicKeyRecordId, _publicKeyRecordVersion);
            dataOut.write(_publicKeyBlob);
            dataOut.write(_blobVersion);
            dataOut.writeShort(0);
            dataOut.writeInt(_keyType);
            // The magic is written as sent and skipped on receipt, so its bytes are never checked
            // against a value.
            dataOut.write(_keyMagic);
            dataOut.writeInt(_keyLength);
            dataOut.writeInt(_keyExponent);
            dataOut.write(_keyData);
            dataOut.flush();
            send(oStream, byteOut);

            //
            // Receive Peer's Public Key.
            // The first fragment is a 28-byte header.
            // The size of the second fragment follows from the key length
            // received in the header.
            //
            DataInputStream dataHeaderIn = recv(iStream, 28);

            // Only version 1 is accepted.
            int publicKeyRecordVersion = readHeader(dataHeaderIn);
            if (publicKeyRecordVersion != _publicKeyRecordVersion) {
                String msgIndex = "JceCipher.bad.pkcs.record.version.txt"; //$NON-NLS-1$
                String msg = RB.getStringResource(msgIndex);
                throw new CryptoException(msg);
            }

            // Skips four bytes: blob type, blob version and the reserved short.
            dataHeaderIn.readInt(); // Ignore

            _keyType = dataHeaderIn.readInt();
            // Skips the peer's key magic.
            dataHeaderIn.readInt(); // Ignore
            int keyLength = dataHeaderIn.readInt();
            // At this point _keyLength still holds our own agreed size, so the peer may claim a
            // shorter key but never a longer one.
            if (keyLength <= 0 || keyLength > _keyLength) {
                throw new CryptoException("Unexpected PKCS key size");
            }
            _keyLength = keyLength;
            // The exponent is an int on the wire; keyExchange turns it into a BigInteger.
            _keyExponent = dataHeaderIn.readInt();

            // The payload is the key length in bits rounded up to whole bytes: 1024 bits give 128
            // bytes and 1025 bits give 129.
            int keyDataL = _keyLength / 8 + (_keyLength % 8 == 0 ? 0 : 1);
            // The payload is read as a second fragment because its size is known only after the
            // header is parsed.
            DataInputStream dataPayloadIn = recv(iStream, keyDataL);
            _keyData = new byte[keyDataL];
            dataPayloadIn.readFully(_keyData);
        }

        private void setKeyType(int keyType) {
            _keyType = keyType;
        }

        private int getKeyType() {
            return _keyType;
        }

        private void setKeyMagic(byte[] keyMagic) {
            _keyMagic = keyMagic;
        }

        private void setKeyLength(int keyLength) {
            _keyLength = keyLength;
        }

        private int getKeyLength() {
            return _keyLength;
        }

        private void setKeyExponent(int keyExponent) {
            _keyExponent = keyExponent;
        }

        private int getKeyExponent() {
            return _keyExponent;
        }

        private void setKeyData(byte[] keyData) {
            _keyData = keyData;
        }

        private byte[] getKeyData() {
            return _keyData;
        }
    }

    /**
     * The secret key record is the 8-byte header, IV1, IV2, one or two subrecords of a 12-byte
     * header plus an encrypted key, and, on receipt only, the peer's hash. Each peer field is read
     * with the length of the matching local field, so both sides must produce IVs and encrypted
     * keys of the same lengths.
     */
    private static final class SecretKeyPhase extends BasePhase {
        private static final byte[] _secretKeyRecordId = { 83, 69, 67 };
        private static final int _secretKeyRecordVersion = 1;
        private static final int _simpleBlob = 0x1;
        private static final int _blobVersion = 0x2;

        private byte[] _iv1;
        private byte[] _iv2;
        private byte[] _peerIv1;
        private byte[] _peerIv2;
        private byte[] _encryptedKeyData1;
        private byte[] _encryptedKeyData2;
        private byte[] _peerEncryptedKeyData1;
        private byte[] _peerEncryptedKeyData2;
        private byte[] _peerHash;
        private int _keyType;
        private int _keyEncryptionType;
        private int _peerKeyEncryptionType;
        private int _hashSize;

        private SecretKeyPhase() { }

        @Override
        void transmit(InputStream iStream, OutputStream oStream)
                throws IOException, CryptoException {
            // At least the first encrypted key must be set before transmit; the second is
            // optional.
            if (_encryptedKeyData1 == null) {
                throw new IllegalStateException("no key to send");
            }

            // Both IVs must be set, even for a stream cipher, because their lengths shape the
            // record.
            if (_iv1 == null || _iv2 == null) {
                throw new IllegalStateException("initialization vectors cannot be null");
            }

            //
            // Transmit Secret Key to the Remote Machine.
            //
            int bufL = 8;
            // Example: 8-byte IVs and two 128-byte encrypted keys give 8 + 8 + 8 + 140 + 140 = 304
            // bytes sent, and 336 bytes are read back with a 32-byte hash.
            bufL += _iv1.length;
            bufL += _iv2.length;
            bufL += _encryptedKeyData1.length + 12;

            if (_encryptedKeyData2 != null) {
                bufL += _encryptedKeyData2.length + 12;
            }
            
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream(bufL);
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            writeHeader(dataOut, _secretKeyRecordId, _secretKeyRecordVersion);
            
            dataOut.write(_iv1);
            dataOut.write(_iv2);
            writeSubrecord(dataOut, _encryptedKeyData1);
            if (_encryptedKeyData2 != null) {
                writeSubrecord(dataOut, _encryptedKeyData2);
            }
            dataOut.flush();
            send(oStream, byteOut);

            //
            // Receive the peer's record: same layout as ours, followed by
            // the peer's hash.
            //
            int inBufL = bufL + _hashSize;
            // The peer's record is expected to match ours in size, plus the hash that follows it.
            DataInputStream dataIn = recv(iStream, inBufL);

            int secretKeyRecordVersion = readHeader(dataIn);
            if (secretKeyRecordVersion != _secretKeyRecordVersion) {
                String msgIndex = "JceCipher.bad.skcs.record.version.txt"; //$NON-NLS-1$
                String msg = RB.getStringResource(msgIndex);
                throw new CryptoException(msg);
            }

            // Peer IVs are read with our IV lengths, which depend on our block size.
            _peerIv1 = new byte[_iv1.length];
            dataIn.readFully(_peerIv1);

            _peerIv2 = new byte[_iv2.length];
            dataIn.readFully(_peerIv2);

            _peerEncryptedKeyData1 = readSubrecord(dataIn, _encryptedKeyData1.length);
            // A second peer key is read only if we sent one, so both sides must agree on the MAC
            // flag.
            if (_encryptedKeyData2 != null) {
                _peerEncryptedKeyData2 = readSubrecord(dataIn, _encryptedKeyData2.length);
            }
            
            _peerHash = new byte[_hashSize];
            // The hash is the last field; keyExchange compares it with its own phase hash.
            dataIn.readFully(_peerHash);
        }

        private void setInitVector1(byte[] iv1) {
            _iv1 = iv1;
        }

        private void setInitVector2(byte[] iv2) {
            _iv2 = iv2;
        }

        private void setEncryptedKeyData1(byte[] encryptedKeyData1) {
            _encryptedKeyData1 = encryptedKeyData1;
        }

        private void setEncryptedKeyData2(byte[] encryptedKeyData2) {
            _encryptedKeyData2 = encryptedKeyData2;
        }

        private void setKeyType(int keyType) {
            _keyType = keyType;
        }

        private void setKeyEncryptionType(int keyEncryptionType) {
            _keyEncryptionType = keyEncryptionType;
        }

        private void setPeerKeyEncryptionType(int peerKeyEncryptionType) {
            _peerKeyEncryptionType = peerKeyEncryptionType;
        }

        private void setHashSize(int hashSize) {
            _hashSize = hashSize;
        }

        private byte[] getPeerInitVector1() {
            return _peerIv1;
        }

        private byte[] getPeerInitVector2() {
            return _peerIv2;
        }

        private byte[] getPeerEncryptedKeyData1() {
            return _peerEncryptedKeyData1;
        }

        private byte[] getPeerEncryptedKeyData2() {
            return _peerEncryptedKeyData2;
        }

        private byte[] getPeerHash() {
            return _peerHash;
        }

        /**
         * A subrecord header is 12 bytes: type byte, version byte, reserved short, key type int,
         * encryption type int.
         */
        private void writeSubrecord(DataOutputStream dataOut, byte[] keyData) throws IOException {
            dataOut.write(_simpleBlob);
            dataOut.write(_blobVersion);
            dataOut.writeShort(0);
            dataOut.writeInt(_keyType);
            dataOut.writeInt(_keyEncryptionType);
            dataOut.write(keyData);
        }

        /**
         * Checks the blob type, blob version, key type and key encryption type against the
         * expected values, then reads exactly keyDataL bytes of encrypted key.
         */
        private byte[] readSubrecord(DataInputStream dataIn, int keyDataL) throws IOException, CryptoException {
            int blobType = dataIn.read();
            if (blobType != _simpleBlob) {
                String msgIndex = "JceCipher.bad.skcs.subrecord.type.txt"; //$NON-NLS-1$
                String msg = RB.getStringResource(msgIndex);
                throw new CryptoException(msg);
            }

            int blobVersion = dataIn.read();
            if (blobVersion != _blobVersion) {
                String msgIndex = "JceCipher.bad.skcs.subrecord.version.txt"; //$NON-NLS-1$
                String msg = RB.getStringResource(msgIndex);
                throw new CryptoException(msg);
            }

            // The reserved short is read and not checked.
            dataIn.readShort();
            int keyType = dataIn.readInt();
            
            // The peer must use the same SKCS key type as this side.
            if (keyType != _keyType) {
                String msgIndex = "JceCipher.bad.skcs.type.txt"; //$NON-NLS-1$
                String msg = RB.getStringResource(msgIndex);
                throw new CryptoException(msg);
            }
            
            int keyEncryptionType = dataIn.readInt();

            // Compared with the peer encryption type set by keyExchange, which is the peer's PKCS
            // key type.
            if (keyEncryptionType != _peerKeyEncryptionType) {
                String msgIndex = "JceCipher.bad.skcs.encryption.type.txt"; //$NON-NLS-1$
                String msg = RB.getStringResource(msgIndex);
                throw new CryptoException(msg);
            }

            byte[] keyData = new byte[keyDataL];
            dataIn.readFully(keyData);
            return keyData;
        }
    }

    /**
     * Adds the key size to the match rule, so pairs of different sizes are cached separately.
     * BaseHolder does not override equals, so set membership is by identity and lookup is a linear
     * scan using match.
     */
    private static final class KeyPairHolder extends BaseHolder<KeyPair> {
        private int _keySize;

        private KeyPairHolder(String algorithm, boolean fipsMode, int keySize) {
            super(algorithm, fipsMode);
            _keySize = keySize;
        }

        /**
         * Matching requires the same algorithm name, the same FIPS mode and the same size.
         */
        private boolean match(String algorithm, boolean fipsMode, int keySize) {
            return super.match(algorithm, fipsMode) && _keySize == keySize;
        }
    }

    /**
     * Matches on algorithm and FIPS mode only.
     */
    private static final class SecureRandomHolder extends BaseHolder<SecureRandom> {
        private SecureRandomHolder(String algorithm, boolean fipsMode) {
            super(algorithm, fipsMode);
        }
    }

    /**
     * Holds an item that is null until created. has() reports whether creation finished, and the
     * holder object also serves as the monitor that waiting threads wait on.
     */
    private abstract static class BaseHolder<T> {
        private String _algorithm;
        private boolean _fipsMode;
        private T _item;

        BaseHolder(String algorithm, boolean fipsMode) {
            _algorithm = algorithm;
            _fipsMode = fipsMode;
        }

        void set(T item) {
            _item = item;
        }

        T get() {
            return _item;
        }

        boolean has() {
            return _item != null;
        }

        /**
         * _algorithm must not be null, since equals is called on it.
         */
        boolean match(String algorithm, boolean fipsMode) {
            return _algorithm.equals(algorithm) && _fipsMode == fipsMode;
        }
    }

    //
    // Static Members
    //
    private static final Set<KeyPairHolder> _pkcsKeySet = new HashSet<KeyPairHolder>();
    /**
     * Both sets are static and so shared by every instance. Each set is locked on itself while
     * searched or changed, and entries stay until their creation fails.
     */
    private static final Set<SecureRandomHolder> _prngSeedGeneratorSet = new HashSet<SecureRandomHolder>();

    //
    // Static Member Constants
    //
    private static final CommonLoggerInterface _logger = CommonLoggerFactory.getLogger(JceCipher.class);

    /**
     * Client capability flag for FIPS 140-2 operation.
     */
    private static final int FIPS1402CAP_C = 0x00000008;

    /**
     * Server capability flag for FIPS 140-2 operation.
     */
    private static final int FIPS1402CAP_S = 0x00000020;

    /**
     * Server requirement flag for FIPS 140-2 operation.
     */
    private static final int FIPS1402REQ_S = 0x00000040;

    /**
     * Client hash capability flags.
     */
    private static final int SHA1CAP_C =   0x00000080;
    /**
     * Client hash flags sit in bits 7 to 9; the matching server flags sit three bits higher.
     */
    private static final int SHA256CAP_C = 0x00000100;
    private static final int SHA512CAP_C = 0x00000200;

    /**
     * Server hash capability flags.
     */
    private static final int SHA1CAP_S =   0x00000400;
    /**
     * Each server flag equals the client flag shifted left by three bits, and getHashAlgorithm
     * requires both bits of a pair.
     */
    private static final int SHA256CAP_S = 0x00000800;
    private static final int SHA512CAP_S = 0x00001000;

    /**
     * Flag indicating that each message carries an encrypted hash.
     */
    private static final int MAC = 0x00000001;

    /**
     * Magic value for an RSA key ("RSA1").
     */
    private static final byte[] _keyMagicRSA = { 82, 83, 65, 49 };

    /**
     * Hash algorithm names and the client capability flag each one provides.
     */
    private static final String[][] _hashCapabilityTable = {
        { "SHA",     Integer.toString(SHA1CAP_C) },
        { "SHA1",    Integer.toString(SHA1CAP_C) },
        { "SHA256",  Integer.toString(SHA256CAP_C) },
        { "SHA512",  Integer.toString(SHA512CAP_C) },
        { "SHA-256", Integer.toString(SHA256CAP_C) },
        { "SHA-512", Integer.toString(SHA512CAP_C) }
    };

    /**
     * Preferred PRNG algorithms, in order of preference.
     */
    private static final String[] _csprngArr = {
        "FIPS186PRNG",
        "IBMSecureRandom"
    };

    //
    // Instance Members
    //
    private JceServices _jceServices;
    /**
     * Set per instance in keyExchange and seeded from the shared generator; used for IVs, salts,
     * key generation and cipher init.
     */
    private SecureRandom _random;
    private boolean _mac;
    private boolean _fipsMode;
    private String _hashAlgorithm;
    /**
     * Stays 0 when MAC is off, so the length methods add nothing for the hash.
     */
    private int _encryptedHashSize;

    //
    // SKCS Key Info: Type, Block Size, Key Size, Salt
    //
    private int _skcsKeyType;
    /**
     * Set by setSkcsKeyType; it sizes both IVs and drives the padding arithmetic in the length
     * methods.
     */
    private int _skcsBlockSize;
    private int _skcsKeyDataSize;
    private int _skcsKeySaltSize;
    /**
     * Used as the algorithm name for secret key factories, key specs and RC2 parameter errors.
     */
    private String _skcsAlgorithm;

    //
    // SKCS Transformation
    //
    private String _skcsTransformation;

    //
    // Algorithm Parameter Specs
    //
    private AlgorithmParameterSpec _encryptCipherParamSpec1;
    /**
     * Null for non-block ciphers or without MAC; getCipher then initialises without parameters.
     */
    private AlgorithmParameterSpec _encryptCipherParamSpec2;
    private AlgorithmParameterSpec _decryptCipherParamSpec1;
    private AlgorithmParameterSpec _decryptCipherParamSpec2;

    //
    // Key Data
    //
    // 1 -- key for the data cipher.
    // 2 -- key for the hash cipher (MAC).
    // Reversed -- key 1 in reversed byte order, hashed with the data.
    //
    private byte[] _encryptCipherKeyData1Reversed;
    /**
     * Sized to the local buffer with key bytes in front. A non-null value marks a completed
     * exchange for checkState.
     */
    private byte[] _encryptCipherKeyData1;
    /**
     * Set only under MAC, and read by encrypt only under MAC.
     */
    private byte[] _encryptCipherKeyData2;
    private byte[] _decryptCipherKeyData1Reversed;
    private byte[] _decryptCipherKeyData1;
    /**
     * Set only when the peer sent a second key, which decrypt reads only under MAC.
     */
    private byte[] _decryptCipherKeyData2;

    /**
     * Must be called before keyExchange; every JCE lookup in this class goes through it.
     */
    void setJceServices(JceServices jceServices) {
        _jceServices = jceServices;
    }

    /**
     * Derives the algorithm, transformation and block size once. getTransformation throws for
     * unknown types, so a bad type fails here rather than during the exchange.
     */
    void setSkcsKeyType(int skcsKeyType) {
        _skcsKeyType = skcsKeyType;

        _skcsAlgorithm = getAlgorithm(skcsKeyType);

        if (_logger.isDebugEnabled()) {
            _logger.debug("using JCE cipher name " + _skcsAlgorithm);
        }

        _skcsTransformation = getTransformation(skcsKeyType);
        _skcsBlockSize = getBlockSize(skcsKeyType);
    }

    /**
     * Key 1 is the last thing keyExchange sets before the phase hashes, so an exchange that failed
     * earlier also leaves this null.
     */
    private void checkState() {
        if (_encryptCipherKeyData1 == null) {
            throw new IllegalStateException("cipher key exchange has not happened yet");
        }
    }

    private int getClientFeatureSet1() {
        // The digest list is fetched outside FIPS mode, because FIPS mode is not negotiated yet.
        Set<String> hashAlgorithmSet = _jceServices.getAlgorithms("MessageDigest", false);
        int feature1 = 0;

        //
        // Accumulate the capability flags of every hash algorithm in the
        // table that is available in this JCE.
        //
        for (String[] hashCapabilityEntry : _hashCapabilityTable) {
            // Several names map to the same flag, so a JCE listing both SHA-256 and SHA256 sets
            // 0x100 once. Example: SHA1 and SHA-256 together give 0x180.
            if (hashAlgorithmSet.contains(hashCapabilityEntry[0])) {
                feature1 |= Integer.parseInt(hashCapabilityEntry[1]);
                if (_logger.isDebugEnabled()) {
                    _logger.debug("client supports hash algorithm " + hashCapabilityEntry[0]);
                }
            }
        }
        
        //
        // FIPS 140-2 operation is offered only for SKCS key type 26128.
        //
        if (feature1 != 0 && _jceServices.supportsFips() && 26128 == _skcsKeyType) {
            // The FIPS bit is offered only when at least one hash flag is set, the services report
            // FIPS support, and the key type is 26128, which is 0x6610 in hex.
            feature1 |= FIPS1402CAP_C;
            if (_logger.isDebugEnabled()) {
                _logger.debug("client supports FIPS 140-2 operation");
            }
        }
        
        return feature1;
    }

    /**
     * The result must be a type handled by getTransformation, getKeyMagic and the 0xa400 test in
     * keyExchange.
     */
    private int getPkcsKeyType() {
        //
        // RSA is the only PKCS key type used.
        //
        return 41984;
    }

    private String getAlgorithm(int keyType) {
        return JceServices.keyTypeToAlgorithm(keyType);
    }

    /**
     * Builds ALG/CBC/PKCS5Padding for the four CBC types, ALG/ECB/PKCS1Padding for 0xA400, and the
     * bare algorithm for 0x6801. Any other type throws.
     */
    private String getTransformation(int keyType) {
        String algorithm = getAlgorithm(keyType);
        String feedbackMode = null;
        String paddingType = null;

        switch (keyType) {
            case 0x6601:
            case 0x6602:
            case 0x6603:
            case 0x6610:
                feedbackMode = "CBC";
                paddingType = "PKCS5Padding";
                break;

            case 0x6801:
                // No feedback mode or padding
                break;

            case 0xA400:
                feedbackMode = "ECB"; // Electronic Code Book
                paddingType = "PKCS1Padding";
                break;
            default:
                throw JceServices.unknownKeyType(keyType);
        }

        StringBuffer buf = new StringBuffer();
        buf.append(algorithm);

        // Each case sets both parts or neither, so a bare name is produced only for 0x6801.
        if (feedbackMode != null && paddingType != null) {
            buf.append("/").append(feedbackMode);
            buf.append("/").append(paddingType);
        }

        String transformation = buf.toString();

        if (_logger.isDebugEnabled()) {
            _logger.debug("transformation for algorithm " + algorithm + " is " + transformation);
        }

        return transformation;
    }

    /**
     * Only 0xa400 has a magic; other types throw.
     */
    private byte[] getKeyMagic(int keyType) {
        switch (keyType) {
            case 0xa400:
                return _keyMagicRSA;
            default:
                throw JceServices.unknownKeyType(keyType);
        }
    }

    private int getJurisdictionKeySizeLimit(String transformation) throws CryptoException {
        int maxKeySize = 0;

        try {
            // Throws NoSuchAlgorithmException, a GeneralSecurityException, when the transformation
            // is not recognised.
            maxKeySize = Cipher.getMaxAllowedKeyLength(transformation);
        } catch (GeneralSecurityException gse) {
            _logger.error("could not get max allowed key size for " + transformation, gse);
            throw new CryptoException(gse);
        }

        if (_logger.isDebugEnabled()) {
            _logger.debug("max allowed key size for " + transformation + ": " + maxKeySize);
        }

        return maxKeySize;
    }

    /**
     * 0x6801 gets a block size of 8 without asking JceServices; the value sizes the IV arrays for
     * that type.
     */
    private int getBlockSize(int keyType) {
        return (keyType == 0x6801) ? 8 : JceServices.keyTypeToBlockSize(keyType);
    }

    /**
     * Every cipher is initialised with the instance _random, so this must not be called before
     * keyExchange sets _random and _fipsMode.
     */
    private Cipher getCipher(String transformation, Key key, int opMode, AlgorithmParameterSpec algParams) throws CryptoException {
        try {
            Cipher cipher = _jceServices.getCipher(transformation, _fipsMode);
            if (algParams != null) {
                cipher.init(opMode, key, algParams, _random);
            } else {
                cipher.init(opMode, key, _random);
            }
            return cipher;
        } catch (GeneralSecurityException gse) {
            throw new CryptoException(gse);
        }
    }

    private String getHashAlgorithm(int feature1) {
        Set<String> hashAlgorithmSet = _jceServices.getAlgorithms("MessageDigest", _fipsMode);
        String hashAlgorithm = null;

        // Preference runs SHA-512, SHA-256, SHA-1, and each needs both the client and server bit.
        // The spelling chosen is whichever one the FIPS-filtered digest list contains.
        if ((feature1 & SHA512CAP_C) != 0 && (feature1 & SHA512CAP_S) != 0) {
            hashAlgorithm = hashAlgorithmSet.contains("SHA512") ? "SHA512": "SHA-512";
        } else if ((feature1 & SHA256CAP_C) != 0 && (feature1 & SHA256CAP_S) != 0) {
            hashAlgorithm = hashAlgorithmSet.contains("SHA256") ? "SHA256": "SHA-256";
        } else if ((feature1 & SHA1CAP_C) != 0 && (feature1 & SHA1CAP_S) != 0) {
            // Continuing the 1901 example from keyExchange: SHA512CAP_C is gone, SHA256CAP_C and
            // SHA256CAP_S are set, so SHA-256 is chosen under whichever name is listed.
            hashAlgorithm = hashAlgorithmSet.contains("SHA1") ? "SHA1" : "SHA";
        } else {
            //
            // Fall back to MD5 when no SHA variant is shared.
            //
            hashAlgorithm = "MD5";
        }

        if (_logger.isDebugEnabled()) {
            _logger.debug("client and server agreed on hash algorithm " + hashAlgorithm);
        }

        return hashAlgorithm;
    }

    private MessageDigest getMessageDigest(String hashAlgorithm) throws CryptoException {
        try {
            return _jceServices.getMessageDigest(hashAlgorithm, _fipsMode);
        } catch (GeneralSecurityException gse) {
            throw new CryptoException(gse);
        }
    }

    /**
     * digest() resets messageDigest, so keyExchange can reuse one instance for the phase 2 and
     * phase 3 hashes.
     */
    private byte[] computeHash(MessageDigest messageDigest, byte[]... elements) {
        for (byte[] element : elements) {
            messageDigest.update(element);
        }

        return messageDigest.digest();
    }

    /**
     * Asks getMessageDigest for a digest on each call instead of keeping one in a field.
     */
    private byte[] computeHash(ByteBuffer... elements) throws CryptoException {
        MessageDigest messageDigest = getMessageDigest(_hashAlgorithm);

        for (ByteBuffer element : elements) {
            // update(ByteBuffer) consumes the buffer from its position to its limit, so the
            // wrapped slices give exactly key then plaintext.
            messageDigest.update(element);
        }

        return messageDigest.digest();
    }

    /**
     * Returns a pair shared through the static set. The first thread to register a holder
     * generates the pair, and later threads wait on that holder until it is filled or removed
     * after a failure.
     */
    private KeyPair getKeyPair(String pkcsAlgorithm, int pkcsKeySize) throws CryptoException {
        KeyPairHolder keyPairHolder = null;
        boolean generate = false;

        // The set lock is held only while searching and registering, so a slow key generation
        // never blocks lookups for other sizes.
        synchronized (_pkcsKeySet) {
            for (KeyPairHolder kph : _pkcsKeySet) {
                if (kph.match(pkcsAlgorithm, _fipsMode, pkcsKeySize)) {
                    keyPairHolder = kph;
                    break;
                }
            }

            if (keyPairHolder == null) {
                generate = true;
                keyPairHolder = new KeyPairHolder(pkcsAlgorithm, _fipsMode, pkcsKeySize);
                _pkcsKeySet.add(keyPairHolder);
            }
        }

        // A waiter that gets this monitor before the generating thread calls wait, which releases
        // the monitor and lets generation proceed.
        synchronized (keyPairHolder) {
            if (generate) {
                try {
                    KeyPairGenerator keyPairGenerator =
                        _jceServices.getKeyPairGenerator(pkcsAlgorithm, _fipsMode);
                    keyPairGenerator.initialize(pkcsKeySize, _random);
                    KeyPair keyPair = keyPairGenerator.genKeyPair();
    
                    keyPairHolder.set(keyPair);
                    // notifyAll wakes threads blocked in the wait loop below for this same holder.
                    keyPairHolder.notifyAll();
                } catch (GeneralSecurityException gse) {
                    throw new CryptoException(gse);
                } finally {
                    // Runs after an exception or any other exit without a pair: the holder leaves
                    // the set and waiters are woken so they can see the failure.
                    if (!keyPairHolder.has()) {
                        synchronized (_pkcsKeySet) {
                            _pkcsKeySet.remove(keyPairHolder);
                        }
                        keyPairHolder.notifyAll();
                    }
                }
            } else {
                // The loop also covers spurious wakeups; a holder that is no longer in the set
                // means generation failed, and the waiter throws.
                while (!keyPairHolder.has()) {
                    synchronized (_pkcsKeySet) {
                        if (!_pkcsKeySet.contains(keyPairHolder)) {
                            throw new CryptoException("Key pair generation failed");
                        }
                    }
                    try {
                        // Interruption during the wait becomes a CryptoException with the
                        // interrupt as cause.
                        keyPairHolder.wait();
                    } catch (InterruptedException ie) {
                        String msgIndex = "JceCipher.keygen.interrupted.txt"; //$NON-NLS-1$
                        String msg = RB.getStringResource(msgIndex);
                        throw new CryptoException(msg, ie);
                    }
                }
            }

            // Every caller with the same algorithm, FIPS mode and size gets the same KeyPair
            // object.
            return keyPairHolder.get();
        }
    }

    private boolean isUsingMac(int feature1) {
        return (feature1 & MAC) != 0;
    }

    private boolean isFipsMode(int feature1) {
        // Example: 0x28 (client capability and server capability) is FIPS mode, and so is 0x48;
        // 0x20 alone is not.
        return (feature1 & FIPS1402CAP_C) != 0 &&
                ((feature1 & FIPS1402CAP_S) != 0 || (feature1 & FIPS1402REQ_S) != 0);
    }

    /**
     * The exception thrown by keyTypeToBlockSize is the negative answer, so any type it rejects is
     * treated as a stream cipher.
     */
    private boolean isSkcsBlockCipher(int keyType) {
        try {
            JceServices.keyTypeToBlockSize(keyType);
            return true;
        } catch (IllegalArgumentException iae) {
            return false;
        }
    }

    /**
     * A type with a fixed size returns normally and counts as fixed; a rejected type counts as
     * variable.
     */
    private boolean isSkcsVariableKeyLength(int keyType) {
        try {
            JceServices.keyTypeToKeySize(keyType);
            return false;
        } catch (IllegalArgumentException iae) {
            return true;
        }
    }

    private KeySpec getPkcsKeySpecForKey(Key key) throws CryptoException {
        try {
            String algorithm = key.getAlgorithm();
            KeyFactory keyFactory = _jceServices.getKeyFactory(algorithm, _fipsMode);
            // Always asks for RSAPublicKeySpec, whatever algorithm the key reports.
            return keyFactory.getKeySpec(key, RSAPublicKeySpec.class);
        } catch (GeneralSecurityException gse) {
            throw new CryptoException(gse);
        }
    }

    private PublicKey getPkcsKeyForKeySpec(String algorithm, KeySpec keySpec) throws CryptoException {
        try {
            KeyFactory keyFactory = _jceServices.getKeyFactory(algorithm, _fipsMode);
            return keyFactory.generatePublic(keySpec);
        } catch (GeneralSecurityException gse) {
            throw new CryptoException(gse);
        }
    }

    private KeySpec getSkcsKeySpecForKey(SecretKey key) throws CryptoException {
        try {
            Class<?> keySpecClass = _jceServices.getKeySpecClass(_skcsAlgorithm, _fipsMode);
            SecretKeyFactory keyFactory = _jceServices.getSecretKeyFactory(_skcsAlgorithm, _fipsMode);
            // The spec class comes from JceServices, so keySpecToKeyData must understand whatever
            // class it returns.
            return keyFactory.getKeySpec(key, keySpecClass);
        } catch (GeneralSecurityException gse) {
            throw new CryptoException(gse);
        }
    }

    /**
     * DESKeySpec reads the first 8 bytes and DESedeKeySpec the first 24, throwing
     * InvalidKeyException when fewer are given; other types wrap the whole array.
     */
    private KeySpec getSkcsKeySpecForKeyData(byte[] keyData) throws CryptoException {
        try {
            switch (_skcsKeyType) {
            case 0x6601:
                return new DESKeySpec(keyData);
            case 0x6603:
                return new DESedeKeySpec(keyData);
            default:
                return new SecretKeySpec(keyData, _skcsAlgorithm);
            }
        } catch (GeneralSecurityException gse) {
            throw new CryptoException(gse);
        }
    }

    private SecretKey getSkcsKeyForKeySpec(KeySpec keySpec) throws CryptoException {
        try {
            SecretKeyFactory keyFactory = _jceServices.getSecretKeyFactory(_skcsAlgorithm, _fipsMode);
            return keyFactory.generateSecret(keySpec);
        } catch (GeneralSecurityException gse) {
            throw new CryptoException(gse);
        }
    }

    /**
     * Called only for block ciphers; any other type throws IllegalArgumentException.
     */
    private AlgorithmParameterSpec getSkcsParameterSpec(byte[] iv) {
        switch (_skcsKeyType) {
            case 0x6601:
            case 0x6603:
            case 0x6610:
                return new IvParameterSpec(iv);
            case 0x6602: {
                //
                // The effective key size covers both the key data and the salt.
                //
                return new RC2ParameterSpec(
                    (_skcsKeyDataSize + _skcsKeySaltSize) * Byte.SIZE, iv);
            }
            default:
                throw new IllegalArgumentException(_skcsAlgorithm);
        }
    }

    /**
     * The result is the first keyDataSize bytes of the stored key followed by fresh random salt.
     * With no salt the stored buffer itself is returned, not a copy.
     */
    private byte[] getKeyDataWithRandomSalt(byte[] keyData, int keyDataSize, int keySaltSize) throws CryptoException {
        if (keySaltSize == 0) {
            return keyData;
        } else {
            byte[] salt = new byte[keySaltSize];
            _random.nextBytes(salt);
            return getKeyDataWithSalt(keyData, keyDataSize, salt);
        }
    }

    /**
     * Like getKeyDataWithRandomSalt, but the salt is read from the stream as the sender wrote it.
     * It blocks until every salt byte arrives or throws EOFException.
     */
    private byte[] getKeyDataWithSaltFromPeer(byte[] keyData, int keyDataSize, int keySaltSize, InputStream iStream) throws IOException {
        if (keySaltSize == 0) {
            return keyData;
        } else {
            byte[] salt = new byte[keySaltSize];
            readFully(iStream, salt);
            return getKeyDataWithSalt(keyData, keyDataSize, salt);
        }
    }

    /**
     * Example: 5 key bytes and an 11-byte salt give a 16-byte key, with bytes 0 to 4 from keyData
     * and bytes 5 to 15 from the salt.
     */
    private byte[] getKeyDataWithSalt(byte[] keyData, int keyDataSize, byte[] salt) {
        int keySaltSize = salt.length;
        int keyBufferSize = keyDataSize + keySaltSize;
        byte[] keyDataWithSalt = new byte[keyBufferSize];
        System.arraycopy(keyData, 0, keyDataWithSalt, 0, keyDataSize);
        System.arraycopy(salt, 0, keyDataWithSalt, keyDataSize, keySaltSize);
        return keyDataWithSalt;
    }

    /**
     * Picks the first preferred PRNG that is listed, or falls back to the default SecureRandom. A
     * generator per algorithm and FIPS mode is created once and shared through the static set.
     * Each call then builds a new SecureRandom seeded with 8 bytes from that shared generator.
     */
    private SecureRandom getSecureRandom() throws CryptoException {
        Set<String> prngAlgorithmSet = _jceServices.getAlgorithms("SecureRandom", _fipsMode);
        String prngAlgorithmDefault = ""; // default SecureRandom
        String prngAlgorithm = null;

        //
        // Search for a preferred PRNG algorithm, otherwise use the
        // default SecureRandom.
        //
        for (String alg : _csprngArr) {
            // _csprngArr order is the preference order; the first listed name wins.
            if (prngAlgorithmSet.contains(alg)) {
                prngAlgorithm = alg;
                break;
            }
        }

        if (prngAlgorithm == null) {
            // The default marker makes both creation sites below call new SecureRandom() instead
            // of asking JceServices.
            prngAlgorithm = prngAlgorithmDefault;
        }

        SecureRandomHolder prngSeedGeneratorHolder = null;
        boolean generate = false;

        // Same register-then-create pattern as getKeyPair, with this set as its own lock.
        synchronized (_prngSeedGeneratorSet) {
            for (SecureRandomHolder srh : _prngSeedGeneratorSet) {
                if (srh.match(prngAlgorithm, _fipsMode)) {
                    prngSeedGeneratorHolder = srh;
                    break;
                }
            }

            if (prngSeedGeneratorHolder == null) {
                generate = true;
                prngSeedGeneratorHolder = new SecureRandomHolder(prngAlgorithm, _fipsMode);
                _prngSeedGeneratorSet.add(prngSeedGeneratorHolder);
            }
        }

        SecureRandom prngSeedGenerator = null;

        synchronized (prngSeedGeneratorHolder) {
            if (generate) {
                try {
                    prngSeedGenerator =
                        ! prngAlgorithmDefault.equals(prngAlgorithm) ?
                        _jceServices.getSecureRandom(prngAlgorithm, _fipsMode) :
                        new SecureRandom();
                    if (_logger.isDebugEnabled()) {
                        _logger.debug("random number generator algorithm is "
                                                + prngSeedGenerator.getAlgorithm());
                    }
                    // Seed generation runs before the holder is filled, so a failure here leaves
                    // it empty and the finally block removes it.
                    prngSeedGenerator.generateSeed(8);
                    prngSeedGeneratorHolder.set(prngSeedGenerator);
                    prngSeedGeneratorHolder.notifyAll();
                } catch (GeneralSecurityException gse) {
                    throw new CryptoException(gse);
                } finally {
                    // Waiters woken here find the holder gone from the set and throw.
                    if (!prngSeedGeneratorHolder.has()) {
                        synchronized (_prngSeedGeneratorSet) {
                            _prngSeedGeneratorSet.remove(prngSeedGeneratorHolder);
                        }
                        prngSeedGeneratorHolder.notifyAll();
                    }
                }
            } else {
                // Waits until the creating thread fills the holder or removes it after a failure.
                while (!prngSeedGeneratorHolder.has()) {
                    synchronized (_prngSeedGeneratorSet) {
                        if (!_prngSeedGeneratorSet.contains(prngSeedGeneratorHolder)) {
                            throw new CryptoException("Random number generator creation failed");
                        }
                    }
                    try {
                        prngSeedGeneratorHolder.wait();
                    } catch (InterruptedException ie) {
                        String msgIndex = "JceCipher.prng.interrupted.txt"; //$NON-NLS-1$
                        String msg = RB.getStringResource(msgIndex);
                        throw new CryptoException(msg, ie);
                    }
                }
            }
        }

        prngSeedGenerator = prngSeedGeneratorHolder.get();
        // The shared generator supplies the seed, so each instance gets its own SecureRandom
        // object rather than the shared one.
        byte[] seed = prngSeedGenerator.generateSeed(8);

        try {
            SecureRandom random =
                ! prngAlgorithmDefault.equals(prngAlgorithm) ?
                _jceServices.getSecureRandom(prngAlgorithm, _fipsMode) :
                new SecureRandom();
            // setSeed runs before the generator is used, so the shared generator's 8 bytes are
            // part of its seed material.
            random.setSeed(seed);
            return random;
        } catch (GeneralSecurityException gse) {
            throw new CryptoException(gse);
        }
    }

    private KeyGenerator getKeyGenerator(int keyType, int keySize) throws CryptoException {
        try {
            String algorithm = getAlgorithm(keyType);
            KeyGenerator keyGen = _jceServices.getKeyGenerator(algorithm, _fipsMode);

            // Fixed-size types ignore the keySize argument and use the size JceServices gives for
            // the type.
            int ks = isSkcsVariableKeyLength(keyType) ? keySize
                                                      : JceServices.keyTypeToKeySize(keyType);

            keyGen.init(ks, _random);
            return keyGen;
        } catch (GeneralSecurityException gse) {
            throw new CryptoException(gse);
        }
    }

    private byte[] applyCipher(Cipher cipher, byte[] data) throws CryptoException {
        return applyCipher(cipher, data, 0, data.length);
    }

    /**
     * doFinal leaves the cipher ready for another operation with the same key and parameters.
     */
    private byte[] applyCipher(Cipher cipher, byte[] data, int offset, int length) throws CryptoException {
        try {
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException gse) {
            throw new CryptoException(gse);
        }
    }

    /**
     * Returns a new reversed copy and leaves the input unchanged; an empty array gives an empty
     * array.
     */
    private static byte[] reverseBuffer(byte[] buf) {
        int bufL = buf.length;
        byte[] r = new byte[bufL];

        for (int i = 0; i < bufL; i++) {
            r[i] = buf[bufL - i - 1];
        }

        return r;
    }

    private static void readFully(InputStream iStream, byte[] buffer) throws IOException {
        readFully(iStream, buffer, 0, buffer.length);
    }

    /**
     * Loops until len bytes are in place, because one read may return fewer; len of 0 returns at
     * once.
     */
    private static void readFully(InputStream iStream, byte[] buffer, int off, int len) throws IOException {
        int bytesRead = 0;

        while (bytesRead < len) {
            int r = read(iStream, buffer, off + bytesRead, len - bytesRead);
            bytesRead += r;
        }
    }

    /**
     * Turns end of stream into EOFException, so callers only ever see a non-negative count.
     */
    private static int read(InputStream iStream, byte[] buffer, int off, int len) throws IOException {
        int r = iStream.read(buffer, off, len);
        if (r < 0) {
            throw new EOFException();
        }
        return r;
    }
}
