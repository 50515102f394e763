/*
 * Exercises filter configs through several paths. A criterion parsed from a filter string is
 * applied to a dashboard filter and then copied into a dashlet that inherits it. A dashlet that
 * turns inheritance off keeps its own timeframe. A custom timeframe and a timestamp survive a
 * memento save and restore. Text patterns are parsed from strings and matched against text. Each
 * test builds its own filter objects, so the tests share no state.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterTranslatorIndex;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import org.junit.jupiter.api.Test;

/**
 * Filter strings become criteria of a dashboard's filter, which its dashlets inherit.
 */
class FilterConfigTest {

	@Test
	void filterStringSetsDashboardTimeframeThatDashletInherits() {
		Set<AbstractFilterCriterion> parsed = new HashSet<AbstractFilterCriterion>();
		// The key "tf" selects the timeframe criterion, and "last1h" is read as
		// Timeframes.LAST_1_H, as the assertion below checks.
		AbstractFilterCriterion criterion = FilterTranslatorIndex.createFromFilterString("tf", "last1h", null, parsed);

		DashboardFilterConfig dashboardFilter = new DashboardFilterConfig();
		// An empty result is what the test expects after applying the single timeframe criterion.
		assertTrue(dashboardFilter.applyCriteria(new AbstractFilterCriterion[] { criterion }).isEmpty());
		assertEquals(Timeframes.LAST_1_H, dashboardFilter.getCriterion(TimeframeFilterCriterion.class).getTimeframe());

		// Building the filter with the timeframe class makes that criterion both supported for
		// inheritance and inherited, as the next assertion shows.
		PortletFilterConfig dashletFilter = new PortletFilterConfig(TimeframeFilterCriterion.class);
		assertTrue(PortletFilterConfig.supportsInheritanceAndIsInherited(dashletFilter, TimeframeFilterCriterion.class));
		// The dashlet receives its own criterion object with the dashboard's timeframe, not the
		// dashboard's instance. It ends with exactly one active criterion.
		dashletFilter.applyCritera(dashboardFilter);
		TimeframeFilterCriterion inherited = dashletFilter.getCriterion(TimeframeFilterCriterion.class);
		assertEquals(Timeframes.LAST_1_H, inherited.getTimeframe());
		assertNotSame(criterion, inherited);
		assertEquals(1, dashletFilter.getActiveCriteria().size());
	}

	@Test
	void dashletWithOwnTimeframeKeepsIt() {
		DashboardFilterConfig dashboardFilter = new DashboardFilterConfig();
		dashboardFilter.addCriterion(new TimeframeFilterCriterion(Timeframes.LAST_1_H));
		PortletFilterConfig dashletFilter = new PortletFilterConfig();
		dashletFilter.addCriterion(new TimeframeFilterCriterion(Timeframes.LAST_WEEK));
		// With inheritance turned off for the timeframe, applyCritera leaves the dashlet's
		// LAST_WEEK in place.
		dashletFilter.setInheritedCriterion(TimeframeFilterCriterion.class, false);

		dashletFilter.applyCritera(dashboardFilter);
		assertEquals(Timeframes.LAST_WEEK, dashletFilter.getCriterion(TimeframeFilterCriterion.class).getTimeframe());
		assertFalse(PortletFilterConfig.supportsInheritanceAndIsInherited(dashletFilter, TimeframeFilterCriterion.class));
		// supportsInheritance is expected to be false when asked of the dashboard filter itself.
		assertFalse(PortletFilterConfig.supportsInheritance(dashboardFilter, TimeframeFilterCriterion.class));
	}

	@Test
	void customTimeframeSurvivesSavedFilter() {
		GenericFilterConfig filter = new GenericFilterConfig();
		CustomTimeframe custom = new CustomTimeframe();
		custom.setStartTime(1000L);
		custom.setEndTime(5000L);
		filter.addCriterion(new TimeframeFilterCriterion(custom));
		filter.setTimestamp(42L);

		// The memento carries the custom start and end times and the filter's timestamp.
		// restoreState is given null as its second argument.
		MementoInterface memento = MementoBuilder.saveState(filter);
		GenericFilterConfig restored = new GenericFilterConfig();
		restored.restoreState(memento, null);

		TimeframeFilterCriterion criterion = restored.getCriterion(TimeframeFilterCriterion.class);
		assertEquals(1000L, criterion.getTimeframe().getStartTime());
		assertEquals(5000L, criterion.getTimeframe().getEndTime());
		assertEquals(42L, restored.getTimestamp());
	}

	@Test
	void unknownFilterTypeIsRefused() {
		// An unknown type key is refused with IllegalArgumentException, even with null for the
		// parsed set.
		assertThrows(IllegalArgumentException.class, () -> FilterTranslatorIndex.createFromFilterString("nosuch", "x", null, null));
	}

	@Test
	void patternTakesMatchTypeAfterTheLastAt() {
		TextPattern pattern = new TextPattern();
		// Only the last '@' separates the text from the match type, so "user@host@starts" yields
		// text "user@host" and type starts. Matching ignores case: "USER@HOST/index" matches,
		// while "x user@host" does not start with the text.
		AbstractFilterCriterion.parsePattern(pattern, "user@host@starts");
		assertEquals("user@host", pattern.getText());
		assertEquals(TextPattern.MatchType.starts, pattern.getType());
		assertTrue(pattern.matches("USER@HOST/index"));
		assertFalse(pattern.matches("x user@host"));

		// When the part after the last '@' is not a match type name, as "b" in "a@b", the whole
		// string stays the text and the type falls back to DEFAULT_TYPE. The same pattern object
		// is reused, so both fields are overwritten.
		AbstractFilterCriterion.parsePattern(pattern, "a@b");
		assertEquals("a@b", pattern.getText());
		assertEquals(TextPattern.DEFAULT_TYPE, pattern.getType());

		TextPattern regex = new TextPattern(TextPattern.MatchType.matches, "id=[0-9]+");
		// The matches type finds the regex inside the text, because "page?id=42" has a prefix
		// before "id=".
		assertTrue(regex.matches("page?id=42"));
		// A disabled pattern matches nothing, not even text it matched before.
		regex.setEnabled(false);
		assertFalse(regex.matches("page?id=42"));
		// A timeframe criterion built without a timeframe is not active.
		assertFalse(new TimeframeFilterCriterion().isActive());
	}
}
