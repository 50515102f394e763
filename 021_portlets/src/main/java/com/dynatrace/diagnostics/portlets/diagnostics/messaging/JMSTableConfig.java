/*
 * Sets up the columns, cell values, sorting, column grouping and diffing of a table of JMS message
 * statistics, one row per record of destination and message type. Each record carries six counters
 * (sent, received and peeked, each for time and for size), and the 29 integer constants are the
 * positions used by getColumnAt, columns.get and the switch statements, counting up in the same
 * order in which initializeColumns registers the columns. getValueForColumn turns a column
 * position into the matching counter and aggregate for display. compare sorts on either percentage
 * fields or raw values, depending on whether the rows are differential records. createColumnGroups
 * arranges the columns into a main group plus time and traffic groups, and the last two methods
 * hand record diffing to DifferentiableJMSMessageTypeRecord.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.messaging;

import com.dynatrace.diagnostics.core.analytics.DifferentiableJMSMessageTypeRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.JMSMessageTypeRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;

/**
 * Table configuration for JMSMessageTypeRecord rows that plugs into the differential table base
 * class by filling in its hooks for columns, values, ordering, images, tooltips and record
 * differentials.
 */
public class JMSTableConfig extends DifferentialTableConfig<JMSMessageTypeRecord> {
	/**
	 * Column positions 0 to 28. Each of the three directions takes nine consecutive slots: a
	 * count, then time avg/min/max/sum, then size avg/min/max/sum. So sent starts at 2, received
	 * at 11 and peeked at 20, and inserting a column means shifting every later constant and its
	 * setColumn call together.
	 */
	public static final int COLUMN_PLATFORM = 0;
	private static final int COLUMN_JMS_DESTINATION = 1;
	/**
	 * There is no separate count column for size. The count shown for each direction is read from
	 * that direction's time counter in getValueForColumn.
	 */
	protected static final int COLUMN_SENT_JMS_COUNT = 2;
	protected static final int COLUMN_SENT_JMS_TIME_AVG = 3;
	protected static final int COLUMN_SENT_JMS_TIME_MIN = 4;
	protected static final int COLUMN_SENT_JMS_TIME_MAX = 5;
	protected static final int COLUMN_SENT_JMS_TIME_SUM = 6;
	protected static final int COLUMN_SENT_JMS_SIZE_AVG = 7;
	protected static final int COLUMN_SENT_JMS_SIZE_MIN = 8;
	protected static final int COLUMN_SENT_JMS_SIZE_MAX = 9;
	protected static final int COLUMN_SENT_JMS_SIZE_SUM = 10;
	protected static final int COLUMN_RCVD_JMS_COUNT = 11;
	protected static final int COLUMN_RCVD_JMS_TIME_AVG = 12;
	protected static final int COLUMN_RCVD_JMS_TIME_MIN = 13;
	protected static final int COLUMN_RCVD_JMS_TIME_MAX = 14;
	protected static final int COLUMN_RCVD_JMS_TIME_SUM = 15;
	protected static final int COLUMN_RCVD_JMS_SIZE_AVG = 16;
	protected static final int COLUMN_RCVD_JMS_SIZE_MIN = 17;
	protected static final int COLUMN_RCVD_JMS_SIZE_MAX = 18;
	protected static final int COLUMN_RCVD_JMS_SIZE_SUM = 19;
	private static final int COLUMN_PEEK_JMS_COUNT = 20;
	private static final int COLUMN_PEEK_JMS_TIME_AVG = 21;
	private static final int COLUMN_PEEK_JMS_TIME_MIN = 22;
	private static final int COLUMN_PEEK_JMS_TIME_MAX = 23;
	private static final int COLUMN_PEEK_JMS_TIME_SUM = 24;

	/**
	 * Peeked size positions 25 to 28 close the range. Both switch statements handle every position
	 * up to this last one.
	 */
	protected static final int COLUMN_PEEK_JMS_SIZE_AVG = 25;
	protected static final int COLUMN_PEEK_JMS_SIZE_MIN = 26;
	protected static final int COLUMN_PEEK_JMS_SIZE_MAX = 27;
	protected static final int COLUMN_PEEK_JMS_SIZE_SUM = 28;

	/**
	 * Headers that carry only the aggregate and its unit in brackets, with milliseconds for the
	 * time values and bytes for the size values below.
	 */
	public static final String COLUMN_HEADER_JMS_AVG = "Avg [ms]";
	public static final String COLUMN_HEADER_JMS_MIN = "Min [ms]";
	public static final String COLUMN_HEADER_JMS_MAX = "Max [ms]";
	public static final String COLUMN_HEADER_JMS_SUM = "Sum [ms]";

	public static final String COLUMN_HEADER_JMS_SIZE_AVG = "Avg [bytes]";
	public static final String COLUMN_HEADER_JMS_SIZE_MIN = "Min [bytes]";
	public static final String COLUMN_HEADER_JMS_SIZE_MAX = "Max [bytes]";
	public static final String COLUMN_HEADER_JMS_SIZE_SUM = "Sum [bytes]";

	/**
	 * Direction-prefixed headers, one per column from position 2 to 28, passed as the first
	 * argument to setColumn in initializeColumns.
	 */
	private static final String COLUMN_HEADER_SENT_JMS_COUNT = "Count Sent";
	private static final String COLUMN_HEADER_SENT_JMS_TIME_AVG = "Sent Avg [ms]";
	private static final String COLUMN_HEADER_SENT_JMS_TIME_MIN = "Sent Min [ms]";
	private static final String COLUMN_HEADER_SENT_JMS_TIME_MAX = "Sent Max [ms]";
	private static final String COLUMN_HEADER_SENT_JMS_TIME_SUM = "Sent Sum [ms]";
	private static final String COLUMN_HEADER_SENT_JMS_SIZE_AVG = "Sent Avg [bytes]";
	private static final String COLUMN_HEADER_SENT_JMS_SIZE_MIN = "Sent Min [bytes]";
	private static final String COLUMN_HEADER_SENT_JMS_SIZE_MAX = "Sent Max [bytes]";
	private static final String COLUMN_HEADER_SENT_JMS_SIZE_SUM = "Sent Sum [bytes]";

	private static final String COLUMN_HEADER_RCVD_JMS_COUNT = "Count Rcvd";
	private static final String COLUMN_HEADER_RCVD_JMS_TIME_AVG = "Rcvd Avg [ms]";
	private static final String COLUMN_HEADER_RCVD_JMS_TIME_MIN = "Rcvd Min [ms]";
	private static final String COLUMN_HEADER_RCVD_JMS_TIME_MAX = "Rcvd Max [ms]";
	private static final String COLUMN_HEADER_RCVD_JMS_TIME_SUM = "Rcvd Sum [ms]";
	private static final String COLUMN_HEADER_RCVD_JMS_SIZE_AVG = "Rcvd Avg [bytes]";
	private static final String COLUMN_HEADER_RCVD_JMS_SIZE_MIN = "Rcvd Min [bytes]";
	private static final String COLUMN_HEADER_RCVD_JMS_SIZE_MAX = "Rcvd Max [bytes]";
	private static final String COLUMN_HEADER_RCVD_JMS_SIZE_SUM = "Rcvd Sum [bytes]";

	private static final String COLUMN_HEADER_PEEK_JMS_COUNT = "Count Peeked";
	private static final String COLUMN_HEADER_PEEK_JMS_TIME_AVG = "Peeked Avg [ms]";
	private static final String COLUMN_HEADER_PEEK_JMS_TIME_MIN = "Peeked Min [ms]";
	private static final String COLUMN_HEADER_PEEK_JMS_TIME_MAX = "Peeked Max [ms]";
	private static final String COLUMN_HEADER_PEEK_JMS_TIME_SUM = "Peeked Sum [ms]";
	private static final String COLUMN_HEADER_PEEK_JMS_SIZE_AVG = "Peeked Avg [bytes]";
	private static final String COLUMN_HEADER_PEEK_JMS_SIZE_MIN = "Peeked Min [bytes]";
	private static final String COLUMN_HEADER_PEEK_JMS_SIZE_MAX = "Peeked Max [bytes]";
	private static final String COLUMN_HEADER_PEEK_JMS_SIZE_SUM = "Peeked Sum [bytes]";

	@Override
	protected void initializeTable() {
		// Passes the identifier "jms" and the value 1 to the base class. Columns are defined
		// separately in initializeColumns.
		setTableParameters("jms", 1);

	}
	@Override
	protected void styleTableColumnComponents() {
		// The platform column is registered with an empty header, so this alternative text is what
		// gives it a name. It is also fixed at its 20-pixel width.
		getColumnAt(COLUMN_PLATFORM).setAlternativeHeaderText("Platform");
		getColumnAt(COLUMN_PLATFORM).setResizeable(false);

		// hide columns used for details
		getColumnAt(COLUMN_SENT_JMS_TIME_MIN).setHidden(true);
		// Together with the call above, this hides all twelve min and max columns (two per
		// counter, six counters). Avg, sum and the three counts stay visible, and the hidden
		// columns remain in the column groups built in createColumnGroups.
		getColumnAt(COLUMN_SENT_JMS_TIME_MAX).setHidden(true);
		getColumnAt(COLUMN_SENT_JMS_SIZE_MIN).setHidden(true);
		getColumnAt(COLUMN_SENT_JMS_SIZE_MAX).setHidden(true);
		getColumnAt(COLUMN_RCVD_JMS_TIME_MIN).setHidden(true);
		getColumnAt(COLUMN_RCVD_JMS_TIME_MAX).setHidden(true);
		getColumnAt(COLUMN_RCVD_JMS_SIZE_MIN).setHidden(true);
		getColumnAt(COLUMN_RCVD_JMS_SIZE_MAX).setHidden(true);
		getColumnAt(COLUMN_PEEK_JMS_TIME_MIN).setHidden(true);
		getColumnAt(COLUMN_PEEK_JMS_TIME_MAX).setHidden(true);
		getColumnAt(COLUMN_PEEK_JMS_SIZE_MIN).setHidden(true);
		getColumnAt(COLUMN_PEEK_JMS_SIZE_MAX).setHidden(true);
	}
	
	/**
	 * Registers columns strictly in position order. The Nth setColumn call must correspond to the
	 * constant with value N, because getColumnAt, columns.get and the switch cases all address
	 * columns by those numbers.
	 */
	@Override
	protected void initializeColumns() {
		// Platform
		setColumn("", 20, ColumnFormat.None, "platform");
		// Destination Name/MessageType
		setColumn("Destination/MsgType", 150, ColumnFormat.None, "destination");

		// Count columns are 80 wide with Integer format; every other statistic is 110 wide with
		// Decimal format, all right-aligned. The platform and destination columns above use the
		// overload without an alignment argument. The last argument is a per-column key string.
		setColumn(COLUMN_HEADER_SENT_JMS_COUNT, 80, ColumnAlign.Right, ColumnFormat.Integer, "sent_count");
		setColumn(COLUMN_HEADER_SENT_JMS_TIME_AVG, 110, ColumnAlign.Right, ColumnFormat.Decimal, "sent_time_avg");
		setColumn(COLUMN_HEADER_SENT_JMS_TIME_MIN, 110, ColumnAlign.Right, ColumnFormat.Decimal, "sent_time_min");
		setColumn(COLUMN_HEADER_SENT_JMS_TIME_MAX, 110, ColumnAlign.Right, ColumnFormat.Decimal, "sent_time_max");
		setColumn(COLUMN_HEADER_SENT_JMS_TIME_SUM, 110, ColumnAlign.Right, ColumnFormat.Decimal, "sent_time_sum");
		setColumn(COLUMN_HEADER_SENT_JMS_SIZE_AVG, 110, ColumnAlign.Right, ColumnFormat.Decimal, "sent_size_avg");
		setColumn(COLUMN_HEADER_SENT_JMS_SIZE_MIN, 110, ColumnAlign.Right, ColumnFormat.Decimal, "sent_size_min");
		setColumn(COLUMN_HEADER_SENT_JMS_SIZE_MAX, 110, ColumnAlign.Right, ColumnFormat.Decimal, "sent_size_max");
		setColumn(COLUMN_HEADER_SENT_JMS_SIZE_SUM, 110, ColumnAlign.Right, ColumnFormat.Decimal, "sent_size_sum");

		// Received block, mirroring the sent block and starting at position 11.
		setColumn(COLUMN_HEADER_RCVD_JMS_COUNT, 80, ColumnAlign.Right, ColumnFormat.Integer, "rcvd_count");
		setColumn(COLUMN_HEADER_RCVD_JMS_TIME_AVG, 110, ColumnAlign.Right, ColumnFormat.Decimal, "rcvd_time_avg");
		setColumn(COLUMN_HEADER_RCVD_JMS_TIME_MIN, 110, ColumnAlign.Right, ColumnFormat.Decimal, "rcvd_time_min");
		setColumn(COLUMN_HEADER_RCVD_JMS_TIME_MAX, 110, ColumnAlign.Right, ColumnFormat.Decimal, "rcvd_time_max");
		setColumn(COLUMN_HEADER_RCVD_JMS_TIME_SUM, 110, ColumnAlign.Right, ColumnFormat.Decimal, "rcvd_time_sum");
		setColumn(COLUMN_HEADER_RCVD_JMS_SIZE_AVG, 110, ColumnAlign.Right, ColumnFormat.Decimal, "rcvd_size_avg");
		setColumn(COLUMN_HEADER_RCVD_JMS_SIZE_MIN, 110, ColumnAlign.Right, ColumnFormat.Decimal, "rcvd_size_min");
		setColumn(COLUMN_HEADER_RCVD_JMS_SIZE_MAX, 110, ColumnAlign.Right, ColumnFormat.Decimal, "rcvd_size_max");
		setColumn(COLUMN_HEADER_RCVD_JMS_SIZE_SUM, 110, ColumnAlign.Right, ColumnFormat.Decimal, "rcvd_size_sum");

		// Peeked block, mirroring the other two and starting at position 20.
		setColumn(COLUMN_HEADER_PEEK_JMS_COUNT, 80, ColumnAlign.Right, ColumnFormat.Integer, "peek_count");
		setColumn(COLUMN_HEADER_PEEK_JMS_TIME_AVG, 110, ColumnAlign.Right, ColumnFormat.Decimal, "peek_time_avg");
		setColumn(COLUMN_HEADER_PEEK_JMS_TIME_MIN, 110, ColumnAlign.Right, ColumnFormat.Decimal, "peek_time_min");
		setColumn(COLUMN_HEADER_PEEK_JMS_TIME_MAX, 110, ColumnAlign.Right, ColumnFormat.Decimal, "peek_time_max");
		setColumn(COLUMN_HEADER_PEEK_JMS_TIME_SUM, 110, ColumnAlign.Right, ColumnFormat.Decimal, "peek_time_sum");
		setColumn(COLUMN_HEADER_PEEK_JMS_SIZE_AVG, 110, ColumnAlign.Right, ColumnFormat.Decimal, "peek_size_avg");
		setColumn(COLUMN_HEADER_PEEK_JMS_SIZE_MIN, 110, ColumnAlign.Right, ColumnFormat.Decimal, "peek_size_min");
		setColumn(COLUMN_HEADER_PEEK_JMS_SIZE_MAX, 110, ColumnAlign.Right, ColumnFormat.Decimal, "peek_size_max");
		setColumn(COLUMN_HEADER_PEEK_JMS_SIZE_SUM, 110, ColumnAlign.Right, ColumnFormat.Decimal, "peek_size_sum");
	}

	@Override
	public String getTableXmlTagName() {
		// Element name used for the whole table when it is written as XML.
		return "messages";
	}

	@Override
	public String getRecordXmlTagName() {
		// Element name used for each record row inside the table element.
		return "message";
	}

	@Override
	public Object getValueForColumn(JMSMessageTypeRecord jMSMessageTypeRecord, int columnIndex) {
		// Maps a column position to a displayed value. The counter is chosen by direction and by
		// time or size, then handed to a base-class helper together with columnIndex.
		switch (columnIndex) {
		case COLUMN_PLATFORM:
			// Returns the resolved platform object itself. getImageReferenceForColumn uses the
			// same resolvePlatform call to obtain the icon.
			return resolvePlatform(jMSMessageTypeRecord);

		case COLUMN_JMS_DESTINATION:
			// Builds "destination/typename", e.g. destination orders whose type resolves to X
			// gives "orders/X". A null destination name appears as the text "null" through string
			// concatenation.
			return jMSMessageTypeRecord.getDestinationName() + "/" + 
					JMSMessageTypeRecord.getMessageTypeName(jMSMessageTypeRecord.getMessageType());

		case COLUMN_SENT_JMS_COUNT:
			// The sent count is taken from the sent time counter; the sent size counter is only
			// used for the four size columns below.
			return getCountValue(jMSMessageTypeRecord.getSentTimeCounter(), columnIndex);
		case COLUMN_SENT_JMS_TIME_AVG:
			return getAvgValue(jMSMessageTypeRecord.getSentTimeCounter(), columnIndex);
		case COLUMN_SENT_JMS_TIME_MIN:
			return getMinValue(jMSMessageTypeRecord.getSentTimeCounter(), columnIndex);
		case COLUMN_SENT_JMS_TIME_MAX:
			return getMaxValue(jMSMessageTypeRecord.getSentTimeCounter(), columnIndex);
		case COLUMN_SENT_JMS_TIME_SUM:
			return getSumValue(jMSMessageTypeRecord.getSentTimeCounter(), columnIndex);

		// Size aggregates are taken from a separate counter but pass through the same
		// avg/min/max/sum helpers as the time aggregates.
		case COLUMN_SENT_JMS_SIZE_AVG:
			return getAvgValue(jMSMessageTypeRecord.getSentSizeCounter(), columnIndex);
		case COLUMN_SENT_JMS_SIZE_MIN:
			return getMinValue(jMSMessageTypeRecord.getSentSizeCounter(), columnIndex);
		case COLUMN_SENT_JMS_SIZE_MAX:
			return getMaxValue(jMSMessageTypeRecord.getSentSizeCounter(), columnIndex);
		case COLUMN_SENT_JMS_SIZE_SUM:
			return getSumValue(jMSMessageTypeRecord.getSentSizeCounter(), columnIndex);

		// Received columns follow the same pattern, reading the received time and size counters.
		case COLUMN_RCVD_JMS_COUNT:
			return getCountValue(jMSMessageTypeRecord.getReceivedTimeCounter(), columnIndex);
		case COLUMN_RCVD_JMS_TIME_AVG:
			return getAvgValue(jMSMessageTypeRecord.getReceivedTimeCounter(), columnIndex);
		case COLUMN_RCVD_JMS_TIME_MIN:
			return getMinValue(jMSMessageTypeRecord.getReceivedTimeCounter(), columnIndex);
		case COLUMN_RCVD_JMS_TIME_MAX:
			return getMaxValue(jMSMessageTypeRecord.getReceivedTimeCounter(), columnIndex);
		case COLUMN_RCVD_JMS_TIME_SUM:
			return getSumValue(jMSMessageTypeRecord.getReceivedTimeCounter(), columnIndex);

		case COLUMN_RCVD_JMS_SIZE_AVG:
			return getAvgValue(jMSMessageTypeRecord.getReceivedSizeCounter(), columnIndex);
		case COLUMN_RCVD_JMS_SIZE_MIN:
			return getMinValue(jMSMessageTypeRecord.getReceivedSizeCounter(), columnIndex);
		case COLUMN_RCVD_JMS_SIZE_MAX:
			return getMaxValue(jMSMessageTypeRecord.getReceivedSizeCounter(), columnIndex);
		case COLUMN_RCVD_JMS_SIZE_SUM:
			return getSumValue(jMSMessageTypeRecord.getReceivedSizeCounter(), columnIndex);

		// Peeked columns follow the same pattern, reading the peeked time and size counters.
		case COLUMN_PEEK_JMS_COUNT:
			return getCountValue(jMSMessageTypeRecord.getPeekedTimeCounter(), columnIndex);
		case COLUMN_PEEK_JMS_TIME_AVG:
			return getAvgValue(jMSMessageTypeRecord.getPeekedTimeCounter(), columnIndex);
		case COLUMN_PEEK_JMS_TIME_MIN:
			return getMinValue(jMSMessageTypeRecord.getPeekedTimeCounter(), columnIndex);
		case COLUMN_PEEK_JMS_TIME_MAX:
			return getMaxValue(jMSMessageTypeRecord.getPeekedTimeCounter(), columnIndex);
		case COLUMN_PEEK_JMS_TIME_SUM:
			return getSumValue(jMSMessageTypeRecord.getPeekedTimeCounter(), columnIndex);

		case COLUMN_PEEK_JMS_SIZE_AVG:
			return getAvgValue(jMSMessageTypeRecord.getPeekedSizeCounter(), columnIndex);
		case COLUMN_PEEK_JMS_SIZE_MIN:
			return getMinValue(jMSMessageTypeRecord.getPeekedSizeCounter(), columnIndex);
		case COLUMN_PEEK_JMS_SIZE_MAX:
			return getMaxValue(jMSMessageTypeRecord.getPeekedSizeCounter(), columnIndex);
		case COLUMN_PEEK_JMS_SIZE_SUM:
			return getSumValue(jMSMessageTypeRecord.getPeekedSizeCounter(), columnIndex);

		default:
			// A position outside 0 to 28 yields the text "unknown column" instead of an exception,
			// so a mismatched index shows up as visible text in the cell.
			return "unknown column";
		}
	}

	@Override
	public Object getValueForColumnUntyped(Object element, int columnIndex) {
		// Untyped entry point. The element must be a JMSMessageTypeRecord, or the cast throws
		// ClassCastException before any column logic runs.
		return getValueForColumn((JMSMessageTypeRecord)element, columnIndex);
	}

	@Override
	public int compare(JMSMessageTypeRecord e1, JMSMessageTypeRecord e2, int columnIndex) {
		// Only e1 is tested. When it is differential, e2's counters are also cast to
		// DifferentialStatCounter, so both rows have to be of the same kind or the cast fails.
		if (e1 instanceof DifferentiableJMSMessageTypeRecord) {
			switch (columnIndex) {
			case COLUMN_PLATFORM:
				// Platform sorts by the integer tech type, not by the resolved platform object
				// shown in the cell.
				return CompareUtils.compareInt(e1.getTechType(), e2.getTechType());
			case COLUMN_JMS_DESTINATION:
				// Sorting uses the destination name alone. The message-type half of the displayed
				// "destination/type" text does not take part, so rows for the same destination are
				// not ordered by type here.
				return CompareUtils.compareString(e1.getDestinationName(), e2.getDestinationName());
			case COLUMN_SENT_JMS_COUNT:
				// In differential mode every statistic, count included, is compared as a double
				// percentage (getCountPct, getAvgPct, and so on) rather than as the raw value. The
				// column therefore orders rows by relative change.
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getSentTimeCounter()).getCountPct(),
						((DifferentialStatCounter)e2.getSentTimeCounter()).getCountPct());
			case COLUMN_SENT_JMS_TIME_AVG:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getSentTimeCounter()).getAvgPct(),
						((DifferentialStatCounter)e2.getSentTimeCounter()).getAvgPct());
			case COLUMN_SENT_JMS_TIME_MIN:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getSentTimeCounter()).getMinPct(),
						((DifferentialStatCounter)e2.getSentTimeCounter()).getMinPct());
			case COLUMN_SENT_JMS_TIME_MAX:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getSentTimeCounter()).getMaxPct(),
						((DifferentialStatCounter)e2.getSentTimeCounter()).getMaxPct());
			case COLUMN_SENT_JMS_TIME_SUM:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getSentTimeCounter()).getSumPct(),
						((DifferentialStatCounter)e2.getSentTimeCounter()).getSumPct());
			// Size columns compare the percentage fields of the size counter, mirroring the time
			// columns above.
			case COLUMN_SENT_JMS_SIZE_AVG:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getSentSizeCounter()).getAvgPct(),
						((DifferentialStatCounter)e2.getSentSizeCounter()).getAvgPct());
			case COLUMN_SENT_JMS_SIZE_MIN:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getSentSizeCounter()).getMinPct(),
						((DifferentialStatCounter)e2.getSentSizeCounter()).getMinPct());
			case COLUMN_SENT_JMS_SIZE_MAX:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getSentSizeCounter()).getMaxPct(),
						((DifferentialStatCounter)e2.getSentSizeCounter()).getMaxPct());
			case COLUMN_SENT_JMS_SIZE_SUM:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getSentSizeCounter()).getSumPct(),
						((DifferentialStatCounter)e2.getSentSizeCounter()).getSumPct());
			// Received columns compare the percentage fields of the received time and size
			// counters.
			case COLUMN_RCVD_JMS_COUNT:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getReceivedTimeCounter()).getCountPct(),
						((DifferentialStatCounter)e2.getReceivedTimeCounter()).getCountPct());
			case COLUMN_RCVD_JMS_TIME_AVG:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getReceivedTimeCounter()).getAvgPct(),
						((DifferentialStatCounter)e2.getReceivedTimeCounter()).getAvgPct());
			case COLUMN_RCVD_JMS_TIME_MIN:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getReceivedTimeCounter()).getMinPct(),
						((DifferentialStatCounter)e2.getReceivedTimeCounter()).getMinPct());
			case COLUMN_RCVD_JMS_TIME_MAX:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getReceivedTimeCounter()).getMaxPct(),
						((DifferentialStatCounter)e2.getReceivedTimeCounter()).getMaxPct());
			case COLUMN_RCVD_JMS_TIME_SUM:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getReceivedTimeCounter()).getSumPct(),
						((DifferentialStatCounter)e2.getReceivedTimeCounter()).getSumPct());
			case COLUMN_RCVD_JMS_SIZE_AVG:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getReceivedSizeCounter()).getAvgPct(),
						((DifferentialStatCounter)e2.getReceivedSizeCounter()).getAvgPct());
			case COLUMN_RCVD_JMS_SIZE_MIN:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getReceivedSizeCounter()).getMinPct(),
						((DifferentialStatCounter)e2.getReceivedSizeCounter()).getMinPct());
			case COLUMN_RCVD_JMS_SIZE_MAX:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getReceivedSizeCounter()).getMaxPct(),
						((DifferentialStatCounter)e2.getReceivedSizeCounter()).getMaxPct());
			case COLUMN_RCVD_JMS_SIZE_SUM:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getReceivedSizeCounter()).getSumPct(),
						((DifferentialStatCounter)e2.getReceivedSizeCounter()).getSumPct());
			// Peeked columns compare the percentage fields of the peeked time and size counters.
			case COLUMN_PEEK_JMS_COUNT:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getPeekedTimeCounter()).getCountPct(),
						((DifferentialStatCounter)e2.getPeekedTimeCounter()).getCountPct());
			case COLUMN_PEEK_JMS_TIME_AVG:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getPeekedTimeCounter()).getAvgPct(),
						((DifferentialStatCounter)e2.getPeekedTimeCounter()).getAvgPct());
			case COLUMN_PEEK_JMS_TIME_MIN:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getPeekedTimeCounter()).getMinPct(),
						((DifferentialStatCounter)e2.getPeekedTimeCounter()).getMinPct());
			case COLUMN_PEEK_JMS_TIME_MAX:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getPeekedTimeCounter()).getMaxPct(),
						((DifferentialStatCounter)e2.getPeekedTimeCounter()).getMaxPct());
			case COLUMN_PEEK_JMS_TIME_SUM:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getPeekedTimeCounter()).getSumPct(),
						((DifferentialStatCounter)e2.getPeekedTimeCounter()).getSumPct());
			case COLUMN_PEEK_JMS_SIZE_AVG:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getPeekedSizeCounter()).getAvgPct(),
						((DifferentialStatCounter)e2.getPeekedSizeCounter()).getAvgPct());
			case COLUMN_PEEK_JMS_SIZE_MIN:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getPeekedSizeCounter()).getMinPct(),
						((DifferentialStatCounter)e2.getPeekedSizeCounter()).getMinPct());
			case COLUMN_PEEK_JMS_SIZE_MAX:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getPeekedSizeCounter()).getMaxPct(),
						((DifferentialStatCounter)e2.getPeekedSizeCounter()).getMaxPct());
			case COLUMN_PEEK_JMS_SIZE_SUM:
				return CompareUtils.compareDouble(
						((DifferentialStatCounter)e1.getPeekedSizeCounter()).getSumPct(),
						((DifferentialStatCounter)e2.getPeekedSizeCounter()).getSumPct());
			}
		} else {
			// Plain records compare raw values. Counts go through compareInt, and avg, min, max
			// and sum go through compareDouble.
			switch (columnIndex) {
			case COLUMN_PLATFORM:
				return CompareUtils.compareInt(e1.getTechType(), e2.getTechType());
			case COLUMN_JMS_DESTINATION:
				return CompareUtils.compareString(e1.getDestinationName(), e2.getDestinationName());
			case COLUMN_SENT_JMS_COUNT:
				return CompareUtils.compareInt(e1.getSentTimeCounter().getCount(), e2.getSentTimeCounter().getCount());
			case COLUMN_SENT_JMS_TIME_AVG:
				return CompareUtils.compareDouble(e1.getSentTimeCounter().getAvg(), e2.getSentTimeCounter().getAvg());
			case COLUMN_SENT_JMS_TIME_MIN:
				return CompareUtils.compareDouble(e1.getSentTimeCounter().getMin(), e2.getSentTimeCounter().getMin());
			case COLUMN_SENT_JMS_TIME_MAX:
				return CompareUtils.compareDouble(e1.getSentTimeCounter().getMax(), e2.getSentTimeCounter().getMax());
			case COLUMN_SENT_JMS_TIME_SUM:
				return CompareUtils.compareDouble(e1.getSentTimeCounter().getSum(), e2.getSentTimeCounter().getSum());
			// Size columns read the size counters, while the count column above reads the time
			// counter, matching getValueForColumn.
			case COLUMN_SENT_JMS_SIZE_AVG:
				return CompareUtils.compareDouble(e1.getSentSizeCounter().getAvg(), e2.getSentSizeCounter().getAvg());
			case COLUMN_SENT_JMS_SIZE_MIN:
				return CompareUtils.compareDouble(e1.getSentSizeCounter().getMin(), e2.getSentSizeCounter().getMin());
			case COLUMN_SENT_JMS_SIZE_MAX:
				return CompareUtils.compareDouble(e1.getSentSizeCounter().getMax(), e2.getSentSizeCounter().getMax());
			case COLUMN_SENT_JMS_SIZE_SUM:
				return CompareUtils.compareDouble(e1.getSentSizeCounter().getSum(), e2.getSentSizeCounter().getSum());
			// Received columns compare the raw values of the received time and size counters.
			case COLUMN_RCVD_JMS_COUNT:
				return CompareUtils.compareInt(e1.getReceivedTimeCounter().getCount(), e2.getReceivedTimeCounter().getCount());
			case COLUMN_RCVD_JMS_TIME_AVG:
				return CompareUtils.compareDouble(e1.getReceivedTimeCounter().getAvg(), e2.getReceivedTimeCounter().getAvg());
			case COLUMN_RCVD_JMS_TIME_MIN:
				return CompareUtils.compareDouble(e1.getReceivedTimeCounter().getMin(), e2.getReceivedTimeCounter().getMin());
			case COLUMN_RCVD_JMS_TIME_MAX:
				return CompareUtils.compareDouble(e1.getReceivedTimeCounter().getMax(), e2.getReceivedTimeCounter().getMax());
			case COLUMN_RCVD_JMS_TIME_SUM:
				return CompareUtils.compareDouble(e1.getReceivedTimeCounter().getSum(), e2.getReceivedTimeCounter().getSum());
			case COLUMN_RCVD_JMS_SIZE_AVG:
				return CompareUtils.compareDouble(e1.getReceivedSizeCounter().getAvg(), e2.getReceivedSizeCounter().getAvg());
			case COLUMN_RCVD_JMS_SIZE_MIN:
				return CompareUtils.compareDouble(e1.getReceivedSizeCounter().getMin(), e2.getReceivedSizeCounter().getMin());
			case COLUMN_RCVD_JMS_SIZE_MAX:
				return CompareUtils.compareDouble(e1.getReceivedSizeCounter().getMax(), e2.getReceivedSizeCounter().getMax());
			case COLUMN_RCVD_JMS_SIZE_SUM:
				return CompareUtils.compareDouble(e1.getReceivedSizeCounter().getSum(), e2.getReceivedSizeCounter().getSum());
			// Peeked columns compare the raw values of the peeked time and size counters.
			case COLUMN_PEEK_JMS_COUNT:
				return CompareUtils.compareInt(e1.getPeekedTimeCounter().getCount(), e2.getPeekedTimeCounter().getCount());
			case COLUMN_PEEK_JMS_TIME_AVG:
				return CompareUtils.compareDouble(e1.getPeekedTimeCounter().getAvg(), e2.getPeekedTimeCounter().getAvg());
			case COLUMN_PEEK_JMS_TIME_MIN:
				return CompareUtils.compareDouble(e1.getPeekedTimeCounter().getMin(), e2.getPeekedTimeCounter().getMin());
			case COLUMN_PEEK_JMS_TIME_MAX:
				return CompareUtils.compareDouble(e1.getPeekedTimeCounter().getMax(), e2.getPeekedTimeCounter().getMax());
			case COLUMN_PEEK_JMS_TIME_SUM:
				return CompareUtils.compareDouble(e1.getPeekedTimeCounter().getSum(), e2.getPeekedTimeCounter().getSum());
			case COLUMN_PEEK_JMS_SIZE_AVG:
				return CompareUtils.compareDouble(e1.getPeekedSizeCounter().getAvg(), e2.getPeekedSizeCounter().getAvg());
			case COLUMN_PEEK_JMS_SIZE_MIN:
				return CompareUtils.compareDouble(e1.getPeekedSizeCounter().getMin(), e2.getPeekedSizeCounter().getMin());
			case COLUMN_PEEK_JMS_SIZE_MAX:
				return CompareUtils.compareDouble(e1.getPeekedSizeCounter().getMax(), e2.getPeekedSizeCounter().getMax());
			case COLUMN_PEEK_JMS_SIZE_SUM:
				return CompareUtils.compareDouble(e1.getPeekedSizeCounter().getSum(), e2.getPeekedSizeCounter().getSum());
			}
		}
		// Both switches cover every position from 0 to 28, so only an out-of-range index reaches
		// this line and is treated as equal.
		return 0;
	}

	@Override
	public String getTableName() {
		// Display name of the table.
		return "Messaging";
	}

	/**
	 * Fills the given list with seven groups: one main group, three time groups and three traffic
	 * groups. It only appends to the list and does not clear what is already there.
	 */
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		// The main group holds the identifying columns and the three counts, each with its own
		// description text.
		TableColumnGroup groupMain = new TableColumnGroup("main", "Messages Details");
		groupMain.addToList(columns.get(COLUMN_PLATFORM), "Platform this record was collected from.");
		groupMain.addToList(columns.get(COLUMN_JMS_DESTINATION), "Destination and Message Type of sent or " +
				"received message. Each row shows Messages grouped by Destination and MessageType.");
		groupMain.addToList(columns.get(COLUMN_SENT_JMS_COUNT), "Number of times a message with the particular " +
				"MessageType has been sent to this particular Destination.");
		groupMain.addToList(columns.get(COLUMN_RCVD_JMS_COUNT), "Number of times this Destination has received " +
				"a message with this MessageType.");
		groupMain.addToList(columns.get(COLUMN_PEEK_JMS_COUNT), "Number of times this Destination has peeked " +
				"a message with this MessageType.");

		// Labels shared by both value groups. Their order Avg, Min, Max, Sum matches the order in
		// which columns are added to every group below, so each label lines up with the column at
		// the same place.
		String[] values = new String[]{"Avg", "Min", "Max", "Sum"};
		// Collects the three time groups under one value group, each registered with unit "ms" and
		// a description.
		ValueGroup timeValueGroup = new ValueGroup("Time Details", values);
		TableColumnGroup groupSentTime = new TableColumnGroup("Sent Time", "Sent Time Details");
		groupSentTime.addToList(columns.get(COLUMN_SENT_JMS_TIME_AVG));
		groupSentTime.addToList(columns.get(COLUMN_SENT_JMS_TIME_MIN));
		groupSentTime.addToList(columns.get(COLUMN_SENT_JMS_TIME_MAX));
		groupSentTime.addToList(columns.get(COLUMN_SENT_JMS_TIME_SUM));
		// Attaches the sent-time group to the time value group with its label, unit and
		// description.
		timeValueGroup.addValueColumns("Sent Time", "ms", "Time spent to send a message from this Destination " +
				"with this MessageType.", groupSentTime);
		TableColumnGroup groupReceivedTime = new TableColumnGroup("Received Time", "Received Time Details");
		groupReceivedTime.addToList(columns.get(COLUMN_RCVD_JMS_TIME_AVG));
		groupReceivedTime.addToList(columns.get(COLUMN_RCVD_JMS_TIME_MIN));
		groupReceivedTime.addToList(columns.get(COLUMN_RCVD_JMS_TIME_MAX));
		groupReceivedTime.addToList(columns.get(COLUMN_RCVD_JMS_TIME_SUM));
		timeValueGroup.addValueColumns("Received Time", "ms", "Time spent to receive messages with this " +
				"MessageType by this Destination.", groupReceivedTime);
		// The peeked time group carries the description "Logging Details", which also appears on
		// the peeked traffic group further down.
		TableColumnGroup groupPeekTime = new TableColumnGroup("Peeked Time", "Logging Details");
		groupPeekTime.addToList(columns.get(COLUMN_PEEK_JMS_TIME_AVG));
		groupPeekTime.addToList(columns.get(COLUMN_PEEK_JMS_TIME_MIN));
		groupPeekTime.addToList(columns.get(COLUMN_PEEK_JMS_TIME_MAX));
		groupPeekTime.addToList(columns.get(COLUMN_PEEK_JMS_TIME_SUM));
		timeValueGroup.addValueColumns("Peeked Time", "ms", "Time spent to peek messages with this " +
				"MessageType by this Destination.", groupPeekTime);

		// The traffic value group reuses the same labels as the time group but registers its three
		// groups with unit "Byte".
		ValueGroup trafficValueGroup = new ValueGroup("Traffic Details", values);
		TableColumnGroup groupSentTraffic = new TableColumnGroup("Sent Traffic", "Sent Traffic Details");
		groupSentTraffic.addToList(columns.get(COLUMN_SENT_JMS_SIZE_AVG));
		groupSentTraffic.addToList(columns.get(COLUMN_SENT_JMS_SIZE_MIN));
		groupSentTraffic.addToList(columns.get(COLUMN_SENT_JMS_SIZE_MAX));
		groupSentTraffic.addToList(columns.get(COLUMN_SENT_JMS_SIZE_SUM));
		// Attaches the sent-traffic group to the traffic value group with its label, unit and
		// description.
		trafficValueGroup.addValueColumns("Sent Traffic", "Byte", "Number of bytes which is required to " +
				"send a message from this Destination with this MessageType.", groupSentTraffic);
		TableColumnGroup groupReceivedTraffic = new TableColumnGroup("Received Traffic", "Received Traffic Details");
		groupReceivedTraffic.addToList(columns.get(COLUMN_RCVD_JMS_SIZE_AVG));
		groupReceivedTraffic.addToList(columns.get(COLUMN_RCVD_JMS_SIZE_MIN));
		groupReceivedTraffic.addToList(columns.get(COLUMN_RCVD_JMS_SIZE_MAX));
		groupReceivedTraffic.addToList(columns.get(COLUMN_RCVD_JMS_SIZE_SUM));
		trafficValueGroup.addValueColumns("Received Traffic", "Byte", "Number of received bytes which " +
				"is required to receive a message with this MessageType by this Destination.", groupReceivedTraffic);
		// The peeked size group is named "Peeked" rather than following the "... Traffic" naming
		// of the other two traffic groups.
		TableColumnGroup groupPeek = new TableColumnGroup("Peeked", "Logging Details");
		groupPeek.addToList(columns.get(COLUMN_PEEK_JMS_SIZE_AVG));
		groupPeek.addToList(columns.get(COLUMN_PEEK_JMS_SIZE_MIN));
		groupPeek.addToList(columns.get(COLUMN_PEEK_JMS_SIZE_MAX));
		groupPeek.addToList(columns.get(COLUMN_PEEK_JMS_SIZE_SUM));
		trafficValueGroup.addValueColumns("Peeked", "Byte", "Number of received bytes which is required " +
				"to peek a message with this MessageType by this Destination.", groupPeek);

		// Only the seven TableColumnGroup objects go into the list, in the order main, then time,
		// then traffic. The two ValueGroup objects are not added here and are reached only through
		// the addValueColumns calls above.
		groups.add(groupMain);

		groups.add(groupSentTime);
		groups.add(groupReceivedTime);
		groups.add(groupPeekTime);

		groups.add(groupSentTraffic);
		groups.add(groupReceivedTraffic);
		groups.add(groupPeek);
	}

	@Override
	public String getTooltipTextForImage(JMSMessageTypeRecord record, int column) {
		// Only the platform column has an image tooltip, which comes from the one-argument
		// overload. Every other column returns null.
		if (column == COLUMN_PLATFORM) {
			return getTooltipTextForImage(record);
		} else {
			return null;
		}
	}


	@Override
	public ImageReference getImageReferenceForColumn(JMSMessageTypeRecord element, int columnIndex) {
		if (columnIndex == COLUMN_PLATFORM) {
			// The icon comes from the platform resolved for this record. Other columns return
			// null, meaning they have no image.
			return resolvePlatform(element).getImageReference();
		} else {
			return null;
		}
	}

	@Override
	public DifferentiableRecord<JMSMessageTypeRecord> calculateRecordDifferential(JMSMessageTypeRecord baseRecord,
			JMSMessageTypeRecord compareRecord) {
		// Builds the differential row for a base and a compare record by delegating entirely to
		// DifferentiableJMSMessageTypeRecord. Rows built this way take the differential branch in
		// compare.
		return DifferentiableJMSMessageTypeRecord.createDifferential(baseRecord, compareRecord); 
	}

	@Override
	public Object getObjectKeyForDiffing(JMSMessageTypeRecord record) {
		// The key used to pair a base record with its compare record when diffing is delegated to
		// the same class, so that the pairing and createDifferential stay consistent.
		return DifferentiableJMSMessageTypeRecord.getObjectKey(record);
	}
}
