/*
 * Writes one visit session into a directory of pool files. initialize builds a writer for each
 * pool and hands them all to a VisitSessionEmitter. writeVisit appends a visit through the
 * emitter, and updateVisit rewrites an already stored visit in place through fixups.
 * makeFinishedDataAvailable flushes the pools, pushes the counters into the session metadata and
 * tells listeners which visits are now flushed. The counters and the set of stored visits are
 * shared between these methods, which is why the methods that touch them are synchronized.
 * initialize (run by startSession) must come before writeVisit or updateVisit, otherwise
 * checkWritingAllowed throws.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.BaseSessionFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.blob.BlobPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.DirectBufferDispenser;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions.BusinessTransactionDataPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions.TransactionConfigPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.clientlocation.ClientLocationEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.sessionreference.SesssionReferencePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MeasurePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MetricGroupPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MetricPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.uem.VisitPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.storage.SessionStorageVisitContext;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.WriteVisitPosition;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputWriteableBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.modern.EmptyMap;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The file store writer for normal visit sessions.
 */
public class DefaultVisitSessionFileWriter extends BaseSessionFileWriter<VisitSessionInfo> implements
		VisitSessionFileWriter<VisitSessionInfo> {
	
	private static Logger logger = Logger.getLogger(DefaultVisitSessionFileWriter.class.getName());
	
	/**
	 * Flags for the session info pool; with no deferred flush, that pool's writes are not held
	 * back by flags.
	 */
	private static final EnumSet<PoolFileWriter.WriterFlags> noFlags = EnumSet.noneOf(PoolFileWriter.WriterFlags.class);
	
	/**
	 * Flags used by every pool in deferredPoolWriters.
	 */
	private static final EnumSet<PoolFileWriter.WriterFlags> deferredFlushAndOverflowFlags = EnumSet.of(PoolFileWriter.WriterFlags.DEFFERED_FLUSH, PoolFileWriter.WriterFlags.FLUSH_ON_OVERFLOW);
	
	/**
	 * Flags used only by the meta index pool, which is the one pool without FLUSH_ON_OVERFLOW.
	 */
	private static final EnumSet<PoolFileWriter.WriterFlags> deferredFlushFlags = EnumSet.of(PoolFileWriter.WriterFlags.DEFFERED_FLUSH);
	
	/**
	 * Minimum number of seconds between unforced flushes in makeFinishedDataAvailable, default 10.
	 * It is read again on every check, so a change applies to the next call.
	 */
	public static final IntegerDebugProperty MIN_FLUSH_INTERVAL_S = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.defaultVisitSessionFileWriter.minFlushInterval", 10);
	
	private PoolFileWriter<VisitSessionInfo, Long> sessionPool;
	
	private PoolFileWriter<String, Long> stringPool;
	
	private PoolFileWriter<String, Short> sessionReferencePool;
	
	private PoolFileWriter<VisitMetaIndex, Integer> metaIndexPool;
	
	private PoolFileWriter<VisitEntry, Integer> visitPool;
	
	private PoolFileWriter<ClientLocationInterface, Integer> clientLocationPool;
	
	private PoolFileWriter<List<BusinessTransactionData>, Long> businessTransactionPool;
	
	private PoolFileWriter<byte[], Long> blobPool;
	
	private PoolFileWriter<MeasureReferenceInterface<?>, Long> measurePool;
	
	protected PoolFileWriter<MetricGroupReference, Integer> metricGroupPool;
	
	private PoolFileWriter<MetricReferenceInterface, Integer> metricPool;
	
	protected PoolFileWriter<TransactionConfigInstance, Long> transactionConfigPool;
	
	/**
	 * Receives the meta index pool writer in initialize. makeFinishedDataAvailable flushes it
	 * after the deferred pools and the metadata update.
	 */
	private final List<PoolFileWriter<?, ?>> uncachedPoolWriters;
	
	/**
	 * Receives every pool writer created in initialize except the session pool and the meta index
	 * pool.
	 */
	private final List<PoolFileWriter<?, ?>> deferredPoolWriters;
	
	/**
	 * Snapshot of deferredPoolWriters taken once all pools exist. It is passed to flushPools and
	 * to the visit pool fixup.
	 */
	protected PoolFileWriter<?, ?>[] deferredPoolWritersArray;
	
	private PoolFileEntryInterface<VisitEntry, Integer> visitPoolEntry;
	
	private VisitSessionHeader1 sessionHeader;
	
	private FileHeader fileHeader;
	
	private VisitSessionEmitter emitter;
	
	private final File directory;
	
	/**
	 * Number of visit writes and updates since the metadata was last pushed.
	 * updateMetadataInSessionManager does nothing while it is zero.
	 */
	private int unsavedChangeCount = 0;
	
	/**
	 * Number of visit writes and updates since the last flush. While it is zero, an unforced flush
	 * never runs.
	 */
	private int visitsSinceFlush = 0;
	
	/**
	 * These three are seeded from the session info in the constructor, so a reopened session keeps
	 * its earlier range and count. They are volatile so that reads from other threads see the
	 * latest values.
	 */
	private volatile long dataStartTime = 0;
	
	private volatile long dataEndTime = 0;
	
	private volatile int numVisits = 0;
	
	private final boolean fileReferenceCompression;
	
	protected volatile SessionFileWriter.WriterState writerState = SessionFileWriter.WriterState.UNITIALIZED;
	
	/**
	 * Makes initialize idempotent and lets checkWritingAllowed reject writes that come before it.
	 */
	private boolean initialized = false;
	
	/**
	 * Starts at construction time, so the first unforced flush waits a full interval after the
	 * writer is created.
	 */
	private long lastFlushTime = System.currentTimeMillis();
	
	private final Set<VisitStorageListener> visitStorageListeners;
	
	/**
	 * Visits written since the last flush. It is a plain set because only the synchronized methods
	 * writeVisit and makeFinishedDataAvailable touch it.
	 */
	private final Set<VisitInterface> storedVisits;

	{
		uncachedPoolWriters = new ArrayList<PoolFileWriter<?, ?>>(3);
		deferredPoolWriters = Collections.synchronizedList(new ArrayList<PoolFileWriter<?, ?>>());
		// Synchronized because register and unregister are not synchronized methods and can run
		// while a flush is notifying listeners.
		visitStorageListeners = Collections.synchronizedSet(new HashSet<VisitStorageListener>(1));
		storedVisits = new HashSet<VisitInterface>();
	}
	
	/**
	 * Creates a new instance of this class.<br>
	 * The directory is set but not created.
	 * 
	 * @param sessionInfo {@link VisitSessionInfo} of the session to be written.
	 * @param directory {@link File} for the directory.
	 * @param storedSessionManager the {@link StoredSessionManagerInterface} passed to the base writer.
	 * @throws IOException if an I/O error occurs.
	 */
	public DefaultVisitSessionFileWriter(VisitSessionInfo sessionInfo, File directory,
			StoredSessionManagerInterface storedSessionManager) throws IOException {
		super(storedSessionManager, sessionInfo);
		
		this.directory = directory;
		
		this.fileReferenceCompression = sessionInfo.getFileReferenceCompression();
		
		this.dataStartTime = sessionInfo.getDataStartTime();
		this.dataEndTime = sessionInfo.getDataEndTime();
		this.numVisits = sessionInfo.getNumVisits();
	}
	
	/**
	 * Runs only on the first call. It creates the emitter and the two headers, then one writer per
	 * pool. The deferred array is copied after the last pool is added, so the snapshot holds every
	 * deferred pool.
	 */
	public void initialize() throws IOException {
		if (initialized) {
			return;
		}
		
		this.emitter = new VisitSessionEmitter(this);
		visitPoolEntry = VisitPoolEntryFactory.getInstance().getFileEntryForWriting();
		
		// Both headers are set before the session pool writer is created; that writer's emitHeader
		// reads these two fields.
		this.sessionHeader = createSessionHeader();
		this.fileHeader = new FileHeader(Version.current, FileHeader.FileSignature.VisitSession_MetaSession);
		
		sessionPool = createSessionPoolWriter(directory, VisitSessionFileEntryFactory.getInstance(), noFlags, null);
		metaIndexPool = createUncachedPoolFileWriter(directory, VisitMetaIndexPoolEntryFactory.getInstance(), deferredFlushFlags, uncachedPoolWriters);
		stringPool = createPoolFileWriter(directory, StringPoolEntryFactory.getInstance(), deferredFlushAndOverflowFlags, deferredPoolWriters);
		blobPool = createUncachedPoolFileWriter(directory, BlobPoolEntryFactory.getInstance(), deferredFlushAndOverflowFlags, deferredPoolWriters);
		sessionReferencePool = createPoolFileWriter(directory, SesssionReferencePoolEntryFactory.getInstance(), deferredFlushAndOverflowFlags, deferredPoolWriters);
		clientLocationPool = createPoolFileWriter(directory, ClientLocationEntryFactory.getInstance(), deferredFlushAndOverflowFlags, deferredPoolWriters);
		metricGroupPool = createPoolFileWriter(directory, MetricGroupPoolEntryFactory.getInstance(), deferredFlushAndOverflowFlags, deferredPoolWriters);
		metricPool = createPoolFileWriter(directory, MetricPoolEntryFactory.getInstance(), deferredFlushAndOverflowFlags, deferredPoolWriters);
		measurePool = createPoolFileWriter(directory, MeasurePoolEntryFactory.getInstance(), deferredFlushAndOverflowFlags, deferredPoolWriters);
		businessTransactionPool = createUncachedPoolFileWriter(directory, BusinessTransactionDataPoolEntryFactory.getInstance(), deferredFlushAndOverflowFlags,
				deferredPoolWriters);
		transactionConfigPool = createPoolFileWriter(directory, TransactionConfigPoolEntryFactory.getInstance(), deferredFlushAndOverflowFlags, deferredPoolWriters);
		visitPool = createUncachedPoolFileWriter(directory, VisitPoolEntryFactory.getInstance(), deferredFlushAndOverflowFlags, deferredPoolWriters);
		
		deferredPoolWritersArray = deferredPoolWriters.toArray(new PoolFileWriter[deferredPoolWriters.size()]);
		
		// The emitter writes visits and their referenced strings, locations, metrics and so on
		// through these pools, so this call must follow their creation.
		emitter.setPools(visitPool, metaIndexPool, clientLocationPool, stringPool, sessionReferencePool, businessTransactionPool, blobPool, measurePool, metricPool,
				transactionConfigPool, metricGroupPool);
		
		writerState = SessionFileWriter.WriterState.INITIALIZED;
		initialized = true;
	}
	
	/**
	 * Checks only initialization; a closed writer still passes this check.
	 */
	private void checkWritingAllowed() {
		if (!initialized) {
			throw new IllegalStateException("VisitSessionFileWriter is not initialized");
		}
	}
	
	@Override
	public void registerVisitStorageListener(VisitStorageListener visitStorageListener) {
		Preconditions.checkNotNull(visitStorageListener);
		visitStorageListeners.add(visitStorageListener);
	}
	
	@Override
	public void unregisterVisitStorageListener(VisitStorageListener visitStorageListener) {
		Preconditions.checkNotNull(visitStorageListener);
		visitStorageListeners.remove(visitStorageListener);
	}
	
	/**
	 * Closing errors are logged instead of thrown, so the caller of abort never sees an exception
	 * from here.
	 */
	@Override
	public synchronized void abort() {
		try {
			close();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while aborting writing", e);
		}
	}
	
	/**
	 * Calls initialize (a no-op if it already ran), marks the metadata as in progress with the
	 * current time as begin timestamp, and writes it as the first entry of the session pool.
	 */
	@Override
	public synchronized VisitSessionInfo startSession() throws IOException {
		initialize();
		registerProcessingSession();
		
		VisitSessionInfo info = getMetaData();
		info.setState(SessionMetaDataInterface.State.inprogress);
		info.setBeginTimestamp(System.currentTimeMillis());
		
		emitSessionInfo(info);
		
		writerState = SessionFileWriter.WriterState.SESSION_STARTED;
		
		return info;
	}
	
	/**
	 * Marks the metadata finished and hands it to finishSession. Any failure, checked or not, is
	 * rethrown as an IOException.
	 */
	@Override
	public synchronized VisitSessionInfo endSession() throws IOException {
		checkWritingAllowed();
		try {
			VisitSessionInfo info = getMetaData();
			info.setState(SessionMetaDataInterface.State.finished);
			
			finishSession(info);
			writerState = SessionFileWriter.WriterState.SESSION_FINISHED;
			return info;
		} catch (Exception e) {
			throw new IOException("endSession failed", e);
		}
	}
	
	@Override
	public synchronized void updateMetadataInSessionManager() throws IOException {
		// Copies the volatile counters into the metadata before the base class stores it, so the
		// stored metadata reflects the latest visits.
		if (unsavedChangeCount > 0) {
			syncMetadataFields();
			super.updateSessionMetadata();
			unsavedChangeCount = 0;
		}
	}
	
	/**
	 * Runs when forced, or when visits changed and the interval has passed. For example, with the
	 * default of 10 s, three changed visits and a last flush 4 s ago, an unforced call does
	 * nothing. Deferred pools are flushed before the meta index pool. Stored visits are marked
	 * flushed only after both, and then listeners are told.
	 */
	@Override
	public synchronized void makeFinishedDataAvailable(final boolean force) throws IOException {
		if (force || needsFlush()) {
			flushPools(deferredPoolWritersArray);
			updateMetadataInSessionManager();
			for (PoolFileWriter<?, ?> writer : uncachedPoolWriters) {
				writer.flush();
			}
			if (!storedVisits.isEmpty()) {
				// Listeners get a copy, so clearing storedVisits below does not empty the set they
				// received.
				final Set<VisitInterface> flushedVisits = new HashSet<VisitInterface>(storedVisits);
				for (VisitInterface visit : flushedVisits) {
					visit.getProcessingContext(SessionStorageVisitContext.class).getStoragePosition().setIsFlushed();
				}
				// Iterates over a copy so a listener can register or unregister during its
				// callback.
				for (VisitStorageListener visitStorageListener : new ArrayList<VisitStorageListener>(visitStorageListeners)) {
					visitStorageListener.onVisitsStored(flushedVisits);
				}
				storedVisits.clear();				
			}
			lastFlushTime = System.currentTimeMillis();
			visitsSinceFlush = 0;
		}
	}
	
	private boolean needsFlush() {
		return visitsSinceFlush > 0 && isFlushIntervalElapsed();
	}
	
	/**
	 * Example: a last flush 12,000 ms ago against 10 s gives 12,000 >= 10,000, so the interval has
	 * elapsed.
	 */
	private boolean isFlushIntervalElapsed() {
		return System.currentTimeMillis() - lastFlushTime >= TimeUnit.SECONDS.toMillis(MIN_FLUSH_INTERVAL_S.getValue());
	}
	
	@Override
	protected void closeInternal() throws IOException {
		// The end timestamp is filled in even when the writer is already closed or was never
		// initialized.
		if (this.getMetaData().getEndTimestamp() <= 0) {
			this.getMetaData().setEndTimestamp(System.currentTimeMillis());
		}
		
		if (writerState == SessionFileWriter.WriterState.CLOSED) {
			return;
		}
		if (writerState == SessionFileWriter.WriterState.UNITIALIZED) {
			return;
		}
		
		// The state becomes CLOSED even if endSession throws, so a later close returns early
		// instead of ending the session again.
		try {
			endSession();
		} finally {
			writerState = SessionFileWriter.WriterState.CLOSED;
		}
	}
	
	/**
	 * Emits the visit through the emitter and records its position in the visit pool on the
	 * visit's storage context, which updateVisit later relies on. It also counts the visit for
	 * metadata, flushing and numVisits.
	 */
	@Override
	public synchronized Integer writeVisit(VisitInterface visit) throws IOException {
		checkWritingAllowed();
		
		SessionStorageVisitContext visitContext = visit.getProcessingContext(SessionStorageVisitContext.class);
		// Checked only when assertions are enabled; otherwise a second write of the same visit is
		// not detected here.
		assert !visitContext.hasAlreadyBeenStored() : "Visit already stored. class = " + visitContext.getStoragePosition().getClass().getName();
		
		Integer storedVisitPos = emitter.emitVisitInitital(visit);
		visitContext.setStoragePosition(new WriteVisitPosition(visit.getVisitID(), getMetaData().getSessionReference(), storedVisitPos, false));
		
		// Kept until the next flush, which marks its position flushed and reports it to listeners.
		storedVisits.add(visit);
		// bookkeeping
		unsavedChangeCount++;
		visitsSinceFlush++;
		numVisits++;
		
		updateVisitStats(visit);
		
		return storedVisitPos;
	}
	
	/**
	 * Rebuilds the visit entry and its meta index from the current visit state. Both are written
	 * over the stored position in the visit pool and meta index pool. numVisits is not incremented
	 * and the visit is not added to storedVisits again.
	 */
	@Override
	public synchronized void updateVisit(VisitInterface visit) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("VisitSessionWriter already closed while updating visits");
		}
		checkWritingAllowed();
		SessionStorageVisitContext visitContext = visit.getProcessingContext(SessionStorageVisitContext.class);
		assert visitContext.hasAlreadyBeenStored() : "Can't update a non-stored visit";
		
		VisitPosition storagePosition = visitContext.getStoragePosition();
		assert storagePosition.getStoredSessionReference().equals(getMetaData().getSessionReference()) : "Can't update visit in foreign session: this = "
				+ getMetaData().getSessionReference() + ", visit stored in " + storagePosition.getStoredSessionReference();
		VisitMetaIndex index = new VisitMetaIndex();
		VisitEntry entry = new VisitEntry();
		entry.initialize(visit, index);
		// Both fixups use the same stored position. Only the visit pool fixup gets the deferred
		// pools, presumably for entries the visit refers to.
		visitPool.performFixup(entry, storagePosition.getPositionInFile(), deferredPoolWritersArray, PoolFileEntryInterface.PoolFileEntryFixupType.Visit);
		metaIndexPool.performFixup(index, storagePosition.getPositionInFile(), null, PoolFileEntryInterface.PoolFileEntryFixupType.VisitIndex);
		
		// bookkeeping
		unsavedChangeCount++;
		visitsSinceFlush++;
		
		updateVisitStats(visit);
	}
	
	/**
	 * Widens the data time range and the visit id range. An unfinished visit pushes the end time
	 * to now. A min or max of -1 counts as unset: with both at -1, visit id 42 sets both to 42,
	 * and a later id 17 lowers the min to 17.
	 */
	private void updateVisitStats(VisitInterface visit) {
		dataStartTime = getMinDataStartTime(dataStartTime, visit.getStart());
		if (visit.isFinished()) {
			dataEndTime = getMaxDataEndTime(dataEndTime, visit.getEnd());
		} else {
			dataEndTime = getMaxDataEndTime(dataEndTime, System.currentTimeMillis());
		}
		long visitId = visit.getVisitID();
		if (getMetaData().getMaxVisitId() == -1 || visitId > getMetaData().getMaxVisitId()) {
			getMetaData().setMaxVisitId(visitId);
		}
		if (getMetaData().getMinVisitId() == -1 || visitId < getMetaData().getMinVisitId()) {
			getMetaData().setMinVisitId(visitId);
		}
	}
	
	private void syncMetadataFields() {
		getMetaData().setDataStartTime(dataStartTime);
		getMetaData().setDataEndTime(dataEndTime);
		getMetaData().setNumVisits(numVisits);
	}
	
	@Override
	public File getDirectory() {
		return directory;
	}
	
	@Override
	protected Logger getLogger() {
		return logger;
	}
	
	@Override
	protected FileSessionPrimitiveEmitterInterface getEmitters() {
		return emitter;
	}
	
	@Override
	protected boolean useFileReferenceCompression() {
		return fileReferenceCompression;
	}
	
	/**
	 * The header is refreshed from the session info before the info is emitted into the session
	 * pool.
	 */
	private void emitSessionInfo(VisitSessionInfo sessionInfo) throws SerializationException, IOException {
		sessionHeader.updateSessionInfo(sessionInfo, fileHeader);
		sessionPool.emit(sessionInfo);
	}
	
	/**
	 * Creates a new instance of a {@link PoolFileWriter} for the visit session info pool. The pool file starts with the
	 * file header and the visit session header, which are written by the overridden {@link PoolFileWriter#emitHeader()}.
	 * The header size is the file header size plus 16 bytes.
	 * <p>
	 * The returned {@link PoolFileWriter} is added to poolWriters.
	 * 
	 * @param sessionFolder {@link File} contains the directory of this file store.
	 * @param sessionInfoFactory {@link PoolFileEntryFactory}, can return the used {@link PoolFileEntryInterface} for it.
	 * @param requestedFlags {@link EnumSet} containing information about buffering operations of this pool.
	 * @param localPoolWriters collection the pool is added to as well, may be <code>null</code>.
	 * @return the resulting <code>PoolFileWriter</code> object.
	 * @throws IOException if creating the writer fails.
	 */
	private PoolFileWriter<VisitSessionInfo, Long> createSessionPoolWriter(File sessionFolder,
			final PoolFileEntryFactory<VisitSessionInfo, Long> sessionInfoFactory, final EnumSet<PoolFileWriter.WriterFlags> requestedFlags, Collection<PoolFileWriter<?, ?>> localPoolWriters)
			throws IOException {
		File file = new File(sessionFolder, sessionInfoFactory.defaultFileName());
		
		final PoolFileWriter<VisitSessionInfo, Long> pw = new PoolFileWriter<VisitSessionInfo, Long>(sessionInfoFactory, file, getEmitters(), requestedFlags,
				useFileReferenceCompression()) {
			
			// Space for the file header followed by 16 bytes for the visit session header.
			private final int headerSize = FileHeader.getSize() + 16;
			
			@Override
			@Deprecated
			protected java.util.Map<VisitSessionInfo, Long> createCache() {
				// An always-empty map, so session info entries are never cached and every emit
				// writes.
				return new EmptyMap<VisitSessionInfo, Long>();
			};
			
			@Override
			protected ByteBuffer emitHeader() throws IOException {
				// The buffer holds exactly headerSize bytes: the file header is written first,
				// then the session header.
				ByteBuffer headerBuffer = new DirectBufferDispenser().nextBuffer(headerSize);
				
				WriteableBuffer buffer = new WriteableBuffer();
				buffer.setBuffer(headerBuffer);
				
				DefaultVisitSessionFileWriter.this.fileHeader.writeHeader(new DataOutputWriteableBufferWrapper(buffer));
				VisitSessionHeaderEntry1.serializeHeader(DefaultVisitSessionFileWriter.this.sessionHeader, buffer);
				
				return headerBuffer;
			}
			
			@Override
			public int getHeaderSize() {
				return headerSize;
			}
		};
		
		if (localPoolWriters != null) {
			localPoolWriters.add(pw);
		}
		// Always registered with the base class's poolWriters, whether or not a local collection
		// was given.
		poolWriters.add(pw);
		return pw;
	}
	
	/**
	 * Builds a version 1.1 header with the session magic bytes. It is protected so a subclass can
	 * supply its own header.
	 */
	protected VisitSessionHeader1 createSessionHeader() {
		VisitSessionHeader1 sessionHeader = new VisitSessionHeader1();
		
		sessionHeader.magic = SessionConstants.MAGIC_BYTES;
		sessionHeader.sessionMajorVersion = 1;
		sessionHeader.sessionMinorVersion = 1;
		
		return sessionHeader;
	}
	
}
