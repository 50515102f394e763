/*
 * Reads one stored session's pool files and turns them into path nodes with their attachments,
 * agents, method API maps, raw time series, percentiles, DC-RUM and CAS dimension records, visits
 * and threshold sequences. Every pool is reached through the shared poolManager, which is handed
 * readingStats on each request; a null pool means the session holds no data of that kind, and each
 * method maps that to an empty result, null or a no-op. Most bulk reads build a
 * FixedFileEntryIntOffsetIterable over one of the per-type pool providers and then filter, wrap or
 * post-process its entries lazily. Most read paths call ensureNotClosed before touching a pool.
 * Several results are stamped with the session's unique id taken from sessionInfo so that they
 * line up with measures from other sessions.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.analytics.debugbaselines.UMITimeSeriesInstance;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.MultiAbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.DcRumIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitSearchResult;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.RawTimeSeriesAndPercentilesDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.updater.DcRumStorageRecord;
import com.dynatrace.diagnostics.core.datacenter.serapi.AllMatcher;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.PredicateMatchEntry;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationRuntimeException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdsTimeStampAware;
import com.dynatrace.diagnostics.core.threshold.AssignedThresholdBean;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntry;
import com.dynatrace.diagnostics.global.transactionsampling.api.StoredMethodApiMap;
import com.dynatrace.diagnostics.sdk.dashboard.communication.DelegatingProgressInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.core.dcrum.DcRumDataRecord;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionFileReader extends BaseSessionFileReader<PurePathSessionInfo> implements PercentilesProvider, SessionBasedPurePathMetadataDataProvider, 
			PurePathSessionReaderInterface, VisitSessionFileReader<PurePathSessionInfo>, RawTimeSeriesAndPercentilesDataProvider, Disposable {

	/**
	 * Used for SEVERE logs when time series or percentiles fail to load, and for warnings about
	 * unreadable DC-RUM index items or sessions without a visit meta index.
	 */
	static Logger logger6 = Logger.getLogger(SessionFileReader.class.getName());
	
	private static final DecimalFormat decimalFormat = new DecimalFormat("########0.00");
	
	static final int BUFFER_SIZE = 128;
	/**
	 * Works out to 32 * 1024 * 1024 * 2 = 67,108,864 bytes, that is 64 MiB; the long literal keeps
	 * the product from overflowing int arithmetic.
	 */
	static final long MAX_BUFFER_SIZE_BYTES = 32L * 1024 * 1024 * 2;
	
	/**
	 * Passed as the count argument to the path, DC-RUM and CAS meta index iterables; the visit,
	 * threshold and statistical record iterables pass 512 instead.
	 */
	static final int MAX_ENTRY_COUNT = 1024;
	/**
	 * Same value as BUFFER_SIZE, 128.
	 */
	static final int DEFAULT_BATCH_SIZE = BUFFER_SIZE;
	
	/**
	 * Supplies the unique session id that the time series, percentile and threshold reads write
	 * into their measure identifiers, plus the timeframe and dimension data that CAS records are
	 * stamped with.
	 */
	private PurePathSessionInfo sessionInfo;
	/**
	 * Passed into every visit that searchVisits adds to its result, so each hit points back to
	 * this session.
	 */
	private StoredSessionReference sessionReference;
	private final File sessionDir;
	
	/**
	 * Pool providers are passed straight to the iterables below; the Integer-keyed ones are walked
	 * entry by entry through FixedFileEntryIntOffsetIterable.
	 */
	protected final FixedSizePoolFileReaderProvider<DcRumIndex, 			Integer> 	dcRumMetaIndexPoolProvider;
	protected final FixedSizePoolFileReaderProvider<PathMetaIndexInfo1, 	Integer> 	pathMetaIndexPoolProvider;
	protected final FixedSizePoolFileReaderProvider<AssignedStatisticalRecord, 	Integer> 	timeSeriesRecordPoolProvider;
	protected final FixedSizePoolFileReaderProvider<AssignedThresholdBean, 		Integer> 	thresholdPoolProvider;
	    
	private final FixedSizePoolFileReaderProvider<VisitMetaIndex, Integer> visitMetaIndexPoolProvider;
		                           
    /**
     * Long-keyed providers whose whole content is resolved as one object under key 1L by
     * getRawTimeSeriesData and getPercentilesSequences.
     */
    protected final FixedSizePoolFileReaderProvider<List<UMITimeSeriesInstance>, Long> timeSeriesDataPoolProvider;
    protected final FixedSizePoolFileReaderProvider<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long> percentilesSequencesPoolProvider;
    protected final FixedSizePoolFileReaderProvider<CasUemDimensionDataInterface, Integer>  casDataPoolProvider;
    
    /**
     * Its getOrCreate methods return null when the session lacks that pool, and callers treat null
     * as no data rather than as an error.
     */
    protected final PoolFileReaderManager poolManager;
    /**
     * Volatile so a cancel set from another thread is seen by the progress check that readVisits
     * installs on its iterable.
     */
    private volatile boolean canceled;
    /**
     * Handed to every poolManager request so reading statistics build up for this session.
     */
    private final SessionReadingStats readingStats;
	
	
	/**
	 * Resolves the root path info for the identifier first and then goes through the cached
	 * first-node read below.
	 */
	public ExecPathNodeInterface readFirstNode(PathIdentifier pathIdent, SessionReadingOptions options) throws SerializationException {
		RootExecPathInfo rootPath = findExecPathInfo(pathIdent, options);
		return readFirstNode(rootPath, options);
	}
	
	/**
	 * Returns the first node cached on the root exec path if one is set; otherwise reads it at
	 * firstNodePos, loads its attachments and caches it, so later calls skip the file read.
	 */
	public ExecPathNodeInterface readFirstNode(RootExecPathInfo rootPath, SessionReadingOptions options) throws SerializationException {
		ensureNotClosed();

		RootExecPath rep = RootExecPath.cast(rootPath.getExecPath().getRootPath());
		if (rep.getFirstNode() != null)
			return rep.getFirstNode();
		
		long firstNodePosition = rootPath.firstNodePos;
		
		PathEntry pathEntry = readFirstPathEntry(firstNodePosition, null, options);
		// The offset must lead to a node entry; any other entry type means the stored reference is
		// inconsistent.
		if (!pathEntry.isNode())
			throw new SerializationException("The paths first node reference doesn't point to an entry of type node!");
		ExecPathNodeInfo nodeInfo = pathEntry.asNodeInfo();
		// Attachments are loaded before the node is linked to its path, so a cached first node
		// always carries them.
		readNodeAttachments(nodeInfo, options);
		
		ExecPathNode node = ExecPathNode.cast(nodeInfo.node); 
		// Linking both ways lets later calls take the early return above.
		node.setExecPath(rep);
		rep.setFirstNode(node);
		
		return nodeInfo.node;
	}
	
	/**
	 * The pool is only checked for presence; the data itself comes from the meta index info.
	 * Returns an empty list, never null, when the pool is absent or the info holds none.
	 */
	public List<BusinessTransactionData> readBusinessTransactionData(PathMetaIndexInfo1 info, ProgressInfoInterface ppi) throws SerializationException {
		PoolFileReader btReader = poolManager.getOrCreateBusinessTransactionDataPool(readingStats);
		if (btReader == null) {
			return Collections.emptyList();
		}
		List<BusinessTransactionData> btd = info.getBusinessTransactions();
		return btd == null ? Collections.<BusinessTransactionData>emptyList() : btd;
	}

	public void readNodeAttachments(ExecPathNodeInfo nodeInfo, DeserializationOptions options) throws SerializationException 
	{
		// Set before any read, so the flag is true even when the method returns early for a
		// missing pool or throws.
		nodeInfo.attachmentsRead = true;
		
		try {
			ensureNotClosed();
			
			PoolFileReader backRefReader = poolManager.getOrCreateNodeAttachmentPool(readingStats);
			
			// Without an attachment pool the node's attachments are left as they are.
			if (backRefReader == null)
				return;
			
			// attachmentsStartPosition is used as the Long key into the attachment pool.
			Object o = backRefReader.resolve(Long.valueOf(nodeInfo.attachmentsStartPosition), options);
			
			MultiAbstractNodeAttachment multiAtt = (MultiAbstractNodeAttachment) o;
			// A null resolve result clears the node's attachments with a count of 0.
			if (multiAtt == null)
				ExecPathNode.cast(nodeInfo.node).setNodeAttachments(null, 0);
			else
			{
				// Only the first element of attachmentRoot is installed as the root attachment,
				// together with the stored count.
				ExecPathNode.cast(nodeInfo.node).setNodeAttachments(
					(ApplicableNodeAttachment) multiAtt.attachmentRoot.iterator().next(), multiAtt.count);
			}
			
		} catch (SerializationException e) {
			// Rethrown unchanged so it is not wrapped twice by the IOException branch below.
			throw e;
		} catch (IOException e) {
			throw new SerializationException(e);
		}			
	}
	
	/**
	 * Walks the path meta index in the given direction, at most MAX_ENTRY_COUNT entries per batch,
	 * honouring the skip handler.
	 */
	public PathMetaIndexIterable getPathMetaIndexIterable(MatchEntryInterface<? super PathMetaIndexInfo1> matcher, PoolFileReader.Direction direction, PathAnalysisSkipHandler pash) {
		return new PathMetaIndexIterable(new FixedFileEntryIntOffsetIterable(this, pathMetaIndexPoolProvider, matcher, MAX_ENTRY_COUNT, pash, direction));
	}
	
	public DCRumMetaIndexIterable getDcRumMetaIndexIterable(MatchEntryInterface<? super DcRumIndex> matcher, PoolFileReader.Direction direction, PathAnalysisSkipHandler pash) {
		DCRumMetaIndexIterable dmii = new DCRumMetaIndexIterable(this, dcRumMetaIndexPoolProvider, matcher, MAX_ENTRY_COUNT, direction, pash);
		return dmii;
	}
	
	public CasDataIterable getCasDataIterable(MatchEntryInterface<CasUemDimensionDataInterface> matcher, PoolFileReader.Direction direction, PathAnalysisSkipHandler pash) {
		CasDataIterable cidi = new CasDataIterable(this, casDataPoolProvider, matcher, MAX_ENTRY_COUNT, direction, pash);
		return cidi;
	}

	public PurePathSessionInfo getSessionInfo() {
		return sessionInfo;
	}
	
	public File getSessionDir() {
		return sessionDir;
	}
	
	/**
	 * Loads every agent record in the session's agent pool in one call.
	 */
	public Collection<ServerAgentRecord> resolveAllAgents() throws IOException {
		ensureNotClosed();
		return poolManager.getOrCreateAgentPool(readingStats).resolveAll();
	}
	
	@SuppressWarnings("unchecked")
	public List<UMITimeSeriesInstance> getRawTimeSeriesData() {
		try {
			ensureNotClosed();
			// The whole list is stored as a single pool entry under key 1L; each instance's
			// measure id is then re-stamped with this session's unique id. Any failure, including
			// a closed reader, is logged and yields null.
			List<UMITimeSeriesInstance> list = (List<UMITimeSeriesInstance>) timeSeriesDataPoolProvider.getReader().resolve(Long.valueOf(1L));
	    	String systemId = sessionInfo.getSessionReference().getUniqueSessionId();
	    	for (UMITimeSeriesInstance timeSeriesInstance : list ) {
	    		timeSeriesInstance.getUmi().setSystemId(systemId);
	    	}
	    	return list;
	    } catch (Exception ex) {
		    logger6.log(Level.SEVERE, "Error reading raw time series data.", ex);
	    }
	    return null;	
	}

	@SuppressWarnings("unchecked")
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getPercentilesSequences() {
		try {
			ensureNotClosed();
			// Like the time series read, the map is one entry under key 1L and any failure yields
			// null.
			Map<UniqueMeasureIdentifierInterface, PercentilesSequence> m = (Map<UniqueMeasureIdentifierInterface, PercentilesSequence>) percentilesSequencesPoolProvider.getReader().resolve(Long.valueOf(1L));
	    	Map<UniqueMeasureIdentifierInterface, PercentilesSequence> ret = New.HashMap(m.size());
	    	String systemId = sessionInfo.getSessionReference().getUniqueSessionId();
	    	for (Map.Entry<UniqueMeasureIdentifierInterface, PercentilesSequence> e : m.entrySet()) {
	    		// Keys are rebuilt from the session id and the stored measure reference instead of
	    		// being changed in place; the sequence values are reused as they are.
	    		UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier(systemId, e.getKey().getMeasureReference());
	    		ret.put(umi, e.getValue());
	    	}
	    	return ret;
	    } catch (Exception ex) {
		    logger6.log(Level.SEVERE, "Error reading percentiles data.", ex);
	    }
	    return null;	
	}

	/**
	 * Groups the stored entries by map id into one StoredMethodApiMap per id, skipping entries
	 * without a method record; returns an empty map when the pool is absent. For example entries
	 * (map 1, r1), (map 2, r2), (map 1, r3) give two maps, and r1, r2, r3 end up in
	 * allMethodRecords in that order.
	 */
	public final Map<Integer, MethodApiMap> resolveAllMethodApiMaps() throws IOException {
		ensureNotClosed();
		PoolFileReader backRefReader = poolManager.getOrCreateMethodApiMapEntryPool(readingStats);
		if (backRefReader == null) {
			return Collections.emptyMap();
		}
		
		Map<Integer, MethodApiMap> methodApiMap = new HashMap<Integer, MethodApiMap>();
		
		Collection<MethodApiMapEntry> resolvedEntries = backRefReader.resolveAll();
		
		Collection<MethodRecord> allMethodRecords = new ArrayList<MethodRecord>(resolvedEntries.size());
		
		for (MethodApiMapEntry entry : resolvedEntries) {
			MethodRecord methodRecord = entry.getRecord();
			if (methodRecord == null)
				continue;
			
			MethodApiMap tMethodApiMap = methodApiMap.get(entry.getMapId());
			
			if (tMethodApiMap == null) {
				// Every map is built with the same allMethodRecords collection, which keeps
				// receiving records after the map is created.
				tMethodApiMap = new StoredMethodApiMap(entry.getMapId(), allMethodRecords);
				methodApiMap.put(entry.getMapId(), tMethodApiMap);
			}
			
			tMethodApiMap.putApis(methodRecord, entry.getApiIds());
			
			// Added only after putApis, and only for entries that carry a record.
			allMethodRecords.add(methodRecord);
			
		}
		
		return methodApiMap;
			
	}
	
	/**
	 * Forward scan of the statistical record pool in batches of 512, keeping only records the
	 * predicate accepts.
	 */
	Iterable<AssignedStatisticalRecord> iterateStatisticalRecords(final Predicate<AssignedStatisticalRecord> filter) {
		return new FixedFileEntryIntOffsetIterable(this, timeSeriesRecordPoolProvider, new PredicateMatchEntry<AssignedStatisticalRecord>(filter), 512, PoolFileReader.Direction.FORWARD);
	}
	
	/**
	 * Returns null rather than an empty iterable when either the DC-RUM data pool or its index
	 * pool is missing. Otherwise walks every index entry with an AllMatcher and applies the
	 * caller's matcher per record, lazily.
	 */
	@Override
	public Iterable<DcRumDataRecord> readDcRumDimensionRecords(ProgressInfoInterface pc,
			LocationIndependentTimeframe timeframe, final MatchEntryInterface<DcRumDataRecord> mei,
			SessionReadDirection direction) throws SerializationException {
		
		PoolFileReader dcRumReader = poolManager.getOrCreateDcRumPool(readingStats);
		
		if (dcRumReader == null) {
			return null;
		} else {
			
			PoolFileReader dcRumIndexReader = poolManager.getOrCreateDcRumIndexPool(readingStats);
			if (dcRumIndexReader == null)
				return null;
			
			// No skip handler is passed, so no index entries are skipped up front.
			final DCRumMetaIndexIterable dcRumIterable =  new DCRumMetaIndexIterable(this, dcRumMetaIndexPoolProvider,
					new AllMatcher<DcRumIndex>(), 
					MAX_ENTRY_COUNT, 
					SessionFileReader.convertDirection(direction),
					null);
			
			// Each iterator() call opens a fresh walk over the index.
			return new Iterable<DcRumDataRecord>() {
				public Iterator<DcRumDataRecord> iterator() {
					final Iterator<DcRumIndex> iterator = dcRumIterable.iterator();
					return new Iterator<DcRumDataRecord>() {
						// Holds a record that hasNext has matched but next has not yet returned,
						// so repeated hasNext calls neither skip nor re-read entries.
						DcRumStorageRecord pendingRecord = null;
						public void remove() {
							throw new UnsupportedOperationException();
						}
						
						// Once the data is exhausted this returns null instead of throwing
						// NoSuchElementException.
						public DcRumDataRecord next() {
							if (hasNext()) {
								DcRumStorageRecord rec = pendingRecord;
								pendingRecord = null;
								return rec;
							} else {
								return null;
							}
						}
						
						public boolean hasNext() {
							if (pendingRecord != null)
								return true;

							// Skips index entries that do not match, and entries whose data cannot
							// be read, which are logged and passed over, until a match is found or
							// the index ends.
							while (iterator.hasNext()) {
								DcRumIndex next = iterator.next();
								try {
									DimensionDataInterface dcRumData = next.getDcRumData();
									PathIdentifier pathIdentifier = next.getPathIdentifier();
									DcRumStorageRecord rec = new DcRumStorageRecord(pathIdentifier , dcRumData);
									if (mei.match(rec)) {
										pendingRecord = rec;
										return true;
									}
								} catch (SerializationException e) {
									logger6.warning("Unable to get required data for dc rum meta index item");
								}
							}
							return false;
							
						}
					};
				}
			};
		}
	}
	
	/**
	 * Returns an empty list when the CAS pool is missing. Each record is stamped on every next
	 * call with the session's timeframe, UEM data and result dimension value as session id, so the
	 * returned objects are modified in place.
	 */
	public Iterable<CasUemDimensionDataInterface> readCasUemDimensionData(ProgressInfoInterface ppi,
			LocationIndependentTimeframe timeframe, MatchEntryInterface<CasUemDimensionDataInterface> umatcher) {
		
		PoolFileReader pooler = poolManager.getOrCreateCasDataPool(readingStats);
		if (pooler == null) {
			return Collections.emptyList();
		}
		
		// Uses the iterable constructor without count or direction arguments.
		final FixedFileEntryIntOffsetIterable iterable = new FixedFileEntryIntOffsetIterable(this, casDataPoolProvider, umatcher);
		
		return new Iterable<CasUemDimensionDataInterface>() {
			
			public Iterator<CasUemDimensionDataInterface> iterator() {
				
				final Iterator<CasUemDimensionDataInterface> entryIterator = iterable.iterator();
							
				return new Iterator<CasUemDimensionDataInterface>() {
					
					public void remove() {
						entryIterator.remove();
					}
					
					public CasUemDimensionDataInterface next() {
						CasUemDimensionDataInterface casUemDimensionData = entryIterator.next();
						casUemDimensionData.setTimeframe(sessionInfo.getTimeframe());
						casUemDimensionData.setUema(sessionInfo.getDimensionData().getUema());
						casUemDimensionData.getAggregationDimension().setSessionId(sessionInfo.getResultDimension().getDimValue());
						return casUemDimensionData;
					}
					
					public boolean hasNext() {
						return entryIterator.hasNext();
					}
				};
			}
		};
	}
	
	/**
	 * Returns null when the session lacks a visit meta index. Visits are read lazily, one per next
	 * call, in the requested direction, and iteration stops early when this reader is canceled or
	 * the caller's progress reports cancel.
	 */
	public Iterable<VisitInterface> readVisits(ProgressInfoInterface pc,
			LocationIndependentTimeframe timeframe,
			MatchEntryInterface<VisitMetadataProvider> mei,
			SessionReadDirection direction) throws SerializationException {
		PoolFileReader r = poolManager.getOrCreateVisitsMetaIndex(readingStats);
		if (r == null) {
			if (logger6.isLoggable(Level.WARNING)) {
				logger6.warning("Session " + getSessionReference().toString() + " has been created by an unsupported " +
						"dynaTrace 4 beta version. Skipping visit search in this session.");
			}
			return null;
		} 
		
		
		// The reader's own direction is set to match the iterable before any visit is read.
		setReadDirection(convertDirection(direction));
		FixedFileEntryIntOffsetIterable iterable =  new FixedFileEntryIntOffsetIterable(this, visitMetaIndexPoolProvider, mei, 
				512, convertDirection(direction));
		
		// Cancel is reported if either this reader's canceled flag is set or the wrapped progress
		// info is canceled.
		iterable.initProgessCapturing(new DelegatingProgressInfo(pc) {
			@Override
			public boolean isCanceled() {
				return SessionFileReader.this.canceled || super.isCanceled();
			}
		});
		
		// Created here, once, so every iterator obtained from the returned Iterable advances this
		// same cursor.
		final Iterator<VisitMetaIndex> entryIterator = iterable.iterator();
		
		return new Iterable<VisitInterface>() {
			
			public Iterator<VisitInterface> iterator() {
				
				return new Iterator<VisitInterface>() {
					
					public void remove() {
						entryIterator.remove();
					}
					
					public VisitInterface next() {
						
						VisitMetaIndex vmi = entryIterator.next();
						
						try {
							// Checked on each visit, so a reader closed in the middle of an
							// iteration fails at the next visit.
							ensureNotClosed();
							VisitInterface vis = readVisitFromIndex(vmi);
							return vis;
						} catch (SerializationException e) {
							// Iterator.next cannot throw checked exceptions, so both failure kinds
							// are wrapped in SerializationRuntimeException.
							throw new SerializationRuntimeException(e);
						} catch (IOException e) {
							throw new SerializationRuntimeException("Unable to read visit with id " + vmi.getVisitID(), e);
						}
					}
					
					public boolean hasNext() {
						return entryIterator.hasNext();
					}
				};
			}
		};
	}
	
	/**
	 * Returns null when the session has no visits pool, and an empty result with a warning when
	 * visits exist but the meta index does not. Otherwise each meta index entry accepted by the
	 * query becomes a hit carrying visit id, file offset, session reference, start and duration.
	 */
	public VisitSearchResult searchVisits(SearchVisitsQuery query, boolean allowFullTextSearch, ProgressInfoInterface ppi) throws SerializationException 
	{
		// Determine if this session contains no visits at all
		PoolFileReader r = poolManager.getOrCreateVisitsPool(readingStats); 
		if (r == null)
			return null;
		ensureNotClosed();
				
		// Forward unless a query is given, in which case the query's direction is used; the query
		// also serves as the matcher.
		PoolFileReader.Direction direction = PoolFileReader.Direction.FORWARD;
		if (query != null)
			direction = convertDirection(query.getDirection());
			
		VisitSearchResult result = new VisitSearchResult();
		if (poolManager.getOrCreateVisitsMetaIndex(readingStats) != null) {			
			FixedFileEntryIntOffsetIterable iterable =  new FixedFileEntryIntOffsetIterable(this, visitMetaIndexPoolProvider, query, 512, direction);
			iterable.initProgessCapturing(ppi);
			for (Iterator<VisitMetaIndex> it = iterable.iterator(); it.hasNext(); ) {
				VisitMetaIndex vmi = it.next();
				result.addVisit(vmi.getVisitID(), vmi.getVisitFileOffset(), sessionReference, vmi.start, vmi.duration);
			}		
		} else {
			if (logger6.isLoggable(Level.WARNING)) {
				logger6.warning("Session " + getSessionReference().toString() + " has been created by an unsupported " +
						"dynaTrace 4 beta version. Skipping visit search in this session.");
			}
		}
		
		return result;
	}

	/**
	 * Direct recovery of visits is refused here with UnsupportedOperationException.
	 */
	public Collection<VisitInterface> recoverVisits(ProgressInfoInterface pc,
			LocationIndependentTimeframe timeframe,
			MatchEntryInterface<VisitMetadataProvider> mei,
			SessionReadDirection direction,
			ApplicationSessionInterface appSess) throws IOException
	{	
		throw new UnsupportedOperationException("Direct visit-recovery not supported for non-visit-only sessions");	
	}
	
	/**
	 * Returns null for an empty list; otherwise every requested measure gets a sequence, empty if
	 * no thresholds match. Each threshold key is stamped with a system id before lookup: the first
	 * requested measure's id when the session has no system profile id, else the unique session
	 * id. For example, with requests A and B and stored thresholds for A and C, A gets its
	 * thresholds, B stays empty and C is dropped.
	 */
	private Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> buildThresholdSequences(final List<UniqueMeasureIdentifierInterface> umis, MatchEntryInterface<AssignedThresholdBean> filter)
	{
		if (umis.isEmpty())
			return null;
		
		FixedFileEntryIntOffsetIterable	iterable = null;
		// Thresholds are read only when the session has a threshold pool; without one, every
		// sequence stays empty.
		if (poolManager.getOrCreateThresholdPool(readingStats) != null) {
			iterable = new FixedFileEntryIntOffsetIterable(this, thresholdPoolProvider, filter, 512, PoolFileReader.Direction.FORWARD);
		}
		
		Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> sequenceMap = new HashMap<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence>();
		
		for (UniqueMeasureIdentifierInterface umi : umis) {
			sequenceMap.put(umi, new ThresholdTimeStampAwareSequence());
		}
		
		if(iterable != null) {
			Iterator<AssignedThresholdBean> iter = iterable.iterator();
			while (iter.hasNext()) {
				AssignedThresholdBean assignedThreshold = iter.next();
	
				if (sessionInfo.getSystemProfileId() == null)
					assignedThreshold.getKey().setSystemId(umis.get(0).getSystemId());
				else
					assignedThreshold.getKey().setSystemId(sessionInfo.getSessionReference().getUniqueSessionId());
				
				// Thresholds whose rewritten key was not requested find no sequence and are
				// ignored, and null threshold values are skipped.
				ThresholdTimeStampAwareSequence sequence = sequenceMap.get(assignedThreshold.getKey());
				if (sequence != null) {
					ThresholdsTimeStampAware thres = assignedThreshold.getValue();
					if (thres != null) {
						sequence.add(thres);
					}
				}
			}
		}
		
		return sequenceMap; 
	}
		
}
