/*
 * Reads and writes the session header of a dump: session metadata, agent info, the inheritance
 * flag, VM vendor, version string and version byte, then a list of warnings when the current
 * version supports them. The resolver and emitter handle the composite parts and the strings, and
 * the data streams handle the primitives. Both directions test currentVersion against the same
 * threshold. A stream must therefore be read with the version it was written with, or the warning
 * block shifts every later read.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecordWarning;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpMainRecordSerializer31;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerDumpMainInfoSerializer31<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
        extends DefaultSerializer<DumpSessionInfo, EmitterType, ResolverType> {
	
	public ClientServerDumpMainInfoSerializer31(Version currentVersion) {
        super(currentVersion);
	}

	@Override
	public DumpSessionInfo deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		DumpSessionInfo dumpMainRecordInfo = new DumpSessionInfo();
		deserialize(dumpMainRecordInfo, dii, cri);
		return dumpMainRecordInfo;
	}
	
	@Override
	public void deserialize(DumpSessionInfo dumpMainRecordInfo, DataInputInterface dii, ResolverType cri) throws IOException {
		// Fields are read in the exact order serialize writes them. The metadata is filled
		// straight into the passed record rather than returned.
		cri.resolveSessionMetaDataStatically(dii, dumpMainRecordInfo);
		dumpMainRecordInfo.setAgentInfo(cri.resolveAgentInfo(dii));
		dumpMainRecordInfo.setInhertianceInfoAvailable(dii.readBoolean());
		dumpMainRecordInfo.setVmVendor(cri.resolveString(dii));
		dumpMainRecordInfo.setVmVersionString(cri.resolveString(dii));	
		dumpMainRecordInfo.setVMVersion(dii.readByte());
		
		if (currentVersion.isVersionGreaterOrEqual(DumpMainRecordSerializer31.versionWithWarningRecords)) {
			// The count is a single unsigned byte. Zero reads no warnings and leaves the warnings
			// on the record unset.
			int numberOfWarnings = dii.readByte() & 0xFF;
			if (numberOfWarnings > 0) {
				// The list is sized to the count, so it does not need to grow while entries are
				// added.
				List<DumpMainRecordWarning> warnings = new ArrayList<DumpMainRecordWarning>(numberOfWarnings);
				for (int i = 0; i < numberOfWarnings; i++) {
					int code = dii.readInt();
					String msg = cri.resolveString(dii);
					String url = cri.resolveString(dii);
					warnings.add(new DumpMainRecordWarning(code, msg, url));
				}
				dumpMainRecordInfo.setWarnings(warnings);
			}
		}
	}

	@Override
	public void serialize(DumpSessionInfo dumpMainRecordInfo, DataOutputInterface doi, EmitterType cei) throws IOException {
		cei.emitSessionMetaDataStatically(doi, dumpMainRecordInfo);
		cei.emitAgentInfo(doi, dumpMainRecordInfo.getAgentInfo());
		doi.writeBoolean(dumpMainRecordInfo.isInhertianceInfoAvailable());
		cei.emitString(doi, dumpMainRecordInfo.getVmVendor());
		cei.emitString(doi, dumpMainRecordInfo.getVmVersionString());
		doi.writeByte(dumpMainRecordInfo.getVMVersion());
		
		if (currentVersion.isVersionGreaterOrEqual(DumpMainRecordSerializer31.versionWithWarningRecords)) {
			List<DumpMainRecordWarning> warnings = dumpMainRecordInfo.getWarnings();
			// The size is cast to one byte, which the reader masks back to an unsigned count. Each
			// warning then follows as code, message and URL, in the order the reader expects. A
			// zero count is still written, and the reader skips it without touching the record.
			doi.writeByte((byte) warnings.size());
			for (DumpMainRecordWarning warning : warnings) {
				doi.writeInt(warning.getCode());
				cei.emitString(doi, warning.getMsg());
				cei.emitString(doi, warning.getUrl());
			}
		}
	}
	
	@Override
	public ClientServerDumpMainInfoSerializer31<EmitterType, ResolverType> newInstance(Version currentVersion) {
        return new ClientServerDumpMainInfoSerializer31<EmitterType, ResolverType>(currentVersion);
    }

}
