package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Meta data container for dumps. Extends StoredSessionMetaData.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class DumpSessionInfo extends StoredSessionMetaData {

    private AgentInfo agentInfo = null;

    private boolean inhertianceInfoAvailable = false;

    private String vmVendor = "unknown";
    private String vmVersionString = "unknown";

    private List<DumpMainRecordWarning> warnings;

    private byte vmVersion;

    /**
     * Default constructor
     *
     */
    public DumpSessionInfo() {
        //empty
    }

    /**
     * Always true for dump infos.
     */
    public boolean isFullyResolved() {
        return true;
    }

    /**
     * Initialize the dump session with the values
     * @param argStoredSessionType
     * @param argVMVersion
     * @param argDirectory
     * @param argServerId
     * @param argSystemProfileId
     */
    public void init(
        SessionMetaDataInterface.StoredSessionType argStoredSessionType,
        byte argVMVersion,
        File argDirectory,
        String argServerId,
        String argSystemProfileId) {
        // The base fields are set first, then the VM version, which only this class holds.
        super.init(argStoredSessionType, argDirectory, argServerId, argSystemProfileId);
        vmVersion = argVMVersion;
    }

    /**
     * initialize constructor
     *
     * @param storedSessionType
     * @param vMVersion
     * @param directory
     * @param serverId
     * @param systemProfileId
     */
    public DumpSessionInfo(
        SessionMetaDataInterface.StoredSessionType storedSessionType,
        byte vMVersion,
        File directory,
        String serverId,
        String systemProfileId) {
        init(storedSessionType, vMVersion, directory, serverId, systemProfileId);
    }

    /**
     * initialize constructor for a session of no known server
     *
     * @param storedSessionType
     * @param vMVersion
     * @param directory
     * @param systemProfileId
     */
    public DumpSessionInfo(
        SessionMetaDataInterface.StoredSessionType storedSessionType,
        byte vMVersion,
        File directory,
        String systemProfileId) {
        this(storedSessionType, vMVersion, directory, null, systemProfileId);
    }

    /**
     * compute hash based on key
     *
     * @return hash
     */
    @Override
    public int hashCode() {
        // equals compares only key ids. The two stay consistent only while the inherited hash
        // depends on nothing but the key id.
        return super.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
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
        // Two infos with the same key id are equal even if their state, agent or timestamps
        // differ.
        final String myId = getKeyId();
        final String objId = ((DumpSessionInfo) obj).getKeyId();
        if (myId == null) {
            if (objId != null) {
                return false;
            }
        } else if (!myId.equals(objId)) {
            return false;
        }
        return true;
    }

    /**
     * @return dump id
     */
    public String getDumpId() {
        // The dump id is the key id, which is what DumpMainIdRecord copies.
        return getKeyId();
    }

    /**
     * @return agent info
     */
    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    /**
     * @param agentInfo
     */
    public void setAgentInfo(AgentInfo agentInfo) {
        this.agentInfo = agentInfo;
    }

    /**
     * @return true if statues is completed, false otherwise
     */
    public boolean isCompletedStatus() {
        // Only the finished state counts. Incomplete and corrupt dumps return false.
        return getState() == SessionMetaDataInterface.State.finished;
    }

    /**
     * @return true is status is corrupted, false otherwise
     */
    public boolean isCorruptedStatus() {
        return getState() == SessionMetaDataInterface.State.corrupt;
    }

    /**
     * @return VM Version
     */
    public byte getVMVersion() {
        return vmVersion;
    }

    /**
     * @param vMVersion
     */
    public void setVMVersion(byte vMVersion) {
        vmVersion = vMVersion;
    }

    /**
     * @return true for available; otherwise false
     */
    public boolean isInhertianceInfoAvailable() {
        return inhertianceInfoAvailable;
    }

    /**
     * @param inhertianceInfoAvailable
     */
    public void setInhertianceInfoAvailable(boolean inhertianceInfoAvailable) {
        this.inhertianceInfoAvailable = inhertianceInfoAvailable;
    }

    /**
     * Create a dump report main id record
     * @return the id record of this dump
     */
    public DumpMainIdRecord getDumpMainIdRecord() {
        return new DumpMainIdRecord(this);
    }

    /**
     * @param multiLine true to put each entry on its own line
     * @return string containing dump information
     */
    public String print(boolean multiLine) {
        String sep = "; ";
        if (multiLine) {
            sep = "\n";
        }
        // Expects agentInfo to be set, since both instance name and technology are read without a
        // null check.
        final StringBuilder sb = new StringBuilder("\nDumpInfo: ").append(toString());
        sb.append(sep).append("Type:     ").append(getType());
        sb.append(sep).append("Agent:    ").append(agentInfo.getInstanceName());
        sb.append(sep).append("Tech:     ").append(agentInfo.getAgentTechnology());
        sb.append(sep).append("Time:     ").append(new Date(getBeginTimestamp()));
        sb.append(sep).append("SystemId: ").append(getSystemProfileId());
        sb.append(sep).append("Status:   ").append(getState());
        sb.append(sep).append("Path:     ").append(getDirectory());
        sb.append("\n");
        return sb.toString();
    }

    /**
     * @return vm Vendor
     */
    public String getVmVendor() {
        return vmVendor;
    }

    /**
     * set vm Vendor
     *
     * @param vmVendor
     */
    public void setVmVendor(String vmVendor) {
        this.vmVendor = vmVendor;
    }

    /**
     * @return vm version string
     */
    public String getVmVersionString() {
        return vmVersionString;
    }

    /**
     * @param vmVersionString
     */
    public void setVmVersionString(String vmVersionString) {
        this.vmVersionString = vmVersionString;
    }

    /**
     * @param warnings the warnings to set
     */
    public void setWarnings(List<DumpMainRecordWarning> warnings) {
        this.warnings = warnings;
    }

    /**
     * @return the warnings
     */
    public List<DumpMainRecordWarning> getWarnings() {
        // Lazily created, so callers always get a list they can add to.
        if (warnings == null) {
            warnings = new ArrayList<DumpMainRecordWarning>(0);
        }

        return warnings;
    }

    /**
     * @see com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface#getSessionMetaDataDynamicType()
     */
    @Override
    public SessionMetaDataInterface.SessionMetaDataDynamicType getSessionMetaDataDynamicType() {
        // subclasses must provide their own type
        if (getClass().desiredAssertionStatus() && getClass() != DumpSessionInfo.class) {
            // This check runs only with assertions enabled. Without them, a subclass that does not
            // override this method reports DumpMainInfo.
            throw new IllegalStateException("getSessionMetaDataDynamicType() method must be overriden");
        }
        return SessionMetaDataInterface.SessionMetaDataDynamicType.DumpMainInfo;
    }

    public boolean isNETDump() {
        AgentInfo agentInfo = getAgentInfo();

        if (agentInfo != null) {
            // Agent technology code 2 is treated as .NET. With no agent info, neither isNETDump
            // nor isJavaDump returns true.
            return (agentInfo.getAgentTechnology() == 2);
        }

        return false;
    }

    public boolean isJavaDump() {
        AgentInfo agentInfo = getAgentInfo();

        if (agentInfo != null) {
            // Agent technology code 1 is treated as Java.
            return (agentInfo.getAgentTechnology() == 1);
        }

        return false;
    }

}
