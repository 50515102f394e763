/*
 * A cyclic measure over MeasureConfig whose initial measure type is ClientMeasure; it adds no
 * state of its own, so clone only casts the superclass copy.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Defines a client measurement.
 */
@SuppressWarnings("serial")
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientMeasure extends CyclicMeasure<MeasureConfig> {

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.ClientMeasure;
	}

	@Override
	public ClientMeasure clone() {
		return (ClientMeasure)super.clone();
	}
}
