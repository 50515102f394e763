/*
 * Writes and reads an incident rule config container as a 16-bit reference count, then each rule
 * config reference in iteration order, then the revision UUID. serialize and the object-filling
 * deserialize must keep this exact field order, since nothing in the stream marks where one field
 * ends. The result-returning deserialize creates an empty container and fills it through the
 * overload, so both read paths share one layout. Writing needs no context, while reading passes a
 * MeasureContext on to each reference resolution.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.IncidentRuleConfigContainer;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Iterator;

public class ClientServerIncidentRuleConfigContainer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends
		AbstractSerializer<IncidentRuleConfigContainer, IncidentRuleConfigContainer, EmitterType, ResolverType, NoContext, MeasureContext> {

	public ClientServerIncidentRuleConfigContainer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public ClientServerIncidentRuleConfigContainer30<EmitterType, ResolverType> newInstance(
			Version currentVersion) {
		return new ClientServerIncidentRuleConfigContainer30<EmitterType, ResolverType>(
				currentVersion);
	}

	@Override
	public void serialize(IncidentRuleConfigContainer object, DataOutputInterface doi,
			EmitterType csei, NoContext context) throws IOException {

		// The size is narrowed to a short to match the readShort in deserialize.
		doi.writeShort((short) object.size());
		for (Iterator<RuleConfigReference> it = object.referenceIterator(); it.hasNext();) {
			csei.emitRuleConfigReference(doi, it.next(), true);
		}
		csei.emitUUID(doi, object.getRevision());

	}

	@Override
	public IncidentRuleConfigContainer deserialize(DataInputInterface dii, ResolverType csri,
			MeasureContext context) throws IOException {
		IncidentRuleConfigContainer object = new IncidentRuleConfigContainer();
		deserialize(object, dii, csri, context);
		return object;
	}

	@Override
	public void deserialize(IncidentRuleConfigContainer object, DataInputInterface dii,
			ResolverType csri, MeasureContext context) throws IOException {
		short length = dii.readShort();
		// A count equal to NULL_SHORT reads no references, but the revision UUID after it is still
		// read.
		if (length != NULL_SHORT) {
			for (short i = 0; i < length; i++) {
				object.add(csri.resolveRuleConfigReference(dii, context));
			}
		}
		// The revision is read last in both cases, mirroring its position after the references in
		// serialize.
		object.setRevision(csri.resolveUUID(dii));
	}

	/**
	 * NoContext for writing and MeasureContext for reading match the context parameters of
	 * serialize and deserialize.
	 */
	public Class<NoContext> getWriteContext() {
		return NoContext.class;
	}

	public Class<MeasureContext> getReadContext() {
		return MeasureContext.class;
	}

}
