/*
 * Drives the metadata endpoints through MockMvc, signed in as studio before each test. signIn
 * registers the test's root context with ContextLoader, adds the Shared Data folder and its Sales
 * Report stored process on first use, and posts a sign-in. Its returned id and HTTP session are
 * attached to every later request by the as helper. leave undoes the ContextLoader registration
 * after each test.
 */
package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.publicobjects.reportdocument.ReportDocumentInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.MetadataObject;
import com.ralnoro.services.information.metadata.MetadataServer;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.context.ContextLoader;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Metadata on the web infrastructure platform (webdms.platform=wip), whose sign-in gives the session the
 * platform user's context: STPController converts a stored process the metadata server holds to a task, and
 * BIPTreeController lists the server's folders.
 */
@ContextHierarchy(@ContextConfiguration(name = "root", locations = "file:src/main/webapp/WEB-INF/spring-config/platform-wip.xml", inheritLocations = false))
class MetadataTest extends WebContextTestSupport {
	static {
		// These are set in a static block so they are in place before any sign-in; every sign-in
		// here posts this same studio/studio pair.
		System.setProperty("stub.iom.user", "studio");
		System.setProperty("stub.iom.password", "studio");
	}

	private static final ObjectMapper JSON = new ObjectMapper();
	private MockHttpSession http;
	private String id;
	/**
	 * Static, so the folder and stored process are added once for the class although signIn runs
	 * before every test; tests address it by its repository id.
	 */
	private static MetadataInterface salesReport;

	@BeforeEach
	void signIn() throws Exception {
		// the platform's code finds the root context through ContextLoader, as PlatformInitializer loads it
		new ContextLoader((org.springframework.web.context.WebApplicationContext) context.getParent()).initWebApplicationContext(new MockServletContext());
		if (salesReport == null) {
			// The folder sits directly under the metadata root, so the stored process's path is
			// /Shared Data/Sales Report, as the converted task shows.
			FolderInterface shared = (FolderInterface) context.getBean(MetadataServer.class).getRootFolder().addNewItem("Shared Data", "Folder");
			salesReport = shared.addNewItem("Sales Report", "StoredProcess");
		}
		http = new MockHttpSession(context.getServletContext());
		// The sign-in reply is JSON whose id names the remote session.
		id = JSON.readTree(mvc.perform(post("/sasexec/sessions").session(http).param("user", "studio").param("password", "studio"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString()).get("id").asText();
	}

	@AfterEach
	void leave() {
		// A new ContextLoader holds no context of its own, so this only clears the lookup that
		// signIn registered and leaves the shared test context open for the next test.
		new ContextLoader().closeWebApplicationContext(new MockServletContext());
	}

	/**
	 * Requests after sign-in need both the HTTP session and the RemoteSession-Id header; this adds
	 * both to a builder.
	 */
	private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
		return request.session(http).header("RemoteSession-Id", id);
	}

	@Test
	void signInNeedsAnAccessActionWhereTheServerDefinesActions() throws Exception {
		FolderInterface root = context.getBean(MetadataServer.class).getRootFolder();
		// Once the server defines an ApplicationAction, sign-in needs AccessSASStudio among the
		// actions; RunReports alone must be refused.
		ReportDocumentInterface other = (ReportDocumentInterface) root.addNewItem("RunReports", "ApplicationAction");
		ReportDocumentInterface access = null;
		try {
			MockHttpServletResponse refused = mvc.perform(post("/sasexec/sessions").session(new MockHttpSession(context.getServletContext()))
					.param("user", "studio").param("password", "studio")).andExpect(status().isUnauthorized()).andReturn().getResponse();
			// The refusal comes back as 401 with its reason in the Exception header.
			assertTrue(refused.getHeader("Exception").startsWith("You are not allowed"), refused.getHeader("Exception"));
			access = (ReportDocumentInterface) root.addNewItem("AccessSASStudio", "ApplicationAction");
			// A fresh sign-in with both actions defined succeeds; http and id are replaced so as()
			// uses this session.
			http = new MockHttpSession(context.getServletContext());
			id = JSON.readTree(mvc.perform(post("/sasexec/sessions").session(http).param("user", "studio").param("password", "studio"))
					.andExpect(status().isOk()).andReturn().getResponse().getContentAsString()).get("id").asText();
			// The actions endpoint lists every granted action by identifier, including the one
			// that gates sign-in.
			String actions = mvc.perform(as(get("/sasexec/" + id + "/directory/actions"))).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
			assertTrue(actions.contains("\"RunReports\"") && actions.contains("\"AccessSASStudio\""), actions);
		} finally {
			// Both actions are removed even on failure, since leaving either behind would change
			// how later tests' sign-ins are checked.
			other.delete();
			if (access != null)
				access.delete();
		}
	}

	@Test
	void storedProcessConvertsToATask() throws Exception {
		// The stored process is addressed by its repository id under the session id; ctmPayload in
		// the reply holds the task.
		JsonNode task = JSON.readTree(mvc.perform(as(get("/sasexec/stpconvert/" + id + "/" + salesReport.getReposId())))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
		String ctm = task.get("ctmPayload").asText();
		// The program path is the folder path plus the item name, quoted inside a proc stp
		// statement.
		assertTrue(ctm.contains("proc stp program = '/Shared Data/Sales Report' odsout=replay;"), ctm);
		assertTrue(ctm.contains("Sales Report"), ctm);
	}

	@Test
	void ampersandAndBracketsInNameAndDescriptionStayText() throws Exception {
		// A separate Reports folder keeps this item out of Shared Data, whose children other tests
		// read by index.
		FolderInterface shared = (FolderInterface) context.getBean(MetadataServer.class).getRootFolder().addNewItem("Reports", "Folder");
		MetadataObject report = (MetadataObject) shared.addNewItem("Sales & Returns", "StoredProcess");
		report.setDescription("Totals <by region>");
		String ctm = JSON.readTree(mvc.perform(as(get("/sasexec/stpconvert/" + id + "/" + report.getReposId())))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString()).get("ctmPayload").asText();
		// The payload parses as XML only if & and < were escaped, and XPath then returns the
		// original text, so name and description arrive as text, not markup.
		Document task = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(ctm)));
		assertEquals("Sales & Returns", XPathFactory.newInstance().newXPath().evaluate("/Task/Registration/Name", task));
		assertEquals("Totals <by region>", XPathFactory.newInstance().newXPath().evaluate("/Task/Registration/Description", task));
	}

	@Test
	void apostropheInStoredProcessPathIsDoubled() throws Exception {
		FolderInterface team = (FolderInterface) context.getBean(MetadataServer.class).getRootFolder().addNewItem("Team's Reports", "Folder");
		MetadataInterface report = team.addNewItem("Sales Report", "StoredProcess");
		String ctm = JSON.readTree(mvc.perform(as(get("/sasexec/stpconvert/" + id + "/" + report.getReposId())))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString()).get("ctmPayload").asText();
		// The path sits in a single-quoted literal, so the apostrophe in the folder name is
		// written twice.
		assertTrue(ctm.contains("proc stp program = '/Team''s Reports/Sales Report' odsout=replay;"), ctm);
	}

	@Test
	void treeListsTheFoldersTheServerHolds() throws Exception {
		JsonNode root = JSON.readTree(mvc.perform(as(get("/sasexec/" + id + "/biptree/_root_"))).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString());
		assertEquals("studio", root.get("children").get(0).get("name").asText()); // the user's home folder comes first
		// The folder is addressed by its name after ~ps~; the stored process added in signIn is
		// its first child.
		JsonNode folder = JSON.readTree(mvc.perform(as(get("/sasexec/" + id + "/biptree/~ps~Shared Data"))).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString());
		assertEquals(salesReport.getReposId(), folder.get("children").get(0).get("id").asText());
	}

	@Test
	void taskIsSavedToAFolderAndDeleted() throws Exception {
		String folder = "/sasexec/" + id + "/biptree/~ps~Shared Data";
		mvc.perform(as(post(folder + "/task")).contentType("application/json").content("{\"extension\":\"CTM\",\"name\":\"My Task\",\"ctmPayload\":\"<Task/>\"}"))
				.andExpect(status().isOk());
		// The saved task is read at index 1, with Sales Report still at index 0.
		JsonNode saved = JSON.readTree(mvc.perform(as(get(folder))).andReturn().getResponse().getContentAsString()).get("children").get(1);
		assertEquals("My Task", saved.get("name").asText());
		assertEquals("<Task/>", saved.get("ctmPayload").asText());
		// The task is addressed by appending ~ps~My Task to the folder's path; deleting it returns
		// Shared Data to holding only Sales Report.
		mvc.perform(as(delete(folder + "~ps~My Task"))).andExpect(status().isOk());
		assertFalse(mvc.perform(as(get(folder))).andReturn().getResponse().getContentAsString().contains("My Task"));
	}

	@Test
	void unknownStoredProcessIdIsNotFound() throws Exception {
		// No object in this test has this id; the 404's Exception header says it could not be
		// located.
		MockHttpServletResponse response = mvc.perform(as(get("/sasexec/stpconvert/" + id + "/A5000001.FFFFFFFF")))
				.andExpect(status().isNotFound()).andReturn().getResponse();
		assertTrue(response.getHeader("Exception").contains("located"), response.getHeader("Exception"));
	}

	@Test
	void storedProcessListIsTheServersOutput() throws Exception {
		// the stand-in runs no code, so the list file stays empty
		assertEquals("0", mvc.perform(as(get("/sasexc/stpconvert/" + id))).andExpect(status().isOk()).andReturn().getResponse().getHeader("NoOutputGenerated"));
	}
}
