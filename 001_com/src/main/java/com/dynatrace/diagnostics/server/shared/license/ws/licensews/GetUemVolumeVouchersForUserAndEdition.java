/*
 * Carries the token, userId and edition strings of this voucher query. JAXB binds the protected
 * fields directly and writes them in that propOrder sequence.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the getUemVolumeVouchersForUserAndEdition operation: its parameters as elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUemVolumeVouchersForUserAndEdition", propOrder = {"token", "userId", "edition"})
public class GetUemVolumeVouchersForUserAndEdition {

	protected String token;

	protected String userId;

	// Edition is a free string: no set of values is enforced here, so any text, or null, is
	// accepted and passed on as is.
	protected String edition;

	public String getToken() {
		return token;
	}

	public void setToken(String value) {
		this.token = value;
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
