/*
 * Defines the contributor table's four columns (name, invocation count, internal duration and API)
 * and supplies each cell's value, the per-column comparison, the icon and the background color.
 * The COLUMN_ constants must match the order of the setColumn calls in initializeColumns, because
 * that order decides the indexes passed to the other methods. The table starts sorted by internal
 * duration, longest first.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.model.ContributorNode;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.util.ui.RgbColor;

class ContributorsTableConfig extends TableConfigurationEx<ContributorNode> {
	/**
	 * Column indexes, in the same order as the setColumn calls below.
	 */
	private static final int COLUMN_CONTRIBUTOR = 0;
	private static final int COLUMN_INVOCATIONS = 1;
	private static final int COLUMN_INTERNAL = 2;
	private static final int COLUMN_API = 3;

	@SuppressWarnings("unused")
	private final AnalysisViewPart view;

	public ContributorsTableConfig(AnalysisViewPart view) {
		this.view = view;
	}

	protected void initializeColumns() {
		setColumn(MessageConstants.COLUMN_HEADER_CONTRIBUTOR, 200, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_CONTRIBUTOR);
		setColumn(MessageConstants.COLUMN_HEADER_INVOCATIONS, 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_INVOCATIONS);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_EXEC, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_EXEC);
		setColumn(MessageConstants.COLUMN_HEADER_API, 60, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_API);
		
		// Sets the initial sort column and direction after the columns exist.
		setColumnIndexToSort(COLUMN_INTERNAL);
		setColumnSortDirection(TableColumnComponent.SortDirection.Down);
	}
	
	@Override
	public Object getValueForColumn(ContributorNode record, int columnIndex) {
		switch(columnIndex) {
			case COLUMN_CONTRIBUTOR:
				return record.getName();
			case COLUMN_INVOCATIONS:
				return record.getNumInvocations();
			case COLUMN_INTERNAL:
				// Shown as formatted text, while compare sorts on the raw duration, so the order
				// does not depend on the string.
				return Formatter.getDurationInMillisecondsAndMicros(record.getInternalDuration());
			case COLUMN_API:
				return record.getAPI();
			default:
				// An out-of-range index shows a placeholder text instead of throwing.
				return "unknown column";
		}
	}

	@Override
	public int compare(ContributorNode e1, ContributorNode e2, int columnIndex) {
		switch (columnIndex) {
			case COLUMN_CONTRIBUTOR:
				return e1.getName().compareTo(e2.getName());
			case COLUMN_INVOCATIONS:
				// Counts and durations are compared as numbers, not as their displayed text.
				return NumberUtil.compareLong(e1.getNumInvocations(), e2.getNumInvocations());
			case COLUMN_INTERNAL:
				return NumberUtil.compareLong(e1.getInternalDuration(), e2.getInternalDuration());
			case COLUMN_API:
				return e1.getAPI().compareTo(e2.getAPI());
			default:
				// Unknown columns treat every row as equal, so sorting leaves them unchanged.
				return 0;
		}
	}

	@Override
	public ImageReference getImageReferenceForColumn(ContributorNode obj, int columnIndex) {
		if (columnIndex == COLUMN_CONTRIBUTOR) {
			// Only the contributor column shows an icon, chosen from the inner prototype of the
			// contributor's prototype.
			return ImageManager.getReference(obj.getPrototype().getPrototype());
		} else {
			return null;
		}
	}

	@Override
	public RgbColor getBackgroundColor(ContributorNode obj, int columnIndex) {
		// When API colors are enabled, every cell in the row gets its API's color; returning null
		// keeps the default background.
		if (BrowserDiagnostics.CLIENT.getConfig().isShowApiColors()) {
			return obj.getPrototype().getAPI().getColor();
		}
		return null;
	}
}
