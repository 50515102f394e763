/*
 * Writes and reads DefaultChartSeries in a binary layout. The layout is a flag byte saying which
 * optional parts follow, then the chart source and the record sequence, then optional thresholds,
 * parent series and baseline measurements, and finally the children. serialize sets each flag from
 * whether the matching value is non-null, or from the limit-exceeded state. deserialize uses the
 * same flags to decide what to read, in the same order. Nested sources, sequences and series are
 * delegated to the emitter and resolver, while baseline measurements are packed here in a compact
 * per-measurement form.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurementFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientServerDefaultChartSeriesSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<DefaultChartSeries<?>, EmitterType, ResolverType> {

	/**
	 * Flag identifiers given to setFlag and isFlagSet, each marking one optional part of the
	 * record.
	 */
	private static final byte	PARENT_FLAG			= 0;
	private static final byte	THRESHOLDS_FLAG		= 1;
	private static final byte	BASELINE_FLAG		= 2;
	private static final byte	LIMIT_EXCEEDED_FLAG	= 3;

	/**
	 * Creates a new serializer for the given version.
	 */
	public ClientServerDefaultChartSeriesSerializer30(final Version version) {
		super(version);
	}

	@Override
	public DefaultChartSeries<?> deserialize(final DataInputInterface dii, final ResolverType csri) throws IOException {
		// Creates an empty series and fills it through the overload below, which also lets callers
		// deserialize into an existing instance.
		final DefaultChartSeries<?> result = new DefaultChartSeries<Object>();
		deserialize(result, dii, csri);
		return result;
	}

	@Override
	public void deserialize(final DefaultChartSeries<?> obj, final DataInputInterface dii, final ResolverType csri) throws IOException {
		final byte flags = dii.readByte();
		obj.setSource(csri.resolveChartSource(dii));
		// The source and record sequence are always present; only the parts after them depend on
		// the flags.
		obj.setChartRecordSequence((ChartRecordSequence) csri.resolveChartRecordSequence(dii));
		if (isFlagSet(flags, THRESHOLDS_FLAG)) {
			obj.setThresholds((ChartRecordSequence) csri.resolveChartRecordSequence(dii));
		}
		if (isFlagSet(flags, PARENT_FLAG)) {
			obj.setParent((ChartSeries) csri.resolveChartSeries(dii));
		}
		// The limit-exceeded state is carried only by its flag and has no data after it.
		obj.setLimitExceeded(isFlagSet(flags, LIMIT_EXCEEDED_FLAG));
		if (isFlagSet(flags, BASELINE_FLAG)) {
			// Measurements arrive as one flat list and are regrouped by result type, keeping their
			// written order within each type. A type whose list was empty or null when written
			// does not reappear, and a count of 0 still gives an empty, non-null map.
			final int baselineCount = dii.readInt();
			final Map<TestResultType, List<BaselineChartingMeasurement>> baselines = New.HashMap();

			for (int i = 0; i < baselineCount; i++) {
				final BaselineChartingMeasurement baseline = deserializeBaselineMeasurement(dii);
				final TestResultType resultType = baseline.getResultType();
				List<BaselineChartingMeasurement> list = baselines.get(resultType);
				if (list == null) {
					list = new ArrayList<BaselineChartingMeasurement>();
					baselines.put(resultType, list);
				}
				list.add(baseline);
			}
			obj.setBaseLineChartingMeasurements(baselines);
		}
		// A count of zero or less adds no children.
		final int childCount = dii.readInt();
		for (int i = 0; i < childCount; i++) {
			obj.addChild((ChartSeries) csri.resolveChartSeries(dii));
		}
	}

	/**
	 * Reads a measurement written by serializeBaselineMeasurement; the leading byte tells which optional values follow.
	 */
	private BaselineChartingMeasurement deserializeBaselineMeasurement(final DataInputInterface dii) throws IOException {
		// Java evaluates arguments left to right, so the reads happen in the order
		// serializeBaselineMeasurement writes them: result type, minutes, observations, actual,
		// then the optional floats. A flag above 0 reads expected, above 1 marks the measurement
		// significant, and above 2 reads the two bounds in the written order, max then min. Absent
		// values become NaN.
		final byte flags = dii.readByte();
		return BaselineChartingMeasurementFactory.create(
				TestResultType.valueOf(dii.readByte()),
				dii.readInt() * 60000L,
				dii.readInt(),
				dii.readFloat(),
				flags > 0 ? dii.readFloat() : Float.NaN,
				flags > 2 ? dii.readFloat() : Float.NaN,
				flags > 2 ? dii.readFloat() : Float.NaN,
				flags > 1);
	}

	@Override
	public void serialize(final DefaultChartSeries<?> obj, final DataOutputInterface doi, final EmitterType csei) throws IOException {
		// The baseline flag is set for any non-null map, even an empty one.
		byte flags = 0;
		if (obj.getParent() != null) {
			flags = setFlag(flags, PARENT_FLAG);
		}
		if (obj.getThresholds() != null) {
			flags = setFlag(flags, THRESHOLDS_FLAG);
		}
		final Map<TestResultType, List<BaselineChartingMeasurement>> baselines = obj.getBaselineMeasurements();
		if (baselines != null) {
			flags = setFlag(flags, BASELINE_FLAG);
		}
		if (obj.isLimitExceeded()) {
			flags = setFlag(flags, LIMIT_EXCEEDED_FLAG);
		}
		doi.writeByte(flags);
		csei.emitChartSource(doi, obj.getSource());
		csei.emitChartRecordSequence(doi, obj.getRecords());
		if (obj.getThresholds() != null) {
			csei.emitChartRecordSequence(doi, obj.getThresholds());
		}
		if (obj.getParent() != null) {
			csei.emitChartSeries(doi, obj.getParent());
		}
		if (baselines != null) {
			// The total is counted first because deserialize needs it before the measurements.
			// Null lists add nothing here and are skipped when writing.
			int baselineCount = 0;
			for (final List<BaselineChartingMeasurement> baseline : baselines.values()) {
				baselineCount += baseline == null ? 0 : baseline.size();
			}
			doi.writeInt(baselineCount);
			for (final List<BaselineChartingMeasurement> baseline : baselines.values()) {
				if (baseline != null) {
					for (final BaselineChartingMeasurement m : baseline) {
						serializeBaselineMeasurement(doi, m);
					}
				}

			}
		}
		doi.writeInt(obj.getChildren().size());
		for (final ChartSeries child : obj.getChildren()) {
			csei.emitChartSeries(doi, child);
		}
	}

	/**
	 * Writes a baseline measurement in a compact form; the leading byte tells which optional values follow
	 * (0: none, 1: expected, 2: expected and significant, 3: additionally upper and lower).
	 * 
	 * @param doi
	 * @param m
	 * @throws IOException
	 */
	private void serializeBaselineMeasurement(final DataOutputInterface doi, final BaselineChartingMeasurement m) throws IOException {
		final float expected = m.getExpected();
		final float max = m.getUpper();
		final float min = m.getLower();
		final boolean hasExpected = !Float.isNaN(expected);
		final boolean isSignificant = hasExpected && m.isSignificant();
		//if isSignificant, then there maybe are min and max values
		final boolean hasMinMax = isSignificant && !Float.isNaN(max) && !Float.isNaN(min);
		// The flags are cumulative. For example, expected 5.0 with significant set and upper NaN
		// gives 2, so only expected is written and the bounds read back as NaN. Significance is
		// kept only when expected is a number.
		final int flags = hasMinMax ? 3 : isSignificant ? 2 : hasExpected ? 1 : 0;
		doi.writeByte((byte) flags);
		doi.writeByte((byte) m.getResultType().ordinal());
		// The timestamp is stored as whole minutes, truncated: 125000 ms becomes 2 and reads back
		// as 120000 ms.
		doi.writeInt((int) (m.getTimeStamp() / 60000L));
		doi.writeInt(m.getObservations());
		doi.writeFloat(m.getActual());
		if (flags > 0) {
			doi.writeFloat(expected);
		}
		if (flags > 2) {
			doi.writeFloat(max);
			doi.writeFloat(min);
		}
	}

	@Override
	public DefaultSerializer<DefaultChartSeries<?>, EmitterType, ResolverType> newInstance(final Version version) {
		// Returns a fresh serializer with the same generic types, bound to the requested version.
		return new ClientServerDefaultChartSeriesSerializer30<EmitterType, ResolverType>(version);
	}

}
