/*
 * Base for temporary files and directories that holds the file and its issuing
 * TemporaryFileManager, and routes both close and delete to the subclass's deleteInternal.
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

    TemporaryFileManager getTempFileManager() {
        return tempFileManager;
    }

    @Override
    public final void close() throws IOException {
        delete();
    }

    /**
     * Synchronized, so concurrent delete or close calls run deleteInternal one at a time.
     */
    @Override
    public final synchronized void delete() {
        deleteInternal();
    }

    abstract void deleteInternal();
}
