/*
 * Reads and writes a TransformationInfo as the sensor string, the meta method, the source file
 * name and the transformation id. Peers older than 6.2.0 use a different layout: an extra int
 * placeholder follows the sensor, and the id is a 32-bit int instead of a long. Both methods test
 * currentVersion at the same points, so writer and reader stay aligned.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerTransformationInfoSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultLogicalOffsetSerializer<TransformationInfo, EmitterType, ResolverType> {

	public ClientServerTransformationInfoSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public TransformationInfo deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		String sensor = resolver.resolveString(input);
		if(currentVersion.isVersionLess(Version.version_6_2_0_release))
			input.readInt(); // removed.
		MetaMethod metaMethod = resolver.resolveMetaMethod(input);
		// The source file name is stored on the meta method's class, while serialize takes it from
		// metaMethod.getSourceFileName().
		metaMethod.getMetaClass().setSourceFileName(resolver.resolveString(input));
		
		
		long id;
		// Older peers send a 32-bit id, which is widened to long here.
		if(currentVersion.isVersionLess(Version.version_6_2_0_release))
			id = input.readInt();
		else id = input.readLong();
		return new TransformationInfo(id, metaMethod, sensor);
	}

	@Override
	public void serialize(TransformationInfo transformationInfo, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitString(output, transformationInfo.getSensor());
		if(currentVersion.isVersionLess(Version.version_6_2_0_release))
			output.writeInt(-1); // removed
		MetaMethod metaMethod = transformationInfo.getMetaMethod();
		emitter.emitMetaMethod(output, metaMethod);
		emitter.emitString(output, metaMethod.getSourceFileName());
		
		if(currentVersion.isVersionLess(Version.version_6_2_0_release))
			output.writeInt((int)transformationInfo.getTransformationId());
		else output.writeLong(transformationInfo.getTransformationId());
	}

	@Override
	public DefaultSerializer<TransformationInfo, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerTransformationInfoSerializer30<EmitterType, ResolverType>(version);
	}
}
