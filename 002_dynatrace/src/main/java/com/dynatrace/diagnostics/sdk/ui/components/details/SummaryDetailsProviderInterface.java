package com.dynatrace.diagnostics.sdk.ui.components.details;

import org.eclipse.swt.widgets.Composite;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * Fills a tooltip or a details window with the details of a row of a table, laid out by the
 * table's {@link TableConfiguration}.
 */
public interface SummaryDetailsProviderInterface<T> {

	/**
	 * Fills the cell (the tooltip) with the details of the row: of the one column group, or of all
	 * groups when the group is null.
	 *
	 * @return whether there was anything to show
	 */
	boolean createTooltipContent(Composite cell, T row, TableConfiguration<T> tableConfig, TableColumnGroup columnGroup);

	/**
	 * Opens a window with all details of the row.
	 *
	 * @return whether the window was opened
	 */
	boolean createDetailsContent(Composite cell, T row, TableConfiguration<T> tableConfig);
}
