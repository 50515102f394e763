/*
 * Wraps an API name. Equality and hash code follow the name alone, with two null names equal, so
 * references work as set and map keys and print as the bare name.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

/**
 * An API (e.g. "JDBC", "Servlet") as a filter names it.
 */
public class APIReference {

	private final String name;

	public APIReference(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof APIReference && (name == null ? ((APIReference) obj).name == null : name.equals(((APIReference) obj).name));
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
