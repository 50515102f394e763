/*
 * Stores the labels of an existing labeled object as a 2-byte count followed by that many strings.
 * The object is supplied by the caller rather than created here.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultNotInstantiatingSerializer;
import com.dynatrace.diagnostics.sdk.core.AbstractLabeledObject;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public class DumpLabeledObjectSerializer31<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultNotInstantiatingSerializer<AbstractLabeledObject, EmitterType, ResolverType> {

	public DumpLabeledObjectSerializer31(Version version) {
		super(version);
	}

	@Override
	public void deserialize(AbstractLabeledObject object, DataInputInterface dii, ResolverType cri) throws IOException {
		// Existing labels are removed first, so reading into an object that already has labels
		// replaces them instead of adding to them.
		object.clearLabels();
		
		short labelCount=dii.readShort();
		for(short i=0;i<labelCount;i++)
			object.addLabel(cri.resolveStringDirect(dii));
	}

	@Override
	public void serialize(AbstractLabeledObject object, DataOutputInterface doi, EmitterType cei) throws IOException {
		Collection<String> labels=object.getLabels();
		// The count is written as a short. Three labels, for example, give the value 3 followed by
		// three label strings.
		short labelCount=(short)labels.size();
		doi.writeShort(labelCount);
		
		Iterator<String> iter=labels.iterator();
		// The loop runs on the written count rather than on hasNext, so exactly labelCount strings
		// follow the count, and deserialize reads the same number back.
		for(short i=0;i<labelCount;i++)
			cei.emitStringDirect(doi, iter.next());
	}

	@Override
	public DumpLabeledObjectSerializer31<EmitterType, ResolverType> newInstance(Version version) {
		return new DumpLabeledObjectSerializer31<EmitterType, ResolverType>(version);
	}

}
