/*
 * Reads and writes an error-detection record. The base record fields come first, then a measure
 * reference, then the error transaction type as an int. A grouping flag and three int counters
 * follow. Measure references are resolved through a MeasureContext that each serializer instance
 * owns.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.ErrorDetectionRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerErrorDetectionRecordSerializer36<
		EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface
	>
	extends ClientServerBaseRecordBasedSerializer<ErrorDetectionRecord, EmitterType, ResolverType> {

	public ClientServerErrorDetectionRecordSerializer36(final Version currentVersion) {
		super(currentVersion);
	}

	/**
	 * Field initializers run after super(currentVersion) returns. Every instance, including those
	 * made by newInstance, therefore gets its own MeasureContext built on the factory from
	 * MetricGroupFactory.instance().
	 */
	private MetricGroupFactory metricGroupFactory = MetricGroupFactory.instance();
	private MeasureContext measureContext = new MeasureContext(metricGroupFactory);

	@Override
	public ClientServerErrorDetectionRecordSerializer36<EmitterType, ResolverType> newInstance(final Version version) {
		return new ClientServerErrorDetectionRecordSerializer36<EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(
		final ErrorDetectionRecord record,
		final DataInputInterface dii,
		final ResolverType csri,
		final MemoryManagerInterface mmi
		)
		throws IOException {

		csri.resolveBaseRecordStatically(dii, record, mmi);
		// The measure reference is resolved against this instance's measureContext.
		record.setMeasureReference(csri.resolveMeasureReference(dii, measureContext));
		// The transaction type travels as an int and is mapped back with fromOrd.
		record.setErrorTransactionType(ErrorTransactionType.fromOrd(dii.readInt()));
		record.setGroupingRecord(dii.readBoolean());
		record.setErrorCount(dii.readInt());
		record.setErrorFailingTransactionCount(dii.readInt());
		record.setErrorFailingUEMActionCount(dii.readInt());
	}

	@Override
	public ErrorDetectionRecord deserialize(
		final DataInputInterface dii,
		final ResolverType csri,
		final MemoryManagerInterface mmi
		)
		throws IOException {

		final ErrorDetectionRecord record = new ErrorDetectionRecord();
		deserialize(record, dii, csri, mmi);
		return record;
	}

	@Override
	public void serialize(
		final ErrorDetectionRecord record,
		final DataOutputInterface doi,
		final EmitterType csei
		)
		throws IOException {

		csei.emitBaseRecordStatically(doi, record);
		// The assert only runs with assertions enabled; otherwise a null type fails with a
		// NullPointerException two lines below, after the base record and measure reference are
		// already written.
		assert record.getErrorTransactionType() != null;
		csei.emitMeasureReference(doi, record.getMeasureReference(), true);
		// The int written depends on currentVersion through ordinalVersionSecure, so the same type
		// can encode differently for different serializer versions.
		doi.writeInt(record.getErrorTransactionType().ordinalVersionSecure(this.currentVersion));
		doi.writeBoolean(record.isGroupingRecord());
		doi.writeInt(record.getErrorCount());
		doi.writeInt(record.getErrorFailingTransactionCount());
		doi.writeInt(record.getErrorFailingUEMActionCount());
	}

}
