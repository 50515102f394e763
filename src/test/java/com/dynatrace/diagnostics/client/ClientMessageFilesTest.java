package com.dynatrace.diagnostics.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

/**
 * The message classes that the client loads at its start, for the license page, for an offline PurePaths dashlet
 * and for the metrics' names find every text in their shipped message files.
 */
class ClientMessageFilesTest {

	@Test
	void messageClassesOfTheClientFindTheirTexts() throws Exception {
		for (Class<?> messages : new Class<?>[] { com.dynatrace.diagnostics.core.analytics.Messages.class,
				com.dynatrace.diagnostics.core.datacenter.shared.Messages.class, com.dynatrace.diagnostics.server.shared.Messages.class,
				com.dynatrace.diagnostics.server.shared.util.Messages.class,
				com.dynatrace.diagnostics.core.realtime.Messages.class }) {
			for (Field field : messages.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
					assertFalse(((String) field.get(null)).startsWith("NLS missing message"), messages.getName() + "." + field.getName());
				}
			}
		}
	}
}
