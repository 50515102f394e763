package com.dynatrace.diagnostics.sdk.sessions;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import com.dynatrace.diagnostics.util.modern.Version;

/**
 * Meta data of a session stored on disk: its type, folder, key and alias, name and description,
 * state, time span, size, labels and the system profile it was recorded for.
 */
public class StoredSessionMetaData extends AbstractSessionMetaData implements SessionMetaDataInterface, Cloneable {

	/** recording type of a session recorded by a user */
	public static final short RECORDING_MANUAL = SessionReference.RECORDING_MANUAL;

	private StoredSessionType type;
	private File directory;
	private String alias;
	private String name;
	private String description;
	private State state = State.inprogress;
	private long beginTimestamp;
	private long endTimestamp;
	private long size;
	private boolean deletionLocked;
	private String systemProfileId;
	private String serverId;
	private short recordingType = RECORDING_MANUAL;
	private Version fileFormatVersion;
	private Set<String> labels = new LinkedHashSet<String>();

	public StoredSessionMetaData() {
	}

	/**
	 * The unique id of the session stored in the given directory: the name of its profile
	 * directory and its own name, as the session's path below the store directory.
	 */
	public static String createKeyId(File sessionDirectory) {
		File directory = sessionDirectory.getAbsoluteFile();
		return directory.getParentFile().getName() + '/' + directory.getName();
	}

	public static StoredSessionReference createSessionReference(File sessionDirectory) {
		return new StoredSessionReference(createKeyId(sessionDirectory));
	}

	public StoredSessionMetaData(StoredSessionType type, File directory, String serverId, String systemProfileId) {
		init(type, directory, serverId, systemProfileId);
	}

	public void init(StoredSessionType type, File directory, String serverId, String systemProfileId) {
		this.type = type;
		this.directory = directory;
		this.alias = serverId;
		this.serverId = serverId;
		this.systemProfileId = systemProfileId;
	}

	@Override
	public StoredSessionType getType() {
		return type;
	}

	public void setType(StoredSessionType type) {
		this.type = type;
	}

	/**
	 * The unique id of the session: its folder's path below the store directory.
	 */
	@Override
	public String getKeyId() {
		return directory == null ? null : createKeyId(directory);
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * A reference to this session that already knows this meta data.
	 */
	public StoredSessionReference getSessionReference() {
		StoredSessionReference reference = new StoredSessionReference(getKeyId());
		reference.setSessionMetaData(this);
		return reference;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getSessionName() {
		return name != null ? name : alias;
	}

	@Override
	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	@Override
	public File getDirectory() {
		return directory;
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	@Override
	public long getBeginTimestamp() {
		return beginTimestamp;
	}

	public void setBeginTimestamp(long beginTimestamp) {
		this.beginTimestamp = beginTimestamp;
	}

	/**
	 * @return the begin as date, null while no begin is known
	 */
	public Date getBeginDate() {
		return beginTimestamp == 0 ? null : new Date(beginTimestamp);
	}

	@Override
	public long getEndTimestamp() {
		return endTimestamp;
	}

	/**
	 * @return the end as date, null while no end is known
	 */
	public Date getEndDate() {
		return endTimestamp == 0 ? null : new Date(endTimestamp);
	}

	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	@Override
	public long getDataStartTime() {
		return beginTimestamp;
	}

	@Override
	public long getDataEndTime() {
		return endTimestamp;
	}

	@Override
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isDeletionLocked() {
		return deletionLocked;
	}

	public void setDeletionLock(boolean deletionLocked) {
		this.deletionLocked = deletionLocked;
	}

	@Override
	public String getSystemProfileId() {
		return systemProfileId;
	}

	public void setSystemProfileId(String systemProfileId) {
		this.systemProfileId = systemProfileId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * @return {@link SessionReference#RECORDING_MANUAL} or {@link SessionReference#RECORDING_INCIDENT}
	 */
	public short getRecordingType() {
		return recordingType;
	}

	public void setRecordingType(short recordingType) {
		this.recordingType = recordingType;
	}

	public String getRecordingTypeAsString() {
		return recordingType == SessionReference.RECORDING_INCIDENT ? "incident" : "manual";
	}

	/**
	 * Whether the session was recorded continuously over a time span; plain stored sessions are
	 * not.
	 */
	public boolean isContinuousRecordingSession() {
		return false;
	}

	public Version getFileFormatVersion() {
		return fileFormatVersion;
	}

	public void setFileFormatVersion(Version fileFormatVersion) {
		this.fileFormatVersion = fileFormatVersion;
	}

	/**
	 * The labels, as live set.
	 */
	public Set<String> getLabels() {
		return labels;
	}

	public void setLabels(Set<String> labels) {
		this.labels = labels == null ? new LinkedHashSet<String>() : labels;
	}

	public void addLabel(String label) {
		labels.add(label);
	}

	public void clearLabels() {
		labels.clear();
	}

	/**
	 * Which meta data class describes the session: plain stored session meta data here.
	 */
	@Override
	public SessionMetaDataDynamicType getSessionMetaDataDynamicType() {
		return SessionMetaDataDynamicType.SessionMetaData;
	}

	@Override
	public StoredSessionMetaData clone() {
		try {
			StoredSessionMetaData clone = (StoredSessionMetaData) super.clone();
			clone.labels = new LinkedHashSet<String>(labels);
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [type=" + type + ", id=" + getKeyId() + ", name=" + name + ", state=" + state + "]";
	}
}
