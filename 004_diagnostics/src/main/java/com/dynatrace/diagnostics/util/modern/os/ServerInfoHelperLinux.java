package com.dynatrace.diagnostics.util.modern.os;

import com.dynatrace.diagnostics.util.modern.OSDependentServerInfoHelper;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * The <code>ServerInfoHelperLinux</code> class is a helper class giving
 * information about the server.
 * 
 */
public class ServerInfoHelperLinux implements OSDependentServerInfoHelper {

	@SuppressWarnings("nls")
	private final File cpuinfo;

	@SuppressWarnings("nls")
	public ServerInfoHelperLinux() {
		this(new File("/proc/cpuinfo"));
	}

	@VisibleForTesting
	public ServerInfoHelperLinux(File cpuinfo) {
		this.cpuinfo = cpuinfo;
	}

	/**
	 * @see OSDependentServerInfoHelper#getCPUModelString()
	 */
	public String getCPUModelString() throws IOException {

		// this allows a close of the reader
		try (BufferedReader br = new BufferedReader(new FileReader(cpuinfo))) {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("model name")) { //$NON-NLS-1$
					// StringUtils.split treats ":" as a separator and drops empty tokens. A line
					// with nothing after the colon gives one token and is skipped. A name
					// containing a colon is cut at it.
					String[] tokens = StringUtils.split(line, ":"); //$NON-NLS-1$
					if (tokens.length >= 2) {
						return tokens[1].trim();
					}
				}
			}
		}
		// Returns "" rather than null when the file is empty or has no "model name" line.
		return ""; //$NON-NLS-1$
	}

}
