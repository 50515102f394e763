/*
 * Configures a fifteen-column table of synchronization records: it declares each column's header,
 * width, alignment, number format and key, sorts rows by any column, supplies cell values, and
 * gives the platform column an image and tooltip. It also arranges the columns into a main group
 * and two time groups. The integer constants are positions in this.columns, numbered in the order
 * initializeColumns declares the columns, so compare, getValueForColumn,
 * styleTableColumnComponents and createColumnGroups all depend on that order staying in step. Each
 * record holds three counters: the exec counter gives the call count, the sync counter gives the
 * block count and sync times, and the wait counter gives the wait count and wait times.
 */
package com.dynatrace.diagnostics.portlets.synchronization;

import com.dynatrace.diagnostics.core.analytics.SynchronizationRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.DiagnosticsTableConfiguration;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;

public class SynchronizationTableConfig extends DiagnosticsTableConfiguration<SynchronizationRecord> {
	
	/**
	 * Column indices run from 0 to 14 in declaration order, and only the platform index is public.
	 */
	public static final int COLUMN_PLATFORM = 0;
	//Method
	private static final int COLUMN_METHODNAME = 1;
	//Class
	private static final int COLUMN_CLASSNAME = 2;
	//Invocations
	private static final int COLUMN_CALLCOUNT = 3;
	//Blocking
	private static final int COLUMN_BLOCKCOUNT = 4;
	
	//Waiting
	private static final int COLUMN_WAITCOUNT = 5;
	
	/**
	 * Sync time columns 6 to 9 read sum, average, maximum and minimum from the record's sync
	 * counter, in that order.
	 */
	private static final int COLUMN_SYNC_TIME_SUM = 6;
	private static final int COLUMN_SYNC_TIME_AVG = 7;
	private static final int COLUMN_SYNC_TIME_MAX = 8;
	private static final int COLUMN_SYNC_TIME_MIN = 9;
		
	/**
	 * Wait time columns 10 to 13 follow the same sum, average, max, min order, but read the wait
	 * counter.
	 */
	private static final int COLUMN_WAIT_TIME_SUM = 10;
	private static final int COLUMN_WAIT_TIME_AVG = 11;
	private static final int COLUMN_WAIT_TIME_MAX = 12;
	private static final int COLUMN_WAIT_TIME_MIN = 13;
	
	/**
	 * Thread is the last index, but createColumnGroups lists it in the main group right after the
	 * class column.
	 */
	private static final int COLUMN_THREAD = 14;

	@Override
	protected void initializeTable() {
		this.setTableParameters("synchronization", 1);
	}

	@Override
	protected void styleTableColumnComponents() {
		// The platform column is declared with an empty title, so this supplies a readable header
		// name, and locking its size keeps the narrow image column at its 20-pixel width.
		this.columns.get(COLUMN_PLATFORM).setAlternativeHeaderText("Platform");
		this.columns.get(COLUMN_PLATFORM).setResizeable(false);
	}

	@Override
	protected void initializeColumns() {
		// The platform cell shows an image rather than text, so the column stays narrow and
		// untitled; this overload and the next two set no alignment.
		this.setColumn("", 20, TableColumnComponent.ColumnFormat.None, "platform");
		this.setColumn("Method", 80, TableColumnComponent.ColumnFormat.None, "method");
		this.setColumn("Class", 80, TableColumnComponent.ColumnFormat.None, "class");
		
		// Counts are right-aligned integers; the block count comes from the sync counter, not from
		// a separate blocking counter.
		this.setColumn("Call Count", 45, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "calls");
		this.setColumn("Block Count", 45, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "blockings");
		this.setColumn("Wait Count", 45, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "waitings");
		
		// Sync Times
		this.setColumn("Sync Sum [ms]", 
							80,
							TableColumnComponent.ColumnAlign.Right,
							TableColumnComponent.ColumnFormat.Decimal,
							"sync_sum");	
		this.setColumn("Sync Avg [ms]", 
						80,
						TableColumnComponent.ColumnAlign.Right,
						TableColumnComponent.ColumnFormat.Decimal,
						"sync_avg");
		this.setColumn("Sync Max [ms]", 
						80,
						TableColumnComponent.ColumnAlign.Right,
						TableColumnComponent.ColumnFormat.Decimal,
						"sync_max");
		this.setColumn("Sync Min [ms]", 
						80,
						TableColumnComponent.ColumnAlign.Right,
						TableColumnComponent.ColumnFormat.Decimal,
						"sync_min");
		
		// Wait Times
		this.setColumn("Wait Sum [ms]", 
							80,
							TableColumnComponent.ColumnAlign.Right,
							TableColumnComponent.ColumnFormat.Decimal,
							"wait_sum");		
		this.setColumn("Wait Avg [ms]", 
						80,
						TableColumnComponent.ColumnAlign.Right,
						TableColumnComponent.ColumnFormat.Decimal,
						"wait_avg");
		this.setColumn("Wait Max [ms]", 
						80,
						TableColumnComponent.ColumnAlign.Right,
						TableColumnComponent.ColumnFormat.Decimal,
						"wait_max");
		this.setColumn("Wait Min [ms]", 
						80,
						TableColumnComponent.ColumnAlign.Right,
						TableColumnComponent.ColumnFormat.Decimal,
						"wait_min");
		
		this.setColumn("Thread", 80, TableColumnComponent.ColumnFormat.None, "thread");
	}

	@Override
	public String getTableXmlTagName() {
		return "synchronizations";
	}

	@Override
	public String getRecordXmlTagName() {
		return "synchronization";
	}

	@Override
	public int compare(SynchronizationRecord e1, SynchronizationRecord e2, int columnIndex) {
		switch (columnIndex) {
		// Platform sorts on the numeric tech type, not on the resolved platform shown in the cell.
		case COLUMN_PLATFORM : return CompareUtils.compareInt(e1.getTechType(), e2.getTechType());  
		case COLUMN_METHODNAME : return CompareUtils.compareString(e1.getMethodName(), e2.getMethodName());
		case COLUMN_CLASSNAME : return CompareUtils.compareString(e1.getClassName(), e2.getClassName());
		// Call count sorts on the exec counter's count, so it can differ from the block and wait
		// counts on the same row.
		case COLUMN_CALLCOUNT : return CompareUtils.compareInt(e1.getCounterExecTime().getCount(), e2.getCounterExecTime().getCount());
		case COLUMN_BLOCKCOUNT : return CompareUtils.compareInt(e1.getCounterSyncTime().getCount(), e2.getCounterSyncTime().getCount());
		case COLUMN_WAITCOUNT : return CompareUtils.compareInt(e1.getCounterWaitTime().getCount(), e2.getCounterWaitTime().getCount());
		case COLUMN_SYNC_TIME_SUM : return CompareUtils.compareDouble(e1.getCounterSyncTime().getSum(), e2.getCounterSyncTime().getSum());
		case COLUMN_SYNC_TIME_AVG : return CompareUtils.compareDouble(e1.getCounterSyncTime().getAvg(), e2.getCounterSyncTime().getAvg());
		case COLUMN_SYNC_TIME_MAX : return CompareUtils.compareDouble(e1.getCounterSyncTime().getMax(), e2.getCounterSyncTime().getMax());
		case COLUMN_SYNC_TIME_MIN : return CompareUtils.compareDouble(e1.getCounterSyncTime().getMin(), e2.getCounterSyncTime().getMin());
	
		case COLUMN_WAIT_TIME_SUM : return CompareUtils.compareDouble(e1.getCounterWaitTime().getSum(), e2.getCounterWaitTime().getSum());
		case COLUMN_WAIT_TIME_AVG : return CompareUtils.compareDouble(e1.getCounterWaitTime().getAvg(), e2.getCounterWaitTime().getAvg());
		case COLUMN_WAIT_TIME_MAX : return CompareUtils.compareDouble(e1.getCounterWaitTime().getMax(), e2.getCounterWaitTime().getMax());
		case COLUMN_WAIT_TIME_MIN : return CompareUtils.compareDouble(e1.getCounterWaitTime().getMin(), e2.getCounterWaitTime().getMin());

		case COLUMN_THREAD : return CompareUtils.compareString(e1.getThreadName(), e2.getThreadName());

		// An unknown index compares as equal, so sorting on it leaves the row order to the sort
		// itself.
		default: 
			return 0;
		}
	}

	@Override
	public String getTableName() {
		return "Synchronization";
	}

	@Override
	public Object getValueForColumn(SynchronizationRecord obj, int columnIndex) {
		switch (columnIndex) {
			// The resolved platform object is returned as the cell value, and
			// getImageReferenceForColumn reuses it for the icon.
			case COLUMN_PLATFORM : return this.resolvePlatform(obj);
			case COLUMN_METHODNAME : return obj.getMethodName();
			case COLUMN_CLASSNAME : return obj.getClassName();
			case COLUMN_CALLCOUNT : return obj.getCounterExecTime().getCount();
			case COLUMN_BLOCKCOUNT : return obj.getCounterSyncTime().getCount();
			case COLUMN_WAITCOUNT : return obj.getCounterWaitTime().getCount();
			
			case COLUMN_SYNC_TIME_SUM : return obj.getCounterSyncTime().getSum();
			case COLUMN_SYNC_TIME_AVG : return obj.getCounterSyncTime().getAvg();
			case COLUMN_SYNC_TIME_MAX : return obj.getCounterSyncTime().getMax();
			case COLUMN_SYNC_TIME_MIN : return obj.getCounterSyncTime().getMin();
			
			case COLUMN_WAIT_TIME_SUM : return obj.getCounterWaitTime().getSum();
			case COLUMN_WAIT_TIME_AVG : return obj.getCounterWaitTime().getAvg();
			case COLUMN_WAIT_TIME_MAX : return obj.getCounterWaitTime().getMax();
			case COLUMN_WAIT_TIME_MIN : return obj.getCounterWaitTime().getMin();
			
			case COLUMN_THREAD: return obj.getThreadName();
			// An unknown index yields a placeholder string rather than null, so the cell still
			// shows text.
			default:
				return "unknown column";
		}
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// Casts with no check, so passing anything other than a SynchronizationRecord throws
		// ClassCastException.
		return getValueForColumn((SynchronizationRecord)obj, columnIndex);
	}
	

	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		// The main group holds the identifying columns and the three counts, and each column gets
		// its description text here.
		TableColumnGroup groupMain = new TableColumnGroup("main", "Synchronization Details");
		
		groupMain.addToList(this.columns.get(COLUMN_PLATFORM),"Platform this record was collected from.");
		groupMain.addToList(this.columns.get(COLUMN_METHODNAME), "Method in which the synchronization occurred.");
		groupMain.addToList(this.columns.get(COLUMN_CLASSNAME), "Class in which the method is defined.");
		
		groupMain.addToList(this.columns.get(COLUMN_THREAD)," The name of the thread in which this method was called.");
		
		groupMain.addToList(this.columns.get(COLUMN_CALLCOUNT),"Number of calls of this method.");
		groupMain.addToList(this.columns.get(COLUMN_BLOCKCOUNT),"Number of times, synchronized blocked execution of this method.");
		groupMain.addToList(this.columns.get(COLUMN_WAITCOUNT),"Number of times the thread that executes this method waits for other threads to be notified.");
		
		// These labels come in the same Avg, Min, Max, Sum order in which the columns are added to
		// each time group below.
		String[] values = {"Avg", "Min", "Max", "Sum"};
		ValueGroup timeValueGroup = new ValueGroup("Time Details", values);
		
		TableColumnGroup groupSyncTime = new TableColumnGroup("Sync Time", "Sync Time Details");
		groupSyncTime.addToList(this.columns.get(COLUMN_SYNC_TIME_AVG));
		groupSyncTime.addToList(this.columns.get(COLUMN_SYNC_TIME_MIN));
		groupSyncTime.addToList(this.columns.get(COLUMN_SYNC_TIME_MAX));
		groupSyncTime.addToList(this.columns.get(COLUMN_SYNC_TIME_SUM));
		// Registers the sync group under the shared labels with a millisecond unit; the wait group
		// is registered the same way below.
		timeValueGroup.addValueColumns("Sync Time", "ms", "Time the method spent on waiting for monitors.",groupSyncTime);
		
		
		TableColumnGroup groupWaitTime = new TableColumnGroup("Wait Time", "Wait Time Details");
		groupWaitTime.addToList(this.columns.get(COLUMN_WAIT_TIME_AVG));
		groupWaitTime.addToList(this.columns.get(COLUMN_WAIT_TIME_MIN));
		groupWaitTime.addToList(this.columns.get(COLUMN_WAIT_TIME_MAX));
		groupWaitTime.addToList(this.columns.get(COLUMN_WAIT_TIME_SUM));
		
		timeValueGroup.addValueColumns("Wait Time", "ms", "Time spent waiting.",groupWaitTime);

		// Groups are added in the order main, sync time, wait time.
		groups.add(groupMain);
		groups.add(groupSyncTime);
		groups.add(groupWaitTime);
	}
	@Override
	public ImageReference getImageReferenceForColumn(SynchronizationRecord obj, int columnIndex) {
		// Only the platform column has an image; every other column returns null.
		if (columnIndex == COLUMN_PLATFORM) {
			return this.resolvePlatform(obj).getImageReference();
		}
		return null;
	}
	
	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public String getTooltipTextForImage(SynchronizationRecord record, int index) {
		// For the platform column the tooltip comes from the one-argument overload; other columns
		// get null.
		if(index == COLUMN_PLATFORM)
			return getTooltipTextForImage(record);
		return null;
	}
}
