package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A text filter made of words: texts pass when every word is contained, ignoring case, in one of
 * them. Words are added by {@link #addFilter(String)} (a text is split at white space).
 */
public class DefaultAndFilter implements Filter {

	private final List<String> words = new ArrayList<String>();
	private String filterString;

	public void addFilter(String text) {
		if (text == null || text.trim().isEmpty()) {
			return;
		}
		filterString = filterString == null ? text.trim() : filterString + " " + text.trim();
		for (String word : text.trim().split("\\s+")) {
			words.add(word.toLowerCase(Locale.ENGLISH));
		}
	}

	public void clear() {
		words.clear();
		filterString = null;
	}

	/** The filter text as given; null while none is set. */
	public String getFilterString() {
		return filterString;
	}

	@Override
	public boolean isActive() {
		return !words.isEmpty();
	}

	@Override
	public boolean accepts(String text) {
		List<String> texts = new ArrayList<String>(1);
		texts.add(text);
		return accepts(texts);
	}

	@Override
	public boolean accepts(List<String> texts) {
		for (String word : words) {
			boolean found = false;
			for (String text : texts) {
				if (text != null && text.toLowerCase(Locale.ENGLISH).contains(word)) {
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
}
