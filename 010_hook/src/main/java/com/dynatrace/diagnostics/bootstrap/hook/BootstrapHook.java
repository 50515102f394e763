/*
 * Hooks the bootstrap logic into the Equinox adaptor. addHooks registers this object, plus a
 * hot-deploy bundle file hook when the hot-deploy property is set or the dev target variable
 * exists. initialize resolves the root, upgrades and fixpacks directories and forces a clean start
 * when needed. frameworkStart builds the BootstrapService, applies updates and registers the
 * service. These three callbacks rely on each other's fields in that order, and the other adaptor
 * callbacks do nothing.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.core.runtime.internal.adaptor.EclipseEnvironmentInfo;
import org.eclipse.osgi.baseadaptor.BaseAdaptor;
import org.eclipse.osgi.baseadaptor.HookConfigurator;
import org.eclipse.osgi.baseadaptor.HookRegistry;
import org.eclipse.osgi.baseadaptor.hooks.AdaptorHook;
import org.eclipse.osgi.framework.internal.core.FrameworkProperties;
import org.eclipse.osgi.framework.log.FrameworkLog;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Version;

public class BootstrapHook implements HookConfigurator, AdaptorHook {

	private static final String devTargetEnvVar = "DT_WEBUI_DEV_TARGET";
	private static final String customHotDeployDirProperty = "com.dynatrace.diagnostics.customHotDeploymentDir";
	private static final String enableHotDeployProperty = "com.dynatrace.diagnostics.enableHotDeploy";

	public static final String FIXPACKS_ROOT_DIR = "updates";
	public static final String UPGRADES_ROOT_DIR = "upgrades";

	public static final String FIXPACK_FOLDER_PREFIX = "update_";
	public static final String UPGRADE_FOLDER_PREFIX = "upgrade_";

	public static final String BOOTSTRAP_HOOK_SYMBOLIC_NAME = "com.dynatrace.diagnostics.bootstrap.hook";
	public static final String CLIENT_BRANDIND_SYMBOLIC_NAME = "com.dynatrace.diagnostics.client.branding";

	private static String cleanProperty = "osgi.clean";
	private static final String instancesFolder = "instances";

	/**
	 * Package-private and mutable. BootstrapBundleLoader requires it when rewriting the ini file,
	 * and null means the property was not set.
	 */
	static String serverIniPath = System.getProperty("com.dynatrace.diagnostics.server.ini");

	/**
	 * Null selects the shared updates folder; otherwise instances/<name>/updates is used.
	 */
	private static final String instanceName = System.getProperty("com.dynatrace.diagnostics.instance", null);
	/**
	 * Any value above 0 forces a clean framework start in initialize.
	 */
	private static final int restartCount = Integer.getInteger("com.dynatrace.restartCount", 0);

	private BootstrapLogger logger;

	private File fixpacksDir;
	private File upgradesDir;
	private BundleContext bundleContext;
	private File rootDirectory;
	private String devTarget;
	private CleanUpFile cleanUpFile;
	private final BootstrapPlatform platform;

	public BootstrapHook() {
		platform = new BootstrapPlatform(EclipseEnvironmentInfo.getDefault());
	}

	@Override
	public void addHooks(HookRegistry hookRegistry) {
		hookRegistry.addAdaptorHook(this);
		// Must run before the property check below: a set dev target variable writes the
		// hot-deploy system property that Boolean.getBoolean then reads, enabling the hook in this
		// same call.
		configureDevTarget();
		if (Boolean.getBoolean(enableHotDeployProperty)) {
			hookRegistry.addBundleFileFactoryHook(new HotDeployFileHandleHook());
		}
	}

	private void configureDevTarget() {
		devTarget = System.getenv(devTargetEnvVar);
		if (devTarget == null) {
			return;
		}
		System.setProperty(enableHotDeployProperty, Boolean.TRUE.toString());
		System.setProperty(customHotDeployDirProperty, devTarget);
	}

	@Override
	public void initialize(BaseAdaptor baseAdaptor) {
		// The logger is only available from here on, and frameworkStart relies on the directories
		// and clean-up file set in this method.
		logger = BootstrapLogger.create(baseAdaptor.getFrameworkLog());
		rootDirectory = BootstrapPlatform.getRootDirectory();
		fixpacksDir = resolveFixpacksDir(rootDirectory, instanceName);
		upgradesDir = new File(rootDirectory, UPGRADES_ROOT_DIR);
		logger.info(String.format("Starting bootstrap hooking, root path: '%s'; upgrades path: '%s'; fixpack path: '%s'; .ini file: '%s'",
						rootDirectory.getAbsolutePath(), upgradesDir.getAbsolutePath(), fixpacksDir.getAbsolutePath(), serverIniPath));
		if (devTarget != null) {
			logger.info(String
					.format("Hot deployment is enabled, because environment variable '%s' is set to '%s'",
							devTargetEnvVar, devTarget));
		}
		cleanUpFile = CleanUpFile.CleanUpFileFactory.create(fixpacksDir, platform);
		cleanUpIfNeeded();
	}

	private void cleanUpIfNeeded() {
		if (needsCleanUp()) {
			logger.debug(String
					.format("Clean up marker file '%s' is available or restart count is greater zero, setting '%s' to 'true'",
							cleanUpFile.getAbsolutePath(), cleanProperty));
			// osgi.clean makes the framework discard its cached state on this start. Deleting the
			// marker afterwards keeps later starts from being clean unless the marker is
			// recreated.
			FrameworkProperties.setProperty(cleanProperty,
					Boolean.TRUE.toString());
			deleteCleanUpFile();
		}
	}

	private boolean needsCleanUp() {
		return cleanUpFile.isPresent() || restartCount > 0;
	}

	private void deleteCleanUpFile() {
		cleanUpFile.delete();
	}

	@Override
	public void frameworkStart(BundleContext context) throws BundleException {
		bundleContext = context;
		logger.debug("Bundles that are loaded from OSGi cache: " + Arrays.toString(context.getBundles()));
		startBootstrapService();
	}

	private void startBootstrapService() {
		// The installed version lets the loader skip the ini rewrite when the newest upgrade is
		// that same version.
		Version originalVersion = InstalledDtVersionDeterminer.determineInstalledVersion(BootstrapHook.class.getClassLoader());
		BootstrapService service = new BootstrapService(rootDirectory, fixpacksDir, upgradesDir, originalVersion, bundleContext, cleanUpFile, platform);
		new BootstrapBundleLoader(service).loadUpdates();
		
		// Registered only after the updates have been applied, so the service becomes visible once
		// osgi.bundles has been rewritten.
		bundleContext.registerService(BootstrapService.class, service, null);
	}

	/**
	 * For example, root /app with instance node1 gives /app/instances/node1/updates, and without
	 * an instance gives /app/updates.
	 */
	static File resolveFixpacksDir(File rootDir, String instanceName) {
		if (hasInstance(instanceName)) {
			return resolveInstanceUpdatesDir(rootDir, instanceName);
		} else {
			return new File(rootDir, FIXPACKS_ROOT_DIR);
		}
	}

	private static boolean hasInstance(String instanceName) {
		return instanceName != null;
	}

	private static File resolveInstanceUpdatesDir(File rootDir,
			String instanceName) {
		return new File(rootDir, instancesFolder + File.separator
				+ instanceName + File.separator + FIXPACKS_ROOT_DIR);
	}
	
	@Override
	public void addProperties(Properties properties) {
		// not needed
	}

	@Override
	public URLConnection mapLocationToURLConnection(String location)
			throws IOException {
		// Null means this hook maps no location.
		return null;
	}

	@Override
	public void handleRuntimeError(Throwable error) {
		// not needed
	}

	@Override
	public void frameworkStopping(BundleContext context) {
		// not needed
	}

	@Override
	public void frameworkStop(BundleContext context) throws BundleException {
		// not needed
	}

	@Override
	public FrameworkLog createFrameworkLog() {
		// Null means this hook supplies no framework log.
		return null;
	}

}
