package com.dynatrace.diagnostics.browser.client.sdk;

import org.eclipse.swt.widgets.Control;

/**
 * A component that wrapped for using with a search box and layout data. 
 *
 */
public class SearchableComponent<T> {

	/**
	 * The component sits inside the search box's wrapping composite. Layout data and getControl
	 * therefore go to that composite, not to the component.
	 */
	private final T component;
	
	private final SearchBox searchBox;

	/**
	 * Default constructor for creating a searchable component.
	 * @param component the component to be wrapped
	 * @param searchBox the wrapper that allows search 
	 */
	public SearchableComponent(T component, SearchBox searchBox) {
		this.component = component;
		this.searchBox = searchBox;
	}

	/**
	 * Gets the component wrapped inside this instance.
	 * @return the wrapped component of the class
	 */
	public T getComponent() {
		return component;
	}
	
	/**
	 * Makes the search box visible for user inputs.
	 */
	public void showSearchBox() {
		searchBox.showSearchBox();
	}
	
	/**
	 * Sets the layout of use to the internal control
	 * @param data the data
	 */
	public void setLayoutData(Object data) {
		searchBox.setLayoutData(data);
	}
	
	/**
	 * Gets the composite wrapping the component and the search box,
	 * which can be attached to other components.
	 * @return the wrapping composite
	 */
	public Control getControl() {
		return searchBox.getControl();
	}

	
}
