package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Base class for {@link PathSessionEvent}-implementations that may throw an {@link IOException}
 */
public abstract class IOExceptionPathSessionEvent implements PathSessionEvent {
	
	/**
	 * This method is final, so every subclass gets the same translation. An IOException from
	 * handle0 is rethrown wrapped in PathSessionEventProviderException as its cause.
	 */
	@Override
	public final void handle(final @Nonnull PathSessionEventHandler handler) throws PathSessionEventProviderException {
		try {
			this.handle0(handler);
		} catch (final IOException e) {
			throw new PathSessionEventProviderException(e);
		}
	}
	
	/**
	 * Override this method instead of {@link #handle(PathSessionEventHandler)}
	 * 
	 * @param handler the handler to pass the event to
	 * @throws IOException if handling fails
	 */
	protected abstract void handle0(final @Nonnull PathSessionEventHandler handler) throws IOException;
	
}
