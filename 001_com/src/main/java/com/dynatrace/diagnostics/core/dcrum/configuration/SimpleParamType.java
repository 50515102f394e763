/*
 * Maps a parameter identified by id and its get, post and header flags to XML through JAXB, which
 * reads and writes the fields directly as elements in id, get, post, header order. Its shape and
 * printed form match RglobParamType apart from the type name.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "simpleParamType", propOrder = {"id", "get", "post", "header"})
public class SimpleParamType
{
	@XmlElement(required = true)
	protected String id;
	@XmlElement(defaultValue = "true")
	protected Boolean get;
	@XmlElement(defaultValue = "true")
	protected Boolean post;
	// All three flags are Boolean wrappers, so callers that unbox them have to handle null on
	// instances built without them.
	@XmlElement(defaultValue = "true")
	protected Boolean header;
	
	public String getId()
	{
		return this.id;
	}
	
	public void setId(String value)
	{
		this.id = value;
	}
	
	public Boolean isGet()
	{
		return this.get;
	}
	
	public void setGet(Boolean value)
	{
		this.get = value;
	}
	
	public Boolean isPost()
	{
		return this.post;
	}
	
	public void setPost(Boolean value)
	{
		this.post = value;
	}
	
	public Boolean isHeader()
	{
		return this.header;
	}
	
	public void setHeader(Boolean value)
	{
		this.header = value;
	}
	
	@Override
	public String toString() {
		return "SimpleParamType{id='" + this.id + '\'' + ", get=" + this.get + ", post=" + this.post + ", header=" +
				this.header + '}';
	}
}
