/*
 * Checks how BootstrapService scans the fixpack and upgrade folders against an installed version
 * of 6.5.0.10. It covers which fixpacks are listed, deleting marked ones, choosing the active
 * fixpack and falling back from a corrupt one. It also covers rewriting the osgi.bundles entries,
 * loading a fixpack without plugins and creating the clean-up marker.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

class BootstrapServiceTest {

	/**
	 * Version 6.5.0 with qualifier "10", against which the fixpack folders below are judged older
	 * or newer.
	 */
	private static final Version INSTALLED = new Version(6, 5, 0, "10");

	@TempDir
	File root;

	private File updates() {
		return new File(root, BootstrapHook.FIXPACKS_ROOT_DIR);
	}

	/**
	 * Asserting mkdirs makes the test fail if the folder already exists.
	 */
	private File fixpackFolder(String version) {
		File dir = new File(updates(), BasicFixpackInfo.FIXPACK_FOLDER_PREFIX + version);
		assertTrue(dir.mkdirs());
		return dir;
	}

	/**
	 * With a null symbolic name, the jar has no bundle headers, and it is named null_version.jar.
	 */
	private static File bundleJar(File fixpackDir, String symbolicName, String version) throws IOException {
		File plugins = new File(fixpackDir, "plugins");
		plugins.mkdirs();
		File jar = new File(plugins, symbolicName + "_" + version + ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (symbolicName != null) {
			manifest.getMainAttributes().putValue("Bundle-SymbolicName", symbolicName + ";singleton:=true");
			manifest.getMainAttributes().putValue("Bundle-Version", version);
		}
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			out.putNextEntry(new ZipEntry("readme.txt"));
			out.write(1);
		}
		return jar;
	}

	/**
	 * Wires the service to the temporary root, its fixpacks and upgrades folders, the installed
	 * version and a clean-up file factory for the fixpacks folder.
	 */
	private BootstrapService newService() {
		BootstrapPlatform platform = new BootstrapPlatform(null);
		return new BootstrapService(root, updates(), new File(root, BootstrapHook.UPGRADES_ROOT_DIR), INSTALLED, null,
				CleanUpFile.CleanUpFileFactory.create(updates(), platform), platform);
	}

	private static List<String> ids(Iterable<? extends BasicUpdateInfo> infos) {
		List<String> ids = new ArrayList<String>();
		for (BasicUpdateInfo info : infos) {
			ids.add(info.getId());
		}
		return ids;
	}

	@Test
	void activeFixpackIsLoadedAndItsBundlesReplaceTheInstalledOnes() throws IOException {
		File active = fixpackFolder("6.5.0.20");
		File bundle = bundleJar(active, "com.example.core", "6.5.0.20");
		assertTrue(ActiveFixpackFileAccess.activateFixpack(active));
		fixpackFolder("6.5.0.15");
		File stale = fixpackFolder("6.5.0.12");
		assertTrue(new File(stale, ".delete").createNewFile());
		fixpackFolder("6.6.0.30"); // other minor version: not for this installation
		fixpackFolder("6.5.0.5"); // older than the installation
		fixpackFolder("x.y"); // no version

		BootstrapService service = newService();
		service.loadUpdateInfos();

		// Only two fixpacks are expected, listed newest first, and the marked folder is gone from
		// disk after loading.
		assertEquals(List.of("6.5.0.20", "6.5.0.15"), ids(service.getFixpacks()));
		assertFalse(stale.exists(), "a fixpack marked for deletion is removed");
		assertTrue(service.hasActiveFixpack());
		BasicFixpackInfo fixpack = service.getActiveFixpack();
		assertEquals("6.5.0.20", fixpack.getId());
		assertFalse(service.hasUpgrade());

		// The installed core bundle entry is replaced by the fixpack jar's location, which keeps
		// its @4:start suffix, while the other entry stays as it is.
		String osgiBundles = fixpack.installBundles("org.eclipse.equinox.common@2:start, com.example.core@4:start");
		assertEquals("org.eclipse.equinox.common@2:start, " + BundleStartCustomizer.toBundleLocation(bundle) + "@4:start", osgiBundles);

		// Once the fixpack is marked as in use, getUsedUpdate reports it.
		fixpack.setIsInUse();
		assertEquals("6.5.0.20", service.getUsedUpdate().getId());
	}

	@Test
	void corruptActiveFixpackFallsBackToTheVersionItReplaced() throws IOException {
		File broken = fixpackFolder("6.5.0.20");
		bundleJar(broken, null, "6.5.0.20"); // a jar without bundle headers
		assertTrue(new ActiveFixpackFileAccess(broken).activateFixpack(System.currentTimeMillis(), "6.5.0.15"));
		fixpackFolder("6.5.0.15");

		BootstrapService service = newService();
		service.loadUpdateInfos();

		BasicFixpackInfo failed = service.getFixpacks().iterator().next();
		assertEquals("6.5.0.20", failed.getId());
		assertFalse(failed.isActive());
		assertTrue(failed.hasInstallationFailed());
		assertNotNull(failed.getInitializationFailure());
		assertTrue(failed.getInitializationFailure().hasHappenedWithinLastWeek());
		assertEquals("6.5.0.15", service.getActiveFixpack().getId());
	}

	@Test
	void bundleCanBeAddedAfterLoadingAFixpackWithoutPluginsFolder() throws Exception {
		// The fixpack folder has no plugins subfolder, so loadBundles starts from an empty bundle
		// list.
		BasicFixpackInfo fixpack = new BasicFixpackInfo(new Version(6, 5, 0, "20"), fixpackFolder("6.5.0.20"));
		fixpack.loadBundles();
		File bundle = bundleJar(new File(root, "other"), "com.example.core", "6.5.0.20");

		fixpack.addUpdateBundle(new BaseBundle(bundle));

		// After the add, the bundle list holds exactly the one bundle.
		assertEquals(1, fixpack.getUpdateBundles().size());
	}

	@Test
	void fixpackWithoutQualifierIsNotNewerThanTheInstallation() {
		fixpackFolder("6.5.0");
		fixpackFolder("6.5.0.20");

		BootstrapService service = newService();
		service.loadUpdateInfos();

		assertEquals(List.of("6.5.0.20"), ids(service.getFixpacks()));
	}

	@Test
	void upgradeWithoutQualifierDoesNotStopTheScan() {
		// An upgrade folder without a qualifier yields no upgrade, and the fixpacks are still
		// scanned.
		assertTrue(new File(new File(root, BootstrapHook.UPGRADES_ROOT_DIR), UpgradeInfo.UPGRADE_FOLDER_PREFIX + "6.5.0").mkdirs());
		fixpackFolder("6.5.0.20");

		BootstrapService service = newService();
		service.loadUpdateInfos();

		assertTrue(service.getUpgrades().isEmpty());
		assertEquals(List.of("6.5.0.20"), ids(service.getFixpacks()));
	}

	@Test
	void cleanUpMarkerIsCreatedInTheFixpacksFolder() {
		BootstrapService service = newService();
		// The marker file is created inside the fixpacks folder under CleanUpFile.FILE_NAME.
		assertTrue(service.createCleanUpFile());
		assertTrue(new File(updates(), CleanUpFile.FILE_NAME).exists());
	}
}
