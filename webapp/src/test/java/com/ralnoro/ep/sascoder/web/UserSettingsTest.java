/*
 * Exercises preferences, global settings, perspectives and mail sharing over MockMvc, each test
 * starting from a fresh sign-in made by signIn. The static block runs first. It starts a separate
 * JVM running MailHost, reads one line holding two port numbers from its output, and sets the SMTP
 * host and port as system properties. It also publishes a temporary global-settings folder,
 * holding repositories.xml and shortcuts.xml, the same way. DirtiesContext before the class makes
 * the web context be built after those properties exist, so the application reads them. Most
 * requests go through perform, which attaches the mock session and session header and requires
 * 200; the error tests call mvc directly.
 */
package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralnoro.ep.sascoder.service.mail.JavaMailService;
import com.ralnoro.ep.sascoder.session.SessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.servlet.ServletException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.annotation.DirtiesContext.ClassMode;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Preferences, global settings, perspectives and sharing by mail, after sign-in, through the
 * controllers and the compute server stand-in. The settings (global settings folder, mail host and
 * port of a loopback SMTP server) are given as the host gives them, as system properties, so the
 * context is built anew for this class.
 */
@DirtiesContext(classMode = ClassMode.BEFORE_CLASS)
class UserSettingsTest extends WebContextTestSupport {
	/**
	 * Header every request carries; its value is the session id, empty only on sign-in.
	 */
	private static final String SESSION_HEADER = "RemoteSession-Id";
	/**
	 * Temporary folder written once in the static block and published as webdms.globalSettings.
	 */
	private static final Path SETTINGS;
	/**
	 * Child JVM running MailHost, destroyed after all tests of the class.
	 */
	private static Process mailHost;
	/**
	 * POP3 port read from the child's first output line; inbox() fetches delivered mail through
	 * it.
	 */
	private static int pop3Port;

	static {
		System.setProperty("stub.iom.user", "studio");
		System.setProperty("stub.iom.password", "studio");
		try {
			// Launches MailHost with this JVM's own java binary and class path, so GreenMail is
			// found; stderr goes to this process's stderr while stdout stays piped for the port
			// line.
			mailHost = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
					MailHost.class.getName()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			// Blocks until the child prints its ports as "smtp pop3", e.g. "3025 3110" gives SMTP
			// port 3025 and POP3 port 3110; if the child exits first, readLine returns null and
			// the split throws.
			String[] ports = new BufferedReader(new InputStreamReader(mailHost.getInputStream())).readLine().split(" ");
			System.setProperty("webdms.mail.host", "127.0.0.1");
			System.setProperty("webdms.mail.port", ports[0]);
			pop3Port = Integer.parseInt(ports[1]);
			SETTINGS = Files.createTempDirectory("globalsettings");
			// One task repository entry, read back as JSON by globalSettingsAreRead.
			Files.write(SETTINGS.resolve("repositories.xml"), "<Repositories><Repository name=\"tasks\" uri=\"http://127.0.0.1/tasks\" user=\"u\"/></Repositories>".getBytes("UTF-8"));
			// The dir holds an XML-escaped <userid> placeholder, which the settings endpoint must
			// replace.
			Files.write(SETTINGS.resolve("shortcuts.xml"), "<Shortcuts><Shortcut name=\"data\" dir=\"/data/&lt;userid&gt;\" type=\"folder\"/></Shortcuts>".getBytes("UTF-8"));
		} catch (Exception e) {
			// Any failure aborts class initialization, so no test of this class runs.
			throw new IllegalStateException(e);
		}
		// Placed after the try, where SETTINGS is definitely assigned because the catch always
		// throws.
		System.setProperty("webdms.globalSettings", SETTINGS.toString());
	}

	private MockHttpSession http;
	private String session;

	@BeforeEach
	void signIn() throws Exception {
		// A new mock session per test, tied to the context's servlet context; session keeps the id
		// from the sign-in reply for perform to send.
		http = new MockHttpSession(context.getServletContext());
		session = json(mvc.perform(post("/sasexec/sessions").session(http).header(SESSION_HEADER, "").param("user", "studio").param("password", "studio"))
				.andExpect(status().isOk()).andReturn()).get("id").asText();
	}

	/**
	 * The mail host: GreenMail's SMTP and POP3 servers in a JVM of their own, apart from the program's,
	 * with an account for a sender who signs in.
	 */
	static class MailHost {
		/**
		 * Prints both ports on one line for the parent to read, then blocks on standard input,
		 * keeping the servers up until a byte arrives or the input ends.
		 */
		public static void main(String[] args) throws Exception {
			// Port 0 with dynamicPort lets the OS pick free ports, so parallel or repeated runs do
			// not clash.
			GreenMail host = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
					new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort() });
			// The sending account that mailPasswordStaysOutOfSystemProperties signs in with.
			host.setUser("writer@example.com", "writer-secret");
			host.start();
			System.out.println(host.getSmtp().getPort() + " " + host.getPop3().getPort());
			System.in.read();
			host.stop();
		}
	}

	@AfterAll
	static void stopMailHost() {
		// Ends the child JVM, whose servers would otherwise outlive the tests.
		mailHost.destroy();
	}

	@Test
	void preferenceIsSetReadListedDeletedAndReset() throws Exception {
		String prefs = "/sasexec/" + session + "/preferences/";
		// The JSON value is the request body; get returns it unchanged for the same key.
		perform(post(prefs + "set").param("key", "sample.key").content("{\"color\":\"blue\"}"));
		assertEquals("{\"color\":\"blue\"}", body(perform(get(prefs + "get").param("key", "sample.key"))));
		// getbatch takes key prefixes: asking for sample returns an object under sample holding
		// the stored value, here color blue.
		assertEquals("blue", json(perform(post(prefs + "getbatch").content("{\"keys\":[\"sample\"]}"))).at("/sample/color").asText());
		perform(delete(prefs + "delete").param("key", "sample.key"));
		// A deleted key reads back as an empty object, not as an error.
		assertEquals("{}", body(perform(get(prefs + "get").param("key", "sample.key"))));

		// Second round: reset after set leaves the same empty reply as delete.
		perform(post(prefs + "set").param("key", "sample.key").content("{}"));
		perform(delete(prefs + "reset").param("key", "sample.key"));
		assertEquals("{}", body(perform(get(prefs + "get").param("key", "sample.key"))));
	}

	@Test
	void preferenceWithoutKeyIsNotFound() throws Exception {
		// Called without perform because a 404 is expected; the controller reports the failure in
		// an Exception header.
		MvcResult r = mvc.perform(get("/sasexec/" + session + "/preferences/get").session(http).header(SESSION_HEADER, session))
				.andExpect(status().isNotFound()).andReturn();
		assertNotNull(r.getResponse().getHeader("Exception"));
	}

	@Test
	void validNamesWithAMissingValueAreRefused() throws Exception {
		// The body sets only vvn; the controller throws, and MockMvc passes that on as a
		// ServletException rather than a status.
		assertThrows(ServletException.class, () -> mvc.perform(post("/sasexec/" + session + "/preferences/updateValidNames").session(http)
				.header(SESSION_HEADER, session).contentType("application/json").content("{\"vvn\":\"ANY\"}")));
	}

	@Test
	void globalSettingsAreRead() throws Exception {
		// The task repository's uri from the XML written in the static block, returned as JSON.
		assertEquals("http://127.0.0.1/tasks", json(perform(get("/sasexec/" + session + "/settings/repositories"))).at("/taskRepositories/0/uri").asText());
		JsonNode shortcut = json(perform(get("/sasexec/" + session + "/settings/shortcuts.xml"))).get(0);
		assertEquals("data", shortcut.get("name").asText());
		// The dir must keep its /data/ start and no longer contain the placeholder.
		assertTrue(shortcut.get("dir").asText().startsWith("/data/") && !shortcut.get("dir").asText().contains("<userid>"));
	}

	@Test
	void perspectiveIsSavedReadAndDeleted() throws Exception {
		// Relative to the working directory; saving a perspective rewrites this file, so its bytes
		// are kept here and written back in finally.
		Path file = Path.of("src/main/webapp/resources/sas/perspectives/perspective.json.txt");
		byte[] shipped = Files.readAllBytes(file);
		try {
			assertEquals("default", json(perform(get("/sasexec/" + session + "/perspectives"))).at("/perspectives/0/id").asText());
			// This route starts with /perspectives, not /sasexec.
			String url = "/perspectives/" + session + "/custom";
			perform(put(url).contentType("application/json").content("{\"id\":\"custom\",\"layout\":\"wide\"}"));
			assertEquals("wide", json(perform(get(url))).get("layout").asText());
			// The save is checked in the file itself, not only through the endpoint.
			assertTrue(new String(Files.readAllBytes(file), "UTF-8").contains("\"custom\""));
			// Delete answers with the removed id, and afterwards get yields an empty body.
			assertEquals("custom", body(perform(delete(url))));
			assertEquals("", body(perform(get(url))));
		} finally {
			Files.write(file, shipped);
		}
	}

	@Test
	void resultsAreSharedByMail() throws Exception {
		// submit() first posts a program and its submission id goes in as attachment; types log
		// asks for that submission's log.
		perform(post("/sasexec/share/mail/" + session).param("to", "reader@example.com").param("subject", "Results").param("content", "See the log")
				.param("attachment", submit()).param("types", "log").param("fileName", "Program1"));

		Folder inbox = inbox();
		// The newest message, since earlier runs of this test in the same mail host may have left
		// older mail in the inbox.
		Message received = inbox.getMessage(inbox.getMessageCount());
		assertEquals("reader@example.com", received.getRecipients(Message.RecipientType.TO)[0].toString());
		Multipart parts = (Multipart) received.getContent();
		// The attachment is the second body part, named from fileName with _log.html appended:
		// Program1 gives Program1_log.html.
		assertEquals("Program1_log.html", parts.getBodyPart(1).getFileName());
		// The attached log must contain the submitted program text.
		assertTrue(parts.getBodyPart(1).getContent().toString().contains("data a; x=1; run;"));
		inbox.getStore().close();
	}

	@Test
	void mailPasswordStaysOutOfSystemProperties() throws Exception {
		// Built by hand outside the Spring context, with the account MailHost created and the SMTP
		// port from the system properties.
		JavaMailService mail = new JavaMailService();
		mail.setHostName("127.0.0.1");
		mail.setPort(System.getProperty("webdms.mail.port"));
		mail.setUsername("writer@example.com");
		mail.setPassword("writer-secret");
		mail.setDomain("example.com");
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(http);
		// A request bound to the signed-in mock session is made current on this thread before send
		// is called.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		mail.send(SessionManager.getSessionManager().getSession(session), "reader@example.com", null, "Hello", "Hi", null, null, "f", null);
		// After sending, no system property may hold the password.
		assertFalse(System.getProperties().containsValue("writer-secret"));
	}

	@Test
	void badRecipientIsRefused() throws Exception {
		// Not a valid address: the share endpoint answers 404 with an Exception header.
		MvcResult r = mvc.perform(post("/sasexec/share/mail/" + session).session(http).header(SESSION_HEADER, session).param("to", "not an address")
				.param("subject", "s").param("content", "c").param("attachment", submit()).param("types", "log").param("fileName", "f"))
				.andExpect(status().isNotFound()).andReturn();
		assertNotNull(r.getResponse().getHeader("Exception"));
	}

	/** The recipient's inbox on the mail host (GreenMail makes an account for each recipient, its password the address). */
	private static Folder inbox() throws Exception {
		// Empty properties suffice because host and port are passed to connect.
		Store store = Session.getInstance(new Properties()).getStore("pop3");
		store.connect("127.0.0.1", pop3Port, "reader@example.com", "reader@example.com");
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_ONLY);
		return inbox;
	}

	private String submit() throws Exception {
		// Posts the program as plain text to the submissions endpoint and returns the id from the
		// JSON reply.
		return json(perform(post("/sasexec/sessions/" + session + "/submissions").contentType("text/plain").content("data a; x=1; run;"))).get("id").asText();
	}

	private MvcResult perform(MockHttpServletRequestBuilder request) throws Exception {
		// Adds the shared session and session header, and fails the test unless the status is 200.
		return mvc.perform(request.session(http).header(SESSION_HEADER, session)).andExpect(status().isOk()).andReturn();
	}

	/**
	 * Raw reply text, used where the endpoint returns a plain value or an empty body.
	 */
	private static String body(MvcResult r) throws Exception {
		return r.getResponse().getContentAsString();
	}

	/**
	 * Parses the reply text with a new ObjectMapper each time.
	 */
	private static JsonNode json(MvcResult r) throws Exception {
		return new ObjectMapper().readTree(body(r));
	}
}
