/*
 * A temporary directory obtained from a TemporaryFileManager, where newFile creates uniquely named
 * .tmp files inside it and delete hands the directory back to the manager.
 */
package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.File;
import java.io.IOException;

/**
 * Temporary directory.
 */
public final class TempDir extends AbstractTempFile {

    public TempDir(TemporaryFileManager tempFileManager) throws IOException {
        super(tempFileManager, tempFileManager.startUsingTmpDirectory());
    }

    public File newFile(String prefix) throws IOException {
        // Checks existence first so that a directory removed earlier yields an explicit message
        // naming its path.
        if (!getTempFile().exists()) {
            throw new IOException(String.format("The temporary folder '%s' does not exist - maybe it was deleted before", getTempFile().getAbsolutePath()));
        }
        return File.createTempFile(prefix, ".tmp", getTempFile());
    }

    @Override
    void deleteInternal() {
        // Skips the manager call when the path is no longer a directory, for example because it
        // was already removed.
        if (getTempFile().isDirectory()) {
            getTempFileManager().endUsingTmpDirectory(getTempFile());
        }
    }
}
