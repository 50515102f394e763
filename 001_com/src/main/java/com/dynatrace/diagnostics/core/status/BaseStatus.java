/*
 * Holds one status record: its id, key, profile id, start, last refresh, optional end, a reason
 * text and reason objects keyed by string. It saves itself to a memento and restores from one. On
 * restore, the status id chooses which reason class the child mementos are rebuilt into. A status
 * counts as pending until an end time is set, and as expired once a fixed span has passed since
 * its last refresh. Equality looks only at id, start time, key and profile id.
 */
package com.dynatrace.diagnostics.core.status;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseStatus extends AbstractStatefulObject implements Status {

	private static final int UNSET_STATUS_ID = -1;

	private static final String ID_FIELD = "id";
	private static final String KEY_FIELD = "key";
	private static final String SYSTEM_ID_FIELD = "systemId";
	private static final String START_TIME_FIELD = "startTime";
	private static final String REASON_FIELD = "reason";
	private static final String REFRESHED_FIELD = "refreshed";

	/**
	 * Time after the last refresh when a status counts as expired.
	 */
	private static final long STALE_DELTA_MS = 262800000L;

	private int statusId;
	private long startTime;
	private long refreshed;
	/**
	 * -1 marks a status that has not ended yet.
	 */
	private long endTime = -1;
	private String statusKey;
	private String systemId;
	/**
	 * Computed lazily from statusId on first use and not saved to the memento.
	 */
	private transient int statusClass = UNSET_STATUS_ID;
	private String reason;

	private Map<String, Reason> reasonObjects = new HashMap<String, Reason>();

	public BaseStatus() {
	}

	public BaseStatus(int statusId, long now, String infrastructureProfileId, String statusKey) {
		this(statusId, now, infrastructureProfileId, statusKey, null, null);
	}

	/**
	 * Throws IllegalArgumentException if the profile id or key is null. A null reasons map becomes
	 * an empty map; a non-null map is stored by reference.
	 */
	public BaseStatus(int statusId, long now, String infrastructureProfileId, String statusKey, String reason,
	                  Map<String, Reason> reasons) {
		if (infrastructureProfileId == null || statusKey == null) {
			throw new IllegalArgumentException("string arguments may not be null");
		}

		this.statusId = statusId;
		this.startTime = now;
		this.refreshed = now;
		this.systemId = infrastructureProfileId;
		this.statusKey = statusKey;
		this.reason = reason;
		this.reasonObjects = reasons != null ? reasons : new HashMap<String, Reason>();
	}

	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface mementoCache) {
		memento.putInteger(ID_FIELD, statusId);
		memento.putString(KEY_FIELD, statusKey);
		memento.putString(SYSTEM_ID_FIELD, systemId);
		// The reason text goes in as a field; the reason objects follow as child mementos.
		memento.putString(REASON_FIELD, reason);

		memento.putLong(START_TIME_FIELD, startTime);
		memento.putLong(REFRESHED_FIELD, refreshed);

		for (Reason reason : reasonObjects.values()) {
				mementoCache.addMementoChild(memento, reason);
		}
	}

	@Override
	protected void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface
			statefulCache) {

		statusId = memento.getInteger(ID_FIELD, statusId);
		statusKey = memento.getString(KEY_FIELD, statusKey);
		systemId = memento.getString(SYSTEM_ID_FIELD, systemId);
		startTime = memento.getLong(START_TIME_FIELD, startTime);
		// A memento without a refresh time falls back to the restored start time.
		refreshed = memento.getLong(REFRESHED_FIELD, startTime);
		reason = memento.getString(REASON_FIELD, reason);

		// Restored reasons are added to the existing map, which is not cleared first.
		MementoInterface[] reasonMementos = memento.getChildren(REASON_FIELD);
		if (reasonMementos == null) {
			return;
		}

		// the kind of reason depends on the status id
		if (statusId == 231
				|| statusId == 230) {
			for (MementoInterface m : reasonMementos) {
				ProcessHealthReason r = new ProcessHealthReason();
				r.restoreState(m);
				reasonObjects.put(r.getProcessPattern(), r);
			}
		} else if (statusId == 241
				|| statusId == 240) {
			for (MementoInterface m : reasonMementos) {
				HostgroupHealthReason r = new HostgroupHealthReason();
				r.restoreState(m);
				// Every hostgroup reason is stored under the status key, so with several children
				// only the last one stays.
				reasonObjects.put(statusKey, r);
			}
		} else {
			for (MementoInterface m : reasonMementos) {
				HostHealthReason r = new HostHealthReason();
				r.restoreState(m);
				// Keyed by reason type name, so reasons of the same type replace one another.
				reasonObjects.put(r.getReasonType().name(), r);
			}
		}
	}

	@Override
	public String getMementoTypeId() {
		return "status";
	}

	@Override
	public String getSystemId() {
		return systemId;
	}

	@Override
	public int getStatusClass() {
		if (statusClass < 0) {
			statusClass = StatusIdentifiers.resolveStatusClass(statusId);
		}

		return statusClass;
	}

	@Override
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public int getStatusId() {
		return statusId;
	}

	@Override
	public String getKey() {
		return statusKey;
	}

	@Override
	public String getReason() {
		return reason;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	public long getDuration() {
		// Returns -1 while pending. For example, start 1000 and end 4000 give 3000.
		return isPending() ? -1 : endTime - startTime;
	}

	@Override
	public boolean isPending() {
		return endTime == -1;
	}

	@Override
	public void refresh() {
		this.refreshed = System.currentTimeMillis();
	}

	@Override
	public boolean isExpired() {
		// The status expires when now is later than refreshed plus 262800000. Calling refresh()
		// restarts that span.
		return refreshed + STALE_DELTA_MS < System.currentTimeMillis();
	}

	@Override
	public Map<String, Reason> getReasonObjects() {
		// Returns the live map, so changes to it change this status.
		return reasonObjects;
	}

	public List<Reason> getReasonObjectsAsList() {
		// A new list on each call, so changing it does not touch the map.
		return new ArrayList<Reason>(reasonObjects.values());
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final BaseStatus status = (BaseStatus)o;

		// Refresh time, end time and reasons are left out of equality.
		if (statusId != status.statusId) {
			return false;
		}
		if (startTime != status.startTime) {
			return false;
		}
		if (statusKey != null ? !statusKey.equals(status.statusKey) : status.statusKey != null) {
			return false;
		}
		if (systemId != null ? !systemId.equals(status.systemId) : status.systemId != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = statusId;
		// Folds the 64-bit start time into 32 bits by XOR-ing its high half into its low half,
		// matching the fields used by equals.
		result = 31 * result + (int)(startTime ^ (startTime >>> 32));
		result = 31 * result + (statusKey != null ? statusKey.hashCode() : 0);
		result = 31 * result + (systemId != null ? systemId.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "profile: " + systemId +
				" type: " + statusId +
				" key: " + statusKey +
				" start: " + new Date(startTime) +
				" refreshed: " + new Date(refreshed) +
				" end: " + new Date(endTime);
	}
}
