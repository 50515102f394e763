package com.dynatrace.diagnostics.sdk.uem;

import com.dynatrace.diagnostics.util.modern.Version;

/**
 * The version parts of JavaScript agent file names. Current names carry the version without
 * build number followed by a four digit build (6.3.0 build 1234 gives 6301234); legacy names
 * carry major and minor version after the agent name (6.3 gives agent63_...).
 */
public final class JavaScriptAgentHelper {

	private JavaScriptAgentHelper() {
	}

	/** major, minor and revision as digits: 6.3.0 gives "630" */
	public static String getVersionStringWithoutBuildNumber(Version version) {
		return "" + version.getMajor() + version.getMinor() + version.getRevision();
	}

	/** the version of legacy file names, major and minor as digits: 6.3.0 gives "63" */
	public static String getOldVersion(Version version) {
		return "" + version.getMajor() + version.getMinor();
	}

	/** the legacy version followed by the separator of the file name parts: "63_" */
	public static String getOldVersionAndDelimiter(Version version) {
		return getOldVersion(version) + "_";
	}
}
