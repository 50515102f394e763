package com.dynatrace.diagnostics.measurefilter;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.server.shared.rta.WebRequestRTAConfig;
import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.engine.GiantEngine;
import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.engine.RegexEngineInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ReadOnlyMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Helper class for determining the matching web request objects
 */
public class WebRequestMatcher implements WebRequestRTAConfig {

	/*
	 * Since WebrequestMeasure has no inner dependencies, we can use maps with a String as a key, instead of objects, so
	 * we'll save some space and time. Both maps (measureIdentifiers and measures) share the same keys.
	 */
	private Map<String, UniqueMeasureIdentifierInterface> measureIdentifiers = new HashMap<String, UniqueMeasureIdentifierInterface>();
	private Map<String, WebrequestMeasure> measures = new HashMap<String, WebrequestMeasure>();
	/* this map contains map key - set of configurations (maybe just one) which are equal and could so be stored separately */
	private Map<String, Set<String>> matchingGroups = new HashMap<String, Set<String>>();

	private final String profileName;
	private final RegexEngineInterface regexEngine;

	/**
	 * collectMeasures also fills measureIdentifiers, and groupSimilarMeasures reads the measures
	 * it returns, so these two calls must stay first and in this order.
	 */
	public WebRequestMatcher(final String profileName, ReadOnlyMeasureSubscription measureSubscription) {
		this.profileName = profileName;
		this.measures = this.collectMeasures(measureSubscription);
		this.matchingGroups = this.groupSimilarMeasures(this.measures);

		if (GiantEngine.USE_REGEX_ENGINE.getValue()) {
			regexEngine = new GiantEngine();
			List<String> patterns = new LinkedList<String>();
			int currentIndex = 0;
			// Only a group's key measure is checked for a regex URI. Each regex group adds one
			// pattern, and all its members get that pattern's list position as their engine index.
			// For example, regex groups A{a1,a2} and C{c1} with a non-regex group B give patterns
			// [A, C], index 0 for a1 and a2, and index 1 for c1.
			for (Entry<String, Set<String>> set : matchingGroups.entrySet()) {
				WebrequestMeasure measure = measures.get(set.getKey());
				if (measure.getUriMatch() == StringMatch.regex) {
					patterns.add(measure.getUri());
					/* store regex engine index */
					for (String key : set.getValue()) {
						measures.get(key).setRegexEngineIndex(currentIndex);
					}
					currentIndex++;
				}
			}
			regexEngine.initialize(patterns);
		} else {
			regexEngine = null;
		}
	}

	private Map<String, WebrequestMeasure> collectMeasures(final ReadOnlyMeasureSubscription measureSubscription) {
		Map<String, WebrequestMeasure> measures = new HashMap<String, WebrequestMeasure>();
		for (MeasureReferenceInterface reference : measureSubscription) {

			final MeasureInterface measure = reference.getMeasure();
			// This is an exact class test, so subclasses of WebrequestMeasure are skipped along
			// with null measures.
			if (measure == null || measure.getClass() != WebrequestMeasure.class) {
				continue;
			}

			final WebrequestMeasure webReqMeasure = (WebrequestMeasure) measure;
			final String id = reference.getKeyId();

			this.measureIdentifiers.put(id, new UniqueMeasureIdentifier(this.profileName, reference));
			measures.put(id, webReqMeasure);
		}
		return measures;
	}

	/**
	 * Shares similar web request measures so they wouldn't be stored separately if there are more measures with
	 * the same configuration.
	 * 
	 * @param measures
	 *            - all web request measures identified by unique ids
	 * @return map of measure id to the set of matching measure ids
	 */
	private Map<String, Set<String>> groupSimilarMeasures(final Map<String, WebrequestMeasure> measures) {
		// Every measure is compared against every other one, so the cost is n squared
		// compareAttributes calls.
		final Map<String, Set<String>> group = new HashMap<String, Set<String>>();
		final Set<String> matchingSet = new HashSet<String>();

		for (Entry<String, WebrequestMeasure> measureRef : measures.entrySet()) {
			// An id already collected into an earlier group never starts a group of its own. The
			// inner loop still scans all ids, so an id can land in more than one group's set.
			if (matchingSet.contains(measureRef.getKey())) {
				continue;
			}

			final Set<String> values = new HashSet<String>();
			for (Entry<String, WebrequestMeasure> possibleMatchingMeasureRef : measures.entrySet()) {
				if (measureRef.getValue().compareAttributes(possibleMatchingMeasureRef.getValue())) {
					values.add(possibleMatchingMeasureRef.getKey());
					matchingSet.add(possibleMatchingMeasureRef.getKey());
				}
			}
			group.put(measureRef.getKey(), values);
		}
		return group;
	}

	@Override
	public Collection<UniqueMeasureIdentifierInterface> findMatchingWebRequestMeasures(WebrequestMeasure matchingMeasure) {
		Collection<UniqueMeasureIdentifierInterface> matchingSimulationRequestUids = new ArrayList<UniqueMeasureIdentifierInterface>();

		boolean[] regexMatches = null;
		// regexMatches stays null when the flag is off or no engine was built at construction. The
		// null check covers the flag being switched on after construction.
		if (GiantEngine.USE_REGEX_ENGINE.getValue() && regexEngine != null) {
			regexMatches = regexEngine.matches(matchingMeasure.getUri());
		}

		for (Entry<String, Set<String>> measures : matchingGroups.entrySet()) {
			WebrequestMeasure searchedMeasure = this.measures.get(measures.getKey());

			// Groups whose source group differs are dropped before the full config comparison.
			if (!searchedMeasure.matchesSourceGroupOnly(matchingMeasure)) {
				continue;
			}

			if (searchedMeasure.matchesConfig(matchingMeasure, regexMatches)) {
				for (String key : measures.getValue()) {
					// A match on the group's key measure reports the identifiers of every member
					// of the group.
					matchingSimulationRequestUids.add(measureIdentifiers.get(key));
				}
			}
		}
		
		return matchingSimulationRequestUids;
	}
}
