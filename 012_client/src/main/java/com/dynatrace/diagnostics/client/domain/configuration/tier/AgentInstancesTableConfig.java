/*
 * Describes a three-column table of agent mappings: the alias is the mapping's key id, while the
 * agent and host names come from its instance config. getValueForColumn, getValueForColumnUntyped
 * and compare all switch on the same column constants. All editor hooks are empty, so cells are
 * display-only.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

public class AgentInstancesTableConfig extends ControlableTableConfiguration<AgentMappingReference> {
	/**
	 * Column indexes; they must match the order of the setColumn calls in initializeColumns.
	 */
	public final static int COLUMN_SYMBOLICNAME = 0;
	public final static int COLUMN_AGENTNAME = 1;
	public final static int COLUMN_HOSTNAME = 2;
	
	
	protected void initializeTable() {
		setTableParameters("SensorPlacement", 1);
	}
	
	protected void styleTableColumnComponents() {
	}
	
	
	@Override
	protected void initializeColumns() {
		// Declaration order fixes each column's index: Alias 0, Name 1, Host 2; the second
		// argument is the width.
		setColumn("Alias", 220, TableColumnComponent.ColumnFormat.None); 
		setColumn("Name", 220, TableColumnComponent.ColumnFormat.None); 
		setColumn("Host", 150, TableColumnComponent.ColumnFormat.None); 
	}
	
	/**
	 * An index outside 0 to 2 yields the text "unknown column" instead of failing.
	 */
	public Object getValueForColumn(AgentMappingReference agentMappingReference, int columnIndex) {
		AgentInstanceConfig agentInstanceConfig = (agentMappingReference.getDataObjectReadOnly());
		
		switch(columnIndex) {
		case COLUMN_SYMBOLICNAME: return agentMappingReference.getKeyId();
		case COLUMN_AGENTNAME: return agentInstanceConfig.getAgentName();
		case COLUMN_HOSTNAME:  return agentInstanceConfig.getHostName();
		}
		return "unknown column";
	}

	@SuppressWarnings("unused")
	public Object getValueForColumnUntyped (Object entity, int columnIndex) {
		AgentInstanceConfig agentInstanceConfig = (((AgentMappingReference) entity).getDataObjectReadOnly());
		
		switch(columnIndex) {
		case COLUMN_SYMBOLICNAME: return ((AgentMappingReference) entity).getKeyId();
		case COLUMN_AGENTNAME: return agentInstanceConfig.getAgentName();
		case COLUMN_HOSTNAME:  return agentInstanceConfig.getHostName();
		}
		return "unknown column";
	}
	
	/**
	 * String comparison per column through CompareUtils; an unknown index returns 0, so rows count
	 * as equal.
	 */
	public int compare(AgentMappingReference entity1, AgentMappingReference entity2, int columnIndex) {
		AgentInstanceConfig c1 = (entity1.getDataObjectReadOnly()); 
		AgentInstanceConfig c2 = (entity2.getDataObjectReadOnly());
		
		switch (columnIndex) {
		case COLUMN_SYMBOLICNAME: return CompareUtils.compareString(entity1.getKeyId(), entity2.getKeyId());
		case COLUMN_AGENTNAME: return CompareUtils.compareString(c1.getAgentName(), c2.getAgentName()); 
		case COLUMN_HOSTNAME: return CompareUtils.compareString(c1.getHostName(), c2.getHostName()); 
		}
		return 0;
	}	
	
	/**
	 * No editor controllers are created, so the refresh and style hooks below have nothing to act
	 * on.
	 */
	protected void initEditorControllers() {
	}

	@Override
	public void refreshEditorController(AgentMappingReference obj, Item item, Control control, int itemContolState, int columnIndex) {
	}
	
	protected void styleEditorController(Control control, ControlEditor editor, Item item, int columnIndex) {
	}

	
	/**
	 * No hint is offered for any column.
	 */
	public String getEditorControllerHintText(Control control, int columnIndex){
		return null;				
	}	
}
