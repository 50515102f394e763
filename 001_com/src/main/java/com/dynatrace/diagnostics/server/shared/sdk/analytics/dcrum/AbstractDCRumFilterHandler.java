/*
 * Base for DC-RUM filter handlers that turns a pattern string into a TextPattern, picking a
 * wildcard pattern when the text after the first "@" is "wildcard", ignoring case.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

public abstract class AbstractDCRumFilterHandler implements AbstractFilterCriterion.ExternalFilterHandler {

	protected TextPattern parseTextPattern(String stringPattern) {
		TextPattern textPattern;
		// For "abc*@wildcard" the pattern text is "abc*". Any other string, including "abc@"
		// (trailing empty parts are dropped by split), goes through the generic parser whole.
		if (isWildcard(stringPattern)) {
			textPattern = new DCRumWildcardTextPattern(stringPattern.split("@")[0]);
		} else {
			textPattern = new TextPattern();
			AbstractFilterCriterion.parsePattern(textPattern, stringPattern);
		}
		return textPattern;
	}

	boolean isWildcard(String filter) {
		String[] split = filter.split("@");
		return split.length >= 2 && "wildcard".equalsIgnoreCase(split[1]);
	}

}
