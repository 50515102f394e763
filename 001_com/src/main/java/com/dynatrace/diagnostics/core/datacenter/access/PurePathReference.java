/*
 * Common handle for a root execution path, implemented by soft and weak references.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

public interface PurePathReference {
	public ProcessibleRootExecPath get();
	public void clear();
}
