package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Condition;

/**
 * The condition of an incident rule, as text.
 */
public class Condition30Impl implements Condition {

	private final String text;

	/** A rule without conditions. */
	public Condition30Impl() {
		this("");
	}

	public Condition30Impl(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
