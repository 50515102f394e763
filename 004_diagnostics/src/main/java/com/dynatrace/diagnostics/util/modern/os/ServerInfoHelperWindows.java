package com.dynatrace.diagnostics.util.modern.os;

import com.dynatrace.diagnostics.util.modern.OSDependentServerInfoHelper;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The <code>ServerInfoHelperWindows</code> class is a helper class giving
 * information about the server.
 * 
 */
public class ServerInfoHelperWindows implements OSDependentServerInfoHelper {

	@SuppressWarnings("nls")
	private static final String GIGA_HERTZ = "GHz";
	@SuppressWarnings("nls")
	private static final String WMIC_QUERY = "cpu get name";
	@SuppressWarnings("nls")
	private static final String WMIC_CMD = "wmic " + WMIC_QUERY;
	private final Runtime runtime;

	public ServerInfoHelperWindows() {
		this(Runtime.getRuntime());
	}

	/**
	 * @param runtime
	 *            a mock runtime for testing
	 */
	@VisibleForTesting
	public ServerInfoHelperWindows(Runtime runtime) {
		this.runtime = runtime;
	}

	/**
	 * @see OSDependentServerInfoHelper#getCPUModelString()
	 */
	public String getCPUModelString() throws IOException {
		// execute wmic query and read the result: the CPU name line (with GHz)
		// if more such lines are available, take first
		Process executingQuery = null;
		try {
			// The single-string exec splits the command on whitespace, so this runs wmic with the
			// three arguments of WMIC_QUERY.
			executingQuery = runtime.exec(WMIC_CMD);
			try (InputStreamReader isr = new InputStreamReader(
					executingQuery.getInputStream())) {
				try (BufferedReader stdIn = new BufferedReader(isr)) {
					String line;
					while ((line = stdIn.readLine()) != null) {
						// Only the first line containing "GHz" is taken. Header and blank lines
						// are skipped, and a name without "GHz" yields "".
						if (line.contains(GIGA_HERTZ)) {
							return line.trim();
						}
					}
				}
			}

		} finally {
			// be sure to kill processes started to retrieve system information
			if (executingQuery != null) {
				// This runs on the early return and on read failures too, so the child process
				// never outlives the call.
				executingQuery.destroy();
			}
		}
		return ""; //$NON-NLS-1$
	}

}
