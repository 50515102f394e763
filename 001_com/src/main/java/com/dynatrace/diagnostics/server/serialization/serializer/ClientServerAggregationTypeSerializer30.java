/*
 * Reads and writes aggregation types in a fixed field order: the aggregation kind as one byte, an
 * int parameter, then the id and name strings through the emitter and resolver string handling.
 * Deserialization always yields a DefaultAggregationType and serialization expects one, so both
 * methods must keep the same field order. newInstance builds a fresh serializer of this class for
 * another format version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.DefaultAggregationType;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAggregationTypeSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
		DefaultSerializer<AggregationType, EmitterType, ResolverType> {

	public ClientServerAggregationTypeSerializer30(Version version) {
		super(version);
	}

	@Override
	public AggregationType deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		// The byte holds the enum ordinal written by serialize, so reordering the Aggregation
		// constants changes how stored data is read back.
		final Aggregation type = Aggregation.fromOrd(dii.readByte());
		final int parameter = dii.readInt();
		final String id = cri.resolveString(dii);
		final String name = cri.resolveString(dii);
		return new DefaultAggregationType(id, name, type, parameter);
	}

	@Override
	public DefaultSerializer<AggregationType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerAggregationTypeSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public void serialize(AggregationType target, DataOutputInterface doi, EmitterType cei) throws IOException {
		DefaultAggregationType t = null;
		// The assertion only runs when assertions are enabled; otherwise another implementation
		// fails at the cast with ClassCastException, and a null target passes the cast and then
		// fails at getAggregation.
		assert target instanceof DefaultAggregationType : String.format("Expected instance of '%s', but had an instance of '%s'", DefaultAggregationType.class.getSimpleName(), target == null ? "null" : target.getClass().getSimpleName());
		t = (DefaultAggregationType) target;
		doi.writeByte((byte)t.getAggregation().ordinal());
		doi.writeInt(t.getParameter());
		cei.emitString(doi, t.getId());
		cei.emitString(doi, t.getName());
	}
}
