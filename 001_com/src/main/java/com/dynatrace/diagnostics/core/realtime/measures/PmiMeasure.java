/*
 * A cyclic measure for a PMI counter, identified by a module path, a performance counter and a
 * statistic value held in PmiMeasureConfig. Constructors guarantee a non-null config and
 * optionally set the first source group. getKey and toString render the config as text.
 * isAutoSubscribable requires every identifying part to be present. The config is restored from a
 * "pmimodule" child memento, and the sub-dynamic queries delegate to the config.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.PmiMeasureConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Iterator;

/**
 * This measure represents a PMI counter.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PmiMeasure extends CyclicMeasure<PmiMeasureConfig> implements RequiredOnCollector {

	public PmiMeasure(MetricReferenceInterface metricReference, PmiMeasureConfig mc) {
		this(metricReference, mc, null);

	}

	public PmiMeasure(MetricReferenceInterface metricReference, PmiMeasureConfig mc, AgentGroupReference groupRef) {
		// A null config is replaced by a fresh PmiMeasureConfig, so getConfig() returns non-null
		// after construction.
		super(metricReference, (mc == null) ? new PmiMeasureConfig() : mc);
		if (groupRef != null) {
			setFirstSourceGroupId(groupRef);
		}
	}

	public PmiMeasure(MetricReferenceInterface metricReference) {
		super(metricReference, new PmiMeasureConfig());
		// Sets the unit to Unit.number only when getMetric() returns a metric; otherwise the unit
		// is left unset.
		if (getMetric() != null)
			getMetric().setUnit(Unit.number);
	}

	public PmiMeasure() {
		super(new PmiMeasureConfig());
	}

	@Override
	public PmiMeasure clone() {
		return (PmiMeasure) super.clone();
	}

	@Override
	public String getKey() {
		// Module names are joined with "." and followed by one space, then the counter, a comma
		// and the statistic value. For example, modules [a, b], counter "c" and statistic "avg"
		// give "a.b c,avg". A null or empty module path gives just "c,avg", and a null counter or
		// statistic is appended as "null".
		StringBuilder sb = new StringBuilder();
		if (getConfig().getModulePath() != null) {
			Iterator<PmiMeasureConfig.ModuleName> iteratorObj = getConfig().getModulePath().iterator();
			while (iteratorObj.hasNext()) {
				sb.append(iteratorObj.next().getName());
				if (iteratorObj.hasNext()) {
					sb.append(".");
				} else {
					if (getConfig().getModulePath().size() > 0) {
						sb.append(" ");
					}
				}
			}

		}
		sb.append(getConfig().getPerformanceCounter()).append(",");
		sb.append(getConfig().getStatisticValue());
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString()).append(",");

		// Unlike getKey, the modules are wrapped in parentheses with no trailing space. The unit
		// falls back to the text of Unit.number when there is no metric.
		sb.append("modulePath=(");
		if (getConfig().getModulePath() != null) {
			Iterator<PmiMeasureConfig.ModuleName> iteratorObj = getConfig().getModulePath().iterator();
			while (iteratorObj.hasNext()) {
				sb.append(iteratorObj.next().getName());
				if (iteratorObj.hasNext()) {
					sb.append(".");
				}
			}
		}
		sb.append("),");
		sb.append("performanceCounter=").append(getConfig().getPerformanceCounter()).append(",");
		sb.append("statisticValue=").append(getConfig().getStatisticValue()).append(",");
		sb.append("unit=").append(getMetric() == null ? Unit.number.toString() : getMetric().getUnit().toString());
		return sb.toString();
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.PmiMeasure;
	}

	@Override
	protected PmiMeasureConfig restoreMeasureConfig(MementoInterface loadMemento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// With no "pmimodule" child the method returns null; otherwise the child is restored into
		// a fresh PmiMeasureConfig through the cache.
		MementoInterface configMemento = loadMemento.getChild("pmimodule");
		if (configMemento == null) {
			return null;
		} else {
			return cache.restoreObjectState(configMemento, new PmiMeasureConfig());
		}
	}

	@Override
	public boolean isAutoSubscribable() {
		// True only when the first module exists with a non-empty name and both the performance
		// counter and the statistic value are non-empty. Any null along the chain short-circuits
		// to false.
		return getConfig().getModulePath() != null && getConfig().getModulePath().size() > 0 &&
				getConfig().getModulePath().get(0) != null && getConfig().getModulePath().get(0).getName() != null &&
				getConfig().getModulePath().get(0).getName().length() > 0 &&
				getConfig().getPerformanceCounter() != null && getConfig().getPerformanceCounter().length() > 0 &&
				getConfig().getStatisticValue() != null && getConfig().getStatisticValue().length() > 0;
	}

	@Override
	public boolean isAgentSubDynamic() {
		PmiMeasureConfig config = getConfig();
		// A null config reports the measure as not sub-dynamic.
		if (config == null) {
			return false;
		}
		return config.isSubDynamic();
	}
	
	@Override
	public String getAgentSubDynamicKeyContribution() {
		PmiMeasureConfig config = getConfig();
		// A null config contributes null instead of a key part.
		if (config == null) {
			return null;
		}
		return config.getSubDynamicKeyContribution();
	}
}
