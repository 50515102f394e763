/*
 * Converts dump session metadata to and from the wire form, and serves as the base for more
 * specific dump-info serializers. serialize packs the dump type and VM version into one int, maps
 * the state to 0 or 1, and appends string fields. deserialize reads them back in the same order
 * and rebuilds the record through init and setters. Several trailing strings are present only when
 * the inherited currentVersion reaches a given version, so writer and reader must use the same
 * version to stay aligned.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;

public class ClientServerDumpMainInfoSerializer30 <RecordType extends DumpSessionInfo, EmitterType extends CommonEmitterInterface, ResolverType  extends CommonResolverInterface> extends 
	DefaultSerializer<RecordType, EmitterType, ResolverType>
{
	/**
	 * The version from which the server id string is part of the format; older versions neither
	 * write nor read it.
	 */
	private static final Version serverIdSinceVersion = new Version(3,5, 0, 2220);

	//******************************************************************************************************************
	public ClientServerDumpMainInfoSerializer30(Version version) {
		super(version);
    }
	
	//******************************************************************************************************************
	@Override
	public RecordType deserialize(DataInputInterface dii, ResolverType cri)	throws IOException {
		// Builds a plain DumpSessionInfo and casts it to RecordType. Subclasses that need another
		// record type override this method, as the memory dump serializer does.
		DumpSessionInfo result= new DumpSessionInfo();
		deserialize((RecordType)result, dii, cri);
		return (RecordType)result;
	}
	
	//******************************************************************************************************************
	@Override
	public void deserialize(RecordType targetObject, DataInputInterface dii, ResolverType cri) throws IOException {
		// Reads the dump id and discards it. The read is still needed to move past the string that
		// serialize writes first.
		cri.resolveString(dii);
		AgentInfo ai=cri.resolveAgentInfo(dii);
		long beginTimestamp=dii.readLong();
		// The low four bits hold the type code and the bits from four up hold the VM version.
		// Example: memdump_extended (2) with VM version 6 is written as 2 + (6 << 4) = 98, and
		// reading gives 98 & 0x0f = 2 and 98 >> 4 = 6.
		short typeAndVmVersion= (short)dii.readInt();
		int stateCode=dii.readInt();
		boolean inheritanceInfoAvailable=dii.readBoolean();
		String systemProfileId = cri.resolveString(dii);
		String directoryPath= cri.resolveString(dii);
		String serverId=null;
		if (currentVersion.isVersionGreaterOrEqual(serverIdSinceVersion)){
			serverId=cri.resolveString(dii);
		}
		
		targetObject.init(toStoredSessionType((byte)(typeAndVmVersion & 0x000f)), (byte)(typeAndVmVersion >> 4), new File(directoryPath), serverId, systemProfileId);
		
		targetObject.setBeginTimestamp(beginTimestamp);
		// State codes other than 0 and 1 leave the state untouched.
		switch (stateCode){
			case 0:
				targetObject.setState(SessionMetaDataInterface.State.corrupt);
				break;
			case 1:
				targetObject.setState(SessionMetaDataInterface.State.finished);
				break;
		}
		targetObject.setInhertianceInfoAvailable(inheritanceInfoAvailable);
		targetObject.setAgentInfo(ai);

        // vm vendor
        if (currentVersion.isVersionGreaterOrEqual(Version.version_3_0_2_release)) {
            String  vmVendor            = cri.resolveString(dii);
            targetObject.setVmVendor(vmVendor);
        }

        //vm version string
        if( currentVersion.isVersionGreaterOrEqual(Version.version_3_1_0_release)) {
            String vmVersionString = cri.resolveString(dii);
            targetObject.setVmVersionString(vmVersionString);
        }
	}
	
	//******************************************************************************************************************
	@Override
	public void serialize(RecordType data, DataOutputInterface doi,	EmitterType cei) throws IOException {
		cei.emitString(doi, data.getDumpId());
		
		cei.emitAgentInfo(doi, data.getAgentInfo());
		
		doi.writeLong(data.getBeginTimestamp());
		
		int typeAndVmVersion=0;
		
		// Codes start at 1 for memdump_simple. Any type not listed throws IllegalArgumentException
		// after the dump id, agent info and timestamp have already been written.
		switch (data.getType())
		{
			case memdump_simple:
				typeAndVmVersion=1;
				break;
			case memdump_extended:
				typeAndVmVersion=2;
				break;
			case memdump_selective:
				typeAndVmVersion=3;
				break;
			case threaddump:
				typeAndVmVersion=4;
				break;
			case sampling:
				typeAndVmVersion=5;
				break;
				default:
					throw new IllegalArgumentException("Unsupported dump type "+ data.getType());
		}
		// The VM version is shifted above the four type bits; see the example in deserialize.
		typeAndVmVersion +=(data.getVMVersion() << 4);	
		doi.writeInt(typeAndVmVersion);
		
		int stateCode=0;
		// Every state other than corrupt becomes 1, so the reader sees it as finished.
		switch (data.getState()){
			case corrupt:
				stateCode=0;
				break;
			default:
				stateCode=1;
		}
		doi.writeInt(stateCode);
		
		doi.writeBoolean(data.isInhertianceInfoAvailable());
		cei.emitString(doi, data.getSystemProfileId());
		
		// The absolute path is stored, and the reader wraps it back into a File.
		cei.emitString(doi, data.getDirectory().getAbsolutePath());
		
		if (currentVersion.isVersionGreaterOrEqual(serverIdSinceVersion)){
			cei.emitString(doi, data.getServerId());
		}

        // vm vendor
        if (currentVersion.isVersionGreaterOrEqual(Version.version_3_0_2_release)) {
            cei.emitString(doi, data.getVmVendor());
        }

        //vm version
        if( currentVersion.isVersionGreaterOrEqual(Version.version_3_1_0_release)) {
            cei.emitString(doi, data.getVmVersionString());
        }
	}
	
	//******************************************************************************************************************
	private static SessionMetaDataInterface.StoredSessionType toStoredSessionType(byte ordinal) {
		switch (ordinal){
			case 0:
				return SessionMetaDataInterface.StoredSessionType.threaddump;
			case 1:
				return SessionMetaDataInterface.StoredSessionType.memdump_simple;
			case 2:
				return SessionMetaDataInterface.StoredSessionType.memdump_extended;
			case 3:
				return SessionMetaDataInterface.StoredSessionType.memdump_selective;
			case 4:	// the code serialize writes for thread dumps
				return SessionMetaDataInterface.StoredSessionType.threaddump;
			case 5:
				return SessionMetaDataInterface.StoredSessionType.sampling;
			default:
				throw new IllegalArgumentException("Unknown artifact type "+ordinal);
		}
	}
	
	//******************************************************************************************************************
	@Override
	public DefaultSerializer<RecordType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerDumpMainInfoSerializer30<RecordType, EmitterType, ResolverType>(version);
	}
	//******************************************************************************************************************
}
