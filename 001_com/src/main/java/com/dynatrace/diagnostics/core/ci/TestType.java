/*
 * Enumerates the test kinds, each with a lookup id, display name and icon path. fromId resolves an
 * id case-insensitively to a type.
 */
package com.dynatrace.diagnostics.core.ci;

/**
 * The types of a test
 */
public enum TestType {

	UNIT("unit", Messages.TestType_NAME_UNIT_TESTS, "debug.gif"), //$NON-NLS-1$ //$NON-NLS-2$
	BROWSER_TIMER("uidriven", Messages.TestType_NAME_UI_DRIVEN_TESTS, "ria/browser.png"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * This shares the id "uidriven" with BROWSER_TIMER, so fromId never returns it. The reserved
	 * entries have empty ids and are also never returned by fromId.
	 */
	BROWSER_AUTO_TIMER("uidriven", Messages.TestType_NAME_UI_DRIVEN_TESTS, "ria/browser.png"), //$NON-NLS-1$ //$NON-NLS-2$
	PERFORMANCE("performance", Messages.TestType_NAME_PERFORMANCE_TESTS, "performance.png"), //$NON-NLS-1$ //$NON-NLS-2$
	LOAD("load", Messages.TestType_NAME_LOAD_TESTS, "default_16x16.png"),
	RESERVED_2("", "", "default_16x16.png"), //$NON-NLS-1$ //$NON-NLS-2$
	RESERVED_3("", "", "default_16x16.png"), //$NON-NLS-1$ //$NON-NLS-2$
	RESERVED_4("", "", "default_16x16.png"); //$NON-NLS-1$ //$NON-NLS-2$
	
	private final String id;
	private final String image;
	private final String displayName;
	
	private TestType(String id, String displayName, String image) {
		this.id = id;
		this.displayName = displayName;
		this.image = image;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}
	
	/**
	 * Candidates are checked in a fixed order. A null or unknown id matches none of them and
	 * yields null, so callers must handle null.
	 */
	public static TestType fromId(String id) {
		
		if (UNIT.matchesId(id)) {
			return TestType.UNIT;
		}
		if (BROWSER_TIMER.matchesId(id)) {
			return TestType.BROWSER_TIMER;
		}
		if (PERFORMANCE.matchesId(id)) {
			return TestType.PERFORMANCE;
		}
		if (LOAD.matchesId(id)) {
			return TestType.LOAD;
		}
		return null;
	}

	private  boolean matchesId(String id) {
		return this.id.equalsIgnoreCase(id);
	}
	
}
