package com.ralnoro.ep.sascoder.service.filereference;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ralnoro.ep.sascoder.web.WebContextTestSupport;

import org.junit.jupiter.api.Test;

/**
 * File references as the program joins them: FileReferenceController hands the request to the
 * platform XML's fileReferenceProvider, which answers a request for a session nobody signed in to
 * with 404 and the reason in the "Exception" header.
 */
class FileReferenceProviderIntegratedTest extends WebContextTestSupport {

	@Test
	void unknownSessionIsNotFound() throws Exception {
		mvc.perform(get("/sasexec/sessions/no-such-session/filerefs/root"))
				.andExpect(status().isNotFound())
				.andExpect(header().exists("Exception"));
	}
}
