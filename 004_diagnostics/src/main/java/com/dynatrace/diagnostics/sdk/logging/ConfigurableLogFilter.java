package com.dynatrace.diagnostics.sdk.logging;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Selects the records to throttle by level and thrown exception type; a null condition matches
 * every record. Records with the same level, message and exception type share one throttle slot.
 */
class ConfigurableLogFilter {

	private final Class<? extends Throwable> throwable;
	private final Level level;

	ConfigurableLogFilter(Class<? extends Throwable> throwable, Level level) {
		this.throwable = throwable;
		this.level = level;
	}

	/**
	 * @param thrownClass class of the record's exception, null if it has none
	 */
	boolean matches(Class<? extends Throwable> thrownClass, String message, Level recordLevel) {
		if (level != null && !level.equals(recordLevel)) {
			return false;
		}
		return throwable == null || (thrownClass != null && throwable.isAssignableFrom(thrownClass));
	}

	int createHash(LogRecord record) {
		return ConcurrentLogFilter.LogRecordHasher.generateHash(hashCode(), record);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), throwable, level);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ConfigurableLogFilter other = (ConfigurableLogFilter) obj;
		return Objects.equals(throwable, other.throwable) && Objects.equals(level, other.level);
	}
}
