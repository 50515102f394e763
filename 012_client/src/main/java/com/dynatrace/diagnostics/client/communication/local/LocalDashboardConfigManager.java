/*
 * Serves dashboard configurations from files on the local machine. A dashboard name is mapped to
 * its default file through the inherited getDefaultDashboardFile, and that file is read on each
 * request rather than loaded up front. The directory comes from the client's config manager, the
 * same manager handed to the superclass.
 */
package com.dynatrace.diagnostics.client.communication.local;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DashboardConfigManager;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * This class is responsible for local file access on the users system.
 * </p>
 */
public class LocalDashboardConfigManager extends DashboardConfigManager {
	/**
	 * <p>
	 * Constructor
	 * </p>
	 */
	public LocalDashboardConfigManager() {
		super(Client.getConfigManager(), LocalSourceReference.getInstance());
	}
	
	/**
	 * Left empty because each lookup reads its file only when it is asked for.
	 */
	@Override
	protected void loadDashboardConfigurations() {
		/* for local configurations this is done on demand */
	}

	/**
	 * No default dashboard is offered, so callers get null.
	 */
	@Override
	public DashboardConfig getDefaultDashboardConfig() {
		return null;
	}
	
	/**
	 * The name is resolved to its default file, then the File overload reads it. Both overloads
	 * are synchronized on this manager, so concurrent loads run one at a time.
	 */
	@Override
	public synchronized DashboardConfig getDashboardConfiguration(String dashboardName) throws IOException, AbstractVersionMismatchException {
		return getDashboardConfiguration(getDefaultDashboardFile(dashboardName));
	}
	
	@Override
	public synchronized DashboardConfig getDashboardConfiguration(File file) throws IOException, AbstractVersionMismatchException {
		// Load the dashboard from the given file
		return loadDashboardConfigurationFromFile(file);
	}

	@Override
	public DashboardLocation getDashboardLocation(String dashboardName) {
		File file = getDefaultDashboardFile(dashboardName);
		return DashboardLocation.createFromFile(file);
	}

	/**
	 * Deletes only the given file and passes on File.delete's result, which is false if the file
	 * was missing or could not be removed.
	 */
	@Override
	protected boolean deleteDashboardFiles(File dashboardFile) {
		return dashboardFile.delete();
	}

	@Override
	protected File getDashboardsDirectory() {
		return Client.getConfigManager().getDashboardsPath();
	}

	@Override
	protected String getWelcomePortletTypeId() {
		return "com.dynatrace.diagnostics.portlets.welcome.Welcome";
	}
}
