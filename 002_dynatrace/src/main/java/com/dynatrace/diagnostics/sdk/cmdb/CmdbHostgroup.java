/*
 * Keeps the one setting of a CMDB host group, its description, and writes it to and reads it from
 * a memento.
 */
package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A group of hosts of the CMDB configuration; its name is the key id of its reference.
 */
public class CmdbHostgroup extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "cmdbhostgroup";

	private static final String DESCRIPTION_KEY = "description";

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Only the description is written here; a host's membership in a group is saved by
		// CmdbHost.
		memento.putString(DESCRIPTION_KEY, description);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A missing attribute restores as null.
		description = memento.getString(DESCRIPTION_KEY, null);
	}
}
