package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.SubProgressInfoDelegator;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.AbstractSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.SessionInterface;
import com.dynatrace.diagnostics.server.shared.exceptions.NoDiskSpaceException;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult;
import com.dynatrace.diagnostics.server.shared.util.ExportSingleSessionResult;
import com.dynatrace.diagnostics.server.shared.util.SessionHelper;
import com.dynatrace.diagnostics.util.modern.ByteProgressCalculator;
import com.dynatrace.diagnostics.util.modern.FileTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * This static utility class contains the session exporting code.
 */
public class SessionExporter {

	private static final Logger logger = Logger.getLogger(SessionExporter.class.getName());

	/**
	 * Creates a .dts zip-file that contains the binary information of a set of sessions.
	 * 
	 * @param progressInfo receives progress information
	 * @param statEnv the stored session accessor
	 * @param exportFileName the name of the zip file to create
	 * @param sessions the sessions that should be exported
	 * @param selector selects exec paths for storing files that have to be accessed locally. Can be <code>null</code>.
	 * @param dataPointDest The directory that should receive the loaded sessions, must not be <code>null</code>
	 * @param oldExportFileName passed on to the export of each session
	 * @param exportedSessionFile passed on to the export of each session
	 * 
	 * @return the result that got exported by the call
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public static ExportSessionsResult export(ProgressInfoInterface progressInfo, StoredSessionAccessor statEnv, String exportFileName, Collection<SessionInterface> sessions, 
			DefaultExecPathSelector selector, File dataPointDest, String oldExportFileName, String exportedSessionFile) throws IOException, PermissionDeniedException {
		ExportSessionsResult result = new ExportSessionsResult();
	
		//check result
		if((sessions == null) || (sessions.size() == 0)) {
			// A null or empty collection produces a single failure entry with no session reference
			// and no file. This return comes before the try block, so nothing is written and
			// progressInfo.done() is not called.
			setExportFailure(result, ExportSessionsResult.SessionExportResultType.fail_no_sessions);
			return result;
		}
	
		if((exportFileName == null) || exportFileName.equals("")) {
			// The default name already ends in ".dts", so the extension check below leaves it as
			// it is.
			exportFileName = "session.dts";
		}
	
		File exportFile = null;
		try {
			if(!exportFileName.toLowerCase().endsWith(".dts")) {
				//enforce .dts as file extension
				exportFileName += ".dts";
			}
			// The archive is created directly in dataPointDest. The per-session staging data goes
			// into its "sessions" subdirectory.
			exportFile = new File(dataPointDest, exportFileName);
			
			// The file is recorded before anything is written. exportToStream and the finally
			// block below clear it again if no session ends up in the archive.
			result.setExportedSessionFile(exportFile);
			
			OutputStream exportStream = new FileOutputStream(exportFile);
			//exportToStream closes the export stream
			final ExportSessionsResult export = exportToStream( progressInfo,  statEnv,  sessions,  selector,  dataPointDest,  oldExportFileName,  exportedSessionFile, result, exportStream);
			if( export != null ){
				return export;
			}
		return result;
		
		} finally {
			if( exportFile!= null ) {
				// This runs on normal return and on exceptions. A zip that is no longer reported,
				// has no entries, or cannot be opened (for example a stream closed before any entry
				// was written), is deleted and not reported as the export file.
				if( exportFile.exists() && (result.getExportedSessionFile() == null || isEmptyZip(exportFile)) ) {
					boolean deleteSuccessful = exportFile.delete();
					if( !deleteSuccessful ) {
						logger.warning("Could not delete empty zip file: " + exportFile);
					}
					result.setExportedSessionFile( null );
				}
			}
			
			if( progressInfo != null) {
				// done() is signalled on every exit from the try block, including exceptions.
				progressInfo.done();
			}
		}
	}
	
	/**
	 * Returns true when the file has no zip entries or cannot be opened as a zip.
	 */
	private static boolean isEmptyZip( File exportFile ) {
		boolean isEmptyZip;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile( exportFile );
			isEmptyZip = zipFile.size() == 0;
		} catch( IOException e ) {
			// unreadable zips are treated as empty
			isEmptyZip = true;
		} finally {
			IOUtils.closeQuietly(zipFile);
		}
		return isEmptyZip;
	}
	
	/**
	 * Exports each session into a staging directory under dataPointDest/sessions, zips it into
	 * exportStream and deletes the staging data. exportStream is always closed. A failing session
	 * is recorded in result and the loop continues; only a ClosedChannelException stops the
	 * remaining sessions. sessions must not be empty when progressInfo is set, because the
	 * progress step divides by its size.
	 */
	public static ExportSessionsResult exportToStream(ProgressInfoInterface progressInfo,
			StoredSessionAccessor statEnv,
			Collection<SessionInterface> sessions, DefaultExecPathSelector selector,
			File dataPointDest, String oldExportFileName,
			String exportedSessionFile, ExportSessionsResult result,
			OutputStream exportStream) throws IOException {
		
		// Progress is measured in KB only if every session is a stored one. A single live session
		// switches the whole run to the fixed 200-unit scale.
		boolean storedSessionsOnly = true;
		
		if( progressInfo != null ){
			long totalSize =0;
			for (SessionInterface session : sessions) {
				AbstractSessionMetaData m = session.getSessionMetaData();
				if(m instanceof StoredSessionMetaData) {
					totalSize += ((StoredSessionMetaData) m).getSize();
				} else {
					storedSessionsOnly = false;
				};
			}
	
			if( storedSessionsOnly ) {
				// Each stored session is counted twice, once for exporting and once for
				// compressing, so the total is twice the summed size in KB.
				progressInfo.startProgress(ByteProgressCalculator.getLengthKB(totalSize) * 2); //calculate the progress based on the file size, once for exporting and once for compressing
			} else {
				progressInfo.startProgress(200); //the 200 blocks represent 100 * exporting, 100 * compressing
			}
		}
	
		int sesNr = 0;
		String actMsg;
	
		String sessionName;
		String sessionMetaData;
		int compressedSessions = 0;
		// In the 200-unit scale each session gets two slots of this size. For example, with 4
		// sessions the step is 25, and the session with index 2 exports over 100–125 and
		// compresses over 125–150.
		double progressIncrease = 100.0d / sessions.size();
	
		ZipOutputStream zipStream = null;
	
		File sessionBaseDir = new File(dataPointDest, "sessions");

		try {
			// Byte offset used for the KB sub-progress. It is advanced once per export and once
			// per compression, so it runs up to twice the total size, matching the start value
			// above.
			long currentProgress = 0;
			for (SessionInterface session : sessions) {
				//Step A: export the session itself
				AbstractSessionMetaData m = session.getSessionMetaData();
				if(m instanceof StoredSessionMetaData) {
					StoredSessionMetaData storedSessionMetaData = (StoredSessionMetaData) m;
					sessionMetaData = SessionMetaDataInterface.StoredSessionType.getName(storedSessionMetaData.getType());				
					sessionName = storedSessionMetaData.getName();
				} else {
					//its a live session
					sessionMetaData = "Live PurePath";
					sessionName = SessionHelper.getSystemProfileName(session.getSessionReference());
				}

				SubProgressInfoDelegator sub = null;
				// calculate the progress increase for this part
				actMsg = TextUtils.merge(ProgressMessages.SESSIONEXPORTER_EXPORTING_SESSION_PROGRESS_INFO,
						new Object[] {sesNr + 1, sessions.size(), sessionName, sessionMetaData});
				if (progressInfo!= null) {
					progressInfo.setProgressMessage(actMsg);
					if( storedSessionsOnly ){							
						// storedSessionsOnly means every metadata object is a
						// StoredSessionMetaData, so this cast holds.
						assert m != null;
						long currentSessionSize = ((StoredSessionMetaData)m).getSize();
						sub = new SubProgressInfoDelegator(progressInfo, 
								ByteProgressCalculator.getLengthKB(currentProgress), 
								ByteProgressCalculator.getLengthKB(currentSessionSize));
						currentProgress += currentSessionSize;
					} else {
						sub = new SubProgressInfoDelegator(progressInfo, (int) (progressIncrease * (sesNr * 2)), (int) progressIncrease);
					}
				}

				File sessionDir = null;
				try {
					ExportSingleSessionResult esr;
					try {
						// esr may be null. Then nothing is zipped, but the session is still added
						// to the result with size -1.
						esr = session.export(sub, selector, sessionBaseDir, oldExportFileName, exportedSessionFile);
						if (esr != null) {
							sessionDir = esr.getSessionLocation();
						}
					} catch(ClosedChannelException e) {
						// abort the whole export
						logger.warning("Exporting session '" + oldExportFileName + "' failed because of a ClosedChannelException " +
						"- this can be caused by a session file not being available anymore");
						// This throws away the per-session results collected so far and returns a
						// single failure. The outer finally still closes the streams and deletes
						// the staging directory.
						setExportFailure(result, ExportSessionsResult.SessionExportResultType.fail_no_sessions);
						return result;
					}
	
					//Step B: zip the results
					long exportedSize = -1;
					{
						if(sessionDir != null) {
							// The size is measured before zipping, because the directory is
							// deleted afterwards.
							exportedSize = FileTools.calculateDirectorySize(sessionDir);
							
							actMsg = "Compressing Session [" + (sesNr + 1) + " of "
									+ sessions.size() + "]" + ": " + sessionName + " (" + sessionMetaData + ")";
							actMsg = TextUtils.merge(ProgressMessages.SESSIONEXPORTER_COMPRESSING_SESSION_PROGRESS_INFO,
									new Object[] {sesNr + 1, sessions.size(), sessionName, sessionMetaData});
							if (progressInfo != null) {
								progressInfo.setProgressMessage(actMsg);
								if( storedSessionsOnly ){							
									assert m != null;
									long currentSessionSize = ((StoredSessionMetaData)m).getSize();
									sub = new SubProgressInfoDelegator(progressInfo, 
											ByteProgressCalculator.getLengthKB(currentProgress), 
											ByteProgressCalculator.getLengthKB(currentSessionSize));
									currentProgress += currentSessionSize;
								} else {
									sub = new SubProgressInfoDelegator(progressInfo, (int) (progressIncrease * (sesNr * 2 + 1)), (int) progressIncrease);
								}
							}
	
							// The zip stream is created only for the first session that produced a
							// directory. If none does, exportStream is closed without any zip data
							// in it.
							if (zipStream == null) {
								zipStream = new ZipOutputStream(exportStream);
								// A low deflate level trades archive size for speed.
								zipStream.setLevel(2);
							}
							
							//zip the files recursively
							FileTools.zipDirectoryRec(sessionBaseDir, sessionDir, "", zipStream, sub);
							compressedSessions++;
						}
						result.addExportedSession(session.getSessionReference(), esr, exportedSize);
					}
	
				} catch (IOException e) {
					String name = sessionName;
					// Disk space is checked for any IOException, so every I/O failure on a nearly
					// full disk is reported as low temporary disk space.
					if (FileTools.isDiskSpaceLow(dataPointDest) || e instanceof NoDiskSpaceException) {
						logger.log(Level.INFO, "Aborted export of session " + name + " due to low diskspace on temporary directory.");
						result.addExportedSession(session.getSessionReference(), ExportSessionsResult.SessionExportResultType.fail_low_tmp_diskspace, -1);
					} else {
						logger.log(Level.WARNING, "An exception occured while trying to export session '" + name + "'", e);
						result.addExportedSession(session.getSessionReference(), ExportSessionsResult.SessionExportResultType.fail_unknown, -1);
					}
				} catch(Exception e) {
					String name = sessionName;
					logger.log(Level.WARNING, "An exception occured while trying to export session '" + name + "'", e);
					result.addExportedSession(session.getSessionReference(), ExportSessionsResult.SessionExportResultType.fail_unknown, -1);
				} finally {
					// This session's staging directory is removed whether or not zipping
					// succeeded.
					if(sessionDir != null) {
						// cleanup
						FileTools.deleteDirectory(sessionDir);
					}
				}
				sesNr++;
			}
		} finally {
			//close the output streams
			if (zipStream != null) {
				// close the zip stream
				try {
					// Closing the zip stream also closes exportStream. exportStream is closed
					// directly only if that close fails or no zip stream was opened.
					zipStream.close();
				} catch(IOException e) {
					IOUtils.closeQuietly(exportStream);
					FileTools.deleteDirectory(sessionBaseDir);
					throw e;
				}
			} else {
				exportStream.close();
			}
			
			//clean up the session directory
			FileTools.deleteDirectory(sessionBaseDir);
		}
		// The file length is read only after the streams are closed, so it reflects the finished
		// archive.
		if (compressedSessions == 0) {
			result.setExportedSessionFile(null);
		} else {
			if (result.getExportedSessionFile() != null) {
				result.setExportedSessionFileSize(result.getExportedSessionFile()
						.length());
			}
		}
		return result;
	}
	
	/**
	 * Replaces the whole per-session list with one entry that has no session reference and size
	 * -1, and clears the export file.
	 */
	private static void setExportFailure(ExportSessionsResult result, ExportSessionsResult.SessionExportResultType srt) {
		List<ExportSessionsResult.ExportSessionResultEntry> list = new ArrayList<ExportSessionsResult.ExportSessionResultEntry>(1);
	
		list.add(new ExportSessionsResult.ExportSessionResultEntry(null, srt, -1));
		result.setExportedSessionResult(list);
		result.setExportedSessionFile(null);
	}

}
