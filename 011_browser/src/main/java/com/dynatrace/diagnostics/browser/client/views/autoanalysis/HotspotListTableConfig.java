/*
 * Supplies the table of Contributor records with three columns: a display name, an invocation
 * count and a summed execution time. The table component asks this configuration for each cell's
 * text, icon and background, and for pairwise comparisons. It passes a column index that matches
 * the COLUMN_ constants, so the order of the setColumn calls in initializeColumns must stay
 * aligned with those constants. For two columns the shown text differs from the sort key: cells
 * show a substituted name or formatted time, while compare uses the raw name and numbers.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.Contributor;
import com.dynatrace.diagnostics.browser.server.model.ScriptExecution;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * table configuration for hotspot hit list table
 */
@SuppressWarnings("serial")
class HotspotListTableConfig extends TableConfigurationEx<Contributor> {

	public HotspotListTableConfig() {
	}

	public static final int COLUMN_CONTRIBUTOR = 0;
	public static final int COLUMN_INVOCATIONS = 1;
	public static final int COLUMN_TOTAL = 2;

	protected void initializeColumns() {

		setColumn(MessageConstants.COLUMN_HEADER_CONTRIBUTOR, 200, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_CONTRIBUTOR);
		setColumn(MessageConstants.COLUMN_HEADER_INVOCATIONS, 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_INVOCATIONS);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_TOTAL_SUM, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TOTAL);

		// The rows start sorted on the total-time column in descending order, so the largest
		// summed times come first.
		setColumnIndexToSort(COLUMN_TOTAL);
		setColumnSortDirection(TableColumnComponent.SortDirection.Down);

	}

	@Override
	public Object getValueForColumn(Contributor record, int columnIndex) {

		switch (columnIndex) {
		case COLUMN_CONTRIBUTOR:

			// The text is the parent's details only when the prototype's parent is a
			// ScriptExecution and those details are non-null. In every other case, including a
			// parent of another type or null details, it falls back to the contributor's name.
			String contributorDetails = null;
			Activity parentActivity = record.getPrototype().getParent();
			if (parentActivity instanceof ScriptExecution) {
				contributorDetails = ((ScriptExecution) parentActivity).getDetails();
			}
			return contributorDetails != null ? contributorDetails : record.getName();
		case COLUMN_INVOCATIONS:
			return record.getNumInvocations();
		case COLUMN_TOTAL:
			// This column is shown as formatted text, but compare sorts on the raw long, so the
			// order stays numeric rather than following the string.
			return Formatter.getDurationInMillisecondsAndMicros(record.getTotalExecutionTime());
		default:
			return "unknown column";
		}

	}
	
	@Override
	public int compare(Contributor e1, Contributor e2, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_CONTRIBUTOR:
			// Sorting compares getName, even where the cell shows script details instead.
			return e1.getName().compareTo(e2.getName());
		case COLUMN_INVOCATIONS:
			return NumberUtil.compareLong(e1.getNumInvocations(), e2.getNumInvocations());
		case COLUMN_TOTAL:
			return NumberUtil.compareLong(e1.getTotalExecutionTime(), e2.getTotalExecutionTime());
		default:
			return 0;
		}

	}
	
	@Override
	public ImageReference getImageReferenceForColumn(Contributor obj, int columnIndex) {
		if (columnIndex == COLUMN_CONTRIBUTOR) {
			// The icon is looked up from the prototype's kind in two steps: first the kind's image
			// name, then a reference for that name.
			String img = ImageManager.getImage(obj.getPrototype().getKind());
			return ImageManager.getReference(img);
		}
		return null;
	}
	
	@Override
	public RgbColor getBackgroundColor(Contributor obj, int columnIndex) {
		// The background comes from the prototype's API color only while the client config enables
		// API colors; otherwise every column gets null.
		if (BrowserDiagnostics.CLIENT.getConfig().isShowApiColors()) {
			return obj.getPrototype().getAPI().getColor();
		}
		return null;
	}
	
	@Override
	public int[] getFilterableColumns() {
		return new int[] { COLUMN_CONTRIBUTOR, COLUMN_INVOCATIONS, COLUMN_TOTAL, };
	}

}
