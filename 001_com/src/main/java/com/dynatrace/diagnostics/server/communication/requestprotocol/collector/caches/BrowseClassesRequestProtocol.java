/*
 * Carries a class-browse query. The request is one BrowseRequestInfo and the response one
 * BrowseResponseInfo, each written by an emitter method and read back by the matching resolver
 * method.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

import com.dynatrace.diagnostics.global.BrowseRequestInfo;
import com.dynatrace.diagnostics.sdk.core.BrowseResponseInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class BrowseClassesRequestProtocol implements ClientServerRequestProtocol<BrowseRequestInfo, BrowseResponseInfo> {

    @Override
    public void writeRequest(BrowseRequestInfo request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
        // The request goes to the emitter without a null check, so a null request is not replaced
        // as a null response is.
        emitter.emitBrowseRequestInfo(dataOutput, request);
    }

    public BrowseRequestInfo readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
        // Returns whatever the resolver decodes; no default is supplied on this side.
        return resolver.resolveBrowseRequestInfo(dataInput);
    }

    public void writeResponse(BrowseResponseInfo response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
        // A null response goes out as an empty one, since readResponse always reads one.
        emitter.emitBrowseResponseInfo(dataOutput, null != response ? response : new BrowseResponseInfo());
    }

    public BrowseResponseInfo readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
        // Because writeResponse substitutes an empty BrowseResponseInfo for null, a handler that
        // returns null still sends the caller a decodable response.
        return resolver.resolveBrowseResponseInfo(dataInput);
    }

    @Override
    public int getRequestCode() {
        // Code 600 is well apart from the 151–153 and 421–425 codes used elsewhere in these
        // protocols; both peers must agree on it.
        return 600;
    }
}
