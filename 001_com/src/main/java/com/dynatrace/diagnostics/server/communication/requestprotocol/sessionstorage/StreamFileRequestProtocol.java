/*
 * Streams a file's content from the server to the client. The client sends a File request through
 * SerializationUtil, the server answers by writing that file's content, and the client writes the
 * received bytes into its own targetFile. The constructor decides the role: the client one needs a
 * target file and leaves the security manager null, while the server one takes an optional
 * security manager and leaves the target null. A SecurityException raised by a check is logged
 * through a throttling logger.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class StreamFileRequestProtocol implements ClientServerRequestProtocol<File, File> {

	/**
	 * Set only on client-side instances; readResponse refuses to run when it is null.
	 */
	private final File targetFile;
	/**
	 * Set only on server-side instances and may be null, in which case no access check is made.
	 */
	private final SecurityManager securityManager;
	private final ThrottlingLogger logger = ThrottlingLogger.useLoggerOfThisClass()
			.consideredMessages(10)
			.throttleUpToLevel(Level.INFO)
			.throttleInterval(10L, TimeUnit.MINUTES)
			.create();

	/**
	 * Constructor for a client-side instance of this request protocol
	 * 
	 * @param targetFile
	 *            A file on disk where files should be written into that
	 *            were sent from the server.
	 */
	public StreamFileRequestProtocol(File targetFile) {
		// Rejecting null here lets readResponse rely on a target whenever the client constructor
		// was used.
		if (targetFile == null) {
			throw new IllegalArgumentException("targetFile must not be null");
		}
		this.targetFile = targetFile;
		this.securityManager = null;
	}

	/**
	 * Constructor for a server-side instance of this request protocol
	 * 
	 * @param securityManager
	 *            A security manager to check which files are allowed to be
	 *            served, may be <code>null</code>
	 * @see SecurityManager#checkWrite(String)
	 */
	public StreamFileRequestProtocol(SecurityManager securityManager) {
		this.securityManager = securityManager;
		this.targetFile = null;
	}

	@Override
	public void writeRequest(File t, DataOutputInterface out, ClientServerEmitterInterface cse,
			ProgressInfoInterface progressInfoIF) throws IOException {
		SerializationUtil.writeFile(out, cse, t);
	}

	@Override
	public File readRequest(DataInputInterface in, ClientServerResolverInterface csr, ProgressInfoInterface progressInfoIF,
			final ClientServerRequestHandlerContext context) throws IOException {
		return SerializationUtil.readFile(in, csr);
	}

	@Override
	public void writeResponse(File t, DataOutputInterface out, ClientServerEmitterInterface cse,
			ClientServerRequestHandlerContext context) throws IOException {
		// The check runs before any bytes are written. A denial is logged and rethrown as an
		// IOException that keeps the SecurityException as its cause, so the caller sees a failed
		// response instead of file content.
		try {
			if (securityManager != null)
				securityManager.checkWrite(t.getAbsolutePath());
			DataIOUtil.writeFile(out, t);
		} catch (SecurityException ex) {
			logger.log(Level.WARNING, "denied", ex);
			throw new IOException("denied", ex);
		}
	}

	@Override
	public File readResponse(DataInputInterface in, ClientServerResolverInterface csr, ProgressInfoInterface progressInfoIF)
			throws IOException {
		// A server-side instance has no target to write into, so reading a response on it is a
		// usage error.
		if (targetFile == null) {
			throw new IllegalStateException("specify the target file when creating this object");
		}
		// A SecurityException here is only logged and is not rethrown, so the method still returns
		// normally.
		try {
			if (securityManager != null)
				securityManager.checkRead(targetFile.getAbsolutePath());
			DataIOUtil.readFile(in, targetFile, progressInfoIF);
		} catch (SecurityException ex) {
			logger.log(Level.WARNING, "denied", ex);
		}
		// The received content is in targetFile, not in the return value; callers read the file
		// itself.
		return null;
	}

	@Override
	public int getRequestCode() {
		// The code that identifies this protocol on both ends.
		return 302;
	}

}
