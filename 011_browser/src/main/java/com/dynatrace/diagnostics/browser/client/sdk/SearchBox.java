package com.dynatrace.diagnostics.browser.client.sdk;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Handle for using searchable components, e.g. tables and trees.
 * 
 */
public class SearchBox{
	
	/**
	 * The search bar composite
	 */
	private final Composite searchBox;

	/**
	 * The parent
	 */
	private final Composite parent;
	
	public SearchBox(Composite parent, Composite searchBox) {
		this.parent = parent;
		this.searchBox = searchBox;
	}

	/**
	 * Makes the search box visible for user inputs.
	 */
	public void showSearchBox() {
		// This relies on the bar's layout data being a GridData, as createSearchableComponent sets
		// it. Clearing exclude before layout lets the bar take space again.
		GridData data = (GridData)searchBox.getLayoutData();
		data.exclude = false;
		searchBox.setVisible(true);
		parent.layout(false); 
	}

	/**
	 * Sets the layout of use to the internal control
	 * @param data the data
	 */
	public void setLayoutData(Object data) {
		// Places the wrapping composite, not the search bar, in its own parent's layout.
		parent.setLayoutData(data);
	}
	
	/**
	 * Gets the composite wrapping the component and the search box,
	 * which can be attached to other components.
	 * @return the wrapping composite
	 */
	public Control getControl() {
		return parent;
	}
}
