package com.dynatrace.diagnostics.sdk.dashboard.internal;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;

/**
 * Reads and writes dashboard configurations as files.
 */
public interface DashboardConfigManagerInterface {

	/** The dashboard saved in the file. */
	DashboardConfig getDashboardConfiguration(File file) throws IOException, AbstractVersionMismatchException;

	/**
	 * The dashboard saved in the file.
	 *
	 * @param resetIds whether the dashboard and its dashlets get new ids
	 */
	DashboardConfig loadDashboardConfigurationFromFile(File file, boolean resetIds) throws Exception;

	/** Writes the dashboard to the file; false if it could not be written. */
	boolean storeDashboardConfiguration(DashboardConfig dashboardConfig, File file);

	/** The name of the dashboard saved in the file. */
	String getDashboardName(File file);

	/** Where the dashboard of the name is stored locally. */
	DashboardLocation getDashboardLocation(String dashboardName);

	/** Deletes the files; false if one could not be deleted. */
	boolean deleteDashboardFiles(Collection<File> files);
}
