/*
 * Detailed view of a stored session that adds metadata to SessionData and is marshalled by JAXB
 * straight from its fields under "sessiondetail". The constructor that takes a reference lets the
 * superclass fill the basic data, then copies description, size, lock flag, directory, state,
 * timing, labels, recording type and continuous flag from the session's metadata. Type-specific
 * values are filled only when the metadata's type calls for them: path count and version for the
 * purepath type, agent name for every other type. The no-argument constructor leaves every field
 * at its default for JAXB.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.State;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.EnumSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Adds more information to {@link SessionData}
 */
@XmlRootElement(name = "sessiondetail")
@XmlAccessorType(XmlAccessType.FIELD)
public class ComprehensiveSessionData extends SessionData {

	/**
	 * Holds all stored session types except purepath. It is built once in the static block and
	 * only read afterwards, in loadSessionMetaData.
	 */
	private static EnumSet<StoredSessionType> dumpSessionTypes = EnumSet.allOf(SessionMetaDataInterface.StoredSessionType.class);
	static {
		dumpSessionTypes.remove(StoredSessionType.purepath);
	}

	public static final String RESULT_NAME_ROOT_COMPR = "sessiondetail";
	public static final String RESULT_NAME_DESCRIPTION = "description";
	public static final String RESULT_NAME_SIZE = "size";
	public static final String RESULT_NAME_ISDELETIONLOCKED = "deletionlocked";
	public static final String RESULT_NAME_DIRECTORY = "directory";
	public static final String RESULT_NAME_STATE = "state";
	public static final String RESULT_NAME_CAPTURINGSTART = "capturingstart";
	public static final String RESULT_NAME_CAPTURINGDURATION = "capturingduration";
	public static final String RESULT_NAME_VERSION = "version";
	public static final String RESULT_NAME_LABELS = "labels";
	public static final String RESULT_NAME_LABEL = "label";
	public static final String RESULT_NAME_RECORDINGTYPE = "recordingtype";
	public static final String RESULT_NAME_AGENT = "agent";
	public static final String RESULT_NAME_NUMBEROFPUREPATHS = "numberofpurepaths";
	public static final String RESULT_NAME_CONTINUOUS = "cts";

	@XmlElement(name = RESULT_NAME_DESCRIPTION)
	private String description;

	@XmlElement(name = RESULT_NAME_SIZE)
	private long size;

	@XmlElement(name = RESULT_NAME_ISDELETIONLOCKED)
	private boolean deletionLocked;

	@XmlElement(name = RESULT_NAME_DIRECTORY)
	private String directory;

	@XmlElement(name = RESULT_NAME_STATE)
	private State state;

	@XmlElement(name = RESULT_NAME_CAPTURINGSTART)
	private long capturingStart;

	@XmlElement(name = RESULT_NAME_CAPTURINGDURATION)
	private long capturingDuration;

	@XmlElement(name = RESULT_NAME_VERSION)
	private String version;

	@XmlElementWrapper(name = RESULT_NAME_LABELS)
	@XmlElement(name = RESULT_NAME_LABEL, type = String.class)
	private Set<String> labels;

	@XmlElement(name = RESULT_NAME_RECORDINGTYPE)
	private String recordingType;

	@XmlElement(name = RESULT_NAME_AGENT)
	private String agent;

	@XmlElement(name = RESULT_NAME_NUMBEROFPUREPATHS)
	private int numberOfPurePaths;

	@XmlElement(name = RESULT_NAME_CONTINUOUS)
	private boolean continuous;

	public ComprehensiveSessionData(StoredSessionReference sessionRef, String href) {
		super(sessionRef, href);
		loadSessionMetaData(sessionRef);
	}

	private void loadSessionMetaData(final StoredSessionReference sessionRef) {
		StoredSessionMetaData sessionData = sessionRef.getSessionMetaData();
		this.description = sessionData.getDescription();
		this.size = sessionData.getSize();
		this.deletionLocked = sessionData.isDeletionLocked();
		// getDirectory must not return null here, or construction fails with a
		// NullPointerException.
		this.directory = sessionData.getDirectory().getAbsolutePath();
		this.state = sessionData.getState();
		this.capturingStart = sessionData.getBeginTimestamp();
		// Duration is end minus begin timestamp: begin 1000 and end 61000 give 60000, in whatever
		// unit the timestamps use.
		this.capturingDuration = sessionData.getEndTimestamp() - sessionData.getBeginTimestamp();
		this.labels = sessionData.getLabels();
		this.recordingType = sessionData.getRecordingTypeAsString();
		this.continuous = sessionData.isContinuousRecordingSession();

		// The cast below depends on purepath-typed metadata being a PurePathSessionInfo; any other
		// class makes construction fail with a ClassCastException.
		if (StoredSessionType.purepath == sessionData.getType()) {
			PurePathSessionInfo ppSessionData = (PurePathSessionInfo) sessionData;
			this.numberOfPurePaths = ppSessionData.getPurePathCount();
			// Only major and minor come from the session, with zeros for the rest: 7 and 2 become
			// Version(7, 2, 0, 0), and Version produces the display text.
			this.version = new Version(ppSessionData.getSessionMajorVersion(), ppSessionData.getSessionMinorVersion(), 0, 0).getVersionUIString();
		}

		// Every non-purepath type goes through this branch, which requires DumpSessionInfo
		// metadata with non-null agent info. For purepath sessions agent stays null; for the other
		// types numberOfPurePaths stays 0 and version stays null.
		if (dumpSessionTypes.contains(sessionData.getType())) {
			this.agent = ((DumpSessionInfo) sessionData).getAgentInfo().getAgentInstanceName();
		}

	}

	public ComprehensiveSessionData() {
		// required for JAXB
	}

	public boolean isDeletionLocked() {
		return deletionLocked;
	}

	/**
	 * Returns the absolute path copied when the object was built, not a fresh lookup.
	 */
	public String getDirectoryPath() {
		return directory;
	}

}
