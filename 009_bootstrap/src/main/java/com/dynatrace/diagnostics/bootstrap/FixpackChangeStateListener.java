package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import java.util.Collection;

/**
 * Called on fixpack state changes. Listeners are registered through addFixpackChangeStateListener.
 */
public interface FixpackChangeStateListener {

	/**
	 * Executed when a fixpack changes it's state.
	 */
	UpdateResult fixpackStateChanged(Collection<LocalFixpackInfo> fpInfos, Collection<Integer> newStates, final boolean synchronous, final ProgressInfoInterface progressInfo);

	String getListenerName();

	/**
	 * Returns the internal ID of the Listener - a constant number
	 *
	 * @return the internal ID of the Listener
	 */
	int getListenerId();

}
