package com.dynatrace.diagnostics.core.realtime;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

class PathSamplerTest {

	@Test
	void drainingEveryTwoSecondsKeepsAboutTheTargetPerSecond() throws InterruptedException {
		ProcessibleRootExecPath path = (ProcessibleRootExecPath) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ProcessibleRootExecPath.class }, (proxy, method, args) -> null);
		PathSampler sampler = new PathSampler(100);

		// 2000 paths in a window of more than two seconds are at most 1000 paths per second: rate 10 or below
		for (int i = 0; i < 2000; i++) {
			sampler.offer("system", path);
		}
		Thread.sleep(2050);
		sampler.drainEntries();

		for (int i = 0; i < 180; i++) {
			sampler.offer("system", path);
		}
		int kept = sampler.drainEntries().size();
		// rate 20 (2000 paths divided by the target) would keep 9 of them
		assertTrue(kept >= 18, "kept " + kept);
	}
}
