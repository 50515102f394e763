/*
 * Writes any SessionMetaDataInterface polymorphically, as a one-byte type tag followed by a body
 * encoded by the emitter's or resolver's type-specific static routine. The tag is the ordinal of
 * SessionMetaDataDynamicType, so the order of the enum's constants is part of the format.
 * Serialize and deserialize must handle the same seven kinds. Each kind pairs one emit method with
 * one resolve method, and adding a kind means extending both switches.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSessionInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerSessionMetaDataInterfaceSerializer31<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultLogicalOffsetSerializer<SessionMetaDataInterface, EmitterType, ResolverType> {

	public ClientServerSessionMetaDataInterfaceSerializer31(Version version) {
		super(version);
	}

	@Override
	public SessionMetaDataInterface deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// The tag byte is mapped back to the enum and selects which resolver routine reads the
		// body that follows it.
		SessionMetaDataInterface.SessionMetaDataDynamicType dynamicType = SessionMetaDataInterface.SessionMetaDataDynamicType.fromOrd(in.readByte());
		switch(dynamicType) {
			case SessionMetaData: return resolver.resolveSessionMetaDataStatically(in);
			case PurePathSessionInfo: return resolver.resolveSessionInfoStatically(in);
			case DumpMainInfo: return resolver.resolveDumpMainInfoStatically(in);
			case MemoryDumpMainInfo: return resolver.resolveMemoryDumpMainInfoStatically(in);
			case SamplingDumpMainInfo: return resolver.resolveSamplingDumpMainInfoStatically(in);
			case ThreadDumpMainInfo: return resolver.resolveThreadDumpMainInfoStatically(in);
			case VisitSessionInfo: return resolver.resolveVisitSessionInfoStatically(in);
		}
		// Only reached for a kind not handled above, so the body after the tag byte is left unread
		// when this throws.
		throw new UnsupportedOperationException("Unable to deserialize type " + dynamicType);
	}

	@Override
	public void serialize(SessionMetaDataInterface value, DataOutputInterface out, EmitterType emitter) throws IOException {
		// The ordinal is narrowed to a byte, which keeps tags distinct only while the enum has at
		// most 256 constants. The tag is written before the switch, so an unsupported kind fails
		// after one byte is already on the stream.
		out.writeByte((byte) value.getSessionMetaDataDynamicType().ordinal());
		
		switch (value.getSessionMetaDataDynamicType()) {
			// Each cast relies on the reported dynamic type matching the value's concrete class; a
			// mismatch throws ClassCastException instead of writing a wrong body.
			case SessionMetaData: emitter.emitSessionMetaDataStatically(out, (StoredSessionMetaData)value); break;
			case PurePathSessionInfo: emitter.emitSessionInfoStatically(out, (PurePathSessionInfo)value); break;
			case DumpMainInfo: emitter.emitDumpMainInfoStatically(out, (DumpSessionInfo)value); break;
			case MemoryDumpMainInfo: emitter.emitMemoryDumpMainInfoStatically(out, (MemoryDumpSessionInfo)value); break;
			case SamplingDumpMainInfo: emitter.emitSamplingDumpMainInfoStatically(out, (SamplingDumpSessionInfo)value); break;
			case ThreadDumpMainInfo: emitter.emitThreadDumpMainInfoStatically(out, (ThreadDumpSessionInfo)value); break;
			case VisitSessionInfo: emitter.emitVisitSessionInfoStatically(out, (VisitSessionInfo)value); break;
			default: throw new UnsupportedOperationException("Unable to serialize type " + value.getSessionMetaDataDynamicType());
		}
	}

	@Override
	public ClientServerSessionMetaDataInterfaceSerializer31<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerSessionMetaDataInterfaceSerializer31<EmitterType, ResolverType>(version);
	}
}
