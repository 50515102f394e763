package com.dynatrace.diagnostics.core.realtime.incidentengine;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface containing all operations necessary to evaluate rules and
 * to delete incidents (and its analyzer dependencies).
 */
public interface IncidentRuleEvaluationInterface {
	
	/**
	 * Set profile config in case we later on need application specific info.
	 * 
	 * @param profileConfig The current application profile
	 */
	void setApplicationProfileConfig(ApplicationConfig profileConfig);

	/**
	 * Shutdown the incident rule engine.
	 */
	void shutdown();
	
	/**
     * Process measurements. The given String key is used in the incident analyzer to
     * obtain the decompressed String[] mv from an instance of MeasureValueInterface.<br/>
     * This method will also handle suppressions of incidents of deleted/disabled rule violations.
     *
     * @param measurements The list of measurements with unique measure identifiers as keys
     * @param timestamp The current timestamp
     *
     */
    void processMeasurements(Collection<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements, long timestamp);

    /**
     * The measurements of one map, as {@link #processMeasurements(Collection, long)} takes them; the path is not used.
     */
    default void processMeasurements(Map<? extends UniqueMeasureIdentifierInterface, StatCounter> measurements,
            ProcessibleRootExecPath path, long timestamp) {
        List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> entries = new ArrayList<>(measurements.size());
        for (Map.Entry<? extends UniqueMeasureIdentifierInterface, StatCounter> entry : measurements.entrySet()) {
            entries.add(new AbstractMap.SimpleImmutableEntry<UniqueMeasureIdentifierInterface, StatCounter>(entry.getKey(), entry.getValue()));
        }
        processMeasurements(entries, timestamp);
    }
    
    /**
     * Delete generic incident records. This also takes care of deleting any incident analyzer
     * used by the deleted incident records
     *
     * @param incidents list of incidents to be deleted
     * @param fromMemento flag indicating whether restoring state from Memento is in progress (<br/>
     * in that case while deleting incident we do not need to delete assigned Memento analyzers - because they do not exist)
     */
    void removeIncidents(Collection<IncidentRecord> incidents, boolean fromMemento);

}
