/*
 * Lets the user edit a server's directory paths and session-storage disk limits inside a
 * configuration dialog, and lets the user ask the server to clear its caches. setInput stores the
 * ServerConfig and session statistics and decides whether editing is enabled. createContent then
 * builds the widgets and fills them from that same ServerConfig object. Its listeners write each
 * edit straight back into the object: paths when a field loses focus, limits on every keystroke.
 * validate checks the two limit fields, and the cache button runs a server call as a scheduled job
 * whose result is shown on the UI thread. setInput must run before createContent, which reads
 * serverConfig, the statistics and getInput().
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackCallListenerWrapper;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.client.core.jobs.SessionWorkerJob;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Client component to set and display server directory configurations
 *
 */
public class ServerDirectoryConfigurationComponent extends AbstractServerConfigurationComponent {

	/**
	 * Used only by the cache-clearing exception handler to log failures at WARNING level.
	 */
	private static final Logger logger = Logger
			.getLogger(ServerDirectoryConfigurationComponent.class.getName());

	/**
	 * Formatter for unit conversion fragment
	 */
	private static final DecimalFormat FORMAT_DECIMAL = new DecimalFormat(
			"########0.00");

	/**
	 * Created in createContent, made visible by startWorker when a clear starts, and hidden again
	 * in the clear-caches result callback.
	 */
	private EmbeddedProgressControl progressControlClearCache;
	/**
	 * Passed to clearCaches so that errors raised during the server call are logged, not shown to
	 * the user; the job's result callback is then the only UI feedback.
	 */
	private final ExceptionHandlerInterface clearCachesExceptionHandler = new ExceptionHandlerInterface() {

		@Override
		public void handleException(Throwable throwable) {
			logger.log(Level.WARNING, "Error clearing cache files", throwable); //$NON-NLS-1$

		}
	};

	// directory group
	private Text dirLogText;
	/**
	 * Like dirLogText, each path field shows a path relative to the installation folder and is
	 * written back to serverConfig when it loses focus.
	 */
	private Text dirPluginsText;
	private Text dirSessionsText;
	private Text dirTempText;
	/**
	 * Overwrites all four path fields with the config's default paths and stores them in
	 * serverConfig at once.
	 */
	private Button restoreDefaultsButton;

	// session storage group
	private Text lowerDeletionTriggerLimitText = null;
	/**
	 * Disabled when the config has the upper limit switched off, and toggled by
	 * noUpperLimitCheckButton.
	 */
	private Text upperDeletionTriggerLimitText = null;
	/**
	 * Selected means the cleanup limit is disabled, so its selection is always the negation of
	 * isUpperDeletionTriggerLimitEnabled.
	 */
	private Button noUpperLimitCheckButton = null;

	/**
	 * Factor between the stored limit values and the GB figures shown in the fields: stored values
	 * are divided by it for display, and typed values are multiplied by it before storing. For
	 * example, a stored 10240 shows as "10".
	 */
	private long unitConversion = 1024;

	/**
	 * Checks the text typed into the stop-limit field, that is the GB figure, against the bounds 1
	 * and 100 * 1024 = 102400, not the stored value.
	 */
	private IntegerRangeValidator lowerLimitValidator = new IntegerRangeValidator(
			"Stop Limit", 1, 100 * 1024);

	/**
	 * Same bounds as the stop-limit validator, applied to the cleanup-limit field text.
	 */
	private IntegerRangeValidator upperLimitValidator = new IntegerRangeValidator(
			"Cleanup Limit", 1, 100 * 1024);

	// -------------------------------------------------------------------------------------------
	// other . attributes
	// ---------------------------------------------------------------------------

	private ServerConfig serverConfig;

	/**
	 * Read only in createContent; when null, the statistics rows are left out of the storage
	 * group.
	 */
	private SessionManagerStatistics sessionManagerStatistics;

	/**
	 * @param configDialog
	 *            reference to configuration dialog for communication methods
	 * @param isEditable
	 *            whether the elements of the component can be edited
	 * @param permissionGranted
	 *            whether the user has the required permissions
	 */
	public ServerDirectoryConfigurationComponent(ConfigurationDialog configDialog,
			boolean isEditable, boolean permissionGranted) {
		// Stores the dialog, edit and permission flags in the superclass; the fields stay empty
		// until setInput and createContent run.
		super(configDialog, isEditable, permissionGranted);
	}

	/**
	 * Returns the permissions this component requires
	 * 
	 * @return required permissions, in this case {@code WriteServerConfig}
	 */
	@Override
	protected Permission[] getRequiredPermissions() {
		return new Permission[] { Permission.WriteServerConfig };
	}

	/**
	 * Handles input data (server directory data) and forwards changes to
	 * editor. Different data types of the received input will be extracted.
	 */
	@Override
	public void setInput(ServerPreferencesSet input) {
		// Runs first so that getInput() returns this input, which createContent later uses for the
		// communication manager.
		super.setInput(input);

		// Also recomputes the enabled state from the new config.
		setServerDirectoryData(input.getServerConfiguration());
		// Must be set before createContent, which reads it once to decide whether to build the
		// statistics rows.
		sessionManagerStatistics = input.getSessionManagerStatistics();
	}

	/**
	 * Sets the configuration data of the server.
	 * 
	 * @param serverConfig
	 *            the server configuration
	 */
	public void setServerDirectoryData(ServerConfig serverConfig) {
		// Listeners added in createContent read this field when they fire, so replacing it later
		// redirects further edits to the new object.
		this.serverConfig = serverConfig;

		// Editing is possible only when the component is enabled, the user has permission and a
		// config is present; a null config disables it even with permission.
		setEnabled(isEnabled && permissionGranted && serverConfig != null);
	}

	@Override
	public Composite createContent(Composite parent,
			ContextHelpAreaComponent contextHelp) {
		// Reused for each of the three groups below.
		GridLayout layout = null;

		// Single-column container that stacks the directory, storage and temporary-files groups
		// vertically.
		Composite serverDirectoryConfigContent = UiUtils.createComposite(parent,
				SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_BOTH);

		// directory group
		Group directoryGroup = new Group(serverDirectoryConfigContent,
				SWT.SHADOW_ETCHED_IN);
		directoryGroup.setText("Server Directories");
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		directoryGroup.setLayout(layout);
		directoryGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label dirLogLabel = new Label(directoryGroup, SWT.NONE);
		// Each label spans both grid columns, so it sits on its own row above its text field.
		dirLogLabel.setEnabled(this.isEnabled);
		dirLogLabel.setText("Log:");
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		dirLogLabel.setLayoutData(gridData);
		dirLogText = new Text(directoryGroup, SWT.BORDER);
		dirLogText.setText("");
		dirLogText.setEnabled(this.isEnabled);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		dirLogText.setLayoutData(gridData);
		// Pushes the typed path into serverConfig only when focus leaves the field, not on each
		// keystroke; the null check covers the case where no config has been set.
		dirLogText.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent arg0) {
				if (serverConfig == null) {
					return;
				}
				serverConfig.setLogfilePath(dirLogText.getText());
			}
		});
		// A second focus listener on the same field shows the help text in the context help area.
		dirLogText
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener("The Log will be stored in the specified folder, relative to the dynaTrace installation"
								+ " folder."));

		Label dirTempLabel = new Label(directoryGroup, SWT.NONE);
		dirTempLabel.setEnabled(this.isEnabled);
		dirTempLabel.setText("Temp:");
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		dirTempLabel.setLayoutData(gridData);
		dirTempText = new Text(directoryGroup, SWT.BORDER);
		dirTempText.setText("");
		dirTempText.setEnabled(this.isEnabled);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		dirTempText.setLayoutData(gridData);
		dirTempText.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent arg0) {
				if (serverConfig == null) {
					return;
				}
				serverConfig.setTempPath(dirTempText.getText());
			}
		});

		// The help text names the server through Version.getServerName(), substituted into the {0}
		// placeholder by TextUtils.merge.
		dirTempText
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener(TextUtils
								.merge("Temporary data will be stored in the specified folder, relative to the"
										+ " dynaTrace installation folder. Changes require a restart of the {0}.",
										new Object[] { Version.getServerName() })));

		Label dirPluginsLabel = new Label(directoryGroup, SWT.NONE);
		dirPluginsLabel.setEnabled(this.isEnabled);
		dirPluginsLabel.setText("Plugins:");
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		dirPluginsLabel.setLayoutData(gridData);
		dirPluginsText = new Text(directoryGroup, SWT.BORDER);
		dirPluginsText.setText("");
		dirPluginsText.setEnabled(this.isEnabled);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		dirPluginsText.setLayoutData(gridData);
		dirPluginsText.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent arg0) {
				if (serverConfig == null) {
					return;
				}
				serverConfig.setPluginsPath(dirPluginsText.getText());
			}
		});
		dirPluginsText
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener("The Plugins will be stored in the specified folder, relative to the dynaTrace installation"
								+ " folder."));

		Label dirSessionsLabel = new Label(directoryGroup, SWT.NONE);
		dirSessionsLabel.setEnabled(this.isEnabled);
		dirSessionsLabel.setText("Stored Sessions:");
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		dirSessionsLabel.setLayoutData(gridData);
		dirSessionsText = new Text(directoryGroup, SWT.BORDER);
		dirSessionsText.setText("");
		dirSessionsText.setEnabled(this.isEnabled);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		dirSessionsText.setLayoutData(gridData);
		dirSessionsText.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent arg0) {
				if (serverConfig == null) {
					return;
				}
				serverConfig.setOnlineStoredSessionPath(dirSessionsText
						.getText());
			}
		});

		dirSessionsText
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener("The Sessions will be stored in the specified folder, relative to the the"
								+ " dynaTrace installation folder."));

		restoreDefaultsButton = new Button(directoryGroup, SWT.NONE);
		restoreDefaultsButton.setEnabled(this.isEnabled);
		restoreDefaultsButton.setText("Restore Defaults");
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.verticalAlignment = GridData.END;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		restoreDefaultsButton.setLayoutData(gridData);
		// The button ends the directory group: it spans both columns and aligns to the
		// bottom-right corner.
		restoreDefaultsButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {

				// Defaults are converted to relative form first, and the text read back from the
				// fields is stored, so config and display hold the same relative strings.
				dirLogText.setText(serverConfig.getRelativePath(serverConfig
						.getDefaultLogfilePath()));
				dirTempText.setText(serverConfig.getRelativePath(serverConfig
						.getDefaultTempPath()));
				dirPluginsText
						.setText(serverConfig.getRelativePath(serverConfig
								.getDefaultPluginPath()));
				dirSessionsText.setText(serverConfig
						.getRelativePath(serverConfig
								.getDefaultOnlineStoredSessionPath()));

				serverConfig.setLogfilePath(dirLogText.getText());
				serverConfig.setTempPath(dirTempText.getText());
				serverConfig.setPluginsPath(dirPluginsText.getText());
				serverConfig
						.setOnlineStoredSessionPath(dirSessionsText.getText());

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				// Keyboard default selection behaves the same as a click.
				widgetSelected(arg0);
			}
		});

		restoreDefaultsButton.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Restore default paths."));

		// Fields are filled from the config only when the component is enabled; otherwise they
		// stay empty.
		if (isEnabled) {
			dirLogText.setText(serverConfig.getRelativePath(serverConfig
					.getLogfilePath()));
			dirTempText.setText(serverConfig.getRelativePath(serverConfig
					.getTempPath()));
			dirPluginsText.setText(serverConfig.getRelativePath(serverConfig
					.getPluginsPath()));
			dirSessionsText
					.setText(serverConfig.getRelativePath(serverConfig
							.getOnlineSessionPath()));
		}

		// storage group
		Group storageGroup = new Group(serverDirectoryConfigContent,
				SWT.SHADOW_ETCHED_IN);
		storageGroup.setText("Session Storage");

		// One column: the limit grid is on top and the optional statistics composite below it.
		storageGroup.setLayout(new GridLayout(1, false));
		storageGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite storageConfiguration = new Composite(storageGroup, SWT.NONE);
		// Four columns: row one is label, field, "GB" and an empty filler label; row two is label,
		// field, "GB" and the "No limit" checkbox.
		layout = new GridLayout(4, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		storageConfiguration.setLayout(layout);
		storageConfiguration.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lowerDeletionTriggerLimitLabel = new Label(
				storageConfiguration, SWT.NULL);
		lowerDeletionTriggerLimitLabel.setText("Stop Limit:");
		lowerDeletionTriggerLimitLabel.setEnabled(isEnabled);
		lowerDeletionTriggerLimitText = new Text(storageConfiguration,
				SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		lowerDeletionTriggerLimitText.setEnabled(isEnabled);
		// Integer division drops the remainder, for example stored 10500 / 1024 shows "10". This
		// text is set before the modify listener is added, so filling it does not write back or
		// revalidate.
		if (isEnabled) {
			lowerDeletionTriggerLimitText
					.setText(Long.toString(serverConfig
							.getLowerDeletionTriggerLimit()
							/ this.unitConversion));
		}
		GridData data = new GridData();
		data.widthHint = 60;
		lowerDeletionTriggerLimitText.setLayoutData(data);

		lowerDeletionTriggerLimitText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {

				// For example, typing "5" stores 5 * 1024 = 5120. Empty or non-numeric text throws
				// and stores 1024 instead, which is 1 in displayed units.
				try {
					serverConfig.setLowerDeletionTriggerLimit(Long
							.parseLong(lowerDeletionTriggerLimitText.getText())
							* unitConversion);
				} catch (Exception ex) {
					serverConfig.setLowerDeletionTriggerLimit(1024);
				}

				// Runs after every change so the dialog can report the result of validate for the
				// new text.
				configDialog.validateAllComponents();
			}
		});

		lowerDeletionTriggerLimitText
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener(TextUtils
								.merge("Session Recording will stop, if the remaining available diskspace on the {0}"
										+ " reaches the {1}.",
										new Object[] { Version.getServerName(),
												"Stop Limit" })));

		Label unit = new Label(storageConfiguration, SWT.NULL);
		unit.setText("GB");
		// The unit label copies the field's enabled state.
		unit.setEnabled(lowerDeletionTriggerLimitText.isEnabled());

		// Empty filler for the fourth column, so the cleanup-limit label starts the next row.
		new Label(storageConfiguration, SWT.NULL);

		Label upperDeletionTriggerLimitLabel = new Label(
				storageConfiguration, SWT.NULL);
		upperDeletionTriggerLimitLabel.setText("Cleanup Limit:");
		upperDeletionTriggerLimitLabel.setEnabled(isEnabled);
		upperDeletionTriggerLimitText = new Text(storageConfiguration,
				SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		// Editable only when the component is enabled and the config has the cleanup limit
		// switched on.
		upperDeletionTriggerLimitText.setEnabled(isEnabled
				&& serverConfig.isUpperDeletionTriggerLimitEnabled());
		if (isEnabled) {
			upperDeletionTriggerLimitText
					.setText(Long.toString(serverConfig
							.getUpperDeletionTriggerLimit()
							/ this.unitConversion));
		}
		data = new GridData();
		data.widthHint = 60;
		upperDeletionTriggerLimitText.setLayoutData(data);

		upperDeletionTriggerLimitText
				.addModifyListener(new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {

						// Same conversion as the stop limit; unparsable text falls back to 50 *
						// 1024, shown as 50.
						try {
							serverConfig.setUpperDeletionTriggerLimit(Long
									.parseLong(upperDeletionTriggerLimitText
											.getText()) * unitConversion);
						} catch (Exception ex) {
							serverConfig
									.setUpperDeletionTriggerLimit(50 * 1024);
						}
						configDialog.validateAllComponents();

					}
				});

		upperDeletionTriggerLimitText
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener(TextUtils
								.merge("Old Sessions will be deleted, if the diskspace used by Sessions on the {0}"
										+ " reaches the {1}.",
										new Object[] { Version.getServerName(), "Cleanup Limit" })));

		Label upperUnit = new Label(storageConfiguration, SWT.NULL);
		upperUnit.setText("GB");
		upperUnit.setEnabled(upperDeletionTriggerLimitText.isEnabled());

		noUpperLimitCheckButton = new Button(storageConfiguration, SWT.CHECK);
		GridData checkGridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		checkGridData.horizontalIndent = 10;
		noUpperLimitCheckButton.setLayoutData(checkGridData);
		noUpperLimitCheckButton.setText("No limit");
		noUpperLimitCheckButton.setEnabled(isEnabled);
		if (isEnabled) {
			noUpperLimitCheckButton.setSelection(!serverConfig
					.isUpperDeletionTriggerLimitEnabled());
		}
		// Writes the inverted selection into the config and enables or disables the cleanup field
		// and its unit label to match. The field text is not cleared, so a typed value reappears
		// when the checkbox is cleared.
		noUpperLimitCheckButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				serverConfig
						.setUpperDeletionTriggerLimitEnabled(!noUpperLimitCheckButton
								.getSelection());
				upperDeletionTriggerLimitText
						.setEnabled(!noUpperLimitCheckButton.getSelection());
				upperUnit.setEnabled(upperDeletionTriggerLimitText.isEnabled());
			}
		});

		// Two-column grid of description and value: total count, total size, a blank row, then
		// locked count and locked size.
		if (sessionManagerStatistics != null) {
			Composite sessionStatisticsComposite = UiUtils.createComposite(
					storageGroup, SWT.NONE, 2, 8, 8, 4, 4, 1);

			Label totalSessionCountLabelDescr = new Label(
					sessionStatisticsComposite, SWT.NONE);
			totalSessionCountLabelDescr.setText("Total session count:");

			Label totalSessionCountLabel = new Label(
					sessionStatisticsComposite, SWT.NONE);
			totalSessionCountLabel.setText(String
					.valueOf(sessionManagerStatistics.getTotalSessionCount()));

			Label totalSessionSizeLabelDescr = new Label(
					sessionStatisticsComposite, SWT.NONE);
			totalSessionSizeLabelDescr.setText("Total session size:");
			Label totalSessionSizeLabel = new Label(sessionStatisticsComposite,
					SWT.NONE);
			// Sizes come in bytes and are shown in GB through convertByteToGB.
			totalSessionSizeLabel.setText(convertByteToGB(sessionManagerStatistics
					.getTotalSessionSize()));

			// empty cells to start a new row
			new Label(sessionStatisticsComposite, SWT.NONE);
			new Label(sessionStatisticsComposite, SWT.NONE);

			Label lockedSessionCountLabelDescr = new Label(
					sessionStatisticsComposite, SWT.NONE);
			lockedSessionCountLabelDescr.setText("Locked session count:");

			Label lockedSessionCountLabel = new Label(
					sessionStatisticsComposite, SWT.NONE);
			lockedSessionCountLabel
					.setText(String.valueOf(sessionManagerStatistics
							.getLockedSessionCount()));

			Label lockedSessionSizeLabelDescr = new Label(
					sessionStatisticsComposite, SWT.NONE);
			lockedSessionSizeLabelDescr.setText("Locked session size:");
			Label lockedSessionSizeLabel = new Label(
					sessionStatisticsComposite, SWT.NONE);
			lockedSessionSizeLabel.setText(convertByteToGB(sessionManagerStatistics
					.getLockedSessionSize()));

		}

		// cache group
		Group temporaryFilesGroup = new Group(serverDirectoryConfigContent,
				SWT.SHADOW_ETCHED_IN);
		temporaryFilesGroup.setText("Temporary Files");

		// Three columns hold the hidden progress control and the clear button, which spans two
		// columns at the bottom-right.
		layout = new GridLayout(3, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		temporaryFilesGroup.setLayout(layout);
		temporaryFilesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		this.progressControlClearCache = new EmbeddedProgressControl();
		this.progressControlClearCache.createContent(temporaryFilesGroup);
		// Stays hidden until startWorker shows it for a running clear.
		this.progressControlClearCache.setVisible(false);

		Button clearCacheButton = new Button(temporaryFilesGroup, SWT.PUSH);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.verticalAlignment = GridData.END;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		clearCacheButton.setLayoutData(gridData);
		clearCacheButton.setText(" Clear Caches ");
		// The connection state is read once while the content is built; the button's enabled state
		// is not updated afterwards.
		ServerCommunicationManager serverCommunicationManager = getInput()
				.getServerCommunicationManager();
		boolean connected = false;
		if (serverCommunicationManager != null) {
			connected = serverCommunicationManager.isConnected();
		}
		// The button needs permission and a live connection, whether or not the path fields are
		// editable.
		clearCacheButton.setEnabled(permissionGranted && connected);
		clearCacheButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				boolean confirmed = MessageDialog
						.openConfirm(
								Client.getShell(),
								"Clear Caches",
								TextUtils
										.merge("Clearing the cache might result in unexpected application behavior. It is advised to"
												+ " restart the {0} afterwards. Do you want to continue and delete the cache files?",
												new Object[] { Version.getServerName() }));
				// Nothing is sent to the server unless the user confirms.
				if (!confirmed) {
					return;
				}

				// Handles the string returned by clearCaches, where null means no files were left
				// over.
				DefaultCallListener<String> callListener = new DefaultCallListener<String>() {

					@Override
					public void handleReturnValue(String returnValue) {
						final String filesNotDeleted = returnValue;
						// The callback may arrive off the SWT UI thread, so dialog, status line
						// and progress widget updates are queued onto the display thread.
						Client.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								// A non-null result is appended directly after the colon in the
								// warning text; in every case the status line is updated and the
								// progress control hidden.
								if (filesNotDeleted != null) {
									MessageDialog
											.openWarning(
													Client.getShell(),
													"Clear Caches",
													"One or more files could not be deleted:"
															+ filesNotDeleted);
								}
								Client.setStatusLineMessage("Finished clearing caches");
								progressControlClearCache
										.setVisible(false);

							}

						});
					}
				};
				// Wraps the call listener so the job framework can deliver the worker's result to
				// it.
				JobFeedbackCallListenerWrapper<String> feedbackListener = new JobFeedbackCallListenerWrapper<String>(
						callListener);

				// Built with the manager captured above; its getResults runs when JobManager
				// executes the job.
				WorkerJob<String> worker = new WorkerJob<String>(
						"Clearing cache files", serverCommunicationManager,
						feedbackListener) {

					@Override
					protected String getResults() {
						String returnValue = null;

						// The cast holds because the manager passed in at construction is a
						// ServerCommunicationManager.
						ServerCommunicationManager serverCommunicationManager = (ServerCommunicationManager) this.communicationManager;
						// The progress control set through startWorker is passed as progressInfo
						// so the server call can report progress to it.
						returnValue = serverCommunicationManager
								.clearCaches(null,
										clearCachesExceptionHandler,
										this.progressInfo);

						return returnValue;
					}
				};

				// The cancel button is hidden, so a clear cannot be cancelled from this component.
				startWorker(worker, progressControlClearCache, false);
			}
		});

		clearCacheButton.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Delete temporary files."));

		return serverDirectoryConfigContent;
	}

	/**
	 * Divides by 1024 three times and prints exactly two decimals with at least one integer digit.
	 * For example, 1610612736 bytes gives 1.5, shown as "1.50GB", and 0 gives "0.00GB".
	 */
	private String convertByteToGB(long valueInBytes) {
		double valueInGB = (double) valueInBytes / 1024 / 1024 / 1024;
		return FORMAT_DECIMAL.format(valueInGB) + "GB";
	}

	/**
	 * Sets focus to the hint box of this component, when there is no hint, a
	 * default one is displayed
	 */
	@Override
	public void setFocus() {
		// Conditions are checked in order: missing permission is reported before a missing
		// connection, and the normal hint is shown only when both pass.
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change directory settings.");
		} else if (!isEnabled) {
			setHintBoxText(TextUtils.merge("Please connect to {0}.",
					new Object[] { Version.getServerName() }));
		} else {
			setHintBoxText("Specifies directories. Paths are relative to installation folder and "
					+ "can only be set to existing directories.");
		}
	}

	/**
	 * Validate the content of all relevant text fields
	 */
	@Override
	public String validate() {
		// The upper limit is checked first, so when both fields are invalid only the cleanup-limit
		// message is returned. It returns null when both pass or when the fields do not exist or
		// are disposed, as before createContent.
		String errorMessage = null;
		if (upperDeletionTriggerLimitText != null
				&& !upperDeletionTriggerLimitText.isDisposed()) {
			errorMessage = this.upperLimitValidator
					.isValid(this.upperDeletionTriggerLimitText.getText());
			if (errorMessage != null) {
				return errorMessage;
			}
		}

		if (lowerDeletionTriggerLimitText != null
				&& !lowerDeletionTriggerLimitText.isDisposed()) {
			errorMessage = this.lowerLimitValidator
					.isValid(this.lowerDeletionTriggerLimitText.getText());
			if (errorMessage != null) {
				return errorMessage;
			}
		}

		return errorMessage;
	}

	/**
	 * Gets the configuration class of this component.
	 * 
	 * @return always <code>null</code>
	 */
	protected Class<?> getConfigClass() {
		return null;
	}

	/**
	 * Starts given {@link SessionWorkerJob}, and shows the given
	 * {@link EmbeddedProgressControl}. The given worker job is scheduled
	 * through {@link JobManager}.
	 * 
	 * @param worker
	 *            the worker to run
	 * @param progressControl
	 *            the progress control showing the progress of the worker
	 * @param cancelVisible
	 *            whether the cancel button of the progress control is visible
	 */
	private <T> void startWorker(WorkerJob<T> worker,
			EmbeddedProgressControl progressControl, boolean cancelVisible) {
		// Resets the control before it is shown so progress from an earlier clear is not
		// displayed.
		progressControl.prepareNewProgress();
		// Must happen before scheduling, because getResults hands progressInfo to the server call.
		worker.setProgressInfo(progressControl);
		progressControl.setVisible(true);
		progressControl.getCancelButton().setVisible(cancelVisible);
		// Scheduling is the last step, after the progress control is fully set up.
		JobManager.instance().forceSchedule(worker, false);
	}

	/**
	 * Runs a single server call as a job and reports progress against a fixed total of 100 work
	 * units.
	 */
	private class WorkerJob<T> extends SessionWorkerJob<T> {

		public WorkerJob(String name,
				CommunicationManagerInterface communicationManager,
				JobFeedbackListener<T> feedbackListener) {
			super(name, communicationManager, feedbackListener);
		}

		@Override
		protected int getMaxWork() {
			return 100;
		}
	}
}
