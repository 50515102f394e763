/*
 * Takes a temporary directory from the manager when built, creates uniquely named .tmp files
 * inside it, and hands the directory back to the manager on delete.
 */
package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.File;
import java.io.IOException;

public final class TempDir extends AbstractTempFile {

	TempDir(TemporaryFileManager tempFileManager) throws IOException {
		super(tempFileManager, tempFileManager.startUsingTmpDirectory());
	}

	public File newFile(String prefix) throws IOException {
		if (!getTempFile().exists()) {
			throw new IOException(String.format("The temporary folder '%s' does not exist - maybe it was deleted before", getTempFile().getAbsolutePath()));
		}
		return File.createTempFile(prefix, ".tmp", getTempFile());
	}

	@Override
	void deleteInternal() {
		// Only a path that is still a directory is handed back to the manager; a missing path is
		// ignored.
		if (getTempFile().isDirectory()) {
			getTempFileManager().endUsingTmpDirectory(getTempFile());
		}
	}
}
