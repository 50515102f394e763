/*
 * Writes and reads the session references and filter of a custom session-based request. On read it
 * fills an existing request instead of building a new one. serialize writes a count and each
 * session reference, then the number of filter criteria and, only when that number is positive, a
 * memento of a generic filter config holding them. deserialize reads these back in the same order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultNotInstantiatingSerializer;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Serializer for custom session based request
 * 
 * @param <RequestType> concrete request type
 */
public class ClientServerCustomSessionBasedRequestSerializer30<RequestType extends CustomSessionBasedRequest, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultNotInstantiatingSerializer<RequestType, EmitterType, ResolverType> {

	/**
	 * construct serializer for given contract version
	 */
	public ClientServerCustomSessionBasedRequestSerializer30(Version contractVersion) {
		super(contractVersion);
	}

	@Override
	public DefaultNotInstantiatingSerializer<RequestType, EmitterType, ResolverType> newInstance(Version contractVersion) {
		return new ClientServerCustomSessionBasedRequestSerializer30<RequestType, EmitterType, ResolverType>(contractVersion);
	}

	@Override
	public void deserialize(RequestType obj, DataInputInterface dii, ResolverType cri) throws IOException {
		// The request is cleared before it is refilled, since the caller supplies the instance.
		obj.clear();
		int size = dii.readInt();
		for(int i=0; i<size; i++) {
			obj.addSessionReference(cri.resolveSessionReference(dii));
		}

		size = dii.readInt();
		// A count of zero means no memento follows and setFilter is not called, so a filter with
		// no criteria arrives as no filter at all.
		if(size > 0) {
			GenericFilterConfig fc = new GenericFilterConfig();
			fc.restoreState(cri.resolveMemento(dii));
			obj.setFilter(fc);			
		}
	}

	@Override
	public void serialize(RequestType obj, DataOutputInterface doi, EmitterType cei) throws IOException {
		List<SessionReference> allSessions = obj.getSessionReferences();
		doi.writeInt(allSessions.size());
		for(SessionReference session : allSessions) {
			cei.emitSessionReference(doi, session);
		}
		// size stays 0 when the request has no filter config, so a missing filter and an empty one
		// are written the same way.
		int size = 0;	
		Collection criteria = null;

		FilterConfigInterface config = obj.getFilterConfig(); 
		if(config != null) {
			criteria = config.getAllCriteria();
			size = criteria.size();
		}

		doi.writeInt(size);
		if(size > 0) {
			// The criteria are copied into a new GenericFilterConfig so the memento has the same
			// shape deserialize restores into a GenericFilterConfig.
			GenericFilterConfig fc = new GenericFilterConfig();
			fc.addCriteria(criteria);
			cei.emitMemento(doi, fc.saveState());
		}
	}
}
