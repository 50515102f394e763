/*
 * A cyclic measure that reads a JMX attribute, described by a JmxMeasureConfig holding domain, key
 * properties, attribute name and optional path expression. Constructors hand the superclass a
 * default config when none is given. getKey and toString render that config as text,
 * isAutoSubscribable checks that its first key property and attribute are filled in, and
 * restoreMeasureConfig reads it back from a child memento. The dynamic-subscription accessors
 * delegate to the config and return false or null when there is none.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Iterator;

/**
 * A JMXMeasure specifies the settings of a JMX based measure. Such a measure reads out a JMX object
 * attribute or a sub attribute for measure's specified source group.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class JmxMeasure extends CyclicMeasure<com.dynatrace.diagnostics.global.JmxMeasureConfig> implements RequiredOnCollector {

	/**
	 * Constructs an initialized {@link JmxMeasure} object for subbing to a Metric.
	 * 
	 * @param	mri
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 */

	public JmxMeasure(MetricReference mri, com.dynatrace.diagnostics.global.JmxMeasureConfig config) {
        // Passing null as the source group means no source group is set here.
        this(mri, config, null);
	}
	
	   /**
     * Constructs an initialized {@link JmxMeasure} object for subbing to a Metric.
     * 
     * @param	mri
     *        	The {@link MetricReferenceInterface} with which this measure
     *        	will point to a {@link Metric}.
     */

    public JmxMeasure(MetricReference mri, com.dynatrace.diagnostics.global.JmxMeasureConfig config, AgentGroupReference sourceGroupReference) {
        // A null config is replaced by a fresh default one, so the superclass never receives null.
        super(mri, config == null ? new com.dynatrace.diagnostics.global.JmxMeasureConfig() : config);
        // The first source group is only set when a reference is given; otherwise it keeps the
        // superclass default.
        if (sourceGroupReference != null) {
            this.setFirstSourceGroupId(sourceGroupReference);
        }
    }
	/**
	 * Constructs an initialized {@link JmxMeasure} object for subbing to a Metric.
	 * 
	 * @param	mri
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 */
	public JmxMeasure(MetricReferenceInterface mri) {
		super(mri, new com.dynatrace.diagnostics.global.JmxMeasureConfig());
	}

	/**
	 * Constructs a {@link JmxMeasure} object without any subscriptions to {@link Metric}s.
	 */
	public JmxMeasure() {
		super(new com.dynatrace.diagnostics.global.JmxMeasureConfig());
	}

	@Override
	public String getKey() {
		// Builds an MBean-style key "domain:k1=v1,k2=v2 attribute.path", e.g. domain "java.lang",
		// pair type=Memory, attribute "HeapMemoryUsage", path "used" gives "java.lang:type=Memory
		// HeapMemoryUsage.used". With no key properties the result is "java.lang:
		// HeapMemoryUsage".
		StringBuilder sb = new StringBuilder();
		sb.append(getConfig().getDomain());
		sb.append(":");
		if (getConfig().getKeyProperties() != null && getConfig().getKeyProperties().size() > 0) {
			Iterator<com.dynatrace.diagnostics.global.JmxMeasureConfig.KeyValuePair> keyValuePairs = getConfig().getKeyProperties().iterator();
			com.dynatrace.diagnostics.global.JmxMeasureConfig.KeyValuePair keyValuePair;
			while (keyValuePairs.hasNext()) {
				keyValuePair = keyValuePairs.next();
				sb.append(keyValuePair.getKey());
				sb.append("=");
				sb.append(keyValuePair.getValue());
				// The comma goes only between pairs, never after the last one.
				if (keyValuePairs.hasNext()) {
					sb.append(",");
				}
			}
		}
		sb.append(" ");
		sb.append(getConfig().getAttributeName());
		// The dot and path are appended only for a non-empty path, so without one the key ends
		// with the attribute name.
		if (getConfig().getPathExpression() != null && getConfig().getPathExpression().length() > 0) {
			sb.append(".");
			sb.append(getConfig().getPathExpression());
		}

		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(",");
		sb.append("getConfig().getDomain()=");
		sb.append(this.getConfig().getDomain());
		sb.append(",");
		// A null property list drops the whole keyValuePairs section, while an empty list still
		// prints "keyValuePairs=(),".
		if (getConfig().getKeyProperties() != null) {
			Iterator<com.dynatrace.diagnostics.global.JmxMeasureConfig.KeyValuePair> iter = getConfig().getKeyProperties().iterator();
			sb.append("keyValuePairs=(");
			while (iter.hasNext()) {
				com.dynatrace.diagnostics.global.JmxMeasureConfig.KeyValuePair kv = iter.next();
				sb.append(kv.getKey());
				sb.append("=");
				sb.append(kv.getValue());
				if (iter.hasNext()) {
					sb.append(",");
				}
			}
			sb.append("),");
		}
		sb.append("getConfig().getAttributeName()");
		sb.append("=");
		sb.append(this.getConfig().getAttributeName());
		sb.append(",");
		sb.append("getConfig().getPathExpression()");
		sb.append("=");
		sb.append(this.getConfig().getPathExpression());
		sb.append(",");
		sb.append("unit=");
		// Without a metric the unit shown falls back to Unit.number.
		sb.append((getMetric() == null ? Unit.number.toString() : getMetric().getUnit().toString()));
		sb.append(",");
		sb.append("getConfig().getAggregationType()");
		sb.append("=");
		sb.append(getConfig().getAggregationType().toString());

		return sb.toString();
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.JmxMeasure;
	}
	
	@Override
	protected com.dynatrace.diagnostics.global.JmxMeasureConfig restoreMeasureConfig(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		// The config is saved under the child memento "mbean"; if that child is missing, null is
		// returned instead of a config.
		MementoInterface wrapperMemento = memento.getChild("mbean");
		if (wrapperMemento == null) 
			return null;
		// The child memento's state is restored into a new default config through the object
		// cache.
		return objectCache.restoreObjectState(wrapperMemento, new com.dynatrace.diagnostics.global.JmxMeasureConfig());
	}
	
	@Override
	public boolean isAutoSubscribable() {		
		// Only the first key property is checked, so a config with a valid first pair and an empty
		// second pair still counts as auto-subscribable; every other condition is a non-null,
		// non-empty string.
		return getConfig().getDomain() != null 
				&& getConfig().getDomain().length() > 0 
				&& getConfig().getKeyProperties() != null 
				&& getConfig().getKeyProperties().size() > 0 
				&& getConfig().getKeyProperties().get(0).getKey() != null
				&& getConfig().getKeyProperties().get(0).getKey().length() > 0 
				&& getConfig().getKeyProperties().get(0).getValue() != null
				&& getConfig().getKeyProperties().get(0).getValue().length() > 0 
				&& getConfig().getAttributeName() != null 
				&& getConfig().getAttributeName().length() > 0;

	}

	@Override
	public JmxMeasure clone() {
		return (JmxMeasure) super.clone();
	}
	
	@Override
	public boolean isAgentSubDynamic() {
		com.dynatrace.diagnostics.global.JmxMeasureConfig config = getConfig();
		// With no config the measure is treated as not dynamic.
		if(config == null) {
			return false;
		}
		return config.isSubDynamic();
	}

	public String getObjectName() {
		com.dynatrace.diagnostics.global.JmxMeasureConfig config = getConfig();
		if(config == null) {
			return null;
		}
		return config.getObjectName();
	}
	
	@Override
	@Deprecated
	public String getAgentSubDynamicKeyContribution() {
		com.dynatrace.diagnostics.global.JmxMeasureConfig config = getConfig();
		// With no config there is no key contribution, so null is returned.
		if(config == null) {
			return null;
		}
		return config.getSubDynamicKeyContribution();
	}
	

}
