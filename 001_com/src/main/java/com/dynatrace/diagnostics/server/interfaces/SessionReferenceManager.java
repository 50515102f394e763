/*
 * Lists session references filtered by session type alone, or by type and stored-session subtype.
 * Through its parent interfaces it also supplies system profiles and request/response handling.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

import java.util.List;

public interface SessionReferenceManager extends SystemProfileProvider, RequestResponseHandlerAdapter {

	public abstract List<SessionReference> getSessionReferences(SessionType type);

	public abstract List<SessionReference> getSessionReferences(SessionType type, SessionMetaDataInterface.StoredSessionType internalType);

}
