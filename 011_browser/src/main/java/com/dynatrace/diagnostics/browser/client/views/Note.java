package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.client.views.state.AnalysisViewState;

/**
 * A note the user takes on an analysis: a title and a description, and the analysis data and view
 * state it was taken on, so the view can be opened again in that state.
 */
class Note {

	private String title;

	private String description;

	private final AnalysisData analysisData;

	private final AnalysisViewState state;

	Note(String title, String description, AnalysisData analysisData, AnalysisViewState state) {
		this.title = title;
		this.description = description;
		this.analysisData = analysisData;
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public AnalysisData getAnalysisData() {
		return analysisData;
	}

	public AnalysisViewState getState() {
		return state;
	}
}
