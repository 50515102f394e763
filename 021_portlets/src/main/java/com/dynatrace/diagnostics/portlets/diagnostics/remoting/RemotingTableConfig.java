/*
 * Defines a sortable table of remoting-call statistics, one row per RemotingRecord, that runs
 * either as a plain table or in a differential mode comparing two data sets. It has fifty-nine
 * columns at fixed integer positions: six descriptive columns, a call count, then thirteen metrics
 * repeated in four blocks of average, sum, minimum and maximum. initializeColumns creates the
 * columns in the same order as the COLUMN_ constants, and styleTableColumnComponents,
 * getValueForColumn, compare and createColumnGroups all read columns back by those same numbers,
 * so all of them must change together. The mode is chosen per call by testing for
 * DifferentiableRemotingRecord with instanceof. In differential mode the count cell becomes a
 * Difference object and numeric sorting switches from absolute values to percentage fields.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.remoting;

import com.dynatrace.diagnostics.core.analytics.Difference;
import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentiableRemotingRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.RemotingRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;

/**
 * Column positions follow one layout throughout. Within each statistic block the metrics come in
 * this order: latency, total time, exec time, CPU total, CPU exec, serialization, deserialization,
 * bytes sent, bytes received, objects sent, objects received, serialized objects, deserialized
 * objects. A position is therefore block start plus metric offset, where the blocks start at 7
 * (average), 20 (sum), 33 (min) and 46 (max). For example, bytes received is offset 8, so its max
 * column is 46 + 8 = 54.
 */
public class RemotingTableConfig
extends DifferentialTableConfig<RemotingRecord> {
    /**
     * This constant is public so code outside the class can name the platform column.
     * getTooltipTextForImage and getImageReferenceForColumn compare the column index against it to
     * decide which cell carries an icon and a tooltip.
     */
    public static final int COLUMN_PLATFORM = 0;
    /**
     * Positions 1 to 5 hold text taken straight from the record. getValueForColumn and compare use
     * the same literal numbers rather than these constants, so a renumbering here has to be
     * repeated in those switches.
     */
    private static final int COLUMN_PROTOCOL = 1;
    private static final int COLUMN_SIDE = 2;
    private static final int COLUMN_TYPE = 3;
    private static final int COLUMN_METHODNAME = 4;
    private static final int COLUMN_CLASSNAME = 5;
    /**
     * In plain mode the count column holds the raw call counter. In differential mode it holds a
     * Difference, as decided by getCountValue.
     */
    protected static final int COLUMN_COUNT = 6;
    /**
     * The average block spans positions 7 to 19, one column per metric in the fixed metric order.
     * The time metrics come first (7 to 13), followed by the byte and object counters (14 to 19).
     */
    protected static final int COLUMN_LATENCY_AVG = 7;
    protected static final int COLUMN_TOTAL_TIME_AVG = 8;
    protected static final int COLUMN_EXEC_TIME_AVG = 9;
    private static final int COLUMN_CPU_TOTAL_TIME_AVG = 10;
    private static final int COLUMN_CPU_EXEC_TIME_AVG = 11;
    protected static final int COLUMN_SERIALIZATION_TIME_AVG = 12;
    protected static final int COLUMN_DESERIALIZATION_TIME_AVG = 13;
    protected static final int COLUMN_BYTES_SENT_AVG = 14;
    protected static final int COLUMN_BYTES_RECEIVED_AVG = 15;
    protected static final int COLUMN_OBJECTS_SENT_AVG = 16;
    protected static final int COLUMN_OBJECTS_RECEIVED_AVG = 17;
    protected static final int COLUMN_SERIALIZED_OBJECTS_AVG = 18;
    protected static final int COLUMN_DESERIALIZED_OBJECTS_AVG = 19;
    /**
     * The sum block spans positions 20 to 32. Each sum sits exactly 13 positions after its
     * average, so latency 7 becomes 20 and deserialized objects 19 becomes 32.
     */
    protected static final int COLUMN_LATENCY_SUM = 20;
    protected static final int COLUMN_TOTAL_TIME_SUM = 21;
    protected static final int COLUMN_EXEC_TIME_SUM = 22;
    private static final int COLUMN_CPU_TOTAL_TIME_SUM = 23;
    private static final int COLUMN_CPU_EXEC_TIME_SUM = 24;
    protected static final int COLUMN_SERIALIZATION_TIME_SUM = 25;
    protected static final int COLUMN_DESERIALIZATION_TIME_SUM = 26;
    protected static final int COLUMN_BYTES_SENT_SUM = 27;
    protected static final int COLUMN_BYTES_RECEIVED_SUM = 28;
    protected static final int COLUMN_OBJECTS_SENT_SUM = 29;
    protected static final int COLUMN_OBJECTS_RECEIVED_SUM = 30;
    protected static final int COLUMN_SERIALIZED_OBJECTS_SUM = 31;
    protected static final int COLUMN_DESERIALIZED_OBJECTS_SUM = 32;
    /**
     * The min block spans positions 33 to 45, another 13 on from the sum block.
     * styleTableColumnComponents hides every column in this block by default.
     */
    private static final int COLUMN_LATENCY_MIN = 33;
    private static final int COLUMN_TOTAL_TIME_MIN = 34;
    private static final int COLUMN_EXEC_TIME_MIN = 35;
    private static final int COLUMN_CPU_TOTAL_TIME_MIN = 36;
    private static final int COLUMN_CPU_EXEC_TIME_MIN = 37;
    private static final int COLUMN_SERIALIZATION_TIME_MIN = 38;
    private static final int COLUMN_DESERIALIZATION_TIME_MIN = 39;
    private static final int COLUMN_BYTES_SENT_MIN = 40;
    private static final int COLUMN_BYTES_RECEIVED_MIN = 41;
    private static final int COLUMN_OBJECTS_SENT_MIN = 42;
    private static final int COLUMN_OBJECTS_RECEIVED_MIN = 43;
    private static final int COLUMN_SERIALIZED_OBJECTS_MIN = 44;
    private static final int COLUMN_DESERIALIZED_OBJECTS_MIN = 45;
    /**
     * The max block spans positions 46 to 58, and 58 is the last valid position. Past it,
     * getValueForColumn returns "-" and compare returns 0.
     */
    private static final int COLUMN_LATENCY_MAX = 46;
    private static final int COLUMN_TOTAL_TIME_MAX = 47;
    private static final int COLUMN_EXEC_TIME_MAX = 48;
    private static final int COLUMN_CPU_TOTAL_TIME_MAX = 49;
    private static final int COLUMN_CPU_EXEC_TIME_MAX = 50;
    private static final int COLUMN_SERIALIZATION_TIME_MAX = 51;
    private static final int COLUMN_DESERIALIZATION_TIME_MAX = 52;
    private static final int COLUMN_BYTES_SENT_MAX = 53;
    private static final int COLUMN_BYTES_RECEIVED_MAX = 54;
    private static final int COLUMN_OBJECTS_SENT_MAX = 55;
    private static final int COLUMN_OBJECTS_RECEIVED_MAX = 56;
    private static final int COLUMN_SERIALIZED_OBJECTS_MAX = 57;
    private static final int COLUMN_DESERIALIZED_OBJECTS_MAX = 58;
    /**
     * These header strings carry the same wording as the literal headers passed to setColumn in
     * initializeColumns. If a heading is renamed, both places have to be kept in step.
     */
    private static final String COLUMN_HEADER_LATENCY_AVG = "Latency [ms] (Avg)";
    private static final String COLUMN_HEADER_TOTAL_TIME_AVG = "Total [ms] (Avg)";
    private static final String COLUMN_HEADER_EXEC_TIME_AVG = "Exec [ms] (Avg)";
    private static final String COLUMN_HEADER_CPU_TOTAL_TIME_AVG = "CPU Total [ms] (Avg)";
    private static final String COLUMN_HEADER_CPU_EXEC_TIME_AVG = "CPU Exec [ms] (Avg)";
    private static final String COLUMN_HEADER_SERIALIZATION_TIME_AVG = "Serialization [ms] (Avg)";
    private static final String COLUMN_HEADER_DESERIALIZATION_TIME_AVG = "Deserialization [ms] (Avg)";
    private static final String COLUMN_HEADER_BYTES_SENT_AVG = "Request Bytes (Avg)";
    private static final String COLUMN_HEADER_BYTES_RECEIVED_AVG = "Response Bytes (Avg)";
    private static final String COLUMN_HEADER_OBJECTS_SENT_AVG = "Request Objects Sent (Avg)";
    private static final String COLUMN_HEADER_OBJECTS_RECEIVED_AVG = "Response Objects Sent (Avg)";
    private static final String COLUMN_HEADER_SERIALIZED_OBJECTS_AVG = "Serialized Request Objects (Avg)";
    private static final String COLUMN_HEADER_DESERIALIZED_OBJECTS_AVG = "Serialized Response Objects (Avg)";
    /**
     * The sum-block headers use the same metric wording as the average headers, with the suffix
     * (Sum).
     */
    private static final String COLUMN_HEADER_LATENCY_SUM = "Latency [ms] (Sum)";
    private static final String COLUMN_HEADER_TOTAL_TIME_SUM = "Total [ms] (Sum)";
    private static final String COLUMN_HEADER_EXEC_TIME_SUM = "Exec [ms] (Sum)";
    private static final String COLUMN_HEADER_CPU_TOTAL_TIME_SUM = "CPU Total [ms] (Sum)";
    private static final String COLUMN_HEADER_CPU_EXEC_TIME_SUM = "CPU Exec [ms] (Sum)";
    private static final String COLUMN_HEADER_SERIALIZATION_TIME_SUM = "Serialization [ms] (Sum)";
    private static final String COLUMN_HEADER_DESERIALIZATION_TIME_SUM = "Deserialization [ms] (Sum)";
    private static final String COLUMN_HEADER_BYTES_SENT_SUM = "Request Bytes (Sum)";
    private static final String COLUMN_HEADER_BYTES_RECEIVED_SUM = "Response Bytes (Sum)";
    private static final String COLUMN_HEADER_OBJECTS_SENT_SUM = "Request Objects Sent (Sum)";
    private static final String COLUMN_HEADER_OBJECTS_RECEIVED_SUM = "Response Objects Sent (Sum)";
    private static final String COLUMN_HEADER_SERIALIZED_OBJECTS_SUM = "Serialized Request Objects (Sum)";
    private static final String COLUMN_HEADER_DESERIALIZED_OBJECTS_SUM = "Serialized Response Objects (Sum)";
    /**
     * The min-block headers use the suffix (Min), in the same metric order as the other blocks.
     */
    private static final String COLUMN_HEADER_LATENCY_MIN = "Latency [ms] (Min)";
    private static final String COLUMN_HEADER_TOTAL_TIME_MIN = "Total [ms] (Min)";
    private static final String COLUMN_HEADER_EXEC_TIME_MIN = "Exec [ms] (Min)";
    private static final String COLUMN_HEADER_CPU_TOTAL_TIME_MIN = "CPU Total [ms] (Min)";
    private static final String COLUMN_HEADER_CPU_EXEC_TIME_MIN = "CPU Exec [ms] (Min)";
    private static final String COLUMN_HEADER_SERIALIZATION_TIME_MIN = "Serialization [ms] (Min)";
    private static final String COLUMN_HEADER_DESERIALIZATION_TIME_MIN = "Deserialization [ms] (Min)";
    private static final String COLUMN_HEADER_BYTES_SENT_MIN = "Request Bytes (Min)";
    private static final String COLUMN_HEADER_BYTES_RECEIVED_MIN = "Response Bytes (Min)";
    private static final String COLUMN_HEADER_OBJECTS_SENT_MIN = "Request Objects Sent (Min)";
    private static final String COLUMN_HEADER_OBJECTS_RECEIVED_MIN = "Response Objects Sent (Min)";
    private static final String COLUMN_HEADER_SERIALIZED_OBJECTS_MIN = "Serialized Request Objects (Min)";
    private static final String COLUMN_HEADER_DESERIALIZED_OBJECTS_MIN = "Serialized Response Objects (Min)";
    /**
     * The max-block headers use the suffix (Max), again in the shared metric order.
     */
    private static final String COLUMN_HEADER_LATENCY_MAX = "Latency [ms] (Max)";
    private static final String COLUMN_HEADER_TOTAL_TIME_MAX = "Total [ms] (Max)";
    private static final String COLUMN_HEADER_EXEC_TIME_MAX = "Exec [ms] (Max)";
    private static final String COLUMN_HEADER_CPU_TOTAL_TIME_MAX = "CPU Total [ms] (Max)";
    private static final String COLUMN_HEADER_CPU_EXEC_TIME_MAX = "CPU Exec [ms] (Max)";
    private static final String COLUMN_HEADER_SERIALIZATION_TIME_MAX = "Serialization [ms] (Max)";
    private static final String COLUMN_HEADER_DESERIALIZATION_TIME_MAX = "Deserialization [ms] (Max)";
    private static final String COLUMN_HEADER_BYTES_SENT_MAX = "Request Bytes (Max)";
    private static final String COLUMN_HEADER_BYTES_RECEIVED_MAX = "Response Bytes (Max)";
    private static final String COLUMN_HEADER_OBJECTS_SENT_MAX = "Request Objects Sent (Max)";
    private static final String COLUMN_HEADER_OBJECTS_RECEIVED_MAX = "Response Objects Sent (Max)";
    private static final String COLUMN_HEADER_SERIALIZED_OBJECTS_MAX = "Serialized Request Objects (Max)";
    private static final String COLUMN_HEADER_DESERIALIZED_OBJECTS_MAX = "Serialized Response Objects (Max)";

    /**
     * Hands the table identifier "remoting" and the value 4 to the inherited setTableParameters,
     * which decides what both mean.
     */
    protected void initializeTable() {
        this.setTableParameters("remoting", 4);
    }

    /**
     * Sets the default visibility of columns by position and relies on all 59 columns already
     * existing, since getColumnAt looks them up by index. Left visible are descriptive columns 0
     * to 5, count 6, time averages 7 to 11, byte averages 14 and 15, time sums 20 to 24 and byte
     * sums 27 and 28. Everything else is hidden: the serialization and deserialization averages
     * and sums, the four object-count averages and sums, and every min and max column.
     */
    @Override
    protected void styleTableColumnComponents() {
        // Column 0 is created with an empty header and a width of 20, which fits just the platform
        // icon. It therefore gets the alternative header text "Platform" and is made non-resizable
        // so it keeps that narrow width.
        this.getColumnAt(0).setAlternativeHeaderText("Platform");
        this.getColumnAt(0).setResizeable(false);
        // The serialization and deserialization averages (offsets 5 and 6 of the average block)
        // start out hidden.
        this.getColumnAt(12).setHidden(true);
        this.getColumnAt(13).setHidden(true);
        // The four object-count averages (16 to 19) are hidden, while the byte averages just
        // before them stay visible.
        this.getColumnAt(16).setHidden(true);
        this.getColumnAt(17).setHidden(true);
        this.getColumnAt(18).setHidden(true);
        this.getColumnAt(19).setHidden(true);
        // The sum block follows the same pattern. Serialization and deserialization sums 25 and 26
        // are hidden here, and the object-count sums 29 to 32 are hidden next.
        this.getColumnAt(25).setHidden(true);
        this.getColumnAt(26).setHidden(true);
        this.getColumnAt(29).setHidden(true);
        this.getColumnAt(30).setHidden(true);
        this.getColumnAt(31).setHidden(true);
        this.getColumnAt(32).setHidden(true);
        // From this call on, every position through 58 is hidden. That covers the whole min block
        // (33 to 45) and the whole max block (46 to 58).
        this.getColumnAt(33).setHidden(true);
        this.getColumnAt(34).setHidden(true);
        this.getColumnAt(35).setHidden(true);
        this.getColumnAt(36).setHidden(true);
        this.getColumnAt(37).setHidden(true);
        this.getColumnAt(38).setHidden(true);
        this.getColumnAt(39).setHidden(true);
        this.getColumnAt(40).setHidden(true);
        this.getColumnAt(41).setHidden(true);
        this.getColumnAt(42).setHidden(true);
        this.getColumnAt(43).setHidden(true);
        this.getColumnAt(44).setHidden(true);
        this.getColumnAt(45).setHidden(true);
        this.getColumnAt(46).setHidden(true);
        this.getColumnAt(47).setHidden(true);
        this.getColumnAt(48).setHidden(true);
        this.getColumnAt(49).setHidden(true);
        this.getColumnAt(50).setHidden(true);
        this.getColumnAt(51).setHidden(true);
        this.getColumnAt(52).setHidden(true);
        this.getColumnAt(53).setHidden(true);
        this.getColumnAt(54).setHidden(true);
        this.getColumnAt(55).setHidden(true);
        this.getColumnAt(56).setHidden(true);
        this.getColumnAt(57).setHidden(true);
        this.getColumnAt(58).setHidden(true);
    }

    /**
     * Creates the 59 columns in the order of the COLUMN_ constants. The rest of the class reads
     * them back by position, so the first call lines up with position 0 and the last, deserialized
     * objects max, with 58. Inserting or reordering a call without renumbering the styling, value,
     * compare and group code would attach those methods to the wrong columns. Descriptive columns
     * use format None. Count, byte and object columns use Integer, and time columns use Decimal.
     * Every numeric column is right-aligned and 80 wide except count, which is 45. The last
     * argument is a lowercase key such as "latency_avg".
     */
    protected void initializeColumns() {
        // The platform column has an empty header and a width of 20. Its value is the resolved
        // platform object, and its icon comes from getImageReferenceForColumn.
        this.setColumn("", 20, TableColumnComponent.ColumnFormat.None, "platform");
        this.setColumn("Protocol", 60, TableColumnComponent.ColumnFormat.None, "protocol");
        this.setColumn("Side", 45, TableColumnComponent.ColumnFormat.None, "side");
        this.setColumn("Type", 80, TableColumnComponent.ColumnFormat.None, "type");
        this.setColumn("Method", 80, TableColumnComponent.ColumnFormat.None, "methodname");
        this.setColumn("Class", 80, TableColumnComponent.ColumnFormat.None, "classname");
        // Count is the first numeric column and the only one given width 45. Its cell value comes
        // from getCountValue.
        this.setColumn("Count", 45, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "count");
        // The average block starts here at position 7, with the time metrics formatted as Decimal.
        this.setColumn("Latency [ms] (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "latency_avg");
        this.setColumn("Total [ms] (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "total_time_avg");
        this.setColumn("Exec [ms] (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "exec_time_avg");
        this.setColumn("CPU Total [ms] (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_total_time_avg");
        this.setColumn("CPU Exec [ms] (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_exec_time_avg");
        this.setColumn("Serialization [ms] (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "serialization_time_avg");
        this.setColumn("Deserialization [ms] (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "deserialization_time_avg");
        // The byte and object averages, positions 14 to 19, use Integer format, unlike the time
        // averages before them.
        this.setColumn("Request Bytes (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "bytes_sent_avg");
        this.setColumn("Response Bytes (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "bytes_received_avg");
        this.setColumn("Request Objects Sent (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "objects_sent_avg");
        this.setColumn("Response Objects Sent (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "objects_received_avg");
        this.setColumn("Serialized Request Objects (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "serialized_objects_avg");
        this.setColumn("Serialized Response Objects (Avg)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "deserialized_objects_avg");
        // The sum block starts here at position 20 and repeats the thirteen metrics in the same
        // order and with the same formats as the average block.
        this.setColumn("Latency [ms] (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "latency_sum");
        this.setColumn("Total [ms] (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "total_time_sum");
        this.setColumn("Exec [ms] (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "exec_time_sum");
        this.setColumn("CPU Total [ms] (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_total_time_sum");
        this.setColumn("CPU Exec [ms] (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_exec_time_sum");
        this.setColumn("Serialization [ms] (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "serialization_time_sum");
        this.setColumn("Deserialization [ms] (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "deserialization_time_sum");
        this.setColumn("Request Bytes (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "bytes_sent_sum");
        this.setColumn("Response Bytes (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "bytes_received_sum");
        this.setColumn("Request Objects Sent (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "objects_sent_sum");
        this.setColumn("Response Objects Sent (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "objects_received_sum");
        this.setColumn("Serialized Request Objects (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "serialized_objects_sum");
        this.setColumn("Serialized Response Objects (Sum)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "deserialized_objects_sum");
        // The min block starts here at position 33, with the same metric order and formats.
        this.setColumn("Latency [ms] (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "latency_min");
        this.setColumn("Total [ms] (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "total_time_min");
        this.setColumn("Exec [ms] (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "exec_time_min");
        this.setColumn("CPU Total [ms] (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_total_time_min");
        this.setColumn("CPU Exec [ms] (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_exec_time_min");
        this.setColumn("Serialization [ms] (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "serialization_time_min");
        this.setColumn("Deserialization [ms] (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "deserialization_time_min");
        this.setColumn("Request Bytes (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "bytes_sent_min");
        this.setColumn("Response Bytes (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "bytes_received_min");
        this.setColumn("Request Objects Sent (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "objects_sent_min");
        this.setColumn("Response Objects Sent (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "objects_received_min");
        this.setColumn("Serialized Request Objects (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "serialized_objects_min");
        this.setColumn("Serialized Response Objects (Min)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "deserialized_objects_min");
        // The max block starts here at position 46. Its final call creates position 58.
        this.setColumn("Latency [ms] (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "latency_max");
        this.setColumn("Total [ms] (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "total_time_max");
        this.setColumn("Exec [ms] (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "exec_time_max");
        this.setColumn("CPU Total [ms] (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_total_time_max");
        this.setColumn("CPU Exec [ms] (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_exec_time_max");
        this.setColumn("Serialization [ms] (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "serialization_time_max");
        this.setColumn("Deserialization [ms] (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "deserialization_time_max");
        this.setColumn("Request Bytes (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "bytes_sent_max");
        this.setColumn("Response Bytes (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "bytes_received_max");
        this.setColumn("Request Objects Sent (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "objects_sent_max");
        this.setColumn("Response Objects Sent (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "objects_received_max");
        this.setColumn("Serialized Request Objects (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "serialized_objects_max");
        this.setColumn("Serialized Response Objects (Max)", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "deserialized_objects_max");
    }

    /**
     * Returns "remotecalls", the element name for the table as a whole. getRecordXmlTagName
     * supplies the singular name for each record.
     */
    public String getTableXmlTagName() {
        return "remotecalls";
    }

    /**
     * Returns "remotecall", the singular counterpart of the table tag name above.
     */
    public String getRecordXmlTagName() {
        return "remotecall";
    }

    /**
     * Maps a column position to the cell value for one record. Descriptive columns return strings,
     * or the resolved platform object for position 0. Statistic columns pass the matching counter
     * and the unchanged column index to the inherited getAvgValue, getSumValue, getMinValue or
     * getMaxValue. The block the index falls in picks the helper, and its offset within the block
     * picks the counter. The record must be non-null, and its protocol, side and type must be
     * non-null for columns 1 to 3, because toString is called on them directly.
     */
    @Override
    public Object getValueForColumn(RemotingRecord record, int columnIndex) {
        switch (columnIndex) {
            case 0: {
                // Returns the platform object itself, not text. getImageReferenceForColumn calls
                // resolvePlatform for the same record to get the icon.
                return this.resolvePlatform(record);
            }
            case 1: {
                // The displayed protocol is its toString form. compare sorts column 1 by that same
                // string, so the visible text and the sort order agree.
                return record.getProtocol().toString();
            }
            case 2: {
                // Side is displayed, and sorted in compare, by its toString form.
                return record.getSide().toString();
            }
            case 3: {
                // Type follows the same toString rule as protocol and side.
                return record.getType().toString();
            }
            case 4: {
                // The method and class names go out as returned by the record. compare sorts them
                // with compareString on those same values.
                return record.getMethodName();
            }
            case 5: {
                return record.getClassName();
            }
            case 6: {
                // getCountValue decides between the plain counter and a Difference, depending on
                // the record's runtime type.
                return this.getCountValue(record);
            }
            case 7: {
                // This is the average block, where offset 0 is latency. For example, index 9 is
                // offset 2, exec time, so getAvgValue receives the exec-time counter along with 9.
                return this.getAvgValue(record.getCounterLatency(), columnIndex);
            }
            case 8: {
                return this.getAvgValue(record.getCounterTotalTime(), columnIndex);
            }
            case 9: {
                return this.getAvgValue(record.getCounterExecTime(), columnIndex);
            }
            case 10: {
                return this.getAvgValue(record.getCounterCpuTotalTime(), columnIndex);
            }
            case 11: {
                return this.getAvgValue(record.getCounterCpuExecTime(), columnIndex);
            }
            case 12: {
                return this.getAvgValue(record.getCounterSerializationTime(), columnIndex);
            }
            case 13: {
                return this.getAvgValue(record.getCounterDeserializationTime(), columnIndex);
            }
            case 14: {
                // Index 14 is offset 7, bytes sent. The byte and object counters from here to 19
                // use the same getAvgValue helper as the time metrics.
                return this.getAvgValue(record.getCounterBytesSent(), columnIndex);
            }
            case 15: {
                return this.getAvgValue(record.getCounterBytesReceived(), columnIndex);
            }
            case 16: {
                return this.getAvgValue(record.getCounterObjectsSent(), columnIndex);
            }
            case 17: {
                return this.getAvgValue(record.getCounterObjectsReceived(), columnIndex);
            }
            case 18: {
                return this.getAvgValue(record.getCounterSerializedObjects(), columnIndex);
            }
            case 19: {
                return this.getAvgValue(record.getCounterDeserializedObjects(), columnIndex);
            }
            case 20: {
                // The sum block uses the same counters in the same order, from 20 for latency to
                // 32 for deserialized objects, through getSumValue.
                return this.getSumValue(record.getCounterLatency(), columnIndex);
            }
            case 21: {
                return this.getSumValue(record.getCounterTotalTime(), columnIndex);
            }
            case 22: {
                return this.getSumValue(record.getCounterExecTime(), columnIndex);
            }
            case 23: {
                return this.getSumValue(record.getCounterCpuTotalTime(), columnIndex);
            }
            case 24: {
                return this.getSumValue(record.getCounterCpuExecTime(), columnIndex);
            }
            case 25: {
                return this.getSumValue(record.getCounterSerializationTime(), columnIndex);
            }
            case 26: {
                return this.getSumValue(record.getCounterDeserializationTime(), columnIndex);
            }
            case 27: {
                // Bytes sent sum is 20 + 7 = 27, one of the two byte sums left visible by default.
                return this.getSumValue(record.getCounterBytesSent(), columnIndex);
            }
            case 28: {
                return this.getSumValue(record.getCounterBytesReceived(), columnIndex);
            }
            case 29: {
                return this.getSumValue(record.getCounterObjectsSent(), columnIndex);
            }
            case 30: {
                return this.getSumValue(record.getCounterObjectsReceived(), columnIndex);
            }
            case 31: {
                return this.getSumValue(record.getCounterSerializedObjects(), columnIndex);
            }
            case 32: {
                return this.getSumValue(record.getCounterDeserializedObjects(), columnIndex);
            }
            case 33: {
                // The min block, 33 for latency to 45 for deserialized objects, uses getMinValue
                // with the same counter order.
                return this.getMinValue(record.getCounterLatency(), columnIndex);
            }
            case 34: {
                return this.getMinValue(record.getCounterTotalTime(), columnIndex);
            }
            case 35: {
                return this.getMinValue(record.getCounterExecTime(), columnIndex);
            }
            case 36: {
                return this.getMinValue(record.getCounterCpuTotalTime(), columnIndex);
            }
            case 37: {
                return this.getMinValue(record.getCounterCpuExecTime(), columnIndex);
            }
            case 38: {
                return this.getMinValue(record.getCounterSerializationTime(), columnIndex);
            }
            case 39: {
                return this.getMinValue(record.getCounterDeserializationTime(), columnIndex);
            }
            case 40: {
                return this.getMinValue(record.getCounterBytesSent(), columnIndex);
            }
            case 41: {
                return this.getMinValue(record.getCounterBytesReceived(), columnIndex);
            }
            case 42: {
                return this.getMinValue(record.getCounterObjectsSent(), columnIndex);
            }
            case 43: {
                return this.getMinValue(record.getCounterObjectsReceived(), columnIndex);
            }
            case 44: {
                return this.getMinValue(record.getCounterSerializedObjects(), columnIndex);
            }
            case 45: {
                return this.getMinValue(record.getCounterDeserializedObjects(), columnIndex);
            }
            case 46: {
                // The max block, 46 for latency to 58 for deserialized objects, uses getMaxValue
                // with the same counter order.
                return this.getMaxValue(record.getCounterLatency(), columnIndex);
            }
            case 47: {
                return this.getMaxValue(record.getCounterTotalTime(), columnIndex);
            }
            case 48: {
                return this.getMaxValue(record.getCounterExecTime(), columnIndex);
            }
            case 49: {
                return this.getMaxValue(record.getCounterCpuTotalTime(), columnIndex);
            }
            case 50: {
                return this.getMaxValue(record.getCounterCpuExecTime(), columnIndex);
            }
            case 51: {
                return this.getMaxValue(record.getCounterSerializationTime(), columnIndex);
            }
            case 52: {
                return this.getMaxValue(record.getCounterDeserializationTime(), columnIndex);
            }
            case 53: {
                return this.getMaxValue(record.getCounterBytesSent(), columnIndex);
            }
            case 54: {
                return this.getMaxValue(record.getCounterBytesReceived(), columnIndex);
            }
            case 55: {
                return this.getMaxValue(record.getCounterObjectsSent(), columnIndex);
            }
            case 56: {
                return this.getMaxValue(record.getCounterObjectsReceived(), columnIndex);
            }
            case 57: {
                return this.getMaxValue(record.getCounterSerializedObjects(), columnIndex);
            }
            case 58: {
                return this.getMaxValue(record.getCounterDeserializedObjects(), columnIndex);
            }
        }
        // Reached for any position below 0 or above 58. The method returns the placeholder string
        // "-" rather than throwing.
        return "-";
    }

    /**
     * In differential mode, returns a Difference built from the record's counter and its
     * getCounterPct value. Otherwise it returns the plain counter, autoboxed. Casting through
     * Object lets the instanceof test and the cast compile whatever the static relation between
     * RemotingRecord and DifferentiableRemotingRecord. The method is protected, so a subclass can
     * override how the count cell is built.
     */
    protected Object getCountValue(RemotingRecord record) {
        if ((Object)record instanceof DifferentiableRemotingRecord) {
            DifferentiableRemotingRecord drr = (DifferentiableRemotingRecord)((Object)record);
            return new Difference(drr.getCounter(), drr.getCounterPct());
        }
        return record.getCounter();
    }

    /**
     * The untyped entry point casts its argument to RemotingRecord before dispatching. A non-null
     * object of any other type throws ClassCastException, while null passes the cast and reaches
     * getValueForColumn unchanged.
     */
    @Override
    public Object getValueForColumnUntyped(Object record, int columnIndex) {
        return this.getValueForColumn((RemotingRecord)record, columnIndex);
    }

    /**
     * Orders two records by one column and returns the negative, zero or positive result from
     * CompareUtils. The mode is taken from ra alone. If ra is a DifferentiableRemotingRecord, rb
     * is cast the same way and must be one as well, or a ClassCastException is thrown. In that
     * mode, every numeric column sorts by a percentage field (getCounterPct, getAvgPct, getSumPct,
     * getMinPct or getMaxPct) instead of the absolute value. Every counter of a differential
     * record must then be a DifferentialStatCounter.
     */
    @Override
    public int compare(RemotingRecord ra, RemotingRecord rb, int columIndex) {
        if ((Object)ra instanceof DifferentiableRemotingRecord) {
            switch (columIndex) {
                case 0: {
                    // Platform sorts by the integer tech type rather than by anything from the
                    // resolved platform. This case is identical in both modes.
                    return CompareUtils.compareInt(ra.getTechType(), rb.getTechType());
                }
                case 1: {
                    // Protocol, side and type sort by the same toString text that
                    // getValueForColumn displays, as strings.
                    return CompareUtils.compareString(ra.getProtocol().toString(), rb.getProtocol().toString());
                }
                case 2: {
                    return CompareUtils.compareString(ra.getSide().toString(), rb.getSide().toString());
                }
                case 3: {
                    return CompareUtils.compareString(ra.getType().toString(), rb.getType().toString());
                }
                case 4: {
                    // Method and class names are compared with compareString in both modes.
                    return CompareUtils.compareString(ra.getMethodName(), rb.getMethodName());
                }
                case 5: {
                    return CompareUtils.compareString(ra.getClassName(), rb.getClassName());
                }
                case 6: {
                    // Only getCounterPct is compared here. The absolute counter that the
                    // Difference cell also carries plays no part in the sort order.
                    return CompareUtils.compareDouble(((DifferentiableRemotingRecord)((Object)ra)).getCounterPct(), ((DifferentiableRemotingRecord)((Object)rb)).getCounterPct());
                }
                case 7: {
                    // Each metric column casts both records' counters to DifferentialStatCounter
                    // and compares the percentage field that matches the column's block. The
                    // average block, 7 to 19, uses getAvgPct.
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterLatency()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterLatency()).getAvgPct());
                }
                case 8: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterTotalTime()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterTotalTime()).getAvgPct());
                }
                case 9: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterExecTime()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterExecTime()).getAvgPct());
                }
                case 10: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterCpuTotalTime()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterCpuTotalTime()).getAvgPct());
                }
                case 11: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterCpuExecTime()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterCpuExecTime()).getAvgPct());
                }
                case 12: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterSerializationTime()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterSerializationTime()).getAvgPct());
                }
                case 13: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterDeserializationTime()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterDeserializationTime()).getAvgPct());
                }
                case 14: {
                    // The byte and object averages in differential mode are also compared as
                    // double percentages, just like the time metrics.
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterBytesSent()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterBytesSent()).getAvgPct());
                }
                case 15: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterBytesReceived()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterBytesReceived()).getAvgPct());
                }
                case 16: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterObjectsSent()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterObjectsSent()).getAvgPct());
                }
                case 17: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterObjectsReceived()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterObjectsReceived()).getAvgPct());
                }
                case 18: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterSerializedObjects()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterSerializedObjects()).getAvgPct());
                }
                case 19: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterDeserializedObjects()).getAvgPct(), ((DifferentialStatCounter)rb.getCounterDeserializedObjects()).getAvgPct());
                }
                case 20: {
                    // In differential mode the sum block, 20 to 32, compares getSumPct.
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterLatency()).getSumPct(), ((DifferentialStatCounter)rb.getCounterLatency()).getSumPct());
                }
                case 21: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterTotalTime()).getSumPct(), ((DifferentialStatCounter)rb.getCounterTotalTime()).getSumPct());
                }
                case 22: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterExecTime()).getSumPct(), ((DifferentialStatCounter)rb.getCounterExecTime()).getSumPct());
                }
                case 23: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterCpuTotalTime()).getSumPct(), ((DifferentialStatCounter)rb.getCounterCpuTotalTime()).getSumPct());
                }
                case 24: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterCpuExecTime()).getSumPct(), ((DifferentialStatCounter)rb.getCounterCpuExecTime()).getSumPct());
                }
                case 25: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterSerializationTime()).getSumPct(), ((DifferentialStatCounter)rb.getCounterSerializationTime()).getSumPct());
                }
                case 26: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterDeserializationTime()).getSumPct(), ((DifferentialStatCounter)rb.getCounterDeserializationTime()).getSumPct());
                }
                case 27: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterBytesSent()).getSumPct(), ((DifferentialStatCounter)rb.getCounterBytesSent()).getSumPct());
                }
                case 28: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterBytesReceived()).getSumPct(), ((DifferentialStatCounter)rb.getCounterBytesReceived()).getSumPct());
                }
                case 29: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterObjectsSent()).getSumPct(), ((DifferentialStatCounter)rb.getCounterObjectsSent()).getSumPct());
                }
                case 30: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterObjectsReceived()).getSumPct(), ((DifferentialStatCounter)rb.getCounterObjectsReceived()).getSumPct());
                }
                case 31: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterSerializedObjects()).getSumPct(), ((DifferentialStatCounter)rb.getCounterSerializedObjects()).getSumPct());
                }
                case 32: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterDeserializedObjects()).getSumPct(), ((DifferentialStatCounter)rb.getCounterDeserializedObjects()).getSumPct());
                }
                case 33: {
                    // In differential mode the min block, 33 to 45, compares getMinPct.
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterLatency()).getMinPct(), ((DifferentialStatCounter)rb.getCounterLatency()).getMinPct());
                }
                case 34: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterTotalTime()).getMinPct(), ((DifferentialStatCounter)rb.getCounterTotalTime()).getMinPct());
                }
                case 35: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterExecTime()).getMinPct(), ((DifferentialStatCounter)rb.getCounterExecTime()).getMinPct());
                }
                case 36: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterCpuTotalTime()).getMinPct(), ((DifferentialStatCounter)rb.getCounterCpuTotalTime()).getMinPct());
                }
                case 37: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterCpuExecTime()).getMinPct(), ((DifferentialStatCounter)rb.getCounterCpuExecTime()).getMinPct());
                }
                case 38: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterSerializationTime()).getMinPct(), ((DifferentialStatCounter)rb.getCounterSerializationTime()).getMinPct());
                }
                case 39: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterDeserializationTime()).getMinPct(), ((DifferentialStatCounter)rb.getCounterDeserializationTime()).getMinPct());
                }
                case 40: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterBytesSent()).getMinPct(), ((DifferentialStatCounter)rb.getCounterBytesSent()).getMinPct());
                }
                case 41: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterBytesReceived()).getMinPct(), ((DifferentialStatCounter)rb.getCounterBytesReceived()).getMinPct());
                }
                case 42: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterObjectsSent()).getMinPct(), ((DifferentialStatCounter)rb.getCounterObjectsSent()).getMinPct());
                }
                case 43: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterObjectsReceived()).getMinPct(), ((DifferentialStatCounter)rb.getCounterObjectsReceived()).getMinPct());
                }
                case 44: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterSerializedObjects()).getMinPct(), ((DifferentialStatCounter)rb.getCounterSerializedObjects()).getMinPct());
                }
                case 45: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterDeserializedObjects()).getMinPct(), ((DifferentialStatCounter)rb.getCounterDeserializedObjects()).getMinPct());
                }
                case 46: {
                    // In differential mode the max block, 46 to 58, compares getMaxPct.
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterLatency()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterLatency()).getMaxPct());
                }
                case 47: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterTotalTime()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterTotalTime()).getMaxPct());
                }
                case 48: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterExecTime()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterExecTime()).getMaxPct());
                }
                case 49: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterCpuTotalTime()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterCpuTotalTime()).getMaxPct());
                }
                case 50: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterCpuExecTime()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterCpuExecTime()).getMaxPct());
                }
                case 51: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterSerializationTime()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterSerializationTime()).getMaxPct());
                }
                case 52: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterDeserializationTime()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterDeserializationTime()).getMaxPct());
                }
                case 53: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterBytesSent()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterBytesSent()).getMaxPct());
                }
                case 54: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterBytesReceived()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterBytesReceived()).getMaxPct());
                }
                case 55: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterObjectsSent()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterObjectsSent()).getMaxPct());
                }
                case 56: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterObjectsReceived()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterObjectsReceived()).getMaxPct());
                }
                case 57: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterSerializedObjects()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterSerializedObjects()).getMaxPct());
                }
                case 58: {
                    return CompareUtils.compareDouble(((DifferentialStatCounter)ra.getCounterDeserializedObjects()).getMaxPct(), ((DifferentialStatCounter)rb.getCounterDeserializedObjects()).getMaxPct());
                }
            }
        } else {
            // In plain mode the descriptive columns 0 to 5 behave exactly as in differential mode.
            // The numeric columns compare the absolute values shown in the cells.
            switch (columIndex) {
                case 0: {
                    return CompareUtils.compareInt(ra.getTechType(), rb.getTechType());
                }
                case 1: {
                    return CompareUtils.compareString(ra.getProtocol().toString(), rb.getProtocol().toString());
                }
                case 2: {
                    return CompareUtils.compareString(ra.getSide().toString(), rb.getSide().toString());
                }
                case 3: {
                    return CompareUtils.compareString(ra.getType().toString(), rb.getType().toString());
                }
                case 4: {
                    return CompareUtils.compareString(ra.getMethodName(), rb.getMethodName());
                }
                case 5: {
                    return CompareUtils.compareString(ra.getClassName(), rb.getClassName());
                }
                case 6: {
                    // The plain count compares with compareInt on getCounter.
                    return CompareUtils.compareInt(ra.getCounter(), rb.getCounter());
                }
                case 7: {
                    // In plain mode, averages compare as double for all thirteen metrics,
                    // including the byte and object averages 14 to 19.
                    return CompareUtils.compareDouble(ra.getCounterLatency().getAvg(), rb.getCounterLatency().getAvg());
                }
                case 8: {
                    return CompareUtils.compareDouble(ra.getCounterTotalTime().getAvg(), rb.getCounterTotalTime().getAvg());
                }
                case 9: {
                    return CompareUtils.compareDouble(ra.getCounterExecTime().getAvg(), rb.getCounterExecTime().getAvg());
                }
                case 10: {
                    return CompareUtils.compareDouble(ra.getCounterCpuTotalTime().getAvg(), rb.getCounterCpuTotalTime().getAvg());
                }
                case 11: {
                    return CompareUtils.compareDouble(ra.getCounterCpuExecTime().getAvg(), rb.getCounterCpuExecTime().getAvg());
                }
                case 12: {
                    return CompareUtils.compareDouble(ra.getCounterSerializationTime().getAvg(), rb.getCounterSerializationTime().getAvg());
                }
                case 13: {
                    return CompareUtils.compareDouble(ra.getCounterDeserializationTime().getAvg(), rb.getCounterDeserializationTime().getAvg());
                }
                case 14: {
                    return CompareUtils.compareDouble(ra.getCounterBytesSent().getAvg(), rb.getCounterBytesSent().getAvg());
                }
                case 15: {
                    return CompareUtils.compareDouble(ra.getCounterBytesReceived().getAvg(), rb.getCounterBytesReceived().getAvg());
                }
                case 16: {
                    return CompareUtils.compareDouble(ra.getCounterObjectsSent().getAvg(), rb.getCounterObjectsSent().getAvg());
                }
                case 17: {
                    return CompareUtils.compareDouble(ra.getCounterObjectsReceived().getAvg(), rb.getCounterObjectsReceived().getAvg());
                }
                case 18: {
                    return CompareUtils.compareDouble(ra.getCounterSerializedObjects().getAvg(), rb.getCounterSerializedObjects().getAvg());
                }
                case 19: {
                    return CompareUtils.compareDouble(ra.getCounterDeserializedObjects().getAvg(), rb.getCounterDeserializedObjects().getAvg());
                }
                case 20: {
                    // The time sums, 20 to 26, compare as double.
                    return CompareUtils.compareDouble(ra.getCounterLatency().getSum(), rb.getCounterLatency().getSum());
                }
                case 21: {
                    return CompareUtils.compareDouble(ra.getCounterTotalTime().getSum(), rb.getCounterTotalTime().getSum());
                }
                case 22: {
                    return CompareUtils.compareDouble(ra.getCounterExecTime().getSum(), rb.getCounterExecTime().getSum());
                }
                case 23: {
                    return CompareUtils.compareDouble(ra.getCounterCpuTotalTime().getSum(), rb.getCounterCpuTotalTime().getSum());
                }
                case 24: {
                    return CompareUtils.compareDouble(ra.getCounterCpuExecTime().getSum(), rb.getCounterCpuExecTime().getSum());
                }
                case 25: {
                    return CompareUtils.compareDouble(ra.getCounterSerializationTime().getSum(), rb.getCounterSerializationTime().getSum());
                }
                case 26: {
                    return CompareUtils.compareDouble(ra.getCounterDeserializationTime().getSum(), rb.getCounterDeserializationTime().getSum());
                }
                case 27: {
                    // The byte and object sums, 27 to 32, are cast to long before comparing, which
                    // drops any fraction. For example, sums of 5.9 and 5.1 both become 5 and
                    // compare as equal.
                    return CompareUtils.compareLong((long)ra.getCounterBytesSent().getSum(), (long)rb.getCounterBytesSent().getSum());
                }
                case 28: {
                    return CompareUtils.compareLong((long)ra.getCounterBytesReceived().getSum(), (long)rb.getCounterBytesReceived().getSum());
                }
                case 29: {
                    return CompareUtils.compareLong((long)ra.getCounterObjectsSent().getSum(), (long)rb.getCounterObjectsSent().getSum());
                }
                case 30: {
                    return CompareUtils.compareLong((long)ra.getCounterObjectsReceived().getSum(), (long)rb.getCounterObjectsReceived().getSum());
                }
                case 31: {
                    return CompareUtils.compareLong((long)ra.getCounterSerializedObjects().getSum(), (long)rb.getCounterSerializedObjects().getSum());
                }
                case 32: {
                    return CompareUtils.compareLong((long)ra.getCounterDeserializedObjects().getSum(), (long)rb.getCounterDeserializedObjects().getSum());
                }
                case 33: {
                    // The time minimums, 33 to 39, compare as double.
                    return CompareUtils.compareDouble(ra.getCounterLatency().getMin(), rb.getCounterLatency().getMin());
                }
                case 34: {
                    return CompareUtils.compareDouble(ra.getCounterTotalTime().getMin(), rb.getCounterTotalTime().getMin());
                }
                case 35: {
                    return CompareUtils.compareDouble(ra.getCounterExecTime().getMin(), rb.getCounterExecTime().getMin());
                }
                case 36: {
                    return CompareUtils.compareDouble(ra.getCounterCpuTotalTime().getMin(), rb.getCounterCpuTotalTime().getMin());
                }
                case 37: {
                    return CompareUtils.compareDouble(ra.getCounterCpuExecTime().getMin(), rb.getCounterCpuExecTime().getMin());
                }
                case 38: {
                    return CompareUtils.compareDouble(ra.getCounterSerializationTime().getMin(), rb.getCounterSerializationTime().getMin());
                }
                case 39: {
                    return CompareUtils.compareDouble(ra.getCounterDeserializationTime().getMin(), rb.getCounterDeserializationTime().getMin());
                }
                case 40: {
                    // The byte and object minimums, 40 to 45, go through the same long cast as
                    // their sums, so values differing only after the decimal point compare as
                    // equal.
                    return CompareUtils.compareLong((long)ra.getCounterBytesSent().getMin(), (long)rb.getCounterBytesSent().getMin());
                }
                case 41: {
                    return CompareUtils.compareLong((long)ra.getCounterBytesReceived().getMin(), (long)rb.getCounterBytesReceived().getMin());
                }
                case 42: {
                    return CompareUtils.compareLong((long)ra.getCounterObjectsSent().getMin(), (long)rb.getCounterObjectsSent().getMin());
                }
                case 43: {
                    return CompareUtils.compareLong((long)ra.getCounterObjectsReceived().getMin(), (long)rb.getCounterObjectsReceived().getMin());
                }
                case 44: {
                    return CompareUtils.compareLong((long)ra.getCounterSerializedObjects().getMin(), (long)rb.getCounterSerializedObjects().getMin());
                }
                case 45: {
                    return CompareUtils.compareLong((long)ra.getCounterDeserializedObjects().getMin(), (long)rb.getCounterDeserializedObjects().getMin());
                }
                case 46: {
                    // The time maximums, 46 to 52, compare as double.
                    return CompareUtils.compareDouble(ra.getCounterLatency().getMax(), rb.getCounterLatency().getMax());
                }
                case 47: {
                    return CompareUtils.compareDouble(ra.getCounterTotalTime().getMax(), rb.getCounterTotalTime().getMax());
                }
                case 48: {
                    return CompareUtils.compareDouble(ra.getCounterExecTime().getMax(), rb.getCounterExecTime().getMax());
                }
                case 49: {
                    return CompareUtils.compareDouble(ra.getCounterCpuTotalTime().getMax(), rb.getCounterCpuTotalTime().getMax());
                }
                case 50: {
                    return CompareUtils.compareDouble(ra.getCounterCpuExecTime().getMax(), rb.getCounterCpuExecTime().getMax());
                }
                case 51: {
                    return CompareUtils.compareDouble(ra.getCounterSerializationTime().getMax(), rb.getCounterSerializationTime().getMax());
                }
                case 52: {
                    return CompareUtils.compareDouble(ra.getCounterDeserializationTime().getMax(), rb.getCounterDeserializationTime().getMax());
                }
                case 53: {
                    // The byte and object maximums, 53 to 58, are also truncated to long before
                    // comparing.
                    return CompareUtils.compareLong((long)ra.getCounterBytesSent().getMax(), (long)rb.getCounterBytesSent().getMax());
                }
                case 54: {
                    return CompareUtils.compareLong((long)ra.getCounterBytesReceived().getMax(), (long)rb.getCounterBytesReceived().getMax());
                }
                case 55: {
                    return CompareUtils.compareLong((long)ra.getCounterObjectsSent().getMax(), (long)rb.getCounterObjectsSent().getMax());
                }
                case 56: {
                    return CompareUtils.compareLong((long)ra.getCounterObjectsReceived().getMax(), (long)rb.getCounterObjectsReceived().getMax());
                }
                case 57: {
                    return CompareUtils.compareLong((long)ra.getCounterSerializedObjects().getMax(), (long)rb.getCounterSerializedObjects().getMax());
                }
                case 58: {
                    return CompareUtils.compareLong((long)ra.getCounterDeserializedObjects().getMax(), (long)rb.getCounterDeserializedObjects().getMax());
                }
            }
        }
        // Reached for any position outside 0 to 58, in either mode, because neither switch has a
        // default. The two records then compare as equal.
        return 0;
    }

    /**
     * Returns "Remoting" as the table's name.
     */
    @Override
    public String getTableName() {
        return "Remoting";
    }

    /**
     * Fills the caller's list with column groups. The base group holds descriptive columns 0 to 6,
     * each with its own description. Each metric then gets its own group containing its four
     * statistic columns in the order avg, min, max, sum. For a metric at offset k, those are 7+k,
     * 33+k, 46+k and 20+k. That order matches the alias array Avg, Min, Max, Sum given to both
     * ValueGroups, not the order of the blocks in the column layout.
     */
    protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
        // The base group gets the key "main" and the title "Remoting Details". It collects the
        // descriptive and count columns.
        TableColumnGroup baseGroup = new TableColumnGroup("main", "Remoting Details");
        // Descriptive columns get their description as the second argument of addToList. Statistic
        // columns instead get one description per metric through addValueColumns.
        baseGroup.addToList(this.columns.get(0), "Platform of the remoting call.");
        baseGroup.addToList(this.columns.get(1), "Indicates the type of the remoting protocol used for the call.");
        baseGroup.addToList(this.columns.get(2), "Indicator whether a client call (C), a server side execution (S) or a client and a server (C/S) has been detected.");
        baseGroup.addToList(this.columns.get(3), "Indicates if client and server involved in the remote method call run within distinct virtual machines.");
        baseGroup.addToList(this.columns.get(4), "Name of the remotely called method.");
        baseGroup.addToList(this.columns.get(5), "Name of the class providing the remotely called method.");
        baseGroup.addToList(this.columns.get(6), "Number of times the particular remote method has been called.");
        // The alias order Avg, Min, Max, Sum is shared by the time and traffic ValueGroups. Every
        // metric group below adds its columns in exactly this order.
        String[] basicValueColumnGroupAliases = new String[]{"Avg", "Min", "Max", "Sum"};
        // This ValueGroup collects the seven time metrics, each registered with the unit "ms".
        ValueGroup timeValueGroup = new ValueGroup("Time Details", basicValueColumnGroupAliases);
        TableColumnGroup latencyGroup = new TableColumnGroup("Latency", "Latency Details");
        // Latency is offset 0, giving average 7, min 33, max 46 and sum 20.
        latencyGroup.addToList(this.columns.get(7));
        latencyGroup.addToList(this.columns.get(33));
        latencyGroup.addToList(this.columns.get(46));
        latencyGroup.addToList(this.columns.get(20));
        timeValueGroup.addValueColumns("Latency", "ms", "Network latency of all remote calls of the particular method.", latencyGroup);
        TableColumnGroup totalTimeGroup = new TableColumnGroup("Total Time", "Total Time Details");
        // Total time is offset 1, giving 8, 34, 47 and 21.
        totalTimeGroup.addToList(this.columns.get(8));
        totalTimeGroup.addToList(this.columns.get(34));
        totalTimeGroup.addToList(this.columns.get(47));
        totalTimeGroup.addToList(this.columns.get(21));
        timeValueGroup.addValueColumns("Total Time", "ms", "Time elapsed for calls of remote method as perceived the client.", totalTimeGroup);
        TableColumnGroup execTimeGroup = new TableColumnGroup("Execution Time", "Execution Time Details");
        // Exec time is offset 2, giving 9, 35, 48 and 22.
        execTimeGroup.addToList(this.columns.get(9));
        execTimeGroup.addToList(this.columns.get(35));
        execTimeGroup.addToList(this.columns.get(48));
        execTimeGroup.addToList(this.columns.get(22));
        timeValueGroup.addValueColumns("Execution Time", "ms", "Time to execute calls of the remote method as perceived by the client.", execTimeGroup);
        TableColumnGroup cpuTotalTimeGroup = new TableColumnGroup("Total CPU Time", "Total CPU Time Details");
        // CPU total time is offset 3, giving 10, 36, 49 and 23.
        cpuTotalTimeGroup.addToList(this.columns.get(10));
        cpuTotalTimeGroup.addToList(this.columns.get(36));
        cpuTotalTimeGroup.addToList(this.columns.get(49));
        cpuTotalTimeGroup.addToList(this.columns.get(23));
        timeValueGroup.addValueColumns("Total CPU Time", "ms", "CPU time used for calls of the remote method as perceived by the client.", cpuTotalTimeGroup);
        TableColumnGroup cpuExecTimeGroup = new TableColumnGroup("Execution CPU Time", "Execution CPU Time Details");
        // CPU exec time is offset 4, giving 11, 37, 50 and 24.
        cpuExecTimeGroup.addToList(this.columns.get(11));
        cpuExecTimeGroup.addToList(this.columns.get(37));
        cpuExecTimeGroup.addToList(this.columns.get(50));
        cpuExecTimeGroup.addToList(this.columns.get(24));
        timeValueGroup.addValueColumns("Execution CPU Time", "ms", "CPU time used for calls of the remote method as perceived by the client, excluding time of nested method calls.", cpuExecTimeGroup);
        TableColumnGroup serializationTimeGroup = new TableColumnGroup("Serialization Time", "Serialization Time Details");
        // Serialization time is offset 5, giving 12, 38, 51 and 25. All four of these columns
        // start hidden.
        serializationTimeGroup.addToList(this.columns.get(12));
        serializationTimeGroup.addToList(this.columns.get(38));
        serializationTimeGroup.addToList(this.columns.get(51));
        serializationTimeGroup.addToList(this.columns.get(25));
        timeValueGroup.addValueColumns("Serialization Time", "ms", "Time spent for object serialization (method arguments and return value) for calls of the particular remote method.", serializationTimeGroup);
        TableColumnGroup deserializationTimeGroup = new TableColumnGroup("Deserialization Time", "Deserialization Time Details");
        // Deserialization time is offset 6, giving 13, 39, 52 and 26.
        deserializationTimeGroup.addToList(this.columns.get(13));
        deserializationTimeGroup.addToList(this.columns.get(39));
        deserializationTimeGroup.addToList(this.columns.get(52));
        deserializationTimeGroup.addToList(this.columns.get(26));
        timeValueGroup.addValueColumns("Deserialization Time", "ms", "Time spent for object deserialization (method arguments and return value) for calls of the particular remote method.", deserializationTimeGroup);
        // This second ValueGroup uses the same aliases and collects the six byte and object
        // metrics.
        ValueGroup trafficValueGroup = new ValueGroup("Traffic Details", basicValueColumnGroupAliases);
        TableColumnGroup sentTrafficGroup = new TableColumnGroup("Sent Traffic", "Sent Traffic Details");
        // Bytes sent is offset 7, giving 14, 40, 53 and 27, registered with the unit "Byte".
        sentTrafficGroup.addToList(this.columns.get(14));
        sentTrafficGroup.addToList(this.columns.get(40));
        sentTrafficGroup.addToList(this.columns.get(53));
        sentTrafficGroup.addToList(this.columns.get(27));
        trafficValueGroup.addValueColumns("Sent Traffic", "Byte", "Size of the request wrapping the call to the remote method as sent by the client and/or received by the server.", sentTrafficGroup);
        TableColumnGroup receivedTrafficGroup = new TableColumnGroup("Received Traffic", "Received Traffic Details");
        // Bytes received is offset 8, giving 15, 41, 54 and 28, also with the unit "Byte".
        receivedTrafficGroup.addToList(this.columns.get(15));
        receivedTrafficGroup.addToList(this.columns.get(41));
        receivedTrafficGroup.addToList(this.columns.get(54));
        receivedTrafficGroup.addToList(this.columns.get(28));
        trafficValueGroup.addValueColumns("Received Traffic", "Byte", "Size of the response wrapping the call to the remote method as sent by the client and/or received by the server.", receivedTrafficGroup);
        TableColumnGroup sentObjectsGroup = new TableColumnGroup("Sent Objects", "Sent Objects Details");
        // Objects sent is offset 9, giving 16, 42, 55 and 29. The object-count metrics pass null
        // as their unit because they are plain counts.
        sentObjectsGroup.addToList(this.columns.get(16));
        sentObjectsGroup.addToList(this.columns.get(42));
        sentObjectsGroup.addToList(this.columns.get(55));
        sentObjectsGroup.addToList(this.columns.get(29));
        trafficValueGroup.addValueColumns("Sent Objects", null, "Number of distinct request objects sent in course of remote calls of the particular method.", sentObjectsGroup);
        TableColumnGroup receivedObjectsGroup = new TableColumnGroup("Received Objects", "Received Objects Details");
        // Objects received is offset 10, giving 17, 43, 56 and 30.
        receivedObjectsGroup.addToList(this.columns.get(17));
        receivedObjectsGroup.addToList(this.columns.get(43));
        receivedObjectsGroup.addToList(this.columns.get(56));
        receivedObjectsGroup.addToList(this.columns.get(30));
        trafficValueGroup.addValueColumns("Received Objects", null, "Number of distinct response objects sent in course of remote calls of the particular method.", receivedObjectsGroup);
        TableColumnGroup serializedObjectsGroup = new TableColumnGroup("Serialized Objects", "Serialized Objects Details");
        // Serialized objects is offset 11, giving 18, 44, 57 and 31.
        serializedObjectsGroup.addToList(this.columns.get(18));
        serializedObjectsGroup.addToList(this.columns.get(44));
        serializedObjectsGroup.addToList(this.columns.get(57));
        serializedObjectsGroup.addToList(this.columns.get(31));
        trafficValueGroup.addValueColumns("Serialized Objects", null, "Number of serialized argument objects for remote calls of the particular method.", serializedObjectsGroup);
        TableColumnGroup deserializedObjectsGroup = new TableColumnGroup("Deserialized Objects", "Deserialized Objects Details");
        // Deserialized objects is offset 12, giving 19, 45, 58 and 32, the last column.
        deserializedObjectsGroup.addToList(this.columns.get(19));
        deserializedObjectsGroup.addToList(this.columns.get(45));
        deserializedObjectsGroup.addToList(this.columns.get(58));
        deserializedObjectsGroup.addToList(this.columns.get(32));
        trafficValueGroup.addValueColumns("Deserialized Objects", null, "Number of deserialized return value objects for remote calls of the particular method.", deserializedObjectsGroup);
        // The list receives the base group and then thirteen metric groups. Total time is added
        // before latency here, even though latency comes first in column positions. The remaining
        // groups follow column order.
        groups.add(baseGroup);
        groups.add(totalTimeGroup);
        groups.add(latencyGroup);
        groups.add(execTimeGroup);
        groups.add(cpuTotalTimeGroup);
        groups.add(cpuExecTimeGroup);
        groups.add(serializationTimeGroup);
        groups.add(deserializationTimeGroup);
        groups.add(sentTrafficGroup);
        groups.add(receivedTrafficGroup);
        groups.add(sentObjectsGroup);
        groups.add(receivedObjectsGroup);
        groups.add(serializedObjectsGroup);
        groups.add(deserializedObjectsGroup);
    }

    /**
     * Only the platform column has image tooltip text, which comes from the inherited
     * single-argument overload. Every other column returns null.
     */
    @Override
    public String getTooltipTextForImage(RemotingRecord record, int columnIndex) {
        if (columnIndex == COLUMN_PLATFORM) {
            return this.getTooltipTextForImage(record);
        }
        return null;
    }

    /**
     * Resolves the platform for the record again on each call and returns its image reference,
     * matching the object getValueForColumn returns for column 0. Every other column returns null.
     */
    @Override
    public ImageReference getImageReferenceForColumn(RemotingRecord record, int columnIndex) {
        if (columnIndex == COLUMN_PLATFORM) {
            return this.resolvePlatform(record).getImageReference();
        }
        return null;
    }

    /**
     * Delegates key derivation for diffing to the static getObjectKey of
     * DifferentiableRemotingRecord, so this table uses that class's definition of the key.
     */
    @Override
    public Object getObjectKeyForDiffing(RemotingRecord record) {
        return DifferentiableRemotingRecord.getObjectKey(record);
    }

    /**
     * Builds the differential of a base record and a compare record with
     * DifferentiableRemotingRecord.createDifferential. The result is cast to the raw
     * DifferentiableRecord type to fit the generic return type, which makes it an unchecked
     * conversion.
     */
    @Override
    public DifferentiableRecord<RemotingRecord> calculateRecordDifferential(RemotingRecord baseRecord, RemotingRecord compareRecord) {
        return (DifferentiableRecord) DifferentiableRemotingRecord.createDifferential(baseRecord, compareRecord);
    }
}
