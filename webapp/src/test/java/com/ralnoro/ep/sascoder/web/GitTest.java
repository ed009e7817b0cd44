package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Version control through GitController after sign-in: profiles and the repository list are kept
 * by GitService in the session's studio data on the stand-in's file service; the working-copy
 * functions hand the stand-in the code GitUtilities builds, read back here from the submission's log.
 */
class GitTest extends WebContextTestSupport {
	private static final String SESSION_HEADER = "RemoteSession-Id";

	static {
		System.setProperty("stub.iom.user", "studio");
		System.setProperty("stub.iom.password", "studio");
	}

	@TempDir
	Path folder;

	private MockHttpSession http;
	private String session;

	@BeforeEach
	void signIn() throws Exception {
		http = new MockHttpSession();
		session = json(mvc.perform(post("/sasexec/sessions").session(http).header(SESSION_HEADER, "").param("user", "studio").param("password", "studio"))
				.andExpect(status().isOk()).andReturn()).get("id").asText();
	}

	@Test
	void profileIsSavedListedMadeDefaultAndDeleted() throws Exception {
		String name = "profile-" + System.nanoTime();
		perform(post("/" + session + "/profile").contentType("application/json").content(profile(name)), status().isCreated());
		assertTrue(values(json(perform(get("/" + session + "/settings"), status().isOk())).get("profileList"), "profileName").contains(name));

		perform(put("/" + session + "/defaultProfile/" + name), status().isCreated());
		assertEquals(name, json(perform(get("/" + session + "/profile").param("profileName", ""), status().isOk())).get("profileName").asText());

		JsonNode settings = json(perform(delete("/" + session + "/profile/DeleteProfile").param("ProfileName", name), status().isOk()));
		assertTrue(settings.get("defaultProfileName").isNull());
		assertFalse(values(settings.get("profileList"), "profileName").contains(name));
		perform(get("/" + session + "/profile").param("profileName", name), status().isNotFound());
	}

	@Test
	void repositoryIsListedAddedToHistoryAndRemoved() throws Exception {
		String path = folder.toString();
		String repo = "{\"repositoryUri\":\"https://example.com/project.git\",\"workingFolder\":\"" + path + "\",\"profileName\":\"p\",\"branch\":\"master\"}";
		assertTrue(values(json(perform(post("/" + session + "/repository").contentType("application/json").content(repo), status().isCreated())).get("repoList"),
				"workingFolder").contains(path));
		perform(post("/" + session + "/repository").contentType("application/json").content(repo), status().isBadRequest());
		JsonNode settings = json(perform(put("/" + session + "/repoHistory/AddRepoToHistory").param("repoPath", path), status().isCreated()));
		assertTrue(values(settings.get("recentRepoList"), null).contains(path));
		assertEquals(path, settings.get("lastRepository").asText());

		settings = json(perform(delete("/" + session + "/repoHistory/DeleteRepoHistory").param("repoPath", path), status().isOk()));
		assertFalse(values(settings.get("recentRepoList"), null).contains(path));
		Files.createDirectories(folder.resolve(".git"));
		Files.writeString(folder.resolve(".git/config"), "[remote \"origin\"]\n\turl = https://example.com/project.git\n\tfetch = +refs/heads/*:refs/remotes/origin/*\n");
		assertEquals("https://example.com/project.git", body(perform(get("/" + session + "/git/remotereposname").param("repositoryPath", path), status().isOk())));

		settings = json(perform(delete("/" + session + "/repository/DeleteRepository").param("RepositoryName", path), status().isOk()));
		assertFalse(values(settings.get("repoList"), "workingFolder").contains(path));
	}

	@Test
	void cloneAndStatusHandTheStandInCodeForTheRepositoryAndPath() throws Exception {
		String name = "profile-" + System.nanoTime();
		perform(post("/" + session + "/profile").contentType("application/json").content(profile(name)), status().isCreated());
		try {
			perform(post("/sasexec/" + session + "/git/clone").contentType("application/json")
					.content("{\"remoteGitRepo\":\"https://example.com/project.git\",\"cloneDest\":\"/tmp/clonedrepo\",\"profileName\":\"" + name + "\"}"),
					status().isOk());
			assertTrue(lastLog().contains("rc = GITFN_CLONE('https://example.com/project.git', '/tmp/clonedrepo', 'u', 'secret');"));
		} finally {
			perform(delete("/" + session + "/profile/DeleteProfile").param("ProfileName", name), status().isOk());
		}

		perform(post("/sasexec/" + session + "/git/status").contentType("application/json").content("{\"path\":\"/tmp/clonedrepo\"}"), status().isOk());
		assertTrue(lastLog().contains("N = GITFN_STATUS('/tmp/clonedrepo');"));
	}

	@Test
	void theNextCallAfterTheCommitLogIsServed() throws Exception {
		perform(post("/sasexec/" + session + "/git/commitlog").contentType("application/json").content("{\"localRepo\":\"/tmp/clonedrepo\"}"), status().isOk());
		// the commit log's table is absent here; its workspace is handed back all the same
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> perform(post("/sasexec/" + session + "/git/status").contentType("application/json")
				.content("{\"path\":\"/tmp/clonedrepo\"}"), status().isOk()));
	}

	@Test
	void controlCharacterInANameIsRefused() throws Exception {
		MvcResult r = perform(post("/sasexec/" + session + "/git/clone").contentType("application/json")
				.content("{\"remoteGitRepo\":\"https://example.com/project.git\",\"cloneDest\":\"/tmp/clonedrepo\",\"profileName\":\"job\\u0007\"}"), status().isBadRequest());
		assertTrue(r.getResponse().getHeader("Exception") != null);
	}

	/** The log the stand-in handed back for the session's last submission, as the client reads it */
	private String lastLog() throws Exception {
		String id = json(perform(get("/sasexec/sessions/" + session), status().isOk())).get("lastSubmissionID").asText();
		return body(perform(get("/sasexec/submissions/" + id + "/log"), status().isOk()));
	}

	/** The texts of an array's items, or of one field of each */
	private static List<String> values(JsonNode array, String field) {
		List<String> values = new ArrayList<>();
		array.forEach(item -> values.add((field == null ? item : item.get(field)).asText()));
		return values;
	}

	private static String profile(String name) {
		return "{\"profileName\":\"" + name + "\",\"userName\":\"u\",\"email\":\"u@example.com\",\"password\":\"secret\"}";
	}

	private MvcResult perform(MockHttpServletRequestBuilder request, ResultMatcher expected) throws Exception {
		return mvc.perform(request.session(http).header(SESSION_HEADER, session)).andExpect(expected).andReturn();
	}

	private static String body(MvcResult r) throws Exception {
		return r.getResponse().getContentAsString();
	}

	private static JsonNode json(MvcResult r) throws Exception {
		return new ObjectMapper().readTree(body(r));
	}
}
