/*
 * Table configuration for back-trace rows: it maps a BackTraceNode's prototype and accumulated
 * counters to seven columns, supplies icons and API colours, and orders rows per column. The
 * execution share column holds no text; HotspotBacktraceView paints a bar into it, so its index 3
 * must stay in step with the hard-coded index there. Rows open sorted by internal time, largest
 * first.
 */
package com.dynatrace.diagnostics.browser.client.views.hotspot;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.util.ui.RgbColor;

class HotspotBacktraceTableConfig extends TableConfiguration<BackTraceNode> {

    /**
     * Indices follow the order of the setColumn calls in initializeColumns.
     */
    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_API = 1;
    private static final int COLUMN_INVOCATIONS = 2;
    private static final int COLUMN_TIME_PCT = 3;
    private static final int COLUMN_TIME = 4;
    private static final int COLUMN_TIME_AVG = 5;
    private static final int COLUMN_CALLER_INVOCATIONS = 6;

    private final AnalysisViewPart view;

    public HotspotBacktraceTableConfig(AnalysisViewPart view) {
        this.view = view;
    }

    /**
     * The share and time columns are registered with a Down sort direction and the rest with None;
     * the name column is fixed in place.
     */
    protected void initializeColumns() {
        TableColumnComponent column;
        column = setColumn(MessageConstants.COLUMN_HEADER_BACKTRACE, 500, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None);
        column.setTooltipText(MessageConstants.COLUMN_TOOLTIP_BACKTRACE);
        column.setMoveable(false);

        setColumn(MessageConstants.COLUMN_HEADER_API, 80, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_API);
        setColumn(MessageConstants.COLUMN_HEADER_INVOCATIONS, 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_INVOCATIONS);
        setColumn(MessageConstants.COLUMN_HEADER_EXEC_PCT, 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Down)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_EXEC_PCT);
        setColumn(MessageConstants.COLUMN_HEADER_TIME_EXEC, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Down)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_EXEC);
        setColumn(MessageConstants.COLUMN_HEADER_TIME_EXEC_AVG, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_EXEC_AVG);
        setColumn(MessageConstants.COLUMN_HEADER_CALLER_INVOCATIONS, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_CALLER_INVOCATIONS);

        setColumnIndexToSort(COLUMN_TIME);
        setColumnSortDirection(TableColumnComponent.SortDirection.Down);
    }

    @Override
    public Object getValueForColumn(BackTraceNode record, int columnIndex) {
        switch (columnIndex) {
        case COLUMN_NAME:
            return record.prototype.getName();
        case COLUMN_API:
            return record.prototype.getAPI();
        case COLUMN_INVOCATIONS:
            // Returned as an Integer, unlike the string counts of the forward-trace table.
            return record.numInvocations;
        case COLUMN_TIME_PCT:
            // drawn as a bar by the view
            return "";
        case COLUMN_TIME:
            return Formatter.getDurationInMillisecondsAndMicros(record.internalTime);
        case COLUMN_TIME_AVG:
            // The average uses long division, so it truncates: 1000 over 3 invocations gives 333.
            return Formatter.getDurationInMillisecondsAndMicros(record.internalTime / record.numInvocations);
        case COLUMN_CALLER_INVOCATIONS:
            // Counts distinct caller instances rather than calls; see BackTraceNode.putActivity.
            return record.numCallerInvocations;
        default:
            // Out-of-range indices give an empty cell.
            return "";
        }
    }

    @Override
    public ImageReference getImageReferenceForColumn(BackTraceNode obj, int columnIndex) {
        if (columnIndex == COLUMN_NAME) {
            // The icon comes from the prototype activity's own getPrototype, and only for the name
            // column.
            return ImageManager.getReference(obj.prototype.getPrototype());
        }
        return null;
    }

    @Override
    public int compare(BackTraceNode e1, BackTraceNode e2, int columnIndex) {
        switch (columnIndex) {
        case COLUMN_NAME:
            return e1.prototype.getName().compareTo(e2.prototype.getName());
        case COLUMN_API:
            return e1.prototype.getAPI().compareTo(e2.prototype.getAPI());
        case COLUMN_INVOCATIONS:
            return NumberUtil.compareInt(e1.numInvocations, e2.numInvocations);
        case COLUMN_TIME_PCT:
            // The share is internalTime divided by one total common to all rows, so sorting on
            // internalTime gives the same order as sorting on the share.
            return NumberUtil.compareLong(e1.internalTime, e2.internalTime);
        case COLUMN_TIME:
            return NumberUtil.compareLong(e1.internalTime, e2.internalTime);
        case COLUMN_TIME_AVG:
            // Computes the same truncated average as the displayed cell, so the sort order matches
            // what is shown, ties included.
            return NumberUtil.compareLong(e1.internalTime / e1.numInvocations, e2.internalTime / e2.numInvocations);
        case COLUMN_CALLER_INVOCATIONS:
            return NumberUtil.compareInt(e1.numCallerInvocations, e2.numCallerInvocations);
        default:
            // Unknown columns compare as equal.
            return 0;
        }
    }

    @Override
    public RgbColor getBackgroundColor(BackTraceNode obj, int columnIndex) {
        if (BrowserDiagnostics.CLIENT.getConfig().isShowApiColors()) {
            return obj.prototype.getAPI().getColor();
        }
        return null;
    }

}
