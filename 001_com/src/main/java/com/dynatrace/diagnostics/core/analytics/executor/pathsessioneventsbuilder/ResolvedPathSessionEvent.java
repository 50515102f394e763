package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.analytics.executor.PathSessionEvent;
import com.dynatrace.diagnostics.core.analytics.executor.PathSessionEventProviderException;

import java.io.IOException;

/**
 * Pattern implementation for resolved PathSessionEvents. Subclasses provide the real implementation in handle0, which may throw an IOException;
 * such an exception is wrapped in a PathSessionEventProviderException.
 */
public abstract class ResolvedPathSessionEvent implements PathSessionEvent {

	/**
	 * Final, so every subclass gets the same IOException translation.
	 */
	@Override
	public final void handle(PathSessionEventHandler handler) throws PathSessionEventProviderException {
		
		try {
			handle0(handler);
		} catch (IOException e) {
			// With assertions enabled an IOException ends here as AssertionError. Without them it
			// surfaces as PathSessionEventProviderException.
			assert false : "as events derived from this class may only operate on resolved events an IO exception must never happen";
			throw new PathSessionEventProviderException(e);
		}
	}
	
	/**
	 * Only forwards already-resolved data to the handler. Any IOException the handler throws is
	 * translated by handle.
	 */
	protected abstract void handle0(PathSessionEventHandler handler) throws IOException;

}
