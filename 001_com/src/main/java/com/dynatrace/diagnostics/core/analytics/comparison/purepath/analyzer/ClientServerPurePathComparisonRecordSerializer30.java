/*
 * Encodes a PurePathComparisonRecord as count-prefixed sections in a fixed order: base nodes, base
 * path structures, compare nodes, compare path structures, structural matches, structural
 * differences and the path match ints. Difference nodes are written in full only on the base side.
 * On the compare side they are written as an index into the order in which the base-side
 * difference nodes appeared, and deserialize rebuilds that index list while reading the base
 * nodes. Both methods must keep the sections and the per-node boolean flags in the same order.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ClientServerPurePathComparisonRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<PurePathComparisonRecord, EmitterType, ResolverType>
{
	
	public ClientServerPurePathComparisonRecordSerializer30(Version currentVersion)
	{
		super(currentVersion);
	}
	
	@Override
	public void serialize(PurePathComparisonRecord comparisonRecord, DataOutputInterface out, EmitterType emitter) throws IOException
	{
		// Maps the partner of each base difference node to its position among the base difference
		// nodes, so a compare-side partner can be written as that position.
		HashMap<DifferenceNodeInfo, Integer> cache = new HashMap<>(comparisonRecord.baseNodes.size());
		
		int id;
		out.writeInt(comparisonRecord.baseNodes.size());
		id = 0;
		for(NodeInfo node : comparisonRecord.baseNodes)
		{
			// Exact class check: only objects whose class is DifferenceNodeInfo itself take this
			// branch, and subclasses are written as plain nodes.
			if(node.getClass() == DifferenceNodeInfo.class)
			{
				out.writeBoolean(true);
				DifferenceNodeInfo dn = (DifferenceNodeInfo)node;
				emitter.emitDifferenceNodeInfoStatically(out, dn);
				// Example: base nodes [plain, D1, plain, D2] give D1.getOther() id 0 and
				// D2.getOther() id 1; plain nodes do not advance id.
				cache.put(dn.getOther(), id);
				id++;
			}
			else
			{
				out.writeBoolean(false);
				emitter.emitNodeInfoStatically(out, node);
			}
		}
		
		out.writeInt(comparisonRecord.basePathStructures.size());
		for(PathStructureInfo struct : comparisonRecord.basePathStructures)
		{
			emitter.emitPathStructureInfo(out, struct);
		}
		
		
		out.writeInt(comparisonRecord.compareNodes.size());
		for(NodeInfo node : comparisonRecord.compareNodes)
		{
			if(node.getClass() == DifferenceNodeInfo.class)
			{
				out.writeBoolean(true);
				
				// Every DifferenceNodeInfo in compareNodes must be a partner recorded from
				// baseNodes; a missing key yields null, and unboxing it to int throws
				// NullPointerException.
				id = cache.get(node);
				out.writeInt(id);
			}
			else
			{
				out.writeBoolean(false);
				emitter.emitNodeInfoStatically(out, node);
			}
		}
		
		out.writeInt(comparisonRecord.comparePathStructures.size());
		for(PathStructureInfo struct : comparisonRecord.comparePathStructures)
		{
			emitter.emitPathStructureInfo(out, struct);
		}
		
		out.writeInt(comparisonRecord.matches.size());
		for(ExecPathDifferenceConverter.StructuralMatch match : comparisonRecord.matches)
		{
			// Only the long data value of each match is stored; deserialize rebuilds the match
			// from it.
			out.writeLong(match.data);
		}
		
		out.writeInt(comparisonRecord.differences.size());
		for(ExecPathDifferenceConverter.StructuralDifference difference : comparisonRecord.differences)
		{
			out.writeLong(difference.data);
		}
		
		out.writeInt(comparisonRecord.pathMatches.length);
		for(int i=0;i<comparisonRecord.pathMatches.length;i++)
		{
			out.writeInt(comparisonRecord.pathMatches[i]);
		}
	}
	
	@Override
	public PurePathComparisonRecord deserialize(DataInputInterface in, ResolverType resolver) throws IOException
	{
		int count;
		
		PurePathComparisonRecord comparisonRecord = new PurePathComparisonRecord();
		
		count = in.readInt();
		// Holds the partners of base difference nodes in reading order, so index i here equals the
		// id the serializer gave that partner.
		ArrayList<DifferenceNodeInfo> dnodes = new ArrayList<>(count);
		comparisonRecord.baseNodes = new ArrayList<NodeInfo>(count);
		NodeInfo info;
		DifferenceNodeInfo dinfo;
		for(int i=0;i<count;i++)
		{
			if(in.readBoolean())
			{
				dinfo = resolver.resolveDifferenceNodeInfoStatically(in);
				// Stores the partner, not the node itself, because compare-side ids point at
				// partners.
				dnodes.add(dinfo.getOther());
				comparisonRecord.baseNodes.add(dinfo);
			}
			else
			{
				info = resolver.resolveNodeInfoStatically(in);
				comparisonRecord.baseNodes.add(info);
			}
		}
		
		count = in.readInt();
		comparisonRecord.basePathStructures = new ArrayList<PathStructureInfo>(count);
		PathStructureInfo struct;
		for(int i=0;i<count;i++)
		{
			struct = resolver.resolvePathStructureInfo(in);
			comparisonRecord.basePathStructures.add(struct);
		}
		
		count = in.readInt();
		comparisonRecord.compareNodes = new ArrayList<NodeInfo>(count);
		for(int i=0;i<count;i++)
		{
			if(in.readBoolean())
			{
				int id = in.readInt();
				// For the earlier example, id 1 returns D2's partner; an id outside the list
				// throws IndexOutOfBoundsException.
				dinfo = dnodes.get(id);
				comparisonRecord.compareNodes.add(dinfo);
			}
			else
			{
				info = resolver.resolveNodeInfoStatically(in);
				comparisonRecord.compareNodes.add(info);
			}
		}
		
		count = in.readInt();
		comparisonRecord.comparePathStructures = new ArrayList<PathStructureInfo>(count);
		for(int i=0;i<count;i++)
		{
			struct = resolver.resolvePathStructureInfo(in);
			comparisonRecord.comparePathStructures.add(struct);
		}
		
		count = in.readInt();
		comparisonRecord.matches = new ArrayList<ExecPathDifferenceConverter.StructuralMatch>(count);
		for(int i=0;i<count;i++)
		{
			comparisonRecord.matches.add(new ExecPathDifferenceConverter.StructuralMatch(in.readLong()));
		}
		
		count = in.readInt();
		comparisonRecord.differences = new ArrayList<ExecPathDifferenceConverter.StructuralDifference>(count);
		for(int i=0;i<count;i++)
		{
			comparisonRecord.differences.add(new ExecPathDifferenceConverter.StructuralDifference(in.readLong()));
		}
		
		count = in.readInt();
		comparisonRecord.pathMatches = new int[count];
		for(int i=0;i<count;i++)
		{
			comparisonRecord.pathMatches[i] = in.readInt();
		}
		
		return comparisonRecord;
	}
	
	@Override
	public ClientServerPurePathComparisonRecordSerializer30<EmitterType, ResolverType> newInstance(Version version)
	{
		return new ClientServerPurePathComparisonRecordSerializer30<EmitterType, ResolverType>(version);
	}
	
}
