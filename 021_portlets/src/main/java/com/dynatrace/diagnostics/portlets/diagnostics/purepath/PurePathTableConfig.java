/*
 * Describes how a table of PurePath records (PathInfo) is laid out, filled, sorted and grouped,
 * with fourteen columns from a state icon to the tag ID. The column index is the shared key: the
 * order of the setColumn calls in initializeColumns fixes indexes 0 to 13, and getValueForColumn,
 * compare, styleTableColumnComponents and createColumnGroups all address columns by those numbers.
 * For the state column, resolveState turns the PathInfo state flags into one of twelve TableImage
 * constants. That image is used both as the cell value and for the cell's image reference, and the
 * matching tooltip text comes from PurePathState.stringForState.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.CommonUtils;

import java.util.ArrayList;

public class PurePathTableConfig
  extends TableConfiguration<PathInfo>
{
  /**
   * The group id and description are repeated as literals in createColumnGroups, so a change here
   * must be made there as well.
   */
  public static final String COLUMN_GROUP_MAIN = "main";
  public static final String COLUMN_GROUP_MAIN_DESCRIPTION = "PurePath Details";
  /**
   * Each status image holds a description, an image file name and its own number from 0 to 11;
   * resolveState picks exactly one of them per row.
   */
  public static final TableImage TABLEIMAGE_COMPLETE_STANDARD = new TableImage("complete","purepath_complete_standard.gif", 0);
  public static final TableImage TABLEIMAGE_COMPLETE_TIMEOUT   = new TableImage("complete by timeout","purepath_complete_timeout.gif", 1);
  public static final TableImage TABLEIMAGE_TIMEOUT_TRUNCATED  = new TableImage("complete by timeout, truncated","purepath_timeout_truncated.gif", 2);
  public static final TableImage TABLEIMAGE_COMPLETE_TRUNCATED = new TableImage("complete, truncated","purepath_complete_truncated.gif", 3);
  public static final TableImage TABLEIMAGE_COMPLETE_VIOLATED  = new TableImage("complete, violated","purepath_complete_violated.gif", 4);
  public static final TableImage TABLEIMAGE_COMPLETE_CORRUPT   = new TableImage("complete, corrupt","purepath_complete_corrupt.gif", 5);
  public static final TableImage TABLEIMAGE_PROCESSING        = new TableImage("processing","purepath_processing.gif", 6);
  public static final TableImage TABLEIMAGE_PROCESSING_TRUNCATED = new TableImage("processing, truncated","purepath_processing_truncated.gif", 7);
  public static final TableImage TABLEIMAGE_WAITING            = new TableImage("waiting for completion","purepath_waiting.gif", 8);
  public static final TableImage TABLEIMAGE_WAITING_TRUNCATED   = new TableImage("waiting for completion, truncated","purepath_waiting_truncated.gif", 9);
  public static final TableImage TABLEIMAGE_INCOMPLETE         = new TableImage("incomplete","purepath_incomplete.gif", 10);
  public static final TableImage TABLEIMAGE_INCOMPLETE_TRUNCATED = new TableImage("incomplete, truncated","purepath_incomplete_truncated.gif", 11);
  /**
   * Prefix for the state icon tooltip; getTooltipTextForImage appends a space and the state text
   * to it.
   */
  private static String TOOLTIP_STATE_HEADER = "PurePath State:";
  
  /**
   * These indexes must match the order of the setColumn calls; getValueForColumn and compare
   * switch on the literal numbers, so the constants and those cases have to be kept in step.
   */
  public static final int COLUMN_PATHS_STATE = 0;
  
  private static final int COLUMN_PATHS_EXECUTIONPATH = 1;
  
  private static final int COLUMN_TRANSACTIONS = 2;
  
  private static final int COLUMN_PATHS_AGENT = 3;
  
  private static final int COLUMN_PATHS_NODECOUNT = 4;
  
  private static final int COLUMN_PATHS_DURATION = 5;
  
  private static final int COLUMN_PATHS_CPU_DURATION = 6;
  
  private static final int COLUMN_PATHS_SYNC_DURATION = 7;
  
  private static final int COLUMN_PATHS_WAIT_DURATION = 8;
  
  private static final int COLUMN_PATHS_SUSPENSION_DURATION = 9;
  
  private static final int COLUMN_PATHS_DESCHEDULED_DURATION = 10;
  
  public static final int COLUMN_PATHS_STARTTIME = 11;
  
  private static final int COLUMN_PATHS_AGENTID = 12;
  
  private static final int COLUMN_PATHS_TAGID = 13;
  
  /**
   * Read by styleTableColumnComponents to hide column 2; compare returns 0 for that column
   * whatever this value is.
   */
  private static final boolean isTransactionsColumnHidden = true;
  
  protected void initializeTable()
  {
    // The 11 equals the index of the Start Time column, which is the only column given a sort
    // direction in initializeColumns.
    setTableParameters("PurePath", 11);
  }
  
  protected void initializeColumns()
  {
    // Call order fixes the column index, so a column inserted here shifts every later index used
    // by the switches below. The empty header and width 20 suit an icon-only column; a header text
    // is set afterwards in styleTableColumnComponents.
    setColumn("", 20, ColumnFormat.None, "state");
    setColumn("PurePath", 300, ColumnFormat.None, "name");
    setColumn("Transactions", 200, ColumnFormat.None, "businesstransactions");
    setColumn("Agent", 140, ColumnFormat.None, "agent");
    setColumn("Size", 80, ColumnAlign.Right, ColumnFormat.Integer, "node_count");
    setColumn("Duration [ms]", 150, ColumnAlign.Right, ColumnFormat.Decimal, "exec");
    setColumn("CPU Duration [ms]", 150, ColumnAlign.Right, ColumnFormat.Decimal, "cpu");
    setColumn("Sync Duration [ms]", 150, ColumnAlign.Right, ColumnFormat.Decimal, "sync");
    setColumn("Wait Duration [ms]", 150, ColumnAlign.Right, ColumnFormat.Decimal, "wait");
    setColumn("Suspension Duration [ms]", 150, ColumnAlign.Right, ColumnFormat.Decimal, "suspension");
    setColumn("Virtualization Duration [ms]", 150, ColumnAlign.Right, ColumnFormat.Decimal, "descheduled");
    // Only this column gets an explicit sort direction, set to Down on the component that
    // setColumn returns.
    setColumn("Start Time", 150, ColumnAlign.Right, ColumnFormat.Date_ms, "start").setSortDirection(SortDirection.Down);
    setColumn("Agent ID", 80, ColumnAlign.Right, ColumnFormat.None, "agentid");
    setColumn("Tag ID", 100, ColumnAlign.Right, ColumnFormat.Integer, "tagid");
  }
  
  @Override
  protected void styleTableColumnComponents()
  {
    // Index 0 is the state column; the alternative header names it although its visible header is
    // empty, and fixing its size keeps the 20-pixel icon width.
    columns.get(0).setAlternativeHeaderText("State");
    columns.get(0).setResizeable(false);
    
    columns.get(2).setHidden(isTransactionsColumnHidden);
  }
  
  public String getTableXmlTagName()
  {
    return "purepaths";
  }
  
  public String getRecordXmlTagName()
  {
    return "purepath";
  }
  
  @Override
  public Object getValueForColumn(PathInfo pathInfo, int columnIndex)
  {
    // Values are returned boxed. Column 0 returns a TableImage rather than text, and any index
    // outside 0 to 13 falls through to the "unknown column" string.
    switch (columnIndex)
    {
      case 0: 
        return resolveState(pathInfo);
      case 1: 
        return pathInfo.getTagValue();
      case 2: 
        return CommonUtils.collection2String(pathInfo.getBttNames());
      case 3: 
        return pathInfo.getTagAgentName();
      case 4: 
        return pathInfo.getNodeCount();
      case 5: 
        return pathInfo.getDuration();
      case 6: 
        return pathInfo.getTotalCPUTimeSum();
      case 7: 
        return pathInfo.getTotalSyncTimeSum();
      case 8: 
        return pathInfo.getTotalWaitTimeSum();
      case 9: 
        return pathInfo.getTotalSuspensionTimeSum();
      case 10: 
        return pathInfo.getTotalDescheduledTimeSum();
      case 11: 
        return pathInfo.getStartTime();
      case 12: 
        // The cell shows the agent ID as formatted by CommonFormatter, but compare case 12 sorts
        // by the raw int, so the order follows the number and not the formatted text.
        return CommonFormatter.getAgentId(pathInfo.getTagAgentId());
      case 13: 
        return Integer.valueOf(pathInfo.getTagId());
    }
    return "unknown column";
  }
  
  // Maps the PurePath state flags to the matching status image; falls back to "complete".
  public static TableImage resolveState(PathInfo pathInfo)
  {
    // The flags are decoded once. Truncated applies to every branch, while violated and corrupted
    // are only checked for a standard completion.
    int state = pathInfo.getState();
    boolean truncated = PurePathState.isPurePathTruncated(state);
    boolean violated = PurePathState.isPurePathViolated(state);
    boolean corrupted = PurePathState.isPurePathCorrupted(state);
    // The tests run in the order processing, waiting, standard completion, timeout completion,
    // incomplete, so if a state matched more than one of them, the first test wins.
    if (PurePathState.isPurePathProcessing(state))
    {
      if (truncated) {
        return TABLEIMAGE_PROCESSING_TRUNCATED;
      }
      return TABLEIMAGE_PROCESSING;
    }
    if (PurePathState.isPurePathWaiting(state))
    {
      if (truncated) {
        return TABLEIMAGE_WAITING_TRUNCATED;
      }
      return TABLEIMAGE_WAITING;
    }
    if (PurePathState.isPurePathCompletedStandard(state))
    {
      // Precedence inside a standard completion is violated, then corrupted, then truncated; for
      // example, a state that is completed, violated and truncated yields
      // TABLEIMAGE_COMPLETE_VIOLATED.
      if (violated) {
        return TABLEIMAGE_COMPLETE_VIOLATED;
      }
      if (corrupted) {
        return TABLEIMAGE_COMPLETE_CORRUPT;
      }
      if (truncated) {
        return TABLEIMAGE_COMPLETE_TRUNCATED;
      }
      return TABLEIMAGE_COMPLETE_STANDARD;
    }
    if (PurePathState.isPurePathCompletedTimeout(state))
    {
      if (truncated) {
        return TABLEIMAGE_TIMEOUT_TRUNCATED;
      }
      return TABLEIMAGE_COMPLETE_TIMEOUT;
    }
    if (PurePathState.isPurePathIncomplete(state))
    {
      if (truncated) {
        return TABLEIMAGE_INCOMPLETE_TRUNCATED;
      }
      return TABLEIMAGE_INCOMPLETE;
    }
    return TABLEIMAGE_COMPLETE_STANDARD;
  }
  
  @Override
  public int compare(PathInfo e1, PathInfo e2, int columIndex)
  {
    // Column 0 is sorted by the raw state int and not by the chosen image, so rows with different
    // flags but the same icon may not sit together.
    switch (columIndex)
    {
    case 0: 
      return CompareUtils.compareInt(e1.getState(), e2.getState());
    case 1: 
      return CompareUtils.compareString(e1.getTagValue(), e2.getTagValue());
    case 2: 
      // The transactions column treats every pair as equal, so sorting on it imposes no order of
      // its own.
      return 0;
    case 3: 
      return CompareUtils.compareString(e1.getTagAgentName(), e2.getTagAgentName());
    case 4: 
      return CompareUtils.compareInt(e1.getNodeCount(), e2.getNodeCount());
    case 5: 
      return CompareUtils.compareDouble(e1.getDuration(), e2.getDuration());
    case 6: 
      return CompareUtils.compareDouble(e1.getTotalCPUTimeSum(), e2.getTotalCPUTimeSum());
    case 7: 
      return CompareUtils.compareDouble(e1.getTotalSyncTimeSum(), e2.getTotalSyncTimeSum());
    case 8: 
      return CompareUtils.compareDouble(e1.getTotalWaitTimeSum(), e2.getTotalWaitTimeSum());
    case 9: 
      return CompareUtils.compareDouble(e1.getTotalSuspensionTimeSum(), e2.getTotalSuspensionTimeSum());
    case 10: 
      return CompareUtils.compareDouble(e1.getTotalDescheduledTimeSum(), e2.getTotalDescheduledTimeSum());
    case 11: 
      // Start times are compared as longs; with the Down direction set in initializeColumns, this
      // column's order is driven by this case.
      return CompareUtils.compareLong(e1.getStartTime(), e2.getStartTime());
    case 12: 
      return CompareUtils.compareInt(e1.getTagAgentId(), e2.getTagAgentId());
    case 13: 
      return CompareUtils.compareInt(e1.getTagId(), e2.getTagId());
    }
    // An index outside 0 to 13 compares as equal.
    return 0;
  }
  
  protected void createColumnGroups(ArrayList<TableColumnGroup> groups)
  {
    // Columns are added in the order 0 to 3, then 6 to 10, then 5, then 4, then 11 to 13, not in
    // index order. Each description is a template whose {0} is merged with "PurePath".
    TableColumnGroup groupMain = new TableColumnGroup("main", "PurePath Details");
    // Every column from 0 to 13 is added exactly once, so a new column needs its own addToList
    // call here.
    groupMain.addToList(columns.get(0), TextUtils.merge("State of the {0}.", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(1), TextUtils.merge("String representing the {0} identifier.", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(2), TextUtils.merge("Business Transaction(s) applied to the {0}.", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(3), TextUtils.merge("Name of the dynaTrace Agent instances from which the {0} starts.", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(6), TextUtils.merge("Overall required CPU time for the execution of the {0}.", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(7), TextUtils.merge("Time spent in the {0} waiting for monitors. Only instrumented methods are measured.", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(8), TextUtils.merge("Time the methods in the {0} spent on waiting (e.g. for other threads).", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(9), TextUtils.merge("Time the methods in the {0} spent in suspensions (e.g. for garbage collections).", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(10), TextUtils.merge("Time the methods in the {0} were suspended by the hypervisor.", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(5), TextUtils.merge("Total duration of the {0}.", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(4), TextUtils.merge("Number of method calls from instrumented methods within the {0}.", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(11), TextUtils.merge("Time when the {0} started.", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(12), TextUtils.merge("Numerical ID of the Agent instance from which the {0} starts.", new Object[] { "PurePath" }));
    groupMain.addToList(columns.get(13), TextUtils.merge("Continuous numerical ID of the {0} recorded by each Agent.", new Object[] { "PurePath" }));
    groups.add(groupMain);
  }
  
  @Override
  public ImageReference getImageReferenceForColumn(PathInfo pathInfo, int columnIndex)
  {
    // Only the state column gets an image. resolveState is called again here, so the icon always
    // matches the TableImage that getValueForColumn returns for the same row.
    if (columnIndex == COLUMN_PATHS_STATE)
    {
      TableImage tableImage = resolveState(pathInfo);
      return tableImage.getImageReference();
    }
    // A null result means the other columns show no image.
    return null;
  }
  
  @Override
  public String getTooltipTextForImage(PathInfo pathInfo, int index)
  {
    // The index is checked against the state column, so only that icon has a tooltip; for example,
    // the result reads "PurePath State:" followed by a space and the text stringForState gives for
    // the row's state.
    if (index == COLUMN_PATHS_STATE) {
      return TOOLTIP_STATE_HEADER + " " + PurePathState.stringForState(pathInfo.getState());
    }
    // A null result leaves the other columns without a tooltip.
    return null;
  }
}
