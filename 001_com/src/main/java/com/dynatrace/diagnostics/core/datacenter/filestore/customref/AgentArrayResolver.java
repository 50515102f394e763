/*
 * Turns a blob reference back into an agent array. The blob is split into 8-byte agent references,
 * and each one is looked up through the resolver. Reference 0 and a missing blob both give null,
 * so callers cannot tell a null array from a reference with no blob.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.customref;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;
import com.dynatrace.diagnostics.global.ServerAgentRecord;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads back the agent arrays an {@link AgentArrayEmitter} wrote.
 */
public class AgentArrayResolver implements ConstantResolverInterface<ServerAgentRecord[], Long> {

	private final PrimitiveResolverInterface resolver;

	private boolean closed;

	public AgentArrayResolver(PrimitiveResolverInterface resolver) {
		this.resolver = resolver;
	}

	@Override
	public ServerAgentRecord[] resolve(Long reference) throws IOException {
		if (reference == null || reference.longValue() == 0L) {
			return null;
		}
		byte[] blob = resolver.resolveBlob(reference);
		if (blob == null) {
			return null;
		}
		ByteBuffer bytes = ByteBuffer.wrap(blob);
		// One agent per 8 bytes, and fewer than 8 trailing bytes are ignored; a 24-byte blob gives
		// three agents.
		ServerAgentRecord[] agents = new ServerAgentRecord[blob.length / 8];
		for (int i = 0; i < agents.length; i++) {
			long ref = bytes.getLong();
			// A 0 in the blob marks a slot that the emitter wrote for a null agent.
			agents[i] = ref == 0L ? null : resolver.resolveAgent(ServerAgentRecord.class, Long.valueOf(ref));
		}
		return agents;
	}

	@Override
	public void close() {
		// Only sets the flag, since resolve does not look at it.
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}
}
