/*
 * Factory for temporary files and directories, all managed by one shared TemporaryFileManager
 * under a fileDecorators folder in java.io.tmpdir.
 */
package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.File;
import java.io.IOException;

/**
 * Returns temporary files.
 */
public final class TempFiles {

    private static TemporaryFileManager TEMP_FILE_MANAGER = new TemporaryFileManager(new File(System.getProperty("java.io.tmpdir"), "fileDecorators"));

    public static TempDir newTempDir() throws IOException {
        return new TempDir(TEMP_FILE_MANAGER);
    }

    public static TempFile newTempFile() throws IOException {
        return new TempFileImpl(TEMP_FILE_MANAGER);
    }

    /**
     * Private, so only the static factory methods are used.
     */
    private TempFiles() {
    }
}
