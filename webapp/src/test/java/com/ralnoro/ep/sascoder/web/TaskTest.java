/*
 * Each test signs in to get a studio session id, and the helpers as, call and task add that id and
 * the HTTP session to every request. Shipped tasks are checked two ways. One renders a template
 * pulled from the localized CTM. The other calls TaskService through an XML Invoke body: createCTM
 * yields a TaskKey and generateSASCode takes it. Task and snippet tests share one order: put a
 * folder with one item, read it back, rename it, delete it and confirm it is gone. The adapter
 * tests use only the HTTP session and no studio session header.
 */
package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Tasks as the program joins them: after sign-in, TaskController renders a shipped task's
 * code template and keeps the user's tasks and snippets through the session's TemplateManager;
 * EGAdapterController lists the shipped tasks.
 */
class TaskTest extends WebContextTestSupport {
	static {
		// The sign-in in each test posts these same values.
		System.setProperty("stub.iom.user", "studio");
		System.setProperty("stub.iom.password", "studio");
	}

	/**
	 * One mapper serves both request bodies and parsed replies.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	private MockHttpSession http;
	private String id;

	/**
	 * Here the HTTP session is built on the loaded context's servlet context.
	 */
	@BeforeEach
	void signIn() throws Exception {
		http = new MockHttpSession(context.getServletContext());
		id = JSON.readTree(mvc.perform(post("/sasexec/sessions").session(http).param("user", "studio").param("password", "studio"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString()).get("id").asText();
	}

	private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
		return request.session(http).header("RemoteSession-Id", id);
	}

	/**
	 * When a body is given, it is sent as JSON. An empty reply yields null, so callers that read
	 * fields need a non-empty answer.
	 */
	private JsonNode call(MockHttpServletRequestBuilder request, Object body) throws Exception {
		if (body != null)
			request.contentType("application/json").content(JSON.writeValueAsString(body));
		String text = mvc.perform(as(request)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return text.isEmpty() ? null : JSON.readTree(text);
	}

	@Test
	void shippedTaskRendersWithTheGivenOptionValues() throws Exception {
		// This fetches the ListData task's definition as localized for en_US.
		String ctm = mvc.perform(as(get("/sasexec/" + id + "/localizedctm/en_US/resources/sas/models/tasks/ListData.xml")))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		// The regex works with or without a CDATA wrapper. DOTALL lets the template span several
		// lines, and the lazy group stops at the first closing tag.
		Matcher template = Pattern.compile("<CodeTemplate>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</CodeTemplate>", Pattern.DOTALL).matcher(ctm);
		assertTrue(template.find(), ctm);

		// A LinkedHashMap keeps the template first, then the option values that fill it.
		Map<String, Object> input = new LinkedHashMap<>();
		input.put("template", template.group(1));
		input.put("table", "sashelp.cars");
		input.put("obs", "5");
		String code = call(post("/sasexec/" + id + "/tasks/render"), input).get("code").asText();
		assertTrue(code.contains("proc print data=sashelp.cars(obs=5);"), code);
	}

	@Test
	void shippedTaskOpensFromItsCatalogUri() throws Exception {
		// Tomcat gives the web app's folder with a trailing separator
		http = new MockHttpSession(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()) {
			@Override
			public String getRealPath(String path) {
				// A trailing separator is appended only for "/", matching the comment above. Other
				// paths resolve as usual.
				return super.getRealPath(path) + ("/".equals(path) ? File.separator : "");
			}
		});
		// The test signs in again under this HTTP session, because signIn used a different one.
		id = JSON.readTree(mvc.perform(post("/sasexec/sessions").session(http).param("user", "studio").param("password", "studio"))
				.andReturn().getResponse().getContentAsString()).get("id").asText();
		// The URI is that of the first template listed in the shipped catalog file.
		String uri = JSON.readTree(new File("src/main/webapp/resources/sas/models/ctm.json.txt")).get("templatesData").get(0).get("uri").asText();
		// createCTM takes nine arguments and answers with XML that holds a TaskKey.
		Matcher key = Pattern.compile("<TaskKey>(\\w+)</TaskKey>").matcher(task("createCTM", uri, "9.4", "Linux", "", "", "", "", "EG_POST_71:test"));
		assertTrue(key.find());
		String code = task("generateSASCode", key.group(1), "false", "{}");
		assertTrue(code.contains("proc print data=sashelp.class(obs=10);"), code);
	}

	/**
	 * Builds an Invoke document naming TaskService and the method, with each argument XML-escaped.
	 * The document goes in the body as a JSON string, and the reply is unescaped so callers can
	 * match raw tags.
	 */
	private String task(String method, String... args) throws Exception {
		StringBuilder xml = new StringBuilder("<Invoke class=\"com.ralnoro.ep.sascoder.task.TaskService\" method=\"" + method + "\">");
		for (String arg : args)
			xml.append("<Arg>").append(StringEscapeUtils.escapeXml(arg)).append("</Arg>");
		return StringEscapeUtils.unescapeXml(mvc.perform(as(post("/sasexec/" + id + "/task")).content(JSON.writeValueAsString(xml + "</Invoke>")))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
	}

	@Test
	void myTaskIsCreatedReadRenamedAndDeleted() throws Exception {
		String tasks = "/sasexec/" + id + "/tasks";
		// Sends no body, so only the session header and the path pick the folder.
		assertEquals(2, call(get(tasks + "/Tasks"), null).get("children").size()); // the shipped catalog's two categories
		assertEquals("List Stored Processes", call(get(tasks + "/Utilities"), null).get("children").get(0).get("children").get(0).get("name").asText());
		// The MyTasks folder is put with a single item keyed ListCopy and named "List copy".
		call(put(tasks + "/MyTasks"), folder("MyTasks", "ListCopy", "TASK"));
		assertEquals("List copy", child(call(get(tasks + "/MyTasks"), null), "ListCopy").get("name").asText());

		// The rename addresses the item as folder-key, here MyTasks-ListCopy, and the reply is the
		// renamed item.
		JsonNode renamed = call(post(tasks), rename("List copy", "Listing", "MyTasks-ListCopy", "ListCopy"));
		assertEquals("Listing", renamed.get("name").asText());
		assertNotNull(child(call(get(tasks + "/MyTasks"), null), "Listing"));

		// A task delete answers with the deleted task's name as plain text.
		assertEquals("Listing", mvc.perform(as(delete(tasks + "/Listing"))).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
		assertEquals(null, child(call(get(tasks + "/MyTasks"), null), "Listing"));
	}

	@Test
	void mySnippetIsCreatedReadRenamedAndDeleted() throws Exception {
		String templates = "/sasexec/" + id + "/templates";
		call(put(templates + "/MySnippets"), folder("MySnippets", "PrintCopy", "CODE"));
		// The snippet tree is read from its root, "~", before the folder is read on its own.
		call(get(templates + "/~"), null);
		assertEquals("List copy", child(call(get(templates + "/MySnippets"), null), "PrintCopy").get("name").asText());

		call(post(templates), rename("List copy", "Listing", "MySnippets-PrintCopy", "PrintCopy"));
		// After the rename, the snippet's key is looked up as ListingKey rather than the old
		// PrintCopy.
		JsonNode snippet = child(call(get(templates + "/MySnippets"), null), "ListingKey");
		assertEquals("Listing", snippet.get("name").asText());

		// A snippet delete addresses the item as folder-key.
		mvc.perform(as(delete(templates + "/MySnippets-ListingKey"))).andExpect(status().isOk());
		call(get(templates + "/~"), null); // the client refreshes from the root
		assertEquals(null, child(call(get(templates + "/MySnippets"), null), "ListingKey"));
	}

	@Test
	void unknownTaskIdGetsTheCodesError() throws Exception {
		// An unknown task gives a 404, and the Exception header names the id that was asked for.
		MvcResult result = mvc.perform(as(delete("/sasexec/" + id + "/tasks/NoSuchTask"))).andExpect(status().isNotFound()).andReturn();
		assertTrue(result.getResponse().getHeader("Exception").contains("NoSuchTask"), result.getResponse().getHeader("Exception"));
	}

	@Test
	void adapterListsTheShippedTasks() throws Exception {
		// The adapter list is reached with only the HTTP session.
		JsonNode list = JSON.readTree(mvc.perform(get("/eg/tasks/list").session(http)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
		assertEquals(2, list.size());
		assertEquals("List Data", list.get(0).get("name").asText());
		assertEquals("Data", list.get(0).get("category").asText());
		assertEquals("ListData", list.get(0).get("guid").asText());
		assertTrue(list.get(1).get("taskURL").asText().endsWith("/resources/sas/models/tasks/OneWayFrequencies.xml"));
		// The icon and task URLs in the list must both be fetchable as given.
		mvc.perform(get(URI.create(list.get(0).get("iconURL").asText()))).andExpect(status().isOk());
		mvc.perform(get(URI.create(list.get(0).get("taskURL").asText()))).andExpect(status().isOk());
	}

	/** The adapter's version answer names the studio and its runtime, not the settings the program started with */
	@Test
	void adapterVersionCarriesNoStartSettings() throws Exception {
		JsonNode version = JSON.readTree(mvc.perform(get("/eg/version").session(http)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
		assertEquals("3.2", version.get("studio.version").asText());
		// The reply must not carry the password property or studio.baseDir.
		assertTrue(version.get("stub.iom.password") == null && version.get("studio.baseDir") == null);
	}

	/**
	 * Builds a folder body with one child. The child's name is always "List copy", and its uri is
	 * key.xml in the JVM temp folder.
	 */
	private static Map<String, Object> folder(String folder, String key, String type) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("key", key);
		item.put("name", "List copy");
		item.put("type", type);
		item.put("uri", new File(System.getProperty("java.io.tmpdir"), key + ".xml").getPath());
		item.put("isSelected", true);
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("id", folder);
		body.put("children", new Object[] { item });
		return body;
	}

	/**
	 * Builds a rename operation. itemId names the item, and key is its current key.
	 */
	private static Map<String, String> rename(String oldName, String newName, String itemId, String key) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put("operationName", "rename");
		map.put("oldName", oldName);
		map.put("newName", newName);
		map.put("itemId", itemId);
		map.put("key", key);
		return map;
	}

	/**
	 * path() yields an empty node when there are no children, so a folder without children returns
	 * null instead of throwing.
	 */
	private static JsonNode child(JsonNode folder, String key) {
		for (JsonNode c : folder.path("children"))
			if (key.equals(c.path("key").asText()))
				return c;
		return null;
	}
}
