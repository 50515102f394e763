/*
 * Provides the shared base for pulling events from a stored session, holding the path selector,
 * the current PullState, optional reader options and the session file reader provider. Subclasses
 * must supply the node matcher and react to the reading options their filters need. Iteration
 * wraps this object in a GenericSessionPullInterfaceIterator, and reset only returns the state to
 * READY.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathNodeSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;

import java.util.EnumSet;
import java.util.Iterator;

public abstract class AbstractSessionPull implements SessionPullInterface {

	public enum PullState {
		READY, //
		SESSION_ENTERED, //
		PATH_ENTERED, //
		SUBPATH_ENTERED, //
		FINISHED, //
		REMOTE_PATH, //
		FINISHING
	}

	public enum SubPathState {
		analyze, block, skipRemaining
	}

	protected final DefaultExecPathSelector selector;
	protected PullState state = PullState.READY;

	@Override
	public void skipRestOfCurrentIndividualSession() {
	}

	@Override
	public int getMaxConcurrentSessions() {
		// A single session is reported as the concurrency limit unless a subclass overrides this.
		return 1;
	}

	public AbstractSessionPull(DefaultExecPathSelector sel) {
		this(sel, null);
	}

	public AbstractSessionPull(DefaultExecPathSelector sel, EnumSet<SessionReaderOptions> sessionReaderOptions) {
		// A missing selector is replaced by a fresh default one, so the selector field is never
		// null for subclasses.
		if (sel == null) {
			selector = new DefaultExecPathSelector();
		} else {
			selector = sel;
		}

		this.sessionReaderOptions = sessionReaderOptions;
	}

	protected abstract void handleRequiredOptions(SessionReadingOptions requiredOptions);

	@Override
	public abstract ExecPathNodeSelectorMatcher getNodeMatcher();

	@Override
	public void moveToBeginningOfLastPath() {
		// The base version only checks the state and throws unless a session has just been
		// entered; it does not move any read position itself.
		if (state != PullState.SESSION_ENTERED) {
			throw new IllegalStateException("Unable to move to the beginning of the last path. Current state is " + state + ", expected state is " + PullState.SESSION_ENTERED);
		}
	}

	protected void transferState(PullState newState) {
		state = newState;
	}

	protected EnumSet<SessionReaderOptions> sessionReaderOptions = null;

	protected boolean hasOption(SessionReaderOptions opt) {
		// A null or empty option set reports every option as absent, so for example hasOption on a
		// pull built with null returns false.
		return sessionReaderOptions == null || sessionReaderOptions.isEmpty() ? false : sessionReaderOptions.contains(opt);
	}

	@Override
	public Iterator<SessionEvent> iterator() {
		return new GenericSessionPullInterfaceIterator(this);
	}

	@Override
	public void reset() {
		state = PullState.READY;
	}

	@Override
	public void setSessionReaderProvider(SessionFileReaderProvider sessionReaderProvider) {
		this.sessionReaderProvider = sessionReaderProvider;
	}

	protected SessionFileReaderProvider sessionReaderProvider;

}
