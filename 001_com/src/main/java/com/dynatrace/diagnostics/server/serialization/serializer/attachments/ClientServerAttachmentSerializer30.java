/*
 * Writes and reads node attachments of many kinds as one tagged record: an int type id taken from
 * the attachment, followed by a payload that only the emitter or resolver method for that id
 * produces or consumes. serialize picks the emitter method by the attachment's own id and casts
 * the attachment to the matching class. deserialize reads the id back and either hands the rest of
 * the stream to the matching resolver method or builds a fresh instance for ids that carry no
 * payload. The two switches must stay paired id by id, because each side relies on the other
 * writing exactly what it reads.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DLINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DomNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EJBNodeAttachment;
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
import com.dynatrace.diagnostics.core.datacenter.shared.GUIControlNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.LinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MemoryUsageAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MongoDBNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ResourceNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ScriptInstrumentationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.TestNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ApplicationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.AsyncRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.BtValueNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGResponseNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CicsTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuMobileNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebSocketRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionExecutionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JDBCNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SyncNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WaitNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * The class declares no fields, so everything it needs comes from the version passed to the
 * superclass and the emitter or resolver passed into each call.
 */
public class ClientServerAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultLogicalOffsetSerializer<AbstractNodeAttachment, EmitterType, ResolverType>
{
	/**
	 * Instantiates a new attachment serializer30.
	 *
	 * @param version
	 *            the version
	 */
	public ClientServerAttachmentSerializer30(Version version)
	{
		super(version);
	}

	/**
	 * Reads one attachment record. The stream must be positioned at the start of a record written
	 * by serialize. On return it sits wherever the chosen resolver method stopped reading, so
	 * records can be read back to back only if each resolver consumes exactly its emitter's
	 * payload.
	 */
	@Override
	public AbstractNodeAttachment deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException
	{
		// The id is read as an int to match the writeInt in serialize, even though serialize only
		// produces values that fit in a byte.
		int id = dataInput.readInt();
		
		switch (id)
		{
			// serialize writes only the id for these, so a new instance is returned, as for 14.
			case 1:
				return new WaitNodeAttachment();
			case 13:
				return new ApplicationNodeAttachment();
			case 33:
				return new SyncNodeAttachment();
			case 46:
				return new AsyncRequestNodeAttachment();
			// From here each id delegates to the resolver, which reads the payload that the
			// emitter method for the same id wrote. For example, a record holding id 3 followed by
			// a DOM payload goes to resolveDomAttachment, which consumes that payload.
			case 3:
				return resolver.resolveDomAttachment(dataInput);
			case 4:
				return resolver.resolveResourceAttachment(dataInput);
			case 5:
				return resolver.resolveEventAttachment(dataInput);
			case 7:
				return resolver.resolveEuActionAttachment(dataInput);
			case 8:
				return resolver.resolveEuWebrequestNodeAttachment(dataInput);
			case 9:
				return resolver.resolveEuLinkNodeAttachment(dataInput);
			case 10:
				return resolver.resolveEuInfoNodeAttachment(dataInput);
			case 11:
				return resolver.resolveLinkNodeAttachment(dataInput);
			case 12:
				return resolver.resolveConnectionPoolNodeAttachment(dataInput);
			// each of the following types is also accepted under a second, wider id
			case 15:
			// Both ids of a pair decode the same payload layout, so 15 and 1128416330 both reach
			// resolveJDBCAttachment. serialize in this class writes a byte id, so it can never
			// produce the wide ids; a record carrying one of them must come from another writer.
			case 1128416330:
				return resolver.resolveJDBCAttachment(dataInput);
			case 16:
			case 1448232275:
				return resolver.resolveServletAttachment(dataInput);
			case 17:
			case 1313887041:
				return resolver.resolveASPAttachment(dataInput);
			case 18:
			case 4803922:
				return resolver.resolveRemotingAttachment(dataInput);
			case 19:
			case 4412247:
				return resolver.resolveWebserviceCallAttachment(dataInput);
			case 20:
			case 4344389:
				return resolver.resolveEJBAttachment(dataInput);
			case 21:
			case 4413509:
				return resolver.resolveExceptionAttachment(dataInput);
			case 22:
			case 1346523475:
				return resolver.resolveSQLAttachment(dataInput);
			case 23:
			case 5459274:
				return resolver.resolveMessagingAttachment(dataInput);
			case 24:
			case 1229213258:
				return resolver.resolveJNDIAttachment(dataInput);
			case 25:
			case 4673356:
				return resolver.resolveLoggingAttachment(dataInput);
			case 26:
			case 1885431144:
				return resolver.resolveHeapAttachment(dataInput);
			// Memory usage is accepted only under 60 and has no second id here.
			case 60:
				return resolver.resolveMemoryUsageAttachment(dataInput);
			case 29:
			case 1347638611:
				return resolver.resolveRuntimeSuspensionAttachment(dataInput);
			case 30:
			case 1128879431:
				return resolver.resolveGUIControlAttachment(dataInput);
			case 31:
			case 1414743380:
				return resolver.resolveTestNodeAttachment(dataInput);
			case 34:
				return resolver.resolveEuThirdPartyNodeAttachment(dataInput);
			case 35:
				return resolver.resolveEuThirdPartySummaryNodeAttachment(dataInput);
			case 36:
				return resolver.resolveEuNavigationTimingNodeAttachment(dataInput);
			case 38:
				return resolver.resolveClientSideWebrequestNodeAttachment(dataInput);
			case 37:
				return resolver.resolveCicsTransactionNodeAttachment(dataInput);
			// Nothing follows id 14 on the stream. Reading anything here would swallow the next
			// record's id, so a default instance is returned instead.
			case 14:
				return new EuMobileNodeAttachment();
			case 39:
				return resolver.resolveCassandraAttachment(dataInput);
			case 42:
				return resolver.resolveMongoDBAttachment(dataInput);
			case 40:
				return resolver.resolveBtValueNodeAttachment(dataInput);
			case 44:
				return resolver.resolveEuStreamingMediaNodeAttachment(dataInput);
			case 48:
				return resolver.resolveCTGRequestNodeAttachment(dataInput);
			case 49:
				return resolver.resolveCTGResponseNodeAttachment(dataInput);
			case 47:
				return resolver.resolveEuValueNodeAttachment(dataInput);
			case 50:
				return resolver.resolveEuStringNodeAttachment(dataInput);
			// Id 52 also has nothing after it, matching the empty case 52 in serialize.
			case 52:
				return new EuWebSocketRequestNodeAttachment();
			case 53:
				return resolver.resolveEuWebSocketResponseNodeAttachment(dataInput);
			case 51:
				return resolver.resolveDBStatementAggregateNodeAttachment(dataInput);
			case 54:
				return resolver.resolveCompilationTimeAttachment(dataInput);
			case 55:
				return resolver.resolveDBConnectionAggregateNodeAttachment(dataInput);
			case 56:
				return resolver.resolveConnectionPoolStatNodeAttachment(dataInput);
			case 57:
				return resolver.resolveImsTransactionNodeAttachment(dataInput);
			case 58:
				return resolver.resolveImsTransactionExecutionNodeAttachment(dataInput);
			case 59:
				return resolver.resolveDLINodeAttachment(dataInput);
			case 61:
				return resolver.resolveExceptionAggregateNodeAttachment(dataInput);
			case 62:
				return resolver.resolveScriptInstrumentationNodeAttachment(dataInput);
			case 63:
				return resolver.resolveGenericCommunicationAttachment(dataInput);
			case 64:
				return resolver.resolveEuResourceTimingNodeAttachment(dataInput);
		}
		// Reached for any id without a case. The id has already been consumed from the input by
		// then, and the exception is unchecked, so callers that only catch IOException will not
		// handle it.
		throw new UnsupportedOperationException("Unable to deserialize Attachment with id: " + id);
	}

	/**
	 * Writes the attachment's id followed by its payload. The id drives both the dispatch and each
	 * cast, so getId() must return the id belonging to the attachment's concrete class. Otherwise
	 * the cast throws ClassCastException after the id has already been written.
	 */
	@Override
	public void serialize(AbstractNodeAttachment attachment, DataOutputInterface dataOutput, EmitterType emitter) throws IOException
	{
		// getId() yields a byte, so only ids from -128 to 127 can be written. writeInt widens the
		// byte with sign extension, so id 22 goes out as the int 22.
		byte id = attachment.getId();
		
		dataOutput.writeInt(id);
		
		switch (id)
		{
			// These ids write nothing after the id, so the next record starts immediately after
			// it.
			case 1:
			case 2:
			case 13:
			case 46:
				// no payload to emit
				break;
			// Each payload case casts to the class that the matching resolver method rebuilds and
			// then hands the stream to the emitter. For example, an SQL attachment with id 22 is
			// written as 22 followed by emitSQLAttachment's output, and resolveSQLAttachment reads
			// it back.
			case 3:
				emitter.emitDomAttachment(dataOutput, (DomNodeAttachment)attachment);
				break;
			case 4:
				emitter.emitResourceAttachment(dataOutput, (ResourceNodeAttachment)attachment);
				break;
			case 5:
				emitter.emitEventAttachment(dataOutput, (EventNodeAttachment)attachment);
				break;
			case 7:
				emitter.emitEuActionAttachment(dataOutput, (EuActionNodeAttachment)attachment);
				break;
			case 8:
				emitter.emitEuWebrequestNodeAttachment(dataOutput, (EuWebRequestNodeAttachment)attachment);
				break;
			case 9:
				emitter.emitEuLinkNodeAttachment(dataOutput, (EuLinkNodeAttachment)attachment);
				break;
			case 10:
				emitter.emitEuInfoNodeAttachment(dataOutput, (EuInfoNodeAttachment)attachment);
				break;
			case 11:
				emitter.emitLinkNodeAttachment(dataOutput, (LinkNodeAttachment)attachment);
				break;
			case 12:
				emitter.emitConnectionPoolNodeAttachment(dataOutput, (ConnectionPoolNodeAttachment)attachment);
				break;
			case 15:
				emitter.emitJDBCAttachment(dataOutput, (JDBCNodeAttachment)attachment);
				break;
			case 16:
				emitter.emitServletAttachment(dataOutput, (ServletNodeAttachment)attachment);
				break;
			case 17:
				emitter.emitASPAttachment(dataOutput, (DotNetAspNodeAttachment)attachment);
				break;
			case 18:
				emitter.emitRemotingAttachment(dataOutput, (RemotingNodeAttachment)attachment);
				break;
			case 19:
				emitter.emitWebserviceCallAttachment(dataOutput, (WebserviceCallNodeAttachment)attachment);
				break;
			case 20:
				emitter.emitEJBAttachment(dataOutput, (EJBNodeAttachment)attachment);
				break;
			case 21:
				emitter.emitExceptionAttachment(dataOutput, (ExceptionNodeAttachment)attachment);
				break;
			case 22:
				emitter.emitSQLAttachment(dataOutput, (SQLNodeAttachment)attachment);
				break;
			case 23:
				emitter.emitMessagingAttachment(dataOutput, (MessagingNodeAttachment)attachment);
				break;
			case 24:
				emitter.emitJNDIAttachment(dataOutput, (JNDINodeAttachment)attachment);
				break;
			case 25:
				emitter.emitLoggingAttachment(dataOutput, (LoggingNodeAttachment)attachment);
				break;
			case 26:
				emitter.emitHeapAttachment(dataOutput, (HeapNodeAttachment)attachment);
				break;
			// Case order has no effect on dispatch; only the id values matter, so 60 can sit among
			// the lower ids.
			case 60:
				emitter.emitMemoryUsageAttachment(dataOutput, (MemoryUsageAttachment)attachment);
				break;
			case 29:
				emitter.emitRuntimeSuspensionAttachment(dataOutput, (RuntimeSuspensionNodeAttachment)attachment);
				break;
			case 30:
				emitter.emitGUIControlAttachment(dataOutput, (GUIControlNodeAttachment)attachment);
				break;
			case 31:
				emitter.emitTestNodeAttachment(dataOutput, (TestNodeAttachment)attachment);
				break;
			// Sync attachments write nothing beyond the id, which is why deserialize builds a new
			// SyncNodeAttachment without reading further.
			case 33:
				//ignore
				break;
			case 34:
				emitter.emitEuThirdPartyNodeAttachment(dataOutput, (EuThirdPartyNodeAttachment)attachment);
				break;
			case 35:
				emitter.emitEuThirdPartySummaryNodeAttachment(dataOutput, (EuThirdPartySummaryNodeAttachment)attachment);
				break;
			case 36:
				emitter.emitEuNavigationTimingNodeAttachment(dataOutput, (EuNavigationTimingNodeAttachment)attachment);
				break;
			case 38:
				emitter.emitClientSideWebrequestNodeAttachment(dataOutput, (ClientSideWebrequestNodeAttachment)attachment);
				break;
			case 37:
				emitter.emitCicsTransactionNodeAttachment(dataOutput, (CicsTransactionNodeAttachment)attachment);
				break;
			// Id 14 writes no payload, in step with deserialize returning a bare
			// EuMobileNodeAttachment.
			case 14:
				//ignore
				break;
			case 39:
				emitter.emitCassandraAttachment(dataOutput,(CassandraNodeAttachment)attachment);
				break;
			case 40:
				emitter.emitBtValueNodeAttachment(dataOutput,(BtValueNodeAttachment)attachment);
				break;
			case 42:
				emitter.emitMongoDBAttachment(dataOutput,(MongoDBNodeAttachment)attachment);
				break;
			case 44:
				emitter.emitEuStreamingMediaNodeAttachment(dataOutput,(EuStreamingMediaNodeAttachment)attachment);
				break;
			case 48:
				emitter.emitCTGRequestNodeAttachment(dataOutput,(CTGRequestNodeAttachment)attachment);
				break;
			case 49:
				emitter.emitCTGResponseNodeAttachment(dataOutput,(CTGResponseNodeAttachment)attachment);
				break;
			case 47:
				emitter.emitEuValueNodeAttachment(dataOutput,(EuValueNodeAttachment)attachment);
				break;
			case 50:
				emitter.emitEuStringNodeAttachment(dataOutput,(EuStringNodeAttachment)attachment);
				break;
			case 52:
				//no payload to emit
				break;
			case 53:
				emitter.emitEuWebSocketResponseNodeAttachment(dataOutput,(EuWebSocketResponseNodeAttachment)attachment);
				break;
			case 51:
				emitter.emitDBStatementAggregateNodeAttachment(dataOutput,(DBStatementAggregateNodeAttachment)attachment);
				break;
			case 54:
				emitter.emitCompilationTimeAttachment(dataOutput, (CompilationTimeNodeAttachment)attachment);
				break;
			case 55:
				emitter.emitDBConnectionAggregateNodeAttachment(dataOutput, (DBConnectionAggregateNodeAttachment)attachment);
				break;
			case 56:
				emitter.emitConnectionPoolStatNodeAttachment(dataOutput, (ConnectionPoolStatNodeAttachment)attachment);
				break;
			case 57:
				emitter.emitImsTransactionNodeAttachment(dataOutput, (ImsTransactionNodeAttachment)attachment);
				break;
			case 58:
				emitter.emitImsTransactionExecutionNodeAttachment(dataOutput, (ImsTransactionExecutionNodeAttachment)attachment);
				break;
			case 59:
				emitter.emitDLINodeAttachment(dataOutput, (DLINodeAttachment)attachment);
				break;
			case 61:
				emitter.emitExceptionAggregateNodeAttachment(dataOutput, (ExceptionAggregateNodeAttachment)attachment);
				break;
			case 62:
				emitter.emitScriptInstrumentationNodeAttachment(dataOutput, (ScriptInstrumentationNodeAttachment)attachment);
				break;
			// An attachment with id 63 must be a CustomExternalCallNodeAttachment, even though the
			// emitter and resolver methods carry the generic communication name.
			case 63:
				emitter.emitGenericCommunicationAttachment(dataOutput, (CustomExternalCallNodeAttachment)attachment);
				break;
			case 64:
				emitter.emitEuResourceTimingNodeAttachment(dataOutput, (EuResourceTimingNodeAttachment)attachment);
				break;
			// This throws after writeInt has already put the id on the output. A caller that
			// catches it is left with an id that has no payload and must discard what was written
			// for the record.
			default:
				throw new UnsupportedOperationException("Unable to serialize attachment with id: " + id);
		}
	}

	/**
	 * Creates a serializer of this class for another version, keeping the emitter and resolver
	 * type parameters. No state is carried over because the class declares none.
	 */
	@Override
	public DefaultSerializer<AbstractNodeAttachment, EmitterType, ResolverType> newInstance(Version version)
	{
		return new ClientServerAttachmentSerializer30<EmitterType,ResolverType>(version);
	}
}
