/*
 * Supplies the column layout, cell values, icons and sort order for the PurePath execution tree
 * table, with one row per NodeInfo. The int constants are column positions. initializeColumns
 * creates the columns in that same order, and styleTableColumnComponents and createColumnGroups
 * look columns up by constant, so all three must stay aligned. getValueForColumn and compare each
 * switch over the same constants: the first produces a cell value and the second orders two nodes
 * for sorting. The untyped variants receive tree items, unwrap their NodeInfo and forward it to
 * the typed methods, adding the highlight arrow for the method column.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;

/**
 * Typed over NodeInfo, while the untyped hooks receive PureNodeTreeNode wrappers and pass on the
 * wrapped NodeInfo.
 */
public class PureTreeTableConfig extends TableConfiguration<NodeInfo> {
	// system property to indicate if full qualified names are used
	private static final String SYSTEM_PROPERTY_CLIENT_QUALIFIED = "com.dynatrace.diagnostics.client.qualified";
	/**
	 * Read once when the class loads, so changing the property later has no effect. The default
	 * "true" gives fully qualified names. Boolean.valueOf is true only for "true" in any letter
	 * case, so any other value, such as "yes" or "1", turns them off. The flag is passed to the
	 * method and class name lookups in getValueForColumn.
	 */
	private static final boolean FULLY_QUALIFIED_NAMES = Boolean.valueOf(System.getProperty(SYSTEM_PROPERTY_CLIENT_QUALIFIED, "true")).booleanValue();

	// column definitions
    public static final int COLUMN_NODES_METHOD                 = 0;
    public static final int COLUMN_NODES_CLASS                  = 1;
    public static final int COLUMN_NODES_ARGUMENT               = 2;
    public static final int COLUMN_NODES_RETURN                 = 3;
    public static final int COLUMN_NODES_AGENT                  = 4;
    public static final int COLUMN_NODES_API                    = 5;

    /**
     * Timing columns come in triples of total, exec-only and percentage, in that order;
     * createColumnGroups pairs each triple with three value types and three hints in the same
     * order.
     */
    public static final int COLUMN_NODES_TOTAL                  = 6;
    public static final int COLUMN_NODES_EXEC                   = 7;
    public static final int COLUMN_NODES_PCT                    = 8;

    public static final int COLUMN_NODES_CPU_TOTAL              = 9;
    public static final int COLUMN_NODES_CPU_EXEC               = 10;
    public static final int COLUMN_NODES_CPU_PCT                = 11;

    public static final int COLUMN_NODES_SYNC_TOTAL             = 12;
    public static final int COLUMN_NODES_SYNC                   = 13;
    public static final int COLUMN_NODES_SYNC_PCT               = 14;

    public static final int COLUMN_NODES_WAIT_TOTAL             = 15;
    public static final int COLUMN_NODES_WAIT                   = 16;
    public static final int COLUMN_NODES_WAIT_PCT               = 17;

    public static final int COLUMN_NODES_SUSPENSION_TOTAL       = 18;
    public static final int COLUMN_NODES_SUSPENSION             = 19;
    public static final int COLUMN_NODES_SUSPENSION_PCT         = 20;

    /**
     * The descheduled columns are titled "Virtualization" in initializeColumns and are described
     * as hypervisor suspension in the group hints.
     */
    public static final int COLUMN_NODES_DESCHEDULED_TOTAL      = 21;
    public static final int COLUMN_NODES_DESCHEDULED            = 22;
    public static final int COLUMN_NODES_DESCHEDULED_PCT        = 23;

    public static final int COLUMN_NODES_THREADNAME             = 24;
    public static final int COLUMN_NODES_RELATIVE_START_TIME    = 25;

    /**
     * Level and the two hop counts are flagged as debug columns in styleTableColumnComponents.
     */
    public static final int COLUMN_NODES_LEVEL                  = 26;
    public static final int COLUMN_NODES_ENTRYHOPCOUNT          = 27;
    public static final int COLUMN_NODES_EXITHOPCOUNT           = 28;
    /**
     * Has a column but no case in getValueForColumn or compare, so its cells always show "-" and
     * it never affects sort order.
     */
    public static final int COLUMN_NODES_STITCHINGINFO          = 29;
    
    // image shown for highlighted nodes
    private final static ImageReference NODE_IMAGE_HIGHLIGHT = BaseImageManager.instance().getImageReference("arrowright.gif");

    protected void initializeTable() {
        this.setTableParameters("PurePath Execution Tree",8);
    }

	@Override
	protected void styleTableColumnComponents() {
		// check if client is in debug mode
		boolean isDebugMode = ClientUtils.isDebugMode();
		// define if some columns should be visible or not
		columns.get(COLUMN_NODES_LEVEL).setDebug(true,!isDebugMode);
		columns.get(COLUMN_NODES_ENTRYHOPCOUNT).setDebug(true,!isDebugMode);
		columns.get(COLUMN_NODES_EXITHOPCOUNT).setDebug(true,!isDebugMode);
		// Flagged deprecated regardless of debug mode.
		columns.get(COLUMN_NODES_STITCHINGINFO).setDeprecated(true);
	}

    protected void initializeColumns() {
        // Text columns pass no ColumnAlign and so take setColumn's default alignment; the order of
        // these calls fixes each column's index.
        setColumn("Method"          ,230,ColumnFormat.None);
        setColumn("Class"           ,120,ColumnFormat.None);
        setColumn("Argument"        ,120,ColumnFormat.None);
        setColumn("Return"          ,120,ColumnFormat.None);
        setColumn("Agent"           ,120,ColumnFormat.None);
        setColumn("API"             , 80,ColumnFormat.None);

        // Timing columns are right-aligned decimals; getValueForColumn returns the node's numbers
        // as they are, and compare sorts them with compareDouble.
        setColumn("Total [ms]"       ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("Exec [ms]"        ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("Exec %"           , 80,ColumnAlign.Right,ColumnFormat.Decimal);

        setColumn("CPU Total [ms]"   ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("CPU Exec [ms]"    ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("CPU %"            , 80,ColumnAlign.Right,ColumnFormat.Decimal);

        setColumn("Sync Total [ms]"  ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("Sync [ms]"        ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("Sync %"           ,110,ColumnAlign.Right,ColumnFormat.Decimal);

        setColumn("Wait Total [ms]"  ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("Wait [ms]"        ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("Wait %"           ,110,ColumnAlign.Right,ColumnFormat.Decimal);

        setColumn("Suspension Total [ms]"  ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("Suspension [ms]"  ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("Suspension %"     ,110,ColumnAlign.Right,ColumnFormat.Decimal);

        // These three headers belong to the DESCHEDULED constants; the header text and the
        // constant names differ, so match them by position.
        setColumn("Virtualization Total [ms]"  ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("Virtualization [ms]"  ,110,ColumnAlign.Right,ColumnFormat.Decimal);
        setColumn("Virtualization %"     ,110,ColumnAlign.Right,ColumnFormat.Decimal);

        setColumn("Thread Name"     ,120,ColumnFormat.None);
        // Relative start time column, filled from getRelativeEntryTime.
        setColumn("Time [ms]"         ,70,ColumnAlign.Right,ColumnFormat.Decimal);

        // Level and hop counts are formatted as integers and sorted with compareInt.
        setColumn("Level"           , 70,ColumnAlign.Right,ColumnFormat.Integer);
        setColumn("Entry Hops"      , 70,ColumnAlign.Right,ColumnFormat.Integer);
        setColumn("Exit Hops"       , 70,ColumnAlign.Right,ColumnFormat.Integer);
        // Occupies index 29 but only ever receives "-" from getValueForColumn.
        setColumn("StitchingInfo"   , 70,ColumnAlign.Right,ColumnFormat.None);
	}

	/**
	 * A special method name replaces the regular one by its localized text; a special class name,
	 * when not null, replaces the regular name and ignores FULLY_QUALIFIED_NAMES. Index 29 and any
	 * index outside 0..28 fall through to "-".
	 */
	@Override @SuppressWarnings("deprecation")
	public Object getValueForColumn(NodeInfo node, int columnIndex) {
		// Each case returns the node's own getter result directly as the raw cell value; the
		// shared "-" after the switch covers every index not matched.
		switch (columnIndex) {
        case COLUMN_NODES_METHOD:           return Localizer.getLocalizedPurePathNodeMethodName(node, FULLY_QUALIFIED_NAMES);
        // Example: with a special class name set, that name is shown as is; without one, the name
        // comes from getClassName with the qualified-name flag.
        case COLUMN_NODES_CLASS:            return node.getSpecialClassName() == null ? node.getClassName(FULLY_QUALIFIED_NAMES) : node.getSpecialClassName();
        case COLUMN_NODES_ARGUMENT:         return node.getArgumentString();
        case COLUMN_NODES_RETURN:           return node.getReturnValueString();
        case COLUMN_NODES_AGENT:            return node.getAgentInstanceName();
        case COLUMN_NODES_API:              return node.getEncodedApisString();
        
        case COLUMN_NODES_TOTAL:            return node.getTotalTimeCur();
        case COLUMN_NODES_EXEC:             return node.getExecTimeCur();
        case COLUMN_NODES_PCT:              return node.getExecPct();

        case COLUMN_NODES_CPU_TOTAL:        return node.getTotalCPUTimeCur();
        case COLUMN_NODES_CPU_EXEC:         return node.getExecCPUTimeCur();
        case COLUMN_NODES_CPU_PCT:          return node.getExecCPUPct();

        case COLUMN_NODES_SYNC_TOTAL:       return node.getTotalSyncTimeCur();
        case COLUMN_NODES_SYNC:             return node.getSyncTimeCur();
        case COLUMN_NODES_SYNC_PCT:         return node.getSyncPct();

        case COLUMN_NODES_WAIT_TOTAL:       return node.getTotalWaitTimeCur();
        case COLUMN_NODES_WAIT:             return node.getWaitTimeCur();
        case COLUMN_NODES_WAIT_PCT:         return node.getWaitPct();

        case COLUMN_NODES_SUSPENSION_TOTAL: return node.getTotalSuspensionTimeCur();
        case COLUMN_NODES_SUSPENSION:       return node.getSuspensionTimeCur();
        case COLUMN_NODES_SUSPENSION_PCT:   return node.getSuspensionPct();

        case COLUMN_NODES_DESCHEDULED_TOTAL: return node.getTotalDescheduledTimeCur();
        case COLUMN_NODES_DESCHEDULED:      return node.getDescheduledTimeCur();
        case COLUMN_NODES_DESCHEDULED_PCT:  return node.getDescheduledPct();

        case COLUMN_NODES_THREADNAME:       return node.getThreadName();
        case COLUMN_NODES_RELATIVE_START_TIME: return node.getRelativeEntryTime();

        case COLUMN_NODES_LEVEL:            return node.getLevel();
        case COLUMN_NODES_ENTRYHOPCOUNT:    return node.getEntryTagHopCount();
        case COLUMN_NODES_EXITHOPCOUNT:     return node.getExitTagHopCount();

		}
		return "-";
	}

	@Override
	public Object getValueForColumnUntyped(Object item, int columnIndex) {
		// item must be a PureNodeTreeNode. Any other type throws ClassCastException, and a null
		// item throws NullPointerException when getNodeInfo is called.
		PureNodeTreeNode pureNodeTreeNode = (PureNodeTreeNode)item;
		return getValueForColumn(pureNodeTreeNode.getNodeInfo(), columnIndex);
	}

	/**
	 * item must be a PureNodeTreeNode, as for {@link #getValueForColumnUntyped(Object, int)}.
	 */
	@Override
	public String getTextForColumnUntyped(Object item, int columnIndex) {
		return getTextForColumn(((PureNodeTreeNode) item).getNodeInfo(), columnIndex);
	}

	/**
	 * Static and public, needing no table instance; it returns the TableImage that
	 * PureNodeApiImageResolver picks for the node.
	 */
	public static TableImage resolveType(NodeInfo node) {
		return PureNodeApiImageResolver.resolveImage(node);
	}

	@Override
    public ImageReference getImageReferenceForColumn(NodeInfo node, int columnIndex) {
		// Only the method column carries an icon, taken from the node's resolved TableImage; every
		// other column gets null.
		switch (columnIndex) {
	        case COLUMN_NODES_METHOD:
	            TableImage image = resolveType(node);
	            return image.getImageReference();
		}
		return null;
    }
	
	@Override
	public ImageReference getImageReferenceForColumnUntyped(Object item, int columnIndex) {
		PureNodeTreeNode pureNodeTreeNode = (PureNodeTreeNode)item;
		
		// Highlighting belongs to the tree item, not to NodeInfo, so it can only be checked here.
		// For a highlighted row, the arrow replaces the API icon in the method column. Other
		// columns fall through to the typed method, which returns null for them.
		if (columnIndex == COLUMN_NODES_METHOD && pureNodeTreeNode.isHighlighted()) {
			return NODE_IMAGE_HIGHLIGHT;
		}
		
		return getImageReferenceForColumn(pureNodeTreeNode.getNodeInfo(), columnIndex);
	}
	
	/**
	 * Returns the sign-based result of the CompareUtils helper chosen for the column, so ascending
	 * order follows the same getters the cells show.
	 */
	@Override
    public int compare(NodeInfo node1, NodeInfo node2, int columnIndex) {
        switch (columnIndex) {
        // Sorts on getMethodName and the no-argument getClassName, not on the Localizer text or
        // special class name shown in the cells, so for special nodes the sort order can differ
        // from the displayed text.
        case COLUMN_NODES_METHOD :          return CompareUtils.compareString(node1.getMethodName(), node2.getMethodName());
        case COLUMN_NODES_CLASS :           return CompareUtils.compareString(node1.getClassName(), node2.getClassName());
        case COLUMN_NODES_ARGUMENT :        return CompareUtils.compareString(node1.getArgumentString(), node2.getArgumentString());
        case COLUMN_NODES_RETURN :          return CompareUtils.compareString(node1.getReturnValueString(), node2.getReturnValueString());
        case COLUMN_NODES_AGENT :           return CompareUtils.compareString(node1.getAgentInstanceName(), node2.getAgentInstanceName());
        case COLUMN_NODES_API :             return CompareUtils.compareString(node1.getEncodedApisString(), node2.getEncodedApisString());
        
        // Timing and percentage columns compare numerically via compareDouble, matching their
        // Decimal column format.
        case COLUMN_NODES_TOTAL:            return CompareUtils.compareDouble(node1.getTotalTimeCur(), node2.getTotalTimeCur());
        case COLUMN_NODES_EXEC:             return CompareUtils.compareDouble(node1.getExecTimeCur(), node2.getExecTimeCur());
        case COLUMN_NODES_PCT:              return CompareUtils.compareDouble(node1.getExecPct(), node2.getExecPct());

        case COLUMN_NODES_CPU_TOTAL:        return CompareUtils.compareDouble(node1.getTotalCPUTimeCur(), node2.getTotalCPUTimeCur());
        case COLUMN_NODES_CPU_EXEC:         return CompareUtils.compareDouble(node1.getExecCPUTimeCur(), node2.getExecCPUTimeCur());
        case COLUMN_NODES_CPU_PCT:          return CompareUtils.compareDouble(node1.getExecCPUPct(), node2.getExecCPUPct());

        case COLUMN_NODES_SYNC_TOTAL:       return CompareUtils.compareDouble(node1.getTotalSyncTimeCur(), node2.getTotalSyncTimeCur());
        case COLUMN_NODES_SYNC:             return CompareUtils.compareDouble(node1.getSyncTimeCur(), node2.getSyncTimeCur());
        case COLUMN_NODES_SYNC_PCT:         return CompareUtils.compareDouble(node1.getSyncPct(), node2.getSyncPct());

        case COLUMN_NODES_WAIT_TOTAL:       return CompareUtils.compareDouble(node1.getTotalWaitTimeCur(), node2.getTotalWaitTimeCur());
        case COLUMN_NODES_WAIT:             return CompareUtils.compareDouble(node1.getWaitTimeCur(), node2.getWaitTimeCur());
        case COLUMN_NODES_WAIT_PCT:         return CompareUtils.compareDouble(node1.getWaitPct(), node2.getWaitPct());

        case COLUMN_NODES_SUSPENSION_TOTAL: return CompareUtils.compareDouble(node1.getTotalSuspensionTimeCur(), node2.getTotalSuspensionTimeCur());
        case COLUMN_NODES_SUSPENSION:       return CompareUtils.compareDouble(node1.getSuspensionTimeCur(), node2.getSuspensionTimeCur());
        case COLUMN_NODES_SUSPENSION_PCT:   return CompareUtils.compareDouble(node1.getSuspensionPct(), node2.getSuspensionPct());

        case COLUMN_NODES_DESCHEDULED_TOTAL: return CompareUtils.compareDouble(node1.getTotalDescheduledTimeCur(), node2.getTotalDescheduledTimeCur());
        case COLUMN_NODES_DESCHEDULED:      return CompareUtils.compareDouble(node1.getDescheduledTimeCur(), node2.getDescheduledTimeCur());
        case COLUMN_NODES_DESCHEDULED_PCT:  return CompareUtils.compareDouble(node1.getDescheduledPct(), node2.getDescheduledPct());

        case COLUMN_NODES_THREADNAME:       return CompareUtils.compareString(node1.getThreadName(), node2.getThreadName());
        // Relative start time also compares as a double.
        case COLUMN_NODES_RELATIVE_START_TIME: return CompareUtils.compareDouble(node1.getRelativeEntryTime(), node2.getRelativeEntryTime());

        // Level and hop counts compare as ints.
        case COLUMN_NODES_LEVEL :           return CompareUtils.compareInt(node1.getLevel(), node2.getLevel());
        case COLUMN_NODES_ENTRYHOPCOUNT :   return CompareUtils.compareInt(node1.getEntryTagHopCount(), node2.getEntryTagHopCount());
        case COLUMN_NODES_EXITHOPCOUNT :    return CompareUtils.compareInt(node1.getExitTagHopCount(), node2.getExitTagHopCount());
        }
        // Reached for column 29 and any unknown index; returning 0 makes every pair equal on that
        // column.
        return 0;
    }

    /**
     * Builds seven column groups: node details first, then one group per timing triple. The six
     * timing groups are also registered in a single ValueGroup, which shares the Total, Exec and %
     * value types across them.
     */
    protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
        TableColumnGroup groupMain = new TableColumnGroup("main","Node Details");
            // The second argument of addToList is the hint text for that column.
            groupMain.addToList(columns.get(COLUMN_NODES_METHOD),"Method name including argument types.");
            groupMain.addToList(columns.get(COLUMN_NODES_CLASS),"Fully-qualified class name of this contributor method.");
            groupMain.addToList(columns.get(COLUMN_NODES_ARGUMENT),"Argument value of the method call if arguments have been captured.");
            groupMain.addToList(columns.get(COLUMN_NODES_RETURN),"Return value of this method call.");
            groupMain.addToList(columns.get(COLUMN_NODES_AGENT),"Name of the Agent instance which captured this method call.");
            groupMain.addToList(columns.get(COLUMN_NODES_API),"API identifier which is associated to the method call.");
            groupMain.addToList(columns.get(COLUMN_NODES_THREADNAME),"Name of the thread which was responsible for executing this method call.");
            groupMain.addToList(columns.get(COLUMN_NODES_RELATIVE_START_TIME),TextUtils.merge("Time elapsed between the start of the enclosing {0} and method entry.", "PurePath"));
            // These three debug columns are added without a hint; StitchingInfo is not added to
            // any group.
            groupMain.addToList(columns.get(COLUMN_NODES_LEVEL));
            groupMain.addToList(columns.get(COLUMN_NODES_ENTRYHOPCOUNT));
            groupMain.addToList(columns.get(COLUMN_NODES_EXITHOPCOUNT));

        // Three labels, one per column of each timing group, in the same total, exec, percentage
        // order as the columns and the hint arrays; the trailing spaces in "Total " and "Exec "
        // are part of the labels.
        String[] valueTypes = new String[]{"Total ","Exec ","%"};
        ValueGroup timeValueGroup = new ValueGroup("Time Details",valueTypes);

            // Each hint array has exactly three entries matching valueTypes; TextUtils.merge fills
            // the {0} placeholder with "PurePath".
            String[] timeHints = new String[]{"Overall duration of the method call from method entry until method exit.","Time needed for the execution of the method only.",
            		TextUtils.merge("Percentage of execution time of this method call in relation to the total execution time of the {0}.", "PurePath")};
            String[] cpuHints = new String[]{"Total CPU time required for executing the method call from the method entry to the method exit.","CPU time needed for the execution of the method only.",
            		TextUtils.merge("Percentage of CPU execution time (ms) of this method call in relation to the total CPU execution time of the {0}.", "PurePath")};
            String[] syncHints = new String[]{TextUtils.merge("Time spent in the {0} waiting for monitors. Only instrumented methods are measured.", "PurePath"),
            		"Time the method spent on waiting for monitors.",
            		 TextUtils.merge("Percentage of synchronization time of this method call in relation to the total synchronization time of the {0}", "PurePath")};
            String[] waitHints = new String[]{TextUtils.merge("Time the methods in the {0} spent on waiting (e.g. for other threads).", "PurePath"),
            		 "Time the method spent on waiting (e.g. for other threads).",
            		 TextUtils.merge("Percentage of waiting time of this method call in relation to the total waiting time of the {0}", "PurePath")};
            String[] suspensionHints = new String[]{TextUtils.merge("Time the methods in the {0} spent in suspensions (e.g. for full garbage collection).", "PurePath"),
            		"Time the method spent in a suspension (e.g. for full garbage collection).",
            		TextUtils.merge("Percentage of suspension time of this method call in relation to the total suspension time of the {0}", "PurePath")};
            String[] descheduledHints = new String[]{TextUtils.merge("Time the methods in the {0} were suspended by the hypervisor.", "PurePath"),
            		"Time the method was suspended by the hypervisor.",
            		TextUtils.merge("Percentage of virtualization time of this method call in relation to the total virtualization time of the {0}", "PurePath")};

            // Each timing group is built from its three columns and then handed to timeValueGroup
            // with its title, the unit "ms" and its hints; the group title and the value-column
            // title are the same string.
            TableColumnGroup groupExecTime = new TableColumnGroup("Execution Time","Execution Time Details");
                groupExecTime.addToList(columns.get(COLUMN_NODES_TOTAL));
                groupExecTime.addToList(columns.get(COLUMN_NODES_EXEC));
                groupExecTime.addToList(columns.get(COLUMN_NODES_PCT));
            // The same pattern repeats below for CPU, sync, wait, runtime suspension and
            // virtualization time.
            timeValueGroup.addValueColumns("Execution Time","ms",timeHints,groupExecTime);

            TableColumnGroup groupCPUTime = new TableColumnGroup("Execution CPU Time","Execution CPU Time Details");
                groupCPUTime.addToList(columns.get(COLUMN_NODES_CPU_TOTAL));
                groupCPUTime.addToList(columns.get(COLUMN_NODES_CPU_EXEC));
                groupCPUTime.addToList(columns.get(COLUMN_NODES_CPU_PCT));
            timeValueGroup.addValueColumns("Execution CPU Time","ms",cpuHints,groupCPUTime);

            TableColumnGroup groupSyncTime = new TableColumnGroup("Sync Time","Sync Time Details");
                groupSyncTime.addToList(columns.get(COLUMN_NODES_SYNC_TOTAL));
                groupSyncTime.addToList(columns.get(COLUMN_NODES_SYNC));
                groupSyncTime.addToList(columns.get(COLUMN_NODES_SYNC_PCT));
            timeValueGroup.addValueColumns("Sync Time","ms",syncHints,groupSyncTime);

            TableColumnGroup groupWaitTime = new TableColumnGroup("Wait Time","Wait Time Details");
                groupWaitTime.addToList(columns.get(COLUMN_NODES_WAIT_TOTAL));
                groupWaitTime.addToList(columns.get(COLUMN_NODES_WAIT));
                groupWaitTime.addToList(columns.get(COLUMN_NODES_WAIT_PCT));
            timeValueGroup.addValueColumns("Wait Time","ms",waitHints,groupWaitTime);

            TableColumnGroup groupSuspensionTime = new TableColumnGroup("Runtime Suspension Time","Runtime Suspension Time Details");
                groupSuspensionTime.addToList(columns.get(COLUMN_NODES_SUSPENSION_TOTAL));
                groupSuspensionTime.addToList(columns.get(COLUMN_NODES_SUSPENSION));
                groupSuspensionTime.addToList(columns.get(COLUMN_NODES_SUSPENSION_PCT));
            timeValueGroup.addValueColumns("Runtime Suspension Time","ms",suspensionHints,groupSuspensionTime);

            TableColumnGroup groupDescheduledTime = new TableColumnGroup("Virtualization Suspension Time","Virtualization Suspension Time Details");
                groupDescheduledTime.addToList(columns.get(COLUMN_NODES_DESCHEDULED_TOTAL));
                groupDescheduledTime.addToList(columns.get(COLUMN_NODES_DESCHEDULED));
                groupDescheduledTime.addToList(columns.get(COLUMN_NODES_DESCHEDULED_PCT));
            timeValueGroup.addValueColumns("Virtualization Suspension Time","ms",descheduledHints,groupDescheduledTime);

        // Groups are appended in this order: node details, then execution, CPU, sync, wait,
        // runtime suspension and virtualization time.
        groups.add(groupMain);
        groups.add(groupExecTime);
        groups.add(groupCPUTime);
        groups.add(groupSyncTime);
        groups.add(groupWaitTime);
        groups.add(groupSuspensionTime);
        groups.add(groupDescheduledTime);
    }
}
