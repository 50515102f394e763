package com.dynatrace.diagnostics.server.shared;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.server.shared.sdk.analytics.VisitFilterCriterion;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Merging the filter criteria of an analysis: a criterion of the same class and the same saved
 * state is taken once, one with another state is added.
 */
class FilterCriteriaTest {

	@Test
	void mergeSkipsCriteriaOfEqualStateAndKeepsOthers() {
		FilterCriteria target = new FilterCriteria();
		target.addPathMetaCriterion(visits(1L, 2L));

		FilterCriteria other = new FilterCriteria();
		other.addPathMetaCriterion(visits(1L, 2L));
		other.addPathMetaCriterion(visits(3L));
		target.merge(other);

		assertTrue(target.toString().contains("exec path meta info filter criteria: 2"), target.toString());
	}

	@Test
	void mergeWithItselfIsRefused() {
		FilterCriteria criteria = new FilterCriteria();
		assertThrows(IllegalArgumentException.class, () -> criteria.merge(criteria));
	}

	private static VisitFilterCriterion visits(Long... ids) {
		Set<Long> set = new HashSet<Long>();
		for (Long id : ids) {
			set.add(id);
		}
		return new VisitFilterCriterion(set);
	}
}
