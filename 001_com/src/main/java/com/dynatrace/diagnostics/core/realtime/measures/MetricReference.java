/*
 * Identifies a metric by its key id within a metric group and wraps a Metric template as its data
 * object. It adds display-name resolution, technology-type and service-context filtering, and
 * memento persistence of the display name. A constructor given both a group and data registers the
 * new reference in that group under its key, which is where resolveMetricReference later finds it.
 * getDisplayName relies on getSimpleDisplayName, which fills the name lazily through the
 * Localizer, and prefixes grouped metric names from a static table built once at class load.
 * Equality and hashing combine the inherited reference identity with the group reference.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.MetricDisplayNames;
import com.dynatrace.diagnostics.core.realtime.MetricGroupDisplayNames;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@SerializedBy({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class MetricReference extends ReferenceObject<MetricInterface> implements MetricReferenceInterface {

	@SuppressWarnings("serial")
	protected static final MetricReference DEPRECATED = new MetricReference();

	private MetricGroupReferenceInterface metricGroupReference;
	// Declared volatile so that a name computed lazily on one thread becomes visible to readers on
	// other threads.
	private volatile String simpleDisplayName;

	public MetricReference() {
		super();
	}

	public MetricReference(String keyId, MetricInterface data, MetricGroupReferenceInterface metricGroupReference) {
		// The simple display name defaults to the key id, so for a non-null key the lazy
		// localization in getSimpleDisplayName never runs for references built this way.
		this(keyId, keyId, data, metricGroupReference);
	}

	public MetricReference(String keyId, String simpleDisplayName, MetricInterface data, MetricGroupReferenceInterface metricGroupReference) {
		super(keyId, data);
		this.simpleDisplayName = simpleDisplayName;
		this.metricGroupReference = metricGroupReference;
		// The reference is registered only when both group and data are present. Otherwise the
		// group does not contain it and resolveMetricReference cannot find it through that group.
		if (metricGroupReference != null && data != null) {
			metricGroupReference.put(keyId, this);
		}
	}
	
	public void setSimpleDisplayName(String simpleDisplayName) {
		this.simpleDisplayName = simpleDisplayName;
	}
	
	@Override
	public String getSimpleDisplayNameForLocalizer() {
		// Returns the raw field without the lazy lookup, so the result can be null where
		// getSimpleDisplayName would localize.
		return simpleDisplayName;
	}
	
	public String getSimpleDisplayName() {
		// The name is localized from the key id and group key on first use. It stays null while
		// there is no group, and the lookup is retried on each call until a group is set.
		if (this.simpleDisplayName == null) {
			MetricGroupReferenceInterface groupRef = this.getMetricGroupReference();
			if (groupRef != null) {
				this.simpleDisplayName = Localizer.getLocalizedMetricName(this.getKeyId(), null, groupRef.getKeyId());
			}
		}
		return this.simpleDisplayName;
	}

	public MetricReference(Metric data) {
		// Builds a reference with an empty key id and no group, so its simple display name stays
		// null unless it is set explicitly.
		super("", data);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static MetricReferenceInterface resolveMetricReference(MetricGroupReferenceInterface metricGroupRef, String keyId) {
		// Resolves by a linear scan of the group's values, skipping null entries, and returns the
		// first exact key match. It returns null for null arguments or when nothing matches.
		if (metricGroupRef == null || keyId == null)
			return null;

		for (MetricReferenceInterface metricRef : (Collection<MetricReferenceInterface>) (Collection) metricGroupRef.values()) {
			if (metricRef == null)
				continue;

			if (keyId.equals(metricRef.getKeyId()))
				return metricRef;
		}
		return null;
	}

	@Override
	public String getMementoTypeId() {
		return "metricref";
	}

	@Override
	protected Metric createDataObjectInstance(MementoInterface memento) {
		// Restoration starts from an empty Metric that the memento then fills.
		return new Metric();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// Produces, for example, <metric name="Cookie Value" metric="Web Requests" />, where the
		// group key is written under the attribute "metric".
		b.append("<metric").append(" ").append("name=\"").append(getKeyId()).append("\"");
		if (metricGroupReference != null) {
			b.append(" ").append("metric=\"").append(metricGroupReference.getKeyId()).append("\"");
		}
		b.append(" />");
		return b.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Combines the inherited hash with the group reference's hash, the same two parts that
		// equals compares.
		int result = super.hashCode();
		result = prime * result + ((metricGroupReference == null) ? 0 : metricGroupReference.hashCode());
		return result;
	}

	public boolean equals(MetricReference other) {
		if (other == null)
			return false;
		if (this == other)
			return true;
		if (getClass() != other.getClass())
			return false;
		if(!super.equals(other))
			return false;
		if (metricGroupReference == null) {
			if (other.metricGroupReference != null)
				return false;
		} else if (!metricGroupReference.equals(other.metricGroupReference))
			return false;
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Only objects whose class is exactly MetricReference can be equal, so instances of
		// subclasses are never equal to one here.
		if (obj.getClass() == MetricReference.class) {
			return equals((MetricReference)obj);
		}
		return false;
	}

	@Override
	public MetricGroupReference getMetricGroupReference() {
		// The stored group is cast to the concrete MetricGroupReference, so a group of any other
		// implementation type makes this call throw ClassCastException.
		return (MetricGroupReference) metricGroupReference;
	}

	@Override
	public void setMetricGroupReference(MetricGroupReferenceInterface metricGroupReference) {
		this.metricGroupReference = metricGroupReference;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public boolean isTechnologyTypeSupported(byte technologyTypes) {
		MetricInterface templateMetric = null;
		Class measureClass = null;
		
		// ask the MetricReference for its data object, the metric template
		templateMetric = (MetricInterface) getDataObjectReadOnly();
		if (templateMetric == null) {
			// allow when the template cant be found
			return true;
		}
		measureClass = templateMetric.getMeasureClass();
		
		if (technologyTypes == (byte) 0 || measureClass == null) {
			// allow when the measureclass cant be estimated or that the applicationConfig type couldn't be retrieved
			return true;
		}
		
		// A null group reference leaves the group name null. It is reached only when a template with a measure
		// class exists and technologyTypes is non-zero.
		String metricGroupName = getMetricGroupReference() == null ? null : getMetricGroupReference().getKeyId();
		if (metricGroupName == null) {
			// allow when no group name could be retrieved
			return true;
		}		
		
		// group measure classes for later conditions 
		boolean isJavaOnly = measureClass == JmxMeasure.class 
				|| measureClass == PmiMeasure.class
				|| measureClass == GarbageCollectionMeasure.class 
				|| measureClass == MemoryPoolMeasure.class
				|| (measureClass == Measure.class && "Java Virtual Machine".equals(metricGroupName));
		boolean isDotnetOnly = measureClass == PerfMonMeasure.class;
		
		// The checks run in this order, so a mask that includes Java or .NET never reaches the
		// SDK/RIA rule.
		if (TechnologyType.isJava(technologyTypes) && TechnologyType.isDotnet(technologyTypes)) {
			// do not filter when both dotnet and java are mixed together.
			return true;
		}
		if (TechnologyType.isJava(technologyTypes)) {
			// is java applicationConfig-type, so filter only the dotnet only MetricReferences
			return !isDotnetOnly;
		}
		if (TechnologyType.isDotnet(technologyTypes)) {
			// is dotnet applicationConfig-type, so filter only the java only MetricReferences
			return !isJavaOnly;
		}
		if (TechnologyType.isSDK(technologyTypes) || TechnologyType.isRIA(technologyTypes)) {
			// is SDK or RIA applicationConfig-type, so filter all the java only and dotnet only MetricReferences
			return !isDotnetOnly && !isJavaOnly;
		}
		// A mask with none of the recognized technology bits filters nothing.
		return true;
	}
	
	/**
	 * Returns true if this metric reference is supported by the given service context.
	 * @param serviceContext The current {@link ServiceContext}
	 * @return true if this metric reference is supported by the given service context
	 */
	@SuppressWarnings("rawtypes")
	public boolean isServiceContextSupported(final ServiceContext serviceContext) {
		MetricInterface templateMetric = null;
		Class measureClass = null;

		templateMetric = (MetricInterface) getDataObjectReadOnly();
		if (templateMetric == null) {
			return true;
		}
		measureClass = templateMetric.getMeasureClass();
		if (measureClass == null) {
			return true;
		}
		
		try {
			Measure measure = (Measure) measureClass.newInstance();
			return measure.getSupportedServiceContexts().contains(serviceContext);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Reads the name stored by saveState under the same runtime key before the inherited state
		// is restored.
		this.simpleDisplayName = (String) memento.getRuntimeObject("simpleDisplayName");
		super.restoreValidatedState(memento, cache);
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putRuntimeObject("simpleDisplayName", this.simpleDisplayName);
		super.saveState(memento, cache);
	}

	@Override
	public Metric getDataObjectReadOnly() {
		return (Metric) super.getDataObjectReadOnly();
	}

	@Override
	public MetricReference clone() {
		return (MetricReference)super.clone();
	}

	public Unit getUnit() {
		// Returns null when there is no template metric, rather than throwing.
		MetricInterface metric = (MetricInterface) getDataObjectReadOnly();
		if (metric == null) {
			return null;
		}
		return metric.getUnit();
	}

	
	
	// Maps a metric display name to "group - metric". The map is filled only by the static block
	// below and is only read afterwards.
	private static final Map<String, String> groupedDisplayNames = new HashMap<String, String>();
	private static void registerDisplayName(String groupId, String methodName) {
		// The map is keyed by metric name alone, so registering the same metric name under a
		// second group would overwrite the first entry.
		groupedDisplayNames.put(methodName, groupId + " - " + methodName);
	}
	static {
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_METHODCALL, MetricDisplayNames.METHOD_METRIC_ARGVALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_METHODCALL, MetricDisplayNames.METHOD_METRIC_RETVALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_METHODCALL, MetricDisplayNames.METHOD_METRIC_CLASSNAME_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_METHODCALL, MetricDisplayNames.METHOD_METRIC_METHODNAME_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_METHODCALL, MetricDisplayNames.METHOD_METRIC_CUSTOM_EXTERNAL_CALL_PATTERN_VALUE);
		
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_REQUEST_ATTRIBUTE_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_CONTEXT_ATTRIBUTE_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_SERVER_VAR_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_COOKIE_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_COOKIE_ALL_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_SESSION_ATTRIBUTE_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_URI_PATTERN_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_HEADER_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_TAGGED_HEADER_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_PARAMETER_VALUE);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_GEO_INFO);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_WEBAPPLICATION_ID);
		registerDisplayName(MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_WEBREQUESTS, MetricDisplayNames.WEBREQUEST_METRIC_SERVLETNAME);

	}
	
	private static String lookupDisplayName(String metricDisplayName) {
		// A name that was never registered is returned as is.
		String grouped = groupedDisplayNames.get(metricDisplayName);
		return (grouped == null ? metricDisplayName : grouped);
	}
	
	@Override
	public String getDisplayName() {
		// The group prefix is applied only inside the grouping values group. A registered metric
		// name there becomes "group - metric", while the same metric in any other group keeps its
		// simple name.
		if (metricGroupReference != null) {
			String groupName = metricGroupReference.getKeyId();
			if ("Business Transaction Evaluation/Filter/Grouping Values".equals(groupName)) {
				//grouped metric, needs special handling
				return lookupDisplayName(getSimpleDisplayName());
			}
		}
		return getSimpleDisplayName();
	}	

}
