package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds an association of registered communication managers of servers and
 * their associated server reference
 */
public class CommunicationRegistryServerMap {

	/** stores the connections to all the possible servers */
	private final Map<AbstractSourceReference, ServerCommunicationManager> serverCommunicationManagers = new HashMap<AbstractSourceReference, ServerCommunicationManager>();

	/**
	 * Makes a shallow copy of the serverCommunicationManagers values.
	 *
	 * @return a shallow copy of the stored values
	 */
	public List<ServerCommunicationManager> valuesAsShallowCopy() {
		// Copied under the lock, so callers can iterate without holding it.
		List<ServerCommunicationManager> values;
		synchronized (serverCommunicationManagers) {
			values = new ArrayList<ServerCommunicationManager>(
					serverCommunicationManagers.values());
		}
		return values;
	}

	/**
	 * Adds the server communication manager into the stored map.
	 *
	 * @param serverCommunicationManager
	 *            the manager to add
	 */
	public void put(ServerCommunicationManager serverCommunicationManager) {
		// Keyed by the manager's server reference at call time. A manager with an equal reference
		// replaces the stored one.
		synchronized (serverCommunicationManagers) {
			serverCommunicationManagers.put(serverCommunicationManager
					.getServerReference(), serverCommunicationManager);
		}
	}

	/**
	 * Removes the given server communication manager from inner storage
	 * structure
	 *
	 * @param serverCommunicationManager
	 *            to remove
	 */
	public void remove(ServerCommunicationManager serverCommunicationManager) {
		// Looks up the manager's current server reference and removes whatever entry is stored
		// under that key.
		synchronized (serverCommunicationManagers) {
			serverCommunicationManagers.remove(serverCommunicationManager
					.getServerReference());
		}
	}

	/**
	 * @return true, if no server communication manager is stored
	 */
	public boolean isEmpty() {
		boolean empty;
		synchronized (serverCommunicationManagers) {
			empty = serverCommunicationManagers.isEmpty();
		}
		return empty;
	}

	/**
	 * Null for an unknown reference. Keys match by equals and hashCode.
	 */
	public CommunicationManagerInterface get(AbstractSourceReference sourceReference) {
		CommunicationManagerInterface communicationManager;
		synchronized (serverCommunicationManagers) {
			communicationManager = serverCommunicationManagers.get(sourceReference);
		}
		return communicationManager;
	}

	/**
	 * Replaces the old with the new server reference
	 *
	 * @param oldServerReference
	 *            the stored old server reference
	 * @param newServerReference
	 *            the new server reference
	 * @return true, if the old reference has been successfully replaced by the
	 *         new. Is false if the old server reference was not present.
	 */
	public boolean replace(ServerReference oldServerReference,
			ServerReference newServerReference) {
		// Remove and put happen under one lock, so no reader sees the manager missing. An entry
		// already under the new reference is overwritten.
		synchronized (serverCommunicationManagers) {
			ServerCommunicationManager removedCommunicationManager = serverCommunicationManagers
					.remove(oldServerReference);
			if (removedCommunicationManager != null) {
				serverCommunicationManagers.put(newServerReference,
						removedCommunicationManager);
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks by identity whether the given server communication manager is
	 * stored.
	 *
	 * @param serverCommunicationManager
	 *            used to search for its instance
	 * @return true, if the given instance of the given server communication
	 *         manager has been found
	 */
	public boolean contains(ServerCommunicationManager serverCommunicationManager) {
		// Identity comparison over all values, not equals.
		synchronized (serverCommunicationManagers) {
			for (CommunicationManagerInterface communicationManager : serverCommunicationManagers
					.values()) {
				if (communicationManager == serverCommunicationManager) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Linear search; the first match in HashMap iteration order is returned.
	 */
	public ServerCommunicationManager get(String address, int serverPort) {
		synchronized (serverCommunicationManagers) {
			for (ServerCommunicationManager serverCommunicationManager : serverCommunicationManagers
					.values()) {
				if (serverCommunicationManager
						.isServerFor(address, serverPort)) {
					return serverCommunicationManager;
				}
			}
		}
		return null;
	}

}
