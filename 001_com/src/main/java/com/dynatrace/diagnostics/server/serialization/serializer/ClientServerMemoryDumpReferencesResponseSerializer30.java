/*
 * Serializer for a memory dump references response. After the base response fields it writes the
 * reference node UUID, the for-objects flag, an int count, and then each record as an int type tag
 * followed by that record's payload. The tag is chosen by exact runtime class, and the reader
 * dispatches on the same tag to pick the resolver method. The int tag values here differ from the
 * byte tags used by the size request record serializer, so the two cannot be mixed.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpReferencesResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerMemoryDumpReferencesResponseSerializer30<ResponseType extends MemoryDumpReferencesResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
	extends ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType>
{
	/**
	 * Tags 0 to 3 must stay identical between serialize and deserialize. Here object is 1 and
	 * class is 2.
	 */
	private static final int TYPE_UNKNOWN = 0;
	private static final int TYPE_OBJECT = 1;
	private static final int TYPE_CLASS = 2;
	private static final int TYPE_EXTENDED_CLASS = 3;

	public ClientServerMemoryDumpReferencesResponseSerializer30(Version currentVersion) {
		super(currentVersion);
	}
	
	@Override
	public ClientServerMemoryDumpReferencesResponseSerializer30<ResponseType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpReferencesResponseSerializer30<ResponseType, EmitterType, ResolverType>(version);
	}
	
	@Override
	public void deserialize(ResponseType output, DataInputInterface in, ResolverType resolver) throws IOException {
		super.deserialize(output, in, resolver);
		output.setReferenceNodeId(resolver.resolveUUID(in));
		boolean isForObjects = in.readBoolean();
		output.setForObjects(isForObjects);
		int size = in.readInt();
		// A fresh list always replaces the output's records, even when size is 0 or negative.
		List<DumpRecordInfo> dumpRecordInfos = new ArrayList<DumpRecordInfo>();
		for (int i = 0; i < size; ++i) {
			// Tags other than 1, 2 or 3, including TYPE_UNKNOWN, add no record and read no
			// payload, so the list can end up shorter than size.
			int type = in.readInt();
			if (type == TYPE_OBJECT) {
				dumpRecordInfos.add(resolver.resolveDumpObjectInfo(in));
			} else if (type == TYPE_CLASS) {
				dumpRecordInfos.add(resolver.resolveDumpClassInfo(in));
			} else if (type == TYPE_EXTENDED_CLASS) {
				dumpRecordInfos.add(resolver.resolveExtendedDumpClassInfo(in));
			}
		}
		output.setDumpRecordInfos(dumpRecordInfos);
	}

	@Override
	public void serialize(ResponseType input, DataOutputInterface out, EmitterType emitter) throws IOException {
		super.serialize(input, out, emitter);
		emitter.emitUUID(out, input.getReferenceNodeId());
		boolean isForObjects = input.isForObjects();
		out.writeBoolean(isForObjects);
		// The record list must be non-null, because its size is written without a check.
		List<DumpRecordInfo> dumpRecordInfos = input.getDumpRecordInfos();
		out.writeInt(dumpRecordInfos.size());
		for (DumpRecordInfo dumpRecordInfo : dumpRecordInfos) {
			// The test uses exact class equality rather than instanceof, so a subclass never
			// matches a parent's branch and the order of these checks does not matter. Any other
			// class falls through to the unknown tag.
			if (dumpRecordInfo.getClass() == DumpObjectInfo.class) {
				out.writeInt(TYPE_OBJECT);
				emitter.emitDumpObjectInfo(out, (DumpObjectInfo) dumpRecordInfo);
			} else if (dumpRecordInfo.getClass() == DumpClassInfo.class) {
				out.writeInt(TYPE_CLASS);
				emitter.emitDumpClassInfo(out, (DumpClassInfo)dumpRecordInfo);
			} else if (dumpRecordInfo.getClass() == ExtendedDumpClassInfo.class) {
				out.writeInt(TYPE_EXTENDED_CLASS);
				emitter.emitExtendedDumpClassInfo(out, (ExtendedDumpClassInfo)dumpRecordInfo);
			} else {
				// unknown types are written as a bare marker without payload
				out.writeInt(TYPE_UNKNOWN);
			}
		}
	}
}
