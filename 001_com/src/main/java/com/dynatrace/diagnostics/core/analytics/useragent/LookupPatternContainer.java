package com.dynatrace.diagnostics.core.analytics.useragent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Container for a List of LookupPattern's 
 */
public class LookupPatternContainer <T extends EntryInterface> implements Iterable<LookupPattern<T>> {
	
	
	/**
	 * List order is match priority, because lookup stops at the first pattern that matches.
	 */
	private List<LookupPattern<T>> patterns = new ArrayList<LookupPattern<T>>();
	
	
	/**
	 * Container of the results of a lookup.
	 * If a LookupPattern has matched, it contains the data container instance 
	 * (eg. os or browser) and the Matcher instance (that matched)
	 */
	public static class LookupResult<T> {
		
		public final T entry;
		public final Matcher matcher;
			
		private LookupResult(T entry, Matcher matcher) {
			this.entry = entry;
			this.matcher = matcher;
		}
	}
	
	
	/**
	 * Returns the result of the first pattern in list order that matches. Returns null when none
	 * matches or the list is empty.
	 */
	public LookupResult<T> lookup(String userAgentString) {
		LookupResult<T> r = null;
		for (LookupPattern<T> lu : patterns) {
			r = match(lu, userAgentString);
			if (r != null)
				break;
		}
		return r;
	}

	protected LookupResult<T> match(LookupPattern<T> lu, String userAgentString) {
		Matcher m = lu.match(userAgentString);
		// find accepts a match anywhere in the string. The returned matcher stays positioned on
		// that match, so callers can read its groups.
		if (m.find())
			return new LookupResult<T>(lu.getEntry(), m);
		else
			return null;	
	}
	
	@Override
	public Iterator<LookupPattern<T>> iterator() {
		return this.patterns.iterator();
	}

	
	
	/**
	 * Clears the list, you are responsible for loading the patterns from 
	 * whatever source that may be i.e. resource etc.
	 */
	public void clear() {
		this.patterns.clear();
	}
	
	/**
	 * Append a pattern to the internal list of patterns
	 */
	public void add(String pattern, LazyReference<T> reference) {
		this.patterns.add(new LookupPattern<T>(pattern, reference));
	}
	
	/**
	 * Prepends a pattern to the internal list of patterns
	 */
	public void prepend(String pattern, LazyReference<T> reference) {
		// A prepended pattern is tried before every pattern already in the list.
		this.patterns.add(0, new LookupPattern<T>(pattern, reference));
	}

	public int size() {
		return this.patterns.size();
	}
	
}
