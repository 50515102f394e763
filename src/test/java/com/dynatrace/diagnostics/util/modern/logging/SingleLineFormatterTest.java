/*
 * Checks that PluginLogFormatter writes the level, then the logger's simple name and the task
 * label as name@label in brackets, then the message.
 */
package com.dynatrace.diagnostics.util.modern.logging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.plugins.logging.PluginLogFormatter;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class SingleLineFormatterTest {

	@Test
	void pluginFormatterAddsTheTaskLabelToThePrefix() {
		PluginLogFormatter formatter = new PluginLogFormatter();
		formatter.setTaskLabel("task1");
		LogRecord record = new LogRecord(Level.INFO, "running");
		// Only MyPlugin, the part after the last dot, is expected in the prefix.
		record.setLoggerName("com.example.MyPlugin");

		String line = formatter.format(record);

		assertTrue(line.contains(" INFO [MyPlugin@task1] running"), line);
	}
}
