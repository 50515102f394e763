package com.dynatrace.diagnostics.browser.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The browser edition's views and the server's summary take their labels from MessageConstants:
 * the messages file gives every key it declares a text.
 */
class MessageConstantsTest {

	@Test
	void everyKeyHasItsText() throws Exception {
		List<String> missing = new ArrayList<String>();
		for (Field field : MessageConstants.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				String text = (String) field.get(null);
				if (text == null || text.startsWith("NLS missing message")) {
					missing.add(field.getName());
				}
			}
		}
		assertEquals(new ArrayList<String>(), missing);
	}
}
