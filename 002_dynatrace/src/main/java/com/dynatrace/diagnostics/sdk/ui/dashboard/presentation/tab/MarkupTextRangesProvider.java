package com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab;

import java.util.Collections;
import java.util.List;

/**
 * A text cut into consecutive ranges, each plain text or a link, in the order of the text: the
 * lengths of the ranges add up to the length of the text.
 */
public class MarkupTextRangesProvider {

	/** A range of the text: its length, and its link target (null for plain text). */
	public static class MarkupRange {

		private final int length;
		private final String link;

		public MarkupRange(int length, String link) {
			this.length = length;
			this.link = link;
		}

		public int getLength() {
			return length;
		}

		public String getLink() {
			return link;
		}

		public boolean isText() {
			return link == null;
		}
	}

	private final String text;
	private final List<MarkupRange> ranges;

	public MarkupTextRangesProvider(String text, List<MarkupRange> ranges) {
		this.text = text;
		this.ranges = Collections.unmodifiableList(ranges);
	}

	public String getText() {
		return text;
	}

	public List<MarkupRange> getRanges() {
		return ranges;
	}
}
