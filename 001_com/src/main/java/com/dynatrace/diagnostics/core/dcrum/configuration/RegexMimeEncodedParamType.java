/*
 * Describes a regex parameter referenced by regexId, with a regex kind and an optional order list.
 * It has five Boolean flags for the request get, post and header and for the response header and
 * body, plus encoding and compress strings. JAXB's FIELD access fills and writes the fields
 * directly, one child element per field, in propOrder sequence. Fields, element order and defaults
 * match RegexParamType, but there is no toString, so instances print in the default Object form.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "regexMimeEncodedParamType", propOrder = {"regexId", "type", "order", "get", "post", "header", "responseHeader", "responseBody", "encoding", "compress"})
public class RegexMimeEncodedParamType
{
	@XmlElement(required = true)
	protected String regexId;
	@XmlElement(defaultValue = "extended")
	protected GenericRegexType type;
	// Carries no annotation yet is still bound, as the order element, because FIELD access maps
	// every non-static, non-transient field.
	protected IntIdList order;
	@XmlElement(defaultValue = "true")
	protected Boolean get;
	@XmlElement(defaultValue = "true")
	protected Boolean post;
	@XmlElement(defaultValue = "true")
	protected Boolean header;
	@XmlElement(defaultValue = "false")
	protected Boolean responseHeader;
	@XmlElement(defaultValue = "false")
	protected Boolean responseBody;
	@XmlElement(defaultValue = "")
	protected String encoding;
	@XmlElement(defaultValue = "")
	protected String compress;
	
	public String getRegexId()
	{
		return this.regexId;
	}
	
	public void setRegexId(String value)
	{
		this.regexId = value;
	}
	
	public GenericRegexType getType()
	{
		return this.type;
	}
	
	public void setType(GenericRegexType value)
	{
		this.type = value;
	}
	
	public IntIdList getOrder()
	{
		return this.order;
	}
	
	public void setOrder(IntIdList value)
	{
		this.order = value;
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
	
	public Boolean isResponseHeader()
	{
		return this.responseHeader;
	}
	
	public void setResponseHeader(Boolean value)
	{
		this.responseHeader = value;
	}
	
	public Boolean isResponseBody()
	{
		return this.responseBody;
	}
	
	public void setResponseBody(Boolean value)
	{
		this.responseBody = value;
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
