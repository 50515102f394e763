/*
 * Exposes one existing file on disk as a migration entry. The constructor checks the file and its
 * slash-only relative path. Each getInputStream call opens a new stream on the file, and the
 * length is read from the file each time it is asked for.
 */
package com.dynatrace.diagnostics.cmd.migration.ds;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileMigrationEntry implements MigrationEntry {

	private final File file;
	private final String relativePath;

	public FileMigrationEntry(File file, String relativePath) {
		if (file == null || !file.exists()) {
			throw new IllegalArgumentException(
					"File cannot be null and must exist! file=" + file
							+ ", relativePath=" + relativePath);
		}
		if (relativePath == null || relativePath.isEmpty()
				|| relativePath.contains("\\")) {
			throw new IllegalArgumentException(
					"relativePath cannot be null or empty or contain backward slashes! file="
							+ file + ", relativePath=" + relativePath);
		}

		this.relativePath = relativePath;
		this.file = file;
	}

	@Override
	public String getRelativePath() {
		return relativePath;
	}

	public InputStream getInputStream() throws Exception {
		// Each call opens a fresh stream positioned at the start of the file, and the caller must
		// close it.
		return new FileInputStream(file);
	}

	@Override
	public long getLength() {
		return file.length();
	}

	@Override
	public String toString() {
		return "FileMigrationEntry [file=" + file + ", relativePath="
				+ getRelativePath() + ", size=" + getLength() + "]";
	}
}
