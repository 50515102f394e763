/*
 * Writes and reads a PathStructureInfo as seven ints in a fixed order: index, parent, level, node
 * range begin and end, and sub path range begin and end. Nothing but position tells the fields
 * apart, so deserialize must read them in the same order that serialize writes them.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerPathStructureInfoSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<PathStructureInfo, EmitterType, ResolverType> {

	public ClientServerPathStructureInfoSerializer30(Version version) {
		super(version);
	}

	@Override
	public PathStructureInfo deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		// Index and parent are read first because the constructor takes them; the remaining fields
		// are plain assignments afterwards.
		int idx = dataInput.readInt();
		int parent = dataInput.readInt();
		PathStructureInfo info = new PathStructureInfo(idx, parent);
		info.level = dataInput.readInt();
		info.nodeBegin = dataInput.readInt();
		info.nodeEnd = dataInput.readInt();
		info.subPathBegin = dataInput.readInt();
		info.subPathEnd = dataInput.readInt();
		return info;
	}

	@Override
	public void serialize(PathStructureInfo pathStructureInfo, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		// Reordering these writes without reordering the reads in deserialize would put every
		// later value into the wrong field.
		dataOutput.writeInt(pathStructureInfo.idx);
		dataOutput.writeInt(pathStructureInfo.parent);
		dataOutput.writeInt(pathStructureInfo.level);
		dataOutput.writeInt(pathStructureInfo.nodeBegin);
		dataOutput.writeInt(pathStructureInfo.nodeEnd);
		dataOutput.writeInt(pathStructureInfo.subPathBegin);
		dataOutput.writeInt(pathStructureInfo.subPathEnd);
	}

	@Override
	public ClientServerPathStructureInfoSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		// Returns a fresh serializer for the given version with the same emitter and resolver
		// types.
		return new ClientServerPathStructureInfoSerializer30<EmitterType, ResolverType>(version);
	}

}
