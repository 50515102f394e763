/*
 * Converts a chart resolution to and from the client-server stream for format version 3.0 by
 * writing only its string id. On reading, it looks that id up again through
 * ChartResolutions.getResolutionById. The emitter and resolver supplied by the caller do the
 * actual string encoding.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartResolution;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * {@link Version} 3.0
 */
public class ClientServerChartResolutionSerializer30<EmitterType extends ClientServerEmitterInterface,ResolverType extends ClientServerResolverInterface>
extends DefaultSerializer<ChartResolution,EmitterType,ResolverType> {

	public ClientServerChartResolutionSerializer30(Version version) {
		super(version);
	}

	@Override
	public ChartResolution deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// Reads the id string through the resolver and maps it back to a shared resolution
		// instance, so no field of the resolution travels besides its id.
		return ChartResolutions.getResolutionById(resolver.resolveString(in));
	}

	@Override
	public void serialize(ChartResolution chartResolution, DataOutputInterface out, EmitterType emitter) throws IOException {
		// Only DefaultChartResolution carries an id here. The assert checks this only when
		// assertions are enabled; otherwise another type fails at the cast below with a
		// ClassCastException.
		assert(chartResolution instanceof DefaultChartResolution);
		emitter.emitString(out, ((DefaultChartResolution)chartResolution).getId());
	}

	@Override
	public DefaultSerializer<ChartResolution,EmitterType,ResolverType> newInstance(Version version) {
		return new ClientServerChartResolutionSerializer30<EmitterType, ResolverType>(version);
	}
}
