/*
 * Sets up the table for rule configuration references with two columns, name and description. Each
 * row's cell values, sort comparison and the single Details column group are all taken from its
 * RuleConfigReference.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.ArrayList;

/**
 * Class to keep the necessary SDK table configuration settings
 */
public class IncidentsConfigurationTableConfig extends TableConfiguration<RuleConfigReference> {
	/**
	 * These indices must follow the order of the setColumn calls in initializeColumns, because
	 * createColumnGroups looks the columns up by index.
	 */
	public final static int COLUMN_NAME 			= 0;
	public final static int COLUMN_DESCRIPTION 	= 1;

	@Override
	protected void initializeTable() {
		setTableParameters("IncidentsConfiguration", 0);
	}
	
	@Override
	protected void initializeColumns() {
		TableColumnComponent c;
		// Only the name column is created with an ascending sort direction.
		c = setColumn("Name", 150, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up);
		c.setTooltipText("Name of the record.");
		
		c = setColumn("Description", 200, TableColumnComponent.ColumnFormat.None);
		c.setTooltipText("Descripton of the record.");
	}	

	@Override
	public Object getValueForColumn(RuleConfigReference ruleConfigReference, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME:
			return ruleConfigReference.getKeyId();
		case COLUMN_DESCRIPTION:{
			// A reference without a loaded data object shows an empty description instead of
			// failing.
			RuleConfig ruleConfig = ruleConfigReference.getDataObjectReadOnly();
			if(ruleConfig != null)
				return ruleConfig.getDescription();
			else
				return "";
		}
		default:
			return "unknown column";
		}
	}
	
	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// The cast throws ClassCastException for any object that is not a RuleConfigReference.
		return getValueForColumn((RuleConfigReference)obj, columnIndex);
	}

	@Override
	public int compare(RuleConfigReference e1, RuleConfigReference e2, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME:
			return CompareUtils.compareString(e1.getKeyId(), e2.getKeyId());
		case COLUMN_DESCRIPTION:
		{
			// A missing data object counts as an empty description, so such rows sort together
			// with rows whose description is empty, and no exception is thrown.
			String descriptionE1 = "";
			if(e1.getDataObjectReadOnly() != null)
				descriptionE1 = e1.getDataObjectReadOnly().getDescription();
			
			String descriptionE2 = "";
			if(e2.getDataObjectReadOnly() != null)
				descriptionE2 = e2.getDataObjectReadOnly().getDescription();
			
			return CompareUtils.compareString(descriptionE1, descriptionE2);
		}
		default:
			// Unknown column indices compare every pair of rows as equal.
			return 0;
		}
	}
	
	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		TableColumnGroup groupMain;
		
		groupMain = new TableColumnGroup("main", "Details");
		groupMain.addToList(columns.get(COLUMN_NAME));
		groupMain.addToList(columns.get(COLUMN_DESCRIPTION));
		groups.add(groupMain);
	}
	
}
