/*
 * Contract for views that receive a model of type T.
 */
package com.dynatrace.diagnostics.browser.client.views;

public interface ViewWithModel<T> {

	public void setModel(T model);

}
