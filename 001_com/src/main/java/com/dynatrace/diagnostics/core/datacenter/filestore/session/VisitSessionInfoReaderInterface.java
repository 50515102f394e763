/*
 * Contract for loading a VisitSessionInfo from storage.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;

import java.io.IOException;

public interface VisitSessionInfoReaderInterface {
   VisitSessionInfo readVisitSessionInfo() throws IOException;
}
