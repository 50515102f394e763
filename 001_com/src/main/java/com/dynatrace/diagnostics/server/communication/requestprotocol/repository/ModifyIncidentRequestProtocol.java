/*
 * Serializes a request that applies one action to a set of incident records, together with a
 * confirming user and message, and a boolean response. The action travels as its enum ordinal, so
 * both sides need the same constant order in ModifyIncidentsRequestAction. readRequest checks the
 * ordinal and the key count before building a fresh request object.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.ClientServerIncidentManagementRecordSerializer31;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class ModifyIncidentRequestProtocol implements ClientServerRequestProtocol<ModifyIncidentsRequest, Boolean> {
    @Override
    public int getRequestCode() {
        // Fixed request code for this exchange.
        return 901;
    }

    @Override
    public void writeRequest(ModifyIncidentsRequest request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressListener) throws IOException {
        dataOutput.writeInt(request.getAction().ordinal());
        String confirmMessage = request.getConfirmMessage();
        // A null confirm message or user is sent as an empty string, so the receiver gets an empty
        // string rather than null for either field.
        if (confirmMessage == null) {
            confirmMessage = "";
        }
        String confirmUser = request.getConfirmUser();
        if (confirmUser == null) {
            confirmUser = "";
        }
        // User is written before message, and readRequest reads them in the same order.
        emitter.emitString(dataOutput, confirmUser);
        emitter.emitString(dataOutput, confirmMessage);
        dataOutput.writeInt(request.getKeys().size());
        for(IncidentRecord key : request.getKeys()) {
            emitter.emitIncidentRecord(dataOutput, key);
        }
    }

    @Override
    public ModifyIncidentsRequest readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener, ClientServerRequestHandlerContext ctx) throws IOException {
        int ord = dataInput.readInt();
        // Bounds-checks the ordinal before indexing values(), so a value such as -1 or
        // values().length becomes a CommunicationException instead of an array index error.
        if (ord > -1 && ord < ModifyIncidentsRequest.ModifyIncidentsRequestAction.values().length) {
            ModifyIncidentsRequest.ModifyIncidentsRequestAction action = ModifyIncidentsRequest.ModifyIncidentsRequestAction.values()[ord];
            String user = resolver.resolveString(dataInput);
            String message = resolver.resolveString(dataInput);
            int count = dataInput.readInt();
            // Negative counts are rejected before the loop; a count of 0 gives an empty key
            // collection.
            if (count < 0) {
                throw new CommunicationException("received illegal key count for modify incident request: " + count);
            }
            Collection<IncidentRecord> keys = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                // Each record is resolved with the MEMORY_MANAGER constant from
                // ClientServerIncidentManagementRecordSerializer31.
                keys.add(resolver.resolveIncidentRecord(dataInput, ClientServerIncidentManagementRecordSerializer31.MEMORY_MANAGER));
            }
            // The request id is not on the wire: the receiver assigns a new random UUID, so the
            // sender's id does not carry over.
            ModifyIncidentsRequest request = new ModifyIncidentsRequest(UUID.randomUUID(), InternalRequestResponseIdentifier.ModifyIncidents);
            request.setAction(action);
            request.setKeys(keys);
            request.setConfirmMessage(message);
            request.setConfirmUser(user);
            return request;
        } else {
            throw new CommunicationException("received illegal ordinal for modify incident request action: " + ord);
        }
    }

    @Override
    public void writeResponse(Boolean res, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
        // The outcome is a single boolean, which readResponse reads back.
        dataOutput.writeBoolean(res);
    }

    @Override
    public Boolean readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener) throws IOException {
        return dataInput.readBoolean();
    }
}
