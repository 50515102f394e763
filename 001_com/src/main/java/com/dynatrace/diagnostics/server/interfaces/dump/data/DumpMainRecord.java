/*
 * Holds the header data of one stored dump and converts it into a DumpSessionInfo for session
 * metadata. getDumpInfo() first maps the type byte to a stored-session type and builds the info
 * object. It then maps the completion-status byte to a session state and copies the descriptive
 * fields across. Records are filled either by the full constructor, which delegates to
 * initialize(), or by the no-argument constructor followed by initialize() and the setters.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.core.AbstractLabeledObject;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Contains dump data.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class DumpMainRecord extends AbstractLabeledObject {

    // type values

    /**Simple memory dump type. */
    public static final byte TYPE_SIMPLE = 1;
    /**Simple memory dump with soft and weak references type. */
    public static final byte TYPE_EXTENDED = 2;
    /** Selective memory dump dump type.*/
    public static final byte TYPE_SELECTIVE = 3;
    /** Simple thread dump type. */
    public static final byte TYPE_THREADDUMP = 4;
    /** Sampling data type. */
    public static final byte TYPE_SAMPLING = 5;

    // VM versions
    /** JVM version unknown. */
    public static final byte VM_VERSION_UNKNOWN = 0;
    /** JVM version 1.4. */
    public static final byte VM_VERSION_JAVA14 = 1;
    /** JVM version 1.5. */
    public static final byte VM_VERSION_JAVA15 = 2;
    /** Net version */
    public static final byte VM_VERSION_DOTNET = 3;

    /**
     * Holds a TYPE_* code but starts as VM_VERSION_UNKNOWN, whose value 0 getArtifactType maps to
     * threaddump. A record that never went through initialize therefore reports a thread dump.
     */
    private byte decodedType = VM_VERSION_UNKNOWN;
    private byte vmVersion = VM_VERSION_UNKNOWN;
    /**
     * Stays -1 until setEventCount is called; getDumpInfo does not forward this value.
     */
    private int eventCount = -1;
    private AgentInfo agentInfo = null;
    private long timeStamp = 0;
    protected String systemId = null;
    protected String serverId = null;

    /**
     * Completion status code. getDumpInfo understands 0 to 3 (in progress, finished, incomplete,
     * corrupt) and asserts on any other value.
     */
    private byte completionStatus = (byte) 0;

    private Version collectorVersion;
    private Version agentVersion;

    private boolean inhertianceInfoAvailable = false;

    /**
     * The "unknown" default is kept when initialize receives null for the vendor or version
     * string. The plain setters have no such guard and can store null.
     */
    private String vmVendor = "unknown";
    private String vmVersionString = "unknown";

    /**
     * The annotation tells DumpSerializationFactory to leave this field out of its serialized
     * form, so it is filled through setDirectory or the copy constructor.
     */
    @ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
    protected File directory = null;
    
    private boolean deletionLocked;
    private String name = null;
    private String description = "";
    private long size;
    /**
     * Stays null until getWarnings or addWarning creates the list.
     */
    private List<DumpMainRecordWarning> warnings;
    
    /**
     * Leaves every field at its default, so name stays null unless setName is called and
     * decodedType is 0.
     */
    public DumpMainRecord() {
        
    }
    
    /**
     * Constructor
     * @param decodedType
     * @param vmVersion
     * @param agentInfo
     * @param timeStamp
     * @param collectorVersion
     * @param agentVersion
     * @param vmVendor
     * @param vmVersionString
     */
    public DumpMainRecord(byte decodedType, byte vmVersion, AgentInfo agentInfo, long timeStamp, Version collectorVersion, Version agentVersion, String vmVendor, String vmVersionString) {
        // initialize is final, so no subclass override runs from inside this constructor.
        this.initialize(decodedType, vmVersion, agentInfo, timeStamp, collectorVersion, agentVersion, vmVendor, vmVersionString);
        
        // the default record name is the date of the time stamp
        name = (new Date(timeStamp)).toString();
    }
    
    /**
     * Initialize internal properties
     * @param decodedType
     * @param vmVersion
     * @param agentInfo
     * @param timeStamp
     * @param collectorVersion
     * @param agentVersion
     * @param vmVendor
     * @param vmVersionString
     */
    public final void initialize(byte decodedType, byte vmVersion, AgentInfo agentInfo, long timeStamp, Version collectorVersion, Version agentVersion, String vmVendor, String vmVersionString) {
        this.decodedType = decodedType;
        this.vmVersion = vmVersion;
        this.agentInfo = agentInfo;
        this.timeStamp = timeStamp;
        this.collectorVersion = collectorVersion;
        this.agentVersion = agentVersion;
        // A null argument leaves the current value, initially "unknown", in place rather than
        // storing null.
        if (vmVendor != null) {
            this.vmVendor = vmVendor;
        }
        if (vmVersionString != null) {
            this.vmVersionString = vmVersionString;
        }
    }

    /**
     * @param other
     */
    public DumpMainRecord(DumpMainRecord other) {
        // Copies references, so agentInfo, the two Version objects and directory are shared with
        // the source record.
        this.decodedType = other.decodedType;
        this.vmVersion = other.vmVersion;
        this.eventCount = other.eventCount;
        this.agentInfo = other.agentInfo;
        this.timeStamp = other.timeStamp;
        this.systemId = other.systemId;
        this.serverId = other.serverId;
        this.completionStatus = other.completionStatus;
        this.directory = other.directory;
        this.inhertianceInfoAvailable = other.inhertianceInfoAvailable;
        collectorVersion = other.collectorVersion;
        agentVersion = other.agentVersion;
        this.name = other.name;
        if (vmVendor != null) {
            vmVendor = other.vmVendor;
        }
        if (vmVersionString != null) {
            vmVersionString = other.vmVersionString;
        }
    }

    /**
     * set completion status
     */
    public void setCompletionStatus(byte completionStatus) {
        this.completionStatus = completionStatus;
    }

    /**
     * @return completion status
     */
    public byte getCompletionStatus() {
        return completionStatus;
    }

    /**
     * @param systemId
     */
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    /**
     * @param serverId
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * @param directory
     */
    public void setDirectory(File directory) {
        this.directory = directory;
    }

    /**
     * @return eventCount
     */
    public int getEventCount() {
        return this.eventCount;
    }

    /**
     * @param eventCount
     */
    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    /**
     * @return agent info
     */
    public AgentInfo getAgentInfo() {
        return this.agentInfo;
    }

    /**
     * @return timestamp time stamp
     */
    public long getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * @return system id
     */
    public String getSystemId() {
        return this.systemId;
    }

    /**
     * @return server id
     */
    public String getServerId() {
        return this.serverId;
    }

    /**
     * @return directory
     */
    public File getDirectory() {
        return this.directory;
    }

    /**
     * @return inheritanceInfoAvailable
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
     * @return collector version
     */
    public Version getCollectorVersion() {
        return collectorVersion;
    }

    /**
     * @return agent version
     */
    public Version getAgentVersion() {
        return agentVersion;
    }

    /**
     * Being protected and taking the target object, this lets a subclass fill a DumpSessionInfo
     * subtype. getDumpInfo() creates the base type and then calls this method.
     */
    protected void getDumpInfo(DumpSessionInfo dmi) {
        dmi.setAgentInfo(agentInfo);
        dmi.setBeginTimestamp(timeStamp);
        dmi.setVmVendor(vmVendor);
        dmi.setVmVersionString(vmVersionString);

        dmi.setDeletionLock(deletionLocked);
        dmi.setName(name);
        dmi.setDescription(description);
        dmi.setLabels(getLabels());
        dmi.setSize(getSize());
        // getWarnings() creates the list if needed, and the same list object is handed over.
        // Warnings added later through either object therefore show up in both.
        dmi.setWarnings(getWarnings());

        // The end timestamp is set only for states 1 to 3 and reuses the single timeStamp, so
        // begin and end are equal. Status 0 leaves the end timestamp unset.
        switch (completionStatus) {
            case 0:
                dmi.setState(SessionMetaDataInterface.State.inprogress);
                break;
            case 1:
                dmi.setState(SessionMetaDataInterface.State.finished);
                dmi.setEndTimestamp(timeStamp);
                break;
            case 2:
                dmi.setState(SessionMetaDataInterface.State.incomplete);
                dmi.setEndTimestamp(timeStamp);
                break;
            case 3:
                dmi.setState(SessionMetaDataInterface.State.corrupt);
                dmi.setEndTimestamp(timeStamp);
                break;
            default:
                // With assertions disabled, an unknown status passes silently and the info keeps
                // whatever state it already had.
                assert false : "unhandled completionStatus: " + completionStatus;
        }

        dmi.setInhertianceInfoAvailable(inhertianceInfoAvailable);
    }

    /**
     * @return dump info
     */
    public DumpSessionInfo getDumpInfo() {
        // getArtifactType() runs before anything else, so an unknown decodedType throws
        // IllegalArgumentException before the info is built or filled.
        DumpSessionInfo dmi = new DumpSessionInfo(getArtifactType(), vmVersion, directory, serverId, systemId);
        getDumpInfo(dmi);
        return dmi;
    }

    
    /**
     * @return artifact type
     */
    public SessionMetaDataInterface.StoredSessionType getArtifactType() {
        return getArtifactType(decodedType);
    }

    /**
     * @param decodedType2
     * @return artifact type
     */
    public static SessionMetaDataInterface.StoredSessionType getArtifactType(byte decodedType2) {
        switch (decodedType2) {
            // 0 is treated like TYPE_THREADDUMP. It is also the value of a record whose
            // decodedType was never set.
            case 0:
                return SessionMetaDataInterface.StoredSessionType.threaddump;
            case TYPE_SIMPLE:
                return SessionMetaDataInterface.StoredSessionType.memdump_simple;
            case TYPE_EXTENDED:
                return SessionMetaDataInterface.StoredSessionType.memdump_extended;
            case TYPE_SELECTIVE:
                return SessionMetaDataInterface.StoredSessionType.memdump_selective;
            case TYPE_THREADDUMP:
                return SessionMetaDataInterface.StoredSessionType.threaddump;
            case TYPE_SAMPLING:
                return SessionMetaDataInterface.StoredSessionType.sampling;
            default:
                throw new IllegalArgumentException("Unknown artifact type " + decodedType2);
        }
    }

    /**
     * @return vm vendor
     */
    public String getVmVendor() {
        return vmVendor;
    }

    /**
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
     * @return vmVersion
     */
    public byte getVMVersion() {
        return vmVersion;
    }

    /**
     * @return decoded type
     */
    public byte getDecodedType() {
        return decodedType;
    }

    /**
     * @return false if vmVersion is a valid value
     */
    public boolean isInvalidOrUnknownVMVersion() {
        // Only 1, 2 and 3 count as known. VM_VERSION_UNKNOWN (0) and every other byte fall through
        // to true.
        switch (getVMVersion()) {
            case VM_VERSION_JAVA14:
            case VM_VERSION_JAVA15:
            case VM_VERSION_DOTNET:
                return false;
        }
        return true;
    }

    /**
     * @param type encoded type
     * @return decoded type
     */
    public static int getDecodedType(int type) {
        // Keeps the low four bits of an encoded type and discards the rest. For example, 0x23 &
        // 0x0f = 3, which is TYPE_SELECTIVE.
        return type & 0x0f;
    }

    /**
     * sets the lock for deletion to {@code deletionLocked}
     * @param deletionLocked
     */
    public void setDeletionLocked(boolean deletionLocked) {
        this.deletionLocked = deletionLocked;
    }
    
    /**
     * set the description
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * @return the name for the dump
     */
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * is this dump session locked?
     * return the lock
     */
    public boolean isDeletionLocked() {
        return deletionLocked;
    }
    
    
    /**
     * No constructor sets the size, so it stays 0 until setSize is called.
     */
    public long getSize() {
        return size;
    }
    
    public void setSize(long l) {
        this.size = l;
    }
    
    /**
     * @return the warnings
     */
    public List<DumpMainRecordWarning> getWarnings() {
        // Returns the live list rather than a copy, so callers can add to it directly.
        if (warnings == null) {
            warnings = new ArrayList<DumpMainRecordWarning>(0);
        }
        
        return warnings;
    }
    
    /**
     * @param warnings the warnings to set
     */
    public void setWarnings(List<DumpMainRecordWarning> warnings) {
        this.warnings = warnings;
    }
    
    /**
     * Add a warning message to the dump session.
     * 
     * @param warning
     */
    public void addWarning(DumpMainRecordWarning warning) {
        // Starts with capacity 1 when the first warning arrives before any getWarnings call.
        if (warnings == null) {
            warnings = new ArrayList<DumpMainRecordWarning>(1);
        }
        warnings.add(warning);
    }
    
}
