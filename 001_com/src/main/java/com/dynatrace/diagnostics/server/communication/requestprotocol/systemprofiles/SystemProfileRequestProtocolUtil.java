/*
 * Shared wire helpers for the system profile protocols in this package. Optional configs are
 * encoded as a boolean presence flag followed by the config. String sets are encoded as a count
 * followed by the strings, with -1 standing for null. Each read helper consumes exactly what its
 * write counterpart emits, so callers must pair them in the same order on both sides.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public abstract class SystemProfileRequestProtocolUtil {

	/**
	 * The private constructor together with the abstract modifier keeps the class from being
	 * instantiated or subclassed, leaving only the static helpers.
	 */
	private SystemProfileRequestProtocolUtil() {
		super();
	}

	static void writeOptionalApplicationConfig(DataOutputInterface out, ClientServerEmitterInterface emitter, ApplicationConfig config) throws IOException {
		boolean notNull = config != null;
		out.writeBoolean(notNull);
		if (notNull) {
			emitter.emitApplicationConfig(out, config);
		}
	}

	/**
	 * metricGroupFactory is passed to the resolver unchanged; the two wrappers below choose either
	 * null or MetricGroupFactory.instance().
	 */
	static ApplicationConfig readOptionalApplicationConfig(DataInputInterface in, ClientServerResolverInterface resolver, MetricGroupFactory metricGroupFactory)
		throws IOException
	{
		ApplicationConfig profile = null;
		boolean profileNotNull = in.readBoolean();
		if (profileNotNull) profile = resolver.resolveApplicationConfig(in, metricGroupFactory);
		return profile;
	}

	static ApplicationConfig readApplicationConfig(DataInputInterface in, ClientServerResolverInterface resolver) throws IOException {
		return readOptionalApplicationConfig(in, resolver, null);
	}

	static ApplicationConfig readApplicationConfigWithDefaultFactory(DataInputInterface in, ClientServerResolverInterface resolver) throws IOException {
		return readOptionalApplicationConfig(in, resolver, MetricGroupFactory.instance());
	}

	static void writeStringSet(DataOutputInterface out, ClientServerEmitterInterface emitter, Set<String> strSet) throws IOException {
		// Null and empty differ on the wire: null writes -1, while an empty set writes 0.
		if (strSet == null) out.writeInt(-1);
		else {
			out.writeInt(strSet.size());
			for (String str : strSet) emitter.emitString(out, str);
		}
	}

	static Set<String> readStringSet(DataInputInterface in, ClientServerResolverInterface resolver) throws IOException {
		int count = in.readInt();
		if (count == -1) return null;
		// Equal strings collapse into one element, so a count of 3 that carries two equal strings
		// yields a set of size 2. Any negative count other than -1 makes the HashSet constructor
		// throw IllegalArgumentException.
		Set<String> result = new HashSet<String>(count);
		for (int i = 0; i < count; i++) {
			result.add(resolver.resolveString(in));
		}
		return result;
	}
}
