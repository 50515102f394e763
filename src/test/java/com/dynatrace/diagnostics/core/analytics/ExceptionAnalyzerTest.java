/*
 * Drives the exception analyzer over one execution path made of dynamic proxies and checks how it
 * groups exceptions into records. run feeds the nodes between the start and end callbacks for the
 * root path, and node gives each proxy the shared path plus the exception attachment passed in.
 * The grouping type in the parameters decides which fields two exceptions must share to land in
 * one record. sorted then puts the records in a fixed order for the index checks.
 */
package com.dynatrace.diagnostics.core.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.global.DriftProviderInterface;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Runs the offline exception analyzer over a PurePath built here: a root path of one agent whose
 * nodes carry exception attachments.
 */
class ExceptionAnalyzerTest {

	/**
	 * The two sites share class and file and differ only in method and line, so grouping by site
	 * can split them.
	 */
	private static final StackTraceInfo[] READ_SITE = { new StackTraceInfo("shop.Store", "read", "Store.java", 42) };
	private static final StackTraceInfo[] WRITE_SITE = { new StackTraceInfo("shop.Store", "write", "Store.java", 77) };

	/**
	 * Any method not named in the map answers null, zero or false. This root is also what the path
	 * proxy returns from getRootPath and what run passes to the start and end callbacks.
	 */
	private final RootExecPathInterface root = proxy(RootExecPathInterface.class, Map.of());
	private final ServerAgentRecord agent = new ServerAgentRecord(null, 1, "shop-agent", "localhost", 4711, 1, 0L, 0L, 0L, 1.0, proxy(DriftProviderInterface.class, Map.of()));
	private final ExecPathInterface path = proxy(ExecPathInterface.class, Map.of("getTagAgent", agent, "getRootPath", root));
	/**
	 * The attachments are carried by the node proxies, not by this provider, so it answers every
	 * call with null or zero.
	 */
	private final SessionBasedNodeDataProvider data = proxy(SessionBasedNodeDataProvider.class, Map.of());

	@Test
	void groupsByClassMessageAndThrowingSite() throws Exception {
		// Three IOExceptions come on the read site, two "disk full" and one "timeout", plus one
		// "disk full" on the write site and a node with no attachment. Class, message and site all
		// count, so three records are expected, with read "disk full" at count 2.
		ExceptionAnalyzer analyzer = run(new ExceptionAnalyzerParameters(ExceptionAnalyzerParameters.GroupingType.throwableClassMessage),
				exception("java.io.IOException", "disk full", READ_SITE),
				exception("java.io.IOException", "disk full", READ_SITE),
				exception("java.io.IOException", "timeout", READ_SITE),
				exception("java.io.IOException", "disk full", WRITE_SITE),
				node(null));

		// Sorting by class, message and method gives disk full on read, disk full on write, then
		// timeout on read, since "disk full" precedes "timeout" and "read" precedes "write".
		List<ExceptionRecord> records = sorted(analyzer);
		assertEquals(3, records.size());
		assertEquals(3, analyzer.getCurrentNumberOfResultRecords());
		ExceptionRecord diskFullOnRead = records.get(0);
		assertEquals("disk full", diskFullOnRead.getMessage());
		assertEquals("read", diskFullOnRead.getMethodName());
		assertEquals(2, diskFullOnRead.getCount());
		assertEquals("shop-agent", diskFullOnRead.getAgentName());
		assertEquals("write", records.get(1).getMethodName());
		assertEquals("timeout", records.get(2).getMessage());
		assertEquals(1, records.get(2).getCount());
	}

	@Test
	void groupingByClassOnlyJoinsTheMessages() throws Exception {
		ExceptionAnalyzer analyzer = run(new ExceptionAnalyzerParameters(ExceptionAnalyzerParameters.GroupingType.throwableClass),
				exception("java.io.IOException", "disk full", READ_SITE),
				exception("java.io.IOException", "timeout", READ_SITE),
				exception("java.lang.IllegalStateException", "closed", READ_SITE));

		// "java.io.IOException" sorts before "java.lang.IllegalStateException" because "i"
		// precedes "l" after "java.", so the joined record is index 0.
		List<ExceptionRecord> records = sorted(analyzer);
		assertEquals(2, records.size());
		assertEquals("java.io.IOException", records.get(0).getThrowableClass());
		assertNull(records.get(0).getMessage());
		assertEquals(2, records.get(0).getCount());
		assertEquals(1, records.get(1).getCount());
	}

	/**
	 * The analyzed node count must equal the number of nodes fed, so a node without an exception
	 * attachment still counts as analyzed.
	 */
	private ExceptionAnalyzer run(ExceptionAnalyzerParameters parameters, ExecPathNodeInterface... nodes) throws Exception {
		ExceptionAnalyzer analyzer = new ExceptionAnalyzer(parameters);
		analyzer.callAnalyzeExecPathStart(root, null);
		for (ExecPathNodeInterface node : nodes) {
			analyzer.callAnalyzeExecPathNode(node, data);
		}
		analyzer.callAnalyzeExecPathEnd(root, null, null);
		assertEquals(nodes.length, analyzer.getNumberOfAnalyzedNodes());
		return analyzer;
	}

	/**
	 * String.valueOf turns a null message into the text "null", which keeps the comparator from
	 * failing on records without a message.
	 */
	private static List<ExceptionRecord> sorted(ExceptionAnalyzer analyzer) {
		List<ExceptionRecord> records = new ArrayList<ExceptionRecord>(analyzer.getRecords());
		records.sort(Comparator.comparing(ExceptionRecord::getThrowableClass)
				.thenComparing(r -> String.valueOf(r.getMessage()))
				.thenComparing(ExceptionRecord::getMethodName));
		return records;
	}

	private ExecPathNodeInterface exception(String throwableClass, String message, StackTraceInfo[] site) {
		return node(new ExceptionNodeAttachment(throwableClass, message, site));
	}

	private ExecPathNodeInterface node(ExceptionNodeAttachment attachment) {
		return (ExecPathNodeInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ExecPathNodeInterface.class },
				(p, method, args) -> {
					switch (method.getName()) {
						case "getExecPath":
							return path;
						case "getFirstNodeAttachment":
							// The type is compared by identity, so any other attachment type asked
							// for gets null, and a null attachment makes the node look like one
							// that threw nothing.
							return args[0] == ExceptionNodeAttachmentInterface.TYPE ? attachment : null;
						default:
							return defaultValue(method.getReturnType());
					}
				});
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		// Methods are answered by name only, so overloads that share a name get the same answer.
		return (T) Proxy.newProxyInstance(ExceptionAnalyzerTest.class.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> answers.containsKey(method.getName()) ? answers.get(method.getName()) : defaultValue(method.getReturnType()));
	}

	/**
	 * Primitive return types need a boxed zero or false, because a proxy whose handler returns
	 * null for a primitive throws on the call.
	 */
	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return Boolean.FALSE;
		if (type == long.class) return 0L;
		if (type == int.class) return 0;
		if (type == double.class) return 0.0;
		if (type == float.class) return 0f;
		if (type == short.class) return (short) 0;
		if (type == byte.class) return (byte) 0;
		if (type == char.class) return (char) 0;
		return null;
	}
}
