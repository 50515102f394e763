/*
 * Event marking the end of a root pure path, holding the root path and its resolved data provider.
 * When handled, it passes both to the handler's exec-path end callback with null as the third
 * argument; any IOException from the handler propagates.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ResolvedEndPurepathEvent extends ResolvedPathSessionEvent {

    private final RootExecPathInterface rootPath;
    private final ResolvedSessionBasedPurePathDataProvider dataProvider;

    public ResolvedEndPurepathEvent(@Nonnull RootExecPathInterface repi,
            @Nullable ResolvedSessionBasedPurePathDataProvider dataProvider) {
        // The root path is mandatory and checked here; the provider may be null and is forwarded
        // as is.
        rootPath = Objects.requireNonNull(repi);
        this.dataProvider = dataProvider;
    }

    @Override
    public void handle0(PathSessionEventHandler handler) throws IOException {
        handler.callAnalyzeExecPathEnd(rootPath, dataProvider, null);
    }

}
