package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application;

/**
 * An application as a filter names it: by its name, and whether it is the default application
 * (the one of requests no rule assigns to another).
 */
public class ApplicationMetaData {

	private final String name;
	private final boolean defaultApplication;

	public ApplicationMetaData(String name, boolean defaultApplication) {
		this.name = name;
		this.defaultApplication = defaultApplication;
	}

	public String getName() {
		return name;
	}

	public boolean isDefaultApplication() {
		return defaultApplication;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ApplicationMetaData && (name == null ? ((ApplicationMetaData) obj).name == null : name.equals(((ApplicationMetaData) obj).name));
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
