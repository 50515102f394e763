/*
 * Holds the settings for a generic HTTP analytics stream target: URL, credentials, queue size, SSL
 * and authentication flags, and an index. It is bound to XML under the root element "generichttp"
 * and filled from JSON through setValues. Field access makes the field annotations set the XML
 * names, and the getters only expose the values.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.fasterxml.jackson.annotation.JsonSetter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "generichttp")
@XmlAccessorType(XmlAccessType.FIELD)
public class GenericHttpDTO extends AnalyticsStreamTargetDTO {

	@XmlElement(name = "url", required = true, nillable = false)
	private String url;

	@XmlElement(name = "username", required = true, nillable = true)
	private String username;

	@XmlElement(name = "password", required = true, nillable = true)
	private String password;

	/**
	 * An absent element leaves maxQueueSize at 0 and the two boolean flags at false.
	 */
	@XmlElement(name = "maxQueueSize", required = true, nillable = true)
	private int maxQueueSize;

	@XmlElement(name = "untrustedSSL", required = true, nillable = true)
	private boolean untrustedSsl;

	@XmlElement(name = "basicHttpAuthentication", required = true, nillable = true)
	private boolean basicHttpAuthentication;

	@XmlElement(name = "index", required = true, nillable = false)
	private String index;

	public GenericHttpDTO() {
		super();
	}

	/**
	 * Sets every setting at once, for callers that build the target in code.
	 */
	public GenericHttpDTO(String url, String username, String password, int maxQueueSize, boolean untrustedSsl,
			boolean basicHttpAuthentication, String index) {
		super();
		this.url = url;
		this.username = username;
		this.password = password;
		this.maxQueueSize = maxQueueSize;
		this.untrustedSsl = untrustedSsl;
		this.basicHttpAuthentication = basicHttpAuthentication;
		this.index = index;
	}

	/**
	 * When Jackson meets a JSON property named "generichttp", it deserializes that value into a
	 * second instance and hands it over. The seven fields are then copied onto this object, so
	 * {"generichttp": {...}} fills the outer instance. A null argument throws a
	 * NullPointerException on the first copy.
	 */
	@JsonSetter("generichttp")
	public void setValues(GenericHttpDTO values) {
		this.url = values.url;
		this.username = values.username;
		this.password = values.password;
		this.index = values.index;
		this.basicHttpAuthentication = values.basicHttpAuthentication;
		this.untrustedSsl = values.untrustedSsl;
		this.maxQueueSize = values.maxQueueSize;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getIndex() {
		return index;
	}

	/**
	 * Returns the queue size exactly as bound; no range is enforced here.
	 */
	public int getMaxQueueSize() {
		return maxQueueSize;
	}

	public boolean allowUntrustedSSL() {
		return untrustedSsl;
	}

	public boolean useBasicHttpAuthentication() {
		return basicHttpAuthentication;
	}

}
