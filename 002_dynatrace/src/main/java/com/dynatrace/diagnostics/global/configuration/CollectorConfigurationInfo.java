/*
 * Bundles a collector's info, its configuration and its debug-flag settings into one editable
 * config that is saved to and restored from a memento tree. Saving adds each non-null part as a
 * child through the cache, and restoring rebuilds only the parts whose child memento is present.
 * The configuration and debug-flag parts are registered with addSubConfig when they are built or
 * restored, but the info part is not.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.io.Serializable;

public class CollectorConfigurationInfo extends AbstractEditableConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private CollectorInfo collectorInfo;
	private CollectorConfig collectorConfig;
	private ServerCollectorDebugFlagsConfig debugFlagsConfig;

	public CollectorConfigurationInfo() {
		this(null, null);
	}

	public CollectorConfigurationInfo(CollectorInfo collectorInfo) {
		this(collectorInfo, null);
	}

	public CollectorConfigurationInfo(CollectorInfo collectorInfo, CollectorConfig collectorConfig) {
		this.collectorInfo = collectorInfo;
		this.collectorConfig = collectorConfig;
		// The config is registered even when it is null, because the no-argument and one-argument
		// constructors pass null here.
		addSubConfig(collectorConfig);
	}

	/**
	 * Only swaps the field, so the old config stays registered as a sub-config and the new one is
	 * not added.
	 */
	public void setCollectorConfigSilent(CollectorConfig config) {
		collectorConfig = config;
	}

	public CollectorInfo getCollectorInfo() {
		return collectorInfo;
	}

	public CollectorConfig getCollectorConfig() {
		return collectorConfig;
	}

	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {

		MementoInterface childMemento = memento
				.getChild("collectorinfo");
		if (childMemento != null) {
			// A fresh instance is needed as the target for restoreObjectState, and the method's
			// result then replaces the field.
			if (collectorInfo == null) {
				collectorInfo = new CollectorInfo();
			}

			collectorInfo = cache.restoreObjectState(childMemento, collectorInfo);
		}

		childMemento = memento.getChild("collectorconfig");
		if (childMemento != null) {
			if (collectorConfig == null) {
				collectorConfig = new CollectorConfig();
			} else {
				// The old config is unregistered and the dirty flag is cleared before the restored
				// object, which may be a different instance, is registered in its place.
				removeSubConfig(collectorConfig);
				setDirty(false);
			}

			collectorConfig = cache.restoreObjectState(childMemento, collectorConfig);
			addSubConfig(collectorConfig);
		}

		childMemento = memento.getChild("debugflagsconfig");
		if (childMemento != null) {
			if (debugFlagsConfig == null) {
				debugFlagsConfig = new ServerCollectorDebugFlagsConfig();
			} else {
				removeSubConfig(debugFlagsConfig);
				setDirty(false);
			}

			debugFlagsConfig = cache.restoreObjectState(childMemento, debugFlagsConfig);
			addSubConfig(debugFlagsConfig);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// save the collectorInfo if it exists
		if (collectorInfo != null) {
			cache.addMementoChild(memento, collectorInfo);
		}

		// save the collectorConfig if it exists
		if (collectorConfig != null) {
			cache.addMementoChild(memento, collectorConfig);
		}

		if (debugFlagsConfig != null) {
			cache.addMementoChild(memento, debugFlagsConfig);
		}
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// The copy starts from an empty instance in which all three parts are null.
		return new CollectorConfigurationInfo();
	}

	public ServerCollectorDebugFlagsConfig getCollectorDebugFlagsConfig() {
		return debugFlagsConfig;
	}

	/**
	 * As with setCollectorConfigSilent, the new config is not registered through addSubConfig.
	 */
	public void setCollectorDebugFlagsConfig(ServerCollectorDebugFlagsConfig config) {
		debugFlagsConfig = config;
	}
}
