/*
 * Holds the CMDB collector references as a list-based container that is saved under its own
 * memento type id.
 */
package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * The collectors of the CMDB configuration, in the order they were added.
 */
public class CmdbCollectorReferenceContainer extends ListBasedReferenceObjectContainer<CmdbCollectorReference> {

	/**
	 * Child name under which CmdbConfig finds this container in its memento.
	 */
	public static final String MEMENTO_TYPE_ID = "cmdbcollectors";

	@Override
	protected CmdbCollectorReference createReferenceObjectInstance(MementoInterface parentMemento) {
		// Every entry is a new, empty CmdbCollectorReference, and the parent memento is not
		// consulted.
		return new CmdbCollectorReference();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public CmdbCollectorReferenceContainer clone() {
		return (CmdbCollectorReferenceContainer) super.clone();
	}
}
