/*
 * Contract for saving a VisitSessionInfo to storage.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;

import java.io.IOException;

public interface VisitSessionInfoWriterInterface {
   void writeSessionInfo(VisitSessionInfo info) throws IOException;
}
