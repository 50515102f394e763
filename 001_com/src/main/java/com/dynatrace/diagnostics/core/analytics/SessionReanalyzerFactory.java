/*
 * Hands out SessionReAnalyzer instances through a process-wide factory that can be replaced. After
 * setInstance is called, later getInstance callers receive the substituted factory, and so
 * whatever analyzers that factory creates.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;

public class SessionReanalyzerFactory {

	private static SessionReanalyzerFactory instance = new SessionReanalyzerFactory();

	public static SessionReanalyzerFactory getInstance() {
		return instance;
	}

	public SessionReAnalyzer createSessionReanalyzer(PurePathSessionReaderInterface sessionReader, StoredSessionManagerInterface storedSessionManager) {
	    return new SessionReAnalyzer(sessionReader, storedSessionManager);
	}

	public static void setInstance(SessionReanalyzerFactory instance) {
		SessionReanalyzerFactory.instance = instance;
	}
}
