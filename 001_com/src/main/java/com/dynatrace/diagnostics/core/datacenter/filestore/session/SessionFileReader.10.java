package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.common.debugflag.DebugFlag;
import com.dynatrace.diagnostics.common.debugflag.DebugFlagUtils;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.analytics.PreAnalysisRequest;
import com.dynatrace.diagnostics.core.analytics.PreAnalysisResult;
import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCache;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.RawTimeSeriesAndPercentilesDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionAnalysisContext;
import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.visit.VisitMetadataProvider;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;
import com.dynatrace.diagnostics.util.modern.ProgressIterable;
import com.dynatrace.diagnostics.util.modern.Version;

import gnu.trove.iterator.TLongIterator;
import gnu.trove.set.hash.TLongHashSet;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Reader for one stored PurePath session file. It serves pre-analysis, business transaction, tier,
 * visit and percentile lookups. Methods that read from the file call ensureNotClosed first.
 */
public class SessionFileReader extends BaseSessionFileReader<PurePathSessionInfo> implements PercentilesProvider,
	SessionBasedPurePathMetadataDataProvider, PurePathSessionReaderInterface, VisitSessionFileReader<PurePathSessionInfo>, RawTimeSeriesAndPercentilesDataProvider,
		Disposable {

	static Logger logger6 = Logger.getLogger(SessionFileReader.class.getName());

	private static final DebugFlag debugSessionReader = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSessionReader", false);
	private static final DebugFlag indexSearchCacheEnabledFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.sessionstorage.enabledIndexSearchCache", true);
	private static final DebugFlag debugPreAnalysis = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugPreAnalysis", false);

	static final int BUFFER_SIZE = 128;
	static final long MAX_BUFFER_SIZE_BYTES = 64 * 1024 * 1024; // 64 MB
	static final int MAX_BUFFER_BYTES = 4 * 1024 * 1024; // 4 MB
	static final int MAX_RETRIES = 3;
	static final int MAX_ENTRY_COUNT = 1024;
	static final int DEFAULT_BATCH_SIZE = 128;
	private final FileSessionPrimitiveResolverInterface primitiveResolver = new Resolvers();
	private PurePathSessionInfo sessionInfo;
	private SessionHeader1 sessionHeader;
	private boolean closed = false;
	private SessionFileContinuousIntegrationProvider ciFrontendProvider;
	private final Object ciProviderLock = new Object();
	private final PurePathSessionSimpleDataCache dataCache;
	private volatile StackTraceElement[] constructingStack = null;
	private volatile long constructingTimestamp;
	private PoolFileReader.Direction readDirection = PoolFileReader.Direction.FORWARD;

	@Override
	public void preAnalyze(final PreAnalysisRequest request, final PreAnalysisResult result, SessionBasedPurePathMetadataDataProvider metadataProvider, SessionFileReaderProvider readerProvider, MemoryCheckerInterface memoryChecker, SessionAnalysisContext ctx) throws SerializationException {
		ensureNotClosed();
		// A null provider means this reader also answers the metadata lookups for the matcher.
		metadataProvider = metadataProvider == null ? this : metadataProvider;
		final DefaultExecPathSelector filter = request.getFilter();
		// The matcher and skip handler get a deep clone. The request's own filter is still read
		// below for the DC-RUM check and the adapted session count.
		final DefaultExecPathSelector filterClone = filter.deepClone();
		final PathAnalysisSkipHandler skipHandler = new PathAnalysisSkipHandler(filterClone.getPathAnalysisRate(), filterClone.getMode()
				.isSpecificPathSelection());
		final ExecPathSelectorMatcher execPathSelectorMatcher = new ExecPathSelectorMatcher(filterClone, metadataProvider);
		// Pre-analysis always scans forward, whatever readDirection holds.
		final ProgressIterable iterable = PurePathBasedAnalyzerIndexIterableFactory.createMatchingPathMetaIndexIterable(PoolFileReader.Direction.FORWARD,
				execPathSelectorMatcher, readerProvider, this, skipHandler, ctx, -1, -1);
		boolean abortScan = false;
		boolean doMultiplicationDueMemory = false;
		final boolean containsDCRUMPaths = filter.getDcRumMatcher() != null;
		int progress = 0;
		// Iterating is what makes the matcher count total and matching paths. next() is called
		// only to advance, and its value is discarded.
		final Iterator iter = iterable.iterator();
		while (iter.hasNext()) {
			progress++;
			request.setTimeOfFirstMatch();
			// With DC-RUM matching the time limit is ignored and the scan only stops at the end or
			// on low memory.
			if (request.timeLimitReached() && !containsDCRUMPaths) {
				abortScan = true;
				break;
			}
			// Memory is checked only every 4096 entries (0x1000), so a scan can overshoot the
			// limit by up to that many paths.
			if (memoryChecker != null && progress % 0x1000 == 0) {
				if (!memoryChecker.isMemoryAvailable()) {
					doMultiplicationDueMemory = true;
					break;
				}
			}
			iter.next();
		}
		try {
			// DC-RUM results are never extrapolated. Matching and visited counts come from the
			// matcher, but the total is the adapted session count.
			if (containsDCRUMPaths) {
				result.addMatchingPathCount(execPathSelectorMatcher.getMatchingPathCount());
				result.addTotalPathCount(SessionUtils.calculateAdaptedPurePathCount(sessionInfo, filter, resolvePurePathCount()));
				result.addVisitedPathCount(execPathSelectorMatcher.getTotalPathCount());
				return;
			}
			if (abortScan || doMultiplicationDueMemory) {
				final int sessionScanPathCount = resolvePurePathCount();
				// With nothing counted yet there is no base for a factor. The code then falls
				// through and reports the matcher's counts as they are.
				if (execPathSelectorMatcher.getTotalPathCount() > 0) {
					// the scan was aborted: extrapolate from what has been seen so far,
					// based on the adapted session PurePath count
					final long adaptedSessionScanPathCount = SessionUtils.calculateAdaptedPurePathCount(sessionInfo, filter, sessionScanPathCount);
					// Example: adapted session count 100000 and 20000 paths seen so far, 500 of
					// them matching, give a factor of 5.0. That reports 2500 matching paths and a
					// total of 100000.
					final double multiplicationFactor = adaptedSessionScanPathCount / (double) execPathSelectorMatcher.getTotalPathCount();
					result.addMatchingPathCount((long) (execPathSelectorMatcher.getMatchingPathCount() * multiplicationFactor));
					result.addTotalPathCount(adaptedSessionScanPathCount);
					result.addVisitedPathCount(execPathSelectorMatcher.getTotalPathCount());
					if (debugPreAnalysis.getValue()) {
						if (abortScan) {
							logger6.info("Time limit reached during pre-analysis!");
						} else {
							logger6.info("Memory limit reached during pre-analysis!");
							assert doMultiplicationDueMemory;
						}
						logger6.info("  Multiplication factor = " + multiplicationFactor);
						logger6.info("  Total session PP count = " + sessionScanPathCount);
						logger6.info("  Adapted session PP count = " + adaptedSessionScanPathCount);
						logger6.info("  PP count from matcher (so far) = " + execPathSelectorMatcher.getTotalPathCount());
						logger6.info("  matching PP count from matcher (so far) = " + execPathSelectorMatcher.getMatchingPathCount());
					}
					return;
				}
			}
			result.addMatchingPathCount(execPathSelectorMatcher.getMatchingPathCount());
			result.addTotalPathCount(execPathSelectorMatcher.getTotalPathCount());
			result.addVisitedPathCount(execPathSelectorMatcher.getTotalPathCount());
			if (debugPreAnalysis.getValue()) {
				logger6.info("Pre-analysis read entire session");
				logger6.info("  PP count from matcher = " + execPathSelectorMatcher.getTotalPathCount());
				logger6.info("  matching PP count from matcher = " + execPathSelectorMatcher.getMatchingPathCount());
			}
		} finally {
			// Runs on every exit, including the early returns above.
			if (debugSessionReader.getValue()) {
				logger6.info("PreAnalysis Statistics:");
				printReadStatistics();
			}
		}
	}

	/**
	 * A negative count in the session info means it is not stored, so the paths are counted from
	 * the file instead. A SerializationException passes through unchanged, while other
	 * IOExceptions are wrapped.
	 */
	private int resolvePurePathCount() throws SerializationException {
		int purePathCount = sessionInfo.getPurePathCount();
		if (purePathCount < 0) {
			try {
				purePathCount = pathCount();
			} catch (SerializationException sEx) {
				throw sEx;
			} catch (final IOException e) {
				throw new SerializationException(e);
			}
		}
		return purePathCount;
	}

	/**
	 * Looks up the specified PathIdentifiers in the session paths and returns the corresponding VisitIds (if the path belongs to a visit) 
	 * @param pathIds the collection PathIdentifiers to look up
	 * @return a set with the visit ids of the visits that belong to one of the specified paths
	 * @throws IOException 
	 */
	@Override
	public Set<Long> getVisitIdsOfPathIdentifiers(final Collection<PathIdentifier> pathIds) throws IOException {
		// Null or empty input gives an immutable empty set without touching the file.
		if (pathIds == null || pathIds.isEmpty()) {
			return Collections.emptySet();
		}
		// Only checked with assertions enabled. It limits this lookup to session format 1.x with
		// minor version 15 or lower.
		assert this.getSessionVersion().getMajor() == 1 && this.getSessionVersion().getMinor() <= 15 : "getVisitIdsOfPathIdentifiers should not be called for sessions >= 42, if this happens for a TestAutomation Dashlet, contact JaneDoe";
		final Set<Long> visitIds = new HashSet<>(pathIds.size());
		for (PathIdentifier id : pathIds) {
			final PathMetaIndexInfo1 pathMetaInfo = findExecPathMetaInfo(id);
			// Unknown path ids are skipped silently.
			if (pathMetaInfo == null) {
				continue;
			}
			long visitId = 0;
			// An end-user path carries its visit id. Any other path borrows the visit id of its
			// direct uplink, following only one hop.
			if (pathMetaInfo.isEndUserPath()) {
				visitId = pathMetaInfo.getVisitId();
			} else if (pathMetaInfo.hasUplink()) {

				final PathMetaIndexInfo1 uplinkPathInfo = findExecPathMetaInfo(pathMetaInfo.getUplinkPathIdentifier());
				if (uplinkPathInfo != null) {
					visitId = uplinkPathInfo.getVisitId();
				}
			}

			// A visit id of zero or less counts as no visit.
			if (visitId > 0) {
				visitIds.add(visitId);
			}

		}
		return visitIds;
	}

	@Override
	public void notifyAccess() {

	}

	@Override
	public Version getSessionVersion() {
		// A new Version is built on each call, with the last two parts always 0.
		return new Version(sessionInfo.getSessionMajorVersion(), sessionInfo.getSessionMinorVersion(), 0, 0);
	}

	FileSessionPrimitiveResolverInterface getResolver() {
		return primitiveResolver;
	}

	@Override
	public Collection<BusinessTransactionData> readVisitRelatedPurePathBtData(final VisitMetadataProvider metadataProvider)
			throws IOException {
		ensureNotClosed();
		final VisitMetadataProvider.SingleSessionVisitStorageLocations singleSessionVisitStorageLocations = metadataProvider
				.getVisitRelatedBtDataStoragePosition().get(getSessionReference());
		// Having no entry for this session, or an empty position set, gives an empty list.
		if (singleSessionVisitStorageLocations == null) {
			return Collections.emptyList();
		}

		TLongHashSet locations = singleSessionVisitStorageLocations.getServerSidePathBtPositions();
		if (locations == null || locations.size() == 0) {
			return Collections.emptyList();
		}

		return readBusinessTransactionData(locations);
	}

	public Collection<BusinessTransactionData> readBusinessTransactionData(final TLongHashSet locations) throws IOException {
		ensureNotClosed();
		// Collected in a HashSet, so entries equal across positions appear once and order is not
		// kept.
		final Set<BusinessTransactionData> data = new HashSet<>();
		for (final TLongIterator iter = locations.iterator(); iter.hasNext();) {
			final long position = iter.next();
			final List<BusinessTransactionData> list = getResolver().resolveBusinessTransactionData(position);
			// A position that resolves to null contributes nothing.
			if (list != null) data.addAll(list);
		}
		return data;
	}

	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionData(final ExecPathMetaInfo pathInfo) throws SerializationException {
		// These assertions run only with -ea. Without them, a path from another session is looked
		// up by id anyway.
		assert this.getSessionReference().equals(pathInfo.getSessionReference()) : "the path " + pathInfo + " is not from this session " + this.getSessionReference();
		assert !pathInfo.hasUplink() || pathInfo.getUplinkPathIdentifier() != null : "A PurePath that has an uplink has to have an uplink PathIdentifier";
		return findBusinessTransactions(pathInfo.getUplinkPathIdentifier());
	}

	List<BusinessTransactionData> findBusinessTransactions(final PathIdentifier btPathId) throws SerializationException {
		ensureNotClosed();
		try {
			if (btPathId != null) {
				// The uplink is looked up only when it is stored in this session. An uplink in
				// another session yields an empty list, not an error.
				if (this.getSessionReference().equals(btPathId.createStoredSessionReference())) {
					final PathMetaIndexInfo1 metaInfo = findExecPathMetaInfo(btPathId);
					if (metaInfo != null) {
						return metaInfo.getBusinessTransactions();
					}
				}
			}
		} catch (SerializationException sEx) {
			throw sEx;
		} catch (final IOException ioEx) {
			throw new SerializationException(ioEx);
		}
		return Collections.emptyList();
	}

	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionDataFromVisits(final ExecPathMetaInfo pathInfo) throws SerializationException {
		assert this.getSessionReference().equals(pathInfo.getSessionReference()) : "the path " + pathInfo + " is not from this session " + this.getSessionReference();
		assert !pathInfo.hasUplink() || pathInfo.getUplinkPathIdentifier() != null : "A PurePath that has an uplink has to have an uplink PathIdentifier";
		return findVisitBusinessTransactions(pathInfo.getUplinkPathIdentifier());
	}

	List<BusinessTransactionData> findVisitBusinessTransactions(final PathIdentifier btPathId) throws SerializationException {
		ensureNotClosed();
		try {
			// Unlike findBusinessTransactions, this does not check that the path belongs to this
			// session.
			if (btPathId != null) {
				final PathMetaIndexInfo1 metaInfo = findExecPathMetaInfo(btPathId);
				if (metaInfo != null) {
					final VisitMetaIndex visitMetaIndex = metaInfo.getVisitMetaIndex();
					if (visitMetaIndex != null) {
						return visitMetaIndex.getVisitBusinessTransactionData();
					}
				}
			}
		} catch (SerializationException sEx) {
			throw sEx;
		} catch (final IOException ioEx) {
			throw new SerializationException(ioEx);
		}
		return Collections.emptyList();
	}

	@Override
	public Collection<BusinessTransactionData> readDownlinkBusinessTransactionData(final ExecPathMetaInfo pathInfo) throws SerializationException {
		assert this.getSessionReference().equals(pathInfo.getSessionReference()) : "the path " + pathInfo + " is not from this session " + this.getSessionReference();
		return findDownlinkBusinessTransactions(pathInfo.getLinkedPaths());
	}

	/**
	 * downPathIds must not be null. Paths not found are skipped, and duplicates across paths are
	 * kept because the result is a list.
	 */
	Collection<BusinessTransactionData> findDownlinkBusinessTransactions(final List<PathIdentifier> downPathIds) throws SerializationException {
		ensureNotClosed();
		try {
			final List<BusinessTransactionData> bts = New.ArrayList();
			for (final PathIdentifier pathId : downPathIds) {
				final PathMetaIndexInfo1 pathMetaInfo = findExecPathMetaInfo(pathId);
				if (pathMetaInfo != null) {
					bts.addAll(pathMetaInfo.getBusinessTransactions());
				}
			}
			return bts;
		} catch (final IOException ioEx) {
			throw new SerializationException(ioEx);
		}
	}

	@Override
	public Collection<TierKey> readUplinkInvolvedTiers(final ExecPathMetaInfo pathInfo) throws SerializationException {
		// A path without an uplink passes null, which gives an empty collection.
		return findInvolvedTiers(pathInfo.getUplinkPathIdentifier());
	}

	Collection<TierKey> findInvolvedTiers(final PathIdentifier uplinkPathId) throws SerializationException {
		ensureNotClosed();
		try {
			if (uplinkPathId != null) {
				final PathMetaIndexInfo1 pathMetaInfo = findExecPathMetaInfo(uplinkPathId);
				if (pathMetaInfo != null) {
					final InvolvedTiers tiers = pathMetaInfo.getInvolvedTiers();
					if (tiers != null) {
						return tiers.getTiers();
					}
				}
			}
		} catch (final SerializationException sEx) {
			throw sEx;
		} catch (final IOException ioEx) {
			throw new SerializationException(ioEx);
		}
		return Collections.emptyList();
	}

	@Override
	public Collection<TierKey> readDownlinkInvolvedTiers(final ExecPathMetaInfo pathInfo) throws SerializationException {
		return findInvolvedTiersOfPaths(pathInfo.getLinkedPaths());
	}

	/**
	 * Same rules as findDownlinkBusinessTransactions: a non-null list is required, unknown paths
	 * are skipped and duplicates are kept.
	 */
	Collection<TierKey> findInvolvedTiersOfPaths(final List<PathIdentifier> downPathIds) throws SerializationException {
		ensureNotClosed();
		try {
			final List<TierKey> tierKeys = New.ArrayList();
			for (final PathIdentifier pathId : downPathIds) {
				final PathMetaIndexInfo1 pathMetaInfo = findExecPathMetaInfo(pathId);
				if (pathMetaInfo != null) {
					final InvolvedTiers tiers = pathMetaInfo.getInvolvedTiers();
					if (tiers != null) {
						tierKeys.addAll(tiers.getTiers());
					}
				}
			}
			return tierKeys;
		} catch (final SerializationException sE) {
			throw sE;
		} catch (final IOException ioEx) {
			throw new SerializationException(ioEx);
		}
	}

	public PoolFileReader.Direction getCurrentReadDirection() {
		return readDirection;
	}

	public final StackTraceElement[] getConstructingStack() {
		return constructingStack;
	}

	public final long getConstructingTimestamp() {
		return constructingTimestamp;
	}

	@Override
	public SessionFileContinuousIntegrationProvider getCIFrontendProvider() throws SerializationException {
		// Created lazily once under the lock, so every caller gets the same instance.
		synchronized (ciProviderLock) {
			if (ciFrontendProvider == null) {
				ciFrontendProvider = new SessionFileContinuousIntegrationProvider(this);
			}
			return ciFrontendProvider;
		}
	}

	private static class LookupVisitIdentifier extends VisitIdentifier {

		public LookupVisitIdentifier() {
			super(0L, null, 0, 0L, 0);
		}

		public void setFilePos(final int filePos) {
			this.filePos = filePos;
		}
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getPercentilesSequences(List<UniqueMeasureIdentifierInterface> mids, long from, long to, ChartResolution resolution) {
		// Sessions up to version 1.20 return an empty map. For example, 1.20 is empty, while 1.21
		// and 2.x are read.
		if (sessionHeader.sessionMajorVersion <= 1 && sessionHeader.sessionMinorVersion <= 20) {
			return Collections.emptyMap();
		}
		Map<UniqueMeasureIdentifierInterface, PercentilesSequence> theSequences = getPercentilesSequences();
		if (theSequences == null) {
			return Collections.emptyMap();
		} else {
			Map<UniqueMeasureIdentifierInterface, PercentilesSequence> res = new HashMap<UniqueMeasureIdentifierInterface, PercentilesSequence>();
			// Every requested id gets an entry, which is an empty sequence when nothing is stored
			// or nothing falls in range.
			for (UniqueMeasureIdentifierInterface id : mids) {
				PercentilesSequence seq = theSequences.get(id);
				PercentilesSequence filteredSeq = new PercentilesSequence();
				if (seq != null && !seq.isEmpty()) {
					for (Percentiles p : seq.getAsList()) {
						// Both bounds are inclusive.
						if (p.getTimestamp() >= from && p.getTimestamp() <= to) {
							filteredSeq.add(p);
						}
					}
				}
				res.put(id, filteredSeq);
			}
			return res;
		}
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getLatestPercentiles(List<UniqueMeasureIdentifierInterface> ids) {
		if (sessionHeader.sessionMajorVersion <= 1 && sessionHeader.sessionMinorVersion <= 20) {
			return Collections.emptyMap();
		}
		// The ids argument is not used; all stored sequences are returned.
		return getPercentilesSequences();
	}

	/**
	 * Bounded map that keeps insertion order, so eviction is first-in-first-out, not
	 * least-recently-used. With maxSize 2, putting a, b, c evicts a.
	 */
	private static class MaxSizeHashMap<K, V> extends LinkedHashMap<K, V> {

		private static final long serialVersionUID = 1L;
		private final int maxSize;

		public MaxSizeHashMap(final int size) {
			maxSize = size;
		}

		@Override
		protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
			// Checked after each insert, so the map never holds more than maxSize entries.
			return size() > maxSize;
		}

	}

	private class TimeSeriesIndexOffsetPair {

		public int offset;
		public int count;

		public TimeSeriesIndexOffsetPair(final int offset, final int count) {
			this.offset = offset;
			this.count = count;
		}
	}

	@Override
	public SessionMetaDataInterface.StoredSessionType getStoredSessionType() {
		return SessionMetaDataInterface.StoredSessionType.purepath;
	}
}
