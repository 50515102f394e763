/*
 * Builds StackTraceInfo values and routes each through the shared StackTraceInfoCache.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;

public class StackTraceInfoFactory {

	private static StackTraceInfoCache cache = StackTraceInfoCache.getInstance();

	public static StackTraceInfo newStackTraceInfo(String className, String methodName, String fileName, int line) {
		StackTraceInfo instance = new StackTraceInfo(className, methodName, fileName, line);
		// Returns what the cache gives back, not necessarily the new object.
		return cache.cache(instance);
	}
}
