/*
 * Supplies cell values, sort order and icons for the selective memory dump table. Rows can be
 * reloading placeholders, allocating-class or allocating-method nodes (bare or wrapped in
 * dump-info objects), class records or weak-reference object records. getValueForColumnUntyped
 * sends each row object by its type to a per-kind value method. The column constants number the
 * columns in the order initializeColumns declares them. The age column reads currentDump, which
 * setCurrentDump must set before rendering, or it shows "-".
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.ReloadingTreeNode;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;

public class SelectiveDumpTableConfig extends MemoryDumpContentTableConfig {

	/**
	 * Column indices 0 to 9, one per setColumn call below in the same order; every switch in this
	 * class branches on these values.
	 */
	protected static final int COLUMN_CLASS = 0;

	protected static final int COLUMN_INSTANCES = 1;

	protected static final int COLUMN_APP_DOMAIN = 2;

	protected static final int COLUMN_COLLECTION_SIZE = 3;

	protected static final int COLUMN_FILE_NAME = 4;

	protected static final int COLUMN_LINE_NUMBER = 5;

	protected static final int COLUMN_THREAD_NAME = 6;

	protected static final int COLUMN_AGE = 7;

	protected static final int COLUMN_ALLOC_TIME = 8;

	protected static final int COLUMN_TAG_ID = 9;

	/**
	 * Fixed first-column icon for allocating-class grouping nodes, chosen in
	 * getImageReferenceForColumnUntyped.
	 */
	private static final ImageReference classImage = BaseImageManager.instance().getImageReference("class_obj.gif");

	/**
	 * Fixed first-column icon for allocating-method grouping nodes.
	 */
	private static final ImageReference methodImage = BaseImageManager.instance().getImageReference("methods_co.gif");

	/**
	 * Dump whose begin timestamp serves as "now" for object ages; stays null until setCurrentDump
	 * is called.
	 */
	DumpSessionInfo currentDump = null;

	@Override
	protected void initializeTable() {
		setTableParameters("Selective Memory", 0);
	}

	@Override
	protected void initializeColumns() {
		// Only the class column is given an initial sort direction.
		setColumn("Class/Instance", 300, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up);
		setColumn("Instances", 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
		setColumn("Domain", 80, TableColumnComponent.ColumnFormat.None);
		setColumn("Collection Size", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
		setColumn("File", 100, TableColumnComponent.ColumnFormat.None);
		setColumn("Line", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
		setColumn("Allocating Thread", 100, TableColumnComponent.ColumnFormat.None);
		setColumn("Object Age", 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None);
		setColumn("Allocation Time", 140, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Date);
		setColumn("Tag ID", 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
	}

	public void setCurrentDump(DumpSessionInfo currentDump) {
		this.currentDump = currentDump;
	}

	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// The exact class test means subclasses of ReloadingTreeNode skip this branch and reach
		// the instanceof checks below; plain placeholders show only their name.
		if (obj.getClass() == ReloadingTreeNode.class) {
			if (columnIndex == 0) {
				return ((ReloadingTreeNode)obj).getName();
			} else {
				return "";
			}
		}

		// A grouping node and its dump-info wrapper render the same, because the wrapper is
		// unwrapped through getNode().
		if (obj instanceof AllocatingClassTreeNode) {
			return getValueForAllocatingClassNode((AllocatingClassTreeNode) obj, columnIndex);
		}
		if (obj instanceof AllocatingClassDumpInfo) {
			AllocatingClassDumpInfo o = (AllocatingClassDumpInfo) obj;
			return getValueForAllocatingClassNode(o.getNode(), columnIndex);
		}
		if (obj instanceof AllocatingMethodTreeNode) {
			return getValueForAllocatingMethodNode((AllocatingMethodTreeNode) obj, columnIndex);
		}
		if (obj instanceof AllocatingMethodDumpInfo) {
			AllocatingMethodDumpInfo o = (AllocatingMethodDumpInfo) obj;
			return getValueForAllocatingMethodNode(o.getNode(), columnIndex);
		}
		// Any other row is taken as a dump record, either inside a DumpClassObjectTreeNode, whose
		// name then replaces the default label, or passed directly; any other type fails the cast
		// with a ClassCastException.
		DumpRecordInfo dumpRecordInfo;
		String nodeName = null;
		if (obj instanceof DumpClassObjectTreeNode) {
			DumpClassObjectTreeNode classObjectTreeNode = (DumpClassObjectTreeNode) obj;
			dumpRecordInfo = classObjectTreeNode.getDumpRecordInfo();
			nodeName = classObjectTreeNode.getName();
		} else {
			dumpRecordInfo = (DumpRecordInfo) obj;
		}

		// Only the exact DumpWeakRefInfo class is rendered as an object, and every other record is
		// cast to DumpClassInfo; an unnamed object gets the default label className@objectID, for
		// example "Foo@42".
		if (dumpRecordInfo.getClass() == DumpWeakRefInfo.class) {
			return getValueForColumnForObjects((DumpWeakRefInfo) dumpRecordInfo,
					nodeName != null ? nodeName
							: ((DumpWeakRefInfo) dumpRecordInfo).getClassName() + "@" + ((DumpWeakRefInfo) dumpRecordInfo).getObjectID(),
					columnIndex);
		} else {
			return getValueForColumnForClasses((DumpClassInfo) dumpRecordInfo, nodeName != null ? nodeName : ((DumpClassInfo) dumpRecordInfo).getClassName(),
					columnIndex);
		}
	}

	@Override
	public Object getValueForColumnForObjects(DumpObjectInfo dumpObjectInfo, String nodeName, int columnIndex) {
		DumpWeakRefInfo dumpWeakRefInfo = (DumpWeakRefInfo) dumpObjectInfo;
		switch (columnIndex) {
		case COLUMN_CLASS:
			// A GC size above 1 makes the row stand for several instances. For example, a size of
			// 5 shows "Foo@*" here and the formatted 5 in the instances column, while a single
			// object shows its node name and "-".
			if (dumpWeakRefInfo.getGCSize() <= 1) {
				return nodeName;
			} else {
				return dumpWeakRefInfo.getClassName() + "@" + '*';
			}
		case COLUMN_INSTANCES: {
			if (dumpWeakRefInfo.getGCSize() <= 1) {
				return "-";
			} else {
				return instanceFormatter.format(dumpWeakRefInfo.getGCSize());
			}
		}
		case COLUMN_APP_DOMAIN:
			return dumpWeakRefInfo.getAppDomain();
		case COLUMN_COLLECTION_SIZE: {
			return dumpWeakRefInfo.getCollectionSize();
		}
		case COLUMN_FILE_NAME:
			return dumpWeakRefInfo.getFileName();
		case COLUMN_LINE_NUMBER:
			return dumpWeakRefInfo.getLineNumber();
		case COLUMN_THREAD_NAME:
			return dumpWeakRefInfo.getAllocThread();
		case COLUMN_AGE:
			return resolveAge(dumpWeakRefInfo);
		case COLUMN_ALLOC_TIME:
			return dumpWeakRefInfo.getAllocTime();
		case COLUMN_TAG_ID:
			return dumpWeakRefInfo.getTagId();
		default:
			return "";
		}
	}

	/**
	 * Age is the dump's begin timestamp minus the allocation time, so a dump at 10000 and an
	 * allocation at 7500 pass 2500 to Formatter.formatTime.
	 */
	private String resolveAge(DumpWeakRefInfo info) {
		if (currentDump == null) {
			return "-";
		}
		long allocTime = info.getAllocTime();
		long dumpTime = currentDump.getBeginTimestamp();
		long age = dumpTime - allocTime;
		return Formatter.formatTime(age);
	}

	/**
	 * The class column sorts by object ID, not by label, and the instances and tag columns treat
	 * all rows as equal. Both age and allocation time compare allocation timestamps, so sorting by
	 * age gives the same order as sorting by allocation time.
	 */
	@Override
	public int compare(DumpObjectInfo dumpObjectInfo1, DumpObjectInfo dumpObjectInfo2, int columnIndex) {
		DumpWeakRefInfo dumpWeakRefInfo1 = (DumpWeakRefInfo) dumpObjectInfo1;
		DumpWeakRefInfo dumpWeakRefInfo2 = (DumpWeakRefInfo) dumpObjectInfo2;

		switch (columnIndex) {
		case COLUMN_CLASS:
			return CompareUtils.compareInt(dumpWeakRefInfo1.getObjectID(), dumpWeakRefInfo2.getObjectID());
		case COLUMN_INSTANCES:
			return 0;
		case COLUMN_APP_DOMAIN:
			return CompareUtils.compareString(dumpWeakRefInfo1.getAppDomain(), dumpWeakRefInfo2.getAppDomain());
		case COLUMN_COLLECTION_SIZE:
			return CompareUtils.compareInt(dumpWeakRefInfo1.getCollectionSize(), dumpWeakRefInfo2.getCollectionSize());
		case COLUMN_FILE_NAME:
			return CompareUtils.compareString(dumpWeakRefInfo1.getFileName(), dumpWeakRefInfo2.getFileName());
		case COLUMN_LINE_NUMBER:
			return CompareUtils.compareInt(dumpWeakRefInfo1.getLineNumber(), dumpWeakRefInfo2.getLineNumber());
		case COLUMN_THREAD_NAME:
			return CompareUtils.compareString(dumpWeakRefInfo1.getAllocThread(), dumpWeakRefInfo2.getAllocThread());
		case COLUMN_AGE:
			return CompareUtils.compareLong(dumpWeakRefInfo1.getAllocTime(), dumpWeakRefInfo2.getAllocTime());
		case COLUMN_ALLOC_TIME:
			return CompareUtils.compareLong(dumpWeakRefInfo1.getAllocTime(), dumpWeakRefInfo2.getAllocTime());
		default:
			return 0;
		}
	}

	/**
	 * Only the class column uses the node name; every other column comes from resolveClassInfo.
	 */
	@Override
	public Object getValueForColumnForClasses(DumpClassInfo dumpClassInfo, String nodeName, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_CLASS:
			return nodeName;
		default:
			return resolveClassInfo(dumpClassInfo, columnIndex);
		}
	}

	/**
	 * For class rows only instances and collection size carry values; an index outside the known
	 * columns yields "unknown column".
	 */
	@Override
	protected Object resolveClassInfo(DumpClassInfo dumpClassInfo, int colIdx) {
		switch (colIdx) {
		case COLUMN_CLASS:
			return "";
		case COLUMN_INSTANCES:
			return instanceFormatter.format(dumpClassInfo.getInstanceCount());
		case COLUMN_APP_DOMAIN:
			return ""; // cannot be computed
		case COLUMN_COLLECTION_SIZE:
			return getCollectionSizeValuesForClass(dumpClassInfo);
		case COLUMN_FILE_NAME:
			return ""; // cannot be computed
		case COLUMN_LINE_NUMBER:
			return ""; // cannot be computed
		case COLUMN_THREAD_NAME:
			return "";
		case COLUMN_AGE:
			return "";
		case COLUMN_ALLOC_TIME:
			return "";
		case COLUMN_TAG_ID:
			return "";

		default:
			return "unknown column";
		}
	}

	/**
	 * Shows the total dynamic size followed by the per-instance average after a ø sign. For
	 * example, size 1000 with 4 instances gives "1000 ( ø 250)" in instanceFormatter's format. A
	 * zero or negative count divides by 1, integer division truncates, and a negative size gives
	 * "-".
	 */
	private Object getCollectionSizeValuesForClass(DumpClassInfo classInfo) {
		long val = classInfo.getDynamicSize();
		if (val >= 0) {
			int div = classInfo.getInstanceCount();
			if (div <= 0) {
				div = 1;
			}

			String strVal = new StringBuilder().append(instanceFormatter.format(val)).append(" (").append(' ').append('\u00f8').append(' ')
					.append(instanceFormatter.format(val / div)).append(")").toString();
			return strVal;
		}
		return "-";
	}

	/**
	 * Gives an allocating-class node a label, total instances and a collection-size average over
	 * total instances; all other columns, and a negative size, fall through to "".
	 */
	private Object getValueForAllocatingClassNode(AllocatingClassTreeNode node, int colIdx) {
		switch (colIdx) {
		case COLUMN_CLASS:
			return "Allocating class: " + node.getAllocatingClassName();
		case COLUMN_INSTANCES:
			return instanceFormatter.format(node.getTotalNumInstances());
		case COLUMN_APP_DOMAIN:
			break;
		case COLUMN_COLLECTION_SIZE: {
			long val = node.getTotalAccumulatedCollectionSize();
			if (val >= 0) {
				long div = node.getTotalNumInstances();
				if (div <= 0) {
					div = 1;
				}
				String strAvg = instanceFormatter.format(val / div);
				// The total is appended unformatted while the average goes through
				// instanceFormatter; 900 over 4 instances gives "900 ( ø 225)" before formatting.
				return new StringBuilder().append(val).append(" (").append(' ').append('\u00f8').append(' ').append(strAvg).append(")").toString();
			}
			break;
		}
		case COLUMN_FILE_NAME:
			break;
		case COLUMN_LINE_NUMBER:
			break;
		case COLUMN_THREAD_NAME:
			break;
		case COLUMN_AGE:
			break;
		case COLUMN_ALLOC_TIME:
			break;
		case COLUMN_TAG_ID:
			break;
		}
		return "";
	}

	/**
	 * Same layout as the allocating-class node, plus an average age; each non-empty column reads
	 * its own accessor on the method node.
	 */
	private Object getValueForAllocatingMethodNode(AllocatingMethodTreeNode node, int colIdx) {
		switch (colIdx) {
		case COLUMN_CLASS:
			return "Allocating method: " + node.getAllocatingMethodName();
		case COLUMN_INSTANCES:
			return instanceFormatter.format(node.getNumberOfInstances());
		case COLUMN_APP_DOMAIN:
			break;
		case COLUMN_COLLECTION_SIZE: {
			// A negative accumulated size skips the average and leaves the cell empty.
			long val = node.getAccumulatedCollectionSize();
			if (val >= 0) {
				long div = node.getNumberOfInstances();
				if (div <= 0) {
					div = 1;
				}
				String strAvg = instanceFormatter.format(val / div);
				return new StringBuilder().append(val).append(" (").append(' ').append('\u00f8').append(' ').append(strAvg).append(")").toString();
			}
			break;
		}
		case COLUMN_FILE_NAME:
			break;
		case COLUMN_LINE_NUMBER:
			break;
		case COLUMN_THREAD_NAME:
			break;
		case COLUMN_AGE: {
			// Age is averaged over the child count, not the instance count: 9000 accumulated
			// across 3 children gives "ø " followed by formatTime(3000).
			long val = node.getAccumulatedAge();
			if (val >= 0) {
				long div = node.getChildrenCount();
				if (div <= 0) {
					div = 1;
				}
				String strAvg = Formatter.formatTime(val / div);
				return "\u00f8 " + strAvg;
			}
			break;
		}
		case COLUMN_ALLOC_TIME:
			break;
		case COLUMN_TAG_ID:
			break;
		}
		return "";
	}

	@Override
	public ImageReference getImageReferenceForColumnUntyped(Object obj, int columnIndex) {
		// An exact DumpClassObjectTreeNode shows its own image in the class column; in other
		// columns the next check also fails on the column index, so it gets null.
		if (obj.getClass() == DumpClassObjectTreeNode.class) {
			DumpClassObjectTreeNode classObjectTreeNode = (DumpClassObjectTreeNode) obj;
			if (columnIndex == COLUMN_CLASS) {
				return classObjectTreeNode.getImage();
			}
		}

		// Allocating nodes get fixed icons, other tree nodes supply their own, and non-tree
		// objects or other columns get null.
		if ((columnIndex == COLUMN_CLASS) && (obj instanceof TreeNodeInterface)) {
			if (obj instanceof AllocatingClassTreeNode) {
				return classImage;
			} else if (obj instanceof AllocatingMethodTreeNode) {
				return methodImage;
			}
			return ((TreeNodeInterface) obj).getImage();
		}
		return null;
	}

}
