/*
 * Each test gets its own studio session from signIn and then talks to the server only through
 * perform, which adds that session and its RemoteSession-Id header and requires a 200 reply. Error
 * cases call mvc directly instead. Submissions are sent as plain text and read back by the id in
 * the reply. Async and batch work is checked by polling in loops with a fixed number of tries or a
 * deadline, so a job that stalls fails its assertion rather than hanging the run. Batch jobs are
 * tracked by their UUID in the session's batchlist through batchStatus.
 */
package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.Util;
import java.io.File;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Running code through SubmissionController, SubmissionProviderIntegrated and MessageController: the
 * compute server stand-in keeps the code it is handed and gives it back as a numbered log.
 */
class SubmissionTest extends WebContextTestSupport {
	/**
	 * The header that names the studio session. signIn sends it empty, and perform sends the id
	 * that signIn got back.
	 */
	private static final String SESSION_HEADER = "RemoteSession-Id";
	/**
	 * A two-line program. submitAndReadLog looks for both lines in the log, and submitBatch writes
	 * it into every batch .sas file.
	 */
	private static final String CODE = "data a; x=1; run;\nproc print data=a; run;";

	static {
		// These are the same user and password that signIn posts, and the sign-in is expected to
		// accept them.
		System.setProperty("stub.iom.user", "studio");
		System.setProperty("stub.iom.password", "studio");
	}

	/**
	 * Both fields are replaced before every test, so no test reuses another's HTTP session or
	 * studio session.
	 */
	private MockHttpSession http;
	private String session;

	/**
	 * Each test signs in afresh and keeps the "id" field of the JSON reply as its session id.
	 */
	@BeforeEach
	void signIn() throws Exception {
		http = new MockHttpSession();
		session = json(mvc.perform(post("/sasexec/sessions").session(http).header(SESSION_HEADER, "").param("user", "studio").param("password", "studio"))
				.andExpect(status().isOk()).andReturn()).get("id").asText();
	}

	@Test
	void submitAndReadLog() throws Exception {
		// A synchronous submit answers with JSON whose "id" names the submission, and the log is
		// fetched by that id.
		String id = json(perform(post("/sasexec/sessions/" + session + "/submissions").contentType("text/plain").content(CODE))).get("id").asText();
		String log = body(perform(get("/sasexec/submissions/" + id + "/log")));
		// the program's two lines come back numbered one after the other, inside the code that wraps them
		Matcher m = Pattern.compile("> (\\d+) +data a; x=1; run;</div><div class=\"sasSource\"> (\\d+) +proc print data=a; run;</div>").matcher(log);
		// The log is the failure message, so a miss shows what the server actually returned.
		assertTrue(m.find(), log);
		assertEquals(Integer.parseInt(m.group(1)) + 1, Integer.parseInt(m.group(2)));
		// The log file sits under the session's folder in the temp session root and is named after
		// the submission id.
		File logFile = new File(SessionManager.getSessionManager().getTempSessionRootPath(), session + "/" + id + ".log");
		assertTrue(logFile.exists());
		perform(get("/sasexec/submissions/" + id + "/close"));
		assertFalse(logFile.exists()); // closing a submission removes the files it wrote
	}

	/** An interactive submit's label (sent encoded, as the client does) is the log's title, escaped once */
	@Test
	void interactiveLabelBecomesTheLogTitle() throws Exception {
		// The label is percent-encoded the way a browser encodes it, so %26, %2B and %25 arrive as
		// &, + and %.
		String id = json(perform(post("/sasexec/sessions/" + session + "/submissions").param("mode", "interactive").param("label", "R%26D%20C%2B%2B%2050%25.sas")
				.contentType("text/plain").content(CODE))).get("id").asText();
		// Decoded once, the label is "R&D C++ 50%.sas". HTML escaping then turns only the & into
		// &amp;, so "&amp;amp;" would mean it was escaped twice.
		assertTrue(body(perform(get("/sasexec/submissions/" + id + "/log"))).startsWith("<html><title>Log:R&amp;D C++ 50%.sas</title>"));
	}

	@Test
	void asyncSubmitCompletesAndLongPollTellsIt() throws Exception {
		// The async reply is a bare JSON string, so asText on the root node gives the submission
		// id.
		String id = json(perform(post("/sasexec/sessions/" + session + "/asyncSubmissions").contentType("text/plain").content(CODE))).asText();
		String state = null;
		// At most 50 checks, 100 ms apart, give the job about five seconds to reach COMPLETED.
		for (int i = 0; i < 50 && !"COMPLETED".equals(state); i++) {
			Thread.sleep(100);
			state = json(perform(get("/sasexec/submissions/" + id))).get("status").asText();
		}
		assertEquals("COMPLETED", state);
		// The long poll starts asynchronous handling, and asyncDispatch finishes it so the body
		// holds the queued messages.
		MvcResult poll = perform(get("/sasexec/sessions/" + session + "/messages/longpoll"));
		String messages = body(mvc.perform(asyncDispatch(poll)).andReturn());
		assertTrue(messages.contains("{\"submissionId\":\"" + id + "\"") && messages.contains("\"messageType\":\"SubmitComplete\""), messages);
	}

	@Test
	void unknownSubmissionAndEmptyProgramAreRefused() throws Exception {
		// mvc is used directly here because perform would demand a 200. An unknown submission must
		// give a 404 with an Exception header.
		MvcResult r = mvc.perform(get("/sasexec/submissions/no-such-id/log").session(http).header(SESSION_HEADER, session)).andExpect(status().isNotFound()).andReturn();
		assertNotNull(r.getResponse().getHeader("Exception"));
		// An async submit with no program text is refused with a 400.
		mvc.perform(post("/sasexec/sessions/" + session + "/asyncSubmissions").session(http).header(SESSION_HEADER, session).contentType("text/plain"))
				.andExpect(status().isBadRequest());
	}

	@Test
	void failedRequestLeavesNoSessionOnItsThread() {
		// Formatting under an unknown submission id fails, and the failure comes out of
		// mvc.perform as an exception.
		assertThrows(Exception.class, () -> mvc.perform(post("/sasexec/submissions/no-such-id/formatcode").session(http).header(SESSION_HEADER, session)
				.contentType("text/plain").content(CODE)));
		assertNull(Util.getCurrentSession()); // the thread's next request, maybe another user's, must not find this session
	}

	@Test
	void longPollLeavesNoSessionOnItsThread() throws Exception {
		// The long poll is left undispatched, yet the request thread must still hold no current
		// session afterwards.
		perform(get("/sasexec/sessions/" + session + "/messages/longpoll"));
		assertNull(Util.getCurrentSession());
	}

	@Test
	void formatIndents() throws Exception {
		// Each statement gets its own line, a data step's body is indented with a tab, and a blank
		// line follows each run;.
		assertEquals("data a;\n\tx=1;\nrun;\n\nproc print data=a;\nrun;\n\n",
				body(perform(post("/sasexec/submissions/" + session + "/formatcode").contentType("text/plain").content("data a;x=1;run;proc print data=a;run;"))));
	}

	@Test
	void flowOfTwoStepsWritesCode() throws Exception {
		// This flow has two steps, and s2 names s1 as a dependency.
		String flow = "{\"id\":\"f\",\"label\":\"Flow\",\"version\":1,\"parameters\":{},\"steps\":["
				+ "{\"id\":\"s1\",\"label\":\"One\",\"version\":1,\"parameters\":{\"code\":\"data a; x=1; run;\",\"streamLog\":false}},"
				+ "{\"id\":\"s2\",\"label\":\"Two\",\"version\":1,\"parameters\":{\"code\":\"proc print data=a; run;\",\"streamLog\":false,\"dependencies\":[\"s1\"]}}]}";
		assertEquals("/* Label: One */\ndata a; x=1; run;\n\n/* Label: Two */\nproc print data=a; run;\n\n",
				body(perform(post("/sasexec/sessions/" + session + "/writeFlowCode").contentType("application/json").content(flow))));
	}

	@Test
	void flowWithoutStepsWritesNoCode() {
		String flow = "{\"id\":\"f\",\"label\":\"Flow\",\"version\":1,\"parameters\":{},\"steps\":[]}";
		// The preemptive timeout runs the call on another thread and abandons it after 20 seconds,
		// so a flow with no steps that never returns fails the test instead of blocking it.
		assertEquals("", assertTimeoutPreemptively(Duration.ofSeconds(20),
				() -> body(perform(post("/sasexec/sessions/" + session + "/writeFlowCode").contentType("application/json").content(flow)))));
	}

	@Test
	void batchAndBackgroundJobsAreListedAndCancelled() throws Exception {
		// Each batch test uses a new temp folder for its program, log and HTML files.
		Path dir = Files.createTempDirectory("batch");
		String id = submitBatch(dir, "prog");
		assertNotNull(batchStatus(id), id); // the job is listed before the reply comes
		// Cancelling takes the job's UUID as the id parameter.
		perform(delete("/sasexec/sessions/" + session + "/submissions/batch").param("id", id));
		String state = null;
		// At most 20 checks, 100 ms apart, wait for the cancel to show in the list.
		for (int i = 0; i < 20 && !"BatchJobCancelled".equals(state); i++) {
			Thread.sleep(100);
			state = batchStatus(id);
		}
		assertEquals("BatchJobCancelled", state);

		// a background submit signs in by itself and runs the file as a batch job of the same user
		String background = body(mvc.perform(post("/sasexec/backgroundsubmit").param("user", "studio").param("password", "studio").param("fileURI", dir + "/prog.sas")
				.param("outputLocation", dir.toString()).param("logFileURI", dir + "/prog.log").param("htmlFileURI", dir + "/prog.html").param("outputChoice", "html")
				.param("forceAssetDeletion", "true")).andExpect(status().isOk()).andReturn());
		// The background submit's reply body is its job id. Finding it in this session's batchlist
		// shows that it runs as a job of the signed-in user.
		assertNotNull(batchStatus(background), background);
	}

	@Test
	@Timeout(60)
	void batchJobsOneAfterTheOtherBothEndComplete() throws Exception {
		Path dir = Files.createTempDirectory("batch");
		List<String> ids = new ArrayList<>();
		// The second job is submitted only after the first completes or about five seconds have
		// passed.
		for (String name : List.of("one", "two")) {
			ids.add(submitBatch(dir, name));
			for (int i = 0; i < 50 && !"BatchJobComplete".equals(batchStatus(ids.get(ids.size() - 1))); i++) {
				Thread.sleep(100);
			}
		}
		for (String id : ids) {
			// Both jobs are checked again at the end, so the second job's run must not have
			// changed the first job's record.
			assertEquals("BatchJobComplete", batchStatus(id), id); // neither job's record is lost or left queued
		}
	}

	@Test
	@Timeout(60)
	void batchListReadWhileJobsEndDoesNotPutQueuedBack() throws Exception {
		Path dir = Files.createTempDirectory("batch");
		// Five rounds, each with a new job.
		for (int n = 0; n < 5; n++) {
			String id = submitBatch(dir, "tight" + n), state = null;
			// The status is polled without pausing until it reads BatchJobComplete or five seconds
			// pass.
			for (long end = System.currentTimeMillis() + 5000; !"BatchJobComplete".equals(state) && System.currentTimeMillis() < end;) {
				state = batchStatus(id); // no sleep: the list is read and saved while the job ends
			}
			assertEquals("BatchJobComplete", state, id);
			// A long poll is completed between rounds so the session's pending messages are read
			// before the next job.
			mvc.perform(asyncDispatch(perform(get("/sasexec/sessions/" + session + "/messages/longpoll"))));
		}
	}

	/**
	 * Writes CODE to dir/name.sas and posts a JSON job description that points the log and HTML
	 * outputs into the same folder. The reply body is returned as the job's UUID.
	 */
	private String submitBatch(Path dir, String name) throws Exception {
		Files.writeString(dir.resolve(name + ".sas"), CODE);
		String payload = "{\"fileURI\":\"" + dir + "/" + name + ".sas\",\"outputLocation\":\"" + dir + "\",\"fileType\":\"sas\",\"htmlFileURI\":\"" + dir + "/" + name
				+ ".html\",\"logFileURI\":\"" + dir + "/" + name + ".log\",\"fileName\":\"" + name + ".sas\",\"outputChoice\":\"html\",\"fileNameRoot\":\"" + name + "\"}";
		return body(perform(post("/sasexec/sessions/" + session + "/batchsubmit").param("forceAssetDeletion", "true").contentType("application/json").content(payload)));
	}

	/**
	 * Scans the batchlist array for the entry whose batchSubmissionUUID matches. Returns null when
	 * the job is not listed.
	 */
	private String batchStatus(String id) throws Exception {
		for (JsonNode job : json(perform(get("/sasexec/sessions/" + session + "/batchlist")))) {
			if (id.equals(job.get("batchSubmissionUUID").asText())) {
				return job.get("status").asText();
			}
		}
		return null;
	}

	/**
	 * Every call made through here carries the test's HTTP session and studio session id, and any
	 * status other than 200 fails the test.
	 */
	private MvcResult perform(org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request.session(http).header(SESSION_HEADER, session)).andExpect(status().isOk()).andReturn();
	}

	private static String body(MvcResult r) throws Exception {
		return r.getResponse().getContentAsString();
	}

	/**
	 * Parses the reply body with a new ObjectMapper on each call.
	 */
	private static JsonNode json(MvcResult r) throws Exception {
		return new ObjectMapper().readTree(body(r));
	}
}
