/*
 * Hands out new reference objects from a given cache rather than looking up the requested runtime
 * ID, so deserialized clipboard data is never tied to existing objects.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.core.serialization.cache.ReferenceObjectCache;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;

class ClipboardReferenceManager implements ReferenceManagerInterface {

	private ReferenceObjectCache<ReferenceObjectInterface<?>> cache;

	@SuppressWarnings("unchecked")
	public ClipboardReferenceManager(ReferenceObjectCache<?> cache) {
		// The cast lets one manager serve any cache type. Its entries are then used as
		// ReferenceObjectInterface.
		this.cache = (ReferenceObjectCache<ReferenceObjectInterface<?>>) cache;
	}

	@Override
	public ReferenceObjectInterface<? extends DataObjectInterface> get(int runtimeId) {
		// The runtimeId argument is ignored, so asking twice for the same ID gives two distinct
		// objects.
		ReferenceObjectInterface<?> newObject = cache.createNewEntry();
		// clipboard objects always get an invalid runtime ID
		newObject.setRuntimeId(0);
		return (ReferenceObjectInterface<? extends DataObjectInterface>) newObject;
	}
}
