package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.types.purepath.uem.RootExecPathInfoForUemCorrelationInterface;

import java.util.List;

/**
 * The root path of a user action (of a browser or mobile agent), with the server side paths
 * linked to it.
 */
public interface ProcessibleEndUserRootPath extends ProcessibleRootExecPathWithLinks {

	void addLinkedPathInfo(RootExecPathInfoForUemCorrelationInterface linkedPath);

	/**
	 * @return the correlation states of the linked server side paths (a copy)
	 */
	List<RootExecPathInfoForUemCorrelationInterface> getLinkedPathsInfos();

	void clearLinkedPathsInfos();
}
