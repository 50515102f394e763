/*
 * Reads and edits an ini file of parameter lines, where lines after "-vmargs" are VM arguments,
 * located at installationPath/iniFile. Each query or edit of content rereads the file through
 * getContentAsLines and works on that text joined with the platform line separator. Edits change
 * the copy either by string offsets (setValue, deleteFlag, deprecateFlags, debug flags) or by line
 * lists (setParameter, removeFromVMArguments), then write the whole text back through setContents.
 * No content is kept between calls, so two calls mean two full rereads and rewrites. Most searches
 * skip lines starting with "#".
 */
package com.dynatrace.diagnostics.util.modern;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ArrayUtils;

public class IniFileParser implements IniFileParserInterface {

	/**
	 * Returned by getXmx and getXms when no uncommented entry exists or the parsed size is not
	 * positive.
	 */
	private static final int NO_VALUE = -1;

	private static final String NULL_STRING = null;
	private static final String PARAM_SETPROPERTY = "-D";
	private static final String EQUALSIGN = "=";

	/**
	 * Used both to join the lines read from the file and to find line ends in that joined text;
	 * readLine strips any of \n, \r or \r\n, so the joined text holds only this separator whatever
	 * the file used.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private static final String PARAMETER_PREFIX = "-";
	/**
	 * setValue inserts missing flags directly under this line, setParameter inserts new pairs
	 * above it, and removeFromVMArguments only drops lines after it.
	 */
	public static final String VM_ARGUMENTS_PARAMETERS = "-vmargs";
	/**
	 * The offset-based searches treat a line as a comment only when '#' is its very first
	 * character; the line-based methods trim first, so indented '#' lines count there too.
	 */
	private static final String INI_FILE_COMMENT_CHAR = "#";

	// heap size vmArgs (in *FILE*)
	private static final String XMX_VM_ARGUMENT = "-Xmx";
	private static final String XMS_VM_ARGUMENT = "-Xms";

	public static final String COMPILE_COMMAND = "XX:CompileCommand";

	/**
	 * Resolves to "-XX:CompileCommand=", so setValue replaces only the text after the '=' of an
	 * existing line.
	 */
	private static final String COMPILE_COMMAND_PARAM = PARAMETER_PREFIX + COMPILE_COMMAND + "=";

	public static final String EXCLUDE_OBJECTINPUTSTREAM_VALUE = "exclude,java/io/ObjectInputStream.readO*";

	public static final String RESERVED_CODE_CACHE_SIZE_PARAM = "XX:ReservedCodeCacheSize";
	public static final long RESERVED_CODE_CACHE_SIZE_PARAM_DEFAULT_VALUE = 240L;

	// outdated PermGen settings, removed from the VM arguments
	private static final String[] PermGen = new String[] { "-XX:MaxPermSize", "-XX:PermSize" };
	/**
	 * Prefixes for removeFromVMArguments: any uncommented line after "-vmargs" that starts with
	 * "-Xmx" or "-Xms" is dropped.
	 */
	private static final String[] XmxXms = new String[] { XMX_VM_ARGUMENT, XMS_VM_ARGUMENT };

	// name of ini-file, relative to installationPath
	private String iniFile = "";
	/**
	 * Joined with iniFile by getIniFile on each call; neither changes after construction.
	 */
	private String installationPath = "";

	private static Logger log = Logger.getLogger(IniFileParser.class.getName());

	/**
	 * The assertion runs only with assertions enabled; otherwise a missing file is accepted, reads
	 * then see empty content and setContents logs and writes nothing.
	 */
	public IniFileParser(final String installationPath, final String iniFile) {
		this.iniFile = iniFile;
		this.installationPath = installationPath;
		assert new File(installationPath, iniFile).exists()
				: "ini-File does not exist at " + new File(installationPath, iniFile);
	}

	/**
	 * isIBM named a VM with other PermGen options; this parser sets no PermGen options, so the flag
	 * changes nothing.
	 */
	public IniFileParser(final String installationPath, final String iniFile, final boolean isIBM) {
		this(installationPath, iniFile);
	}

	// --------------------------------------
	// PUBLIC METHODS to access parsed ini-file
	// --------------------------------------

	/**
	 * Get max heap size in local unit (so far: MB)
	 *
	 * @return max heap size in local unit
	 */
	@Override
	public int getXmx() {
		return getValue("-Xmx");
	}

	/**
	 * Set max heap size in local unit (so far: MB)
	 *
	 * @param size max heap size in local unit to set
	 */
	@Override
	public void setXmx(final int size) {
		// Rewrites the value after "-Xmx" as size plus "M", or inserts a new line under "-vmargs";
		// see setValue(String, int).
		setValue(XMX_VM_ARGUMENT, size);
	}

	/**
	 * Get min heap size in local unit (so far: MB)
	 *
	 * @return min heap size in local unit
	 */
	@Override
	public int getXms() {
		return getValue("-Xms");
	}

	/**
	 * Set min heap size in local unit (so far: MB)
	 *
	 * @param size min heap size in local unit to set
	 */
	@Override
	public void setXms(final int size) {
		setValue(XMS_VM_ARGUMENT, size);
	}

	/**
	 * Sets the given GC configuration.
	 *
	 * @param gc the GC configuration to set
	 * @return true if the {@code iniFile} has been modified
	 */
	@Override
	public boolean setGC(final GarbageCollectorConfiguration gc) {
		// A null from getGCSettings means there is nothing to apply, and the file is not touched.
		final String[] gcSettings = getGCSettings(gc);
		if (gcSettings == null)
			return false;

		final StringBuilder contents = new StringBuilder(this.getContents(getIniFile()));
		// The file is written only when GCSettingsHelper approves the replacement; true reports
		// that a write was attempted, and setContents can still fail after only logging.
		if (GCSettingsHelper.shouldGCSettingsBeReplaced(gcSettings, contents.toString())) {
			final String replacedContent = GCSettingsHelper.replaceGCValues(contents,
					GCSettingsHelper.GcArguments, gcSettings);
			this.setContents(getIniFile(), replacedContent);
			return true;
		}

		return false;
	}

	/**
	 * Protected hook around GCSettingsHelper so a subclass can supply other settings to setGC.
	 */
	@Nullable
	protected String[] getGCSettings(final GarbageCollectorConfiguration gc) {
		return GCSettingsHelper.getGCSettings(gc);
	}

	/**
	 * Replace language-related properties in ini-file with installation language
	 *
	 * @param locale local to set
	 */
	@Override
	public void setLanguage(final Locale locale) {
		// For a German/Austria locale, language is "de", country "AT" and toString "de_AT", giving
		// "-Dorg.osgi.framework.language=de", "-Dosgi.nl=de_AT", "-Dosgi.nl.user=de_AT",
		// "-Duser.country=AT" and "-Duser.language=de".
		final String langPrefix = PARAM_SETPROPERTY + "org.osgi.framework.language="; //$NON-NLS-1$
		final String country = locale.getCountry();
		final String language = locale.getLanguage();
		// Each setValue call rereads and rewrites the file, so this costs five writes; a key not
		// found is inserted directly under "-vmargs", so later missing keys end up above earlier
		// ones.
		this.setValue(langPrefix, language);
		final String osgiNl = PARAM_SETPROPERTY + "osgi.nl="; //$NON-NLS-1$
		this.setValue(osgiNl, locale.toString());
		final String osgiNlUser = PARAM_SETPROPERTY + "osgi.nl.user="; //$NON-NLS-1$
		this.setValue(osgiNlUser, locale.toString());
		final String userCountry = PARAM_SETPROPERTY + "user.country="; //$NON-NLS-1$
		this.setValue(userCountry, country);
		final String userLanguage = PARAM_SETPROPERTY + "user.language="; //$NON-NLS-1$
		this.setValue(userLanguage, language);
	}

	@Override
	public void addExcludeObjectInputStreamCommand() {
		this.setValue(COMPILE_COMMAND_PARAM, EXCLUDE_OBJECTINPUTSTREAM_VALUE);
	}

	@Override
	public boolean isExcludeObjectInputStreamCommandPresent() {
		// getParameter matches a "-XX:CompileCommand=" line or a bare "-XX:CompileCommand"
		// followed by a value line, so any CompileCommand entry counts, whatever its value.
		return (this.getParameter(COMPILE_COMMAND) == null) ? false : true;
	}

	/**
	 * Helper method to retrieve certain ini-parameters
	 *
	 * @param vmFlag value to retrieve
	 * @return retrieved value
	 */
	private int getValue(final String vmFlag) {
		// The raw text after the flag on its line, e.g. "512m" for "-Xmx512m".
		final String valueString = getValueEntry(vmFlag);
		if (valueString != null) {
			final long valueInBytes = CommonUtils.parseMemorySizeValue(valueString);
			// The parsed size is taken as bytes and divided by 1024 twice: 536870912 gives 512,
			// and the int cast drops any fraction of a MB.
			if (valueInBytes > 0) {
				return (int) (valueInBytes / 1024 / 1024);
			}
		}
		return NO_VALUE;
	}

	@Override
	public String getStringValue(final String vmFlag) {
		String value = getValueEntry(vmFlag);
		// Only entries written as "flag=value" count: for vmFlag "-Dfoo", "-Dfoo=bar" yields
		// "bar", while "-Dfoobar=1" gives "bar=1", which lacks the leading '=' and yields null.
		return value != null && value.startsWith(EQUALSIGN) ? value.substring(1)
				: NULL_STRING;
	}

	/**
	 * Helper to retrieve vm argument entry
	 *
	 * @param vmFlag name of property
	 * @return retrieved value
	 */
	private String getValueEntry(final String vmFlag) {
		// Returns the text between the first uncommented match of vmFlag and the end of its line;
		// the match may sit anywhere in the line.
		final StringBuilder contents = new StringBuilder(this.getContents(getIniFile()));
		int headerIndex = contents.indexOf(vmFlag);
		int lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());

		int currentLineEnd = contents.indexOf(LINE_SEPARATOR);
		int lineStart = 0;

		// The inner loop walks currentLineEnd forward to find where the matched line starts; with
		// "\n", "#-Xmx1g\n-Xmx512m\n" first matches at 1 in a commented line, the search resumes
		// at 8, and the next match gives "512m".
		while (headerIndex >= 0) {
			while (currentLineEnd < lineEnd) {
				lineStart = currentLineEnd + LINE_SEPARATOR.length();
				currentLineEnd = contents.indexOf(LINE_SEPARATOR, currentLineEnd + 1);
			}

			// A commented line makes the search continue from the start of the following line.
			if (contents.indexOf(INI_FILE_COMMENT_CHAR, lineStart) == lineStart) {
				lineStart = lineEnd + LINE_SEPARATOR.length();
				headerIndex = contents.indexOf(vmFlag, lineEnd + LINE_SEPARATOR.length());
				lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());
			} else {
				break;
			}
		}

		if (headerIndex >= 0) {
			// The result can be empty when the flag ends its line.
			if (headerIndex + vmFlag.length() <= lineEnd) {
				return contents.substring(headerIndex + vmFlag.length(), lineEnd);
			}
		}

		return NULL_STRING;
	}

	@Override
	public void removeOutdatedPermGenSettings() {
		this.removeFromVMArguments(PermGen);
	}

	@Override
	public void removeXmxAndXmsSettings() {
		this.removeFromVMArguments(XmxXms);
	}

	/**
	 * Drops uncommented lines that start with any of the given prefixes, but only after a
	 * "-vmargs" line has been seen, so entries before it stay.
	 */
	private void removeFromVMArguments(String[] argumentsToRemove) {
		final List<String> lines = getContentAsLines(getIniFile());
		final List<String> updatedLines = new ArrayList<>(lines);
		boolean vmArgumentsFound = false;
		int currentLineNr = -1;

		for (String line : lines) {
			currentLineNr++;
			final String lineContent = line.trim();
			if (lineContent.startsWith(INI_FILE_COMMENT_CHAR)) {
				continue;
			}
			if (lineContent.equals(VM_ARGUMENTS_PARAMETERS)) {
				vmArgumentsFound = true;
			}
			for (String argumentToRemove : argumentsToRemove) {
				if (lineContent.startsWith(argumentToRemove)) {
					if (vmArgumentsFound) {
						// updatedLines shrinks as lines go, so currentLineNr is stepped back to
						// keep its index aligned: with lines "-startup", "-vmargs", "-Xmx512m",
						// "-Xms256m", index 2 is removed, the counter returns to 1 and the next
						// line is again at index 2.
						updatedLines.remove(currentLineNr);
						currentLineNr--;
						break;
					}
				}
			}
		}

		// Writes only when something was removed, so an unchanged file is not rewritten.
		if (updatedLines.size() < lines.size()) {
			setContents(getIniFile(), toString(updatedLines));
		}
	}

	@Override
	public void setParameter(final String key, final String value) {
		// A key is stored either as "-key=value" on one line or as a bare "-key" line followed by
		// a value line; both forms are updated in place, and a missing key is added as the
		// two-line form.
		final List<String> lines = getContentAsLines(getIniFile());
		final ArrayList<String> updatedLines = new ArrayList<>(lines);
		final String parameter = createParameterKeyPattern(key);
		int vmArgsLine = -1;
		int currentLineNr = -1;
		boolean addValueToNextLine = false;

		for (String line : lines) {
			currentLineNr++;
			final String lineContent = line.trim();

			if (lineContent.startsWith(INI_FILE_COMMENT_CHAR) || lineContent.isEmpty()) {
				continue;
			}

			// The first meaningful line after a bare "-key" is the value slot.
			if (addValueToNextLine) {
				if (!lineContent.startsWith(PARAMETER_PREFIX)) {
					updatedLines.set(currentLineNr, value);
				} else {
					// A following parameter line means the key had no value line, so the value is
					// inserted before it instead of overwriting it.
					updatedLines.add(currentLineNr, value);
				}
				// updatedLines still matches lines index for index here, because no edit happened
				// before this one.
				setContents(getIniFile(), toString(updatedLines));
				return;
			}

			if (lineContent.equals(VM_ARGUMENTS_PARAMETERS)) {
				vmArgsLine = currentLineNr;
				continue;
			}

			if (lineContent.equals(parameter)) {
				addValueToNextLine = true;
				continue;
			}

			if (lineContent.startsWith(parameter + EQUALSIGN)) {
				// The single-line form keeps its shape: "-key=old" becomes "-key=value".
				updatedLines.set(currentLineNr, parameter + EQUALSIGN + value);
				setContents(getIniFile(), toString(updatedLines));
				return;
			}
		}

		// The bare key was the last meaningful line, so the value goes at the end.
		if (addValueToNextLine) {
			updatedLines.add(value);
		} else {
			final int insertLine = vmArgsLine;
			if (insertLine != -1) {
				// Adding value first and then parameter at the same index leaves "-key" directly
				// above its value, both just before "-vmargs".
				updatedLines.add(insertLine, value);
				updatedLines.add(insertLine, parameter);
			} else {
				// Without "-vmargs" the pair goes to the end of the file.
				updatedLines.add(parameter);
				updatedLines.add(value);
			}
		}

		setContents(getIniFile(), toString(updatedLines));
	}

	/**
	 * Joins like getContents, so the written text always ends with a separator.
	 */
	private String toString(List<String> lines) {
		StringBuilder builder = new StringBuilder();
		for (String line : lines) {
			builder.append(line);
			builder.append(LINE_SEPARATOR);
		}

		return builder.toString();
	}

	@Override
	public String getParameter(final String key) {
		// Mirrors setParameter's two forms, skipping blank and comment lines.
		final List<String> lines = getContentAsLines(getIniFile());
		final String parameter = createParameterKeyPattern(key);
		boolean readValue = false;

		for (String line : lines) {
			final String lineContent = line.trim();
			if (lineContent.startsWith(INI_FILE_COMMENT_CHAR) || lineContent.isEmpty()) {
				continue;
			}

			// After a bare "-key", lines starting with '-' are passed over and the first later
			// line without it is returned.
			if ((readValue && !lineContent.startsWith(PARAMETER_PREFIX))) {
				return lineContent;
			}

			if (lineContent.equals(parameter)) {
				readValue = true;
				continue;
			}

			if (lineContent.startsWith(parameter + EQUALSIGN)) {
				// Returns the text after the '=' that follows the key:
				// "-XX:ReservedCodeCacheSize=240m" yields "240m".
				return lineContent.substring(parameter.length() + 1);
			}
		}

		// Null when the key is absent, or when a bare key has no later value line.
		return null;
	}

	/**
	 * Callers pass keys without the leading '-', e.g. "XX:CompileCommand" becomes
	 * "-XX:CompileCommand".
	 */
	private String createParameterKeyPattern(final String key) {
		final StringBuilder builder = new StringBuilder();
		builder.append(PARAMETER_PREFIX);
		builder.append(key);
		return builder.toString();
	}

	/**
	 * Helper method to save VM value (in local unit, so far MB)
	 *
	 * @param vmFlag flag to set
	 * @param value  value to set in local unit (so far MB)
	 */
	private void setValue(final String vmFlag, final int value) {
		String newValue;

		// Finds the first uncommented match of vmFlag with the same walk as getValueEntry.
		final StringBuilder contents = new StringBuilder(this.getContents(getIniFile()));
		int headerIndex = contents.indexOf(vmFlag);
		int lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());

		int currentLineEnd = contents.indexOf(LINE_SEPARATOR);
		int lineStart = 0;

		while (headerIndex >= 0) {
			while (currentLineEnd < lineEnd) {
				lineStart = currentLineEnd + LINE_SEPARATOR.length();
				currentLineEnd = contents.indexOf(LINE_SEPARATOR, currentLineEnd + 1);
			}

			if (contents.indexOf(INI_FILE_COMMENT_CHAR, lineStart) == lineStart) {
				lineStart = lineEnd + LINE_SEPARATOR.length();
				headerIndex = contents.indexOf(vmFlag, lineEnd + LINE_SEPARATOR.length());
				lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());
			} else {
				break;
			}
		}

		// TODO this might not be just MB but any MemoryUnit
		newValue = Integer.toString(value) + "M";

		if (headerIndex > -1) {
			// Only the text after the flag up to the line end is replaced: "-Xmx512m" with value
			// 1024 becomes "-Xmx1024M".
			contents.replace(headerIndex + vmFlag.length(), lineEnd, newValue);
		} else {
			// The new line holds flag, value, "M" and a separator and lands directly under
			// "-vmargs".
			newValue = vmFlag + Integer.toString(value) + "M" + LINE_SEPARATOR;

			int vmargsIndex = contents.indexOf(VM_ARGUMENTS_PARAMETERS);
			lineEnd = contents.indexOf(LINE_SEPARATOR, vmargsIndex);

			// Without a "-vmargs" line, or in empty contents, nothing is inserted.
			if (vmargsIndex >= 0 && lineEnd >= 0)
				contents.insert(lineEnd + LINE_SEPARATOR.length(), newValue);
		}

		// The file is written even when nothing changed.
		this.setContents(getIniFile(), contents.toString());
	}

	/**
	 * Sets a string value
	 *
	 * @param vmFlag flag to set
	 * @param value  value to set
	 */
	public void setValue(final String vmFlag, String value) {
		// Same search as the int overload, but the value is written as given, with no unit added.
		final StringBuilder contents = new StringBuilder(this.getContents(getIniFile()));
		int headerIndex = contents.indexOf(vmFlag);
		int lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());
		int currentLineEnd = contents.indexOf(LINE_SEPARATOR);
		int lineStart = 0;

		while (headerIndex >= 0) {
			while (currentLineEnd < lineEnd) {
				lineStart = currentLineEnd + LINE_SEPARATOR.length();
				currentLineEnd = contents.indexOf(LINE_SEPARATOR, currentLineEnd + 1);
			}

			if (contents.indexOf(INI_FILE_COMMENT_CHAR, lineStart) == lineStart) {
				lineStart = lineEnd + LINE_SEPARATOR.length();
				headerIndex = contents.indexOf(vmFlag, lineEnd + LINE_SEPARATOR.length());
				lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());
			} else {
				break;
			}
		}

		if (headerIndex > -1) {
			// Callers such as setLanguage pass a flag ending in '=', so only the old value is
			// replaced: "-Duser.country=US" with "AT" becomes "-Duser.country=AT".
			contents.replace(headerIndex + vmFlag.length(), lineEnd, value);
		} else {
			// A missing flag becomes a full line inserted directly under the "-vmargs" line.
			value = vmFlag + value + LINE_SEPARATOR;
			int vmargsIndex = contents.indexOf(VM_ARGUMENTS_PARAMETERS);
			lineEnd = contents.indexOf(LINE_SEPARATOR, vmargsIndex);
			if (vmargsIndex >= 0)
				contents.insert(lineEnd + LINE_SEPARATOR.length(), value);
		}

		this.setContents(getIniFile(), contents.toString());
	}

	/**
	 * Delete specified VM property from ini-file
	 *
	 * @param vmFlag flag to delete
	 * @return true if the flag has been deleted, false otherwise
	 */
	@Override
	public boolean deleteFlag(final String vmFlag) {

		// vmFlag comes without "-D", which the search adds: deleteFlag("foo") looks for "-Dfoo".
		final StringBuilder contents = new StringBuilder(this.getContents(getIniFile()));
		int headerIndex = contents.indexOf(PARAM_SETPROPERTY + vmFlag);
		final String lineSeperator = System.getProperty("line.separator"); //$NON-NLS-1$
		int lineEnd = contents.indexOf(lineSeperator, headerIndex + vmFlag.length());
		int currentLineEnd = contents.indexOf(lineSeperator);
		int lineStart = 0;

		while (headerIndex >= 0) {
			while (currentLineEnd < lineEnd) {
				lineStart = currentLineEnd + lineSeperator.length();
				currentLineEnd = contents.indexOf(lineSeperator, currentLineEnd + 1);
			}

			// Commented matches are skipped as in getValueEntry, so "#-Dfoo" lines stay.
			if (contents.indexOf(INI_FILE_COMMENT_CHAR, lineStart) == lineStart) {
				lineStart = lineEnd + lineSeperator.length();
				headerIndex = contents.indexOf(PARAM_SETPROPERTY + vmFlag, lineEnd + lineSeperator.length());
				lineEnd = contents.indexOf(lineSeperator, headerIndex + vmFlag.length());
			} else {
				break;
			}
		}

		if (headerIndex > -1) {
			// Removes from the match through the following separator, which deletes the whole line
			// when the match starts it.
			contents.replace(headerIndex, lineEnd + lineSeperator.length() <= contents.length()
					? lineEnd + lineSeperator.length()
					: lineEnd, ""); //$NON-NLS-1$
			this.setContents(getIniFile(), contents.toString());
			return true;
		}
		return false;
	}

	@Override
	public void deprecateFlags(Collection<DeprecatedFlag> deprecatedFlags) {
		// Comments out each listed "-D" flag and appends its note, all in one pass and one write.
		final StringBuilder contents = new StringBuilder(this.getContents(getIniFile()));
		int index;

		for (DeprecatedFlag deprecatedFlag : deprecatedFlags) {
			// Putting a separator in front makes the match begin a line; only the first such line
			// per flag is changed.
			index = contents.indexOf(LINE_SEPARATOR + PARAM_SETPROPERTY + deprecatedFlag.flag);
			if (index >= 0) {
				index += LINE_SEPARATOR.length();
				final int endOfLine = contents.indexOf(LINE_SEPARATOR, index);
				// The line end is filled before the '#' is inserted, because inserting '#' first
				// would shift endOfLine by one; "-Dfoo=1" with comment "old" becomes "#-Dfoo=1"
				// plus a tab and "old".
				contents.insert(endOfLine, "\t" + deprecatedFlag.comment); //$NON-NLS-1$
				contents.insert(index, "#"); //$NON-NLS-1$
			}
		}

		// Written even when no flag matched.
		setContents(getIniFile(), contents.toString());
	}

	/**
	 * Check if ini-file exists
	 *
	 * @return true in case ini-file exists
	 */
	@Override
	public boolean iniFileExists() {

		final File aFile = getIniFile();

		// False for a missing path or a directory.
		if (!aFile.exists() || aFile.isDirectory()) {
			return false;
		} else {
			return true;
		}
	}

	// --------------------------------------
	// PRIVATE METHODS to read and write files
	// --------------------------------------
	/**
	 * Helper method to get contents of ini-file
	 *
	 * @param aFile .ini-file to read
	 * @return contents of ini-file
	 */
	private String getContents(final File aFile) {
		// Missing or unreadable files give empty text; otherwise every line, including the last,
		// ends with LINE_SEPARATOR, which the offset-based searches rely on.
		final StringBuffer contents = new StringBuffer();
		List<String> lines = getContentAsLines(aFile);
		for (String line : lines) {
			contents.append(line);
			contents.append(LINE_SEPARATOR);
		}

		return contents.toString();
	}

	/**
	 * A missing file gives an empty list (logged at fine level); a read error returns the lines
	 * read so far. FileReader uses the platform default charset.
	 */
	private List<String> getContentAsLines(File file) {
		BufferedReader input = null;
		List<String> lines = new ArrayList<>();

		try {
			input = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = input.readLine()) != null) {
				lines.add(line);
			}
		} catch (FileNotFoundException ex) {
			log.fine("File does not exist: " + file); //$NON-NLS-1$
		} catch (IOException ex) {
			log.severe("I/O exception occurred on reading: " + ex); //$NON-NLS-1$
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException ex) {
				log.severe("I/O exception occurred on closing file opened for reading: " + ex); //$NON-NLS-1$
			}
		}

		return lines;
	}

	/**
	 * Helper method to set content of ini-file
	 *
	 * @param aFile     ini-file to write
	 * @param aContents content to write
	 */
	private void setContents(final File aFile, final String aContents) {
		// Each guard logs and returns without writing, so this never creates the file and callers
		// get no error signal.
		if (aFile == null) {
			log.severe("File should not be null."); //$NON-NLS-1$
			return;
		}
		if (!aFile.exists()) {
			log.fine("File does not exist: " + aFile); //$NON-NLS-1$
			return;
		}
		if (!aFile.isFile()) {
			log.severe("Should not be a directory: " + aFile); //$NON-NLS-1$
			return;
		}
		if (!aFile.canWrite()) {
			log.severe("File cannot be written: " + aFile); //$NON-NLS-1$
			return;
		}

		Writer output = null;
		try {
			// FileWriter truncates and rewrites the whole file in the platform default charset.
			output = new BufferedWriter(new FileWriter(aFile));
			output.write(aContents);
		} catch (IOException ioex) {
			log.severe("I/O exception occurred on writing: " + ioex); //$NON-NLS-1$
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					log.severe("I/O exception occurred on closing file opened for writing: " + e); //$NON-NLS-1$
				}
			}
		}
	}

	@Override
	public Map<String, String> getDebugFlags() {
		final Map<String, String> result = new HashMap<String, String>();
		final StringBuilder contents = new StringBuilder(this.getContents(getIniFile()));
		final String lineSeperator = System.getProperty("line.separator"); //$NON-NLS-1$
		final String expectedLineStart = PARAM_SETPROPERTY + "com.dynatrace"; //$NON-NLS-1$
		int lineStart = 0;
		int lineEnd;
		while (lineStart < contents.length()) {
			// Every line of the joined text ends with a separator, so indexOf always finds one and
			// the loop reaches the end.
			lineEnd = contents.indexOf(lineSeperator, lineStart);
			final String line = contents.substring(lineStart, lineEnd);
			if (line.startsWith(expectedLineStart) && line.contains(EQUALSIGN)) {
				final int index = line.indexOf(EQUALSIGN);
				// substring(2) drops "-D"; key and value split at the first '=' and are trimmed,
				// so "-D<prefix>.a = b=c" gives key "<prefix>.a" and value "b=c". A later
				// duplicate key overwrites an earlier one.
				result.put(line.substring(2, index).trim(), line.substring(index + 1).trim());
			}
			lineStart = lineEnd + lineSeperator.length();
		}

		return result;
	}

	@Override
	public void setDebugFlags(final Map<String, String> flags) {
		int lineStart = 0;
		int lineEnd;
		int idxLineStartOfFirstProperty = -1;
		final Map<String, String> flagsCopy = new HashMap<String, String>(flags);
		final String lineSeperator = System.getProperty("line.separator"); //$NON-NLS-1$
		final StringBuilder contents = new StringBuilder(this.getContents(getIniFile()));
		final StringBuilder modifiedContents = new StringBuilder(contents.length());
		boolean skipLine;
		final String expectedLineStart = PARAM_SETPROPERTY + "com.dynatrace"; //$NON-NLS-1$

		while (lineStart < contents.length()) {
			skipLine = false;
			lineEnd = contents.indexOf(lineSeperator, lineStart);
			String line = contents.substring(lineStart, lineEnd);

			// The first "-D" line of any kind becomes the insertion point for new flags.
			if (idxLineStartOfFirstProperty < 0 && line.startsWith(PARAM_SETPROPERTY)) {
				idxLineStartOfFirstProperty = lineStart;
			}

			if (line.startsWith(expectedLineStart) && line.contains(EQUALSIGN)) {
				final int index = line.indexOf(EQUALSIGN);
				final String debugFlag = line.substring(2, index).trim();
				final String currentValue = line.substring(index + 1).trim();
				final String modifiedValue = flags.get(debugFlag);

				if (modifiedValue != null) {
					// An unchanged value keeps the original line text, spacing included.
					if (!modifiedValue.equals(currentValue)) {
						final StringBuilder lineBuilder = new StringBuilder();
						lineBuilder.append(PARAM_SETPROPERTY).append(debugFlag).append(EQUALSIGN)
								.append(modifiedValue);
						line = lineBuilder.toString();
					}
				} else {
					// Flags not in the map, or mapped to null, are left out of the output.
					skipLine = true;
				}
				// What remains in flagsCopy afterwards are keys the file did not contain.
				flagsCopy.remove(debugFlag);
			}
			if (!skipLine) {
				modifiedContents.append(line).append(lineSeperator);
			}
			lineStart = lineEnd + lineSeperator.length();
		}

		if (!flagsCopy.isEmpty()) {
			if (idxLineStartOfFirstProperty < 0) {
				idxLineStartOfFirstProperty = modifiedContents.length();
			}
			for (final Map.Entry<String, String> appendedDebugFlag : flagsCopy.entrySet()) {
				final StringBuilder sb = new StringBuilder();
				sb.append(PARAM_SETPROPERTY).append(appendedDebugFlag.getKey()).append(EQUALSIGN)
						.append(appendedDebugFlag.getValue()).append(lineSeperator);
				// New keys go before the first "-D" line, or at the end when there is none.
				// Each insert goes at the same offset, so later entries land above earlier ones,
				// in unspecified HashMap order.
				modifiedContents.insert(idxLineStartOfFirstProperty, sb.toString());
			}
		}

		// Written once with all changes.
		this.setContents(getIniFile(), modifiedContents.toString());
	}

	/**
	 * Built fresh on each call, so a file created or deleted later is seen by the next call.
	 */
	private File getIniFile() {
		return new File(installationPath, iniFile);
	}

	@Override
	public String getIniFileAbsolutePath() {
		return this.getIniFile().getAbsolutePath();
	}

	@Override
	public boolean canWrite() {
		final File iniFile = this.getIniFile();
		// File.canWrite is false for a missing path, so this is true only for an existing,
		// writable non-directory.
		return !iniFile.isDirectory() && iniFile.canWrite();
	}

	@Override
	public boolean removeReservedCodeCacheSizeParameter() {
		// Removes the entry only from lines after "-vmargs".
		this.removeFromVMArguments(ArrayUtils.toArray(PARAMETER_PREFIX + RESERVED_CODE_CACHE_SIZE_PARAM));
		// Success means getParameter no longer finds the key; an entry above "-vmargs" survives
		// the removal and makes this false.
		if (null == this.getParameter(RESERVED_CODE_CACHE_SIZE_PARAM)) {
			return true;
		}
		return false;
	}

}
