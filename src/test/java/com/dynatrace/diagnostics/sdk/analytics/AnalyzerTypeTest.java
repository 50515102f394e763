package com.dynatrace.diagnostics.sdk.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class AnalyzerTypeTest {

	@Test
	void idOfBuiltInTypeResolvesToItsConstant() {
		assertSame(AnalyzerType.hotspots, AnalyzerType.fromAnalyzerID(AnalyzerType.hotspots.getAnalyzerID()));
	}

	@Test
	void extensionTypesAreEqualByIdAndNamedByIt() {
		String id = "com.example.SomeExtensionAnalyzer";
		AnalyzerType type = AnalyzerType.fromAnalyzerID(id);
		assertEquals(AnalyzerType.fromAnalyzerID(id), type);
		assertEquals(type.hashCode(), AnalyzerType.fromAnalyzerID(id).hashCode());
		assertEquals(id, type.toString());
	}

	@Test
	void missingIdGivesTheDefault() {
		assertNull(AnalyzerType.fromAnalyzerID(null));
		assertSame(AnalyzerType.purePath, AnalyzerType.fromAnalyzerID(null, AnalyzerType.purePath));
	}
}
