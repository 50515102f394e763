package com.dynatrace.diagnostics.browser.client.views.state;

/*
 * keeps the current state for one analysis view
 */
public abstract class AnalysisViewState extends ViewState {

}
