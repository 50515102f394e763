package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * A site of the CMDB configuration, named by its key id.
 */
public class CmdbSiteReference extends ReferenceObject<CmdbSite> {

	public static final String MEMENTO_TYPE_ID = "cmdbsiteref";

	public CmdbSiteReference() {
	}

	/** A reference by key id alone, resolved against the configuration when it is restored. */
	public CmdbSiteReference(String keyId) {
		super(keyId, null);
	}

	public CmdbSiteReference(String keyId, CmdbSite dataObject) {
		super(keyId, dataObject);
	}

	@Override
	protected CmdbSite createDataObjectInstance(MementoInterface memento) {
		return new CmdbSite();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public CmdbSiteReference clone() {
		return (CmdbSiteReference) super.clone();
	}
}
