/*
 * Pairs a visit reference position with a visit position as an immutable value and reports the
 * reference position's stored session reference as its session location.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitReferencePosition;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.core.datacenter.access.SessionLocationProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public class VisitReferenceUpdate implements SessionLocationProvider {

	private final VisitReferencePosition referencePosition;
	private final VisitPosition visitPosition;

	/**
	 * Both arguments must be non-null, or requireNonNull throws NullPointerException.
	 */
	public VisitReferenceUpdate(VisitReferencePosition referencePosition, VisitPosition visitPosition) {
		this.referencePosition = Objects.requireNonNull(referencePosition);
		this.visitPosition = Objects.requireNonNull(visitPosition);

	}

	public VisitReferencePosition getReferencePos() {
		return referencePosition;
	}

	public VisitPosition getVisitPos() {
		return visitPosition;
	}

	/**
	 * Returns a one-element immutable list, built on each call from the reference position's
	 * stored session reference.
	 */
	@Override
	public Collection<StoredSessionReference> getStoredSessionReferences() {
		return Collections.singletonList(referencePosition.getStoredSessionReference());
	}

}
