/*
 * Tests the workspace, tree, file-reference, FTP-reference, search and project-conversion
 * endpoints against real files under the user's home or in temporary folders. signIn makes a
 * session before each test and sets ws, the workspace base URL, and call adds the mock session and
 * session header to any request. Paths in URLs are either double-encoded with enc, so "/" reaches
 * the controller still encoded once, or written with ~ps~. Requests carrying %252F are built with
 * URI.create so MockMvc does not encode the percent sign again. folderWithTwoFiles records its
 * folder in dir, which removeFolder deletes after each test.
 */
package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.sasstudio.tools.egp.components.DataDescriptor;
import com.ralnoro.sasstudio.tools.egp.components.ExternalFile;
import com.ralnoro.sasstudio.tools.egp.components.FieldInfoData;
import com.ralnoro.sasstudio.tools.egp.components.elements.ImportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToFileElement;
import com.ralnoro.sasstudio.tools.egp.utilities.CodeGenerator;
import com.ralnoro.sasstudio.tools.egp.utilities.EGProcessFlowExtractor;
import com.ralnoro.sasstudio.tools.pfd.components.CodeStep;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Files and folders after sign-in: WorkspaceController and the tree, file reference, search and
 * project-file controllers, with the compute server stand-in's file service on this machine's file
 * system behind them. The client sends file paths encoded twice ("/" as %252F).
 */
class WorkspaceTest extends WebContextTestSupport {
	static {
		// Set when the class is loaded; every sign-in below sends this pair.
		System.setProperty("stub.iom.user", "studio");
		System.setProperty("stub.iom.password", "studio");
	}

	/**
	 * One mock session per test instance, so each test's sign-in and calls share it.
	 */
	private final MockHttpSession http = new MockHttpSession();
	/**
	 * Session id from the latest sign-in, sent by call in the header.
	 */
	private String id;
	/**
	 * Workspace base URL; it ends with a slash, so names and encoded paths are appended directly.
	 */
	private String ws;
	/**
	 * Last folder made under home; null means removeFolder has nothing to delete.
	 */
	private String dir;

	@BeforeEach
	void signIn() throws Exception {
		String session = mvc.perform(post("/sasexec/sessions").session(http).header("RemoteSession-Id", "")
				.param("user", "studio").param("password", "studio")).andExpect(status().isOk()).andReturn().getResponse()
				.getContentAsString();
		id = new ObjectMapper().readTree(session).get("id").asText();
		ws = "/sasexec/sessions/" + id + "/workspace/";
	}

	private ResultActions call(MockHttpServletRequestBuilder request) throws Exception {
		// No status check here; each caller states the status it expects.
		return mvc.perform(request.session(http).header("RemoteSession-Id", id));
	}

	private static String enc(String path) {
		// Double-encodes each slash: /home/u/a.sas becomes %252Fhome%252Fu%252Fa.sas, which one
		// decoding on the way in turns into %2Fhome%2Fu%2Fa.sas.
		return path.replace("/", "%252F");
	}

	/** Makes a folder in the user's home and two files in it through the workspace, as the client does */
	private String folderWithTwoFiles() throws Exception {
		// nanoTime makes the folder name unique, so leftovers from another run do not clash.
		String name = "workspace-" + System.nanoTime();
		dir = new File(System.getProperty("user.home"), name).getPath();
		// A bare name with content type text/folder creates the folder inside the home folder; the
		// two files are then posted under their full encoded path.
		call(post(ws + name).contentType("text/folder")).andExpect(status().isOk());
		call(post(URI.create(ws + enc(dir + "/a.sas"))).contentType("text/plain").content("data a; run;")).andExpect(status().isOk());
		call(post(URI.create(ws + enc(dir + "/b.txt"))).contentType("text/plain").content("b")).andExpect(status().isOk());
		return dir;
	}

	@AfterEach
	void removeFolder() {
		// Also runs after a failed test, so the folder does not stay in the home folder.
		if (dir != null)
			FileSystemUtils.deleteRecursively(new File(dir));
	}

	@Test
	void folderAndFilesThroughWorkspace() throws Exception {
		String dir = folderWithTwoFiles();
		// Listing a folder returns text that names its files.
		String listing = call(get(URI.create(ws + enc(dir)))).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		assertTrue(listing.contains("a.sas") && listing.contains("b.txt"), listing);
		assertEquals("data a; run;", call(get(URI.create(ws + enc(dir + "/a.sas")))).andExpect(status().isOk()).andReturn()
				.getResponse().getContentAsString());

		// check takes the plain, unencoded path as folderShortcutPath: true for the folder, false
		// for a file that does not exist.
		assertEquals("true", call(get(ws + "check/x").param("folderShortcutPath", dir)).andReturn().getResponse().getContentAsString());
		assertEquals("false", call(get(ws + "check/x").param("folderShortcutPath", dir + "/none.sas")).andReturn().getResponse().getContentAsString());
		// The reply is milliseconds and must equal File.lastModified of the same file.
		long modified = Long.parseLong(call(get(URI.create(ws + "modified/" + enc(dir + "/a.sas")))).andReturn().getResponse().getContentAsString());
		assertEquals(new File(dir, "a.sas").lastModified(), modified);
		// fileExits takes the plain path as filePath.
		assertEquals("true", call(get(ws + "fileExits").param("filePath", dir + "/a.sas")).andReturn().getResponse().getContentAsString());

		// Rename takes the path with ~ps~ and the new name as newName; afterwards only c.sas
		// exists.
		call(put(ws + dir.replace("/", "~ps~") + "~ps~a.sas").param("newName", "c.sas")).andExpect(status().isOk());
		assertTrue(new File(dir, "c.sas").isFile());
		assertFalse(new File(dir, "a.sas").exists());

		// Deletes both files, then the now empty folder, and checks the folder is gone.
		call(delete(URI.create(ws + enc(dir + "/c.sas")))).andExpect(status().isOk());
		call(delete(URI.create(ws + enc(dir + "/b.txt")))).andExpect(status().isOk());
		call(delete(URI.create(ws + enc(dir)))).andExpect(status().isOk());
		assertFalse(new File(dir).exists());
	}

	@Test
	void typeTagIsNotPartOfTheName() throws Exception {
		String name = "workspace-" + System.nanoTime();
		dir = new File(System.getProperty("user.home"), name).getPath();
		// With the ~type~folder suffix, the folder on disk must carry the bare name; the failure
		// message lists the home folder's entries.
		call(post(ws + name + "~type~folder").contentType("text/folder")).andExpect(status().isOk());
		assertTrue(new File(dir).isDirectory(), String.join(",", new File(dir).getParentFile().list()));
	}

	@Test
	void treeShowsTheFiles() throws Exception {
		String dir = folderWithTwoFiles();
		// The tree route takes the ~ps~ path right after the session id, without the noChildren
		// prefix.
		String tree = call(get("/sasexec/" + id + "/" + dir.replace("/", "~ps~"))).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		assertTrue(tree.contains("a.sas") && tree.contains("b.txt"), tree);
	}

	@Test
	void filerefListsItsFile() throws Exception {
		String dir = folderWithTwoFiles();
		// Swaps the last segment: .../workspace/ becomes .../filerefs/.
		String filerefs = ws.replace("workspace/", "filerefs/");
		// Defines TESTREF for a.sas with method DISK and an empty serverName; root must then list
		// the name and the path, and the reference is removed at the end.
		call(post(filerefs + "new/TESTREF").param("path", dir + "/a.sas").param("method", "DISK").param("serverName", "")).andExpect(status().isOk());
		String refs = call(get(filerefs + "root")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		assertTrue(refs.contains("TESTREF") && refs.contains(dir + "/a.sas"), refs);
		call(delete(filerefs + "TESTREF")).andExpect(status().isOk());
	}

	@Test
	void filerefNameWithAnAccentIsRefused() throws Exception {
		String dir = folderWithTwoFiles();
		String filerefs = ws.replace("workspace/", "filerefs/");
		// Sent through URI.create so %C9 reaches the server as is; the reply is 404 and the
		// Exception header carries the message percent-encoded.
		call(post(URI.create(filerefs + "new/%C9TAT")).param("path", dir + "/a.sas").param("method", "DISK").param("serverName", ""))
				.andExpect(status().isNotFound()).andExpect(header().string("Exception", "Invalid%20File%20Reference%20name"));
	}

	/** The search itself is the server's search macro; this stand-in runs no code, so only the submission is seen */
	@Test
	void searchIsSubmitted() throws Exception {
		String dir = folderWithTwoFiles();
		// Replacing workspace/ with search gives .../sessions/{id}/search; the folder to search
		// goes in the body and the term as searchstr, and the reply only needs a submissionUuid.
		String found = call(post(ws.replace("workspace/", "search")).param("searchstr", "data").contentType("text/plain").content(dir))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		assertTrue(found.contains("submissionUuid"), found);
	}

	/** A project file as the desktop client writes it: a zip holding project.xml with the project and one process flow */
	private static final String PROJECT = "<ProjectCollection EGVersion=\"8.1\"><Element><Label>Test Project</Label><ModifiedByEGID>1</ModifiedByEGID>"
			+ "<ModifiedBy>studio</ModifiedBy><InputIDs></InputIDs><ModifiedByEGVer>8.1</ModifiedByEGVer><HasSerializationError>False</HasSerializationError>"
			+ "</Element><Elements><Element Type=\"SAS.EG.ProjectElements.PFD\"><Element><Label>Flow 1</Label><ID>PFD-1</ID><Container>PROJECT</Container>"
			+ "</Element><ContainerElement><ContainerType>0</ContainerType></ContainerElement><PFD></PFD></Element></Elements></ProjectCollection>";

	@Test
	void projectFileBecomesAFlow() throws Exception {
		// A temporary zip with one entry, project.xml; closing the stream in try-with-resources
		// completes the zip before it is posted.
		File egp = File.createTempFile("project", ".egp");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(egp))) {
			zip.putNextEntry(new ZipEntry("project.xml"));
			zip.write(PROJECT.getBytes(StandardCharsets.UTF_8));
		}
		// The body names the file by path, so the server reads it from disk; the file is deleted
		// once the reply is in.
		String result = call(post(ws + "extractCpf").contentType("application/json").content("{\"egpFile\":\"" + egp.getPath() + "\"}"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		egp.delete();
		JsonNode json = new ObjectMapper().readTree(result);
		assertTrue(json.get("converted").asBoolean(), result);
		// cpfContents is itself a JSON string, parsed a second time to read the project name.
		assertEquals("Test Project", new ObjectMapper().readTree(json.get("cpfContents").asText()).get("name").asText(), result);
	}

	/** A flow of one program node, saved with a serialization error, whose program is kept in the project file and runs without the wrapper code */
	private static final String PROGRAM_PROJECT = PROJECT.replace("<PFD></PFD>", "<PFD><Process><Element><ID>CT-1</ID></Element></Process></PFD>")
			.replace("</Elements>", "<Element Type=\"SAS.EG.ProjectElements.CodeTask\"><Element><Label>Program</Label><Type>TASK</Type><ID>CT-1</ID>"
			+ "<Container>PFD-1</Container><HasSerializationError>True</HasSerializationError><InputIDs></InputIDs></Element><SubmitableElement>"
			+ "<Server>Local</Server><HASERROR>False</HASERROR><HASWARNING>False</HASWARNING><Parameters></Parameters>"
			+ "<UseProjectSubmitOptions>True</UseProjectSubmitOptions><SubmitToGrid>False</SubmitToGrid><QueueSubmitsForServer>True</QueueSubmitsForServer>"
			+ "</SubmitableElement><CodeTask><IncludeWrapper>False</IncludeWrapper><Embedded>True</Embedded><DNA></DNA></CodeTask></Element></Elements>"
			+ "<External_Objects><ProcessFlowControlState><TaskGraphic><Type>Task</Type><Id>TG-1</Id><PosX>10</PosX><PosY>20</PosY><Visible>True</Visible>"
			+ "<Fill>True</Fill><Border>True</Border><AutoSize>False</AutoSize><Removable>True</Removable><Child>False</Child><Selected>False</Selected>"
			+ "<Label>Program</Label><Rotation>0</Rotation><LineWidth>1</LineWidth><Element>CT-1</Element><Width>50</Width><Height>50</Height>"
			+ "</TaskGraphic></ProcessFlowControlState></External_Objects>");

	@Test
	void programNodeKeepsItsWrapperAndErrorFlags() throws Exception {
		File egp = File.createTempFile("project", ".egp");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(egp))) {
			zip.putNextEntry(new ZipEntry("project.xml"));
			zip.write(PROGRAM_PROJECT.getBytes(StandardCharsets.UTF_8));
			// The program code sits in a zip entry under the node's ID, CT-1, matching the
			// CodeTask element.
			zip.putNextEntry(new ZipEntry("CT-1/code.sas"));
			zip.write("data a; run;".getBytes(StandardCharsets.UTF_8));
		}
		String result = call(post(ws + "extractCpf").contentType("application/json").content("{\"egpFile\":\"" + egp.getPath() + "\"}"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		egp.delete();
		// The first node's element must keep HasSerializationError True and IncludeWrapper False
		// from project.xml.
		JsonNode program = new ObjectMapper().readTree(result).get("conversionInfo").get("nodeConversionInformation").get(0).get("element");
		assertTrue(program.get("hasSerializationError").asBoolean(), result);
		assertFalse(program.get("includeWrapper").asBoolean(), result);
	}

	/** A project's import of a delimited text file (DelimitedNotFixed true) becomes a step reading the fields by the delimiter */
	@Test
	void delimitedTextImportReadsByTheDelimiter() throws Exception {
		File egp = File.createTempFile("project", ".egp");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(egp))) {
			zip.putNextEntry(new ZipEntry("project.xml"));
			zip.write(PROJECT.getBytes(StandardCharsets.UTF_8));
		}
		// the conversion runs inside a request of the signed-in client
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(http);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		// The project file is deleted right after the extractor is built; the steps below work on
		// the extractor's project object.
		EGProcessFlowExtractor extractor = new EGProcessFlowExtractor(egp.getPath(), SessionManager.getSessionManager().getSession(id), false);
		egp.delete();
		extractor.clearLocalFiles();
		// External file EF-1 carries its full path in the raw DNA text, and the shortcut refers to
		// it by that key.
		ExternalFile file = new ExternalFile();
		file.getDna().setRaw("<FullPath>/data/sales.csv</FullPath>");
		// HashMap gives a mutable map in place of the immutable Map.of.
		extractor.getEgp().setExternalFileList(new HashMap<>(Map.of("EF-1", file)));
		ShortCutToFileElement shortcut = new ShortCutToFileElement();
		shortcut.setShortcutParent("EF-1");
		ImportTaskElement task = new ImportTaskElement();
		task.setLabel("Import sales");
		task.setSourceType("TextFile");
		task.setMaxRecordLength(256);
		task.setUserSourceFileEncodingOverride("0");
		task.setLocalSourceFileEncoding("1252");
		// Delimited reading; the delimiter is an XML character reference whose hex digits 2C must
		// reappear in the generated DLM='2C'x.
		task.getTextInfo().setDelimitedNotFixed(true);
		task.getTextInfo().setDelimiter("&#x2C;");
		// One character field of length 8 with source informat $CHAR8., the input checked in the
		// generated code.
		FieldInfoData field = new FieldInfoData();
		field.setName("region");
		field.setDataType("String");
		field.setLength(8);
		field.setLabel("Region");
		field.setFormat("$8.");
		field.setInformat("$8.");
		field.setSrcInformat("$CHAR8.");
		field.setLocation(1);
		field.setIncludeInOutput(true);
		task.getFieldInfoData().add(field);
		DataDescriptor out = new DataDescriptor();
		out.setLibraryName("WORK");
		out.setMember("SALES");
		// The import's output data set is WORK.SALES.
		task.setExpectedOutputDataList(new Vector<>(List.of(out)));
		CodeStep step = new CodeStep();
		// True when code was generated; the code is stored in the step's parameters.
		assertTrue(CodeGenerator.generateImportExternalFileCode(extractor, shortcut, task, step));
		String code = step.getParameters().getCode();
		// Expects the hex delimiter, DSD and the field read with a colon modifier and $CHAR8.;
		// TRUNCOVER must be absent.
		assertTrue(code.contains("DLM='2C'x") && code.contains("DSD") && code.contains("region                  : $CHAR8."), code);
		assertFalse(code.contains("TRUNCOVER"), code);
	}

	@Test
	void ftpReferenceFetchesAFile() throws Exception {
		File home = Files.createTempDirectory("ftphome").toFile();
		Files.writeString(new File(home, "a.txt").toPath(), "hello ftp");
		// Embedded FTP server on loopback, with one user whose home is the temporary folder
		// holding a.txt.
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the OS pick a free port; the real one is read after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("pw");
		user.setHomeDirectory(home.getPath());
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			// The listener reports the bound port only once the server has started.
			int port = factory.getListener("default").getPort();
			// Base URL .../sessions/{id}/ftprefs, without a trailing slash.
			String ftp = ws.replace("workspace/", "ftprefs");
			// Defines FTP reference TESTFTP with host:port, root path and the server user's
			// credentials.
			String ref = call(post(ftp + "/TESTFTP/FTP").param("user", "tester").param("password", "pw")
					.param("host", "127.0.0.1:" + port).param("path", "/")).andExpect(status().isOk())
					.andReturn().getResponse().getContentAsString();
			assertTrue(ref.contains("TESTFTP"), ref);
			// the client keeps its FTP shortcuts in the studio data folder's preferences, where the session loads them from
			String prefs = System.getProperty("user.home") + "/.sasstudio/preferences";
			// Creates .sasstudio/preferences inside the home folder, again from a relative name.
			call(post(ws + ".sasstudio/preferences").contentType("text/folder")).andExpect(status().isOk());
			// The shortcut list is a JSON array of one string whose fields are joined by ~ps~:
			// name, type, host:port, path, user, password and a last field k.
			call(post(URI.create(ws + enc(prefs + "/SWE.ftpShortcuts.key"))).contentType("application/octet-stream")
					.content("[\"TESTFTP~ps~FTP~ps~127.0.0.1:" + port + "~ps~/~ps~tester~ps~pw~ps~k\"]")).andExpect(status().isOk());
			// Fetches a.txt over FTP through the TESTFTP reference and compares its text.
			assertEquals("hello ftp", call(get(ftp + "/filecontent/TESTFTP/a.txt")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
		} finally {
			// Removes only the shortcuts file, and stops the server even when an assertion failed.
			new File(System.getProperty("user.home"), ".sasstudio/preferences/SWE.ftpShortcuts.key").delete();
			server.stop();
		}
	}

	@Test
	void missingFileIsNotFound() throws Exception {
		// Deleting a file that does not exist answers 404 with an Exception header.
		call(delete(URI.create(ws + enc(System.getProperty("user.home") + "/workspace-missing.sas"))))
				.andExpect(status().isNotFound()).andExpect(header().exists("Exception"));
	}
}
