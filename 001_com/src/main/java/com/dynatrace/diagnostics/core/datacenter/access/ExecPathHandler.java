/*
 * Receives callbacks for the structure of an execution path: the start and end of the root path,
 * the start and end of each sub-path, and each node. Every callback may throw
 * PathHandlerException, and both end callbacks carry a force_stop flag.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.server.shared.exceptions.PathHandlerException;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

public interface ExecPathHandler {

	public int startPath(ProcessibleRootExecPath rep) throws PathHandlerException;
	
	public void endPath(ProcessibleRootExecPath rep, boolean force_stop) throws PathHandlerException;

	public void startSubPath(ProcessibleExecPathNode epnode, ProcessibleExecPath epath) throws PathHandlerException;
	
	public void endSubPath(ProcessibleExecPathNode epnode, ProcessibleExecPath epath, boolean force_stop) throws PathHandlerException;

	public void node(ProcessibleExecPathNode epnode) throws PathHandlerException;
}
