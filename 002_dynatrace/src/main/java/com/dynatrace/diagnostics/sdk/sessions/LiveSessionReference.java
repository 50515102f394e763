/*
 * Describes the live session of one system profile, identified by a system id that doubles as its
 * unique session id. It also carries the profile's enabled flag, continuous recording flag and
 * configuration choices. Only the system id goes into and comes out of a memento; the flags and
 * configurations live in memory only. Cloning copies the configuration list so the copy can change
 * it apart from the original.
 */
package com.dynatrace.diagnostics.sdk.sessions;

import java.util.ArrayList;
import java.util.List;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Reference to the live session of a system profile, known by the profile's name.
 */
public class LiveSessionReference extends SessionReference implements Cloneable {

	private static final String ATTRIBUTE_SYSTEM_ID = "systemid";

	private String systemId;
	/**
	 * New references count the profile as enabled until told otherwise.
	 */
	private boolean systemProfileEnabled = true;
	private boolean continuousSessionRecordingEnabled;
	private List<String> availableConfigurations = new ArrayList<String>();
	private String activeConfiguration;

	public LiveSessionReference() {
		// Starts with the placeholder id from SessionReference until setSystemId or restoreState
		// supplies the real one.
		this(UNKNOWN_SESSION_ID);
	}

	public LiveSessionReference(String systemId) {
		this.systemId = systemId;
	}

	@Override
	public SessionType getType() {
		return SessionType.live;
	}

	@Override
	public String getUniqueSessionId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public boolean isSystemProfileEnabled() {
		return systemProfileEnabled;
	}

	public void setSystemProfileEnabled(boolean systemProfileEnabled) {
		this.systemProfileEnabled = systemProfileEnabled;
	}

	public boolean isContinuousSessionRecordingEnabled() {
		return continuousSessionRecordingEnabled;
	}

	public void setContinuousSessionRecordingEnabled(boolean continuousSessionRecordingEnabled) {
		this.continuousSessionRecordingEnabled = continuousSessionRecordingEnabled;
	}

	/**
	 * The configurations the system profile can switch to.
	 */
	public List<String> getAvailavleConfigurations() {
		// Returns the held list itself, so changes made by the caller change this reference's
		// configurations.
		return availableConfigurations;
	}

	public void setAvailableConfigurations(List<String> availableConfigurations) {
		// Null becomes an empty list, so the getter never hands out null.
		this.availableConfigurations = availableConfigurations == null ? new ArrayList<String>() : availableConfigurations;
	}

	/**
	 * The name of the configuration the system profile currently uses, null where unknown.
	 */
	public String getActiveConfiguration() {
		return activeConfiguration;
	}

	public void setActiveConfiguration(String activeConfiguration) {
		this.activeConfiguration = activeConfiguration;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface stateCache) {
		super.saveState(memento, stateCache);
		memento.putString(ATTRIBUTE_SYSTEM_ID, systemId);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface stateCache) throws IllegalArgumentException {
		// A memento without the attribute leaves the current system id in place.
		systemId = memento.getString(ATTRIBUTE_SYSTEM_ID, systemId);
	}

	@Override
	public LiveSessionReference clone() {
		LiveSessionReference clone = (LiveSessionReference) super.clone();
		// Gives the clone its own copy of the list, so adding to one object's configurations
		// leaves the other's unchanged.
		clone.availableConfigurations = new ArrayList<String>(availableConfigurations);
		return clone;
	}
}
