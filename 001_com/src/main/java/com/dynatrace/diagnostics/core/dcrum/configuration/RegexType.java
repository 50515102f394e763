/*
 * Holds a single regex with get, post and header flags and optional encoding and compress strings,
 * bound to XML by JAXB. FIELD access makes each field an element named after it, written in
 * propOrder sequence, while the accessors simply pass values through.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "regexType", propOrder = {"regex", "get", "post", "header", "encoding", "compress"})
public class RegexType
{
	// Marked required in the schema JAXB derives from this class, but nothing here stops an
	// instance built in code from keeping it null.
	@XmlElement(required = true)
	protected String regex;
	@XmlElement(defaultValue = "true")
	protected Boolean get;
	@XmlElement(defaultValue = "true")
	protected Boolean post;
	@XmlElement(defaultValue = "true")
	protected Boolean header;
	@XmlElement(defaultValue = "")
	protected String encoding;
	@XmlElement(defaultValue = "")
	protected String compress;
	
	public String getRegex()
	{
		return this.regex;
	}
	
	public void setRegex(String value)
	{
		this.regex = value;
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
	
	public String getEncoding()
	{
		return this.encoding;
	}
	
	public void setEncoding(String value)
	{
		this.encoding = value;
	}
	
	public String getCompress()
	{
		return this.compress;
	}
	
	public void setCompress(String value)
	{
		this.compress = value;
	}
}
