/*
 * Checks StealLink's Referer test for a GET to /app/page.jsp on the mock's default host,
 * localhost. A same-host Referer passes; anything else counts as a stolen link and is sent to
 * /error.jsp by redirect or forward.
 */
package aldenia.net.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class StealLinkTest {
	private MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/page.jsp");
	private MockHttpServletResponse response = new MockHttpServletResponse();

	@Test
	public void sameSiteRefererPasses() {
		request.addHeader("Referer", "http://localhost/app/index.jsp");
		assertFalse(StealLink.isStealLink(request, response, StealLink.Redirect));
		assertNull(response.getRedirectedUrl());
	}

	@Test
	public void missingRefererRedirectsToErrorPage() {
		// A missing Referer counts as stolen.
		assertTrue(StealLink.isStealLink(request, response, StealLink.Redirect));
		assertEquals("/error.jsp", response.getRedirectedUrl());
	}

	@Test
	public void siteWhoseAddressOnlyBeginsLikeThisOneRedirects() {
		// A host that only starts with localhost must not pass.
		request.addHeader("Referer", "http://localhost.other/app/index.jsp");
		assertTrue(StealLink.isStealLink(request, response, StealLink.Redirect));
	}

	@Test
	public void otherSiteIsForwardedWithHint() {
		request.addHeader("Referer", "http://other.example/app/index.jsp");
		assertTrue(StealLink.isStealLink(request, response, StealLink.Dispatcher));
		// Forwarding also sets the request attribute hint to "error".
		assertEquals("/error.jsp", response.getForwardedUrl());
		assertEquals("error", request.getAttribute("hint"));
	}
}
