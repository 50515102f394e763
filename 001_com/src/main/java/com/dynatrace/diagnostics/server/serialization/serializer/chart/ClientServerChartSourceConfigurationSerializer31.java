/*
 * Encodes one chart source configuration for format version 3.1 with the same leading layout as
 * the 3.0 serializer, then appends the position, the color inheritance mode and, when present, a
 * parent UUID. The flag word gains a tenth identifier, PARENT_ID_FLAG, which alone decides whether
 * the parent UUID is written and read. serialize and deserialize walk the stream in the same fixed
 * order: flags, UUID, optional scale, unit, display rate and chart source, then position, color
 * mode and optional parent.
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
 * Serializer implementation for the {@link ChartSourceConfiguration} class for {@link Version} 3.1
 */
public class ClientServerChartSourceConfigurationSerializer31<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<ChartSourceConfiguration, EmitterType, ResolverType>
{
	private static final byte VISIBLE_FLAG = 0;
	private static final byte AUTOSCALE_FLAG = 1;
	private static final byte DYNAMIC_FLAG = 2;
	private static final byte SCALE_FLAG = 3;
	private static final byte UNIT_FLAG = 4;
	private static final byte CHART_SOURCE_FLAG = 5;
	private static final byte DISPLAY_RATE_FLAG = 6;
	private static final byte AUTO_UNIT_FLAG = 7;
	private static final byte OVERRIDE_SOURCE_FLAG = 8;
	/**
	 * Marks that a parent UUID ends the record. Unlike the other presence flags, its payload comes
	 * after the position and color mode, which are always present.
	 */
	private static final byte PARENT_ID_FLAG = 9;

	public ClientServerChartSourceConfigurationSerializer31(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<ChartSourceConfiguration, ChartSourceConfiguration, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerChartSourceConfigurationSerializer31<EmitterType, ResolverType>(version);
	}

	@Override
	public void serialize(ChartSourceConfiguration chartSourceConfiguration, DataOutputInterface out, EmitterType emitter)
			throws IOException
	{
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

		// A null parent id leaves this flag clear, and deserialize then leaves the parent id unset
		// on the result.
		if (chartSourceConfiguration.getParentID() != null)
			flags = setFlag(flags, PARENT_ID_FLAG);

		out.writeShort(flags);

		emitter.emitUUID(out, chartSourceConfiguration.getUuid());
		if (scale != null)
			emitter.emitString(out, scale.getId());
		if (unit != null)
			out.writeByte((byte)unit.getDisplayUnit().ordinal());
		if (rate != null)
			emitter.emitString(out, rate.getId());
		if (chartSource != null)
			emitter.emitChartSource(out, chartSource);

		// Position and color mode are written for every record with no flag, so a reader must
		// consume them even when every optional part is absent.
		out.writeInt(chartSourceConfiguration.getPosition());
		// The mode travels as text and the reader rebuilds it with valueOf. This string has to
		// equal an enum constant name, or reading throws IllegalArgumentException.
		emitter.emitString(out, chartSourceConfiguration.getColorInheritanceMode().toString());

		// Reuses the flag word just written rather than calling getParentID again, so the payload
		// always matches the flag.
		if (isFlagSet(flags, PARENT_ID_FLAG))
			emitter.emitUUID(out, chartSourceConfiguration.getParentID());

		debug(out);
	}

	@Override
	public ChartSourceConfiguration deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		final short flags = in.readShort();
		final ChartSourceConfiguration result = new ChartSourceConfiguration(resolver.resolveUUID(in));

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

		// Read after the chart source and before the color mode, mirroring the order in serialize.
		result.setPosition(in.readInt());

		result.setColorInheritanceMode(ChartSourceConfiguration.ColorInheritanceMode.valueOf(resolver.resolveString(in)));

		if (isFlagSet(flags, PARENT_ID_FLAG))
			result.setParentID(resolver.resolveUUID(in));

		debug(in);
		return result;
	}
}
