package com.dynatrace.diagnostics.server.interfaces.dump.io;

import java.io.File;

/**
 * Common stuff for the resource-based dump format. 
 */
public abstract class ResourceDumpFileAccess {
	
	/**
	 * These share byte values with the DUMP_STATE_ set below but mean other things: 0x00 is
	 * INCOMPLETE here but IN_PROGRESS there. Keep the two sets apart.
	 */
	public static final byte V30X_DUMP_STATE_INCOMPLETE       	= 0x00;
	public static final byte V30X_DUMP_STATE_COMPLETE       	= 0x01;
	public static final byte V30X_DUMP_STATE_COMPLETE_RAW     	= 0x02;
	public static final byte V30X_DUMP_STATE_IN_PROGRESS     	= 0x03;
	
	public static final byte DUMP_STATE_IN_PROGRESS = 0x00;
	public static final byte DUMP_STATE_COMPLETE = 0x01;
	public static final byte DUMP_STATE_INCOMPLETE = 0x02;
	public static final byte DUMP_STATE_CORRUPTED = 0x03;
	
	public static final String RESOURCE_DUMP_FILE_MAIN = "main.dtm";
	public static final String RESOURCE_DUMP_FILE_STRINGS = "strings.dtm";
	
	/**
	 * Create the path to the main file (in the given folder)
	 */
	public static File getMainFile(File dumpDirectory) {
		// Only builds the path; the file need not exist.
		return new File(dumpDirectory, RESOURCE_DUMP_FILE_MAIN);
	}

	/**
	 * Create the path to the strings file (in the given folder)
	 */
	public static File getStringFile(File dumpDirectory) {
		return new File(dumpDirectory, RESOURCE_DUMP_FILE_STRINGS);
	}

}
