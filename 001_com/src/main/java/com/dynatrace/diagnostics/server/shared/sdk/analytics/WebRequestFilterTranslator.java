/*
 * Turns external filter strings of type "wr" or "tw" into WebRequestFilterCriterion settings, and
 * WebRequestFilterCriterion registers this translator under both names. For "wr" the two values
 * become the URI and query patterns in matches mode. For "tw" the first value names a header tag
 * and the second is parsed into that tag's text pattern. Both paths obtain the criterion from
 * provideFilterCriterion, passing the set of already created criteria. Converting a criterion back
 * to strings is not supported.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterTranslator;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTag;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebRequestFilterTranslator extends AbstractFilterTranslator<WebRequestFilterCriterion> {

	protected static final String FILTER_WEBREQUEST = "wr";
	protected static final String FILTER_TAGGEDWEBREQUEST = "tw";

	private static final Logger LOG = ThrottledLogger.builder(VisitFilterTranslator.class.getName()).throttle(Level.WARNING).build();

	@Override
	public WebRequestFilterCriterion createFilterCriterion(String type, String value, String value2,
			Set<AbstractFilterCriterion> reFilterCriterions) {

		// Any type other than the two handled names yields null.
		if (FILTER_WEBREQUEST.equals(type)) {
			return this.createUriCriterion(value, value2, reFilterCriterions);
		} else if (FILTER_TAGGEDWEBREQUEST.equals(type)) {
			return this.createTaggedCriterion(value, value2, reFilterCriterions);
		}
		return null;
	}

	private WebRequestFilterCriterion createTaggedCriterion(final String id, final String param,
			final Set<AbstractFilterCriterion> reFilterCriterions) {

		// Both the tag id and the tag value are required. The error message lists the valid tag
		// keys and match types so the caller can correct the string.
		if (id == null || param == null) {
			throw new IllegalArgumentException(
					"Could not convert the specified tagged-webrequest-filter, need a filter in the form of 'tw:<tagid>?<tagvalue>[@<matchtype>]' with possible values for TagId: "
							+ DtHeaderTag.keys() + " and possible values for matchtype: "
							+ Arrays.asList(TextPattern.MatchType.listExternalIds()) + ". Had TagId: " + id
							+ " and Values: " + param);
		}

		WebRequestFilterCriterion criterion = provideFilterCriterion(WebRequestFilterCriterion.class,
				reFilterCriterions);

		final DtHeaderTag tagKey;
		try {
			 // The lookup failure is rethrown with the list of valid keys; the original exception
			 // is not kept as its cause.
			 tagKey = DtHeaderTag.fromKey(id);
		} catch(IllegalArgumentException e) {
			throw new IllegalArgumentException("Could not convert the specified TagId-filter for Web Requests. Provided: " + id + ". Possible items are: " + DtHeaderTag.keys());
		}
		
		// An existing pattern for this tag is reused, so parsing updates it in place instead of
		// discarding its current settings.
		TextPattern pattern = criterion.getHeaderTagFilterMap().get(tagKey);
		
		if(pattern == null) {
			pattern = new TextPattern();
		}
		
		// parse template and param
		WebRequestFilterCriterion.parsePattern(pattern, param);

		// Enabling the header-tag flag is what makes the criterion active and lets matches test
		// the tag.
		criterion.setHeaderTagPatternsEnabled(true);
		criterion.addHeaderTagFilter(tagKey, pattern);
		
		return criterion;
	}

	private WebRequestFilterCriterion createUriCriterion(final String uriValue, final String uriValue2,
			Set<AbstractFilterCriterion> reFilterCriterions) {

		// At least one value is needed, and each non-null value enables only its own test.
		// Example: "wr" with value "/login" and a null second value gives a URI pattern in matches
		// mode with text "/login", while the query test stays off.
		if (uriValue == null && uriValue2 == null) {
			throw new IllegalArgumentException(
					"Could not convert the specified webrequest filter, need a filter in the form of 'wr:<uri>?<querystring>'");
		}

		WebRequestFilterCriterion criterion = provideFilterCriterion(WebRequestFilterCriterion.class,
				reFilterCriterions);

		if (uriValue != null) {
			// The match mode is always set to matches here, overwriting any mode the criterion's
			// pattern had before.
			criterion.getUriPattern().setMatch(StringMatch.matches);
			criterion.getUriPattern().setText(uriValue);
			criterion.setUriPatternEnabled(true);
		}
		if (uriValue2 != null) {
			criterion.getQueryPattern().setMatch(StringMatch.matches);
			criterion.getQueryPattern().setText(uriValue2);
			criterion.setQueryPatternEnabled(true);
		}

		return criterion;
	}

	@Override
	public Collection<String> createFilterStrings(WebRequestFilterCriterion criterion) {
		// conversion of this filter to filter strings is not supported
		LOG.log(Level.INFO, "Creation of filter strings for VisitFilterCriterion is not supported.");
		// Callers receive null instead of a collection after the INFO log entry.
		return null;
	}

	@Override
	protected WebRequestFilterCriterion createFilterCriterionInstance() {
		// Returns a fresh criterion with all tests disabled.
		return new WebRequestFilterCriterion();
	}
}
