/*
 * Turns "bt" filter entries into a TransactionMetaInfoFilterCriterion and back into filter
 * strings. On read, createFilterCriterion finds or creates the TransactionPattern whose
 * transaction name equals the context. It then parses the predicate into a measure name, a text
 * pattern and a match type, and addParsedSplitPattern attaches the result to that pattern. On
 * write, createFilterStrings emits one string per pattern without split patterns and one per
 * "contains" split pattern. Split patterns with any other match type are logged and left out.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterTranslator;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.string.StringMatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Translates {@link TransactionMetaInfoFilterCriterion} to String.
 * Overrides {@link AbstractFilterTranslator#createFilterStrings(TransactionMetaInfoFilterCriterion)} instead of using the default behavior.
 */
/*
 * When saving, filter strings of type "bt" are created. These are of the following form:
 * - "bt:TransactionName" for indicating that TransactionPattern with a name "TransactionName" have no split patterns specified
 * - "bt:TransactionName?SplitPattern" for indicating that TransactionPattern with a name "TransactionName" have a split pattern "SplitPattern"
 * When reading, the predicate is parsed as follows:
 * - "Values"                   => legacy pattern, splitPattern=Values, matchType=Contains
 * - "MeasureName=Values"       => measureName=MeasureName, splitPattern=Values, matchType=Contains
 * - "MeasureName=Values@Match" => measureName=MeasureName, splitPattern=Values, matchType=Match
 */
public class TransactionMetaInfoFilterTranslator extends AbstractFilterTranslator<TransactionMetaInfoFilterCriterion> {

	private static final Logger LOG = ThrottledLogger.builder(TransactionMetaInfoFilterTranslator.class.getName()).throttle(Level.WARNING).build();

	/**
	 * Type prefix placed before the colon in every written filter string.
	 */
	protected static final String FILTER_BUSINESSTRANSACTION = "bt";

	
	@Override
	public TransactionMetaInfoFilterCriterion createFilterCriterion(String type, String context, String predicate, Set<AbstractFilterCriterion> criteria) {
		// The criterion comes from the inherited provideFilterCriterion given the criteria set, so
		// repeated calls can add patterns to the same criterion.
		TransactionMetaInfoFilterCriterion filterCriterion = provideFilterCriterion(TransactionMetaInfoFilterCriterion.class, criteria);
		// The context is matched against transaction names; without it the predicate cannot be
		// attached to any pattern.
		if (context != null) {
			TransactionPattern pattern = null;
			for (TransactionPattern p : filterCriterion.getPatterns()) {
				if (context.equals(p.getTransactionName())) {
					pattern = p;
					break;
				}
			}
			
			// Without an '=' after position 0, the whole predicate stays the split pattern in
			// legacy form: "x@y" gives pattern "x@y", and "=abc" gives pattern "=abc".
			String measureName = null, splitPattern = predicate, matchType = null; 
			int equalsPos;
			if (predicate != null && (equalsPos = predicate.indexOf('=')) > 0) {
				measureName = predicate.substring(0, equalsPos);
				int amp;
				// Only an '@' after the '=' splits off a match type: "Region=EU@starts" gives
				// measure "Region", pattern "EU" and type "starts", while "a@b=c" gives measure
				// "a@b" and pattern "c".
				if ((amp = predicate.lastIndexOf('@')) > equalsPos) {
					splitPattern = predicate.substring(equalsPos + 1, amp);
					matchType = predicate.substring(amp + 1);
				} else {
					splitPattern = predicate.substring(equalsPos + 1);
					matchType = null;
				}
			}
			
			if (pattern != null) {
				addParsedSplitPattern(pattern, measureName, splitPattern, matchType);
			} else {
				// The pattern is filled before it goes into the HashSet, because
				// TransactionPattern's hashCode includes its split patterns. A null predicate
				// still creates a pattern, with no split patterns.
				pattern = new TransactionPattern(context, null);
				addParsedSplitPattern(pattern, measureName, splitPattern, matchType);
				// A new set is built and passed to setPatterns instead of adding to the set
				// returned by getPatterns.
				Set<TransactionPattern> patterns = new HashSet<TransactionPattern>(filterCriterion.getPatterns());
				patterns.add(pattern);
				filterCriterion.setPatterns(patterns);
			}
		} else if (predicate != null) {
			TransactionMetaInfoFilterCriterion.log.warning("No Business Transaction Name specified for Grouping " + predicate);
		}

		return filterCriterion;
	}
	
	/**
	 * Adds nothing when the split pattern is null. A missing measure name means legacy syntax and
	 * is stored under the empty name.
	 */
	private void addParsedSplitPattern(TransactionPattern pattern, String measureName, String splitPattern, String matchType) {
		if (pattern != null && splitPattern != null) {
			final boolean newLegacyMode = (measureName == null);
			// An empty pattern accepts either syntax. After the first entry, every later one must
			// use the same legacy or named form, or it is skipped with a warning.
			if (!pattern.getSplitPatterns().isEmpty()) {
				if (pattern.isLegacyMode() != newLegacyMode) {
					TransactionMetaInfoFilterCriterion.log.warning("Must not mix old and new filter syntax. Skipping '" + (measureName == null ? "" : measureName) + "'='" + splitPattern + "'.");
					return;
				}
			}
			try {
				// The match type must spell a StringMatch constant exactly, such as "starts". Any
				// other text makes valueOf throw IllegalArgumentException, so the entry is skipped
				// and logged.
				StringMatch match = (matchType == null ? StringMatch.contains : StringMatch.valueOf(matchType));
				pattern.addSplitPattern(new TransactionSplitPattern((measureName == null ? "" : measureName), splitPattern, match));
				// The mode is set only after a successful add, so a rejected entry leaves the
				// pattern's mode unchanged.
				pattern.setLegacyMode(newLegacyMode);
			} catch (IllegalArgumentException e) {
				TransactionMetaInfoFilterCriterion.log.warning("Illegal match specified: '" + matchType + "'. Skipping '" + (measureName == null ? "" : measureName) + "'='" + splitPattern + "'.");
			}
		}
	}
	
	@Override
	public Collection<String> createFilterStrings(final TransactionMetaInfoFilterCriterion filterCriterion) {
		final Set<TransactionPattern> patterns = filterCriterion.getPatterns();
		// A null pattern set yields null, while an empty set yields an empty list.
		if (patterns == null) {
			return null;
		}

		final List<String> filters = new ArrayList<String>();
		for (final TransactionPattern pattern : patterns) {
			if (pattern == null) {
				continue;
			}

			final Collection<TransactionSplitPattern> splitPatterns = pattern.getSplitPatterns();

			// A pattern without split patterns becomes "bt:Name", which reads back as a pattern
			// with no split patterns.
			if (splitPatterns == null || splitPatterns.isEmpty()) {
				String businessTransactionFilter = buildBusinessTransactionFilter(pattern);
				if (businessTransactionFilter != null) {
					filters.add(businessTransactionFilter);
				}
			} else {
				// Each split pattern gives its own string. Entries for which
				// buildSplitPatternFilter returns null are dropped.
				for (final TransactionSplitPattern splitPattern : splitPatterns) {

					String filterString = buildSplitPatternFilter(pattern, splitPattern);
					if (filterString != null) {
						filters.add(filterString);
					}
				}
			}
		}

		return filters;
	}

	private String buildBusinessTransactionFilter(final TransactionPattern pattern) {
		final StringBuilder builder = new StringBuilder();
		builder.append(FILTER_BUSINESSTRANSACTION);
		builder.append(":");
		builder.append(pattern.getTransactionName());
		return builder.toString();
	}

	/**
	 * Only "contains" split patterns are written, as "bt:Name?Pattern". The measure name is not
	 * part of the string.
	 */
	private String buildSplitPatternFilter(final TransactionPattern pattern, final TransactionSplitPattern splitPattern) {
		if (splitPattern == null) {
			return null;
		}
		
		switch (splitPattern.getStringMatch()) {
		case contains:
			final StringBuilder builder = new StringBuilder();
			builder.append(FILTER_BUSINESSTRANSACTION);
			builder.append(":");
			builder.append(pattern.getTransactionName());
			builder.append("?");
			builder.append(splitPattern.getTextPattern());
			return builder.toString();

		default:
			// The doubled apostrophes print as single quotes around the substituted match type.
			LOG.log(Level.INFO, "The match type ''{0}'' is currently not supported for transaction split patterns", splitPattern.getStringMatch());
			return null;
		}
	}

	@Override
	protected TransactionMetaInfoFilterCriterion createFilterCriterionInstance() {
		return new TransactionMetaInfoFilterCriterion();
	}
	

}
