/*
 * Callback that receives a stored session's metadata with its newly measured size, and may report
 * the session as missing.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager.sizetracker;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;

public interface FinishedSessionSizeChangedListener {

   void finishedSessionSizeChanged(StoredSessionMetaData ssmd, long newSize) throws SessionNotFoundException;
}
