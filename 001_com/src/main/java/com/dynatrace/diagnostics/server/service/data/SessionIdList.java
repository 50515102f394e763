/*
 * List of SessionId entries for a REST response, filled either from plain id strings or from
 * stored session metadata through createWith.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "sessionids")
public class SessionIdList extends ResponseBase {

	/**
	 * Marked transient on the field so the list is bound only once, through the annotated getter.
	 */
	@XmlTransient
	private List<SessionId> sessionIds = new ArrayList<SessionId>(0);

	public SessionIdList() {
	}
	
	public SessionIdList(List<String> sessionIdList) {
		for (String sessionId : sessionIdList) {
			this.sessionIds.add(new SessionId(sessionId));
		}
	}

	@XmlElementRef
	public List<SessionId> getSessionIds() {
		return sessionIds;
	}

	public void setSessionIds(List<SessionId> sessions) {
		this.sessionIds = sessions;
	}
	
	/**
	 * Appends to any ids already held; null or empty input and null entries are skipped, and a
	 * null type yields an id without a type attribute.
	 */
	public void createWith(List<? extends StoredSessionMetaData> sessions) {
		if (sessions == null || sessions.isEmpty()) {
			return;
		}
		
		for (StoredSessionMetaData meta : sessions) {
			if (meta == null) {
				continue;
			}
			
			if (meta.getType() == null) {
				sessionIds.add(new SessionId(meta.getName()));
			} else {
				sessionIds.add(new SessionId(meta.getName(), meta.getType().toString()));
			}
		}
	}

}
