/*
 * Lists the metadata keys a test run filter can hold, each paired with the string constant that
 * getRestConstant returns.
 */
package com.dynatrace.diagnostics.core.ci;

import java.util.EnumSet;
import java.util.Set;

public enum TestRunFilterAttributes {

	VERSION_MAJOR("versionMajor"), VERSION_MINOR("versionMinor"), VERSION_BUILD("versionBuild"),
	VERSION_MILESTONE("versionMilestone"), VERSION_REVISION("versionRevision"), MARKER("marker"),
	PLATFORM("platform"), CATEGORY("category");

	private String restConstant;
	
	TestRunFilterAttributes(String restConstant) {
		this.restConstant = restConstant;
	}
	
	public String getRestConstant() {
		return restConstant;
	}
	
	/**
	 * The five version parts, as a set that callers can test a key against with contains.
	 */
	public static Set<TestRunFilterAttributes> VERSION_KEYS = EnumSet.of(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, VERSION_MILESTONE, VERSION_REVISION);
	
}
