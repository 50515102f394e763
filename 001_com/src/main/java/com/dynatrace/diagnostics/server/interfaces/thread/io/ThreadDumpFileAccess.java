package com.dynatrace.diagnostics.server.interfaces.thread.io;

import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpFileAccess;

import java.io.File;

/**
 * The main and string file locations come from the inherited ResourceDumpFileAccess helpers. This
 * class adds the thread info file.
 */
public class ThreadDumpFileAccess extends ResourceDumpFileAccess {
	public static final String THREAD_DUMP_FILE_MAIN = "main.dtm";
	public static final String THREAD_DUMP_FILE_THREAD = "threads.dtt";
	
	/**
	 * Get file containing dumps info
	 * 
	 * @param directory A session directory.
	 * @return A File pointing to the file containing dumps info
	 */
	public static File getDumpsFile(File directory) {
		// This only builds the path. The file is not checked for existence.
		return new File(directory, THREAD_DUMP_FILE_THREAD);
	}
	
}
