/*
 * Carries a request to close one incident over the client-server link and a yes/no answer back.
 * writeRequest writes the session reference, the incident key, the timestamp and the flags in that
 * order. readRequest reads them back in the same order into a new CloseIncidentRequestObject. The
 * reply is a single boolean, written by writeResponse and read by readResponse, so each write and
 * read pair must keep identical field order and types.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class CloseIncidentRequestProtocol implements ClientServerRequestProtocol<CloseIncidentRequestProtocol.CloseIncidentRequestObject, Boolean> {

    /**
     * Immutable holder for the four request values. All fields are final and set once in the
     * constructor, which does no null checks, so a null reference or key is passed on to the
     * emitter as given.
     */
    public static class CloseIncidentRequestObject {

        private final SessionReference sessionReference;
        private final IncidentKey incidentKey;
        private final long timestamp;
        private final int flags;

        public CloseIncidentRequestObject(SessionReference sessionReference, IncidentKey incidentKey, long timestamp, int flags) {

            this.sessionReference = sessionReference;
            this.incidentKey = incidentKey;
            this.timestamp = timestamp;
            this.flags = flags;
        }

        public SessionReference getSessionReference() {

            return this.sessionReference;
        }

        public IncidentKey getIncidentKey() {

            return this.incidentKey;
        }

        public long getTimestamp() {

            return this.timestamp;
        }

        public int getFlags() {

            return this.flags;
        }


    }

    @Override
    public int getRequestCode() {

        return 440;
    }

    @Override
    public void writeRequest(CloseIncidentRequestObject obj, DataOutputInterface os, ClientServerEmitterInterface emitter, ProgressInfoInterface info)
        throws IOException {

        // The session reference and incident key are encoded by the emitter rather than written
        // directly, so readRequest must decode them with the matching resolver methods, in this
        // same order, before the raw long and int.
        emitter.emitSessionReference(os, obj.getSessionReference());
        emitter.emitIncidentKey(os, obj.getIncidentKey());
        os.writeLong(obj.getTimestamp());
        os.writeInt(obj.getFlags());
    }

    @Override
    public CloseIncidentRequestObject readRequest(DataInputInterface is, ClientServerResolverInterface resolver, ProgressInfoInterface info, ClientServerRequestHandlerContext ctx)
        throws IOException {

        SessionReference sessionReference = resolver.resolveSessionReference(is);
        IncidentKey incidentKey = resolver.resolveIncidentKey(is);
        long timestamp = is.readLong();
        int flags = is.readInt();

        return new CloseIncidentRequestObject(sessionReference, incidentKey, timestamp, flags);
    }

    @Override
    public void writeResponse(Boolean booleanResponse, DataOutputInterface os, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {

        // A null response cannot be written, because unboxing it throws NullPointerException.
        os.writeBoolean(booleanResponse);
    }

    @Override
    public Boolean readResponse(DataInputInterface is, ClientServerResolverInterface resolver, ProgressInfoInterface info) throws IOException {

        return is.readBoolean();
    }
}
