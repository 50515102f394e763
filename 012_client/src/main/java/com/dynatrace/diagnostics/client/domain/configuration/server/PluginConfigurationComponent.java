/*
 * Backs the plugin page of a server configuration dialog. A tab folder holds an installed-bundles
 * section and a development-projects section, above a details pane that shows provider, version,
 * support level, license and description, or build output, for the current selection. setInput
 * takes the server config, connection and license state from the preferences set, finds installed
 * bundles that no known plugin type references, and decides whether editing is allowed;
 * createContent then builds the widgets and both sections, handing each section this component.
 * The protected install, uninstall, export, checkout, build and test methods ask for confirmation,
 * jar directories into the client temp folder when needed, and schedule asynchronous jobs that
 * reach the server through the shared communication manager. The plugin project list is a working
 * copy of the client configuration that okButtonPressed writes back.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.PluginPropertyComponent;
import com.dynatrace.diagnostics.client.domain.configuration.application.PluginPropertyTableComponent;
import com.dynatrace.diagnostics.client.domain.configuration.application.PluginTestDialog;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfigManager;
import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.pde.Extension;
import com.dynatrace.diagnostics.pde.JavaTools;
import com.dynatrace.diagnostics.pde.PluginConfigExtension;
import com.dynatrace.diagnostics.pde.PluginManifest;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.pde.PluginProjectConfig;
import com.dynatrace.diagnostics.pde.RoleExtension;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.InternalStatus;
import com.dynatrace.diagnostics.sdk.PluginSchedule;
import com.dynatrace.diagnostics.sdk.PluginType;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Builds on the abstract server configuration page, whose input, enabled, editable and permission
 * flags, licenseStatus field and hint box are used throughout. The sections and jobs receive this
 * instance and reach it through the protected and public members below.
 */
public class PluginConfigurationComponent extends AbstractServerConfigurationComponent  {
		
	private static final Logger logger = Logger.getLogger(PluginConfigurationComponent.class.getName());
	
	private ServerConfig serverConfig;
	private ServerCommunicationManager serverCommunicationManager;
	/**
	 * Working copy of the client's plugin project list, built in the constructor. It is installed
	 * into the client configuration only by okButtonPressed.
	 */
	private PluginProjectConfig pluginProjectConfig;
	/**
	 * Synthetic plugin type configs for bundles that sit in the plugins location and that no known
	 * plugin type names as its source bundle. The list is cleared and rebuilt on every setInput.
	 */
	private List<PluginTypeConfig> libraryPlugins = new ArrayList<PluginTypeConfig>();
	
	private TabFolder tabFolder;

	private InstalledPluginSection installedSection;
	private DevPluginSection devSection; 

	private Composite detailsComposite;
	private Label vendorLabel;
	private StyledText vendorText;
	private Label versionLabel;
	private StyledText versionText;

	private Label supportLevelLabel;
	private StyledText supportLevelText;
	
	private Label descriptionLabel;
	private StyledText descriptionText;
	
	private Label licenseLabel;
	private Link licenseLink;
	
	private Label feedbackLabel;
	private Text feedbackText;
	
	private Link linkLabel;
	
	/**
	 * Starts true, so the page stays usable when no license status is known. Only a connected
	 * server whose license status reports no plugin support turns it off.
	 */
	private boolean isFeatureEnabled = true;
	
	/**
	 * Descriptors of library-plugin bundles plus all system bundles. Install and uninstall
	 * requests update it as soon as their jobs are scheduled, not when the jobs finish.
	 */
	private List<BundleDesc> installedLibraryBundles = new ArrayList<BundleDesc>();
	
	
	
	public PluginConfigurationComponent(final ConfigurationDialog parentDialog, boolean isEditable, boolean permissionGranted) {
		super(parentDialog, isEditable, permissionGranted);

		// Takes a memento of the client's project config and restores it into a fresh
		// PluginProjectConfig. The client's own object therefore stays in place while this page
		// edits, and Cancel leaves it as it was.
		PluginProjectConfig originalPluginProjectConfig = ClientConfigManager.getInstance().getClientConfig().getPluginProjectConfig();		
		MementoInterface clonedMemento =  MementoBuilder.saveState(originalPluginProjectConfig);

		this.pluginProjectConfig = new PluginProjectConfig();		
		StatefulObjectBuilder.restoreState(clonedMemento, this.pluginProjectConfig);
	}

	/**
	 * Returns the required permissions.
	 * @return the required permissions
	 */
	@Override
	protected Permission[] getRequiredPermissions() {
		// Writing the server configuration is the only permission this page asks for.
		return new Permission[] {Permission.WriteServerConfig};
	}
	
	@Override
	public void setInput(final ServerPreferencesSet input) {
		// Order matters here. The license flag is set before setPluginsData re-evaluates the
		// enabled state, and populateLibraryPlugins must run before initInstalledLibraryBundles,
		// which reads getLibraryPlugins.
		super.setInput(input);		
		
		if (input != null) {
			ServerConfig serverConfig = input.getServerConfiguration();
			if( serverConfig != null){
				serverCommunicationManager = input.getServerCommunicationManager();
				if(serverCommunicationManager == null){
					// With no manager, or a disconnected one, the page is disabled, but the plugin
					// data below is still loaded so it can be shown.
					setEnabled(false); // no edit possible
				} else if(!serverCommunicationManager.isConnected()){
					setEnabled(false);
				} else {				
					licenseStatus = serverCommunicationManager.getLicenseStatus(); 
					// A null license status leaves isFeatureEnabled at its previous value, which
					// is true unless an earlier input cleared it.
					if( licenseStatus != null){
						this.isFeatureEnabled = licenseStatus.isPluginSupported();					
					}
				}					
				setPluginsData(input.getServerConfiguration());
				
				populateLibraryPlugins(input.getInstalledUserBundles(), input.getServerConfiguration().getPluginTypeConfigsCopiedList());
				initInstalledLibraryBundles();
			} else {
				setEnabled(false);
			}
		} else {
			setEnabled(false);
		}
	}

	
	/**
	 * Uses the symbolic names of the known plugin types as a filter. Example: bundles A and B both
	 * installed at the plugins URL, with a known plugin whose source bundle is A, give one library
	 * plugin, for B. Bundles at any other URL are skipped. Two installed bundles with the same
	 * unmatched name yield two entries.
	 */
	private void populateLibraryPlugins(List<BundleDesc> installedBundles, List<PluginTypeConfig> knownPlugins) {
		
		this.libraryPlugins.clear();

		HashSet<String> bundleNamesOfKnowPlugins = new HashSet<>();
		for(PluginTypeConfig config: knownPlugins) {
			bundleNamesOfKnowPlugins.add(config.getSourceBundleName());
		}
		
		for(BundleDesc bundle: installedBundles) {
			// Only bundles whose URL equals the shared plugins location count as library plugin
			// candidates.
			if(bundle.getURL().equals(BundleDesc.getPluginsURL())) {
				if(!bundleNamesOfKnowPlugins.contains(bundle.getSymbolicName())) {
					this.libraryPlugins.add(createLibraryPluginTypeConfig(bundle));
				}
			}
		}
	}
	
	/**
	 * Copies the input lists into local ones first, so a null input or null list just gives an
	 * empty result. User bundles are kept when their symbolic name matches a library plugin's
	 * source bundle name, and every system bundle is then appended without filtering.
	 */
	private void initInstalledLibraryBundles()
	{
		installedLibraryBundles.clear();
		List<BundleDesc> installedUserBundles = new ArrayList<>();
		if(getInput() != null && getInput().getInstalledUserBundles() != null) {
			installedUserBundles.addAll(getInput().getInstalledUserBundles());
		}
		List<PluginTypeConfig> libraryPlugins = new ArrayList<>();
		if(getLibraryPlugins() != null) {
			libraryPlugins.addAll(getLibraryPlugins());
		}
		// handle null values - prevent later NPE
		List<String> libraryPluginBundleNames = new ArrayList<>();
		for(PluginTypeConfig libraryPluginTypeConfig : libraryPlugins) {
			String sourceBundleName = libraryPluginTypeConfig.getSourceBundleName();
			if(sourceBundleName == null) {
				continue;
			}
			libraryPluginBundleNames.add(sourceBundleName);
		}
		
		for(BundleDesc bundleDesc : installedUserBundles) {
			// createLibraryPluginTypeConfig sets each library plugin's source bundle name to the
			// bundle's symbolic name, so every library plugin built from these bundles finds its
			// bundle here.
			if(libraryPluginBundleNames.contains(bundleDesc.getSymbolicName())) {
				installedLibraryBundles.add(bundleDesc);
			}
		}
		
		if(getInput() != null && getInput().getSystemBundles() != null) {
			installedLibraryBundles.addAll(getInput().getSystemBundles());
		}
	}
	
	/**
	 * Builds an active, loaded config with one role, both keyed by the bundle's symbolic name.
	 * Example: a manifest with Bundle-Name "Foo Lib" and no vendor gives the name "Foo Lib" and
	 * the vendor "-". A bundle with no manifest info falls back to its symbolic name and "-".
	 */
	public PluginTypeConfig createLibraryPluginTypeConfig(BundleDesc bundleDesc) {
		
		Map<String, String> manifestInfo = bundleDesc.getManifestInfo();
		String vendor = null;
		String name = null;
		if(manifestInfo != null) {
			vendor = manifestInfo.get(PluginManifest.BUNDLE_VENDOR.toString());
			name = manifestInfo.get(PluginManifest.BUNDLE_NAME.toString());	
		}		
		
		PluginTypeConfig libraryPluginConfig = new PluginTypeConfig();	
		libraryPluginConfig.setActive(true);
		libraryPluginConfig.setExtensionLoaded(true);
		libraryPluginConfig.setBundleVersion(bundleDesc.getVersion());
		libraryPluginConfig.setName((name != null) ? name : bundleDesc.getSymbolicName());
		libraryPluginConfig.setBundleVendor((vendor != null) ? vendor : "-");
		libraryPluginConfig.setKey(bundleDesc.getSymbolicName());
		// The source bundle name is what populateLibraryPlugins and initInstalledLibraryBundles
		// match on, so it must stay equal to the symbolic name.
		libraryPluginConfig.setSourceBundleName(bundleDesc.getSymbolicName());
		libraryPluginConfig.setDescription("-");
		PluginRole role = new PluginRole();
		role.setBundleVersion(bundleDesc.getVersion());
		role.setExtensionLoaded(true);
		role.setKey(bundleDesc.getSymbolicName());
		role.setName(bundleDesc.getSymbolicName());
		role.setSourceBundleName(bundleDesc.getSymbolicName());
		role.setType(16);
		libraryPluginConfig.addPluginRole(role);
		return libraryPluginConfig;
	}
	
	/**
	 * The base class receives the raw flag, while the sections get it ANDed with the editable and
	 * feature flags. Example: setEnabled(true) on a read-only page enables the base page but
	 * leaves both sections disabled.
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		isEnabled = isEnabled && this.isEditable && this.isFeatureEnabled;
		
		// The sections exist only after createContent, so calls from setInput before that touch
		// only the base class.
		if (installedSection != null) {
			installedSection.setEnabled( isEnabled);
		}
		if (devSection != null) {
			devSection.setEnabled( isEnabled);
		}
	}

	@Override
	public boolean handleHelpRequested() {
		// Returning true marks the help request as handled by the enable-feature info. False
		// leaves it unhandled.
		if(!isFeatureEnabled) {
			DialogCenter.showEnableFeatureInfo(this.getConfigurationDialog().getShell(), "FEATURE_PLUGGABLE_SUPPORT");
			return true;
		}
		return false;
	}

	
	@Override
	public void okButtonPressed() {
	    // Only the project list goes back to the client configuration. Server-side plugin changes
	    // are not written here.
	    if (pluginProjectConfig != null){
	      ClientConfigManager.getInstance().getClientConfig().setPluginProjectConfig(pluginProjectConfig);
	    }
	}

	
	
	/**
	 * Sets the data for the plugin configuration view.
	 * @param serverConfig the server configuration
	 */
	public void setPluginsData(ServerConfig serverConfig) {
		this.serverConfig = serverConfig;
		// Recomputes the enabled state now that a server config may be present. A null config
		// always disables the page.
		setEnabled(this.isEnabled && this.permissionGranted && serverConfig != null && this.isFeatureEnabled);
	}

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// The vertical sash splits the page into the plugin tabs on top and the details group
		// below.
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		Group pluginsGroup = new Group(sashForm, SWT.SHADOW_ETCHED_IN);
		pluginsGroup.setText("Plugins");
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 20;
		layout.horizontalSpacing = 0;
		pluginsGroup.setLayout(layout);
		pluginsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		tabFolder = new TabFolder(pluginsGroup, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Each tab switch reloads the active section and swaps which detail rows are visible.
		tabFolder.addListener(SWT.Selection, new Listener() {
		      public void handleEvent(Event e) {
		    	  tabFolderSelectionChanged();
		      }
		});
		

		Group detailsGroup = new Group(sashForm, SWT.SHADOW_ETCHED_IN);
		detailsGroup.setText("Details");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		detailsGroup.setLayout(layout);
		detailsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Gives the plugin tabs 70 percent of the height and the details 30 percent.
		sashForm.setWeights(new int[] {70, 30});
		
		// Two-column grid: each row is a bold label followed by its value control.
		detailsComposite = UiUtils.createComposite(detailsGroup, SWT.NONE, 2, false, 0, 8, 8, 8, GridData.FILL_BOTH);
		vendorLabel = new Label(detailsComposite, SWT.NONE);
		vendorLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		vendorLabel.setText("Provider: ");
		vendorText = generateDetailsTextControl(detailsComposite, 1);
		
		versionLabel = new Label(detailsComposite, SWT.NONE);
		versionLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		versionLabel.setText("Version: ");
		versionText = generateDetailsTextControl(detailsComposite, 1);

		supportLevelLabel = new Label(detailsComposite, SWT.NONE);
		supportLevelLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		supportLevelLabel.setText("Support level: ");
		supportLevelText = generateDetailsTextControl(detailsComposite, 1);

		licenseLabel = new Label(detailsComposite, SWT.NONE);
		licenseLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		licenseLabel.setText("License: ");
		licenseLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		licenseLink = new Link(detailsComposite, SWT.NONE);
		// Opens the license dialog only when exactly one installed node is selected and it carries
		// a plugin config. Any other selection does nothing.
		licenseLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
		        Collection<InstalledPluginSection.BundleNode> selectedObjects = installedSection.getSelectedItems();
		        
		        if ((selectedObjects != null) && (selectedObjects.size() == 1)){
		          		InstalledPluginSection.BundleNode bundleNode = selectedObjects.iterator().next();
		  		      	PluginTypeConfig pluginConfig = bundleNode.getRepresentingPluginConfig();
		        		if(pluginConfig == null){
		        			return;
		        		}
		  		      		
						PluginLicenseDialog licenseDialog = new PluginLicenseDialog(parent.getShell(), SWT.RESIZE,
																	serverCommunicationManager,
																	pluginConfig);
						licenseDialog.open();
		        }				
			}
		});
		
		
		descriptionLabel = new Label(detailsComposite, SWT.NONE);
		descriptionLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		descriptionLabel.setText("Description: ");
		descriptionLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		descriptionText = generateDetailsTextControl(detailsComposite, 4);

		feedbackLabel = new Label(detailsComposite, SWT.NONE);
		feedbackLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		feedbackLabel.setText("Output");
		GridData data = new GridData();
		data.horizontalSpan = 2;
		feedbackLabel.setLayoutData(data);
		
		// The output area shows build and load messages and is read-only. It stays hidden until
		// the development tab is chosen.
		feedbackText = new Text(detailsComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		data = new GridData(GridData.FILL_BOTH);

	    GridData fill =
	          GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create();

		
		data.horizontalSpan = 2;
		feedbackText.setLayoutData(fill);
		excludeAndHide(feedbackLabel, true);
		excludeAndHide(feedbackText, true);
		
		// Its text is replaced on each tab switch. The handler opens the anchor text from the
		// selection event as a URL in the workbench browser.
		linkLabel = new Link(detailsComposite, SWT.NONE);
		linkLabel.setText("Download additional plugins from the community portal: <a>http://community.example/plugins/download</a>");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		linkLabel.setLayoutData(data);
		linkLabel.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				try {
					PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL(event.text));
				} catch (PartInitException e) {
					DialogCenter.openWarning("The Browser support is currently not available.\nPlease visit the Eclipse/SWT FAQ website to get information how to fix this problem.");
				} catch (MalformedURLException e) {
					DialogCenter.openWarning("Problem while opening a web browser");
				}
			}
		});

		// Both sections get this component and a listener that feeds the details pane.
		// tabFolderSelectionChanged treats index 0 as the installed section and index 1 as the
		// development section.
		installedSection = new InstalledPluginSection(tabFolder, this, serverConfig, new InstalledPluginsTableListener());

	    // Projects are loaded before the development section is built, so it starts with the
	    // current list.
	    pluginProjectConfig.loadProjects();

	    devSection = new DevPluginSection(tabFolder, this, serverConfig,
	             serverCommunicationManager,
	             new DevTableSelectionChangedListener(),
	                 pluginProjectConfig);
		
		detailsComposite.layout(true, true);
		
		setEnabled(this.isEnabled && this.isEditable && this.permissionGranted);
		
		return sashForm;
	}

	
	private StyledText generateDetailsTextControl(final Composite composite, final int lines) {
		
		// Read-only and flat, so the value reads like a label but can still be selected and wrap.
		StyledText text = new StyledText(composite, SWT.FLAT | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		
		// use the widget background color (SWT.COLOR_WIDGET_BACKGROUND = 22)
		text.setBackground(text.getShell().getDisplay().getSystemColor(22));
		
		// The height hint comes from font metrics. Example: ascent 12, descent 3 and leading 1
		// give 16 pixels per line, so four lines ask for 64 pixels plus the widget trim.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		GC gc = new GC(text.getDisplay());
		gc.setFont(text.getFont());
		FontMetrics fm = gc.getFontMetrics();
		// The GC is disposed right after reading metrics because it holds a native resource.
		gc.dispose();
		int lineHeight = fm.getLeading() + fm.getAscent() + fm.getDescent();
		data.heightHint = text.computeTrim(0, 0, 0, lineHeight * lines).height;
		text.setLayoutData(data);
		
		return text;
	}
	
	/**
	 * Index 0 refreshes the installed section and shows its first selected node. Index 1 reloads
	 * the projects, clears the output and shows the first selected project. Afterwards the detail
	 * rows are shown for tab 0 and hidden for tab 1, with the output rows doing the opposite.
	 */
	private void tabFolderSelectionChanged() {
		
		int selectionIndex = tabFolder.getSelectionIndex();
		
		if(installedSection != null)
		{
			if(selectionIndex == 0)
			{
				this.installedSection.refresh();
				// A null selection leaves the details pane showing whatever it had before.
				if(installedSection.getSelectedItems() != null)
				{
					if(installedSection.getSelectedItems().isEmpty())
					{
						this.updateEmptyDetailsView();
					}
					else
					{
						// With several nodes selected, only the first one in iteration order is
						// shown.
						InstalledPluginSection.BundleNode firstSelectedNode = installedSection.getSelectedItems().iterator().next();
		
						PluginTypeConfig representingPluginConfig = firstSelectedNode.getRepresentingPluginConfig();
						this.updateDetailsView(representingPluginConfig);
					}
				}
			}
			else if(selectionIndex == 1)
			{
				// The development table is refreshed only when loadProjects returns true.
				if(this.pluginProjectConfig.loadProjects()){					
					this.devSection.refresh();
				}
			
				if(devSection.getSelectedObjects() != null)
				{
					if(devSection.getSelectedObjects().isEmpty())
					{
						this.updateEmptyDetailsView();
					}
					else
					{
						PluginProject project = devSection.getSelectedObjects().iterator().next();
						this.updateDetailsView(project);
					}
					
				}
				
				this.feedbackText.setText("");
				
			}
		}
		// Updates the hint text for the newly selected tab. When the feature is unlicensed, this
		// also reopens the enable-feature dialog.
		setFocus();

		// Any index other than 1 is handled like the installed tab.
		excludeAndHide(descriptionLabel, selectionIndex == 1);
		excludeAndHide(this.descriptionText, selectionIndex == 1);
		excludeAndHide(versionLabel, selectionIndex == 1);
		excludeAndHide(this.versionText, selectionIndex == 1);
		excludeAndHide(supportLevelLabel, selectionIndex == 1);
		excludeAndHide(this.supportLevelText, selectionIndex == 1);
		excludeAndHide(this.licenseLabel, selectionIndex == 1);
		excludeAndHide(this.licenseLink, selectionIndex == 1);
		excludeAndHide(this.vendorLabel, selectionIndex == 1);
		excludeAndHide(this.vendorText, selectionIndex == 1);
		excludeAndHide(this.feedbackLabel, selectionIndex != 1);
		excludeAndHide(this.feedbackText, selectionIndex != 1);

		if(selectionIndex == 0)
		{
			linkLabel.setText("Download additional plugins from the community portal: <a>http://community.example/plugins/download</a>");
		}
		else
		{
			linkLabel.setText("Contribute your own plugin to the community: <a>http://community.example/plugins/contribute</a>");
		}
		// A deep relayout is needed because changing exclude flags changes the grid rows.
		detailsComposite.layout(true, true);
	}

	/**
	 * Both steps are needed: exclude alone leaves the widget drawn, and setVisible alone leaves an
	 * empty gap in the grid. A missing layout data object is created. The assert, active only with
	 * assertions on, requires GridData or none.
	 */
	private void excludeAndHide(Control control, boolean exclude) {
		assert control.getLayoutData() == null || GridData.class
				.isAssignableFrom(control.getLayoutData().getClass());

		GridData data = (GridData) control.getLayoutData();
		if (data == null) {
			data = new GridData();
			control.setLayoutData(data);
		}
		data.exclude = exclude;
		control.setVisible(!exclude);
	}
	
	/**
	 * Describes the new bundle at the plugins location using the project's name and version, then
	 * looks for an installed bundle of the same name. If the user declines, the method returns
	 * without any effect. An existing bundle leads to an update job, otherwise an install job
	 * runs. A plain file is sent as it is.
	 */
	protected void installBundle(UiSynchedCallListener<BundleInstallState> callListener, File file,
			PluginProject project, boolean confirm, EmbeddedProgressControl progressControl)
	{
		
		
		ExceptionHandlerInterface removeExceptionHandler = new LoggingExceptionHander("deleting plugin caused exception");
		ExceptionHandlerInterface addExceptionHandler = new LoggingExceptionHander("adding plugin caused exception");
		
		BundleDesc newBundle = new BundleDesc(BundleDesc.getPluginsURL(), project.getSourceBundleName(), project.getBundleVersion(), System.currentTimeMillis());

		BundleDesc installedBundle = findSameBundle(newBundle);
		if(getUserConfirmationForInstall(installedBundle, newBundle, confirm, file))
		{
			try {
				if (file.isDirectory()) {
					// Directory projects are jarred into a plugins folder under the client temp
					// directory, named after the project's jar file.
					File plugins = new File(Client.getClientConfig().getDirectoryTemp(), "plugins");
					if (!plugins.exists())
						plugins.mkdirs();
					file = new File(plugins, project.getJarFile().getName());
					// The project's base directory, not the selected directory, is what gets
					// jarred.
					JavaTools.jarDirectory(project.getBaseDir(), file);
				}
			} catch (IOException e) {
				// A jar failure ends the method before the progress bar appears or a job is
				// scheduled.
				DialogCenter.openError( TextUtils.merge("An error occurred while trying to load the Plugin from the file ''{0}'': {1}", file.getAbsolutePath(), "unable to jar file"));
				return;
			}
			
			// Show the progress bar.
			progressControl.setVisible(true);

			if(installedBundle != null)
			{
				// The update job receives both the old and the new descriptor, each with its own
				// error handler, so it can remove one and add the other.
				AsyncUpdateBundleJob asyncUpdatePluginJob = new AsyncUpdateBundleJob(
															serverCommunicationManager,
															callListener, false,
															installedBundle, 
															removeExceptionHandler,
															newBundle,
															addExceptionHandler,
															file,
															progressControl,
															installedSection);
				asyncUpdatePluginJob.schedule();
			}
			else{
				AsyncInstalBundleJob asyncInstallPluginJob = new AsyncInstalBundleJob(
															serverCommunicationManager,
															callListener, false, 
															newBundle, 
															file,
															addExceptionHandler,
															progressControl,
															installedSection);
		
				asyncInstallPluginJob.schedule();
			}

		}
	}
	
	/**
	 * Differs from installBundle in three ways: a directory is jarred under its own name, any
	 * exception aborts, and installedLibraryBundles is updated right after each job is scheduled.
	 * That list therefore reflects the request, not the job's outcome.
	 */
	protected void installLibraryBundle(UiSynchedCallListener<BundleInstallState> callListener, File file,
			BundleDesc newBundle, boolean confirm, EmbeddedProgressControl progressControl)
	{
		ExceptionHandlerInterface removeExceptionHandler = new LoggingExceptionHander("deleting plugin caused exception");
		ExceptionHandlerInterface addExceptionHandler = new LoggingExceptionHander("adding plugin caused exception");
		
		BundleDesc installedBundle = findSameBundle(newBundle);
		
		File jarFile = null;
		if(getUserConfirmationForInstall(installedBundle, newBundle, confirm, file))
		{
			try {
				if (file.isDirectory()) {
					File plugins = new File(Client.getClientConfig().getDirectoryTemp(), "plugins");
					if (!plugins.exists())
						plugins.mkdirs();
					jarFile = new File(plugins, file.getName());
					JavaTools.jarDirectory(file, jarFile);
				} else {
					jarFile = file;
				}
			} catch (Exception e) {
				DialogCenter.openError( TextUtils.merge("An error occurred while trying to load the Plugin from the file ''{0}'': {1}", file.getAbsolutePath(), "unable to jar file"));				
				return;
			}
			
			// Show the progress bar.
			progressControl.setVisible(true);

			if(installedBundle != null)
			{				
				AsyncUpdateBundleJob asyncUpdatePluginJob = new AsyncUpdateBundleJob(
															serverCommunicationManager,
															callListener, false,
															installedBundle, 
															removeExceptionHandler,
															newBundle,
															addExceptionHandler,
															jarFile,
															progressControl,
															installedSection);
				asyncUpdatePluginJob.schedule();

				// Replaces the old descriptor with the new one in the local list.
				installedLibraryBundles.remove(installedBundle);
				installedLibraryBundles.add(newBundle);
			}
			else{
				AsyncInstalBundleJob asyncInstallPluginJob = new AsyncInstalBundleJob(
															serverCommunicationManager,
															callListener, false, 
															newBundle, 
															jarFile,
															addExceptionHandler,
															progressControl,
															installedSection);
		
				asyncInstallPluginJob.schedule();

				installedLibraryBundles.add(newBundle);
			}
		}	
	}
	
	
	/**
	 * Returns false only when confirm is true and the user answers anything but YES. Otherwise it
	 * returns true. The dialog depends on the version comparison. Example: installed 1.2.0 and new
	 * 1.3.0 compare below zero, which gives the Upgrade dialog. Equal versions give Replace, a
	 * higher installed version gives Downgrade, and nothing installed gives Import.
	 */
	private boolean getUserConfirmationForInstall(BundleDesc installedBundle, BundleDesc newBundle, boolean confirm, File pluginSourceFile) {
		if (installedBundle == null) { // New  BundleDesc
			// A null symbolic name is shown as "-" in every prompt.
			if(confirm && (SWT.YES != DialogCenter.openConfirmDialog("Import Plugin", 
						TextUtils.merge("Are you sure you want to import the Plugin ''{0}'' with version {1} from ''{2}''?", 
										(newBundle.getSymbolicName() == null ? "-" : newBundle.getSymbolicName()), 
										newBundle.getVersion().toString(), 
										pluginSourceFile.getAbsolutePath())))) {
				return false;
			}
		} else if(installedBundle.getVersion().compareTo(newBundle.getVersion()) < 0) { // Upgrade case
			if(confirm && (SWT.YES != DialogCenter.openConfirmDialog("Upgrade Plugin", 
						TextUtils.merge("A Plugin with the same ID is already installed. Upgrade the Plugin ''{0}'' from version {1} to {2}?", 
										(newBundle.getSymbolicName() == null ? "-" : newBundle.getSymbolicName()), 
										installedBundle.getVersion().toString(), 
										newBundle.getVersion())))) {
				return false;
			}
		} else if(installedBundle.getVersion().compareTo(newBundle.getVersion()) == 0) { // Replace case
			if(confirm && (SWT.YES != DialogCenter.openConfirmDialog("Replace Plugin", 
						TextUtils.merge("A Plugin with the same ID and version is already installed. Replace the Plugin ''{0}'' with version {1}?", 
										(newBundle.getSymbolicName() == null ? "-" : newBundle.getSymbolicName()), 
										installedBundle.getVersion().toString())))) {
				return false;
			}
		} else if(installedBundle.getVersion().compareTo(newBundle.getVersion()) > 0) {
			if(confirm && (SWT.YES != DialogCenter.openConfirmDialog("Downgrade Plugin", 
						TextUtils.merge("A Plugin with the same ID and higher version is already installed. Downgrade the Plugin ''{0}'' from version {1} to {2}?", 
										(newBundle.getSymbolicName() == null ? "-" : newBundle.getSymbolicName()), 
										installedBundle.getVersion().toString(), 
										newBundle.getVersion())))) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Returns a loaded, valid project, or null after showing an error dialog. A file is read as a
	 * jar, and a directory as a project folder. Any other path, a load exception, or an invalid
	 * project gives null.
	 */
	protected PluginProject prepareProjectForInstallation(File file) {

		PluginProject project = null;
		try {
			project = new PluginProject(file);
			if (file.isFile()) {
				project.loadFromJar();
			} else if (file.isDirectory()) {
				project.load();
			} else {
				DialogCenter.openError( TextUtils.merge("An error occurred while trying to load the Plugin from the file ''{0}'': {1}", file.getAbsolutePath(), "invalid file"));
				return null;
			}

		} catch (Exception e) {
			DialogCenter.openError( TextUtils.merge("An error occurred while trying to load the Plugin from the file ''{0}'': {1}", file.getAbsolutePath(), e.getMessage()));
			return null;
		}

		if (!project.isValid()) {
			DialogCenter.openError(TextUtils.merge("The bundle ''{0}'' is invalid.", file.getAbsolutePath()));
			return null;
		}
		return project;
	}
	
	/**
	 * Gathers the plugin type configs, monitor metric group configs and agent metric group configs
	 * the project generates, and marks each one and its roles as loaded. A config that equals an
	 * existing server entry takes over that entry's property settings and replaces it. Any other
	 * config is added.
	 */
	protected void addBundleInfoToServerConfig(PluginProject project)
	{
		ArrayList<PluginTypeConfig> addedPluginTypeConfigs = new ArrayList<PluginTypeConfig>();
		addedPluginTypeConfigs.addAll(project.generatePluginTypeConfigs());
		addedPluginTypeConfigs.addAll(project.generatePluginTypeForMonitorMetricGroups());
		addedPluginTypeConfigs.addAll(project.generatePluginTypeForAgentMetricGroups());

		// first, add all the plugins or replace existing plugins...
		for (PluginTypeConfig addedPluginTypeConfig : addedPluginTypeConfigs)
		{
			// The generator lists may hold null entries, which are skipped.
			if(addedPluginTypeConfig == null){
				continue;
			}
			addedPluginTypeConfig.setExtensionLoaded(true);
			HashSet<PluginRole> pluginRoles = addedPluginTypeConfig.getPluginRoles();
			if (pluginRoles != null){
				for (PluginRole pluginRole : pluginRoles){
					pluginRole.setExtensionLoaded(true);	
				}					
			}
			// The copied list is fetched again on each pass, so entries added or replaced earlier
			// in the loop are matched against.
			List<PluginTypeConfig> serverConfigPluginTypeConfigs =serverConfig.getPluginTypeConfigsCopiedList();
			if (serverConfigPluginTypeConfigs.contains(addedPluginTypeConfig))
			{
				int idx = serverConfigPluginTypeConfigs.indexOf(addedPluginTypeConfig);
				PluginTypeConfig existingPluginTypeConfig = serverConfigPluginTypeConfigs.get(idx);
				// ... and this plugin already exists, port the old modified attributes to the new version
				addedPluginTypeConfig.portPluginPropertyTypeConfigs(existingPluginTypeConfig);
				
				// Removing before adding keeps only one matching entry in the server config.
				serverConfig.removePluginTypeConfig(existingPluginTypeConfig);
				serverConfig.addPluginTypeConfig(addedPluginTypeConfig);
			}
			else{
				serverConfig.addPluginTypeConfig(addedPluginTypeConfig);
			}
		}
	}
	
	
	
	/**
	 * Shows progress and schedules a delete job. The bundle leaves the local library list before
	 * the job runs, so the list changes even if the delete later fails.
	 */
	protected void unInstallBundle(UiSynchedCallListener<Boolean> callListener, BundleDesc bundleToRemove, EmbeddedProgressControl progressInfo) {

		ExceptionHandlerInterface exceptionHandler = new LoggingExceptionHander("deleting plugin caused exception");
		
		// Show the progress bar.
		progressInfo.setVisible(true);

		// Prepare and shedule the job.
		AsyncDeleteBundleJob asyncDeletePluginJob = new AsyncDeleteBundleJob(
														serverCommunicationManager,
														callListener, false, 
														bundleToRemove, 
														exceptionHandler,
														progressInfo, 
														installedSection);

		installedLibraryBundles.remove(bundleToRemove);
		
		asyncDeletePluginJob.schedule();
	}

	/**
	 * Removes every config whose source bundle name equals the removed bundle's symbolic name.
	 * Matches are collected from a copied list first and removed afterwards, so the removals never
	 * touch the list being iterated.
	 */
	protected void removeBundleInfoFromServerConfig(BundleDesc removedBundle)
	{
		ArrayList<PluginTypeConfig> pluginsToRemove = new ArrayList<PluginTypeConfig>();
		List<PluginTypeConfig> serverConfigPluginTypeConfigs = serverConfig.getPluginTypeConfigsCopiedList();
		for (PluginTypeConfig removeCandidate : serverConfigPluginTypeConfigs)
		{
			if (removeCandidate.getSourceBundleName().equals(removedBundle.getSymbolicName()))
			{
				pluginsToRemove.add(removeCandidate);
			}
		}
		for(PluginTypeConfig pluginTypeConfig : pluginsToRemove)
		{
			serverConfig.removePluginTypeConfig(pluginTypeConfig);
		}		
	}	
	
	/**
	 * Maps each source bundle name to the loaded config with the highest bundle version, counting
	 * the source names of roles too. A role's entry points to the config that owns it. Example:
	 * loaded configs at 1.0 and 2.0, both from bundle b, map b to the 2.0 config, and the result
	 * is a new descriptor b 2.0 at the plugins location. Returns null when no entry matches the
	 * given bundle's name.
	 */
	private BundleDesc findSameBundle(BundleDesc bundle) {
		
		HashMap<String, PluginTypeConfig> maxVersionMap = new HashMap<String, PluginTypeConfig>();
		
		for (PluginTypeConfig pluginConfig: serverConfig.getPluginTypeConfigsCopiedList()) {
		
			// Configs with no version or no source name are ignored, together with their roles.
			if (pluginConfig.getBundleVersion() == null || pluginConfig.getSourceBundleName() == null) {
				continue;
			}
			
			PluginTypeConfig currentPlugin = maxVersionMap.get(pluginConfig.getSourceBundleName());
			
			// A config that is not loaded never becomes an entry, but its roles are still scanned
			// below.
			if ( (currentPlugin == null || pluginConfig.getBundleVersion().compareTo(currentPlugin.getBundleVersion()) > 0) && pluginConfig.isExtensionLoaded()) {
				maxVersionMap.put(pluginConfig.getSourceBundleName(), pluginConfig);
			} 
			
			for (PluginRole pluginRole: pluginConfig.getPluginRoles()) {
				if (pluginRole.getBundleVersion() == null || pluginRole.getSourceBundleName() == null) {
					continue;
				}
				currentPlugin = maxVersionMap.get(pluginRole.getSourceBundleName());
				
				// The version compared against is the owning config's version, and a role may
				// store a config under its own bundle name.
				if (((currentPlugin == null) || (pluginRole.getBundleVersion().compareTo(currentPlugin.getBundleVersion()) > 0)) &&
				        pluginRole.isExtensionLoaded()) {
					maxVersionMap.put(pluginRole.getSourceBundleName(), pluginConfig);
				}
			}
		}
		PluginTypeConfig currentPlugin = maxVersionMap.get(bundle.getName());

		if (currentPlugin != null) {
			return new BundleDesc(BundleDesc.getPluginsURL(), currentPlugin.getSourceBundleName(), currentPlugin.getBundleVersion(), System.currentTimeMillis());
		} 
		
		return null;
	}
	
	/**
	 * One handler covers fetching the bundle from the server and the other covers writing it to
	 * the target file.
	 */
	protected void exportBundle(UiSynchedCallListener<Boolean> callListener, BundleDesc bundleToExport, File targetFile,
							    EmbeddedProgressControl progressInfo) {
		
	    ExceptionHandlerInterface requestBundleExceptionHandler = new LoggingExceptionHander("requesting bundle from server caused exception");	    
	    ExceptionHandlerInterface saveBundleExceptionHandler = new LoggingExceptionHander("saving bundle caused exception");
	    
		// Show the progress bar.
		progressInfo.setVisible(true);

		// Prepare and shedule the job.
		AsyncExportBundleJob asyncExportPluginJob = new AsyncExportBundleJob(
														serverCommunicationManager,
														callListener, false, 
														bundleToExport,
														targetFile,													 
														requestBundleExceptionHandler, 
														saveBundleExceptionHandler,
														progressInfo);
		asyncExportPluginJob.schedule();
	}
	
	/**
	 * The checkout job receives the working project list and the development section along with
	 * the target directory, so a checked-out project can join that list and show in that section.
	 */
	protected void checkOutBundle(UiSynchedCallListener<Boolean> callListener, BundleDesc bundleToCheckOut,
								  File targetDirectory, EmbeddedProgressControl progressInfo) {
		
	    ExceptionHandlerInterface requestBundleExceptionHandler = new LoggingExceptionHander("requesting bundle from server caused exception");
	    
	    ExceptionHandlerInterface buildProjectExceptionHandler = new LoggingExceptionHander("building bundle bundle project caused exception");
	    
		// Show the progress bar.
		progressInfo.setVisible(true);

		// Prepare and shedule the job.
		AsyncCheckoutBundleJob asyncCheckoutPluginJob = new AsyncCheckoutBundleJob(
															serverCommunicationManager,
															pluginProjectConfig, 
															callListener, false, 
															bundleToCheckOut, 
															targetDirectory,													 
															requestBundleExceptionHandler, 
															buildProjectExceptionHandler, 
															progressInfo, 
															devSection);

		asyncCheckoutPluginJob.schedule();
		
	}
	
	
	/**
	 * Same job pattern as checkout, for checking whether a resource path exists in a server
	 * bundle. The progress control is made visible before the job is scheduled.
	 */
	protected void checkSourceAvailability(UiSynchedCallListener<Boolean> uiSynchedCallListener,BundleDesc bundleToCheck, String resourcePath,
										   EmbeddedProgressControl instProgressControl) {
		ExceptionHandlerInterface requestBundleExceptionHandler = new LoggingExceptionHander("requesting bundle from server caused exception");
	    ExceptionHandlerInterface buildProjectExceptionHandler = new LoggingExceptionHander("building bundle bundle project caused exception");
	    
		// Show the progress bar.
		instProgressControl.setVisible(true);

		// Prepare and shedule the job.
		AsyncCheckResourceAvailabilityJob asyncCheckResourceAvailabilityJob = new 
    			AsyncCheckResourceAvailabilityJob(serverCommunicationManager, 
    											  pluginProjectConfig,
    					                          uiSynchedCallListener, false, 
    											  bundleToCheck, 
    											  resourcePath,
    											  requestBundleExceptionHandler, 
    											  buildProjectExceptionHandler, 
    											  instProgressControl);

    	asyncCheckResourceAvailabilityJob.schedule();
	}
	
	
	
	/**
	 * Returns true only when the project list accepts the folder and a reload does not mark it
	 * LOAD_FAILED. A project that fails to load is removed again. If addProject refuses it,
	 * nothing is reloaded.
	 */
	public boolean addPluginProject(File directory) {

		PluginProject project = new PluginProject(directory);
		if (this.pluginProjectConfig.addProject(project)) {
			this.pluginProjectConfig.loadProjects();
			
			if ((project.getStatus() != null) && project.getStatus().equals(PluginProject.Status.LOAD_FAILED)) {
				this.pluginProjectConfig.removeProject(project);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Build output goes to the given feedback writer. The progress bar is shown before the job
	 * starts.
	 */
	protected void buildPlugin(UiSynchedCallListener<Boolean> callListener, PluginProject project,
							   FeedbackWriter feedbackWriter, EmbeddedProgressControl progressInfo) {
	    ExceptionHandlerInterface requestBundleExceptionHandler = new LoggingExceptionHander("requesting bundle from server caused exception");
	    
	    ExceptionHandlerInterface saveBundleExceptionHandler = new LoggingExceptionHander("saving bundle caused exception");
	    
		// Show the progress bar.
		progressInfo.setVisible(true);

		// Prepare and shedule the job.
		AsyncBuildPluginJob asyncBuildPluginJob = new AsyncBuildPluginJob(
														serverCommunicationManager,
														callListener, 
														false, 
														project,
														feedbackWriter,
														requestBundleExceptionHandler,
														saveBundleExceptionHandler,
														progressInfo);

		asyncBuildPluginJob.schedule();
	}
	
	/**
	 * Tests the given plugin.
	 * @param callListener the call listener
	 * @param project the plugin project
	 * @param progressInfo the progress bar
	 */
	@SuppressWarnings("unchecked")
	protected void testPlugin(UiSynchedCallListener<InternalStatus> callListener, PluginProject project, 
							  EmbeddedProgressControl progressInfo, FeedbackWriter feedbackWriter) {

		// Testing needs a built jar. Without one the user is told to build first.
		File jarFile = project.getJarFile();

		if (!jarFile.isFile()){
			DialogCenter.openError(TextUtils.merge("Could not find the file ''{0}''. Please build the Plugin.", jarFile.getAbsolutePath()));
			return;
		}

		// A separate project is loaded from the jar so the test runs on the built bundle and not
		// on the working folder.
		PluginProject testProject = new PluginProject(jarFile);
		try {
			testProject.loadFromJar();
		} catch (Exception e) {
			DialogCenter.openError(TextUtils.merge("An error occurred while trying to load the Plugin JAR file: {0}", 
														jarFile.getAbsolutePath()));
			return;
		}

		File clientTmp = Client.getClientConfig().getDirectoryTemp();

		// A null temp directory ends the test before anything is written.
		if (clientTmp == null) {
			DialogCenter.openError("Could not write client temp directory");
			return;
		}
		File pluginTestDir = new File(clientTmp, "plugins-test");

		if (!pluginTestDir.exists()) {
			pluginTestDir.mkdirs();
		}
		// The test copy is prepared under a plugins-test folder in the client temp directory.
		testProject.setBaseDir(pluginTestDir);
		
		try {
			testProject.prepareForTest();
		} catch (IOException e) {
			DialogCenter.openError(TextUtils.merge("Could not prepare the Plugin test in ''{0}'': {1}", pluginTestDir.getAbsolutePath(), e.getMessage()));
			return;
		}
		// The test copy starts from the source project's generated config and its previous test
		// subscription.
		testProject.setTestPluginConfig(project.generatePluginTypeConfig(null));
		testProject.setTestSubscription(project.getTestSubscription());
		// A raw reference wraps a new plugin schedule, which causes the unchecked warning
		// suppressed on this method. The schedule is bound to a live session named after the
		// input's system profile.
		TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus> task = 
			new TaskScheduleReference((TaskSchedule) new PluginSchedule());
		task.setSessionReference(new LiveSessionReference(this.getInput().getServerSystemProfile().getName()));

		// 0 = OK
		if (PluginTestDialog.openPluginTestDialog(serverCommunicationManager, task, testProject, this.getInput())
			!= 0) {
			return;
		}

		// After OK, the config and subscription edited in the dialog are copied back to the source
		// project, so the next test starts from them.
		project.setTestPluginConfig(((AbstractPluginScheduleConfig) ((TaskSchedule) task.getDataObjectReadOnly()).getParam()).getPluginConfig());
		project.setTestSubscription(testProject.getTestSubscription());

	    ExceptionHandlerInterface removeBundleExceptionHandler = new LoggingExceptionHander(" removing bundle caused an exception");
	    ExceptionHandlerInterface sendBundleExceptionHandler = new LoggingExceptionHander(" sending bundle caused an exception");
	    
		// Show the progress bar.
		progressInfo.setVisible(true);

		// Prepare and shedule the job.
		AsyncTestPluginJob asyncTestPluginJob = new AsyncTestPluginJob(
														serverCommunicationManager,
														callListener, testProject, jarFile,
														removeBundleExceptionHandler,
														sendBundleExceptionHandler,
														feedbackWriter, progressInfo, task);
		asyncTestPluginJob.schedule();
	}

	protected void updateEmptyDetailsView() {
		// Returns quietly once the details widgets are disposed. Only the value fields are reset;
		// the output area keeps its text.
		if( isDisposed() ) {
			return;
		}
		this.versionText.setText("-");
		this.supportLevelText.setText("-");
		this.vendorText.setText("-");
		this.licenseLink.setText("-");
		this.descriptionText.setText("-");
	}
	

	/**
	 * Failed loads or cleans that carry an exception write their message to the output area. The
	 * value fields are filled only when the manifest and plugin XML both exist and loading did not
	 * fail. Every other case ends in the empty view.
	 */
	public void updateDetailsView(PluginProject project) {
		if( isDisposed() ) {
			return;
		}
		if ((project != null) && (project.getStatus() == PluginProject.Status.LOAD_FAILED) && (project.getException() != null)) {
			this.feedbackText.setText("ERRORS:\r\n" + project.getException().getLocalizedMessage());
		}
		if ((project != null) && (project.getStatus() == PluginProject.Status.CLEAN_FAILED) && (project.getException() != null)) {
			this.feedbackText.setText("ERRORS:\r\n" + project.getException().getLocalizedMessage());			
		}
		if ((project != null) && (project.getPluginManifest() != null) && (project.getPluginXml() != null)
        				&& (project.getStatus() != PluginProject.Status.LOAD_FAILED)) {

          // The null-XML branch cannot hold here, because the outer check already requires the
          // XML. A metric group project needs a representing metric group extension, and any other
          // project needs a plugin config. Example: a metric group project with no representing
          // extension falls through to the empty view.
          if (((project.getPluginXml() == null) || (
              (project.getPluginXml().getPluginConfig() != null || project.isMetricGroupProject()) && (
                  project.getPluginXml().getRepresentingMetricGroupExtension() != null || !project
                      .isMetricGroupProject())))) {

        PluginManifest manifest = project.getPluginManifest();
        this.versionText.setText(manifest.get(PluginManifest.BUNDLE_VERSION) == null ? "" : manifest
            .get(PluginManifest.BUNDLE_VERSION));
        this.vendorText.setText(manifest.get(PluginManifest.BUNDLE_VENDOR) == null ? "" : manifest
            .get(PluginManifest.BUNDLE_VENDOR));

        if (project.isMetricGroupProject()) {
          Extension representingMetricGroupExtension = project.getPluginXml()
              .getRepresentingMetricGroupExtension();
          // The extension point decides between the agent and the monitor metric group wording.
          descriptionText.setText("com.dynatrace.diagnostics.pdk.agentmetricgroup".equals
              (representingMetricGroupExtension.getPoint()) ? "Agent Metric Group Plugin" :
              "Monitor Metric Group Plugin");
        } else {
          PluginConfigExtension configExt = project.getPluginXml().getPluginConfig();
          this.descriptionText
              .setText(configExt.getDescription() == null ? "" : configExt.getDescription());
        }
        this.detailsComposite.layout(true, true);
        // Returning here skips the empty-view fallback below.
        return;
      }
		}
		this.updateEmptyDetailsView(); // default case
	}

	/**
	 * A null config resets the view. Missing version, vendor or description become empty strings.
	 */
	private void updateDetailsView(PluginTypeConfig config) {
		if( isDisposed() ) {
			return;
		}
		if (config == null) {
			updateEmptyDetailsView();
			return;
		}
		
		this.versionText.setText( config.getBundleVersion() == null ? "" : config.getBundleVersion().toString());
		this.vendorText.setText( config.getBundleVendor() == null ? "" : config.getBundleVendor());
		this.descriptionText.setText( config.getDescription() == null ? "" : config.getDescription());
		supportLevelText.setText( getSupportLevel(config.getSupportLevel()));
		// A non-empty license shows a "show" anchor, which the license link listener opens in a
		// dialog. Otherwise "-" is shown.
		licenseLink.setText( !(config.getLicense() == null || config.getLicense().isEmpty()) ? "<A>show</A>" : "-");
		
		
		detailsComposite.layout(true, true);
	}
	
	/**
	 * Matching is exact and case-sensitive. Example: "supported" maps to "Supported", but
	 * "Certified" with a capital C maps to "Unsupported".
	 */
	private String getSupportLevel(String supportLevel) {
		if( supportLevel == null) {
			return "Unsupported";
		}
		
		if( supportLevel.equals("supported")) {
			return "Supported";
		} else if( supportLevel.equals("certified")) {
			return "Certified";
		} else {
			// explicit unsupported or any unexpected value -> Unsupported 
			return "Unsupported";
		}
	}
	
	

	/**
	 * True as soon as any one of the five checked widgets is disposed.
	 */
	private boolean isDisposed(){
		if(!versionText.isDisposed() && 
			!vendorText.isDisposed() && 
			!descriptionText.isDisposed() && 
			!feedbackText.isDisposed() && 
			!detailsComposite.isDisposed()){
				return false;
		}
		return true;
	}
	
	
	
	/**
	 * Hints are checked in priority order: unlicensed feature, missing permission, disabled page,
	 * then the active tab. The unlicensed case also opens the enable-feature dialog each time this
	 * runs.
	 */
	@Override
	public void setFocus() {
	    if(!isFeatureEnabled){     	
	      // The license edition name appears in quotes only when a license status is known.
	      String message = "Sorry, your license "+ (licenseStatus != null ? "'" + licenseStatus.getEditionName()  + "'"
	    		   : "") +" does not allow to " +
			   	"configure plugins. "  + " ";
	      setHintBoxText(message+"If you want to enable this feature press F1.");
	      
	      EnableFeatureDialog.showEnableFeatureDialog(
	    		  	getConfigurationDialog().getShell(), 	//parent
	    		  	"FeaturePlugins", 						//topic 
	    		  	"FEATURE_PLUGGABLE_SUPPORT", 			//featureName  
	    		  	message,								//enclosingMessage 
	    		  	licenseStatus);							//licenseStatus
	      return;
	    }
	    
		if(!permissionGranted){
			setHintBoxText("Sorry, you don't have the permission to change plug-in settings.");
			return;
		}
		
		if(!isEnabled){
			setHintBoxText(TextUtils.merge("Please connect to {0}.", Version.getServerName()));
			return;
		}
		
	    // Before createContent, or after disposal, no tab hint is set.
	    if(tabFolder == null || tabFolder.isDisposed()){
	        return;
	    }
	    int selectionIndex = tabFolder.getSelectionIndex();
	    
	    if(selectionIndex == 0) {
		    setHintBoxText("Manage installed Plugins and configure their default properties.");
	    } else {		    
		    setHintBoxText("Develop, build and deploy new Plugins.");
	    }	    
	}
	
	/**
	 * Chooses singular or plural wording from the single flag, and shows a null name as "-".
	 */
	private void setPluginTypesHint(String name, String types, boolean single) {
		
		if (single) {
			setHintBoxText(TextUtils.merge("The selected Plugin ''{0}'' is of the type {1}.", name == null ? "-" : name, types));
		} else {
			setHintBoxText(TextUtils.merge("The selected Plugin ''{0}'' is of the following types: {1}.", name == null ? "-" : name, types));
		}
	}
	
	/**
	 * Lists each distinct role label once, joined by ", ", with the trailing separator removed.
	 * Example: two roles of one type and one of another give two labels and the plural wording.
	 */
	private void setHint(PluginTypeConfig pluginConfig) {
		Set<String> rolesSet = new HashSet<String>();
		StringBuffer buf = new StringBuffer();
		for (PluginRole pluginRole : pluginConfig.getPluginRoles()) {
			String role = PluginType.getMessageConstantFromType(pluginRole.getType());
			if (rolesSet.add(role)) {
				buf.append(role);
				buf.append(", ");
			}
		}
		if (buf.length() > ", ".length()) {
			buf.setLength(buf.length() - ", ".length());
		}
		setPluginTypesHint(pluginConfig.getName(), buf.toString(), rolesSet.size() == 1);
	}

	/**
	 * A failed load gets its own message. A metric group project without a representing extension
	 * leaves the hint unchanged. Other projects list the distinct role labels derived from their
	 * role extension points.
	 */
	private void setHint(PluginProject project) {
		if (project.getStatus() == PluginProject.Status.LOAD_FAILED) {
			setHintBoxText("The selected Plugin could not be loaded.");
			return;
		}
      if (project.isMetricGroupProject()) {
        Extension representingMetricGroupExtension = project.getPluginXml()
            .getRepresentingMetricGroupExtension();
        if (representingMetricGroupExtension != null) {
          setPluginTypesHint(representingMetricGroupExtension.getName(),
              "com.dynatrace.diagnostics.pdk.agentmetricgroup"
              .equals(representingMetricGroupExtension.getPoint()) ? "Agent Metric Group Plugin" :
              "Monitor Metric Group Plugin", true);
        }

      } else {
        Set<String> rolesSet = new HashSet<String>();
        StringBuffer buf = new StringBuffer();
        for (RoleExtension roleExt : project.getPluginXml().getRoles()) {
          String role =
              PluginType.getMessageConstantFromType(PluginType.fromExtensionPoint(roleExt.getPoint
                  ()));
          if (rolesSet.add(role)) {
            buf.append(role);
            buf.append(", ");
          }
        }
        if (buf.length() > ", ".length()) {
          buf.setLength(buf.length() - ", ".length());
        }
        // A project with more than one plugin config gets a message saying it cannot be edited
        // here instead of the type list.
        if (project.getPluginXml().getPluginConfigs().size() > 1) {
          setHintBoxText(
              "This plugin cannot be edited because it contains multiple configurations. Please edit the .xml file directly.");
        } else {
          setPluginTypesHint(project.getPluginXml().getPluginConfig().getName(), buf.toString(),
              rolesSet.size() == 1);
        }
      }
	}
	

	/*
	 * Returns a new string based on the selected string. If the selected string represents a class name, this method
	 * returns the class name without package name. Otherwise, the selected string will be returned.
	 * 
	 * @param String
	 * 
	 * @return String
	 */
	public static String makeDisplayString(final String string) {

		if (string == null) {
			return null;
		}
		
		// Example: "com.a.FooType" gives "FooType", a string without a dot is returned unchanged,
		// and a trailing dot gives an empty string.
		int idx = string.lastIndexOf(".");
		if (idx == -1) {
			return string;
		}
		return string.substring(idx + 1);
	}

	public static String makeDisplayTypeString(final String string) {
		
		String typeString = makeDisplayString(string);
		if (typeString == null){
			return null;
		}
		// Removes every occurrence of "Type", not only a suffix. Example:
		// "com.a.MonitorTypeConfig" becomes "MonitorConfig".
		return typeString.replace("Type", ""); //$NON-NLS-1$	
	}

	
		
	/**
	 * Reads the selection from the installed section rather than from the event. Only a single
	 * node with a plugin config updates the details and the hint. Empty or multiple selections
	 * leave both unchanged.
	 */
	private class InstalledPluginsTableListener implements ISelectionChangedListener {
		
		public void selectionChanged(final SelectionChangedEvent event) {
			
			Collection<InstalledPluginSection.BundleNode> selection = installedSection.getSelectedItems();
			
			if ((selection != null) && (selection.size() == 1) ) {
				InstalledPluginSection.BundleNode config = selection.iterator().next();
				
				PluginTypeConfig representingPluginConfig = config.getRepresentingPluginConfig();
				
				if(representingPluginConfig != null)
				{
					updateDetailsView(representingPluginConfig);
					setHint(representingPluginConfig);
				}
			} 
		}
	}
	
	
	/**
	 * Acts only on a single selected project. A project marked LOAD_FAILED is loaded again, and
	 * any new exception is stored on it, so updateDetailsView can show it in the output area.
	 */
	private class DevTableSelectionChangedListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent e) {

			if ((devSection != null) && (devSection.getSelectedObjects() != null)
							&& (devSection.getSelectedObjects().size() == 1)) {
				PluginProject project = devSection.getSelectedObjects().iterator().next();
				if (project.getStatus() == PluginProject.Status.LOAD_FAILED) {
					try {
						project.load();
					} catch (Exception ex) {
						project.setException(ex);
					}
				}
				updateDetailsView(project);
				setHint(project);
			} 
		}
	}

	protected Class<?> getConfigClass() {
		return null;
	}

	/**
	 * A modal, resizable dialog with one tab per plugin config, each holding a property table.
	 * Validation reports the first error found across the tabs.
	 */
	public static class PluginPropertyDialog extends ConfigurationDialog {
		private PluginPropertyComponent component;
		private List<PluginPropertyTableComponent> pluginPropertyTableComponents = new ArrayList<PluginPropertyTableComponent>();
		private final Collection<PluginTypeConfig> pluginConfigs;

		protected PluginPropertyDialog(Collection<PluginTypeConfig> pluginConfigs) {
			super(Client.getShell(), SWT.APPLICATION_MODAL | SWT.RESIZE);
			this.pluginConfigs = pluginConfigs;
			component = new PluginPropertyComponent(this);
		}

		protected Point getDefaultShellSize() {
			return new Point(600, 540);
		}

		protected Image getTitleImage() {
			return ImageManager.instance().getImage("dlg/configure.gif");
		}

		@Override
		protected String getTitleText() {
			return "Plugin Properties";
		}

		protected void initContent(Composite parent) {
			Composite dialogArea = UiUtils.createComposite(parent, SWT.NONE, 1, 8, 8, 8, 8, GridData.FILL_BOTH);
		    
		    
			TabFolder pluginTabFolder = new TabFolder(dialogArea, SWT.NONE);
			pluginTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

			for (PluginTypeConfig config : pluginConfigs) {
				// The tab title is the display name, or the last dot-separated part of the config
				// name when no display name is set.
				String tabText = config.getDisplayname() == null ? makeDisplayString(config.getName()) : config
						.getDisplayname();
				
				Composite comp = UiUtils.createComposite(pluginTabFolder, SWT.NONE, 1, 0,0,0,0, GridData.FILL_BOTH);
				PluginPropertyTableComponent createPropertiesComponent = component.createPropertiesComponent(comp,
																												config, getContextHelpAreaComponent());

				TabItem tabItem = new TabItem(pluginTabFolder, SWT.NONE);
				tabItem.setControl(comp);
				tabItem.setText(tabText);

				pluginPropertyTableComponents.add(createPropertiesComponent);
				// Each table is linked to this dialog and kept so that validateAllComponents can
				// check it.
				createPropertiesComponent.setEnclosingDialog(this);
			}
			setTitle("Configure Plugin properties: ");

			// The minimum shell size equals the default 600 by 540, so the dialog cannot shrink
			// below its opening size.
			getShell().setMinimumSize(getDefaultShellSize());
			
			setHintBoxText("Enter value for the Plugin property");
		}

		@Override
		public void validateAllComponents() {

			// Stops at the first table that reports an error. A null result, meaning every table
			// is valid, is still passed to setValidInput.
			String errorMessage = null;
			for (PluginPropertyTableComponent pluginPropertyTableComponent : pluginPropertyTableComponents) {
				errorMessage = pluginPropertyTableComponent.validate();
				if (errorMessage != null) {
					break;
				}
			}
			setValidInput(errorMessage);
		}
	}

	public PluginProjectConfig getPluginProjectConfig() {
		return pluginProjectConfig;
	}

	protected void setFeedbackText(Text feedbackText) {
		// Replaces the widget reference used by the details view and by the disposal check.
		this.feedbackText = feedbackText;
	}

	protected Text getFeedbackText() {
		return feedbackText;
	}

	public List<PluginTypeConfig> getLibraryPlugins() {
		// Returns the live list, which setInput clears and refills.
		return libraryPlugins;
	}

	public void setInstalledLibraryBundles(List<BundleDesc> installedLibraryBundles) {
		// Replaces the list reference. Later install and uninstall calls then modify the list
		// given here.
		this.installedLibraryBundles = installedLibraryBundles;
	}

	public List<BundleDesc> getInstalledLibraryBundles() {
		return installedLibraryBundles;
	}
	
	public void notifyDeployedBundleInstallState(BundleInstallState deployedBundleState){
		// Ignored until createContent has built the installed section.
		if(installedSection != null){
			installedSection.setNewInstalledBundleState(deployedBundleState);
		}
	}

	protected void setServerCommunicationManager( ServerCommunicationManager serverCommunicationManager) {
		// Jobs created after this call use the new manager, and the development section keeps the
		// manager it was given at creation.
		this.serverCommunicationManager = serverCommunicationManager;
	}

	protected ServerCommunicationManager getServerCommunicationManager() {
		return serverCommunicationManager;
	}
	
}
