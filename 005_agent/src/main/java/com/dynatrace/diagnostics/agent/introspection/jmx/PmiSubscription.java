/*
 * Mutable value holder for one PMI statistic to collect: a module path list, a data name, a
 * statistic value string and a runtime id. Its getters and setters store and return references
 * without copying them.
 */
package com.dynatrace.diagnostics.agent.introspection.jmx;

import java.util.List;

public class PmiSubscription {
	private List modulePath;
	private String dataName;
	private String statisticValue;
	private int runtimeId;
	
	/**
	 * Leaves every reference null and runtimeId at zero.
	 */
	public PmiSubscription()
	{
	  super();
	}
	
	/**
	 * Takes the module path list by reference, so later changes the caller makes to it show
	 * through getModulePath.
	 */
	public PmiSubscription(final List modulePath , final String dataName, final String statisticValue, final int runtimeId)
	{
	  super();
	  
	  this.modulePath = modulePath;
	  this.dataName = dataName;
	  this.statisticValue = statisticValue;
	  this.runtimeId = runtimeId;
	}
	
	
	public List getModulePath() {
		return modulePath;
	}
	public void setModulePath(List modulePath) {
		this.modulePath = modulePath;
	}
	public String getDataName() {
		return dataName;
	}
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}
	public String getStatisticValue() {
		return statisticValue;
	}
	public void setStatisticValue(String statisticValue) {
		this.statisticValue = statisticValue;
	}
	public int getRuntimeId() {
		return runtimeId;
	}
	public void setRuntimeId(int runtimeId) {
		this.runtimeId = runtimeId;
	}
	
}
