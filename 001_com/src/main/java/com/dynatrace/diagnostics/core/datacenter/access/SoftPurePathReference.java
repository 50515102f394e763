/*
 * Holds a root path softly, so the garbage collector may drop it when memory runs low.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.RootExecPath;

import java.lang.ref.SoftReference;

public class SoftPurePathReference extends SoftReference<RootExecPath> implements PurePathReference{

	public SoftPurePathReference(RootExecPath rootExecPath) {
		super(rootExecPath);
	}

}
