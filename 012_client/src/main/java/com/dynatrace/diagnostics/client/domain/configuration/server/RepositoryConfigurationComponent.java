/*
 * Builds a server configuration page with four tabs for the server's repository: connection
 * settings with connect, test and schema actions; a system profile table with size calculation and
 * deletion; retention settings with a storage estimate; and an import from another repository.
 * setInput takes the server's RepositoryConfig and caches it, together with a memento copy, per
 * server name; cancelPressed uses that copy to restore the connection. Long server calls run as
 * RepositoryWorkerJob instances started through startRepositoryWorker with an
 * EmbeddedProgressControl, and their results are posted back to the display thread, which checks
 * the disposed flag first. The field repositoryStateInfo drives most enabling and labels, and a
 * change to it rebuilds the connection tab through redraw and recreates the storage tab. setInput
 * should run before createContent so the widgets start with the server's values.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.client.util.StringValidator;
import com.dynatrace.diagnostics.core.common.ApplicationInfo;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.util.ClientRepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.server.shared.util.StorageCalculator;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.SessionWorkerJob;
import java.util.Map;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.util.compatible.Version;
import java.util.ArrayList;
import org.eclipse.jface.dialogs.Dialog;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import java.util.Collection;
import java.util.Iterator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import com.dynatrace.diagnostics.client.dialog.DateAndTimeDialog;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.EditSystemProfilePreferencesAction;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import java.text.DateFormat;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.server.shared.util.DBMS;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Server configuration page for repository retention durations per resolution, plus an estimate of
 * the storage they would use.
 *
 * Server configuration page for the repository connection and schema. Every server call runs in a
 * RepositoryWorkerJob, and its result is applied back on the display thread.
 */
public class RepositoryConfigurationComponent extends AbstractServerConfigurationComponent {
	
	/**
	 * Recalculates the diskspace values whenever the widget it is registered on reports a
	 * selection.
	 *
	 * Recomputes the disk space values on every selection change.
	 */
	private class UpdateDiskspaceValuesSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Runs on the UI thread, so updateDiskspaceValues can read the widget texts directly;
			// it validates first and leaves every GB label unchanged while any field is invalid.
			updateDiskspaceValues();
		}

	}

	/**
	 * Listener, which recalculates the diskspace values whenever a text changes.
	 *
	 * Recomputes the disk space values on every text edit.
	 */
	private class UpdateDiskspaceValuesModifyListener implements ModifyListener {
		
		public void modifyText(ModifyEvent e) {
			// Fires on every keystroke, so intermediate text such as an empty field only produces
			// a validation message in the dialog, not a recalculation.
			updateDiskspaceValues();
		}

	}

	
	private static final Logger logger = Logger.getLogger(RepositoryConfigurationComponent.class.getName());
	
	// Progress Controls
	private EmbeddedProgressControl progressControlConnection;
	/**
	 * Progress control under the system profile table buttons; the list, size calculation, profile
	 * removal and measurement deletion jobs all report into it.
	 */
	private EmbeddedProgressControl progressControlStorage;
	/**
	 * Progress control under the import button bar, used by the import test job.
	 */
	private EmbeddedProgressControl progressControlImport;
	
	/**
	 * Passed to every ServerCommunicationManager call made inside a worker job. It logs on the
	 * calling thread and then posts the warning dialog and a fresh state query to the display
	 * thread, because it may be called from a non-UI thread.
	 */
	private final ExceptionHandlerInterface exceptionHandler = new ExceptionHandlerInterface() {			
		@Override
		public void handleException(final Throwable throwable) {			 				
			logger.log(Level.WARNING, "Repository Error", throwable);
			Client.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openWarning(Client.getShell(), "Repository Error", "The repository returned the following error: " + throwable.getMessage());
					// Re-queries the repository state after the error, so the status label and the
					// enabling follow the server's state rather than the state assumed before the
					// failed call.
					updateRepositoryStateInfo();
				}
			});
		}
	};
	
	/**
	 * Built by createContent. setFocus reads the selected item's text to pick a hint, and
	 * checkValidation uses the selection index to skip the import composite unless the Import tab
	 * is showing.
	 */
	private TabFolder tabFolder = null;
	private TabItem tabItemConnection = null;

	/** tab, container for {@link #storageComposite} */
	private TabItem tabItemStorage = null;
	/**
	 * Selecting this tab triggers updateMeasureCount through the folder's first selection
	 * listener.
	 */
	private TabItem tabItemDiskspace = null;
	private TabItem tabItemImport = null;
	
	/**
	 * Set by the create...Content methods. DBMSComposite attaches its focus help listeners through
	 * it, and setDBMSHintText writes into it, so it must be set before any DBMSComposite is built.
	 */
	private ContextHelpAreaComponent contextHelp = null;
	
	/**
	 * Last system profile list received from the server; setSystemProfileTableInput shows it again
	 * when no refresh is requested.
	 */
	private List<ApplicationInfo> applicationInfos = null;
	
	/**
	 * Becomes true once a list with calculated sizes has arrived; it keeps Calculate Size disabled
	 * until a profile removal or measurement deletion resets it.
	 */
	private boolean sizeWasCalculated = false;
	/**
	 * -1 until the first server count arrives. While it is negative, updateMeasureCount asks the
	 * server; afterwards the method only restores the labels from the cached values.
	 */
	private long selectedMeasureCount = -1;
	/**
	 * Count last reported by the server, shown in the current-count label.
	 */
	private long currrentMeasureCount = -1;

	/** button to connect disconnect the repository. */
	private Button connectDisconnectButton = null;
	/** button to test the repository connection. */
	private Button testConnectionButton = null;
	/** button to create the repository schema. */
	private Button createSchemaButton = null;
	
	/**
	 * The migration controls stay null until createMigrationGroup runs; DBMSComposite and
	 * validateMigrationTest check for null before touching them.
	 */
	private Button testMigrationConnectionsButton = null;
	private Button migrateButton = null;
	private Button changeEmbeddedPathButton = null;
	private Button cancelMigrationButton = null;
	
	/**
	 * Enabled by validateImportTest only when the import source and the main composite both hold
	 * complete settings.
	 */
	private Button testImportConnectionsButton = null;
	/**
	 * Enabled only after a successful import test, and disabled again once an import request is
	 * sent or any migration-mode DBMSComposite field is edited.
	 */
	private Button importButton = null;
	
	private Button removeSystemProfileButton = null;
	private Button deleteMeasurementsAndIncidentsButton = null;
	private Button calculateButton = null;
	
	/**
	 * When checked, the low-resolution duration is stored as -1, its text shows '-', and both
	 * validate and validateDiskspaceValues skip that field.
	 */
	private Button infiniteLowResDuration = null;
	/**
	 * composite with the Connect and Test Connection
	 */
	private Composite connectionComposite = null;

	/**
	 * Composite with dB Management widgets
	 */
	private Composite storageComposite = null;
	private Composite diskspaceComposite = null;
	private Composite migrationComposite = null;
	private Composite importComposite = null;

	/**
	 * Composite with the dbms selection and the connection fields
	 */
	private DBMSComposite mainDbmsComposite = null;
	/**
	 * Holds the previous connection composite while createRepositoryConfigurationGroup builds a
	 * new one, so its status and config can be carried over before its widgets are disposed.
	 */
	private DBMSComposite oldMainDbmsComposite = null;
	
	/**
	 * Migration tab - old repository settings
	 */
	private DBMSComposite migrationOldRepository = null;

	/**
	 * Migration tab - new repository settings
	 */
	private DBMSComposite migrationNewRepository = null;
	
	/**
	 * Import tab - repository settings
	 */
	private DBMSComposite importRepositoryComposite = null;

	/** repository configuration. */
	private RepositoryConfig mainRepositoryConfig = null;
	
	// server settings
	private Label highResolutionDurationSettingsLabel = null;
	/**
	 * The settings fields edit mainRepositoryConfig directly; each text holds a count of the unit
	 * chosen in the combo next to it, and the config stores the product in milliseconds.
	 */
	private Text highResolutionDurationSettingsText = null;
	private Combo highResolutionDurationSettingsCombo = null;
	
	private Label midResolutionDurationSettingsLabel = null;
	private Text midResolutionDurationSettingsText = null;
	private Combo midResolutionDurationSettingsCombo = null;
	
	private Label lowResolutionDurationSettingsLabel = null;
	private Text lowResolutionDurationSettingsText = null;
	private Combo lowResolutionDurationSettingsCombo = null;

	// disk space estimation
	private Label selectDbmsCalculationLabel = null;
	/**
	 * Items are DBMS.toString() values, and updateDiskspaceValues turns the text back into a
	 * constant with DBMS.valueOf.
	 */
	private Combo selectDbmsCalculationCombo = null;
	
	private Label measureCountLabel = null;
	/**
	 * Number of measures fed to the storage calculator; its initial value tells updateMeasureCount
	 * whether the user has edited it.
	 */
	private Text measureCountText = null;
	
	private Label measureCountCurrentLabel = null;
	
	private Label highResolutionDurationLabel = null;
	/**
	 * The estimation fields are separate from the settings fields and never write into
	 * mainRepositoryConfig; they only feed storageCalculator.
	 */
	private Text highResolutionDurationText = null;
	private Combo highResolutionDurationCombo = null;
	private Label highResolutionDurationWillConsumeLabel = null;
	private Label highResolutionDurationGBLabel = null;
	private Label highResolutionDurationUnitLabel = null;
	
	private Label midResolutionDurationLabel = null;
	private Text midResolutionDurationText = null;
	private Combo midResolutionDurationCombo = null;
	private Label midResolutionDurationWillConsumeLabel = null;
	private Label midResolutionDurationGBLabel = null;
	private Label midResolutionDurationUnitLabel = null;
	
	private Label lowResolutionDurationLabel = null;
	private Text lowResolutionDurationText = null;
	private Combo lowResolutionDurationCombo = null;
	private Label lowResolutionDurationWillConsumeLabel = null;
	private Label lowResolutionDurationGBLabel = null;
	private Label lowResolutionDurationUnitLabel = null;
	
	private Label sumResolutionDurationGBLabel = null;
	private Label sumResolutionDurationUnitLabel = null;
	
	private Label totalLabel = null;

	/**
	 * Input is a List of ApplicationInfo; the content provider casts it to Collection, and the
	 * selection listener casts it to List.
	 */
	private TableViewer systemProfileTable = null;
	
	/**
	 * Validators used by both checkValidation overloads and by the storage checks; their ranges
	 * are set in the constructor.
	 */
	private StringValidator dBNameValidator = null;
	private StringValidator userValidator = null;
	private StringValidator passwordValidator = null;
	private StringValidator hostValidator = null;
	private IntegerRangeValidator portValidator = null;
	private IntegerRangeValidator measureCountValidator = null;
	private IntegerRangeValidator highResolutionDurationValidator = null;
	private IntegerRangeValidator midResolutionDurationValidator = null;
	private IntegerRangeValidator lowResolutionDurationValidator = null;
	
	private ServerConfig serverConfig = null;
	/**
	 * Memento copy of the server's config made in setRepositoryConfigurationData. cancelPressed
	 * compares the edited config against it and reconnects with it.
	 */
	private RepositoryConfig repositoryConfigClone = new ClientRepositoryConfig();

	/** All repository status fetched from the repository. */
	private RepositoryStateInfo repositoryStateInfo = RepositoryStateInfo.UNABLE_TO_CONNECT;
	
	
	

	
	/**
	 * Always prints two decimals, for example 1.5 as 1.50 and 0 as 0.00; shared by the GB labels,
	 * the size column and the selected-size label.
	 */
	private static final DecimalFormat FORMAT_DECIMAL = new DecimalFormat(
			"########0.00");
	
	// Disk space estimation settings
	/** whether the server is connected. */
	private boolean serverIsConnected = false;
	
	/**
	 * Guards the one-time disabling of the connection settings in createContent; later calls of
	 * createContent mark the component live again instead.
	 */
	private boolean initDone = false;
	
	/** `true' when the whole UI is disposed. */
	
	private boolean isDisposed = true;
	/**
	 * Cleared around redraw calls made from the DBMS combo, so createRepositoryConfigurationGroup
	 * skips its server state query during those rebuilds.
	 */
	private boolean allowRefresh = true;
	
	/**
	 * Null until a license status is known; setFocus and handleHelpRequested treat null as not
	 * restricted.
	 */
	private Boolean isFeatureEnabled = null;
	
	private static final double bMbConversionFactor = 1048576.0d;
	private static final double bGbConversionFactor = 1073741824.0d;
	
	/**
	 * Per-unit millisecond factors; convertDurationToMs and convertDurationToHumanReadable use the
	 * same literal values: a day is 86400000 ms, a week 7 days, a month 30 days (2592000000) and a
	 * year 365 days (31536000000).
	 */
	private static final long msDayConversionFactor = 86400000;
	private static final long msWeekConversionFactor = 604800000;
	private static final long msMonthConversionFactor = 2592000000L;
	private static final long msYearConversionFactor = 31536000000L;
	/**
	 * Stays 0 in the shown code. updateMeasureCount overwrites the measure count text with the
	 * server count only while the text still equals this value, so a count the user typed is kept.
	 */
	private long lastCurrentMeasureCount = 0;
	
	/**
	 * One calculator reused for every estimate; updateDiskspaceValues sets a fresh config and
	 * measure count on it before reading the three consumption values.
	 */
	private StorageCalculator storageCalculator = null;
	
	private UpdateDiskspaceValuesSelectionListener updateDiskspaceValuesSelectionListener = null;
	private UpdateDiskspaceValuesModifyListener updateDiskspaceValuesModifyListener = null;
	
	/**
	 * This instance, kept so anonymous callbacks can call isDisposed() on the component.
	 */
	private RepositoryConfigurationComponent thisRepositoryConfigurationComponent = null;
	/**
	 * Last answer to the reconnection-mode query, written by that query's callback.
	 */
	private boolean isReconnecting;
	

	/**
	 * Keyed by server name. An entry means this server's tab was opened while connected, so later
	 * setInput calls reuse the stored objects instead of the fresh data.
	 */
	private HashMap<String, RepositoryConfig> allServersRepositoryConfigs = new HashMap<String, RepositoryConfig>(1); // repository config which is fetched from server
	private HashMap<String, RepositoryConfig> allServersRepositoryConfigClones = new HashMap<String, RepositoryConfig>(1); // current repository config, which is edited by user

	/** container group around the `mainDbmsComposite' for repository connect, disconnect and test. */
	private Group repositoryGroup = null;
	private Group repositoryStorageManagementGroup = null;
	
	/**
	 * @param parentDialog
	 * @param isEditable
	 * @param permissionGranted
	 * @param licenseResult
	 */
	public RepositoryConfigurationComponent(ConfigurationDialog parentDialog,
			boolean isEditable, boolean permissionGranted, LicenseResult licenseResult) {
		// The ranges here hold for all checks in the class: ports 0 to 65535, measure counts 0 to
		// 100000, and each duration 0 to 10000 units.
		super(parentDialog, isEditable, permissionGranted, licenseResult);
		dBNameValidator = new StringValidator("Database Name", null);
		userValidator = new StringValidator("User", null);
		passwordValidator = new StringValidator("Password", null);
		hostValidator = new StringValidator("Host", null);
		portValidator = new IntegerRangeValidator("Port", 0, 65535);
		measureCountValidator = new IntegerRangeValidator("Measure Count", 0, 100000);
		highResolutionDurationValidator = new IntegerRangeValidator("High Resolution Duration", 0, 10000);
		midResolutionDurationValidator = new IntegerRangeValidator("Medium Resolution Duration", 0, 10000);
		lowResolutionDurationValidator = new IntegerRangeValidator("Low Resolution Duration", 0, 10000);
		lastCurrentMeasureCount = 0;
		updateDiskspaceValuesSelectionListener = new UpdateDiskspaceValuesSelectionListener();
		updateDiskspaceValuesModifyListener = new UpdateDiskspaceValuesModifyListener();
		// Placeholder with an empty config and zero measures; updateDiskspaceValues replaces both
		// before each read.
		storageCalculator = new StorageCalculator(new ClientRepositoryConfig(), 0);
		thisRepositoryConfigurationComponent = this;
		// Marks the component live; dispose sets the flag back, and createContent clears it again
		// when the content is rebuilt.
		isDisposed = false;
	}

	
	@Override
	public void dispose() {
		// Set before super.dispose, so callbacks from worker jobs that arrive during or after
		// disposal see the flag and skip widget access.
		isDisposed = true;
		
		super.dispose();
	}
	
	private boolean isDisposed() {
		return isDisposed ;
	}
	
	@Override
	protected Permission[] getRequiredPermissions() {
		return new Permission[] { Permission.WriteRepositoryConfig };
	}

	/**
	 * @param parentDialog
	 * @param isEditable
	 * @param permissionGranted
	 */
	public RepositoryConfigurationComponent(ConfigurationDialog parentDialog,
			boolean isEditable, boolean permissionGranted) {
		// No license result is passed here; setInput later fills licenseStatus from the
		// communication manager.
		this(parentDialog, isEditable, permissionGranted, null);
	}

	@Override
	public void setInput(ServerPreferencesSet input) {
		super.setInput(input);
		
		if (input != null) {
			// The connection state is read once here and cached. Later enabling decisions use this
			// flag, while validate asks the manager again.
			serverIsConnected = input.getServerCommunicationManager()
					.isConnected();

			CommunicationManagerInterface communicationManager = input.getServerCommunicationManager();
			
			if (communicationManager != null) {
				// licenseStatus is the base class field. The feature counts as enabled when either
				// embedded or external repositories are licensed.
				licenseStatus = communicationManager.getLicenseStatus();
				
				if (licenseStatus != null) {
					isFeatureEnabled = licenseStatus.isEmbeddedRepositorySupported() || licenseStatus.isExternalRepositorySupported();
				}
			}
			
			// Must run after serverIsConnected and licenseStatus are set, because it uses both to
			// choose the config and the enabled state.
			setRepositoryConfigurationData(input.getServerConfiguration(), input.getRepositoryConfig());
			
		}
	}
	
	private ServerCommunicationManager getServerCommunicationManager() {
		// Returns null before any input has been set.
		if (input != null) {
			return getInput().getServerCommunicationManager();
		} else {
			return null;
		}
	}

	/**
	 * Used with MementoBuilder.saveState to copy a RepositoryConfig into a separate
	 * ClientRepositoryConfig instance.
	 */
	private static RepositoryConfig restoreRepositoryConfig(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		RepositoryConfig newBean = new ClientRepositoryConfig();

		if (statefulObjectCache == null) {
			StatefulObjectBuilder.restoreState(memento, newBean);
		} else {
			// A cache may return an instance other than newBean, so the returned object is the one
			// kept.
			newBean = statefulObjectCache.restoreObjectState(memento, newBean);
		}

		return newBean;
	}
	
	/**
	 * Chooses the config this page edits and refreshes the connection composite. For example, the
	 * first call for server A while connected stores the server's config and its memento copy
	 * under A; a later call for A reuses both stored objects even if fresh data came in; while
	 * disconnected, mainRepositoryConfig becomes null.
	 */
	public void setRepositoryConfigurationData(ServerConfig serverConfig, RepositoryConfig repositoryConfig) {
		// A missing ServerConfig maps to the empty-name key, so all such calls share one cache
		// entry.
		String serverName = "";
		
		if (serverConfig != null) {
			serverName = serverConfig.getServerName();
		}
		
		RepositoryConfig currentRepositoryConfig = allServersRepositoryConfigs.get(serverName);
		RepositoryConfig currentRepositoryConfigClone = allServersRepositoryConfigClones.get(serverName);
		
		// Both cache entries must exist to be reused; if either is missing and a config arrived
		// from a connected server, the server data replaces both.
		if (repositoryConfig != null && (currentRepositoryConfig == null || currentRepositoryConfigClone == null) && serverIsConnected) {
			// if this server tab was not opened yet and we have fresh data from server, use data fresh from server
			mainRepositoryConfig = repositoryConfig;
			repositoryConfigClone = restoreRepositoryConfig(MementoBuilder.saveState(repositoryConfig), null);
			
			allServersRepositoryConfigs.put(serverName, mainRepositoryConfig);
			allServersRepositoryConfigClones.put(serverName, repositoryConfigClone);
		} else {
			// if we already opened this server tab, use data, which were already changed by user
			if (serverIsConnected) {
				// When the server sent no config and nothing is cached yet, both lookups are null,
				// so the edited config becomes null here as well.
				mainRepositoryConfig = currentRepositoryConfig;
				repositoryConfigClone = currentRepositoryConfigClone;
			} else {
				// if server is not connected
				mainRepositoryConfig = null;
			}
		}
		
		this.serverConfig = serverConfig;
			
		// Editing needs the base page to be enabled, the permission, a connected server and a
		// config from that server; the license check below can restrict it further.
		boolean localIsEnabled = super.isEnabled && permissionGranted && serverIsConnected && (repositoryConfig != null);
		
		if (licenseStatus != null) {
			isFeatureEnabled = licenseStatus.isEmbeddedRepositorySupported() || licenseStatus.isExternalRepositorySupported();
			setEnabled(localIsEnabled && isFeatureEnabled);
		} else {
			setEnabled(localIsEnabled);
		}

		// The composite exists only after createContent; before that, only the fields above
		// change.
		if (mainDbmsComposite != null && !mainDbmsComposite.composite.isDisposed()) {
			if (serverIsConnected) {
				mainDbmsComposite.setStatus(repositoryStateInfo);
				if (repositoryConfig != null) {
					mainDbmsComposite.setRepositoryConfig(repositoryConfig);
				} else {
					mainDbmsComposite.setRepositoryConfig(new ClientRepositoryConfig());	
				}
			} else {
				mainDbmsComposite.setRepositoryConfig(new ClientRepositoryConfig());
				mainDbmsComposite.setStatus(RepositoryStateInfo.UNABLE_TO_CONNECT);
			}
			
			// the embedded database uses no connection settings, so they are cleared
			if (serverIsConnected && isEmbeddedDB(mainDbmsComposite.getDbms())) {
				mainDbmsComposite.setDBName("");
				mainDbmsComposite.setUser("");
				mainDbmsComposite.setPassword("");
				mainDbmsComposite.setHost("");
				mainDbmsComposite.setPort("");
			}
		}
	}
	
	private boolean isEmbeddedDB(DBMS dbms) {
		return dbms == DBMS.embedded;
	}

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Builds the outer group and the tab folder. The connection tab is created first because
		// disableRepositoryConnectionSettings and the import checks read mainDbmsComposite and its
		// buttons.
		Composite repositoryComposite = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
	
		// Main Group
		
		Group repositoryGroup = new Group(repositoryComposite, SWT.SHADOW_ETCHED_IN); 
		repositoryGroup.setText("dynaTrace Repository");
		GridLayout glayout = new GridLayout(2, false);
		glayout.marginHeight = 4;
		glayout.marginWidth = 4;
		glayout.verticalSpacing = 4;
		glayout.horizontalSpacing = 4;
		
		repositoryGroup.setLayout(glayout);
		repositoryGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
	
		tabFolder = new TabFolder(repositoryGroup, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

		
		tabItemConnection = new TabItem(tabFolder, SWT.NONE);
		tabItemConnection.setText("Connection Details");
		connectionComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		// Creates mainDbmsComposite and the connect buttons, which later tabs and
		// validateImportTest rely on.
		createConnectionCompositeContent(connectionComposite, contextHelp);
		tabItemConnection.setControl(connectionComposite);
		
		
		tabItemStorage = new TabItem(tabFolder, SWT.NONE);
		tabItemStorage.setText("System Profiles Management");
		storageComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		// Builds the system profile table; if the repository is already connected, the state query
		// issued during the connection tab build fills it later.
		createStorageCompositeContent(storageComposite, contextHelp);
		tabItemStorage.setControl(storageComposite);

		tabItemDiskspace = new TabItem(tabFolder, SWT.NONE);
		tabItemDiskspace.setText("Storage Management");
		diskspaceComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		// Reads mainRepositoryConfig for the initial duration settings, so the server values show
		// only if setInput ran before this.
		createDiskspaceCompositeContent(diskspaceComposite, contextHelp);
		tabItemDiskspace.setControl(diskspaceComposite);
		
		tabItemImport = new TabItem(tabFolder, SWT.NONE);
		tabItemImport.setText("Import");
		importComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		createImportCompositeContent(importComposite, contextHelp);	
		tabItemImport.setControl(importComposite);
		
		// the connection settings start disabled only on the first creation
		if (!initDone) {
			disableRepositoryConnectionSettings();
			initDone = true;
		} else {			
			// On a rebuild after dispose, the callbacks act on widgets again.
			isDisposed = false;	
		}
		
		// Switching to the disk-space tab refreshes the measurement count.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (e.item == tabItemDiskspace) {
					updateMeasureCount();
				}
			}
			
		});
		
		// A second listener refreshes the hint text and, on the profiles tab, the table input.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				setFocus();
			}
		});
		
		return repositoryComposite;
	}
	
	/**
	 * Greys out every connection widget. It is called once on the first creation; later states
	 * come from validateMainRepositoryUI and the enabling in createRepositoryConfigurationGroup.
	 */
	private void disableRepositoryConnectionSettings() {		
		mainDbmsComposite.statusLabel1.setEnabled(false);
		mainDbmsComposite.statusLabel2.setEnabled(false);
		mainDbmsComposite.dbmsLabel.setEnabled(false);
		mainDbmsComposite.urlLabel.setEnabled(false);
		mainDbmsComposite.dbmsCombo.setEnabled(false);
		mainDbmsComposite.dBNameLabel.setEnabled(false);
		mainDbmsComposite.dBNameText.setEnabled(false);
		mainDbmsComposite.userLabel.setEnabled(false);
		mainDbmsComposite.userText.setEnabled(false);
		mainDbmsComposite.passwordLabel.setEnabled(false);
		mainDbmsComposite.passwordText.setEnabled(false);
		mainDbmsComposite.hostLabel.setEnabled(false);
		mainDbmsComposite.hostText.setEnabled(false);
		mainDbmsComposite.portLabel.setEnabled(false);
		mainDbmsComposite.portText.setEnabled(false);
		mainDbmsComposite.urlText.setEnabled(false);
		connectDisconnectButton.setEnabled(false);
		createSchemaButton.setEnabled(false);
		testConnectionButton.setEnabled(false);
	}
	
	/**
	 * Builds the migration group and applies the initial enabling to both of its composites,
	 * target first, then source.
	 */
	private void createMigrationCompositeContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.contextHelp = contextHelp;
		
		Composite repositoryConnectionContent = UiUtils.createComposite(
				parent, SWT.NONE, 1, 0, 0,
				4, 0, GridData.FILL_HORIZONTAL
						| GridData.FILL_VERTICAL);

		createMigrationGroup(repositoryConnectionContent, contextHelp);
			
		// Both calls end in validateMigrationTest. With the DB2 defaults (port 50000, empty host,
		// user and password) the string tests fail, so the test button starts disabled.
		validateMigrationUI(migrationNewRepository);
		validateMigrationUI(migrationOldRepository);
	}

	
	/**
	 * Builds the import group inside its own content composite and applies the initial enabling.
	 */
	private void createImportCompositeContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.contextHelp = contextHelp;

		Composite repositoryConnectionContent = UiUtils.createComposite(
				parent, SWT.NONE, 1, 0, 0,
				4, 0, GridData.FILL_HORIZONTAL
						| GridData.FILL_VERTICAL);
				
		createImportGroup(repositoryConnectionContent, contextHelp);	
		
		// Applies field enabling for the DB2 import defaults. checkValidation returns early unless
		// the Import tab is selected, and validateImportTest then sets the test button.
		validateImportUI(importRepositoryComposite);	
	}
	
	/**
	 * Creates the storage settings and the storage usage estimation widgets.
	 * 
	 * @param parent the composite the groups are added to
	 * @param contextHelp the context help area
	 */
	private void createDiskspaceCompositeContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Placeholder for the GB labels; the leading spaces widen each label so later, longer
		// numbers fit without a relayout.
		String zero = "                    " + FORMAT_DECIMAL.format(0L);
		 
		GridData normalGridData = new GridData();
		normalGridData.widthHint = 50;
		
		GridData twoHorizonalSpanGridData = new GridData();
		twoHorizonalSpanGridData.horizontalSpan = 2;

		GridData threeHorizonalSpanGridData = new GridData();
		threeHorizonalSpanGridData.horizontalSpan = 3;
		
		GridData fourHorizonalSpanGridData = new GridData();
		fourHorizonalSpanGridData.horizontalSpan = 4;
		
		// Right-aligned and spanning five of the six columns, so the bold total lines up under the
		// per-resolution GB labels.
		GridData fiveHorizonalSpanRightGridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		fiveHorizonalSpanRightGridData.horizontalSpan = 5;

		Group settingsGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		settingsGroup.setText("Storage Settings");

		// Four columns: label, value text, unit combo, and then either a filler label or the
		// never-purge check box.
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.marginHeight = 8;
		gridLayout.marginWidth = 8;
		gridLayout.verticalSpacing = 8;
		gridLayout.horizontalSpacing = 8;
		settingsGroup.setLayout(gridLayout);
		settingsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		highResolutionDurationSettingsLabel = new Label(settingsGroup, SWT.NONE);
		highResolutionDurationSettingsLabel.setText("High Resolution Duration:");

		highResolutionDurationSettingsText = new Text(settingsGroup, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		highResolutionDurationSettingsCombo = new Combo(settingsGroup, SWT.READ_ONLY);
		// Items are added before any selection, so indices 0 to 3 map to Days, Weeks, Months and
		// Years.
		initDurationCombo(highResolutionDurationSettingsCombo);
		// The unit is chosen from the stored value first, because convertDurationToHumanReadable
		// divides by whatever unit the combo shows. Example: 1209600000 ms is not a whole number
		// of years or 30-day months but is 2 weeks, so Weeks is selected and the text shows 2.
		if (mainRepositoryConfig != null) {
			highResolutionDurationSettingsCombo
					.select(getSelectionForValue(mainRepositoryConfig.getHighTimeDuration()));
			highResolutionDurationSettingsText
					.setText(Long.toString(convertDurationToHumanReadable(mainRepositoryConfig.getHighTimeDuration(),
							highResolutionDurationSettingsCombo)));
		} else {
			highResolutionDurationSettingsText.setText("0");
			highResolutionDurationSettingsCombo.select(0);
		}
		highResolutionDurationSettingsText.setLayoutData(normalGridData);
		// Each keystroke revalidates the page and then, if the text parses, stores the duration in
		// milliseconds. Validation runs before the store, so it checks the text, not the config.
		highResolutionDurationSettingsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				configDialog.validateAllComponents();
				try {
					mainRepositoryConfig.setHighTimeDuration(convertDurationToMs(
							Long.parseLong(highResolutionDurationSettingsText.getText()), highResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});
		// Changing the unit keeps the number and rescales it: 2 with Weeks is stored as 1209600000
		// ms, and switching to Months stores 5184000000 ms.
		highResolutionDurationSettingsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					mainRepositoryConfig.setHighTimeDuration(convertDurationToMs(
							Long.parseLong(highResolutionDurationSettingsText.getText()), highResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});

		// Empty filler keeps the fourth column free in this row.
		new Label(settingsGroup, SWT.NONE);
		
		midResolutionDurationSettingsLabel = new Label(settingsGroup, SWT.NONE);
		midResolutionDurationSettingsLabel.setText("Medium Resolution Duration:");

		midResolutionDurationSettingsText = new Text(settingsGroup, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		midResolutionDurationSettingsCombo = new Combo(settingsGroup, SWT.READ_ONLY);
		initDurationCombo(midResolutionDurationSettingsCombo);
		if (mainRepositoryConfig != null) {
			midResolutionDurationSettingsCombo.select(getSelectionForValue(mainRepositoryConfig.getMidTimeDuration()));
			midResolutionDurationSettingsText.setText(Long.toString(convertDurationToHumanReadable(
					mainRepositoryConfig.getMidTimeDuration(), midResolutionDurationSettingsCombo)));
		} else {
			midResolutionDurationSettingsText.setText("0");
			midResolutionDurationSettingsCombo.select(0);
		}
		midResolutionDurationSettingsText.setLayoutData(normalGridData);
		midResolutionDurationSettingsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				configDialog.validateAllComponents();
				try {
					mainRepositoryConfig.setMidTimeDuration(convertDurationToMs(
							Long.parseLong(midResolutionDurationSettingsText.getText()), midResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});
		midResolutionDurationSettingsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					mainRepositoryConfig.setMidTimeDuration(convertDurationToMs(
							Long.parseLong(midResolutionDurationSettingsText.getText()), midResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});

		new Label(settingsGroup, SWT.NONE);
		
		lowResolutionDurationSettingsLabel = new Label(settingsGroup, SWT.NONE);
		lowResolutionDurationSettingsLabel.setText("Low Resolution Duration:");

		lowResolutionDurationSettingsText = new Text(settingsGroup, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		lowResolutionDurationSettingsCombo = new Combo(settingsGroup, SWT.READ_ONLY);
		initDurationCombo(lowResolutionDurationSettingsCombo);
		if (mainRepositoryConfig != null) {
			lowResolutionDurationSettingsCombo.select(getSelectionForValue(mainRepositoryConfig.getLowTimeDuration()));
			// A negative stored duration means never purge, and the text shows '-'. For -1 every
			// remainder in getSelectionForValue is -1, so the combo shows Days.
			if (mainRepositoryConfig.getLowTimeDuration() < 0) {
				lowResolutionDurationSettingsText.setText("-");
			} else {
				lowResolutionDurationSettingsText
				.setText(Long.toString(convertDurationToHumanReadable(mainRepositoryConfig.getLowTimeDuration(),
						lowResolutionDurationSettingsCombo)));
			}
		} else {
			lowResolutionDurationSettingsText.setText("0");
			lowResolutionDurationSettingsCombo.select(0);
		}
		lowResolutionDurationSettingsText.setLayoutData(normalGridData);
		// Same pattern as the high duration. While the text is '-', parsing fails and the stored
		// -1 stays.
		lowResolutionDurationSettingsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				configDialog.validateAllComponents();
				try {
					mainRepositoryConfig.setLowTimeDuration(convertDurationToMs(
							Long.parseLong(lowResolutionDurationSettingsText.getText()), lowResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});
		lowResolutionDurationSettingsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					mainRepositoryConfig.setLowTimeDuration(convertDurationToMs(
							Long.parseLong(lowResolutionDurationSettingsText.getText()), lowResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});
		// Fills the fourth column of the low-resolution row.
		infiniteLowResDuration = new Button(settingsGroup, SWT.CHECK);

		infiniteLowResDuration.setText("Data in low resolution will never be purged from the repository");
		infiniteLowResDuration.setToolTipText("If box is unchecked data older than specified in low duration will be purged from repository");

		if (mainRepositoryConfig != null) {
			// Checked exactly when the stored low duration is negative.
			infiniteLowResDuration.setSelection(mainRepositoryConfig.getLowTimeDuration() < 0);
		}
		infiniteLowResDuration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking stores -1 at once and shows '-'. Unchecking selects Years and sets the
				// text to 1; that setText fires the modify listener above, which stores
				// 31536000000 ms.
				if (infiniteLowResDuration.getSelection()) {
					mainRepositoryConfig.setLowTimeDuration(-1);
					lowResolutionDurationSettingsText.setText("-");
				} else {
					lowResolutionDurationSettingsCombo.select(3);
					lowResolutionDurationSettingsText.setText(Long.toString(1));
				}				
				configDialog.validateAllComponents();
				// Re-applies the enabling so the low settings fields follow the check box.
				updateDiskspaceLabels();
			}
		});

		// ====================== disk space estimation frame =====================
		Group estCompFrame = new Group(parent, SWT.SHADOW_ETCHED_IN);
		estCompFrame.setText("Storage Memory Usage Estimation");

		// Six columns: label, value, unit, 'will consume', GB amount and GB unit.
		GridLayout diskSpaceCompLayout = new GridLayout(6, false);
		diskSpaceCompLayout.marginHeight = 8;
		diskSpaceCompLayout.marginWidth = 8;
		diskSpaceCompLayout.verticalSpacing = 8;
		diskSpaceCompLayout.horizontalSpacing = 8;
		estCompFrame.setLayout(diskSpaceCompLayout);
		estCompFrame.setLayoutData(new GridData(GridData.FILL_BOTH));

		selectDbmsCalculationLabel = new Label(estCompFrame, SWT.NONE);
		selectDbmsCalculationLabel.setText("DBMS for usage calculation:");
		selectDbmsCalculationLabel.setLayoutData(twoHorizonalSpanGridData);

		selectDbmsCalculationCombo = new Combo(estCompFrame, SWT.READ_ONLY);
		for (DBMS curDbms : DBMS.values()) {
			selectDbmsCalculationCombo.add(curDbms.toString());
		}
		// Defaults the estimate to the repository's own DBMS when it is known; otherwise the first
		// DBMS constant is used.
		if (serverIsConnected && mainRepositoryConfig != null) {
			selectDbmsCalculationCombo.setText(mainRepositoryConfig.getDBMS().toString());
		} else {
			selectDbmsCalculationCombo.select(0);
		}
		selectDbmsCalculationCombo.addSelectionListener(updateDiskspaceValuesSelectionListener);

		// Filler spanning the remaining three columns of the DBMS row (label 2 + combo 1 + filler
		// 3 = 6).
		new Label(estCompFrame, SWT.NONE).setLayoutData(threeHorizonalSpanGridData);

		measureCountLabel = new Label(estCompFrame, SWT.NONE);
		measureCountLabel.setText("Measure Count:");

		measureCountText = new Text(estCompFrame, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		// Starts at lastCurrentMeasureCount, which is how updateMeasureCount later recognises an
		// untouched field.
		measureCountText.setText(Long.toString(lastCurrentMeasureCount));
		measureCountText.setLayoutData(normalGridData);
		measureCountText.addModifyListener(updateDiskspaceValuesModifyListener);

		measureCountCurrentLabel = new Label(estCompFrame, SWT.NONE);
		measureCountCurrentLabel
				.setText(TextUtils.merge("(Current Measure Count: {0,number,##})",
						new Object[] { Long.valueOf(lastCurrentMeasureCount) }) + "          ");
		measureCountCurrentLabel.setLayoutData(fourHorizonalSpanGridData);

		highResolutionDurationLabel = new Label(estCompFrame, SWT.NONE);
		highResolutionDurationLabel.setText("High Resolution Duration:");

		highResolutionDurationText = new Text(estCompFrame, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		// Estimate defaults: 2 weeks high, 2 months medium and 1 year low; the combo indices below
		// pick the units. The texts are set before the listeners are attached, so no calculation
		// runs yet.
		highResolutionDurationText.setText("2");
		highResolutionDurationText.setLayoutData(normalGridData);
		highResolutionDurationText.addModifyListener(updateDiskspaceValuesModifyListener);

		highResolutionDurationCombo = new Combo(estCompFrame, SWT.READ_ONLY);
		initDurationCombo(highResolutionDurationCombo);
		highResolutionDurationCombo.select(1);
		highResolutionDurationCombo.addSelectionListener(updateDiskspaceValuesSelectionListener);

		highResolutionDurationWillConsumeLabel = new Label(estCompFrame, SWT.NONE);
		highResolutionDurationWillConsumeLabel.setText("will consume");

		highResolutionDurationGBLabel = new Label(estCompFrame, SWT.RIGHT);
		highResolutionDurationGBLabel.setText(zero);

		highResolutionDurationUnitLabel = new Label(estCompFrame, SWT.NONE);
		highResolutionDurationUnitLabel.setText("GB");

		midResolutionDurationLabel = new Label(estCompFrame, SWT.NONE);
		midResolutionDurationLabel.setText("Medium Resolution Duration:");

		midResolutionDurationText = new Text(estCompFrame, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		midResolutionDurationText.setText("2");
		midResolutionDurationText.setLayoutData(normalGridData);
		midResolutionDurationText.addModifyListener(updateDiskspaceValuesModifyListener);

		midResolutionDurationCombo = new Combo(estCompFrame, SWT.READ_ONLY);
		initDurationCombo(midResolutionDurationCombo);
		midResolutionDurationCombo.select(2);
		midResolutionDurationCombo.addSelectionListener(updateDiskspaceValuesSelectionListener);

		midResolutionDurationWillConsumeLabel = new Label(estCompFrame, SWT.NONE);
		midResolutionDurationWillConsumeLabel.setText("will consume");

		midResolutionDurationGBLabel = new Label(estCompFrame, SWT.RIGHT);
		midResolutionDurationGBLabel.setText(zero);

		midResolutionDurationUnitLabel = new Label(estCompFrame, SWT.NONE);
		midResolutionDurationUnitLabel.setText("GB");

		lowResolutionDurationLabel = new Label(estCompFrame, SWT.NONE);
		lowResolutionDurationLabel.setText("Low Resolution Duration:");

		lowResolutionDurationText = new Text(estCompFrame, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		lowResolutionDurationText.setText("1");
		lowResolutionDurationText.setLayoutData(normalGridData);
		lowResolutionDurationText.addModifyListener(updateDiskspaceValuesModifyListener);

		lowResolutionDurationCombo = new Combo(estCompFrame, SWT.READ_ONLY);
		initDurationCombo(lowResolutionDurationCombo);
		lowResolutionDurationCombo.select(3);
		lowResolutionDurationCombo.addSelectionListener(updateDiskspaceValuesSelectionListener);

		lowResolutionDurationWillConsumeLabel = new Label(estCompFrame, SWT.NONE);
		lowResolutionDurationWillConsumeLabel.setText("will consume");

		lowResolutionDurationGBLabel = new Label(estCompFrame, SWT.RIGHT);
		lowResolutionDurationGBLabel.setText(zero);

		lowResolutionDurationUnitLabel = new Label(estCompFrame, SWT.NONE);
		lowResolutionDurationUnitLabel.setText("GB");

		sumResolutionDurationGBLabel = new Label(estCompFrame, SWT.RIGHT);
		// Extra padding gives the bold total room for wider numbers.
		sumResolutionDurationGBLabel.setText("                                                  " + zero);
		sumResolutionDurationGBLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		sumResolutionDurationGBLabel.setLayoutData(fiveHorizonalSpanRightGridData);

		sumResolutionDurationUnitLabel = new Label(estCompFrame, SWT.NONE);
		sumResolutionDurationUnitLabel.setText("GB");
		sumResolutionDurationUnitLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		
		// Applies the initial enabling; the estimate values stay at zero until a field or combo
		// changes.
		updateDiskspaceLabels();
	}
	
	/**
	 * The order matters: getSelectionForValue and the check-box handler use indices 0 to 3 for
	 * Days, Weeks, Months and Years.
	 */
	private void initDurationCombo(final Combo combo) {
		combo.add("Days");
		combo.add("Weeks");
		combo.add("Months");
		combo.add("Years");
	}
	
	/**
	 * Enables the estimation and settings widgets only when the page is enabled and the server is
	 * connected; the low settings fields also need the never-purge box unchecked. All of these
	 * widgets must already exist, so this runs only after createDiskspaceCompositeContent.
	 */
	private void updateDiskspaceLabels() {
		selectDbmsCalculationLabel.setEnabled(isEnabled && serverIsConnected);
		selectDbmsCalculationCombo.setEnabled(isEnabled && serverIsConnected);

		measureCountLabel.setEnabled(isEnabled && serverIsConnected);
		measureCountText.setEnabled(isEnabled && serverIsConnected);
		measureCountCurrentLabel.setEnabled(isEnabled && serverIsConnected);

		highResolutionDurationLabel.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationText.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationCombo.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationWillConsumeLabel.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationGBLabel.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationUnitLabel.setEnabled(isEnabled && serverIsConnected);

		midResolutionDurationLabel.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationText.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationCombo.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationWillConsumeLabel.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationGBLabel.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationUnitLabel.setEnabled(isEnabled && serverIsConnected);

		lowResolutionDurationLabel.setEnabled(isEnabled && serverIsConnected);
		lowResolutionDurationText.setEnabled(isEnabled && serverIsConnected);
		lowResolutionDurationCombo.setEnabled(isEnabled && serverIsConnected);
		lowResolutionDurationWillConsumeLabel.setEnabled(isEnabled && serverIsConnected);
		lowResolutionDurationGBLabel.setEnabled(isEnabled && serverIsConnected);
		lowResolutionDurationUnitLabel.setEnabled(isEnabled && serverIsConnected);

		sumResolutionDurationGBLabel.setEnabled(isEnabled && serverIsConnected);
		sumResolutionDurationUnitLabel.setEnabled(isEnabled && serverIsConnected);
		
		highResolutionDurationSettingsLabel.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationSettingsText.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationSettingsCombo.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationSettingsLabel.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationSettingsText.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationSettingsCombo.setEnabled(isEnabled && serverIsConnected);
		lowResolutionDurationSettingsLabel.setEnabled(isEnabled && serverIsConnected && !infiniteLowResDuration.getSelection());
		lowResolutionDurationSettingsText.setEnabled(isEnabled && serverIsConnected && !infiniteLowResDuration.getSelection());
		lowResolutionDurationSettingsCombo.setEnabled(isEnabled && serverIsConnected && !infiniteLowResDuration.getSelection());
		infiniteLowResDuration.setEnabled(isEnabled && serverIsConnected);
	}

	/**
	 * Checks, in order, the measure count, the three settings fields (the low one only when
	 * purging is on) and the three estimate fields, and stops at the first error. The result, null
	 * included, is also passed to the dialog as its error message.
	 */
	private String validateDiskspaceValues() {
		String errorMessage = null;

		errorMessage = this.measureCountValidator.isValid(this.measureCountText.getText());

		if (errorMessage == null) {
			errorMessage = this.highResolutionDurationValidator.isValid(this.highResolutionDurationSettingsText.getText());
		}

		if (errorMessage == null) {
			errorMessage = this.midResolutionDurationValidator.isValid(this.midResolutionDurationSettingsText.getText());
		}

		if (errorMessage == null && !this.infiniteLowResDuration.getSelection()) {
			errorMessage = this.lowResolutionDurationValidator.isValid(this.lowResolutionDurationSettingsText.getText());
		}

		if (errorMessage == null) {
			errorMessage = this.highResolutionDurationValidator.isValid(this.highResolutionDurationText.getText());
		}

		if (errorMessage == null) {
			errorMessage = this.midResolutionDurationValidator.isValid(this.midResolutionDurationText.getText());
		}

		if (errorMessage == null) {
			errorMessage = this.lowResolutionDurationValidator.isValid(this.lowResolutionDurationText.getText());
		}

		configDialog.setErrorMessage(errorMessage);
		return errorMessage;

	}

	/**
	 * Example: count 1000 with 2 Weeks high gives highTimeDuration = 2 × 604800000 = 1209600000
	 * ms. Each usage in bytes is divided by 1024 three times, so 1610612736 bytes shows as 1.50.
	 */
	private void updateDiskspaceValues() {

		// Parsing happens only after every field has passed its validator.
		if (this.validateDiskspaceValues() == null) {
			long measureCount = Long.parseLong(this.measureCountText.getText());
			// Remembered so that returning to this tab restores the user's count instead of asking
			// the server again.
			this.selectedMeasureCount = measureCount;

			long highTimeDuration = this.convertDurationToMs(Long.parseLong(this.highResolutionDurationText.getText()), this.highResolutionDurationCombo);
			long midTimeDuration = this.convertDurationToMs(Long.parseLong(this.midResolutionDurationText.getText()), this.midResolutionDurationCombo);
			long lowTimeDuration = this.convertDurationToMs(Long.parseLong(this.lowResolutionDurationText.getText()), this.lowResolutionDurationCombo);

			// A fresh config, so the estimate never touches mainRepositoryConfig.
			RepositoryConfig config = new ClientRepositoryConfig();
			config.setDBMS(DBMS.valueOf(this.selectDbmsCalculationCombo.getText()));
			config.setHighTimeDuration(highTimeDuration);
			config.setMidTimeDuration(midTimeDuration);
			config.setLowTimeDuration(lowTimeDuration);

			this.storageCalculator.setConfig(config);
			this.storageCalculator.setNumberOfMeasures(measureCount);

			long highUsage = this.storageCalculator.getEstimatedStorageConsumptionForHigh();
			long mediumUsage = this.storageCalculator.getEstimatedStorageConsumptionForMid();
			long lowUsage = this.storageCalculator.getEstimatedStorageConsumptionForLow();
			long sumUsage = highUsage + mediumUsage + lowUsage;

			this.highResolutionDurationGBLabel.setText(FORMAT_DECIMAL.format(highUsage / 1024d / 1024 / 1024));
			this.midResolutionDurationGBLabel.setText(FORMAT_DECIMAL.format(mediumUsage / 1024d / 1024 / 1024));
			this.lowResolutionDurationGBLabel.setText(FORMAT_DECIMAL.format(lowUsage / 1024d / 1024 / 1024));
			this.sumResolutionDurationGBLabel.setText(FORMAT_DECIMAL.format(sumUsage / 1024d / 1024 / 1024));
		}
	}

	/**
	 * Validates the current configuration
	 * @return <code>null</code> if configuration is valid, error message otherwise
	 */
	@Override
	public String validate() {
		String errorMessage = null;

		// The duration checks run only once the storage tab widgets exist and are not disposed;
		// before createContent only the connection settings are checked.
		if (this.highResolutionDurationSettingsText != null && !this.highResolutionDurationSettingsText.isDisposed()) {

			errorMessage = this.highResolutionDurationValidator.isValid(this.highResolutionDurationSettingsText.getText());

			if (errorMessage == null) {
				errorMessage = this.midResolutionDurationValidator.isValid(this.midResolutionDurationSettingsText.getText());
			}

			if (errorMessage == null && !this.infiniteLowResDuration.getSelection()) {
				errorMessage = this.lowResolutionDurationValidator.isValid(this.lowResolutionDurationSettingsText.getText());
			}
		}

		if (errorMessage == null) {
			// When the manager reports a lost connection, the edited config is dropped, and
			// checkValidation(null) then returns no error.
			if (this.getServerCommunicationManager() != null &&
					!this.getServerCommunicationManager().isConnected()) {

				this.mainRepositoryConfig = null;
			}

			// Checks the database name, user, password, host and port of an external DBMS config;
			// embedded configs pass.
			errorMessage = this.checkValidation(this.mainRepositoryConfig);
		}

		// Reports the result to the dialog, where null means valid.
		configDialog.setValidInput(errorMessage);

		return errorMessage;
	}


	/**
	 * Picks the largest unit that divides the value evenly. Examples: 63072000000 (2 years) gives
	 * 3; 5184000000 (60 days) gives 2; 1209600000 gives 1; 259200000 (3 days) gives 0. Zero is
	 * divisible by every unit and so gives Years.
	 */
	private int getSelectionForValue(long value) {
		if (value % 31536000000L == 0) {
			return 3;
		} else if (value % 2592000000L == 0) {
			return 2;
		} else if (value % 604800000L == 0) {
			return 1;
		}
		return 0;
	}

	/**
	 * Multiplies by the unit the combo shows; text other than the four unit names leaves the value
	 * unchanged. Example: 3 with Months gives 7776000000.
	 */
	private long convertDurationToMs(long duration, Combo combo) {
		String text = combo.getText();
		if (text.equals("Days")) {
			duration = duration * 86400000L;
		} else if (text.equals("Weeks")) {
			duration = duration * 604800000L;
		} else if (text.equals("Months")) {
			duration = duration * 2592000000L;
		} else if (text.equals("Years")) {
			duration = duration * 31536000000L;
		}
		return duration;
	}

	/**
	 * Uses integer division, so a value that is not a whole number of the unit is truncated:
	 * 90000000 ms with Days gives 1.
	 */
	private long convertDurationToHumanReadable(long duration, Combo combo) {
		String text = combo.getText();
		if (text.equals("Days")) {
			duration = duration / 86400000L;
		} else if (text.equals("Weeks")) {
			duration = duration / 604800000L;
		} else if (text.equals("Months")) {
			duration = duration / 2592000000L;
		} else if (text.equals("Years")) {
			duration = duration / 31536000000L;
		}
		return duration;
	}



	/**
	 * The first visit to the storage tab asks the server for the measure count; later visits only
	 * restore the cached server count and the selected count.
	 */
	private void updateMeasureCount() {

		if (this.selectedMeasureCount < 0) {
			// The callback may run on a non-UI thread, so the widget updates are posted with
			// asyncExec.
			DefaultCallListener<Long> callListener = new DefaultCallListener<Long>() {

				@Override
				public void handleReturnValue(final Long returnValue) {
					if (returnValue == null) {
						logger.log(Level.WARNING, "Repository Communication: Return Value is null");
					}
					if (measureCountCurrentLabel != null &&
							!measureCountCurrentLabel.isDisposed()) {
						Client.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								if (thisRepositoryConfigurationComponent != null &&
										!thisRepositoryConfigurationComponent.isDisposed()) {
									// Read before anything is overwritten, so an edited field can
									// be told apart from the untouched initial value.
									long oldCount = Long.parseLong(measureCountText.getText());
									// A missing server value is treated as zero measures.
									Long newCount = returnValue != null ? returnValue : new Long(0);
									currrentMeasureCount = newCount;
									selectedMeasureCount = currrentMeasureCount;
									measureCountCurrentLabel.setText(TextUtils.merge("(Current Measure Count: {0,number,##})", new Object[] { newCount }));
									// Replaces the field only while it still holds the initial
									// value 0; a user who typed 500 before the answer arrived
									// keeps 500 in the field.
									if (oldCount == lastCurrentMeasureCount) {
										measureCountText.setText(newCount.toString());
										selectedMeasureCount = newCount;
									}
								}
							}
						});
					}
				}
			};

			this.getServerCommunicationManager().getMeasureCount(callListener);

		} else if (this.measureCountCurrentLabel != null &&
				!this.measureCountCurrentLabel.isDisposed()) {
			this.measureCountCurrentLabel.setText(TextUtils.merge("(Current Measure Count: {0,number,##})", new Object[] { currrentMeasureCount }));
			this.measureCountText.setText(Long.toString(this.selectedMeasureCount));
		}
	}

	/**
	 * Called again whenever the repository state changes; callers dispose the previous storage
	 * composite first and attach the new one to tabItemStorage.
	 */
	public Composite createStorageCompositeContent(Composite parent, ContextHelpAreaComponent contextHelp) {

		Composite repositoryStorageContent = UiUtils.createComposite(parent, 0, 1, 0, 0, 4, 0, 1808);

		boolean allowRepositoryStorageManagement = true;

		this.createRepositoryStorageManagementGroup(repositoryStorageContent);

		if (isEnabled) {
			// Revalidates the connection fields, which also refreshes the URL text and the connect
			// and test buttons.
			this.checkValidation(mainDbmsComposite);
		}

		return repositoryStorageContent;
	}

	/**
	 * Called by createContent and by redraw. redraw passes the existing connectionComposite, so
	 * the new content sits beside the old one until createRepositoryConfigurationGroup disposes
	 * the old child.
	 */
	public Composite createConnectionCompositeContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.contextHelp = contextHelp;

		Composite repositoryConnectionContent = UiUtils.createComposite(parent, 0, 1, 0, 0, 4, 0, 1808);

		this.createRepositoryConfigurationGroup(repositoryConnectionContent, contextHelp);

		if (isEnabled) {
			this.checkValidation(mainDbmsComposite);
		}

		return repositoryConnectionContent;
	}

	/** session worker job reporting its progress on a scale of 100. */
	
	private class RepositoryWorkerJob<T> extends SessionWorkerJob<T> {

		/**
		 * Used only through startRepositoryWorker, which connects the job to a progress control
		 * before scheduling it; getResults runs inside the job, not on the display thread.
		 */
		public RepositoryWorkerJob(final String name, final CommunicationManagerInterface communicationManager,
				final JobFeedbackListener<T> feedbackListener) {
			super(name, communicationManager, feedbackListener);
		}

		@Override
		protected int getMaxWork() {
			// The setProgress(50) calls in the connect and test jobs mean half of this total.
			// Job progress is reported against a total of 100 units.
			// Progress is reported on a 0–100 scale. The removal job sets 50 before calling the
			// server.
			// Passes 100 to SessionWorkerJob as the job's maximum work.
			return 100;
		}
	}

	/**
	 * Rebuilds the connection group: a new DBMSComposite, enabling based on the server and
	 * repository state, the Connect, Rebuild and Test buttons with their worker jobs, and a
	 * progress control. When an earlier composite is still alive, its status and config are copied
	 * over and the first child of connectionComposite, the previous content, is disposed.
	 */
	private void createRepositoryConfigurationGroup(final Composite repositoryContent,
			final ContextHelpAreaComponent contextHelp) {

		// Group for repository configuration details
		repositoryGroup = new Group(repositoryContent, SWT.SHADOW_ETCHED_IN);
		repositoryGroup.setText("dynaTrace Repository Details");
		final GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		repositoryGroup.setLayout(layout);
		repositoryGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The previous composite is kept so its values survive the rebuild.
		oldMainDbmsComposite = mainDbmsComposite;
		mainDbmsComposite = new DBMSComposite(repositoryGroup);

		// check it the DBMSComposite is already provided by the current set of life objects there.
		// if so, move the values to the new composite, discard the old composite.
		if (oldMainDbmsComposite != null && !oldMainDbmsComposite.composite.isDisposed()) {
			mainDbmsComposite.setStatus(oldMainDbmsComposite.getStatus());
			mainDbmsComposite.setRepositoryConfig(oldMainDbmsComposite.getRepositoryConfig());

			// remove the old widgets
			connectionComposite.getChildren()[0].dispose();
			// Cleared so the refresh check at the end of this method sees no live old composite
			// and queries the server state.
			oldMainDbmsComposite = null;
		} else {
			// A first build uses the cached state and the page's config.
			mainDbmsComposite.setStatus(repositoryStateInfo);
			mainDbmsComposite.setRepositoryConfig(mainRepositoryConfig);
		}

		// Connection fields are editable only while the server is connected and the repository is
		// not; external DBMS fields additionally need a non-embedded DBMS.
		final boolean isDisconnected = serverIsConnected && !isRepositoryConnected();
		// dB connection fields and credentials required, except for embedded dB
		final boolean show3rdPartyDBFields = serverIsConnected && !isEmbeddedDB(mainDbmsComposite.getDbms());

		mainDbmsComposite.dbmsCombo.setEnabled(isEnabled && isDisconnected);
		mainDbmsComposite.dBNameLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.dBNameText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.userLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.userText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.passwordLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.passwordText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.hostLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.hostText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.portLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.portText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		// The URL, status and DBMS labels follow only the page state.
		mainDbmsComposite.urlLabel.setEnabled(isEnabled);
		mainDbmsComposite.urlText.setEnabled(isEnabled);
		mainDbmsComposite.statusLabel1.setEnabled(isEnabled);
		mainDbmsComposite.statusLabel2.setEnabled(isEnabled);
		mainDbmsComposite.dbmsLabel.setEnabled(isEnabled);

		// Composite with the Buttons "Connect", "Rebuild Schema" and "Test Connection"
		final Button[] buttons = UiUtils.createButtonBar(repositoryGroup, new String[] { "Connect", "Rebuild Schema",
				"Test Connection" }, 8, true);
		// The button order follows the label array: Connect, Rebuild Schema, Test Connection.
		connectDisconnectButton = buttons[0];
		createSchemaButton = buttons[1];
		testConnectionButton = buttons[2];
		final GridData data = new GridData();
		data.horizontalSpan = 2;
		// The button bar sits two levels below the group; spanning two columns places it under
		// both the label and field columns.
		testConnectionButton.getParent().getParent().setLayoutData(data);

		connectDisconnectButton.setEnabled(isEnabled);
		if (isEnabled) {
			// The label reflects the repository state, and the listener below decides between
			// connect and disconnect from the same state at click time.
			connectDisconnectButton.setText(isRepositoryConnected() ? "Disconnect" : "Connect");
		} else {
			connectDisconnectButton.setText("Connect");
		}
		connectDisconnectButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				// Runs when the connect or disconnect job ends; its UI work is posted to the
				// display thread and skipped once the page is disposed.
				final JobFeedbackListener<Map.Entry<RepositoryStateInfo, String>> feedbackListener = new JobFeedbackAdapter<Map.Entry<RepositoryStateInfo, String>>() {

					@Override
					public void jobFinished(final Object owner, final Map.Entry<RepositoryStateInfo, String> result) {
						if (result == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
						}
						Client.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!isDisposed()) {
									progressControlConnection.setVisible(false);
									if (result != null) {
										// Any state other than UNABLE_TO_CONNECT is adopted and
										// the page is redrawn; UNABLE_TO_CONNECT keeps the old
										// state and shows the server's message.
										if (!result.getKey().equals(RepositoryStateInfo.UNABLE_TO_CONNECT)) {
											repositoryStateInfo = result.getKey();
											updateDiskspaceLabels();
											redraw();
										} else {
											// connected failed. show the error message.
											MessageDialog.openError(configDialog.getShell(), "Connect Repository",
													result.getValue());
										}
									}

									// connectOnStartup is set to the state actually reached,
									// replacing the value set before the job started.
									mainRepositoryConfig.setConnectOnStartup(isRepositoryConnected());

									// recreate the storage tab content
									storageComposite.dispose();
									storageComposite = UiUtils.createComposite(tabFolder, 0, 1, 4, 4, 4, 4,
											GridData.FILL_BOTH);
									createStorageCompositeContent(storageComposite, contextHelp);

									tabItemStorage.setControl(storageComposite);

									// After connecting to a repository without a schema, the user
									// can create one at once; that job reuses the connection
									// progress control with its cancel button shown.
									if (repositoryStateInfo == RepositoryStateInfo.CONNECTED_NO_SCHEMA) {
										final boolean createSchema = MessageDialog
												.openConfirm(configDialog.getShell(), "Connect Repository",
														"The Repository contains no Schema. Do you want to create a Schema?");
										if (createSchema) {
											final JobFeedbackListener<Map.Entry<Boolean, String>> createFeedbackListener = new JobFeedbackAdapter<Map.Entry<Boolean, String>>() {

												@Override
												public void jobFinished(final Object owner,
														final Map.Entry<Boolean, String> createResult) {
													if (createResult == null) {
														logger.log(Level.WARNING,
																"Repository Communication: Return Value is null"); //$NON-NLS-1$
													}
													Client.getDisplay().asyncExec(new Runnable() {
														@Override
														public void run() {
															if (createResult != null) {
																if (createResult.getKey()) {
																	MessageDialog.openInformation(Client.getShell(),
																			"Create Schema",
																			"Creating Schema finished successfully.");
																	if (!isDisposed) {
																		updateRepositoryStateInfo();
																		setSystemProfileTableInput(false);
																	}
																}
															}
															progressControlConnection.setVisible(false);
														}
													});
												}
											};

											final RepositoryWorkerJob<Map.Entry<Boolean, String>> worker = new RepositoryWorkerJob<Map.Entry<Boolean, String>>(
													"Create Schema", getServerCommunicationManager(),
													createFeedbackListener) {

												@Override
												protected Map.Entry<Boolean, String> getResults() {
													Map.Entry<Boolean, String> returnValue = null;
													final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
													returnValue = serverCommunicationManager.createOrDestroySchema(
															null, exceptionHandler, true, progressInfo);
													return returnValue;
												}
											};
											// true makes the cancel button visible for schema
											// creation.
											startRepositoryWorker(worker, progressControlConnection, true);
										}
									} else if (repositoryStateInfo == RepositoryStateInfo.CONNECTED_INCOMPATIBLE_SCHEMA) {
										MessageDialog
												.openInformation(configDialog.getShell(), "Connect Repository",
														"The Repository contains an incompatible Schema. Please rebuild the Schema or delete it manually.");
									}
								}
							}
						});
					}
				};

				final String msg;
				// The direction is fixed at click time from repositoryStateInfo and stored as
				// connectOnStartup before the job starts.
				final boolean connect = !isRepositoryConnected();

				if (connect) {
					msg = "Connecting to repository";
				} else {
					msg = "Disconnecting from repository";
				}

				// reflect the selected option in the configuration.
				mainRepositoryConfig.setConnectOnStartup(connect);

				final RepositoryWorkerJob<Map.Entry<RepositoryStateInfo, String>> worker = new RepositoryWorkerJob<Map.Entry<RepositoryStateInfo, String>>(
						msg, getServerCommunicationManager(), feedbackListener) {

					@Override
					protected Map.Entry<RepositoryStateInfo, String> getResults() {
						Map.Entry<RepositoryStateInfo, String> returnValue = null;
						progressInfo.setProgress(50);
						final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
						// Inside the job the direction is read again from repositoryStateInfo, and
						// the config sent is the composite's own instance, including unsaved
						// edits.
						returnValue = serverCommunicationManager.connectOrDisconnectRepository(null, exceptionHandler,
								!isRepositoryConnected(), mainDbmsComposite.getRepositoryConfig());
						return returnValue;
					}
				};

				// No cancel button is shown for connect or disconnect.
				startRepositoryWorker(worker, progressControlConnection, false);
			}
		});

		testConnectionButton.setEnabled(isEnabled);
		testConnectionButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				// Testing happens only while the repository is not connected; otherwise the click
				// does nothing.
				if (!isRepositoryConnected()) {
					final JobFeedbackListener<Map.Entry<RepositoryStateInfo, String>> feedbackListener = new JobFeedbackAdapter<Map.Entry<RepositoryStateInfo, String>>() {

						@Override
						public void jobFinished(final Object owner, final Map.Entry<RepositoryStateInfo, String> result) {
							if (result == null) {
								logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
							}
							Client.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									// UNABLE_TO_CONNECT shows the server message as an error; any
									// other state reports success, with the server message
									// appended when a result exists.
									if (result != null && result.getKey().equals(RepositoryStateInfo.UNABLE_TO_CONNECT)) {
										MessageDialog.openError(configDialog.getShell(), "Connect Repository",
												result.getValue());
									} else if (result != null) {
										MessageDialog.openInformation(configDialog.getShell(), "Connect Repository",
												TextUtils.merge("The connection attempt to the {0} was successful",
														new Object[] { "dynaTrace Repository" }) + " "
														+ "and" + " " + result.getValue());
									} else {
										MessageDialog.openInformation(configDialog.getShell(), "Connect Repository",
												TextUtils.merge("The connection attempt to the {0} was successful",
														new Object[] { "dynaTrace Repository" }));
									}
									progressControlConnection.setVisible(false);
								}
							});
						}
					};

					final RepositoryWorkerJob<Map.Entry<RepositoryStateInfo, String>> worker = new RepositoryWorkerJob<Map.Entry<RepositoryStateInfo, String>>(
							"The connection attempt to the {0} was successful", getServerCommunicationManager(),
							feedbackListener) {

						@Override
						protected Map.Entry<RepositoryStateInfo, String> getResults() {
							Map.Entry<RepositoryStateInfo, String> returnValue = null;
							progressInfo.setProgress(50);
							final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
							returnValue = serverCommunicationManager.testRepositoryConnection(null, exceptionHandler,
									mainDbmsComposite.getRepositoryConfig());
							return returnValue;
						}
					};

					startRepositoryWorker(worker, progressControlConnection, false);
				}
			}
		});

		// Schema actions need a connected repository; the button label decides later whether a
		// click creates or rebuilds.
		createSchemaButton.setEnabled(isEnabled && isRepositoryConnected());
		// The label follows the state: an existing schema, compatible or not, is rebuilt, and a
		// missing one is created; other states keep the bar's default label.
		if (repositoryStateInfo.equals(RepositoryStateInfo.CONNECTED)
				|| repositoryStateInfo.equals(RepositoryStateInfo.CONNECTED_INCOMPATIBLE_SCHEMA)) {
			createSchemaButton.setText("Rebuild Schema");
		} else if (repositoryStateInfo.equals(RepositoryStateInfo.CONNECTED_NO_SCHEMA)) {
			createSchemaButton.setText("Create Schema");
		}
		createSchemaButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The choice is made on the label text, so it has to stay in step with the
				// state-based labels set above.
				if (createSchemaButton.getText().equals("Create Schema")) {
					final JobFeedbackListener<Map.Entry<Boolean, String>> createFeedbackListener = new JobFeedbackAdapter<Map.Entry<Boolean, String>>() {

						@Override
						public void jobFinished(final Object owner, final Map.Entry<Boolean, String> result) {
							if (result == null) {
								logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
							}
							Client.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (result != null && result.getKey()) {
										MessageDialog.openInformation(Client.getShell(), "Create Schema",
												"Creating Schema finished successfully.");
										if (!isDisposed) {
											updateRepositoryStateInfo();
											setSystemProfileTableInput(false);
										}
									}
									progressControlConnection.setVisible(false);
								}
							});
						}
					};

					final RepositoryWorkerJob<Map.Entry<Boolean, String>> worker = new RepositoryWorkerJob<Map.Entry<Boolean, String>>(
							"Create Schema", getServerCommunicationManager(), createFeedbackListener) {

						@Override
						protected Map.Entry<Boolean, String> getResults() {
							Map.Entry<Boolean, String> returnValue = null;
							final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
							returnValue = serverCommunicationManager.createOrDestroySchema(null, exceptionHandler, true,
									progressInfo);
							return returnValue;
						}
					};
					startRepositoryWorker(worker, progressControlConnection, false);
				} else {
					// Rebuilding removes all recorded data, so it needs confirmation; cancelling
					// returns before any job starts.
					if (!MessageDialog
							.openConfirm(
									Client.getShell(),
									"Rebuild Schema",
									"Do you really want to rebuild the Schema? All recorded data will be lost. This can not be undone.")) {
						return;
					}

					// Second stage of a rebuild: the listener for the create job that is started
					// after a successful destroy.
					final JobFeedbackListener<Map.Entry<Boolean, String>> resetCreateFeedbackListener = new JobFeedbackAdapter<Map.Entry<Boolean, String>>() {

						@Override
						public void jobFinished(final Object owner, final Map.Entry<Boolean, String> result) {
							if (result == null) {
								logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
							}
							Client.getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									if (result != null && result.getKey()) {
										MessageDialog.openInformation(Client.getShell(), "Rebuild Schema",
												"Rebuilding Schema finished successfully.");
										if (!isDisposed) {
											updateRepositoryStateInfo();
											setSystemProfileTableInput(false);
										}
									}
									progressControlConnection.setVisible(false);
								}
							});
						}
					};

					// First stage of a rebuild: on success it starts the create job with
					// resetCreateFeedbackListener; on failure it only refreshes the state and the
					// table.
					final JobFeedbackListener<Map.Entry<Boolean, String>> resetDestroyFeedbackListener = new JobFeedbackAdapter<Map.Entry<Boolean, String>>() {

						@Override
						public void jobFinished(final Object owner, final Map.Entry<Boolean, String> result) {
							if (result == null) {
								logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
							}
							Client.getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									if (result != null && result.getKey()) {
										final RepositoryWorkerJob<Map.Entry<Boolean, String>> worker = new RepositoryWorkerJob<Map.Entry<Boolean, String>>(
												"Create Schema", getServerCommunicationManager(), resetCreateFeedbackListener) {

											@Override
											protected Map.Entry<Boolean, String> getResults() {
												Map.Entry<Boolean, String> returnValue = null;
												final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
												returnValue = serverCommunicationManager.createOrDestroySchema(null,
														exceptionHandler, true, progressInfo);
												return returnValue;
											}
										};

										// Scheduled from the display thread, since
										// startRepositoryWorker touches the progress control.
										startRepositoryWorker(worker, progressControlConnection, false);
									} else {
										if (!isDisposed) {
											updateRepositoryStateInfo();
											setSystemProfileTableInput(false);
										}
									}
									progressControlConnection.setVisible(false);
								}
							});
						}
					};

					// The destroy job runs first. createOrDestroySchema gets false here and true
					// in the create job.
					final RepositoryWorkerJob<Map.Entry<Boolean, String>> worker = new RepositoryWorkerJob<Map.Entry<Boolean, String>>(
							"Destroy Schema", getServerCommunicationManager(), resetDestroyFeedbackListener) {

						@Override
						protected Map.Entry<Boolean, String> getResults() {
							Map.Entry<Boolean, String> returnValue = null;
							final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
							returnValue = serverCommunicationManager.createOrDestroySchema(null, exceptionHandler,
									false, progressInfo);
							return returnValue;
						}
					};

					startRepositoryWorker(worker, progressControlConnection, false);
				}
			}
		});

		// The extra destroy button exists only in debug mode.
		if (Client.isDebugMode()) {
			final Button destroySchemaButton = new Button(repositoryGroup, SWT.PUSH);
			destroySchemaButton.setEnabled(isRepositoryConnected());
			destroySchemaButton.setText("Destroy Schema");
			destroySchemaButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					final JobFeedbackListener<Map.Entry<Boolean, String>> destroyFeedbackListener = new JobFeedbackAdapter<Map.Entry<Boolean, String>>() {

						@Override
						public void jobFinished(final Object owner, final Map.Entry<Boolean, String> result) {
							if (result == null) {
								logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
							}
							Client.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (result != null && result.getKey()) {
										MessageDialog.openInformation(Client.getShell(), "Destroy Schema",
												"Rebuilding Schema finished successfully.");
										if (!isDisposed) {
											updateRepositoryStateInfo();
											setSystemProfileTableInput(false);
										}
									}
									progressControlConnection.setVisible(false);
								}
							});
						}
					};

					final RepositoryWorkerJob<Map.Entry<Boolean, String>> worker = new RepositoryWorkerJob<Map.Entry<Boolean, String>>(
							"Destroy Schema", getServerCommunicationManager(), destroyFeedbackListener) {

						@Override
						protected Map.Entry<Boolean, String> getResults() {
							Map.Entry<Boolean, String> returnValue = null;
							final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
							returnValue = serverCommunicationManager.createOrDestroySchema(null, exceptionHandler,
									false, progressInfo);
							return returnValue;
						}
					};

					startRepositoryWorker(worker, progressControlConnection, false);
				}
			});
		}

		// The server state is queried only when no live old composite was reused and allowRefresh
		// is set; rebuilds started from the DBMS combo clear that flag first and so skip the
		// query.
		if (allowRefresh && (oldMainDbmsComposite == null || oldMainDbmsComposite.composite.isDisposed())) {
			allowRefresh = false;
			updateRepositoryStateInfo();
			allowRefresh = true;
		}

		// Every rebuild attaches a new progress control under the button bar, and the field then
		// refers to the newest one.
		progressControlConnection = new EmbeddedProgressControl();
		progressControlConnection.createContent(connectDisconnectButton.getParent().getParent());
		progressControlConnection.setVisible(false);
	}

	/**
	 * Asks the server for the repository state; the UiSynchedCallListener delivers the answer on
	 * the UI thread. A changed state redraws the connection tab, rebuilds the storage tab and
	 * reloads the profile list, while an unchanged or null state only revalidates the connection
	 * fields. Nothing is sent while the server is disconnected.
	 */
	private void updateRepositoryStateInfo() {		
		DefaultCallListener<RepositoryStateInfo> callListener = new UiSynchedCallListener<RepositoryStateInfo>() {
			@Override
			public void handleReturnValueInUI(RepositoryStateInfo returnValue) {
				if (returnValue == null) {
					logger.log(Level.WARNING, "Repository Communication: Return Value is null");
				}
				
				if (returnValue != null && !returnValue.equals(repositoryStateInfo)) {
					repositoryStateInfo = returnValue;
					
					if (thisRepositoryConfigurationComponent != null && !thisRepositoryConfigurationComponent.isDisposed()) {
						// redraw this complete representation
						redraw();
						validateMainRepositoryUI();
						
						// redraw just the Database Schema information part of this representation
						if (storageComposite != null && !storageComposite.isDisposed()) {
							storageComposite.dispose();
							storageComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
							createStorageCompositeContent(storageComposite, contextHelp);
							tabItemStorage.setControl(storageComposite);
						}
						
						// Reloads the list from the server, since the schema or connection behind
						// it may have changed.
						setSystemProfileTableInput(false);
					}
				} else {
					validateMainRepositoryUI();
				}
			}
		};
		
		if (serverIsConnected) getServerCommunicationManager().getRepositoryState(callListener);
	}

	/**
	 * Three-column layout: source composite, arrow, target composite, then a button bar spanning
	 * all three. Migrate starts disabled and only a successful connection test enables it.
	 */
	private void createMigrationGroup(Composite repositoryContent, ContextHelpAreaComponent contextHelp) {
		Group migrationGroup = new Group(repositoryContent, SWT.SHADOW_ETCHED_IN);
		migrationGroup.setText("dynaTrace Repository Migration");
		
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 15;
		migrationGroup.setLayout(layout);
		
		migrationGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		GridData centerDataH = new GridData(GridData.FILL_HORIZONTAL);
		centerDataH.horizontalAlignment = SWT.CENTER;
		centerDataH.minimumWidth = 130;
		GridData centerDataHuV = new GridData(GridData.FILL_HORIZONTAL);
		centerDataHuV.horizontalAlignment = SWT.CENTER;
		centerDataHuV.verticalAlignment = SWT.CENTER;
		centerDataHuV.minimumWidth = 20;
		
		Label label = new Label(migrationGroup, SWT.NONE);
		label.setText("3.x Repository");
		label.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		label.setLayoutData(centerDataH);
		label.setEnabled(serverIsConnected);
		
		// An empty label fills the middle column of the header row.
		label = new Label(migrationGroup, SWT.NONE);	
		
		label = new Label(migrationGroup, SWT.NONE);
		label.setText("3.x Repository");
		label.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		label.setLayoutData(centerDataH);
		label.setEnabled(serverIsConnected);
		
		// Migration composites start as DB2 with port 50000 and have no status row.
		migrationOldRepository = new DBMSComposite(migrationGroup, true, true);
		migrationOldRepository.dbmsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// selected a new target repository type, which might make the URL visible or invisible.
				validateMigrationUI(migrationOldRepository);
			}
		});
		
		label = new Label(migrationGroup, SWT.NONE);
		label.setImage(ImageManager.instance().getImage("arrowright.gif"));
		label.setLayoutData(centerDataHuV);
		label.setEnabled(isEnabled);
		
		migrationNewRepository = new DBMSComposite(migrationGroup, true, true);
		migrationNewRepository.dbmsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// selected a new target repository type, which might make the URL visible or invisible.
				validateMigrationUI(migrationNewRepository);
			}
		});
		
		Button[] buttons = UiUtils.createButtonBar(migrationGroup,
				new String[] { "Test Connection", "Migrate Repository", "Cancel Migration" }, SWT.PUSH, true);
		testMigrationConnectionsButton = buttons[0];
		testMigrationConnectionsButton.setEnabled(serverIsConnected);
		migrateButton = buttons[1];
		migrateButton.setEnabled(false);
		cancelMigrationButton = buttons[2];
		cancelMigrationButton.setEnabled(false);
		
		GridData data3 = new GridData();
		data3.horizontalSpan=3;
		data3.horizontalAlignment=SWT.CENTER;
		testMigrationConnectionsButton.getParent().getParent().setLayoutData(data3);
		
		testMigrationConnectionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DefaultCallListener<Boolean> callListener = new DefaultCallListener<Boolean>() { // Need to open Dialog in different Thread
					@Override
					public void handleReturnValue(final Boolean returnValue) {
						if (returnValue == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						}
						
						Client.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								// Only a true result enables Migrate; null or false disables it.
								if (returnValue != null && returnValue) {
									if (!isDisposed) {
										// switch on other button
										migrateButton.setEnabled(true);
									}
									
									MessageDialog.openInformation(Client.getShell(), "Test Repository Import", "Import test was successful. Repository import can now be started.");
								} else {
									if (!isDisposed) {
										// switch off other button
										migrateButton.setEnabled(false);
									}
									
									MessageDialog.openInformation(Client.getShell(), "Test Repository Import", "Import not possible. Please re-check your settings for the repositories to migrate.");
								}
							}
							
						});
					}
				};
				// Tests both composites' configs as they are currently edited.
				getServerCommunicationManager().testMigration(callListener, 
					migrationOldRepository.getRepositoryConfig(), 
					migrationNewRepository.getRepositoryConfig()
				);
			}
		});
		
		migrateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// inform user that execution can only be seen in Monitors View
				DefaultCallListener<Boolean> callListener = new DefaultCallListener<Boolean>() {

					@Override
					public void handleReturnValue(final Boolean returnValue) {
						if (returnValue == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						}
						
						Client.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								if (returnValue != null && returnValue) {
									// inform user that execution can only be seen in Monitors View
									Client.logSevere("Started Repository Import. The progress of the Repository Import Task can be tracked in the Tasks/Monitors overview.");
									
									MessageDialog.openInformation(Client.getShell(), "Repository Import Task started", "Started Repository Import. The progress of the Repository Import Task can be tracked in the Tasks/Monitors overview.");
								} else {
									Client.logSevere("Failed to start Repository Import Task.");
									MessageDialog.openInformation(Client.getShell(), "Repository Import failed", "Failed to start Repository Import Task.");
								}
							}
							
						});
					}
					
				};
				
				// An empty list is passed as the last argument. The button is disabled right after
				// the request, so another run needs another successful test.
				getServerCommunicationManager().doMigration(callListener,
						migrationOldRepository.getRepositoryConfig(), 
						migrationNewRepository.getRepositoryConfig(), 
						new ArrayList<>(0));
				migrateButton.setEnabled(false); // set button disabled again
			}
		});
	}
	
	/**
	 * Single-column group: the source composite, then a button bar with test, import and a path
	 * button that is shown only for the embedded DBMS. Import runs from the source composite into
	 * the main connection config.
	 */
	private void createImportGroup(Composite repositoryContent, ContextHelpAreaComponent contextHelp) {
		Group migrationGroup = new Group(repositoryContent, SWT.SHADOW_ETCHED_IN);
		migrationGroup.setText("dynaTrace Repository Import");
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 15;
		migrationGroup.setLayout(layout);
		
		migrationGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		GridData centerDataH = new GridData(GridData.FILL_HORIZONTAL);
		centerDataH.minimumWidth = 130;
		GridData centerDataHuV = new GridData(GridData.FILL_HORIZONTAL);
		centerDataHuV.horizontalAlignment = SWT.CENTER;
		centerDataHuV.verticalAlignment = SWT.CENTER;
		centerDataHuV.minimumWidth = 20;
		
		Label label = new Label(migrationGroup, SWT.NONE);
		label.setText("3.x Repository");
		label.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		label.setLayoutData(centerDataH);
		label.setEnabled(serverIsConnected);
		
		// slim false and migration true: DB2 defaults and no status row.
		importRepositoryComposite = new DBMSComposite(migrationGroup, false, true);
		importRepositoryComposite.dbmsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validateImportUI(importRepositoryComposite);
				
				// The path button is shown only while the source is the embedded DBMS.
				if (changeEmbeddedPathButton != null && !changeEmbeddedPathButton.isDisposed()) {
					DBMS dbms = DBMS.valueOf(importRepositoryComposite.dbmsCombo.getText());
					changeEmbeddedPathButton.setVisible(dbms == DBMS.embedded);
				}
			}
		});
		
		Button[] buttons = UiUtils.createButtonBar(migrationGroup, new String[] { "Test Import Settings", "Import Repository", "Change Repository Path..." }, SWT.PUSH, true);
		changeEmbeddedPathButton = buttons[2];
		// The label is replaced after creation, dropping the trailing dots.
		changeEmbeddedPathButton.setText("Change Repository Path");
		changeEmbeddedPathButton.setVisible(false);
		changeEmbeddedPathButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EmbeddedRepositoryPathDialog dialog = new EmbeddedRepositoryPathDialog(configDialog.getShell(), 16, importRepositoryComposite.getRepositoryConfig().getEmbeddedDataPath());
				
				if (dialog.open() == Dialog.OK) {
					String embeddedPath = dialog.getEmbeddedRepositoryPath();
					// A null or empty path from the dialog keeps the old path; the import UI is
					// revalidated either way.
					if (embeddedPath != null && embeddedPath.length() > 0) {
						importRepositoryComposite.getRepositoryConfig().setEmbeddedDataPath(embeddedPath);
						importRepositoryComposite.updateRepositoryUrl(importRepositoryComposite.getRepositoryConfig());
					}
					
					validateImportUI(importRepositoryComposite);
				}
			}
		});
		
		testImportConnectionsButton = buttons[0];
		testImportConnectionsButton.setEnabled(serverIsConnected);
		importButton = buttons[1];
		importButton.setEnabled(false); // is first enabled after test
		
		// test the import settings in a worker job
		testImportConnectionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				JobFeedbackListener<Boolean> feedbackListener = new JobFeedbackAdapter<Boolean>() {

					@Override
					public void jobFinished(Object owner, final Boolean result) {
						if (result == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						}
						
						Client.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								if (result != null && result) {
									if (!isDisposed) {
										// switch on other button
										importButton.setEnabled(true);
									}
									
									MessageDialog.openInformation(Client.getShell(), "Test Repository Import", "Import test was successful. Repository import can now be started.");
								} else {
									if (!isDisposed) {
										// switch off other button
										importButton.setEnabled(false);
									}
									
									MessageDialog.openInformation(Client.getShell(), "Test Repository Import", "Import not possible. Please re-check your settings for the repositories to migrate.");
								}
								
								// hide the Progress control
								progressControlImport.setVisible(false);
							}
										
						});
					}
				};

				// The import target is the main repository, so a test needs it connected;
				// otherwise only a message is shown.
				if (isRepositoryConnected()) {
					RepositoryWorkerJob<Boolean> worker = new RepositoryWorkerJob<Boolean>("Test Repository Import", getServerCommunicationManager(), feedbackListener) {
						@Override
						protected Boolean getResults() {
							Boolean returnValue = false;
							
							// run the last parts in a worker thread (= SWT non-UI-Thread)
							ServerCommunicationManager serverCommunicationManager = (ServerCommunicationManager) communicationManager;
							returnValue = serverCommunicationManager.testMigration(null, 
								exceptionHandler,
								importRepositoryComposite.getRepositoryConfig(), 
								mainDbmsComposite.getRepositoryConfig(),
								progressInfo
							);
							
							return returnValue;
						}
						
					};
					// Progress for the test appears under the import button bar, without a cancel
					// button.
					startRepositoryWorker(worker, progressControlImport, false);
				} else {
					// We need to tell the user that the repository needs to be connected before migration can be started.
					MessageDialog.openInformation(Client.getShell(), "Test Repository Import", TextUtils.merge("Import not possible. The Repository of this {0} needs to be connected to start migration.", new Object[] { Version.getServerName() }));
				}
			}
		});
		
		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// inform user that execution can only be seen in Monitors View
				DefaultCallListener<Boolean> callListener = new DefaultCallListener<Boolean>() {

					@Override
					public void handleReturnValue(final Boolean returnValue) {
						if (returnValue == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						}
						
						Client.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								if (returnValue != null && returnValue) {
									// inform user that execution can only be seen in Monitors View
									Client.logSevere("Started Repository Import. The progress of the Repository Import Task can be tracked in the Tasks/Monitors overview.");
									
									MessageDialog.openInformation(Client.getShell(), "Repository Import Task started", "Started Repository Import. The progress of the Repository Import Task can be tracked in the Tasks/Monitors overview.");
								} else {
									Client.logSevere("Failed to start Repository Import Task.");
									MessageDialog.openInformation(Client.getShell(), "Repository Import failed", "Failed to start Repository Import Task.");
								}
							}
							
						});
					}
					
				};
				
				// Imports from the source composite into the main connection config; the button is
				// then disabled, so a new test must pass first.
				getServerCommunicationManager().doMigration(callListener,
						importRepositoryComposite.getRepositoryConfig(), 
						mainDbmsComposite.getRepositoryConfig(), 
						new ArrayList<>(0));
				importButton.setEnabled(false); // set button disabled again
			}
		});
		
		progressControlImport = new EmbeddedProgressControl();
		progressControlImport.createContent(testImportConnectionsButton.getParent().getParent()); // even parent of UI button bar. Need to get full width!
		progressControlImport.setVisible(false);

	}
	
	/**
	 * Creates the repository storage management group with the system profile table and its buttons.
	 * @param repositoryContent the parent UI composite
	 */
	private void createRepositoryStorageManagementGroup(Composite repositoryContent) {
		
		// Read once. The enabling and the listeners below keep using this value until the storage
		// tab is rebuilt after a state change.
		final boolean connected = isRepositoryConnected();
		repositoryStorageManagementGroup = new Group(repositoryContent, SWT.SHADOW_ETCHED_IN);
		repositoryStorageManagementGroup.setText("dynaTrace Repository Storage Management");
		repositoryStorageManagementGroup.setEnabled(isEnabled && connected);
		GridLayout playOut = new GridLayout(1, false);
		playOut.marginHeight = 4;
		playOut.marginWidth = 4;
		playOut.verticalSpacing = 4;
		playOut.horizontalSpacing = 4;
		repositoryStorageManagementGroup.setLayout(playOut);
		repositoryStorageManagementGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		
		systemProfileTable = new TableViewer(repositoryStorageManagementGroup, 
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | 
				SWT.BORDER | SWT.FULL_SELECTION);
		systemProfileTable.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(final Object inputElement) {
				// The input must be a Collection; setSystemProfileTableInput always passes a List.
				return ((Collection<?>) inputElement).toArray();
			}

			public void dispose() {
				// do nothing
			}

			public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
				// ignore
			}
		});
		
		systemProfileTable.setLabelProvider(new InternalTableLabelAndColorProvider());
		
		Table table = systemProfileTable.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		final TableColumn systemProfileNameColumn = new TableColumn(table, SWT.LEFT, 0);
		systemProfileNameColumn.setText("System Profile");
		systemProfileNameColumn.setWidth(220);
		
		final TableColumn systemProfileIdColumn = new TableColumn(table, SWT.LEFT, 1);
		systemProfileIdColumn.setText("System Profile Id");
		systemProfileIdColumn.setWidth(220);

		final TableColumn systemProfileSizeColumn = new TableColumn(table, SWT.RIGHT, 2);
		// The header reads 'Size [%]', so the size column and the selected-size label are
		// percentages.
		systemProfileSizeColumn.setText(TextUtils.merge("Size {0}", new Object[] {"[%]"}));
		systemProfileSizeColumn.setWidth(100);

		
		GridData systemProfileTableLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL 
        		| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		systemProfileTableLayoutData.grabExcessVerticalSpace = true;
		systemProfileTableLayoutData.heightHint = 150;

		// Only marks the sort column in the header; no sorter is installed here.
		table.setSortColumn(systemProfileNameColumn);

		table.setLayoutData(systemProfileTableLayoutData);
		table.setEnabled(isEnabled && connected);

		totalLabel = new Label(repositoryStorageManagementGroup, SWT.NONE);
		// Trailing spaces reserve label width for later totals.
		totalLabel.setText("Selected Size: - %                                                  ");
		totalLabel.setEnabled(isEnabled && connected);

		final Button[] buttons = UiUtils.createButtonBar(repositoryStorageManagementGroup, new String[]{"Remove", "Delete Measurements/Incidents...", "Calculate Size"}, 640, false);
	
		
		removeSystemProfileButton = buttons[0];
		removeSystemProfileButton.setImage(ImageManager.instance().getImage("delete.gif"));
		// Both selection-based buttons start disabled because the table has no selection yet.
		removeSystemProfileButton.setEnabled(!systemProfileTable.getSelection().isEmpty() && isEnabled && connected);
		removeSystemProfileButton.addSelectionListener(new RemoveSystemProfileSelectionListener());
		
		deleteMeasurementsAndIncidentsButton = buttons[1];
		deleteMeasurementsAndIncidentsButton.setImage(ImageManager.instance().getImage("clear.gif"));
		deleteMeasurementsAndIncidentsButton.setEnabled(!systemProfileTable.getSelection().isEmpty() && isEnabled && connected);
		deleteMeasurementsAndIncidentsButton.addSelectionListener(new RemoveMeasurementsSelectionListener());

		
		calculateButton = buttons[2];
		calculateButton.setEnabled(isEnabled && connected);
		calculateButton.setImage(ImageManager.instance().getImage("expression.gif"));
		
		calculateButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(final SelectionEvent e) {

				// Warns about the run time unless the user opted out of the dialog, then requests
				// the list with sizes.
				DialogCenter.openDontShowAgainInformationDialog(
						Client.getShell(), 
						"CalculateRepositorySize", 
						"Calculate Repository Size", 
						"The calculation time depends on the amount of data in the repository. This might take some time.");
				// true asks the server to calculate sizes; sizeWasCalculated is set when the
				// answer arrives.
				setSystemProfileTableInput(true);
			}

			
			
		});

		
		systemProfileTable.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(final SelectionChangedEvent event) {
				
				// The loop enables all three buttons when rows are selected, and the next line
				// then re-applies the Calculate rule, which ignores the selection.
				for (Button button : buttons) {
					button.setEnabled(!event.getSelection().isEmpty() && isEnabled && connected);	
				}
				calculateButton.setEnabled(isEnabled && connected && !sizeWasCalculated);
				double totalSize = 0.0;
				@SuppressWarnings("unchecked")
				List<ApplicationInfo> list = (List<ApplicationInfo>) systemProfileTable.getInput();
				for (final ApplicationInfo applicationInfo : list) {
					double size = applicationInfo.getEstimatedSize();
					totalSize += size;
				}
				
				double selectedSize = 0.0;
				
				// Adds up the estimated sizes of the selected rows. Example: rows of 12.5 and 3.25
				// give 'Selected Size: 15.75%'; with nothing selected the label shows '- %'.
				Iterator<?> iter = ((StructuredSelection) event.getSelection()).iterator();
				while (iter.hasNext()) {
					selectedSize += ((ApplicationInfo) iter.next()).getEstimatedSize();
				}
				
				if (event.getSelection().isEmpty()) {
					selectedSize = -1;
				}
				
				totalLabel.setText("Selected Size: " + (selectedSize < 0 ? "- " : FORMAT_DECIMAL.format(selectedSize)) 
				+ "%" + (selectedSize < 0 ? "                                                  " : " "));
				
			}
			
		});


		// Progress control placed under the storage button bar.
		this.progressControlStorage = new EmbeddedProgressControl();
		this.progressControlStorage.createContent(calculateButton.getParent().getParent());
		
		this.progressControlStorage.setVisible(false);
		

	}
	
	/**
	 * Raw list from the viewer selection; its elements are the ApplicationInfo objects given as
	 * table input.
	 */
	private List<ApplicationInfo> getSytemProfileTableSelection(final TableViewer systemProfileTable) {
		
		final IStructuredSelection selection = (IStructuredSelection) systemProfileTable.getSelection();
			
		return selection.toList();
	}

	
	
	/**
	 * Always refreshes from the server.
	 */
	private void setSystemProfileTableInput(final boolean calculateSize) {
		setSystemProfileTableInput(calculateSize, true);
	}
	
	/**
	 * Loads the profile list. With refresh false the cached list is reused unless none exists yet,
	 * or sizes are requested but not yet calculated. Example: setFocus calls (false, false) each
	 * time the profiles tab gets focus, so only the first visit, or a visit after a null answer,
	 * asks the server.
	 */
	private void setSystemProfileTableInput(final boolean calculateSize, final boolean refresh) {
		
		if (refresh || applicationInfos == null || (calculateSize && !sizeWasCalculated)) {
			final JobFeedbackListener<List<ApplicationInfo>> feedbackListener = new JobFeedbackAdapter<List<ApplicationInfo>>() {

				@Override
				public void jobFinished(final Object owner, final List<ApplicationInfo> result) {
					// A null list shows an empty table and keeps the cached list.
					if (result == null) {
						logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						
						Client.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!isDisposed) {
									systemProfileTable.setInput(new ArrayList<ApplicationInfo>(0));
								}
							}
						});
						
						return;
					}
					

					
					Client.getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {

							if (thisRepositoryConfigurationComponent != null && 
									! thisRepositoryConfigurationComponent.isDisposed()) {
								// Cached for reuse when no refresh is requested.
								applicationInfos = result;
								if (calculateSize) {
									sizeWasCalculated = true;
									if (calculateButton != null && ! calculateButton.isDisposed()) {
										calculateButton.setEnabled(false);
									}
								}
								systemProfileTable.setInput(result);
								// Clearing the selection makes the buttons and the selected-size
								// label fall back to their empty-selection state.
								systemProfileTable.setSelection(StructuredSelection.EMPTY);
								progressControlStorage.setVisible(false);
								
							}
							
						}
					});

				}
				
			};
			
			final RepositoryWorkerJob<List<ApplicationInfo>> worker = new RepositoryWorkerJob<List<ApplicationInfo>>("Requesting application info objects", getServerCommunicationManager(), feedbackListener) {

				@Override
				protected List<ApplicationInfo> getResults() {
					// The boolean asks the server to calculate sizes as well.
					return ((ServerCommunicationManager) communicationManager).getApplicationInfosFromRepository(
							null, exceptionHandler, calculateSize, progressInfo);
				}

			};
			// No cancel button is shown for list loading.
			startRepositoryWorker(worker, progressControlStorage, false);
			
		} else {
			// Cached path: the cached list is shown while the repository is connected, otherwise
			// an empty list.
			if (isRepositoryConnected()) {
				if(! isDisposed) {
					systemProfileTable.setInput(applicationInfos);
				}
			} else {

				if(! isDisposed) {
					systemProfileTable.setInput(new ArrayList<ApplicationInfo>(0));
				}
			}
		}
		
		// Keeps Calculate disabled once sizes are known, on the cached path too.
		if (sizeWasCalculated && calculateButton != null && ! calculateButton.isDisposed()) {
			calculateButton.setEnabled(false);
		}

	}
	
	/**
	 * Writes a DBMS-specific hint into the context help area when a DBMS combo gains focus or
	 * changes; other DBMS values leave the previous hint in place.
	 */
	private void setDBMSHintText(final DBMSComposite composite) {
		if (contextHelp != null) {
			String DB = composite.dbmsCombo.getText();
			if (DB.equals(DBMS.embedded.toString())) {
				contextHelp.setText("Embedded Apache Derby database. For production the installation of an external database (e.g. Oracle, DB2 or SQL Server) is recommended.");	
			} else if  (DB.equals(DBMS.Oracle.toString())) {
				contextHelp.setText("For the integration of an Oracle database the Oracle database has to be created and configured (user, password) by the database administrator.");	
			} else if  (DB.equals(DBMS.DB2.toString())) {
				contextHelp.setText("For the integration of a DB2 database the DB2 database has to be created and configured (user, password) by the database administrator.");	
			} else if  (DB.equals(DBMS.SQLServer.toString())) {
				contextHelp.setText("For the integration of a SQLServer the SQLServer database has to be created and configured (user, password) by the database administrator.");	
			}
		}
	}

	/**
	 * Rebuilds the connection tab from the composite's current config: first the stored data and
	 * enabling, then a new group inside connectionComposite, then a relayout. Skipped when there
	 * is no display.
	 */
	private void redraw() {
		if (Client.getDisplay() == null) {
			return;			
		}
		
		// Feeds the composite's own config back in; when this server's entries are already cached,
		// they stay in use and the composite shows its config again.
		setRepositoryConfigurationData(this.serverConfig, this.mainDbmsComposite.getRepositoryConfig());
		createConnectionCompositeContent(this.connectionComposite, this.contextHelp);	
		// layout(true) lays out the new children after the old child was disposed.
		this.connectionComposite.layout(true);
	}

	
	
	/**
	 * Validates one connection composite and updates what depends on it: the URL text, the connect
	 * and test buttons for the main composite, the import test button for the import composite,
	 * and the dialog's error message. It returns null without these updates for a missing or
	 * disposed composite, for the import composite while another tab is showing, and for an
	 * embedded DBMS on a disabled page.
	 */
	public String checkValidation(final DBMSComposite dbmsComposite) {
		
		// Runs first, so the migration test button is refreshed on every call, even those that
		// return early below.
		validateMigrationTest();
		
		if (dbmsComposite == null) {
			return null;
		}
		if (dbmsComposite.composite.isDisposed()) {
			return null;
		}
		
		if ((dbmsComposite == this.importRepositoryComposite) && (tabFolder.getSelectionIndex() != tabFolder.indexOf(tabItemImport))) {
			return null;
		}
		
		if (!isEnabled && dbmsComposite.getDbms() == DBMS.embedded) {
			return null;
		}
		
		String errorMessage = null;
		String prefix = "";
		// The migration and import composites get a prefix on their error text; the main composite
		// gets none.
		if (dbmsComposite == this.migrationOldRepository ||  dbmsComposite == this.importRepositoryComposite) {
			prefix = "3.x Repository: ";
		} else if (dbmsComposite == this.migrationNewRepository) {
			prefix = "3.x Repository: ";
		}
		// External DBMS settings are checked field by field and the first failure wins: name,
		// user, password, host, then a port in 0 to 65535.
		if (!isEmbeddedDB(dbmsComposite.getDbms())) {
			errorMessage = dBNameValidator.isValid(dbmsComposite.getDBName());
			if (errorMessage == null) {
				errorMessage = userValidator.isValid(dbmsComposite.getUser());
			}
			if (errorMessage == null) {
				errorMessage = passwordValidator.isValid(dbmsComposite.getPassword());
			}
			if (errorMessage == null) {
				errorMessage = hostValidator.isValid(dbmsComposite.getHost());
			} 
			if (errorMessage == null) {
				errorMessage = portValidator.isValid(dbmsComposite.getPort());
			}
			if (errorMessage != null) {
				errorMessage = prefix + errorMessage;
			}
		}	
		
		// The URL is refreshed even when validation failed.
		dbmsComposite.updateRepositoryUrl(dbmsComposite.getRepositoryConfig());
		
		if (dbmsComposite == this.mainDbmsComposite &&  connectDisconnectButton != null  &&  testConnectionButton != null && !connectDisconnectButton.isDisposed() && !testConnectionButton.isDisposed()) {
			connectDisconnectButton.setEnabled(errorMessage == null);
			// Testing stays possible only while the connect button is labelled Connect.
			testConnectionButton.setEnabled(connectDisconnectButton.getText().equals("Connect"));
		}
		
		if (dbmsComposite == this.importRepositoryComposite) {
			
			validateImportTest();
			
		}
				
		// A null message is passed on as well.
		configDialog.setErrorMessage(errorMessage);		
		
		return errorMessage;	
	}
	
	/**
	 * Same field checks as the composite overload but on a config object and without UI side
	 * effects; a null config counts as valid.
	 */
	public String checkValidation(final RepositoryConfig repositoryConfig) {
		
		String errorMessage = null;
		if (repositoryConfig == null) { 
			return errorMessage;
		}
		if (repositoryConfig.getDBMS() != DBMS.embedded) {
			errorMessage = dBNameValidator.isValid(repositoryConfig.getDBName());
			if (errorMessage == null) {
				errorMessage = userValidator.isValid(repositoryConfig.getUser());
			}
			if (errorMessage == null) {
				errorMessage = passwordValidator.isValid(repositoryConfig.getPassword());
			}
			if (errorMessage == null) {
				errorMessage = hostValidator.isValid(repositoryConfig.getHost());
			} if (errorMessage == null) {
				errorMessage = portValidator.isValid(repositoryConfig.getPort());
			}
		}
		return errorMessage;
	}

	/**
	 * Re-applies validation and enabling to the main composite after a state answer; here the DBMS
	 * combo and URL follow the page and repository state, not the server flag.
	 */
	private void validateMainRepositoryUI() {
	
		checkValidation(this.mainDbmsComposite);
		
		// checkValidation already returned for a disposed composite; this return also skips the
		// enabling.
		if (this.mainDbmsComposite.composite == null || this.mainDbmsComposite.composite.isDisposed()) {
			return;
		}

		this.mainDbmsComposite.statusLabel1.setEnabled(isEnabled);
		this.mainDbmsComposite.statusLabel2.setEnabled(isEnabled);

		
		// Combines the disconnected and external-DBMS conditions used in
		// createRepositoryConfigurationGroup into one flag.
		final boolean show3rdPartyDBFields = this.serverIsConnected && !isRepositoryConnected() && !isEmbeddedDB(this.mainDbmsComposite.getDbms());
		
		this.mainDbmsComposite.dbmsCombo.setEnabled(isEnabled && !isRepositoryConnected());
		this.mainDbmsComposite.dBNameLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.dBNameText.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.userLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.userText.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.passwordLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.passwordText.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.hostLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.hostText.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.portLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.portText.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.urlLabel.setEnabled(isEnabled && !isRepositoryConnected());
		this.mainDbmsComposite.urlText.setEnabled(isEnabled && !isRepositoryConnected());
		this.mainDbmsComposite.dbmsLabel.setEnabled(isEnabled && !isRepositoryConnected());
		
		this.mainDbmsComposite.updateRepositoryUrl(this.mainDbmsComposite.getRepositoryConfig());
	}
	/**
	 * Enables a migration composite's fields by its DBMS and refreshes its URL and the migration
	 * test button; unlike the main composite it ignores the repository state.
	 */
	private void validateMigrationUI(final DBMSComposite dbmsComposite) {
		
		
		final boolean show3rdPartyDBFields = this.serverIsConnected && !isEmbeddedDB(dbmsComposite.getDbms());
		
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
		
		validateMigrationTest();

	}

	/**
	 * Enables the import composite's fields by its DBMS, refreshes its URL, validates it and
	 * updates the import test button.
	 */
	private void validateImportUI(DBMSComposite dbmsComposite) {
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

		validateImportTest();
	}

	/**
	 * Enables Test Import Settings when the import source and the main composite both have
	 * complete settings: each non-embedded side needs non-empty host, name, user, password and
	 * port, with a port in range. Example: an embedded main composite and an Oracle source with an
	 * empty password give false.
	 */
	private void validateImportTest() {
		boolean testPossible = false;

		// Returns before both composites exist, leaving the button as it is.
		if (importRepositoryComposite == null || mainDbmsComposite == null) {
			return;
		}

		if (importRepositoryComposite.getDbms() == DBMS.embedded
				&& mainDbmsComposite.getDbms() == DBMS.embedded) {
			testPossible = true;
		} else {
			testPossible = true;

			if (mainDbmsComposite.getDbms() == DBMS.embedded) {
				testPossible &= true;
			} else {
				testPossible &= stringTest(mainDbmsComposite.getHost());
				testPossible &= stringTest(mainDbmsComposite.getDBName());
				testPossible &= stringTest(mainDbmsComposite.getUser());
				testPossible &= stringTest(mainDbmsComposite.getPassword());
				testPossible &= stringTest(mainDbmsComposite.getPort());
				testPossible &= portValidator.isValid(mainDbmsComposite.getPort()) == null;
			}
			if (importRepositoryComposite.getDbms() == DBMS.embedded) {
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

		if (testImportConnectionsButton != null && !testImportConnectionsButton.isDisposed()) {
			testImportConnectionsButton.setEnabled(testPossible);
		}
	}

	/**
	 * When either side is not embedded, all ten fields of both composites must be non-empty and
	 * both ports must be valid, whatever each side's DBMS; only two embedded sides skip the field
	 * checks.
	 */
	private void validateMigrationTest() {
		boolean testPossible = false;

		if (migrationOldRepository == null || migrationNewRepository == null) {
			return;
		}

		if (migrationOldRepository.getDbms() == DBMS.embedded
				&& migrationNewRepository.getDbms() == DBMS.embedded) {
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
	 * Null and the empty string fail; whitespace passes.
	 */
	private boolean stringTest(String string) {
		return string != null && !string.equals("");
	}

	/**
	 * Chooses the hint by priority: disabled page, then a license without the feature, then
	 * missing permission, then the selected tab's label. The license case opens the enable-feature
	 * dialog each time focus arrives, and the profiles tab loads the table from the cache when
	 * possible.
	 */
	@Override
	public void setFocus() {
		if (!isEnabled) {
			setHintBoxText(TextUtils.merge("Please connect to {0}.", new Object[] { Version.getServerName() }));
		} else if (isFeatureEnabled != null && !isFeatureEnabled) {
			String message = "Sorry, your license "
					+ (licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "")
					+ " does not allow to " + "change Repository settings." + " ";
			setHintBoxText(message + "If you want to enable this feature press F1.");

			EnableFeatureDialog.showEnableFeatureDialog(configDialog.getShell(),
					"FeatureRepository", "FEATURE_REPOSITORY_SUPPORT",
					message, licenseStatus);
		} else if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change Repository settings.");
		} else {
			// Tab labels are compared as text, so they must match the labels set in createContent.
			TabItem selectedItem = tabFolder.getItem(tabFolder.getSelectionIndex());

			if (selectedItem.getText().equals("Connection Details")) {
				setHintBoxText("Specify the database details and connection preferences.");
			} else if (selectedItem.getText().equals("System Profiles Management")) {
				setHintBoxText("Manage System Profiles which are stored in the dynaTrace Repository.");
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
	 * Runnable that opens the same enable-feature dialog as setFocus with a given message, for
	 * posting to the display thread.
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

	/**
	 * Handles help only when the license lacks the feature; returning false leaves the default
	 * help.
	 */
	@Override
	public boolean handleHelpRequested() {
		if (isFeatureEnabled != null && !isFeatureEnabled) {
			DialogCenter.showEnableFeatureInfo(configDialog.getShell(),
					"FEATURE_REPOSITORY_SUPPORT");
			return true;
		}
		return false;
	}

	/**
	 * Text-only label provider with no images or colours; column 2 shows '-' for a negative
	 * estimated size and the formatted size otherwise.
	 */
	private static class InternalTableLabelAndColorProvider implements ITableLabelProvider, ITableColorProvider {

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		/**
		 * true tells the viewer that any property change may affect the label.
		 */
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
	 * Asks for a time frame, then for confirmation, and then deletes the measurements and
	 * incidents of the selected profiles in a cancellable job.
	 */
	private class RemoveMeasurementsSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			List<ApplicationInfo> applications = getSytemProfileTableSelection(systemProfileTable);

			final Timeframe timeframe = new Timeframe();

			StringBuilder appString = new StringBuilder();
			// Builds one line per profile, 'name [Id: id]', each followed by ',\n'.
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
				// Removes the last ',\n'. Example: profiles A with id 1 and B with id 2 give '\nA
				// [Id: 1],\nB [Id: 2]'.
				appString.delete(appString.length() - 2, appString.length());
			}

			// The dialog edits timeframe, whose start and end are read after OK.
			DateAndTimeDialog dialog = new DateAndTimeDialog(Client.getShell(),
					"Measurements and Incidents Deletion Period", null,
					"Select the measurement and incident deletion period for the following "
							+ "System Profile(s):\n" + appString, MessageDialog.QUESTION, new String[] {
							IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, timeframe);

			// open dialog and await user selection
			boolean dateConfirmed = (dialog.open() == Window.OK);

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
						if (result == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						}
						Client.getDisplay().asyncExec(new Runnable() {
							public void run() {
								// A failure, including a null result, is logged and shown. The
								// size flag is reset in every case, so Calculate Size becomes
								// available again.
								if (result == null || !result) {
									Client.logSevere("Failed to delete measurements and incidents from Repository");
									MessageDialog.openInformation(Client.getShell(),
											"Delete Measurements and Incidents",
											"Failed to delete measurements and incidents from Repository");
								}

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

						returnValue = serverCommunicationManager.deleteMeasurementsAndIncidents(null,
								exceptionHandler, systemIds, timeframe.getStartTime(), timeframe
										.getEndTime(), progressInfo);
						return returnValue;
					}
				};

				// true shows the cancel button for the deletion.
				startRepositoryWorker(worker, progressControlStorage, true);
			}
		}
	}

	/**
	 * Confirms, removes the selected profiles' repository data in a job, and then offers to switch
	 * off repository access for them.
	 */
	private class RemoveSystemProfileSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			List<ApplicationInfo> applications = getSytemProfileTableSelection(systemProfileTable);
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
								if (result != null && result) {
									// Reloads the table before asking about access.
									setSystemProfileTableInput(false);
									MessageDialog dialog = new MessageDialog(Client.getShell(),
											"Repository Access",
											null,
											"Do you want to disable the repository access for the deleted "
													+ "System Profile(s):\n" + appString.toString(),
											MessageDialog.QUESTION, new String[] { "Disable",
													IDialogConstants.CANCEL_LABEL }, 0);

									// open returns the pressed button's index, and Window.OK
									// equals 0, the 'Disable' button.
									if (dialog.open() == Window.OK) {
										DefaultCallListener<List<ApplicationConfig>> appConfgCallListener =
												new DefaultCallListener<List<ApplicationConfig>>() {
													@Override
													public void handleReturnValue(List<ApplicationConfig> returnValue) {
														if (returnValue == null) {
															logger.log(Level.WARNING, "Repository Communication: Return Value is null");
														}
														if (returnValue == null || returnValue.isEmpty()) {
															return;
														}

														for (ApplicationConfig appConfig : returnValue) {
															// Profiles are matched by comparing each
															// configuration name with the removed system ids;
															// each match is saved with repository access
															// disabled.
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

				// true shows the cancel button for the removal.
				startRepositoryWorker(worker, progressControlStorage, true);
			}
		}
	}

	/**
	 * Undoes connection changes made on this page when the dialog is cancelled. This only happens
	 * when the server is connected, a config exists, it is dirty and its connection settings
	 * differ from the snapshot. A connected repository is then disconnected and reconnected with
	 * the snapshot if the snapshot has connectOnStartup set; a disconnected one is connected with
	 * the snapshot under the same condition.
	 */
	public void cancelPressed() {
		if (serverIsConnected) {
			if (mainRepositoryConfig != null) {
				if (mainRepositoryConfig.isDirty()) {
					if (!mainRepositoryConfig.equalConnectionSettings(repositoryConfigClone)) {
						DefaultCallListener<Map.Entry<RepositoryStateInfo, String>> emptyCallListener = new DefaultCallListener<Map.Entry<RepositoryStateInfo, String>>() {
							@Override
							public void handleReturnValue(Map.Entry<RepositoryStateInfo, String> returnValue) {
								// remember the new repository connection state
								if (returnValue == null) {
									logger.log(Level.WARNING, "Repository Communication: Return Value is null");  //$NON-NLS-1$
								}
								if (returnValue != null) {
									repositoryStateInfo = returnValue.getKey();
								}
								mainRepositoryConfig.setConnectOnStartup(isRepositoryConnected());
							}
						};
						DefaultCallListener<Map.Entry<RepositoryStateInfo, String>> reconnectCallListener = new DefaultCallListener<Map.Entry<RepositoryStateInfo, String>>() {
							@Override
							public void handleReturnValue(Map.Entry<RepositoryStateInfo, String> returnValue) {
								// remember the new repository connection state
								if (returnValue == null) {
									logger.log(Level.WARNING, "Repository Communication: Return Value is null");  //$NON-NLS-1$
								}
								// The reconnect is issued from the disconnect callback, so it
								// starts only after the disconnect has answered.
								if (repositoryConfigClone.isConnectOnStartup()) {
									getServerCommunicationManager().connectOrDisconnectRepository(emptyCallListener, true, repositoryConfigClone);
								}
								if (returnValue != null) {
									repositoryStateInfo = returnValue.getKey();
								}
								mainRepositoryConfig.setConnectOnStartup(isRepositoryConnected());
							}
						};

						if (isRepositoryConnected()) {
							// false requests a disconnect, matching the connect button's job,
							// where true means connect.
							getServerCommunicationManager().connectOrDisconnectRepository(reconnectCallListener, false, mainDbmsComposite.getRepositoryConfig());
						} else {
							if (repositoryConfigClone.isConnectOnStartup()) {
								getServerCommunicationManager().connectOrDisconnectRepository(emptyCallListener, true, repositoryConfigClone);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Any of the three connected states counts, including a missing or incompatible schema;
	 * UNABLE_TO_CONNECT and DISCONNECTED do not.
	 */
	private boolean isRepositoryConnected() {
		return (repositoryStateInfo.equals(RepositoryStateInfo.CONNECTED) || repositoryStateInfo.equals(RepositoryStateInfo.CONNECTED_NO_SCHEMA) || repositoryStateInfo
			.equals(RepositoryStateInfo.CONNECTED_INCOMPATIBLE_SCHEMA));
	}

	/**
	 * Resets the progress control, hands it to the job as progress target, shows it with or
	 * without the cancel button, and schedules the job. It touches widgets, so it must be called
	 * on the display thread.
	 */
	private <T> void startRepositoryWorker(RepositoryWorkerJob<T> repositoryWorker, EmbeddedProgressControl progressControl, boolean cancelVisible) {
		progressControl.prepareNewProgress();
		repositoryWorker.setProgressInfo(progressControl);
		progressControl.setVisible(true);
		Button cancelButton = progressControl.getCancelButton();
		if (cancelButton != null && !cancelButton.isDisposed()) {
			cancelButton.setVisible(cancelVisible);
		}
		JobManager.instance().forceSchedule(repositoryWorker, false);
	}

	/**
	 * Connection editor for one repository: DBMS combo, name, user, password, host, port and a
	 * read-only URL. It keeps its own copies of the fields alongside a RepositoryConfig and
	 * updates both on each edit. In migration mode it starts as DB2 with port 50000 and a default
	 * name, has no status row, and disables the migrate and import buttons on every edit.
	 */
	private class DBMSComposite {
		private boolean migration = false;
		private Composite composite = null;
		/**
		 * Lets anonymous listeners pass this composite to checkValidation and setDBMSHintText.
		 */
		private RepositoryConfigurationComponent.DBMSComposite self = null;

		private RepositoryStateInfo status = RepositoryStateInfo.UNABLE_TO_CONNECT;
		private DBMS dbms = DBMS.embedded;

		private String dBName = ""; //$NON-NLS-1$
		private String user = ""; //$NON-NLS-1$
		private String password = ""; //$NON-NLS-1$
		private String host = ""; //$NON-NLS-1$
		private String port = ""; //$NON-NLS-1$
		private String url = ""; //$NON-NLS-1$

		/**
		 * Replaced by the caller's instance in setRepositoryConfig; edits then write into that
		 * shared instance.
		 */
		private RepositoryConfig repositoryConfig = new ClientRepositoryConfig();

		Label statusLabel1 = null;
		Label statusLabel2 = null;
		Label dbmsLabel = null;
		Label urlLabel = null;
		Combo dbmsCombo = null;
		Label dBNameLabel = null;
		Text dBNameText = null;
		Label userLabel = null;
		Text userText = null;
		Label passwordLabel = null;
		Text passwordText = null;
		Label hostLabel = null;
		Text hostText = null;
		Label portLabel = null;
		Text portText = null;
		Text urlText = null;

		/**
		 * slim subtracts 20; the combo is 17 narrower than the text fields.
		 */
		private int width = 150;

		public DBMSComposite(Composite parent) {
			this(parent, false, false);
		}

		public DBMSComposite(Composite parent, boolean slim, boolean migration) {
			self = this;
			this.migration = migration;
			if (slim) {
				width -= 20;
			}
			createComponent(parent);
		}

		private Composite createComponent(Composite parent) {
			// Two columns: label and field.
			composite = UiUtils.createComposite(parent, SWT.NONE, 2, 0, 0, 4, 4, 1);
			if (migration) {
				dbms = DBMS.DB2;
				repositoryConfig.setDBMS(dbms);
				repositoryConfig.setPort("50000"); //$NON-NLS-1$
				port = "50000"; //$NON-NLS-1$
				repositoryConfig.setDBName("dT30"); //$NON-NLS-1$
				dBName = "dT30"; //$NON-NLS-1$
			}
			if (!migration) {
				statusLabel1 = new Label(composite, SWT.NONE);
				statusLabel1.setText("Status:"); //$NON-NLS-1$

				statusLabel2 = new Label(composite, SWT.NONE);
				statusLabel2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				statusLabel2.setText(getStatusString(status));
			}
			dbmsLabel = new Label(composite, SWT.NONE);
			dbmsLabel.setText("Driver/DBMS:"); //$NON-NLS-1$
			dbmsCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);

			for (DBMS curDbms : DBMS.values()) {
				dbmsCombo.add(curDbms.toString());
			}
			dbmsCombo.setText(dbms.toString());

			GridData data = new GridData();
			data.widthHint = width - 17;
			dbmsCombo.setLayoutData(data);

			dbmsCombo.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					// Focus on the combo shows the hint for the DBMS currently selected.
					setDBMSHintText(self);
				}

				public void focusLost(FocusEvent e) {
				}
			});

			dbmsCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// If valueOf fails, the exception is ignored and dbms keeps its old value.
					if (dbmsCombo.getText() != null && dbmsCombo.getText().length() != 0) {
						DBMS oldDbms = dbms;
						String embeddedPath = null;
						try {
							dbms = DBMS.valueOf(dbmsCombo.getText());
						} catch (Exception e1) {
						}
						// In migration mode, choosing embedded asks for the data path; any answer
						// other than OK restores the previous DBMS and runs this handler again for
						// it.
						if (dbms == DBMS.embedded && migration) {
							EmbeddedRepositoryPathDialog dialog = new EmbeddedRepositoryPathDialog(configDialog.getShell(), SWT.RESIZE, getRepositoryConfig().getEmbeddedDataPath());
							if (dialog.open() != 0) {
								dbms = oldDbms;
								dbmsCombo.setText(dbms.toString());
								widgetSelected(e);
								return;
							}
							embeddedPath = dialog.getEmbeddedRepositoryPath();
						}
						repositoryConfig.setDBMS(dbms);
						// Marks the config dirty, which cancelPressed checks.
						repositoryConfig.setDirty(true);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}

						// Each external DBMS gets its default port, for example 1521 for Oracle;
						// the text field is filled from the config below.
						if (dbms == DBMS.Oracle) {
							repositoryConfig.setPort("1521"); //$NON-NLS-1$
						} else if (dbms == DBMS.SQLServer) {
							repositoryConfig.setPort("1433"); //$NON-NLS-1$
						} else if (dbms == DBMS.DB2) {
							repositoryConfig.setPort("50000"); //$NON-NLS-1$
						} else if (dbms == DBMS.PostgreSQL) {
							repositoryConfig.setPort("5432"); //$NON-NLS-1$
						} else if (dbms == DBMS.embedded && migration && embeddedPath != null) {
							repositoryConfig.setEmbeddedDataPath(embeddedPath);
							updateRepositoryUrl(repositoryConfig);
						}

						// DB2 gets its own default name, other external DBMS get the other
						// default, and embedded keeps its name.
						if (dbms.equals(DBMS.DB2)) {
							repositoryConfig.setDBName("dT30"); //$NON-NLS-1$
						} else if (dbms != DBMS.embedded) {
							repositoryConfig.setDBName("dynaTrace30"); //$NON-NLS-1$
						}

						setDBMSHintText(self);

						updateRepositoryUrl(repositoryConfig);
						// These setText calls fire the field listeners, which copy the values into
						// this composite's fields and revalidate; for embedded the listeners
						// ignore them.
						dBNameText.setText(repositoryConfig.getDBName());
						userText.setText(repositoryConfig.getUser());
						passwordText.setText(repositoryConfig.getPassword());
						hostText.setText(repositoryConfig.getHost());
						portText.setText(repositoryConfig.getPort());

						// These updates always target mainDbmsComposite, whichever composite
						// changed.
						boolean isDisconnected = serverIsConnected && !isRepositoryConnected();
						boolean show3rdPartyDBFields = serverIsConnected && !isEmbeddedDB(mainDbmsComposite.getDbms());
						mainDbmsComposite.dBNameLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
						mainDbmsComposite.dBNameText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
						mainDbmsComposite.userLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
						mainDbmsComposite.userText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
						mainDbmsComposite.passwordLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
						mainDbmsComposite.passwordText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
						mainDbmsComposite.hostLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
						mainDbmsComposite.hostText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
						mainDbmsComposite.portLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
						mainDbmsComposite.portText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);

						// Only the main composite triggers a connection tab rebuild, with
						// allowRefresh cleared so no state query follows.
						if (self == mainDbmsComposite) {
							allowRefresh = false;
							redraw();
							allowRefresh = true;
						}
					}
				}
			});

			dBNameLabel = new Label(composite, SWT.NONE);
			dBNameLabel.setText("Database Name:"); //$NON-NLS-1$
			dBNameText = new Text(composite, SWT.BORDER);
			dBNameText.setText(dBName);
			data = new GridData();
			data.widthHint = width;
			dBNameText.setLayoutData(data);
			// The help text is chosen once, at creation, from the initial DBMS.
			if (dbms.equals(DBMS.DB2)) {
				dBNameText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the database name. The database must exist and be accessible (default name: dT30).")); //$NON-NLS-1$
			} else {
				dBNameText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the database name. The database must exist and be accessible (default name: dynaTrace30).")); //$NON-NLS-1$
			}
			dBNameText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Edits are ignored while embedded, so the stored values keep their last
					// external settings.
					if (dbms != DBMS.embedded) {
						dBName = dBNameText.getText();
						repositoryConfig.setDBName(dBName);
						checkValidation(self);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}
					}
				}
			});
			userLabel = new Label(composite, SWT.NONE);
			userLabel.setText("User:"); //$NON-NLS-1$
			userText = new Text(composite, SWT.BORDER);
			userText.setText(user);
			data = new GridData();
			data.widthHint = width;
			userText.setLayoutData(data);
			userText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the database user.")); //$NON-NLS-1$
			userText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (dbms != DBMS.embedded) {
						user = userText.getText();
						repositoryConfig.setUser(user);
						checkValidation(self);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}
					}
				}
			});
			passwordLabel = new Label(composite, SWT.NONE);
			passwordLabel.setText("Password:"); //$NON-NLS-1$
			passwordText = new Text(composite, SWT.PASSWORD | SWT.BORDER);
			passwordText.setText(password);
			data = new GridData();
			data.widthHint = width;
			passwordText.setLayoutData(data);
			passwordText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the database password.")); //$NON-NLS-1$
			passwordText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (dbms != DBMS.embedded) {
						password = passwordText.getText();
						repositoryConfig.setPassword(password);
						checkValidation(self);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}
					}
				}
			});
			hostLabel = new Label(composite, SWT.NONE);
			hostLabel.setText("Host:"); //$NON-NLS-1$
			hostText = new Text(composite, SWT.BORDER);
			hostText.setText(host);
			data = new GridData();
			data.widthHint = width;
			hostText.setLayoutData(data);
			hostText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the IP or host of the database.")); //$NON-NLS-1$
			hostText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (dbms != DBMS.embedded) {
						host = hostText.getText();
						repositoryConfig.setHost(host);
						checkValidation(self);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}
					}
				}
			});
			portLabel = new Label(composite, SWT.NONE);
			portLabel.setText("Port:"); //$NON-NLS-1$
			portText = new Text(composite, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
			portText.setText(port);
			// Five characters, enough for ports up to 65535.
			portText.setTextLimit(5);
			data = new GridData();
			data.widthHint = 50;
			portText.setLayoutData(data);
			portText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the database port (default value - Oracle: 1521, DB2: 50000, SQLServer: 1433).")); //$NON-NLS-1$
			portText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (dbms != DBMS.embedded) {
						port = portText.getText();
						repositoryConfig.setPort(port);
						checkValidation(self);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}
					}
				}
			});
			urlLabel = new Label(composite, SWT.NONE);
			data = new GridData();
			data.verticalAlignment = SWT.BEGINNING;
			urlLabel.setLayoutData(data);
			urlLabel.setText("URL:"); //$NON-NLS-1$
			urlText = new Text(composite, SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI | SWT.BORDER);
			urlText.setText(url);
			data = new GridData();
			data.widthHint = width;
			// Four lines tall.
			data.heightHint = 4 * urlText.getLineHeight();
			urlText.setLayoutData(data);
			urlText.setEditable(false);
			return composite;
		}

		/**
		 * The password is masked unless the client runs in debug mode.
		 */
		private void updateRepositoryUrl(RepositoryConfig repositoryConfig) {
			urlText.setText(calculateRepositoryUrl(repositoryConfig,
					Client.isDebugMode()));
		}

		public String calculateRepositoryUrl(RepositoryConfig repositoryConfig,
				boolean showPassword) {
			if (dbms == DBMS.embedded) {
				return "jdbc:derby:" + repositoryConfig.getEmbeddedDataPath() + "/" + "dynaTrace30"; //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			String pwd = password;
			if (pwd == null) {
				pwd = ""; //$NON-NLS-1$
			}
			// Replaces every character with '*', so only the length shows.
			if (!showPassword) {
				int length = pwd.length();
				pwd = ""; //$NON-NLS-1$
				for (int i = 1; i <= length; i++) {
					pwd += "*"; //$NON-NLS-1$
				}
			}
			if (dbms == DBMS.SQLServer) {
				return "jdbc:jtds:sqlserver://" + host + ":" + port + "/" + dBName + ";user=" + user + ";password=" + pwd; //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			} else if (dbms == DBMS.Oracle){
				return "jdbc:oracle:thin:" + user + "/" + pwd + "@" + host + ":" + port + ":" + dBName;
			} else if (dbms == DBMS.DB2){
				return "jdbc:db2://" + host + ":" + port + "/" + dBName + ":user=" + user + ";password=" + pwd + ";";
			} else if (dbms == DBMS.PostgreSQL){
				return "jdbc:postgresql://" + host + ":" + port + "/" + dBName + ":user=" + user + ";password=" + pwd + ";";
			} else {
				return "unknown dbms"; //$NON-NLS-1$
			}
		}

		public RepositoryStateInfo getStatus() {
			return status;
		}

		/**
		 * The status label exists only outside migration mode.
		 */
		public void setStatus(RepositoryStateInfo status) {
			this.status = status;
			if (!migration) {
				statusLabel2.setText(getStatusString(status));
			}
		}

		public String getStatusString(RepositoryStateInfo status) {
			switch (status) {
				case CONNECTED:
					return "Repository is connected";
				case UNABLE_TO_CONNECT:
					// Asks the server each time this text is built; see
					// isRepositoryInReconnectionMode for which answer is used.
					if (isRepositoryInReconnectionMode()) {
						return "Repository is disconnected. Server is trying to reconnect";
					} else {
						return "Could not connect to repository";
					}
				case DISCONNECTED:
					return "Repository is disconnected";
				case CONNECTED_NO_SCHEMA:
					return "Repository Schema is missing";
				case CONNECTED_INCOMPATIBLE_SCHEMA:
					return "Repository has incompatible Schema";
				default:
					return ""; //$NON-NLS-1$
			}
		}

		public DBMS getDbms() {
			return dbms;
		}

		/**
		 * Updates the combo and the config, but not the dependent fields.
		 */
		public void setDbms(DBMS dbms) {
			this.dbms = dbms;
			dbmsCombo.setText(dbms.toString());
			repositoryConfig.setDBMS(dbms);
		}

		public String getDBName() {
			return dBName;
		}

		/**
		 * For embedded only the text is cleared; the stored value and the config stay unchanged.
		 * The other setters below follow the same rule.
		 */
		public void setDBName(String name) {
			if (dbms != DBMS.embedded) {
				dBNameText.setText(name);
				dBName = name;
				repositoryConfig.setDBName(name);
			} else {
				dBNameText.setText(""); //$NON-NLS-1$
			}
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			if (dbms != DBMS.embedded) {
				userText.setText(user);
				this.user = user;
				repositoryConfig.setUser(user);
			} else {
				userText.setText(""); //$NON-NLS-1$
			}
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			if (dbms != DBMS.embedded) {
				this.password = password;
				passwordText.setText(password);
				repositoryConfig.setPassword(password);
			} else {
				passwordText.setText(""); //$NON-NLS-1$
			}
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			if (dbms != DBMS.embedded) {
				hostText.setText(host);
				this.host = host;
				repositoryConfig.setHost(host);
			} else {
				hostText.setText(""); //$NON-NLS-1$
			}
		}

		public String getPort() {
			return port;
		}

		public void setPort(String port) {
			if (dbms != DBMS.embedded) {
				portText.setText(port);
				this.port = port;
				repositoryConfig.setPort(port);
			} else {
				portText.setText(""); //$NON-NLS-1$
			}
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
			urlText.setText(url);
		}

		public RepositoryConfig getRepositoryConfig() {
			return repositoryConfig;
		}

		/**
		 * Adopts the given config object itself and fills every field from it; setDbms runs first,
		 * so the embedded check in the setters uses the new DBMS. Nothing happens while the server
		 * is disconnected or for a null config.
		 */
		public void setRepositoryConfig(RepositoryConfig repositoryConfig) {
			if (serverIsConnected && repositoryConfig != null) {
				this.repositoryConfig = repositoryConfig;
				setDbms(repositoryConfig.getDBMS());
				setDBName(repositoryConfig.getDBName());
				setUser(repositoryConfig.getUser());
				setPassword(repositoryConfig.getPassword());
				setHost(repositoryConfig.getHost());
				setPort(repositoryConfig.getPort());
				// Shows the config's stored URL; later edits replace it with the computed one.
				setUrl(repositoryConfig.getUrl());

				// Calls the outer validate, which checks the whole page.
				validate();
			}
		}

	}

	protected Class<?> getConfigClass() {
		return null;
	}

	/**
	 * checks whether the server is in repository reconnection mode or not
	 *
	 * @return true, if the server tries to reconnect the repository
	 */
	private boolean isRepositoryInReconnectionMode() {
		boolean mode = false;
		DefaultCallListener<Boolean> callListener = new DefaultCallListener<Boolean>() {
			@Override
			public void handleReturnValue(Boolean returnValue) {
				setRepoReconnectMode(Boolean.TRUE.equals(returnValue));
			}
		};

		// The value returned is whatever isReconnecting holds when this call returns: an earlier
		// answer, or this one if the listener has already run.
		getServerCommunicationManager().isRepositoryInReconnectionMode(callListener);
		mode = isReconnecting;
		return mode;
	}

	/**
	 * @param mode if set to true, the server is in repository reconnection mode
	 */
	private void setRepoReconnectMode(boolean mode) {
		isReconnecting = mode;
	}
}
