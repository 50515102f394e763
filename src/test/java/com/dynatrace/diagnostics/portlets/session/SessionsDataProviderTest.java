/*
 * Renames a stored session through the sessions data provider and captures what it posts,
 * expecting exactly one interactive request whose identifier is RenameSession.
 */
package com.dynatrace.diagnostics.portlets.session;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The sessions dashlet posts a rename request, for the session the user renames.
 */
class SessionsDataProviderTest {

	@Test
	void renamePostsARenameRequest() {
		// The provider is built with a null argument; the rename path must not need it.
		SessionsDataProvider provider = new SessionsDataProvider(null);
		List<PortletRequestInterface> posted = new ArrayList<PortletRequestInterface>();
		// The delegator replaces real sending: each posted request is only added to the list, and
		// its description is ignored.
		provider.setPortletRequestDelegator((request, description) -> posted.add(request));

		provider.renameSession(new StoredSessionReference("shop/checkout"));

		// Exactly one request is expected; none or a second post would both fail.
		assertEquals(1, posted.size());
		assertEquals(InteractiveRequestResponseIdentifier.RenameSession, ((InteractivePortletRequest) posted.get(0)).getIdentifier());
	}
}
