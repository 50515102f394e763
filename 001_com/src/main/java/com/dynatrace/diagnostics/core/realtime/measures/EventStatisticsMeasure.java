package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;

/**
 * The measure for event statistic values.
 */
@SerializedBy(value="com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@Deprecated
public class EventStatisticsMeasure extends CyclicMeasure<MeasureConfig> {

    //  the mapping from event type to name
    private static HashMap<Integer, String> eventTypeNames = new HashMap<Integer, String>();

    static {
      // Event ids 0x1B and 0x1C both map to "Exception", so getKey gives the same name for both.
      eventTypeNames.put(0x00, "Init");
      eventTypeNames.put(0x01, "Method entry");
      eventTypeNames.put(0x02, "Method exit");
      eventTypeNames.put(0x03, "Method exception");
      eventTypeNames.put(0x14, "Log");
      eventTypeNames.put(0x17, "JVM metrics");
      eventTypeNames.put(0x1A, "JMS exit");
      eventTypeNames.put(0x1B, "Exception");
      eventTypeNames.put(0x1C, "Exception");
      eventTypeNames.put(0x1D, "Ping");
      eventTypeNames.put(0x36, "PMI/JMX/PerfMon Measurement bulk ");
      eventTypeNames.put(0x24, "Insert link");
      eventTypeNames.put(0x25, "Insert asynchronous link");
      eventTypeNames.put(0x48, "Insert custom tagged link");
      eventTypeNames.put(0x49, "Insert asynchronous custom tagged link");
      eventTypeNames.put(0x26, "Start root path");
      eventTypeNames.put(0x27, "Start path");
      eventTypeNames.put(0x28, "End path");
      eventTypeNames.put(0x29, "Heap Alloc");
      eventTypeNames.put(0x39, "Heap Deserialize");
      eventTypeNames.put(0x2D, "Memory pools");
      eventTypeNames.put(0x2F, "Garbage collection data per collector");
      eventTypeNames.put(0x31, ".Process performance");
      eventTypeNames.put(0x38, "Monitor Measurement bulk");
      eventTypeNames.put(0x37, "Runtime Suspension");
    }

    public static HashMap<Integer, String> getEventTypeMapping() {
        // This returns the shared static map itself, so changes made through it affect getKey for
        // every instance.
        return eventTypeNames;
    }

    /**
     * For the memento.
     */
    private static final String KEY_EVENT_ID = "eventId";
    /**
     * For the memento.
     */
    private static final String KEY_VALUE_TYPE = "valueType";

    /** The type of measured value.
     */
    @SerializedBy(value="com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    public enum ValueType
    {
    	invalid,
    	sent,
    	skipped,
    	averageSize;
    	
    	/**
    	 * @param ordinal the ordinal value
    	 * @return the corresponding valueType from the serialized ordinal value
    	 */
    	public static ValueType fromOrd(int ordinal) {
    	    // Ordinals are looked up by position, so reordering or inserting constants changes
    	    // which value a stored ordinal maps to. Out-of-range values throw instead of returning
    	    // invalid.
    	    if (ordinal < 0 || ordinal >= ValueType.values().length) {
    	      throw new IndexOutOfBoundsException("Invalid ordinal");
    	    }
    	    return ValueType.values()[ordinal];
    	}
    }
    
    /**
     * EventId of measured value.
     */
    private int eventId = 0;
    /**
     * Measured value type.
     */
    private ValueType valueType = ValueType.sent;

    /**
     * Get the initial type of this measure.
     */
    @Override
	public MeasureType getInitialMeasureType() {
        return MeasureType.EventStatisticsMeasure;
    }

    /**
     * Constructor.
     * @param metricReference
     */
    public EventStatisticsMeasure(MetricReference metricReference) {
        super(metricReference);
    }

    /**
     * Constructor.
     * @param metricReference
     * @param eventId
     * @param valueType
     * @param sourceGroupReference
     */
    public EventStatisticsMeasure(MetricReference metricReference, int eventId, ValueType valueType, AgentGroupReference sourceGroupReference) {
        super(metricReference);
        this.eventId = eventId;
        this.valueType = valueType;
        if (sourceGroupReference != null) {
            setFirstSourceGroupId(sourceGroupReference);
        }
    }

    /**
     * Constructor without source group.
     * @param metricReference
     * @param eventId
     * @param valueType
     */
    public EventStatisticsMeasure(MetricReference metricReference, int eventId, ValueType valueType) {
        // Passing a null group leaves the source group unset.
        this(metricReference, eventId, valueType, null);
    }

    /** 
     * Default constructor.
     */
    public EventStatisticsMeasure() {
    }

    /**
     *  @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(super.toString() + ",eventID=" + eventId + ",valueType:" + valueType);
        return result.toString();
    }

    /**
     * @see com.dynatrace.diagnostics.core.realtime.measures.CyclicMeasure#clone()
     */
    @Override
	public EventStatisticsMeasure clone() {
        // A shallow copy is enough, because the only fields of this class are an int and an enum.
        EventStatisticsMeasure oMeasure = (EventStatisticsMeasure)super.clone();
        // member is int
        // member is enum
        return oMeasure;
    }

    /**
     * @return name in client format
     * @see com.dynatrace.diagnostics.core.realtime.measures.Measure#getKey()
     */
    @Override
    public String getKey() {
        // For example, eventId 0x02 with valueType sent gives "sent Method exit". An unmapped
        // eventId 99 gives "sent unknown eventId:99".
        String event = eventTypeNames.get(eventId);
        if (event == null) {
            event = "unknown eventId:" + Integer.toString(eventId);
        }
        return valueType == null ? "Unknown value type" + event : valueType.toString() + " " + event;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    public ValueType getValueType() {
        return valueType;
    }

    /**
     * Restore internal state of this measure instance from the state descriptor.
     * @param memento Memento to restore state from.
     * @param ref documents all persistent objects {@link StatefulObjectCacheInterface}
     */
    @Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface ref) throws IllegalArgumentException {
        // reading class' members
        super.restoreState(memento, ref);
        // Missing keys keep the current values, which default to 0 and sent.
        eventId = memento.getInteger(KEY_EVENT_ID, eventId);
        valueType = memento.getEnum(KEY_VALUE_TYPE, valueType);
    }

    /**
     * Store the current state of this measure in the given memento.
     * @param memento Memento to write the state to.
     * @param cache cache for child mementos
     */
    @Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
        // writing class' members
        super.saveState(memento, cache);
        // The key names must match the ones read in restoreState, or the values fall back to their
        // defaults on restore.
        memento.putInteger(KEY_EVENT_ID, eventId);
        memento.putEnum(KEY_VALUE_TYPE, valueType);
    }
}
