/*
 * Shows aggregated activity statistics as a tooltip for contributor data. The statistics are
 * computed on each call from a Contributor or ContributorNode and passed to the inherited
 * createAggregatedDetails with the contributor header. If the resulting table holds only its
 * headline, a no-details notice is added, and the method returns true in every case.
 */
package com.dynatrace.diagnostics.browser.client.details;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.server.model.Contributor;
import com.dynatrace.diagnostics.browser.server.model.ContributorNode;
import com.dynatrace.diagnostics.browser.server.statistics.ActivitiesStatistics;
import com.dynatrace.diagnostics.browser.server.statistics.Statistics;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import org.eclipse.swt.widgets.Composite;

public class ContributorDetailsProvider<T> extends BrowserDiagnosticsDetailsProvider<T> {

	@Override
	public boolean createTooltipContent(
			final Composite parent,
			final T data,
			final TableConfiguration<T> configuration,
			TableColumnGroup columnGroup, boolean useLargeFonts) {
		setUseLargeFonts(useLargeFonts);
		Composite table = null;
		// A null column group means the main page, signalled by true as the last argument; any
		// column group passes false.
		if (columnGroup == null) { // main page
			table = createAggregatedDetails(parent, getStatisticsForType(data), MessageConstants.DETAILS_CONTRIBUTOR_HEADER, true);
		} else {
			table = createAggregatedDetails(parent, getStatisticsForType(data), MessageConstants.DETAILS_CONTRIBUTOR_HEADER, false);
		}
		// At most one child means only the headline row exists.
		if ((table != null) && (table.getChildren().length <= 1)) {
			// we only have the headline, show some notice
			createNoDetailsAvailable(parent);
		}
		return true;
	}

	// the class is generic, so the type information has to be retrieved from the instances
	private ActivitiesStatistics getStatisticsForType(final T data) {
		// Dispatches on runtime type; anything else, including null, yields null statistics.
		if (data instanceof Contributor) {
			return Statistics.calculateActivitiesStatistics((Contributor) data);
		} else if (data instanceof ContributorNode) {
			return Statistics.calculateActivitiesStatistics((ContributorNode) data);
		} else {
			return null;
		}
	}
}
