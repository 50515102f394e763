/*
 * Writes and reads a PathStructureRecord as two length-prefixed lists. The node infos come first,
 * each handled by the static node-info methods of the emitter or resolver. The path structure
 * infos follow, each handled by their path structure methods. Each list is preceded by its element
 * count as an int, and reading must follow the same two-list order.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;

public class ClientServerPathStructureRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<PathStructureRecord, EmitterType, ResolverType> {

	public ClientServerPathStructureRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public PathStructureRecord deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		PathStructureRecord res = new PathStructureRecord();
		// The count sizes the list up front; a count of 0 gives an empty list and the loop reads
		// nothing.
		int size = dataInput.readInt();
		res.nodes = new ArrayList<NodeInfoInterface>(size);
		for (int i = 0; i < size; i++)
			res.nodes.add(resolver.resolveNodeInfoStatically(dataInput));
		// The node list is fully consumed before the second count is read, so the two loops cannot
		// be swapped.
		size = dataInput.readInt();
		res.pathStructures = new ArrayList<PathStructureInfo>(size);
		for (int i = 0; i < size; i++)
			res.pathStructures.add(resolver.resolvePathStructureInfo(dataInput));
		return res;
	}

	@Override
	public void serialize(PathStructureRecord recrod, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		// Both lists must be non-null, because their sizes are written first; after reset they are
		// null.
		dataOutput.writeInt(recrod.nodes.size());
		for (NodeInfoInterface ni : recrod.nodes)
			emitter.emitNodeInfoStatically(dataOutput, ni);
		dataOutput.writeInt(recrod.pathStructures.size());
		for (PathStructureInfo ni : recrod.pathStructures)
			emitter.emitPathStructureInfo(dataOutput, ni);

	}

	@Override
	public ClientServerPathStructureRecordSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerPathStructureRecordSerializer30<EmitterType, ResolverType>(version);
	}

}
