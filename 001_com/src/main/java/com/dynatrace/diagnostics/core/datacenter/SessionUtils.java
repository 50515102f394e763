/*
 * Static helpers for stored sessions on disk and in zip archives. They detect an archive's
 * directory-layout version, pull each session's header file out of the zip to load its metadata,
 * unzip whole archives or one session's entries, and zip a session directory back up. Other
 * helpers derive a pure path count, a writer thread id or a creation time from session references.
 * The ImportVersion picks the directory depth used to locate session folders and single entries.
 * Each extraction path checks the target with isInsideDirectory before writing and closes the
 * ZipFile in a finally block.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.access.FileBasedSessionWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.MemoryDumpManagementHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.PathSessionManagementHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SamplingSessionManagementHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionTypeDependentManagementHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.ThreadDumpSessionManagementHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.VisitSessionManagmentHandler;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.State;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.SessionInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ClientMemoryDumpIOFactory;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.SamplingIOFactory;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpIOFactory;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.util.modern.ByteProgressCalculator;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class SessionUtils {
	private static final Logger logger = Logger.getLogger(SessionUtils.class.getName());
	/**
	 * One handler per stored session type, built once and shared by all callers through
	 * getSessionManagementHandler.
	 */
	private static PathSessionManagementHandler pathSessionHandler = new PathSessionManagementHandler();
	private static MemoryDumpManagementHandler memoryDumpHandler = new MemoryDumpManagementHandler(new ClientMemoryDumpIOFactory());
	private static ThreadDumpSessionManagementHandler threadDumpHandler = new ThreadDumpSessionManagementHandler(new ThreadDumpIOFactory());
	private static SamplingSessionManagementHandler samplingHandler = new SamplingSessionManagementHandler(new SamplingIOFactory());
	private static VisitSessionManagmentHandler visitHandler = new VisitSessionManagmentHandler();

	/**
	 * Used by unzipSession to spot the session info file among extracted entries.
	 */
	private static InfoFilenameFilter infoFilter = new InfoFilenameFilter();
	/**
	 * Lazy group: the shortest text between ".t" and the next "."; for "x.t12.y" group 1 is "12".
	 */
	private static final Pattern threadIdPattern = Pattern.compile("\\.t(.*?)\\.");

	public static enum ImportVersion {
		unknown,
		version1x,
		version2x,
		version3x;

		/**
		 * Maps an ordinal back to its constant, for example 2 to version2x; anything outside 0..3
		 * throws IndexOutOfBoundsException.
		 */
		public static ImportVersion fromOrd(final int i) {
			if (i < 0 || i >= ImportVersion.values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return ImportVersion.values()[i];
		}
	}

	public static Version getOldestSupportedSessionVersion() {
		return Version.version_3_0_0_release;
	}

	public static SessionMetaDataInterface.StoredSessionType checkSessionType(File sessionDir) {
		// Only directories are classified; a plain file gives null even if its name has a known
		// suffix.
		if (sessionDir.isDirectory()) {
			return checkSessionType(sessionDir.getName());
		} else {
			return null;
		}
	}

	public static SessionMetaDataInterface.StoredSessionType checkSessionType(String sessionName) {
		// Case-sensitive suffix match, for example "p/a.visits" gives visit; ".memdump" always
		// maps to memdump_extended, never to the selective or simple variants.
		if (sessionName.endsWith(".session")) {
			return SessionMetaDataInterface.StoredSessionType.purepath;
		} else if (sessionName.endsWith(".visits")) {
			return SessionMetaDataInterface.StoredSessionType.visit;
		} else if (sessionName.endsWith(".memdump")) {
			return SessionMetaDataInterface.StoredSessionType.memdump_extended;
		} else if (sessionName.endsWith(".threaddump")) {
			return SessionMetaDataInterface.StoredSessionType.threaddump;
		} else if (sessionName.endsWith(".sampling")) {
			return SessionMetaDataInterface.StoredSessionType.sampling;
		} else {
			return null;
		}
	}

	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		// Canonical paths resolve ".." and symlinks before comparing; a null directory stands for
		// the current working directory.
		String base = (directory != null ? directory : new File("")).getCanonicalPath();
		String target = file.getCanonicalPath();
		// Appending the separator keeps a sibling such as "/store2/x" from counting as inside
		// "/store", since a plain prefix test would accept it.
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private static File writeEntryFile(ZipFile zipFile, ZipEntry sessionProperties, File targetDirectory) throws IOException {
		// Keeps only the last segment with its leading slash, for example "p/s.session/meta"
		// becomes "/meta" under targetDirectory; a name without "/" makes substring(-1) throw
		// StringIndexOutOfBoundsException.
		File f = new File(targetDirectory, sessionProperties.getName().substring(sessionProperties.getName().lastIndexOf("/")));
		if (!isInsideDirectory(targetDirectory, f)) {
			throw new IOException("Entry '" + sessionProperties.getName() + "' points outside of directory " + targetDirectory + ". Aborting extraction.");
		}
		File parent = f.getParentFile();
		// mkdirs returns false when the directory already exists, so targetDirectory must not
		// exist yet and each call needs a fresh directory.
		if (!parent.mkdirs()) {
			throw new IllegalStateException("Unable to create directory " + parent.getAbsolutePath() + ". Perhaps it already exists. Aborting extraction");
		}
		if (!f.createNewFile()) {
			throw new IllegalStateException("Temporary file " + f.getAbsolutePath() + " already exists. Aborting extraction.");
		}

		FileOutputStream fos = null;
		InputStream sessionPropertiesInputStream = null;
		try {
			fos = new FileOutputStream(f);
			sessionPropertiesInputStream = zipFile.getInputStream(sessionProperties);

			final byte[] buffer = new byte[1024];
			int len = 0;
			// Copies until read returns -1; zero-length reads write nothing and the loop
			// continues.
			while (len > -1) {
				len = sessionPropertiesInputStream.read(buffer, 0, buffer.length);
				if (len > 0) {
					fos.write(buffer, 0, len);
				}
			}

		} finally {
			if (fos != null) {
				fos.close();
			}
			if (sessionPropertiesInputStream != null) {
				sessionPropertiesInputStream.close();
			}
		}

		return f;
	}

	/**
	 * Resolves the full entry path under targetDirectory, so the zip's folder structure is kept.
	 * For target "/t" and entry "p/s.session/meta" the file lands at "/t/p/s.session/meta".
	 * Because writeEntryFile then calls mkdirs, "/t/p/s.session" must not exist beforehand.
	 */
	private static File writeEntryInParentDir(ZipFile zipFile, ZipEntry sessionProperties, File targetDirectory) throws IOException {
		/**
		 * Use parent directory as targetDirectory for each entry, starting with {@link File#separator}</br>
		 * as files are supposed to be in the zip-matching target dir.
		 */
		File entryFile = new File(targetDirectory, sessionProperties.getName());
		if (!isInsideDirectory(targetDirectory, entryFile)) {
			throw new IOException("Entry '" + sessionProperties.getName() + "' points outside of directory " + targetDirectory + ". Aborting extraction.");
		}
		return writeEntryFile(zipFile, sessionProperties, entryFile.getParentFile());
	}

	public static File extractEntry(final File zipfile, final String filename, int dirdepth, final File directory) throws IOException {
		File file = null;
		// Only the first matching entry is written; null is returned when nothing matches.
		final ZipFile zipFile = new ZipFile(zipfile);

		try {
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			DIR: while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();

				String entryName = entry.getName();
				// 47 is the character code of '/'; a name whose only slash is at index 0 is not
				// trimmed and so cannot match.
				int idx = entryName.lastIndexOf(47);
				if (idx > 0) {
					entryName = entryName.substring(idx + 1);
				}
				if (entryName.equals(filename)) {
					// A non-negative depth requires the file to be exactly that many directories
					// deep; a negative depth accepts the first match at any depth.
					if (dirdepth >= 0) {
						int level = 0;
						StringTokenizer st = new StringTokenizer(entry.getName(), "/");
						// With dirdepth 2, "p/s/meta" yields tokens p, s and meta at levels 0, 1
						// and 2 and matches; "p/meta" runs out of tokens at level 1 and is
						// skipped.
						while (st.hasMoreElements() && level <= dirdepth) {
							String token = st.nextToken();
							if (level == dirdepth && token.equals(filename)) {
								file = writeEntryInParentDir(zipFile, entry, directory);
								// matchfound.
								break DIR;
							}
							level += 1;
						}
					} else {
						file = writeEntryInParentDir(zipFile, entry, directory);
						// file found.
						break;
					}
				}
			}
		} finally {
			zipFile.close();
		}

		return file;
	}

	/**
	 * Find the first occurrence of provided directory-depth by </br>
	 * counting all directory seperator-chars and return the substring
	 * ending exactly where the requested slash is, or null if depth </br>
	 * was not reached.
	 * 
	 * @param str The string
	 * @param depth unsigned depth
	 * @return substring until <code>depth</code> was found. null if not found.
	 */
	private static String getEntryPathPrefix(final String str, final int depth) {
		// Each pass finds the next slash after the previous one; for "p/s.session/f" with depth 1
		// the slashes are at 1 and 11, giving "p/s.session".
		int start = -1;
		for (int i = 0; i <= depth; i++) {
			start = str.indexOf("/", start + 1);
		}
		if (start < 0) {
			return null;
		}
		return str.substring(0, start);
	}

	/**
	 * Per-session record built in the first pass of extractSessionMetaInformation, keyed by
	 * session directory name.
	 */
	static class ZipSessionData {

		String sessionName;
		StoredSessionType sessionType;
		File directory;
	}

	/**
	 * Works in two passes over the zip: group entries by session directory and fix each one's type
	 * and target folder, then extract and load each session's header. A version other than 2x or
	 * 3x throws IllegalArgumentException on the first entry. The result order follows HashMap
	 * iteration.
	 */
	public static Collection<StoredSessionMetaData> extractSessionMetaInformation(File diagfile, ImportVersion version, File dataStoreDir) throws IOException {
		Map<String, ZipSessionData> sessionSet = new HashMap<String, ZipSessionData>();

		final ZipFile zipFile = new ZipFile(diagfile);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				final ZipEntry zEntry = entries.nextElement();
				/*
				 * Session directory name is the entry path prefix at depth 0 for 2x and depth 1 for 3x
				 */
				final String postfix = getSessionDirName(version, zEntry.getName());
				// Entries with fewer slashes than the version's depth, such as top-level files,
				// have no session directory.
				if (postfix == null) {
					logger.warning("Unable to extract dirctory name of entry " + zEntry + ". Skipping this entry");
					continue;
				}

				// Type and target directory are settled by the first entry seen for each session;
				// later entries of the same session are ignored here.
				if (!sessionSet.containsKey(postfix)) {
					StoredSessionType entryPrefix = getSessionTypeForVersion(version, postfix);
					if (entryPrefix == null) {
						logger.warning("Unable to determine session type of entry " + zEntry + ". Skipping this entry");
						continue;
					}
					/*
					 * Directory for version-dependent file/-structures.
					 */
					File directory = resolveSessionDirectory(version, diagfile, dataStoreDir, postfix);
					// A session whose resolved folder escapes dataStoreDir is dropped entirely,
					// not just this entry.
					if (!isInsideDirectory(dataStoreDir, directory)) {
						logger.warning("Directory of entry " + zEntry + " points outside of " + dataStoreDir + ". Skipping this entry");
						continue;
					}
					ZipSessionData newSessionData = new ZipSessionData();
					newSessionData.sessionType = entryPrefix;
					newSessionData.sessionName = postfix;
					newSessionData.directory = directory;
					sessionSet.put(postfix, newSessionData);
				}
			}

			Collection<StoredSessionMetaData> retmetainformation = new ArrayList<StoredSessionMetaData>(sessionSet.size());
			for (ZipSessionData session : sessionSet.values()) {
				final SessionTypeDependentManagementHandler handler = getSessionManagementHandler(session.sessionType);
				final String metafilename = handler.getSessionMetaDataFileName(zipFile, session.sessionName);
				// For 3x the session name already spans two levels, so the lookup is
				// "profile/x.session/<metafile>".
				final String zipMetafilePattern = session.sessionName + "/" + metafilename;
				final ZipEntry sessionPropertyEntry = zipFile.getEntry(zipMetafilePattern);
				if (sessionPropertyEntry == null) {
					logger.warning("Unable to find session header file '" + zipMetafilePattern + "' within the session file. Skipping this session");
					continue;
				}
				// writeEntryFile must create session.directory itself, so a session whose folder
				// already exists fails with IllegalStateException.
				final File sessionPropertyFile = writeEntryFile(zipFile, sessionPropertyEntry, session.directory);
				// Load and delete
				final StoredSessionMetaData ssmdata = handler.loadSessionMetaData(sessionPropertyFile.getParentFile());
				sessionPropertyFile.delete();
				retmetainformation.add(ssmdata);

			}

			return retmetainformation;
		} finally {
			zipFile.close();
		}
	}

	private static String getSessionDirName(ImportVersion version, String name) {
		// The session directory is "x" from "x/file" for 2x, and "profile/x.session" from
		// "profile/x.session/file" for 3x.
		switch (version) {
			case version2x:
				return getEntryPathPrefix(name, 0);
			case version3x:
				return getEntryPathPrefix(name, 1);
			case unknown:
			default:
				throw new IllegalArgumentException("Session directory structure of version " + version + " not supported anymore!");
		}
	}

	private static SessionMetaDataInterface.StoredSessionType getSessionTypeForVersion(ImportVersion version, String postfix) {
		switch (version) {
			case version2x:
				// 2x archives hold only pure path sessions; 3x sessions are told apart by the
				// suffix of "profile/x.<type>".
				return SessionMetaDataInterface.StoredSessionType.purepath;
			case version3x:
				return checkSessionType(postfix);
			case unknown:
			default:
				throw new IllegalArgumentException("Session directory structure of version " + version + " not supported anymore!");
		}
	}

	private static File resolveSessionDirectory(ImportVersion version, File diagfile, File dataStoreDir, String postfix) throws IOException {
		switch (version) {
			case version2x:
				// A 2x name has no profile or suffix, so the folder becomes dataStoreDir/<profile
				// read from the diag file>/<name>.session.
				return createSessionDirectory(dataStoreDir, PurePathSessionUtils.getSystemProfileName2x(diagfile, dataStoreDir), postfix + ".session");
			case version3x:
				// The 3x name already carries profile and suffix, so it is used as is below
				// dataStoreDir.
				return new File(dataStoreDir, postfix);
			case unknown:
			default:
				throw new IllegalArgumentException("Session directory structure of version " + version + " not supported anymore!");
		}
	}

	/**
	 * @param zipfile
	 * @param filename
	 * @param version
	 * @param directory
	 * @return null if not found
	 * @throws IOException
	 */
	public static File extractSessionEntry(final File zipfile, final String filename, final ImportVersion version, final File directory) throws IOException {
		// Returns null when no entry sits at the version's depth.
		return extractEntry(zipfile, filename, getVersionDirDepth(version), directory);
	}

	private static int getVersionDirDepth(ImportVersion version) {
		switch (version) {
			// 2x files sit one folder deep ("x/file"), 3x files two ("profile/x.session/file");
			// other versions throw UnsupportedOperationException.
			case version2x:
				return 1;
			case version3x:
				return 2;
			case version1x:
			case unknown:
				default:
				throw new UnsupportedOperationException("Unsupported session version: " + version);
		}
	}

	public static ImportVersion checkSessionDirStructureVersion(File diagfile) throws IOException {
		Info10FilenameFilter sessionnamefilter = new Info10FilenameFilter();
		Info2xFilenameFilter sessionnamefilter2x = new Info2xFilenameFilter();
		ImportMemoryDumpFilenameFilter memdumpsessionnamefilter = new ImportMemoryDumpFilenameFilter();
		ImportThreadDumpFilenameFilter threaddumpsessionnamefilter = new ImportThreadDumpFilenameFilter();
		ImportSamplingDumpFilenameFilter samplesessionnamefilter = new ImportSamplingDumpFilenameFilter();
		SessionFilenameFilter sessionNameFilter3x = new SessionFilenameFilter();

		// Stays unknown when no entry matches any filter; null is returned instead when the file
		// cannot be opened as a zip at all.
		ImportVersion local = ImportVersion.unknown;
		final ZipFile zipFile;
		try {
			zipFile = new ZipFile(diagfile);
		} catch (ZipException e) {
			logger.severe("File '" + diagfile + "' is not a valid dynaTrace session file.");
			return null;
		}
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			// Stops at the first entry that sets a version; later entries are not examined.
			while (local == ImportVersion.unknown && entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				String entryPath = e.getName();
				// The 1x and 2x checks come after the 3x check, so an entry accepted by both kinds
				// of filter ends up as 1x or 2x.
				if (memdumpsessionnamefilter.accept(diagfile, entryPath)
						|| threaddumpsessionnamefilter.accept(diagfile, entryPath)
						|| samplesessionnamefilter.accept(diagfile, entryPath)
						|| sessionNameFilter3x.accept(diagfile, entryPath)) {
					local = ImportVersion.version3x;
				}
				if (sessionnamefilter.accept(diagfile, entryPath)) {
					local = ImportVersion.version1x;
				} else if (sessionnamefilter2x.accept(diagfile, entryPath)) {
					local = ImportVersion.version2x;
				}
			}
		} finally {
			zipFile.close();
		}
		return local;
	}

	public static Collection<File> unzipAllSessions(File zipFile, File directory) throws IOException {
		return unzipAllSessions(zipFile, directory, null);
	}

	public static Collection<File> unzipAllSessions(File zipFile, File directory, final ProgressInfoInterface pif) throws IOException {
		// Accepts every entry, so the whole archive is extracted; the result is the extracted
		// files that InfoFilenameFilter accepts.
		return unzipFilteredEntries(zipFile, new Predicate<ZipEntry>() {
			@Override
			public boolean eval(ZipEntry entity) {
				return true;
			}
		}, new InfoFilenameFilter(), directory, pif);
	}

	/**
	 * Plain substring test on the full entry name; directories are skipped. Returns null, not an
	 * empty list, when nothing matches.
	 */
	private static List<ZipEntry> filterEntriesContaining(final String filterfor, final List<ZipEntry> possibilities) {
		List<ZipEntry> toFill = null;
		for (int i = 0; i < possibilities.size(); i++) {
			ZipEntry entry = possibilities.get(i);
			if (entry.isDirectory()) {
				continue;
			}
			if (entry.getName().contains(filterfor)) {
				if (toFill == null) {
					toFill = new ArrayList<ZipEntry>(4);
				}
				toFill.add(entry);
			}
		}
		return toFill;
	}

	/**
	 * Extracts the given entries whose names contain prefix into directory, keeping their zip
	 * paths. It returns the last extracted file accepted by infoFilter whose entry name lacks
	 * "sessionupdates". Null comes back when no entry matches, when none qualifies, or on cancel.
	 */
	public static File unzipSession(final StoredSessionMetaData metaData, final File sessionBaseDir, final ZipFile zipFile,
			final String prefix, File directory, final ProgressInfoInterface pif, final List<ZipEntry> sessionEntries) throws IOException {
		File sessioninfo = null;
		try {
			final List<ZipEntry> filteredSessionEntries = filterEntriesContaining(prefix, sessionEntries);
			// This early return still runs the finally block, so pif.done is called even though no
			// progress was started.
			if (filteredSessionEntries == null) {
				return null;
			}

			double normalizeIncreaseFactor = 1d;
			ByteProgressCalculator bytecalc = null;				
			if (pif != null) {
				// With a known session size, progress is byte based; otherwise it counts entries.
				if (metaData.getSize() > 0) {
					long totalzipbytesfortype = 0l;
					for (int i = 0; i < filteredSessionEntries.size(); i++) {
						ZipEntry zipEntry = filteredSessionEntries.get(i);
						totalzipbytesfortype += zipEntry.getCompressedSize();
					}
					/*
					 * This factor weights and normalizes the byte-progress
					 * relative to the session size.
					 */
					normalizeIncreaseFactor = (double) totalzipbytesfortype / metaData.getSize();

					bytecalc = new ByteProgressCalculator(totalzipbytesfortype, pif);
					bytecalc.updateProgress(0, false);
				} else {
					pif.startProgress(filteredSessionEntries.size());
				}
			}
			long rawZippedRead = 0;
			for (int i = 0; i < filteredSessionEntries.size(); i++) {
				if (pif != null) {
					// entry-based progress only when no byte calculator is used
					if (bytecalc == null) {
						pif.setProgress(i);
					}
				}
				ZipEntry zEntry = filteredSessionEntries.get(i);
				File file = new File(directory, zEntry.getName());
				// An escaping entry is skipped and the remaining entries are still extracted.
				if (!isInsideDirectory(directory, file)) {
					logger.warning("Entry '" + zEntry.getName() + "' points outside of directory '" + directory + "'. Skipping entry");
					continue;
				}
				// make sure the directory leading to the file exists
				File path = new File(file.getParent());
				if (path.exists() || path.mkdirs()) {
					FileOutputStream fos = null;
					InputStream is = null;
					byte data[] = new byte[4096];
					int count;

					try {
						// Write the contents of the entry as a file.
						fos = new FileOutputStream(file);
						is = zipFile.getInputStream(zEntry);

						while ((count = is.read(data)) > 0) {
							// Counts bytes read from the entry streams, which are uncompressed,
							// while the calculator total sums compressed sizes.
							rawZippedRead += count;
							fos.write(data, 0, count);

							if (pif != null) {
								if (pif.isCanceled()) {
									// A cancel leaves files already written on disk; the finally
									// blocks still close the streams and call pif.done.
									return null;
								} else if (bytecalc != null) {
									bytecalc.updateProgress(rawZippedRead, normalizeIncreaseFactor, false);
								}
							}
						}

						fos.flush();

						if (file.exists() && infoFilter.accept(directory, file.getName())
								&& !zEntry.getName().contains("sessionupdates")) {
							// Overwritten on each qualifying entry, so the last one in list order
							// wins.
							sessioninfo = file;
						}
					} finally {
						IOUtils.closeQuietly(is);
						IOUtils.closeQuietly(fos);
					}
				} else {
					logger.warning("Unable to create directory '" + path.getAbsolutePath() + "'. Skipping entry '" + zEntry.getName() + "'");
				}
			}
			// return session info
			return sessioninfo;
		} finally {
			if (pif != null) {
				pif.done();
			}
		}
	}

	/**
	 * 
	 * @param zipFile zipfile to read data from. must exist and be readable
	 * @param filter filter to fetch all entries task should be done with
	 * @param filenamefilter filename filter to fetch sessioninfo
	 * @param directory
	 * @param progressIf handle to progress or null to disable display
	 * @return extracted files accepted by the filename filter, empty if canceled
	 * @throws IOException
	 *             unable to read given file or directory issues
	 */
	@SuppressWarnings("resource")
	private static Collection<File> unzipFilteredEntries(File zipFile, Predicate<ZipEntry> filter, FilenameFilter filenamefilter, File directory, final ProgressInfoInterface pif)
			throws IOException {
		// Progress is the running total of compressed sizes for every non-directory entry reached
		// so far, including filtered-out ones, reported against the archive's file length.
		Collection<File> sessioninfo = new ArrayList<File>();
		ByteProgressCalculator bytecalc = null;
		ZipFile zip = null;
		try {
			byte data[] = new byte[4096];
			int count;

			if (pif != null) {
				bytecalc = new ByteProgressCalculator(zipFile.length(), pif);
				bytecalc.updateProgress(0, false);
			}

			zip = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			long progress = 0;
			while (entries.hasMoreElements()) {
				ZipEntry zEntry = entries.nextElement();
				String name = zEntry.getName();
				if (zEntry.isDirectory()) {
					continue;
				}
				// Added before the filter check, so rejected entries still advance progress.
				progress += zEntry.getCompressedSize();

				if (!filter.eval(zEntry)) {
					continue;
				}
				File file = new File(directory, name);
				if (!isInsideDirectory(directory, file)) {
					logger.warning("Entry '" + name + "' points outside of directory '" + directory + "'. Skipping entry");
					continue;
				}
				// make sure the directory leading to the file exists
				File path = new File(file.getParent());
				if (path.exists() || path.mkdirs()) {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						// Write the contents of the entry as a file.
						InputStream is = zip.getInputStream(zEntry);
						try {
							while ((count = is.read(data)) > 0) {
								fos.write(data, 0, count);

								if (pif != null && bytecalc != null) {
									if (pif.isCanceled()) {
										// Cancel yields an empty list even though files already
										// extracted stay on disk.
										return Collections.emptyList();
									} else {
										bytecalc.updateProgress(progress, false);
									}
								}
							}
						} finally {
							// The entry stream is closed before the output stream, which the outer
							// finally closes.
							is.close();
						}
						fos.flush();

						if (file.exists() && filenamefilter.accept(directory, file.getName())) {
							sessioninfo.add(file);
						}
					} finally {
						// be sure to close output streams
						fos.close();
					}
				} else {
					logger.warning("Unable to create directory '" + path.getAbsolutePath() + "'. Skipping entry '" + name + "'");
				}
			}
			// return session info
			return sessioninfo;
		} finally {
			if (zip != null) {
				zip.close();
			}
			if (pif != null) {
				pif.done();
			}
		}
	}

	public static void zipSession(final StoredSessionMetaData metadata, File targetZipFile, ProgressInfoInterface pif) throws IOException {
		// create origin base dir set: sessiondirectory/sessionprofile/sessionXYZ
		File sourceDir = metadata.getDirectory();
		// getParentFile is called twice, so the session directory must be at least two levels deep
		// or a NullPointerException follows.
		File zipRoot = sourceDir.getParentFile().getParentFile();
		FileTools.zipDirectoryRec(//
				zipRoot, //
				sourceDir, // originBaseDir
				"", // storageDir
				targetZipFile, // zipFile
				pif); // ProgressInfoIf
	}
	
	/**
	 * Checks that the file exists, is a regular file, ends in ".dts" in any case and opens as a
	 * zip; the contents are not inspected.
	 */
	public static boolean isValidExportedSessionFile(File file) {
		if ((file == null) || !file.exists() || !file.isFile()) {
			return false;
		}
		
		if (!file.getName().toLowerCase().endsWith(".dts")) {
			return false;
		}
		
		ZipFile zipFile = null;
		
		try {
			zipFile = new ZipFile(file);			
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (IOException e) {
				// ignore...
			}
		}
		
		return true;
	}

	/**
	 * Each of these three checks only tests whether its marker file exists in the session
	 * location.
	 */
	public static boolean checkSessionImportAborted(final File sessionLocation) {
		final File importAbortedFile = new File(sessionLocation, "sessionimport.lck");
		return importAbortedFile.exists();
	}

	public static boolean checkSessionConversionAborted(final File sessionLocation) {
		final File importAbortedFile = new File(sessionLocation, "sessionconversion.lck");
		return importAbortedFile.exists();
	}

	public static boolean checkSessionReAnalyzeAborted(final File sessionLocation) {
		final File importAbortedFile = new File(sessionLocation, "sessionupdate.lck");
		return importAbortedFile.exists();
	}

	public static SessionTypeDependentManagementHandler getSessionManagementHandler(StoredSessionType sessionType) throws IllegalArgumentException {
		// All three memory dump variants share one handler; a null type fails when switched on,
		// and other types throw UnsupportedOperationException.
		switch (sessionType) {
			case purepath:
				return pathSessionHandler;
			case memdump_extended:
			case memdump_selective:
			case memdump_simple:
				return memoryDumpHandler;
			case sampling:
				return samplingHandler;
			case threaddump:
				return threadDumpHandler;
			case visit:
				return visitHandler;
			default:
				throw new UnsupportedOperationException("Unable to get handler for session of type " + sessionType);
		}
	}

	public static File createSessionDirectory(final File directory, final String ownsessiondir, final String sessiondirectory) {
		// For example ("store", "profile", "x.session") gives store/profile/x.session.
		return new File(new File(directory, ownsessiondir), sessiondirectory);
	}

	public static boolean isInProgress(SessionReference sref) {
		// Non-stored references, a null reference and missing metadata all give false.
		if (sref instanceof StoredSessionReference) {
			StoredSessionMetaData meta = ((StoredSessionReference) sref).getSessionMetaData();
			if (meta != null) {
				return meta.getState() == SessionMetaDataInterface.State.inprogress;
			}
		}
		return false;
	}

	/**
	 * @param sessioninfo session info providing the purepath count and the data time range
	 * @param execPathSelector restrictions on session data
	 * @param storedPurePathCount number of purepaths from data source if available or -1
	 * @return number of purepaths, scaled to the selected timeframe if the selector restricts it
	 */
	public static long calculateAdaptedPurePathCount(final PurePathSessionInfo sessioninfo, final DefaultExecPathSelector execPathSelector, final int storedPurePathCount) {
		// use sessionprop count, if specified
		int sessionproppurepaths = storedPurePathCount >= 0 ? storedPurePathCount : sessioninfo.getPurePathCount();

		// The count is scaled only when the selector filters by time.
		if ( // if timeframe is specified
		execPathSelector.isAnyTimeframeFilterMode()) {
			// timerestricted paths
			long endTime = (sessioninfo.getDataEndTime() > 0) //
					? sessioninfo.getDataEndTime() // reported end time, if set
					: System.currentTimeMillis(); // otherwise the current time
			// Without an end time the session is treated as running until now.
			long fullSessDuration = endTime - sessioninfo.getDataStartTime();

			// Intersects the selector range with the session range; a range that does not overlap
			// gives duration 0 and so count 0.
			long xrestrictedMax = Math.min(execPathSelector.getEndTime(), endTime);
			long yrestrictedMin = Math.max(execPathSelector.getStartTime(), sessioninfo.getDataStartTime());
			long restrictedDuration = xrestrictedMax - yrestrictedMin;
			if (restrictedDuration < 0) {
				restrictedDuration = 0;
			}
			// For example, 1000 paths over 0..10000 ms with a selector of 2000..4000 gives 1000 *
			// 2000 / 10000 = 200.
			return (long) ((sessionproppurepaths * restrictedDuration) / (double) fullSessDuration);
		} else { // use count from sessionproperty, not timerestricted
			return sessionproppurepaths;
		}
	}

	/**
	 * Extract thread-Id from sessionReference based on a regex like: ".t(.*?)."
	 * 
	 * @param storedRef reference pointing to session, not <code>null</code>.
	 * @return absent optional if unable to extract, otherwise optional with a reference which can be interpreted as an integer.
	 */
	public static Optional<Integer> extractSessionWriteThreadId(StoredSessionReference storedRef) {
		Preconditions.checkNotNull(storedRef);
		// Only the first ".t...." match counts: in "a.tx.t5.b" the group is "x", which fails to
		// parse and gives absent.
		Matcher matcher = threadIdPattern.matcher(storedRef.getUniqueSessionId());
		String threadId = null;
		if (matcher.find()) {
			threadId = matcher.group(1);
		}
		if (threadId == null) {
			return Optional.absent();
		}
		try {
			return Optional.of(Integer.valueOf(threadId));
		} catch (NumberFormatException e) {
			return Optional.absent();
		}
	}

	/**
	 * Extract session creation time from specified storedRef, relying on that the session id must start with:
	 * 
	 * sessionXYZ/sessionYMD_HMS_MIL.
	 * 
	 * @param storedRef reference to session, not <code>null</code>.
	 * @return creation timestamp parsed from the part between the first '/' and the following '_'
	 * @throws IllegalArgumentException unable to fetch this time in current implementation.
	 */
	public static long extractSessionCreateTime(StoredSessionReference storedRef) {
		Preconditions.checkNotNull(storedRef);
		String sessionId = storedRef.getUniqueSessionId();
		// The id must contain a '/' after index 0 and a '_' after it; the text between them is
		// parsed with the writer's session date format.
		int slashIdx = sessionId.indexOf("/");
		int endIdx = sessionId.indexOf("_", slashIdx + 1);
		if (slashIdx > 0 && endIdx > 0) {
			String dateOnly = sessionId.substring(slashIdx + 1, endIdx);
			try {
				Date date = FileBasedSessionWriter.getSessionFileDateFormat().parse(dateOnly);
				return date.getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("unable to extract session-create time from stored-sessionreference: " + storedRef);
			}
		}
		// Reached when either separator is missing.
		throw new IllegalArgumentException("unable to extract session-create time from stored-sessionreference: " + storedRef);
	}

	public static List<SessionInterface> excludeStoredSessionsInProgress(Collection<SessionInterface> sessions) {
		List<SessionInterface> result = new ArrayList<SessionInterface>();
		// Keeps the input's iteration order in a new list; the input is not modified.
		for (SessionInterface currentSession : sessions) {
			boolean storedAndInProgress = isStoredAndInProgress(currentSession.getSessionReference());
			if (!storedAndInProgress) {
				result.add(currentSession);
			}
		}
		return result;
	}

	public static boolean isStoredAndInProgress(SessionReference ref) {
		if (ref.getType() == SessionType.stored) {
			// Unlike isInProgress, the metadata is dereferenced without a null check, so a stored
			// reference must carry metadata.
			return (((StoredSessionReference) ref).getSessionMetaData().getState() == State.inprogress);
		}
		return false;
	}

	private static String getAvailableVisitSessionName(final File parentDirectory, final String profile, String sessionDirectoryName) throws IOException {
		return FileBasedSessionWriter.getAvailableSessionName(parentDirectory, profile, sessionDirectoryName, ".visits");
	}

	private static String createSessionDirName() {
		return FileBasedSessionWriter.generateSessionDirName();
	}

	/**
	 * Synchronized on the class, so concurrent calls to this method do not interleave picking a
	 * free ".visits" name and creating the folder.
	 */
	public static synchronized File createVisitFolderWithCurTimestampAndCounter(final File parentDirectory, final String profile, final String sessionDirectoryName)
			throws IOException {
		return FileBasedSessionWriter.createSessionDir(parentDirectory, profile, getAvailableVisitSessionName(parentDirectory, profile, createSessionDirName()), ".visits");
	}
}
