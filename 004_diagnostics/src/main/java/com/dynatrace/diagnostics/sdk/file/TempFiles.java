package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.IOException;

/**
 * Each call reserves a new path from the given manager; the caller must release it via close() or
 * delete().
 */
public final class TempFiles {

	public static TempDir newTempDir(TemporaryFileManager fileManager) throws IOException {
		return new TempDir(fileManager);
	}

	public static TempFile newTempFile(TemporaryFileManager tempFileManager) throws IOException {
		return new TempFileImpl(tempFileManager);
	}

	private TempFiles() {
	}
}
