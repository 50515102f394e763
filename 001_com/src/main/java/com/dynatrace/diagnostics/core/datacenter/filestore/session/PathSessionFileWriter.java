/*
 * Declares the write side of a session file store. It builds on the base session writer for
 * PurePathSessionInfo and on the exec path handler. It adds emit methods for baseline charting
 * measurements, thresholds, method API maps, time series records and index entries, and incidents,
 * along with update methods for visits, purepath status, path identifiers and session metadata.
 * Every emit, update, finalize and write method declares IOException, so callers must deal with a
 * failed write on each call. isClosed, getSessionReference and getStreamPosition let callers check
 * the writer's state and position.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.datacenter.BaseSessionWriterInterface;
import com.dynatrace.diagnostics.core.datacenter.access.ExecPathHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StoredPathIdentifierListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.updater.DcRumStorageRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdsTimeStampAware;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesIndexEntry;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntry;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.exceptions.PathHandlerException;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocation;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes data to the session files.
 *
 */
public interface PathSessionFileWriter extends BaseSessionWriterInterface<PurePathSessionInfo>, ExecPathHandler {

	/**
	 * Measurements arrive grouped per measure identifier, with a list of measurements for each
	 * identifier.
	 */
	void emitBaselineChartingMeasurements(Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> baselineChartingMeasurements) throws IOException;

	/**
	 * Takes whole threshold sequences keyed by measure, while emitThreshold below writes one
	 * threshold for one measure identifier.
	 */
	void emitThresholds(Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> thresholds) throws IOException;

	void emitThreshold(UniqueMeasureIdentifierInterface threshIdent, ThresholdsTimeStampAware threshold) throws IOException;

	void emitMethodApiMaps(Collection<MethodApiMap> methodApiMaps) throws IOException;

	void emitMethodApiMapEntries(Collection<MethodApiMapEntry> methodApiMapEntries) throws IOException;

	/**
	 * This is the only emit method that returns a value, an Integer for the single record written.
	 */
	Integer emitAssignedTimeSeriesRecord(AssignedStatisticalRecord assignedStatisticalRecords) throws IOException;

	void emitTimeSeriesIndexEntry(TimeSeriesIndexEntry timeSeriesIndexEntry) throws IOException;

	/**
	 * The published flag applies to the whole collection, so every record passed in one call
	 * shares the same flag.
	 */
	void emitIncidentRecords(Collection<IncidentRecord> incidentRecords, boolean published) throws IOException;

	void emitTimeSeriesRecordSequences(Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> statisticalRecordSequences) throws IOException;

	void updateMetadataInSessionManager() throws IOException;

	/**
	 * Takes the visits together with a VisitStore, while updateVisitsForSessionClose takes only
	 * the store and updateVisits only the visits.
	 */
	void finalizeVists(Collection<VisitInterface> visits, VisitStore visitStore) throws IOException;

	void updateVisits(Collection<VisitInterface> visits) throws IOException;

	void updateVisitsForSessionClose(VisitStore visitStore) throws IOException;

	void updateVisitReference(VisitReferenceUpdate visitReferences) throws IOException;

	/**
	 * Takes a SessionFileReader along with the paths whose status is updated.
	 */
	void updatePurepathStatus(Collection<ProcessibleRootExecPathLink> execPaths, SessionFileReader sessionFileReader) throws IOException;

	void updatePathIdentifiers(List<PathIdentifierStorageLocation> storageLocations) throws IOException;

	/**
	 * Redeclared from a supertype, with the same contract and no exception.
	 */
	@Override
	boolean isClosed();

	/**
	 * Returns a {@link StoredSessionReference} for the current session, the session that this writer writes incomming data in.
	 */
	StoredSessionReference getSessionReference();

	/**
	 * Returns the position as a long and declares no checked exception.
	 */
	long getStreamPosition();

	/**
	 * Unlike the emit and update methods, this method reports failure as PathHandlerException
	 * rather than IOException.
	 */
	void linkedPath(PathIdentifier pathIdentifier) throws PathHandlerException;

	/** Set listener that listens to every stored {@link com.dynatrace.diagnostics.global.PathIdentifier}.
	 */
	void setStoredPathIdentifierListener(StoredPathIdentifierListener storedPathIdentifierListener);

	/**
	 * Takes DC-RUM storage records as one collection per call.
	 */
	void writeDcRumData(Collection<DcRumStorageRecord> dcRumStorageRecords) throws IOException;

}
