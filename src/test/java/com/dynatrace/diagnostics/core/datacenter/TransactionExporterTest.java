/*
 * Points the transaction export directory property below a regular file, gets the exporter
 * singleton and reads its private exportLogger by reflection, expecting that logger not to hand
 * records to parent handlers.
 */
package com.dynatrace.diagnostics.core.datacenter;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the exporter with an export folder that cannot be created, as below a plain file.
 */
class TransactionExporterTest {

	private static final String DIRECTORY = "com.dynatrace.diagnostics.server.realtime.exportPathTransactions.directory";

	@Test
	void exportLinesStayOutOfTheParentLogWhenTheExportFileCannotBeOpened(@TempDir Path dir) throws Exception {
		Path file = Files.createFile(dir.resolve("file"));
		// The parent of this path is a plain file, so no directory can be made there.
		System.setProperty(DIRECTORY, file.resolve("export").toString());
		try {
			TransactionExporter exporter = TransactionExporter.getInstance();
			Field field = TransactionExporter.class.getDeclaredField("exportLogger");
			field.setAccessible(true);
			assertFalse(((Logger) field.get(exporter)).getUseParentHandlers());
		} finally {
			// Cleared in finally so the property does not reach later tests in the same JVM.
			System.clearProperty(DIRECTORY);
		}
	}
}
