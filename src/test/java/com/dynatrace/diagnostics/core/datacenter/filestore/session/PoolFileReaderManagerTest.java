/*
 * Checks that two PoolFileReaderManager instances built for the same temporary session folder draw
 * read cache from one budget. The first manager takes chunks until it gets 0, and then the second
 * must also get 0.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PoolFileReaderManagerTest {

	@TempDir
	Path dir;

	@Test
	void sessionsReadTogetherShareOneCacheBudget() {
		PoolFileReaderManager first = newManager();
		PoolFileReaderManager second = newManager();
		int taken = 0;
		int chunk;
		// Each call hands out a chunk and shrinks what is left; the loop stops at the first call
		// that returns 0 and sums the chunks in taken.
		while ((chunk = first.getAvailableCache()) > 0) {
			taken += chunk;
		}
		try {
			assertEquals(0, second.getAvailableCache());
		} finally {
			// The whole drained amount goes back in finally, so the budget is restored even when
			// the assertion fails.
			first.giveBack(taken);
		}
	}

	private PoolFileReaderManager newManager() {
		File sessionDir = dir.toFile();
		// Every method of this proxy resolver returns null; the test only builds the manager and
		// asks it for cache.
		FileSessionPrimitiveResolverInterface resolver = (FileSessionPrimitiveResolverInterface) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { FileSessionPrimitiveResolverInterface.class }, (proxy, method, args) -> null);
		return new PoolFileReaderManager(sessionDir, resolver, new ArrayList<Disposable>(), new HashSet<PoolFileReader<?, ?>>(), false,
				new PurePathSessionInfo(sessionDir, "session", "session-1"));
	}
}
