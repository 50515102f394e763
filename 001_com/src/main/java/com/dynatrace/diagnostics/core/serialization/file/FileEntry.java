package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.util.modern.FileReference;

/**
 * One entry of a pool file as it was read: the object and the reference it stands under.
 */
public class FileEntry<T> {

	private final T entry;

	private final FileReference offset;

	public FileEntry(T entry, FileReference offset) {
		this.entry = entry;
		this.offset = offset;
	}

	public T getEntry() {
		return entry;
	}

	public FileReference getOffset() {
		return offset;
	}
}
