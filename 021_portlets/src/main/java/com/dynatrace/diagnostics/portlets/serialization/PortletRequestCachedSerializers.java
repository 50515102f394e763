/*
 * Serializes and deserializes CollectorAgentsInfo for portlet requests through a serializer
 * fetched from rootFactory for the current version. The serializer is fetched lazily by whichever
 * of emit or resolve runs first and is then cached in one field that both share.
 */
package com.dynatrace.diagnostics.portlets.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractExtendedCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.server.shared.CollectorAgentsInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class PortletRequestCachedSerializers<RootEmitterType extends EmitterInterface, RootResolverType extends ResolverInterface> extends AbstractExtendedCachedSerializers<RootEmitterType, RootResolverType, PortletRequestEmitter, PortletRequestResolver> implements PortletRequestEmitter, PortletRequestResolver {

	/**
	 * Null until the first emit or resolve call, then reused by both; the null check and
	 * assignment are not synchronized.
	 */
	DefaultSerializerInterface<CollectorAgentsInfo, RootEmitterType, RootResolverType> collectorAgentsInfoSerializer;

	@Override
	public void emitCollectorAgentsInfo(DataOutputInterface dataOutput, CollectorAgentsInfo collectorAgentsInfo) throws IOException {
	   if (collectorAgentsInfoSerializer == null) {
	      collectorAgentsInfoSerializer = rootFactory.getDefaultSerializer(CollectorAgentsInfo.class, currentVersion);
	   }		
	   // Nested objects are written through rootEmitter, and resolve reads them back through
	   // rootResolver.
	   collectorAgentsInfoSerializer.serialize(collectorAgentsInfo, dataOutput, rootEmitter);
	}
	
	@Override
	public CollectorAgentsInfo resolveCollectorAgentsInfo(DataInputInterface dataInput) throws IOException {
		if (collectorAgentsInfoSerializer == null) {
			collectorAgentsInfoSerializer = rootFactory.getDefaultSerializer(CollectorAgentsInfo.class, currentVersion);
		}
		return collectorAgentsInfoSerializer.deserialize(dataInput, rootResolver);
	}
	
}
