package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.Function;
import com.dynatrace.diagnostics.agent.TraceTag;

public class GarbageCollectorDataPerCollectorEventProvider extends EventProvider {
	long[] garbageCollectorState;
	
	@Override
	public final int getEventType() {
		return 47;
	}

	@Override
	public final boolean init(TraceTag tag) {
		//get gc collection data from VM
		garbageCollectorState = Function.getGcCollectionDataPerCollector();
		// The two header longs and at least one collector must be present before write indexes the
		// array.
		if (garbageCollectorState!=null && garbageCollectorState.length>1){
			if (garbageCollectorState[0]>0) return true; //we got some data!
		}
		return false;
	}
	
	/**
	 * Both header counts are written as single bytes, so only their low 8 bits are kept.
	 */
	@Override
	public final boolean write(long bufferAddress, TraceTag tag) throws BufferOverflowException {
		//1. write the number of collectors
		EventBuffer.put(bufferAddress, (byte)garbageCollectorState[0]);
		//2. write the number of generations
		EventBuffer.put(bufferAddress, (byte)garbageCollectorState[1]);
		//3. write the data for every generation
		final int GC_STRUCTURE_SIZE = 3; //3 entries per collector/generation 
		//3.1 calculate the number of longs in the array
		int numberOfEntries = GC_STRUCTURE_SIZE * (int)garbageCollectorState[0]; //entries for all collectors/generations
		// With 2 collectors: 3*2 + 2 = 8, so the longs at indices 2 to 7 are written. The array
		// must be at least that long.
		numberOfEntries += 2; //add the header
		//3.2 write the data
		for (int i=2; i<numberOfEntries; i++){
			EventBuffer.putLong(bufferAddress, garbageCollectorState[i]);
		}

		return true;
	}

}
