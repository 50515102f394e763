/*
 * Supplies the column layout, cell values, icons, sort order and highlight color for a thread
 * table whose rows may be tree nodes wrapping thread dumps, thread comparison results, single
 * threads or thread groups. The value, compare and icon entry points map the column index to a
 * Columns constant by ordinal, unwrap a tree node to its data where it is one, and dispatch on the
 * record type to a per-type helper. Several sort cases reuse the displayed cell value, so their
 * order follows the text the user sees. The selected thread and the dependency map are set from
 * outside through synchronized setters and read by getBackgroundColor to tint rows that belong to
 * the selected thread's dependency set.
 */
package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadGroupInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Configuration class for a thread table.
 */
public class ThreadDumpContentTableConfig extends TableConfiguration<Object> {
	
	/**
	 * Declaration order defines the column index: initializeColumns adds columns in values() order
	 * and every lookup uses ordinal(), so reordering or inserting constants shifts all indices at
	 * once.
	 */
	public static enum Columns {
		name("Name",120), 
		threadCount("Threads",30,ColumnAlign.Right,ColumnFormat.Integer), 
		group("Group",60), 
		cpuTime("CPU Time [ms]",105,ColumnAlign.Right,ColumnFormat.Decimal), 
		state("State",90), 
		waitingOn("Waiting On",100), 
		ownedBy("Owned By",70,ColumnAlign.Right,ColumnFormat.None), 
		ownedMonitors("Owned Monitors",30,ColumnAlign.Right,ColumnFormat.Integer), 
		priority("Priority",30,ColumnAlign.Right,ColumnFormat.Integer), 
		startTime("Start Time",80,ColumnAlign.Right,ColumnFormat.Date_ms), 
		threadId("Thread Id",70,ColumnAlign.Right,ColumnFormat.Integer);
		
		private int width;
		private String header;
		private ColumnAlign align;
		private ColumnFormat columnFormat;
		
		/**
		 * Two-argument constants get left alignment and no number format.
		 */
		private Columns(String header,int width) {
			this(header, width, ColumnAlign.Left, ColumnFormat.None);
		}
		
		private Columns(String header, int width, ColumnAlign align, ColumnFormat columnFormat) {
			this.header = header;
			this.width = width;
			this.align = align;
			this.columnFormat = columnFormat;
		}
		
		public int getWidth() {return width;};
		
		public ColumnFormat getColumnFormat() {return columnFormat;};
		
		public ColumnAlign getAlign() {return align;};
		
		public String getHeader() {return header;};
		
	};

	/**
	 * Up-arrow icon shown in the CPU time column when a comparison row's CPU time grew.
	 */
	private static final ImageReference positiveSlopeImage = BaseImageManager.instance().getImageReference("tri_up.gif"); //$NON-NLS-1$
	/**
	 * Both stay null until set; while either is null, getBackgroundColor adds no highlight.
	 */
	private ThreadInfo selectedThread = null;
	private Map<ThreadInfo, Set<ThreadInfo>> dependencyMap = null;
	/**
	 * Background used for rows in the selected thread's dependency set.
	 */
	private final static RgbColor color = new RgbColor(255, 200, 200);
	private final static String DEFAULT_VIEW_MODE = "No grouping"; //$NON-NLS-1$

	/** CTOR */
	public ThreadDumpContentTableConfig() {
		// viewMode is inherited from TableConfiguration and starts as the ungrouped mode.
		super();
		viewMode = DEFAULT_VIEW_MODE;
	}


	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#initializeTable()
	 */
	@Override
	protected void initializeTable() {
		// threadId is the last constant, so its ordinal is 10.
		setTableParameters("Threads", Columns.threadId.ordinal()); //$NON-NLS-1$
	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#initializeColumns()
	 */
	@Override
	protected void initializeColumns() {
		// Adding in enum order keeps each column's index equal to its constant's ordinal.
		for(Columns column:Columns.values()) {
			setColumn(column.getHeader(), column.getWidth(), column.getAlign(), column.getColumnFormat());
		}
		// Column 0 is name, so the table initially sorts by name in the Down direction.
		getColumnAt(0).setSortDirection(SortDirection.Down);
	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#getValueForColumn(Object, int)
	 */
	@Override
	public Object getValueForColumn(Object record, int columnIndex) {
		// An index outside the enum throws ArrayIndexOutOfBoundsException.
		Columns column = Columns.values()[columnIndex];
		TreeNodeInterface node = null;
		// Tree rows are unwrapped so the type checks below look at the node's data.
		if(record instanceof TreeNodeInterface) {
			node = (TreeNodeInterface)record;
			record = node.getData();
		}
		// The node type is tested before the data type, so a dump node's own name wins over its
		// data; the other branches are tried in order and the first matching type decides.
		if(node != null && node instanceof ThreadDumpTreeNode) {
			return getThreadDumpValue((ThreadDumpTreeNode)node, column);
		} else if (record instanceof ThreadCompareInfo) {
			return getThreadCompareValue((ThreadCompareInfo)record, column);
		} else if (record instanceof ThreadInfo) {
			return getThreadValue((ThreadInfo)record, column);
		} else if (record instanceof ThreadGroupInfo) {
			return getThreadGroupValue((ThreadGroupInfo)record, column);
		}
		// Any other record type yields this fixed text in every column.
		return "unknown colum"; //$NON-NLS-1$
	}

	/** Returns the case according to {@link Columns}*/
	private Object getThreadDumpValue(ThreadDumpTreeNode dump, Columns column) {
		switch(column) {
		case name:
			return dump.getName();
		default:
			// A dump node's data must be a ThreadInfo; anything else throws ClassCastException.
			return getThreadValue((ThreadInfo)dump.getData(), column);
		}
	}
	
	/** Returns the case according to {@link Columns}*/
	private Object getThreadCompareValue(ThreadCompareInfo thread, Columns column) {
		switch(column) {
		case name:
			// Appends the dump map size, e.g. "main (3)" when three dumps are mapped.
			return thread.getName()+" ("+thread.getDumpMap().size()+")"; //$NON-NLS-1$ //$NON-NLS-2$
		case cpuTime:
			// Shows the delta, then the max CPU time divided by one million in parentheses; a max
			// of 250,000,000 with a delta of 12.5 gives "12.5 (250)".
			return VirtualTableComponent.FORMAT_DECIMAL.format(thread.getCpuTimeDeltaMS(),true) +
			" ("+VirtualTableComponent.FORMAT_DECIMAL.format(thread.getMaxCpuTime()/1000000.0,true)+")";  //$NON-NLS-1$//$NON-NLS-2$
		default:
			// Comparison rows leave every other column blank.
			return ""; //$NON-NLS-1$
		}
	}

	/** Returns the case according to {@link Columns}*/
	private Object getThreadValue(ThreadInfo thread, Columns column) {
		ThreadMonitorInfo monitor;
		switch(column) {
		case name:
			return thread.getName();
		case cpuTime:
			return thread.getCpuTimeMS();
		case threadId:
			return thread.getThreadId();
		case group:
			return thread.getGroupName();
		case startTime:
			// Wrapped in a Date so the Date_ms column format applies.
			return new Date(thread.getStartTime());
		case priority:
			return thread.getPriority();
		case state:
			return thread.getStringState();
		case threadCount:
			// A single thread has no count, so a dash stands in the Threads column.
			return "-"; //$NON-NLS-1$
		case waitingOn:
			monitor = thread.getContendedMonitor(); 
			if (monitor != null) {
				return monitor.toString();
			} else {
				return "-"; //$NON-NLS-1$
			}
		case ownedBy:
			// Returns a dash without a contended monitor, "No Owner" if the monitor is unowned,
			// "not available" when the owner id is 0, otherwise the id as an Integer; the mixed
			// types are why compareThread sorts this column by text.
			monitor = thread.getContendedMonitor(); 
			if (monitor != null) {
				if (!monitor.isOwned()){
					return "No Owner"; //$NON-NLS-1$
				}
				int id = monitor.getOwnerThreadId();
				if (id == 0) {
					return "not available"; //$NON-NLS-1$
				} else {
					return monitor.getOwnerThreadId();
				}
			} else {
				return "-"; //$NON-NLS-1$
			}
		case ownedMonitors:
			// Zero is shown as -1, while sorting uses the raw count.
			return thread.getOwnedMonitorCount()==0?-1:thread.getOwnedMonitorCount();
		default:
			return ""; //$NON-NLS-1$
		}
	}

	/** Returns the case according to {@link Columns}*/
	private Object getThreadGroupValue(ThreadGroupInfo group, Columns column) {
		switch(column) {
		case name:
			return group.getName();
		case cpuTime:
			// Comparison groups other than thread-state and monitor-usage show growth over the
			// minimum and the total, e.g. 300 ms with a 120 ms minimum gives "180 (300)".
			if (group.isComparison()) {
				if (group.getGroupType() != ThreadGroupInfo.GroupType.threadState && group.getGroupType() != ThreadGroupInfo.GroupType.monitorUsage) {
					return VirtualTableComponent.FORMAT_DECIMAL.format(group.getCpuTimeMS()-group.getMinCpuTimeMS(),true) +
					" ("+VirtualTableComponent.FORMAT_DECIMAL.format(group.getCpuTimeMS(),true)+")";  //$NON-NLS-1$//$NON-NLS-2$
				} else {
					return ""; //$NON-NLS-1$
				}
			} else {
				// Outside comparison, class and method groups show no CPU time.
				if (group.getGroupType() == ThreadGroupInfo.GroupType.classes || group.getGroupType() == ThreadGroupInfo.GroupType.methods) {
					return ""; //$NON-NLS-1$
				} else {
					return group.getCpuTimeMS();
				}
			}
		case threadId:
			return ""; //$NON-NLS-1$
		case threadCount:
			return group.getThreadCount();
		case waitingOn:
			// Builds e.g. "2 blocked ,3 waiting" from 2 blocked and 3 waiting threads; with
			// neither count above zero the text is empty.
			if (group.getGroupType() == ThreadGroupInfo.GroupType.monitorUsage){
				String usage = ""; //$NON-NLS-1$
				if (group.getBlockedThreads() > 0) {
					usage += group.getBlockedThreads() + " blocked"; //$NON-NLS-1$
				}
				if (group.getWaitingThreads() > 0) {
					usage += usage.length()==0?""  //$NON-NLS-1$
							:" ,"; //$NON-NLS-1$
					usage += group.getWaitingThreads() + " waiting"; //$NON-NLS-1$
				}
				return usage;
			}
			return ""; //$NON-NLS-1$
		case ownedBy:
			// The owner appears only for non-comparison monitor-usage groups that ask to show it;
			// an unowned monitor shows "No Owner".
			if (group.getGroupType() == ThreadGroupInfo.GroupType.monitorUsage && !group.isComparison()){
				return group.isShowOwner() ? (group.isOwned() ? group.getOwnerThreadId() : "No Owner") : "";
			} else {
			    return ""; //$NON-NLS-1$
			}
		case ownedMonitors:
			// Comparison groups leave the count blank; otherwise zero is shown as -1 like single
			// threads.
			if (group.isComparison())
				return ""; //$NON-NLS-1$
			else
				return group.getOwnedMonitorCount()==0?-1:group.getOwnedMonitorCount();
		default:
			return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#getImageReferenceForColumn(Object, int)
	 */
	@Override
	public ImageReference getImageReferenceForColumn(Object obj, int columnIndex) {
		// Unlike getValueForColumn, every row must be a TreeNodeInterface here; other objects fail
		// the cast.
		Columns column = Columns.values()[columnIndex];
		TreeNodeInterface node = (TreeNodeInterface)obj;
		obj = node.getData();
		switch(column) {
		case name:
			// A node without its own image falls through to return no icon.
			if(node.getImage() != null)
				return node.getImage();
			break;
		case cpuTime:
			// Only a positive delta gets the arrow; zero or a drop shows none.
			if (obj instanceof ThreadCompareInfo) {
				ThreadCompareInfo info = (ThreadCompareInfo)obj;
				if (info.getCpuTimeDelta()>0)
					return positiveSlopeImage;
			} else if (obj instanceof ThreadGroupInfo) {
				ThreadGroupInfo info = (ThreadGroupInfo)obj;
				// Groups get the arrow only in comparison mode, only for thread-group grouping,
				// and only when CPU time exceeds the group minimum.
				if (info.isComparison() && info.getGroupType() == ThreadGroupInfo.GroupType.threadGroup && info.getCpuTime() > info.getMinCpuTime() )
					return positiveSlopeImage;
			}
			break;
		}
		// Null means the cell has no icon.
		return null;
	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#getValueForColumnUntyped(Object, int)
	 */
	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// Untyped access goes through the same type dispatch as typed access.
		return getValueForColumn(obj, columnIndex);
	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#compare(java.lang.Object, java.lang.Object, int)
	 */
	@Override
	public int compare(Object o1, Object o2, int columnIndex) {
		// Null rows and rows of different classes tie, so mixed row kinds keep their relative
		// order.
		if(o1 == null || o2 == null)
			return 0;
		if(o1.getClass() != o2.getClass()) 
			return 0;
		TreeNodeInterface node1 = null;
		TreeNodeInterface node2 = null;
		if(o1 instanceof TreeNodeInterface) {
			node1 = (TreeNodeInterface)o1;
			node2 = (TreeNodeInterface)o2;
			o1 = node1.getData();
			o2 = node2.getData();
		}
		Columns column = Columns.values()[columnIndex];
		// Both objects share a class, so checking node1 alone also covers node2.
		if(node1 != null && node1 instanceof ThreadDumpTreeNode) {
			return compareThreadDump((ThreadDumpTreeNode)node1, (ThreadDumpTreeNode)node2, column);
		} else if (o1 instanceof ThreadCompareInfo) {
			return compareThreadCompare((ThreadCompareInfo)o1, (ThreadCompareInfo)o2, column);
		} else if (o1 instanceof ThreadInfo) {
			return compareThread((ThreadInfo)o1, (ThreadInfo)o2, column);
		} else if (o1 instanceof ThreadGroupInfo) {
			return compareThreadGroup((ThreadGroupInfo)o1, (ThreadGroupInfo)o2, column);
		} else {
			return 0;
		}
	}

	/** Returns the case according to {@link Columns}*/
	private int compareThreadDump(ThreadDumpTreeNode n1, ThreadDumpTreeNode n2, Columns column) {
		switch(column) {
		case name:
			return CompareUtils.compareString(n1.getName(), n2.getName());
		default:
			// Columns other than name compare the wrapped ThreadInfo data.
			return compareThread((ThreadInfo)n1.getData(), (ThreadInfo)n2.getData(), column);
		}
	}	
	
	/** Returns the case according to {@link Columns}*/
	private int compareThreadCompare(ThreadCompareInfo c1, ThreadCompareInfo c2, Columns column) {
		int result;
		switch(column) {
		case name:
			return CompareUtils.compareString(c1.getName(), c2.getName());
		case cpuTime:
			// Equal deltas fall back to the raw max CPU time as tie-breaker.
			result = CompareUtils.compareDouble(c1.getCpuTimeDeltaMS(), c2.getCpuTimeDeltaMS());
			if (result == 0){
				result = CompareUtils.compareLong(c1.getMaxCpuTime(), c2.getMaxCpuTime());
			}
			return result;
		default:
			return 0;
		}
	}	
	
	/** Returns the case according to {@link Columns}*/
	private int compareThread(ThreadInfo t1, ThreadInfo t2, Columns column) {
		switch(column) {
		case name:
			return CompareUtils.compareString(t1.getName(), t2.getName());
		case cpuTime:
			// Sorts on the raw CPU time, not the millisecond value shown.
			return CompareUtils.compareLong(t1.getCpuTime(), t2.getCpuTime());
		case threadId:
			return CompareUtils.compareInt(t1.getThreadId(), t2.getThreadId());
		case group:
			return CompareUtils.compareString(t1.getGroupName(), t2.getGroupName());
		case startTime:
			return CompareUtils.compareLong(t1.getStartTime(), t2.getStartTime());
		case priority:
			return CompareUtils.compareInt(t1.getPriority(), t2.getPriority());
		case state:
			// Sorts by the numeric state code, not the displayed state text.
			return CompareUtils.compareInt(t1.getState(), t2.getState());
		case waitingOn:
			// A bare ThreadInfo routes getValueForColumn to getThreadValue, whose waitingOn case
			// always returns a String, so the cast holds.
			return CompareUtils.compareString((String)getValueForColumn(t1, Columns.waitingOn.ordinal()),(String)getValueForColumn(t2, Columns.waitingOn.ordinal()));
		case ownedBy:
			// the owner column may hold a thread id, so compare its text form
			return CompareUtils.compareString(String.valueOf(getValueForColumn(t1, Columns.ownedBy.ordinal())),String.valueOf(getValueForColumn(t2, Columns.ownedBy.ordinal())));
		case ownedMonitors:
			// Uses the raw count, so threads with no monitors sort below those with one even
			// though their cell shows -1.
			return CompareUtils.compareInt(t1.getOwnedMonitorCount(), t2.getOwnedMonitorCount());
		default:
			return 0;
		}
	}
	
	/** Returns the case according to {@link Columns}*/
	private int compareThreadGroup(ThreadGroupInfo g1, ThreadGroupInfo g2, Columns column) {
		int result;
		switch(column) {
		case name:
			// Name sorts on the group's display name through the shared dispatch.
			return CompareUtils.compareString((String)getValueForColumn(g1, Columns.name.ordinal()), 
					(String)getValueForColumn(g2, Columns.name.ordinal()));
		case cpuTime:
			if (g1.isComparison() && g2.isComparison()) {
				// When both are comparisons, thread-state groups and pairs of monitor-usage groups
				// tie; other pairs sort by growth over the minimum, then by total CPU time.
				if (g1.getGroupType() == ThreadGroupInfo.GroupType.threadState || (g1.getGroupType() == ThreadGroupInfo.GroupType.monitorUsage && g1.getGroupType() == g2.getGroupType())) {
					return 0;
				} else {
					result = CompareUtils.compareDouble(g1.getCpuTimeMS()-g1.getMinCpuTimeMS(), (g2.getCpuTimeMS()-g2.getMinCpuTimeMS()));
					if (result == 0){
						result = CompareUtils.compareDouble(g1.getCpuTimeMS(), g2.getCpuTimeMS());
					}
					return result;
				}
			} else {
				// If either group is not a comparison, only total CPU time decides.
				return CompareUtils.compareDouble(g1.getCpuTimeMS(), g2.getCpuTimeMS());
			}
		case threadCount:
			return CompareUtils.compareInt(g1.getThreadCount(), g2.getThreadCount());
		case waitingOn:
			// Sorts by the built usage text, so "2 blocked" sorts before "3 waiting"
			// alphabetically.
			return CompareUtils.compareString((String)getValueForColumn(g1, Columns.waitingOn.ordinal()),(String)getValueForColumn(g2, Columns.waitingOn.ordinal()));
		case ownedBy:
			// the owner column may hold a thread id, so compare its text form
			return CompareUtils.compareString(String.valueOf(getValueForColumn(g1, Columns.ownedBy.ordinal())),String.valueOf(getValueForColumn(g2, Columns.ownedBy.ordinal())));
		case ownedMonitors:
			// Raw count again, independent of the -1 display.
			return CompareUtils.compareInt(g1.getOwnedMonitorCount(), g2.getOwnedMonitorCount());
		default:
			return 0;
		}
	}	

	@Override
	public String getTableName() {
		return "Threads"; //$NON-NLS-1$
	}

	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		// columns is indexed by ordinal, so each lookup matches the column added for that constant
		// in initializeColumns.
		TableColumnGroup groupMain = new TableColumnGroup("main", "Thread Details"); //$NON-NLS-1$ //$NON-NLS-2$
		groupMain.addToList(columns.get(Columns.name.ordinal()), "Name of the thread."); //$NON-NLS-1$
		groupMain.addToList(columns.get(Columns.group.ordinal()), "Name of the thread group to which the thread belongs to."); //$NON-NLS-1$
		groupMain.addToList(columns.get(Columns.state.ordinal()), "Current state of the thread."); //$NON-NLS-1$
		groupMain.addToList(columns.get(Columns.ownedBy.ordinal()), "Owner of the monitor this thread is waiting on."); //$NON-NLS-1$
		groupMain.addToList(columns.get(Columns.waitingOn.ordinal()), "Monitor the thread is waiting on."); //$NON-NLS-1$
		groupMain.addToList(columns.get(Columns.cpuTime.ordinal()), "Time the thread used the CPU. (Java 5 and higher)."); //$NON-NLS-1$
		groupMain.addToList(columns.get(Columns.threadId.ordinal()), "Identity hash code of the thread."); //$NON-NLS-1$
		groupMain.addToList(columns.get(Columns.ownedMonitors.ordinal()), "Number of monitors this thread owns."); //$NON-NLS-1$
		groupMain.addToList(columns.get(Columns.priority.ordinal()), "Priority of the thread."); //$NON-NLS-1$
		groupMain.addToList(columns.get(Columns.threadCount.ordinal()), "Number of threads."); //$NON-NLS-1$
		groupMain.addToList(columns.get(Columns.startTime.ordinal()), "Time when the thread was started."); //$NON-NLS-1$
		groups.add(groupMain);
	}
	
	@Override
	public RgbColor getBackgroundColor(Object obj, int columnIndex) {
		// A row is tinted only when the selected thread maps to a non-empty set in the dependency
		// map and that set contains the row object itself.
		if (selectedThread != null && dependencyMap != null && dependencyMap.get(selectedThread) != null &&
				!dependencyMap.get(selectedThread).isEmpty() && dependencyMap.get(selectedThread).contains(obj)) {
			return color;
		}
		// Rows outside the dependency set keep the inherited background.
		return super.getBackgroundColor(obj, columnIndex);
	}
	
	/**
	 * Sets the current selected Thread
	 * @param selectedThread
	 */
	public synchronized void setSelectedThread(ThreadInfo selectedThread) {
		// Takes effect on the next color lookup; pass null to clear the highlight.
		this.selectedThread = selectedThread;
	}

	/**
	 * @return current selected thread
	 */
	public synchronized ThreadInfo getSelectedThread() {
		return selectedThread;
	}

	/**
	 * Set the Thread dependency map
	 * @param map
	 */
	public synchronized void setDependencyMap(
			Map<ThreadInfo, Set<ThreadInfo>> map) {
		// Stores the given map itself; null turns the highlight off.
		dependencyMap = map;
	}
	
}
