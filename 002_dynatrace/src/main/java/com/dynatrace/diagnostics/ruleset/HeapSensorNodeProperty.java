package com.dynatrace.diagnostics.ruleset;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the memory sensor: its allocation entries and size entries, whether sizes are
 * taken for all classes, and whether heap events are sent.
 */
public class HeapSensorNodeProperty extends SensorProperty {

	private final List<HeapSensorProperty> properties = new ArrayList<HeapSensorProperty>();
	private final List<HeapSensorSizeProperty> sizeProperties = new ArrayList<HeapSensorSizeProperty>();
	private boolean sizeAllProperties;
	private boolean heapEventSendingEnabled;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.HeapSensorNodeProperty;
	}

	public List<HeapSensorProperty> getProperties() {
		return properties;
	}

	public void addProperty(HeapSensorProperty property) {
		properties.add(property);
	}

	public void removeProperty(HeapSensorProperty property) {
		properties.remove(property);
	}

	public List<HeapSensorSizeProperty> getSizeProperties() {
		return sizeProperties;
	}

	public void addSizeProperty(HeapSensorSizeProperty property) {
		sizeProperties.add(property);
	}

	public void removeSizeProperty(HeapSensorSizeProperty property) {
		sizeProperties.remove(property);
	}

	/**
	 * @return whether sizes are taken for all classes except the size entries' (else only for
	 *         theirs)
	 */
	public boolean isSizeAllProperties() {
		return sizeAllProperties;
	}

	public void setSizeAllProperties(boolean sizeAllProperties) {
		this.sizeAllProperties = sizeAllProperties;
	}

	public boolean isHeapEventSendingEnabled() {
		return heapEventSendingEnabled;
	}

	public void setHeapEventSendingEnabled(boolean heapEventSendingEnabled) {
		this.heapEventSendingEnabled = heapEventSendingEnabled;
	}
}
