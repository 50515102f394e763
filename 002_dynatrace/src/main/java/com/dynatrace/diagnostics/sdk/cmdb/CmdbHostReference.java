package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * A host of the CMDB configuration, named by its key id.
 */
public class CmdbHostReference extends ReferenceObject<CmdbHost> {

	public static final String MEMENTO_TYPE_ID = "cmdbhostref";

	public CmdbHostReference() {
	}

	/** A reference by key id alone, resolved against the configuration when it is restored. */
	public CmdbHostReference(String keyId) {
		super(keyId, null);
	}

	public CmdbHostReference(String keyId, CmdbHost dataObject) {
		super(keyId, dataObject);
	}

	@Override
	protected CmdbHost createDataObjectInstance(MementoInterface memento) {
		return new CmdbHost();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public CmdbHostReference clone() {
		return (CmdbHostReference) super.clone();
	}
}
