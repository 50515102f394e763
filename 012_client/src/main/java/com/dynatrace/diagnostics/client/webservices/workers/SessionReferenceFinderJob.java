/*
 * Callback for one server-side session lookup. On construction it adds itself to a shared worker
 * list. A non-null reply appends its path identifier to the list kept for the returned session
 * reference. Any reply, error or cancel removes the job from the worker list, so a caller polling
 * the list size knows when all lookups have ended.
 */
package com.dynatrace.diagnostics.client.webservices.workers;

import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.global.ExternalPathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SessionReferenceFinderJob implements CallListener<SessionReference> {
	
	public SessionReferenceFinderJob(ConcurrentHashMap<SessionReference, ArrayList<ExternalPathIdentifier>> resultMap, ArrayList<SessionReferenceFinderJob> workers, ExternalPathIdentifier pathIdentifier) {
		this.resultMap = resultMap;
		this.workers = workers;
		this.pathIdentifier = pathIdentifier;
		synchronized(this.workers) { this.workers.add(this); }
	}

	private ConcurrentHashMap<SessionReference, ArrayList<ExternalPathIdentifier>> resultMap = null;
	private ArrayList<SessionReferenceFinderJob> workers = null;
	private ExternalPathIdentifier pathIdentifier = null;

	@Override
	public void handleReturnValue(SessionReference returnValue) {
		try {
			if (returnValue != null) {
				// The get-then-put and the ArrayList append are not atomic even on a
				// ConcurrentHashMap. Several jobs can report the same session reference, so this
				// block locks the map.
				synchronized(resultMap) {
					ArrayList<ExternalPathIdentifier> ret = resultMap.get(returnValue);
					if (ret == null) {
						ret = new ArrayList<ExternalPathIdentifier>();
						resultMap.put(returnValue, ret);
					}
					ret.add(pathIdentifier);
				}
			}
		} finally {
			// Removal sits in finally so a failure while recording the result still ends this job.
			// Otherwise the poller would wait for its full timeout.
			synchronized(workers) { workers.remove(this); }
		}
	}

	@Override
	public void handleError(Throwable throwable) {
		synchronized(workers) { workers.remove(this); }
	}

	@Override
	public void handleCancel(SessionReference returnValue) {
		synchronized(workers) { workers.remove(this); }
	}

	@Override
	public boolean showInDialog() {
		return false;
	}
}
