/*
 * Holds three string matchers, for page title, URI and query. It saves and restores them as named
 * child mementos, and compares itself with another page matcher pattern by pattern. clone
 * deep-copies the matchers so copies can be edited independently.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;

/**
 * Matches a web application page by its title, uri and query.
 * 
 */
public class PageMatcher implements StatefulObjectInterface, Cloneable {
	
	private final static String PAGE_MATCH = "pagematch";
	private final static String PAGE_TITLE = "pagetitle";
	private final static String URI = "uri";
	private final static String QUERY = "query";
	
	private StringMatcher titleMatcher = new StringMatcher();
	private StringMatcher uriMatcher = new StringMatcher();
	private StringMatcher queryMatcher = new StringMatcher();
	
	public PageMatcher() {
	
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// All three children are always written, so output written here restores every matcher.
		MementoInterface jMemento = memento.createChild(PAGE_TITLE);
		titleMatcher.saveState(jMemento, cache);
		
		jMemento = memento.createChild(URI);
		uriMatcher.saveState(jMemento, cache);
		
		jMemento = memento.createChild(QUERY);
		queryMatcher.saveState(jMemento, cache);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		MementoInterface jMemento;
		
		// A missing child leaves that matcher unchanged instead of failing.
		jMemento = memento.getChild(PAGE_TITLE);
		if (jMemento != null) {
			titleMatcher.restoreState(jMemento, cache);
		}
		
		jMemento = memento.getChild(URI);
		if (jMemento != null) {
			uriMatcher.restoreState(jMemento, cache);			
		}
		
		jMemento = memento.getChild(QUERY);
		if (jMemento != null) {
			queryMatcher.restoreState(jMemento, cache);
		}
	}

	@Override
	public String getMementoTypeId() {
		// Type identifier for this object's memento.
		return PAGE_MATCH;
	}
	
	public StringMatcher getQueryMatcher()	{ return queryMatcher; }
	public StringMatcher getTitleMatcher()	{ return titleMatcher; }
	public StringMatcher getUriMatcher()	{ return uriMatcher; }

	/**
	 * Checks if this page matcher matches another page matcher (including patterns).
	 */
	public boolean matches(PageMatcher other) {
		// Each matcher is given the other's pattern, and the checks stop at the first failure, in
		// the order title, URI, query.
		return
			titleMatcher.matches(other.titleMatcher.getPattern())
			&& uriMatcher.matches(other.uriMatcher.getPattern())
			&& queryMatcher.matches(other.queryMatcher.getPattern());
	}
	
	public boolean isNonDefault() {
		// True when at least one pattern is non-empty; three empty patterns count as the default.
		return !titleMatcher.getPattern().isEmpty()
				|| !uriMatcher.getPattern().isEmpty()
				|| !queryMatcher.getPattern().isEmpty();
	}
	
	@Override
	public PageMatcher clone() {
		try {
			// The class implements Cloneable, so the catch only satisfies the checked exception;
			// the matchers are then cloned so the copy is independent.
			PageMatcher result = (PageMatcher) super.clone();
			result.titleMatcher = titleMatcher.clone();
			result.uriMatcher = uriMatcher.clone();
			result.queryMatcher = queryMatcher.clone();
			return result;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
