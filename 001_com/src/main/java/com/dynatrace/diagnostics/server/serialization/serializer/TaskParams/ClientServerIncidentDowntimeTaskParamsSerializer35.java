/*
 * Encodes incident downtime parameters as fixed fields (rule enabling, duration, global switch,
 * label) followed by a two-level rule map. The map is written as a count of sessions, then, for
 * each session, its reference, a count of its rules and the rule strings. Deserialize adds each
 * session to the object's rule map before its rules, so a session with zero rules is still
 * recorded. The one-argument deserialize creates a fresh object and passes it to the filling
 * overload.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.TaskParams;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.incident.IncidentDowntimeTaskParams;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ClientServerIncidentDowntimeTaskParamsSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<IncidentDowntimeTaskParams, EmitterType, ResolverType> {

	public ClientServerIncidentDowntimeTaskParamsSerializer35(final Version serializationVersion) {
		super(serializationVersion);
	}

	@Override
	public IncidentDowntimeTaskParams deserialize(final DataInputInterface data, final ResolverType resolver)  throws IOException {
		IncidentDowntimeTaskParams obj = new IncidentDowntimeTaskParams();
		deserialize(obj, data, resolver);
		return obj;
	}

	@Override
	public void deserialize(IncidentDowntimeTaskParams obj, final DataInputInterface data, final ResolverType resolver)  throws IOException {
		// These four scalar reads follow exactly the order of the writes in serialize: boolean,
		// long, boolean, string.
		obj.setEnableIncidentRules(data.readBoolean());
		obj.setDuration(data.readLong());
		obj.setGlobal(data.readBoolean());
		obj.setLabel(resolver.resolveString(data));

		// A negative count is not rejected here; the loop simply runs zero times and the map stays
		// as it was.
		int rulesLength = data.readInt();

		for (int i = 0; i < rulesLength; i++) {
			SessionReference sessionReference = resolver.resolveSessionReference(data);
			// Adding the session before its rules keeps sessions that have none; for example, one
			// session with zero rules is written as count 1, the reference, then 0, and reads back
			// as one empty entry.
			obj.getRuleMap().addSession(sessionReference);
			int sessionRulesLength = data.readInt();
			for (int j = 0; j < sessionRulesLength; j++) {
				String rule = resolver.resolveString(data);
				obj.getRuleMap().addRule(sessionReference, rule);
			}
		}
	}
	
	@Override
	public void serialize(IncidentDowntimeTaskParams obj, final DataOutputInterface data, final EmitterType emitter)  throws IOException {
		data.writeBoolean(obj.isEnableIncidentRules());
		data.writeLong(obj.getDuration());
		data.writeBoolean(obj.isGlobal());
		emitter.emitString(data, obj.getLabel());

		// The map's internal entries are iterated directly, so their iteration order becomes the
		// order in the stream, and deserialize rebuilds the map by adding entries in that order.
		Set<Map.Entry<SessionReference, Collection<String>>> ruleSet = obj.getRuleMap().getInternalRuleMap().entrySet();

		data.writeInt(ruleSet.size());
		for (Map.Entry<SessionReference, Collection<String>> entry : ruleSet) {
			emitter.emitSessionReference(data, entry.getKey());
			Collection<String> rules = entry.getValue();
			// The rule count for each session is written before its strings, so the reader knows
			// where this session's rules end and the next session reference begins.
			data.writeInt(rules.size());
			for (String rule : rules) {
				emitter.emitString(data, rule);
			}
		}
	}

	@Override
	public AbstractSerializer<IncidentDowntimeTaskParams, IncidentDowntimeTaskParams, EmitterType, ResolverType, NoContext, NoContext> newInstance(Version serializerVersion) {
		return new ClientServerIncidentDowntimeTaskParamsSerializer35<EmitterType, ResolverType>(serializerVersion);
	}

}
