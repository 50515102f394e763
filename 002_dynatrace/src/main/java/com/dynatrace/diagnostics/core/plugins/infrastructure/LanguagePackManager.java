package com.dynatrace.diagnostics.core.plugins.infrastructure;

import java.util.Locale;

/**
 * Helpers for the language packs of an installation.
 */
public class LanguagePackManager {

	/**
	 * @return the locale of the given parts; a missing (null) part counts as empty
	 */
	public static Locale createLocaleForStrings(String language, String country, String variant) {
		return new Locale(language == null ? "" : language, country == null ? "" : country, variant == null ? "" : variant);
	}
}
