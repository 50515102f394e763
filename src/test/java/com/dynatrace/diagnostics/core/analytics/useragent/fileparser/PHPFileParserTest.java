/*
 * Checks the sections and entries the parser builds from text given through a Reader.
 */
package com.dynatrace.diagnostics.core.analytics.useragent.fileparser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PHPFileParserTest {

	@Test
	void blankLineBetweenEntriesIsSkipped() throws IOException {
		// The blank line between the two entries of section os is skipped, so both entries land in
		// the one section and the second keeps key "2".
		List<Section> sections = new PHPFileParser(new StringReader("[os]\n1=\"Linux\"\n\n2=\"Windows\"\n")).getSections();

		assertEquals(1, sections.size());
		assertEquals(2, sections.get(0).getEntries().size());
		assertEquals("2", sections.get(0).getEntries().get(1).getKey());
	}

	@Test
	void sectionKeepsEntryWhoseKeyEndedThePreviousSection() throws IOException {
		// Both sections use key 1, yet the second section keeps its own entry holding "b" while
		// the first keeps "a".
		List<Section> sections = new PHPFileParser(new StringReader("[browser]\n1=a\n[browser_os]\n1=b\n")).getSections();

		assertEquals(2, sections.size());
		assertEquals(Arrays.asList("a"), sections.get(0).getEntries().get(0).getData());
		assertEquals(1, sections.get(1).getEntries().size());
		assertEquals(Arrays.asList("b"), sections.get(1).getEntries().get(0).getData());
	}
}
