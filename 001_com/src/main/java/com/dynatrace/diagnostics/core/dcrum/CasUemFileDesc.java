/*
 * Holds an immutable description of a data file: its name, a timestamp in seconds and a period in
 * minutes, compared by value over all three. The answer of canDataBeAdded changes as the clock
 * moves.
 */
package com.dynatrace.diagnostics.core.dcrum;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;

/**
 * Describes a dat file produced by the CAS UEM data workflow: its file name, its timestamp
 * and the period within which the file is expected to be updated.
 */
public class CasUemFileDesc {

	private static final String prefix = "uemdata";

	private final long timestampInSec;
	private final long periodInMin;
	private final String fileName;
	
	public CasUemFileDesc(String fileName, long timestampInSec, long periodInMin){
		// A null name fails here with Validate's NullPointerException, so fileName is never null
		// afterwards.
		this.fileName = Validate.notNull(fileName);
		this.timestampInSec = timestampInSec;
		this.periodInMin = periodInMin;
	}

	public long getTimestampInSec() {
		return this.timestampInSec;
	}

	public String getPrefix(){
		return prefix;
	}

	public long getPeriodInMin() {
		return this.periodInMin;
	}

	public String getFileName(){
		return fileName;
	}

	public boolean canDataBeAdded(){
		// True only while the timestamp is strictly in the future: with the clock at 1000.9 s
		// (truncated to 1000), a timestamp of 1001 gives true and 1000 gives false.
		return this.timestampInSec > TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit value into an int by XOR of its high and low halves, the same mix
		// Long.hashCode uses.
		result = prime * result + (int) (timestampInSec ^ (timestampInSec >>> 32));
		result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
		result = prime * result + (int) (periodInMin ^ (periodInMin >>> 32));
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
		CasUemFileDesc other = (CasUemFileDesc) obj;
		if (timestampInSec != other.timestampInSec)
			return false;
		if (fileName == null) {
			if (other.fileName != null)
				return false;
		} else if (!fileName.equals(other.fileName))
			return false;
		if (periodInMin != other.periodInMin)
			return false;
		return true;
	}

	
}
