package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * Lets callers hand StackTraceInfo objects to a cache without depending on the singleton.
 */
public interface StackTraceInfoCacheInterface {

	public StackTraceInfo cache(StackTraceInfo instance);

}
