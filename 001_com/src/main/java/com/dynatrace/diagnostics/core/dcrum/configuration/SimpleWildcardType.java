/*
 * Holds one wildcard string and a rollup flag for JAXB binding, written as the wildcard element
 * followed by the isWildcardRollup element.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "simpleWildcardType", propOrder = {"wildcard", "isWildcardRollup"})
public class SimpleWildcardType
{
	@XmlElement(required = true)
	protected String wildcard;
	// A primitive boolean, so it is never null, and a new instance holds false until it is set.
	@XmlElement(defaultValue = "true")
	protected boolean isWildcardRollup;
	
	public String getWildcard()
	{
		return this.wildcard;
	}
	
	public void setWildcard(String value)
	{
		this.wildcard = value;
	}
	
	public boolean isIsWildcardRollup()
	{
		return this.isWildcardRollup;
	}
	
	public void setIsWildcardRollup(boolean value)
	{
		this.isWildcardRollup = value;
	}
}
