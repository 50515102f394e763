/*
 * Converts a SamplingDumpSessionInfo to and from a byte stream, and deserialize reads the fields
 * in exactly the order serialize writes them. The shared dump header goes to the emitter or
 * resolver first. Then come the sampling interval, two length-prefixed lists of method samples
 * (CPU first, then wait) and four trailing totals. The emitter encodes each sample and the
 * resolver decodes it, so both ends must use matching implementations. newInstance yields a fresh
 * serializer of the same kind for another protocol version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Serializer for {@link SamplingDumpSessionInfo} objects.
 * </p>
 */
public class ClientServerSamplingDumpSessionInfoSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<SamplingDumpSessionInfo, EmitterType, ResolverType> {


	public ClientServerSamplingDumpSessionInfoSerializer35(final Version version) {
		super(version);
	}

	@Override
	public SamplingDumpSessionInfo deserialize(final DataInputInterface dii,
			final ResolverType csri) throws IOException {
		SamplingDumpSessionInfo res = new SamplingDumpSessionInfo();
		
		// The resolver fills the common dump fields of res straight from the stream. This must
		// come first because serialize emits that header before anything else.
		csri.resolveDumpMainInfoStatically(dii, res);
		
		res.setInterval(dii.readInt());
		
		List<SimpleMethodSample> cpuHotspots;
		List<SimpleMethodSample> waitHotspots;
		// The count is a signed byte, matching the byte cast in serialize, so a list keeps its
		// size only for 0 to 127 entries. For example, 3 is read back as 3 and is followed by
		// three samples.
		byte cpuHotspotCnt = dii.readByte();
		cpuHotspots = new ArrayList<SimpleMethodSample>(cpuHotspotCnt);
		for (int i = 0; i < cpuHotspotCnt; i++) {
			cpuHotspots.add(csri.resolveSimpleMethodSample(dii));
		}
		byte waitHotspotCnt = dii.readByte();
		waitHotspots = new ArrayList<SimpleMethodSample>(waitHotspotCnt);
		for (int i = 0; i < waitHotspotCnt; i++) {
			waitHotspots.add(csri.resolveSimpleMethodSample(dii));
		}
		// The lists are attached only after both have been read, because the wait list sits behind
		// the CPU list in the stream.
		res.setCpuHotspots(cpuHotspots);
		res.setWaitHotspots(waitHotspots);
		// The four totals are read as long, int, long, long, mirroring serialize. Swapping any two
		// would misalign every later read.
		res.setSumCpuTime(dii.readLong());
		res.setMaxConcurrentThreads(dii.readInt());
		res.setCpuOverhead(dii.readLong());
		res.setSumWaitTime(dii.readLong());
		
		return res;
	}

	@Override
	public void serialize(final SamplingDumpSessionInfo sdsi,
			final DataOutputInterface doi, final EmitterType csei)
			throws IOException {
		// The header is emitted before the interval, because deserialize resolves it first.
		csei.emitDumpMainInfoStatically(doi, sdsi);
		
		//write data
		doi.writeInt(sdsi.getInterval());
		
		List<SimpleMethodSample> cpuHotspots;
		List<SimpleMethodSample> waitHotspots;
		cpuHotspots = sdsi.getCpuHotspots();
		// The size is narrowed to one byte here, and deserialize reads exactly that many samples
		// after it.
		doi.writeByte((byte)cpuHotspots.size());
		for (SimpleMethodSample methodSamp : cpuHotspots) {
			csei.emitSimpleMethodSample(doi, methodSamp);
		}
		waitHotspots = sdsi.getWaitHotspots();
		doi.writeByte((byte)waitHotspots.size());
		for (SimpleMethodSample methodSamp : waitHotspots) {
			csei.emitSimpleMethodSample(doi, methodSamp);
		}
		// These trailing totals must keep this order and these widths to match the reads in
		// deserialize.
		doi.writeLong(sdsi.getSumCpuTime());
		doi.writeInt(sdsi.getMaxConcurrentThreads());
		doi.writeLong(sdsi.getCpuOverhead());
		doi.writeLong(sdsi.getSumWaitTime());
	}

	@Override
	public DefaultSerializer<SamplingDumpSessionInfo, EmitterType, ResolverType>
	newInstance(Version version) {
		return new ClientServerSamplingDumpSessionInfoSerializer35<EmitterType, ResolverType>(version);
	}

}
