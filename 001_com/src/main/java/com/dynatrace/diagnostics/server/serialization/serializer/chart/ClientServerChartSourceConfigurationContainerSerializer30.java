/*
 * Writes and reads a ChartSourceConfigurationContainer as a short count followed by that many
 * chart source configurations, each encoded by the emitter and decoded by the resolver. A null
 * list from getReadonlyList is sent as the inherited NULL_SHORT marker in place of a count, and
 * reading that marker clears the target container.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfigurationContainer;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

/**
 * Serializer implementation for the {@link ChartSourceConfigurationContainer} class for {@link Version} 3.0
 */
public class ClientServerChartSourceConfigurationContainerSerializer30<EmitterType extends ClientServerEmitterInterface,ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<ChartSourceConfigurationContainer,EmitterType,ResolverType> {
	
	public ClientServerChartSourceConfigurationContainerSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerChartSourceConfigurationContainerSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerChartSourceConfigurationContainerSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public void serialize(ChartSourceConfigurationContainer chartSourceConfigurationContainer, DataOutputInterface out, EmitterType emitter) throws IOException {
		final List<ChartSourceConfiguration> content=  chartSourceConfigurationContainer.getReadonlyList();
		if (content==null) {
			out.writeShort(NULL_SHORT);
		} else {
			// The list size is narrowed to a short, and the reader loops on that same short value
			// to know how many entries follow.
			final short count=(short)content.size();
			out.writeShort(count);
			for (short i=0;i<count;++i) {
				emitter.emitChartSourceConfiguration(out, content.get(i));
			}
		}
	}

	@Override
	public ChartSourceConfigurationContainer deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// A fresh container is filled through the in-place overload, so both read paths share one
		// decoding routine.
		final ChartSourceConfigurationContainer result=new ChartSourceConfigurationContainer();
		deserialize(result, in, resolver);
		return result;
	}

	/**
	 * Reading appends to whatever the container already holds, and only the NULL_SHORT marker
	 * clears it. An existing container is therefore not emptied before a non-null list is added.
	 */
	@Override
	public void deserialize(ChartSourceConfigurationContainer dataObject, DataInputInterface in, ResolverType resolver) throws IOException {
		final short count=in.readShort();
		if (count==NULL_SHORT) {
			dataObject.clear();
		} else {
			for (short i=0;i<count;++i) {
				dataObject.add(resolver.resolveChartSourceConfiguration(in));
			}
		}
	}
}
