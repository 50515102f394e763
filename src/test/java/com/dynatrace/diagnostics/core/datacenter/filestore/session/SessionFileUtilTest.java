/*
 * Checks two SessionFileUtil lookups on temporary session folders. The application config lookup
 * on an empty folder returns null and logs exactly one warning naming the folder. The
 * infrastructure config lookup returns null when two .cmdb.xml files leave no single choice.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A session folder without its system profile: the session store's warning names the folder.
 */
class SessionFileUtilTest {

	@Test
	void missingProfileIsLoggedWithItsFolder(@TempDir File sessionDir) throws Exception {
		List<String> warnings = new ArrayList<String>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				warnings.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// The handler is attached to the logger named after SessionFileUtil and removed in
		// finally, so later code does not add records to this list.
		Logger logger = Logger.getLogger(SessionFileUtil.class.getName());
		logger.addHandler(handler);
		try {
			assertNull(SessionFileUtil.getApplicationConfigFile(sessionDir));
		} finally {
			logger.removeHandler(handler);
		}
		// The list must hold exactly this message, so any other record reaching this logger during
		// the lookup also fails the test.
		assertEquals(Arrays.asList("The specified session directory '" + sessionDir + "' is not valid. Unable to find exactly one system profile."), warnings);
	}

	@Test
	void twoInfrastructureFilesGiveNoFile(@TempDir File sessionDir) throws Exception {
		// Two files with the same suffix give two candidates, which the lookup answers with null.
		new File(sessionDir, "a.cmdb.xml").createNewFile();
		new File(sessionDir, "b.cmdb.xml").createNewFile();
		assertNull(SessionFileUtil.getCmdbConfigFile(sessionDir));
	}
}
