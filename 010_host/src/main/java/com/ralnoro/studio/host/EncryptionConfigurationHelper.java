package com.ralnoro.studio.host;

/**
 * This class provides helper methods for calculating the list of TLS versions and their associated cipher suites for the encrypted port.
 * 
 */
public class EncryptionConfigurationHelper {
    // The possible values for the "sasstudio.appserver.https.sasMode" system property.
    private static final String EncryptionMode_SAS_FIPS140_2_MODE = "SAS_FIPS140-2_MODE";
    /**
     * These strings must match the system property value exactly, case included. Any other
     * non-null value makes getCiphers and getProtocols throw instead of falling back.
     */
    private static final String EncryptionMode_SAS_SP800_131A_MODE = "SAS_SP800-131A_MODE";
    private static final String EncryptionMode_SAS_SUITEB_MODE_192 = "SAS_SUITEB_MODE_192";
    private static final String EncryptionMode_SAS_SUITEB_MODE_128 = "SAS_SUITEB_MODE_128";
    private static final String EncryptionMode_SAS_DEPRECATED_TLS_MODE = "SAS_DEPRECATED_TLS_MODE";

    /**
     * <p>Cipher list used for both SAS_FIPS140-2_MODE and SAS_SP800-131A_MODE.</p>
     * 
     * <ul>
     * <li>TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256</li>
     * <li>TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256</li>
     * <li>TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384</li>
     * <li>TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384</li>
     * <li>TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384</li>
     * <li>TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA384</li>
     * <li>TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384</li>
     * <li>TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256</li>
     * <li>TLS_RSA_WITH_AES_256_GCM_SHA384</li>
     * <li>TLS_RSA_WITH_AES_128_GCM_SHA256</li>
     * <li>TLS_RSA_WITH_AES_256_CBC_SHA256</li>
     * <li>TLS_RSA_WITH_AES_128_CBC_SHA256</li>
     * </ul>
     */
    private static final String CipherList_SAS_SP800_131A_MODE =
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256," +
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256," +
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384," +
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384," +
            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384," +
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA384," +
            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384," +
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256," +
            "TLS_RSA_WITH_AES_256_GCM_SHA384," +
            "TLS_RSA_WITH_AES_128_GCM_SHA256," +
            "TLS_RSA_WITH_AES_256_CBC_SHA256," +
            "TLS_RSA_WITH_AES_128_CBC_SHA256";

    /**
     * <p>Cipher list used for SAS_SUITEB_MODE_192.</p>
     * 
     * <ul>
     * <li>TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384</li>
     * </ul>
     */
    private static final String CipherList_SAS_SUITEB_MODE_192 =
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384";

    /**
     * <p>Cipher list used for SAS_SUITEB_MODE_128.</p>
     * 
     * <ul>
     * <li>TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256</li>
     * <li>TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384</li>
     * </ul>
     */
    private static final String CipherList_SAS_SUITEB_MODE_128 =
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256," +
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384";

    /**
     * Cipher list used for SAS_DEPRECATED_TLS_MODE.  It extends the SAS_SP800-131A_MODE list with the older CBC_SHA suites.
     * 
     * <ul>
     * <li>TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256</li>
     * <li>TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256</li>
     * <li>TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384</li>
     * <li>TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384</li>
     * <li>TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384</li>
     * <li>TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA384</li>
     * <li>TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384</li>
     * <li>TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256</li>
     * <li>TLS_RSA_WITH_AES_256_GCM_SHA384</li>
     * <li>TLS_RSA_WITH_AES_128_GCM_SHA256</li>
     * <li>TLS_RSA_WITH_AES_256_CBC_SHA256</li>
     * <li>TLS_RSA_WITH_AES_128_CBC_SHA256</li>
     * <li>TLS_DHE_RSA_WITH_AES_128_CBC_SHA</li>
     * <li>TLS_DHE_RSA_WITH_AES_256_CBC_SHA</li>
     * <li>TLS_RSA_WITH_AES_256_CBC_SHA</li>
     * <li>TLS_RSA_WITH_AES_128_CBC_SHA</li>
     * </ul>
     */
    private static final String CipherList_SAS_DEPRECATED_TLS_MODE =
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256," +
                    "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256," +
                    "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384," +
                    "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384," +
                    "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384," +
                    "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA384," +
                    "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384," +
                    "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256," +
                    "TLS_RSA_WITH_AES_256_GCM_SHA384," +
                    "TLS_RSA_WITH_AES_128_GCM_SHA256," +
                    "TLS_RSA_WITH_AES_256_CBC_SHA256," +
                    "TLS_RSA_WITH_AES_128_CBC_SHA256," +
                    "TLS_DHE_RSA_WITH_AES_128_CBC_SHA," +
                    "TLS_DHE_RSA_WITH_AES_256_CBC_SHA," +
                    "TLS_RSA_WITH_AES_256_CBC_SHA," +
                    "TLS_RSA_WITH_AES_128_CBC_SHA," +
                    "TLS_DHE_RSA_WITH_AES_128_CBC_SHA," +
                    "TLS_DHE_RSA_WITH_AES_256_CBC_SHA," +
                    "TLS_RSA_WITH_AES_128_CBC_SHA," +
                    "TLS_RSA_WITH_AES_256_CBC_SHA";

    /**
     * Only TLSv1.2 is enabled.
     */
    private static final String SSLProtocol_SAS_SP800_131A_MODE = "TLSv1.2";

    /**
     * Only TLSv1.2 is enabled.
     */
    private static final String SSLProtocol_SAS_SUITEB_MODE_192 = "TLSv1.2";

    /**
     * Only TLSv1.2 is enabled.
     */
    private static final String SSLProtocol_SAS_SUITEB_MODE_128 = "TLSv1.2";

    /**
     * Also enables the deprecated TLSv1.1 and TLSv1.0 protocols.
     */
    private static final String SSLProtocol_SAS_DEPRECATED_TLS_MODE = "TLSv1.2,TLSv1.1,TLSv1.0";

    /**
     * Helper method to return the comma separated list of cipher suites to support.  If a mode is configured, the list for that mode is
     * returned; otherwise the "sasstudio.appserver.https.ciphers" system property is used.
     * 
     * @return the list of ciphers to support
     * @throws Exception if the configured mode is not recognized
     */
    public static String getCiphers() throws Exception {
        // The mode is read from system properties on every call, so a property set after startup
        // changes the result of the next call.
        String ciphers = null;
        String mode = getSasMode();
        if (null != mode) {
            switch (mode) {
            // FIPS 140-2 falls through to the SP800-131A case and shares its cipher list. Keep the
            // two labels adjacent with no statement between them.
            case EncryptionMode_SAS_FIPS140_2_MODE:
            case EncryptionMode_SAS_SP800_131A_MODE:
                ciphers = CipherList_SAS_SP800_131A_MODE;
                break;
            case EncryptionMode_SAS_SUITEB_MODE_192:
                ciphers = CipherList_SAS_SUITEB_MODE_192;
                break;
            case EncryptionMode_SAS_SUITEB_MODE_128:
                ciphers = CipherList_SAS_SUITEB_MODE_128;
                break;
            case EncryptionMode_SAS_DEPRECATED_TLS_MODE:
                ciphers = CipherList_SAS_DEPRECATED_TLS_MODE;
                break;
            default:
                // An unrecognised mode is never quietly replaced by the ciphers property or the
                // default list. A misspelt mode therefore stops the HTTPS setup instead of running
                // with an unexpected suite set.
                throw new Exception("Unrecognized mode: " + mode);
            }
        } else {
            // default to high security
            ciphers = System.getProperty("sasstudio.appserver.https.ciphers", "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA384,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_RSA_WITH_AES_256_GCM_SHA384,TLS_RSA_WITH_AES_128_GCM_SHA256,TLS_RSA_WITH_AES_256_CBC_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA256");
        }
        return ciphers;
    }

    /**
     * Helper method to return the list of sslEnabledProtocols to support.  If a mode is configured, the protocols for that mode are
     * returned; otherwise the "sasstudio.appserver.https.sslEnabledProtocols" system property is used.
     * 
     * @return the list of protocols to support
     * @throws Exception if the configured mode is not recognized
     */
    public static String getProtocols() throws Exception {
        String protocols = null;
        String mode = getSasMode();
        if (null != mode) {
            switch (mode) {
            // The same fall-through as in getCiphers applies here. Keep both switches in step, so
            // that one mode never gets the ciphers of one policy and the protocols of another.
            case EncryptionMode_SAS_FIPS140_2_MODE:
            case EncryptionMode_SAS_SP800_131A_MODE:
                protocols = SSLProtocol_SAS_SP800_131A_MODE;
                break;
            case EncryptionMode_SAS_SUITEB_MODE_192:
                protocols = SSLProtocol_SAS_SUITEB_MODE_192;
                break;
            case EncryptionMode_SAS_SUITEB_MODE_128:
                protocols = SSLProtocol_SAS_SUITEB_MODE_128;
                break;
            case EncryptionMode_SAS_DEPRECATED_TLS_MODE:
                protocols = SSLProtocol_SAS_DEPRECATED_TLS_MODE;
                break;
            default:
                // This throws for the same values as getCiphers, so either call fails first for a
                // bad mode.
                throw new Exception("Unrecognized mode: " + mode);
            }
        } else {
            // default to the highest security
            protocols = System.getProperty("sasstudio.appserver.https.sslEnabledProtocols", "TLSv1.2");
        }
        return protocols;
    }

    /**
     * Returns the configured encryption mode.
     * @return the mode or null
     */
    private static String getSasMode() {
        // A missing property gives null and means "no mode". An empty value is not null, so it
        // reaches the switch and throws as an unrecognised mode.
        return System.getProperty("sasstudio.appserver.https.sasMode", null);
    }
}
