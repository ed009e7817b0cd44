/*
 * Each test writes two CSV files into a fresh temporary folder, signs in, and assigns library
 * MYLIB to that folder. It then reads libraries, tables, columns, rows, SQL pages, distinct values
 * and completion lists through MockMvc. Every request goes through perform, which adds the one
 * HTTP session and the session id header. ok and notFound check the status and return the JSON
 * body or the Exception header, whose messages arrive URL-encoded with spaces as %20.
 */
package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Libraries, tables, rows and completion after sign-in: a library assigned to a folder of two CSV
 * files, read through the shipped controllers with the compute server stand-in's data service behind them.
 */
class LibrariesTablesSqlTest extends WebContextTestSupport {
	static {
		// Match the user and password the sign-in posts.
		System.setProperty("stub.iom.user", "studio");
		System.setProperty("stub.iom.password", "studio");
	}

	/**
	 * A new folder for each test, so the library always holds just the two CSV files.
	 */
	@TempDir
	Path folder;

	/**
	 * JUnit builds a new instance for each test, so each test signs in with a new HTTP session.
	 */
	private final MockHttpSession http = new MockHttpSession();
	/** The session id, sent in the header that names the client's session (empty before sign-in) */
	private String id = "";

	@BeforeEach
	void signInAndAssignLibrary() throws Exception {
		// cars holds 4 data rows with 3 distinct makes (Audi twice), and only Ford at 20000 is
		// under 25000. shoes holds 2 rows. The later assertions rest on these counts.
		Files.writeString(folder.resolve("cars.csv"), "MAKE,MODEL,PRICE\nAudi,A4,30000\nBMW,X5,50000\nAudi,Q7,60000\nFord,Focus,20000\n");
		Files.writeString(folder.resolve("shoes.csv"), "REGION,SALES\nAfrica,100\nAsia,200\n");
		// id is still empty here, so the sign-in goes out with an empty session header.
		id = ok(post("/sasexec/sessions").param("user", "studio").param("password", "studio")).get("id").asText();
		// The folder path is JSON-encoded so any backslash or quote in it stays valid inside the
		// body.
		ok(put("/sasexec/libdata/" + id + "/MYLIB").contentType("application/json")
				.content("{\"name\":\"MYLIB\",\"path\":" + new ObjectMapper().writeValueAsString(folder.toString()) + "}"));
	}

	@Test
	void assignedLibraryListsBothTables() throws Exception {
		// Tables are listed by upper-cased file name in the order CARS, SHOES.
		assertEquals(List.of("CARS", "SHOES"), names(ok(get("/sasexec/libdata/" + id + "/libraries~MYLIB")).get("children"), "name"));
		assertTrue(names(ok(get("/sasexec/libdata/" + id + "/libraries")).get("children"), "name").contains("MYLIB"));
		// A second assignment of MYLIB answers 404 with this message. After the delete, a second
		// delete reports the libref as not assigned.
		assertEquals("The%20library%20MYLIB%20is%20already%20assigned.",
				notFound(put("/sasexec/libdata/" + id + "/MYLIB").contentType("application/json").content("{\"name\":\"MYLIB\"}")));
		ok(delete("/sasexec/libdata/" + id + "/MYLIB").header("isLibrary", "true").header("name", "MYLIB"));
		assertEquals("ERROR:%20Libref%20MYLIB%20is%20not%20assigned.",
				notFound(delete("/sasexec/libdata/" + id + "/MYLIB").header("isLibrary", "true").header("name", "MYLIB")));
	}

	@Test
	void tableColumnsAndRowCount() throws Exception {
		// Columns come back in the CSV's order, MAKE is typed Char, and numRows counts the 4 data
		// rows without the header.
		JsonNode table = ok(get("/sasexec/sessions/" + id + "/tables/MYLIB/CARS"));
		assertEquals(List.of("MAKE", "MODEL", "PRICE"), names(table.get("columns"), "name"));
		assertEquals("Char", table.get("columns").get(0).get("type").asText());
		assertEquals(4, table.get("numRows").asInt());
		// A 4-part id: the libraries prefix, library, table and column.
		assertEquals("PRICE", ok(get("/sasexec/sessions/" + id + "/columns/libraries~MYLIB~CARS~PRICE")
				.param("returnExtendedAttributes", "true")).get("name").asText());
		// a 5-part column id ends with a separator, which is no part of the column name
		assertEquals("PRICE", ok(get("/sasexec/sessions/" + id + "/columns/session." + id + "~libraries~MYLIB~CARS~PRICE~")).get("name").asText());
		// GET with query parameters and POST with a form body must produce the same JSON.
		assertEquals(ok(get("/sasexec/sessions/" + id + "/tables/MYLIB/CARS").param("dataSetKey", "k").param("serverName", "")),
				ok(post("/sasexec/sessions/" + id + "/tables/MYLIB/CARS").content("dataSetKey=k")));
		// The row count answer is a bare number: 2 for shoes.
		assertEquals(2, ok(post("/sasexec/sessions/" + id + "/tableRows/MYLIB/SHOES").content("serverName=")).asInt());
		// A missing library and a missing member each give 404 with the message shown.
		assertEquals("ERROR:%20Libref%20NOLIB%20is%20not%20assigned.", notFound(get("/sasexec/sessions/" + id + "/tables/NOLIB")));
		assertEquals("ERROR:%20File%20MYLIB.NOPE.DATA%20does%20not%20exist.", notFound(get("/sasexec/sessions/" + id + "/tables/MYLIB/NOPE")));
	}

	@Test
	void sqlPagesRowsAndListsDistinctValues() throws Exception {
		// firstobs is 1-based, so firstobs 2 with numobs 2 returns data rows 2 and 3: BMW X5 and
		// Audi Q7.
		JsonNode page = ok(post("/sasexec/sessions/" + id + "/sql").param("firstobs", "2").param("numobs", "2")
				.content("select MAKE, MODEL from MYLIB.CARS"));
		assertEquals("[[\"BMW\",\"X5\"],[\"Audi\",\"Q7\"]]", page.get("rows").toString());
		// numobs 0 still returns every distinct make, sorted. totalRowCount counts the 3 distinct
		// values, not the 4 rows.
		JsonNode distinct = ok(post("/sasexec/sessions/" + id + "/sqldistinct/").param("firstobs", "1").param("numobs", "0")
				.content("libref=MYLIB&member=CARS&column=MAKE&type=character"));
		assertEquals(List.of("Audi", "BMW", "Ford"), names(distinct.get("rows"), null));
		assertEquals(3, distinct.get("totalRowCount").asInt());
		// The where clause passes as a parameter, and only Ford passes it; the rows carry every
		// column of CARS.
		assertEquals("[[\"Ford\",\"Focus\",\"20000\"]]", ok(get("/sasexec/sessions/" + id + "/queries/MYLIB.CARS")
				.param("where", "where PRICE < 25000")).get("rows").toString());
	}

	@Test
	void distinctValuesWithoutFirstRowListsAll() throws Exception {
		// Without firstobs and numobs the answer matches the paged call above.
		JsonNode distinct = ok(post("/sasexec/sessions/" + id + "/sqldistinct/").content("libref=MYLIB&member=CARS&column=MAKE&type=character"));
		assertEquals(List.of("Audi", "BMW", "Ford"), names(distinct.get("rows"), null));
		assertEquals(3, distinct.get("totalRowCount").asInt());
	}

	@Test
	void completionListsLibrariesAndMembers() throws Exception {
		// Completion offers MYLIB along with SASHELP and WORK, and completion of MYLIB lists its
		// two tables.
		assertTrue(names(ok(get("/sasexec/sessions/" + id + "/complete")), "name").containsAll(List.of("MYLIB", "SASHELP", "WORK")));
		assertEquals(List.of("CARS", "SHOES"), names(ok(get("/sasexec/sessions/" + id + "/complete/MYLIB")), "name"));
	}

	@Test
	void queryBuilderGeneratesCodeFromPostedModel() throws Exception {
		// One table, one selected column and output TABLE WORK.CHEAP. The code wraps the CREATE
		// TABLE between a drop and an open macro call. The empty alias leads to CARS being used as
		// the table's alias.
		MockHttpServletResponse response = perform(post("/query/" + id + "/codegen").contentType("application/json").content(
				"{\"distinct\":false,\"outputType\":\"TABLE\",\"outputLibrefName\":\"WORK\",\"outputTableName\":\"CHEAP\","
						+ "\"tableList\":[{\"id\":\"a\",\"libref\":\"MYLIB\",\"name\":\"CARS\",\"alias\":\"\",\"columnList\":"
						+ "[{\"name\":\"MAKE\",\"type\":\"Char\"},{\"name\":\"PRICE\",\"type\":\"Numeric\"}]}],"
						+ "\"selectList\":[{\"tableId\":\"a\",\"name\":\"MAKE\",\"alias\":\"\",\"aggregate\":\"\",\"expression\":\"\"}],"
						+ "\"sortList\":[],\"groupList\":[],\"joinList\":[],\"filterList\":[]}"));
		String code = response.getContentAsString();
		assertEquals(200, response.getStatus(), response.getHeader("Exception"));
		assertTrue(code.startsWith("%web_drop_table(WORK.CHEAP);"), code);
		assertTrue(code.contains("CREATE TABLE WORK.CHEAP AS\n   SELECT CARS.MAKE\n      FROM MYLIB.CARS CARS;"), code);
		assertTrue(code.endsWith("%web_open_table(WORK.CHEAP);"), code);
	}

	/** Performs the request in the signed-in session and returns its JSON answer, which must be 200. */
	private JsonNode ok(MockHttpServletRequestBuilder request) throws Exception {
		// The Exception header is the assertion message, so a failure shows the server's reason.
		MockHttpServletResponse response = perform(request);
		assertEquals(200, response.getStatus(), response.getHeader("Exception"));
		return json(response.getContentAsString());
	}

	/** Performs the request in the signed-in session and returns the error it reports, which must come with a 404. */
	private String notFound(MockHttpServletRequestBuilder request) throws Exception {
		MockHttpServletResponse response = perform(request);
		assertEquals(404, response.getStatus());
		return response.getHeader("Exception");
	}

	/**
	 * Adds the shared HTTP session and the current id to the request; no status check is done
	 * here.
	 */
	private MockHttpServletResponse perform(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request.session(http).header("RemoteSession-Id", id)).andReturn().getResponse();
	}

	/** The given field of each element (or each row's first value when field is null). */
	private static List<String> names(JsonNode array, String field) {
		// With field null each element is a row array, and its first value is taken.
		List<String> names = new ArrayList<>();
		array.forEach(node -> names.add(field == null ? node.get(0).asText() : node.get(field).asText()));
		return names;
	}

	private static JsonNode json(String body) throws Exception {
		return new ObjectMapper().readTree(body);
	}
}
