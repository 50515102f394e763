/*
 * Defines the nine-column table that compares memory dumps class by class, turning each row object
 * into text, an icon and a sort order. It handles three kinds of row: DumpClassCompareInfo
 * entries, which show a class name with slopes and averages per metric; DumpClassComparisonRecord
 * entries, which show a record's own counts and sizes; and one shared placeholder from
 * MemoryDumpCompareDataModel shown while data reloads. The untyped entry points tell these apart
 * by identity with the placeholder and by exact runtime class, then pass the row to the typed
 * helpers. The COLUMN_ constants, and the literal cases in compare, follow the order in which
 * initializeColumns adds the columns.
 */
package com.dynatrace.diagnostics.portlets.memory.compare;

import com.dynatrace.diagnostics.portlets.memory.DumpClassComparisonRecord;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.ReloadingTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;

import java.text.NumberFormat;
import java.util.logging.Logger;

public class MemoryDumpCompareTableConfig extends TableConfiguration<DumpClassCompareInfo>{
	
	/**
	 * Type id that this configuration reports through getMementoTypeId.
	 */
	public static final String MEMENTO_TYPE_ID = "comparetableconfig";
	private static final Logger log = Logger.getLogger(MemoryDumpCompareTableConfig.class.getName());
	
	/**
	 * Column positions must stay in the order columns are added in initializeColumns and must
	 * match the literal cases 0 to 8 in compare, or values, icons and sorting land on the wrong
	 * column.
	 */
	protected static final int COLUMN_CLASS = 0;
	protected static final int COLUMN_INSTANCES_SLOPE = 1;
	protected static final int COLUMN_INSTANCES = 2;
	protected static final int COLUMN_SHALLOW_SIZE_SLOPE = 3;
	protected static final int COLUMN_SHALLOW_SIZE = 4;
	protected static final int COLUMN_DYNAMIC_SIZE_SLOPE = 5;
	protected static final int COLUMN_DYNAMIC_SIZE = 6;
	protected static final int COLUMN_GC_SIZE_SLOPE = 7;
	protected static final int COLUMN_GC_SIZE = 8;
	
	/**
	 * Icons are taken from the content table configuration, so both tables show the same symbols.
	 */
	protected static final ImageReference collectionNodeImage = MemoryDumpContentTableConfig.collectionNodeImage;
	protected static final ImageReference mapNodeImage = MemoryDumpContentTableConfig.mapNodeImage;
	protected static final ImageReference classNodeImage = MemoryDumpContentTableConfig.classNodeImage;
	protected static final ImageReference objectNodeImage= MemoryDumpContentTableConfig.objectNodeImage;
	protected static final ImageReference memoryNodeImage = MemoryDumpContentTableConfig.memoryNodeImage;
	
	protected static final ImageReference positiveSlopeImage = MemoryDumpContentTableConfig.positiveSlopeImage;
	protected static final ImageReference negativeSlopeImage = MemoryDumpContentTableConfig.negativeSlopeImage;
	
	/**
	 * Formats counts and averages as integers in the default locale, rounding half-even, so an
	 * average of 2.5 prints as 2 and 3.5 as 4.
	 */
	protected final NumberFormat instanceFormatter = NumberFormat.getIntegerInstance();
	
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}


	@Override
	protected void initializeTable() {
		setTableParameters("Memory Dump Comparison", 0);
	}

	@Override
	protected void initializeColumns() {
		// Slope columns use ColumnFormat.None and get preformatted strings from
		// resolveComparedClass. Only the first column and the slope columns get an explicit
		// initial sort direction.
		setColumn("Class/Instance", 300, TableColumnComponent.ColumnFormat.None,TableColumnComponent.SortDirection.Up);
		setColumn("∆Instances",100,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.None,TableColumnComponent.SortDirection.Up);
		setColumn("Instance Count",100,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Integer);
		setColumn("∆Shallow Size",100,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.None,TableColumnComponent.SortDirection.Up);
		setColumn("Shallow Size",100,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Bytes);
		setColumn("∆Dynamic Size",100,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.None,TableColumnComponent.SortDirection.Up);
		setColumn("Dynamic Size",100,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Bytes);
		setColumn("∆Simulated GC Size",100,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.None,TableColumnComponent.SortDirection.Up);
		setColumn("Simulated GC Size",100,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Bytes);		
	}

	
	@Override
	public ImageReference getImageReferenceForColumnUntyped(Object obj,int columnIndex) {
		// The class column shows a kind icon: the reloading image for the placeholder, and a
		// collection, map or class icon for an exact DumpClassCompareInfo. Any other object gets
		// the memory icon.
		if( columnIndex == COLUMN_CLASS){
			// Compared by identity, so only the one shared placeholder instance matches.
			if( obj == MemoryDumpCompareDataModel.reloadingClassCompareInfo){
				return ReloadingTreeNode.reloadingImage;
			}else if( obj.getClass() == DumpClassCompareInfo.class){
				
				DumpClassCompareInfo compareInfo = (DumpClassCompareInfo)obj;
				if (compareInfo.isCollectionType())
					return collectionNodeImage;
				else if (compareInfo.isMapType())
					return mapNodeImage;
				else{
					return classNodeImage;
				}
			}else{
				return memoryNodeImage;
			}
		}else{
			// The other columns show an arrow only for rows whose class is exactly
			// DumpClassCompareInfo; every other object gets no icon.
			if( obj.getClass() == DumpClassCompareInfo.class){
				DumpClassCompareInfo compareInfo = (DumpClassCompareInfo)obj;
				// Stays NaN for the non-slope columns, which sends them through to a null icon.
				double slope = Double.NaN;
				
				switch( columnIndex ){
				case COLUMN_INSTANCES_SLOPE:slope = compareInfo.getInstanceSlope();break;
				case COLUMN_SHALLOW_SIZE_SLOPE:slope = compareInfo.getShallowSizeSlope();break;
				case COLUMN_DYNAMIC_SIZE_SLOPE:slope = compareInfo.getDynamicSizeSlope();break;
				case COLUMN_GC_SIZE_SLOPE:slope = compareInfo.getGCSizeSlope();break;
				}
				
				// Only a strict sign gets an arrow: a slope of 2.5 shows the positive image and
				// -0.3 the negative one, while 0.0 or NaN show none.
				if( Double.isNaN(slope)){
					return null;
				}else if( slope > 0.0){
					return positiveSlopeImage;
				}else if( slope < 0.0){
					return negativeSlopeImage;
				}else{
					return null;
				}
				
			}else{
				return null;
			}
		}
	}

	@Override
	public Object getValueForColumn(final DumpClassCompareInfo dumpRecordInfo,final int columnIndex) {
		// Delegates so that typed and untyped callers share one dispatch path.
		return getValueForColumnUntyped( dumpRecordInfo, columnIndex);
	}

	@Override
	public Object getValueForColumnUntyped(Object obj,int columnIndex) {
		// The placeholder test comes before the class test. Any object that is neither the
		// placeholder nor exactly a DumpClassCompareInfo is cast to DumpClassComparisonRecord, so
		// it must be one.
		if( obj == MemoryDumpCompareDataModel.reloadingClassCompareInfo)
		{
			return "Reloading...";
		}else if( obj.getClass() == DumpClassCompareInfo.class){
			return resolveComparedClass( (DumpClassCompareInfo)obj, columnIndex);
		}else{
			return getValueForDumpClassComparisonRecord( (DumpClassComparisonRecord)obj, columnIndex);
		}
	}
	
	/**
	 * Records carry no slope, so slope cells are blank. The instance count is formatted here,
	 * while the size columns return raw values for the column's Bytes format.
	 */
	private Object getValueForDumpClassComparisonRecord(DumpClassComparisonRecord record,int idx){
		switch( idx ){
		case COLUMN_CLASS: return record.getPresentableString();
		case COLUMN_INSTANCES_SLOPE: return "";
		case COLUMN_INSTANCES: return instanceFormatter.format(record.getInstanceCount());
		case COLUMN_SHALLOW_SIZE_SLOPE: return "";
		case COLUMN_SHALLOW_SIZE: return record.getShallowSize();
		case COLUMN_DYNAMIC_SIZE_SLOPE: return "";
		case COLUMN_DYNAMIC_SIZE: return record.getDynamicSize();
		case COLUMN_GC_SIZE_SLOPE: return "";
		case COLUMN_GC_SIZE: return record.getGCSize();
		default: return "unknown column";
		}
	}
	
	private String resolveComparedClass(DumpClassCompareInfo dumpClassCompareInfo,int colIdx){
		

		// Each case returns directly, so these locals carry nothing from one column to another.
		double slope = Double.NaN;		
		String strAbsVal = "";
		int avgSize;
		
		switch( colIdx ){
		case COLUMN_CLASS : 
			return dumpClassCompareInfo.getClassName();
		case COLUMN_INSTANCES_SLOPE : 
			slope = dumpClassCompareInfo.getInstanceSlope();
			return VirtualTableComponent.FORMAT_DECIMAL.format(slope, true);
		case COLUMN_INSTANCES:
			strAbsVal = instanceFormatter.format(dumpClassCompareInfo.getAverageInstanceCount());
			return "ø " + strAbsVal;
		case COLUMN_SHALLOW_SIZE_SLOPE: 
			slope = dumpClassCompareInfo.getShallowSizeSlope();
			// A NaN slope leaves the cell empty instead of being formatted.
			if( !Double.isNaN(slope)){
				return VirtualTableComponent.FORMAT_DECIMAL.format(slope, true);
			}else{
				return "";
			}
		case COLUMN_SHALLOW_SIZE: 
			// The double average is truncated to int before the test, so 0.9 becomes 0 and takes
			// the else branch, and values above Integer.MAX_VALUE clamp to it. Positive averages
			// get the ø prefix, while zero or negative ones get the formatter's output for -1 with
			// no prefix.
			avgSize = (int)dumpClassCompareInfo.getAverageShallowSize();
			if( avgSize > 0){
				return strAbsVal = "ø " + VirtualTableComponent.FORMAT_BYTES.format(avgSize, true);
			}else{
				return strAbsVal = VirtualTableComponent.FORMAT_BYTES.format(-1);
			}
		case COLUMN_DYNAMIC_SIZE_SLOPE: 
			slope = dumpClassCompareInfo.getDynamicSizeSlope();
			if( !Double.isNaN(slope)){
				return VirtualTableComponent.FORMAT_DECIMAL.format(slope, true);
			}else{
				return "";
			}
		case COLUMN_DYNAMIC_SIZE: 
			avgSize = (int)dumpClassCompareInfo.getAverageDynamicSize();
			if( avgSize > 0){
				return strAbsVal = "ø " + VirtualTableComponent.FORMAT_BYTES.format(avgSize, true);
			}else{
				return strAbsVal = VirtualTableComponent.FORMAT_BYTES.format(-1);
			}
		case COLUMN_GC_SIZE_SLOPE: 
			slope = dumpClassCompareInfo.getGCSizeSlope();
			if( !Double.isNaN(slope)){
				return VirtualTableComponent.FORMAT_DECIMAL.format(slope, true);
			}else{
				return "";
			}
		case COLUMN_GC_SIZE: 
			avgSize = (int)dumpClassCompareInfo.getAverageGCSize();
			if( avgSize > 0){
				return "ø " +VirtualTableComponent.FORMAT_BYTES.format(avgSize, true);
			}else{
				return VirtualTableComponent.FORMAT_BYTES.format(-1);
			}
		// An unknown column index yields null.
		default: return null;
		
		}		
	}
	
	@Override
	public int compareUntyped(final Object e1, final Object e2, final int columnIndex) {
		// Both sides must have the same exact class. Mixed pairs or other types are logged and
		// treated as equal by returning 0.
		if (e1.getClass() == DumpClassCompareInfo.class && e2.getClass() == DumpClassCompareInfo.class)
		{
			return compare( (DumpClassCompareInfo)e1, (DumpClassCompareInfo)e2, columnIndex);
		}else if( e1.getClass() == DumpClassComparisonRecord.class && e2.getClass() == DumpClassComparisonRecord.class){
			return compare( (DumpClassComparisonRecord)e1, (DumpClassComparisonRecord)e2, columnIndex);
		}else{
			log.warning("unknown class while compare: " + e1.getClass().getName() + "," + e2.getClass().getName());
			return 0;
			
		}
		
	}
	
	@Override
	public int compare(DumpClassCompareInfo ci1, DumpClassCompareInfo ci2, int colIdx) {

		switch( colIdx ){
		// The slope columns go through compareSlope so that NaN values sort in a fixed place.
		case 0 : return CompareUtils.compareString(ci1.getClassName(), ci2.getClassName());
		case 1 : return compareSlope( ci1.getInstanceSlope(), ci2.getInstanceSlope());
		case 2: return CompareUtils.compareInt( ci1.getInstanceCount(), ci2.getInstanceCount());
		case 3: return compareSlope( ci1.getShallowSizeSlope(), ci2.getShallowSizeSlope());
		case 4: return CompareUtils.compareLong( ci1.getShallowSize(), ci2.getShallowSize());
		case 5: return compareSlope( ci1.getDynamicSizeSlope(), ci2.getDynamicSizeSlope());
		case 6: return CompareUtils.compareLong( ci1.getDynamicSize(), ci2.getDynamicSize());
		case 7: return compareSlope( ci1.getGCSizeSlope(), ci2.getGCSizeSlope());
		case 8: return CompareUtils.compareLong( ci1.getGCSize(), ci2.getGCSize());
		default: log.warning("invalid column while comparing data in MemoryDumpCompareTableConfig"); return 0;
		}
	}
	
	/**
	 * Ignores the column and always orders records by timestamp, so sorting on any column lists
	 * them by time.
	 */
	public int compare(DumpClassComparisonRecord cr1,DumpClassComparisonRecord cr2,int colIdx){
		return CompareUtils.compareLong( cr1.getTimestamp(), cr2.getTimestamp());
	}
	
	
	
	
	/**
	 * NaN counts as smaller than any number and equal to another NaN; for example, (NaN, -5.0)
	 * gives -1, which keeps the ordering consistent for sorting.
	 */
	protected int compareSlope(double s1,double s2){
		if( Double.isNaN(s1) && Double.isNaN(s2)){
			return 0;
		}else if( Double.isNaN(s1)){
			return -1;
		}else if( Double.isNaN(s2)){
			return 1;
		}else{
			return CompareUtils.compareDouble(s1, s2);
		}
	}

}
