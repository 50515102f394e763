/*
 * Shows memory dump entries only through the additional details: the main-details hook returns
 * false, and a four-column table is built for class-level or object-level dump info. The two
 * instanceof checks are independent. A record matching both types gets two tables, and one
 * matching neither gets none.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;

import org.eclipse.swt.widgets.Composite;

public class MemoryDumpSummaryDetailsProvider extends SummaryDetailsProvider<DumpRecordInfo> {
	
	@Override
	protected boolean createMainDetails(DumpRecordInfo object) {
		return false;
	}

	@Override
	protected void createAdditionalDetails(DumpRecordInfo object, Composite c) {
		if (object instanceof DumpClassInfo) {
			DumpClassInfo classInfoObject = (DumpClassInfo) object;
			// The passed composite is replaced by the new table so the rows below land inside it.
			c = createTable(c, 4);
			
			createHeadline(c, "Memory Dump Info Details", 4);
			createTableRowHeaderCell(c, "Class");
			createTableDataCell(c, classInfoObject.getClassName());
			createTableRowHeaderCell(c, "Instances");
			createTableDataCell(c, String.valueOf(classInfoObject.getInstanceCount()));
			createTableRowHeaderCell(c, "Dynamic Size");
			// Only exactly -1 is shown as "-"; any other value, including other negatives, is
			// printed as a plain number.
			if (classInfoObject.getDynamicSize() != -1) {
				createTableDataCell(c, String.valueOf(classInfoObject.getDynamicSize()));
			} else {
				createTableDataCell(c, "-");
			}
			createTableRowHeaderCell(c, "Simulated GC Size");
			if (classInfoObject.getGCSize() != -1) {
				createTableDataCell(c, String.valueOf(classInfoObject.getGCSize()));
			} else {
				createTableDataCell(c, "-");
			}
		}
		if (object instanceof DumpObjectInfo) {
			DumpObjectInfo objectInfoObject = (DumpObjectInfo) object;
			c = createTable(c, 4);
			
			createHeadline(c, "Memory Dump Info Details", 4);
			createTableRowHeaderCell(c, "Class");
			createTableDataCell(c, objectInfoObject.getClassName());
			createTableRowHeaderCell(c, "Object ID");
			// Object entries show the object ID in the row where class entries show the instance
			// count; the size rows are identical.
			createTableDataCell(c, String.valueOf(objectInfoObject.getObjectID()));
			createTableRowHeaderCell(c, "Dynamic Size");
			if (objectInfoObject.getDynamicSize() != -1) {
				createTableDataCell(c, String.valueOf(objectInfoObject.getDynamicSize()));
			} else {
				createTableDataCell(c, "-");
			}
			createTableRowHeaderCell(c, "Simulated GC Size");
			if (objectInfoObject.getGCSize() != -1) {
				createTableDataCell(c, String.valueOf(objectInfoObject.getGCSize()));
			} else {
				createTableDataCell(c, "-");
			}
		}
	}

}
