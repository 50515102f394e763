package com.dynatrace.diagnostics.core.analytics.useragent;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

/**
 * Represents an entry from the browser type table
 */

public class BrowserTypeEntry implements EntryInterface, StatefulObjectInterface {


	public static final String MEMENTO_TYPE_ID = "browsertype";
	
	static final String idKey = "id";
	static final String nameKey = "name";
	
	/**
	 * Creates a new BrowserTypeEntry
	 * @param id the assigned id
	 * @param name the name
	 */
	public BrowserTypeEntry(long id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Creates a new BrowserTypeEntry
	 */
	public BrowserTypeEntry() {
	}
	
	/**
	 * Stays 0 when the no-argument constructor is used, until restoreState sets it.
	 */
	private long id;
	private String name;

	
	@Override
	public long getId() {
		return this.id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Stores the current object into a memento.
	 * 
	 * @param memento A memento to which this object can store its state.
	 */
	 
	public void saveState(MementoInterface memento, MementoCacheInterface mc)
	{
		// Both fields are always written, even when the name is null.
		memento.putLong(idKey, this.id);
		memento.putString(nameKey, this.name);
	}


	/**
	 * Restores the state of this object from a memento.
	 * 
	 * @param memento The memento that contains the state of an object from which this
	 * Object can restore its own state.
	 * @param mciso Cache containing objects from which this Object can restore other objects'
	 * state.
	 */

	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface mciso) throws IllegalArgumentException {
		// Unlike the string fields of the other entries, a missing key here does not keep the
		// current value. It resets the id to -1 and the name to null.
		this.id = memento.getLong(idKey, -1);
		this.name = memento.getString(nameKey, null);
	}

	/**
	 * Returns an identification of type of this object.
	 * 
	 * @return Type ID of this memento.
	 */
	 
	public String getMementoTypeId()
	{
		return MEMENTO_TYPE_ID;
	}
}
