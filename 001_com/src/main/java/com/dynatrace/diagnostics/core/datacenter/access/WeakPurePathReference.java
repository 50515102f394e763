/*
 * Holds a processible root path weakly, so it can be reclaimed once no strong references to it
 * remain.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.lang.ref.WeakReference;

public class WeakPurePathReference  extends WeakReference<ProcessibleRootExecPath> implements PurePathReference{

	public WeakPurePathReference(ProcessibleRootExecPath rootExecPath) {
		super(rootExecPath);
	}

}
