/*
 * A cyclic measure identified by a JVM id and a garbage collector id, both held in its
 * GarbageCollectionMeasureConfig rather than in fields of its own. Every constructor gives the
 * instance a config, the id setters recreate one if it has been cleared, and the id getters report
 * -1 when none is present. getKey turns the two ids into a display name by indexing the Constants
 * tables, and matchesConfig treats two measures as equal when their class and both ids agree.
 * restoreMeasureConfig rebuilds the config from the "garbagecollection" child memento.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.Constants;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.GarbageCollectionMeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * The measure for Garbage collection values.
 */
@SerializedBy(value="com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class GarbageCollectionMeasure extends CyclicMeasure<GarbageCollectionMeasureConfig> {

    /**
     * Get the initial type of this measure.
     */
    @Override
	public MeasureType getInitialMeasureType() {
        return MeasureType.GarbageCollectionMeasure;
    }

    /**
     * Constructor.
     * @param metricReference
     */
    public GarbageCollectionMeasure(MetricReferenceInterface metricReference) {
        super(metricReference, new GarbageCollectionMeasureConfig());
    }

    /**
     * Constructor.
     * @param metricReference
     * @param measureConfig
     */
    public GarbageCollectionMeasure(MetricReferenceInterface metricReference, GarbageCollectionMeasureConfig measureConfig) {
        this(metricReference, measureConfig, null);
    }

    /**
     * Constructor.
     * @param metricReference
     * @param measureConfig
     * @param sourceGroupReference
     */
    public GarbageCollectionMeasure(MetricReferenceInterface metricReference, GarbageCollectionMeasureConfig measureConfig, AgentGroupReference sourceGroupReference) {
        // A null config is replaced by a default one, so the id getters read from a real config
        // and do not fall back to -1.
        super(metricReference, measureConfig != null ? measureConfig : new GarbageCollectionMeasureConfig());
        if (sourceGroupReference != null) {
            setFirstSourceGroupId(sourceGroupReference);
        }
    }

    /**
     * Default constructor.
     */
    public GarbageCollectionMeasure() {
        this.setConfig(new GarbageCollectionMeasureConfig());
    }
    
    /**
     * @see com.dynatrace.diagnostics.core.realtime.measures.CyclicMeasure#clone()
     */
    @Override
	public GarbageCollectionMeasure clone() {
    	return (GarbageCollectionMeasure)super.clone();
    }

    /**
     *  @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(super.toString() + ", jvmId=" + getJvmId() + ", garbageCollectorId=" + getGarbageCollectorId());
        return result.toString();
    }
    
    /**
   	 * @return name in client format
   	 * @see com.dynatrace.diagnostics.core.realtime.measures.Measure#getKey()
   	 */
   	 @Override
   	 public String getKey() {
   		// The JVM id must index both top-level tables before it is used to pick a row, and the
   		// collector id must fit that row; short-circuit order keeps the row lookup from running on
   		// a bad JVM id. For example, jvmId -1 (no config) returns "" at the first test.
   		if ((this.getJvmId() < 0) || (this.getJvmId() >= Constants.JVM_NAMES.length) || (this.getJvmId() >= Constants.GARBAGE_COLLECTION_DISPLAY_NAMES.length) || (this.getGarbageCollectorId() < 0) || (this.getGarbageCollectorId() >= Constants.GARBAGE_COLLECTION_DISPLAY_NAMES[getJvmId()].length)) {
   			return "";
   		}
   		// Only the first element of the selected entry is used, joined to the JVM name by one
   		// space.
   		return Constants.JVM_NAMES[getJvmId()] + " " + Constants.GARBAGE_COLLECTION_DISPLAY_NAMES[getJvmId()][getGarbageCollectorId()][0];
   	}
   	
    public void setJvmId(byte jvmId) {
        // Creating the config lazily lets this setter work even after the config was set to null.
        if (this.getConfig() == null) {
            this.setConfig(new GarbageCollectionMeasureConfig());
        }
        this.getConfig().setJvmId(jvmId);
    }
	
    public byte getJvmId() {
        if (this.getConfig() == null) {
            // -1 is below every valid index, so getKey answers "" and two config-less measures
            // compare as equal ids.
            return -1;
        }
        return this.getConfig().getJvmId();
    }
	
    public void setGarbageCollectorId(byte garbageCollectorId) {
        if (this.getConfig() == null) {
            this.setConfig(new GarbageCollectionMeasureConfig());
        }
        this.getConfig().setGarbageCollectorId(garbageCollectorId);
    }
	
    public byte getGarbageCollectorId() {
        if (this.getConfig() == null) {
            return -1;
        }
        return this.getConfig().getGarbageCollectorId();
    }

    @Override
	public boolean matchesConfig(MeasureInterface<?> measure) {
        // Only the two ids decide the match; other config settings and source groups are not
        // compared here.
        return matchesJvmAndCollector(measure);
    }

    private boolean matchesJvmAndCollector(MeasureInterface<?> measure) {
        // Class equality means a subclass instance never matches, even with the same ids.
        if (!measure.getClass().equals(this.getClass())) {
            return false;
        }
        GarbageCollectionMeasure m = (GarbageCollectionMeasure)measure;
        if (this.getJvmId() != m.getJvmId()) {
            return false;
        }
        if (this.getGarbageCollectorId() != m.getGarbageCollectorId()) {
            return false;
        }
        return true;
    }

    /**
     * @see com.dynatrace.diagnostics.core.realtime.measures.CyclicMeasure#restoreMeasureConfig(com.dynatrace.diagnostics.sdk.memento.MementoInterface, com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface)
     */
    @Override
	protected GarbageCollectionMeasureConfig restoreMeasureConfig(final MementoInterface memento, final StatefulObjectCacheInterface ref) throws IllegalArgumentException {
        final MementoInterface measureConfig = memento.getChild("garbagecollection");
        if (measureConfig == null) {
            return null;
        }
        // A fresh config is passed as the target object for the cache to fill from the child
        // memento.
        return ref.restoreObjectState(measureConfig, new GarbageCollectionMeasureConfig());
    }
}
