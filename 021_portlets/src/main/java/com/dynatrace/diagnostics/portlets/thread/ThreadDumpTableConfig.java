package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;

import java.util.ArrayList;

/**
 * Represents the table configuration for the thread dump portlet.<br>
 */
public class ThreadDumpTableConfig extends ResourceDumpTableConfig {

	/** Icon for the dumps. */
	protected static final ImageReference dumpImage = BaseImageManager.instance().getImageReference("thread.gif");

	/** Declares the column with the status. */
	protected static final int COLUMN_STATUS = 4;
	/** Declares the column with the id. */
	protected static final int COLUMN_ID = 5;	

	/**
	 * Initializes the common table parameters.
	 */
	@Override
	protected void initializeTable() {
		setTableParameters("Dumps", 0);
	}

	/**
	 * Initializes the table columns.
	 */
	@Override
	protected void initializeColumns() {
		// getValueForColumnForDumps takes indices 0–3 from the base columns, so the two columns
		// added here land at 4 (COLUMN_STATUS) and 5 (COLUMN_ID).
		super.initializeColumns();
		setColumn("Status",120,TableColumnComponent.ColumnFormat.None);
		setColumn("Directory",100,TableColumnComponent.ColumnFormat.None);
	}

	/**
	 * Creates the columngroups for the reports.
	 */
	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		// add main column group to the list
		TableColumnGroup group = new TableColumnGroup("main", "Thread Dump Details");
		// All columns go into a single report group.
		group.addAll(getColumns());
		groups.add(group);
	}

	@Override
	protected Object getValueForColumnForDumps(DumpSessionInfo dumpInfo, int columnIndex) {
		switch (columnIndex) {
			case 0 : return resolveDump(dumpInfo);
			case 1 : return resolveAgent(dumpInfo); 
			case 2 : return resolveSystem(dumpInfo);
			case 3 : return resolveDescription(dumpInfo); 
			case COLUMN_STATUS : return resolveStatus(dumpInfo);
			// Index 5 is the "Directory" column; it shows the dump id.
			case COLUMN_ID : return dumpInfo.getDumpId();
		}
		return "unknown column";	// this value is unreachable normally
	}


	@Override
	public ImageReference getImageReferenceForColumnUntyped(Object element, int columnIndex) {

		switch (columnIndex) {
			case 0:
				// Exact class match, so a subclass of DumpSessionInfo gets the base image instead
				// of the thread icon.
				if (element.getClass() == DumpSessionInfo.class) {
					return dumpImage;
				} else {
					return super.getImageReferenceForColumnUntyped(element, columnIndex);
				}
		}
		// Only column 0 can carry an image.
		return null;
	}
	
}
