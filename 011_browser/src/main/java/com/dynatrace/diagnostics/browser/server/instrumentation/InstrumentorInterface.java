/*
 * Contract shared by the instrumentation engine and its wrappers: each turns script source into
 * instrumented source and exposes the session metadata.
 */
package com.dynatrace.diagnostics.browser.server.instrumentation;

import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;

public interface InstrumentorInterface {

    String instrument(String url, String code, boolean containsConditionalCompilation, SessionInfo.AgentType agentType);

    SessionMetadata getMetadata();

}
