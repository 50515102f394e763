/*
 * Writes and reads a MemoryDumpRootPath tree as a flat breadth-first sequence of nodes. Each node
 * is a type byte, then its object or class record, then a child count that is -1 when the node has
 * no child list. serialize walks the tree with a FIFO queue. deserialize rebuilds it with a queue
 * of node/remaining-count pairs: each time it takes a parent it reads one child, and it puts the
 * parent back at the front until all its children are read, so reads follow the same order as the
 * writes. The emitter and resolver passed in handle the record bodies.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class ClientServerMemoryDumpRootPathSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<MemoryDumpRootPath, EmitterType, ResolverType> {
	
	static Logger logger = Logger.getLogger(ClientServerMemoryDumpRootPathSerializer30.class.getName());
	
	/**
	 * Tag bytes written before every record so the reader knows which resolver method to call.
	 */
	private static final byte OBJECT_TYPE = 0;
	private static final byte CLASS_TYPE = 1;
	
	public ClientServerMemoryDumpRootPathSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DefaultSerializer<MemoryDumpRootPath, EmitterType, ResolverType> newInstance(Version targetVersion) {
		return new ClientServerMemoryDumpRootPathSerializer30<EmitterType, ResolverType>(targetVersion);
	}

	@Override
	public MemoryDumpRootPath deserialize(DataInputInterface inputStream, ResolverType resolver) throws IOException {
		DumpRecordInfo info = null;
		byte type = inputStream.readByte();
		if (type == OBJECT_TYPE) {
			info = resolver.resolveDumpObjectInfo(inputStream);
		} else if (type == CLASS_TYPE) {
			info = resolver.resolveDumpClassInfo(inputStream);
		} else {
			logger.warning("invalid type while deserializing root-path: " + type);
		}
		// An unknown root tag yields null before the child count is read.
		if (info == null) {
			return null;
		}
		int numChilds = inputStream.readInt();
		MemoryDumpRootPath dumpRootPath = new MemoryDumpRootPath(info);
		RootPathNumChildsPair start = new RootPathNumChildsPair(dumpRootPath, numChilds);
		LinkedList<RootPathNumChildsPair> pairs = new LinkedList<RootPathNumChildsPair>();
		
		//simulate an iterative (breadth-first) traversal through the paths
		pairs.addLast(start);
		while (pairs.size() > 0) {
			RootPathNumChildsPair pair = pairs.removeFirst();
			// A count of 0 gives the node an empty list, unlike -1, which skips both branches and
			// leaves the list null, so serialize's null-versus-empty distinction survives.
			if (pair.childCount == 0 && pair.rootPath.getPaths() == null) {
				//create an empty List
				pair.rootPath.setPaths(new ArrayList<MemoryDumpRootPath>(0));
				continue;
			}
			if (pair.childCount > 0) {
				type = inputStream.readByte();
				info = null;
				if (type == OBJECT_TYPE) {
					info = resolver.resolveDumpObjectInfo(inputStream);
				} else if (type == CLASS_TYPE) {
					info = resolver.resolveDumpClassInfo(inputStream);
				} else {
					logger.warning("invalid type while deserializing root-path: " + type);
				}
				MemoryDumpRootPath child = new MemoryDumpRootPath(info);
				numChilds = inputStream.readInt();
				RootPathNumChildsPair childPair = new RootPathNumChildsPair(child, numChilds);
				pair.rootPath.addPath(child);
				pair.childCount--;
				// Example: root with children A(1 child C) and B(0) arrives as root,2,A,1,B,0,C,0.
				// Root is taken twice in a row (reading A, then B) before A is taken to read C,
				// matching the writer's queue order.
				if (pair.childCount > 0) {
					pairs.addFirst(pair);
				}
				pairs.addLast(childPair);
			}
		}
		return start.rootPath;
	}

	@Override
	public void serialize(MemoryDumpRootPath object, DataOutputInterface outputStream, EmitterType emitter) throws IOException {
		LinkedList<MemoryDumpRootPath> pairs = new LinkedList<MemoryDumpRootPath>();
		
		pairs.addLast(object);
		while (pairs.size() > 0) {
			MemoryDumpRootPath path = pairs.removeFirst();
			//write the record
			DumpRecordInfo info = path.getDumpRecordInfo();
			// Exact class comparison, so subclasses do not match either branch.
			if (info.getClass() == DumpObjectInfo.class) {
				outputStream.writeByte(OBJECT_TYPE);
				emitter.emitDumpObjectInfo(outputStream, (DumpObjectInfo) info);
			} else if (info.getClass() == DumpClassInfo.class) {
				outputStream.writeByte(CLASS_TYPE);
				emitter.emitDumpClassInfo(outputStream, (DumpClassInfo) info);
			}
			
			//write the number of childs or -1 if there is no child list
			List<MemoryDumpRootPath> paths = path.getPaths();
			// -1 marks a missing child list; 0 marks an empty one.
			if (paths == null) {
				outputStream.writeInt(-1);
			} else {
				outputStream.writeInt(paths.size());
				//enqueue the childs
				for (MemoryDumpRootPath child : paths) {
					pairs.addLast(child);
				}
			}
		}
	}

}
