/*
 * Callback pair that receives a measure identifier whenever that measure is subscribed or
 * unsubscribed.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public interface MeasureCenterListener {

	void notifyMeasureSubscribed(UniqueMeasureIdentifierInterface log);

	void notifyMeasureUnsubscribed(UniqueMeasureIdentifierInterface log);

}
