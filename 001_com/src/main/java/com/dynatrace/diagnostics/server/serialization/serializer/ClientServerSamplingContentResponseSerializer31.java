/*
 * Writes and reads a sampling content response. It reuses the parent layout, which is the dump id
 * string, then adds an int count followed by that many group thread samples, and finally a long
 * interval. Reading always builds a new sample list and sets it on the response before reading the
 * interval, which mirrors the write order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.SamplingContentResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClientServerSamplingContentResponseSerializer31<ResponseType extends SamplingContentResponse, EmitterType extends ClientServerEmitterInterface , ResolverType extends ClientServerResolverInterface> extends
		ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {

	public ClientServerSamplingContentResponseSerializer31(Version version) {
		super(version);
	}

	@Override
	public ClientServerSamplingContentResponseSerializer31<ResponseType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerSamplingContentResponseSerializer31<ResponseType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(ResponseType response, DataInputInterface dii, ResolverType csri) throws IOException {
		// The dump id string comes first, so the parent must read it before the sample count.
		super.deserialize(response, dii, csri);

		// A zero or negative count produces an empty list, which still replaces the response's
		// samples.
		int size = dii.readInt();
		List<GroupThreadSample> samples = new ArrayList<GroupThreadSample>();
		for(int i = 0; i < size; i++) {
			samples.add(csri.resolveSample(dii));
		}

		response.setSamples(samples);
		response.setInterval(dii.readLong());
	}
	
	@Override
	public void serialize(ResponseType response, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(response, doi, csei);

		Collection<GroupThreadSample> samples = response.getSamples();
		// The count goes before the samples so the reader knows where the list ends and the
		// interval begins; for example, two samples write 2, both samples and then the interval.
		doi.writeInt(samples.size());
		for(GroupThreadSample sample : samples) {
			csei.emitSample(doi, sample);
		}

		// The interval is the last field, so it can only be read after every sample has been
		// consumed.
		doi.writeLong(response.getInterval());
	}
	
}
