package com.dynatrace.diagnostics.core.datacenter.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Meta data of an action: an escaped caret stays a caret, even before a letter of another escape.
 */
class MetaDataParserTest {

	@Test
	void escapedCaretBeforeALetterStaysACaret() {
		assertEquals("a^pb^c", MetaDataParser.parse("key,a^^pb^^c").get("key"));
	}
}
