/*
 * Result response with a success flag and a list of messages. In XML the messages appear as
 * referenced Message elements; in JSON the field is ignored and the same list is written through
 * getMessages under the name message.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "result")
public class SuccessResultResponse extends ResultResponse {
	// Tags used in the XML part of REST API Responses
	public static final String SUCCESS = "success";

	@XmlElement(name = SUCCESS)
	public boolean success = false;
	
	@JsonIgnore
	@XmlElementRefs({ @XmlElementRef(type = Message.class) })
	public List<Message> messages = new ArrayList<Message>();

	public SuccessResultResponse() {
	}

	public SuccessResultResponse(boolean success) {
		this(null, success);
	}

	public SuccessResultResponse(String value, boolean success) {
		this(value, success, null);
	}

	public SuccessResultResponse(String value, boolean success, String href) {
		super(value, href);
		this.success = success;
	}

	/**
	 * Null messages are dropped rather than stored.
	 */
	public void addMessage(Message m) {
		if (m != null) {
			this.messages.add(m);
		}
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@JsonProperty("message")
	public List<Message> getMessages() {
		return this.messages;
	}

}
