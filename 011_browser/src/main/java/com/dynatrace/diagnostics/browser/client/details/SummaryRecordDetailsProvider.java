/*
 * Shows the details of the page held in a summary chart record's data field as a tooltip, adding a
 * no-details notice when only the headline was built.
 */
package com.dynatrace.diagnostics.browser.client.details;

import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryChartDataModelRecord;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import org.eclipse.swt.widgets.Composite;

public class SummaryRecordDetailsProvider<T> extends BrowserDiagnosticsDetailsProvider<T> {
	public boolean createTooltipContent(
			final Composite parent,
			SummaryChartDataModelRecord data,
			final TableConfiguration<SummaryChartDataModelRecord> configuration,
			TableColumnGroup columnGroup, boolean useLargeFonts) {
		// A null record yields no tooltip, while a record with null data still returns true but
		// adds nothing.
		if (data == null) {
			return false;
		}
		setUseLargeFonts(useLargeFonts);
		Composite table = null;
		if (data.data != null) { // we have detail information
			if (columnGroup == null) { // main page
				// The cast requires data.data to be a Page; any other type throws
				// ClassCastException.
				table = createPageMainDetails(parent, (Page) data.data);
			} else {
				table = createPageMainDetails(parent, (Page) data.data);
			}
		}
		// Only the headline was created, so a notice takes the place of the empty table body.
		if ((table != null) && (table.getChildren().length <= 1)) {
			// we only have the headline, show some notice
			createNoDetailsAvailable(parent);
		}
		return true;
	}
}
