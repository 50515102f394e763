/*
 * A resolved event for the start of a root path. Handling it calls callAnalyzeExecPathStart with
 * the stored root path and purepath data provider. The handler's boolean result is ignored, so a
 * handler cannot request a skip through this event.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A StartPurePathEvent where all data providers are known to be resolved.
 */
public class ResolvedStartPurepathEvent extends ResolvedPathSessionEvent {

	private final RootExecPathInterface rootPath;
	private final ResolvedSessionBasedPurePathDataProvider dataProvider;

	public ResolvedStartPurepathEvent(@Nonnull RootExecPathInterface repi, @Nullable ResolvedSessionBasedPurePathDataProvider dataProvider) {
		this.rootPath = Objects.requireNonNull(repi);
		// May be null; the handler then receives null as its data provider.
		this.dataProvider = dataProvider;
	}

	@Override
	public void handle0(PathSessionEventHandler handler) throws IOException {
		handler.callAnalyzeExecPathStart(rootPath, dataProvider);		
	}

}
