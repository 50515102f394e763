/*
 * Extends the generic dump main-record format with sampling summary fields appended after the base
 * record. Each field group is present only when the stream version, currentVersion, is at or above
 * its threshold constant. deserialize reads the groups in the same order and under the same gates
 * that serialize writes them, so a new field must go at the end of both methods behind its own
 * threshold. createInstance makes the base deserialization produce a SamplingDumpMainRecord, on
 * which the added fields are then set.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpMainRecordSerializer31;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SamplingMainRecordSerializer31<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface>
extends DumpMainRecordSerializer31<SamplingDumpMainRecord, EmitterType, ResolverType> {

	public SamplingMainRecordSerializer31(final Version version) {
		super(version);
	}

	@Override
	public SamplingMainRecordSerializer31<EmitterType, ResolverType> newInstance(final Version version) {
		return new SamplingMainRecordSerializer31<EmitterType, ResolverType>(version);
	}

	@Override
	public SamplingDumpMainRecord deserialize(final DataInputInterface dii, final ResolverType resolver) throws IOException {
		// The base class reads the common header first and, through createInstance, already
		// returns the sampling record type, so the extra fields start right where the base record
		// ends.
		final SamplingDumpMainRecord thiz = super.deserialize(dii, resolver);
		if (currentVersion.isVersionGreaterOrEqual(VERSION_INTERVAL)) {
			thiz.setInterval(dii.readInt());
		}
		// Streams older than VERSION_END_TIMESTAMP carry no end timestamp, so the end is set to
		// the start timestamp, which gives the sample window zero length.
		if (currentVersion.isVersionGreaterOrEqual(VERSION_END_TIMESTAMP)) {
			thiz.setEndTimestamp(dii.readLong());
		} else {
			thiz.setEndTimestamp(thiz.getTimeStamp());
		}
		// Example: a stream at 3.5.0.2127 passes the interval, end-timestamp and CPU-hotspot gates
		// but none of the later ones, so reading stops after the maximum concurrent thread count.
		if (currentVersion.isVersionGreaterOrEqual(VERSION_CPU_HOTSPOTS)) {
			// The hotspot count travels as one signed byte, matching the byte cast in serialize;
			// each entry is decoded by the resolver's direct sampling reader, which pairs with
			// emitSamplingSimpleMethodSampleDirect on the write side.
			final byte hotspotsCount = dii.readByte();
			final ArrayList<SimpleMethodSample> cpuHotspots = new ArrayList<SimpleMethodSample>(hotspotsCount);
			for (int i = 0; i < hotspotsCount; i++) {
				cpuHotspots.add(resolver.resolveSamplingSimpleMethodSampleDirect(dii));
			}
			thiz.setCpuHotspots(cpuHotspots);
			// Sum of CPU time and maximum concurrent threads share the CPU-hotspot gate, so they
			// always follow the list directly.
			thiz.setSumCpuTime(dii.readLong());
			thiz.setMaxConcurrentThreads(dii.readInt());
		}
		if (currentVersion.isVersionGreaterOrEqual(VERSION_WAIT_HOTSPOTS)) {
			final byte hotspotsCount = dii.readByte();
			final ArrayList<SimpleMethodSample> waitHotspots = new ArrayList<SimpleMethodSample>(hotspotsCount);
			for (int i = 0; i < hotspotsCount; i++) {
				waitHotspots.add(resolver.resolveSamplingSimpleMethodSampleDirect(dii));
			}
			thiz.setWaitHotspots(waitHotspots);
		}
		if (currentVersion.isVersionGreaterOrEqual(VERSION_CPU_OVERHEAD)) {
			thiz.setCpuOverhead(dii.readLong());
		}
		if (currentVersion.isVersionGreaterOrEqual(VERSION_SAMPLE_COUNT)) {
			thiz.setSampleCount(dii.readInt());
		}
		if (currentVersion.isVersionGreaterOrEqual(VERSION_SUM_WAIT_TIME)) {
			thiz.setSumWaitTime(dii.readLong());
		}
		return thiz;
	}

	@Override
	public void serialize(final SamplingDumpMainRecord mainRecord, final DataOutputInterface doi, final EmitterType emitter) throws IOException {
		super.serialize(mainRecord, doi, emitter);
		if (currentVersion.isVersionGreaterOrEqual(VERSION_INTERVAL)) {
			doi.writeInt(mainRecord.getInterval());
		}
		if (currentVersion.isVersionGreaterOrEqual(VERSION_END_TIMESTAMP)) {
			doi.writeLong(mainRecord.getEndTimestamp());
		}
		if (currentVersion.isVersionGreaterOrEqual(VERSION_CPU_HOTSPOTS)) {
			final List<SimpleMethodSample> cpuHotspots = mainRecord.getCpuHotspots();
			// A null list is written as count zero, so after a round trip the reader gets an empty
			// list rather than null.
			doi.writeByte((byte)(cpuHotspots == null ? 0 : cpuHotspots.size()));
			if (cpuHotspots != null) {
				for (final SimpleMethodSample sample : cpuHotspots) {
					emitter.emitSamplingSimpleMethodSampleDirect(doi, sample);
				}
			}
			doi.writeLong(mainRecord.getSumCpuTime());
			doi.writeInt(mainRecord.getMaxConcurrentThreads());
		}

		if (currentVersion.isVersionGreaterOrEqual(VERSION_WAIT_HOTSPOTS)) {
			final List<SimpleMethodSample> waitHotspots = mainRecord.getWaitHotspots();
			doi.writeByte((byte)(waitHotspots == null ? 0 : waitHotspots.size()));
			if (waitHotspots != null) {
				for (final SimpleMethodSample sample : waitHotspots) {
					emitter.emitSamplingSimpleMethodSampleDirect(doi, sample);
				}
			}
		}
		if (currentVersion.isVersionGreaterOrEqual(VERSION_CPU_OVERHEAD)) {
			doi.writeLong(mainRecord.getCpuOverhead());
		}
		if (currentVersion.isVersionGreaterOrEqual(VERSION_SAMPLE_COUNT)) {
			doi.writeInt(mainRecord.getSampleCount());
		}
		if (currentVersion.isVersionGreaterOrEqual(VERSION_SUM_WAIT_TIME)) {
			doi.writeLong(mainRecord.getSumWaitTime());
		}
	}

	/**
	 * Factory hook for the base deserializer; returning the sampling subtype here lets deserialize
	 * treat the base result as a SamplingDumpMainRecord.
	 */
	@Override
	protected DumpMainRecord createInstance(final byte dumpType, final byte completion, final AgentInfo agentInfo, final long timeStamp, final Version vmVersion, final Version dteVersion, final String agentName, final String agentVersion) {
		return new SamplingDumpMainRecord(dumpType, completion, agentInfo, timeStamp, vmVersion, dteVersion, agentName, agentVersion);
	}

	/**
	 * Thresholds rise in order; a stream contains every field group whose threshold its version
	 * meets or exceeds.
	 */
	private static final Version VERSION_INTERVAL = new Version(3, 5, 0, 2021);
	private static final Version VERSION_END_TIMESTAMP = new Version(3, 5, 0, 2065);
	private static final Version VERSION_CPU_HOTSPOTS = new Version(3, 5, 0, 2127);
	private static final Version VERSION_WAIT_HOTSPOTS = new Version(3, 5, 0, 2141);
	private static final Version VERSION_CPU_OVERHEAD = new Version(3, 5, 0, 2149);
	private static final Version VERSION_SAMPLE_COUNT = new Version(3, 5, 0, 2180);
	private static final Version VERSION_SUM_WAIT_TIME = new Version(3, 5, 0, 2191);
}
