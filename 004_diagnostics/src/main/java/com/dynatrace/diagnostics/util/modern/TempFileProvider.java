package com.dynatrace.diagnostics.util.modern;

import java.io.File;
import java.io.IOException;

/**
 * Hands out temporary files and folders and deletes all of them at once.
 */
public interface TempFileProvider {

	File createTempFile() throws IOException;

	File createTmpFile(String prefix, String suffix) throws IOException;

	File createTempDirectory() throws IOException;

	/**
	 * Deletes every file and folder handed out; they must not be used afterwards.
	 */
	void freeAllTempFiles();
}
