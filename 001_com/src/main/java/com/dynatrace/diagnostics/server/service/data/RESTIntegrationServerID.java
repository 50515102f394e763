/*
 * A server id written as the text of a "serverid" element, such as <serverid>42</serverid>.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "serverid")
public class RESTIntegrationServerID {

	/**
	 * XmlValue makes the number the element's text content; -1 marks an id that has not been set.
	 */
	@XmlValue
	private long serverId = -1;

	public RESTIntegrationServerID() {
		serverId = -1;
	}

	public RESTIntegrationServerID(long id) {
		this.serverId = id;
	}

	@XmlTransient
	public long getServerID() {
		return serverId;
	}

	public void setServerID(long id) {
		this.serverId = id;
	}

}
