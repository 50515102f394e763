/*
 * Writes an agent mapping container as a short count followed by each mapping reference, and reads
 * it back by resolving that many references. Unlike the agent group container layout, no revision
 * and no debug call follow the references. The two-argument deserialize creates a new container
 * and passes it to the three-argument deserialize, which fills a given container.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentMappingContainer;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Iterator;

public class AgentMappingContainerSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultSerializer<AgentMappingContainer, EmitterType, ResolverType> {

	public AgentMappingContainerSerializer30(Version emulatedVersion) {
		super(emulatedVersion);
	}
	
	@Override
	public AgentMappingContainerSerializer30<EmitterType, ResolverType> newInstance(Version emulatedVersion) {
		return new AgentMappingContainerSerializer30<EmitterType, ResolverType>(emulatedVersion);
	}

	@Override
	public void serialize(AgentMappingContainer object, DataOutputInterface out, EmitterType emitter) throws IOException {
		// The count is written as a short and drives the reader's loop, so it has to equal the
		// number of references the iterator then emits.
		out.writeShort((short)object.size());
		for(Iterator<AgentMappingReference> it = object.referenceIterator(); it.hasNext();){
			emitter.emitAgentMappingReference(out, it.next());
		}
	}

	@Override
	public AgentMappingContainer deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		AgentMappingContainer container = new AgentMappingContainer();
		deserialize(container, in, resolver);
		return container;
	}

	@Override
	public void deserialize(AgentMappingContainer object, DataInputInterface in, ResolverType resolver) throws IOException {
		short size = in.readShort();
		for(short i = 0; i < size; i++){
			// Each reference is added through addWithoutRevisionChange, and no revision is read
			// from the stream for this container.
			object.addWithoutRevisionChange(resolver.resolveAgentMappingReference(in));
		}
	}

}
