/*
 * Imports a system profile from a .profile.xml file the user picks and creates it on the server.
 * The public importSystemProfile first asks the server for all configurations. In the UI callback
 * it takes the sensor list and metric group factory from that answer and lets the private overload
 * pick and parse the file. It then verifies the result and passes it to
 * EditSystemProfilePreferencesAction.createSystemProfile. When that action finishes, a status
 * message is shown and this action reports itself finished through actionFinished. run() is empty.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorDescriptor;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ActionFinishEvent;
import com.dynatrace.diagnostics.sdk.ui.actions.AsyncActionFinishedListener;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class ImportSystemProfileAction extends AbstractAction{
	public static final String[] FILE_FILTER_EXTENSIONS = {"*.profile.xml"};
	public static final String[] FILE_FILTER_NAMES = {"System Profile (" + FILE_FILTER_EXTENSIONS[0] + ")" };
	
	/**
	 * Constructor for ImportSystemProfileAction
	 * @param title the title of this action
	 */
	public ImportSystemProfileAction(String title) {
		super(title);
		setId(getClass().getName());
	}
	
	/**
	 * Creates a new Imports System Profile Action with default title "Import System Profile..."
	 */
	public ImportSystemProfileAction() {
		this("Import System Profile...");
	}

	@Override
	public void run() {
	}
	
	public void importSystemProfile(final ServerCommunicationManager serverCommunicationManager) {
		serverCommunicationManager.getAllConfigurations(new UiSynchedCallListener<ServerPreferencesSet>() {
			
			@Override
				protected void handleReturnValueInUI(ServerPreferencesSet returnValue) {
				// Parsing needs both the sensors and the server profile's metric group factory, so
				// an answer that lacks any of them ends the import before a dialog is shown.
				if (returnValue == null || returnValue.getRulesets() == null
						|| returnValue.getServerSystemProfile() == null
						|| returnValue.getServerSystemProfile().getMetricGroupFactory() == null) {
					return;
				}
				@SuppressWarnings("synthetic-access") ApplicationConfig systemProfile = importSystemProfile(returnValue.getRulesets(), returnValue.getServerSystemProfile().getMetricGroupFactory());
				if (systemProfile == null) {
					// A cancelled dialog, a rejected file or a parse error all give null here, and
					// the action is marked finished without creating anything.
					ImportSystemProfileAction.this.actionFinished();
					return;
				}
				systemProfile.verifyIntegrity();
				
				EditSystemProfilePreferencesAction editAction = new EditSystemProfilePreferencesAction();
				// The success message and actionFinished come only once the edit action reports
				// that it has finished creating the profile.
				editAction.setFinishListener(new AsyncActionFinishedListener() {
							
					@Override
					public void actionFinished(ActionFinishEvent event) {
						Client.runInDisplayThread(new Runnable() {
									
							@Override
							public void run() {
										// The status line is updated through
										// Client.runInDisplayThread, so the SWT widget is changed
										// from the display thread.
										Client.setStatusLineMessage("System Profile '" + systemProfile.getName() + "' " + "imported successfully");
									}
							
						}, true);
						@SuppressWarnings("synthetic-access") ImportSystemProfileAction action = ImportSystemProfileAction.this;
								action.actionFinished();
							}
					
				});
				editAction.createSystemProfile(serverCommunicationManager, systemProfile);
			}
			
			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
			
		}, true);
	}
	
	/**
	 * Opens a dialog to import a system profile.
	 */
	private ApplicationConfig importSystemProfile(final List<Sensor> sensors, MetricGroupFactory metricGroupFactory) {
		
		FileDialog fileDialog = new FileDialog(Client.getShell(), SWT.APPLICATION_MODAL | SWT.OPEN);
		fileDialog.setFilterExtensions(ImportSystemProfileAction.FILE_FILTER_EXTENSIONS);
		fileDialog.setFilterNames(ImportSystemProfileAction.FILE_FILTER_NAMES);
		String fileName = fileDialog.open();
		if (fileName == null) {
			return null;
		}
		File systemProfileFile = new File(fileName);
		// Only non-directory paths that end in .profile.xml are accepted; anything else is logged
		// and null is returned, which ends the import.
		if (systemProfileFile.isDirectory() || (!systemProfileFile.getName().endsWith(".profile.xml"))) {
			Client.logWarning("Cannot import System Profile '" + systemProfileFile.getName() + "'");
			return null;
		} else {
			ApplicationConfig systemProfile = null;
			try {				
				// The profile name is the file name up to the first .profile.xml, so
				// Shop.profile.xml gives Shop.
				String systemProfileName = systemProfileFile.getName().substring(0, systemProfileFile.getName().indexOf(".profile.xml"));
				// Resolves sensor descriptors from the server's sensor list rather than from disk.
				// getSensorDescriptor searches the list in order by key and skips null sensors and
				// null keys. It returns null when the key or the list is null or when nothing
				// matches.
				RulesetProvider rulesetProvider = new RulesetProvider() {
					
					@Override
					public SensorDescriptor getSensorDescriptor(String key) {
						if (key == null) {
							return null;
						}
						if (sensors == null) {
							return null;
						}
						for (Sensor s : sensors) {
							if (s == null) {
								continue;
							}
							String k = s.getKey();
							if ((k != null) && (k.equals(key))) {
								return s;
							}
						}
						return null;
					}
					
					@Override
					public File getDefaultSensorsPath() {
						// This provider has no local sensor directories, so both path getters
						// throw IllegalAccessError if loading asks for them.
						throw new IllegalAccessError();
					}

					@Override
					public File getFixpackSensorsPath() {
						throw new IllegalAccessError();
					}
					
					@Override
					public List<Sensor> provideRulesets() {
						return sensors;
					}
				};
				systemProfile = XMLConfig.loadApplicationConfig(systemProfileName, systemProfileFile, systemProfileFile.getAbsolutePath(), false, rulesetProvider, metricGroupFactory, false);
				
				Client.setStatusLineMessage("System Profile '" + systemProfileFile.getName() + "' " + "imported successfully");
			} catch (Exception e) {
				Client.logWarning("Cannot import System Profile '" + systemProfileFile.getName(), e);
				MessageDialog.openError(Client.getShell(), "Import", "Cannot import System Profile '" + systemProfileFile.getName() + "'" + "." + "\n" + "See client log for details.");
			}
			// Stays null when loading threw, after the error has been logged and shown to the
			// user.
			return systemProfile;
		}
	}
}
