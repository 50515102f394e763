/*
 * Maps a sampling dump directory to the files its pools read and write. Each getter only builds a
 * File under the given directory and does not check that it exists; the string and main files come
 * from the inherited helpers.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io;

import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpFileAccess;

import java.io.File;

public class SamplingFileAccess extends ResourceDumpFileAccess {

	public static final String SAMPLING_FILE_MAIN = "main.dtm";
	public static final String SAMPLING_FILE_THREAD = "threads.dts";
	public static final String SAMPLING_FILE_METHODS = "methods.dts";

	public static File getThreadFile(File dir) {
		return new File(dir, SAMPLING_FILE_THREAD);
	}

	public static File getMethodsFile(File dir) {
		return new File(dir, SAMPLING_FILE_METHODS);
	}

	public static File getDumpsFile(File dir) {
		return new File(dir, "samples.dts");
	}

	public static File getInheritanceMapFile(File dir) {
		return new File(dir, "imap.dtm");
	}
}
