/*
 * Holds a language pack's name and description, fixed at construction, and its locales, which can
 * be replaced.
 */
package com.dynatrace.diagnostics.core.plugins.infrastructure;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * An installed language pack: its name, description and the locales it translates to.
 */
public class LanguagePackDescription {

	private final String name;
	private final String description;
	/**
	 * Starts as an immutable empty list, so getLocales is not null before setLocales, but adding
	 * to that list throws UnsupportedOperationException.
	 */
	private List<Locale> locales = Collections.emptyList();

	public LanguagePackDescription(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<Locale> getLocales() {
		return locales;
	}

	public void setLocales(List<Locale> locales) {
		this.locales = locales;
	}
}
