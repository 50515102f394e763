/*
 * Holds the memory dump data model's configuration: the resource dump table settings handed to the
 * parent, a content table sub-configuration and three fixed colors for comparison diagrams. The
 * content table config is always installed through setContentTableConfig, which keeps the parent's
 * list of sub configs in step with the field. saveState appends the content table's state as a
 * child memento. restoreValidatedState reads a child named "contenttable", or installs a new
 * default content table config when that child is absent.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpDataModelConfig;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * Contains configuration data specific to memory dump data model
 */
public class MemoryDumpDataModelConfig extends ResourceDumpDataModelConfig {

	/**
	 * Overview Objects: Color (for Comparison Diagrams)
	 */
	public static final RgbColor COLOR_OVERVIEW_OBJECTS = new RgbColor(220, 12, 23);
	
	/**
	 * Overview Classe: Color (for Comparison Diagrams)
	 */
	public static final RgbColor COLOR_OVERVIEW_CLASSES = new RgbColor(12, 220, 23);
	
	/**
	 * Overview References: Color (for Comparison Diagrams)
	 */
	public static final RgbColor COLOR_OVERVIEW_REFERENCES = new RgbColor(12, 23, 220);
	
	
	/**
	 * Stays null after the protected no-argument constructor until a restore or a setter call
	 * installs a config.
	 */
	protected MemoryDumpContentTableConfig contentTableConfig = null;

	protected MemoryDumpDataModelConfig() {
		super();
	}

	/**
	 * Constructor
	 * @param resourceDumpTableConfig
	 * @param contentTableConfig
	 */
	public MemoryDumpDataModelConfig(ResourceDumpTableConfig resourceDumpTableConfig, MemoryDumpContentTableConfig contentTableConfig) {
		super(resourceDumpTableConfig);
		this.setContentTableConfig(contentTableConfig);
	}	
	
	public MemoryDumpContentTableConfig getContentTableConfig() {
		return contentTableConfig;
	}
	
	/**
	 * Replaces the content table sub config.
	 * @param newTableConfig
	 */
	private void setContentTableConfig(MemoryDumpContentTableConfig newTableConfig) {
		// The old config is unregistered before the new one is registered, so only one content
		// table config is held as a sub config; passing null only removes the current one.
		MemoryDumpContentTableConfig oldTableConfig = this.contentTableConfig;
		if (oldTableConfig != null) {
			removeSubConfig(oldTableConfig);
		}
		
		this.contentTableConfig = newTableConfig;
		if (newTableConfig != null) {
			addSubConfig(newTableConfig);
		}
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);

		// The child memento is written only while a content table config is set.
		if (contentTableConfig != null) {
			memento.addChild(mementoCache.saveObjectState(getContentTableConfig()));	
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		super.restoreValidatedState(memento, statefulObjectCache);
				
		// When no child is found, a fresh default config is installed instead of keeping the
		// previous value.
		MementoInterface tableMemento = memento.getChild("contenttable");
		if (tableMemento != null) {
			// The current config goes to the cache with the child memento, and whatever the cache
			// returns replaces the registered sub config.
			setContentTableConfig(statefulObjectCache.restoreObjectState(tableMemento, getContentTableConfig()));
		} else {
			setContentTableConfig(new MemoryDumpContentTableConfig());
		}
	}


}
