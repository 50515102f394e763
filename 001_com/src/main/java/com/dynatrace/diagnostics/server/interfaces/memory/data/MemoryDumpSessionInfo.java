package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;

/**
 * Sent by the client-server serializer and excluded from the common serialization factory.
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
@ExcludeFromSerializer(value="com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class MemoryDumpSessionInfo extends DumpSessionInfo {

    private MemoryDumpMainStatisticsInfo statisticsInfo = new MemoryDumpMainStatisticsInfo();

    // Both info objects start non-null. The statistics object can never be set back to null.
    private MemoryDumpMainOverviewInfo overviewInfo = new MemoryDumpMainOverviewInfo();

    /**
     *  Indicates if this is a RAW dump or not
     */
    private boolean rawStatus = false;

    /**
     * 	Indicates that this was a RAW dump but got converted into a regular dump
     */
    @ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private boolean rawButConverted = false;

    /**
     * Indicates what issues occurred during the dump creation
     */
    private int errorCode = 0;

    /**
     * 	Indicates if this dump contains string capturing
     */
    private boolean stringCapturingEnabled = false;

    /**
     * 	Indicates if this dump contains primitive array value capturing
     */
    private boolean primitiveCapturingEnabled = false;

    /**
     *	Indicates whether or not the dominators were calculated for this dump
     */
    private boolean dominatorsCalculated = false;

    /**
     * 	The ID of the root for the retained sizes
     */
    private int gcRootObjectId = 0;

    /**
     * 	The ID of the pseudo root for unreachable objects
     */
    private int nonReachableObjectsRootId = 0;

    /**
     * 	Indicates if the dump contains GC roots reported by the VM
     */
    private boolean containsVMReportedRoots = false;

    /**
     *	Indicates if GC roots are available (either from VM or calculated)
     */
    private boolean rootsAvailable = false;

    /**
     *	The agent time (unix timestamp) when the dump creation started
     */
    private long agentTimeAtDumpStart = 0L;

    /**
     *	The agent time (unix timestamp) when the dump creation ended
     */
    private long agentTimeAtDumpEnd = 0L;

    /**
     * 	Indicates that we triggered the GC a bit before starting the dump creation
     */
    private boolean gcTriggeredBeforeDump = false;

    /**
     *	methods and fields to show some important classes right away
     */
    private DumpClassInfo[] topXByShallow;

    private DumpRecordInfo[] topXInstances;

    private DumpRecordInfo[] topXCollections;

    private DumpObjectInfo[] topXHttpSessions;

    private String[] topXStringValues;

    // Entries at the same index in topXStringValues, topXStringCounts and topXStringSavings
    // describe the same string, so all three arrays must be set with the same length and order.
    private int[] topXStringCounts;

    private long[] topXStringSavings;

    private long totalStringSavingsPotential = 0L;

    private long totalStringsSize = 0L;

    private int numNonReachableObjects = 0;

    // Exact sizes start at -1 until a setter runs, so 0 can still stand for a real size of zero.
    private long exactSizeTopXInstances = -1L;
    private long exactSizeAllCollections = -1L;
    private long exactSizeTopXCollections = -1L;
    private long exactSizeAllHttpSessions = -1L;
    private long exactSizeTopXHttpSessions = -1L;

    // -1 until set, in the same way as the exact sizes above.
    private int totalNumberOfHttpSessionInstances = -1;

    /**
     * This is set to true if an OOM was the trigger
     * NOTE: Use in combination with oomMessage!
     */
    private boolean triggeredByOOM = false;

    /**
     * Indicates the number of OOMs that happened between the previous and this dump
     * A value of -1 indicates that this value is not available
     */
    private int numPreviousOOMs = -1;

    /**
     * Indicates how many seconds ago the last OOM occurred
     * A value of -1 indicates that this value is not available
     */
    private int secondsSinceLastOOM = -1;

    /**
     * The verbose OOM error message
     * NOTE: Use in combination with triggeredByOOM!
     */
    private String oomMessage = null;

    public MemoryDumpSessionInfo() {
        super();
    }

    // Always reports fully resolved. Nothing in this class is loaded later.
    @Override
	public boolean isFullyResolved() {
		return true;
	}
    


    	    @Override
	public void init(SessionMetaDataInterface.StoredSessionType type, byte dynamicType, File mappedFile,
			String uid, String name) {
		super.init(type, dynamicType, mappedFile, uid, name);
	}



    // Field initializers run after super() and before init, so statisticsInfo, overviewInfo and
    // the defaults are already in place when init runs.
    public MemoryDumpSessionInfo(SessionMetaDataInterface.StoredSessionType type,byte dynamicType,File mappedFile, String uid,String name) {
        super();
        init(type, dynamicType, mappedFile, uid, name);
     }

    public MemoryDumpSessionInfo(SessionMetaDataInterface.StoredSessionType type, byte dynamicType, File mappedFile, String name) {
        this(type, dynamicType, mappedFile, null, name);
    }

    /**
     *
     * @param statisticsInfo the new MemoryDumpMainStatisticsInfo (don't allow null)
     */
    public void setStatisticsInfo(MemoryDumpMainStatisticsInfo statisticsInfo) {
        // Null is dropped without error, so getStatisticsInfo never returns null.
        if (statisticsInfo == null) {
            return;
        }
        this.statisticsInfo = statisticsInfo;
    }

    public MemoryDumpMainStatisticsInfo getStatisticsInfo() {
        return statisticsInfo;
    }

    // Unlike setStatisticsInfo, this accepts null, and getUsedManagedMemory then passes null on as
    // it is.
    public void setOverviewInfo(MemoryDumpMainOverviewInfo overviewInfo) {
        this.overviewInfo = overviewInfo;
    }

    public MemoryDumpMainOverviewInfo getOverviewInfo() {
        return overviewInfo;
    }

    @Override
	public SessionMetaDataInterface.SessionMetaDataDynamicType getSessionMetaDataDynamicType() {
		return SessionMetaDataInterface.SessionMetaDataDynamicType.MemoryDumpMainInfo;
	}


	/**
     * Indicates if this is a RAW dump or not
     *
     * @return true if it is a RAW dump, false otherwise
     */
    public boolean isRawStatus() {
        return rawStatus;
    }

    public void setRawStatus(boolean rawStatus) {
        this.rawStatus = rawStatus;
    }

    public long getUsedManagedMemory() {
        // Computed in MemoryDumpMainRecord from the .NET flag, the raw status and both info
        // objects, so any change to the rule belongs there.
        return MemoryDumpMainRecord.getUsedManagedMemory(isNETDump(), isRawStatus(), getStatisticsInfo(),
                getOverviewInfo());
    }

    /**
     * Indicates that this was a RAW dump but got converted into a regular dump
     *
     * @return true if it was a RAW dump formerly, false otherwise
     */
    public boolean isRawButConvertedStatus() {
        // rawButConverted only counts together with rawStatus. A later setRawStatus(false) makes
        // this false even though rawButConverted stays set. Because rawButConverted is not sent
        // client-server, a deserialized copy reports false.
        return this.rawStatus && this.rawButConverted;
    }

    // Sets both flags together. There is no method to clear rawButConverted again.
    public void setRawButConvertedStatus() {
        this.rawStatus = true;
        this.rawButConverted = true;
    }

    /**
     * Indicates what issues occurred during the dump creation
     *
     * @return 0 if everything was OK, a non-zero value indicates to look it up in {@link #getErrorCodeText(int)}
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     *	0: No Error
     *	2: Error while allocating memory on the agent
     *	3: No more tags available
     *	4: Error while suspending threads
     *	5: Invalid data from JVM
     *
     *	default: Unknown Error
     */
    public static String getErrorCodeText(final int code) {
        // Codes not listed, including 1 and negative values, map to "Unknown Error".
        switch(code) {
            case 0: return "Success";
            case 2: return "Out of memory on Agent while creating Memory Snapshot";
            case 3: return "No more Tags available on Agent while creating Memory Snaphsot";
            case 4: return "Error while suspending Threads";
            case 5: return "Got invalid data from the JVM";
            default: return "Unknown Error";
        }
    }

    /**
     * Indicates if this dump contains string capturing
     *
     * @return true if string capturing is enabled, false otherwise
     */
    public boolean isStringCapturingEnabled() {
        return this.stringCapturingEnabled;
    }

    public void setStringCapturingEnabled(boolean stringCapturingEnabled) {
        this.stringCapturingEnabled = stringCapturingEnabled;
    }

    /**
     * Indicates if this dump contains primitive array value capturing
     *
     * @return true if primitive array value capturing is enabled, false otherwise
     */
    public boolean isPrimitiveCapturingEnabled() {
        return this.primitiveCapturingEnabled;
    }

    public void setPrimitiveCapturingEnabled(boolean primitiveCapturingEnabled) {
        this.primitiveCapturingEnabled = primitiveCapturingEnabled;
    }

    /**
     * Indicates whether or not the dominators were calculated for this dump
     *
     * @return true if dominators were calculated, false otherwise
     */
    public boolean isDominatorsCalculated() {
        return this.dominatorsCalculated;
    }

    public void setDominatorsCalculated(boolean dominatorsCalculated) {
        this.dominatorsCalculated = dominatorsCalculated;
    }

    public int getGcRootObjectId() {
        return gcRootObjectId;
    }

    public void setGcRootObjectId(int gcRootObjectId) {
        this.gcRootObjectId = gcRootObjectId;
    }

    public boolean isContainsVMReportedRoots() {
        return containsVMReportedRoots;
    }

    public void setContainsVMReportedRoots(boolean containsVMReportedRoots) {
        this.containsVMReportedRoots = containsVMReportedRoots;
    }

    public boolean isRootsAvailable() {
        return rootsAvailable;
    }

    public void setRootsAvailable(boolean rootsAvailable) {
        this.rootsAvailable = rootsAvailable;
    }

    /**
     * Represents the agent unix timestamp when the dump creation was started
     *
     * @return The unix timestamp when the dump creation got started
     */
    public long getAgentTimeAtDumpStart() {
        return agentTimeAtDumpStart;
    }

    public void setAgentTimeAtDumpStart(long agentTimeAtDumpStart) {
        this.agentTimeAtDumpStart = agentTimeAtDumpStart;
    }

    /**
     * Represents the agent unix timestamp when the dump creation was ended.
     *
     * @return The unix timestamp when the dump creation was done
     */
    public long getAgentTimeAtDumpEnd() {
        return agentTimeAtDumpEnd;
    }

    public void setAgentTimeAtDumpEnd(long agentTimeAtDumpEnd) {
        this.agentTimeAtDumpEnd = agentTimeAtDumpEnd;
    }

    /**
     *
     * @return This contains the TopX classes according to their shallow sizes (this object does not contain the instances!)
     */
    public DumpClassInfo[] getTopXByShallow() {
        return this.topXByShallow;
    }

    // These arrays are stored and returned as the same reference, so a caller changing an element
    // changes this session info.
    public void setTopXByShallow(DumpClassInfo[] topXByShallow) {
        this.topXByShallow = topXByShallow;
    }

    /**
     *
     * @return This contains the TopX instances
     */
    public DumpRecordInfo[] getTopXInstances() {
        return this.topXInstances;
    }

    public void setTopXInstances(DumpRecordInfo[] topXInstances) {
        this.topXInstances = topXInstances;
    }

    /**
     *
     * @return This contains the TopX collections
     */
    public DumpRecordInfo[] getTopXCollections() {
        return this.topXCollections;
    }

    public void setTopXCollections(DumpRecordInfo[] topXCollections) {
        this.topXCollections = topXCollections;
    }

    public DumpObjectInfo[] getTopXHttpSessions() {
        return this.topXHttpSessions;
    }

    public void setTopXHttpSessions(DumpObjectInfo[] topXHttpSessions) {
        this.topXHttpSessions = topXHttpSessions;
    }

    /**
     * @return True if we manually triggered a GC, false otherwise
     */
    public boolean isGcTriggeredBeforeDump() {
        return this.gcTriggeredBeforeDump;
    }

    public void setGcTriggeredBeforeDump(boolean gcTriggeredBeforeDump) {
        this.gcTriggeredBeforeDump = gcTriggeredBeforeDump;
    }

    /**
     *
     * @return The object ID that we set as the pseudo root for all objects that were not reachable
     */
    public int getNonReachableObjectsRootId() {
        return this.nonReachableObjectsRootId;
    }

    public void setNonReachableObjectsRootId(int nonReachableObjectsRootId) {
        this.nonReachableObjectsRootId = nonReachableObjectsRootId;
    }

    /**
     *
     * @return The number of non reachable objects that were found within the dump
     */
    public int getNumNonReachableObjects() {
        return this.numNonReachableObjects;
    }

    public void setNumNonReachableObjects(int numNonReachableObjects) {
        this.numNonReachableObjects = numNonReachableObjects;
    }

    /**
     *
     * @return The array containing the top strings in the dump
     */
    public String[] getTopXStringValues() {
        return this.topXStringValues;
    }

    public void setTopXStringValues(String[] topXStringValues) {
        this.topXStringValues = topXStringValues;
    }

    /**
     *
     * @return The array containing the number of occurrences per string
     */
    public int[] getTopXStringCounts() {
        return this.topXStringCounts;
    }

    public void setTopXStringCounts(int[] topXStringCounts) {
        this.topXStringCounts = topXStringCounts;
    }

    /**
     *
     * @return An array where the index references the strings from topXStringValues
     * and each value represents the bytes that could be saved for that string
     */
    public long[] getTopXStringSavings() {
        return this.topXStringSavings;
    }

    public void setTopXStringSavings(long[] topXStringSavings) {
        this.topXStringSavings = topXStringSavings;
    }

    /**
     *
     * @return The total string saving potential
     */
    public long getTotalStringSavingsPotential() {
        return this.totalStringSavingsPotential;
    }

    public void setTotalStringSavingsPotential(long totalStringSavingsPotential) {
        this.totalStringSavingsPotential = totalStringSavingsPotential;
    }

    /**
     *
     * @return The total string size in bytes
     */
    public long getTotalStringsSize() {
        return this.totalStringsSize;
    }

    public void setTotalStringsSize(long totalStringsSize) {
        this.totalStringsSize = totalStringsSize;
    }

    /**
     * @return Exact size of the current topXInstances array
     */
    public long getExactSizeTopXInstances() {
        return this.exactSizeTopXInstances;
    }

    public void setExactSizeTopXInstances(long exactSizeTopXInstances) {
        this.exactSizeTopXInstances = exactSizeTopXInstances;
    }

    /**
     * @return Exact size of the all collections combined
     */
    public long getExactSizeAllCollections() {
        return this.exactSizeAllCollections;
    }

    public void setExactSizeAllCollections(long exactSizeAllCollections) {
        this.exactSizeAllCollections = exactSizeAllCollections;
    }

    /**
     * @return Exact size of the current topXCollections array
     */
    public long getExactSizeTopXCollections() {
        return this.exactSizeTopXCollections;
    }

    public void setExactSizeTopXCollections(long exactSizeTopXCollections) {
        this.exactSizeTopXCollections = exactSizeTopXCollections;
    }

    /**
     * Sets the exact size of all detectable HTTP session instances combined
     */
    public void setExactSizeAllHttpSessions(long exactSizeAllHttpSessions) {
        this.exactSizeAllHttpSessions = exactSizeAllHttpSessions;
    }

    public long getExactSizeAllHttpSessions() {
        return this.exactSizeAllHttpSessions;
    }

    /**
     * Sets the exact size of the topXHttpSessions array
     */
    public void setExactSizeTopXHttpSessions(long exactSizeTopXHttpSessions) {
        this.exactSizeTopXHttpSessions = exactSizeTopXHttpSessions;
    }

    public long getExactSizeTopXHttpSessions() {
        return this.exactSizeTopXHttpSessions;
    }

    /**
     * Captures the total number of detected HTTP session instances.
     */
    public void setTotalNumberOfHttpSessionInstances(int totalNumberOfHttpSessionInstances) {
        this.totalNumberOfHttpSessionInstances = totalNumberOfHttpSessionInstances;
    }

    public int getTotalNumberOfHttpSessionInstances() {
        return this.totalNumberOfHttpSessionInstances;
    }

    public boolean isTriggeredByOOM() {
        return this.triggeredByOOM;
    }

    public void setTriggeredByOOM(boolean triggeredByOOM) {
        this.triggeredByOOM = triggeredByOOM;
    }

    public int getNumPreviousOOMs() {
        return this.numPreviousOOMs;
    }

    public void setNumPreviousOOMs(int numPreviousOOMs) {
        this.numPreviousOOMs = numPreviousOOMs;
    }

    public int getSecondsSinceLastOOM() {
        return this.secondsSinceLastOOM;
    }

    public void setSecondsSinceLastOOM(int secondsSinceLastOOM) {
        this.secondsSinceLastOOM = secondsSinceLastOOM;
    }

    public void setOOMMessage(String oomMessage) {
        this.oomMessage = oomMessage;
    }

    public String getOOMMessage() {
        return this.oomMessage;
    }

    public MemoryDumpType getMemoryDumpType() {
        // Maps the stored session type to a dump type. Any type other than the three memdump ones
        // gives Unknown.
        if (this.getType() == SessionMetaDataInterface.StoredSessionType.memdump_simple)
            return MemoryDumpType.Total;
        else if (this.getType() == SessionMetaDataInterface.StoredSessionType.memdump_extended) {
            return MemoryDumpType.TotalWithReferences;
        }
        else if (this.getType() == SessionMetaDataInterface.StoredSessionType.memdump_selective) {
            return MemoryDumpType.Selective;
        }
        return MemoryDumpType.Unknown;
    }

    public MemoryDumpType getMemoryDumpCategory() {
        // Unlike getMemoryDumpType, simple and extended both map to Total here, so the
        // with-references distinction is lost in the category.
        if (this.getType() == SessionMetaDataInterface.StoredSessionType.memdump_simple || this.getType() == SessionMetaDataInterface.StoredSessionType.memdump_extended) {
            return MemoryDumpType.Total;
        }
        else if (this.getType() == SessionMetaDataInterface.StoredSessionType.memdump_selective) {
            return MemoryDumpType.Selective;
        }
        return MemoryDumpType.Unknown;
    }
}
