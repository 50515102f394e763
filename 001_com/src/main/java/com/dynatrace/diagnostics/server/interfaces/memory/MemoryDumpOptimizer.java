/*
 * Rewrites a raw memory dump into optimized files before further post-processing.
 * optimizeMemoryDump checks memory, may first run MemoryDumpRawFormatConverter on older-VM raw
 * dumps, then gets a writer from the IO factory and hands it to runOptimization. runOptimization
 * streams each event of the <directory>.raw file through the collector protocol into that writer,
 * then deletes either the raw file or the partial outputs. abort sets a volatile flag that stops
 * the event loop, then blocks until runOptimization's final cleanup; the two coordinate through
 * abortLock and optimizationRunning. The DFS referee-start arrays are taken from the writer after
 * a finished run and exposed through getters.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.memory.MemoryDumpEndRecord;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.read.RandomAccessReadFileBufferManager;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoDelegator;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.resources.global.GlobalMessageConstants;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.Abortable;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpFileAccess;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpWriterInput;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpWriterInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpWriterStatisticsInterface;
import com.dynatrace.diagnostics.server.protocol.HeapDumpCollectorProtocol;
import com.dynatrace.diagnostics.server.protocol.ResourceDumpProtocolFactory;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.LongWrapper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MemoryDumpOptimizer implements Abortable {
	/**
	 * Minimum gap between progress messages; setProgress calls in between only advance the
	 * counters.
	 */
	private static final int PROGRESS_UPDATE_INTERVAL_MS = 2000;
	private static final String PROGRESS_STEP_MESSAGE = "Step 1 of 4: Optimizing files";
	private static final String REMAINING_RECORDS_SEPARATOR = ", remaining records: ";
	private static final String CLOSING_FILES_MESSAGE = "Closing files, please wait...";

	private static final Logger logger = Logger.getLogger(MemoryDumpOptimizer.class.getName());
	private MemoryDumpMainRecord mainRecord = null;
	private MemoryDumpIOFactoryInterface ioFactory = null;
	/**
	 * Set by abort and read by the event loop without locking, hence volatile; it also makes
	 * optimizeMemoryDump report a failed run as out-of-disk-space.
	 */
	private volatile boolean abortRequested = false;
	/**
	 * Monitor for optimizationRunning: abort waits on it, and runOptimization notifies it when its
	 * cleanup is done.
	 */
	private Object abortLock = new Object();
	/**
	 * True while runOptimization holds its resources; guarded by abortLock.
	 */
	private boolean optimizationRunning = false;
	/**
	 * Static, so the setting applies to every instance; when true, a finished run logs the writer
	 * statistics.
	 */
	private static boolean logStatistics = true;
	
	/**
	 * Null until a run gets through its whole event stream; then filled from the writer after
	 * flush, even when the protocol reports errors.
	 */
	private int[] dfsRefereeStartsLowInt = null;
	private byte[] dfsRefereeStartsHighByte = null;
	
	private MemoryDumpPostProcessingInterface postProcessing = null; // used to name the tier in out-of-memory messages
	
	/**
	 * mainRecord may later be replaced by the converted record inside optimizeMemoryDump.
	 */
	public MemoryDumpOptimizer(MemoryDumpPostProcessingInterface postProcessing, MemoryDumpIOFactoryInterface ioFactory, MemoryDumpMainRecord mainRecord) {
		this.mainRecord = mainRecord;
		this.ioFactory = ioFactory;
		this.postProcessing = postProcessing;
	}
	
	public static void setLogStatistics(boolean logStatistics) {
		MemoryDumpOptimizer.logStatistics = logStatistics;
	}

	public int[] getDfsRefereeStartsLowInt() {
		return dfsRefereeStartsLowInt;
	}

	public byte[] getDfsRefereeStartsHighByte() {
		return dfsRefereeStartsHighByte;
	}

	public MemoryDumpOptimizeResult optimizeMemoryDump(ProgressInfoInterface progressInfo, StoredSessionManagerInterface ssmi) throws IOException {
		MemoryDumpOptimizeResult result = new MemoryDumpOptimizeResult();
		final long startTime = System.currentTimeMillis();
		byte status = mainRecord.getRawStatus();
		
		// Conversion runs only for a dump still in raw state, of extended or simple type, whose VM
		// version is Java 1.4, .NET or invalid/unknown, or whose vendor string contains BEA; other
		// dumps go straight to runOptimization.
		boolean optimizeDump = ((mainRecord.getVMVersion() == DumpMainRecord.VM_VERSION_JAVA14 || mainRecord.getVMVersion() == DumpMainRecord.VM_VERSION_DOTNET || mainRecord.isInvalidOrUnknownVMVersion() || mainRecord.getVmVendor().contains("BEA")) && (mainRecord.getDecodedType() == DumpMainRecord.TYPE_EXTENDED || mainRecord.getDecodedType() == DumpMainRecord.TYPE_SIMPLE)) && status == MemoryDumpFileAccess.MEMDUMP_RAWSTATE_RAW;
		
		
		MemoryDumpWriterInput writerInputParams = ioFactory.getWriterInputParams(true);
		MemoryDumpWriterInterface mdwi = null;
		final long usableMemory = writerInputParams.getUseableMemory();
		// memory needed for minimal object analysis plus 25 MB headroom
		final long minimumMemoryNeeded = ioFactory.getMinimumNeededBytesForOptimization(mainRecord) + 25*1024*1024;
		// Only extended dumps fail this check; simple dumps carry on. Example: 100 MB needed plus
		// 25 MB is 125 MB, and against 120 MB usable that returns the not-enough-memory code.
		if (minimumMemoryNeeded > usableMemory && mainRecord.getDecodedType() == DumpMainRecord.TYPE_EXTENDED) {
			String errorMsg ="Not enough memory on " +  postProcessing.getTierName() + " while post-processing. Needed: " + NumberFormat.getInstance().format(minimumMemoryNeeded/1024/1024) + " MB, Useable: " +  NumberFormat.getInstance().format(usableMemory/1024/1024) + " MB.";
			logger.severe(errorMsg);
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
			result.setErrorMessage(errorMsg);
			return result;
		}
		
		if (optimizeDump) {
			// estimate the number of records to convert
			long mergableRecordCount = mainRecord.getStatisticsInfo().classRecordCount + mainRecord.getStatisticsInfo().objectArrayRecordCount + mainRecord.getStatisticsInfo().objectRecordCount + mainRecord.getStatisticsInfo().primitiveArrayRecordCount;
			// Example of the fallback: 4,000,000 events give an estimate of 2,000,000 records, so
			// 16,000,000 bytes.
			if (mergableRecordCount == 0) {
				logger.warning("unknown number of classes, objects and arrays, using eventCount/2 as estimate");
				mergableRecordCount = mainRecord.getEventCount()/2;
			}
			// 8 bytes per record
			final long memoryNeededForConversion = mergableRecordCount * 8;
			// The float ratio may be as low as 0.9, so usable memory can fall up to 10% short.
			// Example: 10,000,000 records need 80,000,000 bytes, and 70,000,000 usable gives
			// 0.875, which starts the cleanup attempt. A zero estimate divides to Infinity or NaN,
			// so it never triggers this.
			if ((float)usableMemory / memoryNeededForConversion < 0.9) {
				logger.warning("Not enough memory " + postProcessing.getTierName() + " for raw-memdump conversion, usable memory: " + NumberFormat.getInstance().format(usableMemory) + " bytes, required "+ NumberFormat.getInstance().format(memoryNeededForConversion) + ", closing cached reader");
				// now try ending all currently running reading tasks and hope for garbage collection to work before
				// force closing the dfs reader
				ioFactory.forceCachedReaderClose();

				// Garbage collection is requested after the cached reader is closed, so the fresh
				// read of usable memory below can reflect freed space; a second shortfall ends the
				// task with the not-enough-memory code.
				System.gc();
				System.gc();
				System.gc();

				long useableMemory = this.ioFactory.getWriterInputParams(true).getUseableMemory();
				if ((float)useableMemory / (mergableRecordCount * 8) < 0.9) {
					String errorMsg ="Not enough memory " +  postProcessing.getTierName() + " for converting raw memory-dump format. Usable memory: " + NumberFormat.getInstance().format(useableMemory) + " bytes";
					logger.severe(errorMsg);
					result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
					result.setErrorMessage(errorMsg);
					return result;
				}
		
			}	

			logger.info("converting dump class/object order before post processing ...");
			
			// Scales the converter's 0..100 progress to 0..10, so 50 becomes 5, and does not pass
			// done() on, so the conversion step does not complete the overall progress.
			ProgressInfoDelegator progressInfoDelegator = new ProgressInfoDelegator(progressInfo) {	
				
				@Override
				public void setProgress(int progress) {
					progressInfo.setProgress(progress/10);
				}
				
				@Override
				public void setProgress(int progress, String progressMessage) {
					progressInfo.setProgress(progress/10, progressMessage);
				}
				
				@Override
				public void done() {}
			};	
			
			MemoryDumpRawFormatConverter converter = new MemoryDumpRawFormatConverter(mainRecord);
			final boolean converted = converter.convert(progressInfoDelegator, progressInfo);
				
			if (!converted) {
				String message = "Unknown error while converting raw memory-dump";
				logger.info(message);
				result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
				result.setErrorMessage(message);
				return result;
			}
			// From here on the converter's main record replaces the original one, so the writer
			// below and runOptimization both work on the converted record.
			mainRecord = converter.getMainRecord();
			converter = null; // this object is very big in RAM
			System.gc(); System.gc(); System.gc();
			mdwi = this.ioFactory.getInitializedWriter(mainRecord, ssmi);
		}
		// Cancellation is checked once more before the long optimization; a writer already created
		// for a converted dump is closed before CODE_CANCELED is returned.
		if (progressInfo != null && progressInfo.isCanceled()) {
			if (mdwi != null) {
				ioFactory.close(mdwi);
			}
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
			result.setErrorMessage("Memory Dump optimization canceled");
			return result;
		}
		
		// Dumps that were not converted get their writer here, built from the unchanged main
		// record.
		if (mdwi == null) {
			mdwi = this.ioFactory.getInitializedWriter(mainRecord, ssmi);
		}
		boolean optimized = runOptimization(mdwi, progressInfo, ssmi);
		long duration = System.currentTimeMillis() - startTime;
		logger.fine("Total time for optimization task: " + NumberFormat.getInstance().format(duration) + " ms.");
		
		// A false result maps to out-of-disk-space only when abort was requested; any other
		// failure, including a canceled run or one where the protocol reported errors, becomes an
		// unknown error.
		if (optimized) {
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);
		} else if(abortRequested){
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_OUT_OF_DISKSPACE);
			result.setErrorMessage(GlobalMessageConstants.MEMORY_DUMP_OUTOF_DISKSAPCE_WHILE_OPTIMIZE);
		} else {
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(GlobalMessageConstants.MEMORY_DUMP_UNKNOWN_ERROR);
		}
		
		return result;
	}

	@Override
	public void abort() {
		abortRequested = true;
		try {
			synchronized (abortLock) {
				while (optimizationRunning) {
					abortLock.wait();
				}
			}
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, "exception while aborting memory dump optimization", e);
		}

	}

	/**
	 *
	 * @return true if the session could be optimized and no exception occurred,
	 *         false otherwise
	 * @throws IOException
	 */
	private boolean runOptimization(MemoryDumpWriterInterface mdwi, ProgressInfoInterface progressInfo, StoredSessionManagerInterface ssmi) throws IOException {
		// Set to true only when the event stream finished and the protocol reported no error; it
		// is the return value and also tells the inner finally whether to delete the raw file or
		// the partial outputs.
		boolean originalDumpSucessfullyRemoved = false;
		File dumpDirectory = mainRecord.getDirectory();
		String dumpId = dumpDirectory.getName();
		// The raw input is named after the dump directory, so directory 1234 gives 1234.raw.
		File dumpFile = new File(dumpDirectory, dumpId + ".raw");

		if (!dumpFile.isFile() || !dumpFile.exists()) {
			logger.log(Level.WARNING, "Unable to optimize memory dump because raw file does not exist: " + dumpFile.getAbsolutePath());
			return false;
		} else {
			// Leftovers of an earlier run are removed before new files are written;
			// deleteExistingFiles returns true in every case, so failed deletes show up only as
			// log warnings.
			if (!deleteExistingFiles(dumpDirectory)) {
				logger.warning("Unable to delete existing files, can't optimize dump: " + mainRecord.getDumpInfo().getDumpId());
				return false;
			}
		}

		// The protocol reader is picked by the dump's collector and agent versions.
		HeapDumpCollectorProtocol protocol = ResourceDumpProtocolFactory.getHeapDumpCollectorProtocol(mainRecord.getCollectorVersion(), mainRecord.getAgentVersion());
		final NumberFormat numberFormat = NumberFormat.getInstance();
		MemoryDumpReaderInterface reader = null;
		// Marked before the reader and channel are opened, so an abort arriving from now on waits
		// until the outer finally has released them.
		synchronized (abortLock) {
			optimizationRunning = true;
		}
		try {
			reader = ioFactory.getNonReusedUncachedReader(dumpDirectory);

			logger.log(Level.FINE, "Optimizing memory dump file: " + dumpFile.getAbsolutePath() + ", vmVendor=" + mainRecord.getVmVendor());

			mdwi.setInheritanceMap((reader.getInheritanceMap()));
			FileChannel dumpFileChannel = (new RandomAccessFile(dumpFile, "r")).getChannel();
			try {
				// The buffer manager reads the channel forward only; the channel itself is closed
				// in the inner finally.
				protocol.setInput(new RandomAccessReadFileBufferManager(dumpFileChannel, AbstractRandomAccessByteBufferManager.BufferCachingType.forward, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump)));
				final LongWrapper lastTimestamp = new LongWrapper(System.currentTimeMillis());
				final IntegerWrapper processedRecordsInTotal = new IntegerWrapper(0);
				final IntegerWrapper processedRecordsInLastPeriod = new IntegerWrapper(0);
				int totalRecordCountEstimate = mainRecord.getEventCount();
				// hook into progress-info
				ProgressInfoAdapter p = new ProgressInfoAdapter() {
					int lastProgress = -1;
					String stepProgressMessage = PROGRESS_STEP_MESSAGE;
					@Override
					public void setProgressMessage(String message) {
						// The message is kept as the prefix of later timed updates as well as
						// forwarded.
						this.stepProgressMessage = message;
						if(progressInfo!=null){
							progressInfo.setProgressMessage(message);
						}
					}
					
					@Override
					public void setProgress(int progress) {
						// Without a target, nothing is counted either.
						if (progressInfo == null) return;
						long now = System.currentTimeMillis();
						long timeElapsed = now - lastTimestamp.getValue();
						
						// The counters go up before the time check, so inLastPeriod is at least 1
						// and the per-record division below never divides by zero.
						processedRecordsInTotal.inc();
						processedRecordsInLastPeriod.inc();
						
						if (timeElapsed > PROGRESS_UPDATE_INTERVAL_MS) {
							lastTimestamp.setLong(now);
							int currentlyProcessed = processedRecordsInTotal.getValue();
							int inLastPeriod = processedRecordsInLastPeriod.getValue();
							processedRecordsInLastPeriod.setInt(0);
							int remainingRecords = totalRecordCountEstimate - currentlyProcessed;
							// 10% is shown when no event count is known; otherwise
							// processed/estimate*100, capped at 100. Example: 250,000 of 1,000,000
							// gives 25.
							float percentage = 10f;
							if (totalRecordCountEstimate > 0) {
								percentage = (float)currentlyProcessed / (float)totalRecordCountEstimate * 100f;
							}
							if (percentage > 100) {
								percentage = 100f; // just in case the estimate was wrong
							}
							int roundedPercentage = (int)percentage;
							double timePerRecord = (double) timeElapsed / (double) inLastPeriod; // time per processed record
							StringBuilder progressMessage = new StringBuilder(this.stepProgressMessage);
							if (remainingRecords > 0) {
								progressMessage.append(REMAINING_RECORDS_SEPARATOR);
								progressMessage.append(numberFormat.format(remainingRecords));
							}
							// Minutes left = ms per record × remaining records / 60000, truncated.
							// Example: 2,500 ms for 50,000 records is 0.05 ms each, and 3,000,000
							// remaining give 150,000 ms = 2.5, shown as 2 minutes. Values of 1 or
							// less, including negatives once the estimate is exceeded, read as 1
							// minute, and values above 120 read as '?'.
							long remainingTime = (long)(timePerRecord * (double)remainingRecords / 60000d);
							if (remainingTime <= 1) {
								progressMessage.append(", remaining 1 minute");
							} else if (remainingTime > 120) {
								// more than 120 minutes is not estimated
								progressMessage.append(", remaining ? minutes");
							} else {
								progressMessage.append(", remaining ");
								progressMessage.append(remainingTime);
								progressMessage.append(" minutes");
							}

							String message = progressMessage.toString();
							
							progressInfo.setProgress(roundedPercentage, message);
							// lastProgress only records the highest percentage sent; it does not
							// gate the update above.
							if (roundedPercentage > lastProgress) {
								lastProgress = roundedPercentage;
							}
						}
					}
				};
				mdwi.setProgressInfoInterface(p);
				p.setProgressMessage("Step 1 of 4: Starting Optimization ...");
				MemoryDumpEndRecord endrecord = new MemoryDumpEndRecord();
				// The event count also serves as maxClassObjectId; the agent times of dump start
				// and end come from the main record.
				endrecord.memDumpEventCount = mainRecord.getEventCount();
				endrecord.maxClassObjectId = mainRecord.getEventCount();
				endrecord.agentTimeAtDumpStart = mainRecord.getAgentTimeAtDumpStart();
				endrecord.agentTimeAtDumpEnd = mainRecord.getAgentTimeAtDumpEnd();
				mdwi.setMemoryDumpEndRecord(endrecord);
				AgentInfo agentInfo = mainRecord.getAgentInfo();
				String systemProfile = mainRecord.getSystemId();
				String serverName = mainRecord.getServerId();
				long timestamp = mainRecord.getTimeStamp();
				// The start event is consumed before processEvent runs; a null result throws
				// IllegalStateException, which still passes through both finally blocks.
				if (protocol.readStartEvent(agentInfo, serverName, systemProfile, timestamp) == null) {
					throw new IllegalStateException("Unable to read memory dump start event from temporary file");
				}
				// write start event/main record
				mdwi.writeMainRecord(mainRecord);
				// abort is synchronous, means wait until everything finished
				mdwi.addAbortDependency(this);

				boolean finished = false;
				int eventCount = 0;
				// Each processEvent call handles one event and returns true after the last one.
				// Abort is checked on every pass, and cancel only when eventCount is a multiple of
				// 4096 (eventCount & 0xfff == 0).
				while (!abortRequested && !finished) {
					eventCount++;
					if(progressInfo!=null && ((eventCount & 0xfff)==0)){
						boolean cancel = progressInfo.isCanceled();
						if(cancel){
							break;
						}
					}
					finished = protocol.processEvent(agentInfo, serverName, systemProfile, timestamp, mdwi);
				}
				// Abort takes precedence over finished: the main record is closed without success
				// and false is returned, so the finally removes the partial outputs.
				if (abortRequested) {
					logger.info("Optimizing memory dump aborted");
					mdwi.closeMainRecord((byte) 1, (byte) 2, false);
					return originalDumpSucessfullyRemoved;
				}
				if (finished) {
					if (progressInfo != null) {
						progressInfo.setProgressMessage("Finished. " + CLOSING_FILES_MESSAGE);
					}
					mdwi.flush();
					
					// The DFS arrays are read after flush and kept even if the protocol turns out
					// to have reported errors.
					dfsRefereeStartsLowInt = mdwi.getRefereeStartsLowIntForDFS();
					dfsRefereeStartsHighByte = mdwi.getRefereeStartsHighByteForDFS();
					
					// When the protocol reported errors, the record is closed with different
					// status bytes and the flag stays false, so the raw file is kept and the new
					// files are deleted.
					if (protocol.isErroneous()) {
						mdwi.closeMainRecord((byte) 3, (byte) 1, true);
						originalDumpSucessfullyRemoved = false;
					} else {
						mdwi.closeMainRecord((byte) 1, (byte) 1, true);
						originalDumpSucessfullyRemoved = true;
					}
					if (logStatistics) {
						logPerformanceMetrics(mdwi.getStatistics(), mainRecord.getDecodedType());
					}
					return originalDumpSucessfullyRemoved;
				} else {
					//if the memory dump was not finished and the abort procedure was not active, check whether it was cancelled
					if (progressInfo != null && progressInfo.isCanceled()) {
						// A cancel that broke the loop is handled here; the main record is closed
						// the same way as on abort.
						progressInfo.setProgressMessage("Canceled. " + CLOSING_FILES_MESSAGE);
						mdwi.closeMainRecord((byte) 1, (byte) 2, false);
						logger.info("canceled optimization of memory dump file:" + dumpFile.getAbsolutePath());
						return originalDumpSucessfullyRemoved;
					}
					// Neither finished, aborted nor canceled: the main record is not closed here;
					// only the writer is closed, in the finally blocks.
					if (progressInfo != null) {
						progressInfo.setProgressMessage("Errors occurred. " + CLOSING_FILES_MESSAGE);
					}
					logger.warning("optimization of memory dump not finished but also not canceled, unknown reason");
					return originalDumpSucessfullyRemoved;
				}
			} finally {
				// Cleanup order: close the writer and channel, delete files by outcome, then store
				// the dump info in the session metadata; an IOException skips the remaining steps
				// and is only logged.
				try {
					ioFactory.close(mdwi);
					dumpFileChannel.close();
					// delete raw files if optimization was successfull
					if (originalDumpSucessfullyRemoved) {
						deleteRawFile(dumpDirectory);
					} else {
						deleteOptimizationFiles(dumpDirectory);
					}
					// update session metadata
					MemoryDumpSessionInfo dumpInfo = mainRecord.getDumpInfo();
					ssmi.updateSessionMetaData(dumpInfo.getSessionReference(), dumpInfo);
				} catch (IOException e) {
					logger.log(Level.WARNING, "Exception while updating session metadata after memory dump optimization of " + mainRecord.getDumpInfo().getDumpId(), e);
				}
			}
		} finally {
			// Runs on every path, including exceptions from the inner block; clearing
			// optimizationRunning and calling notifyAll under abortLock releases any thread
			// blocked in abort.
			ioFactory.close(mdwi);
			ioFactory.close(reader);
			synchronized (abortLock) {
				optimizationRunning = false;
				abortLock.notifyAll();
			}
		}
	}
	
	/**
	 * Deletes each file that the file-access helper lists as created during optimization; missing
	 * files are skipped and failed deletes are only logged.
	 */
	private boolean deleteExistingFiles(final File directory) {
		for (File file : MemoryDumpFileAccess.getFilesAddedWhileOptimization(directory)) {
			if (file.exists()) {
				boolean deleted = file.delete();
				if(deleted){
					logger.info("deleted existing file: " + file.getAbsolutePath());
				} else {
					logger.warning("error deleting file: " + file.getAbsolutePath());
				}
			}
		}
		return true;
	}

	private void deleteOptimizationFiles(File directory) {
		// Cleanup after an unsuccessful run reuses the same list of optimization outputs.
		deleteExistingFiles(directory);
	}

	/**
	 * Reached only after a successful run; the raw file name is derived the same way as in
	 * runOptimization.
	 */
	private void deleteRawFile(File directory){
		String dumpId = directory.getName();
		File rawFile = new File(directory, dumpId + ".raw");
		if (rawFile.exists()) {
			boolean deleted = rawFile.delete();
			if(deleted==false) {
				logger.warning("error deleting raw-file after successful memory-dump optimization");
			}
		}
	}
	
	/**
	 * Writes the writer statistics through this class's logger, along with the dump's decoded
	 * type.
	 */
	public static void logPerformanceMetrics(MemoryDumpWriterStatisticsInterface stats, byte vmType) {
		stats.log(logger, vmType);
	}
}
