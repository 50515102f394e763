package com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds one kind of link in a text (see {@link MarkupUtils#markupText}): the pattern of the
 * linked text, and the target of a match.
 */
public interface MatchHandlerProviderInterface {

	/** The pattern of the text that is linked; null if this provider finds nothing. */
	Pattern getPattern();

	/** The target of the link of the match; null to leave the match as plain text. */
	String getLink(Matcher match);
}
