/*
 * Protocol with request code 1503 that uploads a file from client to server and answers with a
 * boolean. The client streams the file's content with DataIOUtil.writeFile and reports to the
 * progress object. The server copies the incoming stream into a new temporary file from the
 * handler context's provider and passes that file on as the request. The response is one boolean,
 * written and read unchanged.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("javadoc")
public class StoreClientUsageDataRequestProtocol implements ClientServerRequestProtocol<File, Boolean> {
	
	public void writeRequest(File clientUsageDataFile, DataOutputInterface dataOut, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		DataIOUtil.writeFile(dataOut, clientUsageDataFile, progress);
	}

	public File readRequest(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext ctx) throws IOException {
		
		// The upload goes into a temp file created by the context's provider, never into a path
		// taken from the stream.
		final File tmpFile = ctx.getTempFileProvider().createTempFile();
		
		// Buffering batches the many small writes from DataIOUtil.readFile before they reach the
		// file.
		final OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(tmpFile));
		
		// The finally block closes the file stream even when reading fails. In that case the
		// exception propagates and no file is returned.
		try {
			DataIOUtil.readFile(dataIn, fileOut);
			fileOut.flush();
		} finally {
			fileOut.close();
		}
		
		return tmpFile;
	}

	public void writeResponse(Boolean response, DataOutputInterface dataOut, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
		
		// Unboxing makes a null response throw NullPointerException.
		dataOut.writeBoolean(response);
	}

	public Boolean readResponse(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		
		return dataIn.readBoolean();
	}

	public int getRequestCode() {
		return 1503;
	}

}
