/*
 * Reads INI-style text into an ordered list of sections, each holding entries whose values come
 * from the key=value lines. Every constructor runs parse right away, so getSections is filled as
 * soon as construction returns. The File constructor also closes the reader it opens, even when
 * parse throws. Each call to parse replaces the section list with a new one.
 */
package com.dynatrace.diagnostics.core.analytics.useragent.fileparser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class PHPFileParser {

	private List<Section>	sections;

	public PHPFileParser(InputStream stream) throws IOException {
		parse(new InputStreamReader(stream));
	}

	public PHPFileParser(Reader reader) throws IOException {
		parse(reader);
	}

	public PHPFileParser(File file) throws IOException {
		Reader reader = new FileReader(file);
		try {
			parse(reader);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lines whose trimmed text starts with ';' are skipped. A trimmed "[name]" line starts a new
	 * section. Any other line that contains '=' is split at the first '=' into key and value.
	 */
	private void parse(Reader reader) throws IOException {
		sections = new ArrayList<Section>();
		BufferedReader br = new BufferedReader(reader);
		// Counts the sections made up for key/value lines that come before any header. Because of
		// the pre-increment below, the first such name ends in 1.
		int unnamesSections = 0;
		String line = br.readLine();
		Section section = null;
		Entry entry = null;
		while (line != null) {
			// check if comment
			if (!line.trim().startsWith(";")) {
				// check if section
				if (line.trim().startsWith("[") && line.trim().endsWith("]")) {
					String trimmedLine = line.trim();
					String sectionName = trimmedLine.substring(1, trimmedLine.length() - 1);
					section = new Section(sectionName);
					sections.add(section);
					// Reset so that the same key just after a new header starts a fresh entry in
					// the new section, not in the old one.
					entry = null;
				} else if (line.indexOf('=') >= 0) {
					if (section == null) {
						section = new Section("unname section" + ++unnamesSections);
						sections.add(section);
					}
					int idxSeparator = line.indexOf('=');
					String rawKey = line.substring(0, idxSeparator);
					String rawData = line.substring(idxSeparator + 1);
					// Brackets are turned into spaces before trimming, so "item[]=a" gives the key
					// "item". Two such lines in a row then share one entry with data [a, b].
					String key = rawKey.replace('[', ' ').replace(']', ' ').trim();
					String data = rawData.trim();

					// remove '"'
					if (data.startsWith("\"") && data.endsWith("\""))
						data = data.substring(1, data.length() - 1);

					// Only consecutive lines with the same key merge. With a, b, then a again, the
					// section gets a second Entry keyed "a".
					if (entry == null || !entry.getKey().equals(key)) {
						entry = new Entry(key);
						section.getEntries().add(entry);
					}

					entry.getData().add(data);
				}
			}
			line = br.readLine();
		}
	}

	public List<Section> getSections() {
		return sections;
	}

}
