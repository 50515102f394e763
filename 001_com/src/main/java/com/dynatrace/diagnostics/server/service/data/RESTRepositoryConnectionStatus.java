/*
 * Repository connection state, written as a "pwhconnectionstatus" element with a single
 * "isconnected" child.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "pwhconnectionstatus")
@XmlAccessorType(XmlAccessType.FIELD)
public class RESTRepositoryConnectionStatus {
	/**
	 * With field access, the XML name comes from this annotation and not from the accessor names.
	 */
	@XmlElement(name = "isconnected")
	private boolean connected;

	/**
	 * The value defaults to false until setIsconnected is called.
	 */
	public boolean getIsconnected() {
		return connected;
	}

	public void setIsconnected(boolean connected) {
		this.connected = connected;
	}
}
