package com.dynatrace.diagnostics.core.datacenter.filestore.customref;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.global.ServerAgentRecord;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the agents of a path as a blob of the session: each agent is written once into the
 * session's agent pool, the blob holds their references, 8 bytes each.
 * A null array has the null reference 0.
 */
public class AgentArrayEmitter implements ConstantEmitterInterface<ServerAgentRecord[], Long> {

	private final PrimitiveEmitterInterface emitter;

	private boolean closed;

	public AgentArrayEmitter(PrimitiveEmitterInterface emitter) {
		this.emitter = emitter;
	}

	@Override
	public Long emit(ServerAgentRecord[] agents) throws IOException {
		if (agents == null) {
			return Long.valueOf(0L);
		}
		ByteBuffer bytes = ByteBuffer.allocate(agents.length * 8);
		for (ServerAgentRecord agent : agents) {
			Long ref = agent == null ? null : emitter.emitAgent(agent);
			bytes.putLong(ref == null ? 0L : ref.longValue());
		}
		return emitter.emitBlob(bytes.array());
	}

	/** The blobs are written by the session's blob pool. */
	@Override
	public void flush() {
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}
}
