/*
 * Supplies the resolution step of the session events builder it extends, reading data eagerly. For
 * a root path it copies the product version, the first node and every business transaction data
 * set from the session-based provider into a resolved provider object. For sub-paths and nodes it
 * forces the optional attachment data to be read and keeps only the product version. Any
 * IOException from these reads propagates out of resolve.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;

import javax.annotation.Nonnull;

class FullyResolvingPathSessionEventHandler extends SimplePathSessionEventsBuilder {

    public FullyResolvingPathSessionEventHandler(@Nonnull PathSessionEventsHandler handler) {
        super(handler);
    }

    @Override
    protected ResolvedSessionBasedPurePathDataProvider resolve(RootExecPathInterface repi,
            SessionBasedPurePathDataProvider provider) throws IOException {
        // Java evaluates these arguments left to right, so the reads run in the listed order and
        // the first failing read aborts with its IOException.
        return new ResolvedSessionBasedPurePathDataProviderImpl(provider.getProductVersion(),
                provider.readFirstNode(),
                provider.readUplinkBusinessTransactionData(),
                provider.readUplinkBusinessTransactionDataFromVisits(),
                provider.readDownlinkBusinessTransactionData(),
                provider.readBusinessTransactionData(),
                provider.readBusinessTransactionDataFromVisits());
    }

    @Override
    protected ResolvedSessionBasedNodeDataProvider resolve(ExecPathInterface epi,
            SessionBasedNodeDataProvider provider) throws IOException {
        // make sure stored data is read:
        readOptionalAttachmentData(provider);

        return new ResolvedSessionBasedNodeDataProviderImpl(provider.getProductVersion());
    }

    /**
     * Same handling as the sub-path variant, applied to a single node.
     */
    @Override
    protected ResolvedSessionBasedNodeDataProvider resolve(ExecPathNodeInterface epni,
            SessionBasedNodeDataProvider provider) throws IOException {

        // make sure stored data is read:
        readOptionalAttachmentData(provider);

        return new ResolvedSessionBasedNodeDataProviderImpl(provider.getProductVersion());
    }

}
