/*
 * Moves a bundle archive from client to server under request code 502 and answers with a boolean.
 * The client writes the bundle description, then streams the file's bytes. The server reads the
 * description and creates a fresh temporary directory. It names the target file after the bundle,
 * checks that the file stays inside that directory, and copies the incoming bytes into it. If
 * naming, checking or opening the file fails, the bytes are read into memory instead. The returned
 * request data then has a null bundle file.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Protocol for client-server to transfer a bundle-archive file to the server.
 */
public class SendBundleArchiveRequestProtocol implements ClientServerRequestProtocol<SendBundleArchiveRequestProtocol.SendBundleArchiveRequestData, Boolean> {

	/**
	 * Holds one transfer: the temporary directory, the file holding the bytes, and the bundle
	 * description. On the server, bundleFile is null when the bytes went to an in-memory buffer.
	 */
	public static class SendBundleArchiveRequestData {
		
		private final File tmpDir;
		
		private final File bundleFile;
		
		private final BundleDesc bundle;
		
		public SendBundleArchiveRequestData(File tmpDir, File bundleFile, BundleDesc bundle) {
			super();
			this.tmpDir = tmpDir;
			this.bundleFile = bundleFile;
			this.bundle = bundle;
		}

		public File getTmpDir() {
			return tmpDir;
		}

		public File getBundleFile() {
			return bundleFile;
		}
		
		public BundleDesc getBundle() {
			return bundle;
		}
	}

	@Override
	public int getRequestCode() {
		return 502;
	}

	@Override
	public void writeRequest(SendBundleArchiveRequestProtocol.SendBundleArchiveRequestData request, DataOutputInterface out,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		
		// The description has to come before the bytes, because readRequest resolves it first and
		// uses its name and version to build the file name.
		emitter.emitBundleDescription(out, request.bundle);
		
		FileInputStream fin = null;
		try {
			// The finally block closes the input stream even when writing to the output throws.
			fin = new FileInputStream(request.bundleFile);
			DataIOUtil.writeStream(out, fin, request.bundleFile.length(), progress);
		} finally {
			if (fin != null) {
				fin.close();
			}
		}
	}

	@Override
	public SendBundleArchiveRequestData readRequest(DataInputInterface in, ClientServerResolverInterface resolver,
			ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {

		
		OutputStream bundleBytes = null;
		File bundleFile = null;

		// Resolved before anything else because it comes first on the wire, and the file name is
		// built from it.
		BundleDesc bundle = resolver.resolveBundleDescription(in);
		
		// create a temporary directory for the bundle
		File tmpDir = context.getTempFileProvider().createTempDirectory();
		
		try {
			// For example, name "core" and version "1.2" give core_1.2.jar inside tmpDir.
			bundleFile = new File(tmpDir, bundle.getName() + "_" + bundle.getVersion() + ".jar");
			ensureInsideDirectory(tmpDir, bundleFile);
			bundleBytes = new FileOutputStream(bundleFile);
		} catch (IOException e) {
			bundleFile = null;
			bundleBytes = new ByteArrayOutputStream();
		}
		
		// create request object and read input stream into bundle-data file / or byte-array (on io exception)
		SendBundleArchiveRequestData data = new SendBundleArchiveRequestData(tmpDir, bundleFile, bundle);
		try {
			// The caller's progress argument is not used here. This adapter always reports not
			// canceled, so cancellation never stops the read.
			ProgressInfoAdapter progressInfo = new ProgressInfoAdapter() {
				@Override
				public boolean isCanceled() {
					return false;
				}
			};
			DataIOUtil.readFile(in, bundleBytes, progressInfo);
		} finally {
			// Closes the file or the buffer without throwing, even when readFile fails partway.
			IOUtils.closeQuietly(bundleBytes);
		}
		
		return data;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the check. Adding a
	 * trailing separator stops a sibling such as /tmp/abc2 from passing for the directory
	 * /tmp/abc. For example, the name "../x" with version "1" resolves outside dir and throws.
	 */
	private static void ensureInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
			throw new IOException("Bundle file name leaves the target directory: " + file.getName());
		}
	}

	@Override
	public void writeResponse(Boolean response, DataOutputInterface out, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		
		// Unboxing requires a non-null response; null throws NullPointerException.
		out.writeBoolean(response.booleanValue());
	}

	@Override
	public Boolean readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		
		return Boolean.valueOf(in.readBoolean());
	}

}
