/*
 * Converts single-method hotspot records to and from the client-server binary stream. The wire
 * order starts with the base record part and the method as a tech-type byte plus four strings
 * (method name, signature, class name, PHP source file name). Five timing floats follow (exec,
 * CPU, sync, wait, suspension), then a one-byte API count and that many API strings. Unlike the
 * details serializer, the method always carries the PHP file name, with no version check.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

public class ClientServerMethodHotspotsRecordSerializer40<RecordType extends MethodHotspotsRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	public ClientServerMethodHotspotsRecordSerializer40(Version version) {
		super(version);
	}

	@Override
	public void deserialize(RecordType record, DataInputInterface input, ResolverType resolver,
		MemoryManagerInterface memoryManager) throws IOException {
		resolver.resolveBaseRecordStatically(input, record, memoryManager);

		// Java evaluates arguments left to right, so the four strings are resolved in the order
		// serialize emits them: method name, signature, class name, PHP source file name.
		record.setMethod(new MethodRecord(input.readByte(), resolver.resolveString(input), resolver.resolveString(input),
			resolver.resolveString(input), resolver.resolveString(input)));

		record.addExecTime(input.readFloat());
		record.addCpuTime(input.readFloat());
		record.addSyncTime(input.readFloat());
		record.addWaitTime(input.readFloat());
		record.addSuspensionTime(input.readFloat());

		// The count is a signed byte, so only 1 to 127 yields entries; for zero, setApis is never
		// called and the record keeps whatever APIs it already had.
		int numberOfElements = input.readByte();
		if (numberOfElements > 0) {
			List<String> apis = New.ArrayList(numberOfElements);
			// Post-decrement: a count of 3 tests 3, 2, 1 and stops at 0, giving exactly three
			// strings.
			while (numberOfElements-- > 0) {
				apis.add(resolver.resolveString(input));
			}
			record.setApis(apis);
		}
	}

	@Override
	public RecordType deserialize(DataInputInterface input, ResolverType resolver, MemoryManagerInterface memoryManager)
		throws IOException {
		// Creates a plain MethodHotspotsRecord and fills it through the overload above.
		RecordType record = (RecordType)new MethodHotspotsRecord();
		deserialize(record, input, resolver, memoryManager);
		return record;
	}

	@Override
	public void serialize(RecordType record, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitBaseRecordStatically(output, record);

		// getMethodRecord and getApis must both be non-null here, since their members are read
		// without checks.
		output.writeByte(record.getMethodRecord().getTechType());
		emitter.emitString(output, record.getMethodRecord().getMethodName());
		emitter.emitString(output, record.getMethodRecord().getSignature());
		emitter.emitString(output, record.getMethodRecord().getClassName());
		emitter.emitString(output, record.getMethodRecord().getPhpSourceFileName());

		output.writeFloat(record.getExecTime());
		output.writeFloat(record.getCpuTime());
		output.writeFloat(record.getSyncTime());
		output.writeFloat(record.getWaitTime());
		output.writeFloat(record.getSuspensionTime());
		// The cast keeps only the low byte, so the list must hold at most 127 entries for the
		// reader to get them back; 200 entries would arrive as -56 and be skipped.
		output.writeByte((byte)record.getApis().size());
		for (String value : record.getApis()) {
			emitter.emitString(output, value);
		}
	}

	@Override
	public ClientServerMethodHotspotsRecordSerializer40<RecordType, EmitterType, ResolverType> newInstance(
		Version version) {
		// Gives a fresh serializer with the same record, emitter and resolver types for another
		// protocol version.
		return new ClientServerMethodHotspotsRecordSerializer40<RecordType, EmitterType, ResolverType>(version);
	}

}
