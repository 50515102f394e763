/*
 * A nested provider subclass exposes the protected warning setters to the test. A listener keeps
 * only last-warning property events, so the number of warning changes can be counted. Warning
 * classes are also checked for their type, severity and message text, and FilteringCosts is
 * checked for its summed cost.
 */
package com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern.MatchType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilteringCosts;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.AbstractDashletWarning.Severity;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.AbstractDashletWarning.WarningType;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;

/**
 * A data provider keeps the warning its dashlet shows and tells its listeners when it changes;
 * clearing by type only removes a warning of that type. Text patterns are ordered by the cost of
 * matching them.
 */
class DashletWarningTest {

	/** A provider without a dashlet, just to hold the warning. */
	static final class WarningProvider extends AbstractDataProvider<DataModelConfig, DataModelInterface<?>> {
		/**
		 * The request carries a null portlet id because this provider has no dashlet.
		 */
		@Override
		protected CustomPortletRequest createCustomRequest(int customRequestId) {
			return new CustomPortletRequest(null, customRequestId);
		}

		@Override
		protected CustomPortletResponse createCustomResponse(int customResponseId) {
			return new CustomPortletResponse(customResponseId);
		}

		/**
		 * Widens the protected setter so the test can call it directly.
		 */
		void show(AbstractDashletWarning warning) {
			setLastWarningAndFirePropertyChangeEvent(warning);
		}

		void clear(WarningType type) {
			clearLastWarningAndFirePropertyChangeEvent(type);
		}
	}

	@Test
	void providerKeepsTheWarningAndClearsItOnlyByItsType() {
		WarningProvider provider = new WarningProvider();
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		// Only events for the last-warning property are kept, so any other property events do not
		// affect the count checked below.
		provider.addPropertyChangeListener(e -> {
			if (AbstractDataProvider.PROPERTY_LAST_WARNING.equals(e.getPropertyName())) {
				events.add(e);
			}
		});

		WarningUnknownSession unknown = new WarningUnknownSession(null, false);
		provider.show(unknown);
		assertSame(unknown, provider.getLastWarning());
		assertEquals(WarningType.session_not_found, unknown.getWarningType());

		// Clearing with a different type fires nothing. The final count of two is one event for
		// show and one for the matching clear.
		provider.clear(WarningType.low_client_memory);
		assertSame(unknown, provider.getLastWarning(), "a warning of another type stays");

		provider.clear(WarningType.session_not_found);
		assertNull(provider.getLastWarning());
		assertEquals(2, events.size());
		// The clearing event carries the removed warning as its old value.
		assertSame(unknown, events.get(1).getOldValue());

		// The count 3 starts the message, as the check for "3 " shows, and the flag true is read
		// back by isComparingDataProvider.
		WarningPathReadErrors readErrors = new WarningPathReadErrors(null, true, 3);
		assertEquals(Severity.low, readErrors.getSeverity(), "read errors are information only");
		assertTrue(readErrors.getMessage().startsWith("3 "), readErrors.getMessage());
		assertTrue(readErrors.isComparingDataProvider());
		// The text given as the third argument appears after "Details: " at the end of the
		// message.
		assertTrue(new WarningAnalyzerException(null, null, "boom", null, false).getMessage().endsWith("Details: boom"));
	}

	@Test
	void patternsAreOrderedByTheirCost() {
		TextPattern regex = new TextPattern(MatchType.matches, "a.*b");
		TextPattern contains = new TextPattern(MatchType.contains, "x");
		TextPattern starts = new TextPattern(MatchType.starts, "y");
		// From the input order regex, contains, starts, the sort yields starts, contains, regex.
		// The cumulative cost is the plain sum of the three per-type constants.
		assertEquals(Arrays.asList(starts, contains, regex), FilteringCosts.sortAccordingToCost(Arrays.asList(regex, contains, starts)));
		assertEquals(FilteringCosts.COST_STARTS + FilteringCosts.COST_CONTAINS + FilteringCosts.COST_MATCHES,
				FilteringCosts.getCumulativeFilteringCost(Arrays.asList(regex, contains, starts)));
	}
}
