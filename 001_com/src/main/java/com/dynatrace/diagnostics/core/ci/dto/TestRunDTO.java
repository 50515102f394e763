/*
 * Describes one test run: its system profile, category, platform, creation time, version parts,
 * session data, free-form metadata and the list of its test executions. Every constructor funnels
 * into the five-argument one, which fills the defaults: not finished, manual creation mode, the
 * current time and, where none is given, a random UUID. Values from outside pass through the
 * setValid methods, which bound them by MAX_TEXT_LENGTH through DTOUtil before storing. The plain
 * setters store values as given. Equality and hashing rest only on identity fields, not on id,
 * timestamp, versions, metadata or executions.
 */
package com.dynatrace.diagnostics.core.ci.dto;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.dynatrace.diagnostics.core.ci.common.TestRunCreationMode;
import com.dynatrace.diagnostics.core.ci.util.DTOUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TestRunDTO extends BaseDTO {

    /**
     * Limit handed to DTOUtil for the platform and the four version parts that go through setValid
     * methods.
     */
    private static final int MAX_TEXT_LENGTH = 100;

    private final String systemProfileName;
    private final TestCategory category;
    private final UUID uuid;
    private boolean finished;
    private TestRunCreationMode creationMode;

    private final String platform;

    private long timestamp;
    private String versionMajor;
    private String versionMinor;
    private String versionRevision;
    private String versionBuild;
    private String versionMilestone;
    private String marker;
    private String sessionId;
    private String sessionName;
    /**
     * Stays null until metadata is set by either setter.
     */
    private SortedMap<String, String> additionalMetadata = null;

    /**
     * Grows only through addExecution or through the list the getter hands out.
     */
    private final List<TestExecutionDTO> executions = new ArrayList<>();

    /**
     * Leaves id, profile name, category and platform null, with a fresh random UUID.
     */
    public TestRunDTO() {
        this(null, null);
    }

    public TestRunDTO(Integer id, String systemProfileName) {
        this(id, systemProfileName, UUID.randomUUID());
    }

    public TestRunDTO(Integer id, String systemProfileName, UUID uuid) {
        this(id, systemProfileName, uuid, null, null);
    }

    /**
     * Constructor for TestRunDTO that generates a random uuid.
     */
    public TestRunDTO(String systemProfileName, TestCategory category, String platform) {
        this(null, systemProfileName, UUID.randomUUID(), category, platform);
    }

    public TestRunDTO(Integer id, String systemProfileName, UUID uuid, TestCategory category, String platform) {
        super(id);
        this.systemProfileName = systemProfileName;
        this.uuid = uuid;
        this.finished = false;
        this.creationMode = TestRunCreationMode.MANUAL;
        this.category = category;
        // Only the platform is normalised in the constructor; the profile name is stored exactly
        // as given.
        this.platform = DTOUtil.emptyAndTrim(platform, MAX_TEXT_LENGTH);
        // Creation time in milliseconds since the epoch; setTimestamp can replace it later.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * A null map is ignored and leaves any earlier metadata in place rather than clearing it.
     * Otherwise the entries are copied, so later changes to the caller's map don't show here. The
     * TreeMap copy sorts by key and, with natural ordering, throws on a null key.
     */
    public void setValidAdditionalMetadata(Map<String, String> validAdditionalMetadata) {
        if (validAdditionalMetadata == null) {
            return;
        }
        this.additionalMetadata = new TreeMap<>(validAdditionalMetadata);
    }

    /**
     * Uses the same six fields as equals, which keeps the hash contract. finished and creationMode
     * have setters, so changing them alters the hash of an instance already held in a hash-based
     * set or map.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.uuid)
                .append(this.finished)
                .append(this.creationMode)
                .append(this.systemProfileName)
                .append(this.category)
                .append(this.platform)
                .build();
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

        TestRunDTO that = (TestRunDTO) obj;
        return new EqualsBuilder()
                .append(this.uuid, that.uuid)
                .append(this.finished, that.finished)
                .append(this.creationMode, that.creationMode)
                .append(this.systemProfileName, that.systemProfileName)
                .append(this.category, that.category)
                .append(this.platform, that.platform)
                .isEquals();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TestRunDTO [");
        sb.append(super.toString());
        sb.append(", uuid=").append(this.uuid);
        sb.append(", finished=").append(this.finished);
        sb.append(", creationMode=").append(this.creationMode);
        sb.append(", systemProfileName=").append(this.systemProfileName);
        sb.append(", category=").append(this.category);
        sb.append(", platform=").append(this.platform);
        sb.append(", timestamp=").append(this.timestamp);
        sb.append(", versionMajor=").append(this.versionMajor);
        sb.append(", versionMinor=").append(this.versionMinor);
        sb.append(", versionRevision=").append(this.versionRevision);
        sb.append(", versionBuild=").append(this.versionBuild);
        sb.append(", versionMilestone=").append(this.versionMilestone);
        sb.append(", marker=").append(this.marker);
        sb.append(", sessionId=").append(this.sessionId);
        sb.append(", sessionName=").append(this.sessionName);
        sb.append(", additionalMetadata=").append(this.additionalMetadata);
        sb.append("]");

        return sb.toString();
    }

    public String getSystemProfileName() {
        return systemProfileName;
    }

    public TestCategory getCategory() {
        return category;
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public TestRunCreationMode getCreationMode() {
        return creationMode;
    }

    public void setCreationMode(TestRunCreationMode creationMode) {
        this.creationMode = creationMode;
    }

    public String getPlatform() {
        return platform;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getVersionMajor() {
        return versionMajor;
    }

    private void storeVersionMajor(String versionMajor) {
        this.versionMajor = versionMajor;
    }

    /**
     * Bounds the version part via DTOUtil with MAX_TEXT_LENGTH; the private store method does only
     * the plain assignment. The minor, revision and build setters below work the same way.
     */
    public void setValidVersionMajor(String versionMajor) {
        this.storeVersionMajor(DTOUtil.trim(versionMajor, MAX_TEXT_LENGTH));
    }

    public String getVersionMinor() {
        return versionMinor;
    }

    private void storeVersionMinor(String versionMinor) {
        this.versionMinor = versionMinor;
    }

    public void setValidVersionMinor(String versionMinor) {
        this.storeVersionMinor(DTOUtil.trim(versionMinor, MAX_TEXT_LENGTH));
    }

    public String getVersionRevision() {
        return versionRevision;
    }

    private void storeVersionRevision(String versionRevision) {
        this.versionRevision = versionRevision;
    }

    public void setValidVersionRevision(String versionRevision) {
        this.storeVersionRevision(DTOUtil.trim(versionRevision, MAX_TEXT_LENGTH));
    }

    public String getVersionBuild() {
        return versionBuild;
    }

    private void storeVersionBuild(String versionBuild) {
        this.versionBuild = versionBuild;
    }

    public void setValidVersionBuild(String versionBuild) {
        this.storeVersionBuild(DTOUtil.trim(versionBuild, MAX_TEXT_LENGTH));
    }

    public String getVersionMilestone() {
        return versionMilestone;
    }

    /**
     * Unlike the four version parts, the milestone, marker and session fields are stored as given,
     * with no length bound.
     */
    public void setVersionMilestone(String versionMilestone) {
        this.versionMilestone = versionMilestone;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public SortedMap<String, String> getAdditionalMetadata() {
        return additionalMetadata;
    }

    /**
     * Stores the caller's map itself rather than a copy, and accepts null, which clears the
     * metadata, unlike setValidAdditionalMetadata.
     */
    public void setAdditionalMetadata(SortedMap<String, String> additionalMetadata) {
        this.additionalMetadata = additionalMetadata;
    }

    /**
     * Returns the live list, so callers can change the run's executions directly.
     */
    public List<TestExecutionDTO> getExecutions() {
        return this.executions;
    }

    /**
     * Appends without checking for duplicates or null.
     */
    public void addExecution(TestExecutionDTO testExecutionDTO) {
        this.executions.add(testExecutionDTO);
    }

}
