/*
 * Fetches a single resource file from a bundle. The request pairs a bundle description with a
 * resource path. On the server, the response names a file whose contents are sent, followed by a
 * success flag. On the client, readResponse copies those bytes into the output stream supplied at
 * construction and returns a response object that has no file, only the flag. Reading a response
 * therefore needs the one-argument constructor.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class GetBundleResourceRequestProtocol implements ClientServerRequestProtocol<GetBundleResourceRequestProtocol.BundleResourceRequestObject, GetBundleResourceRequestProtocol.BundleResourceResponseObject>{

	/**
	 * Destination for the resource bytes on the reading side. It is null with the no-argument
	 * constructor, which suffices for the side that only writes responses.
	 */
	private final OutputStream outputStream;

	/**
	 * Request payload: the bundle to look in and the path of the resource inside it.
	 */
	public static class BundleResourceRequestObject {
		private BundleDesc bundleInfo;
		private String resourcePath;
		public BundleResourceRequestObject(BundleDesc bundleInfo, String resourcePath) {
			this.bundleInfo = bundleInfo;
			this.resourcePath = resourcePath;
		}
		public BundleDesc getBundleInfo() {
			return bundleInfo;
		}
		public String getResourcePath() {
			return resourcePath;
		}
	}
	
	/**
	 * On the server it names the file to send. On the client the file is null and only the flag
	 * carries information.
	 */
	public static class BundleResourceResponseObject {
		private File tempFile;
		private boolean success;

		public BundleResourceResponseObject(File tempFile, boolean success) {
			this.tempFile = tempFile;
			this.success = success;
		}

		public File getTempFile() {
			return tempFile;
		}
		
		public boolean isSuccess() {
			return success;
		}
	}
	
	public GetBundleResourceRequestProtocol() {
		this.outputStream = null;
	}

	public GetBundleResourceRequestProtocol(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	@Override
	public int getRequestCode() {
		return 514;
	}

	@Override
	public void writeRequest(BundleResourceRequestObject requestData, DataOutputInterface outputInterface,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		emitter.emitBundleDescription(outputInterface, requestData.getBundleInfo());
		// The bundle is written before the path, the order readRequest resolves them in.
		emitter.emitString(outputInterface, requestData.getResourcePath());
	}

	@Override
	public BundleResourceRequestObject readRequest(DataInputInterface inputInterface,
			ClientServerResolverInterface resolverInterface, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		BundleDesc bundleInfo = resolverInterface.resolveBundleDescription(inputInterface);
		String resourcePath = resolverInterface.resolveString(inputInterface);
		return new BundleResourceRequestObject(bundleInfo,resourcePath);
	}

	@Override
	public void writeResponse(BundleResourceResponseObject responseData, DataOutputInterface outputInterface,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The fields are accessed directly. The file contents come before the flag, which is the
		// order readResponse depends on.
		DataIOUtil.writeFile(outputInterface, responseData.tempFile);
		outputInterface.writeBoolean(responseData.success);
	}

	@Override
	public BundleResourceResponseObject readResponse(DataInputInterface inputInterface,
			ClientServerResolverInterface resolverInterface, ProgressInfoInterface progressInfoInterface)
			throws IOException {
		// This is enforced only when assertions are enabled.
		assert this.outputStream != null: "It is not allowed to use the protocol for reading without having a responseTargetStream specified";
		DataIOUtil.readStream(inputInterface, outputStream, progressInfoInterface);
		// The file field is null because the bytes have already been written to the output stream.
		return new BundleResourceResponseObject(null, inputInterface.readBoolean());
	}

}
