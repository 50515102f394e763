package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

/**
 * Modify listener for custom filter editor components.
 */
public interface FilterEditorComponentModifyListener {
	
	/**
	 * Notifies parent component of modification events in the custom filter component.
	 */
	public void filterEditorComponentModified();
}
