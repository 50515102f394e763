package com.dynatrace.diagnostics.server.shared.sysinfo;

import com.dynatrace.diagnostics.global.ComponentKey;
import com.dynatrace.diagnostics.global.ComponentRecord;
import com.dynatrace.diagnostics.global.ComponentType;
import com.dynatrace.diagnostics.global.FileReference;
import com.dynatrace.diagnostics.global.SysInfoProvider;
import com.dynatrace.diagnostics.global.VirtualFileType;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.collections.New;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files into one zip archive. Call open before any put method and close at the end. Entry
 * names stay unique within one archive.
 */
public class SysInfoPackageBuilder {

	private final static ThrottlingLogger logger = ThrottlingLogger
		.useLoggerOfThisClass()
		.consideredMessages(50)
		.throttleUpToLevel(Level.WARNING)
		.throttleInterval(30, TimeUnit.MINUTES)
		.create();

	/**
	 * Null until open and again after close; ensureOpen fails on null.
	 */
	private ZipOutputStream zipStream;
	private byte[] buffer;
	/**
	 * Names already written to this archive, used to rename duplicates.
	 */
	private Set<String> entryNames;
	/**
	 * Set only when close finishes without an IOException.
	 */
	private boolean successful;


	/**
	 * Opens a zip archive to write into.
	 * @param out Stream to which the new zip file should be written.
	 * @param buffer Byte buffer for temporary buffering when copying to zip stream.
	 */
	public synchronized void open(OutputStream out, byte[] buffer) {
		if (out == null)
			throw new IllegalArgumentException("out must not be null");
		else if (buffer == null)
			throw new IllegalArgumentException("buffer must not be null");
		this.buffer = buffer;
		this.entryNames = new HashSet<String>();
		this.zipStream = new ZipOutputStream(out);
	}

	
	/**
	 * Shorthand that is never stopped from outside, forces no file type and asks no provider.
	 */
	public <FileRef extends FileReference> Map<ComponentKey,List<FileReference>> putFiles(Collection<FileRef> fileContents, ProgressInfoInterface progress) {
		return putFiles(fileContents, progress, new AtomicBoolean(), null, null);
	}
	/**
	 * Writes the files of a collection of {@link FileReference}s into the archive.
	 * </p>
	 * References without a {@link ComponentKey} are returned under the
	 * {@link ComponentKey#DONT_CARE}-key, references without file contents under their
	 * own {@link ComponentKey}. If a reference has no file contents and a provider is given,
	 * the provider is asked for the contents first.
	 *
	 * @param fileContents A collections of files to process.
	 * @param types The virtual file type that is used instead of {@link FileReference#getVirtualFileType()},
	 * or <code>null</code> to use the type of each reference.
	 * @return Map containing all {@link FileReference}s
	 * which could not be saved into this archive by the {@link ComponentKey} as qualifier of this file
	 */
	public <FileRef extends FileReference> Map<ComponentKey,List<FileReference>> putFiles(Collection<FileRef> fileContents, ProgressInfoInterface progress, AtomicBoolean stopHandling, VirtualFileType types, SysInfoProvider provider) {
		
		FileInputStream fis = null;
		Map<ComponentKey, List<FileReference>> resultMap = New.HashMap(); 
		try {
			int cntr = 0;
			progress.startProgress(fileContents.size());
			fcLoop:
			for (FileRef fileRef : fileContents) {
				// Checked before each reference only, so a stop request lets the current file
				// finish.
				if (stopHandling.get() || progress.isCanceled())
					break;
				// Null references are dropped without a trace. References without a key are
				// reported under DONT_CARE.
				if (fileRef == null || fileRef.getComponentKey() == null) {
					if (fileRef != null) {
						addToMap(resultMap, ComponentKey.DONT_CARE, fileRef);
					}
					continue;
				} else if (fileRef.getComponentKey().getType() == ComponentType.collectorGroup) {
					continue;
				}

				// Used for the progress message and for error logging; "<null>" when there is no
				// decorator.
				final String origPath = fileRef.getFileDecorator() != null ? fileRef.getFileDecorator().getOriginalPath() : "<null>";
				try {
					// ensure the archive is open and flush it
					initFileWriting();

					if (fileRef.getFileDecorator() == null || fileRef.getFileDecorator().getFile() == null) {
						boolean canContinue = false;
						// there is no file decorator available
						if (provider != null){
							//try to extend the filereference object
							FileRef newFileRef = (FileRef) provider.getFileContents(fileRef, progress);
							// Reassigned so the code below and the release in finally work on the
							// provider's reference.
							fileRef = newFileRef;
							if (newFileRef == null || newFileRef.getComponentKey() == null) {
								if (newFileRef != null) {
									addToMap(resultMap, ComponentKey.DONT_CARE, newFileRef);
								}
								canContinue = true;
							} else if (newFileRef.getFileDecorator() == null || newFileRef.getFileDecorator().getFile() == null) {
								addToMap(resultMap, newFileRef.getComponentKey(), newFileRef);
								canContinue = true;
							}
						} else {
							//if there was no provider given then add it to the output and continue
							addToMap(resultMap, fileRef.getComponentKey(), fileRef);
							canContinue = true;
						}
						if (canContinue){
							//add filereference to output map without contents and continue
							continue fcLoop;
						}
					}
					progress.setProgressMessage(TextUtils.merge(Messages.SysInfoPackageBuilder_PROGRESS_MESSAGE_FILENAME_FILESIZE, origPath, fileRef.getFileDecorator().getFormattedLength()));
					VirtualFileType type = resolveFileType(fileRef, types);
					String path = getEntryPath(fileRef.getComponentKey(), type.getArchiveSubDirectory(), fileRef);
					fis = new FileInputStream(fileRef.getFileDecorator().getFile());
					putFileContents(fis, path, fileRef.getFileDecorator().getTimeLastModified(), progress);
				} catch (Exception ex) {
					SysInfoPackage.logFileError(logger, ex, origPath);
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException ignore) {
						}
					}
					if (fileRef != null) {
						// release the FileReference (and the FileDecorator) 
						try {
							fileRef.release();
						} catch (Exception ex) {
							//ignore this exception
						}
					}
					// Only references that got past the key checks advance the progress. Null,
					// keyless and collector group entries do not.
					cntr++;
					progress.setProgress(cntr);
				}
			}
			// return the references which could not be written into the archive
			return resultMap;
		} finally {
			// Runs on every exit, including exceptions thrown from the loop.
			progress.done();
		}
	}

	/**
	 * Adds a reference to the list of its key, creating the list if needed.
	 *
	 * @param resultMap
	 * @param key
	 * @param fi
	 */
	private void addToMap(Map<ComponentKey, List<FileReference>> resultMap, ComponentKey key, FileReference fi) {
		if (!resultMap.containsKey(key))
			resultMap.put(key, new ArrayList<FileReference>());

		resultMap.get(key).add(fi);
	}
	
	

	/**
	 * An explicit type overrides the reference's own. With neither, this throws and the file is
	 * logged as failed.
	 */
	protected VirtualFileType resolveFileType(FileReference fi,
			VirtualFileType type) {
		if (type == null) 
			type = fi.getVirtualFileType();
		if (type == null)
			throw new IllegalStateException("Need a virtualFileType: " + fi);
		return type;
	}

	/**
	 * Layout is type/host/id/processId/virtualPath/[profile/session/]fileName. For example
	 * "T/h/5/42/logs/a.log".
	 */
	public static String getEntryPath(ComponentKey key, String virtualPath, FileReference fileRef) {
		StringBuilder entryPath = new StringBuilder();
		entryPath.append(key.getType()).append("/")
		.append(key.getHost()).append("/")
		.append(key.getId()).append("/")
		.append(key.getProcessId()).append("/")
		.append(virtualPath).append("/");
		
		// Meta session files take profile and session folders from their original path, so equal
		// file names from different sessions don't collide. This requires a file decorator.
		if(fileRef.getFileName().endsWith("metaSession.dtsf")) {
			MetaSessionFileHelper metaSessionFile = new MetaSessionFileHelper(fileRef.getFileDecorator().getOriginalPath());
			String profileName = metaSessionFile.getProfileName();
			String metaSessionName = metaSessionFile.getSessionName();
			entryPath.append(profileName).append("/");
			entryPath.append(metaSessionName).append("/");
		}
		entryPath.append(fileRef.getFileName());
		return entryPath.toString();
	}

	
	
	private void ensureOpen() {
		if (this.zipStream == null)
			throw new IllegalStateException("Builder is closed");
	}

	/**
	 * Ensures the archive is open and flushes it.
	 * @throws IOException 
	 */
	protected synchronized void initFileWriting() throws IOException {
		ensureOpen();
		
		zipStream.flush();
	}
	
	/**
	 * Null stream or name, or an empty name after trimming, writes nothing. The caller closes fin.
	 * The entry stays open until the next putNextEntry or close.
	 */
	protected synchronized void putFileContents(InputStream fin, String entryName, long mtime, ProgressInfoInterface progress) throws IOException {
		ensureOpen();
		if (fin == null || entryName == null)
			return;

		// Only one leading separator is removed.
		if (entryName.startsWith("/") || entryName.startsWith("\\"))
			entryName = entryName.substring(1);
		
		if (entryName.isEmpty()) {
			return;
		} else if (!entryNames.add(entryName)) {
			final String originalName = entryName;
			int attempt = 0;
			do {
				entryName = renameEntry(originalName, ++attempt);
				if (entryName == null) 
					return;
			} while (!entryNames.add(entryName));
		}
		
		ZipEntry zipEntry = new ZipEntry(entryName);
		zipEntry.setTime(mtime);
		zipStream.putNextEntry(zipEntry);

		int bytesRead;
		// A cancel stops the copy but keeps the partly written entry.
		while ((bytesRead = fin.read(buffer)) > 0 &&
				!progress.isCanceled()) {
			
			zipStream.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Returns null to give up. Example: "dir/log.txt" with attempt 2 gives "dir/log(2).txt", and
	 * "log" gives "log(2)".
	 */
	protected String renameEntry(String name, int attempt) {
		if (attempt > MAX_RENAME_ATTEMPTS)
			return null;

		String base = name, suffix = "";
		
		int i = name.lastIndexOf(".");
		if (i != -1 && i > name.lastIndexOf("/")) {
			base = name.substring(0, i);
			suffix = name.substring(i);
		}
		
		if (suffix.equals(".dts"))
			return null; // session segment files with a duplicate name are skipped
		
		return base + "(" + attempt + ")" + suffix;
	}
	
	/**
	 * Upper bound for attempt, so the highest suffix is "(9)".
	 */
	private static final int MAX_RENAME_ATTEMPTS = 9;


	/**
	 * Stays false if close failed or was never called.
	 */
	public boolean wasSuccessful() {
		return this.successful;
	}

	/**
	 * Safe to call twice. State is dropped even when closing fails, so later puts throw until open
	 * is called again.
	 */
	public synchronized void close() {
		if (this.zipStream != null) {
			try {
				this.zipStream.close();
				this.successful = true;
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, "SysInfoPackage successfully closed");
			} catch (IOException e) {
				logger.log(Level.WARNING, TextUtils.merge(SysInfoPackageMessageConstants.CLOSE_ERROR, e));
			} finally {
				this.zipStream = null;
				this.buffer = null;
				this.entryNames = null;
			}
		}
	}
	
	public static final String PARENTS_FILE_NAME = "parents";
	
	/**
	 * Maps each process id to the number after the last ':' of its physical parent id; "x:1234"
	 * gives 1234. A non-numeric tail throws NumberFormatException. A later record with the same
	 * process id replaces the earlier one.
	 */
	private static Map<Integer, Integer> buildParentMap(List<ComponentRecord> components) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (ComponentRecord componentRecord : components) {
			String physicalParentId = componentRecord.getPhysicalParentId();
			if (physicalParentId != null) {
				int processId = Integer.parseInt(physicalParentId.substring(physicalParentId.lastIndexOf(":") + 1, physicalParentId.length()));
				map.put(componentRecord.getComponentKey().getProcessId(), processId);
			}
		}
		return map;
	}

	/**
	 * One "child: parent" line per entry, in HashMap order, encoded with the platform default
	 * charset.
	 */
	private static InputStream buildParentsStream(List<ComponentRecord> components) {
		Map<Integer, Integer> map = buildParentMap(components);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
			sb.append(entry.getKey()) .append(": ") .append(entry.getValue()) .append("\n");
		}
		return new ByteArrayInputStream(sb.toString().getBytes());
	}
	
	/**
	 * Errors are logged, not thrown. If "parents" already exists, the entry is renamed to
	 * parents(1).
	 */
	public void putParentsFile(List<ComponentRecord> components, ProgressInfoInterface progress) {
		try {
			putFileContents(buildParentsStream(components), PARENTS_FILE_NAME, System.currentTimeMillis(), progress);
		} catch (Exception ex) {
			SysInfoPackage.logFileError(logger, ex, PARENTS_FILE_NAME);
		}
	}

}
