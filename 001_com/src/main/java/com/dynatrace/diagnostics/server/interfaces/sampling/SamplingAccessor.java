/*
 * Reads a session's CPU sampling dump from its directory and turns it into a SamplingContent that
 * holds the interval and the samples grouped per thread. The public method delegates to
 * readSamplingContent. That method opens a reader, rejects dumps written before 4.2.0 GA, reads
 * the samples and hands them to ThreadStructureBuilderHelper for grouping, splitting 100 progress
 * units between reading and grouping. Failures are reported through progressInfo and the log
 * instead of being thrown, so callers can get content whose samples are null.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.SubProgressInfoDelegator;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpAccessor;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.SamplingIOFactory;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.SamplingMainRecordReader;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.SamplingReader;
import com.dynatrace.diagnostics.server.shared.Activator;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of an accessor to a session's sampling resource dump.
 */
public class SamplingAccessor extends AbstractResourceDumpAccessor implements SamplingAccessInterface {
	
	/**
	 * Per-instance logger named after the runtime class.
	 */
	private final Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Constructs a new {@link SamplingAccessor} object. 
	 * @param ssAccessor an instance of {@link StoredSessionAccessor} to manage sessions.
	 */
	public SamplingAccessor(StoredSessionAccessor ssAccessor) {
		super(ssAccessor);
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.interfaces.sampling.SamplingAccessInterface#getSamplingContent(com.dynatrace.diagnostics.sdk.sessions.SessionReference, com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord, com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter, com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface)
	 */
	@Override
	public SamplingContent getSamplingContent(SessionReference sessionRef,
											  DumpMainIdRecord dumpRecord,
											  SamplingContentFilter filter,
											  ProgressInfoInterface progressInfo)
	{	
		// The session reference is not used; the dump record alone locates the data.
		return readSamplingContent(dumpRecord, filter, progressInfo);
	}
	
	private SamplingContent readSamplingContent(DumpMainIdRecord dumpRecord,
												SamplingContentFilter filter,
												ProgressInfoInterface progressInfo)
	{
		// Changes the caller's filter, and the change stays on it after this method returns.
		filter.setOnlyActive(false);
		
		File sampleDir = getResourceDumpDirectory(dumpRecord);

		// A missing path and a path that is a plain file both take the else branch.
		if (sampleDir.exists() && sampleDir.isDirectory()) {
			SamplingContent retVal = new SamplingContent();
			
			SamplingReader sampleReader = SamplingIOFactory.getReader(sampleDir, Activator.getDefault().getDecloakerFactory());
			
			try {
				SamplingDumpMainRecord dumpMainRecord = sampleReader.getMainRecord();
				// The interval is set before the version check, so even the empty early-return
				// result carries it.
				retVal.interval = dumpMainRecord.getInterval();

				progressInfo.startProgress(100);
				{
					//header reading may take some time - so start with 30% of the progress
					int expectedFiles = dumpMainRecord.getEventCount();
					// Header reading is mapped onto the first 30 of the 100 units and is scaled by
					// the dump's event count.
					ProgressInfoInterface iterateProgressInfo = new SubProgressInfoDelegator(progressInfo, 0, 30);
					iterateProgressInfo.startProgress(expectedFiles);
					
					SamplingMainRecordReader mainReader = new SamplingMainRecordReader();
					mainReader.readMainRecord(dumpMainRecord.getDirectory());

					Version dumpVersion = mainReader.getWriteVersion();
					// Example: a dump whose write version is below 4.2.0 GA is reported and
					// returned with samples still null, and the finally block still closes the
					// reader and calls done.
					if (dumpVersion.isVersionLess(Version.version_4_2_0_GA)) {
						this.logger.log(Level.INFO, "cannot open CPU Sampling session because it's of version " + dumpVersion);
						progressInfo.error(TextUtils.merge(Messages.SAMPLING_SESSION_UNSUPPORTED, new Object[]{dumpVersion}));
						return retVal; // empty!
					}

					String mainRecordVersion = getVersion(dumpMainRecord.getLabels());
					String agentVersion = dumpMainRecord.getAgentInfo().getAgentVersion();
					
					Iterable threadSamples;
					threadSamples = sampleReader.getSamples(iterateProgressInfo,
												   			dumpVersion,
												   			mainRecordVersion,
												   			agentVersion);

					//more expensive call, so it takes the rest of the progress
					ProgressInfoInterface groupProgressInfo = new SubProgressInfoDelegator(progressInfo, 30, 70);
					// Grouping progress starts at unit 30 and is scaled by the sample count.
					groupProgressInfo.startProgress(dumpMainRecord.getSampleCount());
					// Grouping stops early if progress is canceled, so the result can hold only
					// part of the groups.
					retVal.samples = ThreadStructureBuilderHelper.groupThreadSamples(threadSamples, filter, groupProgressInfo);
					groupProgressInfo.done();
				}
			} catch (IOException e) {
				// On an IO failure samples stay null, though the interval may already be set.
				String errorMessage = "Failed to read sample with id " + dumpRecord.getDumpId();
				progressInfo.error(errorMessage);
				this.logger.log(Level.WARNING, errorMessage, e);
			} catch (Exception e) {
				// if storage reading fails with an unchecked exception, inform the user about the exact exception
				String errorMessage = "Failed to read sample with id " + dumpRecord.getDumpId() + ": " + e.getMessage();
				progressInfo.error(errorMessage);
				this.logger.log(Level.WARNING, errorMessage, e);
			} finally {
				// Runs on every exit after the reader is opened, including the unsupported-version
				// return.
				sampleReader.close();
				progressInfo.done();
			}
			
			return retVal;
		} else {
			String errorMessage = "Unable to access sample because directory does not exist: "
					+ sampleDir.getAbsolutePath();
			progressInfo.error(errorMessage);
			this.logger.log(Level.WARNING, errorMessage);
			
			// Here the interval is 0 and samples is null.
			return new SamplingContent();
		}
	}
}
