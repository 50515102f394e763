/*
 * Configures the memory dump table by adding four columns after the inherited ones. It maps each
 * column index to a value of a dump session, picks a status icon for the first column and sorts
 * the type and status columns by enum order. The icon and sort rules apply only to rows that are
 * exactly MemoryDumpSessionInfo; any other row object goes to the superclass. The COLUMN_
 * constants tie the column order built in initializeColumns to the switch and comparisons below.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;

import java.util.ArrayList;

public class MemoryDumpTableConfig extends ResourceDumpTableConfig {

	/**
	 * Icons for the first column: a complete dump, an incomplete one and a raw one. They are
	 * resolved once, when the class loads.
	 */
	protected static final ImageReference dumpImage              = BaseImageManager.instance().getImageReference("memory.gif");
	protected static final ImageReference dumpIncompleteImage     = BaseImageManager.instance().getImageReference("memory_ic.gif");
	protected static final ImageReference dumpRawImage     = BaseImageManager.instance().getImageReference("memory_pr.gif");


    /**
     * Column indices for the columns added in initializeColumns; they must follow the order of its
     * setColumn calls.
     */
    protected static final int COLUMN_TYPE              = 4;
    protected static final int COLUMN_VM_VERSION        = 5;
	protected static final int COLUMN_STATUS            = 6;
	protected static final int COLUMN_ID				= 7;
    protected static final int COLUMN_ERROR				= 8;
    
    @Override
    protected void initializeTable() {
        setTableParameters("Total Memorys", 0);
    }

    @Override
    protected void initializeColumns() {
        // The inherited columns come first, so the columns added below follow them in the order
        // the COLUMN_ constants expect.
        super.initializeColumns();
        setColumn("Type", 60, TableColumnComponent.ColumnFormat.None);
        setColumn("VM Version", 100, TableColumnComponent.ColumnFormat.None);
        setColumn("Status", 120, TableColumnComponent.ColumnFormat.None);
        setColumn("Directory", 100, TableColumnComponent.ColumnFormat.None);
    }
    
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		// All columns, inherited and added, go into this one group.
		TableColumnGroup group = new TableColumnGroup("main","Memory Dump Details");
		group.addAll(getColumns());
		groups.add(group);
	}
    
    @Override
    protected Object getValueForColumnForDumps(DumpSessionInfo dumpInfo, int columnIndex) {
        switch(columnIndex) {
	        // Inherited helpers resolve indices 0 to 3. Any index without a case falls through to
	        // the "unknown column" text.
	        case 0: return resolveDump(dumpInfo);
	        case 1: return resolveAgent(dumpInfo);
	        case 2: return resolveSystem(dumpInfo);
	        case 3: return resolveDescription(dumpInfo);
	        case COLUMN_TYPE: return resolveType(dumpInfo);
	        case COLUMN_VM_VERSION: return resolveVMVersion(dumpInfo);
	        case COLUMN_STATUS: return resolveStatus(dumpInfo);
	        case COLUMN_ID: return dumpInfo.getDumpId();
	    }
	    return "unknown column";
    }

    @Override
	public ImageReference getImageReferenceForColumnUntyped(Object obj, int columnIndex) {
    	// Only the first column has an icon. The class test is exact, so subclasses of
    	// MemoryDumpSessionInfo go to the superclass. An incomplete dump shows the incomplete icon
    	// even when it is also raw. A complete raw dump shows the raw icon, and any other complete
    	// dump shows the plain icon.
    	if(columnIndex != 0) return null;
    	if(obj.getClass() == MemoryDumpSessionInfo.class) {
        	MemoryDumpSessionInfo dumpMainInfo = (MemoryDumpSessionInfo)obj;
        	ImageReference image = null;
    	    if(!dumpMainInfo.isCompletedStatus()) {
    	    	image = dumpIncompleteImage;
    	    } else {
    	        if (dumpMainInfo.isRawStatus()) {
    	            image = dumpRawImage;
    	        } else {
                	image = dumpImage;
    	        }
    	    }
    	    return image;
    	}
		return super.getImageReferenceForColumnUntyped(obj, columnIndex);
	}
    @Override
    public int compareUntyped(Object e1, Object e2, int columnIndex) {
    	// Both rows must be exactly MemoryDumpSessionInfo for type and status to sort by enum
    	// order via CompareUtils. Every other column or row pair uses the superclass comparison.
    	if((e1.getClass() == MemoryDumpSessionInfo.class) && (e2.getClass() == MemoryDumpSessionInfo.class)) {
    	    DumpSessionInfo info1 = (DumpSessionInfo)e1;
    	    DumpSessionInfo info2 = (DumpSessionInfo)e2;
    	    if(columnIndex == COLUMN_TYPE) {
    	        return CompareUtils.compareEnum(info1.getType(), info2.getType());
    	    } else if(columnIndex == COLUMN_STATUS) {
    	        return CompareUtils.compareEnum(info1.getState(), info2.getState());
    	    }
    	}
    	
    	return super.compareUntyped(e1, e2, columnIndex);
    }
}
