/*
 * Checks how PluginManager agrees on plugin versions with a remote end, and how it lists patch
 * plugins. Installed plugins are registered through the static addInstalledPlugin before a manager
 * is created. The handshake result is kept in session attributes, so a proxy session holding only
 * a map is enough.
 */
package com.dynatrace.diagnostics.core.plugins.infrastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.util.modern.Version;

class PluginManagerTest {

	/** A session that only keeps attributes, as the handshake uses no more of it. */
	private static Session session() {
		// Any Session method other than getAttributes and putAttribute throws, so the test fails
		// if the code under test uses more of Session. putAttribute returns the previous value, as
		// Map.put does.
		Map<Object, Object> attributes = new HashMap<Object, Object>();
		return (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getAttributes":
				return attributes;
			case "putAttribute":
				return attributes.put(args[0], args[1]);
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	private static PluginDesc plugin(String name, int major, int minor) {
		// Builds version major.minor.0.0 with no plugin type and one bundle named after the
		// plugin.
		return new PluginDesc(name, new Version(major, minor, 0, 0), null, Collections.singletonList(name + ".bundle"));
	}

	@Test
	void handshakeAgreesOnTheLowerVersionOfPluginsBothEndsHave() {
		// addInstalledPlugin is static, so these entries stay for later tests in the same JVM.
		// Each test uses its own name prefix so the two tests' plugins stay apart.
		PluginManager.addInstalledPlugin(plugin("test.handshake.newerLocally", 2, 1));
		PluginManager.addInstalledPlugin(plugin("test.handshake.olderLocally", 1, 0));
		PluginManager.addInstalledPlugin(plugin("test.handshake.localOnly", 1, 0));
		PluginManager manager = new PluginManager(PluginBundle.PluginInstance.client);
		Session session = session();

		List<PluginDesc> remote = Arrays.asList(plugin("test.handshake.newerLocally", 2, 0), plugin("test.handshake.olderLocally", 1, 5),
				plugin("test.handshake.remoteOnly", 3, 0));
		manager.applyPluginVersionHandshake(session, remote);

		Map<String, Version> versions = manager.getPluginCommunicationVersions(session);
		// newerLocally is 2.1 here and 2.0 remotely, so 2.0 is agreed. olderLocally is 1.0 here
		// and 1.5 remotely, so 1.0 is agreed. A plugin found on only one end gets no entry.
		assertEquals(new Version(2, 0, 0, 0), versions.get("test.handshake.newerLocally"));
		assertEquals(new Version(1, 0, 0, 0), versions.get("test.handshake.olderLocally"));
		assertFalse(versions.containsKey("test.handshake.localOnly"));
		assertFalse(versions.containsKey("test.handshake.remoteOnly"));

		manager.clearPluginVersionInfo(session);
		// After clearPluginVersionInfo the same session yields an empty map.
		assertTrue(manager.getPluginCommunicationVersions(session).isEmpty());
	}

	@Test
	void patchesAreListedOnlyWhenAsked() {
		PluginManager.addInstalledPlugin(new PluginDesc("test.list.patch", new Version(1, 0, 0, 1), PluginDesc.PluginType.patch, Collections.singletonList("test.list.patch.bundle")));
		PluginManager manager = new PluginManager(PluginBundle.PluginInstance.client);

		// The patch plugin appears when getVerifiedPlugins is asked for patches and is absent when
		// it is not.
		assertTrue(manager.getVerifiedPlugins(true).stream().anyMatch(p -> p.getPluginName().equals("test.list.patch")));
		assertFalse(manager.getVerifiedPlugins(false).stream().anyMatch(p -> p.getPluginName().equals("test.list.patch")));
	}
}
