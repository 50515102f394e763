package com.dynatrace.diagnostics.sdk.ui.components;

import java.util.Locale;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A viewer filter by a search text: with no text every element passes, otherwise the elements
 * {@link #match(Object)} decides on. Subclasses say how an element matches; {@link #matches(String)}
 * helps to compare a text of the element case-insensitively.
 */
public abstract class TextPatternFilter<T> extends ViewerFilter {

	/** The search text, null or empty for none. */
	protected String pattern;

	public void setPattern(String pattern) {
		this.pattern = pattern == null || pattern.isEmpty() ? null : pattern;
	}

	public String getPattern() {
		return pattern;
	}

	public boolean hasPattern() {
		return pattern != null && !pattern.isEmpty();
	}

	/** Whether the element matches the pattern (only asked when there is one). */
	public abstract boolean match(T element);

	/** Whether the text contains the pattern, ignoring case. */
	protected boolean matches(String text) {
		if (!hasPattern()) {
			return true;
		}
		return text != null && text.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (!hasPattern()) {
			return true;
		}
		try {
			return match((T) element);
		} catch (ClassCastException e) {
			return true;
		}
	}
}
