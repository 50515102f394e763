package com.dynatrace.diagnostics.sdk.logging;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Settings are copied into the DebugLogger when it is created, so prefix and class options must be
 * set before logIfAnyDebugFlagIsActive.
 */
public class DebugLoggerBuilder {

	private final Logger targetLogger;
	private boolean useDebugPrefix = false;
	private boolean determineLoggingClass = false;
	private boolean useThreadNamePrefix = false;

	private DebugLoggerBuilder(Logger targetLogger) {
		this.targetLogger = targetLogger;
	}

	static DebugLoggerBuilder builder(Logger targetLogger) {
		return new DebugLoggerBuilder(targetLogger);
	}

	/**
	 * @param flag
	 *                   non null debug flag
	 * @param otherFlags
	 *                   maybe empty, maybe containing null elements!
	 * @return DebugLogger configured by this builder
	 */
	public DebugLogger logIfAnyDebugFlagIsActive(DebugFlag flag, DebugFlag... otherFlags) {
		List<DebugFlag> debugFlags = getDebugFlagList(flag, otherFlags);
		return createAnyFilter(debugFlags);
	}

	private DebugLogger createAnyFilter(Iterable<DebugFlag> debugFlags) {
		return new DebugLogger(targetLogger, useDebugPrefix, useThreadNamePrefix, DebugLogPredicate.LOG_IF_ANY_DEBUG_FLAG_ACTIVE, debugFlags, determineLoggingClass);
	}

	public DebugLoggerBuilder determineLoggingClass() {
		this.determineLoggingClass = true;
		return this;
	}

	public DebugLoggerBuilder addDebugPrefixToAllLogOutput() {
		this.useDebugPrefix = true;
		return this;
	}

	public DebugLoggerBuilder addThreadNamePrefix() {
		this.useThreadNamePrefix = true;
		return this;
	}

	/**
	 * Resolves the given names to boolean debug flags (default false).
	 * 
	 * @param flag
	 *                   name of the first debug flag
	 * @param otherFlags
	 *                   names of further debug flags, maybe empty
	 * @return DebugLogger configured by this builder
	 */
	public DebugLogger logIfAnyDebugFlagIsActive(String flag, String... otherFlags) {
		List<DebugFlag> debugFlags = getDebugFlagList(flag, otherFlags);
		return createAnyFilter(debugFlags);
	}

	/**
	 * The list keeps the order given: the first flag, then otherFlags. A null otherFlags array
	 * throws NullPointerException from Arrays.asList.
	 */
	private static List<DebugFlag> getDebugFlagList(DebugFlag flag, DebugFlag... otherFlags) {
		List<DebugFlag> debugFlags = new ArrayList<DebugFlag>();
		debugFlags.add(flag);
		debugFlags.addAll(Arrays.asList(otherFlags));
		return debugFlags;
	}

	private static List<DebugFlag> getDebugFlagList(String flag, String[] otherStringFlags) {
		// Each name is resolved with default false, so an unknown name never activates logging by
		// itself.
		DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag(flag, false);
		DebugFlag[] otherFlags = new DebugFlag[otherStringFlags.length];
		for (int i = 0; i < otherStringFlags.length; i++) {
			otherFlags[i] = DebugFlagUtils.getBooleanFlag(otherStringFlags[i], false);
		}
		return getDebugFlagList(debugFlag, otherFlags);
	}

}
