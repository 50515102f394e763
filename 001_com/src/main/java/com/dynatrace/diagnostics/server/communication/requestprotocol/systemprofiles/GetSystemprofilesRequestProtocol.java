/*
 * Serializes the exchange that fetches system profiles for a list of session references. The
 * request side writes a count-prefixed list of references followed by a boolean. The response side
 * writes a count-prefixed list of optional profile configs, each possibly followed by a set of BT
 * names. Both list encodings use -1 as the count for a null list, so a null profile list comes
 * back from readResponse as a null response rather than an empty one. Reading the response also
 * rebuilds each profile's BT overflow state on the client from the name set that follows it.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class GetSystemprofilesRequestProtocol implements ClientServerRequestProtocol<Tuple<List<SessionReference>, Boolean>, GetSystemProfilesResponse> {

	@Override
	public void writeRequest(Tuple<List<SessionReference>, Boolean> request, DataOutputInterface out,
		ClientServerEmitterInterface emitter, ProgressInfoInterface pi) throws IOException
	{
		// Only the list half of the tuple is encoded here; a null list becomes the -1 count, and
		// an empty list becomes count 0 with no elements.
		Collection<SessionReference> refs = request.getValue1();
		if (refs == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(refs.size());
			for (SessionReference ref : refs) emitter.emitSessionReference(out, ref);
		}
		out.writeBoolean(true);
	}

	@Override
	public Tuple<List<SessionReference>, Boolean> readRequest(DataInputInterface in, ClientServerResolverInterface resolver,
		ProgressInfoInterface pi, ClientServerRequestHandlerContext context) throws IOException
	{
		// Java evaluates arguments left to right, so the references are resolved before the
		// boolean is read, matching the order in which writeRequest emits them.
		return Tuple.New(resolver.resolveSessionReferences(in), in.readBoolean());
	}

	@Override
	public void writeResponse(GetSystemProfilesResponse response, DataOutputInterface out, ClientServerEmitterInterface emitter,
		ClientServerRequestHandlerContext context) throws IOException
	{
		List<ApplicationConfig> profiles = response.profiles;
		if (profiles == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(profiles.size());
			for (ApplicationConfig profile : profiles) {
				SystemProfileRequestProtocolUtil.writeOptionalApplicationConfig(out, emitter, profile);
				// When it is written, each profile's BT name set follows directly after that
				// profile's optional config, and it is looked up in profilesAndBTNames by the
				// profile itself.
				if (response.writeOverflownBtNames) {
					SystemProfileRequestProtocolUtil.writeStringSet(out, emitter, response.profilesAndBTNames.get(profile));
				}
			}
		}
	}

	@Override
	public GetSystemProfilesResponse readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi)
		throws IOException
	{
		int count = in.readInt();
		// -1 mirrors the null list marker written by writeResponse; a count of 2, for example,
		// reads two config-and-name-set pairs.
		if (count == -1) return null;
		List<ApplicationConfig> profiles = new ArrayList<ApplicationConfig>(count);
		for (int i = 0; i < count; i++) {
			ApplicationConfig cfg = SystemProfileRequestProtocolUtil.readApplicationConfig(in, resolver);
			Set<String> btNames = SystemProfileRequestProtocolUtil.readStringSet(in, resolver);
			// A profile slot may be null, because a null profile is written as a false presence
			// flag; null entries are still added so list positions match the sender's.
			if (cfg != null) {
				// Overflow state is cleared first and then synced from the received name set,
				// which is null when the sender wrote -1 for it.
				cfg.clientSideClearBtOverflowStates();
				cfg.clientSideSyncBtOverflowStates(btNames);
			}
			profiles.add(cfg);
		}

		return new GetSystemProfilesResponse(profiles);
	}

	@Override
	public int getRequestCode() {
		return 23;
	}
}
