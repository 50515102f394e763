/*
 * Data model configuration for the root path view, owning one root path table configuration as its
 * sub-configuration. Saving writes that table's state as a child memento. Restoring reads it back,
 * or falls back to a fresh default table configuration when no child was saved.
 */
package com.dynatrace.diagnostics.portlets.memory.rootPath;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataModelConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class MemoryDumpRootPathDataModelConfig extends MemoryDumpDataModelConfig
{
	private MemoryDumpRootPathTableConfig rootPathTableConfiguration = null;

	MemoryDumpRootPathDataModelConfig(MemoryDumpRootPathTableConfig tableConfig)
	{
		super();
		setRootPathTableConfig(tableConfig);
	}

	/**
	 * Unregisters the previous table configuration before registering the new one, so at most one
	 * table sub-configuration stays attached; passing null just detaches.
	 */
	private void setRootPathTableConfig(MemoryDumpRootPathTableConfig newTableConfig)
	{
		MemoryDumpRootPathTableConfig oldTableConfig = this.rootPathTableConfiguration;
		if (oldTableConfig != null)
		{
			removeSubConfig(oldTableConfig);
		}
		this.rootPathTableConfiguration = newTableConfig;

		if (newTableConfig != null)
		{
			addSubConfig(newTableConfig);
		}
	}

	MemoryDumpRootPathTableConfig getTableConfig()
	{
		return this.rootPathTableConfiguration;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache)
	{
		memento.addChild(mementoCache.saveObjectState(getTableConfig()));
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache)
	{
		// The current table configuration is handed to the cache along with the memento, and the
		// restored object takes its place; without a saved child a new default is installed.
		MementoInterface tableMemento = memento.getChild("rootpathtableconfig");
		if (tableMemento != null)
		{
			setRootPathTableConfig(statefulObjectCache.restoreObjectState(tableMemento, this.rootPathTableConfiguration));
		}
		else
		{
			setRootPathTableConfig(new MemoryDumpRootPathTableConfig());
		}
	}
}
