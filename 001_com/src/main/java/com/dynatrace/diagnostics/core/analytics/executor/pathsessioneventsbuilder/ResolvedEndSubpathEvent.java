/*
 * Event marking the end of a sub-path, keeping the exec path, an optional node and the resolved
 * node data provider. When handled, it replays them to the handler's sub-path end callback, and
 * any IOException from the handler propagates.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ResolvedEndSubpathEvent extends ResolvedPathSessionEvent {

    private final ExecPathInterface execPath;
    private final ExecPathNodeInterface execPathNode;// nullable
    private final ResolvedSessionBasedNodeDataProvider nodeDataProvider;

    public ResolvedEndSubpathEvent(@Nonnull ExecPathInterface epi, ExecPathNodeInterface execPathNode,
            @Nullable ResolvedSessionBasedNodeDataProvider nodeDataProvider) {
        // Only the exec path is null-checked; node and provider may be null and reach
        // callAnalyzeSubPathEnd unchanged, so handlers must accept nulls there.
        this.execPath = Objects.requireNonNull(epi);
        this.execPathNode = execPathNode;
        this.nodeDataProvider = nodeDataProvider;
    }

    @Override
    public void handle0(PathSessionEventHandler handler) throws IOException {
        handler.callAnalyzeSubPathEnd(execPath, execPathNode, nodeDataProvider);
    }

}
