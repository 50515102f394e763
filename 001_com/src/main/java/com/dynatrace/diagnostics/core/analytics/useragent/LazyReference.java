package com.dynatrace.diagnostics.core.analytics.useragent;

/**
 * Reference to an entry that will be loaded on request only 
 */
public class LazyReference<T extends EntryInterface> {

	private T value = null;
	private boolean loaded = false;
	private Lookup<T> lookup = null; 
	private long id;
	
	/**
	 * Creates a reference of type t, the value is loaded 
	 * using lookup the first time it is requested
	 * @param id the id of the value being referenced
	 * @param lookup
	 */
	public LazyReference(long id, Lookup<T> lookup) {
		this.id = id;
		this.lookup = lookup;
	}
	
	/**
	 * @return the referenced value. Loads the value
	 * if neccessary 
	 */
	public T get() {
		// The loaded flag, not a null check, marks the cache. A null lookup result is therefore
		// stored and the lookup is not queried again.
		if (!loaded) {
			// The lookup must be non-null by the first get call.
			this.value = this.lookup.lookup(this.id);
			loaded = true;
		}
		return this.value;
	}
	
	public long getId() {
		return this.id;
	}
	
	/**
	 * Updates the referenced value 
	 * @param id
	 */
	public void setId( long id ){
		this.id = id;
		// Clearing loaded forces the next get call to query the lookup for the new id.
		this.loaded = false;
		this.value = null;
	}

}
