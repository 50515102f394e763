/*
 * Shared wire format for protocols that send MetaMethod objects and get MetaClass objects back;
 * subclasses only add the request code. In both directions an int count comes first, followed by
 * that many encoded items. For example, two methods become the int 2 followed by two
 * emitMetaMethod encodings.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseMetaClassesForMetaMethodsRequestProtocol implements ClientServerRequestProtocol<Collection<MetaMethod>, Collection<MetaClass>> {

	public void writeRequest(final Collection<MetaMethod> request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter, final ProgressInfoInterface progress) throws IOException {
		// The count must come first because readRequest loops on it. It comes from request.size(),
		// so a null request throws NullPointerException.
		dataOutput.writeInt(request.size());

		for (MetaMethod method : request)
			emitter.emitMetaMethod(dataOutput, method);
	}

	public Collection<MetaMethod> readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress, final ClientServerRequestHandlerContext context) throws IOException {
		final int size = dataInput.readInt();
		// A zero or negative count skips the loop and yields an empty, modifiable ArrayList.
		// Entries keep the order in which they were written.
		final Collection<MetaMethod> request = new ArrayList<MetaMethod>();

		for (int i = 0; i < size; ++i)
			request.add(resolver.resolveMetaMethod(dataInput));

		return request;
	}

	public void writeResponse(final Collection<MetaClass> response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context) throws IOException {
		dataOutput.writeInt(response.size());

		for (MetaClass metaClass : response)
			emitter.emitMetaClass(dataOutput, metaClass);
	}

	public Collection<MetaClass> readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress) throws IOException {
		// Relies on resolveMetaClasses to consume the int count and class encodings that
		// writeResponse emitted.
		return resolver.resolveMetaClasses(dataInput);
	}
}
