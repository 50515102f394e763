package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.client.View;

/**
 * The base class of a AnalysisView subcomposite.
 */
public abstract class AnalysisViewPart implements View {

	/**
	 * The owning view, which subclasses use to reach its session and analysis data.
	 */
	protected final AnalysisView parentView;

	public AnalysisViewPart(AnalysisView parent) {
		this.parentView = parent;
	}

}
