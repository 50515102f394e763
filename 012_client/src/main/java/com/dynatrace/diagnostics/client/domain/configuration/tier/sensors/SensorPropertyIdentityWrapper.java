package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

/**
 * helper class to ensure identity (and therefore uniqueness) of rule properties.
 *
 */
class SensorPropertyIdentityWrapper<T> {

	/**
	 * There is no equals or hashCode override, so two wrappers of equal data stay distinct
	 * entries.
	 */
	private T data = null;
	
	public SensorPropertyIdentityWrapper(T prop) {
		this.data = prop;
	}
	
	public T getData() {
		return data;
	}
}
