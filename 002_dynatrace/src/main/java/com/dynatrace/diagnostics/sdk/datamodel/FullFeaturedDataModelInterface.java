package com.dynatrace.diagnostics.sdk.datamodel;

import com.dynatrace.diagnostics.sdk.filter.FilterLabelProvider;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * T is the element type. The model's data is a collection of T, and the unfiltered source data is
 * also available.
 */
public interface FullFeaturedDataModelInterface<T> extends DataModelInterface<Collection<T>>, DataModelSourceProvider<T> {

	void setSelectedObjects(Collection<T> selectedObjects);

	void setData(Collection<T> newData, boolean forceFilterAfterDataAdded);

	/**
	 *
	 * @return data set
	 */
	List<T> getData();

	/**
	 *
	 * @return filtered set or null
	 */
	Set<T> getFilteredSet();

    boolean isMatchingFilter(T model);
    

	/**
	 * Sets a filter label provider for labels with access to the node (based on composition)
	 * 
	 * @param filterLabelProvider a label provider for filter labels with node access
	 */
	void setFilterLabelProvider(FilterLabelProvider<T> filterLabelProvider);

    /**
     * The set used as a membership lookup when pruning the selection after new data is set.
     */
    public Set<T> createLookupSet();
}
