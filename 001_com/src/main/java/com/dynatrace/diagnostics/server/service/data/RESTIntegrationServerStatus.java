/*
 * Server status response whose "serverstatus" element wraps a single RESTIntegrationServerID
 * child.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "serverstatus")
public class RESTIntegrationServerStatus {

	/**
	 * The field is bound as the nested "serverid" element; a null content leaves that element out.
	 */
	@XmlElement(name = "serverid")
	RESTIntegrationServerID content;

	public RESTIntegrationServerStatus() {
		content = null;
	}

	public RESTIntegrationServerStatus(RESTIntegrationServerID resId) {
		this.content = resId;
	}

	@XmlTransient
	public RESTIntegrationServerID getContent() {
		return content;
	}

	public void setContent(RESTIntegrationServerID content) {
		this.content = content;
	}

}
