package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.global.CasUemDataExportStatus;
import com.dynatrace.diagnostics.sdk.time.Duration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public interface CasUemDataAccess {

	/**
	 * Temporary CAS UEM files carry this prefix; regular data files use CAS_UEM_FILE_PREFIX.
	 */
	final String TEMP_CAS_UEM_FILE_PREFIX = "tmp.";
	final String CAS_UEM_FILE_PREFIX = "uemdata";
	/**
	 * How long stored CAS UEM files are kept, here 24 hours.
	 */
	static final Duration CAS_UEM_FILE_STORE_TIME = Duration.inHours(24L); // 24 hours

	/**
	* Returns a stream opened to direct the reading of the given file in the given System Profile
	*/
	InputStream readFromFile(String systemProfile, String fileName) throws IOException;

	/**
	* Returns a GZIP stream opened to direct the reading of the given file in the given System Profile
	*/
	InputStream readGzippedFromFile(String systemProfile, final String fileName) throws IOException;

	/**
	 * Opens a stream for writing the given file in the given System Profile; the caller must close
	 * it.
	 */
	OutputStream writeToFile(String systemProfile, String fileName) throws IOException;

	/**
	* Returns the status of Casuem data of the given system Profile
	*/
	CasUemDataExportStatus getStatusForSystemProfile(final String systemProfile);

	Iterable<String> getActiveSystemProfiles();

	/**
	 * The wrapper created here is passed to publishTempCasUemFile, which returns the published
	 * wrapper.
	 */
	public CasUemFileWrapper createTempCasUemFile(String systemProfile, long timestamp, Duration duration) throws IOException;

	void addCasUemStatusListener(CasUemStatusListener listener);

	Iterable<CasUemFileDesc> getCasUemDataFilesForSystemProfile(final String systemProfile);

	Collection<CasUemFileWrapper> getAllCasUemFiles();

	boolean deleteFile(File file);

	boolean isRequestedSystemProfilePresent(String systemProfile);

	public CasUemFileWrapper publishTempCasUemFile(CasUemFileWrapper casUemTempFile);
}
