/*
 * Drives a JFace wizard that either creates a new plugin project with default settings or edits a
 * supplied one. Every page it adds is constructed with the same PluginProject instance. The
 * constructor decides whether the project is new, and that choice sets the window title and
 * whether addPages starts with the initial type-selection page. When the user leaves the general
 * page, getNextPage works out again which later pages are visible from the project's metric-group
 * state and roles. canFinish requires a metric-group project to define at least one group of its
 * kind. Bundles, resources and libraries are exposed by delegating to the general page.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client.pde;

import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.pde.PluginConfigExtension;
import com.dynatrace.diagnostics.pde.PluginConstants;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.pde.RoleExtension;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationWizard;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public class EditPluginWizard extends ConfigurationWizard {
	
	// constants
	private final static String PAGE_INITIAL = "initial";
	private final static String PAGE_GENERAL = "general";
	private final static String PAGE_AGENTMETRICS = "agentmetrics";
	private final static String PAGE_PROPERTIES = "properties";
	private final static String PAGE_ROLECONFIG = "roleconfig";
	private final static String PAGE_METRICS = "metrics";
	
	/**
	 * Holds either the caller's project or one built by createPluginProject. Each page is
	 * constructed with this same instance.
	 */
	private PluginProject project;
	private final List<BundleDesc> installedBundles;
	private PluginConfigExtension pluginConfig;
	/**
	 * True only when the constructor received null. It selects the window title, adds the initial
	 * page and forces the property page to be added.
	 */
	private boolean isNewProject;
	private GeneralConfigurationPage generalConfigurationPage;
	private PluginPropertyConfigurationPage pluginPropertyConfigurationPage;
	private PluginRoleConfigurationPage pluginRoleConfigurationPage;
	private MonitorMetricGroupConfigurationPage monitorMetricGroupConfigurationPage;
	private InitialConfigurationPage initialConfigurationPage;

    private final ServerCommunicationManager serverCommunicationManager;

	public GeneralConfigurationPage getGeneralConfigurationPage() {
		return generalConfigurationPage;
	}

	public PluginPropertyConfigurationPage getPluginPropertyConfigurationPage() {
		return pluginPropertyConfigurationPage;
	}

	public PluginRoleConfigurationPage getPluginRoleConfigurationPage() {
		return pluginRoleConfigurationPage;
	}

	public MonitorMetricGroupConfigurationPage getMonitorMetricGroupConfigurationPage() {
		return monitorMetricGroupConfigurationPage;
	}

	/**
	 * A null project means a new plugin. The defaults are created here, so addPages later finds
	 * both a project and the flag set.
	 */
	public EditPluginWizard(PluginProject project, List<BundleDesc> installedBundles,
	        ServerCommunicationManager serverCommunicationManager) {
        this.serverCommunicationManager = serverCommunicationManager;
	    if (project == null) {
			createPluginProject();
			isNewProject = true;
		}
		else {
			this.project = project;
			isNewProject = false;
		}
		this.installedBundles = installedBundles;
	}

	@Override
	public String getWindowTitle() {
		return isNewProject ? "New Plugin Wizard" : "Edit Plugin Wizard";
	}

	@Override
	public void addPages() {
		// Only new projects get the initial page, where the plugin type is chosen. An edited
		// project keeps its existing type.
		if (isNewProject) {
			initialConfigurationPage = new InitialConfigurationPage(PAGE_INITIAL, "General configuration", null, getProject());
			addPage(initialConfigurationPage);
		}
		generalConfigurationPage = new GeneralConfigurationPage(PAGE_GENERAL, "General configuration", null, 
		        installedBundles, getProject(), serverCommunicationManager);
		addPage(generalConfigurationPage);

		// New projects always get the property page. An existing metric-group project skips it and
		// the field stays null, which is why getNextPage checks it before use.
		if (isNewProject || !project.isMetricGroupProject()) {
			pluginPropertyConfigurationPage = new PluginPropertyConfigurationPage(PAGE_PROPERTIES, "Configure Plugin properties ", null, getProject());
			addPage(pluginPropertyConfigurationPage);
		}

		pluginRoleConfigurationPage = new PluginRoleConfigurationPage(PAGE_ROLECONFIG, "Configure Plugin type properties", null, getProject(), isNewProject);
		addPage(pluginRoleConfigurationPage);

		monitorMetricGroupConfigurationPage = new MonitorMetricGroupConfigurationPage(PAGE_METRICS, "Configure Metric Groups and Metrics", null, getProject());
		// Starts incomplete, so this page cannot count as done until it marks itself complete.
		monitorMetricGroupConfigurationPage.setPageComplete(false);
		addPage(monitorMetricGroupConfigurationPage);
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == generalConfigurationPage) {
			pluginRoleConfigurationPage.setHidden(project.isMetricGroupProject());
			if (pluginPropertyConfigurationPage != null)
				pluginPropertyConfigurationPage.setHidden(project.isMetricGroupProject());

			//determine if monitor page should be hidden (if no monitor role is present in pluginXml)
			List<RoleExtension> roles = project.getPluginXml().getRoles();
			boolean hasMonitor = false;

			for (RoleExtension role : roles) {
				if ("com.dynatrace.diagnostics.pdk.monitor".equals(role.getPoint())) {
					hasMonitor = true;
					break;
				}
			}

			// Example: a plugin whose only role is a task has hasMonitor false and is not
			// metric-group, so the metrics page is hidden. Adding a monitor role would show it
			// again.
			monitorMetricGroupConfigurationPage.setHidden(!hasMonitor && !project.isMetricGroupProject());
		}
		return super.getNextPage(page);
	}

	/**
	 * Builds the default model for a new plugin. It starts as an agent metric-group project with a
	 * default id, name, category, license file and description.
	 */
	private void createPluginProject() {
		project = new PluginProject(null);
		pluginConfig = getProject().getPluginXml().getPluginConfig();

		getProject().getPluginXml().setDescription("My Plugin description ...");

		project.setAgentMetricGroupProject(true);
		pluginConfig.setId("com.mycompany.myplugin");
		pluginConfig.setName("My Plugin Name");
		pluginConfig.setCategory(PluginConstants.DEFAULT_PLUGINCONFIG_CATEGORY);
		pluginConfig.setLicense("license.txt");
		
		// The filled config is written back into the plugin XML once all defaults are set.
		getProject().getPluginXml().setPluginConfig(pluginConfig);
	}
	
	public PluginProject getProject() {
		return project;
	}

	/**
	 * Returns null until addPages has created the general page, and delegates to that page
	 * afterwards. getResources and getLibraries below behave the same way.
	 */
	public Collection<BundleDesc> getRequiredBundles() {
		if (generalConfigurationPage != null)
			return generalConfigurationPage.getRequiredBundles();
		else
			return null;
	}

	public Collection<File> getResources() {
		if (generalConfigurationPage != null)
			return generalConfigurationPage.getResources();
		else
			return null;
	}

	public Collection<File> getLibraries() {
		if (generalConfigurationPage != null)
			return generalConfigurationPage.getLibraries();
		else
			return null;
	}

	//A metric group project can only finish once it defines at least one metric group of its kind.
	@Override
	public boolean canFinish() {
		// Example: an agent metric-group project with an empty agent group list cannot finish, and
		// neither can a monitor one with no monitor groups. A project that is not metric-group
		// only needs the base class check to pass.
		return (!project.isMetricGroupProject() ||
			    (project.isAgentMetricGroupProject() && !project.getPluginXml().getAgentMetricGroupExtensions().isEmpty())
			 || (project.isMonitorMetricGroupProject() && !project.getPluginXml().getMonitorMetricGroupExtensions().isEmpty()))
			&& super.canFinish();
	}
}
