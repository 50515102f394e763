package com.dynatrace.diagnostics.server.serialization;
import com.dynatrace.diagnostics.core.datacenter.shared.DLINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DomNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuLinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuNavigationTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStreamingMediaNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStringNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuValueNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebSocketResponseNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.LinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MemoryUsageAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ResourceNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.TestNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CTGRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CicsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ImsTransactionExecutionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ImsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.SQLNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ServletNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Each attachment type gets its own serializer, which is fetched from the inherited factory on
 * first use and then kept in a field for the life of this object. This class implements both the
 * emitter and the resolver interface, so one instance covers reading and writing. The type bounds
 * ensure that the emitter and resolver handed to every serializer support the client-server
 * attachment methods.
 */
public class ClientServerCachedSerializers<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends CommonCachedSerializers<EmitterType, ResolverType> implements ClientServerEmitterInterface, ClientServerResolverInterface  {

	/**
	 * This stays null until the first resolveMessagingAttachment call. There is no other
	 * assignment, so nothing here ever clears it.
	 */
	private DefaultSerializerInterface<MessagingNodeAttachment, EmitterType, ResolverType> messagingAttachmentSerializer;
	
	@Override
	public MessagingNodeAttachment resolveMessagingAttachment(DataInputInterface dataInput) throws IOException {
		// The serializer is requested with the value currentVersion has at first use and is never
		// refreshed. A later change to currentVersion does not affect a type that has already been
		// read or written. If the factory returns null, the field stays null, this call throws
		// NullPointerException, and the next call asks the factory again.
		if (messagingAttachmentSerializer == null)
			messagingAttachmentSerializer = factory.getDefaultSerializer(MessagingNodeAttachment.class, currentVersion);
		// Reading passes resolver and writing passes emitter. The serializer's generic parameters
		// bind these to ResolverType and EmitterType, so one serializer instance can do both
		// directions.
		return messagingAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	private DefaultSerializerInterface<RemotingNodeAttachment, EmitterType, ResolverType> remotingAttachmentSerializer;
	
	@Override
	public RemotingNodeAttachment resolveRemotingAttachment(DataInputInterface dataInput) throws IOException {
		if (remotingAttachmentSerializer == null)
			remotingAttachmentSerializer = factory.getDefaultSerializer(RemotingNodeAttachment.class, currentVersion);
		return remotingAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	/**
	 * SQLNodeAttachment comes from the purepath nodeattachment package rather than
	 * datacenter.shared, but it is looked up through the same factory and version.
	 */
	private DefaultSerializerInterface<SQLNodeAttachment, EmitterType, ResolverType> sqlAttachmentSerializer;
	
	@Override
	public SQLNodeAttachment resolveSQLAttachment(DataInputInterface dataInput) throws IOException {
		if (sqlAttachmentSerializer == null)
			sqlAttachmentSerializer = factory.getDefaultSerializer(SQLNodeAttachment.class, currentVersion);
		return sqlAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	/**
	 * This is created once per instance on the first servlet attachment read, then reused for
	 * every later read.
	 */
	private DefaultSerializerInterface<ServletNodeAttachment, EmitterType, ResolverType> servletAttachmentSerializer;
	
	@Override
	public ServletNodeAttachment resolveServletAttachment(DataInputInterface dataInput) throws IOException {
		if (servletAttachmentSerializer == null)
			servletAttachmentSerializer = factory.getDefaultSerializer(ServletNodeAttachment.class, currentVersion);
		return servletAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	private DefaultSerializerInterface<WebserviceCallNodeAttachment, EmitterType, ResolverType> webserviceCallAttachmentSerializer;
	
	@Override
	public WebserviceCallNodeAttachment resolveWebserviceCallAttachment(DataInputInterface dataInput)  throws IOException{
		if (webserviceCallAttachmentSerializer == null)
			webserviceCallAttachmentSerializer = factory.getDefaultSerializer(WebserviceCallNodeAttachment.class, currentVersion);
		return webserviceCallAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	/**
	 * This field is shared by resolveEuWebSocketResponseNodeAttachment and
	 * emitEuWebSocketResponseNodeAttachment. The first of the two to run creates the serializer,
	 * and the other reuses it with the same version.
	 */
	private DefaultSerializerInterface<EuWebSocketResponseNodeAttachment, EmitterType, ResolverType> euWebSocketResponseNodeAttachmentSerializer;
	@Override
	public EuWebSocketResponseNodeAttachment resolveEuWebSocketResponseNodeAttachment(DataInputInterface dataInput)  throws IOException{
		if (euWebSocketResponseNodeAttachmentSerializer == null)
			euWebSocketResponseNodeAttachmentSerializer = factory.getDefaultSerializer(EuWebSocketResponseNodeAttachment.class, currentVersion);
		return euWebSocketResponseNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}

	/**
	 * The lazy lookup is repeated here because writing may happen before any read of this type.
	 * Without it, the call below would dereference a null field.
	 */
	@Override
	public void emitEuWebSocketResponseNodeAttachment(DataOutputInterface dataOutput, EuWebSocketResponseNodeAttachment attachment) throws IOException {
		if (euWebSocketResponseNodeAttachmentSerializer == null)
			euWebSocketResponseNodeAttachmentSerializer = factory.getDefaultSerializer(EuWebSocketResponseNodeAttachment.class, currentVersion);
		// The attachment is handed over as is, with no null check here. A null attachment reaches
		// the serializer unchanged.
		euWebSocketResponseNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);		
	}
	
	private DefaultSerializerInterface<DomNodeAttachment, EmitterType, ResolverType> domAttachmentSerializer;
	
	@Override
	public DomNodeAttachment resolveDomAttachment(DataInputInterface dataInput) throws IOException {
		if (domAttachmentSerializer == null)
			domAttachmentSerializer = factory.getDefaultSerializer(DomNodeAttachment.class, currentVersion);
		return domAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	private DefaultSerializerInterface<ResourceNodeAttachment, EmitterType, ResolverType> resourceAttachmentSerializer;
	
	@Override
	public ResourceNodeAttachment resolveResourceAttachment(DataInputInterface dataInput) throws IOException {
		if (resourceAttachmentSerializer == null)
			resourceAttachmentSerializer = factory.getDefaultSerializer(ResourceNodeAttachment.class, currentVersion);
		return resourceAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	private DefaultSerializerInterface<EventNodeAttachment, EmitterType, ResolverType> eventAttachmentSerializer;
	
	@Override
	public EventNodeAttachment resolveEventAttachment(DataInputInterface dataInput) throws IOException {
		if (eventAttachmentSerializer == null)
			eventAttachmentSerializer = factory.getDefaultSerializer(EventNodeAttachment.class, currentVersion);
		return eventAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	private DefaultSerializerInterface<EuActionNodeAttachment, EmitterType, ResolverType> euActionNodeAttachmentSerializer;
	
	@Override
	public EuActionNodeAttachment resolveEuActionAttachment(DataInputInterface dataInput) throws IOException {
		if (euActionNodeAttachmentSerializer == null)
			euActionNodeAttachmentSerializer = factory.getDefaultSerializer(EuActionNodeAttachment.class, currentVersion);
		return euActionNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	/**
	 * This reuses euActionNodeAttachmentSerializer from resolveEuActionAttachment, so reads and
	 * writes of EuActionNodeAttachment go through one instance.
	 */
	@Override
	public void emitEuActionAttachment(DataOutputInterface dataOutput, EuActionNodeAttachment attachment) throws IOException {
		if (euActionNodeAttachmentSerializer == null)
			euActionNodeAttachmentSerializer = factory.getDefaultSerializer(EuActionNodeAttachment.class, currentVersion);
		euActionNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	private DefaultSerializerInterface<EuLinkNodeAttachment, EmitterType, ResolverType> euLinkNodeAttachmentSerializer;
	
	@Override
	public EuLinkNodeAttachment resolveEuLinkNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euLinkNodeAttachmentSerializer == null)
			euLinkNodeAttachmentSerializer = factory.getDefaultSerializer(EuLinkNodeAttachment.class, currentVersion);
		return euLinkNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuLinkNodeAttachment(DataOutputInterface dataOutput, EuLinkNodeAttachment attachment) throws IOException {
		if (euLinkNodeAttachmentSerializer == null)
			euLinkNodeAttachmentSerializer = factory.getDefaultSerializer(EuLinkNodeAttachment.class, currentVersion);
		euLinkNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	private DefaultSerializerInterface<EuThirdPartyNodeAttachment, EmitterType, ResolverType> euThirdPartyNodeAttachmentSerializer;
	
	@Override
	public EuThirdPartyNodeAttachment resolveEuThirdPartyNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euThirdPartyNodeAttachmentSerializer == null)
			euThirdPartyNodeAttachmentSerializer = factory.getDefaultSerializer(EuThirdPartyNodeAttachment.class, currentVersion);
		return euThirdPartyNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	/**
	 * The summary type has its own field and serializer, separate from the
	 * EuThirdPartyNodeAttachment one declared just above. Using one for the other would hand the
	 * wrong class to the factory.
	 */
	private DefaultSerializerInterface<EuThirdPartySummaryNodeAttachment, EmitterType, ResolverType> euThirdPartySummaryNodeAttachmentSerializer;
	
	@Override
	public EuThirdPartySummaryNodeAttachment resolveEuThirdPartySummaryNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euThirdPartySummaryNodeAttachmentSerializer == null)
			euThirdPartySummaryNodeAttachmentSerializer = factory.getDefaultSerializer(EuThirdPartySummaryNodeAttachment.class, currentVersion);
		return euThirdPartySummaryNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuThirdPartyNodeAttachment(DataOutputInterface dataOutput, EuThirdPartyNodeAttachment attachment) throws IOException {
		if (euThirdPartyNodeAttachmentSerializer == null)
			euThirdPartyNodeAttachmentSerializer = factory.getDefaultSerializer(EuThirdPartyNodeAttachment.class, currentVersion);
		euThirdPartyNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	/**
	 * This writes through the summary serializer, not the third-party one, even though the two
	 * emit methods sit side by side. Swapping the fields would not compile, because their generic
	 * types differ.
	 */
	@Override
	public void emitEuThirdPartySummaryNodeAttachment(DataOutputInterface dataOutput, EuThirdPartySummaryNodeAttachment attachment) throws IOException {
		if (euThirdPartySummaryNodeAttachmentSerializer == null)
			euThirdPartySummaryNodeAttachmentSerializer = factory.getDefaultSerializer(EuThirdPartySummaryNodeAttachment.class, currentVersion);
		euThirdPartySummaryNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	private DefaultSerializerInterface<EuNavigationTimingNodeAttachment, EmitterType, ResolverType> euNavigationTimingNodeAttachmentSerializer;
	
	@Override
	public EuNavigationTimingNodeAttachment resolveEuNavigationTimingNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euNavigationTimingNodeAttachmentSerializer == null)
			euNavigationTimingNodeAttachmentSerializer = factory.getDefaultSerializer(EuNavigationTimingNodeAttachment.class, currentVersion);
		return euNavigationTimingNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuNavigationTimingNodeAttachment(DataOutputInterface dataOutput, EuNavigationTimingNodeAttachment attachment) throws IOException {
		if (euNavigationTimingNodeAttachmentSerializer == null)
			euNavigationTimingNodeAttachmentSerializer = factory.getDefaultSerializer(EuNavigationTimingNodeAttachment.class, currentVersion);
		euNavigationTimingNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	private DefaultSerializerInterface<EuResourceTimingNodeAttachment, EmitterType, ResolverType> euResourceTimingNodeAttachmentSerializer;
	
	@Override
	public EuResourceTimingNodeAttachment resolveEuResourceTimingNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euResourceTimingNodeAttachmentSerializer == null)
			euResourceTimingNodeAttachmentSerializer = factory.getDefaultSerializer(EuResourceTimingNodeAttachment.class, currentVersion);
		return euResourceTimingNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuResourceTimingNodeAttachment(DataOutputInterface dataOutput, EuResourceTimingNodeAttachment attachment) throws IOException {
		if (euResourceTimingNodeAttachmentSerializer == null)
			euResourceTimingNodeAttachmentSerializer = factory.getDefaultSerializer(EuResourceTimingNodeAttachment.class, currentVersion);
		euResourceTimingNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	/**
	 * TestNodeAttachment follows the same pattern: one field shared between resolve and emit,
	 * created on first use.
	 */
	private DefaultSerializerInterface<TestNodeAttachment, EmitterType, ResolverType> testNodeAttachmentSerializer;
	
	@Override
	public TestNodeAttachment resolveTestNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (testNodeAttachmentSerializer == null)
			testNodeAttachmentSerializer = factory.getDefaultSerializer(TestNodeAttachment.class, currentVersion);
		return testNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitTestNodeAttachment(DataOutputInterface dataOutput, TestNodeAttachment attachment) throws IOException {
		if (testNodeAttachmentSerializer == null)
			testNodeAttachmentSerializer = factory.getDefaultSerializer(TestNodeAttachment.class, currentVersion);
		testNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	/**
	 * This field and the two declared after it are each shared with an emit method further down
	 * (emitEuInfoNodeAttachment, emitEuValueNodeAttachment, emitEuStringNodeAttachment). Any
	 * change to the lookup must be made in both places.
	 */
	private DefaultSerializerInterface<EuInfoNodeAttachment, EmitterType, ResolverType> euInfoNodeAttachmentSerializer;
	
	@Override
	public EuInfoNodeAttachment resolveEuInfoNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euInfoNodeAttachmentSerializer == null)
			euInfoNodeAttachmentSerializer = factory.getDefaultSerializer(EuInfoNodeAttachment.class, currentVersion);
		return euInfoNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	private DefaultSerializerInterface<EuValueNodeAttachment, EmitterType, ResolverType> euValueNodeAttachmentSerializer;
	
	@Override
	public EuValueNodeAttachment resolveEuValueNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euValueNodeAttachmentSerializer == null)
			euValueNodeAttachmentSerializer = factory.getDefaultSerializer(EuValueNodeAttachment.class, currentVersion);
		return euValueNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	private DefaultSerializerInterface<EuStringNodeAttachment, EmitterType, ResolverType> euStringNodeAttachmentSerializer;
	
	@Override
	public EuStringNodeAttachment resolveEuStringNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euStringNodeAttachmentSerializer == null)
			euStringNodeAttachmentSerializer = factory.getDefaultSerializer(EuStringNodeAttachment.class, currentVersion);
		return euStringNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}

	/**
	 * The lookup matches the one in resolveEuInfoNodeAttachment, so whichever runs first builds
	 * the serializer.
	 */
	@Override
	public void emitEuInfoNodeAttachment(DataOutputInterface dataOutput, EuInfoNodeAttachment attachment) throws IOException {
		if (euInfoNodeAttachmentSerializer == null)
			euInfoNodeAttachmentSerializer = factory.getDefaultSerializer(EuInfoNodeAttachment.class, currentVersion);
		euInfoNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}

	@Override
	public void emitEuValueNodeAttachment(DataOutputInterface dataOutput, EuValueNodeAttachment attachment) throws IOException {
		if (euValueNodeAttachmentSerializer == null)
			euValueNodeAttachmentSerializer = factory.getDefaultSerializer(EuValueNodeAttachment.class, currentVersion);
		euValueNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}

	@Override
	public void emitEuStringNodeAttachment(DataOutputInterface dataOutput, EuStringNodeAttachment attachment) throws IOException {
		if (euStringNodeAttachmentSerializer == null)
			euStringNodeAttachmentSerializer = factory.getDefaultSerializer(EuStringNodeAttachment.class, currentVersion);
		euStringNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	private DefaultSerializerInterface<EuStreamingMediaNodeAttachment, EmitterType, ResolverType> euStreamingMediaNodeAttachmentSerializer;
	
	@Override
	public EuStreamingMediaNodeAttachment resolveEuStreamingMediaNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euStreamingMediaNodeAttachmentSerializer == null)
			euStreamingMediaNodeAttachmentSerializer = factory.getDefaultSerializer(EuStreamingMediaNodeAttachment.class, currentVersion);
		return euStreamingMediaNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuStreamingMediaNodeAttachment(DataOutputInterface dataOutput, EuStreamingMediaNodeAttachment attachment) throws IOException {
		if (euStreamingMediaNodeAttachmentSerializer == null)
			euStreamingMediaNodeAttachmentSerializer = factory.getDefaultSerializer(EuStreamingMediaNodeAttachment.class, currentVersion);
		euStreamingMediaNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	private DefaultSerializerInterface<EuWebRequestNodeAttachment, EmitterType, ResolverType> euWebRequestNodeAttachmentSerializer;
	
	/**
	 * The lowercase "r" in "Webrequest" must match the overridden signature, while the field keeps
	 * the "WebRequest" spelling. This field is also filled by emitEuWebrequestNodeAttachment,
	 * whichever of the two runs first.
	 */
	@Override
	public EuWebRequestNodeAttachment resolveEuWebrequestNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euWebRequestNodeAttachmentSerializer == null)
			euWebRequestNodeAttachmentSerializer = factory.getDefaultSerializer(EuWebRequestNodeAttachment.class, currentVersion);
		return euWebRequestNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuWebrequestNodeAttachment(DataOutputInterface dataOutput, EuWebRequestNodeAttachment attachment) throws IOException {
		if (euWebRequestNodeAttachmentSerializer == null)
			euWebRequestNodeAttachmentSerializer = factory.getDefaultSerializer(EuWebRequestNodeAttachment.class, currentVersion);
		euWebRequestNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	/**
	 * LinkNodeAttachment and EuLinkNodeAttachment are different types with separate fields. Each
	 * keeps its own cached serializer.
	 */
	private DefaultSerializerInterface<LinkNodeAttachment, EmitterType, ResolverType> linkNodeAttachmentSerializer;
	
	@Override
	public LinkNodeAttachment resolveLinkNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (linkNodeAttachmentSerializer == null)
			linkNodeAttachmentSerializer = factory.getDefaultSerializer(LinkNodeAttachment.class, currentVersion);
		return linkNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitLinkNodeAttachment(DataOutputInterface dataOutput, LinkNodeAttachment attachment) throws IOException {
		if (linkNodeAttachmentSerializer == null)
			linkNodeAttachmentSerializer = factory.getDefaultSerializer(LinkNodeAttachment.class, currentVersion);
		linkNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	/**
	 * Everything from here to the end of the class is read through resolve methods. Each field is
	 * filled only by its own resolve method.
	 */
	private DefaultSerializerInterface<ConnectionPoolNodeAttachment, EmitterType, ResolverType> connectionPoolAttachmentSerializer;
	
	@Override
	public ConnectionPoolNodeAttachment resolveConnectionPoolNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (connectionPoolAttachmentSerializer == null)
			connectionPoolAttachmentSerializer = factory.getDefaultSerializer(ConnectionPoolNodeAttachment.class, currentVersion);
		return connectionPoolAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	private DefaultSerializerInterface<CicsTransactionNodeAttachment, EmitterType, ResolverType> cicsTransactionAttachmentSerializer;
	
	@Override
	public CicsTransactionNodeAttachment resolveCicsTransactionNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (cicsTransactionAttachmentSerializer == null)
			cicsTransactionAttachmentSerializer = factory.getDefaultSerializer(CicsTransactionNodeAttachment.class, currentVersion);
		return cicsTransactionAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	private DefaultSerializerInterface<ImsTransactionNodeAttachment, EmitterType, ResolverType> imsTransactionAttachmentSerializer;
	
	@Override
	public ImsTransactionNodeAttachment resolveImsTransactionNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (imsTransactionAttachmentSerializer == null)
			imsTransactionAttachmentSerializer = factory.getDefaultSerializer(ImsTransactionNodeAttachment.class, currentVersion);
		return imsTransactionAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	private DefaultSerializerInterface<ImsTransactionExecutionNodeAttachment, EmitterType, ResolverType> imsTransactionExecutionAttachmentSerializer;
	
	@Override
	public ImsTransactionExecutionNodeAttachment resolveImsTransactionExecutionNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (imsTransactionExecutionAttachmentSerializer == null)
			imsTransactionExecutionAttachmentSerializer = factory.getDefaultSerializer(ImsTransactionExecutionNodeAttachment.class, currentVersion);
		return imsTransactionExecutionAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	private DefaultSerializerInterface<DLINodeAttachment, EmitterType, ResolverType> dliNodeAttachmentSerializer;
	
	@Override
	public DLINodeAttachment resolveDLINodeAttachment(DataInputInterface dataInput) throws IOException {
		if (dliNodeAttachmentSerializer == null)
			dliNodeAttachmentSerializer = factory.getDefaultSerializer(DLINodeAttachment.class, currentVersion);
		return dliNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	
	/**
	 * This is filled on the first resolveMemoryUsageAttachment call, with the version current at
	 * that moment.
	 */
	private DefaultSerializerInterface<MemoryUsageAttachment, EmitterType, ResolverType> memoryUsageAttachmentSerializer;

	
	@Override
	public MemoryUsageAttachment resolveMemoryUsageAttachment(DataInputInterface dataInput) throws IOException {
		if (memoryUsageAttachmentSerializer == null)
			memoryUsageAttachmentSerializer = factory.getDefaultSerializer(MemoryUsageAttachment.class, currentVersion);
		return memoryUsageAttachmentSerializer.deserialize(dataInput, resolver);
	}

	/**
	 * The field name follows the returned type, not the method name
	 * resolveGenericCommunicationAttachment.
	 */
	private DefaultSerializerInterface<CustomExternalCallNodeAttachment, EmitterType, ResolverType> customExternalCallAttachmentSerializer;
	
	@Override
	public CustomExternalCallNodeAttachment resolveGenericCommunicationAttachment(DataInputInterface dataInput) throws IOException {
		if (customExternalCallAttachmentSerializer == null)
			customExternalCallAttachmentSerializer = factory.getDefaultSerializer(CustomExternalCallNodeAttachment.class, currentVersion);
		return customExternalCallAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	/**
	 * This follows the same lazy pattern. The serializer is created on the first
	 * resolveCTGRequestNodeAttachment call and reused afterwards.
	 */
	private DefaultSerializerInterface<CTGRequestNodeAttachment, EmitterType, ResolverType> ctgRequestAttachmentSerializer;
	@Override
	public CTGRequestNodeAttachment resolveCTGRequestNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (ctgRequestAttachmentSerializer == null)
			ctgRequestAttachmentSerializer = factory.getDefaultSerializer(CTGRequestNodeAttachment.class, currentVersion);
		return ctgRequestAttachmentSerializer.deserialize(dataInput, resolver);
	}
}
