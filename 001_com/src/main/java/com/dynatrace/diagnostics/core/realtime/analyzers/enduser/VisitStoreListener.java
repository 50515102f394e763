/*
 * Declares two callbacks, each receiving the visit, one for its creation and one for its end.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.types.visit.VisitInterface;

public interface VisitStoreListener {

	public void visitCreated(VisitInterface visitInterface);

	public void visitFinished(VisitInterface visitInterface);
}
