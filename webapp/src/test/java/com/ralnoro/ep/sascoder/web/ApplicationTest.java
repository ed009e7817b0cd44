/*
 * Signs in again before each test with a fresh HTTP session, then drives the web context through
 * MockMvc. The sign-in id goes into both the URL and the RemoteSession-Id header through as(). The
 * HTTP session holds the RemoteSession object under that id, which resultDataFileIsServed reads
 * directly. Tests cover directory names, a two-step flow polled to completion, an unknown remote
 * method, a result file, page forwards, help, encodings, the icon, health and the proxy's path
 * handling.
 */
package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.ResourceURLs;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Directory, flow execution, the remote-method API, application pages, help and resources, and the
 * static proxy, through the joined web context with the compute server stand-in behind it.
 */
class ApplicationTest extends WebContextTestSupport {
	/**
	 * Names the client's session; it is sent empty at sign-in.
	 */
	private static final String SESSION_HEADER = "RemoteSession-Id";

	static {
		// Match the user and password the sign-in posts.
		System.setProperty("stub.iom.user", "studio");
		System.setProperty("stub.iom.password", "studio");
	}

	private MockHttpSession http;
	private String session;

	@BeforeEach
	void signIn() throws Exception {
		http = new MockHttpSession();
		// The JSON reply's id becomes the session used by as() in every test.
		session = json(mvc.perform(post("/sasexec/sessions").session(http).header(SESSION_HEADER, "").param("user", "studio").param("password", "studio"))
				.andExpect(status().isOk()).andReturn()).get("id").asText();
	}

	/**
	 * Requests built without this helper, such as /index, /favicon.ico and /health, go out with no
	 * session.
	 */
	private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
		return request.session(http).header(SESSION_HEADER, session);
	}

	@Test
	void directoryNamesConfiguredServer() throws Exception {
		// Both endpoints answer with the same one-name JSON array.
		assertEquals("[\"localhost\"]", mvc.perform(as(get("/sasexec/" + session + "/directory/serverNames"))).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString());
		assertEquals("[\"localhost\"]", mvc.perform(as(get("/sasexec/" + session + "/directory/defaultServerName"))).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString());
	}

	@Test
	void twoStepFlowRuns() throws Exception {
		// Step b lists a in its dependencies. Two steps give two submissions, each checked below.
		String flow = "{\"version\":1,\"id\":\"f\",\"label\":\"Flow\",\"parameters\":{},\"steps\":["
				+ "{\"version\":1,\"id\":\"a\",\"label\":\"A\",\"parameters\":{\"code\":\"data a; x=1; run;\"}},"
				+ "{\"version\":1,\"id\":\"b\",\"label\":\"B\",\"parameters\":{\"code\":\"proc print data=a; run;\",\"dependencies\":[\"a\"]}}]}";
		JsonNode submissions = json(mvc.perform(as(post("/sasexec/sessions/" + session + "/flowSubmissions")).contentType("application/json").content(flow))
				.andExpect(status().isOk()).andReturn()).get("submissions");
		assertEquals(2, submissions.size());
		for (JsonNode submission : submissions) {
			String state = null;
			// Polls at most 100 times at 100 ms, about ten seconds, and stops as soon as the
			// status reads COMPLETED. Otherwise state keeps the last status and the assertion
			// fails, naming the step's label.
			for (int i = 0; i < 100 && !"COMPLETED".equals(state); i++) {
				Thread.sleep(100);
				state = json(mvc.perform(as(get("/sasexec/submissions/" + submission.get("id").asText()))).andReturn()).get("status").asText();
			}
			assertEquals("COMPLETED", state, submission.get("label").asText());
			String log = mvc.perform(as(get("/sasexec/submissions/" + submission.get("id").asText() + "/log"))).andExpect(status().isOk())
					.andReturn().getResponse().getContentAsString();
			// Each log must echo its own step's code; label A selects the data step's code.
			assertTrue(log.contains("A".equals(submission.get("label").asText()) ? "data a; x=1; run;" : "proc print data=a; run;"), log);
		}
	}

	@Test
	void unknownRemoteMethodGetsError() throws Exception {
		// The Invoke names a method ProjectManager does not have, yet the reply is still 200 with
		// a Return wrapping an Exception object. Whitespace is collapsed before the comparison.
		String invoke = new ObjectMapper().writeValueAsString("<Invoke class=\"com.ralnoro.ep.sascoder.persistence.ProjectManager\" method=\"noSuchMethod\"/>");
		String ret = mvc.perform(as(post("/sasexec/" + session + "/projects")).content(invoke)).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString();
		assertEquals("<Return method=\"noSuchMethod\"> <Object class=\"java.lang.Exception\" /> </Return>", ret.replaceAll("\\s+", " ").trim());
	}

	@Test
	void resultDataFileIsServed() throws Exception {
		// a result file in the session's temp folder, as a run leaves it
		RemoteSession rs = (RemoteSession) http.getAttribute(session);
		// The file run1/out.csv.dat under the session's TempPath is requested as run1/out/csv/dat,
		// so the dots of the file name travel as path segments.
		Files.createDirectories(Paths.get(rs.StorageManager.TempPath, "run1"));
		Files.write(Paths.get(rs.StorageManager.TempPath, "run1", "out.csv.dat"), "a,b\n1,2\n".getBytes());
		assertEquals("a,b\n1,2\n", mvc.perform(as(get("/sasexec/" + session + "/execution/run1/out/csv/dat"))).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString());
	}

	@Test
	void pagesResolve() throws Exception {
		// /index answers without a session, while /main and /projects2 are requested signed in.
		mvc.perform(get("/index")).andExpect(status().isOk()).andExpect(forwardedUrl("/WEB-INF/views/index.jsp"));
		mvc.perform(as(get("/main"))).andExpect(status().isOk()).andExpect(forwardedUrl("/WEB-INF/views/main.jsp"));
		mvc.perform(as(get("/projects2"))).andExpect(status().isOk()).andExpect(forwardedUrl("/WEB-INF/views/projects2.jsp"));
		// The forward alone does not prove the page exists, so the JSP is also looked up in the
		// servlet context.
		assertTrue(context.getServletContext().getResource("/WEB-INF/views/projects2.jsp") != null);
	}

	@Test
	void helpEncodingsAndIcons() throws Exception {
		// Help for "sas" redirects to the URL ResourceURLs gives.
		mvc.perform(as(get("/sasexec/" + session + "/help/sas"))).andExpect(redirectedUrl(new ResourceURLs().getSasHelpURL()));
		List<String> names = new ArrayList<>();
		json(mvc.perform(as(get("/sasexec/" + session + "/encodings"))).andExpect(status().isOk()).andReturn()).forEach(e -> names.add(e.get("name").asText()));
		// The names must match the JVM's available charsets one for one, in the same order as the
		// sorted map Charset.availableCharsets returns.
		assertEquals(new ArrayList<>(Charset.availableCharsets().keySet()), names);
		// The icon is served as 70 bytes, and health reports "UP".
		assertEquals(70, mvc.perform(get("/favicon.ico")).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray().length);
		assertEquals("UP", json(mvc.perform(get("/health")).andExpect(status().isOk()).andReturn()).get("status").asText());
	}

	@Test
	void proxyServesOnlyTheWebApp() throws Exception {
		// Tomcat hands back the real path normalised; MockServletContext keeps its "." and ".." segments
		MockHttpSession webRoot = new MockHttpSession(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()) {
			@Override
			public String getRealPath(String path) {
				return Paths.get(super.getRealPath(path)).normalize().toString();
			}
		});
		// A file under the web root, src/main/webapp, is served, again as 70 bytes.
		assertEquals(70, mvc.perform(get("/proxy/1/resources/log.ico").session(webRoot)).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray().length);
		// Three ".." segments climb above the web root to the module's pom.xml, and the proxy
		// answers 404 instead of serving it.
		mvc.perform(get("/proxy/1/../../../pom.xml").session(webRoot)).andExpect(status().isNotFound());
	}

	/**
	 * Parses a response body as JSON.
	 */
	private static JsonNode json(MvcResult r) throws Exception {
		return new ObjectMapper().readTree(r.getResponse().getContentAsString());
	}
}
