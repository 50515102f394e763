package com.dynatrace.diagnostics.util.modern;

/**
 * Mutable reference to an entry of a pool file: its offset (or id) in the file. Readers and
 * writers reuse one instance for many look-ups.
 */
public class FileReference {

	private long value;

	public FileReference(long value) {
		this.value = value;
	}

	public void setInt(int value) {
		this.value = value;
	}

	public void setLong(long value) {
		this.value = value;
	}

	public int asInt() {
		return (int) value;
	}

	public long asLong() {
		return value;
	}

	public long getValue() {
		return value;
	}

	/** Moves the reference back by delta. */
	public void subInt(int delta) {
		value -= delta;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FileReference && ((FileReference) obj).value == value;
	}

	@Override
	public int hashCode() {
		return (int) (value ^ (value >>> 32));
	}
}
