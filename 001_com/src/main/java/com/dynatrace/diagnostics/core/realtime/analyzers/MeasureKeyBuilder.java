/*
 * Builds measure keys by overwriting this object's own key fields from a measure reference,
 * another key, or an agent record, and returning itself. All seven fields are rewritten on every
 * call, so nothing from an earlier call remains. Each builder method returns this same instance,
 * so a key a caller holds changes when the builder is next used. Callers must copy it or use it
 * before the next call.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.Map;

public class MeasureKeyBuilder extends MeasureKey {

    public MeasureKeyBuilder() {
        super(null);
    }

    public synchronized MeasureKeyBuilder fromMeasureReference(MeasureReferenceInterface<?> measureReference) {
        AgentGroupReference group = null;
        // The cast throws ClassCastException if the data object is not a CoreMeasureInterface.
        // When the data object is null, the source group stays null.
        CoreMeasureInterface measure = (CoreMeasureInterface) measureReference.getDataObjectReadOnly();
        if (measure != null) {
            group = measure.getFirstSourceGroupIdUnSynced();
        }

        return populate(group,
                        measureReference.getAgentName(),
                        measureReference.getAgentHost(),
                        measureReference.getCollectorId(),
                        measureReference.getApplication(),
                        measureReference.getTags(),
                        measureReference.getAdditionalMeasureKey());
    }

    /**
     * Copies every field one to one, with the key's optional id standing in for the additional
     * measure key.
     */
    public synchronized MeasureKeyBuilder fromMeasureKey(MeasureKey measureKey) {
        return populate(measureKey.getSourceGroupId(),
                        measureKey.getAgent(),
                        measureKey.getHost(),
                        measureKey.getCollectorId(),
                        measureKey.getApplication(),
                        measureKey.getTags(),
                        measureKey.getOptionalId());
    }

    /**
     * An agent record carries no collector id or optional id, so both are set to null. A null
     * record produces a key with every field null.
     */
    public synchronized MeasureKeyBuilder fromAgentRecord(AgentRecord record,
                                                          Map<String, Object> tags,
                                                          String application) {
        if(record == null){
            return createEmpty();
        }

        return populate(record.getAgentGroup(),
                        record.getName(),
                        record.getHostName(),
                        null,
                        application,
                        tags,
                        null);
    }

    private MeasureKeyBuilder createEmpty() {
        return populate(null, null, null, null, null, null, null);
    }

    /**
     * Not synchronized itself. Each caller here holds the instance lock, which keeps one thread's
     * seven setter calls from mixing with another's.
     */
    private MeasureKeyBuilder populate(AgentGroupReference sourceGroup,
                                       String agentName,
                                       String agentHost,
                                       String collectorId,
                                       String application,
                                       Map<String, Object> tags,
                                       Object optionalId) {

        setAgent(agentName);
        setCollectorId(collectorId);
        setHost(agentHost);
        setSourceGroupId(sourceGroup);
        setApplication(application);
        setTags(tags);
        setOptionalId(optionalId);

        return this;
    }
}
