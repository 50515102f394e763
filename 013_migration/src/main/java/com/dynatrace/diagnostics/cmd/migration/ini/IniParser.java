/*
 * Reads an ini file line by line into an IniFile, adding each non-blank line both to the ordered
 * list and to the list for its type. Lines starting with "#" become comments. Lines starting with
 * "-" become key=value entries, key whitespace value entries, or an open parameter held in
 * currentParam. Other lines become bare values or, when a parameter is open, that parameter's
 * value. An open parameter that no value line follows becomes a flag once the next dash line or
 * the end of input is reached.
 */
package com.dynatrace.diagnostics.cmd.migration.ini;

import com.dynatrace.diagnostics.cmd.migration.ini.entries.CommentEntry;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.FlagEntry;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.IniEntry;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.KeyEqualsValueEntry;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.KeyWhitespaceValueEntry;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.ValueEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class IniParser {

	/**
	 * Separators searched by findFirstWhitespaceIndex: only space and tab.
	 */
	private static final List<String> WHITESPACES = new LinkedList<String>();

	static {
		WHITESPACES.add(" ");
		WHITESPACES.add("\t");
	}

	public IniFile parse(InputStream iniStream, String filename) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(iniStream));
		try {
			// Holds the text of a dash line with neither "=" nor whitespace, dash removed. The
			// next line decides whether it becomes a flag or a key whose value is on that
			// following line.
			String currentParam = null;

			List<IniEntry> orderedEntries = new LinkedList<IniEntry>();
			List<CommentEntry> commentEntries = new LinkedList<CommentEntry>();
			List<ValueEntry> valueEntries = new LinkedList<ValueEntry>();
			List<KeyEqualsValueEntry> keyEqualsEntries = new LinkedList<KeyEqualsValueEntry>();
			List<KeyWhitespaceValueEntry> keyWhitespaceEntries = new LinkedList<KeyWhitespaceValueEntry>();
			List<FlagEntry> flagEntries = new LinkedList<FlagEntry>();

			while (reader.ready()) {
				String line = reader.readLine();

				if (line == null) {
					break;
				}

				// The trimmed text decides the kind of line, but comment and value entries keep
				// the untrimmed line.
				String trimmedLine = line.trim();
				//skip empty lines
				if (trimmedLine.isEmpty()) {
					continue;
				}

				if (trimmedLine.startsWith("#")) {
					CommentEntry commentEntry = new CommentEntry(line);
					orderedEntries.add(commentEntry);
					commentEntries.add(commentEntry);
					continue;
				} else if (trimmedLine.startsWith("-")) {
					// A pending parameter followed by another dash line had no value, so it is
					// stored as a flag with its dash restored. For example "-vmargs" then
					// "-Xmx512m" stores flag "-vmargs" before handling "Xmx512m".
					if (currentParam != null) {
						FlagEntry flagEntry = new FlagEntry("-" + currentParam);
						orderedEntries.add(flagEntry);
						flagEntries.add(flagEntry);
						currentParam = null;
					}
					String lineRest = trimmedLine.substring(1);
					//key=value case
					int equalsIndex = lineRest.indexOf('=');

					// key whitespace value case
					int firstWhitespaceIndex = findFirstWhitespaceIndex(lineRest);

					// "=" takes precedence over whitespace: "-Dfoo=a b" gives key "Dfoo" and value
					// "a b", while "-memory 512" gives key "memory" and value "512". Only one
					// whitespace character is skipped, so any further spaces stay at the start of
					// the value.
					if (equalsIndex != -1) {
						String parameter = lineRest.substring(0, equalsIndex);
						String valueAfterSep = lineRest.substring(equalsIndex + 1);
						KeyEqualsValueEntry kvEntry = new KeyEqualsValueEntry(parameter, valueAfterSep);
						orderedEntries.add(kvEntry);
						keyEqualsEntries.add(kvEntry);
					} else if (firstWhitespaceIndex != -1) {
						String parameter = lineRest.substring(0, firstWhitespaceIndex);
						String valueAfterWhite = lineRest.substring(firstWhitespaceIndex + 1);
						KeyWhitespaceValueEntry kwEntry = new KeyWhitespaceValueEntry(parameter, valueAfterWhite);
						orderedEntries.add(kwEntry);
						keyWhitespaceEntries.add(kwEntry);
					} else {
						currentParam = lineRest;
					}
				} else {
					if (currentParam == null) {
						ValueEntry valueEntry = new ValueEntry(line);
						orderedEntries.add(valueEntry);
						valueEntries.add(valueEntry);
					} else {
						//we have an open currentParam, this is its value, e.g. vmargs\n<value>
						KeyWhitespaceValueEntry kwEntry = new KeyWhitespaceValueEntry(currentParam, line);
						orderedEntries.add(kwEntry);
						keyWhitespaceEntries.add(kwEntry);
						currentParam = null;
					}
				}
			}
			// A parameter still open at the end of input had no value line, so it is stored as a
			// flag, e.g. a trailing "-vmargs".
			if (currentParam != null) {
				FlagEntry flagEntry = new FlagEntry("-" + currentParam);
				orderedEntries.add(flagEntry);
				flagEntries.add(flagEntry);
				currentParam = null;
			}
			return new IniFile(orderedEntries, commentEntries, valueEntries, keyEqualsEntries, keyWhitespaceEntries, flagEntries, filename);
		} finally {
			reader.close();
		}
	}

	/**
	 * Passes the absolute path as the name used in IniFile's log and error messages. The stream is
	 * closed in finally, even if parsing throws.
	 */
	public IniFile parse(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		try {
			return parse(fis, file.getAbsolutePath());
		} finally {
			fis.close();
		}
	}

	/**
	 * Returns the lowest non-negative begin index of the whitespace. returns -1, if no whitespace was found.
	 * 
	 * @param lineRest the String to be checked for whitespace
	 * @return the lowest non-negative begin index of the whitespace in the passed string.
	 */
	public static int findFirstWhitespaceIndex(String lineRest) {
		int lowestIndex = -1;

		// Takes the smallest index over both separators. For example "a\tb c" has a tab at 1 and a
		// space at 3, giving 1; with neither present the result stays -1.
		for (String white : WHITESPACES) {
			int found = lineRest.indexOf(white);

			if (found != -1) {
				if (lowestIndex == -1) {
					lowestIndex = found;
				} else {
					if (found < lowestIndex) {
						lowestIndex = found;
					}
				}
			}
		}

		return lowestIndex;
	}
}
