/*
 * Callbacks for when agent connections are added, removed, send events or navigate to a page.
 */
package com.dynatrace.diagnostics.browser.server;

public interface AgentListener {
	
	void agentAdded(final AgentConnection agent);
	
	void agentRemoved(final AgentConnection agent);

	void receivedEvents(final AgentConnection agent);

	void pageNavigation(final AgentConnection agent, final String url);
}
