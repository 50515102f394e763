/*
 * Ties a description to a File on disk, sized by the file's length and ordered by timestamp.
 * Equality and hashing look only at the File, not at the parent's name, timestamp and period.
 */
package com.dynatrace.diagnostics.core.dcrum;

import java.io.File;

import org.apache.commons.lang3.Validate;

public class CasUemFileWrapper extends CasUemFileDesc implements Comparable<CasUemFileWrapper> {
	
	private final File file;
	
	public CasUemFileWrapper(File file, long timestampInSec, long periodInMin) {
		super(file.getName(), timestampInSec, periodInMin);
		this.file = Validate.notNull(file);
	}

	public File getFile() {
		return file;
	}

	public long getByteSize(){
		// File.length returns 0 for a file that does not exist, so a missing file reads as empty.
		return this.file.length();
	}

	@Override
	public int compareTo(CasUemFileWrapper o) {
		// Ascending by timestamp; two files with the same timestamp compare as 0.
		return Long.valueOf(this.getTimestampInSec()).compareTo(o.getTimestampInSec());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CasUemFileWrapper other = (CasUemFileWrapper) obj;
		if (file == null) {
			if (other.file != null)
				return false;
		} else if (!file.equals(other.file))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "CasUemFileWrapper [file=" + file + "]";
	}

}
