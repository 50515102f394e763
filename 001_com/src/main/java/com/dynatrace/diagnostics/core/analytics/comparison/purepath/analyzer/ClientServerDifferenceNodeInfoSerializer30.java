/*
 * Writes and reads a linked pair of DifferenceNodeInfo objects as two back-to-back records.
 * serialize emits the given node and then its getOther() partner, and deserialize builds two fresh
 * nodes in that same order and links them to each other. Each record is the inherited node-info
 * encoding, then seven bit sets, then a counted list of strings, so serialize_internal and
 * deserialize_internal must keep exactly the same field order.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.analyzer.ClientServerNodeInfoSerializer30;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class ClientServerDifferenceNodeInfoSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerNodeInfoSerializer30<DifferenceNodeInfo, EmitterType, ResolverType>
{
	public ClientServerDifferenceNodeInfoSerializer30(Version currentVersion)
	{
		super(currentVersion);
	}
	
	/**
	 * Field order here is the wire format: the inherited node fields, then the seven difference
	 * bit sets, then the API strings; deserialize_internal reads them back in this same order.
	 */
	private void serialize_internal(DifferenceNodeInfo nodeInfo, DataOutputInterface out, EmitterType emitter) throws IOException
	{
		super.serialize(nodeInfo, out, emitter);
		
		emitter.emitBitSet(out, nodeInfo.getAgentInstanceNameDifference());
		
		emitter.emitBitSet(out, nodeInfo.getAgentNameDifference());
		
		emitter.emitBitSet(out, nodeInfo.getAgentHostDifference());
		
		emitter.emitBitSet(out, nodeInfo.getThreadNameDifference());
		
		emitter.emitBitSet(out, nodeInfo.getArgumentStringDifference());
		
		emitter.emitBitSet(out, nodeInfo.getReturnValueStringDifference());
		
		emitter.emitBitSet(out, nodeInfo.getTagInfoDifference());
		
		Collection<String> apiDifference = nodeInfo.getApiDifference();
		
		// The count goes before the strings so the reader knows how many to read; an empty
		// collection writes only 0.
		out.writeInt(apiDifference.size());
		for(String s : apiDifference)
		{
			emitter.emitString(out, s);
		}
	}
	
	@Override
	public void serialize(DifferenceNodeInfo nodeInfo, DataOutputInterface out, EmitterType emitter) throws IOException
	{
		serialize_internal(nodeInfo, out, emitter);
		// The partner follows directly, so one serialized value always holds two records.
		serialize_internal(nodeInfo.getOther(), out, emitter);
	}
	
	private void deserialize_internal(DifferenceNodeInfo nodeInfo, DataInputInterface in, ResolverType resolver) throws IOException
	{
		super.deserialize(nodeInfo, in, resolver);
		
		nodeInfo.setAgentInstanceNameDifference(resolver.resolveBitSet(in));
		nodeInfo.setAgentNameDifference(resolver.resolveBitSet(in));
		
		nodeInfo.setAgentHostDifference(resolver.resolveBitSet(in));
		
		nodeInfo.setThreadNameDifference(resolver.resolveBitSet(in));
		
		nodeInfo.setArgumentStringDifference(resolver.resolveBitSet(in));
		
		nodeInfo.setReturnValueStringDifference(resolver.resolveBitSet(in));
		
		nodeInfo.setTagInfoDifference(resolver.resolveBitSet(in));
		
		// Reads the count prefix written by serialize_internal; a count of 0 yields an empty list.
		int count = in.readInt();
		ArrayList<String> apiDifference = new ArrayList<String>(count);
		for(int i=0;i<count;i++)
		{
			apiDifference.add(resolver.resolveString(in));
		}
		
		nodeInfo.setApiDifference(apiDifference);
	}
	
	@Override
	public DifferenceNodeInfo deserialize(DataInputInterface in, ResolverType resolver) throws IOException
	{
		// Base is read first and compare second, matching the order in which serialize writes the
		// node and its partner.
		DifferenceNodeInfo base = new DifferenceNodeInfo();
		deserialize_internal(base, in, resolver);
		
		DifferenceNodeInfo compare = new DifferenceNodeInfo();
		deserialize_internal(compare, in, resolver);
		
		// Links the pair both ways so each node reaches the other, as getOther() did when
		// serializing; only base is returned.
		base.setOther(compare);
		compare.setOther(base);
		
		return base;
	}
	
	@Override
	public ClientServerDifferenceNodeInfoSerializer30<EmitterType, ResolverType> newInstance(Version version)
	{
		return new ClientServerDifferenceNodeInfoSerializer30<EmitterType, ResolverType>(version);
	}
	
}
