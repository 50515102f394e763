/*
 * Reads and rewrites JVM option values in a plain-text launcher configuration file, by default
 * "dtajax.ini" in the parent of the working directory. Every getter and setter reads the whole
 * file into a string, finds the flag with a substring search, and works on the text up to the end
 * of that line. Setters either replace the old value or insert a new line after the "-vmargs"
 * line, then write the whole file back. Values are in megabytes: the reader converts K and G
 * suffixes, and the int setter always writes an "M" suffix.
 */
package com.dynatrace.diagnostics.browser.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IniFileHandler {
	
	private static Logger log = Logger.getLogger(IniFileHandler.class.getName());

	private static final String INI_FILE_PATH = "..";
	private static final String INI_FILE_NAME = "dtajax.ini";

	private String iniFileName = "";
	private String installationPath = "";

	/**
	 * Resolved on the first call to getFile and reused after that. Later changes to the file's
	 * location are not picked up.
	 */
	private File iniFile;

	public IniFileHandler() {
		this(INI_FILE_PATH, INI_FILE_NAME);
	}

	public IniFileHandler(String installationPath, String iniFile) {
		this.iniFileName = iniFile;
		this.installationPath = installationPath;
	}

	/**
	 * Returns the maximum heap size in megabytes, or -1 if no value can be parsed.
	 */
	public int getXmx() throws Exception{
		return getValue("-Xmx");
	}

	public void setXmx(int size) throws Exception {
		setValue("-Xmx", size);
	}

	protected int getValue(String vmFlag) throws Exception {
		StringBuilder contents = new StringBuilder(getContents());

		// Finds the first occurrence of the flag anywhere in the text, not only at the start of a
		// line.
		int headerIndex = contents.indexOf(vmFlag);
		int lineEnd = contents.indexOf(System
				.getProperty("line.separator"), headerIndex
				+ vmFlag.length());
		
		// Each unit letter is searched for after the flag. The chain below picks the first letter,
		// in the order k, K, m, M, g, G, that lies before the line end, which is not necessarily
		// the nearest one.
		int kIndex = contents.indexOf("k", headerIndex + vmFlag.length());
		int KIndex = contents.indexOf("K", headerIndex + vmFlag.length());
		int mIndex = contents.indexOf("m", headerIndex + vmFlag.length());
		int MIndex = contents.indexOf("M", headerIndex + vmFlag.length());
		int gIndex = contents.indexOf("g", headerIndex + vmFlag.length());
		int GIndex = contents.indexOf("G", headerIndex + vmFlag.length());
		
		int unitIndex = -1;
		// getContents ends every line with a separator, so a flag that is found always has a line
		// end after it.
		if (kIndex > -1 && kIndex < lineEnd) {
			unitIndex = kIndex;
		} else if (KIndex > -1 && KIndex < lineEnd) {
			unitIndex = KIndex;
		} else if (mIndex > -1 && mIndex < lineEnd) {
			unitIndex = mIndex;
		} else if (MIndex > -1 && MIndex < lineEnd) {
			unitIndex = MIndex;
		} else if (gIndex > -1 && gIndex < lineEnd) {
			unitIndex = gIndex;
		} else if (GIndex > -1 && GIndex < lineEnd) {
			unitIndex = GIndex;
		}

		// Fails when no unit is found or the unit directly follows the flag. For example,
		// "-Xmx512m" gives "512" and "-Xmx2g" gives 2 * 1024 = 2048.
		if (unitIndex > headerIndex + vmFlag.length()) {
			String value = contents.substring(headerIndex + vmFlag.length(),
					unitIndex);
			try {
				int intValue = Integer.parseInt(value);
				if (contents.substring(unitIndex, unitIndex + 1).equalsIgnoreCase("K")) {
					// Integer division truncates, so "-Xmx1536k" gives 1.
					intValue = intValue / 1024;
				}
				if (contents.substring(unitIndex, unitIndex + 1).equalsIgnoreCase("G")) {
					intValue = intValue * 1024;
				}
				return intValue;
			} catch (NumberFormatException e) {
				log.severe("error getting value for " + vmFlag);
				return -1;
			}
		} else {
			log.info(vmFlag + " has no value set");
			return -1;
		}
	}
	
	/**
	 * Always writes megabytes. For example, setXmx(1024) turns "-Xmx512m" into "-Xmx1024M".
	 */
	public void setValue(String vmFlag, int value) throws Exception {
		StringBuilder contents = new StringBuilder(getContents());

		int headerIndex = contents.indexOf(vmFlag);
		int lineEnd = contents.indexOf(System.getProperty("line.separator"), headerIndex + vmFlag.length());
		String newValue = Integer.toString(value) + "M";
		if (headerIndex > -1) {
			// Everything from just after the flag to the end of the line is replaced, so any other
			// text on that line is dropped.
			contents.replace(headerIndex + vmFlag.length(), lineEnd, newValue);
		} else {
			newValue = vmFlag + Integer.toString(value) + "M" + System.getProperty("line.separator");
			// If "-vmargs" is missing, indexOf with -1 searches from the start, so the new line
			// goes after the first line. An empty file has no separator, so the line is inserted
			// at position 0.
			int vmargsIndex = contents.indexOf("-vmargs");
			lineEnd = contents.indexOf(System.getProperty("line.separator"), vmargsIndex);
			// insert after the whole line separator, not inside it
			int insertIndex = lineEnd > -1 ? lineEnd + System.getProperty("line.separator").length() : lineEnd + 1;
			contents.insert(insertIndex, newValue);
		}

		setContents(contents.toString());
	}

	/**
	 * Writes the value exactly as given, with no unit added, and uses the same replace-or-insert
	 * rules as the int version.
	 */
	protected void setValue(String vmFlag, String value) throws Exception {
		StringBuilder contents = new StringBuilder(getContents());

		int headerIndex = contents.indexOf(vmFlag);
		int lineEnd = contents.indexOf(System
				.getProperty("line.separator"), headerIndex
				+ vmFlag.length());
		if (headerIndex > -1) {
			contents.replace(headerIndex + vmFlag.length(), lineEnd, value);
		} else {
			value = vmFlag + value + System
			.getProperty("line.separator");
			int vmargsIndex = contents.indexOf("-vmargs");
			lineEnd = contents.indexOf(System
					.getProperty("line.separator"), vmargsIndex);
			// insert after the whole line separator, not inside it
			int insertIndex = lineEnd > -1 ? lineEnd + System.getProperty("line.separator").length() : lineEnd + 1;
			contents.insert(insertIndex, value);
		}

		setContents(contents.toString());
	}
	
	/**
	 * Return the file. Lazy initialize it if needed.
	 * 
	 * @throws IllegalArgumentException
	 *             if getting the file fails
	 */
	protected File getFile() {

		// A relative installationPath is resolved against the process working directory. Failures
		// are reported as IllegalArgumentException rather than IOException.
		if (iniFile == null) {
			iniFile = new File(installationPath, iniFileName);
			if (!iniFile.exists()) {
				throw new IllegalArgumentException("File "
						+ iniFile.getAbsolutePath() + " does not exist!");
			}
			if (!iniFile.isFile()) {
				throw new IllegalArgumentException(iniFile.getAbsolutePath()
						+ " does not denote a file!");
			}
		}
		return iniFile;
	}

	protected String getContents() throws IOException {
		StringBuffer contents = new StringBuffer();
		BufferedReader input = null;
		try {
			input = new BufferedReader(new FileReader(getFile()));
			String line = null;
			// readLine strips "\n", "\r\n" or "\r", and each line is joined again with the
			// platform separator. A later write therefore normalizes line endings and always ends
			// the file with a separator.
			while ((line = input.readLine()) != null) {
				contents.append(line);
				contents.append(System.getProperty("line.separator"));
			}
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException ex) {
				log.log(Level.SEVERE, "I/O exception occurred: ", ex);
			}
		}
		return contents.toString();
	}

	protected void setContents(String aContents) throws Exception {

		File aFile = getFile();
		// Checked before the FileWriter is opened, because opening it truncates the file.
		if (!aFile.canWrite()) {
			throw new Exception("Not write access to file "
					+ aFile.getAbsolutePath());
		}
		Writer output = null;
		try {
			// Replaces the whole file using the platform default charset. If writing fails
			// partway, the file is left truncated.
			output = new BufferedWriter(new FileWriter(aFile));
			output.write(aContents);

		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					log.log(Level.SEVERE, "I/O exception occurred: ",
							e);

				}
			}
		}
	}

}
