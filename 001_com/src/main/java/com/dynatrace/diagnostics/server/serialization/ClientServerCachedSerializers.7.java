package com.dynatrace.diagnostics.server.serialization;
import com.dynatrace.diagnostics.core.analytics.CallerCalleeRecord;
import com.dynatrace.diagnostics.core.analytics.EJBRecord;
import com.dynatrace.diagnostics.core.analytics.ExceptionRecord;
import com.dynatrace.diagnostics.core.analytics.JNDIRecord;
import com.dynatrace.diagnostics.core.analytics.LoggingRecord;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.core.analytics.SuspensionRecord;
import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.DLINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MemoryUsageAttachment;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.serialization.abstracts.ClientServerBaseRecordBasedSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.BtValueNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CTGRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CTGResponseNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CicsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ImsTransactionExecutionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ImsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * 
 * The purpose of a ClientServerCachedSerializers object is to hold all the serializers that can be used by a single client, i.e.
 * that client's ClientServerEmitter and ClientServerResolver should be constructed to use this.
 * Methods of generics-free objects constructed using this object must only be used by that client's resolver
 * and emitter, i.e. not used in combination with other clients.
 */
public class ClientServerCachedSerializers<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
		CommonCachedSerializers<EmitterType, ResolverType> implements ClientServerEmitterInterface, ClientServerResolverInterface {

	/**
	 * One cached serializer per attachment type. Null means the type has not been used yet through
	 * this object. Emit and resolve for the same type share one field, so reading and writing that
	 * type always use the same serializer instance and version.
	 */
	private DefaultSerializerInterface<ConnectionPoolNodeAttachment, EmitterType, ResolverType> connectionPoolAttachmentSerializer;
	private DefaultSerializerInterface<CicsTransactionNodeAttachment, EmitterType, ResolverType> cicsTransactionAttachmentSerializer;
	private DefaultSerializerInterface<ImsTransactionNodeAttachment, EmitterType, ResolverType> imsTransactionAttachmentSerializer;
	private DefaultSerializerInterface<ImsTransactionExecutionNodeAttachment, EmitterType, ResolverType> imsTransactionExecutionAttachmentSerializer;
	private DefaultSerializerInterface<DLINodeAttachment, EmitterType, ResolverType> dliNodeAttachmentSerializer;
	private DefaultSerializerInterface<MemoryUsageAttachment, EmitterType, ResolverType> memoryUsageAttachmentSerializer;
	private DefaultSerializerInterface<CustomExternalCallNodeAttachment, EmitterType, ResolverType> customExternalCallAttachmentSerializer;
	private DefaultSerializerInterface<ClientSideWebrequestNodeAttachment, EmitterType, ResolverType> clientSideWebrequestAttachmentSerializer;
	private DefaultSerializerInterface<BtValueNodeAttachment, EmitterType, ResolverType> btValueAttachmentSerializer;
	private DefaultSerializerInterface<CTGRequestNodeAttachment, EmitterType, ResolverType> ctgRequestAttachmentSerializer;
	private DefaultSerializerInterface<CTGResponseNodeAttachment, EmitterType, ResolverType> ctgResponseAttachmentSerializer;
	private DefaultSerializerInterface<ConnectionPoolStatNodeAttachment, EmitterType, ResolverType> connectionPoolStatAttachmentSerializer;
	private DefaultSerializerInterface<DBConnectionAggregateNodeAttachment, EmitterType, ResolverType> dbConnectionAggregateAttachmentSerializer;
	private DefaultSerializerInterface<DBStatementAggregateNodeAttachment, EmitterType, ResolverType> dbStatementAggregateAttachmentSerializer;
	private DefaultSerializerInterface<ExceptionAggregateNodeAttachment, EmitterType, ResolverType> exceptionAggregateAttachmentSerializer;

	/**
	 * CTG response is the only CTG type with a resolve method in this class. CTG request is
	 * emit-only.
	 */
	@Override
	public CTGResponseNodeAttachment resolveCTGResponseNodeAttachment(DataInputInterface dii) throws IOException {
		// Serializers are created lazily, the first time their type is needed. Whichever method
		// runs first for a type, emit or resolve, asks the factory with the currentVersion of that
		// moment. The result is then kept for the life of this object, so a later change to
		// currentVersion does not affect a serializer that already exists.
		if (ctgResponseAttachmentSerializer == null) {
			// The check and the assignment are not synchronized. The class comment limits use to
			// one client's emitter and resolver; two first calls racing could each create a
			// serializer, and the last assignment wins.
			ctgResponseAttachmentSerializer = factory.<CTGResponseNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CTGResponseNodeAttachment.class, currentVersion);
		}
		// Deserialization gets this object's resolver, not a fresh one. Nested values inside the
		// attachment are therefore read back through the same client's cached serializers.
		return ctgResponseAttachmentSerializer.deserialize(dii, resolver);
	}

	/**
	 * Connection pool, CICS, IMS, IMS execution, DLI, memory usage, custom external call, CTG
	 * request and license result have only an emit method here. Their fields are never filled by a
	 * resolve call in this class.
	 */
	@Override
	public void emitConnectionPoolNodeAttachment(DataOutputInterface doi, ConnectionPoolNodeAttachment attachment) throws IOException {
		if (connectionPoolAttachmentSerializer == null) {
			connectionPoolAttachmentSerializer = factory.<ConnectionPoolNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					ConnectionPoolNodeAttachment.class, currentVersion);
		}
		// Serialization gets this object's emitter, so nested values go through the same client's
		// cached serializers. An IOException from serialize leaves the cached serializer in place;
		// only this write fails.
		connectionPoolAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitCicsTransactionNodeAttachment(DataOutputInterface doi, CicsTransactionNodeAttachment attachment) throws IOException {
		if (cicsTransactionAttachmentSerializer == null) {
			cicsTransactionAttachmentSerializer = factory.<CicsTransactionNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CicsTransactionNodeAttachment.class, currentVersion);
		}
		cicsTransactionAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitImsTransactionNodeAttachment(DataOutputInterface doi, ImsTransactionNodeAttachment attachment) throws IOException {
		if (imsTransactionAttachmentSerializer == null) {
			imsTransactionAttachmentSerializer = factory.<ImsTransactionNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					ImsTransactionNodeAttachment.class, currentVersion);
		}
		imsTransactionAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitImsTransactionExecutionNodeAttachment(DataOutputInterface doi, ImsTransactionExecutionNodeAttachment attachment)
			throws IOException {
		if (imsTransactionExecutionAttachmentSerializer == null) {
			imsTransactionExecutionAttachmentSerializer = factory
					.<ImsTransactionExecutionNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ImsTransactionExecutionNodeAttachment.class, currentVersion);
		}
		imsTransactionExecutionAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitDLINodeAttachment(DataOutputInterface doi, DLINodeAttachment attachment) throws IOException {
		if (dliNodeAttachmentSerializer == null) {
			dliNodeAttachmentSerializer = factory.<DLINodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					DLINodeAttachment.class, currentVersion);
		}
		dliNodeAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitMemoryUsageAttachment(DataOutputInterface doi, MemoryUsageAttachment attachment) throws IOException {
		if (memoryUsageAttachmentSerializer == null) {
			memoryUsageAttachmentSerializer = factory.<MemoryUsageAttachment, EmitterType, ResolverType> getDefaultSerializer(
					MemoryUsageAttachment.class, currentVersion);
		}
		memoryUsageAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	/**
	 * The method name says "generic communication", but the type written is
	 * CustomExternalCallNodeAttachment, through customExternalCallAttachmentSerializer.
	 */
	@Override
	public void emitGenericCommunicationAttachment(DataOutputInterface doi, CustomExternalCallNodeAttachment attachment) throws IOException {
		if (customExternalCallAttachmentSerializer == null) {
			customExternalCallAttachmentSerializer = factory.<CustomExternalCallNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CustomExternalCallNodeAttachment.class, currentVersion);
		}
		customExternalCallAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitCTGRequestNodeAttachment(DataOutputInterface doi, CTGRequestNodeAttachment attachment) throws IOException {
		if (ctgRequestAttachmentSerializer == null) {
			ctgRequestAttachmentSerializer = factory.<CTGRequestNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CTGRequestNodeAttachment.class, currentVersion);
		}
		ctgRequestAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitCTGResponseNodeAttachment(DataOutputInterface doi, CTGResponseNodeAttachment attachment) throws IOException {
		// This uses the same field as resolveCTGResponseNodeAttachment. If that method ran first,
		// no new serializer is created here.
		if (ctgResponseAttachmentSerializer == null) {
			ctgResponseAttachmentSerializer = factory.<CTGResponseNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CTGResponseNodeAttachment.class, currentVersion);
		}
		ctgResponseAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	/**
	 * Client-side web request attachments can be both resolved and emitted. Both directions share
	 * clientSideWebrequestAttachmentSerializer.
	 */
	@Override
	public ClientSideWebrequestNodeAttachment resolveClientSideWebrequestNodeAttachment(DataInputInterface dii) throws IOException {
		if (clientSideWebrequestAttachmentSerializer == null) {
			clientSideWebrequestAttachmentSerializer = factory
					.<ClientSideWebrequestNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ClientSideWebrequestNodeAttachment.class, currentVersion);
		}
		return clientSideWebrequestAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitClientSideWebrequestNodeAttachment(DataOutputInterface doi, ClientSideWebrequestNodeAttachment attachment)
			throws IOException {
		if (clientSideWebrequestAttachmentSerializer == null) {
			clientSideWebrequestAttachmentSerializer = factory
					.<ClientSideWebrequestNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ClientSideWebrequestNodeAttachment.class, currentVersion);
		}
		clientSideWebrequestAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public BtValueNodeAttachment resolveBtValueNodeAttachment(DataInputInterface dii) throws IOException {
		if (btValueAttachmentSerializer == null) {
			btValueAttachmentSerializer = factory.<BtValueNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					BtValueNodeAttachment.class, currentVersion);
		}
		return btValueAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitBtValueNodeAttachment(DataOutputInterface doi, BtValueNodeAttachment attachment) throws IOException {
		if (btValueAttachmentSerializer == null) {
			btValueAttachmentSerializer = factory.<BtValueNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					BtValueNodeAttachment.class, currentVersion);
		}
		btValueAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	/**
	 * The three aggregate attachment types and the connection pool statistics attachment each have
	 * a resolve and an emit method. The two methods for each type share one cached field, as the
	 * other pairs do.
	 */
	@Override
	public DBConnectionAggregateNodeAttachment resolveDBConnectionAggregateNodeAttachment(DataInputInterface dii) throws IOException {
		if (dbConnectionAggregateAttachmentSerializer == null) {
			dbConnectionAggregateAttachmentSerializer = factory
					.<DBConnectionAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							DBConnectionAggregateNodeAttachment.class, currentVersion);
		}
		return dbConnectionAggregateAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public ConnectionPoolStatNodeAttachment resolveConnectionPoolStatNodeAttachment(DataInputInterface dii) throws IOException {
		if (connectionPoolStatAttachmentSerializer == null) {
			connectionPoolStatAttachmentSerializer = factory
					.<ConnectionPoolStatNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ConnectionPoolStatNodeAttachment.class, currentVersion);
		}
		return connectionPoolStatAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public DBStatementAggregateNodeAttachment resolveDBStatementAggregateNodeAttachment(DataInputInterface dii) throws IOException {
		if (dbStatementAggregateAttachmentSerializer == null) {
			dbStatementAggregateAttachmentSerializer = factory
					.<DBStatementAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							DBStatementAggregateNodeAttachment.class, currentVersion);
		}
		return dbStatementAggregateAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitDBConnectionAggregateNodeAttachment(DataOutputInterface doi, DBConnectionAggregateNodeAttachment attachment)
			throws IOException {
		if (dbConnectionAggregateAttachmentSerializer == null) {
			dbConnectionAggregateAttachmentSerializer = factory
					.<DBConnectionAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							DBConnectionAggregateNodeAttachment.class, currentVersion);
		}
		dbConnectionAggregateAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitConnectionPoolStatNodeAttachment(DataOutputInterface doi, ConnectionPoolStatNodeAttachment attachment) throws IOException {
		if (connectionPoolStatAttachmentSerializer == null) {
			connectionPoolStatAttachmentSerializer = factory
					.<ConnectionPoolStatNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ConnectionPoolStatNodeAttachment.class, currentVersion);
		}
		connectionPoolStatAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitDBStatementAggregateNodeAttachment(DataOutputInterface doi, DBStatementAggregateNodeAttachment attachment)
			throws IOException {
		if (dbStatementAggregateAttachmentSerializer == null) {
			dbStatementAggregateAttachmentSerializer = factory
					.<DBStatementAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							DBStatementAggregateNodeAttachment.class, currentVersion);
		}
		dbStatementAggregateAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public ExceptionAggregateNodeAttachment resolveExceptionAggregateNodeAttachment(DataInputInterface dii) throws IOException {
		if (exceptionAggregateAttachmentSerializer == null) {
			exceptionAggregateAttachmentSerializer = factory
					.<ExceptionAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ExceptionAggregateNodeAttachment.class, currentVersion);
		}
		return exceptionAggregateAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitExceptionAggregateNodeAttachment(DataOutputInterface doi, ExceptionAggregateNodeAttachment attachment)
			throws IOException {
		if (exceptionAggregateAttachmentSerializer == null) {
			exceptionAggregateAttachmentSerializer = factory
					.<ExceptionAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ExceptionAggregateNodeAttachment.class, currentVersion);
		}
		exceptionAggregateAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	/**
	 * Records use a different serializer family from the node attachments. The serializer comes
	 * from getBaseRecordBasedSerializer, and its deserialize also takes a MemoryManagerInterface.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<SuspensionRecord, EmitterType, ResolverType> suspensionRecordSerializer;

	@Override
	public void emitSuspensionRecord(DataOutputInterface doi, SuspensionRecord record) throws IOException {
		// Same lazy rule as the attachments: created on first use with the currentVersion of that
		// moment, then shared with resolveSuspensionRecord.
		if (suspensionRecordSerializer == null) {
			suspensionRecordSerializer = factory.<SuspensionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					SuspensionRecord.class, currentVersion);
		}

		suspensionRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public SuspensionRecord resolveSuspensionRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (suspensionRecordSerializer == null) {
			suspensionRecordSerializer = factory.<SuspensionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					SuspensionRecord.class, currentVersion);
		}

		// The caller's memoryManager is passed straight to the serializer. This class keeps no
		// reference to it between calls.
		return suspensionRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	/**
	 * Runtime suspension attachments are a default-serializer type, separate from the record-based
	 * SuspensionRecord serializer above, even though the names are alike.
	 */
	private DefaultSerializerInterface<RuntimeSuspensionNodeAttachment, EmitterType, ResolverType> runtimeSuspensionAttachmentSerializer;

	@Override
	public void emitRuntimeSuspensionAttachment(DataOutputInterface doi, RuntimeSuspensionNodeAttachment attachment) throws IOException {
		if (runtimeSuspensionAttachmentSerializer == null) {
			runtimeSuspensionAttachmentSerializer = factory
					.<RuntimeSuspensionNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							RuntimeSuspensionNodeAttachment.class, currentVersion);
		}

		runtimeSuspensionAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public RuntimeSuspensionNodeAttachment resolveRuntimeSuspensionAttachment(DataInputInterface dii) throws IOException {
		if (runtimeSuspensionAttachmentSerializer == null) {
			runtimeSuspensionAttachmentSerializer = factory
					.<RuntimeSuspensionNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							RuntimeSuspensionNodeAttachment.class, currentVersion);
		}

		return runtimeSuspensionAttachmentSerializer.deserialize(dii, resolver);
	}

	/**
	 * Compilation time attachments follow the same pattern: one lazily created default serializer,
	 * shared by emit and resolve.
	 */
	private DefaultSerializerInterface<CompilationTimeNodeAttachment, EmitterType, ResolverType> compilationTimeAttachmentSerializer;

	@Override
	public void emitCompilationTimeAttachment(DataOutputInterface doi, CompilationTimeNodeAttachment attachment) throws IOException {
		if (compilationTimeAttachmentSerializer == null) {
			compilationTimeAttachmentSerializer = factory.<CompilationTimeNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CompilationTimeNodeAttachment.class, currentVersion);
		}

		compilationTimeAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public CompilationTimeNodeAttachment resolveCompilationTimeAttachment(DataInputInterface dii) throws IOException {
		if (compilationTimeAttachmentSerializer == null) {
			compilationTimeAttachmentSerializer = factory.<CompilationTimeNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CompilationTimeNodeAttachment.class, currentVersion);
		}

		return compilationTimeAttachmentSerializer.deserialize(dii, resolver);
	}

	// Record serializers for the remaining record types follow.

	private ClientServerBaseRecordBasedSerializerInterface<JNDIRecord, EmitterType, ResolverType> jndiRecordSerializer;

	/**
	 * Every record type below has a pair of methods, an emit and a resolve. Both methods of a pair
	 * fill the same field on first use, with getBaseRecordBasedSerializer and currentVersion.
	 */
	@Override
	public void emitJNDIRecord(DataOutputInterface doi, JNDIRecord record) throws IOException {
		if (jndiRecordSerializer == null) {
			jndiRecordSerializer = factory.<JNDIRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(JNDIRecord.class,
					currentVersion);
		}

		jndiRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public JNDIRecord resolveJNDIRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (jndiRecordSerializer == null) {
			jndiRecordSerializer = factory.<JNDIRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(JNDIRecord.class,
					currentVersion);
		}

		// The resolver and memoryManager go to the record serializer. The record it returns is
		// whatever that serializer builds.
		return jndiRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	private ClientServerBaseRecordBasedSerializerInterface<LoggingRecord, EmitterType, ResolverType> loggingRecordSerializer;

	@Override
	public void emitLoggingRecord(DataOutputInterface doi, LoggingRecord record) throws IOException {
		if (loggingRecordSerializer == null) {
			loggingRecordSerializer = factory.<LoggingRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(LoggingRecord.class,
					currentVersion);
		}

		loggingRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public LoggingRecord resolveLoggingRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (loggingRecordSerializer == null) {
			loggingRecordSerializer = factory.<LoggingRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(LoggingRecord.class,
					currentVersion);
		}

		return loggingRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	private ClientServerBaseRecordBasedSerializerInterface<ExceptionRecord, EmitterType, ResolverType> exceptionRecordSerializer;

	@Override
	public void emitExceptionRecord(DataOutputInterface doi, ExceptionRecord record) throws IOException {
		if (exceptionRecordSerializer == null) {
			exceptionRecordSerializer = factory.<ExceptionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					ExceptionRecord.class, currentVersion);
		}

		exceptionRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public ExceptionRecord resolveExceptionRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (exceptionRecordSerializer == null) {
			exceptionRecordSerializer = factory.<ExceptionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					ExceptionRecord.class, currentVersion);
		}

		return exceptionRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	/**
	 * Transaction records follow the same pair pattern. emitTransactionRecord and
	 * resolveTransactionRecord share transactionRecordSerializer, so both directions use one
	 * version.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<TransactionRecord, EmitterType, ResolverType> transactionRecordSerializer;

	@Override
	public void emitTransactionRecord(DataOutputInterface doi, TransactionRecord record) throws IOException {
		if (transactionRecordSerializer == null) {
			transactionRecordSerializer = factory.<TransactionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					TransactionRecord.class, currentVersion);
		}

		transactionRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public TransactionRecord resolveTransactionRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (transactionRecordSerializer == null) {
			transactionRecordSerializer = factory.<TransactionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					TransactionRecord.class, currentVersion);
		}

		return transactionRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	/**
	 * Incident records follow the same pair pattern, sharing incidentRecordSerializer between emit
	 * and resolve.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<IncidentRecord, EmitterType, ResolverType> incidentRecordSerializer;

	@Override
	public void emitIncidentRecord(DataOutputInterface doi, IncidentRecord record) throws IOException {
		if (incidentRecordSerializer == null) {
			incidentRecordSerializer = factory.<IncidentRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					IncidentRecord.class, currentVersion);
		}

		incidentRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public IncidentRecord resolveIncidentRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (incidentRecordSerializer == null) {
			incidentRecordSerializer = factory.<IncidentRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					IncidentRecord.class, currentVersion);
		}

		return incidentRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	/**
	 * EJB records follow the same pair pattern, sharing ejbRecordSerializer between emit and
	 * resolve.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<EJBRecord, EmitterType, ResolverType> ejbRecordSerializer;

	@Override
	public void emitEJBRecord(DataOutputInterface doi, EJBRecord record) throws IOException {
		if (ejbRecordSerializer == null) {
			ejbRecordSerializer = factory.<EJBRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(EJBRecord.class,
					currentVersion);
		}

		ejbRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public EJBRecord resolveEJBRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (ejbRecordSerializer == null) {
			ejbRecordSerializer = factory.<EJBRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(EJBRecord.class,
					currentVersion);
		}

		return ejbRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	/**
	 * One serializer serves all three MethodCallRecord methods: the emit method and both resolve
	 * overloads.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<MethodCallRecord, EmitterType, ResolverType> methodCallRecordSerializer;

	@Override
	public void emitMethodCallRecordStatically(DataOutputInterface doi, MethodCallRecord record) throws IOException {
		if (methodCallRecordSerializer == null) {
			methodCallRecordSerializer = factory.<MethodCallRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					MethodCallRecord.class, currentVersion);
		}

		methodCallRecordSerializer.serialize(record, doi, emitter);
	}

	// reads into a newly created record
	@Override
	public MethodCallRecord resolveMethodCallRecordStatically(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		// If this overload is the first MethodCallRecord call, it is the one that creates the
		// shared serializer.
		if (methodCallRecordSerializer == null) {
			methodCallRecordSerializer = factory.<MethodCallRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					MethodCallRecord.class, currentVersion);
		}

		return methodCallRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	// reads into the given record
	@Override
	public void resolveMethodCallRecordStatically(DataInputInterface dii, MethodCallRecord record, MemoryManagerInterface memoryManager)
			throws IOException {
		// Lazy creation applies here too. Filling an existing record still creates the serializer
		// if no other MethodCallRecord method ran first.
		if (methodCallRecordSerializer == null) {
			methodCallRecordSerializer = factory.<MethodCallRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					MethodCallRecord.class, currentVersion);
		}

		// This uses the four-argument deserialize, which writes into the caller's record instead
		// of returning a new one. The caller keeps ownership of the record.
		methodCallRecordSerializer.deserialize(record, dii, resolver, memoryManager);
	}
	
	/**
	 * Caller/callee records follow the same pair pattern: emit and resolve share one lazily
	 * created record-based serializer.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<CallerCalleeRecord, EmitterType, ResolverType> callerCalleeRecordSerializer;
	
	@Override
	public void emitCallerCalleeRecord(DataOutputInterface doi, CallerCalleeRecord record) throws IOException {
		if (callerCalleeRecordSerializer == null) {
			callerCalleeRecordSerializer = factory.<CallerCalleeRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					CallerCalleeRecord.class, currentVersion);
		}

		callerCalleeRecordSerializer.serialize(record, doi, emitter);		
	}

	@Override
	public CallerCalleeRecord resolveCallerCalleeRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (callerCalleeRecordSerializer == null) {
			callerCalleeRecordSerializer = factory.<CallerCalleeRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					CallerCalleeRecord.class, currentVersion);
		}

		return callerCalleeRecordSerializer.deserialize(dii, resolver, memoryManager);		
	}
	/**
	 * LicenseResult uses a default serializer and is emit-only in this class. The field is filled
	 * only by emitLicenseResult.
	 */
	private DefaultSerializerInterface<LicenseResult, EmitterType, ResolverType> licenseResultSerializer;
	
	@Override
	public void emitLicenseResult(DataOutputInterface doi, LicenseResult result) throws IOException {
		if (licenseResultSerializer == null) {
			// Created on the first emit with the currentVersion of that moment, then reused for
			// every later license result written through this object.
			licenseResultSerializer = factory.<LicenseResult, EmitterType, ResolverType> getDefaultSerializer(LicenseResult.class, currentVersion);
		}
		// The emitter passed here is this object's, so any nested values in the result are written
		// through the same client's cached serializers.
		licenseResultSerializer.serialize(result, doi, emitter);
	}
}
