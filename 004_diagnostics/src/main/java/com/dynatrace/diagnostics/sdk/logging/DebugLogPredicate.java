/*
 * Decides from a set of debug flags whether debug output is allowed; the shared instance allows it
 * when any flag is set.
 */
package com.dynatrace.diagnostics.sdk.logging;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;

interface DebugLogPredicate {

	DebugLogPredicate LOG_IF_ANY_DEBUG_FLAG_ACTIVE = new DebugLogPredicate() {

		@Override
		public boolean isLoggable(Iterable<DebugFlag> debugFlags) {
			for (DebugFlag debugFlag : debugFlags) {
				// Null entries are skipped, and an empty iterable yields false.
				if (debugFlag != null && debugFlag.getValue()) {
					return true;
				}
			}
			return false;
		}
	};

	boolean isLoggable(Iterable<DebugFlag> debugFlags);

}
