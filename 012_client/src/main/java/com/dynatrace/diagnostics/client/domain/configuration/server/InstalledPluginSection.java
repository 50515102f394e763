/*
 * Builds and drives the Installed tab of the plugin configuration view: a table whose rows are
 * BundleNode objects, each grouping the plugin type configs that share a source bundle name.
 * refresh rebuilds those nodes from the server config plus the parent's library plugins, attaches
 * cached install states, drops unloaded and (unless the checkbox is ticked) metric-group-only
 * bundles, then restores the saved selection. Button bar and context menu actions import a JAR or
 * folder after classifying it by its manifest and plugin.xml, or export, delete, check out or edit
 * properties of the single selected bundle through the parent component. Install, export,
 * uninstall and checkout calls report back through UiSynchedCallListener callbacks that hide the
 * shared progress control and mostly call refresh again.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.client.details.PluginConfigurationSummaryDetailsProvider;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.application.InstalledPluginsTableConfiguration;
import com.dynatrace.diagnostics.client.domain.configuration.client.SelectPdeFolderAction;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.discovery.BundleRequirement;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.pde.PluginManifest;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.pde.PluginProjectConfig;
import com.dynatrace.diagnostics.pde.PluginXmlDocument;
import com.dynatrace.diagnostics.sdk.PluginType;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractChildModificationAwareEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarSecureAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.Version;

/**
 * Receives install-state lists through BundleInstallStateConsumerInterface; the instance owns the
 * table, its actions and the BundleNode rows that are reused from one refresh to the next.
 */
public class InstalledPluginSection implements BundleInstallStateConsumerInterface {
	private static final Logger log = LoggerFactory.make();
	
	/**
	 * A manifest value starting with this prefix is treated as a key into the bundle's top-level
	 * .properties files; see replaceManifestPlaceholder.
	 */
	private static final String PERCENT = "%"; //$NON-NLS-1$
	
	/**
	 * Either separator in a JAR entry name means the entry sits in a subfolder, and
	 * extractBundlePropertiesFromBundleJarFile skips it.
	 */
	private static final char BACKSLASH = '\\';
	private static final char FORWARDSLASH = '/';
	private static final String PROPERTIES_EXTENSION = ".properties";
	
	private static final String JAR_EXTENSION = ".jar"; //$NON-NLS-1$
    /**
     * Joins key and version in the default export file name, e.g. key foo with version 1.0.0 gives
     * foo_1.0.0.jar.
     */
    private static final String UNDERSCORE = "_"; //$NON-NLS-1$
    
    /**
     * Subpath passed to checkSourceAvailability before a checkout.
     */
    private static final String SRC_PATH = "/src"; //$NON-NLS-1$
    
	/**
	 * These action fields are set in InstalledPluginsTableItemsManager.createActions and switched
	 * on or off in its setEnabled.
	 */
	private ImportJARPluginAction importJarPluginAction = null;
	private ImportFolderPluginAction importFolderPluginAction = null;
	private ExportPluginAction exportPluginAction = null;
	private CheckoutPluginAction checkoutPluginAction = null;
	private PluginPropertiesAction pluginPropertiesAction = null;
	
	// values used to restore selection when refreshing the table
	private Collection<String> preselectionKeys = new ArrayList<String>();
	
	// value used to correctly select a newly installed bundle when refreshing the table
	private BundleInstallState newInstalledBundleState = null;

	// keeps track of the currently active bundles' install states
	@Override
	public void updateBundleInstallStates(List<BundleInstallState> installStates) {
		// Replaces the cache that updateBundles uses to attach install states, then rebuilds the
		// rows so they reflect the new list.
		this.userBundlesInstallState = installStates;
		refresh();
	}

	/**
	 * refresh reads this once: the bundle's name becomes the only preselection key and the field
	 * is reset to null, so the new bundle is selected a single time.
	 */
	public void setNewInstalledBundleState(BundleInstallState newInstalledBundleState) {
		this.newInstalledBundleState = newInstalledBundleState;
	}
	
	public BundleInstallState getNewInstalledBundleState() {
		return newInstalledBundleState;
	}

	/**
	 * Rows of the table; the BundleNode objects survive refreshes and are refilled by
	 * updateBundles, which also drops nodes whose bundles are gone.
	 */
	private List<BundleNode> bundles = new ArrayList<BundleNode>();
	
	// used to filter out bundles that only contain metric groups
	private boolean showMetricGroupsPlugins = false;
	private Button showMetricGroupsCheckbox = null;

	/**
	 * False makes refresh hand the table an empty input and disable the widgets; set by setEnabled
	 * and forced false by refresh when there is no server config.
	 */
	private boolean isEnabled = true;
	
	private Composite pluginComposite;
	private ControlableTableComponent<BundleNode> installedPluginsTable;
	
	/**
	 * Folder of the last imported file or folder, used as the start path of the next import
	 * dialog.
	 */
	private String lastImportPath;
	
	private PluginConfigurationComponent parent;
	
	/**
	 * Like lastImportPath, these remember the folder of the last export or checkout target for the
	 * next dialog.
	 */
	private String lastExportPath;
	private String lastCheckoutPath;
	
	private static final String JAVA_ARCHIVE_JAR_FILTER_NAME = "Java archive (*.jar)"; //$NON-NLS-1$
	private static final String JAR_FILE_FILTER_EXTENSION = "*.jar"; //$NON-NLS-1$
	
	private ServerConfig serverConfig;
	private DetailsPluginAction detailsPluginAction;
	
	/**
	 * One progress control shared by all actions; each callback hides it when its call ends.
	 */
	private EmbeddedProgressControl instProgressControl;
	
	/**
	 * Scratch list for updateBundles: it holds every node from before the rebuild, and whatever is
	 * still in it afterwards is removed from bundles.
	 */
	private ArrayList<BundleNode> bundlesToRemove = new ArrayList<BundleNode>();
	
	// a cached version of the user bundles' install states
	private List<BundleInstallState> userBundlesInstallState;

	/**
	 * Builds the tab in a fixed order: composite and tab item, then the table with its item
	 * manager and button bar, column visibility, table creation, the virtual controller, the
	 * selection listener, and finally the progress control and checkbox. The install-state cache
	 * is filled last from the parent input.
	 */
	public InstalledPluginSection(TabFolder tabFolder, PluginConfigurationComponent parent, ServerConfig serverConfig, ISelectionChangedListener treeControllerSelectionListener) {
		this.parent = parent;
		//composite
		pluginComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, false, 8, 8, 8, 8, GridData.FILL_BOTH);
		this.serverConfig = serverConfig;
		
		//tab item
		TabItem installedTabItem = new TabItem(tabFolder, SWT.NONE);
		installedTabItem.setText("Installed");
		installedTabItem.setControl(pluginComposite);
		
		// create table
		installedPluginsTable = new ControlableTableComponent<BundleNode>(pluginComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		
		// The second argument is true only when a communication manager exists and grants
		// ManagePluginConfigs.
		InstalledPluginsTableConfiguration installedPluginsTableConfiguration = new InstalledPluginsTableConfiguration(this, parent.getServerCommunicationManager() != null && parent.getServerCommunicationManager().hasPermission(Permission.ManagePluginConfigs));
		InstalledPluginsTableItemsManager installedPluginsTableItemsManager = new InstalledPluginsTableItemsManager();
		installedPluginsTable.setItemManager(installedPluginsTableItemsManager);
		
		installedPluginsTableItemsManager.createButtonBar(pluginComposite);
		
		//if the input for the state listeners is not correctly set yet, then hide the column
		List<TableColumnComponent> columns = installedPluginsTableConfiguration.getColumns();
		
		for (TableColumnComponent tableColumnComponent : columns) {
			// Whether the State column is hidden is decided once here, from the install states the
			// parent input holds at construction.
			if (tableColumnComponent.getHeaderText().equals("State")) {
				tableColumnComponent.setHidden(!canProvideInstallStates());
			}
		}
		
		// creating content providers
		FilterableTableContentProvider<BundleNode> pluginTableFilter =
				new FilterableTableContentProvider<BundleNode>(installedPluginsTableConfiguration) {
					@Override
					public List<BundleNode> getUnfilteredData() {
						// Returns the live bundles list, so the filter sees whatever the last
						// updateBundles produced.
						return InstalledPluginSection.this.bundles;
					}
		};
		
		installedPluginsTable.createTable(installedPluginsTableConfiguration);
		installedPluginsTable.setVirtualTableController(new FilterableControlableTableController<BundleNode>(installedPluginsTableConfiguration, false, pluginTableFilter) {
			private static final long serialVersionUID = -1105122166136232055L;

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				// Icons come from the static resolver of the table configuration, per row and
				// column.
				return InstalledPluginsTableConfiguration.resolveImage((BundleNode)element, columnIndex);
			}
		});
		
		// attach the listener for the selection changes
		installedPluginsTable.addSelectionChangedListener(treeControllerSelectionListener);
		
		// Adds the hidden progress control and the metric-group checkbox to the same composite,
		// after the table.
		createPluginComponents();
		
		// set the cached value once we are done creating the table
		userBundlesInstallState = parent.getInput().getUserBundlesInstallState();
	}
	
	/**
	 * Reads the parent input directly rather than the cached field; a null or empty list means
	 * install states cannot be shown.
	 */
	public boolean canProvideInstallStates() {
		List<BundleInstallState> userBundlesInstallState = parent.getInput().getUserBundlesInstallState();
		if(userBundlesInstallState != null && userBundlesInstallState.size() != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * The progress control starts hidden and without a cancel button; actions pass it to the
	 * parent calls, and their callbacks hide it again.
	 */
	private void createPluginComponents() {
		instProgressControl = new EmbeddedProgressControl();
		instProgressControl.createContent(pluginComposite);
		instProgressControl.getCancelButton().setVisible(false);
		instProgressControl.setVisible(false);

		showMetricGroupsCheckbox = new Button(pluginComposite, SWT.CHECK);
		showMetricGroupsCheckbox.setText("Show bundles containing only metric groups");
		showMetricGroupsCheckbox.setEnabled(isEnabled);
		showMetricGroupsCheckbox.setSelection(false);
		
		GridData gridData = new GridData();
		// The checkbox spans two grid columns.
		gridData.horizontalSpan = 2;
		showMetricGroupsCheckbox.setLayoutData(gridData);

		showMetricGroupsCheckbox.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggling changes only the filter flag; refresh then rebuilds the rows so
				// metric-group-only bundles appear or vanish.
				boolean selected = showMetricGroupsCheckbox.getSelection();
				showMetricGroupsPlugins = selected;
				refresh();
			}
		});
	}
	
	/**
	 * Rebuilds the rows and reapplies selection. A pending newly installed bundle replaces any
	 * saved selection keys with its name. When disabled, the table gets an empty input and is
	 * disabled. The disposed checks let callbacks that arrive after the widgets are gone call this
	 * without touching them.
	 */
	public void refresh() {
		// Without a server config updateBundles cannot run, so the section stays disabled; only
		// setEnabled sets the flag back to true.
		if (serverConfig == null) isEnabled = false; 
		
		if (newInstalledBundleState != null && preselectionKeys != null) {
			preselectionKeys.clear();
			preselectionKeys.add(newInstalledBundleState.getName());
			newInstalledBundleState = null;
		}
		
		Collection<BundleNode> items = new ArrayList<BundleNode>();
		Collection<BundleNode> preSelectedItems = new ArrayList<BundleNode>();
		
		if (isEnabled) {

			updateBundles();
			
			for (BundleNode bundleNode : bundles) {
				if (bundleNode.isLoaded()) {
					items.add(bundleNode);
					// Selection is matched by bundle name, e.g. a saved key com.a selects the row
					// whose configs have source bundle com.a.
					if (preselectionKeys != null && preselectionKeys.contains(bundleNode.getBundleName())) {
						preSelectedItems.add(bundleNode);
					}
				}
			}
		}
		
		if (!showMetricGroupsCheckbox.isDisposed()) {
			showMetricGroupsCheckbox.setEnabled(isEnabled);
		}
		
		if (!(installedPluginsTable.isDisposed())) {
			installedPluginsTable.setInput(items);
			// The selection is set only when at least one saved key matched a loaded row.
			if (preSelectedItems.size() > 0) {
				installedPluginsTable.setSelectedItems(new ArrayList<BundleNode>(preSelectedItems));
			}
			installedPluginsTable.setEnabled(isEnabled);
			installedPluginsTable.refresh();
		}
	}

	/**
	 * Rebuilds bundles in a mark-and-sweep pass: every old node is marked for removal and emptied,
	 * each valid config goes into the node with its source bundle name (unmarking it or creating a
	 * new node), then nodes get their install state, and nodes that are empty, unloaded, still
	 * marked or metric-group-only are removed.
	 */
	private void updateBundles() {
		List<PluginTypeConfig> pluginTypeConfigsCopiedList = serverConfig.getPluginTypeConfigsCopiedList();
		// Library configs from the parent are added to the same list so they are grouped exactly
		// like the server's configs.
		pluginTypeConfigsCopiedList.addAll(parent.getLibraryPlugins());
		
		bundlesToRemove.clear();
		bundlesToRemove.addAll(bundles);
		for (BundleNode bundleNode : bundles) {
			// Emptied here and refilled below, so a node whose configs are gone ends up with none
			// and is dropped in the next loop.
			bundleNode.clear();
		}
		for (PluginTypeConfig pluginTypeConfig : pluginTypeConfigsCopiedList) {
			if (pluginTypeConfig == null) {
				continue;
			}
			
			// A config missing bundle name, version or key cannot be grouped or matched, so it is
			// logged and removed from the server config itself, not only skipped in this pass.
			if (pluginTypeConfig.getSourceBundleName() == null || pluginTypeConfig.getBundleVersion() == null || pluginTypeConfig.getKey() == null) {
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, "Detected invalid plugin configuration which will be ignored. Please check server.config.xml file!" + 
							" Bundle of removed config: " + pluginTypeConfig.getSourceBundleName() + 
							" ExtensionId of removed config: " + pluginTypeConfig.getKey() + 
							" Version of removed config: " + pluginTypeConfig.getBundleVersion());
				}
				serverConfig.removePluginTypeConfig(pluginTypeConfig);
				continue;
			}
			
			HashSet<PluginRole> pluginRoles = pluginTypeConfig.getPluginRoles();
			// Roles with a missing key, bundle name or version are dropped through the iterator
			// from the set getPluginRoles returned; the config itself is kept.
			if (pluginRoles != null && pluginRoles.size() > 0) {
				Iterator<PluginRole> pluginRoleIt = pluginRoles.iterator();
				while (pluginRoleIt.hasNext()) {
					PluginRole pluginRole = pluginRoleIt.next();
					if (pluginRole.getKey() != null && pluginRole.getSourceBundleName() != null && pluginRole.getBundleVersion() != null) {
						continue;
					} else {
						if (log.isLoggable(Level.WARNING)) {
							log.log(Level.WARNING, "Detected invalid plugin configuration which will be ignored. Please check server.config.xml file!" + 
									" Bundle of removed config: " + pluginRole.getSourceBundleName() + 
									" ExtensionId of removed config: " + pluginRole.getKey() + 
									" Version of removed config: " + pluginRole.getBundleVersion());
						}
						
						pluginRoleIt.remove();
					}
				}
			}
			
			// Passing the scratch list lets a matched existing node be unmarked.
			addToBundleNodes(bundlesToRemove, pluginTypeConfig);
		}
		
		// Reusable lookup object: only name and version are set per bundle, and indexOf returns
		// the first list element that BundleInstallState.equals matches against it.
		BundleInstallState queryInstallState = new BundleInstallState(null, null, null, null, false);
		
		if (bundles != null && bundles.size() > 0) {
			Iterator<BundleNode> bundlesIt = bundles.iterator();
			while (bundlesIt.hasNext()) {
				BundleNode bundle = bundlesIt.next();
				// A node left with no configs after clearing has no representing config and is
				// dropped at once.
				if (bundle.getRepresentingPluginConfig() == null) {
					bundlesIt.remove();
					continue;
				}
				if(userBundlesInstallState != null) {
					queryInstallState.setVersion(bundle.getRepresentingPluginConfig().getBundleVersion());
					queryInstallState.setName(bundle.getBundleName());
					int index = userBundlesInstallState.indexOf(queryInstallState);
					// Only a found index is used; otherwise the node keeps the null state set by
					// clear, and isLoaded falls back to the configs' own extension flags.
					if(index > -1 && index < userBundlesInstallState.size()) {
						BundleInstallState bundleInstallState = userBundlesInstallState.get(index);
						bundle.setBundleInstallState(bundleInstallState);
					}
				}
				// A known install state must report installed; without one, every config must
				// report its extension loaded.
				if (!bundle.isLoaded()) {
					bundlesIt.remove();
				}
			}
		}
		// Sweep: nodes that no config matched in this pass are still in the scratch list.
		bundles.removeAll(bundlesToRemove);
		
		// remove bundles containing only metric groups unless they should be shown
		if (!showMetricGroupsPlugins) {
			Iterator<BundleNode> bundlesIt = bundles.iterator();
			while (bundlesIt.hasNext()) {
				BundleNode bundleNode = bundlesIt.next();
				List<PluginTypeConfig> pluginConfigsOfBundle = bundleNode.getPluginConfigsOfBundle();
				boolean isMetricGroupBundle = true;
				
				// A bundle is kept if any config's combined type has a bit in mask 0xf or bit
				// 0x10; e.g. a bundle whose configs have types 0x20 and 0x40 only passes neither
				// test and is removed.
				for (PluginTypeConfig pluginTypeConfig : pluginConfigsOfBundle) {
					if ((pluginTypeConfig.getCombinedType() & 0xf) != 0 ||
							(pluginTypeConfig.getCombinedType() & 0x10) != 0) {
						isMetricGroupBundle = false;
						break;
					}
				}
				
				if (isMetricGroupBundle) {
					bundlesIt.remove();
				}
			}
		}
	}

	/**
	 * refresh re-evaluates the flag: with no server config it becomes false again even after
	 * setEnabled(true).
	 */
	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
		refresh();
	}
	
	/**
	 * Linear search by source bundle name, so every config in a node shares the bundle name of the
	 * node's first config; getBundleName depends on this. A config whose bundle matches no node
	 * gets a new node appended to bundles.
	 */
	private void addToBundleNodes(ArrayList<BundleNode> bundlesToRemove, PluginTypeConfig pluginTypeConfig) {
		BundleNode matchingBundleNode = null;
		for (BundleNode bundleNode : bundles) {
			if (bundleNode.getBundleName() != null && bundleNode.getBundleName().equals(pluginTypeConfig.getSourceBundleName())) {
				matchingBundleNode = bundleNode;
				break;
			}
		}
		if (matchingBundleNode == null) {
			matchingBundleNode = new BundleNode();
			bundles.add(matchingBundleNode);
		} else {
			bundlesToRemove.remove(matchingBundleNode);
		}
		// Replacing by equals keeps one entry per config even when the same config arrives twice.
		matchingBundleNode.addOrReplacePluginType(pluginTypeConfig);
	}
		
	/**
	 * Builds a BundleDesc from a folder or JAR: the symbolic name with everything from its last
	 * semicolon cut off, the parsed version, the current time, and manifest info holding the
	 * bundle name and vendor with percent placeholders resolved. Returns null for a missing file,
	 * a missing or incomplete manifest or an unopenable JAR; in the folder branch any Throwable
	 * gives null, in the JAR branch a malformed version (IllegalArgumentException from
	 * Version.parseVersion) does.
	 */
	protected BundleDesc createBundleDesc(File bundleFile) {
		if(bundleFile != null && bundleFile.exists()) {
			if(bundleFile.isDirectory()) {
				// The manifest path is built from the two entries of
				// ClientServerConstants.PATH_MANIFEST, a subfolder and a file name.
				File manifestFile = new File(new File(bundleFile, ClientServerConstants.PATH_MANIFEST[0]), ClientServerConstants.PATH_MANIFEST[1]);
				if(!manifestFile.exists()) {
					return null;
				}
				FileInputStream fin= null;
				try {
					fin = new FileInputStream(manifestFile);
					Manifest manifest = new Manifest(fin);
					// Only noBundle matters here; any other result means all required attributes
					// are present.
					if(checkRequiredManifestAttributes(manifest).equals(BundleType.noBundle)) {
						return null;
					}
					
					Attributes mainAttributes = manifest.getMainAttributes();
					BundleDesc bundleDesc = new BundleDesc(BundleDesc.getPluginsURL(),
							stripName(mainAttributes.getValue(PluginManifest.BUNDLE_SYMBOLIC_NAME)),
							Version.parseVersion(mainAttributes.getValue(PluginManifest.BUNDLE_VERSION)),
							System.currentTimeMillis());
					
					Properties properties = new Properties();
					
					extractBundlePropertiesFromBundleDirectory(bundleFile, properties);
					
					Map<String, String> requiredManifestInfo = new HashMap<String, String>();
					requiredManifestInfo.put(PluginManifest.BUNDLE_NAME.toString(), replaceManifestPlaceholder(properties, mainAttributes.getValue(PluginManifest.BUNDLE_NAME)));
					requiredManifestInfo.put(PluginManifest.BUNDLE_VENDOR.toString(), replaceManifestPlaceholder(properties, mainAttributes.getValue(PluginManifest.BUNDLE_VENDOR)));
					
					bundleDesc.setManifestInfo(requiredManifestInfo);
					
					return bundleDesc;
				} catch(Throwable t) {
					return null;
				} finally {
					// IOUtils.closeQuietly ignores null and close errors, so this runs even when
					// opening the stream failed.
					IOUtils.closeQuietly(fin);
				}
			} else {
				JarFile jarFile = null;
				Manifest manifest;
				try {
					// Any failure opening the archive, e.g. a file that is not a ZIP, yields null.
					jarFile = new JarFile(bundleFile);
				} catch(Exception e) {
					return null;
				}
				try {
					try {
						manifest = jarFile.getManifest();
					} catch (IOException e) {
						return null;
					}
					if(manifest == null) {
						return null;
					}
					
					if(checkRequiredManifestAttributes(manifest).equals(BundleType.noBundle)) {
						return null;
					}
					
					Attributes mainAttributes = manifest.getMainAttributes();
					BundleDesc bundleDesc = new BundleDesc(BundleDesc.getPluginsURL(),
							stripName(mainAttributes.getValue(PluginManifest.BUNDLE_SYMBOLIC_NAME)),
							Version.parseVersion(mainAttributes.getValue(PluginManifest.BUNDLE_VERSION)),
							System.currentTimeMillis());
					
					Properties properties = new Properties();
					
					extractBundlePropertiesFromBundleJarFile(bundleFile, properties);
					
					Map<String, String> requiredManifestInfo = new HashMap<String, String>();
					requiredManifestInfo.put(PluginManifest.BUNDLE_NAME.toString(), replaceManifestPlaceholder(properties, mainAttributes.getValue(PluginManifest.BUNDLE_NAME)));
					requiredManifestInfo.put(PluginManifest.BUNDLE_VENDOR.toString(), replaceManifestPlaceholder(properties, mainAttributes.getValue(PluginManifest.BUNDLE_VENDOR)));
					
					bundleDesc.setManifestInfo(requiredManifestInfo);
					
					return bundleDesc;
				} catch(IllegalArgumentException e) {
					return null;
				} finally {
					// Closes the JarFile on every path after it was opened, including the early
					// returns above.
					IOUtils.closeQuietly(jarFile);
				}
			}
		}
		
		return null;
	}
	/**
	 * Streams the JAR and loads every top-level .properties entry into the same Properties, so a
	 * key in a later entry overwrites the same key from an earlier one. Errors are swallowed and
	 * whatever was loaded so far stays in the Properties.
	 */
	private void extractBundlePropertiesFromBundleJarFile(File bundleFile, Properties properties) {
		
		JarInputStream jarInputStream = null;
		try {
			jarInputStream = new JarInputStream(new FileInputStream(bundleFile));
			
			JarEntry jarEntry = jarInputStream.getNextJarEntry();
			
			while(jarEntry != null) {
				if(jarEntry.isDirectory()) {
					jarEntry = jarInputStream.getNextJarEntry();
					continue;
				}
				String name = jarEntry.getName();
				// Entries inside subfolders are skipped, e.g. plugin.properties is read but
				// OSGI-INF/l10n/bundle.properties is not.
				if(name.indexOf(FORWARDSLASH) != -1 || name.indexOf(BACKSLASH) != -1) {
					jarEntry = jarInputStream.getNextJarEntry();
					continue;
				}
				
				if(name.endsWith(PROPERTIES_EXTENSION)) {
					// Properties.load stops at the end of the current entry, because
					// JarInputStream reports end of stream at each entry boundary; getNextJarEntry
					// then moves on.
					properties.load(jarInputStream);
				}
				
				jarEntry = jarInputStream.getNextJarEntry();
			}
		} catch (Throwable t) {
			// do nothing
		} finally {
			IOUtils.closeQuietly(jarInputStream);
		}
		
	}

	/**
	 * Loads every .properties file directly inside the folder, not in subfolders; a file that
	 * fails to load is skipped and the rest still load into the same Properties.
	 */
	private void extractBundlePropertiesFromBundleDirectory(File bundleFile, Properties properties) {

		if(bundleFile.isDirectory()) {
			File[] files = bundleFile.listFiles();
			for(File file: files) {
				if(file.getName().endsWith(PROPERTIES_EXTENSION)) {
					FileInputStream fin = null;
					try {
						fin = new FileInputStream(file);
						properties.load(fin);
					} catch(Exception e) {
						// do nothing
					} finally {
						IOUtils.closeQuietly(fin);
					}
				}
			}
		}
		
	}

	/**
	 * Cuts from the last semicolon, e.g. com.x.y;singleton:=true gives com.x.y; a null name or one
	 * without a semicolon is returned unchanged.
	 */
	private String stripName(String name){
		if (name == null || !name.contains(";")){
			return name;
		}
		return name.substring(0, name.lastIndexOf(";"));
	}
	
	/**
	 * A value like %bundleName is looked up as key bundleName; if the properties lack that key,
	 * the raw value with its percent sign is returned. Null stays null and values without the
	 * prefix pass through.
	 */
	private String replaceManifestPlaceholder(Properties properties, String manifestEntry) {
		if(manifestEntry == null) {
			return null;
		}
		
		if(manifestEntry.startsWith(PERCENT)) {
			String replacedEntry = properties.getProperty(manifestEntry.substring(1));
			if(replacedEntry != null) {
				return replacedEntry;
			}
		}
		return manifestEntry;
		
	}
	
	/**
	 * Classification of an import candidate; checkRequiredManifestAttributes yields only library
	 * or noBundle, and dtPlugin comes only from checkPluginXml.
	 */
	enum BundleType {
		library, dtPlugin, noBundle;
	}
	
	/**
	 * Classifies a folder or JAR: noBundle if it is missing, cannot be opened or lacks a required
	 * manifest attribute; library if the manifest passes but plugin.xml is absent, unreadable or
	 * declares nothing relevant; dtPlugin otherwise. Both branches apply the same steps in the
	 * same order.
	 */
	protected BundleType getBundleType(File bundleFile) {
		
		if(bundleFile != null && bundleFile.exists()) {
			if (bundleFile.isDirectory()) {
				File manifestFile = new File(new File(bundleFile, ClientServerConstants.PATH_MANIFEST[0]), ClientServerConstants.PATH_MANIFEST[1]);
				if(!manifestFile.exists()) {
					return BundleType.noBundle;
				}
				FileInputStream fin = null;
				try {
					fin = new FileInputStream(manifestFile);
					if(checkRequiredManifestAttributes(new Manifest(fin)).equals(BundleType.noBundle)) {
						return BundleType.noBundle;
					}
				} catch (Throwable e) {
					return BundleType.noBundle;
				} finally {
					IOUtils.closeQuietly(fin);
				}
				File pluginXmlFile = new File(bundleFile, "plugin.xml");
				// A plugin.xml that is a directory counts as absent.
				if(!pluginXmlFile.exists() || pluginXmlFile.isDirectory()) {
					return BundleType.library;
				}
				
				BundleType pluginXmlCheckResult = BundleType.library;
				FileInputStream pluginXmlFileStream = null;
				try {
					pluginXmlFileStream = new FileInputStream(pluginXmlFile);
					pluginXmlCheckResult = checkPluginXml(pluginXmlFileStream);
				} catch (Exception e) {
					return BundleType.library;
				} finally {
					IOUtils.closeQuietly(pluginXmlFileStream);
				}
				return pluginXmlCheckResult;
			} else {
				JarFile jarFile = null;
				Manifest manifest;
				try {
					jarFile = new JarFile(bundleFile);
				} catch(Exception e) {
					return BundleType.noBundle;
				}
				try {
					try {
						manifest = jarFile.getManifest();
					} catch (IOException e) {
						return BundleType.noBundle;
					}
					if(manifest == null) {
						return BundleType.noBundle;
					}
					
					if(checkRequiredManifestAttributes(manifest).equals(BundleType.noBundle)) {
						return BundleType.noBundle;
					}
					
					// plugin.xml is looked up only at the archive root.
					ZipEntry pluginXmlEntry = jarFile.getEntry("plugin.xml");
					if(pluginXmlEntry == null) {
						return BundleType.library;
					}
					BundleType pluginXmlCheckResult = BundleType.library;
					InputStream pluginXmlFileStream = null;
					try {
						pluginXmlFileStream = jarFile.getInputStream(pluginXmlEntry);
						pluginXmlCheckResult = checkPluginXml(pluginXmlFileStream);
					} catch (IOException e) {
						return BundleType.library;
					} finally {
						IOUtils.closeQuietly(pluginXmlFileStream);
					}
					return pluginXmlCheckResult;
				} finally {
					// Closes the JarFile on every path past the open, including returns from the
					// inner blocks.
					IOUtils.closeQuietly(jarFile);
				}
			}
		} else {
			return BundleType.noBundle;
		}
	}

	/**
	 * Parses plugin.xml with JDOM and loads it into a PluginXmlDocument; a parse or load error
	 * counts as library. The result is dtPlugin when the document has a plugin config, any agent
	 * or monitor metric group extension, or any role.
	 */
	private BundleType checkPluginXml(InputStream pluginXmlFile) {
		SAXBuilder sax = new SAXBuilder();
		sax.setIgnoringBoundaryWhitespace(true);
        // External DTD loading and external general and parameter entities are turned off, so the
        // parser does not fetch content from outside the given stream.
        sax.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
        sax.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		Document doc;
		try {
			doc = sax.build(pluginXmlFile);
		} catch (Exception e) {
			return BundleType.library;
		}
		
		PluginXmlDocument pluginXml = new PluginXmlDocument();
		
		try {
			pluginXml.load(doc);
		} catch (Exception e) {
			return BundleType.library;
		}
		if(pluginXml.getPluginConfig() == null &&
				pluginXml.getAgentMetricGroupExtensions().size() == 0 &&
				pluginXml.getMonitorMetricGroupExtensions().size() == 0 &&
				pluginXml.getRoles().size() == 0) {
			return BundleType.library;
		}
		
		return BundleType.dtPlugin;
	}
	
	/**
	 * Each of the five PluginManifest attributes checked below must be present in the main
	 * section; the first missing one gives noBundle, and all present gives library. An empty value
	 * counts as present.
	 */
	private BundleType checkRequiredManifestAttributes(Manifest manifest) {
		Attributes mainAttributes = manifest.getMainAttributes();
		
		if(mainAttributes.getValue(PluginManifest.MANIFEST_VERSION) == null) {
			return BundleType.noBundle;
		}
		
		if(mainAttributes.getValue(PluginManifest.BUNDLE_MANIFEST_VERSION) == null) {
			return BundleType.noBundle;
		}
		
		if(mainAttributes.getValue(PluginManifest.BUNDLE_NAME) == null) {
			return BundleType.noBundle;
		}
		
		if(mainAttributes.getValue(PluginManifest.BUNDLE_SYMBOLIC_NAME) == null) {
			return BundleType.noBundle;
		}
		
		if(mainAttributes.getValue(PluginManifest.BUNDLE_VERSION) == null) {
			return BundleType.noBundle;
		}
		
		return BundleType.library;
	}

	/**
	 * Imports a JAR picked in a file dialog; it is built with ManagePluginBundles as its required
	 * permission. Library bundles go through installLibraryBundle with a BundleDesc, plugins
	 * through installBundle with a PluginProject prepared by the parent.
	 */
	private class ImportJARPluginAction extends AbstractButtonBarSecureAction {
		private ImportJARPluginAction(String title,
				SystemPermissionChecker systemPermissionChecker,
				Permission... requiredPermissions) {
			super(title, "import.gif", systemPermissionChecker, requiredPermissions);
		}

		@Override
		public void privateRun() {
			FileDialog fileDialog = new FileDialog(Client.getShell(), SWT.OPEN);
			fileDialog.setText("Import packed Plugin");
			fileDialog.setFilterExtensions(new String[] {JAR_FILE_FILTER_EXTENSION});
			fileDialog.setFilterNames(new String[] {JAVA_ARCHIVE_JAR_FILTER_NAME});
			fileDialog.setFilterPath(lastImportPath);
			
			String fileName = fileDialog.open();
			
			if(fileName == null) {
				return;
			}
			
			File bundleFile = new File(fileName);
			// Remembered even if the import then fails, so the next dialog opens in the same
			// folder.
			lastImportPath = new File(fileName).getParent();
			
			BundleType bundleType = getBundleType(bundleFile);
			
			if(bundleType.equals(BundleType.noBundle)) {
				DialogCenter.openError(TextUtils.merge("The bundle ''{0}'' is invalid.", new Object[] {bundleFile.getAbsolutePath()}));
				return;
			}
			if(bundleType.equals(BundleType.library)) {
				final BundleDesc bundleDesc = createBundleDesc(bundleFile);
				if(bundleDesc == null) {
					DialogCenter.openError("An error occurred while trying to install the Plugin.");
					return;
				}
				// On success the library config is registered with the parent and
				// newInstalledBundleState makes the following refresh select the new row; a null
				// result leaves the table as it is and shows no error.
				parent.installLibraryBundle(new UiSynchedCallListener<BundleInstallState>() {
					@Override
					protected void handleReturnValueInUI(BundleInstallState returnValue) {
						if(returnValue != null) {
							parent.getLibraryPlugins().add(parent.createLibraryPluginTypeConfig(bundleDesc));
							parent.updateEmptyDetailsView();
							newInstalledBundleState = returnValue;
							refresh();
						}
						instProgressControl.setVisible(false);
					}
					
				}, bundleFile, bundleDesc, true, instProgressControl);
			} else if(bundleType.equals(BundleType.dtPlugin)) {
				// A null project ends the import without a message here.
				final PluginProject project = parent.prepareProjectForInstallation(bundleFile);
				if(project == null) {
					return;
				}
				parent.installBundle(new UiSynchedCallListener<BundleInstallState>() {
					@Override
					protected boolean runAsyncInUI() {
						return true;
					}
					@Override
					public boolean showInDialog() { 
						return true;
					}
					@Override
					protected void handleReturnValueInUI(
							BundleInstallState returnValue) {
						
						// Unlike the library path, a null result here shows an error dialog.
						if(returnValue != null) {
							parent.addBundleInfoToServerConfig(project);
							parent.updateEmptyDetailsView();
							newInstalledBundleState = returnValue;
							refresh();
						} else {
							DialogCenter.openError("An error occurred while trying to install the Plugin.");
						}
						instProgressControl.setVisible(false);
					}
				}, bundleFile, project, true, instProgressControl);
			}

		}
	}
	
	/**
	 * Same flow as ImportJARPluginAction for a folder chosen in a directory dialog; after a plugin
	 * install it also deletes a file named like the project's JAR from the plugins subfolder of
	 * the client temp directory.
	 */
	private class ImportFolderPluginAction extends AbstractButtonBarSecureAction {
		private ImportFolderPluginAction(String title,
				SystemPermissionChecker systemPermissionChecker,
				Permission... requiredPermissions) {
			super(title, "import.gif", systemPermissionChecker, requiredPermissions);
		}

		@Override
		public void privateRun() {
			DirectoryDialog directoryDialog = new DirectoryDialog(Client.getShell(), SWT.OPEN);
			directoryDialog.setText("Import Plugin");
			directoryDialog.setFilterPath(lastImportPath);
			String fileName = directoryDialog.open();
			
			if(fileName == null) {
				return;
			}
			
			File bundleFile = new File(fileName);
			lastImportPath = new File(fileName).getParent();
			
			BundleType bundleType = getBundleType(bundleFile);
			
			if(bundleType.equals(BundleType.noBundle)) {
				DialogCenter.openError(TextUtils.merge("The bundle ''{0}'' is invalid.", new Object[] {bundleFile.getAbsolutePath()}));
				return;
			}
			if(bundleType.equals(BundleType.library)) {
				final BundleDesc bundleDesc = createBundleDesc(bundleFile);
				if(bundleDesc == null) {
					DialogCenter.openError("An error occurred while trying to install the Plugin.");
					return;
				}
				parent.installLibraryBundle(new UiSynchedCallListener<BundleInstallState>() {
					@Override
					protected void handleReturnValueInUI(BundleInstallState returnValue) {
						if(returnValue != null) {
							parent.getLibraryPlugins().add(parent.createLibraryPluginTypeConfig(bundleDesc));
							parent.updateEmptyDetailsView();
							newInstalledBundleState = returnValue;
							refresh();
						}
						instProgressControl.setVisible(false);
					}
					
				}, bundleFile, bundleDesc, true, instProgressControl);
			} else if(bundleType.equals(BundleType.dtPlugin)) {
				final PluginProject project = parent.prepareProjectForInstallation(bundleFile);
				if(project == null) {
					return;
				}

				lastImportPath = new File(fileName).getParent();
				parent.installBundle(new UiSynchedCallListener<BundleInstallState>() {
					@Override
					protected boolean runAsyncInUI() {
						return true;
					}
					@Override
					public boolean showInDialog() { 
						return true;
					}
					@Override
					protected void handleReturnValueInUI(
							BundleInstallState returnValue) {
						
						if(returnValue != null) {
							parent.addBundleInfoToServerConfig(project);
							parent.updateEmptyDetailsView();
							newInstalledBundleState = returnValue;
							refresh();
						} else {
							DialogCenter.openError("An error occurred while trying to install the Plugin.");
						}
						// The folder is created if missing, and the file is deleted whether the
						// install succeeded or not.
						File pluginsDir = new File(Client.getClientConfig().getDirectoryTemp(), "plugins"); //$NON-NLS-1$
						if(!pluginsDir.exists()) {
							pluginsDir.mkdirs();
						}
						File tmpJarFile = new File(pluginsDir, project.getJarFile().getName());
						if(tmpJarFile.exists()) { 
							tmpJarFile.delete();
						}
						instProgressControl.setVisible(false);
					}
				}, bundleFile, project, true, instProgressControl);
			}

		}
	}
	
	/**
	 * Exports the single selected bundle to a chosen JAR through parent.exportBundle; zero or
	 * several selected rows do nothing.
	 */
	private class ExportPluginAction extends AbstractButtonBarAction {
		private ExportPluginAction(String title) {
			super(title, "export.gif");
		}

		@Override
		public void run() {
			Collection<BundleNode> selectedObjects = installedPluginsTable.getSelectedItems();
			if(selectedObjects != null && selectedObjects.size() == 1) {
				BundleNode bundleNode = selectedObjects.iterator().next();
				
				PluginTypeConfig pluginConfig = bundleNode.getRepresentingPluginConfig();
				
				if (pluginConfig == null) {
					return;
				}

				FileDialog fileDialog = new FileDialog(Client.getShell(), SWT.SAVE);
				fileDialog.setText("Export Plugin");
				fileDialog.setFilterExtensions(new String[] {JAR_FILE_FILTER_EXTENSION});
				fileDialog.setFilterNames(new String[] {JAVA_ARCHIVE_JAR_FILTER_NAME});
				// The proposed name is key, underscore, version and .jar, e.g. foo_2.1.0.jar.
				fileDialog.setFileName(pluginConfig.getKey() + UNDERSCORE + pluginConfig.getBundleVersion() + JAR_EXTENSION);
				fileDialog.setFilterPath(lastExportPath);
				
				String fileName = fileDialog.open(); 
				if(fileName == null) {
					return;
				}
				
				lastExportPath = new File(fileName).getParent();
				File file = new File(fileName);
				// An existing file is replaced only after the user confirms with Yes.
				if(file.exists()) {
						int confirmValue = DialogCenter.openConfirmDialog(TextUtils.merge("File ''{0}'' already exists.\nDo you want to replace it?", new Object[] {file.getAbsolutePath()}));
						if(confirmValue != SWT.YES) {
							return;
						}
					}
				// The BundleDesc carries source bundle name and version with timestamp -1; a true
				// result refreshes, a null or false one shows an error.
				parent.exportBundle(new UiSynchedCallListener<Boolean>() {
					@Override
					protected boolean runAsyncInUI() {
						return true;
					}
					@Override
					public boolean showInDialog() { 
						return true;
					}
					@Override
					protected void handleReturnValueInUI(Boolean returnValue) {
						if(returnValue != null && returnValue) {
							refresh();
							parent.updateEmptyDetailsView();
						} else {
							DialogCenter.openError("An error occurred while trying to export the Plugin.");
						}
						instProgressControl.setVisible(false);
					}
				}, new BundleDesc(BundleDesc.getPluginsURL(), pluginConfig.getSourceBundleName(), pluginConfig.getBundleVersion(), -1), file, instProgressControl);
			}
		}
	}
	
	/**
	 * Uninstalls the single selected bundle after a confirmation that lists every bundle depending
	 * on it, directly or transitively; on success its config leaves the library list or the server
	 * config, depending on its combined type.
	 */
	private class DeletePluginAction extends AbstractButtonBarSecureAction {
		private DeletePluginAction(String title,
				SystemPermissionChecker systemPermissionChecker,
				Permission... requiredPermissions) {
			super(title, "delete.gif", systemPermissionChecker, requiredPermissions);
		}

		@Override
		public void privateRun() {
			Collection<BundleNode> selectedObjects = installedPluginsTable.getSelectedItems();
			if(selectedObjects != null && selectedObjects.size() == 1) {
				final BundleNode bundleNode = selectedObjects.iterator().next();
				final PluginTypeConfig pluginConfig = bundleNode.getRepresentingPluginConfig();
				
				if (pluginConfig == null) {
					return;
				}

				ArrayList<BundleNode> dependingBundles = new ArrayList<BundleNode>();
				// Filled from the resolved dependencies in the nodes' install states; it stays
				// empty when no node has an install state.
				getDependingBundles(bundleNode, dependingBundles);
				if (dependingBundles.size() > 0) {
					// Dependant names are joined with line breaks, e.g. dependants A and B show as
					// A and B on separate lines in the dialog.
					String dependingBundleNames = null;
					for (BundleNode dependingBundleNode : dependingBundles) {
						if (dependingBundleNames == null) {
							dependingBundleNames = dependingBundleNode.getName();
						} else {
							dependingBundleNames += "\n" + dependingBundleNode.getName();
						}
					}
					// A null name or key is shown as a dash in the message.
					int confirmValue = DialogCenter.openConfirmDialog("Delete Plugin", TextUtils.merge("Are you sure you want to delete the Plugin ''{0}'' ({1}) version {2}? The plugin could be currently in use and deleting it may obstruct other functionality. Following plugins depend on it and will no longer work after removal: \n{3}",
							new Object[] {pluginConfig.getName()==null?"-":pluginConfig.getName(),
							pluginConfig.getKey()==null?"-":pluginConfig.getKey(),
							pluginConfig.getBundleVersion().toString(), dependingBundleNames}));
					if(confirmValue != SWT.YES) {
						return;
					}
				} else {
					int confirmValue = DialogCenter.openConfirmDialog("Delete Plugin", TextUtils.merge("Are you sure you want to delete the Plugin ''{0}'' ({1}) version {2}? The plugin could be currently in use and deleting it may obstruct other functionality.",
							new Object[] {pluginConfig.getName()==null?"-":pluginConfig.getName(),
							pluginConfig.getKey()==null?"-":pluginConfig.getKey(),
							pluginConfig.getBundleVersion().toString()}));
					if(confirmValue != SWT.YES) {
						return;
					}
				}
				// The timestamp is the current time here, while export and checkout pass -1.
				final BundleDesc bundleToRemove = new BundleDesc(BundleDesc.getPluginsURL(), pluginConfig.getSourceBundleName(), pluginConfig.getBundleVersion(), System.currentTimeMillis());
				parent.unInstallBundle(new UiSynchedCallListener<Boolean>() {
					@Override
					protected boolean runAsyncInUI() {
						return true;
					}
					@Override
					public boolean showInDialog() { 
						return true;
					}
					@Override
					protected void handleReturnValueInUI(Boolean returnValue) {
						// combined type 16 marks a library bundle
						if(returnValue != null && returnValue) {
							if(pluginConfig.getCombinedType() == 16) {
								// Removal finds the list entry by equals against a config freshly
								// built from the same BundleDesc.
								parent.getLibraryPlugins().remove(parent.createLibraryPluginTypeConfig(bundleToRemove));
								parent.updateEmptyDetailsView();
							} else {
								parent.removeBundleInfoFromServerConfig(bundleToRemove);
								parent.updateEmptyDetailsView();
							}
						}
						
						// The deleted bundle's key is dropped whether or not the uninstall
						// succeeded, so refresh does not try to reselect it.
						if (preselectionKeys != null) {
							preselectionKeys.remove(bundleNode.getBundleName());
						}
						refresh();
						instProgressControl.setVisible(false);
					}
					
				}, bundleToRemove, instProgressControl);
			}
		}
	}
	
	/**
	 * Checks the selected bundle out into the PDE base folder through the parent; the items
	 * manager enables it only for bundles with a suitable role.
	 */
	private class CheckoutPluginAction extends AbstractButtonBarAction {
		private CheckoutPluginAction(String title) {
			super(title, "arrowright.gif");
		}

		@Override
		public void run() {
			Collection<BundleNode> selectedObjects = installedPluginsTable.getSelectedItems();
			if(selectedObjects != null && selectedObjects.size() == 1) {
				BundleNode bundleNode = selectedObjects.iterator().next();
				
				final PluginTypeConfig pluginConfig = bundleNode.getRepresentingPluginConfig();
				final String bundleName = bundleNode.getName();
				
				if (pluginConfig == null) {
					return;
				}
				final BundleDesc bundleToCheckOut = new BundleDesc(BundleDesc.getPluginsURL(), pluginConfig.getSourceBundleName(), pluginConfig.getBundleVersion(), -1);
				int combinedType = pluginConfig.getCombinedType();

				// A bit in mask 7 makes the action first ask whether sources exist under /src;
				// with none of those bits but a bit in 0x60 the checkout starts at once; other
				// types do nothing. E.g. 0x20 checks out directly and 0x10 does nothing.
				if((combinedType & 7) != 0) {
					parent.checkSourceAvailability(new UiSynchedCallListener<Boolean>() {
						@Override
						protected boolean runAsyncInUI() {
							return true;
						}
						@Override
						public boolean showInDialog() { 
							return true;
						}
						@Override
						protected void handleReturnValueInUI(Boolean returnValue) {
							if(returnValue != null && returnValue) {
								checkOut(bundleToCheckOut, bundleName);
							} else {
								// Without sources the user must agree to a generated template
								// before the checkout starts.
								int confirmValue = DialogCenter.openConfirmDialog("No source files are available, a standard source template will be generated. Do you really want to check out this plugin?");
								if(confirmValue == SWT.YES) {
									checkOut(bundleToCheckOut, bundleName);
								}
							}
							instProgressControl.setVisible(false);
						}
						
					}, bundleToCheckOut, SRC_PATH, instProgressControl);
				} 
				if((combinedType & 7) == 0 && 
						(combinedType & 0x60) != 0) {
					checkOut(bundleToCheckOut, bundleName);
				} 
			}
		}
		
		/**
		 * Asks for a PDE base folder when the configured one is missing or not a directory, then,
		 * if a base folder now exists, creates a folder named after the bundle inside it and
		 * checks out into that; if no folder results, nothing happens.
		 */
		private void checkOut(final BundleDesc bundleToCheckOut, final String bundleName) {
			PluginProjectConfig pluginProjectConfig = parent.getPluginProjectConfig();
			File pluginCheckoutDir = null;
			
			// open the plugin selection menu if no PDE base folder has been selected
			if (pluginProjectConfig.getBaseDir() == null || !pluginProjectConfig.getBaseDir().isDirectory()) {
				SelectPdeFolderAction selectBaseFolderAction = new SelectPdeFolderAction("", pluginProjectConfig);
				selectBaseFolderAction.run();
			}
			
			// if the base directory exists, check the bundle out into it
			if (pluginProjectConfig.getBaseDir() != null && pluginProjectConfig.getBaseDir().exists()) {
				try {
					// An IOException while creating the folder ends the checkout with a notice
					// that the user can suppress.
					pluginCheckoutDir = PluginProject.createPluginBaseDir(pluginProjectConfig.getBaseDir(), bundleName);
				} catch (IOException ioe) {
					DialogCenter.openDontShowAgainInformationDialog("PluginCheckoutFailure", "The Plugin has not been checked out into the specified directory. Please try again.");
					return;
				}
				final String checkoutFileName = pluginCheckoutDir.getAbsolutePath();

				parent.checkOutBundle(new UiSynchedCallListener<Boolean>() {
					@Override
					protected boolean runAsyncInUI() {
						return true;
					}
					@Override
					public boolean showInDialog() { 
						return true;
					}
					@Override
					protected void handleReturnValueInUI(Boolean returnValue) {
						if(returnValue != null && returnValue) {
							DialogCenter.openDontShowAgainInformationDialog("PluginCheckoutSuccess", TextUtils.merge("The Plugin {0} has been checked out into the directory {1}. You can find it on the development page.",
									new Object[] {bundleName, checkoutFileName}));
						} else {
							DialogCenter.openDontShowAgainInformationDialog("PluginCheckoutFailure", "The Plugin has not been checked out into the specified directory. Please try again.");
						}
						instProgressControl.setVisible(false);
					}
					
				}, bundleToCheckOut, pluginCheckoutDir, instProgressControl);
			}
		}
	}
	
	/**
	 * Edits the property configs of the configs returned by getPluginConfigs on copies, so
	 * cancelling the dialog leaves the originals untouched; on OK the property configs of each
	 * edited copy replace those of its original.
	 */
	private class PluginPropertiesAction extends AbstractButtonBarSecureAction {
		private PluginPropertiesAction(String title,
				SystemPermissionChecker systemPermissionChecker,
				Permission... requiredPermissions) {
			super(title, "configure.gif", systemPermissionChecker, requiredPermissions);
		}

		@Override
		public void privateRun() {
			Collection<BundleNode> selectedObjects = installedPluginsTable.getSelectedItems();
			if(selectedObjects != null && selectedObjects.size() == 1) {
				BundleNode bundleNode = selectedObjects.iterator().next();
				List<PluginTypeConfig> pluginConfigs = bundleNode.getPluginConfigs();
				
				Map<PluginTypeConfig, PluginTypeConfig> clones = new HashMap<PluginTypeConfig, PluginTypeConfig>();
				
				if (pluginConfigs == null || pluginConfigs.isEmpty()) {
					return;
				}
				
				try {
					for (PluginTypeConfig config : pluginConfigs) {
						// A failed copy of any config silently aborts the whole edit.
						clones.put(config, (PluginTypeConfig)config.copy());
					}
				} catch (ObjectCopyException oce) {
					return;
				}

				PluginConfigurationComponent.PluginPropertyDialog dialog = new PluginConfigurationComponent.PluginPropertyDialog(clones.values());
				if(dialog.open() == Window.OK) {
					for (Map.Entry<PluginTypeConfig, PluginTypeConfig> entry : clones.entrySet()) {
						PluginTypeConfig config = entry.getKey();
						PluginTypeConfig clone = entry.getValue();
						// Only dirty copies are written back: the original's property collection
						// is cleared and refilled from the copy, and unedited originals stay as
						// they were.
						if(clone.isDirty()) {
							Collection<PluginPropertyTypeConfig> pluginPropertyConfigs = config.getPluginPropertyConfigs();
							pluginPropertyConfigs.clear();

							Collection<PluginPropertyTypeConfig> editedPluginPropertyConfigs = clone.getPluginPropertyConfigs();
							for(PluginPropertyTypeConfig pluginPropertyTypeConfig : editedPluginPropertyConfigs) {
								config.addPluginPropertyConfig(pluginPropertyTypeConfig);
							}
							// refresh and the details update run once for each edited config.
							refresh();
							parent.updateEmptyDetailsView();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Delegates to the table; the actions and the items manager read the selection through this.
	 */
	public Collection<BundleNode> getSelectedItems() {
		return installedPluginsTable.getSelectedItems();
	}
	
	/**
	 * Swaps a config in the server config by removing the old one and adding the new one; the rows
	 * change only on the next refresh.
	 */
	public void updateConfig(PluginTypeConfig oldValue, PluginTypeConfig newValue) {
		serverConfig.removePluginTypeConfig(oldValue);
		serverConfig.addPluginTypeConfig(newValue);
	}

	/**
	 * Opens a summary of the single selected bundle in the client shell; other selection counts
	 * show an error dialog, and a node without a representing config does nothing.
	 */
	private class DetailsPluginAction extends CustomAction {
		private DetailsPluginAction(String title) {
			super(title, "lense.gif");
		}

		@Override
		public void run() {
			Collection<BundleNode> selectedObjects = InstalledPluginSection.this.getSelectedItems();
			if(selectedObjects != null && selectedObjects.size() == 1) {
				BundleNode bundleNode = selectedObjects.iterator().next();
				PluginTypeConfig pluginConfig = bundleNode.getRepresentingPluginConfig();
				
				if (pluginConfig == null) {
					return;
				}

				PluginConfigurationSummaryDetailsProvider summaryComponent = new PluginConfigurationSummaryDetailsProvider();
				summaryComponent.createDetailsContent(Client.getShell(), bundleNode, null);
			} else {
				MessageDialog.openError(Client.getShell(), "Invalid Selection", "Selection is not valid. Please select a valid item.");
			}
		}
	}
	
	/**
	 * Depth-first collection of every node whose install state lists the given bundle among its
	 * resolved dependencies, then of the nodes depending on those. The contains check adds each
	 * node once, which also ends the recursion on dependency cycles. E.g. if B requires A and C
	 * requires B, starting from A yields [B, C].
	 */
	private void getDependingBundles(BundleNode leafBundleNode, ArrayList<BundleNode> result) {
		for (BundleNode bundleNode : bundles) {
			if (bundleNode.getBundleInstallState() == null || bundleNode.getBundleInstallState().getResolvedDependencies() == null) {
				continue;
			}
			
			BundleRequirement[] resolvedDependencies = bundleNode.getBundleInstallState().getResolvedDependencies();
			
			for (BundleRequirement bundleRequirement : resolvedDependencies) {
				if (bundleRequirement.getName().equals(leafBundleNode.getBundleName()) && !result.contains(bundleNode)) {
					result.add(bundleNode);
					getDependingBundles(bundleNode, result);
				}
			}
		}
	}

	/**
	 * Supplies the table component with its actions, their enablement and the double-click and
	 * menu bindings.
	 */
	private class InstalledPluginsTableItemsManager extends TableItemManager {

		@Override
		public void createActions() {
			InstalledPluginSection.this.detailsPluginAction = new DetailsPluginAction("Details...");

			importJarPluginAction = new ImportJARPluginAction("Import JAR...", parent.getServerCommunicationManager(), Permission.ManagePluginBundles);
			importFolderPluginAction = new ImportFolderPluginAction("Import Folder...", parent.getServerCommunicationManager(), Permission.ManagePluginBundles);
			exportPluginAction = new ExportPluginAction("Export...");

			// Stored in the inherited defaultDeleteAction field, which getButtonBarActions casts
			// back to ButtonBarAction.
			defaultDeleteAction = new DeletePluginAction("Delete", parent.getServerCommunicationManager(), Permission.ManagePluginBundles);
			checkoutPluginAction = new CheckoutPluginAction("Checkout...");

			pluginPropertiesAction = new PluginPropertiesAction("Properties...", parent.getServerCommunicationManager(), Permission.ManagePluginConfigs);
		}
		
		/**
		 * First records the current selection as preselection keys so the next refresh can restore
		 * it, then enables each action from the section state and the selected row.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			Collection<BundleNode> selectedObjects = InstalledPluginSection.this.getSelectedItems();
			
			if (preselectionKeys != null) {
				preselectionKeys.clear();
				
				if (selectedObjects != null) {
					for (Object bundleNodeObject : selectedObjects) {
						BundleNode bundleNode = (BundleNode) bundleNodeObject;
						String key = bundleNode.getBundleName();
						if (key != null && !preselectionKeys.contains(key)) {
							preselectionKeys.add(key);
						}
					}
				}
			}
			 
			boolean selected = false;
			// Every action is off while the section is disabled or has no server config.
			enabled = enabled && InstalledPluginSection.this.isEnabled && 
					serverConfig != null;
			BundleNode config = null;
			if(selectedObjects != null && selectedObjects.size() == 1) {
				selected = true;
				config = selectedObjects.iterator().next();
			}
			
			importFolderPluginAction.setEnabled(enabled);
			importJarPluginAction.setEnabled(enabled);
			exportPluginAction.setEnabled(enabled && selected && config != null);
			
			defaultDeleteAction.setEnabled(enabled && selected);
			
			HashSet<PluginRole> pluginRoles = null;
			if (config != null) {
				PluginTypeConfig representingPluginConfig = config.getRepresentingPluginConfig();
				if (representingPluginConfig != null) {
					pluginRoles = representingPluginConfig.getPluginRoles();
				}
			}
			// Checkout needs a role of the representing config whose type PluginType accepts as a
			// role extension point with a class or for a metric group.
			boolean rolesAllowCheckout = false;
			if (pluginRoles != null) {
				for (PluginRole pluginRole : pluginRoles) {
					if ((PluginType.isRoleExtensionPointWithClass(pluginRole.getType())) ||
							(PluginType.isRoleExtensionPointForMetricGroup(pluginRole.getType()))) {
						rolesAllowCheckout = true;
						break;
					}
				}
			}
			checkoutPluginAction.setEnabled(enabled && selected && config != null && rolesAllowCheckout);
			
			boolean hasProperties = false;
			if(config != null && config.getRepresentingPluginConfig() != null && 
					config.getRepresentingPluginConfig().getPluginPropertyConfigs() != null &&
					config.getRepresentingPluginConfig().getPluginPropertyConfigs().size() > 0) {
				hasProperties = true;
			}
			// Without a known install state the bundle counts as resolved, so Properties then
			// depends only on the selection and its property configs.
			boolean isResolved = true;
			if(config != null) {
				BundleInstallState bundleInstallState = config.getBundleInstallState();
				if(bundleInstallState != null) {
					isResolved = bundleInstallState.isResolved();
				}
			}
			
			pluginPropertiesAction.setEnabled(enabled && selected && hasProperties && isResolved);
		}
		
		@Override
		public IAction getDoubleClickAction() {
			// double click should open the plugin properties
			return pluginPropertiesAction;
		}

		@Override
		public IAction[] getContextMenuActions() {
			// Details appears only here, not in the button bar; the null entries sit between
			// action groups.
			return new IAction[] {detailsPluginAction, null, importJarPluginAction, importFolderPluginAction, exportPluginAction, defaultDeleteAction, null,checkoutPluginAction, null, pluginPropertiesAction};
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] {importJarPluginAction, importFolderPluginAction, exportPluginAction, (ButtonBarAction) defaultDeleteAction, checkoutPluginAction, pluginPropertiesAction};
		}

	}
	
	/**
	 * One table row: the plugin type configs that share a source bundle name, plus the bundle's
	 * install state when known. Name, key and representing config prefer configs with a role type
	 * bit in mask 7 and fall back to the first config.
	 */
	public static class BundleNode extends AbstractChildModificationAwareEditableConfig implements Cloneable {
		private List<PluginTypeConfig> pluginsOfBundle = new ArrayList<PluginTypeConfig>();
		/**
		 * Null means no install state is known; isLoaded and showRole then use the configs' own
		 * loaded flags.
		 */
		private BundleInstallState bundleInstallState = null;
		
		@SuppressWarnings("synthetic-access")
		public void clear() {
			pluginsOfBundle.clear();
			bundleInstallState = null;
		}
		
		/**
		 * An equal config is removed before appending, so a repeated config moves to the end
		 * instead of appearing twice.
		 */
		@SuppressWarnings("synthetic-access")
		public void addOrReplacePluginType(PluginTypeConfig pluginType) {
			pluginsOfBundle.remove(pluginType);
			pluginsOfBundle.add(pluginType);
		}
		
		/**
		 * E.g. two configs with mask-7 roles named A and B give A, ...; a single such config gives
		 * its plain name.
		 */
		@SuppressWarnings("synthetic-access")
		public String getName() {
			if (pluginsOfBundle == null || pluginsOfBundle.size() == 0) {
				return null;
			}
			
			PluginTypeConfig representingPluginConfig = getRepresentingPluginConfig();
			if (representingPluginConfig != null) {
				String name = representingPluginConfig.getName();
				
				if (getPluginConfigs().size() > 1) {
					name += ", ...";
				}
				
				return name;
			} else {
				return pluginsOfBundle.iterator().next().getName();
			}
		}
		
		@SuppressWarnings("synthetic-access")
		public String getKey() {
			if (pluginsOfBundle == null || pluginsOfBundle.size() == 0) {
				return null;
			}
			
			PluginTypeConfig representingPluginConfig = getRepresentingPluginConfig();
			if (representingPluginConfig != null) {
				return representingPluginConfig.getKey();
			} else {
				return pluginsOfBundle.iterator().next().getKey();
			}
			
		}
		
		/**
		 * Comma-separated labels of shown role types, deduplicated by OR-ing types into a bitmask;
		 * a type sharing any bit with those already listed is skipped, so types 1, 1, 2 give two
		 * labels and type 3 after type 1 gives none for 3. An empty node gives null, and no shown
		 * roles give an empty string.
		 */
		@SuppressWarnings("synthetic-access")
		public String getTypes() {
			if (pluginsOfBundle == null || pluginsOfBundle.size() == 0) {
				return null;
			}
			
			StringBuilder sb = new StringBuilder();
			int handledTypes = 0;
			
			for (PluginTypeConfig pluginTypeConfig : pluginsOfBundle) {
				HashSet<PluginRole> pluginRoles = pluginTypeConfig.getPluginRoles();
				
				if (pluginRoles != null) {
					for (PluginRole pluginRole : pluginRoles) {
						if (showRole(pluginRole)) {
							if ((handledTypes & pluginRole.getType()) == 0) {
								// append to string only if type wasn't appended before
								handledTypes |= pluginRole.getType();
								sb.append(PluginType.getMessageConstantFromType(pluginRole.getType()));
								sb.append(","); //$NON-NLS-1$
							} else {
								continue;
							}
						} else {
							continue;
						}
					}
				}
			}
			
			if (sb.length() > 0) {
				// Drops the comma after the last label.
				sb.deleteCharAt(sb.length() - 1);
			}
			
			return sb.toString();
		}
		
		/**
		 * Once an install state is known it alone decides, so then every role is shown or none is.
		 */
		private boolean showRole(PluginRole pluginRole) {
			// if the bundle install state exists show the role only if the bundle is installed
			if(getBundleInstallState() != null) {
				return getBundleInstallState().isInstalled();
			} else {
				// if the bundle install state is not known show the role if the extension is loaded
				return pluginRole.isExtensionLoaded();
			}
		}

		@SuppressWarnings("synthetic-access")
		public boolean isActive() {
			if (pluginsOfBundle == null || pluginsOfBundle.size() == 0) {
				return false;
			}
			return pluginsOfBundle.get(0).isActive();
		}
		
		@SuppressWarnings("synthetic-access")
		public void setActive(boolean isActive) {
			if (pluginsOfBundle == null || pluginsOfBundle.size() == 0) {
				return;
			}
			for (PluginTypeConfig pluginTypeConfig : pluginsOfBundle) {
				pluginTypeConfig.setActive(isActive);
			}
		}
		
		@SuppressWarnings("synthetic-access")
		public boolean isLoaded() {
			if (pluginsOfBundle == null || pluginsOfBundle.size() == 0) {
				return false;
			}
			if(bundleInstallState != null) {
				return bundleInstallState.isInstalled();
			} else {
				for (PluginTypeConfig pluginTypeConfig : pluginsOfBundle) {
					if (pluginTypeConfig.isExtensionLoaded() == false) {
						return false;
					}
				}
			}
			return true;
		}
		
		@SuppressWarnings("synthetic-access")
		public PluginTypeConfig getRepresentingPluginConfig() {
			if (pluginsOfBundle == null || pluginsOfBundle.size() == 0) {
				return null;
			}
			List<PluginTypeConfig> pluginConfigs = getPluginConfigs();
			if (pluginConfigs.isEmpty()) {
				return pluginsOfBundle.iterator().next();
			} else {
				return pluginConfigs.get(0);
			}
		}
		
		@SuppressWarnings("synthetic-access")
		public List<PluginTypeConfig> getPluginConfigs() {
			ArrayList<PluginTypeConfig> pluginConfigs = new ArrayList<PluginTypeConfig>();
			for (PluginTypeConfig pluginTypeConfig : pluginsOfBundle) {
				HashSet<PluginRole> pluginRoles = pluginTypeConfig.getPluginRoles();
				if (pluginRoles != null) {
					for (PluginRole pluginRole : pluginRoles) {
						if ((pluginRole.getType() & 7) != 0) {
							pluginConfigs.add(pluginTypeConfig);
							break;
						} else {
							continue;
						}
					}
				}
			}
			return pluginConfigs;
		}
		
		@SuppressWarnings("synthetic-access")
		public List<PluginTypeConfig> getPluginConfigsOfBundle() {
			return pluginsOfBundle;
		}

		@SuppressWarnings("synthetic-access")
		public String getBundleName() {
			if (pluginsOfBundle == null || pluginsOfBundle.size() == 0) {
				return null;
			}
			
			return pluginsOfBundle.iterator().next().getSourceBundleName();
		}
		
		@Override
		@SuppressWarnings("synthetic-access")
		protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
			MementoInterface[] children = memento.getChildren("plugintypeconfig"); //$NON-NLS-1$
			if(pluginsOfBundle == null) {
				pluginsOfBundle = new ArrayList<PluginTypeConfig>();
			} else {
				pluginsOfBundle.clear();
			}
			if(children == null || children.length == 0) {
				return;
			}
			for(MementoInterface configMemento: children) {
				PluginTypeConfig config = new PluginTypeConfig();
				config.restoreState(configMemento, statefulObjectCache);
				pluginsOfBundle.add(config);
			}
		}
		
		@Override
		@SuppressWarnings("synthetic-access")
		public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
			if(pluginsOfBundle != null) {
				for(PluginTypeConfig config: pluginsOfBundle) {
					config.saveState(memento, mementoCache);
				}
			}
		}

		public void setBundleInstallState(BundleInstallState bundleInstallState) {
			this.bundleInstallState = bundleInstallState;
		}

		public BundleInstallState getBundleInstallState() {
			return bundleInstallState;
		}
	}
}
