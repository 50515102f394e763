/*
 * A cyclic measure over MeasureConfig reporting CollectorMeasure as its initial type; with no
 * fields of its own, its clone is the superclass clone narrowed by a cast.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SuppressWarnings("serial")
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class CollectorMeasure extends CyclicMeasure<MeasureConfig> {

    @Override
    public MeasureType getInitialMeasureType() {
        return MeasureType.CollectorMeasure;
    }

    @Override
    public CollectorMeasure clone() {
        return (CollectorMeasure)super.clone();
    }
}
