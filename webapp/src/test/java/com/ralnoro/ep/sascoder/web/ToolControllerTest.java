/*
 * Each test signs in through the sessions endpoint and then posts an import description as JSON to
 * /tool/import/{id}/codegen, sending the same id in the RemoteSession-Id header. A CSV file
 * described as a WORK table must produce a FILENAME and PROC IMPORT program. An unrecognized
 * output type must come back as a 500 whose Exception header carries the message.
 */
package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The import tool's job over the shipped Spring XML: the client posts an import description for
 * its session and gets the program that imports the file.
 */
class ToolControllerTest extends WebContextTestSupport {

    static {
        // signIn posts these same values.
        System.setProperty("stub.iom.user", "studio");
        System.setProperty("stub.iom.password", "studio");
    }

    /** Signs in as the client does and returns the studio session's id. */
    private String signIn(MockHttpSession http) throws Exception {
        // The header is sent empty because the session does not exist yet.
        String body = mvc.perform(post("/sasexec/sessions").session(http).header("RemoteSession-Id", "")
            .param("user", "studio").param("password", "studio")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return new ObjectMapper().readTree(body).get("id").asText();
    }

    @Test
    void generatesImportCodeForACsvFile() throws Exception {
        // Each test uses its own HTTP session, so neither reuses the other's sign-in.
        MockHttpSession http = new MockHttpSession();
        String id = signIn(http);
        // The id appears both in the path and in the header.
        String code = mvc.perform(post("/tool/import/" + id + "/codegen").session(http)
                .header("RemoteSession-Id", id).contentType("application/json")
                .content("{\"outputType\":\"TABLE\",\"outputLocation\":\"WORK\",\"outputName\":\"CARS\","
                    + "\"fileName\":\"cars.csv\",\"fileType\":\"CSV\",\"filePath\":\"/data\","
                    + "\"generatedTimestamp\":\"today\",\"getnamesOption\":true}"))
            .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertTrue(code.contains("/* Source file: cars.csv */"), code);
        // The FILENAME path joins filePath and fileName with a "/": /data and cars.csv give
        // /data/cars.csv.
        assertTrue(code.contains("FILENAME REFFILE '/data/cars.csv';"), code);
        assertTrue(code.contains("PROC IMPORT DATAFILE=REFFILE"), code);
        // The output table is outputLocation.outputName, here WORK.CARS.
        assertTrue(code.contains("OUT=WORK.CARS"), code);
    }

    @Test
    void unknownOutputTypeIsReportedInTheExceptionHeader() throws Exception {
        MockHttpSession http = new MockHttpSession();
        String id = signIn(http);
        // CHART is not an accepted output type, so a 500 is expected.
        String exception = mvc.perform(post("/tool/import/" + id + "/codegen").session(http)
                .header("RemoteSession-Id", id).contentType("application/json")
                .content("{\"outputType\":\"CHART\",\"fileName\":\"cars.csv\",\"fileType\":\"CSV\"}"))
            .andExpect(status().is(500)).andReturn().getResponse().getHeader("Exception");
        // The header value is URL-encoded, so its spaces appear as %20.
        assertTrue(exception.contains("output%20type%20is%20not%20recognized"), exception);
    }
}
