/*
 * Holds one named pattern parameter as a configuration record bound to XML by JAXB: an id, a regex
 * string, three Boolean flags, and optional encoding and compress strings. With FIELD access, JAXB
 * reads and writes the fields directly, each as a child element named after the field, in the
 * sequence given by propOrder. The getters and setters only expose those fields to Java code.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "patternParamType", propOrder = {"id", "regex", "get", "post", "header", "encoding", "compress"})
public class PatternParamType
{
	@XmlElement(required = true)
	protected String id;
	@XmlElement(required = true)
	protected String regex;
	// The flags are Boolean wrappers, so an instance built in code without setting them leaves
	// them null, and unboxing a null one into boolean throws NullPointerException.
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
	
	public String getId()
	{
		return this.id;
	}
	
	public void setId(String value)
	{
		this.id = value;
	}
	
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
	
	@Override
	public String toString() {
		// Strings are quoted and flags are not, so with id "a", regex "x.*" and nothing else set,
		// this gives PatternParamType{id='a', regex='x.*', get=null, post=null, header=null,
		// encoding='null', compress='null'}.
		return "PatternParamType{id='" + this.id + '\'' + ", regex='" + this.regex + '\'' + ", get=" + this.get
				+ ", post=" + this.post + ", header=" + this.header + ", encoding='" + this.encoding + '\'' +
				", compress='" + this.compress + '\'' + '}';
	}
}
