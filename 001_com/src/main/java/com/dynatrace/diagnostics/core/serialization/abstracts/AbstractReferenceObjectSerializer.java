package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer of a reference object (a configuration known to both sides under its runtime id).
 * A reference is read into a new object of the subclass; when the reference manager of the
 * reader already knows a reference under the runtime id read, that one is kept, takes the data
 * read, if any, when its revision differs, and is returned, so that a reference received again is the object
 * already known.
 */
public abstract class AbstractReferenceObjectSerializer<Type extends ReferenceObjectInterface<?>, EmitterType, ResolverType, EmitContext, ResolveContext>
		extends AbstractSerializer<Type, Type, EmitterType, ResolverType, EmitContext, ResolveContext> {

	public AbstractReferenceObjectSerializer(Version version) {
		super(version);
	}

	/** The manager of the references known to the reader; null if it has none. */
	protected abstract ReferenceManagerInterface getReferenceManager(ResolverType resolver);

	/** A new, empty reference to read into. */
	protected abstract Type createNewReference();

	@Override
	public abstract void deserialize(Type target, DataInputInterface input, ResolverType resolver, ResolveContext context) throws IOException;

	@Override
	public Type deserialize(DataInputInterface input, ResolverType resolver, ResolveContext context) throws IOException {
		Type reference = createNewReference();
		deserialize(reference, input, resolver, context);
		return known(reference, resolver);
	}

	@SuppressWarnings("unchecked")
	protected Type known(Type reference, ResolverType resolver) {
		ReferenceManagerInterface manager = getReferenceManager(resolver);
		if (manager == null) {
			return reference;
		}
		ReferenceObjectInterface<?> known = manager.get(reference.getRuntimeId());
		if (known == null || known.getClass() != reference.getClass()) {
			return reference;
		}
		if (reference.getDataObjectReadOnly() != null && reference.getRevision() != null && !reference.getRevision().equals(known.getRevision())) {
			known.commitNewDataObjectUntyped(reference.getDataObjectReadOnly());
			known.setRevision(reference.getRevision());
		}
		return (Type) known;
	}

	/** Gives the reference the data object read for it. */
	protected void handleDataObjectApplyment(Type reference, Object dataObject, ResolverType resolver) {
		reference.commitNewDataObjectUntyped(dataObject);
	}

	/** The contexts of a reference serializer are named by its type parameters only. */
	@Override
	public Class<EmitContext> getWriteContext() {
		return null;
	}

	@Override
	public Class<ResolveContext> getReadContext() {
		return null;
	}
}
