/*
 * Defines the five columns of the referees table and the type id under which its saved state is
 * stored and later found again.
 */
package com.dynatrace.diagnostics.portlets.memory.reference;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;

public class MemoryDumpRefereesTableConfig extends MemoryDumpReferenceTableConfig {

	/**
	 * Must equal the child name that MemoryDumpReferenceDataModelConfig.restoreValidatedState
	 * looks up; otherwise saved column settings are not found and a fresh default config replaces
	 * them.
	 */
	public static final String MEMENTO_TYPE_ID = "refereetableconfig";

	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	protected void initializeColumns() {
		// Only this first column gets a sort direction, so the table starts sorted by the class or
		// instance column with direction Up.
		setColumn("Class/Instance", 400, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up);
		setColumn("Referenced Instances", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
		setColumn("Shallow Size", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Bytes);		
		setColumn("Dynamic Size", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Bytes);
		setColumn("Simulated GC Size", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Bytes);
	}
}
