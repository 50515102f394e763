package com.dynatrace.diagnostics.browser.client.views.state;

/*
 * this class serves as a memento for every view 
 */
public abstract class ViewState {

}
