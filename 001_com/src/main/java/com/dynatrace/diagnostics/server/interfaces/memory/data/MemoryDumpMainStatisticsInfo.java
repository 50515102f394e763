/*
 * Holds a dump's record counts and object-id bounds as public fields that callers read and write
 * directly, and toString lists most of them one per line. Both serializer factories named on the
 * class leave out the two index counters. The client-server factory alone also leaves out
 * lowestObjectID.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
public class MemoryDumpMainStatisticsInfo {

	public long classRecordCount = 0L;

	public long objectRecordCount = 0L;
	
	public long referenceRecordCount = 0;
	
	@ExcludeFromSerializer(value = {"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	        						"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	public long writeIndexRecordCount = 0L;
	
	@ExcludeFromSerializer(value = {"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	        						"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	public long updateIndexRecordCount = 0L;
	
	public long objectArrayRecordCount = 0L;
	
	public long primitiveArrayRecordCount = 0L;
	
	public long weakRefRecordCount = 0L;
	
	// Still written by the other factory in the class annotation, unlike the index counters.
	@ExcludeFromSerializer(value = {"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
	public long lowestObjectID = 0L;
	
	public long highestObjectID = 0L;
	
	// Starts at -1 rather than 0 like the counters, and toString does not print it.
	public long sumShallowSize = -1L;
	
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("MemoryDumpMainStatisticsInfo:");
		
		buffer.append("\n  classRecordCount: ");
		buffer.append(classRecordCount);
		
		buffer.append("\n  objectRecordCount: ");
		buffer.append(objectRecordCount);
		
		buffer.append("\n  referenceRecordCount: ");
		buffer.append(referenceRecordCount);
		
		// Printed under the label indexRecordCount; updateIndexRecordCount gets no line.
		buffer.append("\n  indexRecordCount: ");
		buffer.append(writeIndexRecordCount);
		
		buffer.append("\n  objectArrayRecordCount: ");
		buffer.append(objectArrayRecordCount);
		
		buffer.append("\n  primitiveArrayRecordCount: ");
		buffer.append(primitiveArrayRecordCount);
		
		buffer.append("\n  weakRefRecordCount: ");
		buffer.append(weakRefRecordCount);
		
		buffer.append("\n  lowestObjectID: ");
		buffer.append(lowestObjectID);
		
		buffer.append("\n highestObjectID: ");
		buffer.append(highestObjectID);
		
		return buffer.toString();
	}
}
