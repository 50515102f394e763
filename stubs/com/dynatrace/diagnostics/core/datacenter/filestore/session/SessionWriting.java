package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.NodeStatistics;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.FileBasedSessionManager;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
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
import java.lang.reflect.Modifier;
import java.nio.file.Files;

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
		SessionFileWriter writer = new SessionFileWriter(sessionDir, new ApiStringMap(), store, info);
		writer.startSession();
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
		ApplicationConfig config = new ApplicationConfig(profile, MetricGroupFactory.instance());
		if (agent.getSystemProfileMatchInfo().getAgentGroupId() != null) {
			config.addAgentGroup(new AgentGroupReference(agent.getSystemProfileMatchInfo().getAgentGroupId(), new AgentGroupConfig()), true);
		}
		XMLConfig.storeApplicationConfig(config, new File(sessionDir, profile + ".profile.xml"));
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
	 * one PurePath per tag id from an agent placed in the profile's agent group and mapping.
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
		writePurePaths(sessionDir, info, store, agent, null, start, "shop", tagIds);
		return sessionDir;
	}
}
