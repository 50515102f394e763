package com.dynatrace.diagnostics.sdk.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A text filter of words: an element passes when each word is contained, ignoring case, in one
 * of its labels.
 */
public class DefaultFilter implements Filter {

	private FilterTaskParams filterTaskParams = new FilterTaskParams(null);
	private List<String> words = new ArrayList<String>();

	@Override
	public FilterTaskParams getFilterTaskParams() {
		return filterTaskParams;
	}

	public void setFilterTaskParams(FilterTaskParams filterTaskParams) {
		this.filterTaskParams = filterTaskParams;
		this.words = wordsOf(filterTaskParams.getFilterString());
	}

	/** Whether a filter text is set. */
	public boolean isActive() {
		return !words.isEmpty();
	}

	public void clear() {
		setFilterTaskParams(new FilterTaskParams(null));
	}

	/**
	 * Whether the new parameters only narrow this filter, so that filtering what passed before
	 * is enough: each word set now is contained in a word of the new text.
	 */
	public boolean isFilterRefinement(FilterTaskParams newParams) {
		if (!isActive()) {
			return false;
		}
		List<String> newWords = wordsOf(newParams.getFilterString());
		for (String word : words) {
			boolean narrowed = false;
			for (String newWord : newWords) {
				if (newWord.contains(word)) {
					narrowed = true;
					break;
				}
			}
			if (!narrowed) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean accepts(Collection<String> labels) {
		for (String word : words) {
			boolean found = false;
			for (String label : labels) {
				if (label != null && label.toLowerCase(Locale.ENGLISH).contains(word)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private static List<String> wordsOf(String text) {
		List<String> result = new ArrayList<String>();
		if (text != null && !text.trim().isEmpty()) {
			for (String word : text.trim().split("\\s+")) {
				result.add(word.toLowerCase(Locale.ENGLISH));
			}
		}
		return result;
	}
}
