/*
 * Keeps the meta data of a stored visit session: the count and id range of its visits, the time
 * span its data covers, its file format version and flags, and the rules for hiding confidential
 * strings. It is always created with the visit stored-session type and reports the
 * VisitSessionInfo dynamic type, so the meta data can be read back as this class. Its data start
 * and end times are separate fields, apart from the begin and end timestamps the base class keeps.
 */
package com.dynatrace.diagnostics.sdk.sessions;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * Holds information about the contents of a visit session: the visits it holds, the time range of
 * its data, its file format and which confidential strings it hides.
 */
public class VisitSessionInfo extends PathBasedSessionInfo {

	private long dataStartTime;
	private long dataEndTime;
	private int sessionMajorVersion;
	private int sessionMinorVersion;
	private int numVisits;
	// -1 marks that no visit ID range has been set.
	private long minVisitId = -1;
	private long maxVisitId = -1;
	private int flags;
	private boolean containsConfidentialStrings = true;
	/**
	 * Null means no choice per type: every type is then hidden as soon as confidential strings are
	 * marked absent.
	 */
	private Set<ConfidentialStringType> confidentialStringToObfuscate;
	private boolean fileReferenceCompression = true;

	/**
	 * @param sessionDirectory the directory of the session
	 */
	public VisitSessionInfo(File sessionDirectory, String serverId, String systemProfileId) {
		// The server id goes where the base class expects an alias; StoredSessionMetaData.init
		// stores it both as alias and as server id.
		super(SessionMetaDataInterface.StoredSessionType.visit, sessionDirectory, serverId, systemProfileId);
	}

	@Override
	public long getDataStartTime() {
		return dataStartTime;
	}

	public void setDataStartTime(long dataStartTime) {
		this.dataStartTime = dataStartTime;
	}

	@Override
	public long getDataEndTime() {
		return dataEndTime;
	}

	public void setDataEndTime(long dataEndTime) {
		this.dataEndTime = dataEndTime;
	}

	public int getSessionMajorVersion() {
		return sessionMajorVersion;
	}

	public void setSessionMajorVersion(int sessionMajorVersion) {
		this.sessionMajorVersion = sessionMajorVersion;
	}

	public int getSessionMinorVersion() {
		return sessionMinorVersion;
	}

	public void setSessionMinorVersion(int sessionMinorVersion) {
		this.sessionMinorVersion = sessionMinorVersion;
	}

	/** Whether the session holds at least one visit. */
	public boolean containsVisits() {
		// Goes through getNumVisits, so a count of zero or below means no visits.
		return getNumVisits() > 0;
	}

	@Override
	public SessionMetaDataDynamicType getSessionMetaDataDynamicType() {
		return SessionMetaDataDynamicType.VisitSessionInfo;
	}

	public int getNumVisits() {
		return numVisits;
	}

	public void setNumVisits(int numVisits) {
		this.numVisits = numVisits;
	}

	public long getMinVisitId() {
		return minVisitId;
	}

	public void setMinVisitId(long minVisitId) {
		this.minVisitId = minVisitId;
	}

	public long getMaxVisitId() {
		return maxVisitId;
	}

	public void setMaxVisitId(long maxVisitId) {
		this.maxVisitId = maxVisitId;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * @see PurePathSessionInfo#containsConfidentialStrings()
	 */
	public boolean containsConfidentialStrings() {
		return containsConfidentialStrings;
	}

	public void setContainsConfidentialStrings(boolean containsConfidentialStrings) {
		this.containsConfidentialStrings = containsConfidentialStrings;
	}

	/**
	 * Same rule as {@link PurePathSessionInfo#isConfidentialStringToObfuscate(ConfidentialStringType)}.
	 */
	public boolean isConfidentialStringToObfuscate(ConfidentialStringType confidentialStringType) {
		if (confidentialStringToObfuscate == null) {
			return !containsConfidentialStrings;
		}
		// Example: with the set holding one type and containsConfidentialStrings false, only that
		// type is hidden; with it true, no type is, whatever the set holds.
		return confidentialStringToObfuscate.contains(confidentialStringType) && !containsConfidentialStrings;
	}

	public void setConfidentialStringToObfuscate(Set<ConfidentialStringType> confidentialStringToObfuscate) {
		this.confidentialStringToObfuscate = confidentialStringToObfuscate;
	}

	public Set<ConfidentialStringType> getConfidentialStringToObfuscate() {
		// Hands out a read-only view, so callers can change the choice only through the setter;
		// null stays null.
		return confidentialStringToObfuscate == null ? null : Collections.unmodifiableSet(confidentialStringToObfuscate);
	}

	/**
	 * @see PurePathSessionInfo#getFileReferenceCompression()
	 */
	public boolean getFileReferenceCompression() {
		return fileReferenceCompression;
	}

	public void setFileReferenceCompression(boolean fileReferenceCompression) {
		this.fileReferenceCompression = fileReferenceCompression;
	}
}
