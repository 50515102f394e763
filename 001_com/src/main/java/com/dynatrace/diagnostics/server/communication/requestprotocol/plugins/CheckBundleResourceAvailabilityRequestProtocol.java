/*
 * Asks whether a single named resource of a bundle is available. The request is a bundle
 * description paired with a resource name, and the response is one boolean. Request fields are
 * emitted and resolved in the same order, the bundle description first and then the name, so
 * writeRequest and readRequest must change together.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class CheckBundleResourceAvailabilityRequestProtocol implements
		ClientServerRequestProtocol<Tuple<BundleDesc,String>, Boolean> {

	@Override
	public int getRequestCode() {
		return 504;
	}

	@Override
	public void writeRequest(Tuple<BundleDesc,String> requestData,
			DataOutputInterface outputInterface, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		// Value1 is the bundle and value2 the resource name; readRequest rebuilds the tuple in
		// that same order.
		emitter.emitBundleDescription(outputInterface, requestData.getValue1());
		emitter.emitString(outputInterface, requestData.getValue2());
	}

	@Override
	public Tuple<BundleDesc,String> readRequest(DataInputInterface inputInterface,
			ClientServerResolverInterface resolverInterface, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		BundleDesc desc = resolverInterface.resolveBundleDescription(inputInterface);
		String resourceName = resolverInterface.resolveString(inputInterface);
		
		// The resolved description and name are returned as one tuple, in the positions
		// writeRequest took them from.
		return new Tuple<BundleDesc, String>(desc,resourceName);
	}

	@Override
	public void writeResponse(Boolean responseData, DataOutputInterface outputInterface,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// The Boolean is unboxed here, so a null response would throw a NullPointerException
		// before anything is written.
		outputInterface.writeBoolean(responseData);
	}

	@Override
	public Boolean readResponse(DataInputInterface inputInterface,
			ClientServerResolverInterface resolverInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		// Reads the single flag written by writeResponse and returns it autoboxed.
		return inputInterface.readBoolean();
	}

}
