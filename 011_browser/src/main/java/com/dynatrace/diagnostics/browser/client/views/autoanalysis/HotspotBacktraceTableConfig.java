/*
 * Configures a table of BackTraceNode rows showing the prototype's name with icon, the invocation
 * count and the internal time. It sorts by internal time in the Down direction by default. Cell
 * values come straight from the node's fields, compare uses the raw numbers so formatting does not
 * affect order, and rows are tinted with the prototype's API colour when the client setting
 * allows.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.util.ui.RgbColor;

class HotspotBacktraceTableConfig extends TableConfiguration<BackTraceNode> {

  private static final int COLUMN_NAME = 0;
  private static final int COLUMN_INVOCATIONS = 1;
  private static final int COLUMN_TIME = 2;

    /**
     * The setColumn call order fixes the indices 0 to 2 that the COLUMN_ constants refer to; the
     * name column cannot be moved.
     */
    protected void initializeColumns() {
        TableColumnComponent column = setColumn(
                MessageConstants.COLUMN_HEADER_BACKTRACE,
                200,
                TableColumnComponent.ColumnAlign.Left,
                TableColumnComponent.ColumnFormat.None,
                TableColumnComponent.SortDirection.None);
        column.setTooltipText(MessageConstants.COLUMN_TOOLTIP_BACKTRACE);
        column.setMoveable(false);

        column = setColumn(
                MessageConstants.COLUMN_HEADER_INVOCATIONS,
                80,
                TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.None,
                TableColumnComponent.SortDirection.None);
        column.setTooltipText(MessageConstants.COLUMN_TOOLTIP_INVOCATIONS);

        column = setColumn(
                MessageConstants.COLUMN_HEADER_TIME_EXEC,
                100,
                TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.None,
                TableColumnComponent.SortDirection.Up);
        column.setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_EXEC);

      // The final setColumnSortDirection call sets the direction the table starts with.
      this.setColumnIndexToSort(COLUMN_TIME);
        this.setColumnSortDirection(TableColumnComponent.SortDirection.Down);
    }

    @Override
    public Object getValueForColumn(BackTraceNode record, int columnIndex) {
        switch (columnIndex) {
      case COLUMN_NAME:
        return record.prototype.getName();
      case COLUMN_INVOCATIONS:
        // Returned as a boxed Integer, unlike the string values in the other columns.
        return record.numInvocations;
      case COLUMN_TIME:
        // internalTime is the sum that addActivity built from each activity's internal duration.
        return Formatter.getDurationInMillisecondsAndMicros(record.internalTime);
        }
        return "";
    }

    @Override
    public ImageReference getImageReferenceForColumn(
      BackTraceNode obj, int columnIndex) {
        if (columnIndex == COLUMN_NAME) {
          // The icon comes from the prototype activity's own prototype.
          return ImageManager.getReference(obj.prototype.getPrototype());
        }
        return null;
    }

    @Override
  public int compare(BackTraceNode e1, BackTraceNode e2, int columnIndex) {
        switch (columnIndex) {
      case COLUMN_NAME:
        // Case-sensitive name comparison.
        return e1.prototype.getName().compareTo(e2.prototype.getName());
      case COLUMN_INVOCATIONS:
        return NumberUtil.compareInt(e1.numInvocations, e2.numInvocations);
      case COLUMN_TIME:
        return NumberUtil.compareLong(e1.internalTime, e2.internalTime);
        }
        return 0;
    }

  @Override
  public RgbColor getBackgroundColor(BackTraceNode obj, int columnIndex) {
        if (BrowserDiagnostics.CLIENT.getConfig().isShowApiColors()) {
      // columnIndex is ignored, so the whole row takes the prototype's API colour.
      return obj.prototype.getAPI().getColor();
        }
        return null;
    }


}
