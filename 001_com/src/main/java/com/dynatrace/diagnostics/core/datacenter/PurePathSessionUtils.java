package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.filestore.session.PurePathSessionInfoReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionInfoReader2x;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionInfoReader30;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionInfoWriter2x;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionInfoWriter30;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionInfoWriterInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Some utility methods to handle multiple versions of session
 * 
 */
public class PurePathSessionUtils {

	/**
	 * Prefers metaSession.dtsf (3.x layout) over session.dtsf (2.x layout) when both exist. Throws
	 * if the path is not a directory or contains neither file.
	 */
	public static PurePathSessionInfoReaderInterface createSessionInfoReader(File file) {
		if (!file.isDirectory()) {
			throw new IllegalArgumentException("The specified file is not a directory (" + file.getAbsolutePath() + ")");
		}
		final File dir = file;
		if (sessionHeaderFileAvailable(dir)) {
			final File metaFile = new File(dir, "metaSession.dtsf");
			return new SessionInfoReader30(metaFile);
		} else if (sessionFileAvailable(dir)) {
			final File sessionFile = new File(dir, "session.dtsf");
			return new SessionInfoReader2x(sessionFile);
		}
		throw new IllegalArgumentException("The passed directory '" + file.getAbsolutePath() + "' does not contain a valid session");
	}
	
	/**
	 * Same preference as the reader factory. A missing or non-directory path ends in the
	 * IllegalArgumentException, because neither file exists there.
	 */
	public static SessionInfoWriterInterface createSessionInfoWriter(final File sessionDirectory) {
		if (sessionHeaderFileAvailable(sessionDirectory)) {
			final File metaFile = new File(sessionDirectory, "metaSession.dtsf");
			return new SessionInfoWriter30(metaFile);
		} else if (sessionFileAvailable(sessionDirectory)) {
			final File sessionFile = new File(sessionDirectory, "session.dtsf");
			return new SessionInfoWriter2x(sessionFile);
		}
		throw new IllegalArgumentException("No metadata file can be found in directory '" + sessionDirectory.getAbsolutePath() + "'. Unable to check required version!");
	}

	/**
	 * Loads the {@link PurePathSessionInfo} for a given session directory
	 * @param dir the directory containing all session files
	 * @return the {@link PurePathSessionInfo}
	 * @throws IOException if the {@link PurePathSessionInfo} could not be read
	 * @throws IllegalArgumentException if the passed directory does not exist or does not contain a valid session
	 */
	public static PurePathSessionInfo loadSessionInfo(File dir) throws IOException {
		// Exceptions from reader creation and reading propagate unchanged.
		return createSessionInfoReader(dir).readPurePathSessionInfo();
	}

	/**
	 * Retrieves the session header file for a given session
	 * 
	 * @param dir the directory containing all session files
	 * @return the session header file or in case of older sessions: the session file
	 */
	public static File getSessionHeaderFile(final File dir) {
		// Falls back to session.dtsf without checking that it exists.
		return new File(dir, getSessionHeaderFileName(dir));
	}
	
	/**
	 * Retrieves the header file of a given session
	 * @param sessionZip the zip file containing all session entries
	 * @param sessionDir the relative path to this session within the zip file
	 * @return the session zip entry
	 */
	public static ZipEntry getSessionHeaderEntry(final ZipFile sessionZip, final String sessionDir) {
		// Zip entry names always use '/', whatever the platform separator. Returns null when the
		// entry is absent.
		final String headerFileEntryName = sessionDir + "/" + getSessionHeaderFileName(sessionZip, sessionDir);
		return sessionZip.getEntry(headerFileEntryName);
	}
	
	/**
	 * Retrieves the session header file name which is metaSession.dtsf in version 3 sessions and
	 * session.dtsf in version 2 or 1 sessions.
	 * 
	 * @param dir the directory containing all session files
	 * @return the session header file name or in case of older sessions: the session file name
	 */
	public static String getSessionHeaderFileName(final File dir) {
		// Returns session.dtsf whenever metaSession.dtsf is missing, even if neither file exists.
		if (sessionHeaderFileAvailable(dir)) {
			return "metaSession.dtsf";
		} else {
			return "session.dtsf";
		}
	}

	/**
	 * Retrieves the session header file name which is metaSession.dtsf in version 3 sessions and
	 * session.dtsf in version 2 or 1 sessions.
	 * 
	 * @param zipFile the zip file containing all session files
	 * @param sessionDirectory the enclosing directory of the session files
	 * @return the session header file name or in case of older sessions: the session file name
	 */
	public static String getSessionHeaderFileName(final ZipFile zipFile, final String sessionDirectory) {
		if (sessionHeaderFileAvailable(zipFile, sessionDirectory)) {
			return "metaSession.dtsf";
		} else {
			return "session.dtsf";
		}
	}
	
	public static boolean sessionHeaderFileAvailable(final File dir) {
		final File metaDataFile = new File(dir, "metaSession.dtsf");
		return metaDataFile.exists();
	}

	public static boolean sessionHeaderFileAvailable(final ZipFile zipFile, final String sessionDirectory) {
		// Zip entry names always use '/', whatever the platform separator.
		final String headerEntryPath = sessionDirectory + "/" + "metaSession.dtsf";
		return zipFile.getEntry(headerEntryPath) != null;
	}

	public static boolean sessionFileAvailable(final File dir) {
		final File sessionFile = new File(dir, "session.dtsf");
		return sessionFile.exists();
	}
	
	/**
	 * Creates a {@link PurePathSessionInfoReaderInterface} for the given zip File.
	 * It may have to copy the session to a temp-location
	 * @param sessionDirectory the exported session
	 * @param importVersion the version of the exported session
	 * @param baseDir the directory to extract the session meta info file to
	 * @return the reader for the session meta info
	 * @throws IOException if the session meta info file could not be loaded
	 */
	@Deprecated
	public synchronized static PurePathSessionInfoReaderInterface createSessionInfoReader(final File sessionDirectory, SessionUtils.ImportVersion importVersion, final File baseDir) throws IOException {
		// Static synchronized, so all calls are serialized on the class. A null importVersion
		// throws NullPointerException at the switch. The number passed to extractEntry is 1 for
		// the 2.x layout and 2 for the 3.x layout.
		switch (importVersion) {
			case version1x: {
				throw new UnsupportedOperationException("Sessions of version 1.x are not supported anymore!");
			}
			case version2x: {
				final File sessionFile = SessionUtils.extractEntry(sessionDirectory, "session.dtsf", 1, baseDir);
				// A null result from extractEntry is reported as an IOException instead of
				// returning a reader on a missing file.
				if (sessionFile == null) {
					throw new IOException("Unable to extract file " + "session.dtsf" + " from exported session " + sessionDirectory.getAbsolutePath());
				}
				return new SessionInfoReader2x(sessionFile);
			}
			case version3x: {
				final File metaFile = SessionUtils.extractEntry(sessionDirectory, "metaSession.dtsf", 2, baseDir);
				if (metaFile == null) {
					throw new IOException("Unable to extract file " + "session.dtsf" + " from exported session " + sessionDirectory.getAbsolutePath());
				}
				return new SessionInfoReader30(metaFile);
			}
			default: {
				throw new UnsupportedOperationException("Unsupported session version: Unknown!");
			}
		}
	}
	
	/**
	 * Retrieves whether a session has to be converted before it gets visible in the
	 * session list in the web client
	 * @param spi the {@link PurePathSessionInfo}  of the session to check
	 * @return true if the passed {@link PurePathSessionInfo} indicates that a conversion is required, false if
	 * the session is up to date
	 */
	public static boolean isSessionConversionRequired(final PurePathSessionInfo spi) {
		final Version fileFormatVersion = spi.getFileFormatVersion();
		// A session without a recorded format version always counts as needing conversion.
		if (fileFormatVersion == null) {
			return true;
		}
		// Only a format version lower than Version.current, compared at minor level, needs
		// conversion.
		if (fileFormatVersion.isVersionLess(Version.current, Version.Level.minor)) {
			return true;
		}
		return false;
	}

	/**
	 * WORKS WITH THE OLD 2.X FORMAT ONLY!!!
	 * Retrieves the name of the system profile contained in a session file
	 * @param sessionFile the session file containing the system profile
	 * @param baseTmpDir any temporarily directory
	 * @return the system profile name contained in the passed session
	 * @throws IOException if any io problem occurs
	 * @throws IllegalArgumentException if the passed file does not contain a valid session
	 */
	public static String getSystemProfileName2x(final File sessionFile, final File baseTmpDir) throws IOException {
		final File systemProfileExtractionDir = new File(baseTmpDir, "extractedSystemProfile2x");
		// mkdirs returns false for an existing directory too. A leftover extraction directory, or
		// a concurrent call with the same baseTmpDir, makes this throw.
		if (!systemProfileExtractionDir.mkdirs()) {
			throw new IOException("Unable to create directory '" + systemProfileExtractionDir + "'. Perhaps the directory already exists");
		}
		try {
			final File tmpFile = SessionUtils.extractEntry(sessionFile, "application.profile.xml", 1, systemProfileExtractionDir);
			if (tmpFile == null) {
				throw new IOException("Unable to extract file " + "application.profile.xml" + " from exported session " + sessionFile.getAbsolutePath());
			}
			// Only the profile name is kept; the loaded config is discarded.
			return XMLConfig.loadApplicationConfig(tmpFile.getName(), tmpFile, tmpFile.getAbsolutePath(), null, null, false).getName();
		} finally {
			// The extraction directory is removed whether loading succeeds or throws.
			FileTools.deleteDirectory(systemProfileExtractionDir);
		}
	}
}
