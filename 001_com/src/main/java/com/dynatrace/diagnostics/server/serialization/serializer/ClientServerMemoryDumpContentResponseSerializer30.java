/*
 * Reads and writes a memory dump content response as its superclass fields followed by a list of
 * class infos. Each element carries a boolean that selects either the extended class info format
 * or the plain one. Deserialize always installs a new list built from the stream, and serialize
 * needs a non-null list.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpContentResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerMemoryDumpContentResponseSerializer30<ResponseType extends MemoryDumpContentResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {

	public ClientServerMemoryDumpContentResponseSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(ResponseType object, DataInputInterface dii, ResolverType csri) throws IOException {
		super.deserialize(object, dii, csri);

		// A count of zero or less produces an empty list, not a null one.
		int length = dii.readInt();
		List<DumpClassInfo> dumpClassInfoList = new ArrayList<DumpClassInfo>();
		boolean extendedParams = false;
		for (int i = 0; i < length; i++) {
			// Each element's own flag chooses the resolver, so plain and extended entries can be
			// mixed freely within one list.
			extendedParams = dii.readBoolean();
			if (extendedParams) {
				dumpClassInfoList.add(csri.resolveExtendedDumpClassInfo(dii));
			} else {
				dumpClassInfoList.add(csri.resolveDumpClassInfo(dii));
			}
		}
		object.setDumpClassInfos(dumpClassInfoList);
	}

	@Override
	public void serialize(ResponseType object, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(object, doi, csei);
		List<DumpClassInfo> dumpClassInfoList = object.getDumpClassInfos();
		int length = dumpClassInfoList.size();
		doi.writeInt(length);
		DumpClassInfo dumpClassInfo = null;
		boolean extendedParams = false;
		for (int i = 0; i < length; i++) {
			dumpClassInfo = dumpClassInfoList.get(i);
			// This is an exact class match, not instanceof. An instance of a subclass of
			// ExtendedDumpClassInfo does not match, so it is emitted through emitDumpClassInfo in
			// the plain format.
			extendedParams = dumpClassInfo.getClass() == ExtendedDumpClassInfo.class;
			doi.writeBoolean(extendedParams);
			if (extendedParams) {
				// The cast is valid because extendedParams is true only when the runtime class is
				// exactly ExtendedDumpClassInfo.
				csei.emitExtendedDumpClassInfo(doi, (ExtendedDumpClassInfo) dumpClassInfo);
			} else {
				csei.emitDumpClassInfo(doi, dumpClassInfo);
			}
		}
	}

}
