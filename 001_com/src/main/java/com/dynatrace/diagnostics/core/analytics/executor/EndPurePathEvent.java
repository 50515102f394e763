package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Objects;

/**
 * {@link PathSessionEvent} for end of pure path
 */
public class EndPurePathEvent extends IOExceptionPathSessionEvent {

	private final RootExecPathInterface repi;
	private final SessionPullInterface spi;
	
	/**
	 * Constructor
	 * 
	 * @param repi the current root path
	 * @param spi the current {@link SessionPullInterface}
	 */
	public EndPurePathEvent(RootExecPathInterface repi, SessionPullInterface spi) {
		super();
		// Both values are null-checked here, so handle0 can pass them on without checks.
		this.repi = Objects.requireNonNull(repi);
		this.spi = Objects.requireNonNull(spi);
	}
	
	@Override
	protected void handle0(final PathSessionEventHandler handler) throws IOException {
		// The session pull interface serves as both data provider arguments of the handler.
		handler.callAnalyzeExecPathEnd(this.repi, this.spi, this.spi);
	}
	
}
