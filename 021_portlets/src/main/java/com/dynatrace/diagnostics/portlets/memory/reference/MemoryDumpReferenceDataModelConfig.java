/*
 * Holds the referrers and referees column configs as sub-configs of the data model config, and
 * saves or restores them as two child mementos. Each replacement goes through a setter that
 * removes the old sub-config before adding the new one.
 */
package com.dynatrace.diagnostics.portlets.memory.reference;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataModelConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class MemoryDumpReferenceDataModelConfig extends MemoryDumpDataModelConfig {

	private MemoryDumpReferrersTableConfig referrersTableConfiguration = null;
	private MemoryDumpRefereesTableConfig referreesTableConfiguration = null;

	MemoryDumpReferenceDataModelConfig(MemoryDumpReferrersTableConfig referrersTableConfiguration, MemoryDumpRefereesTableConfig referreesTableConfiguration) {
		this.setReferrersConfig(referrersTableConfiguration);
		this.setReferreesConfig(referreesTableConfiguration);
	}
	
	MemoryDumpReferrersTableConfig getReferrersTableConfig() {
		return referrersTableConfiguration;
	}

	MemoryDumpRefereesTableConfig getReferreesTableConfig() {
		return referreesTableConfiguration;
	}

	/**
	 * Passing null leaves this slot empty, and no sub-config is added.
	 */
	private void setReferreesConfig(MemoryDumpRefereesTableConfig newTableConfig) {
		MemoryDumpRefereesTableConfig oldTableConfig = this.referreesTableConfiguration;
		if (oldTableConfig != null) {
			removeSubConfig(oldTableConfig);
		}
		referreesTableConfiguration = newTableConfig;
		if (newTableConfig != null) {
			addSubConfig(newTableConfig);
		}
	}

	private void setReferrersConfig(MemoryDumpReferrersTableConfig newTableConfig) {
		MemoryDumpReferrersTableConfig oldTableConfig = this.referrersTableConfiguration;
		if (oldTableConfig != null) {
			removeSubConfig(oldTableConfig);
		}
		referrersTableConfiguration = newTableConfig;
		if (newTableConfig != null) {
			addSubConfig(newTableConfig);
		}
	}

	/**
	 * Referrers are saved first, then referees. Restoring looks each one up by its type id, so the
	 * order of the children does not matter.
	 */
	public void saveState(MementoInterface memento,	MementoCacheInterface mementoCache) {
		memento.addChild(mementoCache.saveObjectState(getReferrersTableConfig()));
		memento.addChild(mementoCache.saveObjectState(getReferreesTableConfig()));
	}

	/**
	 * Only the first child under each type id is used. A missing child gets a fresh default config
	 * rather than keeping the current one. "refereetableconfig" must equal
	 * MemoryDumpRefereesTableConfig.MEMENTO_TYPE_ID.
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		MementoInterface[] referrerChild = memento.getChildren("referrerstableconfig");
		MementoInterface[] refereeChild = memento.getChildren("refereetableconfig");
		if (referrerChild!=null && referrerChild.length>=1) {
			this.setReferrersConfig(statefulObjectCache.restoreObjectState(referrerChild[0], getReferrersTableConfig()));
		} else {
			this.setReferrersConfig(new MemoryDumpReferrersTableConfig());
		}
		if (refereeChild!=null && refereeChild.length>=1) {
			this.setReferreesConfig(statefulObjectCache.restoreObjectState(refereeChild[0], getReferreesTableConfig()));
		} else {
			this.setReferreesConfig(new MemoryDumpRefereesTableConfig());
		}
	}
}
