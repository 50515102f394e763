/*
 * Keeps an in-memory registry of finished stored sessions, holding each session's metadata and its
 * open file session side by side under the same reference key. Adding and removing lock on the
 * file-session map so that both maps and the statistics change together, while single-key reads go
 * straight to the concurrent maps without locking. Metadata can be swapped in place for a known
 * reference, and listing methods filter the metadata by predicates and by session type into new
 * lists. Statistics are counted once per reference on first add, dropped on removal, and told of
 * size changes.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

class FileBasedSessionRegistry implements StoredSessionRegistry {
    /**
     * Metadata per reference; updateSessionMetaData can replace entries here without touching the
     * file session map.
     */
    private final ConcurrentHashMap<StoredSessionReference, StoredSessionMetaData> sessionMetaDataByReference = new ConcurrentHashMap<>();
    /**
     * Its monitor also serves as the lock that keeps both maps and the statistics consistent
     * during add and remove.
     */
    private final ConcurrentHashMap<StoredSessionReference, FileSessionInterface<?>> finishedFileSessionsByReference = new ConcurrentHashMap<>();

    protected SessionManagerStatistics statistics = new SessionManagerStatistics();

    @Override
    public StoredSessionMetaData getFinishedSessionMetaData(StoredSessionReference sessionReference) {
        return sessionMetaDataByReference.get(sessionReference);
    }

    @Override
    public void addFinishedSession(StoredSessionReference sessionReference, FileSessionInterface<? extends StoredSessionMetaData> file) {
        // Both asserts check that the file session and its metadata belong to the given reference;
        // they run only when assertions are enabled.
        assert file.getSessionReference().equals(sessionReference) : String.format("Tried to register the session with reference %s for the " +
            "session reference %s", file.getSessionReference(), sessionReference);
        String fetchedKey = sessionReference.getUniqueSessionId();
        String sessionKey = file.getSessionMetaData().getKeyId();
        assert fetchedKey.equalsIgnoreCase(sessionKey) : String.format("Tried to register session with key %s for reference with key %s", sessionKey,
            fetchedKey);
        // Holds the lock across both puts and the statistics update so a concurrent
        // removeFinishedSession never sees one map updated without the other.
        synchronized (finishedFileSessionsByReference) {
            StoredSessionMetaData sessionMetaData = file.getSessionMetaData();
            StoredSessionMetaData overwrittenSession = this.sessionMetaDataByReference.put(sessionReference, sessionMetaData);
            // A null result means the reference was new, so the session is counted once;
            // registering the same reference again replaces the metadata and file without counting
            // twice.
            if (overwrittenSession == null) {
                this.statistics.addSession(sessionMetaData);
            }
            this.finishedFileSessionsByReference.put(sessionReference, file);
        }
    }

    @Override
    public void updateSessionMetaData(StoredSessionReference sessionReference, StoredSessionMetaData update) {
        // ConcurrentHashMap.replace only writes when the key is already present, so an update for
        // an unregistered reference is silently ignored.
        this.sessionMetaDataByReference.replace(sessionReference, update);
    }

    @Override
    public FileSessionInterface<?> removeFinishedSession(StoredSessionReference sessionReference) {
        FileSessionInterface removedFile;
        synchronized (finishedFileSessionsByReference) {
            removedFile = this.finishedFileSessionsByReference.remove(sessionReference);
            // Only a reference that had a file session changes the metadata map and the
            // statistics; an unknown reference returns null and changes nothing.
            if (removedFile != null) {
                StoredSessionMetaData removedMetaData = removedFile.getSessionMetaData();
                sessionMetaDataByReference.remove(sessionReference);
                this.statistics.removeSession(removedMetaData);
            }
        }
        return removedFile;
    }

    @Override
    public FileSessionInterface<?> getFinishedFileSession(StoredSessionReference sessionReference) {
        return this.finishedFileSessionsByReference.get(sessionReference);
    }

    @Override
    public void purge() {
        this.sessionMetaDataByReference.clear();
        this.finishedFileSessionsByReference.clear();
    }

    @Override
    public SessionManagerStatistics getStatistics() {
        return statistics;
    }

    @Override
    public StoredSessionMetaData getSessionMetaData(StoredSessionReference reference) {
        return sessionMetaDataByReference.get(reference);
    }

    @Override
    public Collection<StoredSessionMetaData> getFinishedSessions() {
        // Returns the live values view of the concurrent map, not a copy, so later adds and
        // removes show through to the caller.
        return sessionMetaDataByReference.values();
    }

    @Override
    public Collection<StoredSessionMetaData> getFinishedSessions(Collection<? extends Predicate<StoredSessionMetaData>> predicates) {
        Collection<StoredSessionMetaData> finishedSessions = getFinishedSessions();
        // With no predicates every session matches, but the result is still copied into a new list
        // so callers may modify it.
        if (predicates == null || predicates.size() == 0) {
            return new ArrayList<>(finishedSessions);
        }
        Collection<StoredSessionMetaData> filteredSessions = new ArrayList<>();
        for (StoredSessionMetaData md : finishedSessions) {
            boolean matches = true;
            // Predicates combine with AND and stop at the first failure; with predicates [a, b], a
            // session failing a is dropped without evaluating b.
            for (Predicate<StoredSessionMetaData> predicate : predicates) {
                if (!predicate.eval(md)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                filteredSessions.add(md);
            }
        }
        return filteredSessions;
    }

    @Override
    public Collection<StoredSessionMetaData> getFinishedSessions(SessionMetaDataInterface.StoredSessionType type,
                                                                 Collection<? extends Predicate<StoredSessionMetaData>> predicates) {
        Collection<StoredSessionMetaData> filteredSessions = getFinishedSessions(predicates);
        // A null type skips type filtering; removing through the iterator is allowed because the
        // list above is always a freshly built ArrayList.
        if (type != null) {
            for (Iterator<StoredSessionMetaData> itr = filteredSessions.iterator(); itr.hasNext(); ) {
                StoredSessionMetaData md = itr.next();
                if (md.getType() != type) {
                    itr.remove();
                }
            }
        }
        return filteredSessions;
    }

    @Override
    public final void forEachFinishedSession(StoredSessionRegistry.ForEachAction action) {
        // Iterates the concurrent map without the lock, so sessions added or removed during the
        // loop may or may not be passed to the action.
        for (FileSessionInterface<?> session : this.finishedFileSessionsByReference.values()) {
            action.apply(session);
        }
    }

    @Override
    public void finishedSessionSizeChanged(StoredSessionMetaData metaData, long lastKnownSize) throws SessionNotFoundException {
        this.statistics.finishedSessionSizeChanged(metaData, lastKnownSize);
    }
}
