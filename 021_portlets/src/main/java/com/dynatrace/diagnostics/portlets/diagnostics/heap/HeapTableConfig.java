/*
 * Configures the Memory Allocations table for heap allocation records: nine columns with their
 * widths and formats, the XML tag names, cell values, sorting, and the platform icon. The integer
 * constants are positions into the inherited columns list. They follow the same order as the
 * setColumn calls in initializeColumns, so styling, grouping, getValueForColumn and compare all
 * address a column by the same number. Diffing is handed to DifferentiableHeapRecord, which
 * supplies both the object key and the differential record.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.heap;

import com.dynatrace.diagnostics.core.analytics.DifferentiableHeapRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.HeapRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;

public class HeapTableConfig extends DifferentialTableConfig<HeapRecord> {

	/**
	 * Column positions; adding, removing or reordering a column means changing these values, the
	 * setColumn order and both switch statements together.
	 */
	public static final int COLUMN_PLATFORM = 0;
	public static final int COLUMN_HEAP_TYPE = 1;
	public static final int COLUMN_HEAP_CLASS_NAME = 2;
	public static final int COLUMN_HEAP_NUMBER_OF_INSTANCES = 3;
	public static final int COLUMN_HEAP_ALLOCATION_CLASS_NAME = 4;
	public static final int COLUMN_HEAP_ALLOCATION_METHOD_NAME = 5;
	public static final int COLUMN_HEAP_FILE_NAME = 6;
	public static final int COLUMN_HEAP_LINE_NUMBER = 7;
	public static final int COLUMN_HEAP_AGENT_NAME = 8;

	@Override
	protected void initializeTable() {
		setTableParameters("Memory", 2);
	}

	@Override
	protected void styleTableColumnComponents() {
		columns.get(COLUMN_PLATFORM).setAlternativeHeaderText("Platform");
		columns.get(COLUMN_PLATFORM).setResizeable(false);
	}

	@Override
	protected void initializeColumns() {
		// The platform column has an empty header and holds no text; its cell is drawn as an icon
		// from getImageReferenceForColumn, and its header text Platform is set in
		// styleTableColumnComponents.
		setColumn("", 20, TableColumnComponent.ColumnFormat.None, "platform");
		setColumn("Type", 87, TableColumnComponent.ColumnFormat.None, "type");
		setColumn("Class", 210, TableColumnComponent.ColumnFormat.None, "class_name");
		setColumn("Instances", 81, TableColumnComponent.ColumnFormat.Integer, "number_of_instances");
		setColumn("Allocating Class", 213, TableColumnComponent.ColumnFormat.None, "allocation_class_name");
		setColumn("Allocating Method", 139, TableColumnComponent.ColumnFormat.None, "allocation_method_name");
		setColumn("File", 200, TableColumnComponent.ColumnFormat.None, "file_name");
		// Only the Line column passes an explicit alignment, right-aligning its numbers.
		setColumn("Line", 87, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "line_number");
		setColumn("Agent", 113, TableColumnComponent.ColumnFormat.None, "agent_name");
	}

	@Override
	public String getTableXmlTagName() {
		return "allocations";
	}

	@Override
	public String getRecordXmlTagName() {
		return "allocation";
	}

	@Override
	public Object getValueForColumn(HeapRecord obj, int columnIndex) {

		// Maps each column to a display value; the Type column shows Deserialize when
		// isDeserialize is true and New otherwise, so a record with isDeserialize false reads New.
		switch (columnIndex) {
			case COLUMN_PLATFORM:
				return "";
			case COLUMN_HEAP_TYPE:
				return obj.isDeserialize() ? "Deserialize" : "New";
			case COLUMN_HEAP_CLASS_NAME:
				return obj.getClassName();
			case COLUMN_HEAP_NUMBER_OF_INSTANCES:
				// The instance count goes through getSumValue with the counter and column index
				// rather than being read straight from the counter.
				return getSumValue(obj.getCounter(), columnIndex);
			case COLUMN_HEAP_ALLOCATION_CLASS_NAME:
				return obj.getAllocClassName();
			case COLUMN_HEAP_ALLOCATION_METHOD_NAME:
				return obj.getAllocMethodName();
			case COLUMN_HEAP_FILE_NAME:
				return obj.getFileName();
			case COLUMN_HEAP_LINE_NUMBER:
				return obj.getLineNumber();
			case COLUMN_HEAP_AGENT_NAME:
				return obj.getAgentName();
			default:
				// Any index outside 0 to 8 yields the text unknown column instead of throwing.
				return "unknown column";
		}
	}

	@Override
	public Object getValueForColumnUntyped(Object object, int columnIndex) {
		// An argument that is not a HeapRecord fails the cast with a ClassCastException.
		return getValueForColumn((HeapRecord) object, columnIndex);
	}

	@Override
	public int compare(HeapRecord obj1, HeapRecord obj2, int columnIndex) {
		// Sorts by underlying values rather than displayed text: the platform column compares tech
		// type numbers and Type compares the boolean, although the cells show an icon and a word.
		switch (columnIndex) {
			case COLUMN_PLATFORM:
				return CompareUtils.compareInt(obj1.getTechType(), obj2.getTechType());
			case COLUMN_HEAP_TYPE:
				return CompareUtils.compareBoolean(obj1.isDeserialize(), obj2.isDeserialize());
			case COLUMN_HEAP_CLASS_NAME:
				return CompareUtils.compareString(obj1.getClassName(), obj2.getClassName());
			case COLUMN_HEAP_NUMBER_OF_INSTANCES:
				// The branch is chosen from obj1 alone; when it is a DifferentiableHeapRecord,
				// both counters are cast to DifferentialStatCounter and ordered by count
				// percentage, otherwise by absolute count.
				if ((Object) obj1 instanceof DifferentiableHeapRecord) {
					return CompareUtils.compareDouble(((DifferentialStatCounter)obj1.getCounter()).getCountPct(),
						((DifferentialStatCounter)obj2.getCounter()).getCountPct());
				} else {
					return CompareUtils.compareInt(obj1.getCounter().getCount(), obj2.getCounter().getCount());
				}
			case COLUMN_HEAP_ALLOCATION_CLASS_NAME:
				return CompareUtils.compareString(obj1.getAllocClassName(), obj2.getAllocClassName());
			case COLUMN_HEAP_ALLOCATION_METHOD_NAME:
				return CompareUtils.compareString(obj1.getAllocMethodName(), obj2.getAllocMethodName());
			case COLUMN_HEAP_FILE_NAME:
				return CompareUtils.compareString(obj1.getFileName(), obj2.getFileName());
			case COLUMN_HEAP_LINE_NUMBER:
				return CompareUtils.compareInt(obj1.getLineNumber(), obj2.getLineNumber());
			case COLUMN_HEAP_AGENT_NAME:
				return CompareUtils.compareString(obj1.getAgentName(), obj2.getAgentName());
		}
		// Unknown columns compare as equal, so they impose no ordering.
		return 0;
	}

	@Override
	public String getTableName() {
		return "Memory Allocations";
	}

	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> returnList) {
		// All nine columns go into a single group, and only the platform column gets a
		// description.
		TableColumnGroup groupMain = new TableColumnGroup("main", "Heap Details");
		groupMain.addToList(columns.get(COLUMN_PLATFORM), "Platform this record was collected from.");
		groupMain.addToList(columns.get(COLUMN_HEAP_TYPE));
		groupMain.addToList(columns.get(COLUMN_HEAP_CLASS_NAME));
		groupMain.addToList(columns.get(COLUMN_HEAP_NUMBER_OF_INSTANCES));
		groupMain.addToList(columns.get(COLUMN_HEAP_ALLOCATION_CLASS_NAME));
		groupMain.addToList(columns.get(COLUMN_HEAP_ALLOCATION_METHOD_NAME));
		groupMain.addToList(columns.get(COLUMN_HEAP_FILE_NAME));
		groupMain.addToList(columns.get(COLUMN_HEAP_LINE_NUMBER));
		groupMain.addToList(columns.get(COLUMN_HEAP_AGENT_NAME));
		returnList.add(groupMain);
	}
	@Override
	public ImageReference getImageReferenceForColumn(HeapRecord record, int index) {
		// Only the platform column has an icon; every other column returns null.
		if (index == COLUMN_PLATFORM) {
			return resolvePlatform(record).getImageReference();
		}
		return null;
	}

	@Override
	public String getTooltipTextForImage(HeapRecord record, int index) {
		if (index == COLUMN_PLATFORM) {
			return DifferentialTableConfig.getTooltipTextForImage(record);
		}
		return null;
	}

	@Override
	public Object getObjectKeyForDiffing(HeapRecord record) {
		return DifferentiableHeapRecord.getObjectKey(record);
	}

	@Override
	public DifferentiableRecord<HeapRecord> calculateRecordDifferential(HeapRecord baseRecord, HeapRecord compRecord) {
		// The raw cast lets the differential record be returned under the HeapRecord-typed
		// signature.
		return (DifferentiableRecord) DifferentiableHeapRecord.createDifferential(baseRecord, compRecord);
	}
}
