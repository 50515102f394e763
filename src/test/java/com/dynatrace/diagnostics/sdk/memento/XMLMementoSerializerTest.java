package com.dynatrace.diagnostics.sdk.memento;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A memento that cannot be written as XML (a child without a name) leaves the file it was to be
 * written over as it was.
 */
class XMLMementoSerializerTest {

	@TempDir
	Path folder;

	@Test
	void failedWriteLeavesTheFileAsItWas() throws Exception {
		File file = new File(folder.toFile(), "Checkout.dashboard.xml");
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		serializer.serialize(file, "dynatrace", null, new MementoInterface[] { new GenericMemento("dashboard") });
		byte[] written = Files.readAllBytes(file.toPath());

		GenericMemento dashboard = new GenericMemento("dashboard");
		dashboard.addChild(new GenericMemento(null));
		assertThrows(RuntimeException.class,
				() -> serializer.serialize(file, "dynatrace", null, new MementoInterface[] { dashboard }));
		assertArrayEquals(written, Files.readAllBytes(file.toPath()));
	}
}
