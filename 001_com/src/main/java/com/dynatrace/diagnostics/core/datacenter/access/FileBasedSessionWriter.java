/*
 * Writes a recorded session into files in a session directory. Static helpers pick a free
 * timestamp-based directory name and create or rename that directory. Each instance sends every
 * kind of data to one SessionFileWriter, which startSession creates after checking the profile
 * snapshot and copying its files into the directory. write filters each PurePath by recording
 * option and license limits. It then walks the path tree through writePurePath, writeSubPath and
 * writeNode, and writes linked custom-tagged paths before their parent. Most other write and
 * update methods only log a warning while no writer exists yet, and close ends the writer and
 * returns the session info.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.ci.CIDataContainer;
import com.dynatrace.diagnostics.core.datacenter.ApplicationSessionConfigSnapshot;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionWriterInterface;
import com.dynatrace.diagnostics.core.datacenter.RootExecPathWithLinks;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StoredPathIdentifierListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocationUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.PathSessionFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.VisitReferenceUpdate;
import com.dynatrace.diagnostics.core.datacenter.filestore.updater.DcRumStorageRecord;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntrySet;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.exceptions.PathHandlerException;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocation;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathLinkNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.TimeProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileBasedSessionWriter implements PurePathSessionWriterInterface {
	
	/**
	 * Warning texts logged by the delegating methods below when they are called before
	 * startSession has created the writer.
	 */
	private static final String sessionNotCreatedMessage = "SessionFile is not yet created";
	private static final String sessionNotCreatedFinishingMessage = "SessionFile is not yet created while finishing visit";
	private static final String sessionNotCreatedUpdatingMessage = "SessionFile is not yet created while updating visit";
	
	File sessionDirectory = null;
	
	boolean started = false;
	
	private static Logger logger = Logger.getLogger(FileBasedSessionWriter.class.getName());
	
	private ClientServerConstants.SessionRecordingOption recordingOption;
	
	private String sessionFileName;
	
	private Set<String> requestedNames;
	
	/**
	 * Set equal to sessionStartTime by startSession; setRecordingStartTime can later move it
	 * without touching sessionStartTime, which the duration limit uses.
	 */
	private long recordingStartTime;
	
	private long sessionStartTime;
	
	/**
	 * A value of -1 means no limit. Otherwise write compares the elapsed session time and the
	 * writer's stream position against these and throws LicenseException once a limit is exceeded.
	 */
	private long maxSessionSizeBytes = -1;
	private long maxSessionDurationMillis = -1;
	
	/**
	 * Null until startSession assigns it. Most delegating methods test for null to skip work
	 * before the session starts, and volatile makes the assignment visible to other threads making
	 * those checks.
	 */
	private volatile SessionFileWriter sessionFileWriter;
	
	private PurePathSessionInfo sessionInfo;
	
	public FileBasedSessionWriter() {

	}
	
	{
		// Instance initializer, run for every instance before the constructor body, so both limits
		// are set before startSession or write can use them.
		try {
			// Any failure to parse leaves the field at -1. That includes an absent property,
			// because parseLong does not accept the "-1L" default text.
			maxSessionSizeBytes = Long.parseLong(System.getProperty("com.dynatrace.diagnostics.maxSessionSizeBytes.license", "-1L"));
		} catch (Exception e) {
		}
		try {
			// Same handling as the size limit: an absent or unparsable value keeps the duration
			// unlimited.
			maxSessionDurationMillis = Long.parseLong(System.getProperty("com.dynatrace.dignostics.maxSessionDurationMillis.license", "-1L"));
		} catch(Exception e) {
		}
	}
	

	
	public static String createSessionFileName(String sessionname, int fileCounter) {
		// Builds a numbered file name, e.g. "rec" and 3 give "rec.t3"; getBaseSessionFileName
		// turns that back into "rec".
		return sessionname + ".t" + fileCounter;
	}

	/**
	 * removes everything from the first '.' on from the given file name.
	 */
	public static String getBaseSessionFileName(String sessionFileName) {
		// With assertions disabled, a null name passes through and is returned as null.
		assert (sessionFileName != null);
		if (sessionFileName == null) {
			return null;
		}
		// The cut is at the first dot, not the last, so "a.b.c" yields "a", and a name without a
		// dot is returned unchanged.
		int extensionStart = sessionFileName.indexOf('.');
		if (extensionStart >= 0) {
			return sessionFileName.substring(0, extensionStart);
		}
		return sessionFileName;
	}
	
	public static String generateSessionDirName() {
		// Formats the current TimeProvider time to the second. Two sessions started within the
		// same second therefore share this base name, and getAvailableSessionName adds the counter
		// that separates them.
		Date date = new Date(TimeProvider.currentTimeMillis());
		return getSessionFileDateFormat().format(date);
	}
	
	/**
	 * creates a new session directory.
	 */
	public synchronized static File createSessionDir(File baseDir, String recorder) throws IOException {
		// Uses ".session" as the default suffix for the directory name.
		return createSessionDir(baseDir, recorder, ".session");
	}
	
	/**
	 * creates a new session directory.
	 */
	public synchronized static File createSessionDir(File baseDir, String recorder, String suffix) throws IOException {
		// These static methods synchronize on the class, so choosing a free name and creating it
		// cannot interleave with another caller of these methods in this JVM.
		File sessionDir = resolveSessionDir(baseDir, recorder, suffix);
		
		// mkdirs also returns false when the directory already exists; the name was chosen to be
		// free, so false normally means a permission or disk-space problem.
		if (!sessionDir.mkdirs())
			throw new IOException("Unable to create directory '" + sessionDir.getAbsolutePath() + "'. Probably there is either a permission problem or there is not enough free diskspace.");
		
		return sessionDir;
	}
	
	/**
	 * creates a new session directory named baseName + extraVersion; fails if it already exists.
	 */
	public synchronized static File createSessionDir(File baseDir, String recorder, String baseName, String extraVersion)
		throws IOException	{
		// The name is given explicitly with no counter, so existence is checked first to report a
		// clash separately from a failed mkdirs.
		File sessionDir = new File(new File(baseDir, recorder), baseName + extraVersion);
		if (sessionDir.exists())
			throw new IOException("Unable to create directory '" + sessionDir.getAbsolutePath() + "' as it already exists.");
		if (!sessionDir.mkdirs())
			throw new IOException("Unable to create directory '" + sessionDir.getAbsolutePath() + "'. Probably there is either a permission problem or there is not enough free diskspace.");

		return sessionDir;
	}
	
	public synchronized static File renameToNewSessionDir(File baseDir, String recorder, File sessionDir) throws IOException {
		// Picks a fresh free name under the recorder directory, as createSessionDir does, and then
		// moves the existing directory there instead of creating an empty one.
		File newSessionDir = resolveSessionDir(baseDir, recorder, ".session");
		File parentDir = newSessionDir.getParentFile();
		// The recorder directory must exist before renameTo can place the directory inside it.
		if (!parentDir.exists())
			if (!parentDir.mkdirs())
				throw new IOException("Unable to create directory '" + newSessionDir + "'");

		// File.renameTo reports failure only by returning false, so that result is turned into an
		// IOException here.
		if (!sessionDir.renameTo(newSessionDir))
			throw new IOException("Unable to rename directory '" + sessionDir + "' to '" + newSessionDir + "'");
		
		return newSessionDir;
	}	
	
	/**
	 * Only builds the path baseDir/recorder/<name>_<n><suffix>; the callers create or rename onto
	 * it.
	 */
	private synchronized static File resolveSessionDir(File baseDir, String recorder, String suffix) throws IOException {
		String sessionName = getAvailableSessionName(baseDir, recorder, generateSessionDirName(), suffix);
		File recorderDir = new File(baseDir, recorder);
		return new File(recorderDir, sessionName + suffix);
	}	
	
	/**
	 * returns <code>baseSessionName</code> followed by "_" and the first number, counting up from 0,
	 * for which no entry with the given suffix exists in the recorder directory.
	 */
	public synchronized static String getAvailableSessionName(File baseDir, String recorder, String baseSessionName, final String suffix) throws IOException {		
		// Counter appended to the base name. It starts at 0 and rises until no entry in the
		// recorder directory matches, e.g. with "X_0.session" and "X_1.session" present the result
		// is "X_2".
		int number = 0;
		
		File recorderDir = new File(baseDir, recorder);
		// Creates the recorder directory so that listFiles lists an existing directory. If the
		// path still is not a directory, listFiles returns null and the IOException below is
		// thrown.
		recorderDir.mkdirs();
		
		String sessionName = baseSessionName;
		
		while (true) {
			final String filter = sessionName + "_" + number;
			File[] result = recorderDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.startsWith(filter) && name.endsWith(suffix);
				}
			});
			
			if (result == null)
				throw new IOException("Could not apply file name filter with name '" + filter + "' and suffix '"
					+ suffix + "' on the directory '" + recorderDir.getAbsolutePath()
					+ "'. Either the pathname does not denote a directory, or an I/O error occured.");
			
			// Increments before the check, so the next iteration tries the following number while
			// filter keeps the number just tested.
			number++;
			
			if (result.length > 0)
				continue;
			
			return filter;
		}
	}

	@Override
	public void startSession(PurePathSessionInfo sessionInfo, ApplicationSessionConfigSnapshot sessionProfileSnapshot,
			File sessionDir, Set<String> requestedNames, ClientServerConstants.SessionRecordingOption recordingOption,
			StoredSessionManagerInterface storedSessionManager) throws IOException {

		// Rejects a second start on the same instance.
		if (started)
			throw new IllegalStateException("Session writing has already started");

		// All checks on the snapshot run before anything is created or copied, so invalid input
		// leaves the directory untouched.
		if (!sessionProfileSnapshot.hasAnyInfrastructureConfFile()) {
			throw new IllegalArgumentException("Infrastructure configuration file does not exist. It should be located within " + sessionDir.getAbsolutePath());
		}
		if (!sessionProfileSnapshot.getSystemProfileFile().exists()) {
			throw new IllegalArgumentException("System profile file does not exist");
		}
		if (!sessionProfileSnapshot.getSystemProfileFile().getName().endsWith(".profile.xml")) {
			throw new IllegalArgumentException("System profile file must have extension .profile.xml");
		}

		try {
			this.sessionDirectory = sessionDir;
			// The writer is created before the profile files are copied, so the cleanup below can
			// close it if a later step fails.
			this.sessionFileWriter = new SessionFileWriter(this.sessionDirectory, new ApiStringMap(), storedSessionManager, sessionInfo);
			this.recordingOption = recordingOption;
			sessionProfileSnapshot.copyFilesTo(sessionDir);
			this.requestedNames = requestedNames;

			this.sessionInfo = sessionInfo;
			
			// The writer's begin timestamp is the reference for both start times and therefore for
			// the duration limit in write.
			this.sessionStartTime = sessionFileWriter.startSession().getBeginTimestamp();
			this.recordingStartTime = this.sessionStartTime;
			
			// Method API maps from the snapshot are written right after the session starts.
			sessionFileWriter.emitMethodApiMaps(sessionProfileSnapshot.getMethodApiMaps());
		} catch (Exception e) {
			// cleanup
			try {
				// A failure while closing is only logged, so that the first exception, not the
				// close error, reaches the caller.
				if (sessionFileWriter != null) {
					sessionFileWriter.close();
				}
			} catch (Exception e2) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "Unable to close file session '" + getSessionFileName() + "'", e2);
				}
			}
			// IOExceptions are rethrown as they are; every other exception is wrapped in
			// SerializationException.
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw new SerializationException(e);
			}
		}
	}

	@Override
	public void writeTimeSeriesRecordSequences(Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> measureDataMap) throws IOException {
		// Pattern used by most writer methods: before startSession, the data is dropped with a
		// warning instead of failing.
		if (sessionFileWriter == null) {
			logger.warning(sessionNotCreatedMessage);
			return;
		}
		sessionFileWriter.emitTimeSeriesRecordSequences( measureDataMap );
	}
	
	/**
	 * writes the given measures to disk..
	 */
	@Override
	public void writeBaselineChartingMeasurements(Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> measureDataMap) throws IOException {
		if (sessionFileWriter == null) {
			logger.warning(sessionNotCreatedMessage);
			return;
		}
		sessionFileWriter.emitBaselineChartingMeasurements(measureDataMap);
	}	
	
	protected void writeSubPath(PathSessionFileWriter writer, ProcessibleExecPath sourcePath, ProcessibleExecPathNode parentNode,
			boolean storeUidsInPaths, int mode, int nestingDepth) throws PathHandlerException, IOException {
		// An inactive subpath is skipped completely, together with all its nodes and nested paths.
		if (sourcePath.isInactive())
			return;

		// The top-level entry path has no start or end markers of its own, because writePurePath
		// frames it with startPath and endPath. Every nested or non-entry path is wrapped in
		// startSubPath and endSubPath.
		if (parentNode != null || !isEntryPath(sourcePath))
			writer.startSubPath(parentNode, sourcePath);

		List<? extends ProcessibleExecPathNode> nodes = sourcePath.getNodes();
		int count = nodes.size();
		// Nodes are written in list order, and each link node can recurse into its child paths
		// before the next sibling is written.
		for (int i = 0; i < count; i++)
			writeNode(writer, storeUidsInPaths, mode, nestingDepth, nodes.get(i));

		if (parentNode != null || !isEntryPath(sourcePath))
			writer.endSubPath(parentNode, sourcePath, false);
	}

	private static boolean isEntryPath(ProcessibleExecPath subPath) {
		// Compares by reference: a path counts as the entry path only if it is the very object its
		// root returns.
		return subPath.getRootPath().getEntryPath() == subPath;
	}

	protected void writeNode(PathSessionFileWriter writer, boolean storeUidsInPaths, int mode, int nestingDepth,
			ProcessibleExecPathNode node) throws PathHandlerException, IOException {
		writer.node(node);

		// The entry path has depth 0 and each child level adds 1. At MAX_SUBPATH_DEPTH a link node
		// is still written, but its child paths and linked-path references are left out.
		if (node.isLinkNode() && nestingDepth < ProcessibleRootExecPath.MAX_SUBPATH_DEPTH) {
			ProcessibleExecPathLinkNode t = (ProcessibleExecPathLinkNode) node;
			for (ProcessibleExecPath subPath : t.getChildPaths()) {		
				writeSubPath(writer, subPath, node, storeUidsInPaths, mode, nestingDepth + 1);
			}
			
			// linked paths
			for (ProcessibleRootExecPathLink linkPath : t.getLinkedPaths()) {
				// Linked paths are written only as their downlink identifiers, not their contents.
				writer.linkedPath(linkPath.getDownlinkPathIdentifier());
			}

		}
	}
	
	public boolean write(ProcessibleRootExecPath rootExecPath, boolean storeUidsInPaths, int mode) throws LicenseException, IOException {
		// Same as the four-argument write with no location updater, so collected incomplete
		// storage locations are not forwarded anywhere.
		return write(rootExecPath, storeUidsInPaths, mode, null);
	}
	
	@Override
	public boolean write(ProcessibleRootExecPath rootExecPath, boolean storeUidsInPaths, int mode,
			PathIdentifierStorageLocationUpdater pathIdentifierStorageLocationUpdater)
			throws LicenseException, IOException {

		// A return of false means the path was not stored. TIMESERIESONLY stores no paths, and
		// VIOLATEDPATHS_TIMESERIES stores only violated ones.
		if (getSessionRecordingOption() == ClientServerConstants.SessionRecordingOption.TIMESERIESONLY) {
			return false;
		}
		if (getSessionRecordingOption() == ClientServerConstants.SessionRecordingOption.VIOLATEDPATHS_TIMESERIES
				&& !rootExecPath.isPurePathViolatedByFailedTransactionOrPageAction()) {
			return false;
		}
		
		if (maxSessionDurationMillis != -1) {
			// Elapsed time uses System.currentTimeMillis against the writer's begin timestamp.
			// With a limit of 60000, an elapsed 60000 still passes and 60001 throws, because the
			// test is strictly greater.
			long time = System.currentTimeMillis() - sessionStartTime;
			if (time > maxSessionDurationMillis) {
				throw new LicenseException("Max. Session Duration limited by license, had limit of '" + maxSessionDurationMillis + "', but had duration: '"+ time + "'");
			}
		}
		
		if (maxSessionSizeBytes != -1) {
			// The size is checked before writing, so the path that crosses the limit is still
			// written and the next write throws.
			if (sessionFileWriter.getStreamPosition() > maxSessionSizeBytes) {
					throw new LicenseException("Max. Session Size limited by license");
			}
		}
			
		// custom tagged paths are not stored individually
		if (rootExecPath.isCustomTagged()) {
			// Reports success without writing. Custom-tagged paths are written when they appear as
			// linked paths of a RootExecPathWithLinks passed to writePurePath.
			return true;
		}

		writePurePath( rootExecPath, storeUidsInPaths, mode , pathIdentifierStorageLocationUpdater);
		
		
		return true;
	}
	
	private void writePurePath( ProcessibleRootExecPath rootExecPath, boolean storeUidsInPaths, int mode, PathIdentifierStorageLocationUpdater pathIdentifierStorageLocationUpdater) throws LicenseException, IOException, SerializationException {
		// Only linked root paths that are custom-tagged and considered for storage are written
		// here, recursively and ahead of their parent. The asserts check that each is not yet
		// stored and is not the parent itself.
		if (rootExecPath instanceof RootExecPathWithLinks) {
			RootExecPathWithLinks linkPath = (RootExecPathWithLinks) rootExecPath;
			for (ProcessibleRootExecPath linkedPath : linkPath.getLinkedRootPaths(false)) {
				// custom tagged linked paths are stored before their parent.
				if (linkedPath.isCustomTagged() && linkedPath.getRealtimeAnalysisState().considerForStorage()) {
					assert (!linkedPath.isStoredInSession()) : "Linked custom tagged path " + linkedPath.getTagId() + " has already been stored before its parent ("+rootExecPath.getTagId()+")";
					assert (!rootExecPath.getPathIdentifier().equals(linkedPath.getPathIdentifier())) : "RootExecPathWithLink has itself as linked path: " + rootExecPath.getPathIdentifier()+": " + rootExecPath; 
					
					writePurePath(linkedPath, storeUidsInPaths, mode, pathIdentifierStorageLocationUpdater);

					// update the path identifiers
					Collection<PathIdentifierStorageLocation> inactiveLocations = new ArrayList<PathIdentifierStorageLocation>();
					// The consumer copies every location held by each matching attachment into
					// inactiveLocations. The updater is called only when something was collected
					// and an updater was supplied.
					linkedPath.removeTransactionAttachments(IncompletePathIdentifierStorageLocation.class, IncompletePathIdentifierStorageLocation.createConsumer(inactiveLocations));
					if (!inactiveLocations.isEmpty() && pathIdentifierStorageLocationUpdater != null) {
						pathIdentifierStorageLocationUpdater.updatePathIdentifiers(inactiveLocations);
					}
				}
			}
		}

		try {

			boolean pathFailed = false;

			// Failures inside the node tree are caught by the inner try, so endPath still runs and
			// marks the path as failed. A PathHandlerException from startPath or endPath is
			// wrapped in SerializationException.
			sessionFileWriter.startPath(rootExecPath);

			ProcessibleExecPath subPath = rootExecPath.getEntryPath();
			try {
				writeSubPath(sessionFileWriter, rootExecPath.getEntryPath(), null, storeUidsInPaths, mode, 0);
			} catch (PathHandlerException e) {
				pathFailed = true;
				logger.log(Level.SEVERE, "Failed to write contents of PurePath (Agent: " + subPath.getTagAgent().getInstanceName() + ", TagId: "
						+ rootExecPath.getTagId() + ")", e);
			}

			sessionFileWriter.endPath(rootExecPath, pathFailed);
		} catch (PathHandlerException e) {
			throw new SerializationException(e);
		}

		if (storeUidsInPaths) {
			// The stored flag is set only when UIDs are stored. The assert on linked paths above
			// relies on this flag.
			rootExecPath.setStoredInSession(true);
		}
	}

	@Override
	public PurePathSessionInfo close() throws FileNotFoundException, IOException {
		sessionFileWriter.close();
		// Returns the same info object that was passed to startSession.
		return sessionInfo;
	}

	@Override
	public long getSessionStartTime() {
		return sessionStartTime;
	}

	@Override
	public String getSessionFileName() {
		return sessionFileName;
	}

	@Override
	public boolean hasDBSession() {
		// Always false: this writer stores sessions only in files.
		return false;
	}

	@Override
	public ClientServerConstants.SessionRecordingOption getSessionRecordingOption() {
		return recordingOption;
	}
	
	@Override
	public void setSessionRecordingOption(
			ClientServerConstants.SessionRecordingOption sessionRecordingOption) {
		this.recordingOption = sessionRecordingOption;
	}
	
	@Override
	public String getDescription() {
		return sessionInfo.getDescription();
	}
	
	@Override
	public String getName() {
		return sessionInfo.getName();
	}
	

	@Override
	public boolean isExecPathWriter() {
		// True for every option except TIMESERIESONLY, the same case in which write stores no
		// paths.
		return getSessionRecordingOption() != ClientServerConstants.SessionRecordingOption.TIMESERIESONLY;
	}

	@Override
	public void writeIncidentRecords(Collection<IncidentRecord> incidentRecords) throws IOException {
		if (sessionFileWriter == null) {
			logger.warning(sessionNotCreatedMessage);
			return;
		}
		sessionFileWriter.emitIncidentRecords(incidentRecords, true);
	}

    @Override
    public void writeContinuousIntegrationData(CIDataContainer data) throws IOException {
        if (sessionFileWriter == null) {
            logger.warning(sessionNotCreatedMessage);
            return;
        }
        sessionFileWriter.emitContinuousIntegrationData(data, true);
    }

	@Override
	public void writeThresholds(
			Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> thresholdsMap)
			throws IOException {
		if (sessionFileWriter == null) {
			logger.warning(sessionNotCreatedMessage);
			return;
		}
		sessionFileWriter.emitThresholds(thresholdsMap);		
	}

	@Override
	public void finishVisits(List<VisitInterface> visits, VisitStore store) throws IOException {
		if (sessionFileWriter == null) {
			logger.warning(sessionNotCreatedFinishingMessage);
			return;
		}
		sessionFileWriter.finalizeVists(visits, store);	
	}
	
	@Override
	public void updateVisits(List<VisitInterface> visits) throws IOException {
		if (sessionFileWriter == null)
		{
			logger.warning(sessionNotCreatedFinishingMessage);
			return;
		}
		sessionFileWriter.updateVisits(visits);	
	}

	@Override
	public void updateVisitReference(VisitReferenceUpdate update) throws IOException {
		if (sessionFileWriter == null) {
			logger.warning(sessionNotCreatedUpdatingMessage);
			return;
		}
		sessionFileWriter.updateVisitReference(update);	
	}
	
	@Override
	public void updateVisitsForSessionClose(VisitStore visitStore) throws IOException {
		if (sessionFileWriter == null) {
			logger.warning(sessionNotCreatedFinishingMessage);
			return;
		}
		sessionFileWriter.updateVisitsForSessionClose(visitStore);
	}

	@Override
	public void updatePurePathStatus( Collection<ProcessibleRootExecPathLink> allPathsLinks,SessionFileReader reader) throws IOException {
		if (sessionFileWriter == null) {
			logger.warning("SessionFile is not yet created while updating status of PurePath");
			return;
		}
		sessionFileWriter.updatePurepathStatus(allPathsLinks, reader);
	}

	@Override
	public void updateDcRumData(
			Collection<DcRumStorageRecord> dcRumStorageRecords) throws IOException {
		if (sessionFileWriter == null) {
			logger.warning("SessionFile is not yet created while updating dcrum data of PurePath");
			return;
		}
		sessionFileWriter.writeDcRumData(dcRumStorageRecords);
		
	}

	@Override
	public void writeMethodApiMapEntries(MethodApiMapEntrySet entries)
			throws IOException {
		if (sessionFileWriter == null) {
			logger.warning(sessionNotCreatedMessage);
			return;
		}
		sessionFileWriter.emitMethodApiMapEntries(entries);
		
	}

	@Override
	public long getRecordingStartTime() {
		return recordingStartTime;
	}

	@Override
	public void setRecordingStartTime(long recordingStartTime) {
		this.recordingStartTime = recordingStartTime; 
	}

	@Override
	public boolean isClosed() {
		// Reports false before startSession, since no writer exists yet to be closed.
		if (sessionFileWriter == null) {
			return false;
		} else {
			return sessionFileWriter.isClosed();
		}
	}

	@Override
	public PurePathSessionInfo getSessionInfo() {
		return sessionInfo;
	}

	@Override
	public void makeFinishedPathsAvailable(boolean finished) throws IOException {
		if (sessionFileWriter == null) {
			logger.warning(sessionNotCreatedMessage);
			return;
		}
		sessionFileWriter.makeFinishedDataAvailable(finished);
	}

	@Override
	public StoredSessionReference getSessionReference() {
		return sessionFileWriter.getSessionReference();
	}
	
	@Override
	public void updatePathIdentifiers(List<PathIdentifierStorageLocation> identifiers) throws IOException {
		sessionFileWriter.updatePathIdentifiers(identifiers);
	}

	@Override
	public void setStoredPathIdentifierListener(StoredPathIdentifierListener listener) {
		sessionFileWriter.setStoredPathIdentifierListener(listener);
	}

	public void writeMethodApiMaps(Collection<MethodApiMap> methodApiMaps) throws IOException {
		if (sessionFileWriter == null) {
			logger.warning(sessionNotCreatedMessage);
			return;
		}
		sessionFileWriter.emitMethodApiMaps(methodApiMaps);
	}
	
	@Override
	public void updateMetadataOnDisk() throws IOException {
		if (sessionFileWriter == null) {
			logger.warning(sessionNotCreatedMessage);
			return;
		}
		sessionFileWriter.updateMetadataInSessionManager();
	}

	public static SimpleDateFormat getSessionFileDateFormat() {
		// A new formatter on every call, because SimpleDateFormat is not thread-safe and must not
		// be shared between the synchronized static callers and other threads.
		return new SimpleDateFormat("yyyyMMddHHmmss");
	}

	@Override
	public void writePercentiles(Map<UniqueMeasureIdentifierInterface, PercentilesSequence> percentilesMap) {
		try {
			// Write failures are only logged at INFO, so the caller continues without knowing that
			// the percentiles were lost.
			sessionFileWriter.emitPercentilesSequences(percentilesMap);
		} catch (IOException e) {
			logger.log(Level.INFO, "Exception when trying to write percentiles to session file: ", e);
		}
	}
	
}
