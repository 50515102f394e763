/*
 * Writes and reads a reporting task's parameters: a file path, a short count of dashboard report
 * descriptors, then each descriptor's dashboard name as a string. Only the dashboard name crosses
 * the stream, so deserialization rebuilds each descriptor from its name alone.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.TaskParams;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.shared.reporting.job.DashboardReportDescriptor;
import com.dynatrace.diagnostics.server.shared.reporting.job.ReportingTaskParams;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerReportingTaskParamsSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
												   extends DefaultSerializer<ReportingTaskParams, EmitterType, ResolverType> {

	public ClientServerReportingTaskParamsSerializer30(Version currentVersion) {
		super(currentVersion);
	}


	@Override
	public ReportingTaskParams deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// Order mirrors serialize: path first, then the count, then one name per descriptor.
		File path = resolver.resolveFile(in);		
		// The count is a signed short, so at most 32767 entries fit; a negative value marks a
		// corrupt stream and is rejected.
		short descriptorCount = in.readShort();
		if (descriptorCount < 0) {
			throw new IOException("Invalid descriptor count: " + descriptorCount);
		}
		List<DashboardReportDescriptor> descriptors = new ArrayList<>(descriptorCount);
		for (int i = 0; i < descriptorCount; i++) {
			descriptors.add(new DashboardReportDescriptor(resolver.resolveString(in)));
		}		
		return new ReportingTaskParams(descriptors, path);
	}

	@Override
	public void serialize(ReportingTaskParams input, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitFile(out, input.getPath());

		// The size is narrowed to a short to match the reader's readShort.
		out.writeShort((short) input.getDashboardReportDescriptors().size());
		
		for (DashboardReportDescriptor descriptor : input.getDashboardReportDescriptors()) {
			emitter.emitString(out, descriptor.getDashboardName());
		}
	}

	/**
	 * Returns a new serializer of this class for the requested version.
	 */
	@Override
	public DefaultSerializer<ReportingTaskParams, EmitterType, ResolverType> newInstance(Version currentVersion) {
		return new ClientServerReportingTaskParamsSerializer30<EmitterType, ResolverType>(currentVersion);
	}
}
