package com.dynatrace.diagnostics.measurefilter;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.server.shared.rta.JdbcRTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ReadOnlyMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The JdbcMeasureConfig is responsible for matching JDBC requests to JDBC measures.
 * <p>
 * Rather than matching a request against every measure, it first locates a group of
 * measures which could potentially match with the sql statement and then does the
 * actual matching only within that group.
 * </p>
 * <p>
 * The groups are precalculated per measure from the similarities between the different
 * sql measures and are ordered by ascending size.
 * </p>
 */
public class JdbcMeasureConfig implements JdbcRTAConfig {

	/**
	 * Maps every display name to its measure identifier
	 */
	private Map<String, UniqueMeasureIdentifierInterface> identifiersByName = new HashMap();
	/**
	 * Lookup structure to load whole measure on demand
	 */
	private Map<String, JdbcMeasure> measuresByName = new HashMap();
	/**
	 * Collections of similar measures where every entry contains only measures that potentially match
	 * with the same sql statement.
	 */
	private Map<String, Set<String>> similarMeasures = new LinkedHashMap();
	private final String analyzerName;

	public JdbcMeasureConfig(String analyzerName, ReadOnlyMeasureSubscription subscription) {
		this.analyzerName = analyzerName;
		init(subscription);
	}

	/**
	 * Order matters: groups need every measure indexed first, and sorting only reorders the groups
	 * that already exist.
	 */
	private void init(ReadOnlyMeasureSubscription subscription) {
		indexJdbcMeasures(subscription);
		buildSimilarMeasures();
		sortSimilarMeasures();
	}

	private void indexJdbcMeasures(ReadOnlyMeasureSubscription subscription) {
		for (MeasureReferenceInterface mri : subscription) {
			MeasureInterface measure = mri.getMeasure();
			if (measure != null && measure.getClass() == JdbcMeasure.class) {
				JdbcMeasure jdbcMeasure = (JdbcMeasure) measure;
				// Keyed by the non-localized display name. Of two measures with the same name,
				// only the last one is kept.
				final String measureName = mri.getNotLocalizedDisplayName();
				identifiersByName.put(measureName, new UniqueMeasureIdentifier(analyzerName, mri));
				measuresByName.put(measureName, jdbcMeasure);
			}
		}
	}

	private void buildSimilarMeasures() {
		for (Map.Entry<String, JdbcMeasure> measure : measuresByName.entrySet()) {
			Set<String> similarMeasures = findSimilarMeasures(measure.getKey(), measure.getValue());
			// One group per measure, keyed by that measure's name.
			this.similarMeasures.put(measure.getKey(), similarMeasures);
		}
	}

	/**
	 * Sorts the groups of similar measures by ascending group size.
	 */
	private void sortSimilarMeasures() {
		// The map is refilled in sorted order because a LinkedHashMap iterates in insertion order.
		// Collections.sort is stable, so groups of equal size keep their previous relative order.
		// Example: groups of sizes 3, 1 and 2 end up iterated as 1, 2, 3.
		List<Map.Entry<String, Set<String>>> similarMeasures = new ArrayList<Map.Entry<String, Set<String>>>(this.similarMeasures.entrySet());
		Collections.sort(similarMeasures, new EntrySizeComparator());
		this.similarMeasures.clear();
		for (Map.Entry<String, Set<String>> measure : similarMeasures) {
			this.similarMeasures.put(measure.getKey(), measure.getValue());
		}
	}

	/**
	 * Walks the groups smallest first and stops at the first group whose own measure matches sql
	 * under its full settings. Only members of that group are then checked. The result is empty
	 * when no group's measure matches.
	 */
	@Override public Collection<UniqueMeasureIdentifierInterface> findMatchingJdbcMeasures(final String sql) {
		Collection<UniqueMeasureIdentifierInterface> exactMeasures = new ArrayList<UniqueMeasureIdentifierInterface>();
		for (Map.Entry<String, Set<String>> measure : similarMeasures.entrySet()) {
			final JdbcMeasure subject = measuresByName.get(measure.getKey());
			if (StringMatcher.matchesString(subject.getSql(), sql, subject.getSqlMatch(), subject.isMatchCaseSensitive(), subject.isMatchIgnoreWhitespaces())) {
				// The result comes from this one group only; later groups are not consulted.
				exactMeasures = matchingIdentifiers(measure.getValue(), sql);
				break;
			}
		}
		return exactMeasures;
	}

	/**
	 * Each member is checked with its own match type, case and whitespace settings.
	 */
	private Collection<UniqueMeasureIdentifierInterface> matchingIdentifiers(Collection<String> name, String sql) {
		Collection<UniqueMeasureIdentifierInterface> matching = new ArrayList<UniqueMeasureIdentifierInterface>(name.size());
		for (String measureName : name) {
			final JdbcMeasure measure = measuresByName.get(measureName);
			if (StringMatcher.matchesString(measure.getSql(), sql, measure.getSqlMatch(), measure.isMatchCaseSensitive(), measure.isMatchIgnoreWhitespaces())) {
				matching.add(identifiersByName.get(measureName));
			}
		}
		return matching;
	}

	/**
	 * Builds the group of measures that could match the same sql as jdbcMeasure. Every measure is
	 * compared with every other, so build cost grows with the square of the measure count.
	 */
	private Set<String> findSimilarMeasures(String displayName, JdbcMeasure jdbcMeasure) {
		Set<String> similarMeasures = new HashSet<String>();
		for (Map.Entry<String, JdbcMeasure> measure : measuresByName.entrySet()) {
			final String currentName = measure.getKey();
			/*
			 * The measure itself is always part of its group. If the group's measure
			 * matches case insensitive or ignores whitespaces, every measure is added
			 * without further checks.
			 */
			if (displayName.equals(currentName) || !jdbcMeasure.isMatchCaseSensitive() ||
					jdbcMeasure.isMatchIgnoreWhitespaces()) {
				// A measure that matches case insensitively or ignores whitespace gets every
				// measure in its group. The pairwise check below compares case sensitively and
				// keeps whitespace.
				similarMeasures.add(currentName);
				continue;
			}

			/*
			 * Otherwise the current measure is only added if its match type and sql
			 * may overlap with those of the group's measure.
			 */
			if (isConflicting(measure.getValue(), jdbcMeasure)) {
				similarMeasures.add(currentName);
			}
		}

		return similarMeasures;
	}

	/**
	 * Returns true when the two measures may match a common sql. That is the case when existing's
	 * type has no table entry, when other's type is not in that entry, or when either sql matches
	 * the other under the compared type.
	 */
	private boolean isConflicting(JdbcMeasure other, JdbcMeasure existing) {
		Set<StringMatch> disallowed = StringMatchCompatibility.compatibility.get(existing.getSqlMatch());
		if (disallowed == null)
			return true;
		if (disallowed.contains(other.getSqlMatch())) {
			// Both directions are tried, each compared case sensitively and without ignoring
			// whitespace.
			if (StringMatcher.matchesString(existing.getSql(), other.getSql(), existing.getSqlMatch(),
					true, false) || StringMatcher.matchesString(other.getSql(),
					existing.getSql(), other.getSqlMatch(), true, false))
				return true;
		}
		else return true;
		return false;
	}

	public static class EntrySizeComparator implements Comparator<Map.Entry<String, Set<String>>> {
		public int compareBySize(Map.Entry<String, Set<String>> first, Map.Entry<String, Set<String>> second) {
			// Orders groups by ascending size. Example: sizes 2 and 5 give -3, so the size-2 group
			// comes first.
			return first.getValue().size() - second.getValue().size();
		}

		@Override public int compare(Map.Entry<String, Set<String>> first, Map.Entry<String, Set<String>> second) {
			return compareBySize(first, second);
		}
	}

	/**
	 * Find all JDBC-Measure groups whose measure matches this SQL String
	 * (case sensitive, without ignoring whitespaces) and return the
	 * matching measures of each of these groups.
	 *
	 * @param sql - JDBC Request Name
	 * @return the lists of matching measures
	 */
	public Collection<Collection<UniqueMeasureIdentifierInterface>> findMatchingMeasureGroups(String sql) {
		// Unlike findMatchingJdbcMeasures, this does not stop at the first hit. It returns one
		// collection per matching group, and since groups overlap, a measure can appear in several
		// collections.
		Collection<Collection<UniqueMeasureIdentifierInterface>> exactMeasures = new ArrayList<Collection<UniqueMeasureIdentifierInterface>>();
		for (Map.Entry<String, Set<String>> measure : similarMeasures.entrySet()) {
			Collection<UniqueMeasureIdentifierInterface> entry = new ArrayList<UniqueMeasureIdentifierInterface>();
			final JdbcMeasure subject = measuresByName.get(measure.getKey());
			// The group's measure is matched case sensitively and without ignoring whitespace,
			// whatever its own settings. Members are then checked with their own settings.
			if (StringMatcher.matchesString(subject.getSql(), sql, subject.getSqlMatch(), true, false))
				exactMeasures.add(matchingIdentifiers(measure.getValue(), sql));
		}
		return exactMeasures;
	}
}
