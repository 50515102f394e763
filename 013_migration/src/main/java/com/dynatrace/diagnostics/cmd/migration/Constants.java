package com.dynatrace.diagnostics.cmd.migration;

import java.io.File;

/**
 * Values of the running platform shared by the tool's classes.
 */
public interface Constants {

	/** Line separator of the platform. */
	String NEW_LINE = System.getProperty("line.separator");

	/** Path separator of the platform's file system. */
	String DIRSEP = File.separator;

	/** Specification version of the running Java, e.g. "1.6" or "17". */
	String JVM_VER = System.getProperty("java.specification.version");

	/** Operating system and Java of the running tool, for the log. */
	String PLATFORM_INFO = System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
			+ System.getProperty("os.arch") + ", Java " + System.getProperty("java.version") + " ("
			+ System.getProperty("java.vendor") + ")";
}
