/*
 * Defines the kinds of test, each with a string id, a localized display name from Messages and an
 * image path, and maps incoming ids back to constants. fromId accepts the id, the constant name or
 * an older id, and treats the load category as not found; getPossibleStringValues also leaves load
 * out. Constants are stored by name, but fromOrdinalNumber looks them up by declaration position,
 * so reordering them changes what an ordinal means.
 */
package com.dynatrace.diagnostics.core.ci.common;

import com.dynatrace.diagnostics.core.common.DBStringStoredEnum;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public enum TestCategory implements DBStringStoredEnum {
	UNIT ("unit", Messages.TestCategory_UNIT_TESTS, "debug.gif"), //$NON-NLS-1$
	BROWSER_TIMER ("uidriven", Messages.TestCategory_UI_DRIVEN_TESTS, "ria/browser.png"), //$NON-NLS-1$
	/**
	 * Shares the id uidriven with BROWSER_TIMER, so fromId("uidriven") returns BROWSER_TIMER,
	 * which comes first in declaration order; this constant is reached only through its name.
	 */
	BROWSER_AUTO_TIMER ("uidriven", Messages.TestCategory_UI_DRIVEN_TESTS, "ria/browser.png"), //$NON-NLS-1$
	PERFORMANCE ("performance", Messages.TestCategory_PERFORMANCE_TESTS, "performance.png"), //$NON-NLS-1$
	LOAD ("load", Messages.TestCategory_LOAD_TESTS, "default_16x16.png"), //$NON-NLS-1$
	WEB_API ("webapi", Messages.TestCategory_WEB_API_TESTS, "debug.gif"), //$NON-NLS-1$
	EXTERNAL ("external", Messages.TestCategory_EXTERNAL_TESTS, "infrastructure/External_Process_Grey.png");
	
	private final static String uiDrivenId = "ui-driven";

	private final String id;
	private final String displayName;
	private final String image;
	
	private TestCategory(String id, String displayName, String image) {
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
	 * Checks in order: the hyphenated old id, then the load id (which gives null), then each
	 * constant's id or name, all ignoring case. For example, "Unit" gives UNIT, "ui-driven" gives
	 * BROWSER_TIMER, both "load" and "LOAD" give null, and null gives null.
	 */
	public static TestCategory fromId(String id) {
		// support old category id
		if (uiDrivenId.equalsIgnoreCase(id)) {
			return BROWSER_TIMER;
		}
		// ignore load category
		if (LOAD.matchesId(id)) {
			return null;
		}

		for (TestCategory category : TestCategory.values()) {
			if (category.matchesId(id) || category.name().equalsIgnoreCase(id)) {
				return category;
			}
		}
		return null;
	}
	
	public static TestCategory fromString(String id) {
		return fromId(id);
	}

	/**
	 * Returns the constant at idx in declaration order. For idx below 0 or above 6, the last of
	 * the seven positions, it returns defaultValue.
	 */
	public static TestCategory fromOrdinalNumber(int idx, TestCategory defaultValue) {
		if (values().length > idx && idx >= 0)
			return values()[idx];
		else {
			return defaultValue;
		}
	}
	
	private boolean matchesId(String id) {
		return this.id.equalsIgnoreCase(id);
	}
	
	@Override
	public String storeAs() {
		return this.name();
	}

	/**
	 * Ids go into a set, so the shared uidriven appears once and the result holds five ids: unit,
	 * uidriven, performance, webapi and external.
	 */
	public static Collection<String> getPossibleStringValues() {
		Set<String> values = new HashSet<>();
		for (TestCategory category : TestCategory.values()) {
			// Don't return LOAD.
			if (category == TestCategory.LOAD) {
				continue;
			}

			values.add(category.getId());
		}

		return values;
	}
}
