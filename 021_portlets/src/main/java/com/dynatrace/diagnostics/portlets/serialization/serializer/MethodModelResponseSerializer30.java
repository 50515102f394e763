/*
 * Moves the TransformationInfo collection of a MethodModelRequestResponse across a stream as an
 * int count followed by that many entries. serialize writes the size and then emits each entry in
 * the collection's iteration order. deserialize reads the count, resolves that many entries in
 * order and sets a new list on the response. Unlike the chart series format, there is no null
 * marker, so the collection must be present when writing.
 */
package com.dynatrace.diagnostics.portlets.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.MethodModelRequestResponse;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class MethodModelResponseSerializer30<EmitterType extends CommonEmitterInterface & ExtendableEmitterInterface,
                                               ResolverType extends CommonResolverInterface & ExtendableResolverInterface,
                                               CustomEmitterType extends PortletRequestEmitter,
                                               CustomResolverType extends PortletRequestResolver>
		extends DefaultExtensionPointSerializer<MethodModelRequestResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {

	public MethodModelResponseSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DefaultExtensionPointSerializer<MethodModelRequestResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> newInstance(Version version) {
		// Creates a serializer for the given version and keeps the same type parameters.
		return new MethodModelResponseSerializer30<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(version);
	}

	public Class<?> getCustomEmitterClass() {
		return PortletRequestCachedSerializers.class;
	}

	public Class<?> getCustomResolverClass() {
		return PortletRequestCachedSerializers.class;
	}

	@Override
	public void deserialize(MethodModelRequestResponse output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {
		// A fresh list is built on every read, so the response never shares a list with an earlier
		// deserialization.
		Collection<TransformationInfo> data = new ArrayList<TransformationInfo>();
		int dataSize = in.readInt();
		// A count of zero or less runs no iterations and sets an empty list. For example, a count
		// of 3 resolves exactly three entries and leaves the stream just past the last one.
		for(int i = 0;i < dataSize;i++) {
			data.add(resolver.resolveTransformationInfo(in));
		}
		output.setData(data);
	}

	@Override
	public void serialize(MethodModelRequestResponse input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {
		// getData() is called once for the size and again for the loop. Both calls must see the
		// same collection, or the count will not match the entries written.
		out.writeInt(input.getData().size());
		for(TransformationInfo info : input.getData()) {
			emitter.emitTransformationInfo(out, info);
		}
	}
}
