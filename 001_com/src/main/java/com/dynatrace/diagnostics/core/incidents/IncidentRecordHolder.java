package com.dynatrace.diagnostics.core.incidents;

import java.util.Collection;

/**
 * Holds a record collection plus three flags. The collection is stored as passed, not copied.
 */
public class IncidentRecordHolder {
	
	private Collection<IncidentRecord> data; 
	private boolean repository;
	private boolean live;		
	private boolean removed;
	
	

	/**
	 * Parameter order is live, repository, removed, which differs from the field order; swapped
	 * boolean arguments still compile.
	 */
	public IncidentRecordHolder(Collection<IncidentRecord> data, boolean live, boolean repository, boolean removed) {
		this.data = data;
		this.live = live;
		this.repository = repository;
		this.removed = removed;
	}

	/**
	 * @return the data
	 */
	public Collection<IncidentRecord> getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(Collection<IncidentRecord> data) {
		this.data = data;
	}

	/**
	 * @return the repository
	 */
	public boolean isRepository() {
		return repository;			
	}

	/**
	 * @param repository the repository to set
	 */
	public void setRepository(boolean repository) {
		this.repository = repository;
	}

	/**
	 * @return the live
	 */
	public boolean isLive() {
		return live;
	}

	/**
	 * @param live the live to set
	 */
	public void setLive(boolean live) {
		this.live = live;
	}

	/**
	 * @return the removed
	 */
	public boolean isRemoved() {
		return removed;
	}

	/**
	 * @param removed the removed to set
	 */
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}		
	
}
