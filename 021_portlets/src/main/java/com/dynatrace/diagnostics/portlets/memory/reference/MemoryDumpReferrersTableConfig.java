/*
 * Table configuration for referrer lists, with a fixed memento id and five columns: a class or
 * instance name followed by right-aligned count and byte-size columns.
 */
package com.dynatrace.diagnostics.portlets.memory.reference;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;

public class MemoryDumpReferrersTableConfig extends MemoryDumpReferenceTableConfig
{

	/**
	 * Returned by getMementoTypeId to tag the saved state of this table configuration.
	 */
	public static final String MEMENTO_TYPE_ID = "referrerstableconfig";

	@Override
	public String getMementoTypeId()
	{
		return MEMENTO_TYPE_ID;
	}

	@Override
	protected void initializeColumns()
	{
		// Only this first column gets a sort direction, ascending.
		setColumn("Class/Instance", 400, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up);
		setColumn("Referring Instances", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
		setColumn("Shallow Size", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Bytes);
		setColumn("Dynamic Size", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Bytes);
		setColumn("Simulated GC Size", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Bytes);
	}
}
