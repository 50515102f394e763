/*
 * Describes a performance-counter measure by its config's performance object, counter and optional
 * instance, and derives its key, text form and auto-subscription decision from those three values.
 * Constructors substitute a new config for null and record a given agent group reference as the
 * first source group. restoreMeasureConfig rebuilds the config from a child memento named
 * perfmonperformancecounter.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.PerfMonMeasureConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PerfMonMeasure extends CyclicMeasure<PerfMonMeasureConfig> implements RequiredOnCollector {	
	
	public PerfMonMeasure(MetricReferenceInterface metric, PerfMonMeasureConfig config) {
		this(metric, config, null);
	}
	
	public PerfMonMeasure(MetricReferenceInterface metric, PerfMonMeasureConfig config, AgentGroupReference reference) {
		super(metric, config == null ? new PerfMonMeasureConfig() : config);
		if (reference != null) {
			setFirstSourceGroupId(reference);
		}
	}
	
	public PerfMonMeasure(MetricReferenceInterface metric) {
		super(metric, new PerfMonMeasureConfig());
	}
	
	public PerfMonMeasure() {
		super(new PerfMonMeasureConfig());
	}
	
	@Override
	public PerfMonMeasure clone() {
		return (PerfMonMeasure) super.clone();
	}
	
	@Override
	public String getKey() {
		// Object and counter are always joined by a comma, and the instance is appended only when
		// non-empty. For example, cpu, load and 0 give cpu,load,0, while an empty instance gives
		// cpu,load.
		final StringBuilder builder = new StringBuilder();
		builder.append(getConfig().getPerformanceObject()).append(",");
		builder.append(getConfig().getPerformanceCounter());
		if (getConfig().getInstance() != null && !getConfig().getInstance().isEmpty()) {
			builder.append(",").append(getConfig().getInstance());
		}
		return builder.toString();
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append(super.toString()).append(",");
		builder.append("performanceObject=").append(getConfig().getPerformanceObject()).append(",");
		builder.append("performanceCounter=").append(getConfig().getPerformanceCounter()).append(",");
		builder.append("instance=").append(getConfig().getInstance()).append(",");
		
		// Falls back to the text of the number unit when no metric is set.
		builder.append("unit=").append(getMetric() == null ? Unit.number.toString() : getMetric().getUnit().toString());
		
		return builder.toString();
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.PerfMonMeasure;
	}

	@Override
	protected PerfMonMeasureConfig restoreMeasureConfig(MementoInterface memento, StatefulObjectCacheInterface cache)
			throws IllegalArgumentException {
		MementoInterface jMemento;
		
		// Returns null when the child is missing; otherwise the cache fills a new config from it.
		jMemento = memento.getChild("perfmonperformancecounter");
		if (jMemento == null) {
			return null;
		}
		return cache.restoreObjectState(jMemento, new PerfMonMeasureConfig());
	}
	
	@Override
	public boolean isAutoSubscribable() {
		// All three values must be non-null and non-empty, including the instance, even though
		// getKey accepts an empty instance.
		return getConfig().getPerformanceObject() != null && !(getConfig().getPerformanceObject().length() <= 0)
				&& getConfig().getPerformanceCounter() != null && !(getConfig().getPerformanceCounter().length() <= 0)
				&& getConfig().getInstance() != null && !(getConfig().getInstance().length() <= 0);
	}

}
