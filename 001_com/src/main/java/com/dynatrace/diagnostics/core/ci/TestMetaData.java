/*
 * Mutable metadata for one test session: version parts, session id and name, marker, platform,
 * test run, test type, and a sorted map of any other key/value pairs. An instance is built from
 * explicit values, copied from a TestMetaDataReadonly, or rebuilt from a flat string map. toMap
 * writes the same reserved DT* keys that the map constructor and setMetaData read back, so those
 * three must change together. equals and hashCode depend on the uuid alone, which every
 * constructor assigns.
 */
package com.dynatrace.diagnostics.core.ci;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Mutable implementation of {@link TestMetaDataReadonly}.
 */
public class TestMetaData implements TestMetaDataReadonly {

	/**
	 * Sorted by key because it is a TreeMap. It stays null after the copy constructor if the
	 * source returns null, or after the map constructor if it gets a null map, so read it through
	 * getAdditionalMetadata, which creates it on demand.
	 */
	private SortedMap<String, String> additionalMetadata;

	private String sessionId;
	private String sessionName;
	private String systemProfileName;
	private String versionBuild;
	private String versionMajor;
	private String versionMilestone;
	private String versionMinor;
	private String versionRevision;
	private String agentGroup;
	private UUID uuid;
	private String markerName;

	private String platform;
	/**
	 * The default survives only when the map constructor gets a null map. Every other constructor
	 * overwrites it, possibly with null.
	 */
	private String testrun = "unknown";

	private TestType testType;

	/**
	 * Set when the object is built and never copied, so a copy has its own creation time.
	 */
	private long creationTimestamp = System.currentTimeMillis();
	/**
	 * Long.MAX_VALUE marks the value as not yet set, so the first call to setFirstUsedTimestamp
	 * always takes the real value.
	 */
	private long firstUsedTimestamp = Long.MAX_VALUE;

	/**
	 * Reserved keys shared by setMetaData, toMap and the map constructor. Any other key lands in
	 * additionalMetadata.
	 */
	private static final String MILESTONE_KEY = "DTMILESTONE";
	public static final String VERSIONBUILD = "DTBUILD";
	private static final String REVISION_KEY = "DTREVISION";
	private static final String MINOR_KEY = "DTMINOR";
	private static final String MAJOR_KEY = "DTMAJOR";
	private static final String SESSION_KEY = "DTSESSION";
	private static final String SESSION_NAME_KEY = "DTSESSIONNAME";
	private static final String MARKER_KEY = "DTMARKER";
	private static final String TEST_TYPE_KEY = "DTTESTTYPE";
	private static final String PLATFORM_KEY = "DTPLATFORM";
	private static final String TEST_RUN_KEY = "DTTESTRUN";

	@Override
	public UUID getUuid() {
		return uuid;
	}

	/**
	 * UUID.fromString throws IllegalArgumentException for a malformed string. A new uuid also
	 * changes the result of equals and hashCode.
	 */
	public void setUUID(String uuidString) {
		this.uuid = UUID.fromString(uuidString);
	}

	@Override
	public String getAgentGroup() {
		return agentGroup;
	}

	@Override
	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	/**
	 * For example, starting from MAX_VALUE, a call with 1000 stores 1000, and a later call with
	 * 2000 leaves it at 1000.
	 */
	public void setFirstUsedTimestamp(long firstUsedTimestamp) {
		// first is first, take the minimum
		this.firstUsedTimestamp = Math.min(firstUsedTimestamp, this.firstUsedTimestamp);
	}

	public long getFirstUsedTimestamp() {
		return firstUsedTimestamp;
	}

	/**
	 * sessionName is not set here and stays null. The caller's map is copied into a new TreeMap,
	 * so later changes to that map do not reach this object, and a null map becomes an empty one.
	 */
	public TestMetaData(String systemProfileName, String sessionId, String versionMajor, String versionMinor,
			String versionRevision, String versionBuild, String versionMilestone, Map<String, String> additionalMetadata,
			String agentgroup, String markerName, String testTypeId, String platform, String testrun) {
		this.systemProfileName = systemProfileName;
		this.sessionId = sessionId;
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
		this.versionRevision = versionRevision;
		this.versionBuild = versionBuild;
		this.versionMilestone = versionMilestone;
		this.markerName = markerName;

		this.platform = platform;
		this.testrun = testrun;

		testType = TestType.fromId(testTypeId);
		if (additionalMetadata == null) {
			this.additionalMetadata = new TreeMap<String, String>();
		} else {
			this.additionalMetadata = new TreeMap<String, String>(additionalMetadata);
		}
		this.agentGroup = agentgroup;
		// A fresh random uuid gives every new instance its own identity.
		uuid = UUID.randomUUID();
	}

	/**
	 * Copy constructor which only copies values of a {@link TestMetaDataReadonly}
	 * 
	 * @param testMetaDataReadonly
	 */
	public TestMetaData(TestMetaDataReadonly testMetaDataReadonly) {
		// Copies the values only. The uuid, creationTimestamp and firstUsedTimestamp are not taken
		// over, so the copy never equals its source.
		this.systemProfileName = testMetaDataReadonly.getSystemProfileName();
		this.sessionId = testMetaDataReadonly.getSessionId();
		this.sessionName = testMetaDataReadonly.getSessionName();
		this.versionMajor = testMetaDataReadonly.getVersionMajor();
		this.versionMinor = testMetaDataReadonly.getVersionMinor();
		this.versionRevision = testMetaDataReadonly.getVersionRevision();
		this.versionBuild = testMetaDataReadonly.getVersionBuild();
		this.versionMilestone = testMetaDataReadonly.getVersionMilestone();
		if (testMetaDataReadonly.getAdditionalMetadata() != null) {
			this.additionalMetadata = new TreeMap<String, String>(testMetaDataReadonly.getAdditionalMetadata());
		}
		this.agentGroup = testMetaDataReadonly.getAgentGroup();
		this.markerName = testMetaDataReadonly.getMarkerName();
		this.testType = testMetaDataReadonly.getTestType();
		this.platform = testMetaDataReadonly.getPlatform();
		this.testrun = testMetaDataReadonly.getTestrun();
		uuid = UUID.randomUUID();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getAdditionalMetadata()
	 */
	@Override
	public SortedMap<String, String> getAdditionalMetadata() {
		// Created on first access so callers never get null. The live map is returned, so puts
		// made by callers change this object; setMetaData relies on that for unknown keys.
		if (additionalMetadata == null) {
			additionalMetadata = new TreeMap<String, String>();
		}

		return additionalMetadata;
	}

	public void setAdditionalMetadata(Map<String, String> map) {
		// The map must be non-null, because the TreeMap constructor throws NullPointerException on
		// null. The map is copied, not kept.
		this.additionalMetadata = new TreeMap<String, String>(map);
	}

	public void setMetaData(String key, String value) {
		// A null key throws NullPointerException from the String switch. For example, ("DTMAJOR",
		// "5") sets versionMajor, while ("branch", "x") is stored in additionalMetadata.
		switch (key) {
		case SESSION_KEY:
			this.sessionId = value;
			break;
		case SESSION_NAME_KEY:
			this.sessionName = value;
			break;
		case MAJOR_KEY:
			versionMajor = value;
			break;
		case MINOR_KEY:
			versionMinor = value;
			break;
		case REVISION_KEY:
			versionRevision = value;
			break;
		case VERSIONBUILD:
			versionBuild = value;
			break;
		case MILESTONE_KEY:
			versionMilestone = value;
			break;
		case MARKER_KEY:
			markerName = value;
			break;
		case PLATFORM_KEY:
			platform = value;
			break;
		case TEST_RUN_KEY:
			testrun = value;
			break;
		case TEST_TYPE_KEY:
			testType = TestType.fromId(value);
			break;
		default:
			getAdditionalMetadata().put(key, value);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getSessionId()
	 */
	@Override
	public String getSessionId() {
		return sessionId;
	}

	public void setSession(String sessionId) {
		this.sessionId = sessionId;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getSessionName()
	 */
	@Override
	public final String getSessionName() {
		return sessionName;
	}

	public final void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getSystemProfileName()
	 */
	@Override
	public String getSystemProfileName() {
		return systemProfileName;
	}

	public void setSystemProfileName(String systemProfileName) {
		this.systemProfileName = systemProfileName;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getVersionBuild()
	 */
	@Override
	public String getVersionBuild() {
		return versionBuild;
	}

	public void setVersionBuild(String versionBuild) {
		this.versionBuild = versionBuild;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getVersionMajor()
	 */
	@Override
	public String getVersionMajor() {
		return versionMajor;
	}

	public void setVersionMajor(String versionMajor) {
		this.versionMajor = versionMajor;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getVersionMilestone()
	 */
	@Override
	public String getVersionMilestone() {
		return versionMilestone;
	}

	public void setVersionMilestone(String versionMilestone) {
		this.versionMilestone = versionMilestone;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getVersionMinor()
	 */
	@Override
	public String getVersionMinor() {
		return versionMinor;
	}

	public void setVersionMinor(String versionMinor) {
		this.versionMinor = versionMinor;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getVersionRevision()
	 */
	@Override
	public String getVersionRevision() {
		return versionRevision;
	}

	public void setVersionRevision(String revision) {
		versionRevision = revision;
	}

	public Map<String, String> toMap() {
		// Starts from a copy of the additional metadata and then puts the reserved keys, so they
		// override any entry with the same name. Absent values are stored as null entries.
		// agentGroup, systemProfileName and uuid are not written, which is why the map constructor
		// takes the profile name and uuid separately.
		Map<String, String> map = new HashMap<String, String>(getAdditionalMetadata());

		map.put(SESSION_KEY, getSessionId());
		map.put(SESSION_NAME_KEY, getSessionName());
		map.put(MAJOR_KEY, getVersionMajor());
		map.put(MINOR_KEY, getVersionMinor());
		map.put(REVISION_KEY, getVersionRevision());
		map.put(VERSIONBUILD, getVersionBuild());
		map.put(MILESTONE_KEY, getVersionMilestone());
		map.put(MARKER_KEY, getMarkerName());
		// An empty string stands for "no test type".
		map.put(TEST_TYPE_KEY, getTestType() != null ? getTestType().getId() : "");
		map.put(PLATFORM_KEY, getPlatform());
		map.put(TEST_RUN_KEY, getTestrun());

		return map;
	}

	/**
	 * Removes the reserved keys from the caller's map, so that argument is changed; whatever
	 * remains becomes additionalMetadata. A key missing from the map leaves its field null, so
	 * testrun ends up null rather than "unknown". The profile name is only applied when the map is
	 * non-null, and agentGroup is never restored.
	 */
	public TestMetaData(Map<String, String> map, String systemProfileName2, UUID uuid) {
		if (map != null) {
			sessionId = map.remove(SESSION_KEY);
			sessionName = map.remove(SESSION_NAME_KEY);
			versionBuild = map.remove(VERSIONBUILD);
			versionMajor = map.remove(MAJOR_KEY);
			versionMinor = map.remove(MINOR_KEY);
			versionRevision = map.remove(REVISION_KEY);
			versionMilestone = map.remove(MILESTONE_KEY);
			markerName = map.remove(MARKER_KEY);
			testType = TestType.fromId(map.remove(TEST_TYPE_KEY));
			platform = map.remove(PLATFORM_KEY);
			testrun = map.remove(TEST_RUN_KEY);
			this.systemProfileName = systemProfileName2;
			additionalMetadata = new TreeMap<String, String>(map);
		}

		// Passing the uuid of the source object keeps equality across a toMap round trip; passing
		// null gives a new random identity.
		if (uuid != null) {
			this.uuid = uuid;
		} else {
			this.uuid = UUID.randomUUID();
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getMarkerName()
	 */
	@Override
	public String getMarkerName() {
		return markerName;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getPlatform()
	 */
	@Override
	public final String getPlatform() {
		return platform;
	}

	public final void setPlatform(String operatingSystem) {
		this.platform = operatingSystem;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getTestrun()
	 */
	@Override
	public final String getTestrun() {
		return testrun;
	}

	public final void setTestrun(String testrun) {
		this.testrun = testrun;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.ci.TestMetaDataReadonly#getTestType()
	 */
	@Override
	public TestType getTestType() {
		return testType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the uuid contributes, matching equals.
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TestMetaData other = (TestMetaData) obj;
		// Two instances with the same uuid are equal even when all their other fields differ.
		if (uuid == null) {
			if (other.uuid != null) {
				return false;
			}
		} else if (!uuid.equals(other.uuid)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Produces the version string followed by the test type, platform and test run. The labels
		// repeat the reserved key names.
		StringBuilder b = new StringBuilder();
		b.append(TestRecordIncidentUtils.getVersionString(this) + ", ");
		b.append("DTTESTTYPE: " + this.testType + ", ");
		b.append("DTPLATFORM: " + this.platform + ", ");
		b.append("DTTESTRUN: " + this.testrun);

		return b.toString();
	}
}
