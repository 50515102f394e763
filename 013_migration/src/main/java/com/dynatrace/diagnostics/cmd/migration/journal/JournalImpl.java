package com.dynatrace.diagnostics.cmd.migration.journal;

import com.dynatrace.diagnostics.cmd.migration.CommandExecutionException;
import com.dynatrace.diagnostics.cmd.migration.MigrationStatus;
import com.dynatrace.diagnostics.cmd.migration.UIImpl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Each entry is one line: a yyyy-MM-dd_HH:mm:ss timestamp, the status, then the message, separated
 * by single spaces. The timestamp contains no space, so it is always the leading token.
 */
public class JournalImpl implements Journal {

	private static final Logger log = Logger
			.getLogger(JournalImpl.class.getSimpleName());

	private static final String STATUS_FILENAME = "MIGRATION.STATUS";

	private static final String STATUS_FILE_ENCODING = "UTF-8";

	/**
	 * Each log entry has current time (fetched via getDateTime of TimeProvider)
	 * added in this format as prefix
	 */
	private static final String MIGRATION_STATUS_DATEFORMAT = "yyyy-MM-dd_HH:mm:ss";

	private final File file;

	private final TimeProvider time;

	/**
	 * Creates a new Journal Impl (should only be used for real scenarios, tests
	 * should use #JournalImpl(File, TimeProvider)
	 * 
	 * @param file
	 */
	public JournalImpl(final File file) {
		// Uses the process-wide clock; tests pass their own TimeProvider to fix timestamps.
		this(file, TimeProviderImpl.getInstance());
	}

	/**
	 * Creates JournalImpl, should be used from tests only.
	 * 
	 */
	public JournalImpl(final File file, final TimeProvider time) {
		super();
		if (file == null) {
			throw new NullPointerException("file must not be null!");
		}
		if (time == null) {
			throw new NullPointerException("time must not be null!");
		}
		// A path that does not exist yet is accepted; the file is created on the first write.
		if (file.isDirectory()) {
			throw new IllegalArgumentException(
					"File required, found directory: " + file);
		}
		this.file = file;
		this.time = time;
	}

	/**
	 * @param dir
	 *            a valid directory, where file is expected
	 * @return default file with name STATUS_FILENAME inside a dir
	 */
	public static File getDefaultName(final File dir) {
		if (dir == null || !dir.isDirectory()) {
			throw new IllegalArgumentException("Invalid directory: " + dir);
		}
		return new File(dir, STATUS_FILENAME);
	}

	public static boolean isJournalDefaultFilename(final File file) {
		if (file == null) {
			throw new NullPointerException("File must not be null");
		}
		return file.getName().equals(STATUS_FILENAME);
	}

	public File writeAndPrintStatus(final MigrationStatus migStatus,
			final String message) {
		final String statusMsg = migStatus + " " + message;
		// Console output carries no timestamp; only the file entry gets one.
		if (migStatus.isError()) {
			UIImpl.get().printlnErrorMessage(statusMsg);
		} else {
			UIImpl.get().printlnSuccessMessage(statusMsg);
		}
		return writeStatus(migStatus, message);
	}

	public File writeStatus(final MigrationStatus migStatus,
			final String message) throws CommandExecutionException {

		final Date logTime = time.getDateTime();
		final String statusMsg = migStatus + " " + message;

		// A new formatter per call because SimpleDateFormat is not thread-safe; it formats in the
		// default time zone.
		final String dateNow = new SimpleDateFormat(
				MIGRATION_STATUS_DATEFORMAT).format(logTime);
		final String dateStatusMsg = dateNow + " " + statusMsg;
		try {
			appendLineToFile(file, dateStatusMsg);
			log.info("Wrote to Journal: " + dateStatusMsg);
		} catch (IOException ioe) {
			// The I/O failure is wrapped, and the status that could not be persisted goes into the
			// message.
			throw new CommandExecutionException(
					"Cannot write new migration status " + statusMsg, ioe);
		}

		return file;
	}

	public Date getLastStatusUpdate() throws CommandExecutionException {
		FileReader fr = null;
		BufferedReader br = null;
		// Stays empty when the file has no non-blank line, so the status check below returns null.
		String lastLine = ""; // empty if not found in loop below

		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			String tmp = "";
			// read until last line of stream
			while ((tmp = br.readLine()) != null) {
				// Blank or whitespace-only lines are skipped, so a trailing empty line does not
				// hide the last entry.
				lastLine = tmp.trim().length() > 0 ? tmp.trim() : lastLine;
			}

		} catch (FileNotFoundException fnf) {
			// A missing file means no status was ever written, which is reported as no update
			// rather than as an error.
			log.severe(fnf.toString());
			// there is no last update
			return null;

		} catch (IOException ioe) {
			throw new CommandExecutionException(
					"Cannot read file containing migration status: "
							+ file.getAbsolutePath(), ioe);

		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (fr != null) {
					fr.close();
				}
			} catch (IOException ioe) {
				log.severe(ioe.toString());
			}
		}

		// we only want the dates for timestamps of either successful or failed
		if (!lastLine.contains(MigrationStatus.MIGRATION_DONE_SUCCESSFULLY.toString())
				&& !lastLine.contains(MigrationStatus.MIGRATION_FAILED.toString())) {
			// nothing found then return null
			return null;
		}

		// parse the date prefix of the last line
		final Date lastUpdate = new SimpleDateFormat(MIGRATION_STATUS_DATEFORMAT).parse(lastLine, new ParsePosition(0));

		// The ParsePosition overload reads only the timestamp prefix and ignores the rest. It
		// returns null instead of throwing when the line does not start with that format.
		return lastUpdate;
	}

	/**
	 * Appends line(s) to given file. If needed the file is created.
	 * 
	 * @param textFile
	 * @param message
	 * @throws IOException
	 */
	public static void appendLineToFile(final File textFile,
			final String message) throws IOException {
		// An existing directory or other non-file at this path is rejected before any write.
		if (textFile.exists()) {
			if (!textFile.isFile()) {
				throw new IllegalArgumentException(
						"textFile is not a file: " + textFile.getCanonicalPath());
			}
		} else {
			if (!textFile.createNewFile()) {
				throw new IllegalArgumentException(
						"Failed to create textFile : " + textFile.getCanonicalPath());
			}
		}

		// Opened in append mode so earlier entries are kept, and written as UTF-8 whatever the
		// platform default.
		final BufferedWriter bw = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(textFile, true),
						STATUS_FILE_ENCODING));
		try {
			bw.append(message);
			// Platform line separator; readLine accepts \n, \r\n and \r, so reading works either
			// way.
			bw.newLine();
		} finally {
			bw.close();
		}
	}

}
