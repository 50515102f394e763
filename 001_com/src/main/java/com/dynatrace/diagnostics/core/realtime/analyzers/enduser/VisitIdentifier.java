/*
 * Pairs a fixed visit id and stored-session reference with a file position and changeable start
 * and duration timings.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdProvider;

public class VisitIdentifier implements VisitIdProvider {

	private final long visitId;
	private final StoredSessionReference sessionReference;

	/**
	 * Protected and non-final, unlike the id and reference, so subclasses can move the position.
	 */
	protected int filePos;

	// Timings
	private long start;
	private int duration;

	public VisitIdentifier(long visitId, StoredSessionReference sessionReference, int filePos, long start, int duration) {
		this.visitId = visitId;
		this.sessionReference = sessionReference;
		this.filePos = filePos;
		this.start = start;
		this.duration = duration;
	}

	@Override
	public long getVisitID() {
		return visitId;
	}

	public StoredSessionReference getSessionReference() {
		return sessionReference;
	}

	public int getFilePos() {
		return filePos;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getStart() {
		return this.start;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return this.duration;
	}

	/**
	 * The int duration is widened and added to start: start 1000 and duration 250 give 1250, in
	 * whatever units the caller supplied.
	 */
	public long getLastModified() {
		return start + duration;
	}
}
