package com.dynatrace.diagnostics.sdk.sessions;

import com.dynatrace.diagnostics.sdk.core.Identifiable;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * Holds information about the contents of a session.
 * 
 * 
 */
@SerializedBy({ "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
		"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
public class PurePathSessionInfo extends PathBasedSessionInfo implements Identifiable, Cloneable {


	private final static long defaultVersion = 1L;

	/**
	 * stores the start time of the session data, i.e. the Date when the first PurePath was recorded.
	 */
	private long dataStartTime;
	
	/**
	 * stores the end time of the configuration data, i.e. right before the session files are written.
	 */
	private long dataEndTime;
	
	private int sessionMajorVersion;
	private int sessionMinorVersion;
	// The client-server serializer leaves out fields marked like this. On that path the receiver
	// keeps the defaults from the no-arg constructor, such as -1 for the visit IDs and false for
	// hasDcRumData.
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private int pathMajorVersion;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private int pathMinorVersion;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private int nodeMajorVersion;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private int nodeMinorVersion;
	// Stays -1 until a count is set.
	private int purePathCount = -1;

	/**
	 * If <code>false</code>, no confidential strings obfuscation needed and all features (like filtering / online compare/ dashlets.T..) can be used.
	 * If <code>true</code>, session must first be opened in confidential strings obfuscation mode before it can filtered...
	 */
	private boolean containsConfidentialStrings = true;
	
	/**
	 * If <code>true</code>, this session's profile configuration is backuped in the configuration archive file in the session directory.
	 * If <code>false</code>, the use or export of this session in the MSA needs the system profile (only fallback if not backed-up)
	 */
	private boolean systemProfileBackupExists = false;
	
	// fromOrd maps plain ints to these constants by position. New constants must be appended, and
	// existing ones must never be reordered.
	public enum SessionOrigin {
		unknown,
		store, // extracted in-memory data from a session
		recording,  // online recording of PurePaths used as snapshot
		continuous_recording;// online recording of PurePaths over a time period
	
		/**
		 * Out-of-range ordinals fall back to unknown instead of throwing. fromOrd(2) gives
		 * recording, while fromOrd(4) and fromOrd(-1) give unknown.
		 */
		static public SessionOrigin fromOrd(int ord) {
			if (ord < 0 || ord >= SessionOrigin.values().length)
				return SessionOrigin.unknown;
			else
				return  SessionOrigin.values()[ord];
		}
	}
	// Stays null after the no-arg constructor until init or setSessionOrigin runs.
	private SessionOrigin sessionOrigin;
	
	// -1 marks that no visit ID range has been set.
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long maxVisitID = -1;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long minVisitID = -1;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private boolean hasDcRumData = false;

	
	private Set<ConfidentialStringType> confidentialStringToObfuscate;
	
	/**
	 * helper method to indicate that the session metadata is a session with confidential strings
	 *  
	 * @see #isConfidentialStringToObfuscate(ConfidentialStringType)
	 */
	public boolean containsConfidentialStrings() {
		return containsConfidentialStrings;
	}
	
	public void setContainsConfidentialStrings(boolean containsConfidentialStrings) {
		this.containsConfidentialStrings = containsConfidentialStrings;
	}

	/**
	 * helper method to indicate that a certain confidential strings type has to be obfuscated
	 *  
	 * @see #containsConfidentialStrings() 
	 */
	public boolean isConfidentialStringToObfuscate(ConfidentialStringType confidentialStringType) {
		// With no set assigned, every type gets the same answer, derived from
		// containsConfidentialStrings alone.
		if (confidentialStringToObfuscate == null) {
			return containsConfidentialStrings ? false : true;
		} else {
			return confidentialStringToObfuscate.contains(confidentialStringType) && !(containsConfidentialStrings);
		}
	}

	// The set is kept by reference, so later changes by the caller show through here and through
	// the getter's view.
	public void setConfidentialStringToObfuscate(Set<ConfidentialStringType> confidentialStringToObfuscate) {
		this.confidentialStringToObfuscate = confidentialStringToObfuscate;
	}

	// Returns a read-only view backed by the stored set, not a snapshot; null while none is set.
	public Set<ConfidentialStringType> getConfidentialStringToObfuscate() {
		return confidentialStringToObfuscate == null ? null : Collections.unmodifiableSet(confidentialStringToObfuscate);
	}

	/**
	 * Can be set to indicate that a previously backuped system profile configuration exist.
	 * @param systemProfileBackupExists If true, then a system profile backup exists and can be used for the session.
	 */
	public void setSystemProfileBackupExists(boolean systemProfileBackupExists) {
		this.systemProfileBackupExists = systemProfileBackupExists;
	}
	
	/**
	 * @return Returns true, if a previously backuped system profile configuration exist for the session.
	 */
	public boolean systemProfileBackupExists() {
		return this.systemProfileBackupExists;
	}
	
	// Defaults to true, so a session counts as having business transaction data until told
	// otherwise.
	private boolean businessTransactionDataAvailable = true;
	
	/**
	 * can be set to indicate that the current session contains files with file references relative to one level above
	 * their consdec root
	 */
	private boolean fileReferenceCompression = true;
	
	/**
	 * this method is only used for deserialization purpose! Do not use!
	 */
	public PurePathSessionInfo() {}

	// Shared by the constructors. It always fixes the stored session type to purepath, which
	// callers cannot choose.
	public void init(SessionOrigin sessionOrigin, File sessionDirectory, String sessionAlias, String uniqueSessionId) {
		super.init(SessionMetaDataInterface.StoredSessionType.purepath, sessionDirectory, sessionAlias, uniqueSessionId);
		this.sessionOrigin = sessionOrigin;
	}

	/**
	 * Creates the session info for the session of the given session directory.
	 * 
	 * @param sessionDirectory
	 *            directory where the session can be found
	 */
	public PurePathSessionInfo(SessionOrigin sessionOrigin, File sessionDirectory, String sessionAlias, String uniqueSessionId) {
		init(sessionOrigin, sessionDirectory, sessionAlias, uniqueSessionId);
	}

	public PurePathSessionInfo(File sessionDirectory, String sessionAlias, String uniqueSessionId) {
		// Without an origin, the session is recorded as SessionOrigin.unknown.
		this(SessionOrigin.unknown, sessionDirectory, sessionAlias, uniqueSessionId);
	}

	public PurePathSessionInfo(SessionOrigin sessionOrigin, File sessionDirectory, String sessionAlias, String uniqueSessionId,
			String sessionName, String sessionDescription) {
		init(sessionOrigin, sessionDirectory, sessionAlias, uniqueSessionId);
		this.setName(sessionName);
		this.setDescription(sessionDescription);
	}

	public PurePathSessionInfo(File sessionDirectory, String sessionAlias, String uniqueSessionId, String sessionName,
			String sessionDescription) {
		this(SessionOrigin.unknown, sessionDirectory, sessionAlias, uniqueSessionId, sessionName, sessionDescription);
	}


	@Override
	public String getDescription() {

		// The first call with no description stores a default built from the begin date. Later
		// calls return that stored text even if the begin date changes.
		if (super.getDescription() == null) {
			this.setDescription("Session recorded at " + getBeginDate());
		}

		return super.getDescription();
	}
	
	public int getNodeMajorVersion() {
		return nodeMajorVersion;
	}

	public void setNodeMajorVersion(int nodeMajorVersion) {
		this.nodeMajorVersion = nodeMajorVersion;
	}

	public int getNodeMinorVersion() {
		return nodeMinorVersion;
	}

	public void setNodeMinorVersion(int nodeMinorVersion) {
		this.nodeMinorVersion = nodeMinorVersion;
	}

	public int getPathMajorVersion() {
		return pathMajorVersion;
	}

	public void setPathMajorVersion(int pathMajorVersion) {
		this.pathMajorVersion = pathMajorVersion;
	}

	public int getPathMinorVersion() {
		return pathMinorVersion;
	}

	public void setPathMinorVersion(int pathMinorVersion) {
		this.pathMinorVersion = pathMinorVersion;
	}

	public int getSessionMinorVersion() {
		return sessionMinorVersion;
	}

	public void setSessionMinorVersion(int sessionMinorVersion) {
		this.sessionMinorVersion = sessionMinorVersion;
	}

	public int getSessionMajorVersion() {
		return sessionMajorVersion;
	}

	/**
	 * @return Returns the configuration data end time. (i.e. right before the session files are written).
	 */
	@Override
	public long getDataEndTime() {
		return dataEndTime;
	}

	public void setDataEndTime(long dateAsUtcSec) {
		this.dataEndTime = dateAsUtcSec;
	}

	@Override
	public long getDataStartTime() {
		return this.dataStartTime;
	}

	public void setDataStartTime(long dateAsUtcSec) {
		this.dataStartTime = dateAsUtcSec;
	}

	public void setSessionMajorVersion(int sessionMajorVersion) {
		this.sessionMajorVersion = sessionMajorVersion;
	}

	// Fourteen digits from year to second in the JVM's default time zone. Two calls within the
	// same second return the same name.
	public static String generateSessionDirName() {

		Date date = new Date(System.currentTimeMillis());
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	public void setPurePathCount(int purePathCount)
	{
		this.purePathCount = purePathCount;
	}
	
	public int getPurePathCount()
	{
		return purePathCount;
	}
	
	@Override
	public PurePathSessionInfo clone() {
		return (PurePathSessionInfo) super.clone();
	}


	/**
	 * Indicates if this session contains information about business transactions.
	 * If this value is true, additionally to {@code sessionfile.xml} a {@code sessionfile_bt.xml} file is
	 * needed.
	 * @return true if this session contains information about business transactions, false otherwise. 
	 */
	public boolean isBusinessTransactionDataAvailable() {
		return businessTransactionDataAvailable;
	}

	/**
	 * Set the flag to indicate if this session contains information about business transactions.
	 * If the value is set to true, additionally to {@code sessionfile.xml} a {@code sessionfile_bt.xml} file is
	 * expected take place.
	 *
	 * @param businessTransactionDataAvailable The new value, true or false.
	 */
	public void setBusinessTransactionDataAvailable(boolean businessTransactionDataAvailable) {
		this.businessTransactionDataAvailable = businessTransactionDataAvailable;
	}
	
	@Override
	public void setDirectory(File directory) {
		super.setDirectory(directory);
	}

	@Override
	public SessionMetaDataInterface.SessionMetaDataDynamicType getSessionMetaDataDynamicType() {
		// Fixed tag for this concrete metadata kind, independent of the session origin.
		return SessionMetaDataInterface.SessionMetaDataDynamicType.PurePathSessionInfo;
	}
	
	public SessionOrigin getSessionOrigin() {
		return this.sessionOrigin;
	}

	public void setSessionOrigin(SessionOrigin sessionOrigin) {
		this.sessionOrigin = sessionOrigin;
	}

	public long getMaxVisitID() {
		return this.maxVisitID;
	}

	public void setMaxVisitID(long maxVisitID) {
		this.maxVisitID = maxVisitID;
	}

	public long getMinVisitID() {
		return this.minVisitID;
	}

	public void setMinVisitID(long minVisitID) {
		this.minVisitID = minVisitID;
	}
	
	/**
	 * this controls whether file references are relative to cons_dec or one level above
	 * 
	 * the default value is {@code true}
	 * 
	 * @param fileReferenceCompression
	 */
	public void setFileReferenceCompression(boolean fileReferenceCompression) {
		this.fileReferenceCompression = fileReferenceCompression;
	}
	
	/**
	 * this controls whether file references are relative to cons_dec or one level above
	 * 
	 * the default value is {@code true}
	 * 
	 * @return {@code true} if file references are compressed (= relative to one level above the real root), else {@code false}
	 */
	public boolean getFileReferenceCompression() {
		return this.fileReferenceCompression;
	}

	public void setHasDcRumData(boolean hasDcRumData) {
		this.hasDcRumData = hasDcRumData;
	}
	
	public boolean hasDcRumData() {
		return hasDcRumData;
	}
	
	@Override
	public String toString() {

		return super.toString() +
				" [dataStartTime=" + dataStartTime + ", dataEndTime=" + dataEndTime + ", sessionMajorVersion=" + sessionMajorVersion + ", sessionMinorVersion="
				+ sessionMinorVersion + ", pathMajorVersion=" + pathMajorVersion + ", pathMinorVersion=" + pathMinorVersion + ", nodeMajorVersion="
				+ nodeMajorVersion + ", nodeMinorVersion=" + nodeMinorVersion + ", purePathCount=" + purePathCount +
				", containsConfidentialStrings=" + containsConfidentialStrings+
				", systemProfileBackupExists=" + systemProfileBackupExists+ ", sessionOrigin=" + sessionOrigin
				+ ", maxVisitID=" + maxVisitID  + ", minVisitID=" + minVisitID +  ", hasDcRumData=" + hasDcRumData
				+ ", obfuscatedConfidentialStringSet=" + confidentialStringToObfuscate
				+ ", businessTransactionDataAvailable=" + businessTransactionDataAvailable
				+ ", fileReferencesCompressed=" + fileReferenceCompression + "]";

	}

}
