/*
 * Writes session primitives into the pools of a SessionFileWriter and returns the reference each
 * pool assigns, so serializers can store a small number in place of the object. Most emit methods
 * forward to one pool or emitter held by the writer, then pass the returned reference through
 * checkReference. The confidential variants first ask the session metadata whether the given
 * string type must be replaced. If so, they swap the string through the string or SQL replacement
 * helper before writing it through the matching plain emit method. Visits take a longer path: a
 * visit already stored in this session is not written again, each new visit's meta index is queued
 * on the writer, and the session's minimum and maximum visit IDs are widened.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableIntegerArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MethodRef;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolFileEntry1;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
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
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.serialization.ConfidentialSQLReplacement;
import com.dynatrace.diagnostics.server.serialization.ConfidentialStringReplacement;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds no state of its own. Every pool, the session metadata, the measure flag and the pending
 * visit indexes it touches live in the SessionFileWriter passed to the constructor.
 */
class FileSessionPrimitiveEmitter implements FileSessionPrimitiveEmitterInterface{
	
	private final SessionFileWriter sessionFileWriter;

	FileSessionPrimitiveEmitter(SessionFileWriter sessionFileWriter) {
		this.sessionFileWriter = sessionFileWriter;
	}

	/**
	 * Zero stands for the null reference in these pools, so a zero result is accepted only when
	 * the written object was null, and a null reference is always rejected. Taking Number lets one
	 * check serve Short, Integer and Long references. For example, a non-null String that yields 0
	 * throws, while null yielding 0 passes.
	 */
	private final void checkReference(Number reference, Object object) throws SerializationException {
		if(reference == null)
			throw new SerializationException("Reference must not be null!");
		if(reference.longValue() == 0 && object != null)
			throw new SerializationException("A non null object [" + object.getClass().getName() +"] must never result in a null reference!");
	}
	
	@Override
	public Long emitBlob(byte[] data) throws IOException {
		Long ref = sessionFileWriter.blobPool.emit(data);
		checkReference(ref, data);
		return ref;
	}
	
	@Override
	public final Long emitString(String string) throws IOException {
		Long ref = sessionFileWriter.stringPool.emit(string);
		checkReference(ref, string);
		return ref;
	}

	@Override
	public final Long emitNodeString(String nodeString) throws IOException {
		Long ref = sessionFileWriter.nodeStringPool.emit(nodeString);
		checkReference(ref, nodeString);
		return ref;
	}
	
	@Override
	public final Long emitVisitString(String visitString) throws IOException {
		return sessionFileWriter.visitStringPool.emit(visitString);
	}
	
	@Override
	public Long emitSlices(List<ResolvedSlice> slices) throws IOException {
		Long ref = sessionFileWriter.samplingPool.emit(slices);
		checkReference(ref, slices);
		return ref;
	}
	
	@Override
	public Integer emitMethodRecord(MethodRecord methodRecord)
			throws IOException {
		Integer ref = sessionFileWriter.methodRecordPool.emit(methodRecord);
		checkReference(ref, methodRecord);
		return ref;
	}
	
	@Override
	public Integer emitApiDescriptor(APIDescriptor methodRecord)
			throws IOException {
		Integer ref = sessionFileWriter.apiDescriptorPool.emit(methodRecord);
		checkReference(ref, methodRecord);
		return ref;
	}
	
	public Long emitUUID(UUID uuid) throws IOException{
		// A null UUID goes to the string pool as a null string, so checkReference lets it come
		// back as reference 0; otherwise the standard text form of the UUID is pooled like any
		// other string.
		return emitString(uuid==null ? null : uuid.toString());
	}
	
	public Long emitClass(MetaClass metaClass) throws IOException {
		Long ref = sessionFileWriter.classPool.emit(metaClass);
		checkReference(ref, metaClass);
		return ref;
	}
	
	@Override
	public MethodRef emitMethod(MetaMethod metaMethod) throws IOException {
		// The result is a MethodRef produced by the writer's method emitter rather than a numeric
		// pool reference, so checkReference does not apply.
		return sessionFileWriter.methodEmitter.emit(metaMethod);
	}

	@Override
	public Long emitAgent(ServerAgentRecord serverAgentRecord)
			throws IOException {
		Long ref = sessionFileWriter.agentPool.emit(serverAgentRecord);
		checkReference(ref, serverAgentRecord);
		return ref;
	}
	
	@Override
	public int convertApiBit(int bit, ApiStringMap stringMap, int maxApiID) {
		return sessionFileWriter.stringIndexWriter.convertBit(bit, stringMap, maxApiID);
	}
	
	@Override
	public OpenBitSet convertApiBitSet(OpenBitSet bitSet,
			ApiStringMap stringMap, int maxApiID) throws IOException {
		return sessionFileWriter.stringIndexWriter.convertBitSet(bitSet, stringMap, maxApiID);
	}

	@Override
	public Long emitLongArray(HashableLongArray array) throws IOException {
		Long ref = sessionFileWriter.longArrayEmitter.emit(array);
		// The check looks at the wrapped array rather than the wrapper, so reference 0 is accepted
		// when either the wrapper or its inner long array is null.
		checkReference(ref, array==null ? null : array.longArray());
		return ref;
	}

	@Override
	public Long emitAgentArray(ServerAgentRecord[] array) throws IOException {
		Long ref = sessionFileWriter.agentArrayEmitter.emit(array);
		checkReference(ref, array);
		return ref;
	}
	
	@Override
	public Long emitThreadArray(ThreadRecord[] array) throws IOException {
		Long ref = sessionFileWriter.threadArrayEmitter.emit(array);
		checkReference(ref, array);
		return ref;
	}

	@Override
	public Long emitIntegerArray(HashableIntegerArray array) throws IOException {
		Long ref = sessionFileWriter.integerArrayEmitter.emit(array);
		checkReference(ref, array==null ? null : array.intArray());
		return ref;
	}

	@Override
	public <T> Integer emitMetric(T metric) throws IOException {
		// The generic parameter is cast to MetricReference, so a caller passing any other type
		// gets a ClassCastException before anything is written. emitMetricGroup and emitMeasure
		// cast the same way.
		Integer ref = sessionFileWriter.metricPool.emit((MetricReference) metric);
		checkReference(ref, metric);
		return ref;
	}

	@Override
	public <T> Integer emitMetricGroup(T metricGroup) throws IOException {
		Integer ref = sessionFileWriter.metricGroupPool.emit((MetricGroupReference) metricGroup);
		checkReference(ref, metricGroup);
		return ref;
	}
	
	@Override
	public <T> Long emitMeasure(T measure) throws IOException {
		// The measure pool reports through the writer's measureExisted flag whether this measure
		// was already in the pool. The flag is read only after emit returns, so the emit has to
		// come first.
		Long ref = sessionFileWriter.measurePool.emit((MeasureReferenceInterface) measure, sessionFileWriter.measureExisted);
		checkReference(ref, measure);
		// Only a measure new to the pool is announced to the simple data cache of the session
		// entry being processed. Nothing is announced when no entry is being processed or when
		// that entry has no cache.
		if(sessionFileWriter.processingSessionCacheEntry!=null && !sessionFileWriter.measureExisted.get()){
			PurePathSessionSimpleDataCache cache = sessionFileWriter.processingSessionCacheEntry.getSimpleDataCache();
			if(cache!=null)
				cache.newMeasureEmitted((MeasureReferenceInterface) measure);
		}
		
		return ref;
	}

	@Override
	public Integer emitMeasureOffset(Long logicalOffsetOfMeasure)
			throws IOException {
		Integer ref = sessionFileWriter.measureOffsetPool.emit(logicalOffsetOfMeasure);
		checkReference(ref, logicalOffsetOfMeasure);
		return ref;
	}

	@Override
	public OpenBitSet convertApiBitSet(Map<String, Integer> apiNodesWithVisitcount)
			throws IOException {
		return sessionFileWriter.stringIndexWriter.convertBitSet(apiNodesWithVisitcount);
	}

	@Override
	public Long emitConfidentialString(String nodeString, ConfidentialStringType type) throws IOException {
		// Whether replacement happens depends only on the session metadata for this type. The
		// replaced or untouched string then takes the normal string pool path, including its
		// reference check.
		if(isConfidential(type))
			nodeString = ConfidentialStringReplacement.replace(nodeString);
		return emitString(nodeString);
	}
	
	private boolean isConfidential(ConfidentialStringType type){
		return sessionFileWriter.getMetaData().isConfidentialStringToObfuscate(type);
	}
	
	/**
	 * Returns true as soon as one type needs replacement. An empty argument list returns false, so
	 * the string is written unchanged.
	 */
	private boolean isAnyConfidential(ConfidentialStringType ...ts){
		for(int i=0; i<ts.length; i++)
			if(isConfidential(ts[i]))
				return true;
		return false;
	}
	
	/**
	 * Same flow as emitConfidentialString, but it uses the SQL replacement helper, so SQL text is
	 * replaced in its own way rather than as a plain string.
	 */
	public Long emitConfidentialSQLString(String data, ConfidentialStringType type) throws IOException {
		if(isConfidential(type))
			data = ConfidentialSQLReplacement.replace(data);
		return emitString(data);
	}

	/**
	 * Writes the string straight into the caller's buffer stream instead of a pool, so no
	 * reference is returned. The layout is a 4-byte length followed by the serialized bytes; a
	 * string that serializes to 5 bytes takes a 9-byte buffer.
	 */
	public void emitStringInline(BufferDispenserInterface<WriteableBufferInterface> bf, String string) throws IOException{
		byte[] b = StringPoolFileEntry1.serialize(string);
		WriteableBufferInterface wb = bf.nextBuffer(4+b.length);
		wb.putInt(b.length);
		wb.put(b);
		
	}


	@Override
	public Long emitBusinessTransactionData(
			List<BusinessTransactionData> businessTransactionData) throws IOException {
		Long ref = sessionFileWriter.businessTransactionDataPool.emit(businessTransactionData);
		checkReference(ref, businessTransactionData);
		return ref;
	}



	@Override
	public Integer emitVisitInitital(VisitInterface visit) throws IOException {
		// A positive position means this visit was already written for this session's reference.
		// That position is returned, so a visit is stored at most once per session.
		int existingPosition = visit.getSessionStoragePosition(sessionFileWriter.sessionReference);
		if(existingPosition > 0)
			return existingPosition;
		
		// When a session is stored, a visit still running is written as a copy closed at the
		// current time and flagged incomplete. The live visit object itself is not changed.
		if(sessionFileWriter.sessionOrigin == PurePathSessionInfo.SessionOrigin.store){
			if(!visit.isFinished()) {
				visit = visit.clone();
				visit.setEnd(System.currentTimeMillis());
				visit.setIncomplete(true);
			}
		}
			
			
		VisitMetaIndex visitMetaIndex = new VisitMetaIndex();
		VisitEntry vre = new VisitEntry(visit, visitMetaIndex);
		
		
		// Visit-related business transactions are handled only for continuous recording sessions;
		// every other origin switches that handling off before the entry is written.
		if(sessionFileWriter.getSessionOrigin() != PurePathSessionInfo.SessionOrigin.continuous_recording){
			vre.setHandleVisitRelatedBts(false);
		}
		
		Integer ref = sessionFileWriter.visitsPool.emit(vre);
		// The meta index learns its file offset only after the pool has written the entry, so it
		// must be filled in here, before it is queued.
		visitMetaIndex.visitFileOffset = ref;
		//Set session position
		visit.registerAsStoredButUnfinishedVisit(sessionFileWriter.sessionReference, ref);

		long visitId = visit.getVisitID();
		
		 // -1 marks an unset bound. Starting from -1 for both, a visit with ID 42 sets min and max
		 // to 42; a later visit 17 lowers min to 17 and leaves max at 42.
		 if(sessionFileWriter.getMetaData().getMaxVisitID()==-1 || visitId>sessionFileWriter.getMetaData().getMaxVisitID())
         	sessionFileWriter.getMetaData().setMaxVisitID(visitId);
		  
		if(sessionFileWriter.getMetaData().getMinVisitID()==-1 || visitId<sessionFileWriter.getMetaData().getMinVisitID())
         	sessionFileWriter.getMetaData().setMinVisitID(visitId);
		
		// The index is queued on the writer rather than written here, so the writer can deal with
		// it later alongside the other pending visit indexes.
		sessionFileWriter.pendingVisitMetaIndexes.add(visitMetaIndex);
		return ref;
	}

	@Override
	public Integer emitVisitReference(VisitPosition vp) throws IOException {
		Integer ref = sessionFileWriter.visitReferencePool.emit(vp);
		checkReference(ref, vp);
		return ref;
	}

	@Override
	public Integer emitVisitClientLocation(
			ClientLocationInterface clientLocation) throws IOException {
		Integer ref = sessionFileWriter.clientLocationPool.emit(clientLocation);
		checkReference(ref, clientLocation);
		return ref;
	}

	@Override
	public Long emitNode(ExecPathNodeInfo firstSyncNode) throws IOException {
		Long ref = sessionFileWriter.nodePool.emit(firstSyncNode);
		checkReference(ref, firstSyncNode);
		return ref;
	}

	@Override
	public Long emitTransactionConfig(TransactionConfigInstance instance)
			throws IOException {
		Long ref = sessionFileWriter.transactionConfigPool.emit(instance);
		checkReference(ref, instance);
		return ref;
	}

	@Override
	public Integer emitConnectionPoolData(
			ConnectionPoolData connectionPoolData) throws IOException {
		Integer ref = sessionFileWriter.dbConnectionPool.emit(connectionPoolData);
		checkReference(ref, connectionPoolData);
		return ref;
	}

	@Override
	public Short emitSessionReference(String sessionReference) throws IOException {
		Short ref = sessionFileWriter.sessionReferencePool.emit(sessionReference);
		checkReference(ref, sessionReference);
		return ref;
	}

	@Override
	public void emitExecPathToCurrentFile(ExecPathInfo execPath) throws IOException {
		// Serializes the whole path into the writer's current file through its buffer manager,
		// handing over the writer's primitive emitters so nested values are pooled too. No
		// reference is returned.
		sessionFileWriter.pathEntry.serialize(execPath, sessionFileWriter.writeableBufferManager, sessionFileWriter.primEmitters);
	}

	@Override
	public Long emitExtendedPathMetaIndex(PathMetaIndexInfo1 extendedInfo) throws IOException {
		return sessionFileWriter.extendedPathIndexPool.emit(extendedInfo);
	}

	@Override
	public Integer emitPathIdentifier(PathIdentifier pid) throws IOException {
		return sessionFileWriter.pathIdentifierPool.emit(pid);
	}

	@Override
	public Long emitNodeAttachments(ProcessibleExecPathNode node)
			throws IOException {
		// A node without attachments writes nothing and returns 0, the null reference.
		int count = node.getNodeAttachmentCount();
		if(count<=0)
			return 0L;
		// A single entry object owned by the writer is reused for every call, so its count and
		// root must be set just before emit, and it is that shared entry that checkReference
		// inspects.
		sessionFileWriter.nodeAttachmentsEntry.count = count;
		sessionFileWriter.nodeAttachmentsEntry.attachmentRoot = node.getNodeAttachments();
		Long ref = sessionFileWriter.nodeAttachmentPool.emit(sessionFileWriter.nodeAttachmentsEntry);
		checkReference(ref, sessionFileWriter.nodeAttachmentsEntry);
		return ref;
	}
	
	@Override
	public Long emitNodeAttachmentDetails(AbstractNodeAttachment details)
			throws IOException {
		Long ref = sessionFileWriter.nodeAttachmentDetailsPool.emit(details);
		checkReference(ref, details);
		return ref;
	}

	@Override
	public PurePathSessionInfo getSessionInfo() {
		return sessionFileWriter.getMetaData();
	}

	@Override
	public Long emitAttachmentString(String string) throws IOException {
		Long ref = sessionFileWriter.attachmentStringPool.emit(string);
		checkReference(ref, string);
		return ref;
	}

	@Override
	public Long emitAttachmentDetailString(String string) throws IOException {
		Long ref = sessionFileWriter.attachmentDetailStringPool.emit(string);
		checkReference(ref, string);
		return ref;
	}

	@Override
	public Long emitConfidentialAttachmentDetailString(String string,
			ConfidentialStringType type) throws IOException {
		if(isConfidential(type))
			string = ConfidentialStringReplacement.replace(string);
		return emitAttachmentDetailString(string);
	}

	@Override
	public Long emitConfidentialAttachmentString(String string,
			ConfidentialStringType type) throws IOException {
		if(isConfidential(type))
			string = ConfidentialStringReplacement.replace(string);
		return emitAttachmentString(string);
	}

	@Override
	public Long emitConfidentialAttachmentSQLString(String string,
			ConfidentialStringType... types) throws IOException {
		// SQL replacement happens if any of the given types requires it, using the SQL helper; the
		// result goes to the attachment string pool.
		if(isAnyConfidential(types))
			string = ConfidentialSQLReplacement.replace(string);
		return emitAttachmentString(string);
	}

	@Override
	public Long emitConfidentialVisitString(String string, ConfidentialStringType type)throws IOException {
		if(isConfidential(type))
			string = ConfidentialStringReplacement.replace(string);
		return emitVisitString(string);
	}

	@Override
	public Long emitDcRumDimensionData(DimensionDataInterface dimensionData)
			throws IOException {
		Long ref = sessionFileWriter.dcrumDataPool.emit(dimensionData);
		checkReference(ref, dimensionData);
		return ref;
	}



	@Override
	public StoredSessionReference getSessionReference() {
		return sessionFileWriter.getSessionReference();
	}

	@Override
	public long emitInvolvedTiers(InvolvedTiers element) throws IOException {
		return sessionFileWriter.involvedTiersPool.emit(element);
	}

	@Override
	public int emitTierKey(TierKey element) throws IOException {
		return sessionFileWriter.tierKeyPool.emit(element);
	}

}
