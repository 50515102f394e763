package com.dynatrace.diagnostics.core.analytics.useragent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * holds a pattern that can be used to determine the type of a data container 
 */
public class LookupPattern<T extends EntryInterface> {
	
	private Pattern pattern;
	private LazyReference<T> reference;
	
	/**
	 * Lookup by string
	 * @param stringPattern the regular expression of the pattern
	 * @param reference the reference to the data container to return on match
	 */
	public LookupPattern(String stringPattern, LazyReference<T> reference) {
		super();
		// Patterns match regardless of case, and dot also matches line terminators. An invalid
		// expression throws PatternSyntaxException here.
		this.pattern = Pattern.compile(stringPattern,Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
		this.reference = reference;
	}
	
	/**
	 * @return the pattern
	 */
	public Pattern getPattern() {
		return this.pattern;
	}
	
	public Matcher match(String s) {
		// Each call returns a new Matcher. The caller decides whether to call find or matches.
		return this.pattern.matcher(s);
	}

	/**
	 * @return the object that is to be returned on match
	 */
	public T getEntry() {
		// The referenced entry is loaded on the first call and cached after that.
		return this.reference.get();
	}
}
