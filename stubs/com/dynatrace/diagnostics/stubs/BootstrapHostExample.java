/*
 * An example that does the part of a component's launcher and bootstrap bundle (neither is part of
 * this build): it starts Equinox over an install folder (argument 1), with the bootstrap hook jar on
 * the framework's class path, then runs 009's bootstrap on the started framework as the bootstrap
 * bundle would: the fixpack center is built on the hook's BootstrapService and the component bundle
 * (argument 2) is started. It prints the bundles the framework holds and stops it; where the bootstrap
 * fails, it stops the framework too and the failure ends the program with a non-zero code.
 */
package com.dynatrace.diagnostics.stubs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.dynatrace.diagnostics.bootstrap.Bootstrapper;

public final class BootstrapHostExample {

	public static void main(String[] args) throws Exception {
		File root = new File(args[0]).getAbsoluteFile();
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.install.area", root.toURI().toString());
		properties.put("osgi.configuration.area", new File(root, "configuration").toURI().toString());
		// the framework of the build names execution environments up to Java 7 only
		properties.put("org.osgi.framework.executionenvironment", "OSGi/Minimum-1.2,J2SE-1.5,JavaSE-1.6,JavaSE-1.7");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[] { "-consoleLog" }, null);
		try {
			new Bootstrapper("Client", args[1]).startBootstrap(context);
			for (Bundle bundle : context.getBundles()) {
				System.out.println("bundle " + bundle.getSymbolicName() + " " + bundle.getVersion() + " " + bundle.getLocation());
			}
		} finally {
			EclipseStarter.shutdown();
		}
	}
}
