package com.dynatrace.diagnostics.discovery;

/**
 * A bundle another bundle depends on, by symbolic name.
 */
public class BundleRequirement {

	private final String name;

	public BundleRequirement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
