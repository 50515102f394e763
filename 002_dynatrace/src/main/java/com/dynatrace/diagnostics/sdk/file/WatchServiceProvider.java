/*
 * Creates WatchService instances from one file system and tracks each one, so that closing the
 * provider closes every service still tracked. Failures while closing them all are collected and
 * thrown as one exception after every service has been tried.
 */
package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.util.validation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.WatchService;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

public class WatchServiceProvider implements Closeable {

    /**
     * Copy-on-write set, so close() can iterate while close(watcher) removes entries, and
     * newWatchService can add without extra locking.
     */
    private final CopyOnWriteArraySet<WatchService> watchers = new CopyOnWriteArraySet<>();
    private final FileSystem fileSystem;

    public WatchServiceProvider() {
        this(FileSystems.getDefault());
    }

    WatchServiceProvider(FileSystem fileSystem) {
        this.fileSystem = Objects.requireNonNull(fileSystem);
    }

    public WatchService newWatchService() throws IOException {
        WatchService newWatchService = fileSystem.newWatchService();
        watchers.add(newWatchService);
        return newWatchService;
    }

    @Override
    public void close() throws IOException {
        SuppressedExceptionRecorder suppressedExceptionRecorder = new SuppressedExceptionRecorder();
        for (WatchService watcher : watchers) {
            try {
                close(watcher);
            } catch (IOException e) {
                // Keeps going, so one failing watcher does not leave the remaining ones open.
                suppressedExceptionRecorder.addException(e);
            }
        }
        suppressedExceptionRecorder.throwExceptionIfRecorded();
    }

    public void close(@Nullable WatchService watcher) throws IOException {
        if (watcher == null) {
            return;
        }

        //Calling WatchService.close() on a closed instance has no effect; no need to check whether it's closed
        watcher.close();
        // Removed only after close succeeds, so if close throws, the watcher stays tracked.
        watchers.remove(watcher);
    }

    private static class SuppressedExceptionRecorder {
        private IOException rootException;

        /**
         * The first exception becomes the one thrown and later ones are attached as suppressed, so
         * three failures throw the first with two suppressed.
         */
        void addException(IOException ioException) {
            if (rootException == null) {
                rootException = ioException;
            } else {
                rootException.addSuppressed(ioException);
            }
        }

        void throwExceptionIfRecorded() throws IOException {
            if (rootException != null) {
                throw rootException;
            }
        }
    }

}
