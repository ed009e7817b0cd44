package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SecureString;

import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The import tool's job over the shipped Spring XML: the client posts an import description for
 * its session and gets the program that imports the file.
 */
class ToolControllerTest {
    private static XmlWebApplicationContext root;
    private static XmlWebApplicationContext web;
    private static MockMvc mvc;

    @BeforeAll
    static void startWebContexts() {
        MockServletContext servletContext = new MockServletContext("file:src/main/webapp", new FileSystemResourceLoader());
        root = new XmlWebApplicationContext();
        root.setServletContext(servletContext);
        root.setConfigLocation("/WEB-INF/spring-config/platform-integrated.xml");
        root.refresh();
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
        web = new XmlWebApplicationContext();
        web.setServletContext(servletContext);
        web.setParent(root);
        web.setConfigLocation("/WEB-INF/spring-config/coderServlet/servlet-context.xml");
        web.refresh();
        mvc = MockMvcBuilders.webAppContextSetup(web).build();
    }

    @AfterAll
    static void stopWebContexts() {
        web.close();
        root.close();
    }

    /** A studio session of the user, bound to the given HTTP session. */
    private static RestSession session(MockHttpSession http) throws Exception {
        RestSession session = new RestSession("http://localhost/sasexec/sessions", http.getId(), "studio",
            new SecureString("studio".toCharArray()));
        session.configureLocale(Locale.ENGLISH);
        SessionManager.getSessionManager().setSession(session);
        return session;
    }

    @Test
    void generatesImportCodeForACsvFile() throws Exception {
        MockHttpSession http = new MockHttpSession();
        RestSession session = session(http);
        String code = mvc.perform(post("/tool/import/" + session.getId() + "/codegen").session(http)
                .header("RemoteSession-Id", session.getId()).contentType("application/json")
                .content("{\"outputType\":\"TABLE\",\"outputLocation\":\"WORK\",\"outputName\":\"CARS\","
                    + "\"fileName\":\"cars.csv\",\"fileType\":\"CSV\",\"filePath\":\"/data\","
                    + "\"generatedTimestamp\":\"today\",\"getnamesOption\":true}"))
            .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertTrue(code.contains("/* Source file: cars.csv */"), code);
        assertTrue(code.contains("FILENAME REFFILE '/data/cars.csv';"), code);
        assertTrue(code.contains("PROC IMPORT DATAFILE=REFFILE"), code);
        assertTrue(code.contains("OUT=WORK.CARS"), code);
    }

    @Test
    void unknownOutputTypeIsReportedInTheExceptionHeader() throws Exception {
        MockHttpSession http = new MockHttpSession();
        RestSession session = session(http);
        String exception = mvc.perform(post("/tool/import/" + session.getId() + "/codegen").session(http)
                .header("RemoteSession-Id", session.getId()).contentType("application/json")
                .content("{\"outputType\":\"CHART\",\"fileName\":\"cars.csv\",\"fileType\":\"CSV\"}"))
            .andExpect(status().is(500)).andReturn().getResponse().getHeader("Exception");
        assertTrue(exception.contains("output%20type%20is%20not%20recognized"), exception);
    }
}
