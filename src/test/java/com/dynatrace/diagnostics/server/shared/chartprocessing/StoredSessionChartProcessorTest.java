package com.dynatrace.diagnostics.server.shared.chartprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.filestore.manager.FileBasedSessionManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionWriting;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ClientMemoryDumpIOFactory;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartConfigurationUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfigurationUtils.PredefinedChartingType;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo.SourceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The offline chart path answers the Classes chart's request on a stored session that holds measurements with the
 * values of each configured series and, where the session's profile names its per-agent measures, of each agent.
 */
class StoredSessionChartProcessorTest {

	/** a full minute: the session's class counts are written once a minute before it */
	private static final long START = 1_700_000_040_000L;

	@Test
	void classesChartOfStoredSessionGetsEachSeriesValues(@TempDir File offline, @TempDir File tmp) throws Exception {
		File sessionDir = writeSession(offline, tmp);
		// a profile that no longer lists the measures: the session's measure pool alone holds them
		XMLConfig.storeApplicationConfig(new ApplicationConfig("shop", MetricGroupFactory.instance()), new File(sessionDir, "shop.profile.xml"));

		Map<String, String> series = new TreeMap<String, String>();
		for (ChartSeries<?> one : classesChart(offline, tmp)) {
			double max = 0;
			List<?> records = one.getRecords().getAll();
			for (Object record : records) {
				max = Math.max(max, ((StatisticalChartRecord) record).getMax());
			}
			series.put(one.getSource().getName(), records.size() + " records, max " + max);
		}
		assertEquals(Map.of("Loaded Classes", "13 records, max 1600.0", "Unloaded Classes", "13 records, max 70.0"), series);
	}

	@Test
	void classesChartOfStoredSessionGetsEachSeriesPerAgent(@TempDir File offline, @TempDir File tmp) throws Exception {
		writeSession(offline, tmp);

		// the session's profile as written: each series has its per-agent measure as its one child, which names its agent
		Map<String, List<String>> children = new TreeMap<String, List<String>>();
		for (ChartSeries<?> one : classesChart(offline, tmp)) {
			List<String> agents = new ArrayList<String>();
			for (ChartSeries<?> child : one.getChildren()) {
				DisplaySourceInfo info = ((UmiChartSource) child.getSource()).getDisplayAgentInfo();
				agents.add(info.getSourceInfo(SourceInfo.AgentName) + "@" + info.getSourceInfo(SourceInfo.AgentHost) + ", "
						+ child.getRecords().getAll().size() + " records");
			}
			children.put(one.getSource().getName(), agents);
		}
		List<String> perAgent = List.of("shop-agent@localhost, 13 records");
		assertEquals(Map.of("Loaded Classes", perAgent, "Unloaded Classes", perAgent), children);
	}

	/** @return the example session's folder, written in the offline folder */
	private static File writeSession(File offline, File tmp) throws Exception {
		StoredSessionManagerInterface writing = new FileBasedSessionManager.Builder(new ClientMemoryDumpIOFactory()).build(offline, tmp);
		File sessionDir = SessionWriting.writeCheckout(offline, writing, START, 11);
		writing.close();
		return sessionDir;
	}

	/** @return the series that the offline chart path answers a Classes chart on the session with */
	private static List<ChartSeries<?>> classesChart(File offline, File tmp) throws Exception {
		// the client's offline store, as it finds the session left in its folder
		StoredSessionManagerInterface store = new FileBasedSessionManager.Builder(new ClientMemoryDumpIOFactory()).build(offline, tmp);
		try {
			StoredSessionReference session = store.getAvailableSessions(StoredSessionType.purepath).get(0).getSessionReference();

			// what a Classes chart on the session sends: its configured (not dynamic) sources
			ChartConfiguration classes = ChartConfigurationUtils.createChartConfiguration(PredefinedChartingType.Classes, session, null);
			List<ChartSource> sources = new ArrayList<ChartSource>();
			for (ChartSourceConfiguration configuration : classes.getChartSourceConfigurations().getOrderedByPosition()) {
				sources.add(configuration.getChartSource());
			}
			DefaultChartRequest request = new DefaultChartRequest();
			request.setTimeframe(new CustomTimeframe(START - 3_600_000L, START));
			request.setChartResolution(ChartResolutions.CHART_RESOLUTION_1MIN);
			request.setSources(sources);

			return new StoredSessionChartProcessor(() -> START, store).getChartResponse(request).getChartSeries();
		} finally {
			store.close();
		}
	}
}
