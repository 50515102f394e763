/*
 * Keeps the DbAgentRef values from an optional collection in a TreeSet, so they stay sorted and
 * duplicates are dropped.
 */
package com.dynatrace.diagnostics.server.db.config;

import com.dynatrace.diagnostics.global.dbagent.DbAgentRef;

import java.util.Collection;
import java.util.TreeSet;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Container for database IDs.
 */
public class DbDetailsDataContainer {

	private final Collection<DbAgentRef> dbs = new TreeSet<DbAgentRef>();

	public DbDetailsDataContainer(final Collection<DbAgentRef> dbIds) {
		// A null or empty argument leaves the set empty.
		if (CollectionUtils.isNotEmpty(dbIds)) {
			this.dbs.addAll(dbIds);
		}
	}

	public DbDetailsDataContainer() {
		this(null);
	}

	/**
	 * Returns the live set, so caller changes alter this container.
	 */
	public Collection<DbAgentRef> getDbs() {
		return this.dbs;
	}

	@Override
	public String toString() {
		return "DbDetailsDataContainer [dbs=" + this.dbs + "]";
	}
}
