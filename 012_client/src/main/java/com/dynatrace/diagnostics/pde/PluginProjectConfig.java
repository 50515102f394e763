package com.dynatrace.diagnostics.pde;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client's plug-in development settings, kept in the client configuration under "pde": the
 * folder new plug-in projects are created in, and the folders of the plug-in projects the user
 * works on (each held once).
 */
public class PluginProjectConfig extends AbstractEditableConfig {

	private static final Logger log = Logger.getLogger(PluginProjectConfig.class.getName());

	private static final String MEMENTO_TYPE = "pde";
	private static final String ATTRIBUTE_BASEDIR = "basedir";
	private static final String CHILD_PROJECT = "project";
	private static final String ATTRIBUTE_PATH = "path";

	private File baseDir;
	private final Set<PluginProject> projects = new LinkedHashSet<PluginProject>();

	public File getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(File baseDir) {
		File oldValue = this.baseDir;
		this.baseDir = baseDir;
		setDirty(true);
		firePropertyChange(ATTRIBUTE_BASEDIR, oldValue, baseDir);
	}

	/**
	 * @return the projects, in the order they were added
	 */
	public Set<PluginProject> getProjects() {
		return projects;
	}

	/**
	 * @return false if the project has no folder or a project of the same folder is held already
	 */
	public boolean addProject(PluginProject project) {
		if (project.getBaseDir() == null || !projects.add(project)) {
			return false;
		}
		setDirty(true);
		return true;
	}

	/** @return whether the project was held */
	public boolean removeProject(PluginProject project) {
		if (projects.remove(project)) {
			setDirty(true);
			return true;
		}
		return false;
	}

	/**
	 * (Re)loads every project from its folder; a project that fails to load keeps the failure
	 * in its status and exception.
	 *
	 * @return whether the status of a project changed
	 */
	public boolean loadProjects() {
		boolean changed = false;
		for (PluginProject project : projects) {
			PluginProject.Status before = project.getStatus();
			try {
				project.load();
			} catch (Exception e) {
				if (log.isLoggable(Level.FINE)) {
					log.log(Level.FINE, "Plugin project " + project.getBaseDir() + " could not be loaded", e);
				}
			}
			changed |= before != project.getStatus();
		}
		return changed;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		if (baseDir != null) {
			memento.putString(ATTRIBUTE_BASEDIR, baseDir.getPath());
		}
		for (PluginProject project : projects) {
			GenericMemento projectMemento = new GenericMemento(CHILD_PROJECT);
			projectMemento.putString(ATTRIBUTE_PATH, project.getBaseDir().getPath());
			memento.addChild(projectMemento);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		String path = memento.getString(ATTRIBUTE_BASEDIR, null);
		baseDir = path == null ? null : new File(path);
		projects.clear();
		for (MementoInterface projectMemento : memento.getChildren(CHILD_PROJECT)) {
			String projectPath = projectMemento.getString(ATTRIBUTE_PATH, null);
			if (projectPath != null) {
				projects.add(new PluginProject(new File(projectPath)));
			}
		}
	}
}
