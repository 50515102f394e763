/*
 * Lets the user view the collectors a server knows about, select them in a table, edit one
 * collector's settings, and stop or restart the selected ones. setInput supplies the server config
 * and a collector list, cached per server name, before createContent builds the table and the
 * detail form. Row selection swaps currentConfigurationInfo, which the text-field listeners write
 * into and updateConfigurationContent reads from. Stop, restart and refresh talk to the server
 * through asynchronous call listeners and then redraw the table on the SWT display thread.
 * validate checks only the port strings typed since the last selection change.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.configuration.CollectorConfig;
import com.dynatrace.diagnostics.global.configuration.CollectorConfigurationInfo;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableSortManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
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
 * Configures Collectors. Presents the Collectors known to the server. The user can select one collector and configure its settings.
 */
public class CollectorConfigurationComponent extends AbstractServerConfigurationComponent {

	/**
	 * Virtual table listing the collectors; its rows are read through CollectorsTableController
	 * from collectorConfigurations.
	 */
	private VirtualTableComponent<CollectorConfigurationInfo> collectorsTable = null;
	private CollectorsTableConfiguration collectorsTableConfiguration = null;
	/**
	 * Collector list for the server currently shown, with the local collector removed; the table,
	 * the sort manager and restart all read or change this list.
	 */
	private CollectorConfigurations collectorConfigurations = null;
	private ServerConfig serverConfig = null;

	private Label nameLabel = null;
	private Label optionalPortLabel = null;
	private Label optionalAddressLabel = null;
	private Label connectToServerLabel = null;
	private Label listenForAgentsLabel = null;
	private Label serverAddressLabel = null;
	private Label serverPortLabel = null;
	private Label agentsAddressLabel = null;
	private Label agentsPortLabel = null;

	private Text nameTextField = null;
	private Text serverAddressTextField = null;
	private Text serverPortTextField = null;
	private Text agentsAddressTextField = null;
	private Text agentsPortTextField = null;


	/**
	 * Created in createContent; updateButtons returns early while either action button is still
	 * null or already disposed.
	 */
	private Button stopButton = null;
	private Button restartButton = null;
	private Button renameButton = null;
	private Button useCompressionCheckbox;

	// the selected Collector
	private CollectorConfigurationInfo emptyConfigurationInfo = null;
	/**
	 * Row whose settings the detail form shows and edits; set to emptyConfigurationInfo whenever
	 * zero or several rows are selected, so the form always has something to read.
	 */
	private CollectorConfigurationInfo currentConfigurationInfo = null;

	/**
	 * Both port validators accept the range 0 to 65535; validate runs them on the raw text, so
	 * "70000" or "abc" yield an error message.
	 */
	private IntegerRangeValidator agentsPortValidator = null;
	private IntegerRangeValidator serverPortValidator = null;
	// current values of data
	private String serverPort = null;
	/**
	 * Raw text last typed into the agent port field; null means untouched since the last selection
	 * change, and validate then skips the check.
	 */
	private String agentsPort = null;

	/**
	 * When false, createContent disables the whole pane and setFocus shows a license hint instead
	 * of focusing the table.
	 */
	private boolean isOopCollectorSupported = false;

	/** caches the received collector configurations for each server */
	private HashMap<String, CollectorConfigurations> allServersCollectorConfigs = new HashMap<String, CollectorConfigurations>(1);


	// constructors

	/**
	 * CTOR
	 *
	 * @param configDialog dialog in which this component will be displayed
	 * @param isEditable whether the component is editable
	 */
	public CollectorConfigurationComponent(final ConfigurationDialog configDialog, final boolean isEditable) {
		// Forwards the dialog and editability to the base component, which later supplies fields
		// such as isEnabled, permissionGranted, input and licenseStatus.
		super(configDialog, isEditable, true);

		// set validation rules for the port setting
		agentsPortValidator = new IntegerRangeValidator(Version.getAgentName() + " " + "Port", 0, 65535);
		// Each validator is labelled with the product name plus "Port", so its error message names
		// the field that failed.
		serverPortValidator = new IntegerRangeValidator(Version.getServerName() + " " + "Port", 0, 65535);

		//populate the dummy config info used for initializing the values
		CollectorInfo emptyCollectorInfo = new CollectorInfo();
		// Name and host are set to empty strings so that updateConfigurationContent can put them
		// straight into the name field when nothing is selected.
		emptyCollectorInfo.setName(""); //$NON-NLS-1$
		emptyCollectorInfo.setHost(""); //$NON-NLS-1$
		emptyConfigurationInfo = new CollectorConfigurationInfo(emptyCollectorInfo);
		currentConfigurationInfo = emptyConfigurationInfo;
	}


	// methods:  implement AbstractServerConfigurationComponent
	/**
	 *
	 * see com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent#setInput()
	 */
	@Override
	public void setInput(final ServerPreferencesSet serverPreferencesSet) {
		// The base class stores the preferences set first, so getInput() and licenseStatus are
		// current for the checks below.
		super.setInput(serverPreferencesSet);
		if (serverPreferencesSet != null) {
			serverConfig = serverPreferencesSet.getServerConfiguration();

			if (serverConfig != null) {
				// Only the first setInput for a server name takes the list from the preferences
				// set; later calls reuse the cached list, which includes any refresh received
				// since. A cached null counts as not cached, so the list is read again.
				CollectorConfigurations cachedCollectorConfigurations = allServersCollectorConfigs.get(serverConfig.getServerName());
				if (cachedCollectorConfigurations == null) {
					setCollectorConfigurationData(serverPreferencesSet.getCollectorConfigurations());
				} else {
					collectorConfigurations = cachedCollectorConfigurations;
				}
			}

			if (licenseStatus != null) {
				// Left unchanged when no license status is known, so it keeps its previous value
				// (false at start).
				isOopCollectorSupported = licenseStatus.isOopCollectorSupported();
			}
		}

		// Editing needs all four conditions. Without a server config or a collector list there is
		// nothing to show, and the table's sort would dereference a null list.
		setEnabled(isEnabled && permissionGranted && collectorConfigurations != null && serverConfig != null);
	}

	/**
	 * Sets collector data for currently displayed server
	 *
	 * @param collectorConfigurationData
	 */
	public void setCollectorConfigurationData(final CollectorConfigurations collectorConfigurationData) {
		//remove local collector
		if (collectorConfigurationData != null) {
			// Filtering happens before the list is stored, so both the field and the cache hold
			// the list without the local collector.
			collectorConfigurationData.removeLocalCollector();
		}

		this.collectorConfigurations = collectorConfigurationData;
		// The cache key is the name of the current serverConfig, so setInput must have set
		// serverConfig before this is called, and server-side refreshes are filed under the server
		// currently shown.
		allServersCollectorConfigs.put(serverConfig.getServerName(), collectorConfigurationData);
	}


	// methods
	/**
	 * see com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent#getRequiredPermissions()
	 */
	@Override
	protected Permission[] getRequiredPermissions() {
		// both need to be granted
		return new Permission[] { Permission.WriteServerConfig, Permission.WriteCollectorConfig };
	}

	/**
	 * Refresh the collector configuration data, e.g. when a Collector has disconnected or was removed.
	 */
	private void refreshCollectorConfigurations() {

		// Fetches a fresh collector list without an error dialog, stores it, then redraws the
		// table. Used after a restart, where the selection was already cleared.
		CallListener<CollectorConfigurations> callListener = new DefaultCallListener<CollectorConfigurations>() {

			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			public void handleReturnValue(final CollectorConfigurations returnValue) {
				setCollectorConfigurationData(returnValue);

				// The reply handler updates the data directly, but the table redraw goes through
				// asyncExec because SWT widgets may only be touched on the display thread.
				Client.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						refreshCollectorsTable();
					}
				});
			}
		};

		getServerCommunicationManager().getCollectorConfigurations(callListener, false);
	}

	/**
	 * Update the existing configuration data and the collector table.
	 */
	private void refreshCollectorConfigurationsWithUpdate() {

		// Same fetch as refreshCollectorConfigurations, but the UI step also recomputes the button
		// states; used after stop, when the selection may still hold the stopped collectors.
		CallListener<CollectorConfigurations> callListener = new DefaultCallListener<CollectorConfigurations>() {

			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			public void handleReturnValue(final CollectorConfigurations returnValue) {
				setCollectorConfigurationData(returnValue);

				Client.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						refreshCollectorsTable();
						updateButtons();
					}
				});
			}
		};

		getServerCommunicationManager().getCollectorConfigurations(callListener, false);
	}

	/**
	 * Sort and update the table with new items in <code>collectorConfigurations</code>.
	 */
	private void refreshCollectorsTable() {
		// fetch and sort the rows first, then show them
		collectorsTable.getVirtualTableController().refresh();
		// The item count is the size of the same list the controller and sort manager use, so row
		// i of the table is element i of that list.
		collectorsTable.setItemCount(collectorConfigurations.getCollectorConfigurationInfos().size());
	}

	/**
	 * Update the buttons in the collector dialog.
	 * They will be enabled or disabled depending on the state of the collector.
	 */
	private void updateButtons() {

		// Any call, including those from asynchronous server replies, can arrive before
		// createContent or after the dialog has closed; the guards make these calls do nothing.
		if (restartButton == null || restartButton.isDisposed()) {
			return;
		}
		if (stopButton == null || stopButton.isDisposed()) {
			return;
		}

		// Stop and restart need the component to be enabled and the separate
		// ShutdownRestartCollector permission, beyond the write permissions this page requires.
		boolean canStopRestart = isEnabled && getServerCommunicationManager().hasPermission(Permission.ShutdownRestartCollector);
		List<CollectorConfigurationInfo> items = collectorsTable.getSelectedItems();
		if (items.isEmpty()) {
			restartButton.setEnabled(false);
			stopButton.setEnabled(false);
		} else if (items.size() == 1) {
			CollectorInfo collectorInfo = items.get(0).getCollectorInfo();
			if (collectorInfo.isConnected()) {
				restartButton.setEnabled(canStopRestart);
				stopButton.setEnabled(canStopRestart);
			} else {
				restartButton.setEnabled(false);
				stopButton.setEnabled(false);
			}
		} else {
			// With several rows the buttons are enabled only if every selected collector is
			// connected; for example, three rows with one disconnected give isConnected false and
			// both buttons disabled.
			boolean isConnected = true;
			for (CollectorConfigurationInfo info : items) {
				isConnected &= info.getCollectorInfo().isConnected();
			}

			// restart/stop only available if all are connected
			restartButton.setEnabled(canStopRestart && isConnected);
			stopButton.setEnabled(canStopRestart && isConnected);
		}
	}

	/**
	 * Returns null until an input has been set; the callers in this class dereference the result,
	 * so they rely on setInput having run before createContent or any button action.
	 */
	private ServerCommunicationManager getServerCommunicationManager() {
		if (input != null) {
			return getInput().getServerCommunicationManager();
		}

		return null;
	}


	// create layout

	@SuppressWarnings("synthetic-access")
	@Override
	public Composite createContent(final Composite parent, final ContextHelpAreaComponent contextHelpArea) {
		// Starts every newly built form with the empty placeholder, so the initial field values
		// and the compression checkbox reflect "nothing selected".
		currentConfigurationInfo = emptyConfigurationInfo;

		GridData data = null;
		GridLayout layout = null;

		// PANE: collectors
		Composite collectorContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, SWT.NONE, GridData.FILL_BOTH);

		// ** GROUP: collectors
		Group collectorsGroup = new Group(collectorContent, SWT.SHADOW_ETCHED_IN);
		collectorsGroup.setText(Version.getCollectorName());
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;

		collectorsGroup.setLayout(layout);
		collectorsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// TABLE: collector table
		collectorsTableConfiguration = new CollectorsTableConfiguration();
		// SWT.MULTI allows several rows to be selected, which the stop and restart actions and
		// updateButtons handle; the detail form edits only a single selection.
		collectorsTable = new VirtualTableComponent<CollectorConfigurationInfo>(collectorsGroup,
			SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		collectorsTable.setVirtualTableController(new CollectorsTableController(collectorsTableConfiguration));
		collectorsTable.createTable(collectorsTableConfiguration);

		// add listener
		collectorsTable.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				// Exactly one selected row makes it the edited collector; an empty or multiple
				// selection falls back to the placeholder, which turns the form off.
				List<CollectorConfigurationInfo> selection = collectorsTable.getSelectedItems();
				if (selection.size() == 1) {
					currentConfigurationInfo = selection.get(0);
				} else {
					currentConfigurationInfo = emptyConfigurationInfo;
				}

				// Clearing the typed ports makes validate ignore stale text from the previous row;
				// validation, button states and form content are then refreshed in that order.
				serverPort = null;
				agentsPort = null;

				configDialog.validateAllComponents();

				updateButtons();

				updateConfigurationContent();
			}
		});

		// Sorting reorders the same list returned by getModelData, so the sorted order is what the
		// virtual table displays.
		TableSortManager<CollectorConfigurationInfo> tableSorter = new TableSortManager<CollectorConfigurationInfo>() {

			public List<CollectorConfigurationInfo> getData() {
				return collectorConfigurations.getCollectorConfigurationInfos();
			}

			public TableConfiguration<CollectorConfigurationInfo> getTableConfiguration() {
				return collectorsTableConfiguration;
			}
		};
		collectorsTable.enableSorting(tableSorter);

		// Sorting and item count are set only when the component is enabled; setInput enables it
		// only when a collector list exists, so this keeps the sorter from reading a null list.
		if (isEnabled) {
			tableSorter.sort(CollectorsTableConfiguration.COLUMN_NAME, 2);
			collectorsTable.setItemCount(collectorConfigurations.getCollectorConfigurationInfos().size());
		}

		collectorsTable.getTable().addFocusListener(contextHelpArea.getInstanceOfContextHelpListener(TextUtils.merge("Select a {0} to change configuration values.",
			Version.getCollectorName())));
		collectorsTable.setEnabled(isEnabled);

		// BUTTONS: stop, restart
		Button[] buttons = UiUtils.createWrappingButtonBar(collectorsGroup, new String[] { "Deactivate", "Restart" }, SWT.NONE, true); //$NON-NLS-1$ //$NON-NLS-2$

		// ** stop
		stopButton = buttons[0];
		stopButton.setText("Stop"); //$NON-NLS-1$
		stopButton.setImage(ImageManager.instance().getImage("stop_red.gif")); //$NON-NLS-1$
		stopButton.setEnabled(getServerCommunicationManager().hasPermission(Permission.ShutdownRestartCollector));
		stopButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent selectionevent) {
				// All selected collectors are stopped in one server call, so the stop action
				// handles multi-row selections.
				List<CollectorConfigurationInfo> items = collectorsTable.getSelectedItems();

				ArrayList<CollectorInfo> collectors = new ArrayList<CollectorInfo>(items.size());
				for (CollectorConfigurationInfo info : items) {
					collectors.add(info.getCollectorInfo());
				}

				CallListener<Boolean> callListener = new DefaultCallListener<Boolean>() {

					@Override
					public boolean showInDialog() {
						return false;
					}

					@Override
					public void handleReturnValue(final Boolean returnValue) {
						// Unboxes the Boolean reply; a false result shows an information dialog
						// through asyncExec, since this listener is not the UI-synchronised kind.
						if (!returnValue) {
							Client.getDisplay().asyncExec(new Runnable() {

								@SuppressWarnings("synthetic-access")
								@Override
								public void run() {
									MessageDialog.openInformation(Client.getShell(),
										TextUtils.merge("Stop {0}", Version.getCollectorName()), //$NON-NLS-1$
										TextUtils.merge("The {0} could not be stopped.", Version.getCollectorName())); //$NON-NLS-1$
								}
							});
						}

						// anyway - update the data
						refreshCollectorConfigurationsWithUpdate();
					}
				};

				// Runs asynchronously; the reply handler always refreshes data, table and buttons,
				// whether the stop succeeded or not.
				getServerCommunicationManager().stopCollectors(callListener, collectors);
			}
		});

		// ** restart
		restartButton = buttons[1];
		restartButton.setImage(ImageManager.instance().getImage("restart.gif")); //$NON-NLS-1$
		restartButton.setEnabled(getServerCommunicationManager().hasPermission(Permission.ShutdownRestartCollector));
		restartButton.addSelectionListener(new SelectionAdapter() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent e) {

				// Its handler is the UI-synchronised variant, so it opens the failure dialog and
				// updates buttons directly without asyncExec.
				UiSynchedCallListener<Boolean> callListener = new UiSynchedCallListener<Boolean>() {

					@Override
					public void handleReturnValueInUI(final Boolean returnValue) {
						// note: update before informing the user
						refreshCollectorConfigurations();

						if (!returnValue) {
							MessageDialog.openInformation(Client.getShell(),
								TextUtils.merge("Restart {0}", Version.getCollectorName()), //$NON-NLS-1$
								TextUtils.merge("The {0} could not be started.", Version.getCollectorName())); //$NON-NLS-1$
						}

						updateButtons();
					}
				};

				List<CollectorConfigurationInfo> items = collectorsTable.getSelectedItems();

				ArrayList<CollectorInfo> collectors = new ArrayList<CollectorInfo>(items.size());
				for (CollectorConfigurationInfo info : items) {
					collectors.add(info.getCollectorInfo());
				}

				// confirm action (show dialog with "don't show again" checkbox)
				boolean restart = DialogCenter.openDontShowAgainConfirmDialog(configDialog.getShell(), "restartcollector", //$NON-NLS-1$
					TextUtils.merge("Restart {0}", Version.getCollectorName()), //$NON-NLS-1$
					TextUtils.merge("Changes to {0} settings only take effect after ''Ok'' or ''Apply'' is pressed and the {1} is restarted. Do you want to restart the {2}?", //$NON-NLS-1$
						Version.getCollectorName(), Version.getCollectorName(), Version.getCollectorName()));
				// The confirm dialog, keyed "restartcollector", may be suppressed by its
				// don't-show-again option; a refusal leaves selection and table untouched.
				if (!restart) {
					return;
				}

				// irrespective whether the call will succeed or not - we considered those collectors as no longer available
				// so remove them from the display
				getServerCommunicationManager().restartCollectors(callListener, collectors);
				// The restarted collectors leave the local list at once and the selection is
				// cleared before the redraw, so no row points at a removed element. The server
				// reply then reloads the list through refreshCollectorConfigurations.
				collectorConfigurations.removeCollectorConfigurationInfos(collectors);
				collectorsTable.deselectAllItems();
				refreshCollectorsTable();
			}
		});

		// PANE: details
		Group configurationGroup = new Group(collectorContent, SWT.SHADOW_ETCHED_IN);
		configurationGroup.setText("Configuration");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		configurationGroup.setLayout(layout);
		configurationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// PANE: detail table
		Composite configurationComposite = UiUtils.createComposite(configurationGroup, SWT.NONE, 3, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);

		// spans all three columns
		GridData span3Data = new GridData(GridData.FILL_HORIZONTAL);
		// Gives the name row all three columns of the detail grid.
		span3Data.horizontalSpan = 3;

		// name
		Composite nameComposite = UiUtils.createComposite(configurationComposite, SWT.NONE, 3, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);
		nameComposite.setLayoutData(span3Data);

		// name: labels
		nameLabel = new Label(nameComposite, SWT.NONE);
		nameLabel.setText(Version.getCollectorName() + " " + "Name" + ": ");

		// name: text field
		nameTextField = new Text(nameComposite, SWT.BORDER | SWT.SINGLE);
		nameTextField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent modifyevent) {
				// With the placeholder or a row lacking a configuration there is nothing to write
				// to, so typing is ignored and no validation runs.
				CollectorConfig collectorConfig = currentConfigurationInfo.getCollectorConfig();
				if (collectorConfig == null) {
					return;
				}

				collectorConfig.setName(nameTextField.getText());
				configDialog.validateAllComponents();
			}
		});

		data = new GridData();
		data.widthHint = 250;
		nameTextField.setLayoutData(data);
		nameTextField.addFocusListener(contextHelpArea.getInstanceOfContextHelpListener(TextUtils.merge("Change the name of the selected {0}. " +
			"This name has to be unique for all available {1}s. Note: Changes require a restart of the {2}.", //
			Version.getCollectorName(), Version.getCollectorName(), Version.getCollectorName())));

		// Renaming is a two-step action: the name field is always disabled by
		// updateConfigurationContent, and only this confirmed button enables it.
		renameButton = new Button(nameComposite, SWT.PUSH);
		renameButton.setText("Rename...");
		renameButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				// Continues only on SWT.YES; any other answer leaves the field locked and the
				// button visible.
				if (DialogCenter.openConfirmDialog("Rename", TextUtils.merge("Renaming the {0} results in a loss of all " + //$NON-NLS-1$
					"associations of this {0} to any Measures. Do you really want to rename the {0}?", Version.getCollectorName())) != SWT.YES) {
					return;
				}

				// The button hides itself while the field is editable; the next
				// updateConfigurationContent, for instance on a selection change, locks the field
				// again and shows the button.
				renameButton.setVisible(false);
				nameTextField.setEnabled(true);
				nameTextField.setEditable(true);
			}
		});

		// connect to server
		Composite connectToServerComposite = UiUtils.createComposite(configurationComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		connectToServerComposite.setLayoutData(data);
		connectToServerLabel = new Label(connectToServerComposite, SWT.NONE);
		connectToServerLabel.setText(TextUtils.merge("Connect to {0} at:", Version.getServerName()));

		// server address
		serverAddressLabel = new Label(configurationComposite, SWT.NONE);
		serverAddressLabel.setText("     " + "Address" + ":");

		serverAddressTextField = new Text(configurationComposite, SWT.BORDER | SWT.SINGLE);
		serverAddressTextField.addModifyListener(new ModifyListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void modifyText(final ModifyEvent model) {
				CollectorConfig collectorConfig = currentConfigurationInfo.getCollectorConfig();
				if (collectorConfig == null) {
					return;
				}
				collectorConfig.setServerAddress(serverAddressTextField.getText());
				// validate all
				configDialog.validateAllComponents();
			}
		});

		data = new GridData();
		data.widthHint = 250;
		serverAddressTextField.setLayoutData(data);
		serverAddressTextField.addFocusListener(contextHelpArea.getInstanceOfContextHelpListener(TextUtils.merge("Specify the address " +
			"where the {0} is hosted. Note: Changes require a restart of the {1}.", Version.getServerName(), Version.getCollectorName())));

		// ** server port
		new Label(configurationComposite, SWT.NONE);
		// label
		serverPortLabel = new Label(configurationComposite, SWT.NONE);
		serverPortLabel.setText("     " + "Port" + ":");

		// second level composite as we do not want to spread the two controls to three columns but want to use two columns in the grid
		Composite portAndOptionalComposite = UiUtils.createComposite(configurationComposite, SWT.NONE, 2, 0, 0, 4, 4, SWT.BEGINNING);

		// port text field
		serverPortTextField = new Text(portAndOptionalComposite, SWT.BORDER | SWT.SINGLE | SWT.RIGHT);
		serverPortTextField.addModifyListener(new ModifyListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void modifyText(final ModifyEvent modifyevent) {
				CollectorConfig collectorConfig = currentConfigurationInfo.getCollectorConfig();
				if (collectorConfig == null) {
					return;
				}
				// The raw text is kept even when it is not a number, so validate can report it;
				// the config value changes only when parsing succeeds. For example, "8o" leaves
				// the previous port in the config.
				serverPort = serverPortTextField.getText();
				try {
					collectorConfig.setServerPort(Integer.parseInt(serverPort));
				} catch (Exception e) {
					// invalid input is reported by validate()
				}
				configDialog.validateAllComponents();
			}
		});

		data = new GridData();
		data.widthHint = 60;
		serverPortTextField.setLayoutData(data);
		serverPortTextField.addFocusListener(contextHelpArea.getInstanceOfContextHelpListener(TextUtils.merge("Specify the port " +
			"where the {0} is hosted. Note: Changes require a restart of the {1}.", Version.getServerName(), Version.getCollectorName())));

		// optional label
		optionalPortLabel = new Label(portAndOptionalComposite, SWT.NONE);
		optionalPortLabel.setText("(optional)");

		// Two fillers: the first ends the server port row, the second takes the first cell of the
		// next row so the checkbox sits under the text fields.
		new Label(configurationComposite, SWT.NONE);
		new Label(configurationComposite, SWT.NONE);

		// compression
		useCompressionCheckbox = new Button(configurationComposite, SWT.CHECK);
		useCompressionCheckbox.setText("Enable data compression (requires reconnect)");
		// At this point currentConfigurationInfo is the placeholder, so the checkbox starts
		// unchecked unless that placeholder has a configuration.
		useCompressionCheckbox.setSelection(currentConfigurationInfo.getCollectorConfig() != null ? currentConfigurationInfo.getCollectorConfig()
				.isUseCompression() : false);
		useCompressionCheckbox.setLayoutData(new GridData());
		useCompressionCheckbox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent event) {
				// A default selection is handled like a normal click, so either event writes the
				// checkbox state.
				widgetSelected(event);
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent event) {
				boolean selection = useCompressionCheckbox.getSelection();
				if (currentConfigurationInfo.getCollectorConfig() != null) {
					// Unlike the text fields, the checkbox change does not trigger dialog
					// validation, since it cannot produce an invalid value.
					currentConfigurationInfo.getCollectorConfig().setUseCompression(selection);
				}
			}
		});
		useCompressionCheckbox.addFocusListener(contextHelpArea.getInstanceOfContextHelpListener("If data compression should be enabled for this connection."));

		Composite listenForAgentsComposite = UiUtils.createComposite(configurationComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		// Spanning three columns does not fit beside the checkbox, so GridLayout moves this
		// heading to a new row and leaves the third cell of the checkbox row empty.
		listenForAgentsComposite.setLayoutData(data);
		listenForAgentsLabel = new Label(listenForAgentsComposite, SWT.NONE);
		listenForAgentsLabel.setText(TextUtils.merge("Listen for {0} at:", Version.getAgentName()));

		agentsPortLabel = new Label(configurationComposite, SWT.NONE);
		agentsPortLabel.setText("     " + "Port" + ":");

		agentsPortTextField = new Text(configurationComposite, SWT.BORDER | SWT.SINGLE | SWT.RIGHT);
		agentsPortTextField.addModifyListener(new ModifyListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void modifyText(final ModifyEvent model) {
				CollectorConfig collectorConfig = currentConfigurationInfo.getCollectorConfig();
				if (collectorConfig == null) {
					return;
				}
				// Same handling as the server port: keep the raw text for validate, and update the
				// config only when the text parses as an integer.
				agentsPort = agentsPortTextField.getText();
				try {
					collectorConfig.setAgentListenPort(Integer.parseInt(agentsPort));
				} catch (Exception e) {
					// invalid input is reported by validate()
				}
				configDialog.validateAllComponents();
			}
		});

		data = new GridData();
		data.widthHint = 60;
		agentsPortTextField.setLayoutData(data);
		agentsPortTextField.addFocusListener(contextHelpArea.getInstanceOfContextHelpListener(TextUtils.merge("The {0} listens at the " +
			"specified port for incoming {1} connections. Note: Changes require a restart of the {2}.", Version.getCollectorName(),
			Version.getAgentName(), Version.getCollectorName())));

		// Filler for the third cell of the agent port row, so the bind address label starts a new
		// row.
		new Label(configurationComposite, SWT.NONE);
		// agent address
		agentsAddressLabel = new Label(configurationComposite, SWT.NONE);
		agentsAddressLabel.setText("     Bind " + "Address" + ":");

		agentsAddressTextField = new Text(configurationComposite, SWT.BORDER | SWT.SINGLE);
		agentsAddressTextField.addModifyListener(new ModifyListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void modifyText(final ModifyEvent model) {
				CollectorConfig collectorConfig = currentConfigurationInfo.getCollectorConfig();
				if (collectorConfig == null) {
					return;
				}
				collectorConfig.setAgentListenAddress(agentsAddressTextField.getText());
				// validate all
				configDialog.validateAllComponents();
			}
		});

		data = new GridData();
		data.widthHint = 250;
		agentsAddressTextField.setLayoutData(data);
		agentsAddressTextField.addFocusListener(contextHelpArea.getInstanceOfContextHelpListener(TextUtils.merge("The {0} listens at the " +
			"specified address for incoming {1} connections. Note: Changes require a restart of the {2}.", Version.getCollectorName(),
			Version.getAgentName(), Version.getCollectorName())));

		optionalAddressLabel = new Label(configurationComposite, SWT.NONE);
		optionalAddressLabel.setText("(optional)");

		// update all from the content
		updateButtons();
		updateConfigurationContent();

		if (!isOopCollectorSupported) {
			// Disables the whole collector pane, table and form included, when the license does
			// not allow changing these settings.
			collectorContent.setEnabled(isOopCollectorSupported);
		}

		return collectorContent;
	}

	/**
	 * Update the configuration content (upper half of the dialog), in particular set the
	 * data in the fields and enable/disable them.
	 */
	private void updateConfigurationContent() {
		// enable/disable
		boolean isConnected = currentConfigurationInfo.getCollectorInfo().isConnected();
		// Labels and the compression checkbox follow hasConfig alone, while text fields also need
		// a connected collector. For example, a disconnected collector with a configuration shows
		// its values read-only.
		boolean hasConfig = currentConfigurationInfo.getCollectorConfig() != null;

		nameLabel.setEnabled(hasConfig);
		// The name comes from the collector info rather than the configuration, so even the
		// placeholder shows a value, the empty string.
		nameTextField.setText(currentConfigurationInfo.getCollectorInfo().getName());
		// always disabled - can only be changed using the rename button which will enable the field when the user has confirmed
		nameTextField.setEnabled(false);
		// Editable state mirrors enabled state, here false; this resets any edit mode the rename
		// button turned on.
		nameTextField.setEditable(nameTextField.isEnabled());
		// only if connected and a configuration is available
		renameButton.setEnabled(isConnected && hasConfig);
		// only visible if nameTextField is disabled
		renameButton.setVisible(!nameTextField.isEnabled());

		connectToServerLabel.setEnabled(hasConfig);
		serverAddressLabel.setEnabled(hasConfig);
		String serverAdress = "";
		if (hasConfig) {
			serverAdress = currentConfigurationInfo.getCollectorConfig().getServerAddress();
		}
		serverAddressTextField.setText(serverAdress);
		serverAddressTextField.setEnabled(isConnected && hasConfig);
		serverAddressTextField.setEditable(serverAddressTextField.isEnabled());

		serverPortLabel.setEnabled(hasConfig);
		// Local variables that shadow the fields of the same name; only the modify listeners
		// update the fields that validate reads.
		String serverPort = "";
		if (hasConfig) {
			// A port is shown as its decimal text, so 9998 becomes "9998".
			serverPort = Integer.toString(currentConfigurationInfo.getCollectorConfig().getServerPort());
		}
		serverPortTextField.setText(serverPort);
		serverPortTextField.setEnabled(isConnected && hasConfig);
		serverPortTextField.setEditable(serverPortTextField.isEnabled());

		optionalPortLabel.setEnabled(hasConfig);

		listenForAgentsLabel.setEnabled(hasConfig);
		agentsAddressLabel.setEnabled(hasConfig);
		String agentAdress = "";
		if (hasConfig) {
			agentAdress = currentConfigurationInfo.getCollectorConfig().getAgentListenAddress();
		}
		agentsAddressTextField.setText(agentAdress);
		agentsAddressTextField.setEnabled(isConnected && hasConfig);
		agentsAddressTextField.setEditable(agentsAddressTextField.isEnabled());

		optionalAddressLabel.setEnabled(hasConfig);

		agentsPortLabel.setEnabled(hasConfig);
		String agentsPort = "";
		if (hasConfig) {
			agentsPort = Integer.toString(currentConfigurationInfo.getCollectorConfig().getAgentListenPort());
		}
		agentsPortTextField.setText(agentsPort);
		agentsPortTextField.setEnabled(isConnected && hasConfig);
		agentsPortTextField.setEditable(agentsPortTextField.isEnabled());

		useCompressionCheckbox.setEnabled(hasConfig);
		// Without a configuration the checkbox keeps its previous tick mark but is disabled.
		if (hasConfig) {
			useCompressionCheckbox.setSelection(currentConfigurationInfo.getCollectorConfig().isUseCompression());
		}
	}


	// methods implement abstract class (also part of AbstractServerConfigurationComponent) _____________________________

	@Override
	public String validate() {
		// Returns the first failure found, with the server port checked before the agent port;
		// null means both are valid or untouched. For example, server "80" and agent "99999" give
		// the agent validator's message.
		String errorMessage = null;

		// validate server port (only set if the value was modified)
		if (serverPort != null) {
			errorMessage = serverPortValidator.isValid(serverPort);
			if (errorMessage != null) {
				return errorMessage;
			}
		}

		// validate agents port (only set if the value was modified)
		if (agentsPort != null) {
			errorMessage = agentsPortValidator.isValid(agentsPort);
		}

		return errorMessage;
	}

	protected Class<?> getConfigClass() {
		return null;
	}


	/**
	 * Describes the four columns; the column constants match the order of the setColumn calls.
	 */
	private static class CollectorsTableConfiguration extends TableConfiguration<CollectorConfigurationInfo> {

		// table ID
		private static final String TABLE_ID = "collectors"; //$NON-NLS-1$
		// table name
		private static final String TABLE_NAME = Version.getClientName();

		// columns
		public static final int COLUMN_NAME = 0;
		private static final int COLUMN_HOST = 1;
		private static final int COLUMN_CONNECTEDSINCE = 2;
		private static final int COLUMN_ID = 3;

		private static final String COLUMN_HEADER_NAME = "Name";
		private static final String COLUMN_HEADER_HOST = "Host";
		private static final String COLUMN_HEADER_CONNECTEDSINCE = "Connected Since";
		private static final String COLUMN_HEADER_ID = "Id";


		protected void initializeTable() {
			setTableParameters(TABLE_ID, SWT.NONE);
		}

		@Override
		protected void initializeColumns() {
			// Name is the only column given an initial sort direction, matching the name sort
			// applied in createContent.
			setColumn(COLUMN_HEADER_NAME, 200, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.Up);
			setColumn(COLUMN_HEADER_HOST, 200, TableColumnComponent.ColumnFormat.None);
			setColumn(COLUMN_HEADER_CONNECTEDSINCE, 200, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Date);
			// The collector id column exists only in debug mode, so COLUMN_ID is requested only
			// then.
			if (Client.isDebugMode()) {
				setColumn(COLUMN_HEADER_ID, 40, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
			}
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public Object getValueForColumn(final CollectorConfigurationInfo collectorConfigurationInfo, final int columnIndex) {
			// Maps a column index to the collector info value shown; an index outside 0 to 3
			// yields the text "unknown column".
			switch (columnIndex) {
			case COLUMN_NAME:
				return collectorConfigurationInfo.getCollectorInfo().getName();
			case COLUMN_HOST:
				return collectorConfigurationInfo.getCollectorInfo().getHost();
			case COLUMN_CONNECTEDSINCE:
				return collectorConfigurationInfo.getCollectorInfo().getConnectionTimestamp();
			case COLUMN_ID:
				return collectorConfigurationInfo.getCollectorInfo().getCollectorId();
			default:
				return "unknown column"; //$NON-NLS-1$
			}
		}

		public Object getValueForColumnUntyped(final Object obj, final int columnIndex) {
			// Casts the row object, so passing anything other than a CollectorConfigurationInfo
			// throws ClassCastException.
			return getValueForColumn((CollectorConfigurationInfo) obj, columnIndex);
		}
	}

	/**
	 * Non-static inner class, so it reads the enclosing component's current
	 * collectorConfigurations each time rather than keeping a copy.
	 */
	private class CollectorsTableController extends VirtualTableController<CollectorConfigurationInfo> {

		private static final long serialVersionUID = 7_755_245_518_970_991_840L;

		public CollectorsTableController(final TableConfiguration<CollectorConfigurationInfo> tableConfig) {
			super(tableConfig);
		}

		/**
		 * This is the same list the sort manager sorts, so row indices of the virtual table refer
		 * to its current order. Without a collector list (offline) the table has no rows.
		 */
		public List<CollectorConfigurationInfo> getModelData() {
			return collectorConfigurations == null ? null : collectorConfigurations.getCollectorConfigurationInfos();
		}
	}

	/**
	 * Informs the user that changed collector settings require a restart of the collector.
	 */
	@Override
	public void okButtonPressed() {

		//just to let the clients know that they need to restart to see their collector changes

		if (collectorConfigurations != null && collectorConfigurations.isDirty()) {
			DialogCenter.openDontShowAgainInformationDialog(this.configDialog.getShell(), "collectorneedsrestart", //$NON-NLS-1$
				TextUtils.merge("Restart {0}", Version.getCollectorName()), //$NON-NLS-1$
				TextUtils.merge("Changes to {0} settings only take effect after the {1} is restarted.", Version.getCollectorName(),
					Version.getCollectorName()));
		}
	}

	@Override
	public void setFocus() {

		// Checked in order of priority: missing permission, then no server connection, then
		// license; only when all pass does the table get focus.
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change collector settings.");
			return;
		}
		if (!isEnabled) {
			setHintBoxText(TextUtils.merge("Please connect to {0}.", Version.getServerName()));
			return;
		}
		if (!isOopCollectorSupported) {
			// Names the license edition in quotes when a license status is known, and otherwise
			// leaves that part empty.
			String message =
				"Sorry, your license " + (licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "") + " does not allow to " +
					"change Out Of Process Collector Settings" + ".";
			message += " ";

			setHintBoxText(message + "If you want to enable this feature press F1.");
			return;
		}

		collectorsTable.setFocus();
	}
}
