package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.NodeStatistics;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.FileBasedSessionManager;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.timeseries.DefaultStatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.server.shared.rta.impl.DynamicMeasureUtils;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.metadata.MetaArgument;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.global.configuration.SystemProfileMatchInfo;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ClientMemoryDumpIOFactory;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Example (not part of the product): writes a stored session with the session store's own writer, for the tests
 * that read or analyze one, and from the command line into a client's offline sessions folder (README, "Desktop
 * client").
 */
public final class SessionWriting {

	private SessionWriting() {
	}

	/**
	 * Writes one PurePath of one node (Cart.checkout, 1 to 21 ms) per tag id, starting at start plus its tag id and
	 * lasting 20 ms, from the agent and in the visit (if any), then stores the named system profile beside the session,
	 * with the agent group the agent is placed in (if any).
	 */
	public static void writePurePaths(File sessionDir, PurePathSessionInfo info, StoredSessionManagerInterface store,
			ServerAgentRecord agent, VisitInterface visit, long start, String profile, int... tagIds) throws Exception {
		writeSession(sessionDir, info, store, agent, visit, start, profile, 0, tagIds);
	}

	/**
	 * Writes the PurePaths as {@link #writePurePaths} does and, before them, the JVM's class counts of the given
	 * number of minutes up to start (see {@link #writeClassCounts}).
	 */
	private static void writeSession(File sessionDir, PurePathSessionInfo info, StoredSessionManagerInterface store,
			ServerAgentRecord agent, VisitInterface visit, long start, String profile, int minutes, int... tagIds) throws Exception {
		SessionFileWriter writer = new SessionFileWriter(sessionDir, new ApiStringMap(), store, info);
		writer.startSession();
		ApplicationConfig config = new ApplicationConfig(profile, MetricGroupFactory.instance());
		writeClassCounts(writer, config, agent, start, minutes);
		MetaClass cart = new MetaClass("com.example.shop.Cart", null, MetaClass.TYPE_JAVA);
		MetaMethod checkout = new MetaMethod(cart, "checkout", Modifier.PUBLIC, new MetaArgument[0]);
		cart.setMethods(new MetaMethod[] { checkout });
		for (int tagId : tagIds) {
			RootExecPath path = new RootExecPath();
			path.setRootPath(path);
			path.setTagAgent(agent);
			path.setTagId(tagId);
			path.setStartDate(start + tagId);
			path.setDuration(20);
			path.setVisit(visit);
			ExecPathNode node = new ExecPathNode();
			node.setMetaMethod(checkout);
			node.setTimes(1.0, 21.0);
			// the path's root node, at depth 0 as a path's nodes are counted
			node.setDepth(0);
			// the path counts its node before it is stored
			path.addNode(node, NodeStatistics.NOOP);
			writer.startPath(path);
			writer.node(node);
			writer.endPath(path, false);
		}
		writer.endSession();
		writer.close();
		if (agent.getSystemProfileMatchInfo().getAgentGroupId() != null) {
			config.addAgentGroup(new AgentGroupReference(agent.getSystemProfileMatchInfo().getAgentGroupId(), new AgentGroupConfig()), true);
		}
		XMLConfig.storeApplicationConfig(config, new File(sessionDir, profile + ".profile.xml"));
	}

	/**
	 * Writes, once a minute for the given number of minutes up to end, the JVM's Loaded Classes (1,000 rising by 50 a
	 * minute) and Unloaded Classes (10 rising by 5) over all agents and of the agent, as a recording emits the
	 * measurements of its profile's measures and of their per-agent measures; the measures join the profile.
	 */
	private static void writeClassCounts(SessionFileWriter writer, ApplicationConfig config, ServerAgentRecord agent,
			long end, int minutes) throws IOException {
		String jvm = MetricGroupFactory.instance().createJvmMetricGroup().getKeyId();
		String[] names = { "Loaded Classes", "Unloaded Classes" };
		float[] firsts = { 1000, 10 };
		float[] steps = { 50, 5 };
		List<UniqueMeasureIdentifierInterface> measures = new ArrayList<>();
		for (String name : names) {
			MetricReference metric = MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId(name, jvm);
			MeasureReference<JmxMeasure> measure = new MeasureReference<>(name, new JmxMeasure(metric));
			config.getMeasureSubscription().add(measure);
			UniqueMeasureIdentifier allAgents = new UniqueMeasureIdentifier(config.getName(), measure);
			measures.add(allAgents);
			measures.add(DynamicMeasureUtils.createDynamicMeasure(allAgents, agent.getName(), agent.getHostName()));
		}
		for (int minute = minutes; minute > 0; minute--) {
			int step = minutes - minute;
			Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> records = new LinkedHashMap<>();
			for (int i = 0; i < measures.size(); i++) {
				float value = firsts[i / 2] + steps[i / 2] * step;
				StatisticalRecord record = new DefaultTimeSeriesRecord(value, value, value, 1, end - minute * 60_000L);
				records.put(measures.get(i), new DefaultStatisticalRecordSequence(Collections.singletonList(record)));
			}
			writer.emitTimeSeriesRecordSequences(records);
		}
	}

	/**
	 * Writes the session "Checkout" of the system profile "shop" with two PurePaths into
	 * OFFLINE/shop/checkout.session, as the client's offline store keeps a session: SessionWriting OFFLINE
	 */
	public static void main(String[] args) throws Exception {
		File offline = new File(args[0]);
		StoredSessionManagerInterface store = new FileBasedSessionManager.Builder(new ClientMemoryDumpIOFactory()).build(offline, Files.createTempDirectory("session").toFile());
		writeCheckout(offline, store, System.currentTimeMillis(), 11, 12);
		store.close();
	}

	/**
	 * Writes, through the store, the session "Checkout" of the system profile "shop" into OFFLINE/shop/checkout.session:
	 * the class counts of the 13 minutes before start, and one PurePath per tag id from an agent placed in the
	 * profile's agent group and mapping.
	 */
	public static File writeCheckout(File offline, StoredSessionManagerInterface store, long start, int... tagIds) throws Exception {
		File sessionDir = new File(new File(offline, "shop"), "checkout.session");
		sessionDir.mkdirs();
		PurePathSessionInfo info = new PurePathSessionInfo(PurePathSessionInfo.SessionOrigin.store, sessionDir, "server-1", "shop", "Checkout", "two checkouts");
		ServerAgentRecord agent = new ServerAgentRecord(null, 1, "shop-agent", "localhost", 4711, 1, 0L, 0L, 0L, 1.0, null);
		SystemProfileMatchInfo placement = new SystemProfileMatchInfo();
		placement.setAgentGroup(new AgentGroupReference("shop-servers"));
		placement.setAgentMapping(new AgentMappingReference("shop-agent"));
		agent.setSystemProfileMatchInfo(placement);
		writeSession(sessionDir, info, store, agent, null, start, "shop", 13, tagIds);
		return sessionDir;
	}
}
