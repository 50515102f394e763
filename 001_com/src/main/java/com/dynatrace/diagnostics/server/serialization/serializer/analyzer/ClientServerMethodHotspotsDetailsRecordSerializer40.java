/*
 * Converts method hotspot detail records to and from the client-server binary stream for one
 * protocol version. Both directions use the same field order. First comes the base record part,
 * then four timing floats (exec, CPU, sync, wait), then an int stack length. Each stack frame
 * follows as a tech-type byte, method name, signature, class name, a PHP source file name only
 * from version 6.3.0 on, and the frame's API string. Last is a short-counted array of longs
 * holding the instrumentation bit set.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsDetailRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerMethodHotspotsDetailsRecordSerializer40<RecordType extends MethodHotspotsDetailRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	public ClientServerMethodHotspotsDetailsRecordSerializer40(Version version) {
		super(version);
	}

	@Override
	public void deserialize(RecordType record, DataInputInterface input, ResolverType resolver,
		MemoryManagerInterface memoryManager) throws IOException {
		// Must come first: the base record part precedes the timing fields on the wire, matching
		// emitBaseRecordStatically in serialize.
		resolver.resolveBaseRecordStatically(input, record, memoryManager);

		// The four floats are read in the exact order serialize writes them (exec, CPU, sync,
		// wait); swapping any two would silently mix up the times.
		record.addExecTime(input.readFloat());
		record.addCpuTime(input.readFloat());
		record.addSyncTime(input.readFloat());
		record.addWaitTime(input.readFloat());

		int stackLength = input.readInt();
		// Only a positive length leads to reading frames, APIs and the bit set; serialize writes
		// -1 for a null stack, and then the record's stack, APIs and instrumentation info are left
		// untouched.
		if (stackLength > 0) {
			List<MethodRecord> methodStack = new ArrayList<MethodRecord>();
			List<String> apis = new ArrayList<String>();
			for (int i = 0; i < stackLength; i++) {
				// Streams from 6.3.0 on carry a fourth string per frame, the PHP source file name;
				// older streams have only three, so reading the wrong count would shift every
				// later field.
				if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
					methodStack.add(
						new MethodRecord(input.readByte(), resolver.resolveString(input),
							resolver.resolveString(input), resolver.resolveString(input), resolver.resolveString(input)));
				} else {
					methodStack.add(
						new MethodRecord(input.readByte(), resolver.resolveString(input),
							resolver.resolveString(input), resolver.resolveString(input)));
				}

				// Each frame is followed by its API string, so the stack and API arrays end up the
				// same length and share indices.
				apis.add(resolver.resolveString(input));
			}
			record.setStack(methodStack.toArray(new MethodRecord[methodStack.size()]));
			record.setApis(apis.toArray(new String[apis.size()]));

			// The word count is a signed short; for example 2 means 16 bytes of longs follow,
			// which become the backing words of the OpenBitSet.
			int techListLength = input.readShort();
			long[] techList = new long[techListLength];
			for (int i = 0; i < techList.length; i++) {
				techList[i] = input.readLong();
			}
			record.setInstrumentationInfo(new OpenBitSet(techList, techList.length));
		}
	}

	@Override
	public RecordType deserialize(DataInputInterface input, ResolverType resolver, MemoryManagerInterface memoryManager)
		throws IOException {
		// Builds a plain MethodHotspotsDetailRecord and fills it through the overload above.
		RecordType record = (RecordType)new MethodHotspotsDetailRecord();
		deserialize(record, input, resolver, memoryManager);
		return record;
	}

	@Override
	public void serialize(RecordType record, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitBaseRecordStatically(output, record);

		output.writeFloat(record.getExecTime());
		output.writeFloat(record.getCpuTime());
		output.writeFloat(record.getSyncTime());
		output.writeFloat(record.getWaitTime());

		MethodRecord[] methodStack = record.getStack();
		String[] apis = record.getApis();
		// A null stack is marked by -1, and nothing else of the stack block is written.
		if (methodStack == null) {
			output.writeInt(-1);
		} else {
			output.writeInt(methodStack.length);

			for (int i = 0; i < methodStack.length; i++) {
				MethodRecord methodRecord = methodStack[i];
				output.writeByte(methodRecord.getTechType());
				emitter.emitString(output, methodRecord.getMethodName());
				emitter.emitString(output, methodRecord.getSignature());
				emitter.emitString(output, methodRecord.getClassName());
				if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
					emitter.emitString(output, methodRecord.getPhpSourceFileName());
				}
				// apis is indexed by frame position, so it must have at least as many entries as
				// the stack.
				emitter.emitString(output, apis[i]);
			}

			// Needs non-null instrumentation info whenever the stack is non-null; the word count
			// is cast to short, so it must stay at most 32767 to be read back as written.
			long[] techList = record.getInstrumentationInfo().getBits();
			output.writeShort((short)techList.length);
			for (long value : techList) {
				output.writeLong(value);
			}
		}
	}

	@Override
	public ClientServerMethodHotspotsDetailsRecordSerializer40<RecordType, EmitterType, ResolverType> newInstance(
		Version version) {
		// Gives a fresh serializer with the same record, emitter and resolver types for another
		// protocol version.
		return new ClientServerMethodHotspotsDetailsRecordSerializer40<RecordType, EmitterType, ResolverType>(version);
	}

}
