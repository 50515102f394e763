/*
 * Checks how an end-user page action sums the time covered by a map of mobile request intervals,
 * where a request lying wholly inside an earlier, longer one must add nothing. The page action is
 * built around a proxy node, so no real path data is needed.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.datacenter.shared.MobileRequestTimeInfo;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;

class EndUserPageActionTest {

	/**
	 * Proxy node whose primitive getters answer zero or false and whose other getters answer null,
	 * since a null returned for a primitive type would fail on unboxing.
	 */
	private static ProcessibleExecPathNode node() {
		return (ProcessibleExecPathNode) Proxy.newProxyInstance(ProcessibleExecPathNode.class.getClassLoader(),
				new Class<?>[] { ProcessibleExecPathNode.class }, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					if (type == double.class) return 0.0;
					if (type == long.class) return 0L;
					if (type == int.class) return 0;
					if (type == boolean.class) return false;
					return null;
				});
	}

	@Test
	void requestInsideAnEarlierLongerOneIsNotCountedAgain() {
		EndUserPageAction action = new EndUserPageAction(0, null, node(), null, null);
		HashMap<String, MobileRequestTimeInfo> requests = new HashMap<String, MobileRequestTimeInfo>();
		requests.put("a", new MobileRequestTimeInfo(100, 1000));
		requests.put("b", new MobileRequestTimeInfo(200, 300));
		requests.put("c", new MobileRequestTimeInfo(400, 500));

		// [200,300] and [400,500] lie inside [100,1000], so the requests cover 900.
		assertEquals(900.0, action.calculateMobileNativeTotalDurationTestOnly(requests, 10000.0), 0.0);
	}
}
