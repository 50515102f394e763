/*
 * Loads, holds and saves the client configuration through one lazily created instance, and unpacks
 * resource files from a bundle when that bundle is newer than the recorded images version.
 * Construction reads the configuration file into a ClientConfig and server connection configs. It
 * falls back to defaults, and rewrites the file, when reading fails or no server is configured. It
 * then extracts bundled images, conf, sessions, lib and agent files, plus installer files on
 * win32. Saving writes a 'client' memento and a 'servers' memento under one root, the same two
 * types that reading looks for.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DashboardStorageConfigInterface;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class ClientConfigManager implements DashboardStorageConfigInterface {
	private static Logger log = Logger.getLogger(ClientConfigManager.class.getName());
	private static ClientConfigManager instance = null;
	/**
	 * Current configuration; replaced whenever a configuration is stored, and non-null once the
	 * constructor has run.
	 */
	private ClientConfig clientConfig = null;

	/**
	 * Top-level bundle folders copied on each extraction; each one maps to a target directory in
	 * extractResourceBundle, and a folder without a mapping would be skipped.
	 */
	private static final String[] extractPaths = new String[] { "images", "conf", "sessions", "lib", "agent" };
	/**
	 * Extra folders copied only when the OS is win32.
	 */
	private static final String[] extractPathsWindows = new String[] { "msi" };

	/**
	 * Set only when loading failed with a version mismatch as the cause; null otherwise.
	 */
	private String startupErrorMessage = null;

	private ClientConfigManager() {
		loadConfiguration();
	}

	public static ClientConfigManager getInstance() {
		if (instance == null) {
			instance = new ClientConfigManager();
		}
		return instance;
	}

	public ClientConfig getClientConfig() {
		return clientConfig;
	}

	/**
	 * Starts from a fresh ClientConfig so defaults are in place even if reading fails part way.
	 */
	private void loadConfiguration() {
		clientConfig = new ClientConfig();

		try {
			readConfiguration();

			// With no server read from the file, defaults are installed and written to disk; in
			// viewer mode any servers read from the file are dropped.
			if (!CommunicationRegistry.getInstance().hasServerCommunicationManagers()) {
				applyDefaultServerConnectionConfigs();
			} else if (Client.isViewerMode()) {
				CommunicationRegistry.getInstance().clearServerCommunicationManagers();
			}

		} catch (Exception e) {

			// Any read failure falls back to defaults, and storing them overwrites the
			// configuration file.
			applyDefaultServerConnectionConfigs();

			// readConfiguration wraps parse errors in an IOException, so a version mismatch
			// appears as the cause; a missing file fails before that wrapping, has no such cause
			// and gets defaults without a message.
			if (e.getCause() instanceof AbstractVersionMismatchException) {
				startupErrorMessage = TextUtils.merge("Could not load configuration file ''{0}'', it was created with a different version.\nThe configuration file has been reset to default values.",
						new Object[] { ClientConfig.getFileConfiguration() });
			}

		}

		// Runs whether or not reading succeeded.
		extractResourceBundle();
	}

	/**
	 * Only logs; it does not check whether loading actually failed.
	 */
	public void logConfigurationLoadError() {
		if (clientConfig != null) {
			log.log(Level.WARNING, "Could not load configuration file " + ClientConfig.getFileConfiguration());
			log.log(Level.INFO, TextUtils.merge("Set configuration file {0} to defaults.", new Object[] { ClientConfig.getFileConfiguration() }));
		}
	}

	public String getStartupErrorMessage() {
		return startupErrorMessage;
	}

	/**
	 * Writes the current ClientConfig with the default servers to disk, then replaces every
	 * registered server manager with managers for those defaults.
	 */
	private void applyDefaultServerConnectionConfigs() {
		List<ServerConnectionConfig> defaultServerConnectionConfigs = CommunicationRegistry.getDefaultServerConnectionConfigs();
		setConfiguration(clientConfig, defaultServerConnectionConfigs);

		CommunicationRegistry.getInstance().clearServerCommunicationManagers();
		CommunicationRegistry.getInstance().createServerCommunicationManagers(defaultServerConnectionConfigs);
	}

	/**
	 * Extracts the contents of the resources bundle, if necessary
	 */
	private void extractResourceBundle() {
		// Without the resources bundle there is nothing to extract.
		final Bundle bundle = Platform.getBundle("com.dynatrace.diagnostics.client.resources");
		if (bundle == null) {
			return;
		}

		// check OSGI Bundle Version of Images
		Version v1, v2;
		try {
			String bundleVersionString = bundle.getHeaders().get("Bundle-Version");
			String imagesVersionString = clientConfig.getImagesVersion();
			// Example: a bundle version of 5.1.0 against a recorded 5.0.0 compares greater, so
			// extraction runs; an equal or older bundle returns early below.
			v1 = Version.parseVersion(bundleVersionString);
			v2 = Version.parseVersion(imagesVersionString);
		} catch (IllegalArgumentException iae) {
			// An unparsable version on either side skips extraction entirely and leaves the
			// recorded version unchanged.
			log.log(Level.WARNING, "Could not read the Version Information of the Images Bundle");
			return;
		}

		// Extracts only when the bundle is strictly newer than the recorded images version. The
		// new version is recorded, in memory only, once every file extracted without error; it
		// reaches disk on the next store.
		if (v1.compareTo(v2) <= 0) {
			return;
		}
		boolean extracted = true;

		final File directoryImageExternal = clientConfig.getDirectoryImageExternal();
		final File directoryConf = clientConfig.getDirectoryConf();
		final File directorySession = clientConfig.getDirectorySession();
		final File directoryLib = clientConfig.getDirectoryLib();
		// The agent target is a folder named agent beside the lib directory.
		final File directoryAgent = new File(clientConfig.getDirectoryLib().getParentFile(), "agent");

		for (String path : extractPaths) {
			final Enumeration<URL> entries = bundle.findEntries(path, "*", true);
			// Finds the top-level entry for this folder; its URL string is the prefix cut from
			// each entry below it, so with a prefix '.../conf/' the entry '.../conf/a/b.xml'
			// becomes 'a/b.xml'.
			final Enumeration<URL> pathPreambles = bundle.findEntries("/", path, false);
			// A folder absent from the bundle is skipped and does not count as a failure.
			if (pathPreambles == null || !pathPreambles.hasMoreElements()) {
				continue;
			}

			final String pathPreamble = pathPreambles.nextElement().toString();
			final int pathPreambleLength = pathPreamble.length();

			while (entries != null && entries.hasMoreElements()) {
				final URL entry = entries.nextElement();
				final String relativePath = entry.toString().substring(pathPreambleLength);

				File targetFile = null;

				if (path.equals("conf")) {
					targetFile = new File(directoryConf, relativePath);
				} else if (path.equals("sessions")) {
					targetFile = new File(directorySession, relativePath);
				} else if (path.equals("lib")) {
					targetFile = new File(directoryLib, relativePath);
				} else if (path.equals("agent")){
					targetFile = new File(directoryAgent, relativePath);
				} else if (path.equals("images")) {
					targetFile = new File(directoryImageExternal, relativePath);
				} else {
					continue;
				}

				// The non-short-circuit &= still extracts every remaining entry after a failure
				// while remembering that one occurred.
				extracted &= extractResource(entry, targetFile);
			}
		}

		//create the installer only for windows 32bit operating systems
		String os = Platform.getOS();
		if (os.startsWith("win")) {
			// With assertions enabled, a Windows OS other than win32, or an arch other than x86,
			// stops here with an AssertionError.
			assert ("win32".equals(os) && "x86".equals(Platform.getOSArch()));
			if ("win32".equals(os)) {
				// Installer files go to a folder named installer beside the lib directory.
				final File directoryMsi = new File(clientConfig.getDirectoryLib().getParentFile(), "installer");

				for (String path : extractPathsWindows) {
					Enumeration<URL> entries = bundle.findEntries(path, "*", true);
					while (entries != null && entries.hasMoreElements()) {
						URL entry = entries.nextElement();
						// The greedy pattern consumes everything through the last '/msi', so
						// '.../msi/setup.msi' splits into '' and '/setup.msi', and the second part
						// becomes the child path; a URL with nothing after '/msi' gives fewer than
						// two parts and is skipped.
						String[] splitted = entry.toString().split(".*/" + path);
						if (splitted.length < 2) {
							continue;
						}
						File targetFile = null;
						if (path.equals("msi")) {
							targetFile = new File(directoryMsi, splitted[1]);
							extracted &= extractResource(entry, targetFile);
						} 
					}
				}
			}
		}

		// Records the bundle version only if every entry extracted; after any failure the next
		// load still finds the old version and extracts everything again.
		if (extracted) {
			clientConfig.setImagesVersion(v1.toString());
		}
	}

	/**
	 * Copies one bundle entry to disk and overwrites any existing file. Entry URLs ending in "/"
	 * are folders and are only created. IO errors are not thrown; they are logged and make the
	 * result false.
	 */
	private boolean extractResource(final URL entry, final File targetFile) {
		// Null input counts as success, so it never clears the caller's flag.
		if ((entry == null) || (targetFile == null)) {
			return true;
		}

		InputStream inputStream = null;
		FileOutputStream outputStream = null;

		try {
			if (entry.toString().endsWith("/")) {
				targetFile.mkdirs();
			} else {
				// Parent folders are created only when the target file does not exist yet.
				if (!targetFile.exists()) {
					File parentDir = targetFile.getParentFile();
					if (parentDir != null) {
						parentDir.mkdirs();
					}
				}

				inputStream = entry.openConnection().getInputStream();
				// Opening the stream truncates an existing file before copying starts.
				outputStream = new FileOutputStream(targetFile);
				int i = 0;
				byte[] ba = new byte[4096];
				// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
				while ((i = inputStream.read(ba)) != -1) {
					outputStream.write(ba, 0, i);
				}
			}
		} catch (IOException ioe) {
			log.log(Level.SEVERE, "Unable to extract file '" + targetFile + "' from resources.");
			return false;
		} finally {
			// Close errors are ignored, so a failed close does not turn a finished copy into a
			// failure.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ioe1) {
			}

			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ioe2) {
			}
		}
		return true;
	}

	/**
	 * Top-level mementos of type 'client' restore into the current ClientConfig, and those of type
	 * 'servers' become server communication managers; other types are ignored.
	 */
	private void readConfiguration() throws FileNotFoundException, IOException {
		// Opened outside the try, so a missing file throws FileNotFoundException directly instead
		// of being wrapped.
		final FileInputStream in = new FileInputStream(ClientConfig.getFileConfiguration());

		try {
			final XMLMementoSerializer serializer = new XMLMementoSerializer();
			final MementoInterface[] clientConfigMemento = serializer.deserialize(in,
					com.dynatrace.diagnostics.util.modern.Version.version_3_0_0_GA);

			if (clientConfigMemento != null) {
				for (MementoInterface memento : clientConfigMemento) {
					final String type = memento.getType();

					if ("client".equals(type)) {
						clientConfig.restoreState(memento);
					} else if ("servers".equals(type)) {
						MementoInterface serverMementos[] = memento.getChildren();

						ArrayList<ServerConnectionConfig> serverConnectionConfigs = new ArrayList<ServerConnectionConfig>();

						for (MementoInterface serverMemento : serverMementos) {
							ServerConnectionConfig connectionConfig = new ServerConnectionConfig();
							connectionConfig.restoreState(serverMemento);
							serverConnectionConfigs.add(connectionConfig);
						}
						// Creates managers from the file's servers, which loadConfiguration then
						// checks to decide whether defaults are needed.
						CommunicationRegistry.getInstance().createServerCommunicationManagers(serverConnectionConfigs);
					}
				}
			}
		} catch (Exception e) {
			// Every parse or restore error is wrapped, keeping the original as the cause for
			// loadConfiguration's version check.
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	/**
	 * Stores the given config together with the servers currently registered.
	 */
	public void setConfiguration(final ClientConfig clientConfig) {
		setConfiguration(clientConfig, CommunicationRegistry.getInstance().getServerConnectionConfigs());
	}

	public void storeCurrentConfiguration() {
		storeCurrentConfiguration(false);
	}

	/**
	 * Store the current configuration on disk
	 */
	public void storeCurrentConfiguration(final boolean saveOnlyIfDirty) {
		// With saveOnlyIfDirty false, the config is written regardless of its dirty flag.
		if (saveOnlyIfDirty && !isConfigDirty()) {
			return;
		}

		setConfiguration(clientConfig, CommunicationRegistry.getInstance().getServerConnectionConfigs());
	}

	/**
	 * Store errors are only logged, never thrown to the caller.
	 */
	public void setConfiguration(final ClientConfig clientConfig, final List<ServerConnectionConfig> serverConnectionConfigs) {
		try {
			storeConfiguration(clientConfig, serverConnectionConfigs);

			log.log(Level.INFO, "Configuration stored successfully");
		} catch (Exception e) {
			log.log(Level.WARNING, "Could not store configuration ", e);
		}
	}

	private void storeConfiguration(final ClientConfig newClientConfig, final List<ServerConnectionConfig> serverConnectionConfigs) throws IOException {
		// The field is replaced before writing, so the new config is current even when the write
		// then fails.
		clientConfig = newClientConfig;
		storeConfiguration(serverConnectionConfigs);
	}

	private void storeConfiguration(final List<ServerConnectionConfig> serverConnectionConfigs) throws IOException {
		// Creates the conf directory first; existing directories are left as they are.
		clientConfig.getDirectoryConf().mkdirs();

		MementoInterface clientConfigMemento = clientConfig.saveState();
		MementoInterface serverConnectionConfigsMemento = new GenericMemento("servers");

		// A null server list is written as an empty 'servers' memento.
		if (serverConnectionConfigs != null) {
			for (ServerConnectionConfig serverConnectionConfig : serverConnectionConfigs) {
				MementoInterface serverMemento = serverConnectionConfig.saveState();
				serverConnectionConfigsMemento.addChild(serverMemento);
			}
		}

		MementoInterface mementos[] = {clientConfigMemento, serverConnectionConfigsMemento};

		XMLMementoSerializer serializer = new XMLMementoSerializer();
		// Writes both mementos under one root element, the layout readConfiguration expects.
		serializer.serialize(ClientConfig.getFileConfiguration(), "dynatrace", null, mementos);
	}

	public File getDashboardsPath() {
		return clientConfig.getDashboardsPath();
	}

	public File getDirectoryTemp() {
		return clientConfig.getDirectoryTemp();
	}
	
	public boolean isConfigDirty() {
		return clientConfig.isDirty();
	}
	
}
