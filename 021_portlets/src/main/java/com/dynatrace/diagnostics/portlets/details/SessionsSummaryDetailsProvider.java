/*
 * Adds a Path row to the session summary table and hides the State column; other column names fall
 * through to the superclass's decision.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;

import org.eclipse.swt.widgets.Composite;

/**
 * Session details provider for the drop down boxes.
 */
public class SessionsSummaryDetailsProvider extends SummaryDetailsProvider<PurePathSessionInfo> {

	@Override
	protected void addToEndOfMainDetails(final PurePathSessionInfo record, final Composite table) {
		createTableRowHeaderCell(table, "Path");
		// Resolving the canonical path can throw an IOException, and a null directory would throw
		// at the call; either way the row reads "not available".
		try {
			createTableDataCell(table, record.getDirectory().getCanonicalPath(), 7);
		} catch (Exception e) {
			createTableDataCell(table, "not available", 7);
		}
	}

	/**
	 * Hides State column.
	 */
	@Override
	protected boolean hideColumnInDetails(final String columnName, final PurePathSessionInfo record) {
		// The null check keeps equals from being called on a null name.
		if ((columnName != null) &&
			(columnName.equals("State"))) {
			return true;
		}
		return super.hideColumnInDetails(columnName, record);
	}
	
}
