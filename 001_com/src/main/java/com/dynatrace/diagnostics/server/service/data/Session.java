/*
 * Identifies a session by id and type, both bound as required XML attributes through the setters
 * and read back by getSessionId and getSessionType.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "session")
public class Session {

	//Tags used in the XML part of REST API Responses
	public static final String SESSIONTYPE = "type";
	public static final String SESSIONID = "id";

	public String id;
	public String type;

	public String getSessionId() {
		return id;
	}

	/**
	 * Without schema validation, required only marks the attribute in a generated schema; reading
	 * XML that lacks it leaves id null.
	 */
	@XmlAttribute(name = SESSIONID, required = true)
	public void setSessionId(String id) {
		this.id = id;
	}

	public String getSessionType() {
		return type;
	}

	@XmlAttribute(name = SESSIONTYPE, required = true)
	public void setSessionType(String type) {
		this.type = type;
	}


}
