package com.dynatrace.diagnostics.types.purepath;

import java.util.Collection;
import java.util.Set;

/**
 * Reference to a metric group; holds the group's metric references by key.
 */
public interface MetricGroupReferenceInterface {

	void setDisplayName(String displayName);

	String getDisplayName();

	String getMonitorPluginId();

	void setMonitorPluginId(String monitorPluginId);

	boolean isPathBased();

	boolean isFileSessionSupported();

	boolean containsKey(String keyId);

	MetricReferenceInterface get(String keyId);

	Set<String> keySet();

	MetricReferenceInterface put(String keyId, MetricReferenceInterface metricReference);

	int size();

	Collection<MetricReferenceInterface> values();

	boolean isHidden();

	String getKeyId();

	MetricGroupReferenceInterface clone();
}
