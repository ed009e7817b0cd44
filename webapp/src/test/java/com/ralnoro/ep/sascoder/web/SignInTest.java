/*
 * Exercises sign-in and remote-session handling through MockMvc. Each test posts user and password
 * to /sasexec/sessions and reads the session id from the JSON reply, then puts that id in the path
 * and in the RemoteSession-Id header to get, ping, list or delete the session. The static block
 * makes studio/studio the accepted account; one test switches the properties to a second account
 * and restores them afterwards so later tests still sign in.
 */
package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.JspUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Sign-in as the program joins it: SessionController hands the user and password to the platform
 * XML's authProvider, which connects through SingleDirectoryProvider and IOMWorkspaceFactory to the
 * compute server stand-in, set up here as the host sets it up from init.properties.
 */
class SignInTest extends WebContextTestSupport {
	/** Names the client's session; empty before it has one (MockHttpSession refuses a null name, Tomcat's doesn't) */
	private static final String SESSION_HEADER = "RemoteSession-Id";

	static {
		// These are set in a static block so the account is in place before any sign-in; other
		// credentials, as in signInRefused, get 401.
		System.setProperty("stub.iom.user", "studio");
		System.setProperty("stub.iom.password", "studio");
	}

	@Test
	void signInAccepted() throws Exception {
		MockHttpSession http = new MockHttpSession();
		// The header is empty because the client has no session yet; owner in the reply is the
		// signed-in user, and id names the new session.
		JsonNode session = json(mvc.perform(post("/sasexec/sessions").session(http).header(SESSION_HEADER, "").param("user", "studio").param("password", "studio"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
		assertEquals("studio", session.get("owner").asText());
		String id = session.get("id").asText();

		// Fetching by id returns the same session, and ping answers 200 while it exists.
		assertEquals(id, json(mvc.perform(get("/sasexec/sessions/" + id).session(http).header(SESSION_HEADER, id)).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString()).get("id").asText());
		mvc.perform(get("/sasexec/sessions/" + id + "/ping").session(http).header(SESSION_HEADER, id)).andExpect(status().isOk());
		mvc.perform(delete("/sasexec/sessions/" + id).session(http).header(SESSION_HEADER, id)).andExpect(status().isOk());
		// After the delete the same id gives 404, so the session is gone from the lookup, not just
		// closed.
		mvc.perform(get("/sasexec/sessions/" + id).session(http).header(SESSION_HEADER, id)).andExpect(status().isNotFound());
	}

	private static JsonNode json(String body) throws Exception {
		return new ObjectMapper().readTree(body);
	}

	@Test
	void reconnectTakesTheSessionsTokenOnly() throws Exception {
		MockHttpSession http = new MockHttpSession();
		// The first sign-in sends the plain password; the reconnect below sends the encoded one
		// with the session's id and must get that same id back, not a new session.
		String id = json(mvc.perform(post("/sasexec/sessions").session(http).header(SESSION_HEADER, "").param("user", "studio").param("password", "studio"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString()).get("id").asText();
		// a reconnect token is the session's password, encoded
		assertEquals(id, json(mvc.perform(post("/sasexec/sessions").session(http).header(SESSION_HEADER, "").param("user", "studio")
				.param("password", SASUtils.weEncode("studio")).param("session", id)).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString()).get("id").asText());
		// The same reconnect with a wrongly encoded password is refused, even though the user and
		// session id match.
		mvc.perform(post("/sasexec/sessions").session(http).header(SESSION_HEADER, "").param("user", "studio")
				.param("password", SASUtils.weEncode("wrong")).param("session", id)).andExpect(status().isUnauthorized());
		// Deleted so the session does not outlive the test.
		mvc.perform(delete("/sasexec/sessions/" + id).session(http).header(SESSION_HEADER, id)).andExpect(status().isOk());
	}

	@Test
	void pageHoldsNoPassword() throws Exception {
		MockHttpSession http = new MockHttpSession();
		String id = json(mvc.perform(post("/sasexec/sessions").session(http).header(SESSION_HEADER, "").param("user", "studio").param("password", "studio"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString()).get("id").asText();
		// A request bound to the same HTTP session is registered with RequestContextHolder, where
		// code running outside a dispatched request looks up the current request.
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(http);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		JspUtilities page = new JspUtilities(SessionManager.getSessionManager().getSession(id), request, new MockHttpServletResponse());
		// The page receives the session id but no reconnectToken, which per the reconnect test
		// would be the encoded password.
		assertEquals(id, page.javascriptVariables.get("sessionId"));
		assertNull(page.javascriptVariables.get("reconnectToken"));
		mvc.perform(delete("/sasexec/sessions/" + id).session(http).header(SESSION_HEADER, id)).andExpect(status().isOk());
	}

	@Test
	void sessionListHoldsTheUsersOwnSessionsOnly() throws Exception {
		// This session belongs to studio and gets its own HTTP session; only its id is kept, to
		// check that reader's list leaves it out.
		String mine = json(mvc.perform(post("/sasexec/sessions").session(new MockHttpSession()).header(SESSION_HEADER, "").param("user", "studio")
				.param("password", "studio")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString()).get("id").asText();
		// a second user of the same program
		System.setProperty("stub.iom.user", "reader");
		System.setProperty("stub.iom.password", "reader");
		// From here the accepted account is reader; the finally block restores studio so later
		// tests can still sign in.
		try {
			MockHttpSession http = new MockHttpSession();
			String theirs = json(mvc.perform(post("/sasexec/sessions").session(http).header(SESSION_HEADER, "").param("user", "reader")
					.param("password", "reader")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString()).get("id").asText();
			// Listed through reader's session, the reply must name reader's session and not
			// studio's.
			String list = mvc.perform(get("/sasexec/sessions/" + theirs + "/sessions").session(http).header(SESSION_HEADER, theirs))
					.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
			assertTrue(list.contains(theirs) && !list.contains(mine), list);
		} finally {
			System.setProperty("stub.iom.user", "studio");
			System.setProperty("stub.iom.password", "studio");
		}
	}

	@Test
	void signInRefused() throws Exception {
		// No session is attached here; the wrong password alone yields 401.
		mvc.perform(post("/sasexec/sessions").header(SESSION_HEADER, "").param("user", "studio").param("password", "wrong"))
				.andExpect(status().isUnauthorized());
	}
}
