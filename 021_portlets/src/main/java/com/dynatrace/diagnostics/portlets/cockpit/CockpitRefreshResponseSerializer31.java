/*
 * Turns a CockpitRefreshResponse into bytes and back. The layout is an int count N, then N session
 * references, then the incident statistic. For example, two references give writeInt(2), then two
 * emitted references, then the statistic. serialize and deserialize must follow this order
 * exactly.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

/**
 * Serializer for the cockpit refresh response: the session references
 * followed by the incident statistic.
 */
public class CockpitRefreshResponseSerializer31<EmitterType extends ClientServerEmitterInterface & ExtendableEmitterInterface,
ResolverType extends ClientServerResolverInterface & ExtendableResolverInterface,
CustomEmitterType extends PortletRequestEmitter,
CustomResolverType extends PortletRequestResolver>
  extends DefaultExtensionPointSerializer<CockpitRefreshResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {

    /**
     * Passes the version to the base serializer.
     */
    public CockpitRefreshResponseSerializer31(Version currentVersion) {
		super(currentVersion);
	}

	/**
	 * Returns a serializer of this class for another version, with the same type arguments.
	 */
	@Override
	public AbstractSerializer<CockpitRefreshResponse, CockpitRefreshResponse, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version newVersion) {
		return new CockpitRefreshResponseSerializer31<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(newVersion);
	}
	
	/**
	 * Fills the given output object instead of creating one, so it relies on the caller passing a
	 * fresh response.
	 */
	@Override
	public void deserialize(CockpitRefreshResponse output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {

		// The count that serialize wrote first. Zero or a negative value skips the loop, leaving
		// the list unchanged.
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			// addSessionReference appends, so entries already in output stay in front of the read
			// ones. The cast is needed because the ResolverType bounds do not include
			// resolveSessionReference, and a resolver without CommonResolverInterface fails here
			// with ClassCastException.
			output.addSessionReference(((CommonResolverInterface) resolver).resolveSessionReference(in));
		}
		
		// Read last, matching serialize. If the resolver returns null, the setter keeps the
		// response's default statistic.
		output.setIncidentStatistic(resolver.resolveIncidentStatistic(in));
	}

	/**
	 * The field order here is the wire format that deserialize depends on.
	 */
	@Override
	public void serialize(CockpitRefreshResponse input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {

		List<SessionReference> sessionReferences = input.getSessionReferences();
		// The size goes first so the reader knows how many references follow.
		out.writeInt(sessionReferences.size());
		for (SessionReference sessionReference : sessionReferences) {
			((CommonEmitterInterface)emitter).emitSessionReference(out, sessionReference);
		}
		
		// Written after all references. The getter never returns null, because the response drops
		// null statistics.
		emitter.emitIncidentStatistic(out, input.getIncidentStatistic());
	}

	public Class<?> getCustomEmitterClass() {
		return PortletRequestCachedSerializers.class;
	}

	public Class<?> getCustomResolverClass() {
		return PortletRequestCachedSerializers.class;
	}
	
}
