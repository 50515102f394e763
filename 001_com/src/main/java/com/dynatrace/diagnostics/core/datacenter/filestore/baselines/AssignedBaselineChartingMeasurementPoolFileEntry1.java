/*
 * Reads and writes AssignedBaselineChartingMeasurement records in the major-version-1 pool layout:
 * a 4-byte measure reference, then a measurement block. deserialize chooses the block layout from
 * the effective minor version. Minor 0 is an older format with long bounds, an optional trailing
 * long and, for KS results, an extra block that is skipped. Minor 1 is a fixed 57-byte block of
 * longs and doubles, and minor 2 is a fixed 29-byte block of floats. serialize always writes the
 * minor 2 layout. Logical and physical offsets are converted through NullEntries, and offset 0 is
 * the null entry.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.baselines;

import com.dynatrace.diagnostics.core.aggregators.AssignedBaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurementFactory;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class AssignedBaselineChartingMeasurementPoolFileEntry1 extends PoolFileEntry<AssignedBaselineChartingMeasurement, Long> {

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		// Minor 2 is the layout that serialize produces.
		return 2;
	}

	private static final int BINOMIAL_TEST_TYPE = 0;
	/**
	 * Stored result code of the KS test in the old format; it is followed by a second set of values.
	 */
	private static final int KS_TEST_TYPE = 1;
	private static final int POISSON_TEST_TYPE = 2;

	/**
	 * The stored result byte is compared with these codes and with KS_TEST_TYPE (1) in
	 * readBaselineChartingMeasurement to choose a TestResultType.
	 */
	private static final int BINOMIAL_TEST_CODE = 0;
	private static final int POISSON_TEST_CODE = 2;

	public AssignedBaselineChartingMeasurementPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		// Minor versions 0 to 2 are the range handed to the base class; getEffectiveMinorVersion
		// then drives the switches below.
		super(new Range(0, 2), minorVersion);
	}

	@Override
	public AssignedBaselineChartingMeasurement deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options) throws IOException {
		switch (getEffectiveMinorVersion()) {
			case 0: {
				// The stored int is first turned into a measure offset and then into a
				// MeasureReference; the identifier is built with an empty string as its first
				// argument.
				long offset = pri.resolveMeasureOffset(bdi.nextBuffer(4).getInt());
				MeasureReference mr = pri.resolveMeasure(MeasureReference.class, offset);
				UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier("", mr);
				// 25 bytes: a 1-byte result code and three longs (lower bound, upper bound, flag).
				ReadableBufferInterface buffer = bdi.nextBuffer(25);
				byte resultValueCode = buffer.get();
				long lower99975 = buffer.getLong();
				long upper99975 = buffer.getLong();
				// A non-zero third long means the older block carries a trailing long, which adds
				// 8 bytes to each block that readBaselineChartingMeasurement reads.
				BaselineChartingMeasurement bcm = readBaselineChartingMeasurement(bdi, buffer.getLong() != 0L, upper99975, lower99975, resultValueCode);
				return new AssignedBaselineChartingMeasurement(umi, bcm);
			}
			case 1: {
				long offset = pri.resolveMeasureOffset(bdi.nextBuffer(4).getInt());
				MeasureReference mr = pri.resolveMeasure(MeasureReference.class, offset);
				UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier("", mr);
				// 57 bytes = 8 skipped + 1 result byte + 8 timestamp + 4 doubles × 8 + 8 second
				// timestamp.
				ReadableBufferInterface buffer = bdi.nextBuffer(57);
				// skip the leading long
				buffer.getLong();
				TestResultType resultValueCode = TestResultType.valueOf(buffer.get());
				long timeStamp1 = buffer.getLong();
				double upper = buffer.getDouble();
				double lower = buffer.getDouble();
				double upperConfidence = buffer.getDouble();
				double lowerConfidence = buffer.getDouble();
				long timeStamp2 = buffer.getLong();
				// The values are read as upper, lower, upperConfidence, lowerConfidence but passed
				// to create as lower, upper, upperConfidence, lowerConfidence.
				BaselineChartingMeasurement bcm = BaselineChartingMeasurementFactory.create(resultValueCode, timeStamp1, timeStamp2, lower, upper, upperConfidence, lowerConfidence);
				return new AssignedBaselineChartingMeasurement(umi, bcm);
			}
			case 2: {
				long offset = pri.resolveMeasureOffset(bdi.nextBuffer(4).getInt());
				MeasureReference mr = pri.resolveMeasure(MeasureReference.class, offset);
				UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier("", mr);
				// 29 bytes = 1 result byte + 8 timestamp + 4 floats × 4 + 4 observation count, the
				// same layout serialize writes.
				ReadableBufferInterface buffer = bdi.nextBuffer(29);
				TestResultType resultValueCode = TestResultType.valueOf(buffer.get());
				long timeStamp1 = buffer.getLong();
				float upper = buffer.getFloat();
				float lower = buffer.getFloat();
				float upperConfidence = buffer.getFloat();
				float lowerConfidence = buffer.getFloat();
				int observations = buffer.getInt();

				// The int observation count fills the slot that holds the second timestamp in the
				// minor 1 call.
				BaselineChartingMeasurement bcm = BaselineChartingMeasurementFactory.create(resultValueCode, timeStamp1, observations, lower, upper, upperConfidence, lowerConfidence);
				return new AssignedBaselineChartingMeasurement(umi, bcm);
			}
			default:
				// Reached when the effective minor version is outside 0 to 2.
				throw new UnsupportedVersionException("Minor version " + getEffectiveMinorVersion() + " not supported");
		}
	}

	/**
	 * Reads the old baseline charting measurement format.
	 */
	private BaselineChartingMeasurement readBaselineChartingMeasurement(BufferDispenserInterface<ReadableBufferInterface> bdi, boolean hasSecond, long upper99975, long lower99975, int resultValueCode)
			throws IOException {

		// Example: without the flag each block is 32 bytes (four doubles); with it each block is
		// 40 bytes.
		final int secondExpected = hasSecond ? 8 : 0;

		ReadableBufferInterface buffer = bdi.nextBuffer(32 + secondExpected);
		double upper8334 = buffer.getDouble();
		double lower8334 = buffer.getDouble();
		double upperConfidence = buffer.getDouble();
		double lowerConfidence = buffer.getDouble();
		if (hasSecond) {
			// When present, this trailing long replaces the upper value read from the 25-byte
			// header.
			upper99975 = buffer.getLong();
		}

		/*
		 * Binomial and Poisson are producing single values the KS produces a double set of values
		 */
		if (resultValueCode == KS_TEST_TYPE) {

			// KS records carry a second block of the same size. It is read and discarded so the
			// dispenser moves past it, and the next record then starts at the right position.
			ReadableBufferInterface bufferSecond = bdi.nextBuffer(32 + secondExpected);
			@SuppressWarnings("unused")
			double tmpDouble = bufferSecond.getDouble();
			tmpDouble = bufferSecond.getDouble();
			tmpDouble = bufferSecond.getDouble();
			tmpDouble = bufferSecond.getDouble();
			if (hasSecond) {
				@SuppressWarnings("unused")
				long timeStamp = bufferSecond.getLong();
			}
		}

		/*
		 * Maps the stored result code to the matching test result type.
		 */
		TestResultType tmpPrurpose = TestResultType.KSTest50;

		// Code 0 maps to BinomTest, 2 to PoissonTest and 1 to KSTest50. Any other code keeps the
		// KSTest50 default set above.
		switch (resultValueCode) {
			case BINOMIAL_TEST_CODE:
				tmpPrurpose = TestResultType.BinomTest;
				break;
			case POISSON_TEST_CODE:
				tmpPrurpose = TestResultType.PoissonTest;
				break;
			case KS_TEST_TYPE:
				tmpPrurpose = TestResultType.KSTest50;
				break;
			default:
				break;
		}

		// The two longs go first (lower, then upper), followed by upper8334, lower8334,
		// lowerConfidence and upperConfidence in that order.
		return BaselineChartingMeasurementFactory.create(tmpPrurpose, lower99975, upper99975, upper8334, lower8334, lowerConfidence, upperConfidence);
	}

	@Override
	public void serialize(AssignedBaselineChartingMeasurement data, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// The measure is emitted first, and its returned position is then turned into the int
		// measure offset that deserialize passes to resolveMeasureOffset.
		MeasureReferenceInterface mrs = data.getUmi().getMeasureReference();
		{
			WriteableBufferInterface buffer = bdi.nextBuffer(4);
			buffer.putInt(pei.emitMeasureOffset(pei.emitMeasure(mrs).longValue()));
		}
		BaselineChartingMeasurement bcm = data.getMeasurement();
		{
			// Writes the minor 2 block: result-type ordinal as one byte, timestamp, then expected,
			// actual, upper and lower as floats, then the observation count. These line up by
			// position with the fields the minor 2 read takes.
			WriteableBufferInterface buffer = bdi.nextBuffer(29);
			buffer.put((byte) bcm.getResultType().ordinal());
			buffer.putLong(bcm.getTimeStamp());
			buffer.putFloat(bcm.getExpected());
			buffer.putFloat(bcm.getActual());
			buffer.putFloat(bcm.getUpper());
			buffer.putFloat(bcm.getLower());
			buffer.putInt(bcm.getObservations());
		}
	}

	@Override
	public long logicalToPhysicalOffset(Long logicalOffset) {
		// All three minor versions share the same NullEntries correction, so the cases add no
		// separate behaviour.
		switch (getEffectiveMinorVersion()) {
			case 0:
			case 1:
			case 2:
			default:
				return NullEntries.correctLogicalToPhysical(logicalOffset);
		}
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		// Inverse of logicalToPhysicalOffset, using the same NullEntries rule for every minor
		// version.
		switch (getEffectiveMinorVersion()) {
			case 0:
			case 1:
			case 2:
			default:
				return NullEntries.correctPhysicalToLogical(physicalOffset);
		}
	}

	public static PoolFileEntryInterface<AssignedBaselineChartingMeasurement, Long> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		// Used by the factory for major version 1. Unsupported minor versions surface here as the
		// constructor's UnsupportedVersionException.
		return new AssignedBaselineChartingMeasurementPoolFileEntry1(minorVersion);
	}

	@Override
	public Long nullOffset() {
		// Logical offset 0 stands for an absent entry.
		return 0L;
	}

	public String defaultFileName() {
		// Delegates to the factory singleton so that both report the same file name.
		return AssignedBaselineChartingMeasurementPoolEntryFactory.getInstance().defaultFileName();
	}
}
