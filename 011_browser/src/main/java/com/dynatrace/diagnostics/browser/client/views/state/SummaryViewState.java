/*
 * Analysis-view state subtype with no fields of its own.
 */
package com.dynatrace.diagnostics.browser.client.views.state;

public class SummaryViewState extends AnalysisViewState {
}
