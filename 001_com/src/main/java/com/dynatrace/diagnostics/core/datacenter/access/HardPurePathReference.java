/*
 * Keeps a PurePath reachable through a plain field: get returns it until clear sets the field to
 * null, and after that get returns null.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

/**
 * Holds the path with a strong reference until cleared.
 *
 */
public class HardPurePathReference implements PurePathReference {

	private ProcessibleRootExecPath path;
	
	public HardPurePathReference( ProcessibleRootExecPath path ) {
		this.path = path;
	}

	@Override
	public ProcessibleRootExecPath get() {
		return path;
	}

	@Override
	public void clear() {
		path = null;
	}

}
