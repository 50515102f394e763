/*
 * Converts SessionManagerStatistics to and from a binary stream, and deserialize must read exactly
 * what serialize writes, in the same order. The layout is seven scalar fields (int, long, int,
 * long, int, long, long), followed by two string-to-long maps. Each map is written as its key
 * list, using the emitter's string encoding, followed by one long per key. The reader resolves the
 * key list first and then pairs each key with the next long. newInstance yields a fresh serializer
 * for a given version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ClientServerSessionManagerStatisticsSerializer31 <EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultSerializer<SessionManagerStatistics, EmitterType, ResolverType> {

	public ClientServerSessionManagerStatisticsSerializer31(Version version) {
		super(version);
	}

	@Override
	public SessionManagerStatistics deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		final SessionManagerStatistics ret = new SessionManagerStatistics();
		
		ret.setFinishedSessionCount(in.readInt());
		ret.setFinishedSessionSize(in.readLong());
		ret.setProcessingSessionCount(in.readInt());
		ret.updateProcessingSessionSize(in.readLong());
		ret.updateLockedSessionCount(in.readInt());
		ret.updateLockedSessionSize(in.readLong());
		ret.updateDiskSpace(in.readLong());
		
		Map<String, Long> map = new HashMap<String, Long>();
		// Keys come back in the order they were emitted, so the n-th key gets the n-th long; an
		// empty key list reads no longs and yields an empty map.
		Iterator<String> iter = resolver.resolveStrings(in).iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Long value = in.readLong();
			map.put(key,  value);
		}
		ret.updateTotalSessionSizePerSystemProfile(map);
		
		map = new HashMap<String, Long>();
		iter = resolver.resolveStrings(in).iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Long value = in.readLong();
			map.put(key,  value);
		}
		ret.updateTimeframePerSystemProfile(map);
		
		return ret;
	}

	@Override
	public void serialize(SessionManagerStatistics value, DataOutputInterface out, EmitterType emitter) throws IOException {
		out.writeInt(value.getFinishedSessionCount());
		out.writeLong(value.getFinishedSessionSize());
		out.writeInt(value.getProcessingSessionCount());
		out.writeLong(value.getProcessingSessionSize());
		out.writeInt(value.getLockedSessionCount());
		out.writeLong(value.getLockedSessionSize());
		out.writeLong(value.getFreeDiskSpace());
		
		Map<String, Long> map = value.getTotalSessionSizePerSystemProfile();
		Set<Entry<String, Long>> entries = map.entrySet();
		// Values are written by iterating entrySet while the keys came from keySet; both views of
		// one unmodified map iterate in the same order, which keeps each long aligned with its
		// key, so the map must not change between these two steps.
		emitter.emitStrings(out, new ArrayList<String>(map.keySet()));
		for (Entry<String, Long> entry : entries) {
			out.writeLong(entry.getValue());
		}
		
		map = value.getTimeframePerSystemProfile();
		entries = map.entrySet();
		emitter.emitStrings(out, new ArrayList<String>(map.keySet()));
		for (Entry<String, Long> entry : entries) {
			out.writeLong(entry.getValue());
		}
	}

	@Override
	public ClientServerSessionManagerStatisticsSerializer31<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerSessionManagerStatisticsSerializer31<EmitterType, ResolverType>(version);
	}
}
