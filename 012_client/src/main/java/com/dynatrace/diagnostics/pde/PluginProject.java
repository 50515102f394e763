package com.dynatrace.diagnostics.pde;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A plug-in project the client builds and tests: a folder holding the plug-in's plugin.xml and
 * META-INF/MANIFEST.MF. Two projects are the same when their folders are.
 */
public class PluginProject {

	/** Where the project stands after the last step run on it */
	public enum Status {
		LOADED, LOAD_FAILED, CLEAN_FAILED, COMPILED, COMPILATION_FAILED, TESTED, TEST_FAILED
	}

	static final String PLUGIN_XML = "plugin.xml";
	static final String MANIFEST = "META-INF/MANIFEST.MF";

	private File baseDir;
	private Status status;
	private Exception exception;
	private PluginManifest pluginManifest;

	/**
	 * @param baseDir the project folder (for a built plug-in its jar file); null for a project
	 *            still to be created
	 */
	public PluginProject(File baseDir) {
		this.baseDir = baseDir;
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
			PluginManifest manifest = new PluginManifest();
			InputStream in = new FileInputStream(manifestFile);
			try {
				manifest.load(in);
			} finally {
				in.close();
			}
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pluginXmlFile);
			pluginManifest = manifest;
			exception = null;
			status = Status.LOADED;
		} catch (Exception e) {
			exception = e;
			status = Status.LOAD_FAILED;
			throw e;
		}
	}

	/** @return the bundle manifest read by the last successful {@link #load()}; null before */
	public PluginManifest getPluginManifest() {
		return pluginManifest;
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
