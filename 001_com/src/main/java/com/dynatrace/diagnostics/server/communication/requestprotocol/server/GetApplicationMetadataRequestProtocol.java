/*
 * Requests the application metadata of a session. The request is only a session reference. The
 * response is an int count followed by that many elements, each passed through the emitter's and
 * resolver's application-metadata methods. The read side rebuilds an ArrayList in wire order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMetaData;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetApplicationMetadataRequestProtocol implements
		ClientServerRequestProtocol<SessionReference, List<ApplicationMetaData>> {

	public int getRequestCode() {
		return 1560;
	}

	public void writeRequest(final SessionReference sessionRef, final DataOutputInterface output_if,
	                         final ClientServerEmitterInterface emitter, final ProgressInfoInterface progressInfo) throws IOException {
		// The session reference is the entire request, so readRequest resolves exactly one value
		// and nothing more.
		emitter.emitSessionReference(output_if, sessionRef);
	}

	public SessionReference readRequest(final DataInputInterface input_if, final ClientServerResolverInterface resolver,
	                                    final ProgressInfoInterface progressInfo, final ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveSessionReference(input_if);
	}

	public void writeResponse(final List<ApplicationMetaData> metaDatas, final DataOutputInterface output_if,
	                          final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context) throws IOException {
		// The count comes first with no null marker, so metaDatas must be non-null. For an empty
		// list only 0 is written.
		output_if.writeInt(metaDatas.size());
		for (final ApplicationMetaData metaData : metaDatas) {
			emitter.emitApplicationMetaData(output_if, metaData);
		}
	}

	public List<ApplicationMetaData> readResponse(final DataInputInterface input_if, final ClientServerResolverInterface resolver,
	                                              final ProgressInfoInterface progressInfo) throws IOException {
		final int nMetaDatas = input_if.readInt();
		// The count both sizes the list and bounds the loop. A count of 3 reads three elements in
		// the order they were emitted.
		final List<ApplicationMetaData> metaDatas = new ArrayList<>(nMetaDatas);
		for (int i = 0; i < nMetaDatas; i++) {
			metaDatas.add(resolver.resolveApplicationMetaData(input_if));
		}
		return metaDatas;
	}

}
