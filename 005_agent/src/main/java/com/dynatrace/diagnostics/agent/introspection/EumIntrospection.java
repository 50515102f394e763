/*
 * Holds the header, collector URI and cookie names used for end-user monitoring. It forwards data
 * reported by the JavaScript agent to the agent's event sender as an end-user action event tied to
 * the current trace tag.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.TraceTag;

public class EumIntrospection {
	public final static String TAGHEADER = "dynaTrace";
	public final static String COLLECTOR_URI = "/dynaTraceMonitor";
	public final static String COOKIE_SESSION = "dtCookie";
	public final static String COOKIE_PAGE_CONTEXT = "dtPC";
	public final static String COOKIE_LATENCY = "dtLatC";

	public static void addJavaScriptAgentInfo(String queryString, String sessionCookie, String userAgent, String remoteIP, int latency, long timeStamp) {
		TraceTag tag = Introspection.checkTag();
		// When checkTag yields no tag, the JavaScript agent data is dropped without an event or an
		// error.
		if (tag == null)
			return;

		// report the JavaScript agent data as an end user action event
		Agent.getInstance().getEventSender().addEndUserActionEvent(tag, queryString, sessionCookie, userAgent, remoteIP, latency, timeStamp);
	}
}
