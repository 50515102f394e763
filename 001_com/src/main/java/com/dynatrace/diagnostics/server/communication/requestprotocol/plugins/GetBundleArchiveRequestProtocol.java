/*
 * Transfers a bundle archive from the server to the client. The request holds a bundle source, a
 * client platform and a bundle description. On the server, the response wraps a temporary archive
 * file, which writeResponse streams along with an Adler-32 checksum and then deletes. On the
 * client, readResponse copies the streamed bytes into the output stream given to the constructor,
 * then reads the success flag and the checksum. A protocol built with the no-argument constructor
 * therefore suits only the sending side of the response.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleTransferResult;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.ClientPlatform;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.BundleArchiveRequestData;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public class GetBundleArchiveRequestProtocol implements
		ClientServerRequestProtocol<BundleArchiveRequestData, BundleTransferResult> {
	
	/**
	 * This is the server-side response type. It carries the temporary archive that writeResponse
	 * sends and then deletes. The client never receives this subtype, only a plain
	 * BundleTransferResult.
	 */
	public static class BundleArchiveResponseData extends BundleTransferResult {
		private File tempFile;

		public BundleArchiveResponseData(File tempFile, boolean success, long checksum) {
			super(success,checksum);
			this.tempFile = tempFile;
		}

		public File getTempFile() {
			return tempFile;
		}
		
	}
	
	private static final Logger logger = LoggerFactory.make();
	
	/**
	 * Target for the archive bytes when a response is read. It is null when the no-argument
	 * constructor is used.
	 */
	private final OutputStream outputStream;

	public GetBundleArchiveRequestProtocol() {
		this.outputStream = null;
	}
	
	public GetBundleArchiveRequestProtocol(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	@Override
	public int getRequestCode() {
		return 501;
	}

	@Override
	public void writeRequest(BundleArchiveRequestData requestData,
			DataOutputInterface outputInterface, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		// A null bundle source is encoded as -1, which readRequest maps to BundleSource.NONE. Any
		// other source is sent as its enum ordinal.
		outputInterface.writeInt(requestData.getBundleSource()==null ? -1 : requestData.getBundleSource().ordinal());
		emitter.emitClientPlatform(outputInterface, requestData.getClientPlatform());
		emitter.emitBundleDescription(outputInterface, requestData.getBundleDescription());
	}

	@Override
	public BundleArchiveRequestData readRequest(DataInputInterface inputInterface,
			ClientServerResolverInterface resolverInterface, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		
		ClientServerConstants.BundleSource bundleSource = ClientServerConstants.BundleSource.NONE;
		int bundleSourceOrdinal = inputInterface.readInt();
		// Negative ordinals keep the NONE default. For example, the -1 written for a null source
		// yields NONE.
		if(bundleSourceOrdinal >= 0) {
			bundleSource = ClientServerConstants.BundleSource.fromOrdinal(bundleSourceOrdinal);
		}
		ClientPlatform clientPlatform = resolverInterface.resolveClientPlatform(inputInterface);
		BundleDesc bundleDescription = resolverInterface.resolveBundleDescription(inputInterface);
		return new BundleArchiveRequestData(bundleDescription, clientPlatform, bundleSource);
	}

	@Override
	public void writeResponse(BundleTransferResult responseData,
			DataOutputInterface outputInterface, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// This is only checked when assertions are enabled. Otherwise, a different subtype fails
		// at the cast below with a ClassCastException.
		assert responseData instanceof BundleArchiveResponseData: "The response that gets writen has to be an instance of the internal BundleArchiveResponseData";
		
		BundleArchiveResponseData pResponseData = (BundleArchiveResponseData) responseData;
		CheckedInputStream is = null;
		final File file = pResponseData.getTempFile();
		try {
			
			long checkSum = 0;
			if (file != null && responseData.wasSuccess()) {
				FileInputStream fis = new FileInputStream(file);
				is = new CheckedInputStream(fis, new Adler32());
				DataIOUtil.writeStream(outputInterface, is, file.length());
				checkSum = is.getChecksum().getValue();
			}
			else {
				// readResponse always calls readStream first, so a zero long occupies that
				// position when no archive is sent.
				outputInterface.writeLong(0);
			}
			
			// The flag and checksum follow the data in both branches. With no file, or on failure,
			// the checksum stays 0.
			outputInterface.writeBoolean(responseData.wasSuccess());
			outputInterface.writeLong(checkSum);
		}
		finally {
			if(is != null) {
				try {
					is.close();
				}
				catch(IOException e) {
					/* ignore */
				}
			}
			// The temporary file is removed whether streaming completed or threw, so each response
			// consumes the file it carries.
			if(file != null) {
				try {
					file.delete();
				}
				catch(Exception e) {
					/*
					 * Ignore, but maybe there remains a tmp file
					 * in the system tmp folder:
					 * Unsure if that's cleaned up automatically by the operating system
					 */
					logger.log(Level.WARNING, "Unable to delete temporary file: " + file.getAbsolutePath());
				}
			}
		}
	}

	@Override
	public BundleTransferResult readResponse(DataInputInterface inputInterface,
			ClientServerResolverInterface resolverInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		assert this.outputStream != null: "Only a protocol with a specified response target file is able to read the response";
		// Bytes go straight into the stream given to the constructor. The checksum read afterwards
		// is passed back in the result for the caller.
		DataIOUtil.readStream(inputInterface, outputStream, progressInfoInterface);
		boolean resultFile = inputInterface.readBoolean();
		long checkSum = inputInterface.readLong();
		
		return new BundleTransferResult(resultFile,checkSum);
	}

}
