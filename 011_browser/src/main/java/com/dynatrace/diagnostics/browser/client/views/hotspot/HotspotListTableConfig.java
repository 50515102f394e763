/*
 * Sets up the contributor table with eight columns and supplies, for each row and column, the cell
 * text, sort order, icon and background colour. The column constants are positions, so they must
 * match the order of the setColumn calls in initializeColumns. Durations are shown as formatted
 * text but sorted by their raw long values, so ordering stays numeric. The table starts sorted by
 * internal duration, descending.
 */
package com.dynatrace.diagnostics.browser.client.views.hotspot;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.model.Contributor;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.util.ui.RgbColor;

/** Table configuration for the different contributors */
class HotspotListTableConfig extends TableConfigurationEx<Contributor> {
	/**
	 * Each index equals the position of its setColumn call below; reordering those calls means
	 * renumbering these constants.
	 */
	private static final int COLUMN_CONTRIBUTOR = 0;
	private static final int COLUMN_API = 1;
	private static final int COLUMN_INVOCATIONS = 2;
	private static final int COLUMN_INTERNAL_PCT = 3;
	private static final int COLUMN_INTERNAL = 4;
	private static final int COLUMN_INTERNAL_AVG = 5;
	private static final int COLUMN_TOTAL = 6;
	private static final int COLUMN_TOTAL_AVG = 7;

	private final AnalysisViewPart view;

	public HotspotListTableConfig(AnalysisViewPart view) {
		this.view = view;
	}

	protected void initializeColumns() {
		setColumn(MessageConstants.COLUMN_HEADER_CONTRIBUTOR, 200, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_CONTRIBUTOR);
		setColumn(MessageConstants.COLUMN_HEADER_API, 80, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(
				MessageConstants.COLUMN_TOOLTIP_API);
		setColumn(MessageConstants.COLUMN_HEADER_INVOCATIONS, 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_INVOCATIONS);
		setColumn(MessageConstants.COLUMN_HEADER_EXEC_PCT, 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_EXEC_PCT);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_EXEC, 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_EXEC);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_EXEC_AVG, 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_EXEC_AVG);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_TOTAL_SUM, 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_TOTAL);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_TOTAL_AVG, 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_TOTAL_AVG);
		// Overrides the per-column directions above, so the first view is sorted by internal
		// duration, descending.
		setColumnIndexToSort(COLUMN_INTERNAL);
		setColumnSortDirection(TableColumnComponent.SortDirection.Down);
	}

	@Override
	public Object getValueForColumn(Contributor record, int columnIndex) {
		{
			switch (columnIndex) {
			case COLUMN_CONTRIBUTOR:
				return record.getName();
			case COLUMN_API:
				return record.getPrototype().getAPI();
			case COLUMN_INVOCATIONS:
				return record.getNumInvocations();
			case COLUMN_INTERNAL_PCT:
				// The percentage column shows empty text, yet compare sorts it by internal
				// duration, so clicking its header still orders rows by the internal time.
				return "";
			case COLUMN_INTERNAL:
				// Formatted strings would sort as text, which is why compare uses the raw
				// durations instead of these values.
				return Formatter.getDurationInMillisecondsAndMicros(record.getInternalDuration());
			case COLUMN_INTERNAL_AVG:
				return Formatter.getDurationInMillisecondsAndMicros(record.getAverageInternalDuration());
			case COLUMN_TOTAL:
				return Formatter.getDurationInMillisecondsAndMicros(record.getTotalDuration());
			case COLUMN_TOTAL_AVG:
				return Formatter.getDurationInMillisecondsAndMicros(record.getAverageTotalDuration());
			default:
				// An index outside 0 to 7 shows this placeholder text rather than throwing.
				return "unknown column";
			}
		}
	}

	@Override
	public int compare(Contributor e1, Contributor e2, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_CONTRIBUTOR:
			// String compareTo is case-sensitive, so upper-case names sort before lower-case ones.
			return e1.getName().compareTo(e2.getName());
		case COLUMN_API:
			return e1.getPrototype().getAPI().compareTo(e2.getPrototype().getAPI());
		case COLUMN_INVOCATIONS:
			return NumberUtil.compareLong(e1.getNumInvocations(), e2.getNumInvocations());
		// Falls through on purpose: the percentage column shares the internal duration comparison.
		case COLUMN_INTERNAL_PCT:
		case COLUMN_INTERNAL:
			return NumberUtil.compareLong(e1.getInternalDuration(), e2.getInternalDuration());
		case COLUMN_INTERNAL_AVG:
			return NumberUtil.compareLong(e1.getAverageInternalDuration(), e2.getAverageInternalDuration());
		case COLUMN_TOTAL:
			return NumberUtil.compareLong(e1.getTotalDuration(), e2.getTotalDuration());
		case COLUMN_TOTAL_AVG:
			return NumberUtil.compareLong(e1.getAverageTotalDuration(), e2.getAverageTotalDuration());

		default:
			// Any other index reports a tie, leaving row order as the sort finds it.
			return 0;
		}

	}

	@Override
	public ImageReference getImageReferenceForColumn(Contributor obj, int columnIndex) {
		// Only the contributor column has an icon, chosen from the prototype's kind; all other
		// cells get null.
		if (columnIndex == COLUMN_CONTRIBUTOR) {
			String img = ImageManager.getImage(obj.getPrototype().getKind());
			return ImageManager.getReference(img);
		}
		return null;
	}

	@Override
	public RgbColor getBackgroundColor(Contributor obj, int columnIndex) {
		// When the client config turns API colours on, every cell of a row takes its API colour;
		// otherwise null is returned for all cells.
		if (BrowserDiagnostics.CLIENT.getConfig().isShowApiColors()) {
			return obj.getPrototype().getAPI().getColor();
		}
		return null;
	}

	@Override
	public int[] getFilterableColumns() {
		// Lists every column except the percentage one, whose cells hold only empty text.
		return new int[] { COLUMN_CONTRIBUTOR, COLUMN_API, COLUMN_INVOCATIONS, COLUMN_INTERNAL, COLUMN_INTERNAL_AVG, COLUMN_TOTAL,
				COLUMN_TOTAL_AVG };
	}
}
