/*
 * Writes and reads collections whose elements are encoded by another serializer chosen for the
 * element class. The static serializeCollection and deserialize overloads first look up that
 * element serializer, either from the emitter's or resolver's factory at its version or from a
 * separate extended emitter's or resolver's cache. They then hand off to the overload that takes
 * an explicit serializer, which does the looping. The instance methods used by the framework take
 * the element class, and on read an optional response object provider, from their context objects.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendedEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendedResolverInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.sdk.core.MemoryHeapState;
import com.dynatrace.diagnostics.sdk.dashboard.requests.ResponseObjectProvider;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * serializes a collection of objects of specified type
 */
public class ClientServerCollectionSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface, ElementType>
		extends
		AbstractSerializer<Collection<ElementType>,Collection<ElementType>, EmitterType, ResolverType, ClientServerCollectionSerializer35.WriteContext<ElementType>, ClientServerCollectionSerializer35.ReadContext<ElementType>> {

	/**
	 * Write context: carries only the element class used to look up the element serializer.
	 */
	public static class WriteContext<ElementType> {

		private Class<ElementType> elementClass;

		public WriteContext(Class<ElementType> elementClass) {
			super();
			this.elementClass = elementClass;
		}
	}

	/**
	 * Read context: the element class plus an optional provider. When the provider is set,
	 * elements are filled into objects it supplies instead of being created by the element
	 * serializer.
	 */
	public static class ReadContext<ElementType> {

		private Class<ElementType> elementClass;
		private ResponseObjectProvider<ElementType> responseProvider;

		public ReadContext(Class<ElementType> elementClass,
				ResponseObjectProvider<ElementType> responseProvider) {
			super();
			this.elementClass = elementClass;
			this.responseProvider = responseProvider;
		}
	}

	public ClientServerCollectionSerializer35(Version contractVersion) {
		super(contractVersion);
	}

	@Override
	public AbstractSerializer<Collection<ElementType>, Collection<ElementType>, ? extends EmitterType, ? extends ResolverType, WriteContext<ElementType>, ReadContext<ElementType>> newInstance(
			Version contractVersion) {
		return new ClientServerCollectionSerializer35<EmitterType, ResolverType, ElementType>(
				contractVersion);
	}

	public static <ElementType, EmitterType extends ClientServerEmitterInterface> void serializeCollection(
			Collection<ElementType> objs, DataOutputInterface doi,
			EmitterType csei, Class<ElementType> elementClazz)
			throws IOException {

		// csei is cast to AbstractCachedSerializers, so it must also be one or a
		// ClassCastException is thrown.
		SerializerInterface<? super ElementType, ? super ElementType, ? super EmitterType, ?, NoContext, NoContext> serializer =
				((AbstractCachedSerializers) csei).getFactory().getSerializer(elementClazz, csei.getVersion());

		serializeCollection(objs, doi, csei, serializer);

	}

	public static <ElementType, EmitterType extends ClientServerEmitterInterface> void serializeCollection(
			Collection<ElementType> objs, DataOutputInterface doi,
			EmitterType csei, Class<ElementType> elementClazz,
			ExtendedEmitterInterface extendedEmitter) throws IOException {

		// Here the serializer comes from the extended emitter's cache with no contexts, so the
		// extended emitter must be an AbstractCachedSerializers; csei is still what each element
		// write receives.
		SerializerInterface<? super ElementType, ? super ElementType, ? super EmitterType, ?, NoContext, NoContext> serializer = ((AbstractCachedSerializers) extendedEmitter)
				.getSerializer(elementClazz, elementClazz, NoContext.class,
						NoContext.class);

		serializeCollection(objs, doi, csei, serializer);

	}

	public static <ElementType, EmitterType extends ClientServerEmitterInterface> void serializeCollection(
			Collection<ElementType> objs,
			DataOutputInterface doi,
			EmitterType csei,
			SerializerInterface<? super ElementType, ? super ElementType,  ? super EmitterType, ?, NoContext, NoContext> serializer)
			throws IOException {
		// Count prefix: -1 marks a null collection and 0 an empty one. A list of three items is
		// written as 3, then three element encodings in iteration order.
		if (objs == null) {
			doi.writeInt(-1);
		} else {
			doi.writeInt(objs.size());
			if (objs.size() > 0) {
				for (ElementType obj : objs) {
					serializer.serialize(obj, doi, csei, Serializer.NO_CONTEXT);
				}
			}
		}
	}

	public static <ElementType, ResolverType extends ClientServerResolverInterface> Collection<ElementType> deserialize(
			DataInputInterface dii, ResolverType csri, Class<ElementType> elementClazz,
			ResponseObjectProvider<ElementType> responseProvider)
			throws IOException {
		SerializerInterface<? super ElementType, ? super ElementType, ?, ? super ResolverType, NoContext, NoContext> serializer =
			((AbstractCachedSerializers) csri).getFactory().getSerializer(elementClazz, csri.getVersion());
		
		return deserialize(dii,	csri, responseProvider, serializer);	
	}

	public static <ElementType, ResolverType extends ClientServerResolverInterface> Collection<ElementType> deserialize(
			DataInputInterface dii, ResolverType csri, Class<ElementType> elementClazz,
			ResponseObjectProvider<ElementType> responseProvider,
			ExtendedResolverInterface extendedResolver)
			throws IOException {
		SerializerInterface<? super ElementType, ? super ElementType, ?, ? super ResolverType, NoContext, NoContext> serializer =
			((AbstractCachedSerializers) extendedResolver).getSerializer(elementClazz, elementClazz, NoContext.class, NoContext.class);
		
		return deserialize(dii,	csri, responseProvider, serializer);	
	}
	
	public static <ElementType, ResolverType extends ClientServerResolverInterface> Collection<ElementType> deserialize(
			DataInputInterface dii,
			ResolverType csri,
			ResponseObjectProvider<ElementType> responseProvider,
			SerializerInterface<? super ElementType, ? super ElementType, ?, ? super ResolverType, NoContext, NoContext> serializer)
			throws IOException {
		int size = dii.readInt();

		// Any negative count, not only -1, yields null.
		if (size < 0) {
			return null;
		}

		// A non-null result is always a new ArrayList, whatever collection type was written.
		Collection<ElementType> result = new ArrayList<ElementType>();		
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				ElementType entry;
				if (responseProvider != null) {
					// Provider path: the provider hands out an object, the element serializer
					// fills it in place, and validate may replace it or return null.
					entry = responseProvider.getResponseObject();
					serializer.deserialize(entry, dii, csri, Serializer.NO_CONTEXT);					
					entry = responseProvider.validate(entry);
					// A null from validate while the provider reports a heap threshold violation
					// stops reading. The partial result is emptied and returned, and the remaining
					// elements stay unread in the stream. Otherwise the validated entry is added,
					// even when it is null.
					if (entry == null && responseProvider.getMemoryState() == MemoryHeapState.ThresholdViolation) {
						result.clear();
						return result;
					}
				} else {
					entry = (ElementType) serializer.deserialize(dii, csri, Serializer.NO_CONTEXT);
				}
				result.add(entry);				
			}
		}
		return result;
	}

	@Override
	public void serialize(Collection<ElementType> obj, DataOutputInterface doi,
			EmitterType csei, WriteContext<ElementType> context)
			throws IOException {
		ClientServerCollectionSerializer35.serializeCollection(obj,doi, csei,
				context.elementClass);
	}

	@Override
	public Collection<ElementType> deserialize(DataInputInterface dii, ResolverType csri,
			ReadContext<ElementType> context) throws IOException {
		return ClientServerCollectionSerializer35.deserialize(dii, csri,
				context.elementClass,
				context.responseProvider);
	}

	public Class<ReadContext<ElementType>> getReadContext() {
		// A class literal cannot carry type arguments, so the raw class is cast unchecked to the
		// parameterised type.
		Class clazz = ReadContext.class;
		return (Class<ReadContext<ElementType>>)clazz;
	}

	public Class<WriteContext<ElementType>> getWriteContext() {
		Class clazz = WriteContext.class;
		return (Class<WriteContext<ElementType>>)clazz;
	}
}
