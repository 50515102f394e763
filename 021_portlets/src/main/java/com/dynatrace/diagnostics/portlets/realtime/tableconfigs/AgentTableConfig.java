/*
 * Configures the real-time Agents table: 36 column indices, 0 to 22 for agent details and 23 to 35
 * for performance measurements, with their headers, values, sort order, icons, tooltips and column
 * groups. Rows can be several record types. getValueForColumn, compare, getImageReferenceForColumn
 * and getTooltipTextForImage each branch on the row's type, and most of them unwrap
 * AgentWithMeasurementsRecord to its AgentInfo first. Performance cells are looked up in a
 * PerformanceMeasurementMap that a caller supplies through setPerformanceMeasurementMap. They
 * reach it through metricIdMap, which turns a column index into a metric key id.
 * createColumnGroups builds one group for agent details and one for measurements, and the
 * measurement group picks its columns by row type.
 */
package com.dynatrace.diagnostics.portlets.realtime.tableconfigs;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentAggregationRecord;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentGroupRecord;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentWithMeasurementsRecord;
import com.dynatrace.diagnostics.portlets.realtime.model.CollectorRecord;
import com.dynatrace.diagnostics.portlets.realtime.model.PerformanceMeasurementMap;
import com.dynatrace.diagnostics.portlets.realtime.model.ServerRecord;
import com.dynatrace.diagnostics.portlets.realtime.model.SystemProfileRecord;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table is typed on Object because its rows mix AgentInfo, agent, server and collector
 * records, group records and system profile records, so every accessor checks types at run time.
 */
public class AgentTableConfig extends TableConfiguration<Object> {
	/**
	 * Each constant is the position of a column in the order initializeColumns registers them;
	 * columns.get and getColumnAt are indexed with these values.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_HOST = 1;
	public static final int COLUMN_AGENT_HOT = 2;
	public static final int COLUMN_AGENT_SYSTEM = 3;
	private static final int COLUMN_AGENT_MAPPING = 4;
	public static final int COLUMN_AGENT_GROUP = 5;
	public static final int COLUMN_AGENT_TECHNOLOGY = 6;
	private static final int COLUMN_AGENT_STARTED = 7;
	private static final int COLUMN_AGENT_EVENTCOUNT = 8;
	private static final int COLUMN_AGENT_CLASSLOADCOUNT = 9;
	private static final int COLUMN_AGENT_TOTALCLASSLOADCOUNT = 10;
	private static final int COLUMN_AGENT_TOTAL_EXECPATHS = 11;
	private static final int COLUMN_AGENT_TOTAL_EXEC_TIME = 12;
	private static final int COLUMN_AGENT_TOTAL_CPU_TIME = 13;
	private static final int COLUMN_AGENT_CONNECTION = 14;
	private static final int COLUMN_AGENT_LICENSE = 15;
	private static final int COLUMN_AGENT_CAPTURE = 16;
	private static final int COLUMN_AGENT_SKIP_EVENTS = 17;
	private static final int COLUMN_AGENT_SKIP_EXECPATHS = 18;
	private static final int COLUMN_AGENT_INSTRUMENTOR_TIME_MILLIS_AVG = 19;
	private static final int COLUMN_AGENT_INSTRUMENTOR_TIME_MILLIS_MAX = 20;
	private static final int COLUMN_AGENT_COLLECTOR_NAME = 21;
	private static final int COLUMN_AGENT_SYSTEM_SEQUENCE_NUMBER = 22;

	/**
	 * The performance columns must stay contiguous from 23 to 35, because range checks elsewhere
	 * use only the first and last of these constants, and the createColumnGroups loop walks that
	 * range.
	 */
	private static final int COLUMN_SERVER_PERFORMANCE_BYTES_SENT_INTERVAL = 23;
	private static final int COLUMN_SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL = 24;
	private static final int COLUMN_SERVER_PERFORMANCE_MPS = 25;
	private static final int COLUMN_SERVER_PERFORMANCE_TPS = 26;
	private static final int COLUMN_SERVER_PERFORMANCE_PUREPATH_LENGTH = 27;
	private static final int COLUMN_SERVER_PERFORMANCE_COMPLETED_PUREPATHS_INTERVAL = 28;
	private static final int COLUMN_SERVER_PERFORMANCE_SKIPPED_EVENTS_INTERVAL = 29;
	private static final int COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE = 30;
	private static final int COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE = 31;
	private static final int COLUMN_SERVER_PERFORMANCE_INSTRUMENTATION_OVERHEAD = 32;
	private static final int COLUMN_SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT = 33;
	private static final int COLUMN_SERVER_PERFORMANCE_PUREPATH_LIFETIME = 34;
	private static final int COLUMN_SERVER_PERFORMANCE_CONCURRENT_PUREPATHS = 35;

	/**
	 * Seven of the thirteen performance column indices, exposed for callers; nothing in this class
	 * reads the array.
	 */
	public static final int[] COLUMNS_HIDDEN_FOR_AGENTS = new int[] {
		COLUMN_SERVER_PERFORMANCE_TPS,
		COLUMN_SERVER_PERFORMANCE_PUREPATH_LIFETIME,
		COLUMN_SERVER_PERFORMANCE_CONCURRENT_PUREPATHS,
		COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE,
		COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE,
		COLUMN_SERVER_PERFORMANCE_BYTES_SENT_INTERVAL,
		COLUMN_SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL,
	};

	/**
	 * Maps each of the 13 performance column indices to the metric key id string used for
	 * PerformanceMeasurementMap lookups and for its isAgentMetric, isServerMetric and
	 * isCollectorMetric checks. An index with no entry yields null.
	 */
	private static final Map<Integer, String> metricIdMap = new HashMap<Integer, String>(13);
	private static final Map<String, Integer> performanceMetricColumns;

	static {
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_BYTES_SENT_INTERVAL, "Bytes Sent per Interval");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL, "Bytes Received per Interval");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_MPS, "MPS (Nodes per Second)");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_TPS, "TPS (Timeseries per Second)");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_PUREPATH_LENGTH, "PurePath Length");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_COMPLETED_PUREPATHS_INTERVAL, "Completed PurePaths per Interval");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_SKIPPED_EVENTS_INTERVAL, "Skipped Events per Interval");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE, "Send Buffer Queue Used Size");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE, "Send Buffer Queue Committed Size");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_INSTRUMENTATION_OVERHEAD, "Estimated CPU-Overhead");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT, "Bytes Read from Agent");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_PUREPATH_LIFETIME, "PurePath Buffer Duration");
		metricIdMap.put(COLUMN_SERVER_PERFORMANCE_CONCURRENT_PUREPATHS, "Number of Concurrent PurePaths");
		
		// The exact inverse of metricIdMap, used by getColumnByMetricKeyId. A key string changed
		// in only one of the two maps breaks the lookup in one direction only.
		performanceMetricColumns = new HashMap<String, Integer>(13);
		performanceMetricColumns.put("Bytes Sent per Interval", COLUMN_SERVER_PERFORMANCE_BYTES_SENT_INTERVAL);
		performanceMetricColumns.put("Bytes Received per Interval", COLUMN_SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL);
		performanceMetricColumns.put("MPS (Nodes per Second)", COLUMN_SERVER_PERFORMANCE_MPS);
		performanceMetricColumns.put("TPS (Timeseries per Second)", COLUMN_SERVER_PERFORMANCE_TPS);
		performanceMetricColumns.put("PurePath Length", COLUMN_SERVER_PERFORMANCE_PUREPATH_LENGTH);
		performanceMetricColumns.put("Completed PurePaths per Interval", COLUMN_SERVER_PERFORMANCE_COMPLETED_PUREPATHS_INTERVAL);
		performanceMetricColumns.put("Skipped Events per Interval", COLUMN_SERVER_PERFORMANCE_SKIPPED_EVENTS_INTERVAL);
		performanceMetricColumns.put("Send Buffer Queue Used Size", COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE);
		performanceMetricColumns.put("Send Buffer Queue Committed Size", COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE);
		performanceMetricColumns.put("Estimated CPU-Overhead", COLUMN_SERVER_PERFORMANCE_INSTRUMENTATION_OVERHEAD);
		performanceMetricColumns.put("Bytes Read from Agent", COLUMN_SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT);
		performanceMetricColumns.put("PurePath Buffer Duration", COLUMN_SERVER_PERFORMANCE_PUREPATH_LIFETIME);
		performanceMetricColumns.put("Number of Concurrent PurePaths", COLUMN_SERVER_PERFORMANCE_CONCURRENT_PUREPATHS);
	}

	/* ImageReferences */
	public static final ImageReference TABLEIMAGE_CONNECTED_YESHOT = new ImageReference("agent_connect_yh.gif");
	public static final ImageReference TABLEIMAGE_CONNECTED_YES = new ImageReference("agent_connect_y.gif");
	public static final ImageReference TABLEIMAGE_CONNECTED_NO = new ImageReference("agent_connect_n.gif");

	/**
	 * The technology icons that resolveAgentTechologyType picks from the agent's technology code.
	 */
	public static final ImageReference TABLEIMAGE_TECHTYPE_UNKNOWN = new ImageReference("help.gif");
	public static final ImageReference TABLEIMAGE_TECHTYPE_JAVA = new ImageReference("java.gif");
	public static final ImageReference TABLEIMAGE_TECHTYPE_DOTNET = new ImageReference("dotnet.gif");

	/**
	 * The id of the performance column group created in createColumnGroups.
	 */
	public static final String COLUMN_PERFORMANCE_MEASUREMENTS = "performance";
	
	/**
	 * Passed as the last argument to both instrumentor response time setColumn calls; it is not
	 * modified anywhere here.
	 */
	private static boolean isDefaultInstrumentorTimeHidden = true; 
	
	/**
	 * Stays null until setPerformanceMeasurementMap is called. While it is null, every performance
	 * cell renders as "", because each lookup branch checks for null first.
	 */
	private PerformanceMeasurementMap performanceMeasurementMap;


	public AgentTableConfig() {
		// viewMode is inherited from TableConfiguration.
		viewMode = "Agents";
	}

	/**
	 * Initializes table
	 */
	protected void initializeTable() {
		setTableParameters("Agents", 0);
	}

	/**
	 * Initializes agent table columns
	 */
	protected void initializeColumns() {
		// The calls follow the order of the column constants. The third call, the unnamed 20-pixel
		// column, is the one COLUMN_AGENT_HOT refers to. Adding or removing a call here shifts
		// every later index, so the constants must change with it.
		setColumn("Name", 215, ColumnFormat.None);
		setColumn("Host", 100, ColumnFormat.None);
		setColumn("", 20, ColumnFormat.None);
		setColumn("System Profile", 160, ColumnFormat.None);
		setColumn("Agent Mapping", 160, ColumnFormat.None);
		setColumn("Agent Group", 160, ColumnFormat.None);
		setColumn("", 20, ColumnFormat.None);
		setColumn("Started", 120, ColumnAlign.Right, ColumnFormat.Date);
		setColumn("Event Count", 90, ColumnAlign.Right, ColumnFormat.Integer);
		setColumn("Class Load Count", 110, ColumnAlign.Right, ColumnFormat.Integer);
		setColumn("Total Class Load Count", 125, ColumnAlign.Right, ColumnFormat.Integer);
		// Merges "PurePath" into the {0} placeholder of the header text.
		setColumn(TextUtils.merge("Total {0} Count", new Object[] {"PurePath"}), 120, ColumnAlign.Right, ColumnFormat.Integer);
		setColumn("Total Execution Time [ms]", 140, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn("Total CPU Time [ms]", 115, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn("Connected", 110, ColumnFormat.None);
		setColumn("License", 100, ColumnFormat.None);
		setColumn("Capture", 100, ColumnFormat.None);
		setColumn("Total Skipped Events", 120, ColumnAlign.Right, ColumnFormat.Integer);
		setColumn("Skipped PurePaths", 105, ColumnAlign.Right, ColumnFormat.Integer);
		// The two instrumentor columns are the only ones registered with an explicit sort
		// direction and hidden flag.
		setColumn("Instrumentor Response Time Avg [ms]", 205, ColumnAlign.Right, ColumnFormat.Decimal, SortDirection.None , isDefaultInstrumentorTimeHidden);
		setColumn("Instrumentor Response Time Max [ms]", 205, ColumnAlign.Right, ColumnFormat.Decimal, SortDirection.None , isDefaultInstrumentorTimeHidden);
		setColumn("Collector", 180, ColumnFormat.None);
		setColumn("System Id", 30, ColumnAlign.Right, ColumnFormat.Integer);

		// The performance measurement columns start here, at index 23.
		setColumn("Bytes Sent", 80, ColumnAlign.Right, ColumnFormat.Integer);
		setColumn("Bytes Received", 100, ColumnAlign.Right, ColumnFormat.Integer);
		setColumn("MPS", 50, ColumnAlign.Right, ColumnFormat.Integer);
		setColumn("TPS", 50, ColumnAlign.Right, ColumnFormat.Integer);
		setColumn("Avg. PurePath Length", 130, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn("Completed PurePaths", 120, ColumnAlign.Right, ColumnFormat.Integer);
		setColumn("Skipped Events", 100, ColumnAlign.Right, ColumnFormat.Integer);
		setColumn("Send Buffer Queue Used", 170, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn("Send Buffer Queue Committed", 180, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn("Estimated CPU-Overhead", 150, ColumnAlign.Right, ColumnFormat.Integer);
		setColumn("Bytes Read from Agent", 160, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn("PurePath Buffer Duration", 170, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn("Concurrent PurePaths", 130, ColumnAlign.Right, ColumnFormat.Integer);
	}
	
	@Override
	protected void styleTableColumnComponents() {
		// Columns 2 and 6 have empty headers because they show icons, so they are given
		// alternative header texts.
		columns.get(COLUMN_AGENT_HOT).setAlternativeHeaderText("Hot Sensor Placement");
		columns.get(COLUMN_AGENT_HOT).setResizeable(true);		
		
		columns.get(COLUMN_AGENT_TECHNOLOGY).setAlternativeHeaderText("Technology");
		columns.get(COLUMN_AGENT_TECHNOLOGY).setResizeable(false);	
		
		boolean isDebugMode = ClientUtils.isDebugMode();
		
		// The second argument is the negation of ClientUtils.isDebugMode(), so it is true outside
		// debug mode.
		columns.get(COLUMN_AGENT_SYSTEM_SEQUENCE_NUMBER).setDebug(true, !isDebugMode);
	}

	/**
	 * Returns the cell value for any row type, and never returns null. A missing value, an unknown
	 * type or a null element all come back as "". Measurement cells go to
	 * performanceMeasurementMap, and agent detail cells go to the private AgentInfo overload.
	 */
	@Override
	public Object getValueForColumn(Object element, int columnIndex) {
		if (element != null) {
			Object value = null;
			// Aggregated agent rows show only their name and performance values; columns 1 to 22
			// stay blank.
			if (element instanceof AgentAggregationRecord) {
				AgentAggregationRecord composite = (AgentAggregationRecord) element;
				if (columnIndex == COLUMN_NAME) {
					value = element.toString();
				} else if (COLUMN_SERVER_PERFORMANCE_BYTES_SENT_INTERVAL <= columnIndex && columnIndex <= COLUMN_SERVER_PERFORMANCE_CONCURRENT_PUREPATHS && performanceMeasurementMap != null) {
					// The measurement is keyed by agent name, collector instance name and the
					// metric key id of the column.
					value = performanceMeasurementMap.getAgentMeasurement(composite.getAgentName(), composite.getCollectorInstanceName(), metricIdMap.get(columnIndex));
				}
			} else if (element instanceof AgentInfo) {
				AgentInfo agentInfo = (AgentInfo) element;
				// The argument's static type is AgentInfo, so Java selects the private overload
				// here, not this method again.
				value = getValueForColumn(agentInfo, columnIndex);
			} else if (element instanceof AgentWithMeasurementsRecord) {
				AgentWithMeasurementsRecord record = (AgentWithMeasurementsRecord) element;
				AgentInfo agentInfo = record.getAgentInfo();
				// 22 is COLUMN_AGENT_SYSTEM_SEQUENCE_NUMBER, the last agent column, so this test
				// selects the performance columns from 23 upward.
				if (columnIndex > 22 && performanceMeasurementMap != null) {
					String collectorInstanceName = null;
					// The measurement key uses the collector instance name from CollectorInfo when
					// present, and otherwise the agent's own collector name. The Collector column
					// shows CollectorInfo.getName() instead, through getCollectorName.
					CollectorInfo collectorInfo = agentInfo.getCollectorInfo();
					if (collectorInfo == null) {
						collectorInstanceName = agentInfo.getCollectorName();
					} else {
						collectorInstanceName = collectorInfo.getInstanceName();
					}
					value = performanceMeasurementMap.getAgentMeasurement(agentInfo.getName(), collectorInstanceName, metricIdMap.get(columnIndex));
				} else {
					value = getValueForColumn(record.getAgentInfo(), columnIndex);	
				}
			} else if (element instanceof ServerRecord) {
				// Returns at once, since a server row's name needs no further checks.
				if (columnIndex == COLUMN_NAME) {
					return element.toString();
				} else if (columnIndex > 22 && performanceMeasurementMap != null) {
					ServerRecord serverRecord = (ServerRecord) element;
					String metricKeyId = metricIdMap.get(columnIndex);
					value = performanceMeasurementMap.getServerMeasurement(metricKeyId);
					// If the server has no value for this metric, the code falls back to the
					// measurement of the server's embedded collector, looked up by that
					// collector's instance name.
					if (value == null) {
						CollectorInfo embeddedCollectorInfo = serverRecord.getEmbeddedCollectorInfo();
						if (embeddedCollectorInfo != null) {
							value = performanceMeasurementMap.getCollectorMeasurement(embeddedCollectorInfo.getInstanceName(), metricKeyId);
						}
					}
				}
			} else if (element instanceof CollectorRecord) {
				CollectorRecord record = (CollectorRecord) element;
				if (columnIndex == COLUMN_NAME) {
					value = element.toString();
				} if (columnIndex == COLUMN_HOST) {
					// getCollectorInfo() is dereferenced without a null check.
					value = record.getCollectorInfo().getHost();
				} if (columnIndex > 22 && performanceMeasurementMap != null) {
					value = performanceMeasurementMap.getCollectorMeasurement(record.toString(), metricIdMap.get(columnIndex));
				}
			} else if (columnIndex == COLUMN_NAME) {
				value = element.toString();
			}
			// Null results, for example a null license string or a missing measurement, become "".
			if (value != null) {
				return value;
			}
		}
		return "";
	}

	/**
	 * Maps an agent detail column to its AgentInfo value. COLUMN_AGENT_HOT and
	 * COLUMN_AGENT_TECHNOLOGY have no case because they show images, so they fall to the final ""
	 * like all performance indices.
	 */
	private Object getValueForColumn(AgentInfo agentInfo, int columnIndex) {
		switch (columnIndex) {
			/** Agent Identification */
			case COLUMN_NAME:
				// The name column shows the instance name, not getName(), which is used for
				// measurement keys.
				return agentInfo.getInstanceName();
			case COLUMN_HOST:
				return agentInfo.getHost();
			/** Server Configuration */
			case COLUMN_AGENT_SYSTEM:
				return agentInfo.getSystemProfileName();
			case COLUMN_AGENT_MAPPING:
				return getAgentMapping(agentInfo);
			case COLUMN_AGENT_GROUP:
				return getGroup(agentInfo);
			/** Agent Details */
			case COLUMN_AGENT_STARTED:
				return agentInfo.getStartupDate();
			case COLUMN_AGENT_EVENTCOUNT:
				// Counters pass through getTableRepresenationValue, so a negative count shows as
				// 0.
				return getTableRepresenationValue(agentInfo.getEventCount());
			case COLUMN_AGENT_CLASSLOADCOUNT:
				return agentInfo.getClassLoadCount();
			case COLUMN_AGENT_TOTALCLASSLOADCOUNT:
				return agentInfo.getTotalClassLoadCount();
			case COLUMN_AGENT_TOTAL_EXECPATHS:
				return getTableRepresenationValue(agentInfo.getTotalPurePathCount());
			case COLUMN_AGENT_TOTAL_EXEC_TIME:
				return agentInfo.getTotalExecutionTime();
			case COLUMN_AGENT_TOTAL_CPU_TIME:
				return agentInfo.getTotalCpuTime();
			case COLUMN_AGENT_CONNECTION:
				return agentInfo.getConnected();
			case COLUMN_AGENT_LICENSE:
				String licenseInformation = null;
				licenseInformation = agentInfo.getLicenseInformation();
				// The flags text is added only when the license text is non-empty and the flags
				// are non-zero. For example, text "valid" with non-zero flags gives "valid; "
				// followed by licenseFlagsToString(). A null or empty text is returned unchanged.
				if ((licenseInformation != null) && (licenseInformation.length() > 0) && (agentInfo.getLicenseFlags() != 0)) {
					licenseInformation = licenseInformation + ";" + " " + agentInfo.licenseFlagsToString();
				}
				return licenseInformation;

			case COLUMN_AGENT_CAPTURE:
				return agentInfo.isCapture();
			case COLUMN_AGENT_SKIP_EVENTS:
				return getTableRepresenationValue(agentInfo.getCounterSkipEvents());
			case COLUMN_AGENT_SKIP_EXECPATHS:
				return getTableRepresenationValue(agentInfo.getCounterSkipExecPaths());
			case COLUMN_AGENT_INSTRUMENTOR_TIME_MILLIS_AVG:
				// Both instrumentor columns read the same getInstrumentorTimeMillis() object, one
				// taking the average and one the maximum.
				return agentInfo.getInstrumentorTimeMillis().getAvg();
			case COLUMN_AGENT_INSTRUMENTOR_TIME_MILLIS_MAX:
				return agentInfo.getInstrumentorTimeMillis().getMax();
			case COLUMN_AGENT_COLLECTOR_NAME:
				return getCollectorName(agentInfo);
			case COLUMN_AGENT_SYSTEM_SEQUENCE_NUMBER:
				return agentInfo.getInternalSystemSequenceNumber();
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Clamps negative values to zero and leaves others unchanged: -1 gives 0 and 42 gives 42.
	 */
	public static long getTableRepresenationValue(long value) {
		return (value >= 0) ? value : 0;
	}

	/**
	 * Returns image reference for agent connection status column
	 *
	 * @param agentInfo
	 *            associated AgentInfo structure
	 */
	public ImageReference resolveAgentConnectionState(AgentInfo agentInfo) {
		// This image is shown in COLUMN_AGENT_HOT, which combines the connected state and hot
		// updateability. COLUMN_AGENT_CONNECTION shows the plain boolean.
		if (agentInfo.getConnected()) {
			if (agentInfo.isHotUpdateable()) {
				return TABLEIMAGE_CONNECTED_YESHOT;
			} else {
				return TABLEIMAGE_CONNECTED_YES;
			}
		} else {
			return TABLEIMAGE_CONNECTED_NO;
		}
	}

	/**
	 * Returns image reference for agent technology type column
	 *
	 * @param agentInfo
	 *            associated AgentInfo structure
	 */
	public ImageReference resolveAgentTechologyType(AgentInfo agentInfo) {
		// 1 = Java, 2 = .NET
		if (agentInfo.getAgentTechnology() == 1) {
			return TABLEIMAGE_TECHTYPE_JAVA;
		} else if (agentInfo.getAgentTechnology() == 2) {
			return TABLEIMAGE_TECHTYPE_DOTNET;
		} else {
			return TABLEIMAGE_TECHTYPE_UNKNOWN;
		}
	}

	/**
	 * The display path and the sort path both go through these helpers, so the mapping and group
	 * columns show and sort on the same id.
	 */
	public static String getAgentMapping(AgentInfo agentInfo) {
		return agentInfo.getAgentMappingId();
	}

	public static String getGroup(AgentInfo agentInfo) {
		return agentInfo.getAgentGroupId();
	}

	/**
	 * Sorts objects based on given column index
	 */
	@Override
	public int compare(Object e1, Object e2, int columnIndex) {
		// e1 is checked first, so two nulls compare as -1, and a null e1 sorts below any non-null
		// e2.
		if (e1 == null) {
			return -1;
		} else if (e2 == null) {
			return 1;
		}
		
		// Agent rows that carry measurements are compared through their AgentInfo, so both wrapped
		// and plain agents use the AgentInfo rules below.
		if (e1 instanceof AgentWithMeasurementsRecord) {
			e1 = ((AgentWithMeasurementsRecord) e1).getAgentInfo();
		}
		if (e2 instanceof AgentWithMeasurementsRecord) {
			e2 = ((AgentWithMeasurementsRecord) e2).getAgentInfo();
		}
		if (columnIndex == COLUMN_NAME) {
			// Name values come from getValueForColumn, so each row type is compared by the same
			// text it displays.
			Object value1 = getValueForColumn(e1, columnIndex);
			Object value2 = getValueForColumn(e2, columnIndex);

			if (value1 == null) {
				return -1;
			} else if (value2 == null) {
				return 1;
			}

			return CompareUtils.compareObject(value1, value2);
		} else if (COLUMN_SERVER_PERFORMANCE_BYTES_SENT_INTERVAL <= columnIndex && columnIndex <= COLUMN_SERVER_PERFORMANCE_CONCURRENT_PUREPATHS) {
			// Performance values go through getValueForColumn, where missing values become "".
			// null and "" are both treated as blank.
			Object value1 = getValueForColumn(e1, columnIndex);
			Object value2 = getValueForColumn(e2, columnIndex);
			// Blank values sort first. Two blanks give 0, a blank against a value gives -1, and a
			// value against a blank gives 1.
			boolean blank2 = value2 == null || value2.equals("");
			if (value1 == null || value1.equals("")) {
				return blank2 ? 0 : -1;
			} else if (blank2) {
				return 1;
			}
			// The casts require both measurements to be Double; any other non-blank type throws
			// ClassCastException.
			return CompareUtils.compareDouble((Double) value1, (Double) value2);
		} else if (AgentInfo.class.equals(e1.getClass()) && AgentInfo.class.equals(e2.getClass())) {
			// The check above requires both classes to be exactly AgentInfo, not a subclass. Other
			// pairs of row types fall through to 0 for columns other than the name and performance
			// columns.
			AgentInfo agentInfo1 = (AgentInfo) e1;
			AgentInfo agentInfo2 = (AgentInfo) e2;

			switch (columnIndex) {
				/** Agent Identification */
				case COLUMN_HOST:
					return CompareUtils.compareString(agentInfo1.getHost(), agentInfo2.getHost());
				case COLUMN_AGENT_HOT:
					return CompareUtils.compareBoolean(agentInfo1.isHotUpdateable(), agentInfo2.isHotUpdateable());
				/** Server Configuration */
				case COLUMN_AGENT_SYSTEM:
					return CompareUtils.compareString(agentInfo1.getSystemProfileName(), agentInfo2.getSystemProfileName());
				case COLUMN_AGENT_MAPPING:
					return CompareUtils.compareString(getAgentMapping(agentInfo1), getAgentMapping(agentInfo2));
				case COLUMN_AGENT_GROUP:
					return CompareUtils.compareString(getGroup(agentInfo1), getGroup(agentInfo2));
				case COLUMN_AGENT_TECHNOLOGY:
					return CompareUtils.compareInt(agentInfo1.getAgentTechnology(), agentInfo2.getAgentTechnology());
				/** Agent Details */
				case COLUMN_AGENT_STARTED:
					return CompareUtils.compareDate(agentInfo1.getStartupDate(), agentInfo2.getStartupDate());
				case COLUMN_AGENT_EVENTCOUNT:
					// Sorting uses the raw counters, while display clamps negatives to 0, so a -1
					// count sorts below a 0 count even though both show as 0.
					return CompareUtils.compareLong(agentInfo1.getEventCount(), agentInfo2.getEventCount());
				case COLUMN_AGENT_CLASSLOADCOUNT:
					return CompareUtils.compareInt(agentInfo1.getClassLoadCount(), agentInfo2.getClassLoadCount());
				case COLUMN_AGENT_TOTALCLASSLOADCOUNT:
					return CompareUtils.compareLong(agentInfo1.getTotalClassLoadCount(), agentInfo2.getTotalClassLoadCount());
				case COLUMN_AGENT_TOTAL_EXECPATHS:
					return CompareUtils.compareLong(agentInfo1.getTotalPurePathCount(), agentInfo2.getTotalPurePathCount());
				case COLUMN_AGENT_TOTAL_EXEC_TIME:
					return CompareUtils.compareDouble(agentInfo1.getTotalExecutionTime(), agentInfo2.getTotalExecutionTime());
				case COLUMN_AGENT_TOTAL_CPU_TIME:
					return CompareUtils.compareDouble(agentInfo1.getTotalCpuTime(), agentInfo2.getTotalCpuTime());
				case COLUMN_AGENT_CONNECTION:
					return CompareUtils.compareBoolean(agentInfo1.getConnected(), agentInfo2.getConnected());
				case COLUMN_AGENT_LICENSE:
					// Sorting uses only the license text, without the flags suffix that is added
					// for display.
					return CompareUtils.compareString(agentInfo1.getLicenseInformation(), agentInfo2.getLicenseInformation());
				case COLUMN_AGENT_CAPTURE:
					return CompareUtils.compareBoolean(agentInfo1.isCapture(), agentInfo2.isCapture());
				case COLUMN_AGENT_SKIP_EVENTS:
					return CompareUtils.compareLong(agentInfo1.getCounterSkipEvents(), agentInfo2.getCounterSkipEvents());
				case COLUMN_AGENT_SKIP_EXECPATHS:
					return CompareUtils.compareLong(agentInfo1.getCounterSkipExecPaths(), agentInfo2.getCounterSkipExecPaths());
				case COLUMN_AGENT_INSTRUMENTOR_TIME_MILLIS_AVG:
					return CompareUtils.compareDouble(agentInfo1.getInstrumentorTimeMillis().getAvg(), agentInfo2.getInstrumentorTimeMillis().getAvg());
				case COLUMN_AGENT_INSTRUMENTOR_TIME_MILLIS_MAX:
					return CompareUtils.compareDouble(agentInfo1.getInstrumentorTimeMillis().getMax(), agentInfo2.getInstrumentorTimeMillis().getMax());
				case COLUMN_AGENT_COLLECTOR_NAME:
					String collectorName1 = getCollectorName(agentInfo1);
					String collectorName2 = getCollectorName(agentInfo2);
					return CompareUtils.compareString(collectorName1, collectorName2);
			}
		}
		// Columns with no rule, and mismatched row types, compare as equal, leaving the order to
		// whatever the sort keeps for equal rows.
		return 0;
	}

	/**
	 * Returns null for a null agent. Otherwise it prefers the CollectorInfo name and falls back to
	 * the agent's stored collector name when no CollectorInfo is attached.
	 */
	private String getCollectorName(AgentInfo agentInfo) {
		if (agentInfo == null) {
			return null;
		}
		CollectorInfo collectorInfo = agentInfo.getCollectorInfo();
		if (collectorInfo == null) {
			return agentInfo.getCollectorName();
		} else {
			return collectorInfo.getName();
		}
	}

	@Override
	public String getTableName() {
		return "Agents"; //$NON-NLS-1$
	}

	/**
	 * Can be used to display detailed information as tooltip text.
	 *
	 * @param aElement
	 *            Object/AgentInfo to be previewed.
	 */
	public String getTooltipTextForImage(Object aElement, int columnIndex) {

		// Wrapped agents are unwrapped so they get the same tooltips as plain AgentInfo rows.
		if (aElement instanceof AgentWithMeasurementsRecord) {
			aElement = ((AgentWithMeasurementsRecord) aElement).getAgentInfo();
		}
		if (aElement instanceof AgentInfo) {
			AgentInfo agentInfo = (AgentInfo) aElement;
			if (columnIndex == COLUMN_AGENT_HOT) {
				if (agentInfo.getConnected()) {
					if (agentInfo.isHotUpdateable()) {
						return "Agent is connected and Hot-Sensor-Placeable.";
					} else {
						return "Agent is connected.";
					}
				} else {
					return "Agent disconnected.";
				}
			} else if (columnIndex == COLUMN_AGENT_TECHNOLOGY) {
				// The same technology codes as resolveAgentTechologyType: 1 for Java, 2 for .NET,
				// anything else unknown.
				if (agentInfo.getAgentTechnology() == 1) {
					return "Agent for Java Technology.";
				} else if (agentInfo.getAgentTechnology() == 2) {
					return "Agent for .NET Technology.";
				} else {
					return "Unknown Technology.";
				}
			}
		}
		// null means no tooltip, for any non-agent row or any column other than the two icon
		// columns.
		return null;
	}

	/**
	 * Returns the image to be displayed for the given record and column.
	 *
	 * @param obj
	 *            the record to display
	 */
	@Override
	public ImageReference getImageReferenceForColumn(Object obj, int columnIndex) {
		// Unwrapped first, so wrapped agents show the same icons as AgentInfo rows.
		if (obj instanceof AgentWithMeasurementsRecord) {
			obj = ((AgentWithMeasurementsRecord) obj).getAgentInfo();
		}
		if (obj instanceof AgentAggregationRecord) {
			if (columnIndex == COLUMN_NAME) {
				// Icons for the name column come from ImageManager by file name. The icon columns
				// use the static ImageReference constants.
				return ImageManager.instance().getImageReference("agent.gif");
			}
		} else if (obj instanceof ServerRecord || obj instanceof CollectorRecord) {
			if (columnIndex == COLUMN_NAME) {
				return ImageManager.instance().getImageReference("dtdserver.gif");
			}
		} else if (obj instanceof AgentInfo) {
			switch (columnIndex) {
				case COLUMN_NAME:
					return ImageManager.instance().getImageReference("agent.gif");
				case COLUMN_AGENT_HOT:
					return resolveAgentConnectionState((AgentInfo)obj);
				case COLUMN_AGENT_TECHNOLOGY:
					return resolveAgentTechologyType((AgentInfo) obj);
				default:
					// An AgentInfo row has no icon outside columns 0, 2 and 6.
					return null;
			}
		} else if (obj instanceof AgentGroupRecord) {
			if (columnIndex == COLUMN_NAME) {
				return ImageManager.instance().getImageReference("agents.gif");
			}
		} else if (obj instanceof SystemProfileRecord) {
			if (columnIndex == COLUMN_NAME) {
				return ImageManager.instance().getImageReference("rule.gif");
			}
		}
		return null;
	}

	/**
	 * Builds two groups: "main" holds all 23 agent columns, 0 to 22, each with a hint text; the
	 * performance group holds 23 to 35 and chooses its columns by row type.
	 */
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		TableColumnGroup groupMain = new TableColumnGroup("main", "Agent Details");
		
		// Columns are added in display grouping order, not index order; for example, the skipped
		// events column (17) comes right after the event count (8).
		groupMain.addToList(columns.get(COLUMN_NAME), "Name, host and Process ID of the dynaTrace Agent.");
		groupMain.addToList(columns.get(COLUMN_HOST), "Hostname of the dynaTrace Agent.");
		groupMain.addToList(columns.get(COLUMN_AGENT_HOT), "Indication of connection state of the dynaTrace Agent and availability of Hot-Sensor-Placement feature.");			
		groupMain.addToList(columns.get(COLUMN_AGENT_SYSTEM), "System Profile which is used by the dynaTrace Agent.");
		groupMain.addToList(columns.get(COLUMN_AGENT_MAPPING), "Configuration of the System Profile which is used by the dynaTrace Agent.");
		groupMain.addToList(columns.get(COLUMN_AGENT_GROUP), "The  the dynaTrace Agent matched into.");
		groupMain.addToList(columns.get(COLUMN_AGENT_TECHNOLOGY), "Technology Type (Java or .NET) of dynaTrace Agents.");
			
		groupMain.addToList(columns.get(COLUMN_AGENT_STARTED), "Starting time of the dynaTrace Agent.");
			
		groupMain.addToList(columns.get(COLUMN_AGENT_EVENTCOUNT), "Number of events sent by the dynaTrace Agent.");
			
		groupMain.addToList(columns.get(COLUMN_AGENT_SKIP_EVENTS), "Number of events which are skipped for the dynaTrace Agent if saturation threshold is exceeded.");

		groupMain.addToList(columns.get(COLUMN_AGENT_TOTAL_EXECPATHS), "Number of all PurePaths recorded by the dynaTrace Agent.");
			
		groupMain.addToList(columns.get(COLUMN_AGENT_SKIP_EXECPATHS), "Number of PurePaths which are skipped for the dynaTrace Agent if saturation threshold is exceeded.");
			
		groupMain.addToList(columns.get(COLUMN_AGENT_CLASSLOADCOUNT), "Number of classes loaded by the JVM corresponding to the dynaTrace Agent.");
			
		groupMain.addToList(columns.get(COLUMN_AGENT_TOTALCLASSLOADCOUNT), "Number of classes loaded by the JVM since startup corresponding to the dynaTrace Agent.");
			
		groupMain.addToList(columns.get(COLUMN_AGENT_TOTAL_EXEC_TIME), "Total Execution Time used by the dynaTrace Agent.");
			
		groupMain.addToList(columns.get(COLUMN_AGENT_TOTAL_CPU_TIME), "Total CPU Time used by the dynaTrace Agent.");
	
		groupMain.addToList(columns.get(COLUMN_AGENT_INSTRUMENTOR_TIME_MILLIS_AVG), "Average time which is required to instrument a class.");			
		groupMain.addToList(columns.get(COLUMN_AGENT_INSTRUMENTOR_TIME_MILLIS_MAX), "Maximum time which is required to instrument a class.");				
			
		groupMain.addToList(columns.get(COLUMN_AGENT_CONNECTION), "Indicates whether the dynaTrace Agent is currently connected or disconnected.");
			
		groupMain.addToList(columns.get(COLUMN_AGENT_LICENSE), "Indicates whether the current license is valid or invalid.");
			
		groupMain.addToList(columns.get(COLUMN_AGENT_CAPTURE), "Indicates whether capturing is currently enabled or disabled.");			
			
		groupMain.addToList(columns.get(COLUMN_AGENT_COLLECTOR_NAME), "Name of the Collector the dynaTrace Agent is connected to.");
		
		groupMain.addToList(columns.get(COLUMN_AGENT_SYSTEM_SEQUENCE_NUMBER), "Squence number of the System Profile which is used by the dynaTrace Agent.");
			
		groups.add(groupMain);
		
		// These lists start empty and are filled by the loop below, after the anonymous group
		// already refers to them. The group keeps the list references, so later additions are
		// visible through getColumns.
		final List<TableColumnComponent> agentColumns = new ArrayList<TableColumnComponent>();
		final List<TableColumnComponent> serverColumns = new ArrayList<TableColumnComponent>();
		final List<TableColumnComponent> collectorColumns = new ArrayList<TableColumnComponent>();
		
		// getColumns is overridden so each row type sees only the measurements that apply to it:
		// agent metrics for agent rows, server metrics for servers, collector metrics for
		// collectors.
		TableColumnGroup performanceMeasurementsGroup = new TableColumnGroup(COLUMN_PERFORMANCE_MEASUREMENTS, "Performance Measurements") {
			@Override
			public List<TableColumnComponent> getColumns(Object record) {
				if (record instanceof AgentWithMeasurementsRecord || record instanceof AgentAggregationRecord) {
					return agentColumns;
				} else if (record instanceof ServerRecord) {
					return serverColumns;
				} else if (record instanceof CollectorRecord) {
					return collectorColumns;
				} else {
					// Other row types get the group's full column list from the base class.
					return super.getColumns(record);
				}
			}
		};
		
		groups.add(performanceMeasurementsGroup);
		// Every performance column goes into the group's full list with its hint, then into each
		// per-type list whose check accepts its metric key id. A column can land in several lists
		// or in none.
		for (int i = COLUMN_SERVER_PERFORMANCE_BYTES_SENT_INTERVAL; i <= COLUMN_SERVER_PERFORMANCE_CONCURRENT_PUREPATHS; i++) {
			TableColumnComponent column = getColumnAt(i);
			performanceMeasurementsGroup.addToList(column, getHintTextForMeasuremntColumn(i));
			String metricKeyId = metricIdMap.get(i);	
			if (PerformanceMeasurementMap.isAgentMetric(metricKeyId)) {
				agentColumns.add(column);
			}
			if (PerformanceMeasurementMap.isServerMetric(metricKeyId)) {
				serverColumns.add(column);
			}
			if (PerformanceMeasurementMap.isCollectorMetric(metricKeyId)) {
				collectorColumns.add(column);
			}
		}
	}
	
	/**
	 * Every performance index from 23 to 35 has a case. Any other index falls back to the column's
	 * header name.
	 */
	private String getHintTextForMeasuremntColumn(int columnIndex) {
		switch (columnIndex) {
			case COLUMN_SERVER_PERFORMANCE_BYTES_SENT_INTERVAL:
				return "Bytes Sent by Out of Process Collector Communication per Interval.";
			case COLUMN_SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL:
				return "Bytes Received by Out of Process Collector Communication per Interval.";
			case COLUMN_SERVER_PERFORMANCE_MPS:
				return "MPS (Nodes per Second).";
			case COLUMN_SERVER_PERFORMANCE_TPS:
				return "TPS (Timeseries per Second).";
			case COLUMN_SERVER_PERFORMANCE_PUREPATH_LENGTH:
				return "Average Length of PurePaths in Memory.";
			case COLUMN_SERVER_PERFORMANCE_COMPLETED_PUREPATHS_INTERVAL:
				return "Completed PurePaths per Interval.";
			case COLUMN_SERVER_PERFORMANCE_SKIPPED_EVENTS_INTERVAL:
				return "Skipped Events per Interval.";
			case COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE:
				return "Send Buffer Queue Used Size.";
			case COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE:
				return "Send Buffer Queue Committed Size.";
			case COLUMN_SERVER_PERFORMANCE_INSTRUMENTATION_OVERHEAD:
				return "The estimated CPU-time overhead caused by agents.";
			case COLUMN_SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT:
				return "The total number of bytes received from the agent. This is often an indicator of the overhead caused by the agent.";
			case COLUMN_SERVER_PERFORMANCE_PUREPATH_LIFETIME:
				return "Time Difference between oldest and youngest PurePath in Memory.";
			case COLUMN_SERVER_PERFORMANCE_CONCURRENT_PUREPATHS:
				return "The Number of currently incomplete, processing PurePaths.";
		}
		return getColumnName(columnIndex);
	}

	/**
	 * Install the map before rendering; until then, performance cells are "" and compare as blank.
	 */
	public void setPerformanceMeasurementMap(PerformanceMeasurementMap performanceMeasurementMap) {
		this.performanceMeasurementMap = performanceMeasurementMap;
	}
	
	/**
	 * The reverse of metricIdMap: it returns the column for a metric key id, or null for an id
	 * with no column.
	 */
	public TableColumnComponent getColumnByMetricKeyId(String metricKeyId) {
		Integer index = performanceMetricColumns.get(metricKeyId);
		if (index != null) {
			return getColumnAt(index);
		} else {
			return null;
		}
	}
}
