package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;

/**
 * High-level CacheObjectRecord that offers direct access
 * to internal members.
 */
public class HighLevelCacheObjectRecord
{
	/**
	 * A fixed constant that is not computed from the fields below.
	 */
	public static final int SIZE_OF_ONE_INSTANCE = 56;
	public int objectId = 0;
	public int classId = 0;
	public int shallowSize = 0;
	public long gcSize = 0;
	public byte flags = 0;
	/**
	 * Each start LowInt/HighByte pair holds one position split into a low int and a high byte.
	 */
	public int startReferrersLowInt = 0;
	public byte startReferrersHighByte = 0;
	public int startRefereesLowInt = 0;
	public byte startRefereesHighByte = 0;
	public byte singleReferrerKind = 0;
	public byte singleRefereeKind = 0;
	public short singleReferrerFieldIdx = 0;
	public short singleRefereeFieldIdx = 0;
	public int dominatorId = 0;
	/**
	 * Same encoding as DominatorTreeWriter: 0 is empty, positive is a single ID, and negative is a
	 * negated pool low int.
	 */
	public int startDominatedIdsLowInt = 0;
	public byte startDominatedIdsHighByte = 0;

	/**
	 * Default constructor, keeps representation uninitialized
	 */
	HighLevelCacheObjectRecord()
	{
		// nothing to do
	}
	
	/**
	 * Converting instantiation mechanism
	 * 
	 * @param info record to initialize values from
	 */
	public HighLevelCacheObjectRecord(DumpObjectInfo info)
	{
		// All fields are taken from the given record. No defaults remain.
		applyValuesFromDumpObjectInfo(info);
	}

	/**
	 * Initializes internal values from specified {@link DumpObjectInfo} record
	 * 
	 * @param doi record to copy the values from
	 */
	public final void applyValuesFromDumpObjectInfo(DumpObjectInfo doi)
	{
		// Final because the constructor calls it, so a subclass override cannot run on a
		// half-built object.
		objectId = doi.getObjectID();
		classId = doi.getClassID();
		// The shallow size is narrowed to int, while gcSize keeps its long.
		shallowSize = (int) doi.getShallowSize();
		gcSize = doi.getGCSize();
		flags = doi.getFlags();
		startReferrersLowInt = doi.getStartReferrersLowInt();
		startReferrersHighByte = doi.getStartReferrersHighByte();
		startRefereesLowInt = doi.getStartRefereesLowInt();
		startRefereesHighByte = doi.getStartRefereesHighByte();
		singleReferrerKind = doi.getSingleReferrerKind();
		singleRefereeKind = doi.getSingleRefereeKind();
		singleReferrerFieldIdx = doi.getSingleReferrerFieldIdx();
		singleRefereeFieldIdx = doi.getSingleRefereeFieldIdx();
		dominatorId = doi.getDominatorID();
		startDominatedIdsLowInt = doi.getStartDominatedIDsLowInt();
		startDominatedIdsHighByte = doi.getStartDominatedIDsHighByte();
	}
}
