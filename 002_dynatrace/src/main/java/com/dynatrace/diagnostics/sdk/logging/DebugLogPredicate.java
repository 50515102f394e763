/*
 * Defines the test a DebugLogger applies to its flags: the shared instance passes when at least
 * one flag reads true, so an empty set never passes.
 */
package com.dynatrace.diagnostics.sdk.logging;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;

interface DebugLogPredicate {
	boolean isLoggable(Iterable<DebugFlag> debugFlags);

	DebugLogPredicate LOG_IF_ANY_DEBUG_FLAG_ACTIVE = new DebugLogPredicate() {
		@Override
		public boolean isLoggable(Iterable<DebugFlag> debugFlags) {
			for (DebugFlag debugFlag : debugFlags) {
				if (debugFlag.getValue()) {
					return true;
				}
			}
			return false;
		}
	};
}
