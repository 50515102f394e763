package com.dynatrace.diagnostics.client;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.BundleContext;

/**
 * Starts, once per test JVM, the OSGi framework and the runtime platform that the client reads its
 * install and configuration locations from, on a temporary folder: install area ROOT/install,
 * configuration area ROOT/configuration, so the client's own folders (conf, sessions, ini file)
 * lie under ROOT.
 */
public final class HeadlessClientPlatform {

	private static File root;

	private HeadlessClientPlatform() {
	}

	public static synchronized File start() throws Exception {
		if (root != null) {
			return root;
		}
		File folder = Files.createTempDirectory("client-platform").toFile();
		folder.deleteOnExit();
		File install = new File(folder, "install");
		install.mkdirs();
		System.setProperty("com.dynatrace.diagnostics.client.config.path", new File(folder, "conf").getAbsolutePath());
		System.setProperty("com.dynatrace.diagnostics.client.session.path", new File(folder, "sessions").getAbsolutePath());

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.install.area", install.toURI().toString());
		properties.put("osgi.configuration.area", new File(folder, "configuration").toURI().toString());
		properties.put("osgi.instance.area", new File(folder, "workspace").toURI().toString());
		// the framework of the build names execution environments up to Java 7 only
		properties.put("org.osgi.framework.executionenvironment", "OSGi/Minimum-1.2,J2SE-1.5,JavaSE-1.6,JavaSE-1.7");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		InternalPlatform.getDefault().start(context);
		root = folder;
		return root;
	}
}
