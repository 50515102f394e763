/*
 * Turns an UpdateResult into a flat binary record and back, and nests the sub-results as further
 * records of the same kind. serialize and deserialize must keep one field order, or every later
 * field is read as the wrong type. The sub-result count is written before the sub-results so that
 * the reader knows where one record ends. newInstance makes a serializer with the same layout for
 * another version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.core.fixpack.GenericUpdateResult;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializes {@link UpdateResult}: target id, success and restart flags, the raw error message and
 * the sub-results, each in the same layout. It is read back as a {@link GenericUpdateResult}.
 */
public class ClientServerUpdateResultSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<UpdateResult, EmitterType, ResolverType> {

	public ClientServerUpdateResultSerializer30(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<UpdateResult, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerUpdateResultSerializer30<>(version);
	}

	@Override
	public void serialize(UpdateResult result, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitString(out, result.getTargetId());
		out.writeBoolean(result.isSuccess());
		out.writeBoolean(result.isRestartRequired());
		emitter.emitString(out, result.getRawErrorMessage());
		// The count goes ahead of the children, so the reader can presize its list and stop after
		// them. A result with no sub-results writes 0 and nothing more.
		out.writeInt(result.getSubResults().size());
		for (UpdateResult subResult : result.getSubResults()) {
			// Each sub-result recurses through this method, so a tree is written depth-first. A
			// root with two leaf children writes the root fields, 2, then each child's fields
			// followed by its own 0.
			serialize(subResult, out, emitter);
		}
	}

	@Override
	public UpdateResult deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		String targetId = resolver.resolveString(in);
		boolean success = in.readBoolean();
		boolean restartRequired = in.readBoolean();
		String rawErrorMessage = resolver.resolveString(in);
		int count = in.readInt();
		List<UpdateResult> subResults = new ArrayList<UpdateResult>(count);
		// The loop reads exactly count nested records. A count that differs from the writer's
		// shifts every field after it, including the parent's siblings.
		for (int i = 0; i < count; i++) {
			subResults.add(deserialize(in, resolver));
		}
		return new GenericUpdateResult(targetId, success, subResults, restartRequired, rawErrorMessage);
	}
}
