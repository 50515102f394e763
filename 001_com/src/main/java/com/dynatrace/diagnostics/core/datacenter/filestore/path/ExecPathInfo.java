package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;

/**
 * This class is used for ExecPath File entry operations. It provides
 * the necessary {@link ProcessibleExecPath} object and some additional
 * information
 */
public class ExecPathInfo {

	private ProcessibleExecPath execPath;
	/**
	 * Set by serialize to the index under which the tag agent was emitted.
	 */
	public long agentIndex;

	public ProcessibleExecPath getExecPath() {
		return execPath;
	}

	public void setExecPath(ProcessibleExecPath exec) {
		this.execPath = exec;
	}
}
