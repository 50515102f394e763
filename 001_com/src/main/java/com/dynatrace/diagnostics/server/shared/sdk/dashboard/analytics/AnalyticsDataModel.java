package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import com.dynatrace.diagnostics.sdk.datamodel.FullFeaturedDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Common base data model for all analytics portlet types
 * that implements the caching of reusable data.
 */
public class AnalyticsDataModel<T> extends FullFeaturedDataModel<T> implements AnalyticsDataModelInterface<T>
{
	private boolean reusableDataCollected = false;
	
	/**
	 * true if data must be reanalyzed on refresh
	 */
	private boolean reanalysisRequired;
	
	
	/**
	 * Default constructor that sets Name to class name
	 */
	public AnalyticsDataModel() 
	{
		this(AnalyticsDataModel.class.getSimpleName());
	}
	
	/**
	 * Constructor, which sets the data model's name to name
	 * 
	 * @param name Name to be used as unique identifier
	 */
	public AnalyticsDataModel(String name) {
		super(name);	
	}
	
	/** The selected records, as a list. */
	public synchronized List<T> getSelectedItems() {
		return new ArrayList<T>(getSelectedObjects());
	}

	@Override
	public boolean isReanalysisRequired() {
		return reanalysisRequired;
	}

	@Override
	public void setReanalysisRequired(boolean reanalysisRequired) {
		this.reanalysisRequired = reanalysisRequired;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelInterface#getReusableData()
	 */
	@Override
	public synchronized List<T> getReusableData() {
		List<T> reusableData = new ArrayList<T>();
		// Only the first call after notifyDataSet returns the unselected source objects. Later
		// calls return an empty list until notifyDataSet clears the flag again.
		if (!reusableDataCollected) {
			List<T> sourceData = getSourceData();
			Collection<T> selectedObjects = getSelectedObjects();
			for (Object o : sourceData) {
				// Each source entry is kept if it is not among the selected objects, so duplicate
				// source entries all come through.
				if (!selectedObjects.contains(o))
				{
					reusableData.add((T)o);
				}
			}
			reusableDataCollected = true;
		}
		return reusableData;
	}
	
	protected void notifyDataSet(Collection<T> data) {
		// The passed data is ignored; this only re-arms getReusableData for one more collection.
		reusableDataCollected = false;
	}
}
