/*
 * Requests cache clearing for a collection of collectors and gets a boolean back. The request
 * starts with a flag that is true when no collection was given. The collector descriptors follow
 * only when that flag is false, so readRequest must read the flag before anything else.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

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

public class ClearCachesRequestProtocol implements ClientServerRequestProtocol<Collection<? extends CollectorInfoInterface>, Boolean> {

    @Override
    public void writeRequest(Collection<? extends CollectorInfoInterface> request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
        // Example: a null request writes just true, while a list of two collectors writes false
        // followed by their stateful-object encoding.
        dataOutput.writeBoolean(request == null);
        if(request != null)
            emitter.emitStatefulObjects(dataOutput, request);
    }

    @Override
    public Collection<CollectorInfoInterface> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
        // A true flag becomes an empty set, so the handler receives an empty collection, never
        // null, when the sender passed null.
        if(dataInput.readBoolean())
            return Collections.emptySet();

        // The factory here is typed to CollectorInfo, and the decoded collection is wrapped
        // unmodifiable before it reaches the handler.
        return Collections.unmodifiableCollection(resolver.resolveStatefulObjects(dataInput, new StatefulObjectFactory<CollectorInfo>() {
            @Override
            public CollectorInfo createStatefulObject() {
                return new CollectorInfo();
            }
        }));
    }

    @Override
    public void writeResponse(Boolean response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
        // A null Boolean response fails here with NullPointerException during unboxing.
        dataOutput.writeBoolean(response);
    }

    @Override
    public Boolean readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
        // Autoboxes the one boolean written by writeResponse.
        return dataInput.readBoolean();
    }

    @Override
    public int getRequestCode() {
        return 305;
    }
}
