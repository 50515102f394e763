package com.dynatrace.diagnostics.core.memory;

/**
 * The totals an agent sends at the end of a memory dump: event and record counts, the heap sizes
 * before the dump, the agent times at dump start and end, and an error code.
 */
public class MemoryDumpEndRecord {

	public int memDumpEventCount;
	public int maxClassObjectId;
	public int classCount;
	public long objCount;
	public long refCount;
	public long primitiveArrayCount;
	public long heapMax;
	public long heapTotal;
	public long heapFree;
	public long processMemory;
	public long agentTimeAtDumpStart;
	public long agentTimeAtDumpEnd;
	public int errorCode;
}
