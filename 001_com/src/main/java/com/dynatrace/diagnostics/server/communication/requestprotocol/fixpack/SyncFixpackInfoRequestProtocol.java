/*
 * Sends the client's version, platform, bundle descriptions and installed fixpacks, and gets back
 * a fixpack change request. writeRequest emits these four parts in a fixed order. readRequest
 * fills a SyncFixpackInfoRequestData field by field in that same order, so reordering one side
 * breaks the other. The fixpack list is an int count followed by the encoded fixpacks. The
 * response uses the same change-request encoding as ApplyFixpackChangeRequestRequestProtocol.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.fixpack;

import com.dynatrace.diagnostics.bootstrap.FixpackInfo;
import com.dynatrace.diagnostics.core.fixpack.FixpackChangeRequest;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.ClientPlatform;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Request protocol for FixPack synchronization.
 */
public class SyncFixpackInfoRequestProtocol implements ClientServerRequestProtocol<SyncFixpackInfoRequestProtocol.SyncFixpackInfoRequestData, FixpackChangeRequest> {

	@Override
	public int getRequestCode() {
		return 1884;
	}

	@Override
	public SyncFixpackInfoRequestData readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// Uses the no-argument constructor and sets the package-private fields directly, which the
		// enclosing class can do.
		SyncFixpackInfoRequestData request = new SyncFixpackInfoRequestData();

		request.clientVersion = resolver.resolveVersion(dataInput);
		request.platform = resolver.resolveClientPlatform(dataInput);
		request.clientBundles = resolver.resolveBundleDescriptions(dataInput);

		int count = dataInput.readInt();
		// The count doubles as the initial capacity, so a negative count makes the ArrayList
		// constructor throw IllegalArgumentException.
		request.clientFixpacks = new ArrayList<FixpackInfo>(count);
		for (int i = 0; i < count; i++) {
			request.clientFixpacks.add(resolver.resolveFixpack(dataInput));
		}
		return request;
	}

	@Override
	public void writeRequest(SyncFixpackInfoRequestData request, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// Version.current is written rather than request.clientVersion, so the reader's
		// clientVersion is the writer's running version whatever the request object holds.
		emitter.emitVersion(dataOutput, Version.current);
		emitter.emitClientPlatform(dataOutput, request.platform);
		emitter.emitBundleDescriptions(dataOutput, request.clientBundles);
		// clientFixpacks must be set; a null list throws NullPointerException here, after the
		// version, platform and bundles are already written.
		dataOutput.writeInt(request.clientFixpacks.size());
		for (FixpackInfo fixpackInfo : request.clientFixpacks) {
			emitter.emitFixpack(dataOutput, fixpackInfo, false);
		}
	}
	
	@Override
	public FixpackChangeRequest readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {
		return resolver.resolveFixpackChangeRequest(dataInput);
	}

	@Override
	public void writeResponse(FixpackChangeRequest response, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitFixpackChangeRequest(dataOutput, response);
	}

	/**
	 * Holds the four parts of a sync request. Its getters return the held array and list as they
	 * are, so callers share them with this object.
	 */
	public static class SyncFixpackInfoRequestData {
		Version clientVersion;
		ClientPlatform platform;
		BundleDesc[] clientBundles;
		List<FixpackInfo> clientFixpacks;

		public SyncFixpackInfoRequestData(Version clientVersion, ClientPlatform platform, BundleDesc[] clientBundles,
				List<FixpackInfo> clientFixpacks) {
			this.clientVersion = clientVersion;
			this.platform = platform;
			this.clientBundles = clientBundles;
			this.clientFixpacks = clientFixpacks;
		}

		/**
		 * Leaves every field null; readRequest relies on this and fills them afterwards.
		 */
		public SyncFixpackInfoRequestData() {
		}

		public Version getClientVersion() {
			return clientVersion;
		}

		public ClientPlatform getPlatform() {
			return platform;
		}

		public BundleDesc[] getClientBundles() {
			return clientBundles;
		}

		public List<FixpackInfo> getClientFixpacks() {
			return clientFixpacks;
		}
	}
}
