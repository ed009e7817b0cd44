package com.ralnoro.ep.sascoder.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit.jupiter.SpringExtension;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Loads the web application as the program joins it: the platform XML as the root context and the
 * dispatcher XML as its child, over the shipped web content.
 */
@ExtendWith(SpringExtension.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
		// The names give the hierarchy: "root" is the parent and "dispatcher" the child, so
		// dispatcher beans can use platform beans but not the reverse. The file: locations resolve
		// against the working directory.
		@ContextConfiguration(name = "root", locations = "file:src/main/webapp/WEB-INF/spring-config/platform-integrated.xml"),
		@ContextConfiguration(name = "dispatcher", locations = "file:src/main/webapp/WEB-INF/spring-config/coderServlet/servlet-context.xml") })
public abstract class WebContextTestSupport {
	@Autowired
	protected WebApplicationContext context;

	protected MockMvc mvc;

	// MockMvc is rebuilt before each test so it always wraps the current context, which
	// DirtiesContext may replace.
	@BeforeEach
	void setUpMvc() {
		// The client names its session in this header on every request; a request without one sends it empty.
		mvc = MockMvcBuilders.webAppContextSetup(context).defaultRequest(get("/").header("RemoteSession-Id", "")).build();
	}
}
