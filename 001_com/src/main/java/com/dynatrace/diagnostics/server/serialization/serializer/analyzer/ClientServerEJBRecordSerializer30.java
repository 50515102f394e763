/*
 * Reads and writes an EJB record. The fields shared by all meta method records go through the
 * emitter or resolver helpers first. Then come a type byte and three stat counters, in the order
 * total, CPU total and exec, and both directions must keep that order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.EJBRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerEJBRecordSerializer30<
		RecordType extends EJBRecord,
		EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface
	>
	extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	public ClientServerEJBRecordSerializer30(final Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public ClientServerEJBRecordSerializer30<RecordType, EmitterType, ResolverType> newInstance(final Version version) {
		return new ClientServerEJBRecordSerializer30<RecordType, EmitterType, ResolverType>(version);
	}

	@Override
	public RecordType deserialize(
		final DataInputInterface dii,
		final ResolverType csri,
		final MemoryManagerInterface mmi
		)
		throws IOException {

		// Always creates a plain EJBRecord and fills it through the four-argument deserialize; the
		// casts to RecordType are unchecked.
		EJBRecord record = new EJBRecord();
		deserialize((RecordType) record, dii, csri, mmi);
		return (RecordType) record;
	}

	@Override
	public void deserialize(
		final RecordType record,
		final DataInputInterface dii,
		final ResolverType csri,
		final MemoryManagerInterface mmi
		)
		throws IOException {

		// The shared meta method fields must be consumed before the type byte, since serialize
		// emits them first.
		csri.resolveAbstractMetaMethodRecordStatically(dii, record, mmi);
		record.setType(dii.readByte());
		record.setCounterTotal(csri.resolveStatCounter(dii));
		record.setCounterCpuTotal(csri.resolveStatCounter(dii));
		record.setCounterExec(csri.resolveStatCounter(dii));
	}

	@Override
	public void serialize(
		final RecordType ejb,
		final DataOutputInterface doi,
		final EmitterType csei
		)
		throws IOException {

		// Writes exactly what the four-argument deserialize reads, in the same order; adding a
		// field here requires the same change there.
		csei.emitAbstractMetaMethodRecordStatically(doi, ejb);

		doi.writeByte(ejb.getType());
		csei.emitStatCounter(doi, ejb.getCounterTotal());
		csei.emitStatCounter(doi, ejb.getCounterCpuTotal());
		csei.emitStatCounter(doi, ejb.getCounterExec());
	}
}
