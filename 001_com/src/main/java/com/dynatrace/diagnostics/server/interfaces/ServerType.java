/*
 * Enumerates three server kinds, each fixing a display name, a log file name and the names of its
 * config and temp subdirectories.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.util.compatible.Version;

/**
* Different types of dynaTrace servers.
*/
public enum ServerType {

	/**
	 * The dynaTrace Server
	 */
	Server(Version.getServerName(), "Server", ".", "server"),

	/**
	 * The dynaTrace Memory Analyzer
	 */
	MemoryDumpAnalyzer(Version.getOopAnalyzerName(), "AnalysisServer", "analysisserver", "analysisserver"),

	/**
	 * The dynaTrace Frontend Server
	 */
	FrontendServer("dynaTrace Frontend Server", "FrontendServer", "frontendserver", "frontendserver");

	private final String serverName;
	private final String logfileName;
	private final String configSubDirectoryName;
	private final String tempSubDirectoryName;

	/**
	 * Arguments are given as name, log file, config subdirectory and temp subdirectory. Server
	 * uses "." for config and "server" for temp, while the other two use one lowercase name for
	 * both. Server and MemoryDumpAnalyzer take their names from Version when the enum initializes.
	 */
	private ServerType(String serverName, String logfileName, String configSubDirectoryName, String tempSubDirectoryName) {
		this.serverName = serverName;
		this.logfileName = logfileName;
		this.configSubDirectoryName = configSubDirectoryName;
		this.tempSubDirectoryName = tempSubDirectoryName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getLogfileName() {
		return logfileName;
	}

	public String getConfigSubDirectory() {
		return configSubDirectoryName;
	}

	public String getTempSubDirectory() {
		return tempSubDirectoryName;
	}
}
