package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * A host group of the CMDB configuration, named by its key id.
 */
public class CmdbHostgroupReference extends ReferenceObject<CmdbHostgroup> {

	public static final String MEMENTO_TYPE_ID = "cmdbhostgroupref";

	public CmdbHostgroupReference() {
	}

	/** A reference by key id alone, resolved against the configuration when it is restored. */
	public CmdbHostgroupReference(String keyId) {
		super(keyId, null);
	}

	public CmdbHostgroupReference(String keyId, CmdbHostgroup dataObject) {
		super(keyId, dataObject);
	}

	@Override
	protected CmdbHostgroup createDataObjectInstance(MementoInterface memento) {
		return new CmdbHostgroup();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public CmdbHostgroupReference clone() {
		return (CmdbHostgroupReference) super.clone();
	}
}
