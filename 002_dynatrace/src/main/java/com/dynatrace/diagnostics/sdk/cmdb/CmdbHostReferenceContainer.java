/*
 * Holds the CMDB host references as a list-based container that is saved under its own memento
 * type id.
 */
package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * The hosts of the CMDB configuration, in the order they were added.
 */
public class CmdbHostReferenceContainer extends ListBasedReferenceObjectContainer<CmdbHostReference> {

	/**
	 * Child name CmdbConfig uses to find the hosts in its memento.
	 */
	public static final String MEMENTO_TYPE_ID = "cmdbhosts";

	@Override
	protected CmdbHostReference createReferenceObjectInstance(MementoInterface parentMemento) {
		// Every entry is a new, empty CmdbHostReference, and the parent memento is not consulted.
		return new CmdbHostReference();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public CmdbHostReferenceContainer clone() {
		return (CmdbHostReferenceContainer) super.clone();
	}
}
