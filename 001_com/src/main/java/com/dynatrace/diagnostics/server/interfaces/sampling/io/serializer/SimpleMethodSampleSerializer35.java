/*
 * Reads and writes one hotspot entry: active and inactive counts as ints, then the entry's CPU
 * time and total CPU time as longs, then its hotspot method info. The method info is handled by
 * the emitter's and resolver's direct hotspot calls, which decide its encoding.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer;

import com.dynatrace.diagnostics.core.sampling.HotspotMethodInfo;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * serializer for {@link SimpleMethodSample}
 */

public class SimpleMethodSampleSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultLogicalOffsetSerializer<SimpleMethodSample, EmitterType, ResolverType> {

	public SimpleMethodSampleSerializer35(Version version) {
		super(version);
	}

	@Override
	public SimpleMethodSampleSerializer35<EmitterType, ResolverType> newInstance(Version newVersion) {
		return new SimpleMethodSampleSerializer35<EmitterType, ResolverType>(newVersion);
	}

	@Override
	public SimpleMethodSample deserialize(final DataInputInterface dii, final ResolverType dri) throws IOException {
		int active = dii.readInt();
		int inactive = dii.readInt();
		long cpuTime = dii.readLong();
		long totalCpuTime = dii.readLong();
		HotspotMethodInfo methodInfo = dri.resolveSamplingHotspotMethodInfoDirect(dii);
		return new SimpleMethodSample(active, inactive, methodInfo, cpuTime, totalCpuTime);
	}

	@Override
	public void serialize(final SimpleMethodSample instance, final DataOutputInterface doi, final EmitterType context) throws IOException {
		// The order is fixed and must match deserialize: two ints, two longs, then the method
		// info.
		doi.writeInt(instance.active);
		doi.writeInt(instance.inactive);
		doi.writeLong(instance.getCpuTime());
		doi.writeLong(instance.getTotalCpuTime());
		context.emitSamplingHotspotMethodInfoDirect(doi, instance.method);
	}

}
