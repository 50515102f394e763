/*
 * Reads and writes a DynamicSizeResult in one fixed order. The order is: error flag, total dynamic
 * size, total GC size, reachable object count, calculation time, non-finalized object count, then
 * a count-prefixed list of response records. The emitter writes each record and the resolver reads
 * it back. deserialize and serialize must keep exactly the same order, because changing one
 * without the other shifts every later value.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

/**
 * Implementation for protocol 31.
 * 
 * This serializer builds a dynamic size result from a stream.
 * 
 *
 * @param EmitterType
 * 				The type of the emitter
 * @param ResolverType
 * 				The type of the resolver
 */
public class ClientServerDynamicSizeResultSerializer31<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface  >
	extends DefaultSerializer<DynamicSizeResult, EmitterType, ResolverType>
{
	private static final Logger log = Logger.getLogger(ClientServerDynamicSizeResultSerializer31.class.getName());
	
	public ClientServerDynamicSizeResultSerializer31(Version currentVersion)
	{
		super(currentVersion);
	}

	
	@Override
	public DynamicSizeResult deserialize(DataInputInterface in, ResolverType resolver) throws IOException
	{
		
		// The leading boolean is the error flag that serialize writes from hasError; it is read
		// first because the constructor needs it.
		DynamicSizeResult sizeResult = new DynamicSizeResult(in.readBoolean());
		
		sizeResult.setTotalDynamicSize(in.readLong());
		sizeResult.setTotalGCSize(in.readLong());
		sizeResult.setReachableObjectsCount(in.readInt());
		sizeResult.setCalculationTime(in.readLong());
		sizeResult.setTotalNonFinalizedObjectCount(in.readInt());
		
		// Record count; zero or a negative value skips the loop and leaves the result with no
		// records.
		int size = in.readInt();
		MemoryDumpSizeRequestResponseRecord r;
		for (int t = 0;t < size;t++) {
			// The resolver reads each record's own bytes, so the layout of a single record is
			// defined there.
			r = resolver.resolveMemoryDumpSizeRequestResponseRecord(in);
			sizeResult.addResponseRecord(r);
		}
		
		return sizeResult;
	}

	@Override
	public void serialize(DynamicSizeResult sizeResult, DataOutputInterface out, EmitterType emitter) throws IOException
	{
		
		out.writeBoolean(sizeResult.hasError());
		
		out.writeLong(sizeResult.getTotalDynamicSize());
		
		out.writeLong(sizeResult.getTotalGCSize());
		
		out.writeInt(sizeResult.getTotalReachableObjectsCount());
		
		out.writeLong(sizeResult.getCalculationTime());
		
		out.writeInt(sizeResult.getTotalNonFinalizedObjectCount());
		
		List<MemoryDumpSizeRequestResponseRecord> records = sizeResult.getResponseRecords();
		// The count goes out before the records so deserialize knows how many to read back; for
		// example, three records give the int 3 followed by three emitted records.
		out.writeInt(records.size());

		for (MemoryDumpSizeRequestResponseRecord cur : records) {
			emitter.emitMemoryDumpSizeRequestResponseRecord(out, cur);
		}
	}

	@Override
	public DefaultSerializer<DynamicSizeResult, EmitterType, ResolverType> newInstance(Version version)
	{
		// Returns a new instance of this same class for the given version.
		return new ClientServerDynamicSizeResultSerializer31<EmitterType, ResolverType>(version);
	}

}
