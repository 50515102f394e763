/*
 * Supplies the five-column layout, icons, cell text and sort order for the selective memory dump
 * comparison table. Rows come in three kinds. The shared reloading placeholder from
 * MemoryDumpCompareSelectiveDataModel is recognised by identity. DumpClassCompareInfo rows hold
 * per-class slopes and averages, and DumpClassComparisonRecord rows hold one dump's values. Each
 * untyped entry point tells these kinds apart before it formats or compares. The column index
 * constants must stay in step with the order of the setColumn calls in initializeColumns.
 */
package com.dynatrace.diagnostics.portlets.memory.compare.selective;

import com.dynatrace.diagnostics.portlets.memory.DumpClassComparisonRecord;
import com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpCompareTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.ReloadingTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;

import java.util.logging.Logger;

/**
 * This config is responsible for rendering values in the table of the Compare Selective view.
 * 
 * It sets these columns:
 * 1. Class/Instance name
 * 2. \u2206 Instances (slope)
 * 3. Instance Count (average)
 * 4. \u2206 Collection Size (slope)
 * 5. Collection Size (average)
 */
public class MemoryDumpCompareSelectiveTableConfig extends MemoryDumpCompareTableConfig {
	public static final String MEMENTO_TYPE_ID = "selectivecomparetableconfig";
	private static final Logger log = Logger.getLogger(MemoryDumpCompareSelectiveTableConfig.class.getName());
	
	/**
	 * Column indices used by every switch below. Each one equals the position of its setColumn
	 * call in initializeColumns, so reordering one side means reordering the other.
	 */
	private static final int COLUMN_SELECTIVE_CLASS = 0;
	private static final int COLUMN_SELECTIVE_INSTANCES_SLOPE = 1;
	private static final int COLUMN_SELECTIVE_INSTANCES = 2;
	private static final int COLUMN_SELECTIVE_COLSIZE_SLOPE = 3;
	private static final int COLUMN_SELECTIVE_COLSIZE = 4;

	public MemoryDumpCompareSelectiveTableConfig() {
		super();
	}
	
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	protected void initializeColumns() {
		// The call order here defines columns 0 to 4. Only the class column and the instance-slope
		// column pass an initial sort direction.
		setColumn("Class/Instance", 300, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up);
		setColumn("\u2206Instances", 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up);
		setColumn("Instance Count", 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
		setColumn("\u2206Collection Size", 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
		setColumn("Collection Size", 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
	}
	
	@Override
	public ImageReference getImageReferenceForColumnUntyped(Object record, int column) {
		// Column 0 shows a node icon chosen by row kind. Every other column shows at most a trend
		// arrow.
		if (column == COLUMN_SELECTIVE_CLASS) {
			if (record == MemoryDumpCompareSelectiveDataModel.reloadingClassCompareInfo) {
				return ReloadingTreeNode.reloadingImage;
			} else if (record.getClass() == DumpClassCompareInfo.class) {
				DumpClassCompareInfo compareInfo = (DumpClassCompareInfo) record;
				// Collection is tested before map, so a type flagged as both gets the collection
				// icon.
				if (compareInfo.isCollectionType()) { 
					return collectionNodeImage;
				} else if (compareInfo.isMapType()) {
					return mapNodeImage;
				} else {
					return classNodeImage;
				}
			} else {
				return memoryNodeImage;
			}
		} else {
			if (record.getClass() == DumpClassCompareInfo.class) {
				DumpClassCompareInfo compareInfo = (DumpClassCompareInfo) record;

				// NaN remains for the average columns 2 and 4. Every comparison with NaN is false,
				// so those cells fall through to null and get no icon. A slope of exactly 0 also
				// gets none; for example, 0.5 gives the positive arrow and -0.5 the negative one.
				double slope = Double.NaN;
				switch (column) {
				case COLUMN_SELECTIVE_INSTANCES_SLOPE:
					slope = compareInfo.getInstanceSlope();
					break;
				case COLUMN_SELECTIVE_COLSIZE_SLOPE:
					slope = compareInfo.getDynamicSizeSlope();
					break;
				}
				if (slope > 0) {
					return positiveSlopeImage;
				} else if (slope < 0) {
					return negativeSlopeImage;
				}
			}
		}
		return null;
	}
	
	@Override
	public Object getValueForColumn(DumpClassCompareInfo dumpRecordInfo, int column) {
		// Delegates so that typed and untyped callers share one formatting path.
		return getValueForColumnUntyped(dumpRecordInfo, column);
	}

	@Override
	public Object getValueForColumnUntyped(Object record, int column) {
		// The placeholder is checked by identity before any class test, so it always shows the
		// reloading text.
		if (record == MemoryDumpCompareSelectiveDataModel.reloadingClassCompareInfo) {
			return "Reloading...";
		} else if (record.getClass() == DumpClassCompareInfo.class) {
			return resolveComparedClass((DumpClassCompareInfo) record, column);
		} else {
			// Any record that is neither the placeholder nor exactly a DumpClassCompareInfo is
			// cast to DumpClassComparisonRecord here.
			return getValueForDumpClassComparisonRecord((DumpClassComparisonRecord) record, column);
		}
	}

	/**
	 * A single-dump row has no trend. Both slope columns stay blank, and the count and size
	 * columns show that dump's raw values.
	 */
	private Object getValueForDumpClassComparisonRecord(DumpClassComparisonRecord record, int idx) {
		switch (idx) {
		case COLUMN_SELECTIVE_CLASS:
			return record.getPresentableString();
		case COLUMN_SELECTIVE_INSTANCES_SLOPE:
			return ""; // nothing
		case COLUMN_SELECTIVE_INSTANCES:
			return instanceFormatter.format(record.getInstanceCount());
		case COLUMN_SELECTIVE_COLSIZE_SLOPE:
			return ""; // nothing
		case COLUMN_SELECTIVE_COLSIZE:
			return instanceFormatter.format(record.getDynamicSize());

		default:
			return "unknown column";
		}
	}

	/**
	 * For class-level rows, slopes are formatted as decimals and the count and size columns show
	 * averages prefixed with the ø sign. An unknown column index returns null.
	 */
	private String resolveComparedClass(DumpClassCompareInfo dumpClassCompareInfo, int colIdx) {
		double slope = Double.NaN;
		String strAbsVal = "";
		switch (colIdx) {
		case COLUMN_SELECTIVE_CLASS:
			return dumpClassCompareInfo.getClassName();
		case COLUMN_SELECTIVE_INSTANCES_SLOPE:
			slope = dumpClassCompareInfo.getInstanceSlope();
			return VirtualTableComponent.FORMAT_DECIMAL.format(slope, true);
		case COLUMN_SELECTIVE_INSTANCES:
			strAbsVal = instanceFormatter.format(dumpClassCompareInfo.getAverageInstanceCount());
			return "\u00f8 " + strAbsVal;
		case COLUMN_SELECTIVE_COLSIZE_SLOPE:
			// Collection size only applies to collection or map types. For a plain class row, both
			// size columns read "-".
			if (dumpClassCompareInfo.isCollectionType() || dumpClassCompareInfo.isMapType()) {
				slope = dumpClassCompareInfo.getDynamicSizeSlope();
				return VirtualTableComponent.FORMAT_DECIMAL.format(slope, true);
			}
			return "-";
		case COLUMN_SELECTIVE_COLSIZE:
			if (dumpClassCompareInfo.isCollectionType() || dumpClassCompareInfo.isMapType()) {
				strAbsVal = "\u00f8 " + instanceFormatter.format(dumpClassCompareInfo.getAverageDynamicSize());
				return strAbsVal;
			}
			return "-";

		default:
			return null;
		}
	}

	@Override
	public int compareUntyped(Object e1, Object e2, int property) {
		// Both entries must be of the same exact class. A mixed pair, such as a class row against
		// one of its dump records, is logged and treated as equal.
		if (e1.getClass() == DumpClassCompareInfo.class && e2.getClass() == DumpClassCompareInfo.class) {
			return compare((DumpClassCompareInfo) e1, (DumpClassCompareInfo) e2, property);
		} else if (e1.getClass() == DumpClassComparisonRecord.class && e2.getClass() == DumpClassComparisonRecord.class) {
			return compare((DumpClassComparisonRecord) e1, (DumpClassComparisonRecord) e2, property);
		} else {
			log.warning("unknown class while compare: " + e1.getClass().getName() + "," + e2.getClass().getName());
			return 0;
		}
	}
	
	/**
	 * Compare two tree entries.
	 * 
	 * @param ci1    DumpClassCompareInfo for first row to compare
	 * @param ci2    DumpClassCompareInfo for second row to compare
	 * @param colIdx index of column to be compared
	 * @return negative if ci1 is smaller than ci2, 0 if ci1 and ci2 are equal and positive if
	 *         ci1 is bigger than ci2.
	 */
	@Override
	public int compare(DumpClassCompareInfo ci1, DumpClassCompareInfo ci2, int colIdx) {
		// The slope columns use the inherited compareSlope. The name, count and size columns use
		// the matching CompareUtils comparison for string, int or long.
		switch (colIdx) {
		case COLUMN_SELECTIVE_CLASS:
			return CompareUtils.compareString(ci1.getClassName(), ci2.getClassName());
		case COLUMN_SELECTIVE_INSTANCES_SLOPE:
			return compareSlope(ci1.getInstanceSlope(), ci2.getInstanceSlope());
		case COLUMN_SELECTIVE_INSTANCES:
			return CompareUtils.compareInt(ci1.getInstanceCount(), ci2.getInstanceCount());
		case COLUMN_SELECTIVE_COLSIZE_SLOPE:
			return compareSlope(ci1.getDynamicSizeSlope(), ci2.getDynamicSizeSlope());
		case COLUMN_SELECTIVE_COLSIZE:
			return CompareUtils.compareLong(ci1.getDynamicSize(), ci2.getDynamicSize());
		default:
			// An unexpected index is logged and leaves the pair unordered.
			log.warning("invalid column while comparing data in " + "MemoryDumpCompareTableConfig");
			return 0;
		}
	}
	
	/**
	 * Compare two tree entries by their timestamp, regardless of the column.
	 * 
	 * @param cr1    DumpClassComparisonRecord for first row to compare
	 * @param cr2    DumpClassComparisonRecord for second row to compare
	 * @param colIdx index of column to be compared
	 * @return negative if cr1 is smaller than cr2, 0 if cr1 and cr2 are equal and positive if
	 *         cr1 is bigger than cr2.
	 */
	@Override
	public int compare(DumpClassComparisonRecord cr1, DumpClassComparisonRecord cr2, int colIdx) {
		// The column index is ignored, so the per-dump rows keep their chronological order under
		// any column sort.
		return CompareUtils.compareLong(cr1.getTimestamp(), cr2.getTimestamp());
	}
}
