package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.SessionWorkerJob;
import com.dynatrace.diagnostics.client.dialog.DateAndTimeDialog;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.EditSystemProfilePreferencesAction;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.core.common.ApplicationInfo;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class RepositoryConfigurationComponent extends AbstractServerConfigurationComponent {
	private static final Logger logger = Logger.getLogger(RepositoryConfigurationComponent.class.getName());
	private EmbeddedProgressControl progressControlStorage;
	private TabFolder tabFolder = null;
	private List<ApplicationInfo> applicationInfos = null;
	private boolean sizeWasCalculated = false;
	private Button testMigrationConnectionsButton = null;
	private Button testImportConnectionsButton = null;
	private Button calculateButton = null;

	private DBMSComposite mainDbmsComposite = null;
	private DBMSComposite migrationOldRepository = null;
	private DBMSComposite migrationNewRepository = null;
	private DBMSComposite importRepositoryComposite = null;

	private TableViewer systemProfileTable = null;

	private IntegerRangeValidator portValidator = null;
	/**
	 * Always prints two decimals and at least one integer digit, so 0.5 is shown as "0.50".
	 */
	private static final DecimalFormat FORMAT_DECIMAL = new DecimalFormat("########0.00");
	private boolean serverIsConnected = false;
	private boolean isDisposed = true;
	private Boolean isFeatureEnabled = null;

	/**
	 * Job for repository operations that reports progress out of 100.
	 */
	private class RepositoryWorkerJob<T> extends SessionWorkerJob<T> {
		public RepositoryWorkerJob(String name, CommunicationManagerInterface communicationManager,
				JobFeedbackListener<T> feedbackListener) {
			super(name, communicationManager, feedbackListener);

		}

		@Override
		protected int getMaxWork() {
			// Progress is reported on a 0–100 scale. The removal job sets 50 before calling the
			// server.
			return 100;
		}
	}

	private void validateImportUI(DBMSComposite dbmsComposite) {
		// Name, user, password, host and port only apply when the server is connected and the
		// chosen DBMS is not embedded. The DBMS combo, its label and the URL depend only on
		// isEnabled.
		boolean show3rdPartyDBFields = serverIsConnected && !(isEmbeddedDB(dbmsComposite.getDbms()));

		dbmsComposite.dbmsCombo.setEnabled(isEnabled);
		dbmsComposite.dBNameLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.dBNameText.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.userLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.userText.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.passwordLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.passwordText.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.hostLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.hostText.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.portLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.portText.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.urlLabel.setEnabled(isEnabled);
		dbmsComposite.urlText.setEnabled(isEnabled);

		dbmsComposite.dbmsLabel.setEnabled(isEnabled);

		dbmsComposite.updateRepositoryUrl(dbmsComposite.getRepositoryConfig());

		if (dbmsComposite == importRepositoryComposite) {
			checkValidation(importRepositoryComposite);
		}

		// Runs for every composite, not only the import one, because the import test also checks
		// the main composite's fields, so a change there can enable or disable the button.
		validateImportTest();
	}

	private void validateImportTest() {
		boolean testPossible = false;

		// Either composite may not exist yet. In that case the button is left unchanged.
		if (importRepositoryComposite == null || mainDbmsComposite == null) {
			return;
		}

		// An embedded side needs no connection fields. A non-embedded side needs non-empty host,
		// name, user, password and port, and a port for which portValidator.isValid returns null.
		if (importRepositoryComposite.getDbms() == RepositoryConfig.DBMS.embedded
				&& mainDbmsComposite.getDbms() == RepositoryConfig.DBMS.embedded) {
			testPossible = true;
		} else {
			testPossible = true;

			if (mainDbmsComposite.getDbms() == RepositoryConfig.DBMS.embedded) {
				testPossible &= true;
			} else {
				testPossible &= stringTest(mainDbmsComposite.getHost());
				testPossible &= stringTest(mainDbmsComposite.getDBName());
				testPossible &= stringTest(mainDbmsComposite.getUser());
				testPossible &= stringTest(mainDbmsComposite.getPassword());
				testPossible &= stringTest(mainDbmsComposite.getPort());
				testPossible &= portValidator.isValid(mainDbmsComposite.getPort()) == null;
			}
			if (importRepositoryComposite.getDbms() == RepositoryConfig.DBMS.embedded) {
				testPossible &= true;
			} else {
				testPossible &= stringTest(importRepositoryComposite.getHost());
				testPossible &= stringTest(importRepositoryComposite.getDBName());
				testPossible &= stringTest(importRepositoryComposite.getUser());
				testPossible &= stringTest(importRepositoryComposite.getPassword());
				testPossible &= stringTest(importRepositoryComposite.getPort());
				testPossible &= portValidator.isValid(importRepositoryComposite.getPort()) == null;
			}
		}

		// The button may not exist yet, or may already be disposed when the page is closed.
		if (testImportConnectionsButton != null && !testImportConnectionsButton.isDisposed()) {
			testImportConnectionsButton.setEnabled(testPossible);
		}
	}

	private void validateMigrationTest() {
		boolean testPossible = false;

		if (migrationOldRepository == null || migrationNewRepository == null) {
			return;
		}

		// Unless both repositories are embedded, every field of both is required, even when one of
		// them is embedded.
		if (migrationOldRepository.getDbms() == RepositoryConfig.DBMS.embedded
				&& migrationNewRepository.getDbms() == RepositoryConfig.DBMS.embedded) {
			testPossible = true;
		} else {
			testPossible = true;

			testPossible &= stringTest(migrationOldRepository.getHost());
			testPossible &= stringTest(migrationNewRepository.getHost());
			testPossible &= stringTest(migrationOldRepository.getDBName());
			testPossible &= stringTest(migrationNewRepository.getDBName());
			testPossible &= stringTest(migrationOldRepository.getUser());
			testPossible &= stringTest(migrationNewRepository.getUser());
			testPossible &= stringTest(migrationOldRepository.getPassword());
			testPossible &= stringTest(migrationNewRepository.getPassword());
			testPossible &= stringTest(migrationOldRepository.getPort());
			testPossible &= stringTest(migrationNewRepository.getPort());
			testPossible &= portValidator.isValid(migrationOldRepository.getPort()) == null;
			testPossible &= portValidator.isValid(migrationNewRepository.getPort()) == null;
		}

		if (testMigrationConnectionsButton != null && !testMigrationConnectionsButton.isDisposed()) {
			testMigrationConnectionsButton.setEnabled(testPossible);
		}
	}

	/**
	 * Null or empty counts as missing. A string of spaces passes.
	 */
	private boolean stringTest(String string) {
		return string != null && !string.equals("");
	}

	@Override
	public void setFocus() {
		// Checks run in this order: connection, then license, then permission. A null
		// isFeatureEnabled means the license state is not known yet and does not block. The
		// tab-specific hint appears only when all checks pass.
		if (!isEnabled) {
			setHintBoxText(TextUtils.merge("Please connect to {0}.", new Object[] { Version.getServerName() }));
		} else if (isFeatureEnabled != null && !isFeatureEnabled) {
			String message = "Sorry, your license "
					+ (licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "")
					+ " does not allow to " + "change Repository settings." + " ";
			setHintBoxText(message + "If you want to enable this feature press F1.");

			// The enable-feature dialog opens on every focus while the license blocks the feature.
			EnableFeatureDialog.showEnableFeatureDialog(configDialog.getShell(),
					"FeatureRepository", "FEATURE_REPOSITORY_SUPPORT",
					message, licenseStatus);
		} else if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change Repository settings.");
		} else {
			// The hint is chosen by the tab's title text. A tab renamed without updating these
			// strings gets the default connection hint.
			TabItem selectedItem = tabFolder.getItem(tabFolder.getSelectionIndex());

			if (selectedItem.getText().equals("Connection Details")) {
				setHintBoxText("Specify the database details and connection preferences.");
			} else if (selectedItem.getText().equals("System Profiles Management")) {
				setHintBoxText("Manage System Profiles which are stored in the dynaTrace Repository.");
				// Opening the profiles tab reloads the table's input.
				setSystemProfileTableInput(false, false);
			} else if (selectedItem.getText().equals("Storage Management")) {
				setHintBoxText("Calculate disk space usage for different dynaTrace Repository settings.");
			} else if (selectedItem.getText().equals("Import")) {
				setHintBoxText("Import data from an already existing dynaTrace Repository."
						+ " Use 'Test Import Settings' to enable the Repository import.");
			} else if (selectedItem.getText().equals("Debug")) {
				setHintBoxText("Debug details.");
			} else {
				setHintBoxText("Specify the database details and connection preferences.");
			}
		}
	}

	/**
	 * Runnable that shows the enable-feature dialog with the given message, so it can be posted
	 * for later execution.
	 */
	private class DelayedFeatureDialog implements Runnable {
		private String message = "";

		public DelayedFeatureDialog(String message) {
			this.message = message;
		}

		@Override
		public void run() {
			EnableFeatureDialog.showEnableFeatureDialog(configDialog.getShell(),
					"FeatureRepository", "FEATURE_REPOSITORY_SUPPORT",
					message, licenseStatus);
		}
	}

	@Override
	public boolean handleHelpRequested() {
		// Consumes the help request only when the license disables the feature, which matches the
		// "press F1" hint above.
		if (isFeatureEnabled != null && !isFeatureEnabled) {
			DialogCenter.showEnableFeatureInfo(configDialog.getShell(),
					"FEATURE_REPOSITORY_SUPPORT");
			return true;
		}
		return false;
	}

	/**
	 * Table provider for System Profiles: column 0 is the name, 1 the system ID and 2 the
	 * estimated size. There are no images or colors, and the listener methods do nothing.
	 */
	private static class InternalTableLabelAndColorProvider implements ITableLabelProvider, ITableColorProvider {

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return true;
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			ApplicationInfo appInfo = (ApplicationInfo) element;
			switch (columnIndex) {
			case 0:
				return appInfo.getApplicationName();
			case 1:
				return appInfo.getSystemId();
			case 2:

				// A negative estimated size is shown as "-". Any other value gets two decimals and
				// no grouping, so 1234.5 is shown as "1234.50".
				if (appInfo.getEstimatedSize() < 0) {
					return "-";
				} else {
					return FORMAT_DECIMAL.format(appInfo.getEstimatedSize());
				}
			default:
				return "unknown colum";
			}
		}

		public Color getForeground(Object element, int columnIndex) {
			return null;
		}

		public Color getBackground(Object element, int columnIndex) {
			return null;
		}
	}

	/**
	 * Asks for a period, then deletes measurements and incidents of the selected profiles in that
	 * period.
	 */
	private class RemoveMeasurementsSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			List<ApplicationInfo> applications = getSytemProfileTableSelection(systemProfileTable);

			// The dialog fills this timeframe. It is final because the worker reads its start and
			// end after the dialog closes.
			final Timeframe timeframe = new Timeframe();

			StringBuilder appString = new StringBuilder();
			appString.append("\n");
			for (ApplicationInfo application : applications) {
				appString.append(application.getApplicationName());
				appString.append(" [");
				appString.append("Id");
				appString.append(": ");
				appString.append(application.getSystemId());
				appString.append("]");
				appString.append(",\n");
			}

			if (!applications.isEmpty()) {
				// Cuts the ",\n" left after the last profile, and only when at least one profile
				// was added, so the leading "\n" is never removed. For example, "\nA [Id: 1],\n"
				// becomes "\nA [Id: 1]".
				appString.delete(appString.length() - 2, appString.length());
			}

			DateAndTimeDialog dialog = new DateAndTimeDialog(Client.getShell(),
					"Measurements and Incidents Deletion Period", null,
					"Select the measurement and incident deletion period for the following "
							+ "System Profile(s):\n" + appString, MessageDialog.QUESTION, new String[] {
							IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, timeframe);

			// open dialog and await user selection
			boolean dateConfirmed = (dialog.open() == Window.OK);

			// Deletion needs two confirmations: first the period, then a final confirmation that
			// names the dates and profiles.
			if (!dateConfirmed) {
				return; // user cancelled the period selection
			}

			boolean confirmed = MessageDialog.openConfirm(
					Client.getShell(),
					"Measurements and Incidents Deletion",
					TextUtils
							.merge(
									"Do you really want to delete all measurements and incidents from \n{0} to {1}\n"
											+ "for the following System Profile(s) from your repository?\n{2}",
									new Object[] {
											DateFormat.getDateTimeInstance().format(timeframe.getStartTime()),
											DateFormat.getDateTimeInstance().format(timeframe.getEndTime()),
											appString }));

			if (confirmed) {
				final ArrayList<String> systemIds = new ArrayList<String>();

				for (ApplicationInfo info : applications) {
					systemIds.add(info.getSystemId());
				}

				JobFeedbackListener<Boolean> feedbackListener = new JobFeedbackAdapter<Boolean>() {
					@Override
					public void jobFinished(Object owner, final Boolean result) {
						// A null result is logged here and is treated as a failure below.
						if (result == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						}
						// The widgets are updated inside asyncExec so that the work runs on the
						// SWT UI thread.
						Client.getDisplay().asyncExec(new Runnable() {
							public void run() {
								if (result == null || !result) {
									Client.logSevere("Failed to delete measurements and incidents from Repository");
									MessageDialog.openInformation(Client.getShell(),
											"Delete Measurements and Incidents",
											"Failed to delete measurements and incidents from Repository");
								}

								// Deleted data makes any earlier size calculation stale. The page
								// may have been disposed while the job ran, so widgets are touched
								// only if it still exists.
								sizeWasCalculated = false;
								if (!isDisposed) {
									progressControlStorage.setVisible(false);
									calculateButton.setEnabled(isEnabled && isRepositoryConnected());
								}

							}
						});
					}
				};

				RepositoryWorkerJob<Boolean> worker = new RepositoryWorkerJob<Boolean>(
						"Delete Measurements and Incidents", getServerCommunicationManager(), feedbackListener) {
					@Override
					protected Boolean getResults() {
						Boolean returnValue = false;
						ServerCommunicationManager serverCommunicationManager = (ServerCommunicationManager) communicationManager;

						// Forwards the worker's exception handler and progress info, so the server
						// call reports progress on the job's scale.
						returnValue = serverCommunicationManager.deleteMeasurementsAndIncidents(null,
								exceptionHandler, systemIds, timeframe.getStartTime(), timeframe
										.getEndTime(), progressInfo);
						return returnValue;
					}
				};

				startRepositoryWorker(worker, progressControlStorage, true);
			}
		}
	}

	/**
	 * Deletes the repository data of the selected profiles, then optionally disables their
	 * repository access.
	 */
	private class RemoveSystemProfileSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			List<ApplicationInfo> applications = getSytemProfileTableSelection(systemProfileTable);
			// Final so that the success dialog can reuse the same profile list.
			final StringBuilder appString = new StringBuilder();
			appString.append("\n");
			for (ApplicationInfo application : applications) {
				appString.append(application.getApplicationName());
				appString.append(" [");
				appString.append("Id");
				appString.append(": ");
				appString.append(application.getSystemId());
				appString.append("]");
				appString.append(",\n");
			}

			if (!applications.isEmpty()) {
				appString.delete(appString.length() - 2, appString.length());
			}

			boolean confirmed = MessageDialog
					.openConfirm(Client.getShell(),
							"System Profile Removal",
							"Do you really want to remove the repository data of the following "
									+ "System Profile(s):\n" + appString.toString());

			if (confirmed) {
				final ArrayList<String> systemIds = new ArrayList<String>();

				for (ApplicationInfo info : applications) {
					systemIds.add(info.getSystemId());
				}

				JobFeedbackListener<Boolean> feedbackListener = new JobFeedbackAdapter<Boolean>() {
					@Override
					public void jobFinished(Object owner, final Boolean result) {
						if (result == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						}
						Client.getDisplay().asyncExec(new Runnable() {
							public void run() {
								// Only a successful removal reloads the table and offers to
								// disable repository access. Any other result is logged and
								// reported.
								if (result != null && result) {
									setSystemProfileTableInput(false);
									MessageDialog dialog = new MessageDialog(Client.getShell(),
											"Repository Access",
											null,
											"Do you want to disable the repository access for the deleted "
													+ "System Profile(s):\n" + appString.toString(),
											MessageDialog.QUESTION, new String[] { "Disable",
													IDialogConstants.CANCEL_LABEL }, 0);

									// Window.OK is button index 0, which is "Disable" here. Cancel
									// leaves repository access unchanged.
									if (dialog.open() == Window.OK) {
										DefaultCallListener<List<ApplicationConfig>> appConfgCallListener =
												new DefaultCallListener<List<ApplicationConfig>>() {
													@Override
													public void handleReturnValue(List<ApplicationConfig> returnValue) {
														if (returnValue == null) {
															logger.log(Level.WARNING, "Repository Communication: Return Value is null");
														}
														// A null or empty list leaves nothing to update.
														if (returnValue == null || returnValue.isEmpty()) {
															return;
														}

														for (ApplicationConfig appConfig : returnValue) {
															// Profiles are matched by name against the removed
															// system IDs. Each match is saved with repository
															// access disabled.
															if (systemIds.contains(appConfig.getName())) {
																appConfig.setRepositoryAccessEnabled(false);
																LiveSessionReference liveSessionReference = new LiveSessionReference(
																		appConfig.getName());
																new EditSystemProfilePreferencesAction()
																		.saveSystemProfile(
																				getServerCommunicationManager(),
																				liveSessionReference,
																				appConfig);
															}
														}
													}
										};

										getServerCommunicationManager().getSystemProfiles(appConfgCallListener,
												true);
									}
								} else {
									Client.logSevere("Failed to remove System Profile from Repository");
									MessageDialog.openInformation(Client.getShell(),
											"Remove System Profile failed.",
											"Failed to remove System Profile from Repository");
								}

								progressControlStorage.setVisible(false);
								// The removed data makes any earlier size calculation stale.
								sizeWasCalculated = false;
								calculateButton.setEnabled(isEnabled && isRepositoryConnected());
							}
						});
					}
				};

				RepositoryWorkerJob<Boolean> worker = new RepositoryWorkerJob<Boolean>("System Profile Removal",
						getServerCommunicationManager(), feedbackListener) {
					@Override
					protected Boolean getResults() {
						Boolean returnValue = false;

						progressInfo.setProgress(50);

						ServerCommunicationManager serverCommunicationManager = (ServerCommunicationManager) communicationManager;

						returnValue = serverCommunicationManager.deleteSystemProfilesInRepository(null,
								exceptionHandler, systemIds);
						return returnValue;
					}
				};

				startRepositoryWorker(worker, progressControlStorage, true);
			}
		}
	}

}
