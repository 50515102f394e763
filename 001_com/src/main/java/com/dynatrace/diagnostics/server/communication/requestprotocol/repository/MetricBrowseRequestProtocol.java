/*
 * Serializes a metric browse exchange: the request carries a browse mode int followed by agent
 * info, and the response carries a one-byte error code, a metric count and that many metadata
 * entries. Each write method's field order matches the read method on the other side, so the two
 * must change together. While reading the response, the reader reports progress to the listener in
 * the upper half of the range.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.global.browse.MetricBrowseData;
import com.dynatrace.diagnostics.global.browse.MetricBrowseMetadata;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MetricBrowseRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MetricBrowseRequestProtocol implements ClientServerRequestProtocol<MetricBrowseRequest, MetricBrowseData> {
    @Override
    public int getRequestCode() {
        // Fixed code this protocol reports for its request kind; sender and receiver have to agree
        // on it.
        return 920;
    }

    @Override
    public void writeRequest(MetricBrowseRequest request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressListener) throws IOException {
        dataOutput.writeInt(request.getBrowseMode());
        emitter.emitAgentInfo(dataOutput, request.getAgentInfo());
    }

    @Override
    public MetricBrowseRequest readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener, ClientServerRequestHandlerContext ctx) throws IOException {
        MetricBrowseRequest request = new MetricBrowseRequest();
        // Browse mode is read before agent info because writeRequest emits them in that order; it
        // is held in a local until the agent info has been consumed.
        int browseMode = dataInput.readInt();
        request.setAgentInfo(resolver.resolveAgentInfo(dataInput));
        request.setBrowseMode(browseMode);
        return request;
    }

    @Override
    public void writeResponse(MetricBrowseData response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
        dataOutput.writeByte(response.getErrorCode());
        Collection<MetricBrowseMetadata> browseMetrics = response.getMetricBrowseMetadatas();
        // The count precedes the entries so readResponse knows how many to resolve; an empty
        // collection writes just 0 and no entries.
        dataOutput.writeInt(browseMetrics.size());
        for(MetricBrowseMetadata browseMetric : browseMetrics) {
            emitter.emitBrowseMetric(dataOutput, browseMetric);
        }
    }

    @Override
    public MetricBrowseData readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener) throws IOException {
        byte errCode = dataInput.readByte();
        int metricCount = dataInput.readInt();
        // A negative count can only come from a corrupt or mismatched stream, so it fails before
        // any list is built; a count of 0 skips the loop and yields an empty result.
        if (metricCount < 0) {
            throw new IOException("received illegal metric count: " + metricCount);
        }
        int lastProgress = 0;
        List<MetricBrowseMetadata> metrics = new ArrayList<>();
        for (int i = 0; i < metricCount; ++i) {
            // progress runs from 50 to 100 percent while reading the metrics
            int progress = 50 + (int) ((float) i / (float) metricCount * 50.0F);
            // Progress is only pushed in steps of at least five points: with 100 metrics, i=0
            // gives 50 and is reported, i=1..9 give 50..54 and are skipped, and i=10 gives 55 and
            // is reported.
            if (progress >= lastProgress + 5) {
                progressListener.setProgress(progress);
                lastProgress = progress;
            }
            metrics.add(resolver.resolveBrowseMetric(dataInput));
        }
        return new MetricBrowseData(metrics, errCode);
    }
}
