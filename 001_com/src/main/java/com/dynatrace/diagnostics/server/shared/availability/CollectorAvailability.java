/*
 * Minimal contract for listing, adding, updating and looking up collectors; the lookup by name may
 * return null.
 */
package com.dynatrace.diagnostics.server.shared.availability;

import com.dynatrace.diagnostics.global.CollectorInfoInterface;

import java.util.Collection;

import javax.annotation.Nullable;

public interface CollectorAvailability {

	public Collection<CollectorInfoInterface> getCollectors();

	public boolean addCollector(CollectorInfoInterface newCollector);

	public boolean updateCollector(CollectorInfoInterface aCollector);

	@Nullable
	public CollectorInfoInterface getCollector(String name);

}
