/*
 * Retrieves the application infos stored in the repository. The request carries no payload. The
 * response is a count followed by pairs of strings, each holding a system id and an application
 * name. readResponse turns each pair into an ApplicationInfo, so the order of the two strings must
 * match on both sides.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.core.common.ApplicationInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Protocol to collect application infos (application names and system ids) from the repository.
 */
public class GetApplicationInfoFromRepositoryRequestProtocol implements ClientServerRequestProtocol<Void, List<ApplicationInfo>> {

	@Override
	public int getRequestCode() {
		return 207;
	}

	/**
	 * Nothing is written here because readRequest reads nothing and returns null. Writing any
	 * bytes here would desynchronize the stream.
	 */
	@Override
	public void writeRequest(final Void request, final DataOutputInterface output, final ClientServerEmitterInterface serialization, final ProgressInfoInterface progress) throws IOException {
		// nothing here
	}

	@Override
	public Void readRequest(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress, final ClientServerRequestHandlerContext context)
			throws IOException {
		return null;
	}

	@Override
	public void writeResponse(final List<ApplicationInfo> response, final DataOutputInterface output, final ClientServerEmitterInterface serialization,
			final ClientServerRequestHandlerContext context) throws IOException {
		// the response is a list of application infos
		output.writeInt(response.size());
		// The loop is index-based and calls response.get for each element, writing the system id
		// before the application name for every entry.
		for (int loop = 0; loop < response.size(); loop++) {
			// write all application info element individually
			serialization.emitString(output, response.get(loop).getSystemId());
			serialization.emitString(output, response.get(loop).getApplicationName());
		}
	}

	@Override
	public List<ApplicationInfo> readResponse(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress) throws IOException {
		// read the number of application infos
		final int bs = input.readInt();
		final List<ApplicationInfo> appInfo = new ArrayList<ApplicationInfo>();
		// read all application info elements
		for (int loop = 0; loop < bs; loop++) {
			// Java evaluates arguments from left to right, so the first string read is the system
			// id and the second is the application name, matching the write order. They are passed
			// to the constructor in that order.
			appInfo.add(new ApplicationInfo(resolver.resolveString(input), resolver.resolveString(input)));
		}
		// A count of 0 gives an empty list. Each element is a new ApplicationInfo built from the
		// two strings.
		return appInfo;
	}
}
