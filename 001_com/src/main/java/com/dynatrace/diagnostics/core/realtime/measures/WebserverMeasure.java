package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * The measure class used for Webserver measures.
 *
 * @see MeasureType#WebserverMeasure
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class WebserverMeasure extends CyclicMeasure<MeasureConfig> {

	/** Default constructor, required for serialization. */
	public WebserverMeasure() {}

	/**
	 * @param metricRef the metric reference to initialize the Webserver measure with.
	 */
	public WebserverMeasure(MetricReferenceInterface metricRef) {
		super(metricRef);
	}

	@Override
	public MeasureType getInitialMeasureType() {
		// Every instance reports this type, whichever constructor was used.
		return MeasureType.WebserverMeasure;
	}

	@Override
	public WebserverMeasure clone() {
		// Narrows the return type so callers need no cast.
		return (WebserverMeasure)super.clone();
	}


}
