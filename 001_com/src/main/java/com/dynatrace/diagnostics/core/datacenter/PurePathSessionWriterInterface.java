/*
 * Declares the contract every session writer fulfils: a lifecycle group (startSession, write for
 * single root exec paths, close returning the final PurePathSessionInfo) and a group of bulk write
 * and update operations for incidents, measures, visits, API map entries and path identifiers.
 * Callers pass a session's info, profile snapshot and target folder into startSession, and the
 * per-path and bulk methods then add data to that session.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.ci.CIDataContainer;
import com.dynatrace.diagnostics.core.datacenter.access.LicenseException;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StoredPathIdentifierListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocationUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.VisitReferenceUpdate;
import com.dynatrace.diagnostics.core.datacenter.filestore.updater.DcRumStorageRecord;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntrySet;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocation;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Indicates what methods need to be implemented by all {@link PurePathSessionWriterInterface} implementations
 * 
 */
public interface PurePathSessionWriterInterface {

	// *****************************************************************************
	//
	// Initialize and Close Session
	//
	// *****************************************************************************

	void startSession(PurePathSessionInfo sessionInfo, ApplicationSessionConfigSnapshot systemProfileSnapshot, File sessionFilesFolder, Set<String> notes, ClientServerConstants.SessionRecordingOption sessionRecordingOption,
			StoredSessionManagerInterface storedSessionManager) throws IOException;

	/**
	 * Returns a boolean result per path; callers must handle LicenseException as well as
	 * IOException, and pass the path identifier together with an updater for its storage location.
	 */
	boolean write(ProcessibleRootExecPath processibleRootExecPath, boolean doFilter, int pathIdentifier, PathIdentifierStorageLocationUpdater pathIdentifierStorageLocationUpdater) throws LicenseException, IOException;

	/**
	 * Returns the PurePathSessionInfo, so the caller gets the session's final metadata from the
	 * closing call itself.
	 */
	PurePathSessionInfo close() throws IOException;

	/**
	 * Session start time; kept apart from the recording start time declared further down, which
	 * has its own setter.
	 */
	long getSessionStartTime();

	boolean isExecPathWriter();

	String getSessionFileName();

	boolean hasDBSession();

	ClientServerConstants.SessionRecordingOption getSessionRecordingOption();

	/**
	 * The recording option is first supplied to startSession; this setter changes it afterwards.
	 */
	void setSessionRecordingOption(ClientServerConstants.SessionRecordingOption sessionRecordingOption);

	String getDescription();

	String getName();

	// *****************************************************************************
	//
	// Write Operations
	//
	// *****************************************************************************

	void writeIncidentRecords(final Collection<IncidentRecord> incidentRecords) throws IOException;

	void writeContinuousIntegrationData(final CIDataContainer ciData) throws IOException;

	/**
	 * Time series, baseline and threshold writes all take maps keyed by
	 * UniqueMeasureIdentifierInterface.
	 */
	void writeTimeSeriesRecordSequences(final Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> timeSeriesRecordSequences) throws IOException;

	void writeBaselineChartingMeasurements(final Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> baselineChartingRecords) throws IOException;

	void writeThresholds(Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> thresholds) throws IOException;

	/**
	 * Takes a whole MethodApiMapEntrySet at once rather than single entries.
	 */
	void writeMethodApiMapEntries(MethodApiMapEntrySet methodApiMapEntrySet) throws IOException;

	/**
	 * Takes both the visits to finish and the VisitStore they come from.
	 */
	void finishVisits(List<VisitInterface> visits, final VisitStore visitStore) throws IOException;

	void updateVisits(final List<VisitInterface> visits) throws IOException;

	/**
	 * Applies one VisitReferenceUpdate at a time, unlike the list-based visit updates above.
	 */
	void updateVisitReference(VisitReferenceUpdate visitReferenceUpdate) throws IOException;

	/**
	 * Persists the Visits of the given visitStore. Careful, this method does not delete the Visits in the visitStore, ensure this has been done by the caller.
	 * 
	 * @param visitStore
	 *            the visitStore in which the Visits are unfinished right now
	 * @throws IOException
	 *             if IO exception occurs
	 */
	void updateVisitsForSessionClose(final VisitStore visitStore) throws IOException;

	long getRecordingStartTime();

	void setRecordingStartTime(long recordingStartTime);

	/**
	 * Lets callers check whether close has already run before issuing further writes.
	 */
	boolean isClosed();

	PurePathSessionInfo getSessionInfo();

	/**
	 * Receives a SessionFileReader from the caller, so implementations can read stored data while
	 * updating path status.
	 */
	void updatePurePathStatus(Collection<ProcessibleRootExecPathLink> rootExecPathLinks, final SessionFileReader fileReader) throws IOException;

	void updateDcRumData(Collection<DcRumStorageRecord> dcRumDataStorageRecords) throws IOException;


	/**
	 * The flag selects whether finished paths are made available or not.
	 */
	void makeFinishedPathsAvailable(boolean makeAvailable) throws IOException;

	StoredSessionReference getSessionReference();
	
	/**
	 * Takes a list of storage locations for path identifiers, matching the updater passed to
	 * write.
	 */
	void updatePathIdentifiers(List<PathIdentifierStorageLocation> pathIdentifierStorageLocations) throws IOException;
	
	/**
	 * Registers one listener for stored path identifiers through a setter.
	 */
	void setStoredPathIdentifierListener(StoredPathIdentifierListener pathIdentifierListener);
	
	/**
	 * Writes the current metadata to disk on demand and may fail with IOException.
	 */
	void updateMetadataOnDisk() throws IOException;

	/**
	 * Unlike the other write methods, declares no IOException, so implementations must handle I/O
	 * failures internally.
	 */
	void writePercentiles(Map<UniqueMeasureIdentifierInterface, PercentilesSequence> percentilesMap);
}
