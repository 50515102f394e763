/*
 * Writes an agent group container as a short count, then each reference in iteration order, then
 * the revision UUID, and reads the same layout back. The inherited debug call runs after the
 * revision in both directions. The two-argument deserialize creates a container and fills it,
 * while the three-argument deserialize fills a container the caller passes in.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentGroupContainer;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Iterator;

public class AgentGroupContainerSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultSerializer<AgentGroupContainer, EmitterType, ResolverType> {

	public AgentGroupContainerSerializer30(Version emulatedVersion) {
		super(emulatedVersion);
	}
	
	@Override
	public AgentGroupContainerSerializer30<EmitterType, ResolverType> newInstance(Version emulatedVersion) {
		return new AgentGroupContainerSerializer30<EmitterType, ResolverType>(emulatedVersion);
	}

	@Override
	public void serialize(AgentGroupContainer object, DataOutputInterface out, EmitterType emitter) throws IOException {
		// The count is cast to short, and the reader loops exactly that many times, so it has to
		// match the number of references the iterator yields.
		out.writeShort((short)object.size());
		for(Iterator<AgentGroupReference> it = object.referenceIterator(); it.hasNext();){
			emitter.emitAgentGroupReference(out, it.next());
		}
		emitter.emitUUID(out, object.getRevision());
		debug(out, AgentGroupContainer.class);
	}

	@Override
	public AgentGroupContainer deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		AgentGroupContainer container = new AgentGroupContainer();
		deserialize(container, in, resolver);
		return container;
	}

	@Override
	public void deserialize(AgentGroupContainer object, DataInputInterface in, ResolverType resolver) throws IOException {
		short size = in.readShort();
		for(short i = 0; i < size; i++){
			// References are added without a revision change, and the revision is then set from
			// the stream, so the container ends with the written revision.
			object.addWithoutRevisionChange(resolver.resolveAgentGroupReference(in));
		}
		object.setRevision(resolver.resolveUUID(in));
		debug(in, AgentGroupContainer.class);
	}

}
