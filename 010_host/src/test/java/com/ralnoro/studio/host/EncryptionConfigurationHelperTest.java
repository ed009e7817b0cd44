/*
 * Checks that the TLS mode system property selects the protocol and cipher strings. A mode name in
 * the wrong case is refused by both getters.
 */
package com.ralnoro.studio.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EncryptionConfigurationHelperTest {

	private static final String MODE = "sasstudio.appserver.https.sasMode";

	/**
	 * Both getters read this one system property, so it is cleared after each test to keep one
	 * test's mode out of the next.
	 */
	@AfterEach
	void clearMode() {
		System.clearProperty(MODE);
	}

	@Test
	void suiteB192ModeGivesItsProtocolAndCipher() throws Exception {
		System.setProperty(MODE, "SAS_SUITEB_MODE_192");
		assertEquals("TLSv1.2", EncryptionConfigurationHelper.getProtocols());
		assertEquals("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", EncryptionConfigurationHelper.getCiphers());
	}

	@Test
	void unknownModeIsRefused() {
		System.setProperty(MODE, "sas_suiteb_mode_192");
		assertThrows(Exception.class, EncryptionConfigurationHelper::getProtocols);
		assertThrows(Exception.class, EncryptionConfigurationHelper::getCiphers);
	}
}
