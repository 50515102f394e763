/*
 * Outcomes of a configuration write, each with a fixed integer id; byId maps an id back, or
 * returns null.
 */
package com.dynatrace.diagnostics.sdk.security;

public enum WriteConfigResult
{
	Successful(0), RevisionMissmatch(1), IOError(2), UnknownError(3), IllegalChangeError(4);

	private int id = 0;

	WriteConfigResult(int id) {
		this.id = id;

	}

	public int id() {
		return id;
	}

	public static WriteConfigResult byId(int id) {
		for (WriteConfigResult elem : values()) {
			if (elem.id == id) return elem;
		}
		return null;
	}
}
