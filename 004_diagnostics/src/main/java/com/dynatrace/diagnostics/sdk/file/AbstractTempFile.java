/*
 * Pairs a temporary file or directory with the manager that issued it; close and delete both end
 * in the subclass's release step.
 */
package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.File;
import java.io.IOException;

abstract class AbstractTempFile implements TempFile {

	private final File tempFile;
	private final TemporaryFileManager tempFileManager;

	AbstractTempFile(TemporaryFileManager tempFileManager, File tempFile) {
		this.tempFileManager = tempFileManager;
		this.tempFile = tempFile;
	}

	@Override
	public File getTempFile() {
		return tempFile;
	}

	@Override
	public TemporaryFileManager getTempFileManager() {
		return tempFileManager;
	}

	@Override
	public final void close() throws IOException {
		delete();
	}

	/**
	 * Synchronized so that concurrent close or delete calls on one instance run deleteInternal one
	 * at a time.
	 */
	@Override
	public final synchronized void delete() {
		deleteInternal();
	}

	abstract void deleteInternal();

}
