package com.dynatrace.diagnostics.types.visit;

import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

/**
 * The store of the live visits, as a visit sees it.
 */
public interface VisitStoreInterface {

	/**
	 * Remembers where an unfinished visit is stored, so it can be updated when it ends.
	 */
	void registerStoredButUnfinishedVisit(StoredSessionReference sessionRef, int posInSession, VisitInterface visit);

	SystemIdAware getSystemIdProvider();

	String getSystemProfileName();
}
