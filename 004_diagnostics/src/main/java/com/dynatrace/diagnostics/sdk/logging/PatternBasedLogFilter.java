/*
 * Narrows the level and exception checks of its parent with a regular expression on the message.
 */
package com.dynatrace.diagnostics.sdk.logging;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.regex.Pattern;

/**
 * Additionally selects records whose message matches a pattern; all matching records share one
 * throttle slot, whatever their message.
 */
class PatternBasedLogFilter extends ConfigurableLogFilter {

	private final Pattern pattern;

	PatternBasedLogFilter(Class<? extends Throwable> throwable, Pattern pattern, Level level) {
		super(throwable, level);
		this.pattern = pattern;
	}

	@Override
	boolean matches(Class<? extends Throwable> thrownClass, String message, Level recordLevel) {
		// The whole message must fit the pattern, not just a part, and a record without a message
		// never matches.
		return super.matches(thrownClass, message, recordLevel) && message != null && pattern.matcher(message).matches();
	}

	@Override
	int createHash(LogRecord record) {
		return ConcurrentLogFilter.LogRecordHasher.generateHashIgnoringLogMessage(hashCode(), record);
	}

	@Override
	public int hashCode() {
		// Pattern has no equals or hashCode of its own, so the pattern's source text is used here
		// and in equals.
		return 31 * super.hashCode() + pattern.pattern().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// The cast cannot fail, because the parent's equals already requires the same class.
		return super.equals(obj) && Objects.equals(pattern.pattern(), ((PatternBasedLogFilter) obj).pattern.pattern());
	}
}
