/*
 * Checks how the host's properties files and ConfigurationProperties combine. The host's private
 * copy method is called by reflection on each file in the host's order, and each call puts that
 * file's keys into the system properties, so a later file wins. A value set on the
 * ConfigurationProperties object then wins over the system property.
 */
package com.ralnoro.studio.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.studio.viya.ConfigurationProperties;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostConfigurationTest {

	/**
	 * ConfigurationProperties reads system properties on every call, so these keys are cleared to
	 * keep this test's values from reaching other tests.
	 */
	@AfterEach
	void clearProperties() {
		System.clearProperty("sasstudio.appserver.port");
		System.clearProperty("sasstudio.appserver.contextpath");
		System.clearProperty("sasstudio.appserver.https.keystorefile");
	}

	@Test
	void laterFileOverridesEarlierAndSetterOverridesProperty(@TempDir Path confDir) throws Exception {
		Files.writeString(confDir.resolve("init.properties"),
				"sasstudio.appserver.port=8081\nsasstudio.appserver.contextpath=/studio\nsasstudio.appserver.https.keystorefile=/conf/sas.jks\n");
		Files.writeString(confDir.resolve("init_usermods.properties"), "sasstudio.appserver.port=9090\n");

		// The host's own order; init_deployment.properties is missing and skipped.
		Method copy = SASStudioApplication.class.getDeclaredMethod("copyPropertiesToSystemProperties", File.class);
		copy.setAccessible(true);
		for (String name : new String[] {"init.properties", "init_deployment.properties", "init_usermods.properties"}) {
			copy.invoke(null, confDir.resolve(name).toFile());
		}

		ConfigurationProperties configurationProperties = ConfigurationProperties.getInstance();
		// 9090 from init_usermods.properties replaces 8081 from init.properties, while contextpath
		// and keystorefile, set only in the first file, keep their values.
		assertEquals(9090, configurationProperties.getHttpPort());
		assertEquals("/studio", configurationProperties.getContextPath());
		assertEquals("/conf/sas.jks", configurationProperties.getKeystoreFile());

		configurationProperties.setKeystoreFile("/vault/sas.jks");
		assertEquals("/vault/sas.jks", configurationProperties.getKeystoreFile());
	}
}
