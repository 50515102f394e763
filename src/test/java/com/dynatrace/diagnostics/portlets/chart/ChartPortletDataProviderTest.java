/*
 * Drives ChartPortletDataProvider directly. The first test feeds the same flattened series list
 * and live ChartConfiguration into createDataset twice. It checks that the second dataset still
 * leaves out the hidden parent series and that the source configurations keep their positions. The
 * second test attaches a provider to a chart config and switches the config's session reference.
 * The session of an existing source and the system id of its measure identifier must follow. The
 * series helper registers a ChartSourceConfiguration for every series it makes, so the series and
 * the live configuration stay paired by id.
 */
package com.dynatrace.diagnostics.portlets.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The chart dashlet's dataset, built on each refresh from the live chart configuration: a hidden
 * configured series (as the predefined charts hide theirs) is left out of the dataset, its
 * per-agent child drawn; a new session of the dashlet moves the series of its old one.
 */
class ChartPortletDataProviderTest {

	/**
	 * END is both the timeframe end and the current time passed to createDataset; the timeframe
	 * starts 780,000 before it.
	 */
	private static final long END = 1_700_000_040_000L;

	@Test
	void hiddenSourceKeepsEverySeriesOnTheNextRefresh() {
		ChartConfiguration live = new ChartConfiguration();
		DefaultChartSeries<Double> loaded = series(live, "Loaded Classes", null, false);
		DefaultChartSeries<Double> perAgent = series(live, "Loaded Classes", "shop-agent", true);
		perAgent.setParent(loaded);
		loaded.addChild(perAgent);
		DefaultChartSeries<Double> unloaded = series(live, "Unloaded Classes", null, true);
		List<ChartSeries<Double>> flattened = List.of(loaded, perAgent, unloaded);
		// No dashlet configuration is needed for createDataset here, so null is passed.
		ChartPortletDataProvider provider = new ChartPortletDataProvider(null);
		CustomTimeframe timeframe = new CustomTimeframe(END - 780_000L, END);

		// The first call's result is dropped; the assertions are on the second call, which must
		// cope with the configuration as the first call left it.
		provider.createDataset(flattened, live, timeframe, END);
		List<ChartSeries<Double>> second = provider.createDataset(flattened, live, timeframe, END).getDoubleChartSeries();

		// The hidden parent loaded is left out, while its visible per-agent child and the other
		// visible series stay, in list order.
		assertEquals(List.of(perAgent, unloaded), second);
		// Expects loaded at position 1 and unloaded at position 2 after both refreshes; the
		// per-agent source's position is not checked.
		assertEquals(List.of(1, 2), List.of(position(live, loaded), position(live, unloaded)));
	}

	@Test
	void newDashletSessionMovesTheSeriesOfTheOldSession() {
		ChartPortletConfig config = new ChartPortletConfig(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.chart.Chart"));
		StoredSessionReference checkout = new StoredSessionReference("shop/checkout");
		config.setSessionReference(checkout);
		ChartPortletDataProvider provider = new ChartPortletDataProvider(config);
		// The source comes from a series registered in the provider's own chart configuration, so
		// the session change below reaches it.
		UmiChartSource source = (UmiChartSource) series(provider.getDataModelConfig().getChartConfiguration(), "Loaded Classes", null, true).getSource();
		source.setSessionReference(checkout);
		StoredSessionReference copy = new StoredSessionReference("shop/checkout2");

		// Only the dashlet config is changed; the provider must carry the new reference into the
		// existing source.
		config.setSessionReference(copy);

		assertEquals(copy, source.getSessionReference());
		// The measure identifier's system id must also follow the new session's unique id.
		assertEquals(copy.getUniqueSessionId(), source.getLightweightUniqueMeasureIdentifier().getSystemId());
	}

	/** a series of the measure, per agent when an agent is given, and its source configuration in the chart */
	private static DefaultChartSeries<Double> series(ChartConfiguration config, String measure, String agent, boolean visible) {
		UUID id = UUID.randomUUID();
		// A per-agent identifier also gets a host; without an agent both stay null.
		LightweightUniqueMeasureIdentifier umi = new LightweightUniqueMeasureIdentifier("shop", measure, agent, agent == null ? null : "localhost",
				measure, "Java Virtual Machine", null, null);
		// Only a non-agent source gets a display name. The same id serves as source id and
		// configuration id, so getById in position finds it.
		UmiChartSource source = new UmiChartSource(umi, agent == null ? measure : null, new RgbColor(0, 0, 255), Unit.count,
				DisplayRates.AUTO_RATE, false, AggregationTypes.AVG, id, null, MeasureType.MonitorMeasure);
		ChartSourceConfiguration configuration = new ChartSourceConfiguration(id, source);
		configuration.setVisible(visible);
		// A series with an agent is marked dynamic, as the per-agent children are.
		configuration.setDynamic(agent != null);
		config.getChartSourceConfigurations().add(configuration);
		return new DefaultChartSeries<Double>(source);
	}

	private static int position(ChartConfiguration config, ChartSeries<Double> series) {
		// Looks up the source configuration by the series' parent configuration id and returns its
		// position.
		return config.getById(series.getSource().getParentConfigurationId()).getPosition();
	}
}
