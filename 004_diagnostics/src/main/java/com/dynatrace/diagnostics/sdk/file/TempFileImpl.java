/*
 * Takes a temporary file from the manager when built and hands it back on delete, but only while
 * it is still a regular file.
 */
package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.IOException;

final class TempFileImpl extends AbstractTempFile {

	TempFileImpl(TemporaryFileManager tempFileManager) throws IOException {
		super(tempFileManager, tempFileManager.startUsingTmpFile());
	}

	@Override
	void deleteInternal() {
		if (getTempFile().isFile()) {
			getTempFileManager().endUsingTmpFile(getTempFile());
		}
	}
}
