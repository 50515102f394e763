/*
 * Writes and reads chart series for format version 3.0 as one flag byte naming the concrete series
 * class, followed by that series' body, which the emitter or resolver encodes. The flag is built
 * with the inherited setFlag helper and tested with isFlagSet, and every read path tests the
 * default-series flag before the business-transaction flag. The key methods write or read only the
 * flag byte, so a series' concrete class can serve as its key. The in-place deserialize fills an
 * existing series of the matching class.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.KeyedSerializerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.BusinessTransactionChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * {@link Version} 3.0
 */
public class ClientServerChartSeriesSerializer30<EmitterType extends ClientServerEmitterInterface,ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<ChartSeries<?>,EmitterType,ResolverType>
	implements KeyedSerializerInterface<ChartSeries<?>,EmitterType,ResolverType>
{
	/**
	 * Flag identifiers handed to setFlag and isFlagSet to mark which of the two supported series
	 * classes follows; changing either value alters the stream format.
	 */
	private static final byte DEFAULT_SERIES_FLAG = 0;
	private static final byte BUSINESS_TRANSACTION_SERIES_FLAG = 1;

	public ClientServerChartSeriesSerializer30(final Version version) {
		super(version);
	}

	@Override
	public ChartSeries<?> deserialize(final DataInputInterface in, final ResolverType resolver) throws IOException {
		// The flag byte always comes first, matching serialize. A byte with neither flag set
		// raises IllegalArgumentException instead of guessing a type.
		final byte flags=in.readByte();
		
		if (isFlagSet(flags, DEFAULT_SERIES_FLAG))
			return resolver.resolveDefaultChartSeries(in);
		else if (isFlagSet(flags, BUSINESS_TRANSACTION_SERIES_FLAG))
			return resolver.resolveBusinessTransactionChartSeries(in);

		else 
			throw new IllegalArgumentException("Unsupported chart series type "+flags);
	}

	@Override
	public void deserialize(ChartSeries<?> chartSeries, final DataInputInterface in, final ResolverType resolver) throws IOException {
		final byte flags=in.readByte();

		// The target object must already be of the class the flag names. The asserts check that
		// only with assertions enabled, and a mismatch otherwise ends in a ClassCastException at
		// the cast.
		if (isFlagSet(flags, DEFAULT_SERIES_FLAG)) {
			assert(chartSeries.getClass().equals(DefaultChartSeries.class));
			resolver.resolveDefaultChartSeries(in, (DefaultChartSeries) chartSeries);
		} else if (isFlagSet(flags, BUSINESS_TRANSACTION_SERIES_FLAG)) {
			assert(chartSeries.getClass().equals(BusinessTransactionChartSeries.class));
			resolver.resolveBusinessTransactionChartSeries(in, (BusinessTransactionChartSeries) chartSeries);
		}
		else 
			throw new IllegalArgumentException("Unsupported chart series type "+flags);
	}

	@Override
	public void serialize(ChartSeries<?> chartSeries, DataOutputInterface out, EmitterType emitter) throws IOException {
		byte flags=0x00;
		// Matching is on the exact class, so a subclass of either series type falls through to the
		// exception.
		if (chartSeries.getClass().equals(DefaultChartSeries.class)) {
			flags=setFlag(flags, DEFAULT_SERIES_FLAG);
			out.writeByte(flags);
			emitter.emitDefaultChartSeries(out, (DefaultChartSeries) chartSeries);
		} else if (chartSeries.getClass().equals(BusinessTransactionChartSeries.class)) {
			flags=setFlag(flags, BUSINESS_TRANSACTION_SERIES_FLAG);
			out.writeByte(flags);
			emitter.emitBusinessTransactionChartSeries(out, (BusinessTransactionChartSeries) chartSeries);
		}
		else 
			throw new IllegalArgumentException("Unsupported chart series type "+chartSeries.getClass().getName());
	}

	/**
	 * Returns the Class object of the series rather than a series, consuming just the flag byte
	 * written by serializeKey.
	 */
	public Object deserializeKey(DataInputInterface in, ResolverType resolver) throws IOException {
		final byte flags=in.readByte();

		if (isFlagSet(flags, DEFAULT_SERIES_FLAG))
			return DefaultChartSeries.class;
		else if (isFlagSet(flags, BUSINESS_TRANSACTION_SERIES_FLAG))
			return BusinessTransactionChartSeries.class;
		else 
			throw new IllegalArgumentException("Unsupported chart series type "+flags);
	}

	/**
	 * Writes the same flag byte as serialize but no series body, so its output pairs only with
	 * deserializeKey.
	 */
	public void serializeKey(ChartSeries<?> key, DataOutputInterface out, EmitterType emitter) throws IOException {
		byte flags=0x00;
		if (key.getClass().equals(DefaultChartSeries.class)) {
			flags=setFlag(flags, DEFAULT_SERIES_FLAG);
			out.writeByte(flags);
		} else if (key.getClass().equals(BusinessTransactionChartSeries.class)) {
			flags=setFlag(flags, BUSINESS_TRANSACTION_SERIES_FLAG);
			out.writeByte(flags);
		}
		else 
			throw new IllegalArgumentException("Unsupported chart series type "+key.getClass().getName());
	}

	@Override
	public DefaultSerializer<ChartSeries<?>,EmitterType,ResolverType> newInstance(Version version) {
		return new ClientServerChartSeriesSerializer30<EmitterType, ResolverType>(version);
	}
}
