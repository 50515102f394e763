package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * A collector of the CMDB configuration, named by its key id.
 */
public class CmdbCollectorReference extends ReferenceObject<CmdbCollector> {

	public static final String MEMENTO_TYPE_ID = "cmdbcollectorref";

	public CmdbCollectorReference() {
	}

	/** A reference by key id alone, resolved against the configuration when it is restored. */
	public CmdbCollectorReference(String keyId) {
		super(keyId, null);
	}

	public CmdbCollectorReference(String keyId, CmdbCollector dataObject) {
		super(keyId, dataObject);
	}

	@Override
	protected CmdbCollector createDataObjectInstance(MementoInterface memento) {
		return new CmdbCollector();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public CmdbCollectorReference clone() {
		return (CmdbCollectorReference) super.clone();
	}
}
