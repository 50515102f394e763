/*
 * Write-side contract for visit sessions: writeVisit stores a new visit and returns an Integer
 * reference, updateVisit changes one already written, and listeners are added and removed through
 * a matching register and unregister pair.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.BaseSessionWriterInterface;
import com.dynatrace.diagnostics.sdk.sessions.PathBasedSessionInfo;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.IOException;

public interface VisitSessionFileWriter<T extends PathBasedSessionInfo> extends BaseSessionWriterInterface<T> {

	public Integer writeVisit(VisitInterface sv) throws IOException;

	public void updateVisit(VisitInterface sv) throws IOException;

	public void updateMetadataInSessionManager() throws IOException;
	
	public void registerVisitStorageListener(VisitStorageListener mcl);

	public void unregisterVisitStorageListener(VisitStorageListener mcl);
}
