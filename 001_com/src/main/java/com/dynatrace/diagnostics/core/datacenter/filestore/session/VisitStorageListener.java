/*
 * Callback handed the collection of visits once they have been stored.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Collection;

public interface VisitStorageListener {

	public abstract void onVisitsStored(Collection<VisitInterface> stored);

}
