package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.osgi.framework.internal.core.FrameworkProperties;
import org.eclipse.osgi.service.environment.EnvironmentInfo;

/**
 * What the hook needs to know about the running installation: its root folder, which component
 * runs (the launcher name, as in "dtserver" for dtserver.ini) and how to restart it.
 */
class BootstrapPlatform {

	/** the exit code that makes the launcher start the process again */
	static final int RESTART_EXIT_CODE = 23;

	static final String BACKEND_SERVER_LAUNCHER = "dtserver";
	static final String COLLECTOR_LAUNCHER = "dtcollector";

	private final EnvironmentInfo environmentInfo;

	BootstrapPlatform(EnvironmentInfo environmentInfo) {
		this.environmentInfo = environmentInfo;
	}

	/**
	 * @return the parent of the OSGi configuration area, else of the install area, else the working folder
	 */
	static File getRootDirectory() {
		for (String property : new String[] { "osgi.configuration.area", "osgi.install.area" }) {
			File area = toFile(FrameworkProperties.getProperty(property));
			if (area != null) {
				return "osgi.install.area".equals(property) ? area : area.getAbsoluteFile().getParentFile();
			}
		}
		return new File(System.getProperty("user.dir")).getAbsoluteFile();
	}

	private static File toFile(String location) {
		if (location == null || location.isEmpty()) {
			return null;
		}
		try {
			return new File(new URL(location).toURI());
		} catch (Exception e) {
			try {
				return new File(new URI(location).getPath());
			} catch (URISyntaxException | NullPointerException e2) {
				return new File(location);
			}
		}
	}

	/**
	 * @return the name of the launcher without extension (e.g. "dtserver"), or of the ini file
	 *         named by com.dynatrace.diagnostics.server.ini; null if neither is known
	 */
	String getComponentName() {
		String launcher = environmentInfo == null ? null : environmentInfo.getProperty("eclipse.launcher");
		if (launcher == null) {
			launcher = BootstrapHook.serverIniPath;
		}
		if (launcher == null) {
			return null;
		}
		String name = new File(launcher).getName();
		int idx = name.lastIndexOf('.');
		return idx > 0 ? name.substring(0, idx) : name;
	}

	boolean isBackendServer() {
		return BACKEND_SERVER_LAUNCHER.equalsIgnoreCase(getComponentName());
	}

	boolean isCollector() {
		return COLLECTOR_LAUNCHER.equalsIgnoreCase(getComponentName());
	}

	/**
	 * Ends the process with the restart exit code.
	 */
	void restart() {
		System.exit(RESTART_EXIT_CODE);
	}
}
