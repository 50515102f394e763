package com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.MarkupTextRangesProvider.MarkupRange;

/**
 * Finds the links in a text (of a dashlet's header or description): web addresses, e-mail
 * addresses and references to the dashlet's parameters.
 */
public final class MarkupUtils {

	/** Web addresses ("http://...", "https://...", "www...."), linked to themselves ("http://" added to "www."). */
	public static final MatchHandlerProviderInterface MARKUP_PATTERN_MATCHHANDLER_PROVIDER_HYPERLINK = new MatchHandlerProviderInterface() {

		private final Pattern pattern = Pattern.compile("(?:https?|ftp)://[^\\s<>\"]+[^\\s<>\".,;:!?)]|www\\.[^\\s<>\"]+[^\\s<>\".,;:!?)]", //$NON-NLS-1$
				Pattern.CASE_INSENSITIVE);

		@Override
		public Pattern getPattern() {
			return pattern;
		}

		@Override
		public String getLink(Matcher match) {
			String address = match.group();
			return address.regionMatches(true, 0, "www.", 0, 4) ? "http://" + address : address; //$NON-NLS-1$ //$NON-NLS-2$
		}
	};

	/** E-mail addresses, linked as "mailto:". */
	public static final MatchHandlerProviderInterface MARKUP_PATTERN_MATCHHANDLER_PROVIDER_EMAIL = new MatchHandlerProviderInterface() {

		private final Pattern pattern = Pattern.compile("[\\w.%+-]+@[\\w-]+(?:\\.[\\w-]+)*\\.[A-Za-z]{2,}"); //$NON-NLS-1$

		@Override
		public Pattern getPattern() {
			return pattern;
		}

		@Override
		public String getLink(Matcher match) {
			return "mailto:" + match.group(); //$NON-NLS-1$
		}
	};

	/**
	 * References "${name}" to the parameters a dashlet was opened with, linked to the value of the
	 * parameter; a reference to a parameter that is not set stays plain text.
	 */
	public static class ConfigMarkupPatternMatchHandlerProvider implements MatchHandlerProviderInterface {

		private static final Pattern PATTERN = Pattern.compile("\\$\\{([^}]+)\\}"); //$NON-NLS-1$

		private final Map<String, Object> parameters;

		/** @param parameters the dashlet's parameters; null for none */
		public ConfigMarkupPatternMatchHandlerProvider(Map<String, Object> parameters) {
			this.parameters = parameters;
		}

		@Override
		public Pattern getPattern() {
			return parameters == null || parameters.isEmpty() ? null : PATTERN;
		}

		@Override
		public String getLink(Matcher match) {
			Object value = parameters.get(match.group(1));
			return value == null ? null : value.toString();
		}
	}

	private MarkupUtils() {
	}

	/**
	 * Cuts the text into plain and linked ranges. Where matches of several providers overlap, the
	 * one that starts first wins, and of those starting at the same place the one of the provider
	 * given first.
	 *
	 * @param text the text; null counts as empty
	 */
	public static MarkupTextRangesProvider markupText(String text, MatchHandlerProviderInterface[] providers) {
		if (text == null) {
			text = ""; //$NON-NLS-1$
		}
		Matcher[] matchers = new Matcher[providers.length];
		for (int i = 0; i < providers.length; i++) {
			Pattern pattern = providers[i].getPattern();
			matchers[i] = pattern == null ? null : pattern.matcher(text);
		}
		List<MarkupRange> ranges = new ArrayList<MarkupRange>();
		int pos = 0;
		int textStart = 0;
		while (pos < text.length()) {
			int bestStart = -1;
			int bestEnd = -1;
			String bestLink = null;
			for (int i = 0; i < matchers.length; i++) {
				Matcher m = matchers[i];
				int from = pos;
				while (m != null && from < text.length() && m.find(from)) {
					String link = providers[i].getLink(m);
					if (link != null && m.end() > m.start()) {
						if (bestStart < 0 || m.start() < bestStart) {
							bestStart = m.start();
							bestEnd = m.end();
							bestLink = link;
						}
						break;
					}
					from = m.start() + 1;
				}
			}
			if (bestStart < 0) {
				break;
			}
			if (bestStart > textStart) {
				ranges.add(new MarkupRange(bestStart - textStart, null));
			}
			ranges.add(new MarkupRange(bestEnd - bestStart, bestLink));
			pos = bestEnd;
			textStart = bestEnd;
		}
		if (textStart < text.length()) {
			ranges.add(new MarkupRange(text.length() - textStart, null));
		}
		return new MarkupTextRangesProvider(text, ranges);
	}
}
