/*
 * Pairs a regex id with its regex kind for JAXB binding; both are written as elements in id, type
 * order and read or set through plain accessors.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "regexWithRegexTypeWithParenthesisMimeEncodedType", propOrder = {"id", "type"})
public class RegexWithRegexTypeWithParenthesisMimeEncodedType
{
	@XmlElement(required = true)
	protected String id;
	// Declared both required and with a default of extended, yet a new instance holds null here
	// until it is set or unmarshalled.
	@XmlElement(required = true, defaultValue = "extended")
	protected GenericRegexType type;
	
	public String getId()
	{
		return this.id;
	}
	
	public void setId(String value)
	{
		this.id = value;
	}
	
	public GenericRegexType getType()
	{
		return this.type;
	}
	
	public void setType(GenericRegexType value)
	{
		this.type = value;
	}
}
