package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.sdk.osgi.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Reports space for the file store of a given path.
 */
public class DiskSpace {

	public static final long UNKNOWN_DISK_SPACE = 0;
	private final FileStore fileStore;

	/**
	 * @return disk space for installation directory
	 */
	public static DiskSpace getDiskSpaceForInstallationPartition() {
		return new DiskSpace(Platform.getRootDirectory());
	}

	/**
	 * @param fileOrDirInPartition a file or directory on the partition for which disk space should be monitored.
	 * If this file is a directory it must exist, otherwise this constructor throws an exception.
	 */
	public DiskSpace(File fileOrDirInPartition) {
		Objects.requireNonNull(fileOrDirInPartition);
		this.fileStore = getFileStore(fileOrDirInPartition.toPath());
	}

	/**
	 * The checked IOException is rethrown as IllegalArgumentException, so a path whose store
	 * cannot be resolved fails at construction.
	 */
	private static FileStore getFileStore(Path fileOrDirInPartition) {
		try {
			return Files.getFileStore(fileOrDirInPartition);
		} catch (IOException err) {
			throw new IllegalArgumentException("Failed to get file store for " + fileOrDirInPartition.toAbsolutePath(), err);
		}
	}

	/**
	 * Queries the file store on every call; nothing is cached.
	 */
	public long getUsableSpace() throws IOException {
		return fileStore.getUsableSpace();

	}
}
