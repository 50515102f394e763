/*
 * Connection settings for one kind of stream export target, bound by JAXB from an "appanalytics"
 * element or by Jackson from the same-named key. For JSON, setValues unwraps that key by copying
 * all three fields from the nested instance.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.fasterxml.jackson.annotation.JsonSetter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "appanalytics")
@XmlAccessorType(XmlAccessType.FIELD)
public class AppAnalyticsDTO extends AnalyticsStreamTargetDTO {

	@XmlElement(name = "url", required = true, nillable = false)
	private String url;

	@XmlElement(name = "apiKey", required = true, nillable = false)
	private String apiKey;

	/**
	 * Being a primitive int, an absent element leaves this at 0 rather than null.
	 */
	@XmlElement(name = "maxQueueSize", required = true, nillable = true)
	private int maxQueueSize;

	public AppAnalyticsDTO() {
		// for deserialization
	}
	
	public AppAnalyticsDTO(String url, String apiKey, int maxQueueSize) {
		this.url = url;
		this.apiKey = apiKey;
		this.maxQueueSize = maxQueueSize;
	}

	@JsonSetter("appanalytics")
	public void setValues(AppAnalyticsDTO values) {
		url = values.url;
		apiKey = values.apiKey;
		maxQueueSize = values.maxQueueSize;
	}

	public String getUrl() {
		return this.url;
	}
	
	/**
	 * Returns the apiKey field; no separate user key is stored.
	 */
	public String getUserKey() {
		return this.apiKey;
	}
	
	public int getMaxQueueSize() {
		return this.maxQueueSize;
	}
}
