/*
 * Checks the dashlet types held by the PortletTypeRegistry singleton whose ids fall under the
 * portlets package. Each such type must build a configuration and then a data provider from it.
 * Two incident types must report the Events diagnostics category. A new chart configuration must
 * use the automatic timeframe and must copy along with its type. Every test looks its types up by
 * id string, so renaming a type id breaks these tests.
 */
package com.dynatrace.diagnostics.portlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.portlets.chart.ChartPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DiagnosticsCategory;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The dashlet types of the portlets part as the client creates them from their type file: a
 * configuration and the data provider it names, the cockpit group they are offered in, and a
 * new chart's timeframe.
 */
class PortletTypesTest {

	@Test
	void everyTypeCreatesItsConfigurationAndDataProvider() throws Exception {
		// Failures are collected instead of thrown, so one run reports every broken type;
		// comparing against an empty list prints all of them in the assertion message.
		List<String> failed = new ArrayList<String>();
		for (PortletTypeInterface type : PortletTypeRegistry.getInstance().getPortletTypes()) {
			// Types registered from other packages are skipped; the prefix ends with a dot, so
			// only ids inside this package tree count.
			if (!type.getId().startsWith("com.dynatrace.diagnostics.portlets.")) {
				continue;
			}
			try {
				PortletConfig<?> config = type.createPortletConfig();
				// createDataProvider takes the configuration just built, so createPortletConfig
				// has to succeed first; an exception from either step ends up in failed with the
				// type id.
				type.createDataProvider(config);
			} catch (Exception e) {
				failed.add(type.getId() + ": " + e);
			}
		}
		assertEquals(new ArrayList<String>(), failed);
	}

	@Test
	void incidentTypesAreOfferedUnderDiagnoseEvents() {
		PortletTypeRegistry registry = PortletTypeRegistry.getInstance();
		assertEquals(DiagnosticsCategory.Events,
				registry.getPortletType("com.dynatrace.diagnostics.portlets.incident.IncidentManagement").getDiagnosticsCategory());
		assertEquals(DiagnosticsCategory.Events, registry.getPortletType("com.dynatrace.diagnostics.portlets.chart.Incident").getDiagnosticsCategory());
	}

	@Test
	void newChartHasTheAutomaticTimeframe() throws Exception {
		PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.chart.Chart");
		ChartPortletConfig config = (ChartPortletConfig) type.createPortletConfig();
		// The provider is created before the checks, so the automatic flag and the default
		// timeframe must still hold after provider construction.
		type.createDataProvider(config);
		assertTrue(config.isAutoTimeframe());
		assertEquals(Timeframes.getDefaultChartTimeframe(), config.getTimeframe());
	}

	@Test
	void chartConfigurationIsCopiedForItsFilterAndPropertiesDialogs() throws Exception {
		PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.chart.Chart");
		// The copy must keep the very type it came from and must carry an empty description.
		PortletConfig<?> copy = (PortletConfig<?>) type.createPortletConfig().copy();
		assertEquals(type, copy.getType());
		assertEquals("", copy.getDescription());
	}
}
