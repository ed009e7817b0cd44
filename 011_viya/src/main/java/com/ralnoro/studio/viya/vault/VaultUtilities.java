/*
 * Obtains a TLS certificate by running an external command-line tool against the vault and, on
 * success, points the configuration at the Java keystore it wrote. Separately, it sets the
 * JVM-wide trust store from a trusted-certs file. Every path is built from the certificate
 * framework home or config directory plus the deployment product and instance ids. One static
 * password serves as the keystore, key and trust store password.
 */
package com.ralnoro.studio.viya.vault;

import com.ralnoro.studio.viya.ConfigurationProperties;
import com.ralnoro.studio.viya.utilities.NetworkUtilities;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Vault utilities.
 *
 */
public class VaultUtilities
{
	/** Static key store password. */
	private static String StaticKeyStorePass = "changeit";


	/**
	 * Request an SSL certificate from vault and configure the keystore settings.
	 * @param configurationProperties Configuration properties to use.
	 */
	public static void configureCertificates(ConfigurationProperties configurationProperties)
		throws IOException, InterruptedException
	{
		System.out.println("Configuring certificates from vault.");

		File cryptoManagementToolFile =
			new File(configurationProperties.getCertificateFrameworkHomeDirectory(),
					 "bin/sas-crypto-management");

		File trustedCertsPemFile =
			new File(configurationProperties.getCertificateFrameworkConfigDirectory(),
					 "cacerts/trustedcerts.pem");

		File vaultTokenFile =
			new File(configurationProperties.getCertificateFrameworkConfigDirectory(),
					 "tokens/programming/" + configurationProperties.getDeploymentInstanceId() + "/vault.token");

		File studioKeyStoreDirectory =
			new File(configurationProperties.getCertificateFrameworkConfigDirectory(),
					 "private/" + configurationProperties.getDeploymentProductId() + "/" +
					 configurationProperties.getDeploymentInstanceId());

		File studioKeyStoreFile = new File(studioKeyStoreDirectory, "sas.jks");

		System.out.println("Keystore directory: " + studioKeyStoreDirectory.getAbsolutePath());

		if (false == studioKeyStoreDirectory.exists())
		{
			System.out.println("Keystore directory doesn't exist. Creating...");
			boolean success = studioKeyStoreDirectory.mkdirs();
			System.out.println("Directory creation status: " + success);
		}
		else
		{
			System.out.println("Keystore directory exists.");
		}

		// Any existing keystore is deleted before the request. Success is later judged by the
		// tool's exit code, not by whether the file exists.
		if (studioKeyStoreFile.exists())
		{
			System.out.println("Removing old keystore file.");
			studioKeyStoreFile.delete();
		}
		else
		{
			System.out.println("Keystore file does not exist.");
		}

		// The certificate covers the FQDN, host name, localhost, the loopback address and the
		// local address. If any lookup fails it returns null, and start then throws a
		// NullPointerException, because ProcessBuilder rejects null command elements.
		ProcessBuilder processBuilder =
			new ProcessBuilder(cryptoManagementToolFile.getAbsolutePath(),
							   "req-vault-cert",
							   "--cert-alias", configurationProperties.getDeploymentProductId(),
							   "--common-name", NetworkUtilities.getFQDN(),
							   "--out-key", studioKeyStoreFile.getAbsolutePath(),
							   "--out-form", "jks",
							   "--san-dns", NetworkUtilities.getFQDN(),
							   "--san-dns", NetworkUtilities.getHostname(),
							   "--san-dns", "localhost",
							   "--san-ip", "127.0.0.1",
							   "--san-ip", NetworkUtilities.getHostAddress(),
							   "--vault-cafile", trustedCertsPemFile.getAbsolutePath(),
							   "--vault-token", vaultTokenFile.getAbsolutePath());

		// The tool's output goes straight to this JVM's console, so no pipe has to be drained to
		// keep it from blocking.
		processBuilder.inheritIO();

		System.out.println("Vault command:");
		for (String commandPart : processBuilder.command())
		{
			System.out.print(commandPart);
			System.out.print(" ");
		}
		System.out.println();

		System.out.println("Requesting certificate from vault.");
		Process process = processBuilder.start();
		// The timed wait returns when the timeout ends without killing the tool. The liveness
		// check is needed because exitValue throws while the process is still running.
		process.waitFor(configurationProperties.getVaultCertificateRequestTimeoutSeconds(), TimeUnit.SECONDS);

		if (false == process.isAlive())
		{
			System.out.println("Status from certificate request: " + process.exitValue());
	
			if (0 == process.exitValue())
			{
				System.out.println("Certificate request successful.");
	
				// Only apply the keystore settings after a successful request.
				configurationProperties.setKeystoreFile(studioKeyStoreFile.getAbsolutePath());
				// The keystore and key passwords are the same static value. The key alias matches
				// the --cert-alias passed to the tool.
				configurationProperties.setKeystorePass(StaticKeyStorePass);
				configurationProperties.setKeyPass(StaticKeyStorePass);
				configurationProperties.setKeyAlias(configurationProperties.getDeploymentProductId());
			}
			else
			{
				System.out.println("Error retrieving certificate.");
			}
		}
		else
		{
			// The tool is left running, and the configuration's keystore settings stay as they
			// were.
			System.out.println("Timed out waiting for certificate from vault.");
		}
	}


	/**
	 * Configure the truststore.
	 * @param configurationProperties Configuration properties to use.
	 */
	public static void configureTrustStore(ConfigurationProperties configurationProperties)
	{
		File trustedCertsFile =
			new File(configurationProperties.getCertificateFrameworkConfigDirectory(),
					 "cacerts/trustedcerts.jks");

		if (trustedCertsFile.exists())
		{
			System.out.println("Trusted certs found, configuring truststore.");

			// These system properties are process-wide and only affect default SSL contexts
			// created after this point.
			System.setProperty("javax.net.ssl.trustStore", trustedCertsFile.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", StaticKeyStorePass);
		}
		else
		{
			// Without the file, the JVM's default trust store settings stay in effect.
			System.out.println("Trusted certs not found: " + trustedCertsFile.getAbsolutePath());
		}
	}
}
