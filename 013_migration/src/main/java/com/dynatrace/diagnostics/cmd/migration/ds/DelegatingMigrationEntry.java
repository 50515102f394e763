/*
 * Wraps another migration entry under its own relative path. The stream and the length come from
 * the wrapped entry, while the path is checked once in the constructor and then kept.
 */
package com.dynatrace.diagnostics.cmd.migration.ds;

import java.io.InputStream;

public class DelegatingMigrationEntry implements MigrationEntry {

	private final MigrationEntry target;
	private final String relativePath;

	public DelegatingMigrationEntry(MigrationEntry target, String relativePath) {
		if (target == null) {
			throw new IllegalArgumentException("stream cannot be null!");
		}
		// Enforces the MigrationEntry path rule up front, so a bad path fails at construction
		// rather than later, when the entry is used as a map key or written.
		if (relativePath == null || relativePath.isEmpty()
				|| relativePath.contains("\\")) {
			throw new IllegalArgumentException(
					"relativePath cannot be null or empty or contain backward slashes!");
		}
		this.relativePath = relativePath;
		this.target = target;
	}

	@Override
	public String getRelativePath() {
		return relativePath;
	}

	public InputStream getInputStream() throws Exception {
		return target.getInputStream();
	}

	@Override
	public long getLength() {
		return target.getLength();
	}

	@Override
	public String toString() {
		return "StreamMigrationEntry [stream=" + target + ", relativePath="
				+ getRelativePath() + ", size=" + getLength() + "]";
	}
}
