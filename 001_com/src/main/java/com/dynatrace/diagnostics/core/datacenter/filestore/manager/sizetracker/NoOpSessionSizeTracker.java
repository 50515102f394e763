/*
 * Session size tracker that accepts session references and discards them, so nothing is queued,
 * measured or reported.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager.sizetracker;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.Collection;

public class NoOpSessionSizeTracker implements SessionSizeTracker {

   @Override
   public void addSessions(Collection<StoredSessionReference> sessionRefs) {
   }

   @Override
   public void addSession(StoredSessionReference sessionRef) {
   }
}
