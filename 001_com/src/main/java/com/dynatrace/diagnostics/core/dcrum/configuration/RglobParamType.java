/*
 * Binds a parameter known only by its id, with get, post and header flags, to XML through JAXB
 * field access, writing elements in propOrder sequence. Unlike the regex types, it has no regex,
 * encoding or compress element.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "rglobParamType", propOrder = {"id", "get", "post", "header"})
public class RglobParamType
{
	@XmlElement(required = true)
	protected String id;
	@XmlElement(defaultValue = "true")
	protected Boolean get;
	@XmlElement(defaultValue = "true")
	protected Boolean post;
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
		// The id is quoted and the flags are not, so with id "p" and only get set to true this
		// yields RglobParamType{id='p', get=true, post=null, header=null}.
		return "RglobParamType{id='" + this.id + '\'' + ", get=" + this.get + ", post=" + this.post + ", header=" +
				this.header + '}';
	}
}
