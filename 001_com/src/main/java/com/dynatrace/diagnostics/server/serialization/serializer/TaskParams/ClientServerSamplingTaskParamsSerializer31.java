/*
 * Extends the dump parameter encoding with sampling settings. After the base fields come the
 * sampling interval as an int, the duration as a long, and a counted list of agent infos, each
 * written by the emitter. The one-argument deserialize creates a fresh SamplingTaskParams and
 * fills it through the overload. That overload reads the base fields first, matching the super
 * call in serialize.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.TaskParams;

import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingMode;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskParams;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerSamplingTaskParamsSerializer31<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerDumpTaskParamsSerializer30<SamplingTaskParams, EmitterType,ResolverType>{
	
	public ClientServerSamplingTaskParamsSerializer31(final Version serializationVersion) {
		super(serializationVersion);
	}

	@Override
	public SamplingTaskParams deserialize(final DataInputInterface data, final ResolverType resolver) throws IOException {
		final SamplingTaskParams obj = new SamplingTaskParams();
		deserialize(obj, data, resolver);
		return obj;
	}

	@Override
	public void deserialize(final SamplingTaskParams obj, final DataInputInterface data, final ResolverType resolver) throws IOException {
		// The base fields, including the flags byte, session reference and optional labels, must
		// be read before the sampling fields because serialize writes them first.
		super.deserialize(obj, data, resolver);
		final int interval = data.readInt();
		final long duration = data.readLong();
		// Interval and duration are combined into a new SamplingMode instead of being set
		// separately on the parameters.
		obj.setSamplingMode(new SamplingMode(interval,duration));
		final int agentInfoCount = data.readInt();
		// A negative count means corrupt or mismatched data, so reading stops with an IOException
		// before any agent info is resolved.
		if (agentInfoCount < 0) {
			throw new IOException("Invalid number of agent infos: " + agentInfoCount);
		}
		final List<DumpTaskAgentInfo> dumpTaskAgentInfos = new ArrayList<DumpTaskAgentInfo>();
		for (int i = 0; i < agentInfoCount; i++) {
			dumpTaskAgentInfos.add(resolver.resolveDumpTaskAgentInfo(data));
		}
		// The list is turned into an array of exactly its size, so a count of 0 gives an empty
		// array, not null.
		obj.setDumpTaskAgentInfos(dumpTaskAgentInfos.toArray(new DumpTaskAgentInfo[dumpTaskAgentInfos.size()]));
	}

	@Override
	public void serialize(final SamplingTaskParams obj, final DataOutputInterface data, final EmitterType emitter) throws IOException {
		super.serialize(obj, data, emitter);
		// The interval is written as a 4-byte int and the duration as an 8-byte long, matching
		// readInt and readLong on the read side.
		data.writeInt((int) obj.getSamplingMode().getInterval());
		data.writeLong(obj.getSamplingMode().getDuration());
		final DumpTaskAgentInfo[] dumpTaskAgentInfos = obj.getDumpTaskAgentInfos();
		// A null array is written as a count of 0 and therefore reads back as an empty array
		// rather than null.
		if (dumpTaskAgentInfos == null) {
			data.writeInt(0);
		} else {
			data.writeInt(dumpTaskAgentInfos.length);
			for (final DumpTaskAgentInfo dumpTaskAgentInfo : dumpTaskAgentInfos) {
				emitter.emitDumpTaskAgentInfo(data, dumpTaskAgentInfo );
			}
		}
	}

	/**
	 * The return type is narrowed to this class, so callers get a sampling serializer without a
	 * cast.
	 */
	@Override
	public ClientServerSamplingTaskParamsSerializer31<EmitterType, ResolverType> newInstance(final Version serializerVersion) {
		return new ClientServerSamplingTaskParamsSerializer31<EmitterType, ResolverType>(serializerVersion);
	}

	
}
