package com.dynatrace.diagnostics.browser.client.sdk;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Factory class for sdkUiComponents
 * 
 */
public class UiComponents {
	
	/**
	 * Creates a tree to present a complex table for trees and put into the parent window.
	 * 
	 * @param parent Composite the parent
	 * @param style int style definitions
	 * @param tableConfig table config
	 * @return TreeController tree controller
	 */
	public static <T> TreeController<T> createTree(Composite parent, int style,	TableConfiguration<T> tableConfig) {
		// Plain tree without a search box; see createTreeSearchable for the wrapped variant.
		return UiComponentsInternal.createTree(parent, style, tableConfig);
	}

	
	/**
	 * Creates a searchable tree to be presented with a complex table in the parent window.
	 * 
	 * @param parent Composite the parent
	 * @param style int style definitions
	 * @param tableConfig TableConfigurator the table configuration
	 * @return SearchableComponent the tree controller wrapped with a search box  
	 */
	public static <T> SearchableComponent<TreeController<T>> createTreeSearchable(Composite parent, int style, TableConfiguration<T> tableConfig) {
		// Put the returned wrapper's control into the parent's layout, not the tree's control,
		// because the tree lives inside the wrapping composite. The search target is not
		// filterable, so no filter button appears.
		return UiComponentsInternal.createTreeSearchable(parent, style, tableConfig);
	}

	/**
	 * Creates virtual table - custom table with a cell component and arbitrary layout,
	 * optimized for large amounts of content.
	 * @param composite Composite the parent
	 * @param style int style definitions
	 * @param tableConfig TableConfigurator the table configuration
	 * @param controller the virtual table controller for this component
	 * @return VirtualTableComponent the table component 
	 */
	public static <T> VirtualTableComponent<T> createTable(Composite composite, int style, TableConfiguration<T> tableConfig, VirtualTableController<T> controller) {
		// The table is built from the configuration before the controller is attached.
		return UiComponentsInternal.createTable(composite, style, tableConfig, controller);
	}

	

	/**
	 * Creates SWT component for components what need search.
	 * 
	 * The search box is created as a tool bar with next, previous and filter 
	 * abilities depending of the use of target search function and if this
	 * is filterable.
	 * @param factory to use for creating the instances
	 * @param searchTarget to search from
	 * @param parent to place the component under laying object 
	 * @return SearchBox interface that is able to be used for types of search
	 */
	public static SearchBox createSearchableComponent(
			UiComponentFactory<Control> factory,
			SearchTarget searchTarget, Composite parent) {
		// The factory receives a new bordered wrapper composite as its parent, not the given
		// parent. The search bar starts hidden and opens on a printable key, Ctrl+F or Ctrl+E.
		return UiComponentsInternal.createSearchableComponent(factory, searchTarget, parent);
	}

	
}
