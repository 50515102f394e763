package com.dynatrace.diagnostics.sdk.file;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.WatchService;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nullable;

/**
 * Factory for managing and keeping track of opened watchers
 */
public class WatchServiceProvider implements Closeable {

	/**
	 * Copy-on-write lets close() iterate while close(watcher) removes entries from the same set.
	 */
	private final CopyOnWriteArraySet<WatchService> watchers = new CopyOnWriteArraySet<>();
	private final FileSystem fileSystem;

	public WatchServiceProvider() {
		this(FileSystems.getDefault());
	}

	WatchServiceProvider(FileSystem fileSystem) {
		this.fileSystem = Objects.requireNonNull(fileSystem);
	}

	/**
	 * Throws an {@link UnsupportedOperationException} if this file system does not have a default watch service.
	 * This can be tested via {@link FileSystem#isDefault()}.
	 * @see FileSystem#newWatchService()
	 * @throws java.io.IOException I/O error occurs
	 */
	public WatchService newWatchService() throws IOException {
		// If creation throws, nothing is tracked.
		WatchService newWatchService = fileSystem.newWatchService();
		watchers.add(newWatchService);
		return newWatchService;
	}

	/**
	 * Tries every watcher even if some fail. The first IOException is thrown with the others
	 * attached as suppressed; watchers that failed stay tracked.
	 */
	@Override
	public void close() throws IOException {
		SuppressedExceptionRecorder suppressedExceptionRecorder = new SuppressedExceptionRecorder();
		for (WatchService watcher : watchers) {
			try {
				close(watcher);
			} catch (IOException e) {
				suppressedExceptionRecorder.addException(e);
			}
		}
		suppressedExceptionRecorder.throwExceptionIfRecorded();
	}

	/**
	 * Closes the provided watchService and stops tracking it
	 */
	public void close(@Nullable WatchService watcher) throws IOException {
		if (watcher == null) {
			return;
		}

		// Removal happens only after a successful close; a watcher whose close throws stays in the
		// set.
		watcher.close();
		watchers.remove(watcher);
	}

	/**
	 * Not thread-safe; used only within a single close() call.
	 */
	private static class SuppressedExceptionRecorder {
		private IOException rootException;

		void addException(IOException e) {
			if (rootException == null) {
				rootException = e;
			} else {
				rootException.addSuppressed(e);
			}
		}

		void throwExceptionIfRecorded() throws IOException {
			if (rootException != null) {
				throw rootException;
			}
		}
	}
}
