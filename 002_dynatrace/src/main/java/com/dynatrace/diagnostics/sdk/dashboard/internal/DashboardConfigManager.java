/*
 * Dashboards are read and written through XMLMementoSerializer under the root element "dynatrace",
 * one DashboardConfig memento per file. Subclasses supply the storage directory, lookup by name,
 * deletion of a single file and the initial load. The constructor stores the storage configuration
 * and source reference and then calls loadDashboardConfigurations(). File names map to dashboard
 * names through DASHBOARD_FILE_SUFFIX in both directions.
 */
package com.dynatrace.diagnostics.sdk.dashboard.internal;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.jdom2.JDOMException;

/**
 * Reads and writes dashboard configurations as XML files (one dashboard per file, named
 * NAME.dashboard.xml); subclasses say where the files lie and how they are found by name.
 */
public abstract class DashboardConfigManager implements DashboardConfigManagerInterface {

	public static final String DASHBOARD_FILE_SUFFIX = ".dashboard.xml"; //$NON-NLS-1$

	private static final String ROOT_ELEMENT = "dynatrace"; //$NON-NLS-1$

	protected final DashboardStorageConfigInterface storageConfig;

	protected final AbstractSourceReference sourceReference;

	protected DashboardConfigManager(DashboardStorageConfigInterface storageConfig, AbstractSourceReference sourceReference) {
		this.storageConfig = storageConfig;
		this.sourceReference = sourceReference;
		// This call comes after both fields are set so the override can use them. It runs before
		// the subclass's own field initializers and constructor body, so the override must not
		// depend on those.
		loadDashboardConfigurations();
	}

	protected abstract void loadDashboardConfigurations();

	public abstract DashboardConfig getDefaultDashboardConfig();

	public abstract DashboardConfig getDashboardConfiguration(String dashboardName) throws IOException, AbstractVersionMismatchException;

	@Override
	public abstract DashboardConfig getDashboardConfiguration(File file) throws IOException, AbstractVersionMismatchException;

	protected abstract boolean deleteDashboardFiles(File dashboardFile);

	protected abstract String getWelcomePortletTypeId();

	/** The folder the dashboards of this manager are stored in. */
	protected abstract File getDashboardsDirectory();

	/** The file a dashboard of the name is stored in by default. */
	protected File getDefaultDashboardFile(String dashboardName) {
		// For example, the name "Ops" maps to DIR/Ops.dashboard.xml, where DIR is
		// getDashboardsDirectory().
		return new File(getDashboardsDirectory(), dashboardName + DASHBOARD_FILE_SUFFIX);
	}

	protected DashboardConfig loadDashboardConfigurationFromFile(File file) throws IOException, AbstractVersionMismatchException {
		// The restored dashboard keeps the ids saved in the file.
		return loadDashboardConfigurationFromFile(file, false);
	}

	@Override
	public DashboardConfig loadDashboardConfigurationFromFile(File file, boolean resetIds) throws IOException, AbstractVersionMismatchException {
		MementoInterface[] mementos;
		try {
			// A JDOM parse failure is rethrown as IOException, so callers see one failure kind for
			// unreadable files. A version mismatch passes through unchanged.
			mementos = new XMLMementoSerializer().deserialize(file, ROOT_ELEMENT, Version.version_3_0_0_GA);
		} catch (JDOMException e) {
			throw new IOException("'" + file + "' is no dashboard file: " + e.getMessage(), e);
		}
		// The first memento of the dashboard type wins and any later ones are ignored. If the file
		// has none, an IOException is thrown.
		for (MementoInterface memento : mementos) {
			if (DashboardConfig.MEMENTO_TYPE.equals(memento.getType())) {
				DashboardConfig dashboardConfig = new DashboardConfig();
				dashboardConfig.restoreState(memento);
				if (resetIds) {
					// New ids are made after restoreState, so they replace the ids read from the
					// file.
					dashboardConfig.regenerateId();
				}
				return dashboardConfig;
			}
		}
		throw new IOException("'" + file + "' holds no dashboard.");
	}

	@Override
	public boolean storeDashboardConfiguration(DashboardConfig dashboardConfig, File file) {
		try {
			// Only an IOException becomes false; any runtime exception from saving or serializing
			// still propagates.
			new XMLMementoSerializer().serialize(file, ROOT_ELEMENT, null, new MementoInterface[] { dashboardConfig.saveState() });
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public String getDashboardName(File file) {
		String name = file.getName();
		// For example, "Ops.dashboard.xml" gives "Ops", while "notes.xml" is returned unchanged.
		return name.endsWith(DASHBOARD_FILE_SUFFIX) ? name.substring(0, name.length() - DASHBOARD_FILE_SUFFIX.length()) : name;
	}

	@Override
	public boolean deleteDashboardFiles(Collection<File> files) {
		boolean deleted = true;
		for (File file : files) {
			// The non-short-circuit &= means every file is still tried after a failure. An empty
			// collection returns true.
			deleted &= deleteDashboardFiles(file);
		}
		return deleted;
	}
}
