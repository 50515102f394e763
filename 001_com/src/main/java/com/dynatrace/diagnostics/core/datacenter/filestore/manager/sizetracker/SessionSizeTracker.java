package com.dynatrace.diagnostics.core.datacenter.filestore.manager.sizetracker;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.Collection;

/**
 * Thread-safe tracker for storage sessions that adjusts the session size of a stored session.
 */
public interface SessionSizeTracker {

   /**
    * Neither method reports whether a reference was accepted. The default implementation only logs
    * a throttled warning when its queue is full.
    */
   void addSessions(Collection<StoredSessionReference> sessionRefs);

   void addSession(StoredSessionReference sessionRef);

}
