package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.metadata.MetaMethod;

/**
 * One transformation an agent applied: its id, the instrumented method and the sensor that placed it.
 */
public class TransformationInfo {

	private final long transformationId;
	private final MetaMethod metaMethod;
	private final String sensor;

	public TransformationInfo(long transformationId, MetaMethod metaMethod, String sensor) {
		this.transformationId = transformationId;
		this.metaMethod = metaMethod;
		this.sensor = sensor;
	}

	public long getTransformationId() {
		return transformationId;
	}

	public MetaMethod getMetaMethod() {
		return metaMethod;
	}

	/** The name of the API of the instrumented method. */
	public String getApi() {
		return metaMethod.getApi().getApi();
	}

	/** The name of the instrumented method. */
	public String getMethodName() {
		return metaMethod.getName();
	}

	/** The name of the class of the instrumented method. */
	public String getClassName() {
		return metaMethod.getMetaClass().getName();
	}

	/**
	 * The index of the class loader of the instrumented class: -1 (unknown), since the transfer
	 * format carries none from 6.2 on (its slot was removed).
	 */
	public int getClassLoaderId() {
		return -1;
	}

	public String getSensor() {
		return sensor;
	}
}
