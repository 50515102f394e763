/*
 * Converts a ChartRefreshRequest to and from a binary stream in a fixed order: the chart source
 * list, the timeframe, an optional chart resolution, then the expand-timeframe flag. serialize
 * writes each part and deserialize reads them back in the same order, so any change to one method
 * needs the same change in the other. Chart sources, the timeframe and the resolution go through
 * the emitter and resolver, while counts and flags are written directly.
 */
package com.dynatrace.diagnostics.portlets.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshRequest;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChartRefreshRequestSerializer30<EmitterType extends ClientServerEmitterInterface & ExtendableEmitterInterface,
                                             ResolverType extends ClientServerResolverInterface & ExtendableResolverInterface,
                                             CustomEmitterType extends PortletRequestEmitter,
                                             CustomResolverType extends PortletRequestResolver>
		extends DefaultExtensionPointSerializer<ChartRefreshRequest, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {

	public ChartRefreshRequestSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DefaultExtensionPointSerializer<ChartRefreshRequest, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> newInstance(Version version) {
		return new ChartRefreshRequestSerializer30<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(version);
	}

	@Override
	public void deserialize(ChartRefreshRequest output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {
		// resolve chart sources, -1 for none
		int chartSourceCount = in.readInt();
		// A negative count marks a null list, because serialize writes -1 for it, and chart
		// sources are then not set at all. A count of 0 still sets an empty list, so null and
		// empty stay distinct.
		if (chartSourceCount >= 0) {
			List<ChartSource> chartSources = new ArrayList<ChartSource>(chartSourceCount);
			for (int i = 0; i < chartSourceCount; i++) {
				chartSources.add(resolver.resolveChartSource(in));
			}
			output.setChartSources(chartSources);
		}
		// resolve timeframe
		output.setTimeframe(resolver.resolveLocationIndependentTimeframe(in));
		// resolve resolution, if one was written
		if (in.readBoolean()) {
			// The resolution is read only when the flag written before it is true, so a null
			// resolution stays unset.
			output.setChartResolution(resolver.resolveChartResolution(in));
		}
		// The expand flag is always the last field, read after the optional resolution.
		output.setExpandTimeframe(in.readBoolean());
	}

	@Override
	public void serialize(ChartRefreshRequest input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {
		// emit chart sources
		List<ChartSource> chartSources = input.getChartSources();
		// A null list writes -1 and an empty list writes 0. For example, two sources give 2
		// followed by both emitted sources.
		if (chartSources == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(chartSources.size());
			for (ChartSource chartSource : chartSources) {
				emitter.emitChartSource(out, chartSource);
			}
		}
		// emit timeframe
		emitter.emitLocationIndependentTimeframe(out, input.getTimeframe());
		// emit resolution
		out.writeBoolean(input.getChartResolution() != null);
		// This check must match the flag just written, or deserialize would read resolution data
		// that was never written.
		if (input.getChartResolution() != null) {
			emitter.emitChartResolution(out, input.getChartResolution());
		}
		out.writeBoolean(input.isExpandTimeframe());
	}

	public Class<?> getCustomEmitterClass() {
		return PortletRequestCachedSerializers.class;
	}

	public Class<?> getCustomResolverClass() {
		return PortletRequestCachedSerializers.class;
	}
}
