package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsDataModelInterface;

import java.util.Collection;
import java.util.List;

/**
 * Interface providing common methods for any analytics data model,
 * also to be used with PurePathDataModels in different source configurations.
 *
 * @param <T> Type of the data element handled by this DataModel
 */
public interface AnalyticsDataModelInterface<T> extends DiagnosticsDataModelInterface<Collection<T>>
{
	/**
	 * Returns true if data must be reanalyzed before rendering the view.
	 * @return flag
	 */
	public boolean isReanalysisRequired();
	/**
	 * Indicates whether a refresh must also reanalyze, e.g. this is set to true if the
	 * analyzer was set with new parameters during the time between the last successful update
	 * call and the last finalizeUpdate call.
	 * @param reanalysisRequired true if a new analyzation phase must be triggered on the next refresh
	 */
	public void setReanalysisRequired (boolean reanalysisRequired);
	
	/**
	 * List of data objects of the source configuration that are not selected 
	 * @return List of reusable data objects
	 */
	public List<T> getReusableData();
}
