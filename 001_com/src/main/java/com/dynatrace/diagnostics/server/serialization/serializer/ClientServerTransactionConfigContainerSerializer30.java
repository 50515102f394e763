/*
 * Writes a TransactionConfigContainer as a short entry count, one emitted
 * TransactionConfigReference per entry and the container's revision UUID. Reading takes that
 * layout back, resolving each reference with a MeasureContext. Writing needs no context while
 * reading needs MeasureContext, as the two context accessors report.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Iterator;

public class ClientServerTransactionConfigContainerSerializer30<
		EmitterType  							extends ClientServerEmitterInterface,
		ResolverType 							extends ClientServerResolverInterface
> extends AbstractSerializer<TransactionConfigContainer, TransactionConfigContainer, EmitterType, ResolverType, NoContext, MeasureContext> {

	public ClientServerTransactionConfigContainerSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerTransactionConfigContainerSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerTransactionConfigContainerSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public void serialize(TransactionConfigContainer container, DataOutputInterface doi, EmitterType csei, NoContext context) throws IOException {
		// The count comes from size() while the entries come from referenceIterator. The reader
		// loops on the count, so it stays aligned only if both agree. For example, three
		// references write 3, then the three references, then the UUID.
		doi.writeShort((short)container.size());
		Iterator<TransactionConfigReference> referenceIterator = container.referenceIterator();
		while (referenceIterator.hasNext()) {
			csei.emitTransactionConfigReference(doi, referenceIterator.next(), true);
		}
		csei.emitUUID(doi, container.getRevision());
	}

	@Override
	public TransactionConfigContainer deserialize(DataInputInterface dii, ResolverType csri, MeasureContext mc) throws IOException {
		TransactionConfigContainer container = new TransactionConfigContainer();
		deserialize(container, dii, csri, mc);
		return container;
	}

	/**
	 * Adds the resolved references to the given container without clearing it, then sets its
	 * revision. A count equal to NULL_SHORT reads no references, but the revision UUID is still
	 * read after it.
	 */
	@Override
	public void deserialize(TransactionConfigContainer container, DataInputInterface dii, ResolverType csri, MeasureContext mc) throws IOException {		
		short size = dii.readShort();
		if (size != NULL_SHORT) {
			for (short i = 0 ; i < size; i++) {
				container.add(csri.resolveTransactionConfigReference(dii, mc));
			}
		}
		container.setRevision(csri.resolveUUID(dii));
	}
	
	/**
	 * Serialization runs with NoContext.
	 */
	public Class<NoContext> getWriteContext() {
		return NoContext.class;
	}
	
	/**
	 * Deserialization resolves references with a MeasureContext.
	 */
	public Class<MeasureContext> getReadContext() {
		return MeasureContext.class;
	}
}
