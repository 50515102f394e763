/*
 * Exposes one non-directory entry of an open zip file as a migration entry. Streams are opened
 * from the shared zip file, the length comes from the entry, and the relative path is derived from
 * the entry once and then cached.
 */
package com.dynatrace.diagnostics.cmd.migration.ds;

import com.dynatrace.diagnostics.cmd.migration.io.MigrationIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipMigrationEntry implements MigrationEntry {

	private final ZipEntry zipEntry;
	private ZipFile zipFile;
	private String relativePath;
	
	public ZipMigrationEntry(ZipEntry zipEntry, ZipFile zipFile) {
		if (zipEntry == null) {
			throw new IllegalArgumentException("zipEntry cannot be null!");
		}
		if (zipEntry.isDirectory()) {
			throw new IllegalArgumentException("zipEntry mustn't be a directory!");
		}
		if (zipFile == null) {
			throw new IllegalArgumentException("zipFile cannot be null!");
		}
		this.zipEntry = zipEntry;
		this.zipFile = zipFile;
	}

	@Override
	public String getRelativePath() {
		// Computed on first use. Backslashes are replaced so the path meets the slash-only rule of
		// MigrationEntry.
		if (relativePath == null) {
			relativePath = MigrationIOUtil.getPathRelativeToDTHome(zipEntry).replace('\\', '/');
		}
		return relativePath;
	}

	@Override
	public InputStream getInputStream() {
		try {
			return zipFile.getInputStream(zipEntry);
		} catch (IOException e) {
			// Wrapped as unchecked, so callers see an IllegalStateException rather than an
			// IOException.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public long getLength() {
		// ZipEntry.getSize returns -1 when the entry's size is not known.
		return zipEntry.getSize();
	}

	@Override
	public String toString() {
		return "ZipMigrationEntry [zipFile=" + zipFile + ", relativePath=" + getRelativePath() + ", size=" + getLength() + "]";
	}
}
