/*
 * Captures a readable file's path, size and last-modified time at construction and uses all three
 * as its identity, so it can key a cache that misses once the file changes.
 */
package com.dynatrace.diagnostics.bootstrap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.util.Objects;

class FileMetaInfo {
	private final long missingTimestamp = -1L;
	private final long lastModified;
	private final long size;
	private final Path path;

	FileMetaInfo(Path path) throws IOException {
		// Failing here gives an IOException naming the absolute path, before the size is read.
		if (!Files.isReadable(path)) {
			throw new IOException(String.format("Cannot access file '%s'", path.toAbsolutePath()));
		}
		this.path = path;
		this.size = Files.size(path);
		this.lastModified = readLastModified(path);
	}

	private long readLastModified(Path path) throws IOException {
		BasicFileAttributeView fileAttributeView = Files.getFileAttributeView(path, BasicFileAttributeView.class);
		if (fileAttributeView == null) {
			// Without basic attributes every such file gets -1, which leaves path and size to tell
			// versions apart.
			return missingTimestamp;
		}
		return fileAttributeView.readAttributes().lastModifiedTime().toMillis();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		// Folds each long into an int. For example, size 2^32+5 becomes 5 ^ 1 = 4.
		result = prime * result + (int) (lastModified ^ (lastModified >>> 32));
		result = prime * result + (int) (size ^ (size >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FileMetaInfo other = (FileMetaInfo) obj;
		// The compared values are the ones captured at construction, and the file is not read
		// again.
		if (!Objects.equals(this.path, other.path)) {
			return false;
		}
		if (this.lastModified != other.lastModified) {
			return false;
		}
		if (this.size != other.size) {
			return false;
		}
		return true;
	}

	File toFile() {
		return path.toFile();
	}
}
