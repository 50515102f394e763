/*
 * Analysis-view state subtype whose page field is fixed at null.
 */
package com.dynatrace.diagnostics.browser.client.views.state;

import com.dynatrace.diagnostics.browser.server.model.Page;

public class NetworkViewState extends AnalysisViewState {
	private final Page page = null;
}
