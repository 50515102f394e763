/*
 * An element whose contents can be fully selected or deselected in one call.
 */
package com.dynatrace.diagnostics.client.core.base;

public interface SelectionInterface {

	public void selectAll();

	public void deselect();
}
