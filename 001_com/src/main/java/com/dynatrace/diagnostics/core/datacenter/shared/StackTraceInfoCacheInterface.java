/*
 * Declares handing a StackTraceInfo to a cache and getting one back.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;

public interface StackTraceInfoCacheInterface {

	public StackTraceInfo cache(StackTraceInfo instance);

}
