/*
 * Holds the localized labels for the geographic detail levels, which GeoDetailLevelEnum uses as
 * display names.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.realtime.analyzers.shared.messages"; //$NON-NLS-1$

	/**
	 * NLS fills each field from the bundle entry with the same name when the class initializes, so
	 * renaming a field requires the same key in the bundle.
	 */
	public static String GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_CITY;
	public static String GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_CONTINENT;
	public static String GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_COUNTRY;
	public static String GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_COUNTRY_OR_FEDERAL_STATE_OF_UNITED_STATES;
	public static String GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_CUSTOM_REGIONS;
	public static String GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_REGION;

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
