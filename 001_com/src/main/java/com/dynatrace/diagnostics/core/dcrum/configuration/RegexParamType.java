/*
 * Binds a regex parameter entry of the configuration XML: it points at a regex by regexId and adds
 * the regex kind, an optional order list, and encoding and compress strings. Its flags cover get,
 * post and header on the request and the response header and body. JAXB with FIELD access reads
 * and writes the fields directly, each as an element named after the field and written in
 * propOrder sequence. The getters and setters serve only the code that uses the parsed
 * configuration.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "regexParamType", propOrder = {"regexId", "type", "order", "get", "post", "header", "responseHeader", "responseBody", "encoding", "compress"})
public class RegexParamType
{
	@XmlElement(required = true)
	protected String regexId;
	@XmlElement(defaultValue = "extended")
	protected GenericRegexType type;
	protected IntIdList order;
	@XmlElement(defaultValue = "true")
	protected Boolean get;
	@XmlElement(defaultValue = "true")
	protected Boolean post;
	@XmlElement(defaultValue = "true")
	protected Boolean header;
	// Unlike the three request flags, these two default to false in the element metadata. All five
	// flags are Boolean wrappers, so an instance created in code without them returns null from
	// the is getters.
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
	
	@Override
	public String toString() {
		// The order list is printed through its own toString. A null string shows as 'null' in
		// quotes, which reads the same as the text null.
		return "RegexParamType{" + "regexId='" + this.regexId + '\'' + ", type=" + this.type + ", order=" + this.order +
				", get=" + this.get + ", post=" + this.post + ", header=" + this.header + ", responseHeader=" +
				this.responseHeader + ", responseBody=" + this.responseBody + ", encoding='" + this.encoding + '\'' +
				", compress='" + this.compress + '\'' + '}';
	}
}
