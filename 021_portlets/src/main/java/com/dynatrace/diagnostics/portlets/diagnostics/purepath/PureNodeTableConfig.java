/*
 * Describes the PurePath contributor table, where each row is a NodeInfo and its columns are
 * addressed by thirty fixed indexes. initializeColumns creates the columns in index order, and
 * styleTableColumnComponents and createColumnGroups then look them up with columns.get(constant).
 * getValueForColumn supplies cell values and compare defines how each column sorts.
 * createColumnGroups bundles the columns into a main group and six three-column time groups with
 * tooltips. getImageReferenceForColumn and the static helpers resolveType and
 * getValueForHighlighting use the same index scheme, so adding, removing or moving a column means
 * changing the constant, the setColumn call and every switch together.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;

/**
 * Table configuration for the contributor table of a PurePath
 */
public class PureNodeTableConfig extends TableConfiguration<NodeInfo> {

	// column constants
	public static final int COLUMN_NODES_TYPE = 0;
	/**
	 * Method through API (1 to 6) are text columns taken from NodeInfo strings.
	 */
	public static final int COLUMN_NODES_METHOD = 1;
	public static final int COLUMN_NODES_CLASS = 2;
	public static final int COLUMN_NODES_ARGUMENT = 3;
	public static final int COLUMN_NODES_RETURN = 4;
	public static final int COLUMN_NODES_AGENT = 5;
	public static final int COLUMN_NODES_API = 6;
	/**
	 * Indexes 7 through 24 form six adjacent triples (total, own, percent) for execution, CPU,
	 * sync, wait, suspension and descheduled time. The header-image loop, the time groups and
	 * getValueForHighlighting all depend on this range staying contiguous.
	 */
	public static final int COLUMN_NODES_TOTAL = 7;
	public static final int COLUMN_NODES_EXEC = 8;
	public static final int COLUMN_NODES_PCT = 9;
	public static final int COLUMN_NODES_CPU_TOTAL = 10;
	public static final int COLUMN_NODES_CPU_EXEC = 11;
	public static final int COLUMN_NODES_CPU_PCT = 12;
	public static final int COLUMN_NODES_SYNC_TOTAL = 13;
	public static final int COLUMN_NODES_SYNC = 14;
	public static final int COLUMN_NODES_SYNC_PCT = 15;
	public static final int COLUMN_NODES_WAIT_TOTAL = 16;
	public static final int COLUMN_NODES_WAIT = 17;
	public static final int COLUMN_NODES_WAIT_PCT = 18;
	public static final int COLUMN_NODES_SUSPENSION_TOTAL = 19;
	public static final int COLUMN_NODES_SUSPENSION = 20;
	public static final int COLUMN_NODES_SUSPENSION_PCT = 21;
	/**
	 * The descheduled triple is titled "Virtualization" in the headers and tooltips, not
	 * "Descheduled".
	 */
	public static final int COLUMN_NODES_DESCHEDULED_TOTAL = 22;
	public static final int COLUMN_NODES_DESCHEDULED = 23;
	public static final int COLUMN_NODES_DESCHEDULED_PCT = 24;
	/**
	 * Indexes 25 to 29 come after the time block: thread name, relative start time, and three
	 * integer columns that are shown only in debug mode.
	 */
	public static final int COLUMN_NODES_THREADNAME = 25;
	public static final int COLUMN_NODES_RELATIVE_START_TIME = 26;
	public static final int COLUMN_NODES_LEVEL = 27;
	public static final int COLUMN_NODES_ENTRYHOPCOUNT = 28;
	public static final int COLUMN_NODES_EXITHOPCOUNT = 29;

	// overall column count
	protected static final int COLUMN_COUNT = 30;

	/**
	 * Passes the header title and a numeric table parameter to the base class.
	 */
	protected void initializeTable() {
		// set header title and table parameter
		setTableParameters("PurePath Contributors", 9);
	}

	/**
	 * Every step reads an entry of columns by index, so the columns created in initializeColumns
	 * must already exist when this runs.
	 */
	@Override
	protected void styleTableColumnComponents() {
		// the icon column shall have no title except for an alternative column name
		columns.get(COLUMN_NODES_TYPE).setAlternativeHeaderText("Type");
		// The type column holds only an icon at a width of 20, so it is made fixed-size. Its
		// header text is empty, and the alternative text "Type" gives it a name.
		columns.get(COLUMN_NODES_TYPE).setResizeable(false);

		// set the header image for all columns that belong to the time detail groups
		for (int col = COLUMN_NODES_TOTAL; col <= COLUMN_NODES_DESCHEDULED_PCT; col++) {
			// The bounds are inclusive, so this marks 18 columns (7 to 24), which are every column
			// of the six time groups.
			columns.get(col).setHeaderImage("column_info.gif");
		}

		// level and hop count columns only for debug
		boolean debug = ClientUtils.isDebugMode();
		// The second argument is the negation of ClientUtils.isDebugMode(), so it is true in
		// normal mode and false in debug mode. The same pair is applied to each of the three
		// diagnostic columns.
		columns.get(COLUMN_NODES_LEVEL).setDebug(true, !debug);
		columns.get(COLUMN_NODES_ENTRYHOPCOUNT).setDebug(true, !debug);
		columns.get(COLUMN_NODES_EXITHOPCOUNT).setDebug(true, !debug);
	}

	/**
	 * Each call adds one column. The thirty calls follow the order of the index constants, so the
	 * n-th call must line up with the constant whose value is n for columns.get(constant) to
	 * return the intended column.
	 */
	protected void initializeColumns() {
		// setup the table columns
		setColumn("", 20, TableColumnComponent.ColumnFormat.None);
		// Text columns use the shorter setColumn form with no alignment argument, while numeric
		// columns pass Right alignment and a Decimal or Integer format.
		setColumn("Method", 230, TableColumnComponent.ColumnFormat.None);
		setColumn("Class", 120, TableColumnComponent.ColumnFormat.None);
		setColumn("Argument", 120, TableColumnComponent.ColumnFormat.None);
		setColumn("Return", 120, TableColumnComponent.ColumnFormat.None);
		setColumn("Agent", 120, TableColumnComponent.ColumnFormat.None);
		setColumn("API", 80, TableColumnComponent.ColumnFormat.None);
		setColumn("Total [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Exec [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		// Exec % is the only column given a SortDirection (Down). The others pass none.
		setColumn("Exec %", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, TableColumnComponent.SortDirection.Down);
		setColumn("CPU Total [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("CPU Exec [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("CPU %", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Sync Total [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Sync [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Sync %", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Wait Total [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Wait [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Wait %", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Suspension Total [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Suspension [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Suspension %", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		// These three calls create the descheduled columns 22 to 24 under the "Virtualization"
		// title.
		setColumn("Virtualization Total [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Virtualization [ms]", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Virtualization %", 110, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("Thread Name", 120, TableColumnComponent.ColumnFormat.None);
		// "Time [ms]" is the relative start time column (26), not one of the time-group columns.
		setColumn("Time [ms]", 70, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		// Level and the two hop counts use the Integer format, and compare uses compareInt for
		// them.
		setColumn("Level", 70, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
		setColumn("Entry Hops", 70, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
		setColumn("Exit Hops", 70, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
	}

	/**
	 * Maps a column index to the value shown for the node. Most cases forward one NodeInfo getter.
	 * The type column returns an image object, and the method and class columns pick a display
	 * name.
	 */
	@Override
	public Object getValueForColumn(NodeInfo node, int index) {
		switch (index) {
		// Returns the TableImage object, not a string. getImageReferenceForColumn derives the
		// column's icon from the same resolver.
		case COLUMN_NODES_TYPE: return resolveType(node);
		// A special method name takes precedence over the plain method name, as in the tree
		// node label.
		case COLUMN_NODES_METHOD: return Localizer.getLocalizedPurePathNodeMethodName(node);
		// A non-null special class name replaces the plain class name. For example, with a special
		// name set the cell shows that name, and with it null the cell shows getClassName().
		case COLUMN_NODES_CLASS: return (node.getSpecialClassName() == null) ? node.getClassName() : node.getSpecialClassName();
		case COLUMN_NODES_ARGUMENT: return node.getArgumentString();
		case COLUMN_NODES_RETURN: return node.getReturnValueString();
		case COLUMN_NODES_AGENT: return node.getAgentInstanceName();
		case COLUMN_NODES_API: return node.getEncodedApisString();
		case COLUMN_NODES_TOTAL: return node.getTotalTimeCur();
		case COLUMN_NODES_EXEC: return node.getExecTimeCur();
		case COLUMN_NODES_PCT: return node.getExecPct();
		case COLUMN_NODES_CPU_TOTAL: return node.getTotalCPUTimeCur();
		case COLUMN_NODES_CPU_EXEC: return node.getExecCPUTimeCur();
		case COLUMN_NODES_CPU_PCT: return node.getExecCPUPct();
		case COLUMN_NODES_SYNC_TOTAL: return node.getTotalSyncTimeCur();
		case COLUMN_NODES_SYNC: return node.getSyncTimeCur();
		case COLUMN_NODES_SYNC_PCT: return node.getSyncPct();
		case COLUMN_NODES_WAIT_TOTAL: return node.getTotalWaitTimeCur();
		case COLUMN_NODES_WAIT: return node.getWaitTimeCur();
		case COLUMN_NODES_WAIT_PCT: return node.getWaitPct();
		case COLUMN_NODES_SUSPENSION_TOTAL: return node.getTotalSuspensionTimeCur();
		case COLUMN_NODES_SUSPENSION: return node.getSuspensionTimeCur();
		case COLUMN_NODES_SUSPENSION_PCT: return node.getSuspensionPct();
		case COLUMN_NODES_DESCHEDULED_TOTAL: return node.getTotalDescheduledTimeCur();
		case COLUMN_NODES_DESCHEDULED: return node.getDescheduledTimeCur();
		case COLUMN_NODES_DESCHEDULED_PCT: return node.getDescheduledPct();
		case COLUMN_NODES_THREADNAME: return node.getThreadName();
		case COLUMN_NODES_RELATIVE_START_TIME: return node.getRelativeEntryTime();
		case COLUMN_NODES_LEVEL: return node.getLevel();
		case COLUMN_NODES_ENTRYHOPCOUNT: return node.getEntryTagHopCount();
		case COLUMN_NODES_EXITHOPCOUNT: return node.getExitTagHopCount();
		}

		// Reached for any index outside 0 to 29, for which the cell shows this fixed text instead
		// of throwing.
		return "unknown column";
	}

	/**
	 * Untyped entry point for callers that hold rows as Object. The cast throws ClassCastException
	 * when data is not a NodeInfo.
	 */
	@Override
	public Object getValueForColumnUntyped(Object data, int index) {
		return getValueForColumn((NodeInfo)data, index);
	}

	/**
	 * Resolve the type of a node
	 *
	 * @param node Node to resolve its type
	 * @return Table image representing the node type
	 */
	public static TableImage resolveType(NodeInfo node) {
		// Shared by the type cell value and the type column's image, so both always come from
		// PureNodeApiImageResolver.
		return PureNodeApiImageResolver.resolveImage(node);
	}

	/**
	 * Returns a negative, zero or positive result for the sort on the given column. Text columns
	 * go through CompareUtils.compareString, times and percentages through compareDouble, and
	 * level and hop counts through compareInt.
	 */
	@Override
	public int compare(NodeInfo node1, NodeInfo node2, int columnIndex) {
		switch (columnIndex) {
		// Sorting uses the raw getMethodName(), while the cell shows the localized name from
		// Localizer.
		case COLUMN_NODES_METHOD: return CompareUtils.compareString(node1.getMethodName(), node2.getMethodName());
		// Sorting uses getClassName() even for rows whose cell shows the special class name.
		case COLUMN_NODES_CLASS: return CompareUtils.compareString(node1.getClassName(), node2.getClassName());
		case COLUMN_NODES_ARGUMENT: return CompareUtils.compareString(node1.getArgumentString(), node2.getArgumentString());
		case COLUMN_NODES_RETURN: return CompareUtils.compareString(node1.getReturnValueString(), node2.getReturnValueString());
		case COLUMN_NODES_AGENT: return CompareUtils.compareString(node1.getAgentInstanceName(), node2.getAgentInstanceName());
		case COLUMN_NODES_API: return CompareUtils.compareString(node1.getEncodedApisString(), node2.getEncodedApisString());
		// Each time column compares the same getter that getValueForColumn returns for that index.
		case COLUMN_NODES_TOTAL: return CompareUtils.compareDouble(node1.getTotalTimeCur(), node2.getTotalTimeCur());
		case COLUMN_NODES_EXEC: return CompareUtils.compareDouble(node1.getExecTimeCur(), node2.getExecTimeCur());
		case COLUMN_NODES_PCT: return CompareUtils.compareDouble(node1.getExecPct(), node2.getExecPct());
		case COLUMN_NODES_CPU_TOTAL: return CompareUtils.compareDouble(node1.getTotalCPUTimeCur(), node2.getTotalCPUTimeCur());
		case COLUMN_NODES_CPU_EXEC: return CompareUtils.compareDouble(node1.getExecCPUTimeCur(), node2.getExecCPUTimeCur());
		case COLUMN_NODES_CPU_PCT: return CompareUtils.compareDouble(node1.getExecCPUPct(), node2.getExecCPUPct());
		case COLUMN_NODES_SYNC_TOTAL: return CompareUtils.compareDouble(node1.getTotalSyncTimeCur(), node2.getTotalSyncTimeCur());
		case COLUMN_NODES_SYNC: return CompareUtils.compareDouble(node1.getSyncTimeCur(), node2.getSyncTimeCur());
		case COLUMN_NODES_SYNC_PCT: return CompareUtils.compareDouble(node1.getSyncPct(), node2.getSyncPct());
		case COLUMN_NODES_WAIT_TOTAL: return CompareUtils.compareDouble(node1.getTotalWaitTimeCur(), node2.getTotalWaitTimeCur());
		case COLUMN_NODES_WAIT: return CompareUtils.compareDouble(node1.getWaitTimeCur(), node2.getWaitTimeCur());
		case COLUMN_NODES_WAIT_PCT: return CompareUtils.compareDouble(node1.getWaitPct(), node2.getWaitPct());
		case COLUMN_NODES_SUSPENSION_TOTAL: return CompareUtils.compareDouble(node1.getTotalSuspensionTimeCur(), node2.getTotalSuspensionTimeCur());
		case COLUMN_NODES_SUSPENSION: return CompareUtils.compareDouble(node1.getSuspensionTimeCur(), node2.getSuspensionTimeCur());
		case COLUMN_NODES_SUSPENSION_PCT: return CompareUtils.compareDouble(node1.getSuspensionPct(), node2.getSuspensionPct());
		case COLUMN_NODES_DESCHEDULED_TOTAL: return CompareUtils.compareDouble(node1.getTotalDescheduledTimeCur(), node2.getTotalDescheduledTimeCur());
		case COLUMN_NODES_DESCHEDULED: return CompareUtils.compareDouble(node1.getDescheduledTimeCur(), node2.getDescheduledTimeCur());
		case COLUMN_NODES_DESCHEDULED_PCT: return CompareUtils.compareDouble(node1.getDescheduledPct(), node2.getDescheduledPct());
		case COLUMN_NODES_THREADNAME: return CompareUtils.compareString(node1.getThreadName(), node2.getThreadName());
		// The relative start time compares as a double, which matches its Decimal column format.
		case COLUMN_NODES_RELATIVE_START_TIME: return CompareUtils.compareDouble(node1.getRelativeEntryTime(), node2.getRelativeEntryTime());
		case COLUMN_NODES_LEVEL: return CompareUtils.compareInt(node1.getLevel(), node2.getLevel());
		case COLUMN_NODES_ENTRYHOPCOUNT: return CompareUtils.compareInt(node1.getEntryTagHopCount(), node2.getEntryTagHopCount());
		case COLUMN_NODES_EXITHOPCOUNT: return CompareUtils.compareInt(node1.getExitTagHopCount(), node2.getExitTagHopCount());
		}

		// The type column (0) has no case and lands here, as do unknown indexes, so every pair
		// counts as equal for them.
		return 0;
	}

	/**
	 * Builds seven TableColumnGroups and appends them to the caller's list in this order: main
	 * first, then the six time groups in the order of their column indexes.
	 */
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		// The main group takes every non-time column except the type icon column (0), and most of
		// them get a tooltip.
		TableColumnGroup grpMain = new TableColumnGroup("main", "Node Details");
		grpMain.addToList(columns.get(COLUMN_NODES_METHOD), "Method name including argument types.");
		grpMain.addToList(columns.get(COLUMN_NODES_CLASS), "Fully-qualified class name of this contributor method.");
		grpMain.addToList(columns.get(COLUMN_NODES_ARGUMENT), "Argument value of the method call if arguments have been captured.");
		grpMain.addToList(columns.get(COLUMN_NODES_RETURN), "Return value of this method call.");
		grpMain.addToList(columns.get(COLUMN_NODES_AGENT), "Name of the Agent instance which captured this method call.");
		grpMain.addToList(columns.get(COLUMN_NODES_API), "API identifier which is associated to the method call.");
		grpMain.addToList(columns.get(COLUMN_NODES_THREADNAME), "Name of the thread which was responsible for executing this method call.");
		// TextUtils.merge fills the {0} placeholder with "PurePath", giving "...start of the
		// enclosing PurePath and method entry."
		grpMain.addToList(columns.get(COLUMN_NODES_RELATIVE_START_TIME), TextUtils.merge("Time elapsed between the start of the enclosing {0} and method entry.", new Object[] {"PurePath"}));
		// The three debug-only columns join the main group with no tooltip.
		grpMain.addToList(columns.get(COLUMN_NODES_LEVEL));
		grpMain.addToList(columns.get(COLUMN_NODES_ENTRYHOPCOUNT));
		grpMain.addToList(columns.get(COLUMN_NODES_EXITHOPCOUNT));

		// These three sub-column captions apply to each time group added to timeValueGroup below,
		// matching each group's column order of total, own, then percent.
		String[] timeColumnNames = new String[] {"Total ", "Exec ", "%"};
		ValueGroup timeValueGroup = new ValueGroup("Time Details", timeColumnNames);

		// Each tooltip array holds exactly three entries, in the same total, own, percent order as
		// timeColumnNames and the group's columns. Reordering one of them without the others would
		// pair tooltips with the wrong columns.
		String[] tooltipsTime = new String[] {
			"Overall duration of the method call from method entry until method exit.",
			"Time needed for the execution of the method only.",
			TextUtils.merge("Percentage of execution time of this method call in relation to the total execution time of the {0}.", new Object[] {"PurePath"})
		};

		String[] tooltipsCpu = new String[] {
			"Total CPU time required for executing the method call from the method entry to the method exit.",
			"CPU time needed for the execution of the method only.",
			TextUtils.merge("Percentage of CPU execution time (ms) of this method call in relation to the total CPU execution time of the {0}.", new Object[] {"PurePath"})
		};

		String[] tooltipsSync = new String[] {
			TextUtils.merge("Time spent in the {0} waiting for monitors. Only instrumented methods are measured.", new Object[] {"PurePath"}),
			"Time the method spent on waiting for monitors.",
			TextUtils.merge("Percentage of synchronization time of this method call in relation to the total synchronization time of the {0}", new Object[] {"PurePath"})
		};

		String[] tooltipsWait = new String[] {
			TextUtils.merge("Time the methods in the {0} spent on waiting (e.g. for other threads).", new Object[] {"PurePath"}),
			"Time the method spent on waiting (e.g. for other threads).",
			TextUtils.merge("Percentage of waiting time of this method call in relation to the total waiting time of the {0}", new Object[] {"PurePath"})
		};

		String[] tooltipSuspension = new String[] {
			TextUtils.merge("Time the methods in the {0} spent in suspensions (e.g. for full garbage collection).", new Object[] {"PurePath"}),
			"Time the method spent in a suspension (e.g. for full garbage collection).",
			TextUtils.merge("Percentage of suspension time of this method call in relation to the total suspension time of the {0}", new Object[] {"PurePath"})
		};

		String[] tooltipsDescheduled = new String[] {
			TextUtils.merge("Time the methods in the {0} were suspended by the hypervisor.", new Object[] {"PurePath"}),
			"Time the method was suspended by the hypervisor.",
			TextUtils.merge("Percentage of virtualization time of this method call in relation to the total virtualization time of the {0}", new Object[] {"PurePath"})
		};

		// Each time group is built the same way: add the total, own and percent columns in index
		// order, then register the group with timeValueGroup under the same title, the unit "ms"
		// and its tooltip triple.
		TableColumnGroup grpExecDetails = new TableColumnGroup("Execution Time", "Execution Time Details");
		grpExecDetails.addToList(columns.get(COLUMN_NODES_TOTAL));
		grpExecDetails.addToList(columns.get(COLUMN_NODES_EXEC));
		grpExecDetails.addToList(columns.get(COLUMN_NODES_PCT));
		// The unit "ms" is also passed for this group, although its third column is a percentage.
		timeValueGroup.addValueColumns("Execution Time", "ms", tooltipsTime, grpExecDetails);

		TableColumnGroup grpCPUDetails = new TableColumnGroup("Execution CPU Time", "Execution CPU Time Details");
		grpCPUDetails.addToList(columns.get(COLUMN_NODES_CPU_TOTAL));
		grpCPUDetails.addToList(columns.get(COLUMN_NODES_CPU_EXEC));
		grpCPUDetails.addToList(columns.get(COLUMN_NODES_CPU_PCT));
		timeValueGroup.addValueColumns("Execution CPU Time", "ms", tooltipsCpu, grpCPUDetails);

		TableColumnGroup grpSyncDetails = new TableColumnGroup("Sync Time", "Sync Time Details");
		grpSyncDetails.addToList(columns.get(COLUMN_NODES_SYNC_TOTAL));
		grpSyncDetails.addToList(columns.get(COLUMN_NODES_SYNC));
		grpSyncDetails.addToList(columns.get(COLUMN_NODES_SYNC_PCT));
		timeValueGroup.addValueColumns("Sync Time", "ms", tooltipsSync, grpSyncDetails);

		TableColumnGroup grpWaitDetails = new TableColumnGroup("Wait Time", "Wait Time Details");
		grpWaitDetails.addToList(columns.get(COLUMN_NODES_WAIT_TOTAL));
		grpWaitDetails.addToList(columns.get(COLUMN_NODES_WAIT));
		grpWaitDetails.addToList(columns.get(COLUMN_NODES_WAIT_PCT));
		timeValueGroup.addValueColumns("Wait Time", "ms", tooltipsWait, grpWaitDetails);

		TableColumnGroup grpSuspensionDetails = new TableColumnGroup("Runtime Suspension Time", "Runtime Suspension Time Details");
		grpSuspensionDetails.addToList(columns.get(COLUMN_NODES_SUSPENSION_TOTAL));
		grpSuspensionDetails.addToList(columns.get(COLUMN_NODES_SUSPENSION));
		grpSuspensionDetails.addToList(columns.get(COLUMN_NODES_SUSPENSION_PCT));
		timeValueGroup.addValueColumns("Runtime Suspension Time", "ms", tooltipSuspension, grpSuspensionDetails);

		// The descheduled columns are grouped under "Virtualization Suspension Time", and their
		// tooltips describe suspension by the hypervisor.
		TableColumnGroup grpDescheduledDetails = new TableColumnGroup("Virtualization Suspension Time", "Virtualization Suspension Time Details");
		grpDescheduledDetails.addToList(columns.get(COLUMN_NODES_DESCHEDULED_TOTAL));
		grpDescheduledDetails.addToList(columns.get(COLUMN_NODES_DESCHEDULED));
		grpDescheduledDetails.addToList(columns.get(COLUMN_NODES_DESCHEDULED_PCT));
		timeValueGroup.addValueColumns("Virtualization Suspension Time", "ms", tooltipsDescheduled, grpDescheduledDetails);

		// Only the TableColumnGroups go into the caller's list. timeValueGroup itself is not
		// added; it is reachable only through the addValueColumns calls made on it.
		groups.add(grpMain);
		groups.add(grpExecDetails);
		groups.add(grpCPUDetails);
		groups.add(grpSyncDetails);
		groups.add(grpWaitDetails);
		groups.add(grpSuspensionDetails);
		groups.add(grpDescheduledDetails);
	}

	/**
	 * Only the type column carries an image, namely the image reference of the TableImage from
	 * resolveType. For the node that gives the type cell its value, the two always agree.
	 */
	@Override
	public ImageReference getImageReferenceForColumn(NodeInfo node, int column) {
		if (column == COLUMN_NODES_TYPE) {
			TableImage type = resolveType(node);
			return type.getImageReference();
		}

		// Every other column has no image.
		return null;
	}

	/**
	 * Get value of a specific column for a NodeInfo
	 *
	 * @param node Node to use
	 * @param column Index of column to use
	 * @return Value
	 */
	public static double getValueForHighlighting(NodeInfo node, int column) {
		// Returns the raw double value of one of the 18 time columns (7 to 24). It uses the same
		// getters as getValueForColumn but without boxing into Object.
		switch (column) {
		case COLUMN_NODES_TOTAL: return node.getTotalTimeCur();
		case COLUMN_NODES_EXEC: return node.getExecTimeCur();
		case COLUMN_NODES_PCT: return node.getExecPct();
		case COLUMN_NODES_CPU_TOTAL: return node.getTotalCPUTimeCur();
		case COLUMN_NODES_CPU_EXEC: return node.getExecCPUTimeCur();
		case COLUMN_NODES_CPU_PCT: return node.getExecCPUPct();
		case COLUMN_NODES_SYNC_TOTAL: return node.getTotalSyncTimeCur();
		case COLUMN_NODES_SYNC: return node.getSyncTimeCur();
		case COLUMN_NODES_SYNC_PCT: return node.getSyncPct();
		case COLUMN_NODES_WAIT_TOTAL: return node.getTotalWaitTimeCur();
		case COLUMN_NODES_WAIT: return node.getWaitTimeCur();
		case COLUMN_NODES_WAIT_PCT: return node.getWaitPct();
		case COLUMN_NODES_SUSPENSION_TOTAL: return node.getTotalSuspensionTimeCur();
		case COLUMN_NODES_SUSPENSION: return node.getSuspensionTimeCur();
		case COLUMN_NODES_SUSPENSION_PCT: return node.getSuspensionPct();
		case COLUMN_NODES_DESCHEDULED_TOTAL: return node.getTotalDescheduledTimeCur();
		case COLUMN_NODES_DESCHEDULED: return node.getDescheduledTimeCur();
		case COLUMN_NODES_DESCHEDULED_PCT: return node.getDescheduledPct();

		// Every other index returns -1. For example, COLUMN_NODES_CLASS (2) or COLUMN_NODES_LEVEL
		// (27) both give -1, so callers must not treat -1 as a real time value.
		default: return -1;
		}
	}
}
