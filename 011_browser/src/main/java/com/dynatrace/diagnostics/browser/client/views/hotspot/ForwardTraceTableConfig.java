/*
 * Table configuration for forward-trace rows of ActivityNode: it declares eight columns, gives
 * each cell its text, icon and optional API background colour, and compares rows per column for
 * sorting. The column index constants tie initializeColumns, getValueForColumn and compare
 * together, so the order of setColumn calls must keep matching them. Cells show formatted text,
 * while comparisons use the raw numbers behind that text.
 */
package com.dynatrace.diagnostics.browser.client.views.hotspot;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.util.ui.RgbColor;

class ForwardTraceTableConfig extends TableConfiguration<ActivityNode> {

    /**
     * Indices follow the order of the setColumn calls in initializeColumns, so adding or moving a
     * column means renumbering these.
     */
    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_API = 1;
    private static final int COLUMN_SIZE = 2;
    private static final int COLUMN_SIZE_SYNC = 3;
    private static final int COLUMN_SIZE_TOTAL = 4;
    private static final int COLUMN_TOTAL = 5;
    private static final int COLUMN_EXEC = 6;
    private static final int COLUMN_EXEC_TOTAL = 7;

    private final AnalysisViewPart view;

    public ForwardTraceTableConfig(AnalysisViewPart view) {
        this.view = view;
    }

    /**
     * Registers the eight columns in index order, each with a header, width, alignment and
     * tooltip; only the name column is made unmoveable.
     */
    protected void initializeColumns() {
        TableColumnComponent column;
        column = setColumn(MessageConstants.COLUMN_HEADER_FORWARDTRACE, 500, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None);
        column.setMoveable(false);
        column.setTooltipText(MessageConstants.COLUMN_TOOLTIP_FORWARDTRACE);

        setColumn(MessageConstants.COLUMN_HEADER_API, 80, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_API);
        setColumn(MessageConstants.COLUMN_HEADER_INVOCATIONS, 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_INVOCATIONS);
        setColumn(MessageConstants.COLUMN_HEADER_SYNCSIZE, 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_SYNCSIZE);
        setColumn(MessageConstants.COLUMN_HEADER_SIZE, 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_SIZE);
        setColumn(MessageConstants.COLUMN_HEADER_TOTALTIME, 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_TOTALTIME);
        setColumn(MessageConstants.COLUMN_HEADER_TIME_EXEC, 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_EXECTIME);
        setColumn(MessageConstants.COLUMN_HEADER_JSTIME, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
                .setTooltipText(MessageConstants.COLUMN_TOOLTIP_JSTIME);

        // Rows start sorted by the last column, the total execution time, largest first.
        setColumnIndexToSort(COLUMN_EXEC_TOTAL);
        setColumnSortDirection(TableColumnComponent.SortDirection.Down);
    }

    @Override
    public Object getValueForColumn(ActivityNode record, int columnIndex) {
        switch (columnIndex) {
        case COLUMN_NAME:
            return record.getName();
        case COLUMN_API:
            return record.getAPI();
        case COLUMN_SIZE:
            return "" + record.getNumInvocations();
        case COLUMN_SIZE_SYNC:
            return "" + record.getTotalSynchronousInvocations();
        case COLUMN_SIZE_TOTAL:
            return "" + record.getTotalNumInvocations();
        case COLUMN_TOTAL:
            // COLUMN_TOTAL shows the full duration, COLUMN_EXEC the internal duration and
            // COLUMN_EXEC_TOTAL the node's total execution time, each through the same millisecond
            // and microsecond formatter.
            return Formatter.getDurationInMillisecondsAndMicros(record.getDuration());
        case COLUMN_EXEC:
            return Formatter.getDurationInMillisecondsAndMicros(record.getInternalDuration());
        case COLUMN_EXEC_TOTAL:
            return Formatter.getDurationInMillisecondsAndMicros(record.getTotalExecutionTime());
        default:
            // Any index outside 0 to 7 yields an empty cell.
            return "";
        }
    }

    @Override
    public ImageReference getImageReferenceForColumn(ActivityNode obj, int columnIndex) {
        if (columnIndex == COLUMN_NAME) {
            // Only the name column carries an icon, which ImageManager chooses from the node's
            // prototype.
            return ImageManager.getReference(obj.getPrototype());
        }
        return null;
    }

    @Override
    public int compare(ActivityNode e1, ActivityNode e2, int columnIndex) {
        switch (columnIndex) {
        case COLUMN_NAME:
            // Name order is plain String.compareTo, so it is case-sensitive.
            return e1.getName().compareTo(e2.getName());
        case COLUMN_API:
            // Relies on the API value's own compareTo.
            return e1.getAPI().compareTo(e2.getAPI());
        case COLUMN_SIZE:
            return NumberUtil.compareInt(e1.getNumInvocations(), e2.getNumInvocations());
        case COLUMN_SIZE_SYNC:
            return NumberUtil.compareInt(e1.getTotalSynchronousInvocations(), e2.getTotalSynchronousInvocations());
        case COLUMN_SIZE_TOTAL:
            return NumberUtil.compareInt(e1.getTotalNumInvocations(), e2.getTotalNumInvocations());
        case COLUMN_TOTAL:
            // Time columns compare the raw long durations, not the formatted text.
            return NumberUtil.compareLong(e1.getDuration(), e2.getDuration());
        case COLUMN_EXEC:
            return NumberUtil.compareLong(e1.getInternalDuration(), e2.getInternalDuration());
        case COLUMN_EXEC_TOTAL:
            return NumberUtil.compareLong(e1.getTotalExecutionTime(), e2.getTotalExecutionTime());
        default:
            // Unknown columns report every pair as equal.
            return 0;
        }
    }

    @Override
    public RgbColor getBackgroundColor(ActivityNode obj, int columnIndex) {
        if (BrowserDiagnostics.CLIENT.getConfig().isShowApiColors()) {
            return obj.getAPI().getColor();
        }
        return null;
    }

}
