/*
 * Describes the transaction table: its seventeen columns, their labels, widths and formats, and
 * the headed groups that bundle them. It also supplies each cell's value and sorts rows by any
 * column. Every index constant below is used in three places: as the position in
 * initializeColumns, as the switch key in getValueForColumn and compare, and as the lookup into
 * the columns list in createColumnGroups. When two result sets are being compared, rows are paired
 * through getObjectKeyForDiffing and merged by calculateRecordDifferential. After that, compare
 * sorts numeric columns by percentage change instead of by raw value.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.transaction;

import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentiableTransactionRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;

/**
 * Indices 0 to 16 follow the order of the setColumn calls, not the grouping shown to the user. The
 * min/max time and CPU columns (13 to 16) sit after the filter column, so inserting a column means
 * renumbering every later constant.
 */
public class TransactionTableConfig extends DifferentialTableConfig<TransactionRecord> {

    public static final int COLUMN_BTT_NAME = 0;
    public static final int COLUMN_ALIAS = 1;

    public static final int COLUMN_GROUP = 2;
    private static final int COLUMN_COUNT = 3;

    private static final int COLUMN_VALUE_MIN = 4;
    private static final int COLUMN_VALUE_MAX = 5;
    private static final int COLUMN_VALUE_AVG = 6;
    private static final int COLUMN_VALUE_SUM = 7;
    private static final int COLUMN_TIME_SUM = 8;
    private static final int COLUMN_TIME_AVG = 9;
    private static final int COLUMN_CPUTIME_SUM = 10;
    private static final int COLUMN_CPUTIME_AVG = 11;

    /**
     * The filter column sits at index 12, between the CPU average and the time minimum, and is
     * public so other classes can read filter text by index.
     */
    public static final int COLUMN_FILTER = 12;

    private static final int COLUMN_TIME_MIN = 13;
    private static final int COLUMN_TIME_MAX = 14;
    private static final int COLUMN_CPUTIME_MIN = 15;
    private static final int COLUMN_CPUTIME_MAX = 16;
    
    /**
     * Each call registers the next column, so the k-th call here must match the constant whose
     * value is k. For example, "Count" is the fourth call and COLUMN_COUNT is 3. The last string
     * is the column's key, and the Integer or Decimal format decides how the number is rendered.
     */
    protected void initializeColumns() {
        setColumn("Name", 160, TableColumnComponent.ColumnAlign.Left,
                TableColumnComponent.ColumnFormat.None, "name");

        setColumn("Evaluation Measure", 160, TableColumnComponent.ColumnAlign.Left,
                TableColumnComponent.ColumnFormat.None, "alias");
        setColumn("Group", 100, TableColumnComponent.ColumnAlign.Left,
                TableColumnComponent.ColumnFormat.None, "group");
        setColumn("Count", 100, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Integer, "count");

        setColumn("Min", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "min");
        setColumn("Max", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "max");
        setColumn("Avg", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "avg");
        setColumn("Sum", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "sum");
        setColumn("Time [ms] Sum", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "exec_sum");
        setColumn("Time [ms] Avg", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "exec_avg");
        setColumn("Cpu Time [ms] Sum", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "cpu_sum");
        setColumn("Cpu Time [ms] Avg", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "cpu_avg");

        // Index 12. It is declared here, not with the other descriptive columns, so the index
        // order of the later columns stays unchanged.
        setColumn("Filter", 160, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, "filter");

        setColumn("Time [ms] Min", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "exec_min");
        setColumn("Time [ms] Max", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "exec_max");
        setColumn("Cpu Time [ms] Min", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "cpu_min");
        setColumn("Cpu Time [ms] Max", 130, TableColumnComponent.ColumnAlign.Right,
                TableColumnComponent.ColumnFormat.Decimal, "cpu_max");

    }

    /**
     * The table and record tag names wrap the table and each row when it is serialised to XML.
     */
    public String getTableXmlTagName() {
        return "transactions";
    }

    public String getRecordXmlTagName() {
        return "transaction";
    }
    /**
     * The default column 3 is COLUMN_COUNT, so tables open keyed on the occurrence count.
     */
    protected void initializeTable() {
        setTableParameters("transaction", 3); //properties name prefix and default column
    }
    @Override
    protected void styleTableColumnComponents() {
    	// The literals are column indices: 3 is the count column, which sorts descending. Indices
    	// 13 to 16 are the time and CPU min/max columns, which start hidden and leave only sum and
    	// average visible by default.
    	getColumnAt(3).setSortDirection(TableColumnComponent.SortDirection.Down);
    	getColumnAt(13).setHidden(true);
    	getColumnAt(14).setHidden(true);
    	getColumnAt(15).setHidden(true);
    	getColumnAt(16).setHidden(true);

    }

    /**
     * Text columns return the record's strings directly. Numeric columns pass the matching counter
     * to the inherited value helpers together with the column index. Value, time and CPU each have
     * their own counter, and avg/sum/min/max choose the statistic. An index outside 0 to 16
     * returns the literal text "unknown column" instead of throwing.
     */
    @Override
    public Object getValueForColumn(TransactionRecord transactionRecord, final int columnIndex) {
        switch (columnIndex) {
            case COLUMN_BTT_NAME:
                return transactionRecord.getBttName();
            case COLUMN_ALIAS:
                return transactionRecord.getAlias();
            case COLUMN_GROUP:
                return transactionRecord.getGroup();
            case COLUMN_COUNT:
                return getCountValue(transactionRecord.getCounter(), columnIndex);
            case COLUMN_VALUE_AVG:
                return getAvgValue(transactionRecord.getCounterValue(), columnIndex);
            case COLUMN_VALUE_SUM:
                return getSumValue(transactionRecord.getCounterValue(), columnIndex);
            case COLUMN_VALUE_MAX:
                return getMaxValue(transactionRecord.getCounterValue(), columnIndex);
            case COLUMN_VALUE_MIN:
                return getMinValue(transactionRecord.getCounterValue(), columnIndex);
            case COLUMN_FILTER:
                return transactionRecord.getFilterInformation();
            case COLUMN_TIME_SUM:
                return getSumValue(transactionRecord.getCounterTime(), columnIndex);
            case COLUMN_TIME_AVG:
                return getAvgValue(transactionRecord.getCounterTime(), columnIndex);
            case COLUMN_TIME_MAX:
                return getMaxValue(transactionRecord.getCounterTime(), columnIndex);
            case COLUMN_TIME_MIN:
                return getMinValue(transactionRecord.getCounterTime(), columnIndex);
            case COLUMN_CPUTIME_SUM:
                return getSumValue(transactionRecord.getCounterCpuTime(), columnIndex);
            case COLUMN_CPUTIME_AVG:
                return getAvgValue(transactionRecord.getCounterCpuTime(), columnIndex);
            case COLUMN_CPUTIME_MAX:
                return getMaxValue(transactionRecord.getCounterCpuTime(), columnIndex);
            case COLUMN_CPUTIME_MIN:
                return getMinValue(transactionRecord.getCounterCpuTime(), columnIndex);
            default:
                return "unknown column";
        }
    }

    /**
     * Entry point for callers that only hold an Object. Anything that is not a TransactionRecord
     * fails with a ClassCastException at the cast.
     */
    @Override
    public Object getValueForColumnUntyped(Object transactionRecord, int columnIndex) {
        return getValueForColumn((TransactionRecord) transactionRecord, columnIndex);
    }

    /**
     * Returns a negative, zero or positive result, as CompareUtils does for the field chosen by
     * the column. Only text columns and the count compare the same way in both branches. The
     * numeric statistics switch between percentage change and absolute value, depending on whether
     * the rows are differential.
     */
    @Override
    public int compare(TransactionRecord baseRecord, TransactionRecord compareRecord, final int columnIndex) {

        // Only the base record's type is checked. The casts in this branch therefore require the
        // counters of both records to be DifferentialStatCounter instances.
        if((Object) baseRecord instanceof DifferentiableTransactionRecord) //use differential sorting if possible
        {
            switch (columnIndex) {
                case COLUMN_BTT_NAME:
                    return CompareUtils.compareString(baseRecord.getBttName(), compareRecord.getBttName());
                case COLUMN_ALIAS:
                    return CompareUtils.compareString(baseRecord.getAlias(), compareRecord.getAlias());
                case COLUMN_GROUP:
                    return CompareUtils.compareString(baseRecord.getGroup(), compareRecord.getGroup());
                case COLUMN_FILTER:
                    return CompareUtils.compareString(baseRecord.getFilterInformation(), compareRecord.getFilterInformation());
                case TransactionTableConfig.COLUMN_COUNT:
                    // The count is compared as a raw integer even in differential mode, because no
                    // percentage is read for it.
                    return CompareUtils.compareInt(baseRecord.getCounter().getCount(), compareRecord.getCounter().getCount());
                case TransactionTableConfig.COLUMN_VALUE_AVG:
                    // Differential rows sort by relative change, not by magnitude. A row whose
                    // average rose from 10 to 15 (+50%) sorts above one that rose from 100 to 120
                    // (+20%), even though its absolute value is smaller.
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterValue()).getAvgPct(),((DifferentialStatCounter)compareRecord.getCounterValue()).getAvgPct());
                case TransactionTableConfig.COLUMN_VALUE_MAX:
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterValue()).getMaxPct(),((DifferentialStatCounter)compareRecord.getCounterValue()).getMaxPct());
                case TransactionTableConfig.COLUMN_VALUE_MIN:
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterValue()).getMinPct(),((DifferentialStatCounter)compareRecord.getCounterValue()).getMinPct());
                case TransactionTableConfig.COLUMN_VALUE_SUM:
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterValue()).getSumPct(),((DifferentialStatCounter)compareRecord.getCounterValue()).getSumPct());
                case TransactionTableConfig.COLUMN_TIME_AVG:
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterTime()).getAvgPct(),((DifferentialStatCounter)compareRecord.getCounterTime()).getAvgPct());
                case TransactionTableConfig.COLUMN_TIME_MAX:
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterTime()).getMaxPct(),((DifferentialStatCounter)compareRecord.getCounterTime()).getMaxPct());
                case TransactionTableConfig.COLUMN_TIME_MIN:
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterTime()).getMinPct(),((DifferentialStatCounter)compareRecord.getCounterTime()).getMinPct());
                case TransactionTableConfig.COLUMN_TIME_SUM:
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterTime()).getSumPct(),((DifferentialStatCounter)compareRecord.getCounterTime()).getSumPct());
                case TransactionTableConfig.COLUMN_CPUTIME_AVG:
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterCpuTime()).getAvgPct(),((DifferentialStatCounter)compareRecord.getCounterCpuTime()).getAvgPct());
                case TransactionTableConfig.COLUMN_CPUTIME_MAX:
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterCpuTime()).getMaxPct(),((DifferentialStatCounter)compareRecord.getCounterCpuTime()).getMaxPct());
                case TransactionTableConfig.COLUMN_CPUTIME_MIN:
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterCpuTime()).getMinPct(),((DifferentialStatCounter)compareRecord.getCounterCpuTime()).getMinPct());
                case TransactionTableConfig.COLUMN_CPUTIME_SUM:
                    return CompareUtils.compareDouble(((DifferentialStatCounter)baseRecord.getCounterCpuTime()).getSumPct(),((DifferentialStatCounter)compareRecord.getCounterCpuTime()).getSumPct());
                // Unknown column indices compare as equal, so sorting on them leaves the relative
                // order to the sorting routine.
                default:
                    return 0;
            }
        }
        else
            switch (columnIndex) {
                case COLUMN_BTT_NAME:
                    return CompareUtils.compareString(baseRecord.getBttName(), compareRecord.getBttName());
                case COLUMN_ALIAS:
                    return CompareUtils.compareString(baseRecord.getAlias(), compareRecord.getAlias());
                case COLUMN_GROUP:
                    return CompareUtils.compareString(baseRecord.getGroup(), compareRecord.getGroup());
                case COLUMN_FILTER:
                    return CompareUtils.compareString(baseRecord.getFilterInformation(), compareRecord.getFilterInformation());
                case TransactionTableConfig.COLUMN_COUNT:
                    return CompareUtils.compareInt(baseRecord.getCounter().getCount(), compareRecord.getCounter().getCount());
                case TransactionTableConfig.COLUMN_VALUE_AVG:
                    // For two rows with value averages 12.5 and 7.0, this yields a positive
                    // result, so the first row ranks after the second when the sort is ascending.
                    return CompareUtils.compareDouble(baseRecord.getCounterValue().getAvg(),compareRecord.getCounterValue().getAvg());
                case TransactionTableConfig.COLUMN_VALUE_MAX:
                    return CompareUtils.compareDouble(baseRecord.getCounterValue().getMax(),compareRecord.getCounterValue().getMax());
                case TransactionTableConfig.COLUMN_VALUE_MIN:
                    return CompareUtils.compareDouble(baseRecord.getCounterValue().getMin(),compareRecord.getCounterValue().getMin());
                case TransactionTableConfig.COLUMN_VALUE_SUM:
                    return CompareUtils.compareDouble(baseRecord.getCounterValue().getSum(),compareRecord.getCounterValue().getSum());
                case TransactionTableConfig.COLUMN_TIME_AVG:
                    return CompareUtils.compareDouble(baseRecord.getCounterTime().getAvg(),compareRecord.getCounterTime().getAvg());
                case TransactionTableConfig.COLUMN_TIME_MAX:
                    return CompareUtils.compareDouble(baseRecord.getCounterTime().getMax(),compareRecord.getCounterTime().getMax());
                case TransactionTableConfig.COLUMN_TIME_MIN:
                    return CompareUtils.compareDouble(baseRecord.getCounterTime().getMin(),compareRecord.getCounterTime().getMin());
                case TransactionTableConfig.COLUMN_TIME_SUM:
                    return CompareUtils.compareDouble(baseRecord.getCounterTime().getSum(),compareRecord.getCounterTime().getSum());
                case TransactionTableConfig.COLUMN_CPUTIME_AVG:
                    return CompareUtils.compareDouble(baseRecord.getCounterCpuTime().getAvg(),compareRecord.getCounterCpuTime().getAvg());
                case TransactionTableConfig.COLUMN_CPUTIME_MAX:
                    return CompareUtils.compareDouble(baseRecord.getCounterCpuTime().getMax(),compareRecord.getCounterCpuTime().getMax());
                case TransactionTableConfig.COLUMN_CPUTIME_MIN:
                    return CompareUtils.compareDouble(baseRecord.getCounterCpuTime().getMin(),compareRecord.getCounterCpuTime().getMin());
                case TransactionTableConfig.COLUMN_CPUTIME_SUM:
                    return CompareUtils.compareDouble(baseRecord.getCounterCpuTime().getSum(),compareRecord.getCounterCpuTime().getSum());
                default:
                    return 0;
            }
    }

    @Override
    public String getTableName() {
        return "Transaction";
    }

    /**
     * The order of Avg, Min, Max, Sum in the values array matches the order in which each of the
     * three numeric groups adds its columns, so the labels line up with the columns.
     */
    protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
        TableColumnGroup groupMain = new TableColumnGroup("main","Transaction Description");
        // Each text is the help description attached to that column in the description group.
        groupMain.addToList(columns.get(COLUMN_BTT_NAME), "Name of the specified Business Transaction.");
        groupMain.addToList(columns.get(COLUMN_ALIAS), "Chartable measure defined within the Business Transaction.");
        groupMain.addToList(columns.get(COLUMN_GROUP), "Values received from grouping measures. Each occurrence of a different value creates a table row.");
        groupMain.addToList(columns.get(COLUMN_COUNT), "Amount of the occurrence of the Business Transaction.");
        groupMain.addToList(columns.get(COLUMN_FILTER), "Definition of the specified filter of the Business Transaction.");

        String[] values = new String[]{"Avg","Min","Max","Sum"};
        // One value group collects the three numeric groups under shared Avg/Min/Max/Sum labels.
        // Each is registered with a unit ("ms" for time and CPU, null for the unitless transaction
        // values) and a description.
        ValueGroup timeValueGroup = new ValueGroup("Time Details", values);

        TableColumnGroup groupValues = new TableColumnGroup("Transaction Values", "Transaction Values Details");
        groupValues.addToList(columns.get(COLUMN_VALUE_AVG));
        groupValues.addToList(columns.get(COLUMN_VALUE_MIN));
        groupValues.addToList(columns.get(COLUMN_VALUE_MAX));
        groupValues.addToList(columns.get(COLUMN_VALUE_SUM));
        timeValueGroup.addValueColumns("Transaction Values", null, "Received value of measures used for the evaluate function of a Business Transaction.", groupValues);

        TableColumnGroup timeValues = new TableColumnGroup("Time","Time Details");
        timeValues.addToList(columns.get(COLUMN_TIME_AVG));
        timeValues.addToList(columns.get(COLUMN_TIME_MIN));
        timeValues.addToList(columns.get(COLUMN_TIME_MAX));
        timeValues.addToList(columns.get(COLUMN_TIME_SUM));
        // TextUtils.merge fills the {0} placeholder with the given argument to build the final
        // description text.
        timeValueGroup.addValueColumns("Time", "ms", TextUtils.merge("Time spent on the execution of the {0} containing the Business Transaction.", new Object[]{"PurePath"}), timeValues);

        TableColumnGroup cpuTimeValues = new TableColumnGroup("CPU Time","CPU Time Details");
        cpuTimeValues.addToList(columns.get(COLUMN_CPUTIME_AVG));
        cpuTimeValues.addToList(columns.get(COLUMN_CPUTIME_MIN));
        cpuTimeValues.addToList(columns.get(COLUMN_CPUTIME_MAX));
        cpuTimeValues.addToList(columns.get(COLUMN_CPUTIME_SUM));
        timeValueGroup.addValueColumns("CPU Time", "ms", TextUtils.merge("CPU time spent on the execution of the {0} containing the Business Transaction.", new Object[]{"PurePath"}), cpuTimeValues);


        // Only these four column groups are added to the caller's list, in this order.
        groups.add(groupMain);
        groups.add(groupValues);
        groups.add(timeValues);
        groups.add(cpuTimeValues);
    }

    /**
     * Merges a base and a compare record into one differential record. That record is what compare
     * later recognises for percentage sorting.
     */
    @Override
    public DifferentiableRecord<TransactionRecord> calculateRecordDifferential(TransactionRecord baseRecord, TransactionRecord compareRecord) {
        return (DifferentiableRecord<TransactionRecord>)DifferentiableTransactionRecord.createDifferential(baseRecord, compareRecord);
    }

    /**
     * The returned key decides which base and compare records are treated as the same row when two
     * result sets are diffed.
     */
    @Override
    public Object getObjectKeyForDiffing(TransactionRecord object) {
        return DifferentiableTransactionRecord.getObjectKey(object);
    }
}
