package com.ralnoro.net.crypto.jce;

import com.ralnoro.net.crypto.CipherInterface;
import com.ralnoro.net.crypto.Crypto;
import com.ralnoro.net.crypto.CryptoException;
import com.ralnoro.util.log.CommonLoggerFactory;
import com.ralnoro.util.log.CommonLoggerInterface;

import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * Opens a Cipher object backed by the locally available JCE security
 * providers.
 */
public class JceCrypto extends Crypto {

	/**
	 * Table mapping algorithm names to the corresponding JCE algorithm name,
	 * the SKCS key type and the minimum key size.
	 */
	private static final String[][] _skcsAlgorithmTable = new String[][] { 
		new String[] { "AES", "AES", Integer.toString(26128), 
			Integer.toString(256) },
		new String[] { "DES", "DES", Integer.toString(26113), Integer.toString(0) },
		new String[] { "RC2", "RC2", Integer.toString(26114), Integer.toString(40) },
		new String[] { "RC4", "ARCFOUR", Integer.toString(26625), Integer.toString(40) },
		new String[] { "TRIPLEDES", "DESEDE", Integer.toString(26115), Integer.toString(0) } };

	/** Logger object for this class. */
	private static final CommonLoggerInterface _logger = CommonLoggerFactory.getLogger(JceCrypto.class);

	/** JceServices instance */
	private static final JceServices _jceServices = JceServices.getInstance();

	/**
	 * Names of the supported algorithms.
	 */
	private static final String _algorithms = getSupportedAlgorithms(_jceServices);

	/**
	 * Create the crypto object; the incoming properties are not used.
	 * @param p the incoming properties.
	 */
	public JceCrypto(Properties p) {
		super();
	}

	/**
	 * Opens a cipher for the current algorithm.
	 * 
	 * @return JceCipher The newly created cipher.
	 */
	public CipherInterface openCipher() throws CryptoException {
		String algorithm = getName();
		if (_logger.isDebugEnabled()) {
			_logger.debug("opening cipher for algorithm " + algorithm);
		}
		// Only column 0 names such as "RC4" match, not JCE names such as "ARCFOUR". Any other name
		// throws IllegalArgumentException rather than CryptoException.
		int keyType = algorithmToKeyType(algorithm);
		JceCipher cipher = new JceCipher();
		cipher.setJceServices(_jceServices);
		cipher.setSkcsKeyType(keyType);
		return cipher;
	}

	/**
	 * Return a comma-separated list of supported cryptography algorithms. This
	 * list of names is determined from the JCE service provider.
	 * 
	 * @return java.lang.String List of names in comma-separated format.
	 */
	public String getSupportedNames() {
		return _algorithms;
	}

	/**
	 * Retrieve the list of supported algorithms from the JCE services.
	 * 
	 * @return String A comma-delimited list of algorithm names.
	 */
	private static String getSupportedAlgorithms(JceServices jceServices) {
		// This runs during static initialization of _algorithms. It relies on _skcsAlgorithmTable
		// and _logger being declared above that field; otherwise they would still be null here.
		Set<String> allNames = jceServices.getAlgorithms("Cipher", false);
		Set<String> supportedNameSet = new HashSet<String>();
		for (int i = 0; i < _skcsAlgorithmTable.length; i++) {
			String algName = _skcsAlgorithmTable[i][1];
			if (allNames.contains(algName)) {
				// The algorithm is only supported if the maximum key size
				// allowed by the installed JCE exceeds the table's minimum
				// key size.
				int jceMaxKeyLen = Integer.parseInt(_skcsAlgorithmTable[i][3]);
				int maxKeyLen = getMaximumKeySize(algName);
				// The check is strict, so a limit equal to the column 3 value is rejected. DES and
				// TRIPLEDES pass on any positive limit. AES passes only above 256: a policy
				// returning Integer.MAX_VALUE includes it, and one returning 256 excludes it.
				if (jceMaxKeyLen < maxKeyLen) {
					// okay to add to the Set of supported algorithms
					supportedNameSet.add(_skcsAlgorithmTable[i][0]);
				} else {
					if (_logger.isDebugEnabled()) {
						_logger.debug("ignoring algorithm " + _skcsAlgorithmTable[i][0]
								+ " because the maximum key size is " + maxKeyLen);
					}
				}
			}
		}
		StringBuffer algBuf = new StringBuffer();
		// HashSet iteration order is unspecified, so the order of names in the list can vary. No
		// match gives an empty string.
		for (Iterator<String> it = supportedNameSet.iterator(); it.hasNext();) {
			if (algBuf.length() > 0) {
				algBuf.append(",");
			}
			algBuf.append(it.next());
		}
		String algs = algBuf.toString();
		if (_logger.isDebugEnabled()) {
			_logger.debug("supported algorithms: " + algs);
		}
		return algs;
	}

	/**
	 * Return an integer identifying the SKCS key type associated with the
	 * specified algorithm name.
	 * 
	 * @param algorithm The algorithm name, e.g. AES, TRIPLEDES, RC2.
	 * @return The key type.
	 * @throws IllegalArgumentException if the incoming algorithm is not supported.
	 */
	private static int algorithmToKeyType(String algorithm) {
		for (int i = 0; i < _skcsAlgorithmTable.length; i++) {
			if (_skcsAlgorithmTable[i][0].equals(algorithm)) {
				return Integer.parseInt(_skcsAlgorithmTable[i][2]);
			}
		}
		throw new IllegalArgumentException("Unsupported algorithm " + algorithm);
	}

	/** 
	 * Return the maximum key size, in bits, for the specified algorithm as
	 * allowed by the installed JCE's.
	 * @param algorithm The algorithm name, e.g. "AES", "Blowfish", "DES".
	 * @return the maximum key size, in bits.
	 */
	private static int getMaximumKeySize(String algorithm) {
		try {
			return Cipher.getMaxAllowedKeyLength(algorithm);
		} catch (NoSuchAlgorithmException nsae) {
			// Only names already found in the "Cipher" algorithm set reach here. The checked
			// exception is wrapped because it is called from static initialization.
			throw new IllegalStateException(nsae);
		}
	}
}
