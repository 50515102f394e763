package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.File;
import java.io.IOException;

/**
 * Each call reserves a new path from the given manager; the caller must release it via close() or
 * delete().
 */
public final class TempFiles {

	/**
	 * The manager of the temp directories made without a given one, rooted at "fileDecorators"
	 * under java.io.tmpdir.
	 */
	private static final TemporaryFileManager TEMP_FILE_MANAGER = new TemporaryFileManager(new File(System.getProperty("java.io.tmpdir"), "fileDecorators"));

	public static TempDir newTempDir() throws IOException {
		return new TempDir(TEMP_FILE_MANAGER);
	}

	public static TempDir newTempDir(TemporaryFileManager fileManager) throws IOException {
		return new TempDir(fileManager);
	}

	public static TempFile newTempFile(TemporaryFileManager tempFileManager) throws IOException {
		return new TempFileImpl(tempFileManager);
	}

	private TempFiles() {
	}
}
