package com.ralnoro.studio.viya.consul;

import com.ralnoro.studio.viya.ConfigurationProperties;
import com.ralnoro.studio.viya.rest.RestUtilities;
import com.ralnoro.studio.viya.utilities.NetworkUtilities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Talks to the Consul agent named by the sasstudio.appserver.consul.scheme/host/port settings
 * through its HTTP API, sending the configured token as X-Consul-Token.
 */
public class ConsulUtilities {
	private static final Logger _logger = Logger.getLogger(ConsulUtilities.class);

	/**
	 * Keys below config/{service id}/ are settings. A key's path below it, with "/" read as ".",
	 * names the system property, so config/sasstudio/sas/url/httpd sets sas.url.httpd.
	 */
	private static final String CONFIG_KEY_PREFIX = "config/";
	/**
	 * Kept apart from the settings, so loading them never puts the secret in a system property.
	 */
	private static final String CLIENT_SECRET_KEY = "secrets/%s/client_secret";

	/**
	 * Copies the service's settings from the Consul key/value store into the system properties.
	 * A failure is logged, and the settings already there stay in force.
	 */
	public static void loadConfigurationFromConsul() {
		String prefix = CONFIG_KEY_PREFIX + ConfigurationProperties.getInstance().getServiceId() + "/";
		try {
			ResponseEntity<KeyValue[]> response = getConsulRestTemplate().exchange("/v1/kv/" + prefix + "?recurse", HttpMethod.GET, new HttpEntity<String>(createHeaders()), KeyValue[].class);
			for (KeyValue keyValue : response.getBody()) {
				// Consul returns full key paths, so the prefix is cut off. The folder key equal to
				// the prefix leaves "", which the next check skips.
				String name = keyValue.Key.substring(prefix.length()).replace('/', '.');
				// Folder keys end in "/" and carry no value.
				if (name.length() > 0 && null != keyValue.Value) {
					// Consul sends values base64 encoded; the decoded bytes are read as UTF-8.
					System.setProperty(name, new String(Base64.getDecoder().decode(keyValue.Value), StandardCharsets.UTF_8));
					_logger.debug("Loaded from consul: " + name);
				}
			}
		} catch (HttpStatusCodeException ex) {
			// Consul answers 404 when no key has the prefix.
			if (ex.getStatusCode() == HttpStatus.NOT_FOUND) {
				System.out.println("No configuration in consul under " + prefix);
			} else {
				_logger.error("Unable to load configuration from consul.", ex);
			}
		} catch (RestClientException ex) {
			_logger.error("Unable to load configuration from consul.", ex);
		}
	}

	/**
	 * Registers the service with the Consul agent, retrying as the consul retries and
	 * sleepseconds settings say (-1 retries forever).
	 */
	public static boolean registerWithConsulWithRetry(int port) throws InterruptedException {
		ConfigurationProperties configurationProperties = ConfigurationProperties.getInstance();
		// A value below -1 leaves attemptsLeft at 0 or less, so no attempt is made and false is
		// returned.
		int totalRetries = configurationProperties.getConsulRetries();
		boolean retryForever = (-1 == totalRetries);
		// For example, 3 retries gives 4 attempts. 0 gives one attempt and no sleep.
		int attemptsLeft = totalRetries + 1;

		while (retryForever || attemptsLeft > 0) {
			if (false == retryForever) {
				--attemptsLeft;
			}
			if (registerWithConsul(port)) {
				System.out.println("Consul registration successful.");
				return true;
			}
			// Stops before sleeping after the last failed attempt.
			if (false == retryForever && attemptsLeft <= 0) {
				break;
			}
			// 1000L keeps the multiplication in long, so a large seconds value cannot overflow
			// int. 10 gives 10000 ms.
			Thread.sleep(configurationProperties.getConsulSleepSeconds() * 1000L);
			System.out.println("Retrying consul registration...");
		}

		System.out.println("Giving up trying to register with consul");
		return false;
	}

	private static boolean registerWithConsul(int port) {
		ConfigurationProperties configurationProperties = ConfigurationProperties.getInstance();
		String address = NetworkUtilities.getFQDN();

		Map<String, Object> service = new LinkedHashMap<String, Object>();
		// ID and Name are both the service id, so a second registration with it replaces the
		// first.
		service.put("ID", configurationProperties.getServiceId());
		service.put("Name", configurationProperties.getServiceId());
		service.put("Address", address);
		service.put("Port", port);
		if (configurationProperties.getConsulHealthCheck()) {
			// Under Consul the host serves HTTPS exactly when the Vault integration is on.
			String scheme = configurationProperties.getVaultIntegrationEnabled() ? "https" : "http";
			Map<String, Object> check = new LinkedHashMap<String, Object>();
			check.put("HTTP", scheme + "://" + address + ":" + port + configurationProperties.getContextPath() + "/health");
			check.put("Interval", "10s");
			service.put("Check", check);
		}

		HttpHeaders headers = createHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		try {
			getConsulRestTemplate().exchange("/v1/agent/service/register", HttpMethod.PUT, new HttpEntity<Map<String, Object>>(service, headers), String.class);
			return true;
		} catch (RestClientException ex) {
			_logger.debug("Consul registration failed.", ex);
			System.out.println("Consul registration failed: " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Removes the service's registration from the Consul agent.
	 */
	public static boolean deregisterFromConsul(ConfigurationProperties configurationProperties) {
		try {
			// The id fills the {id} URI variable, which the template encodes.
			getConsulRestTemplate().exchange("/v1/agent/service/deregister/{id}", HttpMethod.PUT, new HttpEntity<String>(createHeaders()), String.class, configurationProperties.getServiceId());
			return true;
		} catch (RestClientException ex) {
			System.out.println("Consul deregistration failed: " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Returns the service's SASLogon client secret from the Consul key/value store. When there is
	 * none yet, a random one is stored, only if the key is still absent (cas=0), so instances that
	 * start together end up with the same secret. Returns null when Consul cannot be used.
	 */
	public static String retrieveOrCreateClientSecret() {
		String key = String.format(CLIENT_SECRET_KEY, ConfigurationProperties.getInstance().getServiceId());
		try {
			String secret = readValue(key);
			if (null == secret) {
				// 32 random bytes encode to 43 base64url characters without padding.
				byte[] random = new byte[32];
				new SecureRandom().nextBytes(random);
				String newSecret = Base64.getUrlEncoder().withoutPadding().encodeToString(random);

				HttpHeaders headers = createHeaders();
				headers.setContentType(MediaType.TEXT_PLAIN);
				// With cas=0 Consul writes only if the key does not exist yet, and answers true or
				// false.
				Boolean created = getConsulRestTemplate().exchange("/v1/kv/" + key + "?cas=0", HttpMethod.PUT, new HttpEntity<String>(newSecret, headers), Boolean.class).getBody();
				// Another instance wrote first, so its secret is read and shared.
				secret = Boolean.TRUE.equals(created) ? newSecret : readValue(key);
			}
			return secret;
		} catch (RestClientException ex) {
			_logger.error("Unable to retrieve client secret from consul.", ex);
			return null;
		}
	}

	/**
	 * The raw value of a key, or null if the key does not exist.
	 */
	private static String readValue(String key) {
		try {
			byte[] value = getConsulRestTemplate().exchange("/v1/kv/" + key + "?raw", HttpMethod.GET, new HttpEntity<String>(createHeaders()), byte[].class).getBody();
			// An existing key with an empty body gives "", not null, so it is not taken as absent
			// and replaced.
			return (null == value) ? "" : new String(value, StandardCharsets.UTF_8);
		} catch (HttpStatusCodeException ex) {
			if (ex.getStatusCode() == HttpStatus.NOT_FOUND) {
				return null;
			}
			// Other status errors reach the caller's RestClientException handler.
			throw ex;
		}
	}

	private static RestTemplate getConsulRestTemplate() {
		ConfigurationProperties configurationProperties = ConfigurationProperties.getInstance();
		// A new template per call, so later changes to the Consul settings take effect.
		return RestUtilities.getRestTemplate(configurationProperties.getConsulScheme() + "://" + configurationProperties.getConsulHost() + ":" + configurationProperties.getConsulPort());
	}

	private static HttpHeaders createHeaders() {
		HttpHeaders headers = new HttpHeaders();
		String token = ConfigurationProperties.getInstance().getConsulToken();
		if (null != token) {
			headers.add("X-Consul-Token", token);
		}
		return headers;
	}

	/**
	 * One entry of a Consul key/value read; the value comes base64 encoded.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class KeyValue {
		/**
		 * Field names match Consul's JSON keys exactly, which is why they start with capitals.
		 */
		public String Key;
		public String Value;
	}
}
