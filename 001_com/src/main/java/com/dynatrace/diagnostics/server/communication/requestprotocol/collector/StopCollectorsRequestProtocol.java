/*
 * Defines the wire exchange for stopping collectors. The request is a collection of collector
 * descriptors in the emitter's stateful-object encoding, rebuilt on the receiving side by the
 * resolver. The reply is one boolean, written and read as a primitive.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector;

import com.dynatrace.diagnostics.core.serialization.abstracts.StatefulObjectFactory;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public class StopCollectorsRequestProtocol implements ClientServerRequestProtocol<Collection<? extends CollectorInfoInterface>, Boolean> {

    @Override
    public int getRequestCode() {
        // Request code 151, the lowest of the three collector-control codes in this package; both
        // peers must agree on it.
        return 151;
    }

    @Override
    public void writeRequest(Collection<? extends CollectorInfoInterface> request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
        // The collection goes straight to the emitter with no null flag, unlike
        // ClearCachesRequestProtocol, so the reader always expects an encoded collection.
        emitter.emitStatefulObjects(dataOutput, request);
    }

    public Collection<CollectorInfoInterface> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
        // Each object the resolver decodes is built from a new CollectorInfo supplied by this
        // factory. The returned view is unmodifiable, so handlers can read it but not change it.
        return Collections.unmodifiableCollection(resolver.resolveStatefulObjects(dataInput, new StatefulObjectFactory<CollectorInfoInterface>() {
            @Override
            public CollectorInfoInterface createStatefulObject() {
                return new CollectorInfo();
            }
        }));
    }

    public void writeResponse(Boolean response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
        // Unboxing a null response throws NullPointerException, so handlers must return true or
        // false.
        dataOutput.writeBoolean(response);
    }

    public Boolean readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
        // Autoboxes the single boolean that writeResponse produced.
        return dataInput.readBoolean();
    }
}
