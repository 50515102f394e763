/*
 * Defines the four-column layout of the root path table and supplies its cell values, icons and
 * sort order. Cells can come from reload placeholder nodes, from DumpClassObjectTreeNode wrappers
 * or from bare dump records. getValueForColumnUntyped unwraps them and passes the record to a
 * class or object value method. The compare overloads give the per-column ordering that
 * MemoryDumpRootPathSorter relies on. The column index constants must stay in the order the
 * columns are added in initializeColumns.
 */
package com.dynatrace.diagnostics.portlets.memory.rootPath;

import com.dynatrace.diagnostics.portlets.memory.DumpClassComparisonRecord;
import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.ReloadingTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;

public class MemoryDumpRootPathTableConfig extends TableConfiguration<DumpRecordInfo> {

	//columns
	private static final int COLUMN_CLASS = 0;
	/**
	 * Indices are offsets from COLUMN_CLASS, giving 0 for the instance name, 1 for shallow size, 2
	 * for dynamic size and 3 for simulated GC size.
	 */
	private static final int COLUMN_SHALLOW_SIZE = COLUMN_CLASS + 1;
	private static final int COLUMN_DYNAMIC_SIZE =  COLUMN_CLASS + 2;
	private static final int COLUMN_GC_SIZE = COLUMN_CLASS + 3;
	public static final String MEMENTO_TYPE_ID = "rootpathtableconfig";
	
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}


	protected void initializeTable() {
		setTableParameters("Memory Dump Content", 0);
	}

	protected void initializeColumns() {
			// Columns are registered in index order, so this sequence must match the COLUMN_
			// constants; the instance column starts sorted up.
			setColumn("Instance", 400, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up);
			setColumn("Shallow Size", 80, TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Bytes);
			setColumn("Dynamic Size", 80, TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Bytes);
			setColumn("Simulated GC Size", 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Bytes);
	}
	
	public Object getValueForColumnForObjects(DumpObjectInfo dumpObjectInfo,String nodeName, int columnIndex) {
		switch(columnIndex) {
		case COLUMN_CLASS:
			return nodeName;
		case COLUMN_SHALLOW_SIZE:
			return dumpObjectInfo.getShallowSize();
		case COLUMN_DYNAMIC_SIZE:
			return dumpObjectInfo.getDynamicSize();
		case COLUMN_GC_SIZE:
			return dumpObjectInfo.getGCSize();
		default:
			// An index outside 0 to 3 yields this text as the cell value instead of failing.
			return "unknown column";
		}	
	}

	public Object getValueForColumnForClasses(DumpClassInfo dumpClassInfo,String nodeName, int columnIndex) {
		switch(columnIndex) {
		case COLUMN_CLASS:
			return resolveClassName(dumpClassInfo, nodeName);
		case COLUMN_SHALLOW_SIZE:
			return dumpClassInfo.getShallowSize();
		case COLUMN_DYNAMIC_SIZE:
			return dumpClassInfo.getDynamicSize();
		case COLUMN_GC_SIZE:
			return dumpClassInfo.getGCSize();
		default:
			return "unknown column";
		}	
	}

	/**
	 * Returns the node name unchanged; the class record is not consulted.
	 */
	private String resolveClassName(DumpClassInfo dumpClassInfo, String nodeName) {
		Object className = nodeName;
		return (String)className;
	}
	
	private String resolveComparedInstances(DumpClassCompareInfo dumpClassCompareInfo) {
		double slope = dumpClassCompareInfo.getInstanceSlope();
		String formatedSlope = VirtualTableComponent.FORMAT_DECIMAL.format(slope, true);
		return formatedSlope +" (" + dumpClassCompareInfo.getInstanceCount() + ")";
	}
	
	@Override
	public Object getValueForColumn(DumpRecordInfo dumpRecordInfo, int columnIndex) {
		return getValueForColumnUntyped(dumpRecordInfo,columnIndex);
	}

	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		
		// An exact class check, so subclasses of ReloadingTreeNode go down the record path;
		// placeholder rows show their name in the first column and blank text elsewhere.
		if(obj.getClass() == ReloadingTreeNode.class) {
			if(columnIndex == COLUMN_CLASS) {
				return ((ReloadingTreeNode)obj).getName();
			} else {
				return "";
			}
		}

		DumpRecordInfo dumpRecordInfo;
		// Stays null for bare records, which makes the branches below build a display name from
		// the record itself.
		String nodeName = null;
		if(obj instanceof DumpClassObjectTreeNode) {
			DumpClassObjectTreeNode classObjectTreeNode = (DumpClassObjectTreeNode)obj;
			dumpRecordInfo = classObjectTreeNode.getDumpRecordInfo();
			nodeName = ((DumpClassObjectTreeNode)obj).getName();
		} else {
			dumpRecordInfo = (DumpRecordInfo)obj;
		}

		// Only a record of exactly DumpObjectInfo is treated as an object; every other record is
		// cast to DumpClassInfo. Without a node name, an object shows as its class name, '@' and
		// its object id, so class Foo with id 42 gives Foo@42.
		if(dumpRecordInfo.getClass() == DumpObjectInfo.class) {
			return getValueForColumnForObjects((DumpObjectInfo)dumpRecordInfo,nodeName != null ? nodeName : ((DumpObjectInfo)dumpRecordInfo).getClassName() +"@"+((DumpObjectInfo)dumpRecordInfo).getObjectID(), columnIndex);
		} else {
			return getValueForColumnForClasses((DumpClassInfo)dumpRecordInfo,nodeName != null ? nodeName :((DumpClassInfo)dumpRecordInfo).getClassName(), columnIndex);
		}
	}

	@Override
	public ImageReference getImageReferenceForColumnUntyped(Object obj, int columnIndex) {
		
		// Wrapper nodes get their own image in the first column, and other tree nodes are handled
		// by the general check below; no column but the first gets an icon.
		if(obj.getClass() == DumpClassObjectTreeNode.class) {
			DumpClassObjectTreeNode classObjectTreeNode = (DumpClassObjectTreeNode)obj;
			if(columnIndex == COLUMN_CLASS) {
				return classObjectTreeNode.getImage();
			}
		}

		if(columnIndex == COLUMN_CLASS) {
			if(obj instanceof TreeNodeInterface) {
				return ((TreeNodeInterface)obj).getImage();
			}
		}

		return null;
	}




	public int compare(DumpObjectInfo dumpObjectInfo1,
			DumpObjectInfo dumpObjectInfo2, int columnIndex) {

		switch(columnIndex)
		{
			// The instance column orders objects by object id, not by the displayed name.
			case COLUMN_CLASS:
				return CompareUtils.compareInt(dumpObjectInfo1.getObjectID(), dumpObjectInfo2.getObjectID());
			case COLUMN_SHALLOW_SIZE:
				return CompareUtils.compareLong(dumpObjectInfo1.getShallowSize(), dumpObjectInfo2.getShallowSize());
			case COLUMN_DYNAMIC_SIZE:
				return CompareUtils.compareLong(dumpObjectInfo1.getDynamicSize(), dumpObjectInfo2.getDynamicSize());
			case COLUMN_GC_SIZE:
				return CompareUtils.compareLong(dumpObjectInfo1.getGCSize(), dumpObjectInfo2.getGCSize());
			default:
				return 0;
		}
	}

	public int compare(DumpClassInfo e1,
			DumpClassInfo e2, int columnIndex) {

		switch(columnIndex)
		{
			case COLUMN_CLASS:
				return compareClasses(e1, e2);
			case COLUMN_SHALLOW_SIZE:
				return CompareUtils.compareLong(e1.getShallowSize(), e2.getShallowSize());
			case COLUMN_DYNAMIC_SIZE:
				return CompareUtils.compareLong(e1.getDynamicSize(), e2.getDynamicSize());
			case COLUMN_GC_SIZE:
				return CompareUtils.compareLong(e1.getGCSize(), e2.getGCSize());
			default:
				return 0;
		}
	}
	
	private int compareClasses(DumpClassInfo e1, DumpClassInfo e2) {
		// Only e1's exact class is checked, yet e2 is cast to DumpClassComparisonRecord too, so
		// both records must be of that type when this branch is taken; comparison rows then sort
		// by timestamp.
		if(((Object)e1).getClass() == DumpClassComparisonRecord.class) {
			return CompareUtils.compareLong(((DumpClassComparisonRecord)(Object)e1).getTimestamp(), ((DumpClassComparisonRecord)(Object)e2).getTimestamp());
		} else {
			return CompareUtils.compareString(e1.getClassName(), e2.getClassName());
		}
	}

	@Override
	public int compare(DumpRecordInfo e1, DumpRecordInfo e2, int columnIndex) {
		// Pairs where both are class records or both are object records use the typed overloads;
		// any other pair compares as 0.
		if(e1 instanceof DumpClassInfo && e2 instanceof DumpClassInfo) {
			return compare((DumpClassInfo) e1, (DumpClassInfo) e2, columnIndex);
		} else if(e1 instanceof DumpObjectInfo && e2 instanceof DumpObjectInfo) {
			return compare((DumpObjectInfo) e1, (DumpObjectInfo) e2, columnIndex);
		}
		return 0;
	}

}
