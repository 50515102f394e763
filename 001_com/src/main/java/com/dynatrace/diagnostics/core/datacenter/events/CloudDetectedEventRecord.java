package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * This event is used to notify a DC process about a changed cloudtype write it to the database. 
 *
 */
public class CloudDetectedEventRecord extends EventRecord {
	public String cloudTypeName; //csv list of cloud names

	/**
	 * Overwrites any earlier value, so a record can be reused.
	 */
	public void init(String cloudTypeName) {
		this.cloudTypeName  = cloudTypeName;
	}
}
