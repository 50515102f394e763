/*
 * Converts a ChartRefreshResponse to and from a stream. serialize writes the key, the server
 * timestamp, the chart resolution and the chart series, and deserialize reads them back in the
 * same order onto an existing response. Strings, resolutions and series go through the emitter and
 * resolver, while the timestamp and the series count are written straight to the raw stream. The
 * two methods share one wire format, so a field added to one must be added at the same position in
 * the other. A series count of -1 marks an absent list, which is distinct from an empty one.
 */
package com.dynatrace.diagnostics.portlets.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshResponse;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChartRefreshResponseSerializer30<EmitterType extends ClientServerEmitterInterface & ExtendableEmitterInterface,
                                              ResolverType extends ClientServerResolverInterface & ExtendableResolverInterface,
                                              CustomEmitterType extends PortletRequestEmitter,
                                              CustomResolverType extends PortletRequestResolver>
                extends DefaultExtensionPointSerializer<ChartRefreshResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {
	public ChartRefreshResponseSerializer30(Version currentVersion){
		super(currentVersion);
	}

	/**
	 * Creates a serializer for the given version with the same type parameters; only the version
	 * is passed on to the new instance.
	 */
	@Override
	public DefaultExtensionPointSerializer<ChartRefreshResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> newInstance(Version version) {
		return new ChartRefreshResponseSerializer30<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(version);
	}

	@Override
	public void deserialize(ChartRefreshResponse output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {
		// resolve key
		output.setKey(resolver.resolveString(in));
		// resolve server time stamp
		output.setServerTimeStamp(in.readLong());
		// resolve resolution
		output.setChartResolution(resolver.resolveChartResolution(in));
		// resolve chart series
		int chartSeriesCount = in.readInt();
		// Only a non-negative count builds a list. For -1, which serialize writes for a null list,
		// setChartSeries is never called and the output keeps whatever series it already held.
		if (chartSeriesCount >= 0) {
			// The check above has ruled out a negative count, so the count can presize the list.
			List<ChartSeries<?>> chartSieresList = new ArrayList<ChartSeries<?>>(chartSeriesCount);
			for(int i = 0; i < chartSeriesCount;i++) {
				// Series are appended in stream order, so the rebuilt list matches the order
				// serialize wrote them in.
				chartSieresList.add(resolver.resolveChartSeries(in));
			}
			output.setChartSeries(chartSieresList);
		}
	}

	@Override
	public void serialize(ChartRefreshResponse input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {
		// emit key
		emitter.emitString(out, input.getKey());
		// emit server time stamp
		out.writeLong(input.getServerTimeStamp());
		// emit resolution
		emitter.emitChartResolution(out, input.getChartResolution());
		// emit chart series
		List<ChartSeries<?>> chartSeriesList = input.getChartSeries();
		// -1 lets the reader tell null apart from an empty list: null writes -1 and no series,
		// while an empty list writes 0 followed by no series.
		if(chartSeriesList == null) {
			out.writeInt(-1);
		}
		else {
			// The count must equal the number of series emitted below, because the reader resolves
			// exactly that many.
			out.writeInt(chartSeriesList.size());
			for(ChartSeries<?> chartSeries : input.getChartSeries()) {
				emitter.emitChartSeries(out, chartSeries);
			}
		}
	}

	/**
	 * Reports PortletRequestCachedSerializers as the custom emitter class; the resolver getter
	 * below returns the same class.
	 */
	public Class<?> getCustomEmitterClass() {
		return PortletRequestCachedSerializers.class;
	}

	public Class<?> getCustomResolverClass() {
		return PortletRequestCachedSerializers.class;
	}
}
