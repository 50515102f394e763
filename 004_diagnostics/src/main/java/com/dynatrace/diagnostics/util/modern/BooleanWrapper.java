package com.dynatrace.diagnostics.util.modern;

/**
 * A mutable boolean, e.g. to be set from an inner class or to serve as a lock with a flag; false
 * unless given.
 */
public class BooleanWrapper {

	private boolean value;

	public BooleanWrapper() {
	}

	public BooleanWrapper(boolean value) {
		this.value = value;
	}

	public boolean get() {
		return value;
	}

	public void set(boolean value) {
		this.value = value;
	}
}
