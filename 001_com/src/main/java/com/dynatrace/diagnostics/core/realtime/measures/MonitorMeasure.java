/*
 * Describes a monitor measure whose configuration is a list of key/value configuration items, and
 * derives its key, text form and auto-subscription decision from that list. Every constructor
 * marks the config as subscribed and supplies a new config when none is given.
 * restoreMeasureConfig rebuilds the config from a child memento named configuration.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig.ConfigurationItem;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Iterator;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MonitorMeasure extends CyclicMeasure<MonitorMeasureConfig> {
	
	
	/**
	 * Delegates to the three-argument constructor, which sets aggregated to true, and then
	 * overrides it to false; of the constructors here, only this one leaves a measure
	 * non-aggregated.
	 */
	public MonitorMeasure(MetricReferenceInterface metric, MonitorMeasureConfig config) {
		this(metric, config, null);
		setAggregated(false);
		getConfig().setSubscribed(true);
	}
	
	public MonitorMeasure(MetricReferenceInterface metric, MonitorMeasureConfig config, AgentGroupReference reference) {
		// A null config is replaced by an empty one, and a non-null reference is recorded as the
		// first source group.
		super(metric, config == null ? new MonitorMeasureConfig() : config);
		if (reference != null) {
			setFirstSourceGroupId(reference);
		}
		super.setAggregated(true);
		setSubscribed(true);
	}
	
	public MonitorMeasure(MetricReferenceInterface metric) {
		super(metric, new MonitorMeasureConfig());
		super.setAggregated(true);
		setSubscribed(true);
	}
	
	public MonitorMeasure() {
		super(new MonitorMeasureConfig());
		super.setAggregated(true);
		setSubscribed(true);
	}
	
	public void setSubscribed(boolean subscribed) {
		super.getConfig().setSubscribed(subscribed);
	}
	
	public boolean isSubscribed() {
		return getConfig().isSubscribed();
	}
	
	@Override
	public MonitorMeasure clone() {
		return (MonitorMeasure) super.clone();
	}
	
	@Override
	public String getKey() {
		// Builds key=value pairs joined by commas in list order: for example, items host=a and
		// port=1 give host=a,port=1. With a null or empty list the key is the empty string.
		StringBuilder builder = new StringBuilder();
		if (getConfig().getConfigurationItems() != null && getConfig().getConfigurationItems().size() > 0) {
			Iterator<MonitorMeasureConfig.ConfigurationItem> iterator = getConfig().getConfigurationItems().iterator();
			while(iterator.hasNext()) {
				ConfigurationItem mConfigurationItem = iterator.next();
				builder.append(mConfigurationItem.getKey()).append("=").append(mConfigurationItem.getValue());
				if (iterator.hasNext()) {
					builder.append(",");
				}
			}
		}
		return builder.toString();
	}
	
	@Override
	public String toString() {
		// Unlike getKey, this wraps the pairs and adds a trailing comma, as in
		// configurationItems=(host=a),; a null list yields the empty string.
		StringBuilder builder = new StringBuilder();
		if (getConfig().getConfigurationItems() != null) {
			Iterator<MonitorMeasureConfig.ConfigurationItem> iterator = getConfig().getConfigurationItems().iterator();
			builder.append("configurationItems=(");
			while(iterator.hasNext()) {
				ConfigurationItem mConfigurationItem = iterator.next();
				builder.append(mConfigurationItem.getKey()).append("=").append(mConfigurationItem.getValue());
				if (iterator.hasNext()) {
					builder.append(",");
				}
			}
			builder.append(")").append(",");
		}
		return builder.toString();
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.MonitorMeasure;
	}

	@Override
	protected MonitorMeasureConfig restoreMeasureConfig(MementoInterface memento, StatefulObjectCacheInterface cache)
			throws IllegalArgumentException {
		MementoInterface jMemento;
		
		// Returns null when the configuration child is missing; otherwise the cache fills a new
		// config from it.
		jMemento = memento.getChild("configuration");
		if (jMemento == null) {
			return null;
		}
		return cache.restoreObjectState(jMemento, new MonitorMeasureConfig());
	}
	
	
	@Override
	public MeasureType getMeasureType() {
		return MeasureType.MonitorMeasure;
	}
	
	@Override
	public boolean isAutoSubscribable() {
		// A null config never auto-subscribes, and an empty or missing list always does. Items
		// without a key are ignored. A keyed item with a null or empty value blocks
		// auto-subscription unless it is optional; for example, host=a plus a non-optional port
		// with an empty value returns false.
		MonitorMeasureConfig config = getConfig();
		if (config == null) {
			return false;
		}
		
		List<ConfigurationItem> items = config.getConfigurationItems();
		if (items == null || items.isEmpty()) {
			return true;
		}
		for (ConfigurationItem item : items) {
			// items without a key are skipped
			if (item.getKey() == null || item.getKey().isEmpty()) {
				continue;
			}
			
			if ((item.getValue() == null || item.getValue().isEmpty()) && !item.isOptional()) {
				return false;
			}
		}
		
		return true;
	}

}
