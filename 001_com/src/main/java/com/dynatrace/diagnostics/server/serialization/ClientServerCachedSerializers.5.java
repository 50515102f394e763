package com.dynatrace.diagnostics.server.serialization;
import com.dynatrace.diagnostics.core.analytics.BTConfigWebrequestRecord;
import com.dynatrace.diagnostics.core.analytics.ConnectionPoolRecord;
import com.dynatrace.diagnostics.core.analytics.DatabaseRecord;
import com.dynatrace.diagnostics.core.analytics.GUIControlRecord;
import com.dynatrace.diagnostics.core.analytics.JMSMessageTypeRecord;
import com.dynatrace.diagnostics.core.analytics.WebServiceRecord;
import com.dynatrace.diagnostics.core.analytics.WebpageRecord;
import com.dynatrace.diagnostics.core.analytics.WebrequestRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DomNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EJBNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.GUIControlNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MongoDBNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ResourceNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.abstracts.ClientServerBaseRecordBasedSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.JDBCNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.SQLNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ServletNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Implements both the emitter and the resolver interfaces by handing each record and attachment
 * type to its own serializer from the inherited factory. Each serializer is requested once, with
 * the currentVersion in effect at that moment, and kept in a private field. Nothing in these
 * methods requests it again, so a later change of currentVersion does not affect a type that has
 * already been used. The emit and resolve methods for one type share the same field, so whichever
 * direction runs first decides the serializer that both directions use from then on.
 */
public class ClientServerCachedSerializers<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends CommonCachedSerializers<EmitterType, ResolverType> implements ClientServerEmitterInterface, ClientServerResolverInterface {

	// serializers are fetched lazily from the factory for the current version on first use
	private ClientServerBaseRecordBasedSerializerInterface<JMSMessageTypeRecord, EmitterType, ResolverType> jmsMessageTypeRecordSerializer;
	/**
	 * Shared by emitNodeInfoStatically and both resolveNodeInfoStatically overloads. It comes from
	 * getDefaultSerializer, so its deserialize takes no memory manager.
	 */
	private DefaultSerializerInterface<NodeInfoInterface, EmitterType, ResolverType> nodeInfoSerializer;
	/**
	 * Requested for the abstract base class and cached apart from the concrete attachment fields
	 * below. emitAttachment and, for example, emitJDBCAttachment each obtain their own serializer
	 * from the factory.
	 */
	private DefaultSerializerInterface<AbstractNodeAttachment, EmitterType, ResolverType> abstractNodeAttachmentSerializer;
	/**
	 * Record serializers come from getBaseRecordBasedSerializer. Their deserialize also takes the
	 * caller's memory manager, which the attachment and node info serializers do not.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<DatabaseRecord, EmitterType, ResolverType> databaseRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<GUIControlRecord, EmitterType, ResolverType> guiControlRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<WebrequestRecord, EmitterType, ResolverType> webrequestRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<BTConfigWebrequestRecord, EmitterType, ResolverType> btConfigWebrequestRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<WebServiceRecord, EmitterType, ResolverType> webServiceRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<WebpageRecord, EmitterType, ResolverType> webpageRecordSerializer;
	private DefaultSerializerInterface<DotNetAspNodeAttachment, EmitterType, ResolverType> dotNetAspAttachmentSerializer;
	private DefaultSerializerInterface<EJBNodeAttachment, EmitterType, ResolverType> ejbAttachmentSerializer;
	private DefaultSerializerInterface<ExceptionNodeAttachment, EmitterType, ResolverType> exceptionAttachmentSerializer;
	private DefaultSerializerInterface<GUIControlNodeAttachment, EmitterType, ResolverType> guiControlAttachmentSerializer;
	private DefaultSerializerInterface<HeapNodeAttachment, EmitterType, ResolverType> heapAttachmentSerializer;
	private DefaultSerializerInterface<JDBCNodeAttachment, EmitterType, ResolverType> jdbcAttachmentSerializer;
	private DefaultSerializerInterface<CassandraNodeAttachment, EmitterType, ResolverType> cassandraAttachmentSerializer;
	private DefaultSerializerInterface<MongoDBNodeAttachment, EmitterType, ResolverType> mongoDBAttachmentSerializer;
	private DefaultSerializerInterface<JNDINodeAttachment, EmitterType, ResolverType> jndiAttachmentSerializer;
	private DefaultSerializerInterface<LoggingNodeAttachment, EmitterType, ResolverType> loggingAttachmentSerializer;
	private DefaultSerializerInterface<MessagingNodeAttachment, EmitterType, ResolverType> messagingAttachmentSerializer;
	private DefaultSerializerInterface<RemotingNodeAttachment, EmitterType, ResolverType> remotingAttachmentSerializer;
	private DefaultSerializerInterface<SQLNodeAttachment, EmitterType, ResolverType> sqlAttachmentSerializer;
	private DefaultSerializerInterface<ServletNodeAttachment, EmitterType, ResolverType> servletAttachmentSerializer;
	private DefaultSerializerInterface<WebserviceCallNodeAttachment, EmitterType, ResolverType> webserviceCallAttachmentSerializer;
	private DefaultSerializerInterface<DomNodeAttachment, EmitterType, ResolverType> domAttachmentSerializer;
	private DefaultSerializerInterface<ResourceNodeAttachment, EmitterType, ResolverType> resourceAttachmentSerializer;
	private DefaultSerializerInterface<EventNodeAttachment, EmitterType, ResolverType> eventAttachmentSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<ConnectionPoolRecord, EmitterType, ResolverType> connectionPoolRecordSerializer;

	@Override
	public void emitJMSMessageTypeRecord(final DataOutputInterface out, final JMSMessageTypeRecord jmsMTRecord) throws IOException {
		// Fetched on first use rather than up front. If the factory returns null, the field stays
		// null and serialize throws NullPointerException; the next call then asks the factory
		// again.
		if (this.jmsMessageTypeRecordSerializer == null) {
			this.jmsMessageTypeRecordSerializer = this.factory.getBaseRecordBasedSerializer(JMSMessageTypeRecord.class, this.currentVersion);
		}

		// The field is assigned before serialize runs. An IOException from writing propagates to
		// the caller, but the serializer stays cached for later calls. Nested values go through
		// this.emitter, which the base class holds.
		this.jmsMessageTypeRecordSerializer.serialize(jmsMTRecord, out, this.emitter);
	}

	@Override
	public JMSMessageTypeRecord resolveJMSMessageTypeRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		// This is the same check as on the emit side. A reader that resolves before anything is
		// emitted fetches the serializer here, and emitJMSMessageTypeRecord then reuses it.
		if (this.jmsMessageTypeRecordSerializer == null) {
			this.jmsMessageTypeRecordSerializer = this.factory.getBaseRecordBasedSerializer(JMSMessageTypeRecord.class, this.currentVersion);
		}

		// The memory manager is passed straight to the serializer; this method neither checks it
		// for null nor keeps it.
		return this.jmsMessageTypeRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitDatabaseRecord(final DataOutputInterface out, final DatabaseRecord databaseRecord) throws IOException {
		if (this.databaseRecordSerializer == null) {
			this.databaseRecordSerializer = this.factory.getBaseRecordBasedSerializer(DatabaseRecord.class, this.currentVersion);
		}

		this.databaseRecordSerializer.serialize(databaseRecord, out, this.emitter);
	}

	@Override
	public DatabaseRecord resolveDatabaseRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.databaseRecordSerializer == null) {
			this.databaseRecordSerializer = this.factory.getBaseRecordBasedSerializer(DatabaseRecord.class, this.currentVersion);
		}

		return this.databaseRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitConnectionPoolRecord(final DataOutputInterface out, final ConnectionPoolRecord connectionPoolRecord)
			throws IOException {
		// Uses the same lazy rule as the other record types. The serializer is bound to the
		// version current at the first emit or resolve of a ConnectionPoolRecord.
		if (this.connectionPoolRecordSerializer == null) {
			this.connectionPoolRecordSerializer = this.factory.getBaseRecordBasedSerializer(ConnectionPoolRecord.class,
					this.currentVersion);
		}

		this.connectionPoolRecordSerializer.serialize(connectionPoolRecord, out, this.emitter);
	}

	@Override
	public ConnectionPoolRecord resolveConnectionPoolRecord(final DataInputInterface doi, final MemoryManagerInterface mmi)
			throws IOException {
		// Shares connectionPoolRecordSerializer with the emit method above, so both directions use
		// one serializer instance.
		if (this.connectionPoolRecordSerializer == null) {
			this.connectionPoolRecordSerializer = this.factory.getBaseRecordBasedSerializer(ConnectionPoolRecord.class,
					this.currentVersion);
		}

		return this.connectionPoolRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitGUIControlRecord(final DataOutputInterface out, final GUIControlRecord guiControl) throws IOException {
		if (this.guiControlRecordSerializer == null) {
			this.guiControlRecordSerializer = this.factory.getBaseRecordBasedSerializer(GUIControlRecord.class, this.currentVersion);
		}

		this.guiControlRecordSerializer.serialize(guiControl, out, this.emitter);
	}

	@Override
	public GUIControlRecord resolveGUIControlRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.guiControlRecordSerializer == null) {
			this.guiControlRecordSerializer = this.factory.getBaseRecordBasedSerializer(GUIControlRecord.class, this.currentVersion);
		}

		return this.guiControlRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitWebrequestRecord(final DataOutputInterface out, final WebrequestRecord request) throws IOException {
		if (this.webrequestRecordSerializer == null) {
			this.webrequestRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebrequestRecord.class, this.currentVersion);
		}

		this.webrequestRecordSerializer.serialize(request, out, this.emitter);
	}

	@Override
	public WebrequestRecord resolveWebrequestRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.webrequestRecordSerializer == null) {
			this.webrequestRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebrequestRecord.class, this.currentVersion);
		}

		return this.webrequestRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitBTConfigWebrequestRecord(final DataOutputInterface out, final BTConfigWebrequestRecord configRequest) throws IOException {
		if (this.btConfigWebrequestRecordSerializer == null) {
			this.btConfigWebrequestRecordSerializer = this.factory.getBaseRecordBasedSerializer(BTConfigWebrequestRecord.class, this.currentVersion);
		}

		this.btConfigWebrequestRecordSerializer.serialize(configRequest, out, this.emitter);
	}

	@Override
	public BTConfigWebrequestRecord resolveBTConfigWebrequestRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.btConfigWebrequestRecordSerializer == null) {
			this.btConfigWebrequestRecordSerializer = this.factory.getBaseRecordBasedSerializer(BTConfigWebrequestRecord.class, this.currentVersion);
		}

		return this.btConfigWebrequestRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	/**
	 * The method name spells Webservice while the record type is WebServiceRecord. The field and
	 * factory key follow the type.
	 */
	@Override
	public void emitWebserviceRecord(final DataOutputInterface out, final WebServiceRecord webService) throws IOException {
		if (this.webServiceRecordSerializer == null) {
			this.webServiceRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebServiceRecord.class, this.currentVersion);
		}

		this.webServiceRecordSerializer.serialize(webService, out, this.emitter);
	}

	@Override
	public WebServiceRecord resolveWebserviceRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.webServiceRecordSerializer == null) {
			this.webServiceRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebServiceRecord.class, this.currentVersion);
		}

		return this.webServiceRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitWebpageRecord(final DataOutputInterface out, final WebpageRecord webpageRecord) throws IOException {
		if (this.webpageRecordSerializer == null) {
			this.webpageRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebpageRecord.class, this.currentVersion);
		}

		this.webpageRecordSerializer.serialize(webpageRecord, out, this.emitter);
	}

	@Override
	public WebpageRecord resolveWebpageRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.webpageRecordSerializer == null) {
			this.webpageRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebpageRecord.class, this.currentVersion);
		}

		return this.webpageRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitNodeInfoStatically(final DataOutputInterface out, final NodeInfoInterface info) throws IOException {
		// The version used is the one current at the first node info call in either direction, not
		// at this particular call.
		if (this.nodeInfoSerializer == null) {
			this.nodeInfoSerializer = this.factory.getDefaultSerializer(NodeInfoInterface.class, this.currentVersion);
		}

		this.nodeInfoSerializer.serialize(info, out, this.emitter);
	}

	/**
	 * This overload fills a record the caller already holds instead of returning a new one.
	 */
	@Override
	public void resolveNodeInfoStatically(final DataInputInterface doi, final AnalyzerResultRecordInterface info) throws IOException {
		if (this.nodeInfoSerializer == null) {
			this.nodeInfoSerializer = this.factory.getDefaultSerializer(NodeInfoInterface.class, this.currentVersion);
		}

		// The caller's object is cast to NodeInfo before any input is read. Any other
		// AnalyzerResultRecordInterface implementation fails here with ClassCastException and
		// leaves the stream untouched. A null info passes the cast unchanged.
		this.nodeInfoSerializer.deserialize((NodeInfo)info, doi, this.resolver);
	}

	/**
	 * This overload returns a newly read NodeInfoInterface. It uses the same cached serializer
	 * instance as the in-place overload above.
	 */
	@Override
	public NodeInfoInterface resolveNodeInfoStatically(final DataInputInterface doi) throws IOException {
		if (this.nodeInfoSerializer == null) {
			this.nodeInfoSerializer = this.factory.getDefaultSerializer(NodeInfoInterface.class, this.currentVersion);
		}

		return this.nodeInfoSerializer.deserialize(doi, this.resolver);
	}

	/**
	 * Writes through the serializer requested for AbstractNodeAttachment, not one chosen from the
	 * attachment's runtime class in this method.
	 */
	@Override
	public void emitAttachment(final DataOutputInterface out, final AbstractNodeAttachment attachment) throws IOException {
		if (this.abstractNodeAttachmentSerializer == null) {
			this.abstractNodeAttachmentSerializer = this.factory.getDefaultSerializer(AbstractNodeAttachment.class, this.currentVersion);
		}

		this.abstractNodeAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	/**
	 * Pairs with emitAttachment. Both use the AbstractNodeAttachment serializer, which is held
	 * apart from those requested for the concrete attachment classes.
	 */
	@Override
	public AbstractNodeAttachment resolveAttachment(final DataInputInterface doi) throws IOException {
		if (this.abstractNodeAttachmentSerializer == null) {
			this.abstractNodeAttachmentSerializer = this.factory.getDefaultSerializer(AbstractNodeAttachment.class, this.currentVersion);
		}

		return this.abstractNodeAttachmentSerializer.deserialize(doi, this.resolver);
	}

	/**
	 * Each typed attachment emitter fetches the serializer for its exact class. Where a matching
	 * resolve method exists further down, the two share one field and therefore one version.
	 */
	@Override
	public void emitASPAttachment(final DataOutputInterface out, final DotNetAspNodeAttachment attachment) throws IOException {
		if (this.dotNetAspAttachmentSerializer == null) {
			this.dotNetAspAttachmentSerializer = this.factory.getDefaultSerializer(DotNetAspNodeAttachment.class, this.currentVersion);
		}

		this.dotNetAspAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitEJBAttachment(final DataOutputInterface out, final EJBNodeAttachment attachment) throws IOException {
		if (this.ejbAttachmentSerializer == null) {
			this.ejbAttachmentSerializer = this.factory.getDefaultSerializer(EJBNodeAttachment.class, this.currentVersion);
		}

		this.ejbAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitExceptionAttachment(final DataOutputInterface out, final ExceptionNodeAttachment attachment) throws IOException {
		if (this.exceptionAttachmentSerializer == null) {
			this.exceptionAttachmentSerializer = this.factory.getDefaultSerializer(ExceptionNodeAttachment.class, this.currentVersion);
		}

		this.exceptionAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitGUIControlAttachment(final DataOutputInterface out, final GUIControlNodeAttachment attachment) throws IOException {
		if (this.guiControlAttachmentSerializer == null) {
			this.guiControlAttachmentSerializer = this.factory.getDefaultSerializer(GUIControlNodeAttachment.class, this.currentVersion);
		}

		this.guiControlAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitHeapAttachment(final DataOutputInterface out, final HeapNodeAttachment attachment) throws IOException {
		if (this.heapAttachmentSerializer == null) {
			this.heapAttachmentSerializer = this.factory.getDefaultSerializer(HeapNodeAttachment.class, this.currentVersion);
		}

		this.heapAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitJDBCAttachment(final DataOutputInterface out, final JDBCNodeAttachment attachment) throws IOException {
		if (this.jdbcAttachmentSerializer == null) {
			this.jdbcAttachmentSerializer = this.factory.getDefaultSerializer(JDBCNodeAttachment.class, this.currentVersion);
		}

		this.jdbcAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	/**
	 * Cassandra and MongoDB attachments come from the datacenter package but follow the same lazy,
	 * per-class caching as the purepath attachment types.
	 */
	@Override
	public void emitCassandraAttachment(final DataOutputInterface out, final CassandraNodeAttachment attachment) throws IOException {
		if (this.cassandraAttachmentSerializer == null) {
			this.cassandraAttachmentSerializer = this.factory.getDefaultSerializer(CassandraNodeAttachment.class, this.currentVersion);
		}

		this.cassandraAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitMongoDBAttachment(final DataOutputInterface out, final MongoDBNodeAttachment attachment) throws IOException {
		if (this.mongoDBAttachmentSerializer == null) {
			this.mongoDBAttachmentSerializer = this.factory.getDefaultSerializer(MongoDBNodeAttachment.class, this.currentVersion);
		}

		this.mongoDBAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitJNDIAttachment(final DataOutputInterface out, final JNDINodeAttachment attachment) throws IOException {
		if (this.jndiAttachmentSerializer == null) {
			this.jndiAttachmentSerializer = this.factory.getDefaultSerializer(JNDINodeAttachment.class, this.currentVersion);
		}

		this.jndiAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitLoggingAttachment(final DataOutputInterface out, final LoggingNodeAttachment attachment) throws IOException {
		if (this.loggingAttachmentSerializer == null) {
			this.loggingAttachmentSerializer = this.factory.getDefaultSerializer(LoggingNodeAttachment.class, this.currentVersion);
		}

		this.loggingAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitMessagingAttachment(final DataOutputInterface out, final MessagingNodeAttachment attachment) throws IOException {
		if (this.messagingAttachmentSerializer == null) {
			this.messagingAttachmentSerializer = this.factory.getDefaultSerializer(MessagingNodeAttachment.class, this.currentVersion);
		}

		this.messagingAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitRemotingAttachment(final DataOutputInterface out, final RemotingNodeAttachment attachment) throws IOException {
		if (this.remotingAttachmentSerializer == null) {
			this.remotingAttachmentSerializer = this.factory.getDefaultSerializer(RemotingNodeAttachment.class, this.currentVersion);
		}

		this.remotingAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitSQLAttachment(final DataOutputInterface out, final SQLNodeAttachment attachment) throws IOException {
		if (this.sqlAttachmentSerializer == null) {
			this.sqlAttachmentSerializer = this.factory.getDefaultSerializer(SQLNodeAttachment.class, this.currentVersion);
		}

		this.sqlAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitServletAttachment(final DataOutputInterface out, final ServletNodeAttachment attachment) throws IOException {
		if (this.servletAttachmentSerializer == null) {
			this.servletAttachmentSerializer = this.factory.getDefaultSerializer(ServletNodeAttachment.class, this.currentVersion);
		}

		this.servletAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitWebserviceCallAttachment(final DataOutputInterface out, final WebserviceCallNodeAttachment attachment) throws IOException {
		if (this.webserviceCallAttachmentSerializer == null) {
			this.webserviceCallAttachmentSerializer = this.factory.getDefaultSerializer(WebserviceCallNodeAttachment.class, this.currentVersion);
		}

		this.webserviceCallAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitDomAttachment(final DataOutputInterface out, final DomNodeAttachment attachment) throws IOException {
		if (this.domAttachmentSerializer == null) {
			this.domAttachmentSerializer = this.factory.getDefaultSerializer(DomNodeAttachment.class, this.currentVersion);
		}

		this.domAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitResourceAttachment(final DataOutputInterface out, final ResourceNodeAttachment attachment) throws IOException {
		if (this.resourceAttachmentSerializer == null) {
			this.resourceAttachmentSerializer = this.factory.getDefaultSerializer(ResourceNodeAttachment.class, this.currentVersion);
		}

		this.resourceAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitEventAttachment(final DataOutputInterface out, final EventNodeAttachment attachment) throws IOException {
		if (this.eventAttachmentSerializer == null) {
			this.eventAttachmentSerializer = this.factory.getDefaultSerializer(EventNodeAttachment.class, this.currentVersion);
		}

		this.eventAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	/**
	 * Shares dotNetAspAttachmentSerializer with emitASPAttachment. It uses whatever version was
	 * current when either of the two first ran.
	 */
	@Override
	public DotNetAspNodeAttachment resolveASPAttachment(final DataInputInterface doi) throws IOException {
		if (this.dotNetAspAttachmentSerializer == null) {
			this.dotNetAspAttachmentSerializer = this.factory.getDefaultSerializer(DotNetAspNodeAttachment.class, this.currentVersion);
		}

		return this.dotNetAspAttachmentSerializer.deserialize(doi, this.resolver);
	}

	/**
	 * Attachment resolvers take no memory manager; only the input and this.resolver reach the
	 * serializer.
	 */
	@Override
	public EJBNodeAttachment resolveEJBAttachment(final DataInputInterface doi) throws IOException {
		if (this.ejbAttachmentSerializer == null) {
			this.ejbAttachmentSerializer = this.factory.getDefaultSerializer(EJBNodeAttachment.class, this.currentVersion);
		}

		return this.ejbAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public ExceptionNodeAttachment resolveExceptionAttachment(final DataInputInterface doi) throws IOException {
		if (this.exceptionAttachmentSerializer == null) {
			this.exceptionAttachmentSerializer = this.factory.getDefaultSerializer(ExceptionNodeAttachment.class, this.currentVersion);
		}

		return this.exceptionAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public GUIControlNodeAttachment resolveGUIControlAttachment(final DataInputInterface doi) throws IOException {
		if (this.guiControlAttachmentSerializer == null) {
			this.guiControlAttachmentSerializer = this.factory.getDefaultSerializer(GUIControlNodeAttachment.class, this.currentVersion);
		}

		return this.guiControlAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public HeapNodeAttachment resolveHeapAttachment(final DataInputInterface doi) throws IOException {
		if (this.heapAttachmentSerializer == null) {
			this.heapAttachmentSerializer = this.factory.getDefaultSerializer(HeapNodeAttachment.class, this.currentVersion);
		}

		return this.heapAttachmentSerializer.deserialize(doi, this.resolver);
	}

	/**
	 * Shares jdbcAttachmentSerializer with emitJDBCAttachment. Reading and writing within one
	 * instance therefore use the same serializer even if currentVersion changes in between.
	 */
	@Override
	public JDBCNodeAttachment resolveJDBCAttachment(final DataInputInterface doi) throws IOException {
		if (this.jdbcAttachmentSerializer == null) {
			this.jdbcAttachmentSerializer = this.factory.getDefaultSerializer(JDBCNodeAttachment.class, this.currentVersion);
		}

		return this.jdbcAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public CassandraNodeAttachment resolveCassandraAttachment(final DataInputInterface doi) throws IOException {
		if (this.cassandraAttachmentSerializer == null) {
			this.cassandraAttachmentSerializer = this.factory.getDefaultSerializer(CassandraNodeAttachment.class, this.currentVersion);
		}

		return this.cassandraAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public MongoDBNodeAttachment resolveMongoDBAttachment(final DataInputInterface doi) throws IOException {
		if (this.mongoDBAttachmentSerializer == null) {
			this.mongoDBAttachmentSerializer = this.factory.getDefaultSerializer(MongoDBNodeAttachment.class, this.currentVersion);
		}

		return this.mongoDBAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public JNDINodeAttachment resolveJNDIAttachment(final DataInputInterface doi) throws IOException {
		if (this.jndiAttachmentSerializer == null) {
			this.jndiAttachmentSerializer = this.factory.getDefaultSerializer(JNDINodeAttachment.class, this.currentVersion);
		}

		return this.jndiAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public LoggingNodeAttachment resolveLoggingAttachment(final DataInputInterface doi) throws IOException {
		if (this.loggingAttachmentSerializer == null) {
			this.loggingAttachmentSerializer = this.factory.getDefaultSerializer(LoggingNodeAttachment.class, this.currentVersion);
		}

		return this.loggingAttachmentSerializer.deserialize(doi, this.resolver);
	}
}
