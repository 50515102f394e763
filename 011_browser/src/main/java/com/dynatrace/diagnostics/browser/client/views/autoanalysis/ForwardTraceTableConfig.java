/*
 * Configures a table of ActivityNode rows with three columns: name with icon, invocation count,
 * and total execution time. initializeColumns defines the columns and makes execution time the
 * default sort column. getValueForColumn supplies the display text, and compare sorts on the raw
 * numbers, so formatting does not affect the order. getBackgroundColor tints rows by API colour
 * when the client configuration enables it.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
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
     * These indices must match the order in which initializeColumns calls setColumn.
     */
    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_SIZE_TOTAL = 1;
    private static final int COLUMN_EXEC_TOTAL = 2;


    protected void initializeColumns() {
        TableColumnComponent column = setColumn(
                MessageConstants.COLUMN_HEADER_FORWARDTRACE,
                200,
                TableColumnComponent.ColumnAlign.Left,
                TableColumnComponent.ColumnFormat.None,
                TableColumnComponent.SortDirection.None);
        // The name column cannot be moved, so it stays first.
        column.setMoveable(false);
        column.setTooltipText(MessageConstants.COLUMN_TOOLTIP_FORWARDTRACE);

        // Despite the size header, this column shows getTotalNumInvocations (see
        // getValueForColumn).
        column = setColumn(
                MessageConstants.COLUMN_HEADER_SIZE,
                80,
                TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.None,
                TableColumnComponent.SortDirection.None);
        column.setTooltipText(MessageConstants.COLUMN_TOOLTIP_SIZE);

        column = setColumn(
                MessageConstants.COLUMN_HEADER_JSTIME,
                100,
                TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.None,
                TableColumnComponent.SortDirection.None);
        column.setTooltipText(MessageConstants.COLUMN_TOOLTIP_JSTIME);

        // Index 2 is COLUMN_EXEC_TOTAL, so the table starts sorted by total execution time in the
        // Down direction.
        this.setColumnIndexToSort(2);
        this.setColumnSortDirection(TableColumnComponent.SortDirection.Down);
    }

    @Override
    public Object getValueForColumn(ActivityNode record, int columnIndex) {
        switch (columnIndex) {
            case COLUMN_NAME:
                return record.getName();
            case COLUMN_SIZE_TOTAL:
                // Shown as text; sorting goes through compare on the int value, so 10 sorts after
                // 9.
                return "" + record.getTotalNumInvocations();
            case COLUMN_EXEC_TOTAL:
                // Formatted for display only; compare uses the raw long time.
                return Formatter.getDurationInMillisecondsAndMicros(record.getTotalExecutionTime());
        }
        // Any other column index yields empty text.
        return "";
    }

    @Override
    public ImageReference getImageReferenceForColumn(
            ActivityNode obj, int columnIndex) {
        if (columnIndex == COLUMN_NAME) {
            return ImageManager.getReference(obj.getPrototype());
        }
        return null;
    }

    @Override
    public int compare(ActivityNode e1, ActivityNode e2, int columnIndex) {
        switch (columnIndex) {
            case COLUMN_NAME:
                // String.compareTo is case-sensitive, so uppercase names sort before lowercase
                // ones.
                return e1.getName().compareTo(e2.getName());
            case COLUMN_SIZE_TOTAL:
                return NumberUtil.compareInt(e1.getTotalNumInvocations(), e2.getTotalNumInvocations());
            case COLUMN_EXEC_TOTAL:
                return NumberUtil.compareLong(e1.getTotalExecutionTime(), e2.getTotalExecutionTime());
        }
        // Any other column index treats rows as equal.
        return 0;
    }

    @Override
    public RgbColor getBackgroundColor(ActivityNode obj, int columnIndex) {
        // The setting is read on each call and columnIndex is ignored, so every cell in the row
        // gets the API colour.
        if (BrowserDiagnostics.CLIENT.getConfig().isShowApiColors()) {
            return obj.getAPI().getColor();
        }
        return null;
    }

}
