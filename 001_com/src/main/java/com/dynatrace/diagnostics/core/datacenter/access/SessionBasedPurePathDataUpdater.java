/*
 * Contract for pushing an updated list of business transaction data into a session through a
 * caller-supplied file updater.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUpdater;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;

import java.util.List;

public interface SessionBasedPurePathDataUpdater {
	
	public void updateBusinessTransactionData(SessionFileUpdater writer, List<BusinessTransactionData> updated);

}
