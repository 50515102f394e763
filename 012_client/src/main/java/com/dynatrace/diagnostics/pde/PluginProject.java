package com.dynatrace.diagnostics.pde;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Attributes;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.osgi.framework.Version;

import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.MonitorMeasure30Impl;
import com.dynatrace.diagnostics.sdk.PluginType;

/**
 * A plug-in project the client builds and tests: a folder holding the plug-in's plugin.xml and
 * META-INF/MANIFEST.MF, its sources under src, libraries under lib and further resources (such
 * as the licence file) at the top; classes are built into bin, from which the plug-in's jar is
 * packed. A built plug-in (a jar file) is read as a project too. Two projects are the same when
 * their folders are.
 */
public class PluginProject {

	/** Where the project stands after the last step run on it */
	public enum Status {
		LOADED, LOAD_FAILED, CLEAN_FAILED, COMPILED, COMPILATION_FAILED, TESTED, TEST_FAILED
	}

	static final String PLUGIN_XML = "plugin.xml";
	static final String MANIFEST = "META-INF/MANIFEST.MF";
	static final String SRC = "src";
	static final String BIN = "bin";
	static final String LIB = "lib";
	private static final Attributes.Name BUNDLE_CLASSPATH = new Attributes.Name("Bundle-ClassPath");

	private File baseDir;
	private Status status;
	private Exception exception;
	private PluginManifest pluginManifest;
	private PluginXmlDocument pluginXml;
	private boolean agentMetricGroupProject;
	private boolean monitorMetricGroupProject;
	/** the id of the monitor whose metric groups a monitor metric group project declares */
	private String roleId;
	private Date buildDate;
	private Date testDate;
	private PluginTypeConfig testPluginTypeConfig;
	private PluginInstanceConfig testPluginInstanceConfig;
	private Collection<MonitorMeasure30Impl> testSubscription = new ArrayList<MonitorMeasure30Impl>();

	/**
	 * @param baseDir the project folder (for a built plug-in its jar file); null for a project
	 *            still to be created, which starts with an empty plugin.xml and manifest
	 */
	public PluginProject(File baseDir) {
		this.baseDir = baseDir;
		if (baseDir == null) {
			pluginXml = new PluginXmlDocument();
			pluginManifest = new PluginManifest();
			pluginManifest.set(PluginManifest.MANIFEST_VERSION, "1.0");
			pluginManifest.set(PluginManifest.BUNDLE_MANIFEST_VERSION, "2");
			pluginManifest.set(PluginManifest.BUNDLE_VERSION, "1.0.0");
		}
	}

	/**
	 * @return a new folder for a project of the given name in the parent folder; a number is
	 *         appended to the name where a folder of that name exists
	 */
	public static File createPluginBaseDir(File parent, String name) throws IOException {
		File dir = new File(parent, name);
		for (int i = 1; dir.exists(); i++) {
			dir = new File(parent, name + "_" + i);
		}
		if (!dir.mkdirs()) {
			throw new IOException("cannot create " + dir.getAbsolutePath());
		}
		return dir;
	}

	public File getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/** @return the failure of the last step, or null */
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * Reads the project's manifest and plugin.xml from its folder.
	 * 
	 * @throws Exception if a file is missing or unreadable; the status is then LOAD_FAILED and
	 *             the exception is kept
	 */
	public void load() throws Exception {
		try {
			File manifestFile = new File(baseDir, MANIFEST);
			File pluginXmlFile = new File(baseDir, PLUGIN_XML);
			if (!manifestFile.isFile()) {
				throw new FileNotFoundException(manifestFile.getAbsolutePath());
			}
			if (!pluginXmlFile.isFile()) {
				throw new FileNotFoundException(pluginXmlFile.getAbsolutePath());
			}
			InputStream in = new FileInputStream(manifestFile);
			try {
				InputStream xmlIn = new FileInputStream(pluginXmlFile);
				try {
					read(in, xmlIn);
				} finally {
					xmlIn.close();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			exception = e;
			status = Status.LOAD_FAILED;
			throw e;
		}
	}

	/**
	 * Reads the manifest and plugin.xml of a built plug-in: the project's base is its jar file.
	 */
	public void loadFromJar() throws Exception {
		try {
			JarFile jar = new JarFile(baseDir);
			try {
				JarEntry manifestEntry = jar.getJarEntry(MANIFEST);
				JarEntry pluginXmlEntry = jar.getJarEntry(PLUGIN_XML);
				if (manifestEntry == null || pluginXmlEntry == null) {
					throw new FileNotFoundException(baseDir.getAbsolutePath() + " holds no " + (manifestEntry == null ? MANIFEST : PLUGIN_XML));
				}
				read(jar.getInputStream(manifestEntry), jar.getInputStream(pluginXmlEntry));
			} finally {
				jar.close();
			}
		} catch (Exception e) {
			exception = e;
			status = Status.LOAD_FAILED;
			throw e;
		}
	}

	private void read(InputStream manifestIn, InputStream pluginXmlIn) throws Exception {
		PluginManifest manifest = new PluginManifest();
		manifest.load(manifestIn);
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = builder.build(pluginXmlIn);
		PluginXmlDocument xml = new PluginXmlDocument();
		xml.load(document);
		pluginManifest = manifest;
		pluginXml = xml;
		// a plug-in without roles only declares metric groups
		boolean metricGroupsOnly = xml.getRoles().isEmpty();
		agentMetricGroupProject = metricGroupsOnly && !xml.getAgentMetricGroupExtensions().isEmpty();
		monitorMetricGroupProject = metricGroupsOnly && !agentMetricGroupProject && !xml.getMonitorMetricGroupExtensions().isEmpty();
		MonitorMetricGroupExtension monitorGroup = xml.getRepresentingMonitorMetricGroupExtension();
		roleId = monitorGroup == null ? null : monitorGroup.getMonitorId();
		exception = null;
		status = Status.LOADED;
	}

	/** @return the bundle manifest read by the last successful load; null before */
	public PluginManifest getPluginManifest() {
		return pluginManifest;
	}

	/** @return the plugin.xml read by the last successful load; null before */
	public PluginXmlDocument getPluginXml() {
		return pluginXml;
	}

	public List<MonitorMetricGroupExtension> getMonitorMetricGroupExtensions() {
		return pluginXml.getMonitorMetricGroupExtensions();
	}

	public String getSourceBundleName() {
		return pluginManifest.getSymbolicName();
	}

	public Version getBundleVersion() {
		return pluginManifest.getBundleVersion();
	}

	/** @return whether the plug-in only declares metric groups (of agents or of a monitor) */
	public boolean isMetricGroupProject() {
		return agentMetricGroupProject || monitorMetricGroupProject;
	}

	public boolean isAgentMetricGroupProject() {
		return agentMetricGroupProject;
	}

	public void setAgentMetricGroupProject(boolean agentMetricGroupProject) {
		this.agentMetricGroupProject = agentMetricGroupProject;
	}

	public boolean isMonitorMetricGroupProject() {
		return monitorMetricGroupProject;
	}

	public void setMonitorMetricGroupProject(boolean monitorMetricGroupProject) {
		this.monitorMetricGroupProject = monitorMetricGroupProject;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * @return whether the project can be installed: it names its bundle and declares a
	 *         configuration or, for a metric group plug-in, a metric group
	 */
	public boolean isValid() {
		if (pluginManifest == null || pluginXml == null || pluginManifest.getSymbolicName() == null) {
			return false;
		}
		return pluginXml.getPluginConfig() != null || pluginXml.getRepresentingMetricGroupExtension() != null;
	}

	/**
	 * @return the jar the project is built into: its own file for a built plug-in, else
	 *         SYMBOLICNAME_VERSION.jar in the project folder
	 */
	public File getJarFile() {
		if (baseDir != null && baseDir.isFile()) {
			return baseDir;
		}
		return new File(baseDir, getSourceBundleName() + "_" + getBundleVersion() + ".jar");
	}

	/** @return whether the project holds Java sources */
	public boolean hasSources() {
		return !listFiles(new File(baseDir, SRC), ".java").isEmpty();
	}

	/**
	 * Makes the folders a project is built from (src, and lib where the project has
	 * libraries), so that a plug-in checked out without sources can be built again.
	 *
	 * @param withLibraries whether to make the library folder too
	 */
	public void generateRequiredSourceFiles(boolean withLibraries) throws IOException {
		mkdirs(new File(baseDir, SRC));
		if (withLibraries) {
			mkdirs(new File(baseDir, LIB));
		}
	}

	/**
	 * Makes the project's folder in the parent folder (named by the bundle's symbolic name) and
	 * writes the project into it.
	 */
	public void create(File parent) throws IOException {
		String name = pluginManifest.getSymbolicName();
		baseDir = createPluginBaseDir(parent, name == null ? "plugin" : name);
		generateRequiredSourceFiles(true);
		save();
		status = Status.LOADED;
	}

	/** Writes plugin.xml and the manifest into the project folder. */
	public void save() throws IOException {
		File manifestFile = new File(baseDir, MANIFEST);
		mkdirs(manifestFile.getParentFile());
		OutputStream out = new FileOutputStream(manifestFile);
		try {
			pluginManifest.store(out);
		} finally {
			out.close();
		}
		out = new FileOutputStream(new File(baseDir, PLUGIN_XML));
		try {
			new XMLOutputter(Format.getPrettyFormat()).output(pluginXml.toDocument(), out);
		} finally {
			out.close();
		}
	}

	/** Deletes the project folder with all it holds. */
	public void delete() throws IOException {
		deleteRecursively(baseDir);
	}

	/** @return the project's resources: the files at the top of its folder besides plugin.xml and jars */
	public Collection<File> getResources() {
		List<File> resources = new ArrayList<File>();
		File[] files = baseDir == null ? null : baseDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && !file.getName().equals(PLUGIN_XML) && !file.getName().endsWith(".jar") && !file.getName().startsWith(".")) {
					resources.add(file);
				}
			}
		}
		return resources;
	}

	/**
	 * Copies the given files to the top of the project folder (those not already there).
	 *
	 * @return the failure of a copy, or null
	 */
	public IOException setResources(Collection<File> resources) {
		return copyInto(resources, baseDir);
	}

	/** @return the project's libraries: the jars in its lib folder */
	public Collection<File> getLibs() {
		return listFiles(new File(baseDir, LIB), ".jar");
	}

	/**
	 * Copies the given jars into the project's lib folder (those not already there) and names
	 * them all on the bundle's class path.
	 *
	 * @return the failure of a copy, or null
	 */
	public IOException setLibraries(Collection<File> libraries) {
		File libDir = new File(baseDir, LIB);
		IOException failure = null;
		try {
			mkdirs(libDir);
		} catch (IOException e) {
			return e;
		}
		failure = copyInto(libraries, libDir);
		StringBuilder classPath = new StringBuilder(".");
		for (File lib : getLibs()) {
			classPath.append(',').append(LIB).append('/').append(lib.getName());
		}
		pluginManifest.set(BUNDLE_CLASSPATH, classPath.toString());
		return failure;
	}

	/** Deletes the classes built before. */
	public void clean() throws Exception {
		try {
			deleteRecursively(new File(baseDir, BIN));
		} catch (IOException e) {
			exception = e;
			status = Status.CLEAN_FAILED;
			throw e;
		}
	}

	/**
	 * Compiles the sources into bin against the given bundles and the project's libraries.
	 *
	 * @param feedback told what the compiler says besides its diagnostics
	 * @return whether the sources compiled
	 */
	public boolean compile(Writer feedback, DiagnosticCollector<JavaFileObject> diagnostics, Collection<File> bundles) throws IOException {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler == null) {
			throw new IOException("This Java runtime has no Java compiler");
		}
		File bin = new File(baseDir, BIN);
		mkdirs(bin);
		List<File> sources = listFiles(new File(baseDir, SRC), ".java");
		List<File> classPath = new ArrayList<File>(bundles);
		classPath.addAll(getLibs());
		StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null);
		try {
			List<String> options = new ArrayList<String>();
			options.add("-d");
			options.add(bin.getAbsolutePath());
			if (!classPath.isEmpty()) {
				StringBuilder path = new StringBuilder();
				for (File file : classPath) {
					if (path.length() > 0) {
						path.append(File.pathSeparatorChar);
					}
					path.append(file.getAbsolutePath());
				}
				options.add("-classpath");
				options.add(path.toString());
			}
			boolean compiled = sources.isEmpty()
					|| compiler.getTask(feedback, fileManager, diagnostics, options, null, fileManager.getJavaFileObjectsFromFiles(sources)).call();
			status = compiled ? Status.COMPILED : Status.COMPILATION_FAILED;
			buildDate = new Date();
			return compiled;
		} finally {
			fileManager.close();
		}
	}

	/** Packs the built classes, plugin.xml, manifest, libraries and resources into the jar. */
	public void jar(File jarFile) throws IOException {
		File bin = new File(baseDir, BIN);
		mkdirs(new File(bin, "META-INF"));
		save();
		Files.copy(new File(baseDir, MANIFEST).toPath(), new File(bin, MANIFEST).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File(baseDir, PLUGIN_XML).toPath(), new File(bin, PLUGIN_XML).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Collection<File> libs = getLibs();
		if (!libs.isEmpty()) {
			File binLib = new File(bin, LIB);
			mkdirs(binLib);
			IOException failure = copyInto(libs, binLib);
			if (failure != null) {
				throw failure;
			}
		}
		IOException failure = copyInto(getResources(), bin);
		if (failure != null) {
			throw failure;
		}
		JavaTools.jarDirectory(bin, jarFile);
	}

	/**
	 * Writes this (test) project's plugin.xml and manifest into its folder, from which
	 * {@link #createTestJarFile(File, File)} takes them.
	 */
	public void prepareForTest() throws IOException {
		mkdirs(baseDir);
		save();
	}

	/**
	 * Copies the built jar to the test jar, with the plugin.xml and manifest of this (test)
	 * project in place of the jar's own.
	 */
	public void createTestJarFile(File jarFile, File testJarFile) throws IOException {
		prepareForTest();
		JarFile jar = new JarFile(jarFile);
		try {
			InputStream manifestIn = new FileInputStream(new File(baseDir, MANIFEST));
			JarOutputStream out;
			try {
				out = new JarOutputStream(new FileOutputStream(testJarFile), new java.util.jar.Manifest(manifestIn));
			} finally {
				manifestIn.close();
			}
			try {
				for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
					JarEntry entry = entries.nextElement();
					if (entry.getName().equals(MANIFEST) || entry.getName().equals(PLUGIN_XML)) {
						continue;
					}
					out.putNextEntry(new JarEntry(entry.getName()));
					if (!entry.isDirectory()) {
						copy(jar.getInputStream(entry), out);
					}
					out.closeEntry();
				}
				out.putNextEntry(new JarEntry(PLUGIN_XML));
				copy(new FileInputStream(new File(baseDir, PLUGIN_XML)), out);
				out.closeEntry();
			} finally {
				out.close();
			}
		} finally {
			jar.close();
		}
	}

	public void setTestPluginConfig(PluginTypeConfig config) {
		testPluginTypeConfig = config;
	}

	public void setTestPluginConfig(PluginInstanceConfig config) {
		testPluginInstanceConfig = config;
	}

	/** @return the monitor measures the last test subscribed, the collection itself */
	public Collection<MonitorMeasure30Impl> getTestSubscription() {
		return testSubscription;
	}

	public void setTestSubscription(Collection<MonitorMeasure30Impl> testSubscription) {
		this.testSubscription = testSubscription == null ? new ArrayList<MonitorMeasure30Impl>() : testSubscription;
	}

	/** Records the outcome of a test run at this time. */
	public void setTestSuccess(boolean success) {
		status = success ? Status.TESTED : Status.TEST_FAILED;
		testDate = new Date();
	}

	/** @return when the project was last compiled; null if not yet */
	public Date getBuildDate() {
		return buildDate;
	}

	/** @return when the project was last tested; null if not yet */
	public Date getTestDate() {
		return testDate;
	}

	/** Declares the properties of the given configuration in the plug-in's configuration. */
	public void updatePluginProperties(PluginTypeConfig config) {
		PluginConfigExtension configExtension = pluginXml.getPluginConfig();
		if (configExtension != null) {
			configExtension.setProperties(config.getPluginPropertyConfigs());
		}
	}

	/**
	 * @param configId the id of a configuration of the plug-in; null for its first one
	 * @return the plug-in type of the configuration with the roles that use it, the property
	 *         values of the last test taken over; null if the plug-in has no such configuration
	 */
	public PluginTypeConfig generatePluginTypeConfig(String configId) {
		for (PluginConfigExtension configExtension : pluginXml.getPluginConfigs()) {
			if (configId == null || configId.equals(configExtension.getId())) {
				PluginTypeConfig config = createPluginTypeConfig(configExtension);
				if (testPluginTypeConfig != null) {
					config.portPluginPropertyTypeConfigs(testPluginTypeConfig);
				}
				if (testPluginInstanceConfig != null) {
					config.setPluginPropertyValuesFromInstance(testPluginInstanceConfig);
				}
				return config;
			}
		}
		return null;
	}

	/** @return a plug-in type for each configuration of the plug-in, with the roles that use it */
	public List<PluginTypeConfig> generatePluginTypeConfigs() {
		List<PluginTypeConfig> configs = new ArrayList<PluginTypeConfig>();
		for (PluginConfigExtension configExtension : pluginXml.getPluginConfigs()) {
			configs.add(createPluginTypeConfig(configExtension));
		}
		return configs;
	}

	/** @return a plug-in type for each monitor metric group of the plug-in */
	public List<PluginTypeConfig> generatePluginTypeForMonitorMetricGroups() {
		return createMetricGroupTypes(pluginXml.getMonitorMetricGroupExtensions(), PluginType.MONITOR_METRIC_GROUP);
	}

	/** @return a plug-in type for each agent metric group of the plug-in */
	public List<PluginTypeConfig> generatePluginTypeForAgentMetricGroups() {
		return createMetricGroupTypes(pluginXml.getAgentMetricGroupExtensions(), PluginType.AGENT_METRIC_GROUP);
	}

	private List<PluginTypeConfig> createMetricGroupTypes(List<? extends PdeMetricGroupExtension> groups, int type) {
		List<PluginTypeConfig> configs = new ArrayList<PluginTypeConfig>();
		for (PdeMetricGroupExtension group : groups) {
			PluginTypeConfig config = createBundleTypeConfig(group.getId(), group.getName());
			PluginRole role = createRole(group.getId(), group.getName(), type, null);
			config.addPluginRole(role);
			configs.add(config);
		}
		return configs;
	}

	private PluginTypeConfig createPluginTypeConfig(PluginConfigExtension configExtension) {
		PluginTypeConfig config = createBundleTypeConfig(configExtension.getId(), configExtension.getName());
		config.setDescription(configExtension.getDescription());
		config.setLicense(configExtension.getLicense());
		for (com.dynatrace.diagnostics.global.PluginPropertyTypeConfig property : configExtension.getProperties()) {
			config.addPluginPropertyConfig(property);
		}
		for (RoleExtension roleExtension : pluginXml.getRoles()) {
			String roleConfigId = roleExtension.getConfigId();
			if (roleConfigId == null || roleConfigId.equals(configExtension.getId())) {
				config.addPluginRole(createRole(roleExtension.getId(), roleExtension.getName(), PluginType.fromExtensionPoint(roleExtension.getPoint()),
						roleExtension.getPluginClass()));
			}
		}
		return config;
	}

	private PluginTypeConfig createBundleTypeConfig(String key, String name) {
		PluginTypeConfig config = new PluginTypeConfig();
		config.setKey(key);
		config.setName(name);
		config.setSourceBundleName(getSourceBundleName());
		config.setBundleVersion(getBundleVersion());
		config.setBundleVendor(pluginManifest.get(PluginManifest.BUNDLE_VENDOR));
		config.setExtensionLoaded(true);
		return config;
	}

	private PluginRole createRole(String key, String name, int type, String className) {
		PluginRole role = new PluginRole();
		role.setKey(key);
		role.setName(name);
		role.setType(type);
		role.setClassname(className);
		role.setSourceBundleName(getSourceBundleName());
		role.setBundleVersion(getBundleVersion());
		role.setExtensionLoaded(true);
		return role;
	}

	private static List<File> listFiles(File dir, final String suffix) {
		List<File> result = new ArrayList<File>();
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory() || file.getName().endsWith(suffix);
			}
		});
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					result.addAll(listFiles(file, suffix));
				} else {
					result.add(file);
				}
			}
		}
		return result;
	}

	private static IOException copyInto(Collection<File> files, File dir) {
		IOException failure = null;
		if (files == null) {
			return null;
		}
		for (File file : files) {
			File target = new File(dir, file.getName());
			if (target.getAbsoluteFile().equals(file.getAbsoluteFile())) {
				continue;
			}
			try {
				Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				failure = e;
			}
		}
		return failure;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
	}

	private static void mkdirs(File dir) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir.getAbsolutePath());
		}
	}

	private static void deleteRecursively(File file) throws IOException {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		if (!file.delete()) {
			throw new IOException("cannot delete " + file.getAbsolutePath());
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PluginProject)) {
			return false;
		}
		File other = ((PluginProject) obj).baseDir;
		return baseDir == null ? other == null : baseDir.equals(other);
	}

	@Override
	public int hashCode() {
		return baseDir == null ? 0 : baseDir.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(baseDir);
	}
}
