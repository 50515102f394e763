/*
 * Reads and writes a weak-reference entry of a memory dump. It holds an embedded object info and
 * an app domain string, then the allocation site and moment: class, method, file, line number, tag
 * id, thread and time. The resolver and emitter handle the object info part. The remaining fields
 * are read and written one by one in a single fixed order that both directions share.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDumpWeakRefInfoSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<DumpWeakRefInfo, EmitterType, ResolverType> {

	public ClientServerDumpWeakRefInfoSerializer35(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DumpWeakRefInfo deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		DumpWeakRefInfo dumpWeakRefInfo = new DumpWeakRefInfo();
		deserialize(dumpWeakRefInfo, dii, csri);
			
		return dumpWeakRefInfo;	
	}

	@Override
	public void deserialize(DumpWeakRefInfo dumpWeakRefInfo, DataInputInterface dii, ResolverType csri) throws IOException {
		// Object info
		dumpWeakRefInfo.setValues(csri.resolveDumpObjectInfo(dii));
		// The app domain follows directly after the object info. The resolver must therefore
		// consume exactly what emitDumpObjectInfo wrote for this read to line up.
		dumpWeakRefInfo.setAppDomain(csri.resolveString(dii));

		dumpWeakRefInfo.setAllocClassName(csri.resolveString(dii));
		dumpWeakRefInfo.setAllocMethodName(csri.resolveString(dii));
		dumpWeakRefInfo.setFileName(csri.resolveString(dii));
		// Line number and tag id are two consecutive ints. Their order must match serialize,
		// because swapping them would still read cleanly but would exchange the values.
		dumpWeakRefInfo.setLineNumber(dii.readInt());
		dumpWeakRefInfo.setTagId(dii.readInt());
		dumpWeakRefInfo.setAllocThread(csri.resolveString(dii));
		dumpWeakRefInfo.setAllocTime(dii.readLong());	
	}

	@Override
	public void serialize(DumpWeakRefInfo dumpWeakRefInfo, DataOutputInterface doi, EmitterType csei) throws IOException {
		// Object info
		csei.emitDumpObjectInfo(doi, dumpWeakRefInfo);
		// emitDumpObjectInfo receives the weak-ref record itself. On the read side, the object
		// returned by resolveDumpObjectInfo is handed to setValues on the new record.
		csei.emitString(doi, dumpWeakRefInfo.getAppDomain());

		csei.emitString(doi, dumpWeakRefInfo.getAllocClassName());
		csei.emitString(doi, dumpWeakRefInfo.getAllocMethodName());
		csei.emitString(doi, dumpWeakRefInfo.getFileName());
		doi.writeInt(dumpWeakRefInfo.getLineNumber());
		doi.writeInt(dumpWeakRefInfo.getTagId());
		csei.emitString(doi, dumpWeakRefInfo.getAllocThread());
		doi.writeLong(dumpWeakRefInfo.getAllocTime());
	}

	@Override
	public DefaultSerializer<DumpWeakRefInfo, EmitterType, ResolverType> newInstance(Version usedVersion) {
        return new ClientServerDumpWeakRefInfoSerializer35<EmitterType, ResolverType>(usedVersion);      
	}

}
