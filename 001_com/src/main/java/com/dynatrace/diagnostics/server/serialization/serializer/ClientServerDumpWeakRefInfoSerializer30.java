/*
 * Extends the dump object-info serializer with weak-reference details. The parent's fields come
 * first, then app domain, allocating class, method and file name, line number, tag id, allocating
 * thread and allocation time. For versions up to the 3.0.0 release, a collection size int sits
 * between the file name and the line number. Both directions test the same version condition at
 * the same point, so the streams line up.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDumpWeakRefInfoSerializer30<EmitterType extends CommonEmitterInterface, ResolverType  extends CommonResolverInterface > 
	extends ClientServerDumpObjectInfoSerializer30<DumpWeakRefInfo, EmitterType, ResolverType> {

	public ClientServerDumpWeakRefInfoSerializer30(Version version) {
		super(version);
    }

	@Override
	public DumpWeakRefInfo deserialize(DataInputInterface dii, ResolverType cri)	throws IOException {
		// Creates the concrete record and fills it through the three-argument deserialize, so the
		// parent's fields are read first.
		DumpWeakRefInfo result=new DumpWeakRefInfo();
		deserialize(result, dii, cri);
		return result;
	}

	@Override
	public void deserialize(DumpWeakRefInfo targetObject, DataInputInterface dii, ResolverType cri) throws IOException {
		super.deserialize(targetObject, dii, cri);
		targetObject.setAppDomain(cri.resolveString(dii));
		targetObject.setAllocClassName(cri.resolveString(dii));
		targetObject.setAllocMethodName(cri.resolveString(dii));
		targetObject.setFileName(cri.resolveString(dii));
		// The check is inclusive: the 3.0.0 release still carries the collection size, and later
		// versions neither read nor set it.
		if (currentVersion.isVersionLessOrEqual(Version.version_3_0_0_release))
		{
			targetObject.setCollectionSize(dii.readInt());
		}
		targetObject.setLineNumber(dii.readInt());
		targetObject.setTagId(dii.readInt());
		targetObject.setAllocThread(cri.resolveString(dii));
		targetObject.setAllocTime(dii.readLong());
	}

	@Override
	public void serialize(DumpWeakRefInfo data, DataOutputInterface doi, 	EmitterType cei) throws IOException {
		// The parent's part must be written first, to match super.deserialize on the read side.
		super.serialize(data, doi, cei);
		cei.emitString(doi, data.getAppDomain());
		cei.emitString(doi, data.getAllocClassName());
		cei.emitString(doi, data.getAllocMethodName());
		cei.emitString(doi, data.getFileName());
		if (currentVersion.isVersionLessOrEqual(Version.version_3_0_0_release))
		{
			doi.writeInt(data.getCollectionSize());
		}
		doi.writeInt(data.getLineNumber());
		doi.writeInt(data.getTagId());
		cei.emitString(doi, data.getAllocThread());
		doi.writeLong(data.getAllocTime());
	}

	@Override
	public DefaultSerializer<DumpWeakRefInfo, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerDumpWeakRefInfoSerializer30<EmitterType, ResolverType>(version);
	}
}
