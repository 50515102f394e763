/*
 * Attaches one in-memory handler, which records message text, to each logger under test, and
 * detaches it after each test. Checks what a throttled logger lets through within a one-hour
 * interval. Checks what a debug logger writes while its debug flag is on or off. Finally, restores
 * the server's debug flag settings from a memento and expects the debug logger's flag among the
 * registered flags.
 */
package com.dynatrace.diagnostics.sdk.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.global.configuration.ServerCollectorDebugFlagsConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ThrottledAndDebugLoggingTest {

	/**
	 * Shared by every logger a test collects, in the order the records were published.
	 */
	private final List<String> published = new ArrayList<String>();
	private final List<Logger> loggers = new ArrayList<Logger>();

	private final Handler collector = new Handler() {
		@Override
		public void publish(LogRecord record) {
			// Handler.publish is abstract, so the handler applies its own filter when one is set.
			// Records without a logger name are dropped.
			if (record.getLoggerName() != null && (getFilter() == null || getFilter().isLoggable(record))) {
				published.add(record.getMessage());
			}
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	private Logger collect(Logger logger) {
		// Without parent handlers, records reach only the collector. Level.ALL lets every level
		// through, so only the throttling decides what is dropped.
		logger.setUseParentHandlers(false);
		logger.addHandler(collector);
		logger.setLevel(Level.ALL);
		loggers.add(logger);
		return logger;
	}

	@AfterEach
	void removeHandlers() {
		for (Logger logger : loggers) {
			logger.removeHandler(collector);
			logger.setFilter(null);
		}
	}

	@Test
	void duplicateRecordsAreSuppressedWithinInterval() {
		Logger logger = collect(ThrottledLogger.builder("test.throttled.duplicates").logInterval(1, TimeUnit.HOURS).build());

		logger.warning("disk full");
		// Within the interval, a repeat with the same level and message is dropped. A different
		// message, or the same message at INFO, passes as a new record.
		logger.warning("disk full");
		logger.warning("disk almost full");
		logger.info("disk full");

		assertEquals(List.of("disk full", "disk almost full", "disk full"), published);
	}

	@Test
	void patternConditionThrottlesAllMatchingMessagesTogetherAndLetsOthersPass() {
		Logger logger = collect(ThrottledLogger.builder("test.throttled.pattern").throttle(Level.WARNING, Pattern.compile("connection to .* lost"))
				.logInterval(1, TimeUnit.HOURS).build());

		logger.warning("connection to host1 lost");
		// All messages matching the pattern share one throttle, so host2 is dropped although its
		// text differs. "other warning" matches no condition and passes both times.
		logger.warning("connection to host2 lost");
		logger.warning("other warning");
		logger.warning("other warning");

		assertEquals(List.of("connection to host1 lost", "other warning", "other warning"), published);
	}

	@Test
	void exceptionConditionThrottlesOnlyRecordsWithThatException() {
		Logger logger = collect(ThrottledLogger.builder("test.throttled.exception").throttle(IOException.class).logInterval(1, TimeUnit.HOURS).build());

		logger.log(Level.SEVERE, "read failed", new IOException("a"));
		// Only IOException records are throttled, so the second one is dropped. Both
		// IllegalStateException records pass with the same message.
		logger.log(Level.SEVERE, "read failed", new IOException("b"));
		logger.log(Level.SEVERE, "read failed", new IllegalStateException("c"));
		logger.log(Level.SEVERE, "read failed", new IllegalStateException("d"));

		assertEquals(List.of("read failed", "read failed", "read failed"), published);
	}

	@Test
	void debugLoggerWritesOnlyWhileItsFlagIsActive() {
		String flag = "com.dynatrace.diagnostics.test.debugLoggingTest";
		Logger target = collect(Logger.getLogger("test.debuglogger"));
		DebugLogger debugLogger = DebugLogger.useLogger(target).logIfAnyDebugFlagIsActive(flag);

		// Logged before the flag is set, and again after it is reset to null, so neither hidden
		// message appears.
		debugLogger.debugLog(Level.INFO, "hidden");
		DebugFlagUtils.updateDebugFlag(flag, true);
		try {
			debugLogger.debugLog(Level.INFO, "shown");
			debugLogger.debugLogFormat(Level.INFO, "value %s", 42);
		} finally {
			// Reset in finally so the global debug flag does not stay active for later tests if a
			// log call throws.
			DebugFlagUtils.updateDebugFlag(flag, (String) null);
		}
		debugLogger.debugLog(Level.INFO, "hidden again");

		assertEquals(2, published.size(), published.toString());
		assertTrue(published.get(0).contains("shown"), published.toString());
		assertTrue(published.get(1).contains("value 42"), published.toString());

		// The server's debug flag settings list the flags registered by every caller, the logger's too.
		ServerCollectorDebugFlagsConfig settings = new ServerCollectorDebugFlagsConfig();
		// A freshly saved config, restored into another, lists the flag used by the debug logger
		// among the registered flags.
		StatefulObjectBuilder.restoreState(MementoBuilder.saveState(new ServerCollectorDebugFlagsConfig()), settings);
		assertTrue(settings.getRegisteredFlags().contains(flag), settings.getRegisteredFlags().toString());
	}
}
