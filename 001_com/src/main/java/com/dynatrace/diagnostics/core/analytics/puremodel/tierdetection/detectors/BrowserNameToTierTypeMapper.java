/*
 * Maps the browser.name agent property to a browser TierType by comparing it, case-insensitively,
 * against four known names; it never returns null.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;

import java.util.Properties;

import javax.annotation.Nonnull;

public class BrowserNameToTierTypeMapper implements PropertiesToTierTypeMapper {

	private static final String BROWSER_NAME_PROPERTY = "browser.name";
	private static final String FIREFOX_NAME = "firefox";
	private static final String INTERNET_EXPLORER_NAME = "internet explorer";
	private static final String MOBILE_DEVICE_NAME = "Mobile Device";
	private static final String JAVASCRIPT_NAME = "JavaScript";

	@Nonnull
	@Override
	public TierType map(Properties properties) {
		String browserName = properties.getProperty(BROWSER_NAME_PROPERTY);
		// A missing property is treated as JavaScript, whereas an empty value falls through to
		// BROWSER_UNKNOWN.
		if (browserName == null) {
			return TierType.BROWSER_JAVASCRIPT;
		}
		if (!browserName.isEmpty()) {
			if (JAVASCRIPT_NAME.equalsIgnoreCase(browserName)) {
				return TierType.BROWSER_JAVASCRIPT;
			} else if (MOBILE_DEVICE_NAME.equalsIgnoreCase(browserName)) {
				return TierType.BROWSER_MOBILENATIVE;
			} else if (FIREFOX_NAME.equalsIgnoreCase(browserName)) {
				return TierType.BROWSER_FIREFOX;
			} else if (INTERNET_EXPLORER_NAME.equalsIgnoreCase(browserName)) {
				return TierType.BROWSER_INTERNETEXPLORER;
			}
		}
		// Any other non-empty name also ends up here; for example "chrome" yields BROWSER_UNKNOWN.
		return TierType.BROWSER_UNKNOWN;
	}
}
