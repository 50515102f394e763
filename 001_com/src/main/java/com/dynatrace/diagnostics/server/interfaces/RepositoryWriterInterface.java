package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.status.Status;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>RepositoryWriterInterface</code> defines the API of a client that supplies write access to the historical repository.
 */
public interface RepositoryWriterInterface extends RepositoryBaseInterface {

	/**
	 * Returns true if this server manages the embedded ADS-Repository that is located locally and not remotely.
	 */
	boolean isEmbeddedRepositoryActive();

	/**
	 * Single-record form; 633 takes a batch.
	 */
	void writeIncidentRecord(IncidentRecord violation);

	void writeIncidentRecords(Collection<IncidentRecord> v);

	/**
	 * The boolean reports the outcome of the store.
	 */
	boolean storeApplicationConfig(ApplicationConfig pApplicationConfig);

	void writeThresholds(Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> thresholds);

	/**
	 * Deletes measurements and incidents for the listed profiles within fromTime to toTime.
	 */
	void deleteMeasurementsAndIncidentsFor(List<String> systemProfileNames, long fromTime, long toTime);

	/**
	 * The boolean reports the outcome for the listed profile names.
	 */
	boolean deleteSystemProfiles(List<String> profileNames);

	/** determines if the storage ist able to write */
	boolean canWrite();

	/**
	 * Renames are keyed by stored id or by existing names and paths, so callers pass the old key
	 * together with the new value.
	 */
	void renameMeasure(String id, UniqueMeasureIdentifierInterface newName);

	void renameBTMeasure(String id, String btGroup, UniqueMeasureIdentifierInterface newName);

	void renameIncidentRule(String id, RuleConfigReference item, String realName);

	void renameSystemProfile(String oldName, String newName);

	void renameAgentGroup(String name, String pathString, String entirePathString);

	void renameMonitor(String systemID, String monitorIdStr, String newVariableValuesStr);

	/**
	 * Returns whether the lock was taken. Pair a true result, and every aquireLock call, with
	 * release().
	 */
	boolean tryAquireLock();

	void aquireLock();

	void release();

	/**
	 * @param statisticalRecords
	 *            set of <code>UMIStatisticalRecord</code>s. All measurements shall be of the same system profile.
	 */
	void writeMeasurement(Set<UMIStatisticalRecord> statisticalRecords);

	/**
	 * Writes statuses of the {@linkplain RepositoryWriterInterface} SystemProfile of this DtServer
	 * 
	 * @param statusRecords
	 *            A Collection of statuses that shall be written in the DiagnosticRepository of a SystemProfile if not known via UmiId. All
	 *            {@link Status} instances shall be of the same system profile.
	 */
	void writeStatuses(Collection<Status> statusRecords);

	/**
	 * Stores measurement percentile of the current server and system profile. Updates any previously existing entry.
	 */
	void storePercentiles(Map<UniqueMeasureIdentifierInterface, Percentiles> cmisToPercentiles);

	/**
	 * Writes baseline measurement of the respective {@linkplain UniqueMeasureIdentifierInterface} identified communication measure into the
	 * underlying diagnostic repository if not yet present.
	 */
	void writeBaselineMeasurements(Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> cmiMeasuresList);

	/**
	 * Updates information about this dtServer in the current diagnostic repository
	 */
	void updateDTServer();
}
