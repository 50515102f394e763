/*
 * Declares a reference to a metric group that doubles as a map from key ids to metric references,
 * alongside read-only access to the group's data object, its display name, monitor plugin id, key
 * id, several boolean properties and a typed copy.
 */
package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;

import java.util.Collection;
import java.util.Set;

/**
 * Reference to a metric group; holds the group's metric references by key.
 */
public interface MetricGroupReferenceInterface extends ReferenceObjectInterface<MetricGroup> {

	MetricGroup getDataObjectReadOnly();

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

	Collection<? extends MetricReferenceInterface> values();

	boolean isHidden();

	String getKeyId();

	void setKeyId(String keyId);

	/**
	 * Java's covariant return types let this clone be typed as MetricGroupReferenceInterface, so
	 * callers get a group reference without a cast.
	 */
	MetricGroupReferenceInterface clone();
}
