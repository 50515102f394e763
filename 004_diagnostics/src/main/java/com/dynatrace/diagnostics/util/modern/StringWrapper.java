package com.dynatrace.diagnostics.util.modern;

/**
 * A mutable string holder, e.g. to be set from an inner class; null unless set.
 */
public class StringWrapper {

	private String string;

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}
}
