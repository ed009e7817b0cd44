package com.ralnoro.net.crypto.jce;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashSet;
import java.util.ServiceLoader;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The JCE services a {@link JceCipher} uses, from the installed providers or, in FIPS mode, from
 * the FIPS-certified provider that a {@link FipsValidator} (registered as a java.util.ServiceLoader
 * service) names and validates.  Also maps the SKCS/PKCS key types to their JCE algorithm, block
 * size and key sizes.
 */
class JceServices {

    /**
     * Key type, block size in bytes (0: not a block cipher), fixed key size in bits (0: variable)
     * and the algorithm's key size limit in bits; the JCE name is at the same index in _algorithms.
     */
    private static final int[][] _keyTypes = {
        { 0x6601, 8, 56, 64 },
        { 0x6602, 8, 0, 128 },
        { 0x6603, 8, 168, 192 },
        { 0x6610, 16, 256, 256 },
        { 0x6801, 0, 0, 128 },
        { 0xa400, 0, 0, 2048 } };

    /**
     * Must stay index-aligned with _keyTypes: indexOf returns a row there and keyTypeToAlgorithm
     * reads the same index here. A new key type needs a row there and a name here at the same
     * place.
     */
    private static final String[] _algorithms = { "DES", "RC2", "DESede", "AES", "ARCFOUR", "RSA" };

    /**
     * Built when the class is initialized, so the ServiceLoader scan runs once per class loader.
     */
    private static final JceServices _instance = new JceServices();

    /** The validated FIPS provider, or null when there is none. */
    private final Provider _fipsProvider;

    private JceServices() {
        Provider fipsProvider = null;
        // The first validator whose provider is installed and passes validation wins, and later
        // ones are not consulted. With none, supportsFips is false.
        for (FipsValidator validator : ServiceLoader.load(FipsValidator.class)) {
            Provider provider = Security.getProvider(validator.getProviderName());
            if (provider != null && validator.validate(provider)) {
                fipsProvider = provider;
                break;
            }
        }
        _fipsProvider = fipsProvider;
    }

    static JceServices getInstance() {
        return _instance;
    }

    boolean supportsFips() {
        return _fipsProvider != null;
    }

    /**
     * @return the upper-case names of the algorithms of the service type (e.g. "Cipher")
     */
    Set<String> getAlgorithms(String serviceType, boolean fips) {
        // fips true presumes supportsFips(). Otherwise _fipsProvider is null and this and every
        // other getter taking fips fail. The FIPS branch upper-cases its names so that both
        // branches compare alike.
        if (!fips) {
            return Security.getAlgorithms(serviceType);
        }
        Set<String> names = new HashSet<String>();
        for (Provider.Service service : _fipsProvider.getServices()) {
            // Only each service's standard algorithm name is collected, not its aliases.
            if (service.getType().equalsIgnoreCase(serviceType)) {
                names.add(service.getAlgorithm().toUpperCase());
            }
        }
        return names;
    }

    Cipher getCipher(String transformation, boolean fips) throws GeneralSecurityException {
        // In FIPS mode the provider is pinned, so a provider earlier in the preference list is
        // never chosen.
        return fips ? Cipher.getInstance(transformation, _fipsProvider) : Cipher.getInstance(transformation);
    }

    MessageDigest getMessageDigest(String algorithm, boolean fips) throws GeneralSecurityException {
        return fips ? MessageDigest.getInstance(algorithm, _fipsProvider) : MessageDigest.getInstance(algorithm);
    }

    KeyPairGenerator getKeyPairGenerator(String algorithm, boolean fips) throws GeneralSecurityException {
        return fips ? KeyPairGenerator.getInstance(algorithm, _fipsProvider) : KeyPairGenerator.getInstance(algorithm);
    }

    KeyFactory getKeyFactory(String algorithm, boolean fips) throws GeneralSecurityException {
        return fips ? KeyFactory.getInstance(algorithm, _fipsProvider) : KeyFactory.getInstance(algorithm);
    }

    KeyGenerator getKeyGenerator(String algorithm, boolean fips) throws GeneralSecurityException {
        return fips ? KeyGenerator.getInstance(algorithm, _fipsProvider) : KeyGenerator.getInstance(algorithm);
    }

    SecureRandom getSecureRandom(String algorithm, boolean fips) throws GeneralSecurityException {
        return fips ? SecureRandom.getInstance(algorithm, _fipsProvider) : SecureRandom.getInstance(algorithm);
    }

    /**
     * The provider's factory for the algorithm; an algorithm whose keys are raw bytes and that has
     * no factory (AES, RC2, ARCFOUR) gets one that works on SecretKeySpec.
     */
    SecretKeyFactory getSecretKeyFactory(String algorithm, boolean fips) throws GeneralSecurityException {
        try {
            return fips ? SecretKeyFactory.getInstance(algorithm, _fipsProvider) : SecretKeyFactory.getInstance(algorithm);
        } catch (GeneralSecurityException gse) {
            // DES and DESede must get their factory from a provider. Any other algorithm falls
            // back, in FIPS mode as well.
            if (getKeySpecClass(algorithm, fips) != SecretKeySpec.class) {
                throw gse;
            }
            // Example: "AES" with no provider factory gets a RawSecretKeyFactory for "AES".
            return new RawSecretKeyFactory(algorithm);
        }
    }

    /** The KeySpec class that holds the key data of the algorithm's keys. */
    Class<?> getKeySpecClass(String algorithm, boolean fips) {
        // Names match exactly, so "des" maps to SecretKeySpec.
        if ("DES".equals(algorithm)) {
            return DESKeySpec.class;
        }
        return "DESede".equals(algorithm) ? DESedeKeySpec.class : SecretKeySpec.class;
    }

    /**
     * Handles the three spec types getKeySpecClass can return. Any other type throws
     * IllegalArgumentException, and null throws NullPointerException while the message is built.
     */
    static byte[] keySpecToKeyData(KeySpec keySpec) {
        if (keySpec instanceof DESKeySpec) {
            return ((DESKeySpec) keySpec).getKey();
        }
        if (keySpec instanceof DESedeKeySpec) {
            return ((DESedeKeySpec) keySpec).getKey();
        }
        if (keySpec instanceof SecretKeySpec) {
            return ((SecretKeySpec) keySpec).getEncoded();
        }
        throw new IllegalArgumentException("Unsupported KeySpec type " + keySpec.getClass().getName());
    }

    static String keyTypeToAlgorithm(int keyType) {
        return _algorithms[indexOf(keyType)];
    }

    /** @throws IllegalArgumentException for a key type that is no block cipher */
    static int keyTypeToBlockSize(int keyType) {
        // Example: AES gives 16, while the ARCFOUR and RSA rows hold 0 and throw.
        return nonZero(keyType, 1);
    }

    /** @throws IllegalArgumentException for a key type of variable key size */
    static int keyTypeToKeySize(int keyType) {
        // Example: DESede gives 168, while RC2 throws because its row holds 0.
        return nonZero(keyType, 2);
    }

    static int keyTypeToKeySizeLimit(int keyType) {
        // Example: DES gives 64, although its fixed key size is 56.
        return _keyTypes[indexOf(keyType)][3];
    }

    /**
     * Shared so every failed lookup reports the same text, e.g. 0x1234 gives "Unknown key type
     * 0x1234".
     */
    static IllegalArgumentException unknownKeyType(int keyType) {
        return new IllegalArgumentException("Unknown key type 0x" + Integer.toHexString(keyType));
    }

    private static int nonZero(int keyType, int column) {
        int value = _keyTypes[indexOf(keyType)][column];
        if (value == 0) {
            // The message is only the algorithm name, e.g. "RSA" when a block size is asked for.
            throw new IllegalArgumentException(keyTypeToAlgorithm(keyType));
        }
        return value;
    }

    private static int indexOf(int keyType) {
        // The first matching row wins, so key types must stay unique in the table.
        for (int i = 0; i < _keyTypes.length; i++) {
            if (_keyTypes[i][0] == keyType) {
                return i;
            }
        }
        throw unknownKeyType(keyType);
    }

    /** A factory for keys that are their raw bytes. */
    private static final class RawSecretKeyFactory extends SecretKeyFactory {
        RawSecretKeyFactory(final String algorithm) {
            // A null provider, so getProvider() on this factory returns null.
            super(new SecretKeyFactorySpi() {
                protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
                    if (!(keySpec instanceof SecretKeySpec)) {
                        throw new InvalidKeySpecException("SecretKeySpec expected");
                    }
                    // SecretKeySpec is itself a SecretKey, so the spec passed in is returned as
                    // the key.
                    return (SecretKeySpec) keySpec;
                }

                protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
                    // Only SecretKeySpec or a supertype of it, such as KeySpec, may be asked for.
                    if (!keySpec.isAssignableFrom(SecretKeySpec.class)) {
                        throw new InvalidKeySpecException("SecretKeySpec expected");
                    }
                    // The bytes are rewrapped under this factory's algorithm, whatever algorithm
                    // the key names. A key whose getEncoded is null makes SecretKeySpec throw
                    // IllegalArgumentException.
                    return new SecretKeySpec(key.getEncoded(), algorithm);
                }

                protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
                    return new SecretKeySpec(key.getEncoded(), algorithm);
                }
            }, null, algorithm);
        }
    }
}
