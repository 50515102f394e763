/*
 * Shows tagged web request records as a sortable table in which each column index maps to one
 * field of a WebpageRecord: either a naming value or one statistic of its time, CPU time, sent or
 * received counter. initializeColumns defines the columns in index order.
 * styleTableColumnComponents then hides some of them, and createColumnGroups bundles them under
 * headings. getValueForColumn and compare switch on the same index constants, so a column's
 * displayed value and its sort order come from the same counter. Configuration change events keep
 * the Page Context column's visibility in step with the analyzer's grouping type.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.taggedwebrequests;

import com.dynatrace.diagnostics.core.analytics.TaggedWebRequestAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.WebpageRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.DiagnosticsTableConfiguration;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class TaggedWebRequestsTableConfig extends DiagnosticsTableConfiguration<WebpageRecord> {

    /**
     * Column indices. Each must equal the position of its setColumn call in initializeColumns,
     * because getColumnAt, columns.get, getValueForColumn and compare all address columns by these
     * numbers. Inserting a column means renumbering every constant after it.
     */
    public static final int COLUMN_PLATFORM = 0;
    public static final int COLUMN_TIMERNAME = 1;
    public static final int COLUMN_PAGECONTEXT = 2;
    public static final int COLUMN_COUNT = 3;
    public static final int COLUMN_AVG = 4;
    public static final int COLUMN_MIN = 5;
    public static final int COLUMN_MAX = 6;
    public static final int COLUMN_SUM = 7;
    public static final int COLUMN_SENT_SIZE_AVG = 8;
    private static final int COLUMN_SENT_SIZE_MIN = 9;
    private static final int COLUMN_SENT_SIZE_MAX = 10;
    private static final int COLUMN_SENT_SIZE_SUM = 11;
    private static final int COLUMN_RCVD_SIZE_AVG = 12;
    private static final int COLUMN_RCVD_SIZE_MIN = 13;
    private static final int COLUMN_RCVD_SIZE_MAX = 14;
    private static final int COLUMN_RCVD_SIZE_SUM = 15;
    private static final int COLUMN_CPU_AVG = 16;
    private static final int COLUMN_CPU_MIN = 17;
    private static final int COLUMN_CPU_MAX = 18;
    private static final int COLUMN_CPU_SUM = 19;
    /**
     * Header texts. The Sent and Rcvd variants are the ones passed to setColumn below, and they
     * add the traffic direction to the generic size headers.
     */
    public static final String COLUMN_HEADER_SIZE_AVG = "Avg [bytes]";
    public static final String COLUMN_HEADER_SIZE_MIN = "Min [bytes]";
    public static final String COLUMN_HEADER_SIZE_MAX = "Max [bytes]";
    public static final String COLUMN_HEADER_SIZE_SUM = "Sum [bytes]";
    private static final String COLUMN_HEADER_SENT_SIZE_AVG = "Avg [bytes] Sent";
    private static final String COLUMN_HEADER_SENT_SIZE_MIN = "Min [bytes] Sent";
    private static final String COLUMN_HEADER_SENT_SIZE_MAX = "Max [bytes] Sent";
    private static final String COLUMN_HEADER_SENT_SIZE_SUM = "Sum [bytes] Sent";
    private static final String COLUMN_HEADER_RCVD_SIZE_AVG = "Avg [bytes] Rcvd";
    private static final String COLUMN_HEADER_RCVD_SIZE_MIN = "Min [bytes] Rcvd";
    private static final String COLUMN_HEADER_RCVD_SIZE_MAX = "Max [bytes] Rcvd";
    private static final String COLUMN_HEADER_RCVD_SIZE_SUM = "Sum [bytes] Rcvd";

    protected void initializeTable() {
        setTableParameters("webpage", 1);
    }

    /**
     * Needs the columns from initializeColumns to exist, because it fetches them by index with
     * getColumnAt. It only sets initial visibility and header details.
     */
    @Override
    protected void styleTableColumnComponents() {
        // The platform column has an empty header in initializeColumns and its cells carry an
        // image from getImageReferenceForColumn, so the alternative header gives it a readable
        // name. It also stays at its fixed width of 20.
        getColumnAt(COLUMN_PLATFORM).setAlternativeHeaderText("Platform");
        getColumnAt(COLUMN_PLATFORM).setResizeable(false);
        // Page Context starts hidden when the default grouping is by timer name, which matches
        // what handleConfigurationChangeEvent does when the grouping changes later.
        getColumnAt(COLUMN_PAGECONTEXT).setHidden(
                TaggedWebRequestAnalyzerParameters.getDefaultGrouping() == TaggedWebRequestAnalyzerParameters.GroupingType.timerName);
        // Min and Max are hidden for total time, sent size, received size and CPU time, so by
        // default only Count plus the Avg and Sum of each counter are visible.
        getColumnAt(COLUMN_MIN).setHidden(true);
        getColumnAt(COLUMN_MAX).setHidden(true);
        getColumnAt(COLUMN_SENT_SIZE_MIN).setHidden(true);
        getColumnAt(COLUMN_SENT_SIZE_MAX).setHidden(true);
        getColumnAt(COLUMN_RCVD_SIZE_MIN).setHidden(true);
        getColumnAt(COLUMN_RCVD_SIZE_MAX).setHidden(true);
        getColumnAt(COLUMN_CPU_MIN).setHidden(true);
        getColumnAt(COLUMN_CPU_MAX).setHidden(true);
    }

    protected void initializeColumns() {

        // Call order fixes the column indices: the first call becomes index 0 (COLUMN_PLATFORM)
        // and the twentieth becomes index 19 (COLUMN_CPU_SUM). Arguments are header, width,
        // optional alignment, format and a per-column key. Counts and byte sizes use Integer
        // format, while times use Decimal.
        setColumn("", 20, TableColumnComponent.ColumnFormat.None, "platform");
        setColumn("Timer Name", 100, TableColumnComponent.ColumnFormat.None, "timername");
        setColumn("Page Context", 100, TableColumnComponent.ColumnFormat.None, "pagecontext");
        setColumn("Count", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "count");
        setColumn("Total Avg [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "avg");
        setColumn("Total Min [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "min");
        setColumn("Total Max [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "max");
        setColumn("Total Sum [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "sum");
        setColumn(COLUMN_HEADER_SENT_SIZE_AVG, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "sent_size_avg");
        setColumn(COLUMN_HEADER_SENT_SIZE_MIN, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "sent_size_min");
        setColumn(COLUMN_HEADER_SENT_SIZE_MAX, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "sent_size_max");
        setColumn(COLUMN_HEADER_SENT_SIZE_SUM, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "sent_size_sum");
        setColumn(COLUMN_HEADER_RCVD_SIZE_AVG, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "rcvd_size_avg");
        setColumn(COLUMN_HEADER_RCVD_SIZE_MIN, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "rcvd_size_min");
        setColumn(COLUMN_HEADER_RCVD_SIZE_MAX, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "rcvd_size_max");
        setColumn(COLUMN_HEADER_RCVD_SIZE_SUM, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "rcvd_size_sum");
        setColumn("CPU Avg [ms]", 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_avg");
        setColumn("CPU Min [ms]", 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_min");
        setColumn("CPU Max [ms]", 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_max");
        setColumn("CPU Sum [ms]", 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_sum");
        
    }

    /**
     * XML element name for the table as a whole; getRecordXmlTagName gives the name for each
     * record inside it.
     */
    public String getTableXmlTagName() {
        return "taggedwebrequests";
    }

    public String getRecordXmlTagName() {
        return "taggedwebrequest";
    }

    /**
     * Returns the cell value for a record: the platform object for index 0, the timer name or page
     * context as text, and otherwise one statistic of the time, sent, received or CPU time
     * counter. For example, index 12 yields getReceivedCounter().getAvg().
     */
    @Override
    public Object getValueForColumn(WebpageRecord webpageRecord, int columnIndex) {
        Object columnValue;
        switch (columnIndex) {
            case COLUMN_PLATFORM:
                // The resolved platform object is returned here, while compare sorts this column
                // by the raw tech type number.
                columnValue = resolvePlatform(webpageRecord);
                break;
            case COLUMN_TIMERNAME:
                columnValue = webpageRecord.getTimerName();
                break;
            case COLUMN_PAGECONTEXT:
                columnValue = webpageRecord.getPageContext();
                break;
            case COLUMN_COUNT:
                // Count comes only from the time counter; no column reads the counts of the other
                // counters.
                columnValue = webpageRecord.getTimeCounter().getCount();
                break;
            case COLUMN_AVG:
                columnValue = webpageRecord.getTimeCounter().getAvg();
                break;
            case COLUMN_MIN:
                columnValue = webpageRecord.getTimeCounter().getMin();
                break;
            case COLUMN_MAX:
                columnValue = webpageRecord.getTimeCounter().getMax();
                break;
            case COLUMN_SUM:
                columnValue = webpageRecord.getTimeCounter().getSum();
                break;
            case COLUMN_SENT_SIZE_AVG:
                columnValue = webpageRecord.getSentCounter().getAvg();
                break;
            case COLUMN_SENT_SIZE_MIN:
                columnValue = webpageRecord.getSentCounter().getMin();
                break;
            case COLUMN_SENT_SIZE_MAX:
                columnValue = webpageRecord.getSentCounter().getMax();
                break;
            case COLUMN_SENT_SIZE_SUM:
                columnValue = webpageRecord.getSentCounter().getSum();
                break;
            case COLUMN_RCVD_SIZE_AVG:
                columnValue = webpageRecord.getReceivedCounter().getAvg();
                break;
            case COLUMN_RCVD_SIZE_MIN:
                columnValue = webpageRecord.getReceivedCounter().getMin();
                break;
            case COLUMN_RCVD_SIZE_MAX:
                columnValue = webpageRecord.getReceivedCounter().getMax();
                break;
            case COLUMN_RCVD_SIZE_SUM:
                columnValue = webpageRecord.getReceivedCounter().getSum();
                break;
            case COLUMN_CPU_AVG:
                columnValue = webpageRecord.getCpuTimeCounter().getAvg();
                break;
            case COLUMN_CPU_MIN:
                columnValue = webpageRecord.getCpuTimeCounter().getMin();
                break;
            case COLUMN_CPU_MAX:
                columnValue = webpageRecord.getCpuTimeCounter().getMax();
                break;
            case COLUMN_CPU_SUM:
                columnValue = webpageRecord.getCpuTimeCounter().getSum();
                break;

            default:
                // An index outside 0 to 19 yields the text "unknown column" instead of throwing,
                // so an index mismatch shows up in the cell.
                columnValue = "unknown column";
                break;
        }
        return columnValue;
    }

    /**
     * Lets callers without the generic type fetch values. obj must be a WebpageRecord, or the cast
     * throws ClassCastException.
     */
    @Override
    public Object getValueForColumnUntyped(Object obj, int columnIndex) {
        return this.getValueForColumn((WebpageRecord)obj, columnIndex);
    }

    /**
     * Orders two records by the same field that getValueForColumn displays for the index and
     * returns the CompareUtils result. Count and tech type are compared as ints, and all counter
     * statistics as doubles.
     */
    @Override
    public int compare(WebpageRecord element1, WebpageRecord element2, int compareValueIndex) {
        switch (compareValueIndex) {
            case COLUMN_PLATFORM:
                // Sorts by the integer tech type, so rows cluster by platform even though the cell
                // shows the resolved platform.
                return CompareUtils.compareInt(element1.getTechType(), element2.getTechType());
            case COLUMN_TIMERNAME:
                return CompareUtils.compareString(element1.getTimerName(), element2.getTimerName());
            case COLUMN_PAGECONTEXT:
                return CompareUtils.compareString(element1.getPageContext(), element2.getPageContext());
            case COLUMN_COUNT:
                return CompareUtils.compareInt(element1.getTimeCounter().getCount(), element2.getTimeCounter().getCount());
            case COLUMN_AVG:
                return CompareUtils.compareDouble(element1.getTimeCounter().getAvg(), element2.getTimeCounter().getAvg());
            case COLUMN_MIN:
                return CompareUtils.compareDouble(element1.getTimeCounter().getMin(), element2.getTimeCounter().getMin());
            case COLUMN_MAX:
                return CompareUtils.compareDouble(element1.getTimeCounter().getMax(), element2.getTimeCounter().getMax());
            case COLUMN_SUM:
                return CompareUtils.compareDouble(element1.getTimeCounter().getSum(), element2.getTimeCounter().getSum());
            case COLUMN_SENT_SIZE_AVG:
                return CompareUtils.compareDouble(element1.getSentCounter().getAvg(), element2.getSentCounter().getAvg());
            case COLUMN_SENT_SIZE_MIN:
                return CompareUtils.compareDouble(element1.getSentCounter().getMin(), element2.getSentCounter().getMin());
            case COLUMN_SENT_SIZE_MAX:
                return CompareUtils.compareDouble(element1.getSentCounter().getMax(), element2.getSentCounter().getMax());
            case COLUMN_SENT_SIZE_SUM:
                return CompareUtils.compareDouble(element1.getSentCounter().getSum(), element2.getSentCounter().getSum());
            case COLUMN_RCVD_SIZE_AVG:
                return CompareUtils.compareDouble(element1.getReceivedCounter().getAvg(), element2.getReceivedCounter().getAvg());
            case COLUMN_RCVD_SIZE_MIN:
                return CompareUtils.compareDouble(element1.getReceivedCounter().getMin(), element2.getReceivedCounter().getMin());
            case COLUMN_RCVD_SIZE_MAX:
                return CompareUtils.compareDouble(element1.getReceivedCounter().getMax(), element2.getReceivedCounter().getMax());
            case COLUMN_RCVD_SIZE_SUM:
                return CompareUtils.compareDouble(element1.getReceivedCounter().getSum(), element2.getReceivedCounter().getSum());
            case COLUMN_CPU_AVG:
                return CompareUtils.compareDouble(element1.getCpuTimeCounter().getAvg(), element2.getCpuTimeCounter().getAvg());
            case COLUMN_CPU_MIN:
                return CompareUtils.compareDouble(element1.getCpuTimeCounter().getMin(), element2.getCpuTimeCounter().getMin());
            case COLUMN_CPU_MAX:
                return CompareUtils.compareDouble(element1.getCpuTimeCounter().getMax(), element2.getCpuTimeCounter().getMax());
            case COLUMN_CPU_SUM:
                return CompareUtils.compareDouble(element1.getCpuTimeCounter().getSum(), element2.getCpuTimeCounter().getSum());
            default:
                // An unknown index makes every pair of records compare as equal.
                return 0;
            }
    }

    @Override
    public String getTableName() {
        return "Tagged Web Requests";
    }
    
    /**
     * Groups the columns under headings for the main details, time, CPU time, sent traffic and
     * received traffic.
     */
    protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
        // The main group attaches a description to each of its four columns. The other groups add
        // their columns without one and describe the whole group through addValueColumns instead.
        TableColumnGroup groupMain = new TableColumnGroup("main", "Tagged Web Requests Details");
        groupMain.addToList(this.columns.get(COLUMN_PLATFORM), "Platform this record was collected from.");
        groupMain.addToList(this.columns.get(COLUMN_TIMERNAME), "The Timer Name is a identifier for a webpage provided by a loadtest tool.");
        groupMain.addToList(this.columns.get(COLUMN_PAGECONTEXT), "The Page Context is a identifier for a part of webpage provided by a loadtest tool.");
        groupMain.addToList(this.columns.get(COLUMN_COUNT), "Number of times this webpage has been rendered.");
        
        // Shared labels for both value groups. They line up with the Avg, Min, Max, Sum order in
        // which each group's four columns are added below, so that order must be kept.
        String[] values = new String[] { "Avg", "Min", "Max", "Sum" };

        // Time and CPU time belong to one value group with unit ms, so they share the same four
        // value labels.
        ValueGroup timeValueGroup = new ValueGroup("Time Details", values);
        TableColumnGroup groupTime = new TableColumnGroup("Time", "Time Details");
        groupTime.addToList(this.columns.get(COLUMN_AVG));
        groupTime.addToList(this.columns.get(COLUMN_MIN));
        groupTime.addToList(this.columns.get(COLUMN_MAX));
        groupTime.addToList(this.columns.get(COLUMN_SUM));
        
        // Binds the Time group into the value group with its unit and description; the group must
        // already hold its four columns in label order.
        timeValueGroup.addValueColumns("Time", "ms", "Overall time for rendering this webpage.", groupTime);
        
        TableColumnGroup groupCpuTime = new TableColumnGroup("CPU Time", "CPU Time Details");
        groupCpuTime.addToList(this.columns.get(COLUMN_CPU_AVG));
        groupCpuTime.addToList(this.columns.get(COLUMN_CPU_MIN));
        groupCpuTime.addToList(this.columns.get(COLUMN_CPU_MAX));
        groupCpuTime.addToList(this.columns.get(COLUMN_CPU_SUM));
        
        timeValueGroup.addValueColumns("CPU Time", "ms", "Required CPU time for rendering this webpage.", groupCpuTime);
        
        
        // Sent and received traffic form a second value group with unit Byte.
        ValueGroup trafficValueGroup = new ValueGroup("Traffic Details", values);
        TableColumnGroup groupSentTraffic = new TableColumnGroup("Sent Traffic", "Sent Traffic Details");
        groupSentTraffic.addToList(this.columns.get(COLUMN_SENT_SIZE_AVG));
        groupSentTraffic.addToList(this.columns.get(COLUMN_SENT_SIZE_MIN));
        groupSentTraffic.addToList(this.columns.get(COLUMN_SENT_SIZE_MAX));
        groupSentTraffic.addToList(this.columns.get(COLUMN_SENT_SIZE_SUM));
        
        trafficValueGroup.addValueColumns("Sent Traffic", "Byte", "Number of bytes sent as response from the Web Request.", groupSentTraffic);
        
        TableColumnGroup groupReceivedTraffic = new TableColumnGroup("Received Traffic", "Received Traffic Details");
        groupReceivedTraffic.addToList(this.columns.get(COLUMN_RCVD_SIZE_AVG));
        groupReceivedTraffic.addToList(this.columns.get(COLUMN_RCVD_SIZE_MIN));
        groupReceivedTraffic.addToList(this.columns.get(COLUMN_RCVD_SIZE_MAX));
        groupReceivedTraffic.addToList(this.columns.get(COLUMN_RCVD_SIZE_SUM));
        
        trafficValueGroup.addValueColumns("Received Traffic", "Byte", "Number of bytes received as request to the Web Request.", groupReceivedTraffic);
        
        // Groups are returned in the order main, time, CPU time, sent traffic, received traffic.
        // This differs from the column index order, in which the CPU columns (16 to 19) come last.
        groups.add(groupMain);
        groups.add(groupTime);
        groups.add(groupCpuTime);
        groups.add(groupSentTraffic);
        groups.add(groupReceivedTraffic);
    }

    /**
     * Only the platform cell carries an image, taken from the resolved platform; every other
     * column returns null.
     */
    @Override
    public ImageReference getImageReferenceForColumn(WebpageRecord obj, int columnIndex) {
        if (columnIndex == COLUMN_PLATFORM) {
            return resolvePlatform(obj).getImageReference();
        }
        return null;
    }

    /**
     * For the platform column the tooltip comes from the single-argument overload; other columns
     * get null.
     */
    @Override
    public String getTooltipTextForImage(WebpageRecord record, int index) {
        if(index == COLUMN_PLATFORM) {
            return getTooltipTextForImage(record);
        }
        return null;
    }
    
    /**
     * When the event comes from TaggedWebRequestAnalyzerParameters, its new value is cast to
     * GroupingType, so such events must carry a grouping value or the cast fails.
     */
    public void handleConfigurationChangeEvent(PropertyChangeEvent event) {
        if (event.getSource() instanceof TaggedWebRequestAnalyzerParameters) {
            TaggedWebRequestAnalyzerParameters.GroupingType type = (TaggedWebRequestAnalyzerParameters.GroupingType) event.getNewValue();
            // Hides Page Context when grouping by timer name and shows it for any other grouping;
            // switching away from timerName makes the column visible again.
            getColumnAt(COLUMN_PAGECONTEXT).setHidden(type == TaggedWebRequestAnalyzerParameters.GroupingType.timerName);
        }
        // Called for every event, including ones from other sources, so listeners see the end of
        // the change batch in every case.
        fireBulkChangeFinished();
    }
}
