package com.dynatrace.diagnostics.sdk.ui.utils;

import org.eclipse.osgi.util.NLS;

/**
 * Separators and patterns of the texts that {@link TextUtils} builds, per locale. Separators are
 * quoted in the properties so that their blanks are kept; the quotes are removed on use.
 */
public class LocaleSpecificFormats extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.ui.utils.localespecificformats"; //$NON-NLS-1$
	public static String TextUtils_enumerationSeparator;
	public static String TextUtils_sentenceSeparator;
	public static String TextUtils_enumerationWithAndFinalSeparator;
	public static String TextUtils_enumerationWithOrFinalSeparator;
	public static String TextUtils_LIST_WRAPPING_PATTERN;
	public static String TextUtils_PATTERN_EMPTY_TEXT;
	public static String TextUtils_PATTERN_TEXT_WITH_ADDITIONAL_INFORMATION;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LocaleSpecificFormats.class);
	}

	private LocaleSpecificFormats() {
	}
}
