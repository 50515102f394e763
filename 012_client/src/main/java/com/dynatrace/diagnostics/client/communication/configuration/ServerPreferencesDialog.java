/*
 * Lets the user manage several server connections in one dialog. Each ServerPreferencesSet given
 * to openContent becomes an ExpandItem holding link labels, and each label opens one of a single
 * shared set of configuration pages, with the server's set as its context; setInput points every
 * page at one set. A static reference keeps a single dialog open at a time, so a second
 * openContent call only switches the page of the open dialog. Copies of each server's ServerConfig
 * and ServerMemoryConfig, taken when a set enters the dialog, are baselines that OK and Apply
 * compare against to warn about changes needing a restart; applyEnd refreshes them. Add and remove
 * actions create or delete connections, and validateAllComponents rejects duplicate address:port
 * pairs.
 */
package com.dynatrace.diagnostics.client.communication.configuration;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.ServerConfigurationComponent;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.ServerServicesConfigurationComponent;
import com.dynatrace.diagnostics.client.components.DynamicLabel;
import com.dynatrace.diagnostics.client.components.DynamicManagementLabel;
import com.dynatrace.diagnostics.client.core.actions.DeleteAction;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.client.domain.configuration.server.CollectorConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.server.EmptyServerConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.server.PluginConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.server.RepositoryConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.server.SensorPacksConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.server.ServerDirectoryConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.server.ServerLicenseConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.server.SettingsConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.server.UsersConfigurationComponent;
import com.dynatrace.diagnostics.communication.tcp.exception.NotConnectedException;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jfree.util.Log;

/**
 * As Deletable, the dialog itself is what the remove action deletes from, and the server to remove
 * is resolved through selectedServer and getObjectToDelete.
 */
public class ServerPreferencesDialog extends ExpandBarConfigurationDialog implements SelectionListener, Deletable {

	private static final Logger logger = Logger.getLogger(ServerPreferencesDialog.class.getName());

	/**
	 * The server of the first inputMap entry, captured in fillMenuBar; updateCurrentSelectedLink
	 * only ever looks at this server's labels, and while it is null no page is preselected.
	 */
	private ServerCommunicationManager firstServerCommunicationManager;

	/**
	 * Default shell size in pixels, returned by getDefaultShellSize; the dialog is created with
	 * SWT.RESIZE, so the user can still change it.
	 */
	private static final int DIALOG_HEIGHT = 768;
	private static final int DIALOG_WIDTH = 860;
	/**
	 * Shared page for the License link, also used for the license and about modes; it is created
	 * in fillMenuBar only after the first input is found to be non-null.
	 */
	private ServerLicenseConfigurationComponent serverLicenseComponent = null;

	/**
	 * The connectivity Content that is currently shown on the right hand side
	 * in the configuration dialog.
	 */
	private ServerConfigurationComponent serverConfigurationComponent = null;

	/**
	 * Shared page behind the Services link, shown only for servers whose license status permits it
	 * (see createServerExpandItem).
	 */
	private ServerServicesConfigurationComponent serverServicesConfigurationComponent = null;

	/**
	 * The settings Content that is currently shown on the right hand side in
	 * the configuration dialog.
	 */
	private SettingsConfigurationComponent settingsConfigurationComponent = null;

	/**
	 * The repository Content that is currently shown on the right hand side in
	 * the configuration dialog.
	 */
	private RepositoryConfigurationComponent repositoryConfigurationComponent = null;

	/**
	 * The sensor types Content that is currently shown on the right hand side
	 * in the configuration dialog.
	 */
	private SensorPacksConfigurationComponent sensorTypesConfigurationComponent = null;

	/**
	 * The user management Content that is currently shown on the right hand side
	 * in the configuration dialog.
	 */
	private UsersConfigurationComponent usersConfigurationComponent = null;

	/**
	 * The plugin Content that is currently shown on the right hand side
	 * in the configuration dialog.
	 */
	private PluginConfigurationComponent pluginConfigurationComponent = null;

	/**
	 * Shared page behind the Storage link, which every server item always gets.
	 */
	private ServerDirectoryConfigurationComponent serverDirectoryConfigurationComponent = null;

	/**
	 * Shared page behind the Collectors link; okPressed and applyEnd both call its
	 * okButtonPressed.
	 */
	private CollectorConfigurationComponent collectorConfigurationComponent = null;

	/**
	 * Placeholder page shown when no link is selected; while it is current, validateAllComponents
	 * skips the per-page checks.
	 */
	private EmptyServerConfigurationComponent emptyServerConfigurationComponent;

	/**
	 * Names the page to open first, and updateCurrentSelectedLink maps each constant to a label;
	 * license and about both open the License page.
	 */
	public enum ServerConfigurationMode {
		connectivity, settings, collectors, repository, sensorpacks, users, plugins, directories, about, license, services
	}

	/**
	 * Read by updateCurrentSelectedLink; openContent overwrites it before the dialog opens, so the
	 * connectivity default applies only to direct open calls.
	 */
	private ServerConfigurationMode configurationMode = ServerConfigurationMode.connectivity;

	private AbstractAction addServerConfigurationAction;
	private AbstractAction removeServerConfigurationAction;
	/**
	 * Server whose remove link was clicked last, set in handleSpecialSourceLink and handed out by
	 * getObjectToDelete.
	 */
	private ServerCommunicationManager selectedServer;

	/**
	 * All servers shown in the dialog with their preference sets; being a LinkedHashMap it keeps
	 * insertion order, so fillMenuBar's first entry is the first input passed to openContent.
	 */
	private Map<ServerCommunicationManager, ServerPreferencesSet> inputMap = new LinkedHashMap<ServerCommunicationManager, ServerPreferencesSet>();

	/**
	 * The ExpandItem built for each server, used to collapse, rename or dispose that server's
	 * section.
	 */
	private Map<ServerCommunicationManager, ExpandItem> expandItemMap = new HashMap<ServerCommunicationManager, ExpandItem>();

	/**
	 * The link labels of each server in the order createServerExpandItem appends them;
	 * updateCurrentSelectedLink picks entries by position and replaceInput rebinds their context.
	 */
	private Map<ServerCommunicationManager, List<DynamicLabel>> dynamicLabelsMap = new HashMap<ServerCommunicationManager, List<DynamicLabel>>();

	/**
	 * Baseline copies of each server's configuration, used by getServersRequiringRestart to detect
	 * changes that take effect only after a restart.
	 */
	private Map<ServerCommunicationManager, ServerConfig> originalServerConfig = new LinkedHashMap<ServerCommunicationManager, ServerConfig>();

	/**
	 * Baseline copies of each server's memory settings, filled together with originalServerConfig
	 * and compared in serverMemorySettingsChanged.
	 */
	private Map<ServerCommunicationManager, ServerMemoryConfig> originalServerMemoryConfig = new LinkedHashMap<ServerCommunicationManager, ServerMemoryConfig>();

	/**
	 * Creates the dialog and the actions to add and remove server
	 * configurations.
	 */
	public ServerPreferencesDialog(Shell parentShell) {
		// The actions must exist before the base class builds the menu bar, because createMenuBar
		// adds the add action to its toolbar and createServerExpandItem passes the remove action
		// to each server's delete label.
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		createContextMenuItems();
	}

	@Override
	protected String getTitleText() {
		// The same title is used by updateDialogMessage when no link is selected.
		return TextUtils.merge("Manage {0}s", new Object[] { Version.getServerName() });
	}

	@Override
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/configure.gif");
	}

	@Override
	protected Point getDefaultShellSize() {
		return new Point(DIALOG_WIDTH, DIALOG_HEIGHT);
	}

	public ServerConfigurationMode getConfigurationMode() {
		return configurationMode;
	}

	public void setConfigurationMode(ServerConfigurationMode configurationMode) {
		this.configurationMode = configurationMode;
	}

	/**
	 * The users and repository pages get the first chance to handle help, but only while they are
	 * the visible page; if they decline, by returning false, the dialog's default help is used.
	 */
	@Override
	protected void handleHelpRequested() {
		if (getCurrentConfigurationComponent() == usersConfigurationComponent && usersConfigurationComponent.handleHelpRequested()) {
			return;
		}
		if (getCurrentConfigurationComponent() == repositoryConfigurationComponent && repositoryConfigurationComponent.handleHelpRequested()) {
			return;
		}
		super.handleHelpRequested();
	}

	/**
	 * Builds the base menu bar and then a toolbar above it holding only the add action. Afterwards
	 * it starts on the empty page and selects the link for configurationMode, so the dialog title
	 * and message reflect the initial page.
	 */
	@Override
	protected void createMenuBar(Composite parent) {
		super.createMenuBar(parent);
		// create button to add new server configuration
		Composite composite = new Composite(parent, SWT.NONE);
		// Zero margins with a small left inset keep the toolbar group flush with the expand bar
		// below it.
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 5;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(data);
		Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		group.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gridData);
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
		ActionContributionItem action = new ActionContributionItem(addServerConfigurationAction);
		// MODE_FORCE_TEXT shows the action's label next to its image instead of the image alone.
		action.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolBarManager.add(action);
		toolBarManager.createControl(group);

		// The link is reset before updateCurrentSelectedLink so that, without a first server,
		// updateDialogMessage sees null and shows the generic title and empty-page text.
		currentSelectedLink = null;
		setCurrentConfigurationComponent(getEmptyConfigurationComponent());
		updateCurrentSelectedLink();
		updateDialogMessage(currentSelectedLink);
	}

	/**
	 * Shows the page for configurationMode and records the matching label of the first server as
	 * currentSelectedLink. The index for each mode follows the order in which
	 * createServerExpandItem appends labels: Connectivity 0, License 1, Settings 2, Services 3,
	 * Collectors 4, Repository 5, Sensor Packs 6, Users 7, Plugins 8, Storage 9. For example, mode
	 * users shows usersConfigurationComponent and picks the label at index 7. Nothing happens when
	 * there is no first server.
	 */
	protected void updateCurrentSelectedLink() {
		if (firstServerCommunicationManager != null) {
			List<DynamicLabel> dynamicLabels = dynamicLabelsMap.get(firstServerCommunicationManager);
			switch (configurationMode) {
			case connectivity: {
				setCurrentConfigurationComponent(serverConfigurationComponent);
				currentSelectedLink = dynamicLabels.get(0);
				break;
			}
			case license:
			case about: {
				setCurrentConfigurationComponent(serverLicenseComponent);
				currentSelectedLink = dynamicLabels.get(1);
				break;
			}
			case settings: {
				setCurrentConfigurationComponent(settingsConfigurationComponent);
				currentSelectedLink = dynamicLabels.get(2);
				break;
			}
			case services: {
				setCurrentConfigurationComponent(serverServicesConfigurationComponent);
				currentSelectedLink = dynamicLabels.get(3);
				break;
			}
			case collectors: {
				setCurrentConfigurationComponent(collectorConfigurationComponent);
				currentSelectedLink = dynamicLabels.get(4);
				break;
			}
			case repository: {
				setCurrentConfigurationComponent(repositoryConfigurationComponent);
				currentSelectedLink = dynamicLabels.get(5);
				break;
			}
			case sensorpacks: {
				setCurrentConfigurationComponent(sensorTypesConfigurationComponent);
				currentSelectedLink = dynamicLabels.get(6);
				break;
			}
			case users: {
				setCurrentConfigurationComponent(usersConfigurationComponent);
				currentSelectedLink = dynamicLabels.get(7);
				break;
			}
			case plugins: {
				setCurrentConfigurationComponent(pluginConfigurationComponent);
				currentSelectedLink = dynamicLabels.get(8);
				break;
			}
			case directories: {
				setCurrentConfigurationComponent(serverDirectoryConfigurationComponent);
				currentSelectedLink = dynamicLabels.get(9);
				break;
			}
			default: {
				setCurrentConfigurationComponent(serverConfigurationComponent);
				currentSelectedLink = dynamicLabels.get(0);
				break;
			}
			}
		}
	}

	/**
	 * Returns true as soon as any connection in the dialog uses the address "localhost", and false
	 * for an empty dialog.
	 */
	public boolean isDefaultServerAddressAlreadyInUse() {
		Collection<ServerPreferencesSet> preferenceSets = inputMap.values();
		for (ServerPreferencesSet preferenceSet : preferenceSets) {
			ServerConnectionConfig serverConnectionConfig = preferenceSet.getServerConnectionConfig();
			if ("localhost".equals(serverConnectionConfig.getServerAddress())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the actions to add and remove server configurations.
	 */
	private void createContextMenuItems() {
		// create a new server configuration
		addServerConfigurationAction = new AbstractAction("Add " + Version.getServerName()) {
			// Creates a new connection, keeps it in all maps and puts its item at the top of the
			// expand bar. It collapses every other item, expands the new one and opens its
			// Connectivity page.
			@Override
			public void run() {
				CommunicationRegistry communicationRegistry = CommunicationRegistry.getInstance();
				ServerConnectionConfig serverConnectionConfig = new ServerConnectionConfig();
				// check if new ServerConnectionConfig with default address
				// would not be new -> set default address only when not already
				// used
				boolean isDefaultAddressAlreadyInUse = isDefaultServerAddressAlreadyInUse();
				// A fresh ServerConnectionConfig starts with the default address; when another
				// connection already uses "localhost", it gets an empty address instead, so the
				// new entry does not fail the uniqueness check in validateAllComponents right
				// away.
				if (isDefaultAddressAlreadyInUse) {
					serverConnectionConfig.setServerAddress("");
				}
				ServerCommunicationManager serverCommunicationManager = communicationRegistry.createServerCommunicationManager(serverConnectionConfig);
				// Stops the new connection from opening its default dashboard.
				serverCommunicationManager.setSupressDefaultDashboard(true);
				ServerPreferencesSet serverPreferencesSet = new ServerPreferencesSet(serverCommunicationManager, serverConnectionConfig);
				inputMap.put(serverCommunicationManager, serverPreferencesSet);
				// Baselines are taken only when the new set already has a server configuration; if
				// copying fails, no baseline is stored and restart detection skips this server.
				try {
					if (serverPreferencesSet.getServerConfiguration() != null) {
						originalServerConfig.put(serverCommunicationManager, (ServerConfig) serverPreferencesSet.getServerConfiguration().copy());
						originalServerMemoryConfig.put(serverCommunicationManager,
								(ServerMemoryConfig) serverPreferencesSet.getServerMemoryConfig().copy());
					}
				} catch (ObjectCopyException e) {
					// do nothing
				}

				// Index 0 inserts the new item above all existing ones; it is added to
				// expandItemMap after the collapse loop, so that loop only touches the older
				// items.
				ExpandItem serverItem = createServerExpandItem(serverCommunicationManager, serverPreferencesSet, 0);
				for (ExpandItem currentServerItem : expandItemMap.values()) {
					currentServerItem.setExpanded(false);
				}
				serverItem.setExpanded(true);
				expandItemMap.put(serverCommunicationManager, serverItem);

				// Finds the Connectivity link by comparing each label's data with
				// serverConfigurationComponent, and selects it so the new connection's address can
				// be entered at once.
				Composite itemComposite = (Composite) serverItem.getControl();
				Control[] children = itemComposite.getChildren();
				for (Control control : children) {
					DynamicLabel label = (DynamicLabel) control.getData(DynamicLabel.OBJECT_KEY_LABEL);
					if (label != null) {
						Object data = label.getData();
						if (data == serverConfigurationComponent) {
							selectLabel(label);
						}
					}
				}

			}
		};
		addServerConfigurationAction.setToolTipText(TextUtils.merge("Add a new {0} connection", new Object[] { Version.getServerName() }));
		addServerConfigurationAction.setImageDescriptor(ImageManager.instance().getImageDescriptor("add.gif"));

		// remove an existing server configuration
		removeServerConfigurationAction = new DeleteAction("Remove", TextUtils.merge("Remove an existing {0} connection", new Object[] { Version.getServerName() }),
				false) {
			// The dialog itself is the Deletable, so deletion ends up in delete() on this dialog.
			@Override
			protected Deletable getDefaultDeletable() {
				return ServerPreferencesDialog.this;
			}

			@Override
			protected DeleteEvent createDeleteEvent() {
				// Tags the event with this action so getObjectToDelete can tell a remove request
				// from other delete events.
				DeleteEvent deleteEvent = super.createDeleteEvent();
				deleteEvent.data = this;
				return deleteEvent;
			}
		};
		removeServerConfigurationAction.setToolTipText(TextUtils.merge("Remove an existing {0} connection", new Object[] { Version.getServerName() }));
		removeServerConfigurationAction.setImageDescriptor(ImageManager.instance().getImageDescriptor("delete.gif"));
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Override to show Title and Message dependent on the selected link.
	 */
	@Override
	protected void selectLabel(DynamicLabel sourceLink) {
		// The base class handles the selection first; then the title and message are updated to
		// name the selected page and server.
		super.selectLabel(sourceLink);
		updateDialogMessage(sourceLink);
	}

	/**
	 * Set dialog Title / Message dependent on the selected link.
	 */
	private void updateDialogMessage(DynamicLabel selectedLink) {
		// With no selection, the generic title and the empty page's text are shown. Otherwise the
		// title becomes the server name followed by the alias in parentheses, and the message
		// becomes "Configure " plus the label text, for example "Configure Users".
		if (selectedLink == null) {
			setMessage(EmptyServerConfigurationComponent.TEXT);
			setTitle(TextUtils.merge("Manage {0}s", new Object[] { Version.getServerName() }));
		} else {
			Object context = selectedLink.getContext();
			if (context instanceof ServerPreferencesSet) {
				ServerPreferencesSet preferenceSet = (ServerPreferencesSet) context;
				ServerCommunicationManager serverCommunicationManager = preferenceSet.getServerCommunicationManager();
				if (serverCommunicationManager != null) {
					Control control = selectedLink.getControl();
					if (control instanceof Label) {
						Label linkControl = (Label) control;
						// A disposed label can no longer report its text, so the message is
						// cleared instead of building one.
						if (!linkControl.isDisposed()) {
							String linkText = linkControl.getText();
							String newMessage = TextUtils.merge("Configure {0}", new Object[] { linkText });
							setTitle(Version.getServerName() + " (" + serverCommunicationManager.getAlias() + ")");
							setMessage(newMessage);
						} else {
							logger.warning("Label of DynamicLabel must not be null");
							setMessage(null);
						}
					}
				}
			}
		}
	}

	/**
	 * Fills the menu bar in the dialog configuration with the available dialogs
	 */
	@Override
	protected void fillMenuBar(ExpandBar expandBar) {
		// create empty page
		emptyServerConfigurationComponent = new EmptyServerConfigurationComponent(this);
		// create areas
		serverConfigurationComponent = new ServerConfigurationComponent(this, true);
		serverServicesConfigurationComponent = new ServerServicesConfigurationComponent(this, true);
		settingsConfigurationComponent = new SettingsConfigurationComponent(this, true, true);
		collectorConfigurationComponent = new CollectorConfigurationComponent(this, true);
		repositoryConfigurationComponent = new RepositoryConfigurationComponent(this, true, true);
		sensorTypesConfigurationComponent = new SensorPacksConfigurationComponent(this, true, true);
		usersConfigurationComponent = new UsersConfigurationComponent(this, true, true);
		pluginConfigurationComponent = new PluginConfigurationComponent(this, true, true);
		serverDirectoryConfigurationComponent = new ServerDirectoryConfigurationComponent(this, true, true);

		// inputMap must not be empty here, because next() on an empty iterator throws; openContent
		// fills the map before calling open. If the first set is null, no server items are built
		// at all.
		Entry<ServerCommunicationManager, ServerPreferencesSet> firstEntry = inputMap.entrySet().iterator().next();
		ServerPreferencesSet serverPreferencesSet = firstEntry.getValue();
		if (serverPreferencesSet == null) {
			Log.warn("ServerPreferencesSet for " + firstServerCommunicationManager.getAlias() + " was null");
			return;
		}
		serverLicenseComponent = new ServerLicenseConfigurationComponent(this, true);

		// Builds one item per server in insertion order and records the first server. Entries with
		// a null key or null set get no item.
		Set<Entry<ServerCommunicationManager, ServerPreferencesSet>> entrySet = inputMap.entrySet();
		for (Entry<ServerCommunicationManager, ServerPreferencesSet> entry : entrySet) {
			ServerCommunicationManager serverCommunicationManager = entry.getKey();
			ServerPreferencesSet input = entry.getValue();
			if (firstServerCommunicationManager == null){
				firstServerCommunicationManager = serverCommunicationManager;
			}
			if (serverCommunicationManager != null && input != null) {
				ExpandItem serverItem = createServerExpandItem(serverCommunicationManager, input);
				expandItemMap.put(serverCommunicationManager, serverItem);
			}
		}

		// Only the first server's item starts expanded, and all pages show its preference set
		// until another link is chosen.
		if (firstServerCommunicationManager != null) {
			ServerPreferencesSet input = serverPreferencesSet;
			ExpandItem serverItem = expandItemMap.get(firstServerCommunicationManager);
			serverItem.setExpanded(true);
			setInput(input);
		}
	}

	/**
	 * Sets the input on all configuration components.
	 * 
	 * @param input
	 *            the new preferences set.
	 */
	public void setInput(ServerPreferencesSet input) {
		// Every shared page gets the same set, so switching between pages keeps showing one
		// server's data.
		serverConfigurationComponent.setInput(input);
		serverServicesConfigurationComponent.setInput(input);
		settingsConfigurationComponent.setInput(input);
		collectorConfigurationComponent.setInput(input);
		repositoryConfigurationComponent.setInput(input);
		sensorTypesConfigurationComponent.setInput(input);
		usersConfigurationComponent.setInput(input);
		pluginConfigurationComponent.setInput(input);
		serverDirectoryConfigurationComponent.setInput(input);
		serverLicenseComponent.setInput(input);
	}

	/**
	 * Swaps in a new preference set for a server already in the dialog. It resets that server's
	 * baselines from the new set and points its link labels at the new set on the display thread.
	 * Null input, or a set without a communication manager, is ignored.
	 */
	public void replaceInput(ServerPreferencesSet newServerPreferencesSet) {
		if (newServerPreferencesSet == null) {
			return;
		}
		ServerCommunicationManager serverCommunicationManager = newServerPreferencesSet.getServerCommunicationManager();
		if (serverCommunicationManager == null) {
			return;
		}
		// Replacing the map value keeps the server's original position in the LinkedHashMap.
		inputMap.put(serverCommunicationManager, newServerPreferencesSet);
		try {
			if (newServerPreferencesSet.getServerConfiguration() != null) {
				originalServerConfig.put(serverCommunicationManager, (ServerConfig) newServerPreferencesSet.getServerConfiguration().copy());
				originalServerMemoryConfig.put(serverCommunicationManager,
						(ServerMemoryConfig) newServerPreferencesSet.getServerMemoryConfig().copy());
			}
		} catch (ObjectCopyException e) {
			// do nothing
		}
		final List<DynamicLabel> list = dynamicLabelsMap.get(serverCommunicationManager);
		// Label contexts are UI state, so they are updated through Client.runInDisplayThread.
		Client.runInDisplayThread(new Runnable() {

			@Override
			public void run() {
				for (DynamicLabel dynamicLabel : list) {
					dynamicLabel.setContext(newServerPreferencesSet); // update
																		// input
				}

			}
		}, true);

	}

	/**
	 * Appends the new item at the end of the expand bar.
	 */
	private ExpandItem createServerExpandItem(ServerCommunicationManager serverCommunicationManager, ServerPreferencesSet input) {
		return createServerExpandItem(serverCommunicationManager, input, -1);
	}

	/**
	 * Builds one server's section: an image and a link label for each page the license allows,
	 * then an empty cell and a remove link. The labels are stored in dynamicLabelsMap. A null
	 * manager throws IllegalArgumentException.
	 */
	private ExpandItem createServerExpandItem(ServerCommunicationManager serverCommunicationManager, ServerPreferencesSet input, int index) {
		LicenseResult licenseStatus = null;
		if (serverCommunicationManager == null) {
			throw new IllegalArgumentException();
		}

		licenseStatus = serverCommunicationManager.getLicenseStatus();

		// Some Components need a license status
		boolean isSettingsSupported = true;
		boolean isServicesSupported = true;
		boolean isCollectorsSupported = true;
		boolean isRepositorySupported = true;
		boolean isSensorPacksSupported = true;
		boolean isUsersSupported = true;
		boolean isPluginsSupported = true;

		if (licenseStatus != null) {
			// Services appear when the license is missing or expired, or when any of the listed
			// features is licensed. Collectors appear when the license is missing or expired, or
			// when out-of-process collectors are licensed; the other pages need their own feature.
			isServicesSupported = licenseStatus.isLicenseNotFoundOrExpired()
					|| licenseStatus.isAutomationInterfacesSupported()
					|| licenseStatus.isWebStartSupported()
					|| licenseStatus.isJmxIntegrationSupported()
					|| licenseStatus.isWanEncryptionSupported()
					|| licenseStatus.isOopCollectorSupported();
			isCollectorsSupported = licenseStatus.isLicenseNotFoundOrExpired()
					|| licenseStatus.isOopCollectorSupported();
			isRepositorySupported = licenseStatus.isEmbeddedRepositorySupported()
					|| licenseStatus.isExternalRepositorySupported();
			isSensorPacksSupported = licenseStatus.isCustomSensorsSupported();
			isUsersSupported = licenseStatus.isUserManagementSupported()
					|| licenseStatus.isUserManagementLdapAndGroupsSupported();
			isPluginsSupported = licenseStatus.isPluginSupported();
		}
		ExpandItem serverItem = null;
		// A negative index appends the item at the end; any other index inserts it at that
		// position, which the add action uses to place new servers first.
		if (index < 0) {
			serverItem = new ExpandItem(expandBar, SWT.NONE);
		} else {
			serverItem = new ExpandItem(expandBar, SWT.NONE, index);
		}

		Composite serverComposite = createMenuBarComposite(expandBar);

		// Each server composite holds a reference to its own ExpandItem.
		serverComposite.setData(serverItem);
		List<DynamicLabel> dynamicLabels = new ArrayList<DynamicLabel>();

		// Each link is preceded by an image-only Label used as its icon.
		Label firstLink = new Label(serverComposite, SWT.NONE);
		firstLink.setImage(ImageManager.instance().getImage("dlg/connect.gif"));
		dynamicLabels.add(createDynamicLabel(serverComposite, "Connectivity", serverConfigurationComponent, input));
		Label license = new Label(serverComposite, SWT.NONE);
		license.setImage(ImageManager.instance().getImage("dlg/license.gif"));
		dynamicLabels.add(createDynamicLabel(serverComposite, "License", serverLicenseComponent, input));
		if (isSettingsSupported) {
			Label settings = new Label(serverComposite, SWT.NONE);
			settings.setImage(ImageManager.instance().getImage("dlg/settings.gif"));
			dynamicLabels.add(createDynamicLabel(serverComposite, "Settings", settingsConfigurationComponent, input));
		}
		if (isServicesSupported) {
			Label services = new Label(serverComposite, SWT.NONE);
			services.setImage(ImageManager.instance().getImage("dlg/appserv_18.gif"));
			dynamicLabels.add(createDynamicLabel(serverComposite, "Services", serverServicesConfigurationComponent, input));
		}
		if (isCollectorsSupported) {
			Label collectors = new Label(serverComposite, SWT.NONE);
			collectors.setImage(ImageManager.instance().getImage("dlg/dtdserver_18.gif"));
			dynamicLabels.add(createDynamicLabel(serverComposite, "Collectors", collectorConfigurationComponent, input));
		}
		if (isRepositorySupported){
			Label repository = new Label(serverComposite, SWT.NONE);
			repository.setImage(ImageManager.instance().getImage("dlg/repository.gif"));
			dynamicLabels.add(createDynamicLabel(serverComposite, "Repository", repositoryConfigurationComponent, input));
		}
		if(isSensorPacksSupported){
			Label sensorPacks = new Label(serverComposite, SWT.NONE);
			sensorPacks.setImage(ImageManager.instance().getImage("dlg/sensors.gif"));
			dynamicLabels.add(createDynamicLabel(serverComposite, "Sensor Packs", sensorTypesConfigurationComponent, input));
		}
		if (isUsersSupported){
			Label users = new Label(serverComposite, SWT.NONE);
			users.setImage(ImageManager.instance().getImage("dlg/users.gif"));
			dynamicLabels.add(createDynamicLabel(serverComposite, "Users", usersConfigurationComponent, input));
		}
		if (isPluginsSupported) {
			Label plugins = new Label(serverComposite, SWT.NONE);
			plugins.setImage(ImageManager.instance().getImage("dlg/notif.gif"));
			dynamicLabels.add(createDynamicLabel(serverComposite, "Plugins", pluginConfigurationComponent, input));
		}
		Label dirs = new Label(serverComposite, SWT.NONE);
		dirs.setImage(ImageManager.instance().getImage("dlg/folder_18.gif"));
		dynamicLabels.add(createDynamicLabel(serverComposite, "Storage", serverDirectoryConfigurationComponent, input));

		// An empty label takes the icon position before the delete link, which has no image.
		new Label(serverComposite, SWT.NONE);
		// The delete label wraps removeServerConfigurationAction; clicking it goes through
		// handleSpecialSourceLink, which records the server and runs the action.
		dynamicLabels.add(createDynamicDeleteLabel(serverComposite, removeServerConfigurationAction, input, true));

		dynamicLabelsMap.put(serverCommunicationManager, dynamicLabels);

		// Without an alias, the item is titled by address and port joined with a colon.
		String text = serverCommunicationManager.getAlias();
		if (text == null) {
			text = serverCommunicationManager.getAddress() + ':' + serverCommunicationManager.getPort();
		}

		serverItem.setText(text);
		// The height is computed from the composite's preferred size so the expanded item shows
		// every link without scrolling.
		serverItem.setHeight(serverComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		serverItem.setControl(serverComposite);
		serverItem.setImage(ImageManager.instance().getImage("dtdmetric.gif"));
		serverItem.setExpanded(false);
		return serverItem;
	}

	@Override
	protected void handleSpecialSourceLink(DynamicLabel sourceLink) {
		// Only labels of exactly the DynamicManagementLabel class, such as the delete link, run
		// their action. The context gives the server to remove, and it is stored before the action
		// runs because getObjectToDelete reads it.
		if (sourceLink.getClass() == DynamicManagementLabel.class) {
			selectedServer = ((ServerPreferencesSet) sourceLink.getContext()).getServerCommunicationManager();
			((AbstractAction) sourceLink.getData()).run();
		}
	}

	@Override
	public void validateAllComponents() {
		// Checks the pages in a fixed order and stops at the first invalid one, so only that
		// page's problem is reported. The checks are skipped while the empty page is shown.
		if (currentConfigContent != emptyServerConfigurationComponent) {
			if (!isComponentValid(serverConfigurationComponent))
				return;
			if (!isComponentValid(serverServicesConfigurationComponent))
				return;
			if (!isComponentValid(settingsConfigurationComponent))
				return;
			if (!isComponentValid(collectorConfigurationComponent))
				return;
			if (!isComponentValid(repositoryConfigurationComponent))
				return;
			if (!isComponentValid(sensorTypesConfigurationComponent))
				return;
			if (!isComponentValid(usersConfigurationComponent))
				return;
			if (!isComponentValid(pluginConfigurationComponent))
				return;
			if (!isComponentValid(serverDirectoryConfigurationComponent))
				return;
		}

		// Compares each connection's address:port string with every other connection's. For
		// example, two sets that both produce the same address and port string make the input
		// invalid with a message naming that value. If no pair matches, the error is cleared.
		Set<Entry<ServerCommunicationManager, ServerPreferencesSet>> entrySet = inputMap.entrySet();
		Collection<ServerPreferencesSet> serverPreferencesSets = inputMap.values();

		for (Entry<ServerCommunicationManager, ServerPreferencesSet> entry : entrySet) {

			String equalServerAddress = null;
			ServerPreferencesSet value = entry.getValue();
			String serverAddress = value.getServerConnectionConfig().getServerAddress() + ":"
					+ value.getServerConnectionConfig().getServerPort();
			for (ServerPreferencesSet serverPreferencesSet : serverPreferencesSets) {

				// Identity comparison skips only the set itself, so two distinct sets with equal
				// values still count as duplicates.
				if (serverPreferencesSet == value) {
					continue;
				}
				ServerConnectionConfig serverConnectionConfig = serverPreferencesSet.getServerConnectionConfig();
				String availableAddress = serverConnectionConfig
						.getServerAddress() + ":" + serverConnectionConfig.getServerPort();
				if (serverAddress.equals(availableAddress)) {
					equalServerAddress = serverAddress;
				}
			}
			if (equalServerAddress != null) {
				setValidInput(TextUtils.merge("The value ''{0}'' for {1} has to be unique.", new Object[] { equalServerAddress, "Server Address" }));
				return;
			}
		}
		setValidInput(null);
	}

	/**
	 * Reports true on the first difference in SSL flags, collector flags, listen ports or listen
	 * addresses of the client, collector and local agent endpoints. These are the values grouped
	 * as "Services Settings" for the restart prompt.
	 */
	private boolean servicesSettingsChanged(ServerConfig newServerConfig, ServerConfig oldServerConfig) {
		if (oldServerConfig.isClientRequireSSL() != newServerConfig.isClientRequireSSL()) {
			return true;
		}
		if (oldServerConfig.getServerHasCollector() != newServerConfig.getServerHasCollector()) {
			return true;
		}
		if (oldServerConfig.getAllowCollectorConnections() != newServerConfig.getAllowCollectorConnections()) {
			return true;
		}
		if (oldServerConfig.isCollectorRequireSSL() != newServerConfig.isCollectorRequireSSL()) {
			return true;
		}
		if (oldServerConfig.getClientListenPort() != newServerConfig.getClientListenPort()) {
			return true;
		}
		if (oldServerConfig.getClientSSLListenPort() != newServerConfig.getClientSSLListenPort()) {
			return true;
		}
		if (oldServerConfig.getLocalCollectorConfig().getAgentListenPort() != newServerConfig.getLocalCollectorConfig().getAgentListenPort()) {
			return true;
		}
		if (oldServerConfig.getCollectorListenPort() != newServerConfig.getCollectorListenPort()) {
			return true;
		}
		if (oldServerConfig.getCollectorSSLListenPort() != newServerConfig.getCollectorSSLListenPort()) {
			return true;
		}
		if (!oldServerConfig.getClientListenAddress().equals(newServerConfig.getClientListenAddress())) {
			return true;
		}
		if (!oldServerConfig.getClientSSLListenAddress().equals(newServerConfig.getClientSSLListenAddress())) {
			return true;
		}
		if (!oldServerConfig.getLocalCollectorConfig().getAgentListenAddress()
				.equals(newServerConfig.getLocalCollectorConfig().getAgentListenAddress())) {
			return true;
		}
		if (!oldServerConfig.getCollectorListenAddress().equals(newServerConfig.getCollectorListenAddress())) {
			return true;
		}
		if (!oldServerConfig.getCollectorSSLListenAdress().equals(newServerConfig.getCollectorSSLListenAdress())) {
			return true;
		}
		return false;
	}

	/**
	 * Memory changes are only reported when both configs exist and the new one is dirty. Before
	 * comparing, it lowers each initial size to its maximum, and this changes the new config: for
	 * example, initial heap 1024 with maximum heap 512 becomes 512/512. It then compares the
	 * initial and maximum heap and perm sizes with the baseline.
	 */
	private boolean serverMemorySettingsChanged(ServerMemoryConfig newMemoryConfig, ServerMemoryConfig oldMemoryConfig) {
		if (newMemoryConfig != null && oldMemoryConfig != null) {
			if (newMemoryConfig.isDirty()) {
				if (newMemoryConfig.getInitHeap() > newMemoryConfig.getMaxHeap()) {
					newMemoryConfig.setInitHeap(newMemoryConfig.getMaxHeap());
				}
				if (newMemoryConfig.getInitPerm() > newMemoryConfig.getMaxPerm()) {
					newMemoryConfig.setInitPerm(newMemoryConfig.getMaxPerm());
				}
				if (oldMemoryConfig.getInitHeap() != newMemoryConfig.getInitHeap()) {
					return true;
				}
				if (oldMemoryConfig.getInitPerm() != newMemoryConfig.getInitPerm()) {
					return true;
				}
				if (oldMemoryConfig.getMaxHeap() != newMemoryConfig.getMaxHeap()) {
					return true;
				}
				if (oldMemoryConfig.getMaxPerm() != newMemoryConfig.getMaxPerm()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects, for each server with both a current and a baseline configuration, the names of the
	 * changed categories that need a restart. Servers without changes are left out, so an empty
	 * map means no prompt.
	 */
	private Map<ServerCommunicationManager, Set<String>> getServersRequiringRestart() {
		Map<ServerCommunicationManager, Set<String>> requiredServerRestarts = new HashMap<ServerCommunicationManager, Set<String>>();
		Set<ServerCommunicationManager> availableServers = inputMap.keySet();
		for (ServerCommunicationManager serverCommunicationManager : availableServers) {
			// A TreeSet keeps the names sorted, so the summary always lists them alphabetically,
			// for example "Memory Settings and Services Settings".
			Set<String> preferencesRequiringRestart = new TreeSet<String>();
			ServerPreferencesSet serverPreferencesSet = inputMap.get(serverCommunicationManager);
			if (serverPreferencesSet != null) {
				ServerConfig newServerConfig = serverPreferencesSet.getServerConfiguration();
				ServerConfig oldServerConfig = originalServerConfig.get(serverCommunicationManager);
				if (newServerConfig != null && oldServerConfig != null) {
					if (servicesSettingsChanged(newServerConfig, oldServerConfig)) {
						preferencesRequiringRestart.add("Services Settings");
					}
					if (oldServerConfig.getTimeSeriesBufferSize() != newServerConfig.getTimeSeriesBufferSize()) {
						preferencesRequiringRestart.add("Time Series Center Settings");
					}
					ServerMemoryConfig newMemoryConfig = serverPreferencesSet.getServerMemoryConfig();
					ServerMemoryConfig oldMemoryConfig = originalServerMemoryConfig.get(serverCommunicationManager);
					// Memory settings are only checked inside this block, so a server without a
					// ServerConfig baseline is never reported for memory changes either.
					if (serverMemorySettingsChanged(newMemoryConfig, oldMemoryConfig)) {
						preferencesRequiringRestart.add("Memory Settings");
					}
					if (preferencesRequiringRestart.size() > 0) {
						requiredServerRestarts.put(serverCommunicationManager, preferencesRequiringRestart);
					}
				}
			} else {
				logger.warning("No ServerPreferencesSet found for server: " + serverCommunicationManager.getAlias());
			}
		}
		return requiredServerRestarts;
	}

	/**
	 * The shell is hidden first so the restart prompts appear without the dialog behind them.
	 * Restart flags must be set on the preference sets before super.okPressed applies them, and
	 * the three pages are told about OK only afterwards.
	 */
	@Override
	protected void okPressed() {
		// hide shell before the preferences are applied
		getShell().setVisible(false);
		checkForRequiredServerRestarts();
		super.okPressed();
		pluginConfigurationComponent.okButtonPressed();
		sensorTypesConfigurationComponent.okButtonPressed();
		collectorConfigurationComponent.okButtonPressed();
	}

	/**
	 * Informs the user, for each server, which changed settings need a restart. The category names
	 * are joined with " and ", for example three categories give "Memory Settings and Services
	 * Settings and Time Series Center Settings".
	 */
	private void checkForRequiredServerRestarts() {
		Map<ServerCommunicationManager, Set<String>> serversRequiringRestart = getServersRequiringRestart();
		for (Entry<ServerCommunicationManager, Set<String>> entry : serversRequiringRestart.entrySet()) {
			ServerCommunicationManager communicationManager = entry.getKey();
			Set<String> changedCategories = entry.getValue();
			boolean hasPermission = communicationManager.hasPermission(Permission.ShutdownRestartServer);
			boolean isEmbeddedServer = communicationManager.isEmbeddedServer();
			StringBuilder changeSummary = new StringBuilder();
			for (Iterator<String> iter = changedCategories.iterator(); iter.hasNext();) {
				changeSummary.append(iter.next());
				if (iter.hasNext()) {
					changeSummary.append(' ').append("and").append(' ');
				}
			}
			String componentToRestart = Version.getServerName();
			// An embedded server runs inside the client, so the client is named as the component
			// to restart.
			if (isEmbeddedServer) {
				componentToRestart = Version.getClientName();
			}
			String infoMessage = TextUtils.merge("The new {0} for {1} ''{2}'' will only take effect after a restart of the {3}.",
					new Object[] { changeSummary, Version.getServerName(), communicationManager.getAlias(), componentToRestart });
			// Only a non-embedded server with the ShutdownRestartServer permission offers an
			// immediate restart; all other cases get an information message only.
			if (hasPermission && !(isEmbeddedServer)) {
				StringBuffer dialogMessage = new StringBuffer(infoMessage);
				dialogMessage.append("\n");
				dialogMessage.append("\n");
				dialogMessage.append(TextUtils.merge("Do you want to restart the {0} now or apply the changed "
						+ "preferences on the next restart of the {1}?", new Object[] { Version.getServerName(), Version.getServerName() }));
				boolean restartNow = DialogCenter.openRestartServerDialog(getShell(), dialogMessage.toString());
				// Marks this server's set for restart; nothing else is marked when the user
				// chooses to apply on the next restart.
				if (restartNow) {
					ServerPreferencesSet preferencesSet = inputMap.get(communicationManager);
					preferencesSet.setRestart(true);
				}
			} else {
				DialogCenter.openInformation(infoMessage);
			}
		}
	}

	@Override
	protected void applyPressed() {
		// Runs before super.applyPressed so any restart flag is part of what gets applied.
		checkForRequiredServerRestarts();
		super.applyPressed();
	}

	/**
	 * Shows an error only for a NotConnectedException while the connectivity page shows the server
	 * as connected. Every other failure ends like a successful apply, so applyEnd still refreshes
	 * the baselines.
	 */
	@Override
	public void applyEndWithError(Throwable throwable) {
		// show the error only if the connection failed while the server is
		// shown as connected
		if (throwable instanceof NotConnectedException && serverConfigurationComponent.isShowingAsConnected()) {
			super.applyEndWithError(throwable);
		} else {
			applyEnd();
		}
	}

	@Override
	protected void applyEnd() {
		// The baselines are refreshed after the apply so a later OK or Apply asks only about
		// changes made since.
		super.applyEnd();
		collectorConfigurationComponent.okButtonPressed();
		// finally we update the original configuration copies with the applied
		// settings
		// to ensure that we display only changes that haven't been applied
		// before
		updateOriginalConfiguration();
	}

	/**
	 * Closes all underlying components if the component is closed using Cancel.
	 */
	@Override
	public boolean close() {
		// Clearing the static reference lets the next openContent call open a new dialog.
		dialogAlreadyOpen = null;
		// On any close other than OK, the repository page is told that the dialog was cancelled.
		if (getReturnCode() != Window.OK) {
			repositoryConfigurationComponent.cancelPressed();
		}
		return super.close();
	}

	public List<ServerPreferencesSet> getServerPreferencesSets() {
		// Returns a new list in insertion order, so changes to the returned list do not alter the
		// dialog's map.
		return new ArrayList<ServerPreferencesSet>(inputMap.values());
	}

	/**
	 * Renames the server's item and rebuilds the title, which also contains the alias. The server
	 * must have an item in expandItemMap.
	 */
	public void serverAliasChanged(ServerCommunicationManager serverCommunicationManager, String newName) {
		ExpandItem serverItem = expandItemMap.get(serverCommunicationManager);
		serverItem.setText(newName);
		updateDialogMessage(currentSelectedLink);
	}

	/**
	 * The dialog instance currently open, if any; it is set in openContent and cleared in close.
	 */
	private static ServerPreferencesDialog dialogAlreadyOpen = null;

	/**
	 * If no dialog is open, it stores every input with its baselines, remembers the mode and opens
	 * this dialog, returning its result. If one is already open, the inputs passed here are
	 * ignored: the open dialog switches to the page for the mode and is activated, and
	 * Window.CANCEL is returned at once.
	 */
	public int openContent(ServerConfigurationMode serverConfigurationMode, ServerPreferencesSet... serverPreferencesInputs) {
		if (dialogAlreadyOpen == null) {
			for (ServerPreferencesSet serverPreferencesInput : serverPreferencesInputs) {
				inputMap.put(serverPreferencesInput.getServerCommunicationManager(), serverPreferencesInput);
				// Baselines exist only for inputs with a server configuration; a failed copy
				// leaves that server without baselines, so no restart warning is shown for it.
				try {
					if (serverPreferencesInput.getServerConfiguration() != null) {
						originalServerConfig.put(serverPreferencesInput.getServerCommunicationManager(),
								(ServerConfig) serverPreferencesInput.getServerConfiguration().copy());
						originalServerMemoryConfig.put(serverPreferencesInput.getServerCommunicationManager(),
								(ServerMemoryConfig) serverPreferencesInput.getServerMemoryConfig().copy());
					}
				} catch (ObjectCopyException e) {
					// do nothing
				}
			}
			this.configurationMode = serverConfigurationMode;
			dialogAlreadyOpen = this;
			return super.open();
		}
		dialogAlreadyOpen.setConfigurationMode(serverConfigurationMode);
		DynamicLabel oldSelectedLink = dialogAlreadyOpen.getCurrentSelectedLink();
		dialogAlreadyOpen.updateCurrentSelectedLink();
		DynamicLabel newSelectedLink = dialogAlreadyOpen.getCurrentSelectedLink();
		// The selection is moved by hand because updateCurrentSelectedLink only changes the page
		// and the field, not the label's selected state.
		if (oldSelectedLink != null && newSelectedLink != null) {
			oldSelectedLink.setSelected(false);
			newSelectedLink.select();
		}
		dialogAlreadyOpen.getShell().setActive();
		return Window.CANCEL;
	}

	/**
	 * Store the current configuration and update the original configuration
	 * with this information. Use that information to check if the configuration
	 * has been changed when the configuration is applied and warnings have to be
	 * displayed.
	 */
	private void updateOriginalConfiguration() {
		// Takes fresh copies of every server's current configuration as new baselines, skipping
		// entries without a manager.
		Set<Entry<ServerCommunicationManager, ServerPreferencesSet>> entrySet = inputMap.entrySet();
		for (Entry<ServerCommunicationManager, ServerPreferencesSet> entry : entrySet) {
			ServerCommunicationManager communicationManager = entry.getKey();
			if (communicationManager != null) {
				try {
					ServerPreferencesSet preferenceSet = entry.getValue();
					ServerConfig serverConfiguration = preferenceSet.getServerConfiguration();
					ServerMemoryConfig serverMemoryConfig = preferenceSet.getServerMemoryConfig();
					// The two configs are checked on their own, so a server with only one of them
					// still gets that baseline updated.
					if (serverConfiguration != null) {
						originalServerConfig.put(communicationManager, (ServerConfig) serverConfiguration.copy());
					}
					if (serverMemoryConfig != null) {
						originalServerMemoryConfig.put(communicationManager, (ServerMemoryConfig) preferenceSet.getServerMemoryConfig().copy());
					}
				} catch (ObjectCopyException e) {
					// If copying fails, the old baseline stays, so the same restart prompt can
					// come up again on the next apply.
					if (logger.isLoggable(Level.WARNING)) {
						logger.warning(TextUtils.merge(
								"Failed to update original server configuration copies for server ''{0}''. "
										+ "Information about required server restarts "
										+ "may be prompted multiple times.", new Object[] { communicationManager.getAlias() }));
					}
				}
			}
		}
	}

	@Override
	public void delete(Object objectToDelete) {
		ServerCommunicationManager communicationManager = (ServerCommunicationManager) objectToDelete;
		ServerPreferencesSet serverPreferencesSet = inputMap.remove(communicationManager);
		ExpandItem expandItem = expandItemMap.remove(communicationManager);
		// Assumes any current page is an AbstractServerConfigurationComponent with an input. It
		// matches either the removed set or any set of the same manager.
		if (getCurrentConfigurationComponent() != null) {
			AbstractServerConfigurationComponent serverConfigurationComponent = (AbstractServerConfigurationComponent) getCurrentConfigurationComponent();
			ServerPreferencesSet input = serverConfigurationComponent.getInput();
			if (input == serverPreferencesSet || input.getServerCommunicationManager() == communicationManager) {
				closeCurrentConfigContent();
			}
		}

		// Validation runs again because removing a server can clear an address conflict.
		disposeExpandItem(expandItem);
		validateAllComponents();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Permission[] getDeletePermissions(Object objectToDelete) {
		return null;
	}

	@Override
	public PermissionChecker getPermissionChecker() {
		return null;
	}

	@Override
	public SessionReference[] getSessionReferences() {
		return null;
	}

	@Override
	public SystemPermissionChecker getSystemPermissionChecker() {
		return null;
	}

	@Override
	public Object getObjectToDelete(DeleteEvent deleteEvent) {
		// Only events from the remove action resolve to a server, namely the one whose delete link
		// was clicked last; other events resolve to null.
		if (deleteEvent.data == removeServerConfigurationAction) {
			return selectedServer;
		}
		return null;
	}

	@Override
	public String getDeleteMessage(Object objectToDelete) {
		// Names the server by its item title in quotes when it still has an item, otherwise by its
		// source reference. Any other object is described as "Unknown".
		if (objectToDelete instanceof ServerCommunicationManager) {
			ExpandItem expandItem = expandItemMap.get(objectToDelete);
			if (expandItem != null) {
				return "'" + expandItem.getText() + "'";
			}
			return "'" + ((ServerCommunicationManager) objectToDelete).getSourceReference().getPresentableString() + "'";
		}
		return "Unknown";
	}

	@Override
	protected ConfigurationComponent getEmptyConfigurationComponent() {
		return emptyServerConfigurationComponent;
	}
	
	/**
     * Gets the preferences set of the section which is visible right now. May be null.
     * 
     * @return the current preferences set
     */
    public ServerPreferencesSet getCurrentPreferencesSet() {
        // Returns null while the empty page is shown or the current page is not a server page;
        // otherwise it returns that page's input.
        ConfigurationComponent currentConfigurationComponent = getCurrentConfigurationComponent();
        if (currentConfigurationComponent != getEmptyConfigurationComponent() && currentConfigurationComponent instanceof AbstractServerConfigurationComponent) {
            AbstractServerConfigurationComponent component = (AbstractServerConfigurationComponent) currentConfigurationComponent;
            return component.getInput();
        }

        return null;
    }

	@Override
	protected String getApplyTargetString() {
		// Names the server that Apply affects, by alias or else address:port, in quotes. It
		// returns null when no server page is shown.
		ServerPreferencesSet currentPreferencesSet = getCurrentPreferencesSet();
		if (currentPreferencesSet != null) {
			ServerCommunicationManager serverCommunicationManager = currentPreferencesSet.getServerCommunicationManager();
        	String text = serverCommunicationManager.getAlias();
        	if (text == null) {
				text = serverCommunicationManager.getAddress() + ':' + serverCommunicationManager.getPort();
			}
        	return "'" + text + "'";
		} else {
			return null;
		}
	}

}
