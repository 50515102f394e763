/*
 * Reads and rewrites a launcher ini file that holds one argument per line, where the "-vmargs"
 * line marks the start of the JVM options. Every operation reopens the file named by
 * installationPath and iniFile and works either on a list of its lines or on one string rebuilt
 * from them with the platform line separator. Each change writes the whole file back through
 * setContents, and nothing is cached between calls. Heap and perm sizes are read as megabytes and
 * written with an "M" suffix. Flags are found by a text search that skips lines beginning with
 * "#", and key/value parameters are stored as a key line followed by a value line.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This class provides methods for modifying the 'ini' file used to execute eclipse products.
 */
public class IniFileParser implements IniFileParserInterface{
	
	/**
	 * Returned for sizes that are absent or unusable, and also used as the starting line counter,
	 * so the first increment in a loop gives index 0.
	 */
	private static final int NO_VALUE = -1;
	private static final String NULL_STRING = null;
	
	private static final String PARAM_SETPROPERTY = "-D";
	private static final String EQUALSIGN = "=";
	/**
	 * Used both to rebuild the file text and to find line ends; because getContents rejoins lines
	 * with it, any rewrite turns the file's original line endings into this separator and always
	 * ends the file with one.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	private static final String PARAMETER_PREFIX = "-";
	private static final String VM_ARGUMENTS_PARAMETERS = PARAMETER_PREFIX + "vmargs";
	private static final String INI_FILE_COMMENT_CHAR = "#";
	
	private static final String XMX_VM_ARGUMENT = "-Xmx";
	private static final String XMS_VM_ARGUMENT = "-Xms";
	
	private String iniFile = "";
	private String installationPath = "";
	
	/**
	 * When set, the perm-size getters return NO_VALUE and the perm-size setters leave the file
	 * untouched.
	 */
	private boolean isIBM; // IBM JDK uses different non-standard options for VM args.
	
	private static Logger log = Logger.getLogger(IniFileParser.class.getName());

	public IniFileParser(String installationPath, String iniFile, boolean isIBM) {
		this.iniFile = iniFile;
		this.installationPath = installationPath;
		this.isIBM = isIBM;
		// Checked only when assertions are enabled; otherwise a missing file is tolerated, and
		// reads then see an empty list of lines.
		assert new File(installationPath, iniFile).exists() : "ini-File does not exist at " + new File(installationPath, iniFile);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#getXmx()
	 */
	@Override
	public int getXmx() {
		return getValue(XMX_VM_ARGUMENT);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#setXmx(int)
	 */
	@Override
	public void setXmx(int size) {
		setValue(XMX_VM_ARGUMENT, size);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#getXms()
	 */
	@Override
	public int getXms() {
		return getValue(XMS_VM_ARGUMENT);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#setXms(int)
	 */
	@Override
	public void setXms(int size) {
		setValue(XMS_VM_ARGUMENT, size);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#getXXMaxPermSize()
	 */
	@Override
	public int getXXMaxPermSize() {
		if (isIBM) {
			return NO_VALUE;
		}
		
		return getValue("-XX:MaxPermSize=");
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#setXXMaxPermSize(int)
	 */
	@Override
	public void setXXMaxPermSize(int size) {
		if (!isIBM) {
			setValue("-XX:MaxPermSize=", size);
		}
		// else not supported parameter for IBM Java
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#getXXPermSize()
	 */
	@Override
	public int getXXPermSize() {
		if (isIBM) {
			return NO_VALUE;
		}
		
		return getValue("-XX:PermSize=");
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#setXXPermSize(int)
	 */
	@Override
	public void setXXPermSize(int size) {
		if (!isIBM) {
			setValue("-XX:PermSize=", size);
		}
		// else not supported parameter for IBM Java
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#setLanguage(java.util.Locale)
	 */
	@Override
	public void setLanguage(Locale locale) {
		// Each setValue call rereads and rewrites the file, so the five properties cost five full
		// rewrites; each is replaced in place when present, or inserted right after "-vmargs" when
		// not. For the locale en_US the osgi entries get "en_US", and the language and country
		// entries get "en" and "US".
		setValue("-Dorg.osgi.framework.language=", locale.getLanguage());
		setValue("-Dosgi.nl=", locale.toString());
		setValue("-Dosgi.nl.user=", locale.toString());
		setValue("-Duser.country=", locale.getCountry());
		setValue("-Duser.language=", locale.getLanguage());
	}
	
	/**
	 * Goes through getValueEntry, which returns everything after the flag up to the line end, so
	 * for "-Xmx512m" the text "512m" is passed to CommonUtils.parseMemorySizeValue.
	 */
	private int getValue(String vmFlag) {
		String valueString = getValueEntry(vmFlag);
		if (valueString != null) {
			long valueInBytes = CommonUtils.parseMemorySizeValue(valueString);
			if (valueInBytes > 0) {
				// The parsed value is divided twice by 1024, so a result of 536870912 becomes 512;
				// a result of zero or less, or no entry at all, yields NO_VALUE.
				return (int)(valueInBytes / 1024 / 1024);
			}
		}
		return NO_VALUE;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#getStringValue(java.lang.String)
	 */
	@Override
	public String getStringValue(String vmFlag) {
		String value = getValueEntry(vmFlag);
		// The flag is expected without its "=", so for "-Dfoo" and the line "-Dfoo=bar" the entry
		// is "=bar" and "bar" is returned; an entry that does not start with "=" gives null.
		return value != null && value.startsWith(EQUALSIGN) ? value.substring(1) : NULL_STRING;
	}
	
	/**
	 * Finds the first occurrence of vmFlag that does not sit on a line starting with "#" and
	 * returns the text from just after the flag to the end of that line, or null. The flag is
	 * matched anywhere in the text, not only at the start of a line, and the "#" test looks at the
	 * line's first character without trimming.
	 */
	private String getValueEntry(String vmFlag) {
		StringBuilder contents =  new StringBuilder(getContents(new File(installationPath, iniFile)));
		int headerIndex;
		int lineEnd;
		int lineStart = 0;
		headerIndex = contents.indexOf(vmFlag);
		// Because getContents ends every line with the separator, a flag that is found always has
		// a line end after it.
		lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());
		int currentLineEnd = contents.indexOf(LINE_SEPARATOR);

		// The inner loop walks line ends forward until it reaches the end of the line holding the
		// match, leaving lineStart at that line's first character; currentLineEnd is kept across
		// outer iterations, so the walk resumes rather than restarting. When the line is a
		// comment, the search moves on to the next occurrence after that line.
		while (headerIndex >= 0){
			while (currentLineEnd < lineEnd) {
				lineStart = currentLineEnd + LINE_SEPARATOR.length();
				currentLineEnd = contents.indexOf(LINE_SEPARATOR, currentLineEnd + 1);
			}
			if (contents.indexOf(INI_FILE_COMMENT_CHAR, lineStart) == lineStart) {
				lineStart = lineEnd + LINE_SEPARATOR.length();
				headerIndex = contents.indexOf(vmFlag, lineEnd + LINE_SEPARATOR.length());
				lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());
			}	else {
				break;
			}
		}

		// if flag was found and the line it was found in did not start with # get value
		if(headerIndex >= 0 && (headerIndex + vmFlag.length()) <= lineEnd) {
			// For "-Xmx" on the line "-Xmx1024m" this yields "1024m".
			return contents.substring(headerIndex + vmFlag.length(), lineEnd);
		}
		
		return NULL_STRING;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#removeXmxAndXmsSettings()
	 */
	@Override
	public void removeXmxAndXmsSettings() {
		// Removes every "-Xmx" and "-Xms" line that follows the "-vmargs" line and leaves any
		// before it in place; comment lines are skipped but still counted.
		List<String> lines = getContentAsLines(getFile());
		
		// this list is edited when VM arguments are removed
		ArrayList<String> updatedLines = new ArrayList<String>(lines);
		
		boolean vmArgumentsFound = false;
		int currentLineNr = NO_VALUE;
		for (String line : lines) {
			currentLineNr++;
			
			String lineContent = line.trim();
			
			if (lineContent.startsWith(INI_FILE_COMMENT_CHAR)) {
				continue;
			}
			
			if (lineContent.equals(VM_ARGUMENTS_PARAMETERS)) {
				vmArgumentsFound = true;
			}
			
			if ((lineContent.startsWith(XMX_VM_ARGUMENT) || lineContent.startsWith(XMS_VM_ARGUMENT)) && vmArgumentsFound) {
				// updatedLines shrinks with each removal while lines does not, so the counter
				// steps back to keep pointing at the same entry in the shrunken copy. For
				// ["-vmargs", "-Xms40m", "-Xmx512m"], index 1 is removed, the counter drops to 0,
				// and the next line is then found again at index 1.
				updatedLines.remove(currentLineNr);
				currentLineNr--; // adjust easy position for editing updated lines list
				continue; // defensive - remove all values, that we found
			}
		}

		// The file is rewritten only when at least one line was removed.
		if (updatedLines.size() < lines.size()) { // any change in the content -> write back
			setContents(getFile(), toString(updatedLines));
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#setParameter(java.lang.String, java.lang.String)
	 */
	@Override
	public void setParameter(String key, String value) {
		// Parameters are stored as a line "-key" followed by a line holding the value.
		List<String> lines = getContentAsLines(getFile());
		
		// this list is edited when the parameter is set
		ArrayList<String> updatedLines = new ArrayList<String>(lines);
		
		String parameter = createParameterKeyPattern(key);
		int vmArgsLine = NO_VALUE;
		int currentLineNr = NO_VALUE;
		boolean addValueToNextLine = false;
		for (String line : lines) {
			currentLineNr++;
			
			String lineContent = line.trim();
			
			// Skipped lines still advance currentLineNr, so it stays a valid index into both
			// lists, which match each other up to the single edit made below.
			if (lineContent.startsWith(INI_FILE_COMMENT_CHAR) || lineContent.isEmpty()) {
				continue; // skip commented and empty lines
			}
			
			// Runs for the first non-comment, non-empty line after the key line. A line not
			// starting with "-" is taken as the old value and replaced; a dash line means the key
			// had no value, so the value is inserted before that line. Either way the file is
			// written and the method returns at once.
			if(addValueToNextLine) {
				if (!lineContent.startsWith(PARAMETER_PREFIX)) {
					updatedLines.set(currentLineNr, value); // value on next line found --> update
				} else { // no value on next line, just add it
					updatedLines.add(currentLineNr, value);
				}
				setContents(getFile(), toString(updatedLines)); // add the value and write back
				return;
			}
			
			// Only a "-vmargs" line seen before the key is remembered, since the loop returns as
			// soon as the line after the key is reached.
			if (lineContent.equals(VM_ARGUMENTS_PARAMETERS)) { // remember this position
				vmArgsLine = currentLineNr;
				continue;
			}
			
			if (lineContent.equals(parameter)) {
				addValueToNextLine = true; // on next line we should have the value
				continue;
			}
		}
		
		// The key was the last meaningful line of the file, so the value is appended after
		// everything, including any trailing comment or empty lines.
		if (addValueToNextLine) {
			updatedLines.add(value); // key (last line) found -> just add the value
		} else {
			// add value AND parameter key
			int insertLine = vmArgsLine;
			if (insertLine != NO_VALUE) { // -vmargs found -> add before it
				// Both inserts use the same index, so the key ends up before the value and both
				// sit directly above "-vmargs"; for a missing key "foo" with value "1" the lines
				// become "-foo", "1", "-vmargs".
				updatedLines.add(insertLine, value);
				updatedLines.add(insertLine, parameter);
			} else { // -vmargs not found -> add up to the end of file
				updatedLines.add(parameter);
				updatedLines.add(value);
			}
		}
		
		setContents(getFile(), toString(updatedLines));
	}
	
	/**
	 * Every line, the last one included, is followed by the separator, matching the text that
	 * getContents produces.
	 */
	private String toString(List<String> lines) {
		StringBuilder builder = new StringBuilder();
		
		for (String line : lines) {
			builder.append(line).append(LINE_SEPARATOR);
		}
		
		return builder.toString();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#getParameter(java.lang.String)
	 */
	@Override
	public String getParameter(String key) {
		// Unlike setParameter, this loop does not skip empty lines, so a blank line right after
		// the key is returned as an empty string.
		List<String> lines = getContentAsLines(getFile());
		
		String parameter = createParameterKeyPattern(key);
		
		boolean readValue = false;
		for (String line : lines) {
			String lineContent = line.trim();
			
			if (lineContent.startsWith(INI_FILE_COMMENT_CHAR)) {
				continue; // skip commented lines
			}
			
			// readValue stays set once the key is seen, so if dash lines follow the key, the first
			// later line not starting with "-" is returned; the result is null when the key is
			// absent.
			if (readValue && !lineContent.startsWith(PARAMETER_PREFIX)) {
				return lineContent; // value found
			}
			
			if (lineContent.equals(parameter)) {
				readValue = true; // read on next line
				continue;
			}
		}
		
		return null;
	}
	
	private String createParameterKeyPattern(String key) {
		StringBuilder builder = new StringBuilder();
		
		builder.append(PARAMETER_PREFIX).append(key);
		
		return builder.toString();
	}
	
	/**
	 * Uses the same search as getValueEntry, then either replaces the text after the flag with the
	 * new size or, when no uncommented flag exists, inserts a whole new line right after the
	 * "-vmargs" line.
	 */
	private void setValue(String vmFlag, int value) {
		StringBuilder contents = new StringBuilder(getContents(new File(this.installationPath, this.iniFile)));

		int headerIndex;
		int lineEnd;
		int lineStart = 0;
		headerIndex = contents.indexOf(vmFlag);
		lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());
		int currentLineEnd = contents.indexOf(LINE_SEPARATOR);

		while (headerIndex >= 0){
			while (currentLineEnd < lineEnd) {
				lineStart = currentLineEnd + LINE_SEPARATOR.length();
				currentLineEnd = contents.indexOf(LINE_SEPARATOR, currentLineEnd + 1);
			}
			if (contents.indexOf(INI_FILE_COMMENT_CHAR, lineStart) == lineStart) {
				lineStart = lineEnd + LINE_SEPARATOR.length();
				headerIndex = contents.indexOf(vmFlag, lineEnd + LINE_SEPARATOR.length());
				lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());
			}	else {
				break;
			}
		}

		// Sizes are always written in megabytes, so setXmx(512) turns the line into "-Xmx512M",
		// the unit that getValue reads back.
		String newValue = Integer.toString(value) + "M";
		if (headerIndex > -1) {
			contents.replace(headerIndex + vmFlag.length(), lineEnd, newValue);
		} else {
			newValue = vmFlag + Integer.toString(value) + "M" + LINE_SEPARATOR;
			int vmargsIndex = contents.indexOf(VM_ARGUMENTS_PARAMETERS);
			lineEnd = contents.indexOf(LINE_SEPARATOR, vmargsIndex);
			// Without a "-vmargs" line nothing is inserted, yet the file is still rewritten with
			// normalized line endings.
			if (vmargsIndex >= 0 && lineEnd >= 0) {
				contents.insert(lineEnd + LINE_SEPARATOR.length(), newValue);
			}
		}
		
		setContents(new File(this.installationPath, this.iniFile), contents.toString());
	}
	
	/**
	 * Works like the int version but writes the string as given, without a unit; callers such as
	 * setLanguage put the "=" into the flag, so only the text after it changes.
	 */
	protected void setValue(String vmFlag, String value) {
		StringBuilder contents = new StringBuilder(getContents(new File(this.installationPath, this.iniFile)));

		int headerIndex;
		int lineEnd;
		int lineStart = 0;
		headerIndex = contents.indexOf(vmFlag);
		lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());
		int currentLineEnd = contents.indexOf(LINE_SEPARATOR);

		while (headerIndex >= 0){
			while (currentLineEnd < lineEnd) {
				lineStart = currentLineEnd + LINE_SEPARATOR.length();
				currentLineEnd = contents.indexOf(LINE_SEPARATOR, currentLineEnd + 1);
			}
			if (contents.indexOf(INI_FILE_COMMENT_CHAR, lineStart) == lineStart) {
				lineStart = lineEnd + LINE_SEPARATOR.length();
				headerIndex = contents.indexOf(vmFlag, lineEnd + LINE_SEPARATOR.length());
				lineEnd = contents.indexOf(LINE_SEPARATOR, headerIndex + vmFlag.length());
			}	else {
				break;
			}
		}

		 if (headerIndex > -1) {
			contents.replace(headerIndex + vmFlag.length(), lineEnd, value);
		 } else {
			 value = vmFlag + value + LINE_SEPARATOR;
			 int vmargsIndex = contents.indexOf(VM_ARGUMENTS_PARAMETERS);
			 lineEnd = contents.indexOf(LINE_SEPARATOR, vmargsIndex);
			 // A "-vmargs" that is found always has a separator after it, because getContents ends
			 // every line with one.
			 if (vmargsIndex >= 0) {
				 contents.insert(lineEnd + LINE_SEPARATOR.length(), value);
			 }
		 }
		 
		setContents(new File(this.installationPath, this.iniFile), contents.toString());
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#deleteFlag(java.lang.String)
	 */
	@Override
	public boolean deleteFlag(String vmFlag) {
		// Searches for "-D" plus the name and removes the first such match not on a "#" line,
		// together with its line end; returns true only when a line was removed and written back.
		StringBuilder contents =  new StringBuilder(getContents(new File(this.installationPath, this.iniFile)));

		int headerIndex;
		headerIndex = contents.indexOf(PARAM_SETPROPERTY + vmFlag);
		String lineSeperator = System.getProperty("line.separator");
		// The search starts from headerIndex plus the name length, leaving out the two characters
		// of "-D"; this still lands inside the matched text, so the next separator found ends that
		// line.
		int lineEnd = contents.indexOf(lineSeperator, headerIndex + vmFlag.length());

		int currentLineEnd = contents.indexOf(lineSeperator);

		int lineStart = 0;
		while (headerIndex >= 0){
			while (currentLineEnd < lineEnd) {
				lineStart = currentLineEnd + lineSeperator.length();
				currentLineEnd = contents.indexOf(lineSeperator, currentLineEnd + 1);
			}
			if (contents.indexOf("#", lineStart) == lineStart) {
				lineStart = lineEnd + lineSeperator.length();
				headerIndex = contents.indexOf(PARAM_SETPROPERTY + vmFlag, lineEnd + lineSeperator.length());
				lineEnd = contents.indexOf(lineSeperator, headerIndex + vmFlag.length());
			}	else {
				break;
			}
		}

	   // The removed range starts at the "-D" and runs through the line's separator, so the
	   // following line moves up into its place.
	   if (headerIndex > -1) {
		   // remove newline at the end
		   contents.replace(headerIndex, (lineEnd + lineSeperator.length()) <= contents.length()? lineEnd + lineSeperator.length() : lineEnd, "");
		   setContents(new File(this.installationPath, this.iniFile), contents.toString());
		   return true;
	   } else {
		   // this error indicates that a flag should be removed, that does not exist, check if flag should exist at all
		   return false;
	   }
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#iniFileExists()
	 */
	@Override
	public boolean iniFileExists() {
		// A directory of that name counts as no ini file.
		File aFile = new File(this.installationPath, this.iniFile);
		return aFile.exists() && !aFile.isDirectory();
	}

	private File getFile() {
		return new File(installationPath, iniFile);
	}
	
	/**
	 * Line endings are normalized to LINE_SEPARATOR here, and a missing or unreadable file gives
	 * an empty string.
	 */
	private String getContents(File aFile) {
		StringBuffer contents = new StringBuffer();
		List<String> lines = getContentAsLines(aFile);
		for (String line : lines) {
			contents.append(line);
			contents.append(LINE_SEPARATOR);
		}
		return contents.toString();
	}

	/**
	 * Failures are logged, not thrown: a missing file gives an empty list, and a read error gives
	 * the lines read before it.
	 */
	private List<String> getContentAsLines(File file) {
		BufferedReader input =  null;
		List<String> lines = new ArrayList<String>();
		try {
			input = new BufferedReader( new FileReader(file) );
			String line = null;

			while (( line = input.readLine()) != null){
				lines.add(line);
			}
		} catch (FileNotFoundException ex) {
			log.fine("File does not exist: " + file);
		} catch (IOException ex) {
			log.severe("I/O exception occurred on reading: " + ex);
		}finally {
			try {
				if (input!= null) {
					input.close();
				}
			} catch (IOException ex) {
				log.severe("I/O exception occurred on closing file opened for reading: " + ex);
			}
		}
		
		return lines;
	}
	
	/**
	 * The checks below only log, and the write is attempted anyway; a failed write is also only
	 * logged, so callers cannot tell whether the file changed.
	 */
	private void setContents(File aFile, String aContents) {
		if (aFile == null) {
			log.severe("File should not be null.");
			return;
		}
		if (!aFile.exists()) {
			log.fine("File does not exist: " + aFile);
		}
		if(! aFile.isFile()) {
			log.severe("Should not be a directory: " + aFile);
		}
		if(! aFile.canWrite()) {
			log.severe("File cannot be written: " + aFile);
		}

		Writer output = null;
		try {
			// FileWriter replaces the whole file and creates it if absent, so the full contents
			// must always be passed in.
			output = new BufferedWriter(new FileWriter(aFile));
			output.write( aContents );
		}catch (IOException ioex){
			log.severe("I/O exception occurred on writing: " + ioex);
		}finally {
			try {
				if (output!= null) {
					output.close();
				}
			} catch (IOException e) {
				log.severe("I/O exception occurred on closing file opened for writing: " + e);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#getDebugFlags()
	 */
	@Override
	public Map<String, String> getDebugFlags() {
		
		// Collects every line starting with "-Dcom.dynatrace" that holds "=", keyed by the trimmed
		// text between "-D" and the first "=". For "-Dcom.dynatrace.debug=true" the entry maps
		// "com.dynatrace.debug" to "true", and a repeated name keeps its last value.
		Map<String, String> result = new HashMap<String, String>();
		StringBuilder contents = new StringBuilder(getContents(new File(this.installationPath, this.iniFile)));
		
		String lineSeperator = System.getProperty("line.separator");
		String expectedLineStart = PARAM_SETPROPERTY + "com.dynatrace";
		for (int lineStart = 0; lineStart < contents.length();) {
			// The loop relies on the text ending with a separator, which getContents guarantees;
			// otherwise indexOf would return -1 for the last line.
			int lineEnd = contents.indexOf(lineSeperator, lineStart);
			String line = contents.substring(lineStart, lineEnd);
			
			if(line.startsWith(expectedLineStart) && line.contains(EQUALSIGN)) {
				int index = line.indexOf(EQUALSIGN);
				result.put(line.substring(2, index).trim(), line.substring(index + 1).trim());
			}
			
			lineStart = lineEnd + lineSeperator.length();
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.util.modern.IniFileParserInterface#setDebugFlags(java.util.Map)
	 */
	@Override
	public void setDebugFlags(Map<String, String> flags) {
		// Rewrites the file so its "-Dcom.dynatrace" entries match the map: entries whose value
		// differs are rewritten, entries whose name is missing from the map are dropped, equal
		// ones stay as they are, and names not yet in the file are inserted.
		int idxLineStartOfFirstProperty = -1;
		// Names found in the file are removed from this copy, so after the loop it holds only the
		// flags still to be added, and the caller's map stays unchanged.
		Map<String, String> flagsCopy = new HashMap<String, String>(flags);
		
		String lineSeperator = System.getProperty("line.separator");
		StringBuilder contents = new StringBuilder(getContents(new File(this.installationPath, this.iniFile)));
		StringBuilder modifiedContents = new StringBuilder(contents.length());
		
		boolean skipLine = false;
		String expectedLineStart = PARAM_SETPROPERTY + "com.dynatrace";
		for (int lineStart = 0; lineStart < contents.length();) {
			skipLine = false;
			int lineEnd = contents.indexOf(lineSeperator, lineStart);
			String line = contents.substring(lineStart, lineEnd);
			
			// remember the position of the first property setting
			if(idxLineStartOfFirstProperty < 0 && line.startsWith(PARAM_SETPROPERTY)) {
				// The offset is taken in the original text but used in modifiedContents; the two
				// agree up to this point because no earlier line starts with "-D", so none before
				// it was changed or dropped.
				idxLineStartOfFirstProperty = lineStart;
			}
			
			if(line.startsWith(expectedLineStart) && line.contains(EQUALSIGN)) {
				int index = line.indexOf(EQUALSIGN);

				String debugFlag = line.substring(2, index).trim();
				String currentValue = line.substring(index + 1).trim();
				String modifiedValue = flags.get(debugFlag);
				
				// A null lookup means the flag is removed, so a name mapped to null in the map is
				// removed as well.
				if (modifiedValue != null && !modifiedValue.equals(currentValue)) {
					StringBuilder lineBuilder = new StringBuilder();
					lineBuilder.append(PARAM_SETPROPERTY).append(debugFlag).append(EQUALSIGN).append(modifiedValue);
					line = lineBuilder.toString();
				} else if(modifiedValue == null){
					// no new value found -> this flag was removed -> skip
					skipLine = true;
				}
				
				flagsCopy.remove(debugFlag);
			}
			
			if(!skipLine) {
				modifiedContents.append(line).append(lineSeperator);
			}
			
			lineStart = lineEnd + lineSeperator.length();
		}
		
		// add all other entries at the beginning of other property settings
		if(!flagsCopy.isEmpty()) {
			if (idxLineStartOfFirstProperty < 0) {
				idxLineStartOfFirstProperty = modifiedContents.length();
			}
			StringBuilder sb;
			for (Map.Entry<String, String> appendedDebugFlag : flagsCopy.entrySet()) {
				sb = new StringBuilder();
				sb.append(PARAM_SETPROPERTY).append(appendedDebugFlag.getKey()).append(EQUALSIGN).append(appendedDebugFlag.getValue()).append(lineSeperator);
				// Without a "-D" line the entries go to the end of the file. Each insert lands
				// before the previous one, and HashMap order is unspecified.
				modifiedContents.insert(idxLineStartOfFirstProperty, sb.toString());
			}
		}
		
		// The file is written even when nothing changed.
		setContents(new File(this.installationPath, this.iniFile), modifiedContents.toString());
	}
}
