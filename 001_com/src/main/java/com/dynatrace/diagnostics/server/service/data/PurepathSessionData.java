/*
 * Session reference data for a stored PurePath session, written as a "sessionreference" element.
 * It adds a "cts" attribute to what the base SessionData binds.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sessionreference")
@XmlAccessorType(XmlAccessType.FIELD)
public class PurepathSessionData extends SessionData {

	/** attribute constants */
	public static final String RESULT_NAME_CONTINOUS = "cts"; //$NON-NLS-1$

	/**
	 * With field access, this package-private field is bound directly as the "cts" attribute.
	 */
	@XmlAttribute(name = RESULT_NAME_CONTINOUS)
	boolean continuous;

	public PurepathSessionData() {
	}

	/**
	 * The session must not be null: after the base constructor has used it, the continuous flag is
	 * read from its metadata.
	 */
	public PurepathSessionData(StoredSessionReference session, String systemProfileName) {
		super(session, systemProfileName);
		this.continuous = session.getSessionMetaData().isContinuousRecordingSession();
	}
}
