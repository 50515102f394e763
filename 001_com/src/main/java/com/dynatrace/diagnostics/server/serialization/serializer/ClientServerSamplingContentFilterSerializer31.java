/*
 * Writes and reads a sampling content filter as an only-active boolean, a hide type byte and an
 * optional leaf method id. The id is preceded by a presence boolean and followed by a long only
 * when it is set. Reading always constructs a plain SamplingContentFilter and returns it cast to
 * FilterType.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerSamplingContentFilterSerializer31<FilterType extends SamplingContentFilter, EmitterType extends ClientServerEmitterInterface , ResolverType extends ClientServerResolverInterface> extends
	DefaultSerializer<FilterType, EmitterType, ResolverType> {

	public ClientServerSamplingContentFilterSerializer31(Version version) {
		super(version);
	}

	@SuppressWarnings("unchecked")
	@Override
	public AbstractSerializer<FilterType, FilterType, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		// Returns a new serializer with the same type parameters for the given version; the cast
		// matches the wildcard return type.
		return (AbstractSerializer<FilterType, FilterType, ? extends EmitterType , ? extends ResolverType, NoContext, NoContext>) new ClientServerSamplingContentFilterSerializer31<FilterType, EmitterType, ResolverType>(version);
	}

	@SuppressWarnings("unchecked")
	@Override
	public FilterType deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		// The instance is always the base SamplingContentFilter, whatever FilterType is bound to,
		// and the cast is unchecked.
		FilterType filter = (FilterType) new SamplingContentFilter();
		filter.setOnlyActive(dii.readBoolean());
		filter.setHideType(dii.readByte());
		// When this boolean is false no long follows, and the leaf method id is left at the new
		// filter's default.
		boolean isLeafMethodSet = dii.readBoolean();
		if(isLeafMethodSet) {
			filter.setLeafMethodId(dii.readLong());
		}
		return filter;
	}

	@Override
	public void serialize(FilterType filter, DataOutputInterface doi, EmitterType csei) throws IOException {
		doi.writeBoolean(filter.isOnlyActive());
		doi.writeByte(filter.getHideType());
		Long leafMethodId = filter.getLeafMethodId();
		// A null id writes only false; an id of 42, for example, writes true and then the long 42.
		doi.writeBoolean(leafMethodId != null);
		if(leafMethodId != null) {
			doi.writeLong(leafMethodId);
		}
	}

}
