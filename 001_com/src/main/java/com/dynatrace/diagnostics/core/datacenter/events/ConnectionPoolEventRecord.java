package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.ConnectionPoolData;

/**
 *	Event Record to give the system some kind of mapping between and agent's sent database id <-> the server side database id
 * This record is responsible for transporting the information that an agent maps a specific agent side grouping id 
 * to the locally stored persistent database id.
 */
public class ConnectionPoolEventRecord extends EventRecord {

	/**
	 * Both fields stay null until their setters run; arrays and data are stored and returned as
	 * given.
	 */
	private int[] removedIds;
	private ConnectionPoolData data;

	public ConnectionPoolData getData() {
		return data;
	}

	public int[] getRemovedIds() {
		return removedIds;
	}

	public void setRemovedIds(int[] removedIds) {
		this.removedIds = removedIds;
	}

	public void setData(ConnectionPoolData data) {
		this.data = data;
	}

}
