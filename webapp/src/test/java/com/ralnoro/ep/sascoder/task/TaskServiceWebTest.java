/*
 * Drives TaskService through the web layer. It signs in, then posts XML Invoke messages that name
 * a TaskService method and its arguments, and reads back the XML reply. The task key returned by
 * createCTMFromRawXML ties the later setParm and generateSASCode calls to the same model, so the
 * three calls must run in that order within one signed-in session.
 */
package com.ralnoro.ep.sascoder.task;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.web.WebContextTestSupport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * A task as the program joins it: after sign-in, TaskController hands each call to the
 * signed-in session's TaskService, which builds the task model and generates its code.
 */
class TaskServiceWebTest extends WebContextTestSupport {
	static {
		// Set once when the class loads, before any test runs; they match the user and password
		// the sign-in below posts.
		System.setProperty("stub.iom.user", "studio");
		System.setProperty("stub.iom.password", "studio");
	}

	private static final String CTM = "<Task><Registration><Version>1.0</Version></Registration>"
	    + "<Metadata><Options><Option name=\"who\" inputType=\"inputtext\" defaultValue=\"world\">Who</Option>"
	    + "</Options></Metadata><CodeTemplate><![CDATA[%put hello $who;]]></CodeTemplate></Task>";

	private final MockHttpSession httpSession = new MockHttpSession();
	private String sessionId;

	/**
	 * Each argument is XML-escaped into an Arg element so the task markup passes as text. The
	 * whole Invoke string is then JSON-encoded as one string literal. The reply is unescaped so
	 * the assertions can match plain code. The session id goes in both the path and the
	 * RemoteSession-Id header.
	 */
	private String call(String method, String... args) throws Exception {
		StringBuilder xml = new StringBuilder("<Invoke class=\"" + TaskService.class.getName() + "\" method=\"" + method + "\">");
		for (String arg : args)
			xml.append("<Arg>").append(StringEscapeUtils.escapeXml(arg)).append("</Arg>");
		xml.append("</Invoke>");
		String body = new ObjectMapper().writeValueAsString(xml.toString());
		return StringEscapeUtils.unescapeXml(mvc.perform(post("/sasexec/" + sessionId + "/task").session(httpSession)
		    .header("RemoteSession-Id", sessionId).content(body)).andExpect(status().isOk())
		    .andReturn().getResponse().getContentAsString());
	}

	@Test
	void taskCodeIsGeneratedFromTheSetValues() throws Exception {
		// Signs in with an empty session header, and the JSON reply's id names the new session.
		String session = mvc.perform(post("/sasexec/sessions").session(httpSession).header("RemoteSession-Id", "")
		    .param("user", "studio")
		    .param("password", "studio")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		sessionId = new ObjectMapper().readTree(session).get("id").asText();

		// The key is the word characters inside TaskKey; find fails and the assertion stops the
		// run if the reply carries none.
		Matcher key = Pattern.compile("<TaskKey>(\\w+)</TaskKey>")
		    .matcher(call("createCTMFromRawXML", CTM, "9.4", "Linux", "", "", "EG_POST_71:test"));
		assertTrue(key.find());
		call("setParm", key.group(1), "who", "studio", "{}");
		String code = call("generateSASCode", key.group(1), "false", "{}");
		assertTrue(code.contains("%put hello studio;"), code);
	}
}
