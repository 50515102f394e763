/*
 * Configures the "Entry Points" table, which shows one row per aggregated path record across 22
 * columns: five text columns, a count, and then average, minimum, maximum and sum for total, CPU,
 * sync and wait time. `initializeColumns` appends the columns in a fixed order, and every index
 * constant must match that position. `styleTableColumnComponents` and `createColumnGroups` look
 * columns up by those indexes in the shared `columns` list, so they depend on that list already
 * being filled. `getValueForColumn` and `compare` both dispatch on the column index, but first
 * check whether the record is a differential record. Differential records read counter objects.
 * Plain records read direct getters. The last two methods hand pairing and diffing of base and
 * compare records to `DifferentiableAggregatedPathInfo`.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.entrypoints;

import com.dynatrace.diagnostics.core.analytics.DifferentiableAggregatedPathInfo;
import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.EntryPointAnalyzerParameters;
import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;

/**
 * Binds the generic differential table base to `AggregatedPathInfo` rows, so each override
 * receives and compares that record type.
 */
public class EntryPointsTableConfig extends DifferentialTableConfig<AggregatedPathInfo> {
    /**
     * Display name returned by `getTableName`.
     */
    public static final String TABLE_NAME = "Entry Points";

    /** Table column indexes */
    public static final int COLUMN_PATHS_AGGREGATEDEXECUTIONPATH = 0;
    /**
     * Each index equals the position of the matching `setColumn` call in `initializeColumns`. For
     * example, index 5 is the sixth call, which creates "Count". Reordering either the constants
     * or the calls without the other shifts every lookup.
     */
    public static final int COLUMN_PATHS_ENTRYMETHOD = 1;
    public static final int COLUMN_PATHS_ENTRYCLASS = 2;
    public static final int COLUMN_PATHS_AGENT = 3;
    public static final int COLUMN_PATHS_API = 4;
    public static final int COLUMN_PATHS_COUNT = 5;
    
    /**
     * The four time kinds each take a block of four indexes in the order avg, min, max, sum. The
     * blocks start at 6, 10, 14 and 18, so the max of any kind is its start plus 2, e.g. CPU max
     * is 10 + 2 = 12.
     */
    public static final int COLUMN_PATHS_TOTALAVG = 6;
    public static final int COLUMN_PATHS_TOTALMIN = 7;
    public static final int COLUMN_PATHS_TOTALMAX = 8;
    public static final int COLUMN_PATHS_TOTALSUM = 9;

    public static final int COLUMN_PATHS_CPU_TOTALAVG = 10;
    public static final int COLUMN_PATHS_CPU_TOTALMIN = 11;
    public static final int COLUMN_PATHS_CPU_TOTALMAX = 12;
    public static final int COLUMN_PATHS_CPU_TOTALSUM = 13;

    public static final int COLUMN_PATHS_SYNC_TOTALAVG = 14;
    public static final int COLUMN_PATHS_SYNC_TOTALMIN = 15;
    public static final int COLUMN_PATHS_SYNC_TOTALMAX = 16;
    public static final int COLUMN_PATHS_SYNC_TOTALSUM = 17;

    public static final int COLUMN_PATHS_WAIT_TOTALAVG = 18;
    public static final int COLUMN_PATHS_WAIT_TOTALMIN = 19;
    public static final int COLUMN_PATHS_WAIT_TOTALMAX = 20;
    public static final int COLUMN_PATHS_WAIT_TOTALSUM = 21;


    /**
     * Header texts are kept as constants and passed to `setColumn`; the text columns use inline
     * literals instead.
     */
    private static final String COLUMN_HEADER_TOTALAVG = "Total Avg [ms]";
    private static final String COLUMN_HEADER_TOTALMIN = "Total Min [ms]";
    private static final String COLUMN_HEADER_TOTALMAX = "Total Max [ms]";
    private static final String COLUMN_HEADER_TOTALSUM = "Total Sum [ms]";

    private static final String COLUMN_HEADER_CPU_TOTALAVG = "CPU Total Avg [ms]";
    private static final String COLUMN_HEADER_CPU_TOTALMIN = "CPU Total Min [ms]";
    private static final String COLUMN_HEADER_CPU_TOTALMAX = "CPU Total Max [ms]";
    private static final String COLUMN_HEADER_CPU_TOTALSUM = "CPU Total Sum [ms]";

    private static final String COLUMN_HEADER_SYNC_TOTALAVG = "Total Sync Avg [ms]";
    private static final String COLUMN_HEADER_SYNC_TOTALMIN = "Total Sync Min [ms]";
    private static final String COLUMN_HEADER_SYNC_TOTALMAX = "Total Sync Max [ms]";
    private static final String COLUMN_HEADER_SYNC_TOTALSUM = "Total Sync Sum [ms]";

    private static final String COLUMN_HEADER_WAIT_TOTALAVG = "Total Wait Avg [ms]";
    private static final String COLUMN_HEADER_WAIT_TOTALMIN = "Total Wait Min [ms]";
    private static final String COLUMN_HEADER_WAIT_TOTALMAX = "Total Wait Max [ms]";
    private static final String COLUMN_HEADER_WAIT_TOTALSUM = "Total Wait Sum [ms]";


    @Override
    protected void initializeTable() {
        setTableParameters("EntryPoint", 0);  //$NON-NLS-1$
    }

    @Override
    protected void styleTableColumnComponents() {
        //hide the min and max columns by default
        columns.get(COLUMN_PATHS_TOTALMIN).setHidden(true);
        // This only sets a visibility flag. `getValueForColumn` and `compare` still handle these
        // indexes, so the columns keep working once a user shows them.
        columns.get(COLUMN_PATHS_TOTALMAX).setHidden(true);
        columns.get(COLUMN_PATHS_CPU_TOTALMIN).setHidden(true);
        columns.get(COLUMN_PATHS_CPU_TOTALMAX).setHidden(true);
        columns.get(COLUMN_PATHS_SYNC_TOTALMIN).setHidden(true);
        columns.get(COLUMN_PATHS_SYNC_TOTALMAX).setHidden(true);
        columns.get(COLUMN_PATHS_WAIT_TOTALMIN).setHidden(true);
        columns.get(COLUMN_PATHS_WAIT_TOTALMAX).setHidden(true);

        //hide the API column when grouping by tier
        columns.get(COLUMN_PATHS_API).setHidden(EntryPointAnalyzerParameters.getDefaultGrouping() == EntryPointAnalyzerParameters.AggregationType.byTier);
    }

    @Override
    protected void initializeColumns() {
        // The first five columns use the overload without an alignment argument and carry no
        // number format. Each call passes header, width, format and a trailing lowercase key.
        setColumn("Entry Point", 200, TableColumnComponent.ColumnFormat.None, "point");
        setColumn("Entry Method", 200, TableColumnComponent.ColumnFormat.None, "method");
        setColumn("Entry Class", 200, TableColumnComponent.ColumnFormat.None, "class");
        setColumn("Agent", 130, TableColumnComponent.ColumnFormat.None, "agent");
        setColumn("API", 80, TableColumnComponent.ColumnFormat.None, "api");
        // Count is the only column with Integer format. The time columns that follow use Decimal,
        // and all numeric columns are right-aligned.
        setColumn("Count", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "count");

        //total time
        setColumn(COLUMN_HEADER_TOTALAVG,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "exec_avg");
        // Every time column shares the width of 130 and right-aligned Decimal format; only the
        // header and trailing key differ within each block of four.
        setColumn(COLUMN_HEADER_TOTALMIN,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "exec_min");
        setColumn(COLUMN_HEADER_TOTALMAX,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "exec_max");
        setColumn(COLUMN_HEADER_TOTALSUM,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "exec_sum");

        //cpu time
        setColumn(COLUMN_HEADER_CPU_TOTALAVG,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_avg");
        setColumn(COLUMN_HEADER_CPU_TOTALMIN,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_min");
        setColumn(COLUMN_HEADER_CPU_TOTALMAX,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_max");
        setColumn(COLUMN_HEADER_CPU_TOTALSUM,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_sum");

        //synchronization time
        setColumn(COLUMN_HEADER_SYNC_TOTALAVG,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "sync_avg");
        setColumn(COLUMN_HEADER_SYNC_TOTALMIN,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "sync_min");
        setColumn(COLUMN_HEADER_SYNC_TOTALMAX,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "sync_max");
        setColumn(COLUMN_HEADER_SYNC_TOTALSUM,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "sync_sum");

        //wait time
        setColumn(COLUMN_HEADER_WAIT_TOTALAVG,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "wait_avg");
        setColumn(COLUMN_HEADER_WAIT_TOTALMIN,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "wait_min");
        setColumn(COLUMN_HEADER_WAIT_TOTALMAX,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "wait_max");
        setColumn(COLUMN_HEADER_WAIT_TOTALSUM,  130, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "wait_sum");
    }
    
     
    @Override
    public String getTableXmlTagName() {
        // Tag name for the whole table when it is written as XML; `getRecordXmlTagName` supplies
        // the tag for each row inside it.
        return "entrypoints"; //$NON-NLS-1$
    }

    @Override
    public String getRecordXmlTagName() {
        // Singular per-record tag, paired with the plural table tag above.
        return "entrypoint"; //$NON-NLS-1$
    }


    @Override
    public Object getValueForColumn(AggregatedPathInfo aggregatedPathInfo, int columnIndex) {
        // Differential records are detected at runtime. For them, the numeric cells come from
        // base-class helpers such as `getAvgValue`, which receive the counter object and the
        // column index; the text cells are read the same way as in the plain branch.
        if((Object)aggregatedPathInfo instanceof DifferentiableAggregatedPathInfo) {
            DifferentiableAggregatedPathInfo rec = (DifferentiableAggregatedPathInfo)(Object)aggregatedPathInfo;
            switch (columnIndex) {
                // The first five cases are identical in both branches, because text values are
                // shown as-is and never differentiated.
                case COLUMN_PATHS_AGGREGATEDEXECUTIONPATH:   return aggregatedPathInfo.getTagValue();
                case COLUMN_PATHS_ENTRYMETHOD:  return aggregatedPathInfo.getEntryMethod();
                case COLUMN_PATHS_ENTRYCLASS: return aggregatedPathInfo.getEntryClass();
                case COLUMN_PATHS_AGENT:  return aggregatedPathInfo.getTagAgentName();
                case COLUMN_PATHS_API:  return aggregatedPathInfo.getEncodedApisString();
    
                // There is no separate counter for count, so the count cell is derived from the
                // total-time counter.
                case COLUMN_PATHS_COUNT:  return getCountValue(rec.getCounterTotalTime(), columnIndex);
                
                // Each time kind has one counter object, and the four statistics of that kind all
                // come from it through different helpers. For example, `COLUMN_PATHS_CPU_TOTALMAX`
                // (12) uses `getMaxValue` on `getCounterTotalCpuTime`.
                case COLUMN_PATHS_TOTALAVG: return getAvgValue(rec.getCounterTotalTime(), columnIndex);
                case COLUMN_PATHS_TOTALMIN: return getMinValue(rec.getCounterTotalTime(), columnIndex);
                case COLUMN_PATHS_TOTALMAX: return getMaxValue(rec.getCounterTotalTime(), columnIndex);
                case COLUMN_PATHS_TOTALSUM: return getSumValue(rec.getCounterTotalTime(), columnIndex);
    
                case COLUMN_PATHS_CPU_TOTALAVG: return getAvgValue(rec.getCounterTotalCpuTime(), columnIndex);
                case COLUMN_PATHS_CPU_TOTALMIN: return getMinValue(rec.getCounterTotalCpuTime(), columnIndex);
                case COLUMN_PATHS_CPU_TOTALMAX: return getMaxValue(rec.getCounterTotalCpuTime(), columnIndex);
                case COLUMN_PATHS_CPU_TOTALSUM: return getSumValue(rec.getCounterTotalCpuTime(), columnIndex);
    
                case COLUMN_PATHS_SYNC_TOTALAVG: return getAvgValue(rec.getCounterTotalSyncTime(), columnIndex);
                case COLUMN_PATHS_SYNC_TOTALMIN: return getMinValue(rec.getCounterTotalSyncTime(), columnIndex);
                case COLUMN_PATHS_SYNC_TOTALMAX: return getMaxValue(rec.getCounterTotalSyncTime(), columnIndex);
                case COLUMN_PATHS_SYNC_TOTALSUM: return getSumValue(rec.getCounterTotalSyncTime(), columnIndex);
    
                case COLUMN_PATHS_WAIT_TOTALAVG: return getAvgValue(rec.getCounterTotalWaitTime(), columnIndex);
                case COLUMN_PATHS_WAIT_TOTALMIN: return getMinValue(rec.getCounterTotalWaitTime(), columnIndex);
                case COLUMN_PATHS_WAIT_TOTALMAX: return getMaxValue(rec.getCounterTotalWaitTime(), columnIndex);
                case COLUMN_PATHS_WAIT_TOTALSUM: return getSumValue(rec.getCounterTotalWaitTime(), columnIndex);
                // An index outside 0 to 21, e.g. 22, returns the text "unknown column" as the cell
                // value instead of throwing.
                default: return "unknown column";
            }
        } else {
            switch (columnIndex) {
                case COLUMN_PATHS_AGGREGATEDEXECUTIONPATH:   return aggregatedPathInfo.getTagValue();
                case COLUMN_PATHS_ENTRYMETHOD:  return aggregatedPathInfo.getEntryMethod();
                case COLUMN_PATHS_ENTRYCLASS: return aggregatedPathInfo.getEntryClass();
                case COLUMN_PATHS_AGENT:  return aggregatedPathInfo.getTagAgentName();
                case COLUMN_PATHS_API:  return aggregatedPathInfo.getEncodedApisString();
    
                // In the plain branch, count is the count of total-time samples, returned as the
                // record's own value.
                case COLUMN_PATHS_COUNT:  return aggregatedPathInfo.getTotalTimeCnt();
                
                case COLUMN_PATHS_TOTALAVG: return aggregatedPathInfo.getTotalTimeAvg();
                case COLUMN_PATHS_TOTALMIN: return aggregatedPathInfo.getTotalTimeMin();
                case COLUMN_PATHS_TOTALMAX: return aggregatedPathInfo.getTotalTimeMax();
                // The total-time sum comes from `getDuration`, while the CPU, sync and wait sums
                // each have their own Sum getter. `compare` uses the same getter, so sorting
                // matches the displayed value.
                case COLUMN_PATHS_TOTALSUM: return aggregatedPathInfo.getDuration();
    
                case COLUMN_PATHS_CPU_TOTALAVG: return aggregatedPathInfo.getTotalCPUTimeAvg();
                case COLUMN_PATHS_CPU_TOTALMIN: return aggregatedPathInfo.getTotalCPUTimeMin();
                case COLUMN_PATHS_CPU_TOTALMAX: return aggregatedPathInfo.getTotalCPUTimeMax();
                case COLUMN_PATHS_CPU_TOTALSUM: return aggregatedPathInfo.getTotalCPUTimeSum();
    
                case COLUMN_PATHS_SYNC_TOTALAVG: return aggregatedPathInfo.getTotalSyncTimeAvg();
                case COLUMN_PATHS_SYNC_TOTALMIN: return aggregatedPathInfo.getTotalSyncTimeMin();
                case COLUMN_PATHS_SYNC_TOTALMAX: return aggregatedPathInfo.getTotalSyncTimeMax();
                case COLUMN_PATHS_SYNC_TOTALSUM: return aggregatedPathInfo.getTotalSyncTimeSum();
    
                case COLUMN_PATHS_WAIT_TOTALAVG: return aggregatedPathInfo.getTotalWaitTimeAvg();
                case COLUMN_PATHS_WAIT_TOTALMIN: return aggregatedPathInfo.getTotalWaitTimeMin();
                case COLUMN_PATHS_WAIT_TOTALMAX: return aggregatedPathInfo.getTotalWaitTimeMax();
                case COLUMN_PATHS_WAIT_TOTALSUM: return aggregatedPathInfo.getTotalWaitTimeSum();
                // Same fallback as in the differential branch, so an unknown index yields a
                // visible marker instead of an exception.
                default: return "unknown column";
            }
        }
    }
    
    @Override
    public Object getValueForColumnUntyped(Object obj, int columnIndex) {
        // Untyped entry point for callers that hold plain objects. The cast requires an
        // `AggregatedPathInfo`; any other object raises `ClassCastException` here.
        return getValueForColumn((AggregatedPathInfo)obj, columnIndex);
    }
    
    @Override
    public int compare(AggregatedPathInfo e1, AggregatedPathInfo e2, int columIndex) { 
        // The branch is chosen from `e1` alone, and `e2` is then cast unchecked. Callers must pass
        // two records of the same kind: both differential or both plain.
        if((Object)e1 instanceof DifferentiableAggregatedPathInfo) {
            DifferentiableAggregatedPathInfo rec1 = (DifferentiableAggregatedPathInfo)(Object)e1;
            DifferentiableAggregatedPathInfo rec2 = (DifferentiableAggregatedPathInfo)(Object)e2;    
        
            switch (columIndex) {
                // Text columns are compared with `CompareUtils.compareString` in both branches, so
                // their order does not depend on the record kind.
                case COLUMN_PATHS_AGGREGATEDEXECUTIONPATH:   return CompareUtils.compareString(e1.getTagValue(), e2.getTagValue());
                case COLUMN_PATHS_ENTRYMETHOD:  return CompareUtils.compareString(e1.getEntryMethod(), e2.getEntryMethod());
                case COLUMN_PATHS_ENTRYCLASS: return CompareUtils.compareString(e1.getEntryClass(), e2.getEntryClass());
                case COLUMN_PATHS_AGENT:  return CompareUtils.compareString(e1.getTagAgentName(), e2.getTagAgentName());
                case COLUMN_PATHS_API: return CompareUtils.compareString(e1.getEncodedApisString(), e2.getEncodedApisString());
    
                // Differential rows sort by the percentage figures of their counters
                // (`getCountPct`, `getAvgPct` and so on), not by the values produced through the
                // display helpers.
                case COLUMN_PATHS_COUNT: return CompareUtils.compareDouble(rec1.getCounterTotalTime().getCountPct(), rec2.getCounterTotalTime().getCountPct());
                
                // All four statistics of a time kind compare the matching Pct getter of that
                // kind's counter. For example, TOTALMIN compares `getMinPct` of the total-time
                // counter.
                case COLUMN_PATHS_TOTALAVG: return CompareUtils.compareDouble(rec1.getCounterTotalTime().getAvgPct(), rec2.getCounterTotalTime().getAvgPct());
                case COLUMN_PATHS_TOTALMIN: return CompareUtils.compareDouble(rec1.getCounterTotalTime().getMinPct(), rec2.getCounterTotalTime().getMinPct());
                case COLUMN_PATHS_TOTALMAX: return CompareUtils.compareDouble(rec1.getCounterTotalTime().getMaxPct(), rec2.getCounterTotalTime().getMaxPct());              
                case COLUMN_PATHS_TOTALSUM: return CompareUtils.compareDouble(rec1.getCounterTotalTime().getSumPct(), rec2.getCounterTotalTime().getSumPct());
    
                case COLUMN_PATHS_CPU_TOTALAVG: return CompareUtils.compareDouble(rec1.getCounterTotalCpuTime().getAvgPct(), rec2.getCounterTotalCpuTime().getAvgPct());
                case COLUMN_PATHS_CPU_TOTALMIN: return CompareUtils.compareDouble(rec1.getCounterTotalCpuTime().getMinPct(), rec2.getCounterTotalCpuTime().getMinPct());
                case COLUMN_PATHS_CPU_TOTALMAX: return CompareUtils.compareDouble(rec1.getCounterTotalCpuTime().getMaxPct(), rec2.getCounterTotalCpuTime().getMaxPct());              
                case COLUMN_PATHS_CPU_TOTALSUM: return CompareUtils.compareDouble(rec1.getCounterTotalCpuTime().getSumPct(), rec2.getCounterTotalCpuTime().getSumPct());
    
                case COLUMN_PATHS_SYNC_TOTALAVG: return CompareUtils.compareDouble(rec1.getCounterTotalSyncTime().getAvgPct(), rec2.getCounterTotalSyncTime().getAvgPct());
                case COLUMN_PATHS_SYNC_TOTALMIN: return CompareUtils.compareDouble(rec1.getCounterTotalSyncTime().getMinPct(), rec2.getCounterTotalSyncTime().getMinPct());
                case COLUMN_PATHS_SYNC_TOTALMAX: return CompareUtils.compareDouble(rec1.getCounterTotalSyncTime().getMaxPct(), rec2.getCounterTotalSyncTime().getMaxPct());              
                case COLUMN_PATHS_SYNC_TOTALSUM: return CompareUtils.compareDouble(rec1.getCounterTotalSyncTime().getSumPct(), rec2.getCounterTotalSyncTime().getSumPct());
    
                case COLUMN_PATHS_WAIT_TOTALAVG: return CompareUtils.compareDouble(rec1.getCounterTotalWaitTime().getAvgPct(), rec2.getCounterTotalWaitTime().getAvgPct());
                case COLUMN_PATHS_WAIT_TOTALMIN: return CompareUtils.compareDouble(rec1.getCounterTotalWaitTime().getMinPct(), rec2.getCounterTotalWaitTime().getMinPct());
                case COLUMN_PATHS_WAIT_TOTALMAX: return CompareUtils.compareDouble(rec1.getCounterTotalWaitTime().getMaxPct(), rec2.getCounterTotalWaitTime().getMaxPct());              
                case COLUMN_PATHS_WAIT_TOTALSUM: return CompareUtils.compareDouble(rec1.getCounterTotalWaitTime().getSumPct(), rec2.getCounterTotalWaitTime().getSumPct());
    
                // An unknown index compares as equal, so sorting by it leaves the relative order
                // of rows to the sort algorithm.
                default: return 0;
            }
        } else {
            switch (columIndex) {
                case COLUMN_PATHS_AGGREGATEDEXECUTIONPATH:   return CompareUtils.compareString(e1.getTagValue(), e2.getTagValue());
                case COLUMN_PATHS_ENTRYMETHOD:  return CompareUtils.compareString(e1.getEntryMethod(), e2.getEntryMethod());
                case COLUMN_PATHS_ENTRYCLASS: return CompareUtils.compareString(e1.getEntryClass(), e2.getEntryClass());
                case COLUMN_PATHS_AGENT:  return CompareUtils.compareString(e1.getTagAgentName(), e2.getTagAgentName());
                case COLUMN_PATHS_API: return CompareUtils.compareString(e1.getEncodedApisString(), e2.getEncodedApisString());

                // Count is compared as an int here and as a double percentage in the differential
                // branch.
                case COLUMN_PATHS_COUNT: return CompareUtils.compareInt(e1.getTotalTimeCnt(), e2.getTotalTimeCnt());
                
                case COLUMN_PATHS_TOTALAVG: return CompareUtils.compareDouble(e1.getTotalTimeAvg(), e2.getTotalTimeAvg());
                case COLUMN_PATHS_TOTALMIN: return CompareUtils.compareDouble(e1.getTotalTimeMin(), e2.getTotalTimeMin());
                case COLUMN_PATHS_TOTALMAX: return CompareUtils.compareDouble(e1.getTotalTimeMax(), e2.getTotalTimeMax());              
                // Compares `getDuration`, the same value that `getValueForColumn` shows in the
                // total-time sum column.
                case COLUMN_PATHS_TOTALSUM: return CompareUtils.compareDouble(e1.getDuration(), e2.getDuration());

                // The remaining cases mirror the plain branch of `getValueForColumn` getter for
                // getter, so every column sorts by exactly the value it displays.
                case COLUMN_PATHS_CPU_TOTALAVG: return CompareUtils.compareDouble(e1.getTotalCPUTimeAvg(), e2.getTotalCPUTimeAvg());
                case COLUMN_PATHS_CPU_TOTALMIN: return CompareUtils.compareDouble(e1.getTotalCPUTimeMin(), e2.getTotalCPUTimeMin());
                case COLUMN_PATHS_CPU_TOTALMAX: return CompareUtils.compareDouble(e1.getTotalCPUTimeMax(), e2.getTotalCPUTimeMax());              
                case COLUMN_PATHS_CPU_TOTALSUM: return CompareUtils.compareDouble(e1.getTotalCPUTimeSum(), e2.getTotalCPUTimeSum());

                case COLUMN_PATHS_SYNC_TOTALAVG: return CompareUtils.compareDouble(e1.getTotalSyncTimeAvg(), e2.getTotalSyncTimeAvg());
                case COLUMN_PATHS_SYNC_TOTALMIN: return CompareUtils.compareDouble(e1.getTotalSyncTimeMin(), e2.getTotalSyncTimeMin());
                case COLUMN_PATHS_SYNC_TOTALMAX: return CompareUtils.compareDouble(e1.getTotalSyncTimeMax(), e2.getTotalSyncTimeMax());              
                case COLUMN_PATHS_SYNC_TOTALSUM: return CompareUtils.compareDouble(e1.getTotalSyncTimeSum(), e2.getTotalSyncTimeSum());

                case COLUMN_PATHS_WAIT_TOTALAVG: return CompareUtils.compareDouble(e1.getTotalWaitTimeAvg(), e2.getTotalWaitTimeAvg());
                case COLUMN_PATHS_WAIT_TOTALMIN: return CompareUtils.compareDouble(e1.getTotalWaitTimeMin(), e2.getTotalWaitTimeMin());
                case COLUMN_PATHS_WAIT_TOTALMAX: return CompareUtils.compareDouble(e1.getTotalWaitTimeMax(), e2.getTotalWaitTimeMax());              
                case COLUMN_PATHS_WAIT_TOTALSUM: return CompareUtils.compareDouble(e1.getTotalWaitTimeSum(), e2.getTotalWaitTimeSum());

                // Unknown indexes compare as equal here as well.
                default: return 0;
            }
        }
    }
    
    
    @Override
    public String getTableName() {
        // Returns the shared constant, so the name is defined in one place.
        return TABLE_NAME;
    }


    @Override
    protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
        // `TextUtils.merge` substitutes the array entries into the numbered placeholders. The main
        // group holds the five text columns plus count, each with its own description text.
        TableColumnGroup groupMain = new TableColumnGroup("main", TextUtils.merge("{0} Entry Points Details", new Object[]{"PurePath"}));
        groupMain.addToList(columns.get(COLUMN_PATHS_AGGREGATEDEXECUTIONPATH), TextUtils.merge("String representing the {0} Entry Point.", new Object[]{"PurePath"}));
        groupMain.addToList(columns.get(COLUMN_PATHS_ENTRYMETHOD), TextUtils.merge("Entry method where the {0} starts.", new Object[]{"PurePath"}));
        groupMain.addToList(columns.get(COLUMN_PATHS_ENTRYCLASS), TextUtils.merge("Entry class where the {0} starts", new Object[]{"PurePath"}));
        groupMain.addToList(columns.get(COLUMN_PATHS_AGENT), TextUtils.merge("Contains the dynaTrace dynaTrace Agent instances by name from which this {0} Entry Point starts.", new Object[]{"PurePath"}));
        groupMain.addToList(columns.get(COLUMN_PATHS_API), TextUtils.merge("Contains the dynaTrace dynaTrace Agent instances by name from which this {0} Entry Point starts.", new Object[]{"PurePath"}));
        // The count description passes a plural literal, unlike the singular one used for the text
        // columns above.
        groupMain.addToList(columns.get(COLUMN_PATHS_COUNT), TextUtils.merge("The number times an execution of this {0} Entry Point was recorded.", new Object[]{"PurePaths"}));
        // The labels Avg, Min, Max, Sum match the order in which each group below adds its four
        // columns. Keep the two in step when reordering.
        String[] values = {"Avg", "Min", "Max", "Sum"};
        // One `ValueGroup` is shared by all four time groups. Each `addValueColumns` call
        // registers a label, the "ms" unit, a description and the group holding that kind's four
        // columns.
        ValueGroup timeValueGroup = new ValueGroup("Time Details", values);
        // Each time group is built by adding its columns in index order, then handed to
        // `timeValueGroup`, before being added to `groups` at the end.
        TableColumnGroup groupTime =new TableColumnGroup("Time", "Time Details");
        groupTime.addToList(columns.get(COLUMN_PATHS_TOTALAVG));
        groupTime.addToList(columns.get(COLUMN_PATHS_TOTALMIN));
        groupTime.addToList(columns.get(COLUMN_PATHS_TOTALMAX));
        groupTime.addToList(columns.get(COLUMN_PATHS_TOTALSUM));
        // This template has two placeholders, {0} and {1}, so the array carries two entries, one
        // for each placeholder.
        timeValueGroup.addValueColumns("Total Time", "ms", TextUtils.merge("Duration of the execution of all {0} started at this {1} Entry Point.", new Object[]{"PurePaths", "PurePaths"}), groupTime);
        TableColumnGroup groupCpuTime =new TableColumnGroup("Total CPU Time", "Total CPU Time Details");
        groupCpuTime.addToList(columns.get(COLUMN_PATHS_CPU_TOTALAVG));
        groupCpuTime.addToList(columns.get(COLUMN_PATHS_CPU_TOTALMIN));
        groupCpuTime.addToList(columns.get(COLUMN_PATHS_CPU_TOTALMAX));
        groupCpuTime.addToList(columns.get(COLUMN_PATHS_CPU_TOTALSUM));
        // The CPU group follows the same pattern, using indexes 10 to 13.
        timeValueGroup.addValueColumns("Total CPU Time", "ms", TextUtils.merge("CPU time spent for the execution of all {0} started at this {1} Entry Point.", new Object[]{"PurePaths", "PurePaths"}), groupCpuTime);
        TableColumnGroup groupSyncTime =new TableColumnGroup("Total Sync Time", "Total Sync Time Details");
        groupSyncTime.addToList(columns.get(COLUMN_PATHS_SYNC_TOTALAVG));
        groupSyncTime.addToList(columns.get(COLUMN_PATHS_SYNC_TOTALMIN));
        groupSyncTime.addToList(columns.get(COLUMN_PATHS_SYNC_TOTALMAX));
        groupSyncTime.addToList(columns.get(COLUMN_PATHS_SYNC_TOTALSUM));
        // The sync group uses indexes 14 to 17.
        timeValueGroup.addValueColumns("Total Sync Time", "ms", TextUtils.merge("Average synchronization time spent for the execution of all {0} started at this {1} Entry Point.", new Object[]{"PurePaths", "PurePaths"}), groupSyncTime);
        TableColumnGroup groupWaitTime =new TableColumnGroup("Total Wait Time", "Total Wait Time Details");
        groupWaitTime.addToList(columns.get(COLUMN_PATHS_WAIT_TOTALAVG));
        groupWaitTime.addToList(columns.get(COLUMN_PATHS_WAIT_TOTALMIN));
        groupWaitTime.addToList(columns.get(COLUMN_PATHS_WAIT_TOTALMAX));
        groupWaitTime.addToList(columns.get(COLUMN_PATHS_WAIT_TOTALSUM));
        // The wait group uses indexes 18 to 21, which completes all 22 column indexes across the
        // groups.
        timeValueGroup.addValueColumns("Total Wait Time", "ms", TextUtils.merge("Wait time spent for the execution of all {0} started at this {1} Entry Point.", new Object[]{"PurePaths", "PurePaths"}), groupWaitTime);
        // Groups are appended in the order main, time, CPU, sync, wait. Only the four time groups
        // are registered with `timeValueGroup`; the main group is not.
        groups.add(groupMain);
        groups.add(groupTime);
        groups.add(groupCpuTime);
        groups.add(groupSyncTime);
        groups.add(groupWaitTime);
    }

    @Override
    public DifferentiableRecord<AggregatedPathInfo> calculateRecordDifferential(AggregatedPathInfo baseRecord, AggregatedPathInfo compareRecord) {
        // Builds the differential record for a base and a compare record by delegating to
        // `DifferentiableAggregatedPathInfo.createDifferential`. The raw cast adapts its result to
        // the generic return type without a compile-time check.
        return (DifferentiableRecord) DifferentiableAggregatedPathInfo.createDifferential(baseRecord, compareRecord);
    }

    @Override
    public Object getObjectKeyForDiffing(AggregatedPathInfo record) {
        // Provides the key used to match a base record with its compare record. The key derivation
        // is delegated to `DifferentiableAggregatedPathInfo.getObjectKey`.
        return DifferentiableAggregatedPathInfo.getObjectKey(record);
    }
}
