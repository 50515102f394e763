package com.dynatrace.diagnostics.sdk.sessions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Reference to a stored session, known by its unique id. The meta data is fetched on demand
 * and kept with the reference; listeners hear when it changes.
 */
public class StoredSessionReference extends SessionReference implements Cloneable {

	private static final String ATTRIBUTE_SESSION_ID = "sessionid";

	/**
	 * Hears when the meta data of the referenced session changes.
	 */
	public interface StoredSessionMetaDataListener {
		void notifySessionInfoChanged(StoredSessionMetaData newValue);
	}

	private String sessionId;
	private transient StoredSessionMetaData sessionMetaData;
	private transient List<StoredSessionMetaDataListener> listeners = new CopyOnWriteArrayList<StoredSessionMetaDataListener>();

	public StoredSessionReference(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public SessionType getType() {
		return SessionType.stored;
	}

	@Override
	public String getUniqueSessionId() {
		return sessionId;
	}

	protected void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The session's name where the meta data is known, its id otherwise.
	 */
	@Override
	public String getAlias() {
		if (sessionMetaData != null && sessionMetaData.getName() != null) {
			return sessionMetaData.getName();
		}
		return sessionId;
	}

	/**
	 * @return the meta data, null until it was set or received
	 */
	public StoredSessionMetaData getSessionMetaData() {
		return sessionMetaData;
	}

	public void setSessionMetaData(StoredSessionMetaData sessionMetaData) {
		this.sessionMetaData = sessionMetaData;
		for (StoredSessionMetaDataListener listener : listeners) {
			listener.notifySessionInfoChanged(sessionMetaData);
		}
	}

	/**
	 * Hands the meta data to the receiver: at once if it is known, otherwise the receiver
	 * fetches it.
	 */
	public void receiveSessionMetaData(SessionMetaDataReceiverInterface receiver) {
		StoredSessionMetaData metaData = sessionMetaData;
		if (metaData != null) {
			receiver.sessionMetaDataReceived(metaData);
		} else {
			receiver.receiveSessionMetaData(this);
		}
	}

	public void addSessionInfoListener(StoredSessionMetaDataListener listener) {
		listeners.add(listener);
	}

	public void removeSessionInfoListener(StoredSessionMetaDataListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return the recording type of the meta data, {@link #RECORDING_MANUAL} while unknown
	 */
	public short getRecordingType() {
		return sessionMetaData == null ? RECORDING_MANUAL : sessionMetaData.getRecordingType();
	}

	/**
	 * @return begin of the session, 0 while unknown
	 */
	public long getStartTime() {
		return sessionMetaData == null ? 0 : sessionMetaData.getBeginTimestamp();
	}

	/**
	 * @return the system profile the session was recorded for, null while unknown
	 */
	public String getSystemProfileName() {
		return sessionMetaData == null ? null : sessionMetaData.getSystemProfileId();
	}

	/**
	 * @return what the session holds, null while unknown
	 */
	public SessionMetaDataInterface.StoredSessionType getStoredSessionType() {
		return sessionMetaData == null ? null : sessionMetaData.getType();
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface stateCache) {
		super.saveState(memento, stateCache);
		memento.putString(ATTRIBUTE_SESSION_ID, sessionId);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface stateCache) throws IllegalArgumentException {
		sessionId = memento.getString(ATTRIBUTE_SESSION_ID, sessionId);
	}

	/**
	 * The clone shares the meta data but has no listeners.
	 */
	@Override
	public StoredSessionReference clone() {
		StoredSessionReference clone = (StoredSessionReference) super.clone();
		clone.listeners = new CopyOnWriteArrayList<StoredSessionMetaDataListener>();
		return clone;
	}
}
