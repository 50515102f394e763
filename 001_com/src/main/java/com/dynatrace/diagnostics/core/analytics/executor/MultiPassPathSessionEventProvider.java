package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.MultiPassDataHandler;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandlerAdapter;
import com.dynatrace.diagnostics.core.datacenter.ResolvedPathExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Delegates to multiple {@link PathSessionEventProvider}s to create a multipass analysis
 */
public class MultiPassPathSessionEventProvider implements PathSessionEventProvider {
	
	private final int passCount;
	private final PathSessionEventProviderFactory providerFactory;
	private final MultiPassDataHandler dataHandler;
	private final PathSessionEventHandler passEventHandler;
	
	/**
	 * currentPass is 0 before the first pass and is 1-based afterwards. passProvider is null until
	 * the first next() call.
	 */
	private int currentPass = 0;
	private PathSessionEventProvider passProvider;
	private boolean needsNewPass = true;
	
	/**
	 * Constructor
	 * 
	 * @param providerFactory the factory creating a provider for each pass
	 * @param passCount the number of passes to do
	 * @param dataHandler the {@link MultiPassDataHandler} to forward events to
	 */
	public MultiPassPathSessionEventProvider(final @Nonnull PathSessionEventProviderFactory providerFactory,
			final int passCount,
			final @Nonnull MultiPassDataHandler dataHandler) {
		
		this.dataHandler = Objects.requireNonNull(dataHandler);
		// passCount must be at least 2.
		Preconditions.checkArgument(passCount > 1, "it doesn't make sense to use a pultipass analysis with " + passCount + " passes");
		this.passCount = passCount;
		this.providerFactory = Objects.requireNonNull(providerFactory);
		this.passEventHandler = new MultiPassDataHandlerSessionEventHandler(dataHandler);
	}
	
	@Override
	public PathSessionEvent next() throws PathSessionEventProviderException {
		
		// create another pass if needed
		if (this.needsNewPass && this.currentPass != this.passCount) {
			this.needsNewPass = false;
			this.passProvider = Objects.requireNonNull(this.providerFactory.createPathSessionEventProvider());
			
			// notify of start of a new pass
			this.dataHandler.startPass(++this.currentPass);
		}
		
		PathSessionEvent event = this.passProvider.next();
		
		
		// The end of the session marks the end of a pass. Only the final pass's EndSessionEvent
		// reaches the caller; earlier ones become no-ops so the caller keeps pulling.
		if (event instanceof EndSessionEvent) {
			// time to notify of an completed pass
			this.dataHandler.endPass(this.currentPass, null);
			
			this.needsNewPass = true;
			if (this.currentPass == this.passCount) {
				assert this.passProvider.next() == null;
				// return final event after final pass
				return event;
			} else {
				assert this.passProvider.next() == null;
				return NoopEvent.instance();
			}
		}
		
		// In earlier passes events go only to the data handler, which sees each pure path start.
		// The caller gets a no-op. Only final-pass events are returned.
		if (this.currentPass != this.passCount) {
			// before last pass we forward our events to our multipass handler
			event.handle(this.passEventHandler);
			// return a pseudo no-op to simulate there is no data this time.
			return NoopEvent.instance();
		}
		
		return event;
	}
	
	@Override
	public long getCurrentMaxPurePathEndDate() {
		// Like the other delegating getters, this requires next() to have been called at least
		// once.
		return this.passProvider.getCurrentMaxPurePathEndDate();
	}
	
	@Override
	public long getCurrentMinPurePathEndDate() {
		return this.passProvider.getCurrentMinPurePathEndDate();
	}
	
	/**
	 * @return true if currently reading from disk
	 */
	@Deprecated
	@Override
	public boolean isCurrentlyReadingFromDisk() {
		return this.passProvider.isCurrentlyReadingFromDisk();
	}
	
	@Override
	public int getMaxConcurrentSessions() {
		return this.passProvider.getMaxConcurrentSessions();
	}

	@Override
	public void printReadStatistics() {
		this.passProvider.printReadStatistics();
	}

	private static class MultiPassDataHandlerSessionEventHandler extends PathSessionEventHandlerAdapter {
		private MultiPassDataHandler dataHandler;
		
		public MultiPassDataHandlerSessionEventHandler(final MultiPassDataHandler handler) {
			this.dataHandler = Objects.requireNonNull(handler);
		}
		
		@Override
		public boolean callAnalyzeExecPathStart(final RootExecPathInterface repi, final SessionBasedPurePathDataProvider spdp)
				throws IOException {
			
			// Each path start is reported to the data handler as meta info before the default
			// handling.
			this.dataHandler.onPurePath(new ResolvedPathExecPathMetaInfo(repi));
			return super.callAnalyzeExecPathStart(repi, spdp);
		}
	}
	
}
