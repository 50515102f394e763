/*
 * Collects output options for a DebugLogger and then creates it with the any-flag predicate. The
 * option methods set fields that the terminal logIfAnyDebugFlagIsActive methods read when they
 * construct the logger. Options must therefore be chained before that call, and a logger already
 * built does not see later changes. Flags given by name are resolved through getBooleanFlag and
 * then handled like DebugFlag arguments.
 */
package com.dynatrace.diagnostics.sdk.logging;

import static com.dynatrace.diagnostics.util.modern.DebugFlagUtils.getBooleanFlag;
import static java.util.Arrays.asList;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DebugLoggerBuilder {
	private final Logger targetLogger;
	private boolean useDebugPrefix = false;
	private boolean determineLoggingClass = false;

	private DebugLoggerBuilder(Logger logger) {
		this.targetLogger = logger;
	}

	static DebugLoggerBuilder builder(Logger targetLogger) {
		return new DebugLoggerBuilder(targetLogger);
	}

	public DebugLogger logIfAnyDebugFlagIsActive(DebugFlag flag, DebugFlag ... otherFlags) {
		List<DebugFlag> debugFlags = getDebugFlagList(flag, otherFlags);
		return createAnyFilter(debugFlags);
	}

	private DebugLogger createAnyFilter(Iterable<DebugFlag> debugFlags) {
		return new DebugLogger(targetLogger, useDebugPrefix, DebugLogPredicate.LOG_IF_ANY_DEBUG_FLAG_ACTIVE, debugFlags, determineLoggingClass);
	}

	public DebugLoggerBuilder determineLoggingClass() {
		this.determineLoggingClass  = true;
		return this;
	}

	public DebugLoggerBuilder addDebugPrefixToAllLogOutput() {
		this.useDebugPrefix = true;
		return this;
	}

	public DebugLogger logIfAnyDebugFlagIsActive(String flag, String ... otherFlags) {
		List<DebugFlag> debugFlags = getDebugFlagList(flag, otherFlags);
		return createAnyFilter(debugFlags);
	}

	/* ****************************************************************************
	 *                             private helper methods
	 * ****************************************************************************/
	private static List<DebugFlag> getDebugFlagList(DebugFlag flag, DebugFlag ... otherFlags) {
		// The signature requires at least one flag. Order is kept and duplicates are not removed,
		// so (a, b, a) gives [a, b, a].
		List<DebugFlag> debugFlags = new ArrayList<DebugFlag>();
		debugFlags.add(flag);
		debugFlags.addAll(asList(otherFlags));
		return debugFlags;
	}

	private static List<DebugFlag> getDebugFlagList(String flag, String[] otherStringFlags) {
		// Each name, the first included, becomes a DebugFlag through getBooleanFlag before the
		// DebugFlag overload joins them into one list.
		DebugFlag debugFlag = getBooleanFlag(flag, false);
		DebugFlag[] otherFlags = new DebugFlag[otherStringFlags.length];
		for(int i = 0; i < otherStringFlags.length; i++){
			otherFlags[i] = getBooleanFlag(otherStringFlags[i], false);
		}
		return getDebugFlagList(debugFlag, otherFlags);
	}
}
