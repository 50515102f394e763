/*
 * Writes visit-session data into pool files. Each emit call hands its object to the matching
 * PoolFileWriter and returns that pool's reference, after checkReference rejects a null reference
 * or a zero reference for a non-null object. setPools must run after construction and before any
 * emit, because the pools stay null until then. Session metadata is read from the writer on every
 * call, and it decides whether confidential strings are replaced before pooling. Operations for
 * path nodes, agents, classes, methods, attachments and the like throw
 * UnsupportedOperationException instead of writing anything.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableIntegerArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.LongArrayEmitter;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MethodRef;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolFileEntry1;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.server.serialization.ConfidentialStringReplacement;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class VisitSessionEmitter implements FileSessionPrimitiveEmitterInterface {
	/**
	 * Source of the session metadata. Both getSessionInfo and getSessionReference go through it on
	 * every call rather than through a cached copy, and the constructor rejects null.
	 */
	private final VisitSessionFileWriter<VisitSessionInfo> writer;

	/**
	 * The pool fields stay null until setPools runs, so an emit called before that fails with a
	 * NullPointerException when it reaches its pool.
	 */
	private PoolFileWriter<VisitEntry, Integer> visitEntryPool;
	private PoolFileWriter<VisitMetaIndex, Integer> visitMetaIndexPool;
	private PoolFileWriter<String, Long> stringPool;
	/**
	 * A pool separate from stringPool, with Short references; in this class only
	 * emitSessionReference writes to it.
	 */
	private PoolFileWriter<String, Short> shortStringPool;
	private PoolFileWriter<ClientLocationInterface, Integer> clientLocationPool;
	private PoolFileWriter<List<BusinessTransactionData>, Long> businessTransactionDataPool;
	private PoolFileWriter<byte[], Long> blobPool;
	private PoolFileWriter<MeasureReferenceInterface<?>, Long> measureReferencePool;
	private PoolFileWriter<TransactionConfigInstance, Long> transactionConfigPool;
	private PoolFileWriter<MetricReferenceInterface, Integer> metricReferencePool;
	/**
	 * Unlike the other pools it is protected, so subclasses can reach the metric group pool
	 * directly.
	 */
	protected PoolFileWriter<MetricGroupReference, Integer> metricGroupPool;
	/**
	 * Built in setPools with this emitter passed in, so it does not exist before the pools are
	 * wired and is rebuilt each time setPools is called.
	 */
	private LongArrayEmitter longArrayEmitter;
	
	public VisitSessionEmitter(VisitSessionFileWriter<VisitSessionInfo> writer) {
		this.writer = Objects.requireNonNull(writer);
	}
	
	/**
	 * Every argument must be non-null, or Objects.requireNonNull throws. Once the first null is
	 * hit, the fields after it keep their previous values.
	 */
	public void setPools(PoolFileWriter<VisitEntry, Integer> visitEntryPool, PoolFileWriter<VisitMetaIndex, Integer> visitMetaIndexPool,
			PoolFileWriter<ClientLocationInterface, Integer> clientLocationPool, PoolFileWriter<String, Long> stringPool,
			PoolFileWriter<String, Short> shortStringPool, PoolFileWriter<List<BusinessTransactionData>, Long> businessTxDataPool,
			PoolFileWriter<byte[], Long> blobPool, PoolFileWriter<MeasureReferenceInterface<?>, Long> measureReferencePool, 
			PoolFileWriter<MetricReferenceInterface, Integer> metricReferencePool, PoolFileWriter<TransactionConfigInstance, Long> transactionConfigPool, 
			PoolFileWriter<MetricGroupReference, Integer> metricGroupPool) {
		this.visitEntryPool = Objects.requireNonNull(visitEntryPool);
		this.visitMetaIndexPool = Objects.requireNonNull(visitMetaIndexPool);
		this.clientLocationPool = Objects.requireNonNull(clientLocationPool);
		this.stringPool = Objects.requireNonNull(stringPool);
		this.shortStringPool = Objects.requireNonNull(shortStringPool);
		this.businessTransactionDataPool = Objects.requireNonNull(businessTxDataPool);
		this.blobPool = Objects.requireNonNull(blobPool);
		this.measureReferencePool = Objects.requireNonNull(measureReferencePool);
		this.metricReferencePool = Objects.requireNonNull(metricReferencePool);
		this.transactionConfigPool = Objects.requireNonNull(transactionConfigPool);
		this.metricGroupPool = Objects.requireNonNull(metricGroupPool);
		this.longArrayEmitter = new LongArrayEmitter(this);
	}

	@Override
	public StoredSessionReference getSessionReference() {
		// Goes through the writer's current metadata on each call, so the reference follows
		// whatever session info the writer holds at that moment.
		return writer.getMetaData().getSessionReference();
	}
	
	@Override
	public VisitSessionInfo getSessionInfo() {
		return writer.getMetaData();
	}

	/**
	 * True when the session info marks strings of this type as confidential;
	 * emitConfidentialString then swaps the value for its replacement before it reaches the pool.
	 */
	private boolean shouldObfuscateString(ConfidentialStringType type) {
		return getSessionInfo().isConfidentialStringToObfuscate(type);
	}

	/**
	 * Validates a pool result. A null reference is always an error, and zero is allowed only for a
	 * null object. For example, emitString(null) returning 0 passes, emitString("a") returning 0
	 * throws, and any nonzero reference passes whatever the object.
	 */
	private final void checkReference(Number ref, Object obj) throws SerializationException {
		if (ref == null) {
			throw new SerializationException("Reference must not be null!");
		}
		if (ref.longValue() == 0L) {
			if (obj != null) {
				throw new SerializationException("A non null object [" + obj.getClass().getName() + "] must never result in a null reference!");
			}
		}
	}

	@Override
	public Integer emitVisitInitital(VisitInterface vi) throws IOException {
		VisitMetaIndex mi = new VisitMetaIndex();
		Integer pos = this.visitEntryPool.emit(new VisitEntry(vi, mi));
		mi.visitFileOffset = pos;
		this.visitMetaIndexPool.emit(mi);
		return pos;
	}

	@Override
	public Long emitVisitString(String s) throws IOException {
		return emitString(s);
	}

	@Override
	public Long emitConfidentialVisitString(String value, ConfidentialStringType type) throws IOException {
		return emitConfidentialString(value, type);
	}

	@Override
	public Integer emitVisitClientLocation(ClientLocationInterface cli) throws IOException {
		Integer retval = this.clientLocationPool.emit(cli);
		checkReference(retval, cli);
		return retval;
	}

	@Override
	public Short emitSessionReference(String reference) throws IOException {
		// Session reference strings get Short references from their own pool, a number space apart
		// from the Long references that emitString returns.
		Short val = this.shortStringPool.emit(reference);
		checkReference(val, reference);
		return val;
	}


	@Override
	public Long emitString(String string) throws IOException {
		Long val = this.stringPool.emit(string);
		checkReference(val, string);
		return val;
	}

	/**
	 * Writes the string straight into the caller's buffer instead of a pool, so it returns no
	 * reference and skips checkReference.
	 */
	public void emitStringInline(BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, String string) throws IOException {
		byte[] byteSeq = StringPoolFileEntry1.serialize(string);
		// The four extra bytes hold the int length written before the payload. A 10-byte
		// serialized form requests 14 bytes: the length 10, then the 10 bytes.
		WriteableBufferInterface buff = bufferDispenser.nextBuffer(byteSeq.length + 4);
		buff.putInt(byteSeq.length);
		buff.put(byteSeq);
	}

	@Override
	public Long emitBusinessTransactionData(List<BusinessTransactionData> btd) throws IOException {
		Long res = this.businessTransactionDataPool.emit(btd);
		checkReference(res, btd);
		return res;
	}

	@Override
	public Long emitBlob(byte[] blob) throws IOException {
		Long val = this.blobPool.emit(blob);
		checkReference(val, blob);
		return val;
	}

	@Override
	public Long emitConfidentialString(String string, ConfidentialStringType type) throws IOException {
		// The replacement happens before emitString, so for a flagged type the pool stores the
		// replaced value, and checkReference sees that value, not the original.
		if(shouldObfuscateString(type)) {
			string = ConfidentialStringReplacement.replace(string);
		}
		return emitString(string);
	}

	@Override
	public Long emitLongArray(HashableLongArray lArray) throws IOException {
		Long ref = this.longArrayEmitter.emit(lArray);
		// The check uses the wrapped long array, not the wrapper, so both a null wrapper and a
		// wrapper holding a null array may get a zero reference.
		checkReference(ref, lArray == null ? null : lArray.longArray());
		return ref;
	}

	@Override
	public <T> Long emitMeasure(T measure) throws IOException {
		// The generic argument is cast to MeasureReference, so any other type throws
		// ClassCastException before anything is written to the pool.
		Long ref = this.measureReferencePool.emit((MeasureReference) measure);
		checkReference(ref, measure);
		return ref;
	}

	@Override
	public <T> Integer emitMetric(T metric) throws IOException {
		// Cast to MetricReference; a different type throws ClassCastException before the pool is
		// touched.
		Integer ref = this.metricReferencePool.emit((MetricReference) metric);
		checkReference(ref, metric);
		return ref;
	}
	
	@Override
	public Long emitTransactionConfig(TransactionConfigInstance c) throws IOException {
		// Same pattern without a cast, because the parameter is already typed as
		// TransactionConfigInstance.
		Long ref = transactionConfigPool.emit(c);
		checkReference(ref, c);
		return ref;
	}

	@Override
	public <T> Integer emitMetricGroup(T metric) throws IOException {
		// Cast to MetricGroupReference; passing any other type fails with ClassCastException
		// before emitting.
		Integer ref = metricGroupPool.emit((MetricGroupReference) metric);
		checkReference(ref, metric);
		return ref;
	}

	//The following methods are not supported.
	@Override
	public Integer emitVisitReference(VisitPosition visitPosition) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitNodeString(String string) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitAttachmentString(String string) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitAttachmentDetailString(String string) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitConfidentialAttachmentDetailString(String string, ConfidentialStringType type) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitConfidentialAttachmentString(String string, ConfidentialStringType type) throws IOException {
		throw new UnsupportedOperationException();
	}

	public Long emitConfidentialSQLString(String string, ConfidentialStringType type) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitConfidentialAttachmentSQLString(String string, ConfidentialStringType... type) throws IOException {
		throw new UnsupportedOperationException();
	}

	public Long emitClass(MetaClass metaClass) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public MethodRef emitMethod(MetaMethod metaMethod) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitAgent(ServerAgentRecord server) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int convertApiBit(int apiBit, ApiStringMap apiStringMap, int maxBitPos) {
		throw new UnsupportedOperationException();
	}

	@Override
	public OpenBitSet convertApiBitSet(OpenBitSet bitSet, ApiStringMap apiStringMap, int maxBitPos) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public OpenBitSet convertApiBitSet(Map<String, Integer> indexApiMap) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitAgentArray(ServerAgentRecord[] agents) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitThreadArray(ThreadRecord[] threadRecord) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitIntegerArray(HashableIntegerArray iArray) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Integer emitMeasureOffset(Long value) throws IOException {
		throw new UnsupportedOperationException();
	}

	public Long emitUUID(UUID value) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitSlices(List<ResolvedSlice> slices) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Integer emitMethodRecord(MethodRecord methodRecord) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Integer emitApiDescriptor(APIDescriptor apiDescr) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Integer emitPathIdentifier(PathIdentifier visitedPathInformation) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitNode(ExecPathNodeInfo node) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Integer emitConnectionPoolData(ConnectionPoolData connStatistics) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void emitExecPathToCurrentFile(ExecPathInfo execPathInfo) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitExtendedPathMetaIndex(PathMetaIndexInfo1 metaIndex) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitNodeAttachments(ProcessibleExecPathNode procNode) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitNodeAttachmentDetails(AbstractNodeAttachment nodeAttachment) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long emitDcRumDimensionData(DimensionDataInterface dimensionData) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long emitInvolvedTiers(InvolvedTiers involvedTiers) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int emitTierKey(TierKey tierKey) throws IOException {
		throw new UnsupportedOperationException();
	}
}
