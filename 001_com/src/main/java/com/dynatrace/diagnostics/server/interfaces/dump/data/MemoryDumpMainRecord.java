/*
 * Extends the base dump main record with the results of a memory dump: statistics and overview
 * info, raw status, flags for captured values and roots, root object ids, agent start and end
 * times, top-X id arrays with their resolved records, duplicate string figures, exact sizes and
 * out-of-memory details. Nearly every member is a plain getter or setter. The logic lies in
 * getUsedManagedMemory, which falls back to overview heap figures when the summed shallow size is
 * not positive. It also lies in getDumpInfo, which builds a MemoryDumpSessionInfo from the base
 * fields and then copies the values held here. The resolved top-X record arrays are excluded from
 * this factory's serialization, unlike the id arrays.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainOverviewInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainStatisticsInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * The main record of a memory dump.
 * Basically it is a specialized DumpMainRecord.
 */
@SerializedBy("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
public class MemoryDumpMainRecord extends DumpMainRecord {

    /**
     * Class id of the heap root.
     */
	public static final int CLASS_ID_HEAP_ROOT = 1;
	
	/**
	 * Class id of the root of non reachable objects.
	 */
	public static final int CLASS_ID_NON_REACHABLE_ROOT = 2;
	
	/**
	 * Class id used for invalid classes.
	 */
	public static final int CLASS_ID_INVALID_CLASS = 3;
	
    /**
     * Starts non-null and setStatisticsInfo ignores null, so getStatisticsInfo never returns null
     * and getUsedManagedMemory can read its shallow sum directly.
     */
    private MemoryDumpMainStatisticsInfo statisticsInfo = new MemoryDumpMainStatisticsInfo();
    /**
     * Unlike statisticsInfo, setOverviewInfo stores null as given. getUsedManagedMemory reads it
     * only when the shallow sum is not positive, and getDumpInfo passes it on unchanged.
     */
    private MemoryDumpMainOverviewInfo overviewInfo = new MemoryDumpMainOverviewInfo();
    /**
     * Copied as is into the session info by getDumpInfo; nothing in this class interprets its
     * value.
     */
    private int errorCode = 0;

    /**
     * Status code read by isRawStatus and getDumpInfo: 0 and 2 count as raw, 1 does not.
     * getDumpInfo throws AssertionError for any other value, although setRawStatus accepts any
     * byte.
     */
    private byte rawStatus = 0;
    private boolean containsStringValues = false;
    private boolean containsPrimitiveValues = false;
	private boolean dominatorsCalculated = false;
    /**
     * Root object ids and the non-reachable count start at 0 until set and are copied into the
     * session info without checks.
     */
    private int gcRootObjectId = 0;
    private int nonReachableRootObjId = 0;
    private int numNonReachableObjects = 0;

	private boolean containsVMReportedRoots = false;
	private boolean rootsAvailable = false;
    private boolean gcTriggeredBeforeDump = false;

	private long agentTimeAtDumpStart = 0;
    private long agentTimeAtDumpEnd = 0;

    /**
     * Id arrays are serialized with the record; the matching record arrays below are not, and
     * getDumpInfo hands on only the record arrays.
     */
    private int[] topXClassIds = null;
    private int[] topXInstanceIds = null;
    private int[] topXCollectionIds = null;
    private int[] topXHttpSessionIds = null;

    /**
     * Duplicate string values, counts and savings are kept as three separate arrays. Nothing here
     * ties their lengths together, and getDumpInfo passes each on through its own setter.
     */
    private String[] topXDupStringValues = null;
    private int[] topXDupStringCounts = null;
    private long[] topXDupStringSavings = null;
    private long totalDupStringSavingsPotential = 0;
    private long totalStringSize = 0;

    // transient records, excluded from serialization
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
    private DumpClassInfo[] topXClassRecords = null;
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
    private DumpRecordInfo[] topXInstanceRecords = null;
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
    private DumpRecordInfo[] topXCollectionRecords = null;
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
    private DumpObjectInfo[] topXHttpSessionRecords = null;

    /**
     * The exact sizes and the session count start at -1 rather than 0, and getDumpInfo copies them
     * unchanged, so a reader sees -1 for any value never set.
     */
    private long exactSizeOfAllCollections = -1;
    private long exactSizeOfTopXCollections = -1;
    private long exactSizeOfTopXInstances = -1;
    private long exactSizeOfAllHttpSessions = -1;
    private long exactSizeOfTopXHttpSessions = -1;
    private int totalNumberOfHttpSessionInstances = -1;

	private boolean triggeredByOOM = false;
    /**
     * Also start at -1, while triggeredByOOM starts false and oomMessage null; each is copied as
     * is by getDumpInfo.
     */
    private int numberOfPreviousOOMs = -1;
    private int secondsSinceLastOOM = -1;
    private String oomMessage = null;

    /**
     * Constructor. All its members are initialized to empty values.
     */
    public MemoryDumpMainRecord() {
        // Base fields come from the base constructor; every field declared here keeps its initial
        // value from its declaration.
        super();
    }
	
    /**
     * Copies the base part through the base copy constructor only; the fields declared here keep
     * their initial values, for example rawStatus 0 and the exact sizes -1.
     */
    public MemoryDumpMainRecord(DumpMainRecord mainRec) {
        super(mainRec);
    }

    /**
     * Constructor.
     * 
     * @param decodedDumpVerdict
     *        the Dump Verdict
     * @param dumpReason
     *        the Dump Reason
     * @param agentInfo
     *        the Agent info
     * @param timeStamp
     *        the Time Stamp
     * @param collectorVersion
     *        the collector version
     * @param jvmVersion
     *        the JVM version
     * @param collectorMessage
     *        the collector message
     * @param agentMessage
     *        the agent message
     */
    public MemoryDumpMainRecord(byte decodedDumpVerdict, byte dumpReason, AgentInfo agentInfo, long timeStamp, Version collectorVersion, Version jvmVersion, String collectorMessage, String agentMessage) {
        super(decodedDumpVerdict, dumpReason, agentInfo, timeStamp, collectorVersion, jvmVersion, collectorMessage, agentMessage);
    }

    public void setStatisticsInfo(MemoryDumpMainStatisticsInfo statisticsInfo) {
		// A null argument is ignored and the previous statistics object is kept.
		if (statisticsInfo == null) return;
        this.statisticsInfo = statisticsInfo;
    }

    public void setOverviewInfo(MemoryDumpMainOverviewInfo overviewInfo) {
        this.overviewInfo = overviewInfo;
    }

    public MemoryDumpMainStatisticsInfo getStatisticsInfo() {
        return statisticsInfo;
    }

    public MemoryDumpMainOverviewInfo getOverviewInfo() {
        return overviewInfo;
    }

    /**
     * True for status 0 (raw) and 2 (raw, converted), false for 1 and for any other byte.
     * getUsedManagedMemory uses it to choose its fallback branch for .NET dumps.
     */
    public boolean isRawStatus() {
        return rawStatus == 0 || rawStatus == 2;
    }

    public void setRawStatus(byte rawStatus) {
        this.rawStatus = rawStatus;
    }

    public byte getRawStatus() {
        return rawStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isContainsStringValues() {
        return containsStringValues;
    }

    public void setContainsStringValues(boolean containsStringValues) {
        this.containsStringValues = containsStringValues;
    }

    public boolean isContainsPrimitiveValues() {
        return containsPrimitiveValues;
    }

    public void setContainsPrimitiveValues(boolean containsPrimitiveValues) {
        this.containsPrimitiveValues = containsPrimitiveValues;
    }

	public boolean isDominatorsCalculated() {
		return dominatorsCalculated;
	}

	public void setDominatorsCalculated(boolean dominatorsCalculated) {
		this.dominatorsCalculated = dominatorsCalculated;
	}

    public void setGCRootObjectId(int rootObjId) {
        gcRootObjectId = rootObjId;
    }

    public int getGCRootObjectId() {
        return gcRootObjectId;
    }

    public int getNonReachableRootObjId() {
        return nonReachableRootObjId;
    }

    public void setNonReachableRootObjId(int nonReachableRootObjId) {
        this.nonReachableRootObjId = nonReachableRootObjId;
    }

	public boolean isContainsVMReportedRoots()	{
		return containsVMReportedRoots;
	}

	public void setContainsVMReportedRoots(boolean containsVMReportedRoots)	{
		this.containsVMReportedRoots = containsVMReportedRoots;
	}

	public boolean isRootsAvailable()	{
		return rootsAvailable;
	}

	public void setRootsAvailable(boolean rootsAvailable)	{
		this.rootsAvailable = rootsAvailable;
	}

    public long getAgentTimeAtDumpStart()	{
        return agentTimeAtDumpStart;
    }

    public void setAgentTimeAtDumpStart(long agentTimeAtDumpStart)	{
        this.agentTimeAtDumpStart = agentTimeAtDumpStart;
    }

    public long getAgentTimeAtDumpEnd()	{
        return agentTimeAtDumpEnd;
    }

    public void setAgentTimeAtDumpEnd(long agentTimeAtDumpEnd)	{
        this.agentTimeAtDumpEnd = agentTimeAtDumpEnd;
    }


    /**
     * The array setters store the caller's array reference and the getters return that same
     * reference, so later changes to the array show up in this record.
     */
    public void setTopXClassIds(int[] cpIds) {
        topXClassIds = cpIds;
    }

    public void setTopXClassRecords(DumpClassInfo[] classRecs) {
        topXClassRecords = classRecs;
    }

    public void setTopXInstanceIds(int[] instIds) {
        topXInstanceIds = instIds;
    }

    public void setTopXInstancRecords(DumpRecordInfo[] instRecs) {
        topXInstanceRecords = instRecs;
    }
	
    public void setTopXCollectionIds(int[] topXCollectionIds) {
		this.topXCollectionIds = topXCollectionIds;
	}

    public void setTopXCollectionRecords(DumpRecordInfo[] topXCollectionRecords) {
		this.topXCollectionRecords = topXCollectionRecords;
	}

	public int[] getTopXClassIds() {
        return topXClassIds;
    }

    public DumpClassInfo[] getTopXClassRecords() {
        return topXClassRecords;
    }

    public int[] getTopXInstanceIds() {
        return topXInstanceIds;
    }

    public DumpRecordInfo[] getTopXInstanceRecords() {
        return topXInstanceRecords;
    }

	public int[] getTopXCollectionIds() {
		return topXCollectionIds;
	}

	public DumpRecordInfo[] getTopXCollectionRecords() {
		return topXCollectionRecords;
	}

    public boolean isGcTriggeredBeforeDump() {
        return gcTriggeredBeforeDump;
    }

    public void setGcTriggeredBeforeDump(boolean gcTriggeredBeforeDump) {
        this.gcTriggeredBeforeDump = gcTriggeredBeforeDump;
    }

    public int getNumNonReachableObjects()	{
        return numNonReachableObjects;
    }

    public void setNumNonReachableObjects(int numNonReachableObjects)	{
        this.numNonReachableObjects = numNonReachableObjects;
    }

	public int[] getTopXHttpSessionIds()	{
		return topXHttpSessionIds;
	}

	public void setTopXHttpSessionIds(int[] topXHttpSessionIds)	{
		this.topXHttpSessionIds = topXHttpSessionIds;
	}

	public DumpObjectInfo[] getTopXHttpSessionRecords()	{
		return topXHttpSessionRecords;
	}

	public void setTopXHttpSessionRecords(DumpObjectInfo[] topXHttpSessionRecords)	{
		this.topXHttpSessionRecords = topXHttpSessionRecords;
	}

    public void setTopXDupStringValues(String[] topXDupStringValues) {
        this.topXDupStringValues = topXDupStringValues;
    }

    public String[] getTopXDupStringValues() {
        return topXDupStringValues;
    }

    public void setTopXDupStringCounts(int[] topXDupStringCounts) {
        this.topXDupStringCounts = topXDupStringCounts;
    }

    public int[] getTopXDupStringCounts() {
        return topXDupStringCounts;
    }

    public void setTopXDupStringSavings(long[] topXDupStringSavings) {
        this.topXDupStringSavings = topXDupStringSavings;
    }

    public long[] getTopXDupStringSavings() {
        return topXDupStringSavings;
    }

    public long getTotalDupStringSavingsPotential() {
        return totalDupStringSavingsPotential;
    }

    public void setTotalDupStringSavingsPotential(long totalDupStringSavingsPotential) {
        this.totalDupStringSavingsPotential = totalDupStringSavingsPotential;
    }

    public long getTotalStringSize() {
        return totalStringSize;
    }

    public void setTotalStringSize(long totalStringSize) {
        this.totalStringSize = totalStringSize;
    }

    public void setExactSizeOfTopXInstances(long exactSizeOfTopXInstances) {
        this.exactSizeOfTopXInstances = exactSizeOfTopXInstances;
    }

    public long getExactSizeOfTopXInstances() {
        return exactSizeOfTopXInstances;
    }

    public void setExactSizeOfAllCollections(long exactSizeOfAllCollections) {
        this.exactSizeOfAllCollections = exactSizeOfAllCollections;
    }

    public long getExactSizeOfAllCollections() {
        return exactSizeOfAllCollections;
    }

    public void setExactSizeOfTopXCollections(long exactSizeOfTopXCollections) {
        this.exactSizeOfTopXCollections = exactSizeOfTopXCollections;
    }

	public long getExactSizeOfTopXCollections() {
		return exactSizeOfTopXCollections;
	}

	public void setExactSizeOfAllHttpSessions(long exactSizeOfAllHttpSessions) {
		this.exactSizeOfAllHttpSessions = exactSizeOfAllHttpSessions;
	}

	public long getExactSizeOfAllHttpSessions() {
		return exactSizeOfAllHttpSessions;
	}

	public void setExactSizeOfTopXHttpSessions(long exactSizeOfTopXHttpSessions) {
		this.exactSizeOfTopXHttpSessions = exactSizeOfTopXHttpSessions;
	}

	public long getExactSizeOfTopXHttpSessions() {
		return exactSizeOfTopXHttpSessions;
	}

	public void setTotalNumberOfHttpSessionInstances(int totalNumberOfHttpSessionInstances) {
		this.totalNumberOfHttpSessionInstances = totalNumberOfHttpSessionInstances;
	}

	public int getTotalNumberOfHttpSessionInstances() {
		return totalNumberOfHttpSessionInstances;
	}

	public void setTriggeredByOOM( boolean triggeredByOOM )	{
		this.triggeredByOOM = triggeredByOOM;
	}

	public boolean isTriggeredByOOM()	{
		return triggeredByOOM;
	}

	public void setNumberOfPreviousOOMs(int numberOfPreviousOOMs) {
		this.numberOfPreviousOOMs = numberOfPreviousOOMs;
	}

	public int getNumberOfPreviousOOMs() {
		return numberOfPreviousOOMs;
	}

	public void setSeconsSinceLastOOM(int secondsSinceLastOOM) {
		this.secondsSinceLastOOM = secondsSinceLastOOM;
	}

	public int getSecondsSinceLastOOM() {
		return secondsSinceLastOOM;
	}

	public void setOOMMessage(String oomMessage) {
		this.oomMessage = oomMessage;
	}

	public String getOOMMessage() {
		return oomMessage;
	}

    /**
     * Returns false when no agent info is set, so such dumps take the non-.NET path in
     * getUsedManagedMemory.
     */
    public boolean isNETDump() {
        boolean isNETDump = false;
        AgentInfo agentInfo = getAgentInfo();
        if (agentInfo != null) {
            // agent technology 2 is .NET
            isNETDump = agentInfo.getAgentTechnology() == 2;
        }
        return isNETDump;
    }

    /**
     * Prefers the summed shallow size from the statistics and derives a value from the overview
     * only when that sum is zero or negative. statisticsInfo must therefore always be non-null,
     * and overviewInfo must be non-null in that fallback case.
     */
    public static long getUsedManagedMemory(boolean isNetDump, boolean isRawState, MemoryDumpMainStatisticsInfo statisticsInfo, MemoryDumpMainOverviewInfo overviewInfo) {
        long usedManagedMemory = statisticsInfo.sumShallowSize;

        if( usedManagedMemory <= 0 )	{
            if( isNetDump && !isRawState) {
                // .NET dumps that are not raw take the value from the overview info
                usedManagedMemory = overviewInfo.getHeapFreeSizeBeforeDump();
            } else	{
                // used = max - (free + not yet committed)
                long mgHeapMaxSizeBeforeDump = overviewInfo.getHeapMaxSizeBeforeDump();
                long mgHeapTotalSizeBeforeDump = overviewInfo.getHeapTotalSizeBeforeDump();

                // Example: max 1000, total 800 and free 200 give unusedOrFree 200 + (1000 - 800) =
                // 400 and used 1000 - 400 = 600, which equals total minus free.
                long unusedOrFree = overviewInfo.getHeapFreeSizeBeforeDump() + (mgHeapMaxSizeBeforeDump - mgHeapTotalSizeBeforeDump);
                usedManagedMemory = mgHeapMaxSizeBeforeDump - unusedOrFree;
            }
        }
        return usedManagedMemory;
    }

    /**
     * Applies the static rule to this record's own values; isNETDump and isRawStatus select the
     * fallback branch.
     */
    public long getUsedManagedMemory() {
        return getUsedManagedMemory(isNETDump(), isRawStatus(), getStatisticsInfo(), getOverviewInfo());
    }

    @Override
    public MemoryDumpSessionInfo getDumpInfo()	{
        // directory and systemId are read as inherited fields. super.getDumpInfo then fills the
        // base part before this class's own fields are copied over it.
        MemoryDumpSessionInfo dumpSessionInfo = new MemoryDumpSessionInfo(getArtifactType(), getVMVersion(), directory, getServerId(), systemId);
        super.getDumpInfo(dumpSessionInfo);
        dumpSessionInfo.setStatisticsInfo(statisticsInfo);
        dumpSessionInfo.setOverviewInfo(overviewInfo);
        // Maps the stored code to the session's raw flags; code 2 uses its own setter instead of
        // setRawStatus.
        switch (rawStatus) {
            case 0: { // raw
                dumpSessionInfo.setRawStatus(true);
                break;
            }
            case 1: { // snapshot
                dumpSessionInfo.setRawStatus(false);
                break;
            }
            case 2: { // raw, converted
                dumpSessionInfo.setRawButConvertedStatus();
                break;
            }
            default: {
                // Any code outside 0 to 2 aborts the whole conversion, so no session info is
                // returned for such a record.
                throw new AssertionError("Invalid RawState in mainFile: " + rawStatus);
            }
        }
        // The remaining values go through this class's getters, so a subclass that overrides a
        // getter also changes what the session info receives.
        dumpSessionInfo.setErrorCode(errorCode);
        dumpSessionInfo.setStringCapturingEnabled(isContainsStringValues());
        dumpSessionInfo.setPrimitiveCapturingEnabled(isContainsPrimitiveValues());
		dumpSessionInfo.setContainsVMReportedRoots(isContainsVMReportedRoots());
		dumpSessionInfo.setRootsAvailable(isRootsAvailable());
		dumpSessionInfo.setDominatorsCalculated(isDominatorsCalculated());
        dumpSessionInfo.setAgentTimeAtDumpStart(getAgentTimeAtDumpStart());
        dumpSessionInfo.setAgentTimeAtDumpEnd(getAgentTimeAtDumpEnd());
        // The agent start and end times are copied twice, once as agent times and once as the
        // session's begin and end timestamps.
        dumpSessionInfo.setBeginTimestamp(getAgentTimeAtDumpStart());
        dumpSessionInfo.setEndTimestamp(getAgentTimeAtDumpEnd());
        dumpSessionInfo.setGcTriggeredBeforeDump(isGcTriggeredBeforeDump());
        // Passes the resolved record arrays, not the id arrays. If their setters were never called
        // since construction, these arguments are null.
        dumpSessionInfo.setTopXByShallow(getTopXClassRecords());
        dumpSessionInfo.setTopXInstances(getTopXInstanceRecords());
        dumpSessionInfo.setTopXCollections(getTopXCollectionRecords());
        dumpSessionInfo.setTopXHttpSessions(getTopXHttpSessionRecords());
        dumpSessionInfo.setGcRootObjectId(getGCRootObjectId());
        dumpSessionInfo.setNonReachableObjectsRootId(getNonReachableRootObjId());
        dumpSessionInfo.setNumNonReachableObjects(getNumNonReachableObjects());
        dumpSessionInfo.setTopXStringValues(getTopXDupStringValues());
        dumpSessionInfo.setTopXStringCounts(getTopXDupStringCounts());
        dumpSessionInfo.setTopXStringSavings(getTopXDupStringSavings());
        dumpSessionInfo.setTotalStringSavingsPotential(getTotalDupStringSavingsPotential());
        dumpSessionInfo.setTotalStringsSize(getTotalStringSize());
        dumpSessionInfo.setExactSizeTopXInstances(getExactSizeOfTopXInstances());
        dumpSessionInfo.setExactSizeAllCollections(getExactSizeOfAllCollections());
        dumpSessionInfo.setExactSizeTopXCollections(getExactSizeOfTopXCollections());
		dumpSessionInfo.setExactSizeAllHttpSessions(getExactSizeOfAllHttpSessions());
		dumpSessionInfo.setExactSizeTopXHttpSessions(getExactSizeOfTopXHttpSessions());
        dumpSessionInfo.setTotalNumberOfHttpSessionInstances(getTotalNumberOfHttpSessionInstances());
		dumpSessionInfo.setTriggeredByOOM(isTriggeredByOOM());
        dumpSessionInfo.setNumPreviousOOMs(getNumberOfPreviousOOMs());
        dumpSessionInfo.setSecondsSinceLastOOM(getSecondsSinceLastOOM());
        dumpSessionInfo.setOOMMessage(getOOMMessage());
        return dumpSessionInfo;
    }
}
