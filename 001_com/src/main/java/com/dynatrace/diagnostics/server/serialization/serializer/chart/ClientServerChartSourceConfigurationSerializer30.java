/*
 * Encodes one chart source configuration for format version 3.0 as a short flag word, its UUID,
 * and then only those optional parts that are present. Five flags carry booleans directly, and
 * four more mark whether scale, unit, display rate and chart source follow; serialize sets them
 * and deserialize tests them through the inherited setFlag and isFlagSet helpers. The payload
 * order is scale id, unit ordinal, display rate id, then chart source. Both methods must keep that
 * order exactly, since nothing else in the stream marks where each part begins.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer implementation for the {@link ChartSourceConfiguration} class for {@link Version} 3.0
 */
public class ClientServerChartSourceConfigurationSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<ChartSourceConfiguration, EmitterType, ResolverType>
{
	/**
	 * Visible, autoscale, dynamic, auto-unit and override-source hold booleans, while scale, unit,
	 * chart source and display rate only signal that a payload part follows. Renumbering any of
	 * these identifiers breaks the reading of data already written.
	 */
	private static final byte VISIBLE_FLAG = 0;
	private static final byte AUTOSCALE_FLAG = 1;
	private static final byte DYNAMIC_FLAG = 2;
	private static final byte SCALE_FLAG = 3;
	private static final byte UNIT_FLAG = 4;
	private static final byte CHART_SOURCE_FLAG = 5;
	private static final byte DISPLAY_RATE_FLAG = 6;
	private static final byte AUTO_UNIT_FLAG = 7;
	private static final byte OVERRIDE_SOURCE_FLAG = 8;

	public ClientServerChartSourceConfigurationSerializer30(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<ChartSourceConfiguration, ChartSourceConfiguration, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerChartSourceConfigurationSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public void serialize(ChartSourceConfiguration chartSourceConfiguration, DataOutputInterface out, EmitterType emitter)
			throws IOException
	{
		// The flag word goes out as a short and is read back with readShort in deserialize.
		short flags = 0;
		if (chartSourceConfiguration.isVisible())
			flags = setFlag(flags, VISIBLE_FLAG);

		if (chartSourceConfiguration.isAutoscale())
			flags = setFlag(flags, AUTOSCALE_FLAG);

		if (chartSourceConfiguration.isDynamic())
			flags = setFlag(flags, DYNAMIC_FLAG);

		if (chartSourceConfiguration.isAutoUnit())
			flags = setFlag(flags, AUTO_UNIT_FLAG);

		if (chartSourceConfiguration.isOverrideSource())
			flags = setFlag(flags, OVERRIDE_SOURCE_FLAG);

		final Scale scale = chartSourceConfiguration.getScale();
		if (scale != null)
			flags = setFlag(flags, SCALE_FLAG);

		final DisplayableUnit unit = chartSourceConfiguration.getUnit();
		if (unit != null)
			flags = setFlag(flags, UNIT_FLAG);

		final DisplayRate rate = chartSourceConfiguration.getDisplayRate();
		if (rate != null)
			flags = setFlag(flags, DISPLAY_RATE_FLAG);

		final ChartSource chartSource = chartSourceConfiguration.getChartSource();
		if (chartSource != null)
			flags = setFlag(flags, CHART_SOURCE_FLAG);

		out.writeShort(flags);

		// The UUID is written unconditionally right after the flags, because deserialize needs it
		// to construct the result before reading anything else.
		emitter.emitUUID(out, chartSourceConfiguration.getUuid());
		if (scale != null)
			emitter.emitString(out, scale.getId());
		// The unit is stored as the ordinal of its display unit in one byte and rebuilt with
		// Unit.fromOrd. Reordering the Unit enum therefore changes what stored bytes mean.
		if (unit != null)
			out.writeByte((byte)unit.getDisplayUnit().ordinal());
		// Display rate precedes the chart source in the payload even though its flag identifier is
		// higher; the order of these writes, not the flag numbers, defines the layout.
		if (rate != null)
			emitter.emitString(out, rate.getId());
		if (chartSource != null)
			emitter.emitChartSource(out, chartSource);
		debug(out);
	}

	@Override
	public ChartSourceConfiguration deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		final short flags = in.readShort();
		final ChartSourceConfiguration result = new ChartSourceConfiguration(resolver.resolveUUID(in));

		// Boolean flags have no payload, so they are restored before any optional part is read.
		result.setVisible(isFlagSet(flags, VISIBLE_FLAG));
		result.setAutoscale(isFlagSet(flags, AUTOSCALE_FLAG));
		result.setDynamic(isFlagSet(flags, DYNAMIC_FLAG));
		result.setAutoUnit(isFlagSet(flags, AUTO_UNIT_FLAG));
		result.setOverrideSource(isFlagSet(flags, OVERRIDE_SOURCE_FLAG));

		if (isFlagSet(flags, SCALE_FLAG))
			result.setScale(Scales.getScaleForId(resolver.resolveString(in)));

		if (isFlagSet(flags, UNIT_FLAG))
			result.setUnit(DisplayableUnits.getDisplayableUnit(Unit.fromOrd(in.readByte())));

		if (isFlagSet(flags, DISPLAY_RATE_FLAG))
			result.setDisplayRate(DisplayRates.getRate(resolver.resolveString(in)));

		if (isFlagSet(flags, CHART_SOURCE_FLAG))
			result.setChartSource(resolver.resolveChartSource(in));
		debug(in);
		return result;
	}
}
