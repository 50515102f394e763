/*
 * A session id marshalled as element text, with an optional sessiontype attribute.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "sessionid")
public class SessionId {

	//Tags used in the XML part of REST API Responses
	public static final String SESSIONTYPE = "sessiontype";

	@XmlValue
	public String sessionId;
	@XmlAttribute(name = SESSIONTYPE)
	public String sessionType;

	public SessionId() {
	}
	
	public SessionId(String sessionId, String sessionType) {
		this.sessionId = sessionId;
		this.sessionType = sessionType;
	}
	
	/**
	 * Leaves sessionType null, so no sessiontype attribute is written; same result as the
	 * two-argument constructor given null.
	 */
	public SessionId(String id) {
		this.sessionId = id;
		this.sessionType = null;
	}
	
}
