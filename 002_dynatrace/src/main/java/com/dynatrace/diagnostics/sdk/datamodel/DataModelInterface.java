package com.dynatrace.diagnostics.sdk.datamodel;

import com.dynatrace.diagnostics.sdk.filter.FilterProvider;
import com.dynatrace.diagnostics.sdk.search.Searchable;
import com.dynatrace.diagnostics.sdk.sort.Sortable;

/**
 * Interface common to all data models.
 *  
 * @param <T> the data type of the model
 */
public interface DataModelInterface<T> extends FilterProvider, Searchable, Sortable {
	
	/**
	 * Sets new data for this model. (Implementations should also clear filter settings
	 * and other meta data connected with the (Result) set before.
	 * 
	 * @param newData data to set, can be null (should then clear set data etc.)
	 */
	void setData(T newData);
	
	/**
	 * Returns the data of this model.
	 * 
	 * @return the model data
	 */
	T getData();
	
	/**
	 * This method is identical to {@link #getData()}, but returns always an array of Objects 
	 * (intended to be used for PropertyChangeEvents etc.)<br>
	 * NOTE: this will NOT return null but always a valid array, which may just be empty ;
	 * 
	 * @return data objects, never null
	 */
	Object[] getDataObjects();
	
	/**
	 * Clears/resets/removes the set data. (Does not necessarily include meta data like filter settings etc.)
	 */
	void clear();
	
	/**
	 * Returns the number of data objects.
	 * @return number of data object
	 */
	int size();
        
      /**
       * Returns the identifier for this data model.
       */
	String getIdentifier();

	
}
