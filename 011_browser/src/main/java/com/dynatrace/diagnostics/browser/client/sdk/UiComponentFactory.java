package com.dynatrace.diagnostics.browser.client.sdk;

import org.eclipse.swt.widgets.Composite;

/**
 * Interface for the component factory pattern.
 * 
 * 
 */
public interface UiComponentFactory<T> {
	
	/**
	 * Default factory for creating an instance to the component of the generic class.
	 * @param parent to place the component under laying object
	 * @return the generalized instance
	 */
	T create(Composite parent);
}
