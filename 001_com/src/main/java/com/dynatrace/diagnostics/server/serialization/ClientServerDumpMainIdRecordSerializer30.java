/*
 * Writes and reads a DumpMainIdRecord as two strings, the dump id and then the system id, followed
 * by a long timestamp. It uses only the common emitter and resolver string methods plus raw long
 * input and output.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDumpMainIdRecordSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> 
													extends DefaultSerializer<DumpMainIdRecord, EmitterType, ResolverType> {

	public ClientServerDumpMainIdRecordSerializer30(Version serializedVersion) {
		super(serializedVersion);
	}

	@Override
	public DumpMainIdRecord deserialize(final DataInputInterface input, final ResolverType resolver)	throws IOException {
		// Java evaluates constructor arguments left to right, so the dump id, system id and
		// timestamp are read in the same order that serialize writes them. Reordering the
		// arguments would read the wrong fields.
		return new DumpMainIdRecord(resolver.resolveString(input), 	// DumpId
																		resolver.resolveString(input), 	// SystemId
																		input.readLong());							// Timestamp
	}

	@Override
	public void serialize(final DumpMainIdRecord object, final DataOutputInterface output, final EmitterType emitter) throws IOException {
		
		emitter.emitString(output, object.getDumpId());
		emitter.emitString(output, object.getSystemId());

		// The timestamp goes last and is written raw, not through the emitter.
		output.writeLong(object.getTimestamp());
	}

	@Override
	public DefaultSerializer<DumpMainIdRecord, EmitterType, ResolverType> newInstance(final Version serializedVersion) {
		return new ClientServerDumpMainIdRecordSerializer30<EmitterType, ResolverType>(serializedVersion);
	}
}
