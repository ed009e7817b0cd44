package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import org.junit.jupiter.api.Test;

/**
 * A client that does not send the password in the clear first asks for negotiated terms, scrambles
 * the password with their key and signs in with the scrambled password and the key.
 */
class NegotiatedSignInTest extends WebContextTestSupport {
	/**
	 * Header that names the client's session; it is sent empty here because neither request has a
	 * session yet.
	 */
	private static final String SESSION_HEADER = "RemoteSession-Id";

	static {
		// System properties are JVM-wide and set at class load, so the credentials are in place
		// before the first sign-in of any test in this class.
		System.setProperty("stub.iom.user", "studio");
		System.setProperty("stub.iom.password", "studio");
	}

	@Test
	void signInWithScrambledPassword() throws Exception {
		// The terms come back as JSON whose "key" field the client scrambles the password with.
		String terms = mvc.perform(post("/sasexec/negiotate").header(SESSION_HEADER, "")).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString();
		String key = new ObjectMapper().readTree(terms).get("key").asText();
		String scrambled = SASUtils.mutateEncode("studio", key);

		// The server needs the same key the password was scrambled with, so both are sent
		// together.
		String session = mvc.perform(post("/sasexec/sessions").header(SESSION_HEADER, "").param("user", "studio")
				.param("password", scrambled).param("key", key)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		assertEquals("studio", new ObjectMapper().readTree(session).get("owner").asText());

		// terms older than 30 seconds are refused
		String[] parts = SASUtils.weDecode("{WE}" + key).split("\\.");
		// Only the gap between the second and third fields is kept, so the rebuilt first field can
		// carry the same offset.
		long distance = Math.abs(Long.parseLong(parts[1], 36) - Long.parseLong(parts[2], 36));
		// The first field becomes that gap plus a time 60 000 ms ago. For example, a gap of 5 with
		// now at 1 000 000 gives 940 005, a minute old and twice the 30 second limit. substring(4)
		// strips the prefix again.
		String expired = SASUtils.weEncode((Long.toString(distance + System.currentTimeMillis() - 60000, 36) + "." + parts[1] + "."
				+ parts[2]).toUpperCase()).substring(4);
		mvc.perform(post("/sasexec/sessions").header(SESSION_HEADER, "").param("user", "studio").param("password", scrambled)
				.param("key", expired)).andExpect(status().isUnauthorized());
	}
}
