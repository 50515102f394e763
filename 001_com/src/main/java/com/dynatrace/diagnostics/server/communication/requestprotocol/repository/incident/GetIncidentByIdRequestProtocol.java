/*
 * Looks up one incident by its UUID within a session and sends the matching IncidentRecord back
 * over the client-server link. writeRequest sends the session reference, the UUID and the isStored
 * flag in that order. readRequest reads them in the same order into a new
 * GetIncidentByIdRequestData. The response is one IncidentRecord, handed to the emitter on the way
 * out and rebuilt by the resolver on the way in.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.ClientServerIncidentManagementRecordSerializer31;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.UUID;

public class GetIncidentByIdRequestProtocol implements ClientServerRequestProtocol<GetIncidentByIdRequestProtocol.GetIncidentByIdRequestData, IncidentRecord> {

    /**
     * Immutable carrier of the three request values, built either by the caller before
     * writeRequest or by readRequest after decoding.
     */
    public static class GetIncidentByIdRequestData {
        private final SessionReference sessionReference;
        private final UUID incidentId;
        private final boolean isStored;

        public GetIncidentByIdRequestData(SessionReference sessionReference, UUID incidentId, boolean isStored) {
            this.sessionReference = sessionReference;
            this.incidentId = incidentId;
            this.isStored = isStored;
        }

        public SessionReference getSessionReference() {
            return this.sessionReference;
        }

        public UUID getIncidentID() {
            return this.incidentId;
        }

        public boolean isStored() {
            return this.isStored;
        }
    }

    @Override
    public int getRequestCode() {
        return 1610;
    }

    @Override
    public void writeRequest(GetIncidentByIdRequestData obj, DataOutputInterface os, ClientServerEmitterInterface emitter, ProgressInfoInterface info)
        throws IOException {

        emitter.emitSessionReference(os, obj.getSessionReference());
        // The UUID goes through the emitter rather than being written as raw values, so
        // readRequest must call resolveUUID to stay aligned before it reads the trailing boolean.
        emitter.emitUUID(os, obj.getIncidentID());
        os.writeBoolean(obj.isStored());
    }

    @Override
    public GetIncidentByIdRequestData readRequest(DataInputInterface is, ClientServerResolverInterface resolver, ProgressInfoInterface info, ClientServerRequestHandlerContext ctx)
        throws IOException {
        SessionReference sessionReference = resolver.resolveSessionReference(is);
        UUID uuid = resolver.resolveUUID(is);
        boolean isStored = is.readBoolean();

        return new GetIncidentByIdRequestData(sessionReference, uuid, isStored);
    }

    @Override
    public void writeResponse(IncidentRecord obj, DataOutputInterface os, ClientServerEmitterInterface emitter,
        ClientServerRequestHandlerContext ctx) throws IOException {

        // Only the record itself is written, with no count or presence flag, so readResponse
        // always expects exactly one record.
        emitter.emitIncidentRecord(os, obj);
    }

    @Override
    public IncidentRecord readResponse(DataInputInterface is, ClientServerResolverInterface resolver, ProgressInfoInterface info) throws IOException {

        // Decoding passes the MEMORY_MANAGER constant of
        // ClientServerIncidentManagementRecordSerializer31 to the resolver, an argument the write
        // side does not take.
        return resolver.resolveIncidentRecord(is, ClientServerIncidentManagementRecordSerializer31.MEMORY_MANAGER);
    }

}
