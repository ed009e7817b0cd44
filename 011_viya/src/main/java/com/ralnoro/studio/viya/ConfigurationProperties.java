package com.ralnoro.studio.viya;

/**
 * The host's settings. The host copies its init*.properties files into the system properties
 * before it first calls getInstance, and ConsulUtilities.loadConfigurationFromConsul adds more
 * later, so every getter reads the system property when it is called. Only the keystore values
 * can be replaced in this object; VaultUtilities does so after it gets a certificate.
 */
public class ConfigurationProperties {

	/**
	 * Every key read here starts with this prefix, except sasstudio.home and the certframe.* keys.
	 */
	private static final String PREFIX = "sasstudio.appserver.";

	private static ConfigurationProperties _instance;

	// Set by VaultUtilities; when not null these win over the system properties.
	private String _keystoreFile;
	private String _keystorePass;
	private String _keyPass;
	private String _keyAlias;

	private ConfigurationProperties() {
	}

	/**
	 * Synchronized so that threads calling this together still share one instance, and a keystore
	 * value set by one caller is seen by all.
	 */
	public static synchronized ConfigurationProperties getInstance() {
		if (null == _instance) {
			_instance = new ConfigurationProperties();
		}
		return _instance;
	}

	public String getSasStudioHome() {
		return System.getProperty("sasstudio.home");
	}

	public String getStudioConfigDirectory() {
		return System.getProperty(PREFIX + "confdir");
	}

	public String getLogDirectory() {
		return System.getProperty(PREFIX + "logdir");
	}

	public String getContextPath() {
		return System.getProperty(PREFIX + "contextpath", "/SASStudio");
	}

	/**
	 * Integer.getInteger falls back to 8080 both when the property is unset and when it does not
	 * parse as an int.
	 */
	public int getHttpPort() {
		return Integer.getInteger(PREFIX + "port", 8080);
	}

	public boolean getUseHttps() {
		// Boolean.getBoolean is true only for the text "true", in any case; unset or any other
		// text gives false.
		return Boolean.getBoolean(PREFIX + "https.enabled");
	}

	public int getHttpsPort() {
		return Integer.getInteger(PREFIX + "https.port", 8443);
	}

	public String getKeystoreFile() {
		// Setting the override back to null makes this read the system property again.
		return (null != _keystoreFile) ? _keystoreFile : System.getProperty(PREFIX + "https.keystorefile");
	}

	public void setKeystoreFile(String keystoreFile) {
		_keystoreFile = keystoreFile;
	}

	public String getKeystorePass() {
		return (null != _keystorePass) ? _keystorePass : System.getProperty(PREFIX + "https.keystorepass");
	}

	public void setKeystorePass(String keystorePass) {
		_keystorePass = keystorePass;
	}

	public String getKeyPass() {
		return (null != _keyPass) ? _keyPass : System.getProperty(PREFIX + "https.keypass");
	}

	public void setKeyPass(String keyPass) {
		_keyPass = keyPass;
	}

	public String getKeyAlias() {
		return (null != _keyAlias) ? _keyAlias : System.getProperty(PREFIX + "https.keyalias");
	}

	public void setKeyAlias(String keyAlias) {
		_keyAlias = keyAlias;
	}

	public String getVirtualHostName() {
		return System.getProperty(PREFIX + "virtualhostname");
	}

	public String getInternalProxies() {
		return System.getProperty(PREFIX + "internalproxies");
	}

	public String getDeploymentProductId() {
		return System.getProperty(PREFIX + "productid");
	}

	public String getDeploymentInstanceId() {
		return System.getProperty(PREFIX + "instanceid");
	}

	/**
	 * The host sets this as jvmRoute, which System.setProperty refuses as null, so an unset
	 * instance id gives "" (session ids then carry no route).
	 */
	public String getClusterInstanceId() {
		// Same key as getDeploymentInstanceId, which gives null when the key is unset instead.
		return System.getProperty(PREFIX + "instanceid", "");
	}

	public String getCertificateFrameworkHomeDirectory() {
		return System.getProperty("certframe.home");
	}

	public String getCertificateFrameworkConfigDirectory() {
		return System.getProperty("certframe.confdir");
	}

	/**
	 * The id this program registers under, both with the Consul agent and as the OAuth client
	 * of SASLogon.
	 */
	public String getServiceId() {
		return System.getProperty(PREFIX + "serviceid", "sasstudio");
	}

	public boolean isRegisterWithConsul() {
		return Boolean.getBoolean(PREFIX + "consul.register");
	}

	public String getConsulScheme() {
		return System.getProperty(PREFIX + "consul.scheme", "http");
	}

	public String getConsulHost() {
		return System.getProperty(PREFIX + "consul.host", "localhost");
	}

	public int getConsulPort() {
		return Integer.getInteger(PREFIX + "consul.port", 8500);
	}

	public String getConsulToken() {
		return System.getProperty(PREFIX + "consul.token");
	}

	/** -1 retries forever. */
	public int getConsulRetries() {
		// 3 means one first attempt plus three retries, four in all.
		return Integer.getInteger(PREFIX + "consul.retries", 3);
	}

	public int getConsulSleepSeconds() {
		return Integer.getInteger(PREFIX + "consul.sleepseconds", 10);
	}

	/** True registers an HTTP check of the context path's /health with the service. */
	public boolean getConsulHealthCheck() {
		return Boolean.getBoolean(PREFIX + "consul.healthcheck");
	}

	public boolean getVaultIntegrationEnabled() {
		return Boolean.getBoolean(PREFIX + "vault.enabled");
	}

	public long getVaultCertificateRequestTimeoutSeconds() {
		// Long.getLong gives 60 when the key is unset or does not parse as a long.
		return Long.getLong(PREFIX + "vault.timeoutseconds", 60L);
	}

	public boolean isSasLogonEnabled() {
		return Boolean.getBoolean(PREFIX + "saslogon.enabled");
	}

	/** -1 retries forever. */
	public int getSaslogonRegisterRetries() {
		return Integer.getInteger(PREFIX + "saslogon.retries", 3);
	}

	public int getSaslogonRegisterSleepInSeconds() {
		return Integer.getInteger(PREFIX + "saslogon.sleepseconds", 10);
	}

	public long getSaslogonAccessTokenValidity() {
		// 43200 seconds is 12 hours.
		return Long.getLong(PREFIX + "saslogon.accesstokenvalidity", 43200L);
	}

	public boolean getMultiTenancyEnabled() {
		return Boolean.getBoolean(PREFIX + "multitenancy.enabled");
	}
}
