/*
 * Adds to the thread info encoding a map from each dump record to the thread's info in that dump.
 * The superclass fields come first, then an entry count. Each entry follows as its record and then
 * its ThreadInfo, both through the emitter or resolver. A null map is written as count -1.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ClientServerThreadCompareInfoSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerThreadInfoSerializer30<ThreadCompareInfo, EmitterType, ResolverType> {

	public ClientServerThreadCompareInfoSerializer30(Version version) {
		super(version);
	}
	
	@Override
	public ThreadCompareInfo deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		ThreadCompareInfo tci = new ThreadCompareInfo();
		
		// Delegates to the fill-in overload, so the same reading logic serves both a new and an
		// existing instance.
		deserialize(tci, in, resolver);
		
		return tci;
	}
	
	@Override
	public void deserialize(ThreadCompareInfo tci, DataInputInterface in, ResolverType resolver) throws IOException {
		super.deserialize(tci, in, resolver);
		
		int count = in.readInt();
		// A negative count, such as the -1 written for a null map, reads no entries and leaves tci
		// without added threads; zero likewise adds none.
		if (count >= 0) {
			for (int loop = 0; loop < count; loop++) {
				DumpMainIdRecord dmir = resolver.resolveDumpMainIdRecord(in);
				ThreadInfo ti = resolver.resolveThreadInfo(in);
				
				// Each iteration reads exactly one record and one thread info, in the order
				// serialize emits them, so a count of 2 consumes record, info, record, info.
				tci.addThreadInfo(dmir, ti);
			}
		}
	}
	
	@Override
	public void serialize(ThreadCompareInfo tci, DataOutputInterface out, EmitterType emitter) throws IOException {
		super.serialize(tci, out, emitter);
		
		Map<DumpMainIdRecord, ThreadInfo> dumpMap = tci.getDumpMap();
		if (dumpMap != null) {
			// The size is written before the entries so the reader knows how many pairs follow.
			out.writeInt(dumpMap.size());
			
			Iterator<Entry<DumpMainIdRecord, ThreadInfo>> iter = dumpMap.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<DumpMainIdRecord, ThreadInfo> entry = iter.next();
				DumpMainIdRecord dmir = entry.getKey();
				ThreadInfo ti = entry.getValue();
				
				emitter.emitDumpMainIdRecord(out, dmir);
				emitter.emitThreadInfo(out, ti);
			}
		} else {
			out.writeInt(-1);
		}
	}
	
	@Override
	public AbstractSerializer<ThreadCompareInfo, ThreadCompareInfo, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerThreadCompareInfoSerializer30<EmitterType, ResolverType>(version);
	}
}
