/*
 * Maps broadcast type codes to message objects and turns each message into bytes and back.
 * createBroadcastMessage picks the class for a type code. serialize writes the fields that belong
 * to the message's type. deserialize first asks createBroadcastMessage for an empty instance, then
 * reads the same fields in the same order. The write and read branch for each type must stay
 * mirrored field for field, because nothing in the stream marks where one field ends. Most
 * strings, mementos and references go through the emitter or resolver passed in, while plain
 * numbers go straight to the data stream.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.AbstractBroadcastMessage;
import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastMessage;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.keystore.obj.KeyStoreRequestErrorCode;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.IncidentDowntimeConfigReference;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfigReference;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ServerClientBroadcastProtocol32 implements ServerClientBroadcastProtocol {
	/**
	 * Used only to warn when a rename request carries a reference object type that has no branch
	 * in either switch.
	 */
	private static final Logger logger = Logger.getLogger(ServerClientBroadcastProtocol32.class.getName());

	/**
	 * Chains type comparisons in place of a switch, and each listed code gets a fresh, empty
	 * message of the matching class. Any code not listed here leaves the result null.
	 */
	@Override
	public BroadcastMessage createBroadcastMessage(final int messageType) {
		AbstractBroadcastMessage broadcastMessage = null;

		// Select the correct message implementation:
		if (messageType == ServerClientBroadcastProtocol.MESSAGETYPE_DASHBOARDSTATE) {
			broadcastMessage = new DashboardStateBroadcastMessage();
		} else if (messageType == ServerClientBroadcastProtocol.MESSAGETYPE_MPS) {
			broadcastMessage = new MpsBroadcastMessage();
		} else if (messageType == ServerClientBroadcastProtocol.MESSAGE_TYPE_REFERENCE_OBJECT_RENAMED) {
			broadcastMessage = new ReferenceObjectRenamedBroadcastMessage();
		} else if( messageType == ServerClientBroadcastProtocol.MESSAGE_TYPE_ACTION_CENTER ){
			broadcastMessage = new ActionCenterBroadcastMessage();
		}  else if (messageType == ServerClientBroadcastProtocol.MESSAGE_TYPE_SYSTEMPROFILESTATE) {
			broadcastMessage = new SystemProfileStateBroadcastMessage();
		} else if (messageType == ServerClientBroadcastProtocol.MESSAGE_TYPE_REPOSITORY_STATE) {
			broadcastMessage = new RepositoryStateBroadcastMessage();
		} else if (messageType == ServerClientBroadcastProtocol.MESSAGE_TYPE_PRIVATE_KEY_DEPLOYED) {
			broadcastMessage = new DynaTracePrivateKeyBroadcastMessage();
		}

		return broadcastMessage;
	}

	/**
	 * Writes only the payload and never the type code itself, so the caller must send that code
	 * for deserialize to receive it as messageType. Each cast follows the type code, so a message
	 * whose getType does not match its class throws ClassCastException.
	 */
	@Override
	public void serialize(final ClientServerEmitterInterface emitter, final DataOutputInterface doi, final BroadcastMessage message) throws IOException {
		// The dashboard state layout is one operation byte, the name through the emitter and a
		// boolean presence flag. The config's memento follows only when the flag is true.
		if (message.getType() == ServerClientBroadcastProtocol.MESSAGETYPE_DASHBOARDSTATE) {
			final DashboardStateBroadcastMessage broadcastMessage = (DashboardStateBroadcastMessage) message;

			// Write modification operation:
			doi.writeByte(broadcastMessage.getModificationOperation());
			// Write dashboard name:
			emitter.emitString(doi, broadcastMessage.getDashboardName());

			// Write dashboard:
			final DashboardConfig dashboardConfig = broadcastMessage.getDashboardConfig();
			// The flag makes the config optional: with a null config only a false flag is written,
			// and deserialize then reads no memento.
			doi.writeBoolean(dashboardConfig != null);
			if (dashboardConfig != null) {
				emitter.emitMemento(doi, MementoBuilder.saveState(dashboardConfig));
			}
		} else if (message.getType() == ServerClientBroadcastProtocol.MESSAGETYPE_MPS) {
			final MpsBroadcastMessage mpsBroadcastMessage = (MpsBroadcastMessage) message;

			// Writes two doubles, the current and then the maximum count per interval, followed by
			// the agent count. The info object must be set, because its getter is called without a
			// null check.
			doi.writeDouble(mpsBroadcastMessage.getProcessedNodeCountPerInterval());
			doi.writeDouble(mpsBroadcastMessage.getMaxProcessedNodeCountPerInterval());
			this.writeServerClientBroadcastInfo(doi, mpsBroadcastMessage.getServerClientBroadcastInfo());

		} else if (message.getType() == ServerClientBroadcastProtocol.MESSAGE_TYPE_REFERENCE_OBJECT_RENAMED) {
			final ReferenceObjectRenamedBroadcastMessage referenceObjectBroadcastMessage = (ReferenceObjectRenamedBroadcastMessage) message;

			final List<ReferenceObjectRenameRequest> requests = referenceObjectBroadcastMessage.getRequests();
			final List<ReferenceObjectInterface<?>> referenceObjects = referenceObjectBroadcastMessage.getReferenceObjects();

			// The count comes from the request list alone. The object list must hold at least as
			// many entries, since entry i is fetched for each request, or get throws
			// IndexOutOfBoundsException.
			final int msgCount = requests.size();
			doi.writeInt(msgCount);

			for (int i = 0; i < msgCount; ++i) {
				final ReferenceObjectRenameRequest request = requests.get(i);

				// Each record is the request followed by its object, so the reader learns the
				// object's type from the request before it reads the object.
				emitter.emitReferenceObjectRenameRequest(doi, request);

				final ReferenceObjectInterface.ReferenceObjectType referenceObjectType = request.getReferenceObjectType();
				final ReferenceObjectInterface<?> referenceObject = referenceObjects.get(i);

				// The request's type, not the object's class, picks the emitter call, so a
				// mismatch between them throws ClassCastException at the cast. A null type makes
				// the switch itself throw NullPointerException.
				switch (referenceObjectType) {
					case agentGroup:
						emitter.emitAgentGroupReference(doi, (AgentGroupReference) referenceObject);
						break;
					case agentMapping:
						emitter.emitAgentMappingReference(doi, (AgentMappingReference) referenceObject);
						break;
					case incidentRule:
						// Rule, measure and transaction references pass false as a third argument;
						// the other types take no such argument.
						emitter.emitRuleConfigReference(doi, (RuleConfigReference) referenceObject, false);
						break;
					case measure:
						emitter.emitMeasureReference(doi, (MeasureReference) referenceObject, false);
						break;
					case schedule:
						emitter.emitScheduleReference(doi, (ScheduleReference) referenceObject);
						break;
					case task:
						emitter.emitTaskScheduleReference(doi, (TaskScheduleReference) referenceObject);
						break;
					case transaction:
						emitter.emitTransactionConfigReference(doi, (TransactionConfigReference) referenceObject, false);
						break;
					case masterMonitor:
						emitter.emitMasterMonitorConfigReference(doi, (MasterMonitorConfigReference) referenceObject);
						break;
					case incidentDowntime:
						emitter.emitIncidentDowntimeConfigReference(doi, (IncidentDowntimeConfigReference) referenceObject);
						break;
					// An unknown type writes no object bytes, but the request has already been
					// written. The reader also only logs in its default case, so the two sides
					// stay aligned.
					default:
						logger.warning("serialization missing for reference object type: " + referenceObjectType);
				}
			}

		} else if( message.getType() == ServerClientBroadcastProtocol.MESSAGE_TYPE_ACTION_CENTER ) {
			final ActionCenterBroadcastMessage actionCenterMessage = (ActionCenterBroadcastMessage) message;
			// Writes two ints, errors and then warnings, followed by the server name. The name
			// goes through DataIOUtil rather than the emitter, so the reader must use
			// DataIOUtil.readString too.
			doi.writeInt(actionCenterMessage.getErrors());
			doi.writeInt(actionCenterMessage.getWarnings());
			DataIOUtil.writeString( doi, actionCenterMessage.getServerName());
		} else if (message.getType() == ServerClientBroadcastProtocol.MESSAGE_TYPE_SYSTEMPROFILESTATE) {
			final SystemProfileStateBroadcastMessage stateMessage = (SystemProfileStateBroadcastMessage) message;
			// Writes one operation byte, then the system profile as a session reference through
			// the emitter.
			doi.writeByte(stateMessage.getModificationOperation());
			emitter.emitSessionReference(doi, stateMessage.getSystemProfile());
		} else if (message.getType() == ServerClientBroadcastProtocol.MESSAGE_TYPE_REPOSITORY_STATE) {
			final RepositoryStateBroadcastMessage stateMessage = (RepositoryStateBroadcastMessage) message;
			// The state travels as its enum ordinal, so reordering or inserting
			// RepositoryStateInfo constants changes what a sent number means to the reader. The
			// state must be set, because ordinal() is called on it.
			doi.writeInt(stateMessage.getState().ordinal());
			doi.writeBoolean(stateMessage.isFullySynchronized());
		} else if (message.getType() == ServerClientBroadcastProtocol.MESSAGE_TYPE_PRIVATE_KEY_DEPLOYED) {
			final DynaTracePrivateKeyBroadcastMessage pkMessage = (DynaTracePrivateKeyBroadcastMessage) message;
			// The error code is always written first. The count and the entries follow only when
			// the key list is not null; otherwise nothing more is written.
			doi.writeInt(pkMessage.getPrivateKeys().getErrorCode().getError());
			if (pkMessage.getPrivateKeys().getKeys() != null) {
				doi.writeInt(pkMessage.getPrivateKeys().getKeys().size());
				for (DynaTracePrivateKeyEntry key : pkMessage.getPrivateKeys().getKeys()) {
					emitter.emitDynaTracePrivateKeyEntry(doi, key);
				}
			}
		}

	}
	
	/**
	 * messageType must be a code that createBroadcastMessage lists, because getType is called on
	 * its result at once. The stream must sit at the start of this message's payload, and fields
	 * are read in the order serialize wrote them.
	 */
	@Override
	public BroadcastMessage deserialize(final ClientServerResolverInterface resolver, final DataInputInterface ii, final int messageType) throws IOException {
		final BroadcastMessage broadcastMessage = this.createBroadcastMessage(messageType);

		if (broadcastMessage.getType() == ServerClientBroadcastProtocol.MESSAGETYPE_DASHBOARDSTATE) {
			final DashboardStateBroadcastMessage dashboardBroadcastMessage = (DashboardStateBroadcastMessage) broadcastMessage;

			dashboardBroadcastMessage.setModificationOperation(ii.readByte());
			dashboardBroadcastMessage.setDashboardName(resolver.resolveString(ii));

			// Mirrors the writer's presence flag: when it is false no memento is read and the
			// config stays unset.
			final boolean hasDashboard = ii.readBoolean();
			if (hasDashboard) {
				// restoreState takes the target object, so a fresh DashboardConfig is built first
				// and then filled from the memento.
				final DashboardConfig dashboard = new DashboardConfig();
				StatefulObjectBuilder.restoreState(resolver.resolveMemento(ii), dashboard);
				dashboardBroadcastMessage.setDashboardConfig(dashboard);
			}
		} else if (broadcastMessage.getType() == ServerClientBroadcastProtocol.MESSAGETYPE_MPS) {
			final MpsBroadcastMessage mpsBroadcastMessage = (MpsBroadcastMessage) broadcastMessage;

			mpsBroadcastMessage.setProcessedNodeCountPerInterval(ii.readDouble());
			mpsBroadcastMessage.setMaxProcessedNodeCountPerInterval(ii.readDouble());
			mpsBroadcastMessage.setServerClientBroadcastInfo(this.readServerClientBroadcastInfo(ii));
		} else if (broadcastMessage.getType() == ServerClientBroadcastProtocol.MESSAGE_TYPE_REFERENCE_OBJECT_RENAMED) {
			final ReferenceObjectRenamedBroadcastMessage renamedBroadcastMessage = (ReferenceObjectRenamedBroadcastMessage) broadcastMessage;

			// The count read here bounds the loop, so a zero or negative value reads no records.
			final int requestCount = ii.readInt();

			for (int i = 0; i < requestCount; ++i) {
				final ReferenceObjectRenameRequest request = resolver.resolveReferenceObjectRenameRequest(ii);

				final ReferenceObjectInterface.ReferenceObjectType referenceObjectType = request.getReferenceObjectType();

				ReferenceObjectInterface<?> referenceObject = null;
				// measureContext is never assigned, so rule, measure and transaction references
				// are resolved with a null context. The master monitor branch passes null
				// directly.
				MeasureContext measureContext = null;
				switch (referenceObjectType) {
					case agentGroup:
						referenceObject = resolver.resolveAgentGroupReference(ii);
						break;
					case agentMapping:
						referenceObject = resolver.resolveAgentMappingReference(ii);
						break;
					case incidentRule:
						referenceObject = resolver.resolveRuleConfigReference(ii, measureContext);
						break;
					case measure:
						referenceObject = resolver.resolveMeasureReference(ii, measureContext);
						break;
					case schedule:
						referenceObject = resolver.resolveScheduleReference(ii);
						break;
					case task:
						referenceObject = resolver.resolveTaskScheduleReference(ii);
						break;
					case transaction:
						referenceObject = resolver.resolveTransactionConfigReference(ii, measureContext);
						break;
					case masterMonitor:
						referenceObject = resolver.resolveMasterMonitorConfigReference(ii, null);
						break;
					case incidentDowntime:
						referenceObject = resolver.resolveIncidentDowntimeConfigReference(ii);
						break;
					// An unknown type reads no object bytes and adds a null object, matching the
					// writer, which wrote none.
					default:
						logger.warning("deserialization missing for reference object type: " + referenceObjectType);
				}

				// Object and request are added in the same iteration, so index i in both lists
				// stays paired, as serialize expects.
				renamedBroadcastMessage.getReferenceObjects().add(referenceObject);
				renamedBroadcastMessage.getRequests().add(request);
			}
		} else 	if( broadcastMessage.getType() == ServerClientBroadcastProtocol.MESSAGE_TYPE_ACTION_CENTER ) {
			final ActionCenterBroadcastMessage actionCenterMessage = (ActionCenterBroadcastMessage) broadcastMessage;
			// Reads errors, then warnings, then the server name, in the order serialize writes
			// them.
			actionCenterMessage.setErrors( ii.readInt() );
			actionCenterMessage.setWarnings( ii.readInt() );
			actionCenterMessage.setServerName( DataIOUtil.readString(ii));
		} else if (broadcastMessage.getType() == ServerClientBroadcastProtocol.MESSAGE_TYPE_SYSTEMPROFILESTATE) {
			final SystemProfileStateBroadcastMessage stateMessage = (SystemProfileStateBroadcastMessage) broadcastMessage;
			stateMessage.setModificationOperation(ii.readByte());
			stateMessage.setSystemProfile(resolver.resolveSessionReference(ii));
		} else 	if( broadcastMessage.getType() == ServerClientBroadcastProtocol.MESSAGE_TYPE_REPOSITORY_STATE ) {
			final RepositoryStateBroadcastMessage stateMessage = (RepositoryStateBroadcastMessage) broadcastMessage;
			// values()[ordinal] maps the number back, so 2 picks the third constant. An ordinal
			// outside the constant range throws ArrayIndexOutOfBoundsException.
			stateMessage.setState(RepositoryStateInfo.values()[ii.readInt()]);
			stateMessage.setFullySynchronized(ii.readBoolean());
		} else 	if( broadcastMessage.getType() == ServerClientBroadcastProtocol.MESSAGE_TYPE_PRIVATE_KEY_DEPLOYED ) {
			final DynaTracePrivateKeyBroadcastMessage keyMessage = (DynaTracePrivateKeyBroadcastMessage) broadcastMessage;
			int errorCode = ii.readInt();
			// A code below NO_ERROR's code marks a failed request: the entity then holds only the
			// error, and no count or entries are read. For any code at or above it, NO_ERROR's own
			// included, the reader expects a count next.
			if (errorCode < KeyStoreRequestErrorCode.NO_ERROR.getError()) {
				// error occurred
				keyMessage.setPrivateKeys(new DynaTracePrivateKeyEntity(KeyStoreRequestErrorCode.forCode(errorCode)));
			} else {
				// Entries are read one by one through the resolver into a new list, so a count of
				// zero gives an empty list rather than null.
				int numKeys = ii.readInt();
				List<DynaTracePrivateKeyEntry> listEntries = new ArrayList<DynaTracePrivateKeyEntry>();
				for (int i = 0; i < numKeys; i++) {
					listEntries.add(resolver.resolveDynaTracePrivateKeyEntry(ii));
				}
				keyMessage.setPrivateKeys(new DynaTracePrivateKeyEntity(listEntries));
			}
		}

		return broadcastMessage;
	}


	/**
	 * Writes only the agent count, as a single int.
	 */
	private void writeServerClientBroadcastInfo(final DataOutputInterface dataOutput, final ServerClientBroadcastInfo serverClientBroadcastInfo) throws IOException {
		dataOutput.writeInt(serverClientBroadcastInfo.getNrOfAgents());
	}
	
	/**
	 * Reverses writeServerClientBroadcastInfo by reading one int and wrapping it, so a written 3
	 * comes back as an info whose agent count is 3.
	 */
	private ServerClientBroadcastInfo readServerClientBroadcastInfo(final DataInputInterface dataInput) throws IOException {
		final int nrOfAgents = dataInput.readInt();
		
		return new ServerClientBroadcastInfo(nrOfAgents);
	}
}
