/*
 * Adds whole-transaction data to a processible root path: failed transaction counts, the three
 * PurePath error flags, conditional application naming, and the agents and threads involved.
 */
package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMatcherInterface;


/**
 * A root path that other PurePaths are linked to (through its link nodes).
 */
public interface ProcessibleRootExecPathWithLinks extends ProcessibleRootExecPath {

	void addCountFailedTransaction(int count);

	void setCountFailedTransaction(int count);

	void setPurePathErrorDetected(boolean purePathErrorDetected);

	void setPurePathErrorFailingTransactionDetected(boolean purePathErrorFailingTransactionDetected);

	void setPurePathErrorFailingUEMActionDetected(boolean purePathErrorFailingUEMActionDetected);

	/**
	 * Takes a matcher along with the name; the DEFAULT_APPLICATION_NAME_MATCHER declared on
	 * ProcessibleRootExecPath matches only Application.DEFAULT_APPLICATION_NAME.
	 */
	void setApplicationNameIfMatches(String applicationName, ApplicationMatcherInterface ami);

	void addInvolvedAgent(ServerAgentRecord agent);

	void addInvolvedThread(ThreadRecord thread);
}
