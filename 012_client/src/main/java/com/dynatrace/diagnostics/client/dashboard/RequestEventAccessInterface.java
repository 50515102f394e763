package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;

/**
 * Gives portlets access to the queued request events and the states they can
 * be in.
 */
public interface RequestEventAccessInterface {

	/**
	 * The portlet should call this method each time it is waiting for an
	 * {@link PortletRequestEvent} and use
	 * {@link PortletWorkerJobDispatcher.RequestEventMarker} for verification.
	 * 
	 * @param marker
	 *            is for verification if it is necessary to continue checking
	 *            the event queue (e.g. due to cancel).
	 * @return the event that is getting processed, if any.
	 */
	PortletRequestEvent exchangeMarker(PortletWorkerJobDispatcher.RequestEventMarker marker);

	/**
	 * The portlet should call this method, when the current state of the
	 * according marker should get reset.
	 * 
	 * @param marker to get cleared for internal actions.
	 */
	void clearMarker(PortletWorkerJobDispatcher.RequestEventMarker marker);

	/**
	 * The portlet should call this method, when it started processing the
	 * {@link PortletRequestEvent} and it is ready to wait for new events.
	 * 
	 * @param event is getting processed.
	 */
	void requestEventProcessed(PortletRequestEvent event);
}
