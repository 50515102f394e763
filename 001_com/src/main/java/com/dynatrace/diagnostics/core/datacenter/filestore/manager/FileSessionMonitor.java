/*
 * Runs as a timer task over the file sessions that are currently open, grouped per stored session
 * reference. On each run it closes reusable files while keeping them registered, and tries to
 * close the rest forever, dropping each one only once that close reports success. Registration,
 * unregistration and the timer run share the reference map and the per-reference lists, always
 * taking a list's lock before the map's lock when both are held. Unregistering with closeForever
 * closes every file of the reference and then notifies the registered listeners once with the
 * whole batch of references.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Monitors opened files for closing files that are reusable or terminate files that should be closed forever.
 */
public class FileSessionMonitor extends TimerTask {
	private static Logger logger = Logger.getLogger(FileSessionMonitor.class.getName());
	/**
	 * Guarded by its own monitor; each list inside is guarded by the list's own monitor.
	 */
	private final Map<StoredSessionReference, List<FileSessionInterface<?>>> registeredSessions = new HashMap<StoredSessionReference, List<FileSessionInterface<?>>>();
	private final Set<SessionClosedForeverListener> closeForeverListeners = new HashSet<SessionClosedForeverListener>();

	/**
	 * Returns all registered sessions which are currently opened.
	 * 
	 * @return a copy of the registered sessions by reference
	 */
	public Map<StoredSessionReference, List<FileSessionInterface<?>>> getRegisteredSessions() {
		synchronized (this.registeredSessions) {
			// Copies only the map; the lists inside are the same objects the monitor and the timer
			// run mutate.
			return new HashMap<StoredSessionReference, List<FileSessionInterface<?>>>(this.registeredSessions);
		}
	}

	/**
	 * Adds the given file session to the observed sessions.
	 * 
	 * @param sessionReference
	 * @param file
	 */
	public void registerSession(StoredSessionReference sessionReference, FileSessionInterface<?> file) {
		List<FileSessionInterface<?>> files = null;
		synchronized (this.registeredSessions) {
			files = this.registeredSessions.get(sessionReference);
			// First registration for a reference creates a new list holding the file and returns
			// while still holding only the map lock.
			if (files == null) {
				files = new ArrayList<FileSessionInterface<?>>(1);
				files.add(file);
				this.registeredSessions.put(sessionReference, files);
				return;
			}
		}
		
		boolean stale;
		// Locks the list and then the map, the same nesting order run uses, and re-checks that the
		// list is still the one mapped, because run or unregistration may have dropped it in
		// between.
		synchronized (files) {
			synchronized (this.registeredSessions) {
				stale = this.registeredSessions.get(sessionReference) != files;
				// The same file is never added twice to one reference's list.
				if (!stale && !files.contains(file)) {
					files.add(file);
				}
			}
		}
		if (stale) {
			// A stale list was removed from the map, so the call starts over and creates or finds
			// the current list.
			registerSession(sessionReference, file);
		}
	}
	
	public void addCloseSessionForeverListener(SessionClosedForeverListener l) {
		synchronized (this.closeForeverListeners) {
			this.closeForeverListeners.add(l);
		}
	}
	
	public void removeCloseSessionForeverListener(SessionClosedForeverListener l) {
		synchronized (this.closeForeverListeners) {
			this.closeForeverListeners.remove(l);
		}
	}
	
	/**
	 * Unregisters the given sessions.
	 * 
	 * @param references
	 * @param closeForever
	 */
	public void unregisterSessions(Collection<? extends SessionReference> references, boolean closeForever) {
		for (SessionReference reference : references) {
			List<FileSessionInterface<?>> files = null;
			synchronized (this.registeredSessions) {
				files = this.registeredSessions.remove(reference);
			}
			
			if (files != null) {
				// Without closeForever the files are only dropped from monitoring and left as they
				// are.
				if (closeForever) {

					synchronized (files) {
						for (FileSessionInterface<?> file :files) {
							try {
								file.closeForever(true);
							} catch (IOException e) {
								final StoredSessionMetaData metaData = file.getSessionMetaData();
								logger.log(Level.WARNING, "Unable to unregister session '" + metaData.getName() + "' stored in directory '"
									+ metaData.getDirectory() + "'", e);
							}
						}
					}
				}
			}
		}
		
		// Listeners get the full collection passed in, including references that had no registered
		// files.
		if (closeForever) {
			notifySessionsClosedForever(references);
		}
	}
	
	private void notifySessionsClosedForever(Collection<? extends SessionReference> sessionReferences) {
		synchronized (this.closeForeverListeners) {
			for (SessionClosedForeverListener l : this.closeForeverListeners) {
				l.sessionsClosedForever(sessionReferences);
			}
		}
	}

	/**
	 * Clears the list of monitored sessions.
	 */
	public void clear() {
		synchronized (this.registeredSessions) {
			// Drops all registrations without closing any file or notifying listeners.
			this.registeredSessions.clear();
		}
	}

	/**
	 * Unregisters the given session.
	 * 
	 * @param reference
	 * @param closeForever
	 */
	public void unregisterSession(SessionReference reference, boolean closeForever) {
		Collection<SessionReference> references = new ArrayList<SessionReference>(1);
		references.add(reference);		
		unregisterSessions(references, closeForever);
	}

	/**
	 * Closes reusable sessions and closes the others forever where possible.
	 */
	@Override
	public void run() {
		
		Map<StoredSessionReference, List<FileSessionInterface<?>>> observedSessions;
		
		synchronized (this.registeredSessions) {
			// Works on a snapshot so the map lock is not held while files are being closed.
			observedSessions = new HashMap<StoredSessionReference, List<FileSessionInterface<?>>>(this.registeredSessions);
		}
		
		for (Map.Entry<StoredSessionReference, List<FileSessionInterface<?>>> entry : observedSessions.entrySet()) {	
			List<FileSessionInterface<?>> files = entry.getValue();
			synchronized (files) {
				for (Iterator<FileSessionInterface<?>> iter = files.iterator(); iter.hasNext();) {
					FileSessionInterface<?> file = null;
					try {
						file = iter.next();
						// Reusable files are closed but stay registered; other files are removed
						// only when closeForever(false) returns true, otherwise they are tried
						// again on the next run.
						if (file.isReusable()) {
							file.close(false);
						} else {
							if (file.closeForever(false)) {
								iter.remove();
							}
						}
					} catch (IOException e) {
						// An IOException keeps the file registered, so the close is retried on the
						// next run.
						if (logger.isLoggable(Level.INFO))
							logger.info("Unable to close the session " + file.getSessionMetaData().getName() + " in directory "
									+ file.getSessionMetaData().getDirectory() + ".");
					}
				}
				
				if (files.isEmpty()) {
					synchronized (this.registeredSessions) {
						// Removes the entry only if the map still holds this exact list, so a list
						// created by a newer registration is left in place.
						if (this.registeredSessions.get(entry.getKey()) == files) {
							this.registeredSessions.remove(entry.getKey());
						}
					}
				}
			}
		}
	}
}
