package com.ralnoro.ep.sascoder.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ralnoro.ep.sascoder.web.WebContextTestSupport;

import java.util.Map;

import javax.servlet.Filter;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The security headers: PlatformInitializer installs the filters of the platform XML's
 * "platform-filters" map, and the security header filter there adds its configured headers.
 */
class SecurityHeaderFilterTest extends WebContextTestSupport {

	@Test
	void platformFilterAddsConfiguredHeadersOnly() throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Filter> filters = context.getBean("platform-filters", Map.class);
		Filter filter = filters.get("securityHeaderFilter");
		assertNotNull(filter);

		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(new MockHttpServletRequest("GET", "/sasexec/sessions"), response, chain);

		assertEquals("SAMEORIGIN", response.getHeader("X-FRAME-OPTIONS"));
		assertEquals("nosniff", response.getHeader("X-Content-Type-Options"));
		// headers left unset in the configuration are not sent
		assertFalse(response.containsHeader("Strict-Transport-Security"));
		assertFalse(response.containsHeader("Content-Security-Policy"));
		// the request goes on down the chain
		assertNotNull(chain.getRequest());
	}
}
