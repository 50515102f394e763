/*
 * Cleanup task that deletes the TempFile given at construction whenever it runs, ignoring the File
 * argument it receives. A failed delete is logged as a warning instead of being thrown to the
 * caller.
 */
package com.dynatrace.diagnostics.server.deployment;

import com.dynatrace.diagnostics.sdk.file.TempFile;
import com.dynatrace.diagnostics.util.runnables.ParameterizedRunnable;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Deletes the given temporary file; the file passed to {@link #run(File)} is ignored.
 * 
 */
public class TempFileCleanupRunnable implements ParameterizedRunnable<File> {

    private static final Logger logger = Logger.getLogger(TempFileCleanupRunnable.class.getName());
    private final TempFile tempFile;

    public TempFileCleanupRunnable(final TempFile tempFile) {
        this.tempFile = tempFile;
    }

    @Override
    public void run(final File futuresPluginFile) {
        // A null temp file makes each run a no-op, so the task can be built without one.
        if (null == this.tempFile) {
            return;
        }

        try {
            this.tempFile.delete();

        } catch (IOException e) {
            logger.warning("Unable to delete temporary file: " + this.tempFile.getTempFile());
        }
    }
}
