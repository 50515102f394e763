package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.metadata.MetaArgument;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.File;
import java.lang.reflect.Modifier;

/**
 * Writes a stored session with the session store's own writer, for the tests that read or analyze one.
 */
public final class SessionWriting {

	private SessionWriting() {
	}

	/**
	 * Writes one PurePath of one node (Cart.checkout, 1 to 21 ms) per tag id, starting at start plus its tag id and
	 * lasting 20 ms, from the agent and in the visit (if any), then stores the named system profile beside the session.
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
			writer.startPath(path);
			ExecPathNode node = new ExecPathNode();
			node.setExecPath(path);
			node.setMetaMethod(checkout);
			node.setTimes(1.0, 21.0);
			writer.node(node);
			writer.endPath(path, false);
		}
		writer.endSession();
		writer.close();
		XMLConfig.storeApplicationConfig(new ApplicationConfig(profile, MetricGroupFactory.instance()), new File(sessionDir, profile + ".profile.xml"));
	}
}
