package com.dynatrace.diagnostics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * The recording arguments of another program (-startrecording NAME -lock, -currentsessionid, each with
 * -appsessionname PROFILE) are taken by the client's argument handling whole: none is left over as an unknown
 * command or a session file to import. No server is configured, so no request is sent.
 */
class ClientRecordingArgumentsTest {

	@Test
	void recordingArgumentsLeaveNothingOver() {
		List<String> warnings = new ArrayList<String>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
					warnings.add(record.getMessage());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger logger = Logger.getLogger(Client.class.getName());
		logger.addHandler(handler);
		try {
			Client.handleCommandLineArguments(Arrays.asList("-startrecording", "Nightly", "-lock", "-appsessionname", "shop"));
			Client.handleCommandLineArguments(Arrays.asList("-currentsessionid", "-appsessionname", "shop"));
		} finally {
			logger.removeHandler(handler);
		}
		assertEquals(new ArrayList<String>(), warnings);
	}
}
