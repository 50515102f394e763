/*
 * Carries the four string parameters of this voucher query. JAXB binds the protected fields
 * directly and writes them in propOrder as token, version, userId, edition, so version precedes
 * userId and edition comes last.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the getUemVolumeVouchersForVersionAndUserAndEdition operation: its parameters as elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUemVolumeVouchersForVersionAndUserAndEdition", propOrder = {"token", "version", "userId", "edition"})
public class GetUemVolumeVouchersForVersionAndUserAndEdition {

	protected String token;

	protected String version;

	protected String userId;

	// Taken as an unchecked string; null omits the edition element from the request.
	protected String edition;

	public String getToken() {
		return token;
	}

	public void setToken(String value) {
		this.token = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String value) {
		this.userId = value;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String value) {
		this.edition = value;
	}
}
