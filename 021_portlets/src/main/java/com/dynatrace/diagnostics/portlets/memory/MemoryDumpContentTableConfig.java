/*
 * Defines the five-column memory dump content table (name, instance count, shallow, dynamic and
 * simulated GC size) and supplies its cell values, first-column icons and per-column comparisons.
 * Cell lookups accept tree nodes or bare records. Placeholder ReloadingTreeNode rows show only a
 * name, DumpClassObjectTreeNode rows are unwrapped to their record and node name, and the record's
 * exact class picks the object or the class value path. Comparisons dispatch on record type, with
 * special rules for comparison records, slope-based instance order and non-positive sizes; the
 * sorter in this package calls the typed overloads directly.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.ReloadingTreeNode;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;

import java.text.NumberFormat;

public class MemoryDumpContentTableConfig extends TableConfiguration<DumpRecordInfo> {
	public static final String MEMENTO_TYPE_ID = "contenttable";

	/**
	 * These are the column indexes in the order initializeColumns registers the columns. Every
	 * value and compare switch below relies on this order.
	 */
	protected static final int COLUMN_CLASS = 0;
	protected static final int COLUMN_INSTANCES = 1;
	protected static final int COLUMN_SHALLOW_SIZE = 2;
	protected static final int COLUMN_DYNAMIC_SIZE = 3;
	protected static final int COLUMN_GC_SIZE = 4;

	// images
	public static final ImageReference collectionNodeImage;
	public static final ImageReference mapNodeImage;
	public static final ImageReference classNodeImage;
	public static final ImageReference objectNodeImage;
	public static final ImageReference memoryNodeImage;
	public static final ImageReference positiveSlopeImage;
	public static final ImageReference negativeSlopeImage;

	static {
		// The images are fetched once, when the class is initialized, through the shared image
		// manager.
		final BaseImageManager imageManager = BaseImageManager.instance();
		collectionNodeImage = imageManager.getImageReference("class_col.gif");
		mapNodeImage = imageManager.getImageReference("class_map.gif");
		classNodeImage = imageManager.getImageReference("class_obj.gif");
		objectNodeImage = imageManager.getImageReference("instance.gif");
		memoryNodeImage = imageManager.getImageReference("memory.gif");
		positiveSlopeImage = imageManager.getImageReference("tri_up.gif");
		negativeSlopeImage = imageManager.getImageReference("tri_down.gif");
	}

	/**
	 * Formats class instance counts as grouped integers in the default locale; for example, 12345
	 * becomes "12,345" in an English locale.
	 */
	protected final NumberFormat instanceFormatter = NumberFormat.getIntegerInstance();

	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	protected void initializeTable() {
		setTableParameters("Memory Dump Content", 0);
	}

	protected void initializeColumns() {
		// Only the name column gets an initial sort direction (Up). The numeric columns are
		// right-aligned and rendered in integer or byte format.
		setColumn("Class/Instance", 400, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up);
		setColumn("Instance Count", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
		setColumn("Shallow Size", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Bytes);
		setColumn("Dynamic Size", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Bytes);
		setColumn("Simulated GC Size", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Bytes);
	}

	/**
	 * Returns the cell value of an object row for the given column (one of the COLUMN_* constants).
	 */
	public Object getValueForColumnForObjects(DumpObjectInfo dumpObjectInfo, String nodeName, int columnIndex) {
		// An object row stands for one instance, so its instance column shows "-". Its size
		// columns return raw numbers for the column format to render.
		switch (columnIndex) {
		case COLUMN_CLASS:
			return nodeName;
		case COLUMN_INSTANCES:
			return "-";
		case COLUMN_SHALLOW_SIZE:
			return dumpObjectInfo.getShallowSize();
		case COLUMN_DYNAMIC_SIZE:
			return dumpObjectInfo.getDynamicSize();
		case COLUMN_GC_SIZE:
			return dumpObjectInfo.getGCSize();
		default:
			return "unknown column";
		}
	}

	/**
	 * Returns the cell value of a class row for the given column (one of the COLUMN_* constants).
	 */
	public Object getValueForColumnForClasses(DumpClassInfo dumpClassInfo, String nodeName, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_CLASS:
			// The display name is the node name as passed in; the class record is not consulted.
			return resolveClassName(dumpClassInfo, nodeName);
		case COLUMN_INSTANCES:
		case COLUMN_SHALLOW_SIZE:
		case COLUMN_DYNAMIC_SIZE:
		case COLUMN_GC_SIZE:
			// All four numeric columns share resolveClassInfo, which is protected so that a
			// subclass can change class cell values.
			return resolveClassInfo(dumpClassInfo, columnIndex);
		default:
			return "unknown column";
		}
	}

	private String resolveClassName(DumpClassInfo dumpClassInfo, String nodeName) {
		return nodeName;
	}

	protected Object resolveClassInfo(DumpClassInfo dumpClassInfo, int colIdx) {
		switch (colIdx) {
		case COLUMN_INSTANCES:
			// The instance count is the only value turned into a String here; the sizes are
			// returned as raw longs.
			return instanceFormatter.format(dumpClassInfo.getInstanceCount());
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

	@Override
	public Object getValueForColumn(DumpRecordInfo dumpRecordInfo, int columnIndex) {
		return getValueForColumnUntyped(dumpRecordInfo, columnIndex);
	}

	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// This is an exact class match. A ReloadingTreeNode placeholder carries no record, so it
		// shows its name in the class column and empty cells elsewhere.
		if (obj.getClass() == ReloadingTreeNode.class) {
			if (columnIndex == COLUMN_CLASS) {
				return ((ReloadingTreeNode) obj).getName();
			} else {
				return "";
			}
		}

		DumpRecordInfo dumpRecordInfo;
		String nodeName = null;

		// A tree node supplies both its record and its display name. A bare record has no node
		// name, so a fallback name is built below.
		if (obj instanceof DumpClassObjectTreeNode) {
			final DumpClassObjectTreeNode classObjectTreeNode = (DumpClassObjectTreeNode) obj;
			dumpRecordInfo = classObjectTreeNode.getDumpRecordInfo();
			nodeName = classObjectTreeNode.getName();
		} else {
			dumpRecordInfo = (DumpRecordInfo) obj;
		}

		// Only records whose runtime class is exactly DumpObjectInfo take the object path; every
		// other record is treated as a class record. Without a node name, an object is labelled
		// className@objectId, so class Foo with id 42 gives "Foo@42".
		if (dumpRecordInfo.getClass() == DumpObjectInfo.class) {
			return getValueForColumnForObjects((DumpObjectInfo) dumpRecordInfo,
					((nodeName != null) ? nodeName : (((DumpObjectInfo) dumpRecordInfo).getClassName() + "@" + ((DumpObjectInfo) dumpRecordInfo).getObjectID())),
					columnIndex);
		}
		// class
		return getValueForColumnForClasses((DumpClassInfo) dumpRecordInfo, (nodeName != null) ? nodeName : ((DumpClassInfo) dumpRecordInfo).getClassName(),
				columnIndex);
	}

	@Override
	public ImageReference getImageReferenceForColumnUntyped(Object obj, int columnIndex) {
		// A DumpClassObjectTreeNode and any other TreeNodeInterface both show their own image in
		// column 0. Any other column, or an object that is not a node, gets null.
		if (obj.getClass() == DumpClassObjectTreeNode.class) {
			final DumpClassObjectTreeNode classObjectTreeNode = (DumpClassObjectTreeNode) obj;
			if (columnIndex == 0) {
				return classObjectTreeNode.getImage();
			}
		}

		// only the first column shows an image
		if ((columnIndex == 0) && (obj instanceof TreeNodeInterface)) {
			return ((TreeNodeInterface) obj).getImage();
		}
		return null;
	}

	/**
	 * Object rows sort by object id in both the name and the instance columns, sizes compare as
	 * longs, and an unknown column counts as equal.
	 */
	public int compare(DumpObjectInfo dumpObjectInfo1, DumpObjectInfo dumpObjectInfo2, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_CLASS:
			return CompareUtils.compareInt(dumpObjectInfo1.getObjectID(), dumpObjectInfo2.getObjectID());
		case COLUMN_INSTANCES:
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

	public int compare(DumpClassInfo dumpClassInfo1, DumpClassInfo dumpClassInfo2, int columnIndex) {
		// When both records are DumpClassComparisonRecord, they are ordered by timestamp whatever
		// the column.
		if ((dumpClassInfo1 instanceof DumpClassComparisonRecord) && (dumpClassInfo2 instanceof DumpClassComparisonRecord)) {
			return CompareUtils.compareLong(((DumpClassComparisonRecord) dumpClassInfo1).getTimestamp(),
					((DumpClassComparisonRecord) dumpClassInfo2).getTimestamp());
		}

		switch (columnIndex) {
		case COLUMN_CLASS:
			return compareClasses(dumpClassInfo1, dumpClassInfo2);
		case COLUMN_INSTANCES:
			return compareInstances(dumpClassInfo1, dumpClassInfo2);
		case COLUMN_SHALLOW_SIZE:
			return CompareUtils.compareLong(dumpClassInfo1.getShallowSize(), dumpClassInfo2.getShallowSize());
		case COLUMN_DYNAMIC_SIZE:
			return compareDynAndGCSize(dumpClassInfo1.getDynamicSize(), dumpClassInfo2.getDynamicSize());
		case COLUMN_GC_SIZE:
			return compareDynAndGCSize(dumpClassInfo1.getGCSize(), dumpClassInfo2.getGCSize());
		default:
			return 0;
		}
	}

	/**
	 * Positive sizes compare by value. A size of zero or less ranks below every positive size and
	 * equals any other non-positive size. For example, (0, 500) gives -1, (-1, 0) gives 0, and
	 * (300, 200) compares 300 with 200.
	 */
	protected int compareDynAndGCSize(long size1, long size2) {
		if ((size1 > 0) && (size2 > 0)) {
			return CompareUtils.compareLong(size1, size2);
		} else if ((size1 <= 0) && (size2 <= 0)) {
			return 0;
		} else if ((size1 <= 0) && (size2 > 0)) {
			return -1;
		} else if ((size1 > 0) && (size2 <= 0)) {
			return 1;
		}
		return 0;
	}

	@Override
	public int compare(DumpRecordInfo recordInfo1, DumpRecordInfo recordInfo2, int columnIndex) {
		// A mixed class/object pair, or records of neither type, compare as equal here.
		if ((recordInfo1 instanceof DumpClassInfo) && (recordInfo2 instanceof DumpClassInfo)) {
			return compare((DumpClassInfo) recordInfo1, (DumpClassInfo) recordInfo2, columnIndex);
		} else if ((recordInfo1 instanceof DumpObjectInfo) && (recordInfo2 instanceof DumpObjectInfo)) {
			return compare((DumpObjectInfo) recordInfo1, (DumpObjectInfo) recordInfo2, columnIndex);
		}
		return 0;
	}

	private int compareClasses(DumpClassInfo dumpClassInfo1, DumpClassInfo dumpClassInfo2) {
		return CompareUtils.compareString(dumpClassInfo1.getClassName(), dumpClassInfo2.getClassName());
	}

	private int compareInstances(DumpClassInfo dumpClassInfo1, DumpClassInfo dumpClassInfo2) {
		// Rows whose exact class is DumpClassCompareInfo sort by instance slope instead of count,
		// and the second record is cast to the same type. NaN slopes rank lowest: NaN against 0.5
		// gives -1, and two NaNs are equal.
		if (dumpClassInfo1.getClass() == DumpClassCompareInfo.class) {
			DumpClassCompareInfo ci1 = (DumpClassCompareInfo) dumpClassInfo1;
			DumpClassCompareInfo ci2 = (DumpClassCompareInfo) dumpClassInfo2;

			if (Double.isNaN(ci1.getInstanceSlope()) && Double.isNaN(ci2.getInstanceSlope())) {
				return 0;
			} else if (Double.isNaN(ci1.getInstanceSlope())) {
				return -1;
			} else if (Double.isNaN(ci2.getInstanceSlope())) {
				return 1;
			}
			return CompareUtils.compareDouble(ci1.getInstanceSlope(), ci2.getInstanceSlope());
		}
		// Plain class rows order by raw instance count, not by the formatted string shown in the
		// cell.
		return CompareUtils.compareInt(dumpClassInfo1.getInstanceCount(), dumpClassInfo2.getInstanceCount());
	}

	/**
	 * A class-versus-object pair reports equality for every column.
	 */
	public int compare(DumpClassInfo dumpClassInfo1, DumpObjectInfo dumpObjectInfo2, int columnIndex) {
		return 0;
	}

}
