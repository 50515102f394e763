/*
 * Serializes the requests and responses exchanged with the OOP analyzer over a binary stream. Each
 * write method is paired with a read method that must consume the same fields in the same order
 * and types. Plain values go straight to the data stream, while records and strings go through the
 * emitter and resolver passed in. Dump files travel as a block written by sendFiles and read back
 * by receiveFiles, which stores them in a per-dump directory checked by resolveDumpDirectory and
 * reports progress across all files combined. The version given to the constructor decides whether
 * the newer raw file size field is on the wire.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.StringCache;
import com.dynatrace.diagnostics.global.ComponentRecord;
import com.dynatrace.diagnostics.global.FileReference;
import com.dynatrace.diagnostics.global.VirtualFileType;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceCertificateEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceCertificateEntry;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.keystore.obj.KeyStoreRequestErrorCode;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoDelegator;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemDumpPostProcessingResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.oop.OOPAnalyzerClient;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerCancelRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerGetDumpDataRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerGetDumpDataResponse;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerPostProcessMemDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerPostProcessMemDumpResponse;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerProgressUpdateRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerSendResultRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerTestConnectionResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.LongWrapper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Holds no per-message state: both fields are set in the constructor and only read afterwards, so
 * each message is encoded from its arguments alone.
 */
public class OOPAnalyzerProtocol35 implements OOPAnalyzerProtocol {
	private static final Logger LOG = Logger.getLogger(OOPAnalyzerProtocol35.class.getName());

	private static final String TRANSFER_PROGRESS_PREFIX = "Transferring Data:";

	/**
	 * Fixed at construction from the system property; it only decides whether file transfers are
	 * logged at info level.
	 */
	private boolean runningAsOOPAnalyzer = false;

	/**
	 * Version the messages are encoded for; both sides must use the same value, or the optional
	 * raw file size field shifts every later read.
	 */
	private Version version;

	public OOPAnalyzerProtocol35(Version version) {
		runningAsOOPAnalyzer = getIsRunningAsOOPAnalyzer();
		this.version = version;
	}

	/**
	 * Only "true", in any letter case, yields true; a missing property or any other text yields
	 * false.
	 */
	public static boolean getIsRunningAsOOPAnalyzer() {
		String s = System.getProperty("com.dynatrace.diagnostics.memdump.isOOPAnalyzer");
		if (s == null) {
			return false;
		} else if (s.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns one string cache whatever version is passed, so the cache setup is the same for
	 * every protocol version.
	 */
	public Collection<SerializationCache<?, ?, ?>> getLocalCaches(
			Version version) {
		return Collections.<SerializationCache<?, ?, ?>>singleton(
				new StringCache(SerializationCache.ReferenceType.INT, 10240));
	}

	@Override
	public OOPAnalyzerTestConnectionResponse readTestConnectionResponse (
									DataInputInterface dii) throws IOException {
		// Reads the queue length and then the max memory, the order doTestConnectionResponse
		// writes them.
		int currentQueueLength = dii.readInt();
		long maxMemory = dii.readLong();
		return new OOPAnalyzerTestConnectionResponse(currentQueueLength, maxMemory);
	}

	@Override
	public void doTestConnectionResponse (DataOutputInterface doi,
							OOPAnalyzerTestConnectionResponse response) throws IOException {
		doi.writeInt(response.getCurrentQueueLength());
		doi.writeLong(response.getMaxMemroy());
	}

	@Override
	public void doMemDumpPostProcessingRequest (DataOutputInterface doi, ClientServerEmitterInterface csei,
			OOPAnalyzerPostProcessMemDumpRequest request) throws IOException {
		MemoryDumpSessionInfo memoryDumpSessionInfo = request.getDumpSessionInfo();
		MemoryDumpTaskParams params = request.getParams();

		String checkFileName = request.getLocalStorageCheckFileName();

		// The order below is the wire layout: session info, task params, priority ordinal, check
		// file name, then the raw file size only for 4.0.0 release or newer.
		// readMemDumpPostProcessingRequest mirrors it step for step.
		csei.emitMemoryDumpMainInfoStatically(doi, memoryDumpSessionInfo);
		// Fills in an empty agent info when none is set, so the emitter is always given one; this
		// sets it on the params object the request returned.
		if (params.getDumpTaskAgentInfo() == null) {
			params.setDumpTaskAgentInfo(new DumpTaskAgentInfo());
		}
		csei.emitMemoryDumpTaskParams(doi, params);
		// Only the enum ordinal is sent, so reordering the Priority constants changes the meaning
		// of messages between peers.
		doi.writeInt(request.getPriority().ordinal());
		csei.emitString(doi, checkFileName);

		if (version.isVersionGreaterOrEqual(Version.version_4_0_0_release)) {
			doi.writeLong(request.getRawFileSize());
		}
	}

	@Override
	public OOPAnalyzerPostProcessMemDumpRequest readMemDumpPostProcessingRequest (DataInputInterface dii,
		ClientServerResolverInterface csri) throws IOException {

		MemoryDumpSessionInfo memoryDumpSessionInfo = csri.resolveMemoryDumpMainInfoStatically(dii);
		MemoryDumpTaskParams memoryDumpTaskParams = csri.resolveMemoryDumpTaskParams(dii);
		int ordinal = dii.readInt();
		String checkFileName = csri.resolveString(dii);

		// Stays -1 when the version is older than 4.0.0 release, since the field is then absent
		// from the stream.
		long rawFileSize = -1L;
		if (version.isVersionGreaterOrEqual(Version.version_4_0_0_release)) {
			rawFileSize = dii.readLong();
		}

		OOPAnalyzerPostProcessMemDumpRequest oopAnalyzerRequest = new OOPAnalyzerPostProcessMemDumpRequest(
				memoryDumpSessionInfo, memoryDumpTaskParams, checkFileName, rawFileSize);
		// Priority is mapped back from the ordinal that doMemDumpPostProcessingRequest wrote.
		oopAnalyzerRequest.setPriority(OOPAnalyzerPostProcessMemDumpRequest.Priority.fromOrdinal(ordinal));
		return (oopAnalyzerRequest);
	}

	@Override
	public void doMemDumpPostProcessingResponse (DataOutputInterface doi, ClientServerEmitterInterface csei,
			OOPAnalyzerPostProcessMemDumpResponse response,
			ProgressInfoInterface progress) throws IOException {

		// Writes the status code, status message, tasks-before count and session info; the
		// progress argument plays no part in this message.
		doi.writeInt(response.getStatusCode());
		csei.emitString(doi, response.getStatusMessage());
		doi.writeInt(response.getNumTasksBefore());
		csei.emitMemoryDumpMainInfoStatically(doi, response.getMemoryDumpSessionInfo());
	}

	@Override
	public OOPAnalyzerPostProcessMemDumpResponse readMemDumpPostProcessingResponse (DataInputInterface dii,
		ClientServerResolverInterface csri, ProgressInfoInterface progress) throws IOException {

		int statusCode = dii.readInt();
		String statusMessage = csri.resolveString(dii);
		int numTasksBefore = dii.readInt();
		MemoryDumpSessionInfo memoryDumpSessionInfo = csri.resolveMemoryDumpMainInfoStatically(dii);
		OOPAnalyzerPostProcessMemDumpResponse response =
				new OOPAnalyzerPostProcessMemDumpResponse(statusCode, memoryDumpSessionInfo, numTasksBefore);
		// The status message is not a constructor argument, so it is set after construction.
		response.setStatusMessage(statusMessage);
		return (response);
	}

	/**
	 * Writes a file block: a presence flag, then the total byte size, the file count, and for each
	 * file its name, length and contents. Files that do not exist are dropped before the size and
	 * count are computed, so the count matches the entries that follow. A null list writes only
	 * false, which receiveFiles turns back into null.
	 */
	private void sendFiles (List<File> fileList,
		DataOutputInterface doi, ClientServerEmitterInterface csei,
		final ProgressInfoInterface progress) throws IOException {

		if (fileList == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			// Running byte offset of the files already sent; the progress callback adds it to the
			// current file's position so the bar covers the whole transfer.
			final LongWrapper sentBytes = new LongWrapper((long) 0);

			final List<File> filesReallyToTransfer = new ArrayList<File>();
			for (File file : fileList) {
				if (file.exists()) {
					filesReallyToTransfer.add(file);
				}
			}

			long totalSizeInLong = 0;
			for (File f : filesReallyToTransfer) {
				totalSizeInLong += f.length();
			}
			final LongWrapper totalSize = new LongWrapper(totalSizeInLong);
			final NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(2);
			
			doi.writeLong(totalSizeInLong);

			doi.writeInt(filesReallyToTransfer.size());

			for (final File f : filesReallyToTransfer) {
				// Only the file name is sent, not its path; the receiver places each file in its
				// own target directory.
				csei.emitString(doi, f.getName());
				doi.writeLong(f.length());

				// Without a progress sink the file is copied with no callback.
				if (progress == null) {
					DataIOUtil.writeFile(doi, f);
				} else {
					final LongWrapper part = new LongWrapper(f.length());
					// An empty file still counts as one byte toward the running offset, the same
					// clamp receiveFiles applies.
					if (part.getValue() <= 0) {
						part.setLong(1L);
					}
					if (this.runningAsOOPAnalyzer) {
						LOG.info("sending file: " + f.getAbsolutePath());
					}
					
					// progress is reported relative to the total size of all files
					DataIOUtil.writeFile(doi, f, new ProgressInfoDelegator(progress) {
							@Override
							public void setProgress(int arg0, String arg1) {
								// The callback value is multiplied by 1024 and added to the
								// offset. Example: a total of 10485760 bytes, 4194304 already sent
								// and arg0 of 1024 give 5242880 bytes, so the bar shows 50 and the
								// message reads 5 MB of 10 MB.
								long fCurrentSize = sentBytes.getValue() + (long) arg0 * 1024;
								int useValue = (int) (100 * ((double) fCurrentSize / (double) totalSize.getValue()));
								String msg = TRANSFER_PROGRESS_PREFIX + " " +
									format.format((float) fCurrentSize / 1024 / 1024) + " MB" + " of "
									+ format.format((float) totalSize.getValue() / 1024 / 1024) + " MB";
								progress.setProgress(useValue, msg);
							}

							@Override
							public void startProgress(int arg0) {
							}

							@Override
							public void done() {
							}
						});
					// Advances the offset only after the whole file is written, so the next file's
					// progress starts where this one ended.
					sentBytes.addLong(part.asLong());
				}
			}
			// Closes the overall progress once after all files, since the per-file delegator's
			// done does nothing.
			if (progress != null) {
				progress.done();
			}
		}
	}

	/**
	 * Reads the block written by sendFiles in the same order and saves each file under tmpDir.
	 * Returns the saved files in stream order, an empty list when the count is zero, or null when
	 * the presence flag is false.
	 */
	private List<File> receiveFiles (DataInputInterface dii,
		ClientServerResolverInterface csri, File tmpDir, final ProgressInfoInterface progress)
		throws IOException {

		List<File> transferFiles = null;

		boolean hasFiles = dii.readBoolean();
		if (hasFiles) {
			// The total comes from the sender and is the base for every percentage shown while
			// receiving.
			final LongWrapper totalSize = new LongWrapper(dii.readLong());
			final LongWrapper receivedBytes = new LongWrapper(0L);
			final IntegerWrapper percent = new IntegerWrapper(0);

			int numFiles = dii.readInt();
			transferFiles = new ArrayList<File>(numFiles);
			final NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(2);

			if (progress != null) {
				// The overall bar is started once here; the per-file delegator ignores
				// startProgress and done, so it cannot reset the bar between files.
				progress.startProgress(100);
			}

			for (int i = 0; i < numFiles; i++) {
				String realPath = csri.resolveString(dii);
				// only the plain file name is used so the file stays inside tmpDir
				File tmpFile = new File(tmpDir, new File(realPath).getName());

				final LongWrapper fileSize = new LongWrapper(dii.readLong());
				// Clamped to at least one byte, as the sender does, so the running offset still
				// moves past empty files.
				if (fileSize.getValue() <= 0) {
					fileSize.setLong(1L);
				}

				if (this.runningAsOOPAnalyzer) {
					LOG.info("retrieving file " + tmpFile.getAbsolutePath());
				}
				// progress is reported relative to the total size of all files
				DataIOUtil.readFile(dii, tmpFile, new ProgressInfoDelegator(progress) {
						@Override
						public void setProgress(int arg0) {
							// Calls without a message go to the two-argument version, so both
							// forms report the same overall percentage.
							setProgress(arg0, null);
						}

						@Override
						public void setProgress(int arg0, String arg1) {
							// The delegator is built even when no sink was given, so updates are
							// dropped here in that case.
							if (progress == null) {
								return;
							}
							// Same calculation as in sendFiles: the received offset plus the
							// callback value times 1024, divided by the sender's total.
							long fCurrentSize = receivedBytes.getValue() + (long) arg0 * 1024;
							int useValue = (int) (100 * ((double) fCurrentSize / (double) totalSize.getValue()));
							String msg = TRANSFER_PROGRESS_PREFIX + " " +
									format.format((float) fCurrentSize / 1024 / 1024) + " MB" + " of "
									+ format.format((float) totalSize.getValue() / 1024 / 1024) + " MB";
							progress.setProgress(useValue, msg);
							percent.setInt(useValue);
						}

						@Override
						public void startProgress(int arg0) {
						}

						@Override
						public void done() {
						}
					});
				// Advances the offset by the clamped size only after the file has been fully read.
				receivedBytes.addLong(fileSize.asLong());
				transferFiles.add(tmpFile);
			}
			if (progress != null) {
				progress.done();
			}
		}

		return (transferFiles);
	}

	/**
	 * Builds baseDir/dumpId and throws an IOException unless its canonical path is the base itself
	 * or lies below it. Example: base /tmp/dumps with id ../x resolves to /tmp/x and fails; id abc
	 * resolves to /tmp/dumps/abc and passes.
	 */
	private static File resolveDumpDirectory(File baseDir, String dumpId) throws IOException {
		File dir = new File(baseDir, dumpId);
		// A null base falls back to the current working directory, which is where new File("")
		// resolves once made canonical.
		String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
		String dirPath = dir.getCanonicalPath();
		// The separator is appended before the prefix test so that a sibling such as /tmp/dumps2
		// does not count as inside /tmp/dumps.
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!dirPath.equals(basePath) && !dirPath.startsWith(basePrefix)) {
			throw new IOException("Invalid dump id: " + dumpId);
		}
		return dir;
	}

	/* read dump data */
	@Override
	public void doDumpGetDataRequest (DataOutputInterface doi, ClientServerEmitterInterface csei,
		OOPAnalyzerGetDumpDataRequest request) throws IOException {

		// The request carries only the dump id record.
		csei.emitDumpMainIdRecord(doi, request.getDumpMainRecord());
	}

	@Override
	public OOPAnalyzerGetDumpDataRequest readDumpGetDataRequest (DataInputInterface dii,
		ClientServerResolverInterface csri) throws IOException {

		DumpMainIdRecord dumpMainRecord = csri.resolveDumpMainIdRecord(dii);
		return (new OOPAnalyzerGetDumpDataRequest(dumpMainRecord));
	}

	@Override
	public OOPAnalyzerGetDumpDataResponse readDumpGetDataResponse (DataInputInterface dii,
		ClientServerResolverInterface csri, File tmpDirectory, ProgressInfoInterface progress) throws IOException {

		DumpMainIdRecord dumpMainRecord = csri.resolveDumpMainIdRecord(dii);

		OOPAnalyzerGetDumpDataResponse resp = new OOPAnalyzerGetDumpDataResponse();
		resp.setDumpMainRecord(dumpMainRecord);

		// Received files go into a per-dump subdirectory of the temp directory, checked so that
		// the id cannot point outside it.
		File tmpDirDumpId = resolveDumpDirectory(tmpDirectory, dumpMainRecord.getDumpId());
		tmpDirDumpId.mkdirs();

		resp.setTransferFiles(receiveFiles(dii, csri, tmpDirDumpId, progress));
		// The error code is always 0 on this path; a read failure surfaces as an IOException
		// instead.
		resp.setErrorCode(0);

		return (resp);
	}

	@Override
	public void doDumpGetDataResponse (DataOutputInterface doi, ClientServerEmitterInterface csei,
		OOPAnalyzerGetDumpDataResponse resp, ProgressInfoInterface progress) throws IOException {

		csei.emitDumpMainIdRecord(doi, resp.getDumpMainRecord());
		// Record first, then the file block, the order readDumpGetDataResponse reads them.
		sendFiles(resp.getTransferFiles(), doi, csei, progress);
	}

	// progress update
	@Override
	public void doProgressUpdateRequest (DataOutputInterface doi, ClientServerEmitterInterface csei,
		OOPAnalyzerProgressUpdateRequest request) throws IOException {

		// These checks run only when assertions are enabled; the ordinal call below still needs a
		// non-null type.
		assert request != null;
		assert request.getDumpMainId() != null;
		assert request.getType() != null;

		csei.emitDumpMainIdRecord(doi, request.getDumpMainId());
		// readProgressUpdateRequest reads the type ordinal and the fields after it in this same
		// order, ending with the error code.
		doi.writeInt(request.getType().ordinal());
		doi.writeInt(request.getProgress());
		csei.emitString(doi, request.getProgressMessage());
		doi.writeBoolean(request.isError());
		doi.writeBoolean(request.isDone());
		doi.writeInt(request.getErrorCode());
	}

	@Override
	public OOPAnalyzerProgressUpdateRequest readProgressUpdateRequest (DataInputInterface dii,
		ClientServerResolverInterface csri) throws IOException {

		DumpMainIdRecord dumpMainIdRecord = csri.resolveDumpMainIdRecord(dii);
		int typeOrdinal = dii.readInt();
		int progress = dii.readInt();
		String message = csri.resolveString(dii);
		boolean isError = dii.readBoolean();
		boolean isDone = dii.readBoolean();

		OOPAnalyzerProgressUpdateRequest ret = new OOPAnalyzerProgressUpdateRequest(dumpMainIdRecord);
		ret.setType(OOPAnalyzerProgressUpdateRequest.ProgressType.fromOrdinal(typeOrdinal));
		ret.setProgress(progress);
		ret.setMessage(message);
		ret.setError(isError);
		ret.setDone(isDone);
		// The error code is read last, after the two flags, to match the order
		// doProgressUpdateRequest writes.
		ret.setErrorCode(dii.readInt());
		return (ret);
	}

	@Override
	public void doProgressUpdateResponse (DataOutputInterface doi, ClientServerEmitterInterface csei,
										  Boolean result) throws IOException {
		// The Boolean is unboxed before writing, so result must not be null.
		doi.writeBoolean(result);
	}

	@Override
	public Boolean readProgressUpdateResponse (DataInputInterface dii) throws IOException {
		return (dii.readBoolean());
	}

	// cancel
	@Override
	public void doCancelRequest (DataOutputInterface doi, ClientServerEmitterInterface csei,
		OOPAnalyzerCancelRequest request) throws IOException {

		csei.emitDumpMainIdRecord(doi, request.getDumpMainRecord());
	}

	@Override
	public void doCancelResponse (DataOutputInterface doi, ClientServerEmitterInterface csei, Boolean bool) throws IOException {
		// Same single-flag layout as the other Boolean responses; bool must not be null.
		doi.writeBoolean(bool);
	}

	@Override
	public OOPAnalyzerCancelRequest readCancelRequest (DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
		DumpMainIdRecord dumpMainRecord = csri.resolveDumpMainIdRecord(dii);
		return (new OOPAnalyzerCancelRequest(dumpMainRecord));
	}

	@Override
	public Boolean readCancelResponse (DataInputInterface dii) throws IOException {
		return (dii.readBoolean());
	}

	// send result
	@Override
	public void doSendResultRequest (DataOutputInterface doi, ClientServerEmitterInterface csei,
		OOPAnalyzerSendResultRequest request, ProgressInfoInterface progress) throws IOException {

		// Layout: record, local storage flag, the file block only when that flag is false, then
		// error code and message, session info, optimize code and message, dominator code and
		// message.
		csei.emitDumpMainIdRecord(doi, request.getDumpMainRecord());
		boolean localStorageMode = request.wasLocalStorageMode();
		doi.writeBoolean(localStorageMode);
		// In local storage mode no file block is written at all, not even its presence flag, so
		// the reader has to check the same flag before calling receiveFiles.
		if (!localStorageMode) {
			sendFiles(request.getTransferFiles(), doi, csei, progress);
		}
		MemDumpPostProcessingResult postResult = request.getPostProcessingResult();
		doi.writeInt(postResult.getErrorCode());
		csei.emitString(doi, postResult.getErrorMessage());
		csei.emitMemoryDumpMainInfoStatically(doi, postResult.getSessionInfo());
		doi.writeInt(postResult.getOptimizeErrorCode());
		csei.emitString(doi, postResult.getOptimizeErrorMessage());
		doi.writeInt(postResult.getDominatorErrorCode());
		csei.emitString(doi, postResult.getDominatorErrorMessage());
	}

	@Override
	public DumpMainIdRecord readDumpMainIdRecord (DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
		DumpMainIdRecord record = csri.resolveDumpMainIdRecord(dii);
		return (record);
	}

	@Override
	public OOPAnalyzerSendResultRequest readSendResultRequest (DataInputInterface dii, ClientServerResolverInterface csri,
		OOPAnalyzerClient oopAnalyzerClient, DumpMainIdRecord record) throws IOException {

		boolean localStorageMode = dii.readBoolean();
		OOPAnalyzerSendResultRequest req = new OOPAnalyzerSendResultRequest(record);

		if (!localStorageMode) {
			// Result files are stored below the client's dumps base directory, in the checked
			// subdirectory for this dump id.
			File tmpDirDumpId = resolveDumpDirectory(oopAnalyzerClient.getDumpsBaseDirectory(), record.getDumpId());
			tmpDirDumpId.mkdirs();

			// Progress for this transfer comes from the client for this record.
			req.setTransferFiles(receiveFiles(dii, csri, tmpDirDumpId, oopAnalyzerClient.getProgressInfoForResultReceiving(record)));
		}
		int retErrorCode = dii.readInt();
		String retErrorMessage = csri.resolveString(dii);
		MemoryDumpSessionInfo sessionInfo = csri.resolveMemoryDumpMainInfoStatically(dii);
		MemDumpPostProcessingResult postResult = new MemDumpPostProcessingResult();
		postResult.setErrorCode(retErrorCode);
		postResult.setErrorMessage(retErrorMessage);
		postResult.setSessionInfo(sessionInfo);
		int optimizeErrCode = dii.readInt();
		String optimizeErrMsg = csri.resolveString(dii);
		postResult.setOptimizeErrorCode(optimizeErrCode);
		postResult.setOptimizeErrorMessage(optimizeErrMsg);
		int dominatorErrCode = dii.readInt();
		String dominatorErrMsg = csri.resolveString(dii);
		postResult.setDominatorErrorCode(dominatorErrCode);
		postResult.setDominatorErrorMessage(dominatorErrMsg);
		req.setPostProcessingResult(postResult);
		return (req);
	}

	@Override
	public void doSendResultResponse (DataOutputInterface doi, ClientServerEmitterInterface csei,
		Boolean res) throws IOException {
		doi.writeBoolean(res);
	}

	@Override
	public Boolean readSendResultResponse (DataInputInterface dii) throws IOException {
		return (dii.readBoolean());
	}

	@Override
	public VirtualFileType doReadGetAvailableFilesRequest(DataInputInterface input) throws IOException {
		// The type arrives as a single byte holding its ordinal, as written by
		// doWriteGetAvailableFilesRequest.
		return VirtualFileType.fromOrd(input.readByte());
	}

	@Override
	public void doWriteGetAvailableFilesResponse(DataOutputInterface output, ClientServerEmitterInterface emitter, Collection<FileReference> fileReferences) throws IOException {
		// -1 marks a null collection, which keeps it apart from an empty one that writes 0 and no
		// entries.
		if (fileReferences == null) {
			output.writeInt(-1);
		} else {
			output.writeInt(fileReferences.size());
			for (FileReference fileReference : fileReferences) {
				emitter.emitFileReference(output, fileReference);
			}
		}
	}

	@Override
	public void doWriteGetComponentRecordResponse(DataOutputInterface output, ClientServerEmitterInterface emitter,
			ComponentRecord resolved) throws IOException {
		// A presence flag comes before the record so that null can be sent;
		// doReadGetComponentRecordResponse returns null when the flag is false.
		if (resolved == null) {
			output.writeBoolean(false);
		} else {
			output.writeBoolean(true);
			emitter.emitComponentRecord(output, resolved);
		}
	}

	@Override
	public FileReference doReadGetFileContentsRequest(DataInputInterface input,
			ClientServerResolverInterface resolver) throws IOException {
		return resolver.resolveFileReference(input);
	}

	@Override
	public void doWriteGetFileContentsResponse(DataOutputInterface output, ClientServerEmitterInterface emitter,
			FileReference fileReference) throws IOException {
		// Same flag-then-record pattern as the component record response;
		// doReadGetFileContentsResponse returns null for false.
		if (fileReference == null) {
			output.writeBoolean(false);
		} else {
			output.writeBoolean(true);
			emitter.emitFileReference(output, fileReference);
		}
	}

	@Override
	public ComponentRecord doReadGetComponentRecordResponse(DataInputInterface input,
			ClientServerResolverInterface resolver) throws IOException {
		boolean available = input.readBoolean();
		if (available) {
			return resolver.resolveComponentRecord(input);
		} else {
			return null;
		}
	}

	@Override
	public void doWriteGetFileContentsRequest(DataOutputInterface output, ClientServerEmitterInterface emitter,
			FileReference fileReference) throws IOException {
		emitter.emitFileReference(output, fileReference);
	}

	@Override
	public FileReference doReadGetFileContentsResponse(DataInputInterface input, ClientServerResolverInterface resolver)
			throws IOException {
		boolean available = input.readBoolean();
		if (available) {
			return resolver.resolveFileReference(input);
		} else {
			return null;
		}
	}

	@Override
	public void doWriteGetAvailableFilesRequest(DataOutputInterface output, VirtualFileType type) throws IOException {
		// The ordinal is cast to a byte, so only ordinals up to 127 round-trip unchanged.
		output.writeByte((byte)type.ordinal());
	}

	@Override
	public Collection<FileReference> doReadGetAvailableFilesResponse(DataInputInterface input, ClientServerResolverInterface resolver) throws IOException {
		int size = input.readInt();
		// -1 means the sender had no collection, so null is returned rather than an empty list.
		if (size == -1) {
			return null;
		} else {
			Collection<FileReference> fileReferences = new ArrayList<FileReference>(size);
			for(int i = 0; i < size; i++) {
				fileReferences.add(resolver.resolveFileReference(input));
			}
			return fileReferences;
		}
	}

	@Override
	public void doRestartServer(DataOutputInterface output, ClientServerEmitterInterface emitter, String reason) throws IOException {
		emitter.emitString(output, reason);
	}

	@Override
	public String readRestartReason(DataInputInterface input, ClientServerResolverInterface resolver) throws IOException {
		return resolver.resolveString(input);
	}
	
	@Override
	public void getDynaTraceCertificatesFromAnalyzer(DynaTraceCertificateEntity certs, DataOutputInterface doi,
			ClientServerEmitterInterface csei) throws IOException {
		// A null entity is sent as UNKNOWN_ERROR with nothing after it.
		if (certs == null) {
			doi.writeInt(KeyStoreRequestErrorCode.UNKNOWN_ERROR.getError());
		} else {
			doi.writeInt(certs.getErrorCode().getError());
			// The count and entries follow the error code only when the list is non-null.
			if (certs.getCerts() != null) {
				doi.writeInt(certs.getCerts().size());
				for(DynaTraceCertificateEntry dtce : certs.getCerts()) {
					csei.emitDynaTraceCertificateEntry(doi, dtce);
				}
			}
		}
	}
	

	@Override
	public void getDynaTracePrivateKeysFromAnalyzer(DynaTracePrivateKeyEntity keys, DataOutputInterface doi,
			ClientServerEmitterInterface csei) throws IOException {
		if (keys == null) {
			// Same layout as the certificate message: error code, then count and entries only for
			// a non-null list.
			doi.writeInt(KeyStoreRequestErrorCode.UNKNOWN_ERROR.getError());
		} else {
			doi.writeInt(keys.getErrorCode().getError());
			if (keys.getKeys() != null) {
				doi.writeInt(keys.getKeys().size());
				for(DynaTracePrivateKeyEntry dtpke : keys.getKeys()) {
					csei.emitDynaTracePrivateKeyEntry(doi, dtpke);
				}
			}
		}
	}

	@Override
	public DynaTracePrivateKeyEntity addDynaTracePrivateKeysToAnalyzerKeystore(DataInputInterface dii,
			ClientServerResolverInterface csri) throws IOException {
		final int errCode = dii.readInt();
		// Codes below the NO_ERROR value mean failure: the entity is built from the mapped code
		// and nothing more is read.
		if (errCode < KeyStoreRequestErrorCode.NO_ERROR.getError()) {
			return new DynaTracePrivateKeyEntity(KeyStoreRequestErrorCode.forCode(errCode));
		}
		// Otherwise a count follows, then that many entries resolved one by one.
		final int size = dii.readInt();
		final List<DynaTracePrivateKeyEntry> keys = new ArrayList<DynaTracePrivateKeyEntry>(size);
		for(int i = 0; i < size; i++) {
			keys.add(csri.resolveDynaTracePrivateKeyEntry(dii));
		}
		return new DynaTracePrivateKeyEntity(keys);
	}
	
}
