/*
 * Holds the CMDB host group references as a list-based container saved under its own memento type
 * id. CmdbHost resolves its groups against it by key id.
 */
package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * The host groups of the CMDB configuration, in the order they were added.
 */
public class CmdbHostgroupReferenceContainer extends ListBasedReferenceObjectContainer<CmdbHostgroupReference> {

	public static final String MEMENTO_TYPE_ID = "cmdbhostgroups";

	@Override
	protected CmdbHostgroupReference createReferenceObjectInstance(MementoInterface parentMemento) {
		// Every entry is a new, empty CmdbHostgroupReference, and the parent memento is not
		// consulted.
		return new CmdbHostgroupReference();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public CmdbHostgroupReferenceContainer clone() {
		return (CmdbHostgroupReferenceContainer) super.clone();
	}
}
