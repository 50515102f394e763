/*
 * Binds a value identified by id, together with get, post and header flags and optional encoding
 * and compress strings. JAXB uses field access and writes one element per field in propOrder
 * sequence, while the accessors only read and write those fields. Unlike the param types, it has
 * no toString.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "simpleValueType", propOrder = {"id", "get", "post", "header", "encoding", "compress"})
public class SimpleValueType
{
	@XmlElement(required = true)
	protected String id;
	@XmlElement(defaultValue = "true")
	protected Boolean get;
	@XmlElement(defaultValue = "true")
	protected Boolean post;
	@XmlElement(defaultValue = "true")
	protected Boolean header;
	// The declared default for encoding and compress is the empty string, but a new instance holds
	// null in both until set, so code checking for a missing value sees null rather than an empty
	// string.
	@XmlElement(defaultValue = "")
	protected String encoding;
	@XmlElement(defaultValue = "")
	protected String compress;
	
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
