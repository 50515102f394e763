/*
 * Names the memento type of the ordered site list and gives the list-based base an empty
 * CmdbSiteReference whenever it needs a new entry instance.
 */
package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * The sites of the CMDB configuration, in the order they were added.
 */
public class CmdbSiteReferenceContainer extends ListBasedReferenceObjectContainer<CmdbSiteReference> {

	public static final String MEMENTO_TYPE_ID = "cmdbsites";

	@Override
	protected CmdbSiteReference createReferenceObjectInstance(MementoInterface parentMemento) {
		return new CmdbSiteReference();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public CmdbSiteReferenceContainer clone() {
		return (CmdbSiteReferenceContainer) super.clone();
	}
}
