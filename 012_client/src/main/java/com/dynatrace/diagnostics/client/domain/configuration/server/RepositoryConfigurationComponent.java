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

public class RepositoryConfigurationComponent extends AbstractServerConfigurationComponent {
	
	/**
	 * Recalculates the diskspace values whenever the widget it is registered on reports a
	 * selection.
	 */
	private class UpdateDiskspaceValuesSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			updateDiskspaceValues();
		}

	}

	/**
	 * Listener, which recalculates the diskspace values whenever a text changes.
	 */
	private class UpdateDiskspaceValuesModifyListener implements ModifyListener {
		
		public void modifyText(ModifyEvent e) {
			updateDiskspaceValues();
		}

	}

	
	private static final Logger logger = Logger.getLogger(RepositoryConfigurationComponent.class.getName());
	
	// Progress Controls
	private EmbeddedProgressControl progressControlConnection;
	private EmbeddedProgressControl progressControlStorage;
	private EmbeddedProgressControl progressControlImport;
	
	/**
	 * Shared by repository operations. Each error is logged, then shown to the user, after which
	 * the displayed repository state is refreshed.
	 */
	private final ExceptionHandlerInterface exceptionHandler = new ExceptionHandlerInterface() {			
		@Override
		public void handleException(final Throwable throwable) {			 				
			logger.log(Level.WARNING, "Repository Error", throwable);
			// handleException may run off the UI thread, and SWT widgets may only be touched on
			// the display thread. asyncExec queues the dialog and the state refresh without
			// blocking the caller.
			Client.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openWarning(Client.getShell(), "Repository Error", "The repository returned the following error: " + throwable.getMessage());
					updateRepositoryStateInfo();
				}
			});
		}
	};
	
	private TabFolder tabFolder = null;
	private TabItem tabItemConnection = null;
	private TabItem tabItemStorage = null;
	private TabItem tabItemDiskspace = null;
	private TabItem tabItemImport = null;
	
	private ContextHelpAreaComponent contextHelp = null;
	
	private List<ApplicationInfo> applicationInfos = null;
	
	private boolean sizeWasCalculated = false;
	private long selectedMeasureCount = -1;
	private long currrentMeasureCount = -1;
	
	private Button connectDisconnectButton = null;
	private Button testConnectionButton = null;
	private Button createSchemaButton = null;
	
	private Button testMigrationConnectionsButton = null;
	private Button migrateButton = null;
	private Button changeEmbeddedPathButton = null;
	private Button cancelMigrationButton = null;
	
	private Button testImportConnectionsButton = null;
	private Button importButton = null;
	
	private Button removeSystemProfileButton = null;
	private Button deleteMeasurementsAndIncidentsButton = null;
	private Button calculateButton = null;
	
	private Button infiniteLowResDuration = null;
	
	private Composite connectionComposite = null;
	private Composite storageComposite = null;
	private Composite diskspaceComposite = null;
	private Composite migrationComposite = null;
	private Composite importComposite = null;
	
	private DBMSComposite mainDbmsComposite = null;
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
	
	private RepositoryConfig mainRepositoryConfig = null;

	private Label highResolutionDurationSettingsLabel = null;
	private Text highResolutionDurationSettingsText = null;
	private Combo highResolutionDurationSettingsCombo = null;
	
	private Label midResolutionDurationSettingsLabel = null;
	private Text midResolutionDurationSettingsText = null;
	private Combo midResolutionDurationSettingsCombo = null;
	
	private Label lowResolutionDurationSettingsLabel = null;
	private Text lowResolutionDurationSettingsText = null;
	private Combo lowResolutionDurationSettingsCombo = null;
	
	private Label selectDbmsCalculationLabel = null;
	private Combo selectDbmsCalculationCombo = null;
	
	private Label measureCountLabel = null;
	private Text measureCountText = null;
	
	private Label measureCountCurrentLabel = null;
	
	private Label highResolutionDurationLabel = null;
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

	private TableViewer systemProfileTable = null;
	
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
	private RepositoryConfig repositoryConfigClone = new RepositoryConfig();
	private RepositoryStateInfo repositoryStateInfo = RepositoryStateInfo.UNABLE_TO_CONNECT;
	
	/**
	 * Always two decimals and at least one integer digit, e.g. 0.5 becomes "0.50".
	 */
	private static final DecimalFormat FORMAT_DECIMAL = new DecimalFormat(
			"########0.00");

	private boolean serverIsConnected = false;
	
	private boolean initDone = false;
	
	/**
	 * The flag is true until the constructor completes, is set again by dispose, and is cleared
	 * when createContent runs again after the first creation.
	 */
	private boolean isDisposed = true;
	
	private boolean allowRefresh = true;
	
	private Boolean isFeatureEnabled = null;
	
	/**
	 * 1048576 is 2^20 bytes per MB and 1073741824 is 2^30 bytes per GB.
	 */
	private static final double bMbConversionFactor = 1048576.0d;
	private static final double bGbConversionFactor = 1073741824.0d;
	
	/**
	 * 86400000 ms = 24 h * 60 min * 60 s * 1000 ms, and a week is 7 such days.
	 */
	private static final long msDayConversionFactor = 86400000;
	private static final long msWeekConversionFactor = 604800000;
	/**
	 * A month counts as 30 days and a year as 365 days. Both exceed the int range (2^31-1 is about
	 * 2.1e9), so they need long literals.
	 */
	private static final long msMonthConversionFactor = 2592000000L;
	private static final long msYearConversionFactor = 31536000000L;
	
	private long lastCurrentMeasureCount = 0;
	
	private StorageCalculator storageCalculator = null;
	
	private UpdateDiskspaceValuesSelectionListener updateDiskspaceValuesSelectionListener = null;
	private UpdateDiskspaceValuesModifyListener updateDiskspaceValuesModifyListener = null;
	
	private RepositoryConfigurationComponent thisRepositoryConfigurationComponent = null;
	private boolean isReconnecting;
	

	/**
	 * Both maps are keyed by server name and are filled together. An entry missing from either one
	 * makes the next call take fresh data from the server.
	 */
	private HashMap<String, RepositoryConfig> allServersRepositoryConfigs = new HashMap<String, RepositoryConfig>(1); // repository config which is fetched from server
	private HashMap<String, RepositoryConfig> allServersRepositoryConfigClones = new HashMap<String, RepositoryConfig>(1); // current repository config, which is edited by user
	
	/**
	 * @param parentDialog
	 * @param isEditable
	 * @param permissionGranted
	 * @param licenseResult
	 */
	public RepositoryConfigurationComponent(ConfigurationDialog parentDialog,
			boolean isEditable, boolean permissionGranted, LicenseResult licenseResult) {
		super(parentDialog, isEditable, permissionGranted, licenseResult);
		dBNameValidator = new StringValidator("Database Name", null);
		userValidator = new StringValidator("User", null);
		passwordValidator = new StringValidator("Password", null);
		hostValidator = new StringValidator("Host", null);
		// 0 to 65535 is the full TCP port range.
		portValidator = new IntegerRangeValidator("Port", 0, 65535);
		// Measure counts and the three duration values are limited to 0 to 100000 and 0 to 10000
		// respectively.
		measureCountValidator = new IntegerRangeValidator("Measure Count", 0, 100000);
		highResolutionDurationValidator = new IntegerRangeValidator("High Resolution Duration", 0, 10000);
		midResolutionDurationValidator = new IntegerRangeValidator("Medium Resolution Duration", 0, 10000);
		lowResolutionDurationValidator = new IntegerRangeValidator("Low Resolution Duration", 0, 10000);
		lastCurrentMeasureCount = 0;
		updateDiskspaceValuesSelectionListener = new UpdateDiskspaceValuesSelectionListener();
		updateDiskspaceValuesModifyListener = new UpdateDiskspaceValuesModifyListener();
		storageCalculator = new StorageCalculator(new RepositoryConfig(), 0);
		thisRepositoryConfigurationComponent = this;
		isDisposed = false;
	}

	
	@Override
	public void dispose() {
		isDisposed = true;
		
		super.dispose();
	}
	
	private boolean isDisposed() {
		return isDisposed ;
	}
	
	@Override
	protected Permission[] getRequiredPermissions() {
		// Writing the repository configuration is the only permission this page requires.
		return new Permission[] { Permission.WriteRepositoryConfig };
	}

	/**
	 * @param parentDialog
	 * @param isEditable
	 * @param permissionGranted
	 */
	public RepositoryConfigurationComponent(ConfigurationDialog parentDialog,
			boolean isEditable, boolean permissionGranted) {
		// Delegates with no license result.
		this(parentDialog, isEditable, permissionGranted, null);
	}

	@Override
	public void setInput(ServerPreferencesSet input) {
		super.setInput(input);
		
		if (input != null) {
			serverIsConnected = input.getServerCommunicationManager()
					.isConnected();

			CommunicationManagerInterface communicationManager = input.getServerCommunicationManager();
			
			if (communicationManager != null) {
				licenseStatus = communicationManager.getLicenseStatus();
				
				if (licenseStatus != null) {
					// True if either the embedded or the external repository is licensed. It stays
					// null when no license status is available.
					isFeatureEnabled = licenseStatus.isEmbeddedRepositorySupported() || licenseStatus.isExternalRepositorySupported();
				}
			}
			
			setRepositoryConfigurationData(input.getServerConfiguration(), input.getRepositoryConfig());
			
		}
	}
	
	/**
	 * Returns null while no input has been set.
	 */
	private ServerCommunicationManager getServerCommunicationManager() {
		if (input != null) {
			return getInput().getServerCommunicationManager();
		} else {
			return null;
		}
	}

	/**
	 * With a cache, the cache may hand back an object other than newBean, so the returned instance
	 * is used. Without one, the state is written into newBean directly.
	 */
	private static RepositoryConfig restoreRepositoryConfig(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		RepositoryConfig newBean = new RepositoryConfig();

		if (statefulObjectCache == null) {
			StatefulObjectBuilder.restoreState(memento, newBean);
		} else {
			newBean = (RepositoryConfig) statefulObjectCache.restoreObjectState(memento, newBean);
		}

		return newBean;
	}
	
	public void setRepositoryConfigurationData(ServerConfig serverConfig, RepositoryConfig repositoryConfig) {
		// A null serverConfig maps to the empty name, so all such calls share one entry in both
		// maps.
		String serverName = "";
		
		if (serverConfig != null) {
			serverName = serverConfig.getServerName();
		}
		
		RepositoryConfig currentRepositoryConfig = allServersRepositoryConfigs.get(serverName);
		RepositoryConfig currentRepositoryConfigClone = allServersRepositoryConfigClones.get(serverName);
		
		// A server's edit state is kept only once both the server copy and the editable copy exist
		// for it. Fresh data replaces them only when this server has no pair yet and the server is
		// connected, so the user's unsaved edits survive switching between server tabs.
		if (repositoryConfig != null && (currentRepositoryConfig == null || currentRepositoryConfigClone == null) && serverIsConnected) {
			// if this server tab was not opened yet and we have fresh data from server, use data fresh from server
			mainRepositoryConfig = repositoryConfig;
			// The editable copy is a deep copy made by saving the server config to a memento and
			// restoring it into a new bean, so edits to the clone leave mainRepositoryConfig
			// untouched.
			repositoryConfigClone = restoreRepositoryConfig(MementoBuilder.saveState(repositoryConfig), null);
			
			allServersRepositoryConfigs.put(serverName, mainRepositoryConfig);
			allServersRepositoryConfigClones.put(serverName, repositoryConfigClone);
		} else {
			// if we already opened this server tab, use data, which were already changed by user
			if (serverIsConnected) {
				mainRepositoryConfig = currentRepositoryConfig;
				repositoryConfigClone = currentRepositoryConfigClone;
			} else {
				// if server is not connected
				mainRepositoryConfig = null;
			}
		}
		
		this.serverConfig = serverConfig;
			
		// Editing needs all four: the parent enabled, the permission granted, a live connection,
		// and repository data delivered with this call.
		boolean localIsEnabled = super.isEnabled && permissionGranted && serverIsConnected && (repositoryConfig != null);
		
		// When there is no license status, only the conditions above apply. When it is known, at
		// least one repository kind must be licensed.
		if (licenseStatus != null) {
			isFeatureEnabled = licenseStatus.isEmbeddedRepositorySupported() || licenseStatus.isExternalRepositorySupported();
			setEnabled(localIsEnabled && isFeatureEnabled);
		} else {
			setEnabled(localIsEnabled);
		}

		// The composite is null until createContent has run, and it is disposed once the dialog
		// closes. Either way only the cached config is updated.
		if (mainDbmsComposite != null && !mainDbmsComposite.composite.isDisposed()) {
			if (serverIsConnected) {
				mainDbmsComposite.setStatus(repositoryStateInfo);
				if (repositoryConfig != null) {
					// This shows the config passed in, not the user's editable clone.
					mainDbmsComposite.setRepositoryConfig(repositoryConfig);
				} else {
					mainDbmsComposite.setRepositoryConfig(new RepositoryConfig());	
				}
			} else {
				mainDbmsComposite.setRepositoryConfig(new RepositoryConfig());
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
	
	private boolean isEmbeddedDB(RepositoryConfig.DBMS dbms) {
		return dbms == RepositoryConfig.DBMS.embedded;
	}

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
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
		createConnectionCompositeContent(connectionComposite, contextHelp);
		tabItemConnection.setControl(connectionComposite);
		
		
		tabItemStorage = new TabItem(tabFolder, SWT.NONE);
		tabItemStorage.setText("System Profiles Management");
		storageComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		createStorageCompositeContent(storageComposite, contextHelp);
		tabItemStorage.setControl(storageComposite);

		tabItemDiskspace = new TabItem(tabFolder, SWT.NONE);
		tabItemDiskspace.setText("Storage Management");
		diskspaceComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		createDiskspaceCompositeContent(diskspaceComposite, contextHelp);
		tabItemDiskspace.setControl(diskspaceComposite);
		
		tabItemImport = new TabItem(tabFolder, SWT.NONE);
		tabItemImport.setText("Import");
		importComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		createImportCompositeContent(importComposite, contextHelp);	
		tabItemImport.setControl(importComposite);
		
		// the connection settings start disabled only on the first creation
		if (!initDone) {
			// The connection tab is built first, so mainDbmsComposite and the connection buttons
			// exist by now. This method dereferences them without null checks.
			disableRepositoryConnectionSettings();
			initDone = true;
		} else {			
			// On later creations the UI is rebuilt after a dispose, so the component counts as
			// live again.
			isDisposed = false;	
		}
		
		tabFolder.addSelectionListener(new SelectionAdapter() {
			// Switching tabs moves focus back into the component.
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				setFocus();
			}
		});
		
		return repositoryComposite;
	}
	
	/**
	 * Greys out every connection field and action. It must run only after
	 * createConnectionCompositeContent has created these widgets.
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
	
	private void createMigrationCompositeContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Each tab builder stores the same contextHelp. The last one assigned is the one kept.
		this.contextHelp = contextHelp;
		
		Composite repositoryConnectionContent = UiUtils.createComposite(
				parent, SWT.NONE, 1, 0, 0,
				4, 0, GridData.FILL_HORIZONTAL
						| GridData.FILL_VERTICAL);

		createMigrationGroup(repositoryConnectionContent, contextHelp);
			
		// Both migration composites are validated right after creation, so their initial state
		// matches their contents.
		validateMigrationUI(migrationNewRepository);
		validateMigrationUI(migrationOldRepository);
	}

	
	private void createImportCompositeContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.contextHelp = contextHelp;

		Composite repositoryConnectionContent = UiUtils.createComposite(
				parent, SWT.NONE, 1, 0, 0,
				4, 0, GridData.FILL_HORIZONTAL
						| GridData.FILL_VERTICAL);
				
		createImportGroup(repositoryConnectionContent, contextHelp);	
		
		validateImportUI(importRepositoryComposite);	
	}
}
