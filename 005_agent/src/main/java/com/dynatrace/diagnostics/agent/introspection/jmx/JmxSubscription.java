/*
 * Mutable value holder describing one JMX attribute to collect: the object name parts (domain, key
 * properties, excluded keys), the attribute and its path, an aggregation type and a runtime id.
 * The getters and setters store and return references without copying them.
 */
package com.dynatrace.diagnostics.agent.introspection.jmx;

import java.util.ArrayList;
import java.util.HashMap;

public class JmxSubscription {
	private String domain;
	private HashMap propertyKeys;
	private ArrayList excludeKeys;
	private String attributeName;
	private byte aggregationType;
	private String pathExpression;
	/**
	 * Stored independently of pathExpression, and neither setter updates the other.
	 */
	private JMXManagementUtil.AttributePath attributePath;
	private int runtimeId;
	
	/**
	 * Leaves all fields at their defaults: null references, with aggregationType and runtimeId at
	 * zero.
	 */
	public JmxSubscription()
	{
	  super();
	}
	
	/**
	 * Sets every field except pathExpression, which stays null until setPathExpression is called.
	 */
	public JmxSubscription(
      final String domain, 
      final HashMap propertyKeys, 
      final ArrayList excludeKeys, 
      final String attributeName,
      final byte aggregationType, 
      final JMXManagementUtil.AttributePath attributePath, 
      final int runtimeId)
	{
	  super();
	  
	  this.domain = domain;
	  this.propertyKeys = propertyKeys;
	  this.excludeKeys = excludeKeys;
	  this.attributeName = attributeName;
	  this.aggregationType = aggregationType;
	  this.runtimeId = runtimeId;
	  this.attributePath = attributePath;
	}
	
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	/**
	 * Returns the live map, so changes the caller makes to it are seen by this subscription.
	 */
	public HashMap getPropertyKeys() {
		return propertyKeys;
	}
	public void setPropertyKeys(HashMap propertyKeys) {
		this.propertyKeys = propertyKeys;
	}

	public ArrayList getExcludeKeys() {
    return excludeKeys;
  }
	
	public void setExcludeKeys(ArrayList excludeKeys) {
    this.excludeKeys = excludeKeys;
  }
	
	public String getAttributeName() {
		return attributeName;
	}
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	public byte getAggregationType() {
		return aggregationType;
	}
	public void setAggregationType(byte aggregationType) {
		this.aggregationType = aggregationType;
	}
	public String getPathExpression() {
		return pathExpression;
	}
	public void setPathExpression(String pathExpression) {
		this.pathExpression = pathExpression;
	}
	public int getRuntimeId() {
		return runtimeId;
	}
	public void setRuntimeId(int runtimeId) {
		this.runtimeId = runtimeId;
	}
  public JMXManagementUtil.AttributePath getAttributePath()
  {
    return attributePath;
  }
  public void setAttributePath(JMXManagementUtil.AttributePath attributePath)
  {
    this.attributePath = attributePath;
  }
}
