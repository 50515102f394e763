/*
 * Keeps the latest status for each monitored entity in three in-memory stores: profile statuses
 * keyed by profile name and then by entity and status class, host statuses keyed by host name and
 * then by status class, and host-group statuses keyed by status key. Adding a profile or host
 * status refreshes the stored one when id, reason and, for ids 230 and 231, reason objects are
 * unchanged. Otherwise it ends the stored one at the new timestamp and replaces it, and then it
 * tells every listener about the old and new status. saveState purges expired profile and host
 * statuses and writes all three stores to one XML memento file. restoreState re-adds each stored
 * status through the same add paths, so listeners are notified of restored statuses too.
 */
package com.dynatrace.diagnostics.core.status;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.availability.Host;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.CopyOnWriteMap;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.jdom2.JDOMException;

/**
 * Center for storing last status details for each profile, its host systems and its processes. <br>
 * It supports persisting last status details for restart of server, to not lose information about violation
 */
public class StatusCenter implements StatusCenterInterface {
	private static final Logger LOGGER = Logger.getLogger(StatusCenter.class.getName());

	/**
	 * Holds one status per status class for a single host, together with the most recently
	 * supplied Host object, which is used for profile matching.
	 */
	private class HostStatuses {
		private Host host;
		private final Map<Integer, Status> statusesByClass = new ConcurrentHashMap<Integer, Status>();

		public HostStatuses(Host host) {
			this.host = host;
		}

		public void setHost(Host host) {
			this.host = host;
		}

		public Map<Integer, Status> getStatuses() {
			return statusesByClass;
		}

		/*
		 * This method returns true for the infrastructure profile or if one of the hosts suds matches the profile
		 */
		public boolean isProfileRelated(String profileName) {
			// Host statuses are stored under the infrastructure profile name, so that name relates
			// to every host.
			if (".*Infrastructure".equals(profileName)) {
				return true;
			} else {
				return host.hasSuds(profileName);
			}
		}
	}

	private static final DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.debugStatusCenter", false);

	public static final String FILENAME_STATUS_CENTER = "statuscenter.xml";

	/*
	 * system profile statuses maps: system profile -1-> a map of StatusKey items -1-> Status
	 */
	private final Map<String, Map<StatusKey, Status>> profileStatuses = new CopyOnWriteMap();

	/**
	 * Keyed by Host.getHostname(). addHostStatus creates entries under a lock on this map, and
	 * removeExpiredHost drops a whole entry.
	 */
	private final Map<String, HostStatuses> hostStatuses = new ConcurrentHashMap<String, HostStatuses>();

	/**
	 * Keyed by each status's getKey() and filled only by addHostgroupStatus, with no ending,
	 * refreshing or listener notification.
	 */
	private final Map<String, Status>  hostgroupStatuses = new ConcurrentHashMap<String, Status>();
	
	/**
	 * A copy-on-write list, so notifyListeners can iterate while listeners are added or removed.
	 */
	private final List<StatusCenterListener> listeners = New.CopyOnWriteArrayList();

	public static interface StatusCenterListener {
		/**
		 * oldStatus is null when nothing was stored before, and newStatus is null when the stored
		 * status was only refreshed.
		 */
		void notifyStatusChanged(Status oldStatus, Status newStatus);
	}

	public void addListener(StatusCenterListener listener) {
		if (listener == null) {
			return;
		}
		listeners.add(listener);
	}

	public void removeListener(StatusCenterListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Called after the store's lock has been released, so listener code runs outside that lock.
	 */
	private void notifyListeners(Status oldStatus, Status newStatus) {
		for (StatusCenterListener listener : listeners) {
			listener.notifyStatusChanged(oldStatus, newStatus);
		}
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public Collection<Status> getLatestStatuses(String systemId, int statusClassId) {
		Collection<Status> retStatuses = new ArrayList<Status>();
		// Host classes are gathered from every host related to the profile. Other classes are
		// filtered by class within that profile's map, and an unknown profile yields an empty
		// collection.
		if (StatusIdentifiers.isHostStatusClass(statusClassId)) {
			for (HostStatuses hostStatus : hostStatuses.values()) {
				if (hostStatus.isProfileRelated(systemId)) {
					Status status = hostStatus.getStatuses().get(statusClassId);
					if (status != null) {
						retStatuses.add(status);
					}
				}
			}
		} else {
			Map<StatusKey, Status> systemStatuses = profileStatuses.get(systemId);
			if (systemStatuses != null) {
				for (Status status : systemStatuses.values()) {
					if (status.getStatusClass() == statusClassId) {
						retStatuses.add(status);
					}
				}
			}
		}
		return retStatuses;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Status getLatestStatus(String systemId, String systemEntity, int statusClassId) {
		if (StatusIdentifiers.isHostStatusClass(statusClassId)) {
			HostStatuses hostStatus = hostStatuses.get(systemEntity);
			if (hostStatus != null && hostStatus.isProfileRelated(systemId)) {
				return hostStatus.getStatuses().get(statusClassId);
			}
		} else {
			// For non-host classes, the infrastructure name acts as a wildcard over all profiles.
			if (".*Infrastructure".equals(systemId)) {
				return findStatusInAnyProfile(systemEntity, statusClassId);
			}
			Map<StatusKey, Status> systemStatuses = profileStatuses.get(systemId);
			if (systemStatuses != null) {
				return systemStatuses.get(new StatusKey(systemEntity, statusClassId));
			}
		}
		return null;
	}

	private Status findStatusInAnyProfile(String systemEntity, int statusClassId) {
		StatusKey key = new StatusKey(systemEntity, statusClassId);
		// Returns the first match in the profile map's iteration order. If two profiles hold the
		// same entity and class, which one is returned depends on that order.
		for (Map<StatusKey, Status> systemStatuses : profileStatuses.values()) {
			Status status = systemStatuses.get(key);
			if (status != null) {
				return status;
			}
		}
		return null;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeStatus(String systemProfileName, String systemEntity, int statusClassId) {
		Map<StatusKey, Status> statuses = profileStatuses.get(systemProfileName);
		boolean successful = false;
		if (statuses != null) {
			// Only profile statuses are affected; host and host-group statuses remain.
			successful = statuses.remove(new StatusKey(systemEntity, statusClassId)) != null;
		}
		return successful;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeStatuses(String systemEntity, int statusClass) {
		boolean successful = false;
		for (Map<StatusKey, Status> statuses : profileStatuses.values()) {
			// The |= operator evaluates the removal for every profile, unlike ||. The key is
			// therefore removed from all profiles, and the result is true if any profile held it.
			successful |= statuses.remove(new StatusKey(systemEntity, statusClass)) != null;
		}
		return successful;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeExpiredHost(String systemEntity) {
		return hostStatuses.remove(systemEntity) != null;
	}

	@Override
	public void addStatus(int statusId, String systemId, String systemEntity) {
		// Passes an empty reason rather than null, so a later call with a null reason counts as a
		// change.
		final long timestamp = System.currentTimeMillis();
		addStatus(statusId, systemId, systemEntity, timestamp, "");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addStatus(int statusId, String systemId, String systemEntity, long timeStamp) {
		addStatus(statusId, systemId, systemEntity, timeStamp, "");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addStatus(int statusId, String systemId, String systemEntity, long timeStamp, String reason) {
		addOrRefreshStatus(statusId, timeStamp, systemId, systemEntity, reason, null);
	}


	private void addOrRefreshStatus(int statusId, long timeStamp, String systemId, String systemEntity, String reason,
			Map<String, Reason> reasonObjects) {
		// create new status
		BaseStatus newStatus = null;
		// maybe an old one must be ended
		Status oldStatus = null;
		// The key combines the entity with the status class, not the id, so ids of the same class
		// replace each other. For example, a 231 replaces a 230 for the same entity.
		StatusKey statusKey = new StatusKey(systemEntity, StatusIdentifiers.resolveStatusClass(statusId));
		Map<StatusKey, Status> systemStatus = profileStatuses.get(systemId);
		// Double-checked creation: the unlocked read is the fast path, and the second read under
		// the lock stops two threads from each installing a map for the same profile.
		if (systemStatus == null) {
			synchronized (profileStatuses) {
				systemStatus = profileStatuses.get(systemId);
				if (systemStatus == null) {
					systemStatus = new ConcurrentHashMap<StatusKey, Status>();
					profileStatuses.put(systemId, systemStatus);
				}
			}
		}
		synchronized (systemStatus) { // lock the collection, so an old one can be terminated safely and a new one added
			oldStatus = systemStatus.get(statusKey);
			if (oldStatus == null || isStatusChanged(oldStatus, statusId, reason, reasonObjects)) {
				if (oldStatus != null) {
					// The old status ends at the timestamp that starts its successor, so the two
					// periods meet with no gap.
					oldStatus.setEndTime(timeStamp);
				}
				newStatus = new BaseStatus(statusId, timeStamp, systemId, systemEntity, reason, reasonObjects);
				systemStatus.put(statusKey, newStatus);
				if (debugFlag.getValue()) {
					LOGGER.info("(debuglog) added new status: " + newStatus);
				}
			} else {
				// For an unchanged status, the stored object is kept and refreshed, and newStatus
				// stays null for the listeners.
				oldStatus.refresh();
				if (debugFlag.getValue()) {
					LOGGER.info("(debuglog) refreshing status: " + oldStatus);
				}
			}
		}
		notifyListeners(oldStatus, newStatus);
	}

	/**
	 * Add a new status to a host, if there is an old status of the same system
	 * entity and class, terminate the old one
	 * @param statusId
	 * @param host
	 */
	@Override
	public void addHostStatus(int statusId, Host host) {
		long timeStamp = System.currentTimeMillis();
		addHostStatus(statusId, host, timeStamp, null, null);
	}
	
	@Override
	public void addHostStatus(int statusId, Host host, long timeStamp) {
		addHostStatus(statusId, host, timeStamp, null, null);
	}

	@Override
	public void addHostStatus(int statusId, Host host, long timeStamp, String reason,
			Map<String, Reason> reasonObjects) {
		// create new status
		BaseStatus newStatus = null;
		// maybe an old one must be ended
		Status oldStatus = null;
		HostStatuses statuses = null;
		// Locking the whole host map stops two callers from creating two HostStatuses for one host
		// name.
		synchronized (hostStatuses) {
			statuses = hostStatuses.get(host.getHostname());
			if (statuses == null) {
				statuses = new HostStatuses(host);
				hostStatuses.put(host.getHostname(), statuses);
			} else if (statuses.host != host) {
				statuses.setHost(host);
			}
		}

		Map<Integer, Status> systemStatus = statuses.getStatuses();
		synchronized (systemStatus) {
			// Host statuses are keyed by class alone, because the map already belongs to one host.
			Integer hostStatusClass = new Integer(StatusIdentifiers.resolveStatusClass(statusId));
			oldStatus = systemStatus.get(hostStatusClass);
			if (oldStatus == null || isStatusChanged(oldStatus, statusId, reason, reasonObjects)) {
				if (oldStatus != null) {
					oldStatus.setEndTime(timeStamp);
				}
				// Host statuses always carry the infrastructure profile name as their system id
				// and the host name as their key.
				newStatus = new BaseStatus(statusId, timeStamp, ".*Infrastructure", host.getHostname(), reason,
						reasonObjects);
				systemStatus.put(hostStatusClass, newStatus);
				if (debugFlag.getValue()) {
					LOGGER.info("(debuglog) added new status: " + newStatus);
				}
			} else {
				oldStatus.refresh();
				if (debugFlag.getValue()) {
					LOGGER.info("(debuglog) refreshing status: " + oldStatus);
				}
			}
		}
		notifyListeners(oldStatus, newStatus);
	}

	private boolean isStatusChanged(Status oldStatus, int statusId, String reason, Map<String, Reason> reasonObjects) {
		assert oldStatus != null;
		// The reason comparison is null-safe: null matches null, but null and "" do not match.
		boolean isChanged = (oldStatus.getStatusId() != statusId)
				|| (oldStatus.getReason() != null ? !oldStatus.getReason().equals(reason) : reason != null);
		if (isChanged) {
			return isChanged;
		}
		// we have to check whether the reason objects are the same - so in case
		// of a switch we get a new status since the last status is set to an
		// endtime (230 and 231 are the process threshold status ids)
		if (reasonObjects != null && (statusId == 230
				|| statusId == 231)) {
			if (!oldStatus.getReasonObjects().equals(reasonObjects)) {
				isChanged = true;
			}
		}
		return isChanged;
	}


	/**
	 * 
	 * @return the list of all active process statuses
	 */
	public List<Status> getProcessStatuses() {
		// Collects every stored profile status of every class; host and host-group statuses are
		// not included.
		ArrayList<Status> resultList = new ArrayList<Status>();
		for (Map<StatusKey, Status> statuses : profileStatuses.values()) {
			for (Status status : statuses.values()) {
				resultList.add(status);
			}
		}
		return resultList;
	}

	/**
	 * 
	 * @return the list of all active host statuses
	 */
	public List<Status> getHostStatuses() {
		ArrayList<Status> resultList = new ArrayList<Status>();
		for (HostStatuses hostStatus : hostStatuses.values()) {
			resultList.addAll(hostStatus.getStatuses().values());
		}
		return resultList;
	}

	/**
	 * removes all profile and host statuses
	 */
	@Override
	public void clear() {
		// Host-group statuses are not cleared here.
		profileStatuses.clear();
		hostStatuses.clear();
	}

	/**
	 * saves all data from in-memory cache to given persist file
	 */
	@Override
	public void saveState(File persistFile) {
		// Expired profile and host statuses are purged first so they are not written. Host-group
		// statuses are written without an expiry check.
		removeExpiredStatuses();
		long startTime = System.currentTimeMillis();
		if (debugFlag.getValue()) {
			LOGGER.info("persisting status center data ...");
		}
		try {
			MementoBuilder builder = new MementoBuilder(true);
			GenericMemento persistData = new GenericMemento("statuscenter");
			for (Map<StatusKey, Status> statuses : profileStatuses.values()) {
				ArrayList<Status> list = new ArrayList<Status>(statuses.values());
				for (Status status : list) {
					builder.addMementoChild(persistData, status);
				}
			}
			for (HostStatuses hostStatus : hostStatuses.values()) {
				ArrayList<Status> list = new ArrayList<Status>(hostStatus.getStatuses().values());
				for (Status status : list) {
					builder.addMementoChild(persistData, status);
				}
			}
			for (Status status : hostgroupStatuses.values()) {
				builder.addMementoChild(persistData, status);		
			}
			XMLMementoSerializer serializer = new XMLMementoSerializer();
			// Writes a single root memento, which matches restoreState: that method reads "status"
			// children only when exactly one root memento is present.
			serializer.serialize(persistFile, "dynatrace", null, new MementoInterface[] { persistData });
		} catch (IOException e) {
			// Write failures are logged and not rethrown.
			LOGGER.warning("cannot write persistence file " + ExceptionHelper.stackTraceToString(e));
		}
		if (debugFlag.getValue()) {
			LOGGER.info("persisting took " + (System.currentTimeMillis() - startTime) + " ms.");
		}
	}

	/**
	 * remove all expired profile and host statuses
	 */
	protected void removeExpiredStatuses() {
		for (Map<StatusKey, Status> statuses : profileStatuses.values()) {
			// Removal through a ConcurrentHashMap values iterator deletes the entry from the
			// backing map.
			for (Iterator<Status> iter = statuses.values().iterator(); iter.hasNext();) {
				Status status = iter.next();
				if (status.isExpired()) {
					if (debugFlag.getValue()) {
						LOGGER.info("removing expired status" + status);
					}
					iter.remove();
				}
			}
		}
		for (HostStatuses hostStatus : hostStatuses.values()) {
			for (Iterator<Status> iter = hostStatus.getStatuses().values().iterator(); iter.hasNext();) {
				Status status = iter.next();
				if (status.isExpired()) {
					if (debugFlag.getValue()) {
						LOGGER.info("removing expired status" + status);
					}
					iter.remove();
				}
			}
		}
	}

	/**
	 * reads all serialized data from given persistFile to in-memory cache
	 */
	@Override
	public void restoreState(File persistFile) {
		LOGGER.info("reading persisted status center data ...");
		long startTime = System.currentTimeMillis();
		// A missing file is only logged. The FileInputStream below then throws
		// FileNotFoundException, an IOException that the handler logs, so the center stays empty.
		if (!persistFile.exists()) {
			LOGGER.info("persisted data not found, starting with empty status center ...");
		}

		try (FileInputStream inputStream = new FileInputStream(persistFile)) {
			XMLMementoSerializer serializer = new XMLMementoSerializer();
			MementoInterface[] mementos = serializer.deserialize(inputStream, "dynatrace",
					Version.version_4_2_0_release);
			// Any other number of root mementos is ignored without a message.
			if (mementos.length == 1) {
				MementoInterface[] statusMementos = mementos[0].getChildren("status");
				for (MementoInterface memento : statusMementos) {
					BaseStatus status = new BaseStatus();
					// Each memento is first restored into a standalone BaseStatus and then
					// re-added through the normal add paths, using its start time as the
					// timestamp. This lets it land in the right store and notify listeners.
					status.restoreState(memento);
					// restore
					try {
						if (StatusIdentifiers.isHostStatus(status.getStatusId())) {
							// Host details are not persisted, so a placeholder carrying only the
							// stored key as its host name stands in until a real Host with that
							// name is passed to addHostStatus.
							HostPlaceHolder placeholderHost = new HostPlaceHolder(status.getKey());
							addHostStatus(status.getStatusId(), placeholderHost, status.getStartTime(), status.getReason(), status.getReasonObjects());
						}
						else if (StatusIdentifiers.isHostgroupStatus(status.getStatusId()))
							addHostgroupStatus(status);
						else
							addOrRefreshStatus(status.getStatusId(), status.getStartTime(), status.getSystemId(),
									status.getKey(), status.getReason(), status.getReasonObjects());
					} catch (IllegalArgumentException ex) {
						LOGGER.info("error restoring status, skipping.. " + ExceptionHelper.getMessage(ex));
					}
				}
				LOGGER.info("deserialized " + statusMementos.length + " statuses.");
			}
		} catch (IOException ex) {
			LOGGER.info("cannot read serialized file " + ExceptionHelper.getMessage(ex));
		} catch (JDOMException ex) {
			LOGGER.info("deserialization failed " + ExceptionHelper.getMessage(ex));
		} catch (AbstractVersionMismatchException ex) {
			LOGGER.info("deserialization failed (incorrect version)");
		}
		LOGGER.info("loading took " + (System.currentTimeMillis() - startTime) + " ms.");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public File getPersistenceFile(File persistenceDirectory) {
		return new File(persistenceDirectory, FILENAME_STATUS_CENTER);
	}

	@Override
	public void systemProfileRenamed(String oldName, ApplicationConfig updatedApplicationConfig) {
		// rename system profile in persisted data
		String newName = updatedApplicationConfig.getName();
		Map<StatusKey, Status> renamedStatusMap;
		// The statuses are removed under the old name and put under the new one. Any statuses
		// already stored under the new name are replaced, and listeners are not notified.
		Map<StatusKey, Status> renamedStatuses = profileStatuses.remove(oldName);
		if (renamedStatuses != null) {
			// The renamed profile's statuses are held in a ConcurrentHashMap, like any other
			// profile's statuses.
			renamedStatusMap = new ConcurrentHashMap<StatusKey, Status>();
			for (Map.Entry<StatusKey, Status> statusEntry : renamedStatuses.entrySet()) {
				Status oldStatus = statusEntry.getValue();
				// Rebuilt statuses keep their id, start time and key but lose the reason text and
				// the reason objects. The map keys are reused unchanged.
				BaseStatus newStatus = new BaseStatus(oldStatus.getStatusId(), oldStatus.getStartTime(), newName,
						oldStatus.getKey(), null, null);
				renamedStatusMap.put(statusEntry.getKey(), newStatus);
			}
			profileStatuses.put(newName, renamedStatusMap);
		}
	}

	@Override
	public void systemProfileRemoved(ApplicationConfig removedApplicationConfig) {
		// delete system profile from persisted data
		String oldName = removedApplicationConfig.getName();
		// Only profile statuses are dropped; host statuses are not tied to a profile and remain.
		profileStatuses.remove(oldName);
	}

	@Override
	public void systemProfileActivated(ApplicationConfig activeApplicationConfig) {
		// nothing to do
	}

	@Override
	public void systemProfileDeactivated(ApplicationConfig inactiveApplicationConfig) {
		// nothing to do
	}

	@Override
	public void activeProfileConfigurationChanged(ApplicationConfig activeApplicationConfig) {
		// nothing to do
	}

	@Override
	public void systemProfileChanged(ApplicationConfig oldAppCfg, ApplicationConfig newAppCfg) {
		// nothing to do
	}

	private static final class StatusKey {
		final private String name;
		final private int statusClass;

		private StatusKey(String name, int statusClass) {
			this.name = name;
			this.statusClass = statusClass;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;

			StatusKey statusKey = (StatusKey) obj;

			if (statusClass != statusKey.statusClass)
				return false;
			// Null names are allowed and equal only other null names. hashCode uses 0 for them, so
			// name null with class 9 hashes to 31 * 0 + 9 = 9.
			if (name != null ? !name.equals(statusKey.name) : statusKey.name != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = name != null ? name.hashCode() : 0;
			result = 31 * result + statusClass;
			return result;
		}
	}
	
	private static class HostPlaceHolder extends Host {
		
		public HostPlaceHolder(String hostname) {
			// Sets the inherited host-name field directly; no other Host fields are filled.
			this.hostname = hostname;
		}
	}
	
	/** 
	 * Create a place holder host object, to be used when storing host statuses.
	 * In this case we only keep host name, other fields are skipped.
	 */	
	public static Host createPlaceHolderHost(String hostname) {
		return new HostPlaceHolder(hostname);
	}

	@Override
	public Status getLatestProcessThresholdStatus(String host) {
		// 9 is the process threshold status class
		return getLatestStatus(".*Infrastructure", host, 9);
	}

	@Override
	public void changeProcessThresholdStatus(Map<String, String> hostsForThresholds) {
		for (Map.Entry<String, HostStatuses> hostStatusEntry : hostStatuses.entrySet()) {
			// Only hosts that are absent from the map, or mapped to an empty string, are
			// processed.
			String disabledHost = hostsForThresholds.get(hostStatusEntry.getKey());
			if (disabledHost == null || disabledHost.isEmpty()) {
				HostStatuses hostStatus = hostStatusEntry.getValue();
				Map<Integer, Status> statuses = hostStatus.getStatuses();
				Status processThresholdStatus = statuses.get(Integer.valueOf(9));
				if (processThresholdStatus != null) {
					if (processThresholdStatus.getStatusId() == 231
							|| processThresholdStatus.getStatusId() == 230) {
						// Re-adds 230 with a null reason and no reason objects. A stored 231, or a
						// 230 with a non-null reason, is ended and replaced by a new 230. A 230
						// with a null reason is only refreshed.
						addHostStatus(230, hostStatus.host);
					}
				}
			}
		}
	}

	@Override
	public void addHostgroupStatus(Status status) {
		// Overwrites any status with the same key, without ending it or notifying listeners.
		hostgroupStatuses.put(status.getKey(), status);
	}
	
	@Override
	public Status getHostgroupStatus(String key) {
		return hostgroupStatuses.get(key);
	}
	
	@Override
	public Map<String, Status> getAllHostgroupStatuses() {
		// Returns the live map, so callers see later changes and can modify it directly.
		return hostgroupStatuses;
	}
	
	@Override
	public Status removeHostgroupStatus(String key) {
		return hostgroupStatuses.remove(key);
	}

}
