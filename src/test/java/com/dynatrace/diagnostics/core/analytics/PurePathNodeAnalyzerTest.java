/*
 * Checks that getRecords writes each node's sync and suspension shares as percentages of the root
 * path's sync and suspension totals. The root is a proxy with fixed durations. A node inside a
 * wrapper is put straight into the analyzer's private lists by reflection, so getRecords finds it
 * without any node callback.
 */
package com.dynatrace.diagnostics.core.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Reads the node records of a PurePath with samples shown: each node's shares are taken against
 * the totals of its root path.
 */
class PurePathNodeAnalyzerTest {

	@Test
	void suspensionShareIsTakenAgainstTheSuspensionTotal() throws Exception {
		RootExecPathInterface root = proxy(RootExecPathInterface.class,
				Map.of("getDuration", 100.0, "getSyncDuration", 40.0, "getSuspensionDuration", 20.0));
		PurePathNodeAnalyzer analyzer = new PurePathNodeAnalyzer(new PureNodeAnalyzerParameters(true));
		analyzer.analyzeExecPathStart(root, null);

		NodeInfo node = new NodeInfo();
		// With root totals of 40 sync and 20 suspension, 10 of each gives 10 / 40 = 25 and 10 / 20
		// = 50 percent. Against the duration of 100 both would be 10, so the expected values show
		// which total each share uses.
		node.setSyncTimeCur(10.0);
		node.setSuspensionTimeCur(10.0);
		PurePathNodeAnalyzer.SubPathNodeInfoWrapper wrapper = new PurePathNodeAnalyzer.SubPathNodeInfoWrapper(root);
		// These fields are reached by name through reflection, so renaming either one fails here
		// at run time, not at compile time.
		this.<List<NodeInfoInterface>>field(PurePathNodeAnalyzer.SubPathNodeInfoWrapper.class, "nodes", wrapper).add(node);
		this.<List<Object>>field(PurePathNodeAnalyzer.class, "topLevelWrappers", analyzer).add(wrapper);

		// The returned records are ignored; this call is what fills the percentages into the node.
		analyzer.getRecords();
		assertEquals(25.0f, node.getSyncPct(), 1e-6);
		assertEquals(50.0f, node.getSuspensionPct(), 1e-6);
	}

	@SuppressWarnings("unchecked")
	private <T> T field(Class<?> type, String name, Object owner) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(PurePathNodeAnalyzerTest.class.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> answers.containsKey(method.getName()) ? answers.get(method.getName()) : defaultValue(method.getReturnType()));
	}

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
