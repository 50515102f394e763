package com.dynatrace.diagnostics.sdk.datamodel;

import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsDataModel;
import com.dynatrace.diagnostics.sdk.filter.DefaultFilter;
import com.dynatrace.diagnostics.sdk.filter.DefaultFilterProvider;
import com.dynatrace.diagnostics.sdk.filter.Filter;
import com.dynatrace.diagnostics.sdk.filter.FilterLabelProvider;
import com.dynatrace.diagnostics.sdk.filter.FilterTaskParams;
import com.dynatrace.diagnostics.sdk.search.SearchTaskParams;
import com.dynatrace.diagnostics.sdk.search.Searchable;
import com.dynatrace.diagnostics.sdk.search.TableDataSearcher;
import com.dynatrace.diagnostics.sdk.sort.Sortable;
import com.dynatrace.diagnostics.sdk.sort.TableDataSorter;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * basic data model supporting filtering, searching, sorting, ...
 */
public class FullFeaturedDataModel<T> extends DiagnosticsDataModel<Collection<T>> implements
		FullFeaturedDataModelInterface<T> {
	
	/**
	 * allData holds everything set. filteredData and filteredSet stay null until a filter pass
	 * succeeds; while they are null, the visible data is allData. filteredSet holds the same items
	 * as filteredData for membership checks.
	 */
	private final List<T> allData;
	private List<T> filteredData;
	private Set<T> filteredSet;
	/**
	 * Selection is pruned against allData when new data is set, so selected items hidden only by
	 * the filter are kept.
	 */
	private final Set<T> selectedObjects;
	
	private TableConfiguration<T> tableConfiguration;
	private Sortable sortable;
	private Searchable searchable;
	
	private FilterLabelProvider<T> filterLabelProvider;
	
	private final DefaultFilter defaultFilter = new DefaultFilter();

        public FullFeaturedDataModel(String identifier){
            super(identifier);
		this.allData = new ArrayList<T>();
		this.selectedObjects = new HashSet<T>();
	}
	
        /**
         * Returns a new, empty model of this class. A subclass that needs its own type returned
         * must override it.
         */
        public FullFeaturedDataModel<T> createNewInstance(String identifier){
            return new FullFeaturedDataModel<T>(identifier);
        }
    
    /**
	 * Sets a table configuration for this data model, being an essential for
	 * operating with table based data models.
	 * 
	 * @param tableConfiguration
	 *            the corresponding table configuration
	 */
	public final void setTableConfiguration(TableConfiguration<T> tableConfiguration) {
		if (tableConfiguration == null) {
			throw new IllegalArgumentException("TableConfiguration is not valid");
		}
		// Reusing the same configuration keeps the existing sorter and searcher instead of
		// rebuilding them.
		if (this.tableConfiguration == tableConfiguration) { // Re-Set the same
			// tableConfiguration ?
			return; // No-Op
		}

		this.tableConfiguration = tableConfiguration;
		sortable = createSortable(tableConfiguration);
		searchable = new TableDataSearcher<T>(this.tableConfiguration) {

			@Override
			protected List<T> getSearchingData() {
				return FullFeaturedDataModel.this.getSearchingData();
			}

			@Override
			protected T getSelectedObject() {
				return FullFeaturedDataModel.this.getFirstSelectedObject();
			}
		};
	}
	
	/**
	 * The sorter gets the live visible list, not a copy, and uses this model as its lock, the same
	 * monitor the synchronized methods hold.
	 */
	protected Sortable createSortable(TableConfiguration<T> tableConfig) {
            return new TableDataSorter<T>(tableConfig) {

                @Override
                protected List<T> getData() {
                    return FullFeaturedDataModel.this.getVisibleData();
                }

                @Override
                protected Object getSynchLock() {
                    return FullFeaturedDataModel.this;
                }
            };
	}
	
	@Override
	public final synchronized void clear() {
		allData.clear();
		// Filter settings in defaultFilter are kept; only the results are dropped, so views fall
		// back to allData.
		filteredData = null;
		filteredSet = null;
		notifyDataCleared();
	}

	@Override
	public final synchronized List<T> getData() {
            // A copy, so callers can iterate without holding this model's monitor.
            return new ArrayList<T>(getVisibleData());
		
	}

	/**
	 * Retrieves the current visible data.<br>
	 * (does not copy but return direct reference; make sure to return a copy if accessing is not on EDT)
	 * 
	 * @return the filtered/sorted/visible data set (does not have to be a copy)
	 */
	private List<T> getVisibleData() {
		// Returns the live list. Callers must hold the monitor or copy it.
		if (filteredData != null) {
                    return filteredData;
		}
		else {
                    return allData;
		}
	}

	@Override
	public final synchronized List<T> getSourceData() {
		return new ArrayList<T>(allData);
	}

	/**
	 * Sets the specified data to this model.
	 * 
	 * @param parameterData
	 *            the data set (and replace old ones), null allowed for no new
	 *            items
	 * @param forceFilterAfterDataAdded
	 *            specify if filter should immediately be forced after adding
	 *            data (if true) or not (if false)
	 */
	@Override
	public final synchronized void setData(Collection<T> parameterData, boolean forceFilterAfterDataAdded) {
		// clear fires notifyDataCleared before notifyDataSet runs below.
		clear();

		if(parameterData != null) {
                    this.allData.addAll(parameterData);
		}

		// Filtering also sorts, because both filterDataInto and resetFilteredData end with sort.
		// Without filtering, the data is only sorted.
		if (forceFilterAfterDataAdded) {
			forceFilter();
		}
		else {
                    sort();
		}

		// NOTE Important : Filtering (moved up) must be applied *before*
		// synchronizeStateCollection() is called, to get most recent {Map|Set}s
                synchronizeStateCollections(allData);

		// Runs last, after filtering, sorting and selection pruning. parameterData may be null.
		notifyDataSet(parameterData);
	}

	/**
     * Called after data has been set on this model with
     * {@link #setData(Collection, boolean)}.
     *
     * @param parameterData
     *            the data set to this model. It is <b>not</b> allowed to
     *            modify this collection.
     * 
     * @see #clear()
     */
    protected void notifyDataSet(final Collection<T> parameterData) {
		// extension point
	}
    
    /**
     * Called when this model is cleared with {@link #clear()}.
     *
     * @see #clear()
     */
    protected void notifyDataCleared() {
		// extension point
	}

	@Override
	public final synchronized void setData(Collection<T> collectionData) {
		// The single-argument form always re-applies the current filter.
		setData(collectionData, true);// true > with filtering
	}


	/**
	 * Synchronize the state collection {@link #selectedObjects}, i.e. removing
	 * items not contained in the corresponding table model (which represents
	 * the current model).
	 * 
	 * @param sourceData
	 *            either <b>filtered</b> data or whole <b>allData</b> to
	 *            synchronize on
	 * 
	 * @return a created lookup set (it is o.k. to return null here)
	 */
	protected Set<T> synchronizeStateCollections(List<T> sourceData) {
		// With nothing selected, there is nothing to prune and no lookup set is built.
		if (selectedObjects.isEmpty()) {
			return null;
		}

		Set<T> lookupSet = createLookupSetForSynchronize(sourceData);
		if (lookupSet != null) { // (if the method would ever return null
									// here, no need to execute the following
									// code)

			// --- checks selected objects and removes all that are no longer
			// contained within the new model

			final List<T> toRemove = new ArrayList<T>();
			// remove all elements not in current data
			for (T selectedObject : selectedObjects) {
				if (!lookupSet.contains(selectedObject)) {
					toRemove.add(selectedObject);
				}
			}
			// Removal happens after the loop. Removing from the set while iterating it would throw
			// ConcurrentModificationException.
			selectedObjects.removeAll(toRemove);

		}

		return lookupSet;
	}





	/**
	 * Creates the lookup set based on the specified collection, using
	 * {@link #createLookupSet()} and adding the source data to it. The created
	 * lookup Set should <u>not</u> be altered (or the synchronize method will
	 * not work properly).
	 * 
	 * @param sourceData
	 *            the source data to build lookup from (can be sanitized or
	 *            presumed either filtered or non filtered)
	 */
    protected final Set<T> createLookupSetForSynchronize(Collection<T> sourceData) {
		Set<T> set = createLookupSet();
		if (set != null && sourceData != null) {
			set.addAll(sourceData);
		}
		return set;
	}

    @Override
    public Set<T> createLookupSet(){
        return New.HashSet(allData);
    }

	@Override
	public final synchronized int size() {
		if (filteredData == null) {
			return allData.size();
		}
		return filteredData.size();
	}

	/**
	 * Sets new data. Interface transformation method using {@link List}
	 * 
	 * @param newData
	 *            the new data
	 */
	public final synchronized void setData(Object[] newData) {
		List<T> data;

		if (newData != null) {
			data = new ArrayList<T>(newData.length);

			// The cast is erased to Object[], so no exception is raised here, and element types
			// are not checked.
			@SuppressWarnings("unchecked")
			T[] unchecked = (T[]) newData;
			for (T dataObject : unchecked) {
				data.add(dataObject);
			}
		}
		else {
			// A null array becomes an empty list. This clears the model and re-filters.
			data = new ArrayList<T>(0);
		}

		setData(data);
	}

	@Override
	public final synchronized Object[] getDataObjects() {
		if (filteredData == null) {
			return allData.toArray();
		}
		return filteredData.toArray();
	}


	/**
	 * Get the first (and often only) object in {@link #selectedObjects}.
	 * 
	 * @return the first element in {@link #selectedObjects}, null if empty...
	 */
        protected final synchronized T getFirstSelectedObject() {
		if (!selectedObjects.isEmpty()) {
			// A HashSet has no order, so with several selected objects this is an arbitrary one.
			return selectedObjects.iterator().next();
		}
		return null;
	}

	public final synchronized Collection<T> getSelectedObjects() {
		return new HashSet<T>(selectedObjects);
	}



	@Override
        public final synchronized Set<T> getFilteredSet() {
		// Returns null whenever no filter is active, even if an older filteredSet is still held.
		if (filteredSet == null || !isFilterActive()) {
			return null;
		}
		return Collections.unmodifiableSet(filteredSet);
	}

	@Override
        public final synchronized void setSelectedObjects(Collection<T> selectedObjects) {
            // Replaces the selection rather than adding to it. A null argument leaves the
            // selection empty.
            clearSelectedObjects();

            if(selectedObjects == null) {
                return;
            }

            this.selectedObjects.addAll(selectedObjects);
	}

        /**
	 * Clears the selected objects...
	 */
        public synchronized void clearSelectedObjects(){
           selectedObjects.clear();
	}

	@Override
	public final void setFilterLabelProvider(FilterLabelProvider<T> filterLabelProvider) {
		this.filterLabelProvider = filterLabelProvider;
	}

	@Override
	public void applyFilter(String filter) {
		applyFilter(new FilterTaskParams(filter));
	}

	@Override
	public final int applyFilter(FilterTaskParams parameters) {
		return applyFilterParams(parameters, false);
	}

	private final synchronized int applyFilterParams(FilterTaskParams parameters, boolean ignoreRefinementFilterCheck) {
            // The refinement check compares the new parameters with the old ones, so it must run
            // before setFilterTaskParams replaces them.
            boolean isFilterRefinement = false;
            if(!ignoreRefinementFilterCheck) {
                isFilterRefinement = defaultFilter.isFilterRefinement(parameters);
            }
            defaultFilter.setFilterTaskParams(parameters);
            // A model without a table configuration keeps the text; filter(TableConfiguration) filters it.
            if (tableConfiguration == null) {
                return -1;
            }
            // Returns -1 when no filter is active, -2 when the pass is cancelled, and otherwise
            // the number of matches.
            int result = -1;
            if (isFilterActive()) {
                result = filterDataInto(defaultFilter, isFilterRefinement);
            }
            else {
			/*
			 * No filter active, just clear....
			 */
                clearFilter();
            }
            return result;	
	}

    private int filterDataInto(final Filter filter, final boolean filterRefinement) {

	// Initial capacity is a tenth of allData, e.g. 250 items give 25. Fewer than 10 items give 0,
	// which both collections accept.
	int defaultFactor = 1;
	if (allData != null) {
            defaultFactor = allData.size() / 10;
	}

        List<T> auxFilteredData = new ArrayList<T>(defaultFactor);
        Set<T> auxFilteredSet = new HashSet<T>(defaultFactor);

	// a refinement only needs to filter the previously filtered data
	final List<T> iterableList;
	// A refinement only rescans the previous matches. This holds only if the new filter accepts a
	// subset of what the old one accepted.
	if (filterRefinement && filteredData != null) {
            iterableList = filteredData;
	}
	else {
            iterableList = allData;
	}
	
        for (T iteratedObject : iterableList) {
            // A cancelled pass returns before assigning, so the previous filtered state stays
            // unchanged.
            if (filter.getFilterTaskParams().isCancelled()) {
                return -2;
            }

            if (acceptsItem(filter, iteratedObject)) {

                auxFilteredData.add(iteratedObject);
                auxFilteredSet.add(iteratedObject);
            }
        }

	// Results replace the old ones only after a complete pass, then the visible list is re-sorted.
	filteredData = auxFilteredData;
	filteredSet = auxFilteredSet;
        sort();

        return filteredData.size();
    }

    @Override
    public final synchronized boolean isMatchingFilter(T model) {

        if (isFilterActive()) {
            return acceptsItem(defaultFilter, model);
        }

        // With no active filter, every item reports false, not true.
        return false;
    }

    private boolean acceptsItem(Filter filter, T model) {
        if (model == null) {
            return false;
        }

        // setTableConfiguration must have been called before any item is filtered.
        Collection<String> labels = this.tableConfiguration.getLabelsOfVisibleColumns(model);

        if (filterLabelProvider != null) {
            // Access the filter label provider to add some (filterLabelProvider) filter labels as well
            Collection<String> filterLabels = filterLabelProvider.getLabelsForSearchAndFilter(model);
            if (filterLabels != null && !filterLabels.isEmpty()) {
                // copy labels, add additional entries (from filterLabelProvider)
                labels = new HashSet<String>(labels);
                labels.addAll(filterLabels);
            }
        }

        return filter.accepts(labels);
    }

        @Override
	public synchronized void clearFilter() {
		this.defaultFilter.clear();
		resetFilteredData();
	}

	/**
	 * Resets the filtered data ...
	 */
	private void resetFilteredData() {
		filteredData = null;
		filteredSet = null;
                sort();
	}

	@Override
	public void sort(final int column, final int direction) {
		// Sorting does nothing until a table configuration is set.
		if (sortable != null) {
			sortable.sort(column, direction);
		}
	}

	@Override
	public void sort() {
		if (sortable != null) {
			sortable.sort();
		}
	}

	@Override
	public Object search(SearchTaskParams parameters) {
		if (searchable != null) {
			return searchable.search(parameters);
		}
		return null;
	}

	protected List<T> getSearchingData() {
		// Searching works on a copy of the visible data.
		return getData();
	}

	@Override
        public final int forceFilter() {
            // Re-applies the current settings, e.g. after the data has changed.
            return applyFilter(getCurrentFilterTaskParams());
	}

    @Override
    public final int forceFilter(boolean ignoreRefinement) {
        return applyFilterParams(getCurrentFilterTaskParams(), ignoreRefinement);
    }

    @Override
    public final FilterTaskParams getCurrentFilterTaskParams(){
        return defaultFilter.getFilterTaskParams();
    }

	@Override
	public final boolean hasEqualFilter(String filterString) {
            return DefaultFilterProvider.isEqualToFilterString(this, filterString);
	}

    @Override
    public final boolean isFilterable() {
        return true;
    }

	/** Filters the data by the labels that the given configuration shows, with the filter set now. */
	public void filter(TableConfiguration<?> tableConfiguration) {
		filter(tableConfiguration, getFilter());
	}

	/**
	 * Keeps the rows whose visible column labels the filter accepts; without a configuration the
	 * filter is cleared.
	 */
	public void filter(TableConfiguration<?> tableConfiguration, com.dynatrace.diagnostics.sdk.ui.components.tree.Filter filter) {
		if (tableConfiguration == null) {
			clearFilter();
			return;
		}
		List<T> result = new ArrayList<T>();
		for (T item : getSourceData()) {
			if (filter.accepts(tableConfiguration.getLabelsOfVisibleColumnsUntyped(item))) {
				result.add(item);
			}
		}
		setFilteredData(result);
	}

	/** Shows the given rows, chosen by the model's own filter rules, instead of all data. */
	protected final synchronized void setFilteredData(List<T> data) {
		filteredData = data;
		filteredSet = new HashSet<T>(data);
		sort();
	}

    public final Filter getFilter() {
        return this.defaultFilter;
    }

    public final boolean isFilterActive(){
        return this.defaultFilter.isActive();
    }

    /**
     * Returns -1 when no filter is active or no result exists yet, which keeps it distinct from a
     * result of 0 matches.
     */
    public synchronized int getFilteredItemCount() {
        if(isFilterActive() && filteredData != null) {
            return this.filteredData.size();
        }

        return -1;
    }

    /**
     * Both indexes must be valid for the list, otherwise List.get throws.
     */
    public static <T> void swap(List<T> list, int i, int j) {
            final List<T> l = list;
            T tmp = l.get(i);
            l.set(i, l.get(j));
            l.set(j, tmp);
    }

}
