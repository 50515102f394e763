package com.dynatrace.diagnostics.sdk.ui.components.dropdown;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * One entry of a {@link DropdownShell}: the data it stands for, its text and image, whether it is
 * the hovered entry, and the parts of the text that match what the user typed (each a
 * {@link Point} of start and length, drawn bold). Equal by data and text.
 */
public class DropdownItem<T> {

	private final T data;
	private final String text;
	private final Image image;
	private boolean hover;
	private final Set<Point> matchRanges = new LinkedHashSet<Point>();

	public DropdownItem(T data, String text) {
		this(data, text, null);
	}

	public DropdownItem(T data, String text, Image image) {
		this.data = data;
		this.text = text;
		this.image = image;
	}

	public T getData() {
		return data;
	}

	public String getText() {
		return text;
	}

	public Image getImage() {
		return image;
	}

	public boolean getHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}

	/** The matching parts of the text: x is the start, y the length. */
	public Set<Point> getMatchRanges() {
		return Collections.unmodifiableSet(matchRanges);
	}

	/** Marks every (case-insensitive) occurrence of the pattern in the text as matching. */
	public void setMatchPattern(String pattern) {
		matchRanges.clear();
		if (pattern == null || pattern.isEmpty() || text == null) {
			return;
		}
		String lowerText = text.toLowerCase();
		String lowerPattern = pattern.toLowerCase();
		int index = lowerText.indexOf(lowerPattern);
		while (index >= 0) {
			matchRanges.add(new Point(index, pattern.length()));
			index = lowerText.indexOf(lowerPattern, index + pattern.length());
		}
	}

	/** Whether the text contains the pattern, ignoring case (any text matches no pattern). */
	public boolean matches(String pattern) {
		return pattern == null || pattern.isEmpty() || (text != null && text.toLowerCase().contains(pattern.toLowerCase()));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DropdownItem)) {
			return false;
		}
		DropdownItem<?> other = (DropdownItem<?>) obj;
		return (data == null ? other.data == null : data.equals(other.data)) && (text == null ? other.text == null : text.equals(other.text));
	}

	@Override
	public int hashCode() {
		return (data == null ? 0 : data.hashCode()) * 31 + (text == null ? 0 : text.hashCode());
	}

	@Override
	public String toString() {
		return text;
	}
}
