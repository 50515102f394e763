package com.dynatrace.diagnostics.types.purepath.uem;

import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;

import java.util.Map;
import com.dynatrace.diagnostics.global.ThreadRecord;

/**
 * The correlation state of a server side root path together with what the user action needs to
 * know of the path, also after the path itself is gone.
 */
public interface RootExecPathInfoForUemCorrelationInterface extends TransactionStateForUemCorrelation {

	/**
	 * @return the link from the user action to the server side path
	 */
	ProcessibleRootExecPathLink getLink();

	int getPurePathState();

	Map<String, Integer> getPurePathApiStringsMap();

	String getApplicationName();

	int getPurePathNodeCount();

	int getCountFailedTransaction();

	ThreadRecord[] getInvolvedThreads();

	ServerAgentRecord[] getInvolvedAgents();
}
