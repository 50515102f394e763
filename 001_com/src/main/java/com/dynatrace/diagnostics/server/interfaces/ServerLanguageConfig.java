/*
 * Keeps the list of installed language packs and the active locale, fires a property-change event
 * when either is replaced, and persists both as a memento tree. saveState writes an
 * "installedlangpacks" node holding one "languagepack" child per pack. Each pack child has a name,
 * a description and a "supportedlocales" child with one language/country/variant entry per locale.
 * The "activelocale" child is nested under the same node. restoreValidatedState walks that tree
 * and rebuilds the list and the locale through LanguagePackManager.createLocaleForStrings.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.plugins.infrastructure.LanguagePackDescription;
import com.dynatrace.diagnostics.core.plugins.infrastructure.LanguagePackManager;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ServerLanguageConfig extends AbstractEditableConfig
{
	private static final String PROPERTY_INSTALLED_LANG_PACKS = "installedlangpacks";
	private static final String PROPERTY_LANGUAGE_PACK = "languagepack";
	private static final String PROPERTY_NAME = "name";
	private static final String PROPERTY_DESCRIPTION = "description";
	private static final String PROPERTY_SUPPORTED_LOCALES = "supportedlocales";
	private static final String PROPERTY_ACTIVE_LOCALE = "activelocale";
	private static final String PROPERTY_LOCALE = "locale";
	private static final String PROPERTY_COUNTRY = "country";
	private static final String PROPERTY_LANGUAGE = "language";
	private static final String PROPERTY_VARIANT = "variant";
	
	// keep a list of the installed language packs in memory
	private List<LanguagePackDescription> installedLangPacks = Collections.emptyList();
	// keeps track of the currently used locale
	private Locale activeLocale = Locale.getDefault();
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache)
	{
		// store language packs in memento
		
		MementoInterface installedLangPackMemento = memento.createChild(PROPERTY_INSTALLED_LANG_PACKS);
		if ( installedLangPacks != null && installedLangPacks.size() > 0) {

			for (LanguagePackDescription description : installedLangPacks)
			{
				MementoInterface langPackMemento = installedLangPackMemento.createChild(PROPERTY_LANGUAGE_PACK);
			
				langPackMemento.putString(PROPERTY_NAME, description.getName());
				langPackMemento.putString(PROPERTY_DESCRIPTION, description.getDescription());
				
				// Created for every pack, even one with no locales, so restore always finds this
				// child.
				MementoInterface supportedLocaleMemento = langPackMemento.createChild(PROPERTY_SUPPORTED_LOCALES);
				List<Locale> locales = description.getLocales();
				if (locales != null && locales.size() > 0)
				{
					for (Locale locale : locales)
					{
						MementoInterface localeMemento = supportedLocaleMemento.createChild(PROPERTY_LOCALE);
						
						// Example: the locale de_AT is stored as language "de", country "AT" and
						// variant "".
						localeMemento.putString(PROPERTY_LANGUAGE, locale.getLanguage());
						localeMemento.putString(PROPERTY_COUNTRY, locale.getCountry());
						localeMemento.putString(PROPERTY_VARIANT, locale.getVariant());
					}
				}
			}
		}
		
		// Store our current Locale
		MementoInterface activeLocaleMemento = installedLangPackMemento.createChild(PROPERTY_ACTIVE_LOCALE);
		
		activeLocaleMemento.putString(PROPERTY_LANGUAGE, activeLocale.getLanguage());
		activeLocaleMemento.putString(PROPERTY_COUNTRY, activeLocale.getCountry());
		activeLocaleMemento.putString(PROPERTY_VARIANT, activeLocale.getVariant());		
	}

	/**
	 * Uses the results of getChild for the "installedlangpacks" node and each "supportedlocales"
	 * child without null checks, relying on saveState always writing them. Replaces the list
	 * wholesale with a new ArrayList instead of merging, and fires no property-change event
	 * because it assigns the fields directly.
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache)
	{
		// retrieve all the installed language packs from the memento
		
		MementoInterface installedLangPacksMemento = memento.getChild(PROPERTY_INSTALLED_LANG_PACKS);
		
		MementoInterface[] languagePackList = installedLangPacksMemento.getChildren(PROPERTY_LANGUAGE_PACK);
		// A null child array yields an empty list with capacity zero.
		installedLangPacks = new ArrayList<LanguagePackDescription>(languagePackList==null?0:languagePackList.length);
		if ( languagePackList != null && languagePackList.length > 0 ) {

			for (MementoInterface langPackMemento : languagePackList)
			{
				// A missing name or description falls back to the empty string.
				String name = langPackMemento.getString(PROPERTY_NAME, "");
				String description = langPackMemento.getString(PROPERTY_DESCRIPTION, "");
				
				LanguagePackDescription languagePackDescription = new LanguagePackDescription(name, description);
				
				MementoInterface supportedLocalesMemento = langPackMemento.getChild(PROPERTY_SUPPORTED_LOCALES);
				
				MementoInterface[] localeList = supportedLocalesMemento.getChildren(PROPERTY_LOCALE);
				// setLocales is called only when at least one locale entry is stored for the pack.
				if ( localeList != null && localeList.length > 0 ) {
					List<Locale> locales = new ArrayList<Locale>(localeList.length);

					for (MementoInterface Localem : localeList)
					{
						// Missing parts are passed to createLocaleForStrings as null.
						String language = Localem.getString(PROPERTY_LANGUAGE, null);
						String country = Localem.getString(PROPERTY_COUNTRY, null);
						String variant = Localem.getString( PROPERTY_VARIANT, null);
						
						locales.add(LanguagePackManager.createLocaleForStrings(language, country, variant));
					}
					languagePackDescription.setLocales(locales);
				}
				
				installedLangPacks.add(languagePackDescription);
			}
		}
		// restore current Locale
		MementoInterface activeLocaleMemento = installedLangPacksMemento.getChild(PROPERTY_ACTIVE_LOCALE);
		
		String language = activeLocaleMemento.getString(PROPERTY_LANGUAGE, null);
		String country = activeLocaleMemento.getString(PROPERTY_COUNTRY, null);
		String variant = activeLocaleMemento.getString(PROPERTY_VARIANT, null);
		
		activeLocale = LanguagePackManager.createLocaleForStrings(language,country,variant);
	}

	/**
	 * Stores the caller's list reference as is and fires a change with the old and new lists. A
	 * null list is accepted, and saveState then writes no pack entries.
	 */
	public void setInstalledLanguagePacks(List<LanguagePackDescription> installedLangPacks)
	{
		List<LanguagePackDescription> oldLangPacks = this.installedLangPacks;
		this.installedLangPacks = installedLangPacks;
		
		firePropertyChange(PROPERTY_INSTALLED_LANG_PACKS, oldLangPacks, installedLangPacks);
	}
	
	// get in-memory installed Language Packs
	public List<LanguagePackDescription> getInstalledLanguagePacks() {
		return installedLangPacks;
	}
	
	/**
	 * Fires the change under "activelocale". The locale must be non-null for a later saveState,
	 * which calls its getters.
	 */
	public void setActiveLocale(Locale activeLocale) {
		Locale oldLocale = this.activeLocale;
		this.activeLocale = activeLocale;
		firePropertyChange(PROPERTY_ACTIVE_LOCALE, oldLocale, activeLocale);
	}
	
	public Locale getActiveLocale() {
		return activeLocale;
	}

	/**
	 * The copy target starts with the empty pack list and the JVM default locale.
	 */
	@Override
	protected AbstractStatefulObject createInstanceForCopy()
	{
		return new ServerLanguageConfig();
	}

}
