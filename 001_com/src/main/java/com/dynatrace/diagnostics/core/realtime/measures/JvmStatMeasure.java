package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.Constants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 *         This is the implementation of the JvmStatMeasure.
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class JvmStatMeasure extends CyclicMeasure<MeasureConfig> {

    public JvmStatMeasure() {
    }

    public JvmStatMeasure(MetricReferenceInterface mri) {
        super(mri);
    }

    /**
     * @return the {@value com.dynatrace.diagnostics.global.MeasureType#JvmStatMeasure}
     */
    @Override
    public MeasureType getInitialMeasureType() {
        return MeasureType.JvmStatMeasure;
    }

    @Override
    public JvmStatMeasure clone() {
        // The cast holds only while super.clone() returns an instance of this runtime class.
        return (JvmStatMeasure) super.clone();
    }

    /**
     * merge value index and attribute index to one memory pool usage key
     *
     * @param jvmIndex  .
     * @param poolIndex .
     * @param attribute .
     * @return the JVM name, pool display name and attribute name joined by " - "
     */
    public static String getMemoryPoolUsageKey(int jvmIndex, int poolIndex, int attribute) {
        // jvmIndex must be valid for both JVM_NAMES and MEMORY_POOL_DISPLAY_NAMES, and poolIndex
        // valid within that JVM's pools. An out-of-range index throws
        // ArrayIndexOutOfBoundsException. Only the first display name entry ([0]) of a pool is
        // used.
        return Constants.JVM_NAMES[jvmIndex] + " - " + Constants.MEMORY_POOL_DISPLAY_NAMES[jvmIndex][poolIndex][0] + " - " + Constants.MEMORY_POOL_ATTRIBUTE[attribute];
    }

}
