/*
 * Callback through which the registry reports each server communication manager it adds or
 * removes.
 */
package com.dynatrace.diagnostics.client.communication;

/**
 * CommunicationRegistry listener interface
 */
public interface CommunicationRegistryListener {
	/**
	 * Called after the manager is already stored, so registry lookups find it.
	 */
	void notifyCommunicationManagerAdded(CommunicationManagerInterface communicationManager);

	/**
	 * Called after the manager was closed and taken out of the registry.
	 */
	void notifyCommunicationManagerRemoved(CommunicationManagerInterface communicationManager);

}
