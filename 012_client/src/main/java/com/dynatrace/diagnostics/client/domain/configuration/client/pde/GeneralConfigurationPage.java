/*
 * Builds a wizard page that edits a plugin project's ID, name, version, provider and description,
 * its bundled libraries and files, and its required bundles, plus the agent-or-monitor choice and
 * monitor id for metric group projects. The constructor copies the project's files and required
 * bundles into name-keyed maps, and createControl builds the widgets from those maps and the
 * manifest. Each edit listener writes straight back into the manifest, the plugin XML or the
 * project, then reruns validateAllComponents, which decides page completion. When the page is
 * shown, setVisible hides either the plugin-only rows or the metric-group rows, and the three
 * getters hand the map contents to callers.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client.pde;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.domain.configuration.application.TaskTypeChooserDialog;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.pde.MonitorMetricGroupExtension;
import com.dynatrace.diagnostics.pde.PluginManifest;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationWizardPage;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.osgi.framework.Version;

public class GeneralConfigurationPage extends ConfigurationWizardPage {
	
	private Text idText;
	private Text nameText;
	private Text versionText;
	private Text providerText;
	
	private List depList;
	private Button removeDepButton;
	
	/**
	 * Shared with the project: text listeners call set on this manifest directly, so edits take
	 * effect as they are typed rather than on finish.
	 */
	private PluginManifest manifest;
	private PluginProject project;

	/**
	 * Keyed by file name alone, so two files with the same name in different folders cannot both
	 * be kept; the later one replaces the earlier.
	 */
	private Map<String, File> resources = new HashMap<String, File>();
	private Map<String, File> libs = new HashMap<String, File>();
	/**
	 * Keyed by bundle symbolic name; the list widget shows these keys, and removal looks entries
	 * up by the selected key.
	 */
	private Map<String, BundleDesc> requiredBundles = new HashMap<String, BundleDesc>();
	/**
	 * Offered as the choices in the dependency dialog; only read here, never filtered against
	 * bundles already required.
	 */
	private java.util.List<BundleDesc> installedBundles;
	private List resourceList;
	private Button removeResourceButton;
	private List libraryList;
	private Button removeLibButton;
	private Button addDepButton;
	/**
	 * Rows shown only for plain plugin projects; setVisible hides every control in this set when
	 * the project is a metric group project.
	 */
	private Collection<Control> pluginConfigComponents = new HashSet<Control>();
	/**
	 * Rows shown only for metric group projects; setVisible hides these in the opposite case to
	 * pluginConfigComponents.
	 */
	private Collection<Control> metricGroupConfigComponents = new HashSet<Control>();
	private Group mainGroup;
	private Button monitorMetricRadio;
	private Button agentMetricRadio;
	private Button monitorPicker;
	private ServerCommunicationManager serverCommunicationManager;
	private Text groupIdText;

	/**
	 * Fills the three maps from the project so the lists can be built later in createControl;
	 * entries whose key repeats overwrite earlier ones, so each list starts with one row per
	 * distinct name.
	 */
	public GeneralConfigurationPage(String pageName, String title, ImageDescriptor titleImage, java.util.List<BundleDesc> installedBundles,
	        PluginProject project, ServerCommunicationManager serverCommunicationManager) {
		super(pageName, title, titleImage);
		this.serverCommunicationManager = serverCommunicationManager;
		this.manifest = project.getPluginManifest();
		this.project = project;
		this.installedBundles = installedBundles;
		for (File file :this.project.getResources()) {
			resources.put(file.getName(), file);
		}
		for (File file :this.project.getLibs()) {
			libs.put(file.getName(), file);
		}
		for (BundleDesc requiredBundle : this.project.getPluginManifest().getRequiredBundles()) {
			requiredBundles.put(requiredBundle.getSymbolicName(), requiredBundle);
		}
	}
	
	/**
	 * Creates controls which configure the plugin general properties.
	 * @param parent parent composite to which GUI components will be bound
	 */
	public void createControl(Composite parent) {
		// Two columns, so every row below is added as a label followed by its editor; adding a
		// single control out of turn would shift all later rows.
		mainGroup = new Group(parent, SWT.NONE);
		final GridData groupLayoutData = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create();
		GridLayout groupLayout = new GridLayout(2, false);
		groupLayout.marginWidth = 8;
		groupLayout.marginHeight = 8;
		groupLayout.verticalSpacing = 8;
		groupLayout.horizontalSpacing = 8;
		mainGroup.setLayout(groupLayout);
		mainGroup.setLayoutData(groupLayoutData);
		
		Label idLabel = new Label(mainGroup, SWT.NONE);
		idLabel.setText("ID: ");
		idText = new Text(mainGroup, SWT.BORDER | SWT.SINGLE);
		idText.setLayoutData(
				GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		idText.setText(manifest.getSymbolicName());
		// For metric group projects only the manifest symbolic name changes; otherwise the plugin
		// XML id is set and updatePluginIds is called with the new id as well, keeping the XML in
		// step with the manifest.
		idText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				final String id = ((Text) e.getSource()).getText();
				if (!project.isMetricGroupProject()) {
					project.getPluginXml().setId(id);
				}
				manifest.set(PluginManifest.BUNDLE_SYMBOLIC_NAME, id );
				if (!project.isMetricGroupProject()) {
					project.getPluginXml().updatePluginIds(id);
				}
				validateAllComponents();
			}
		});
		idText.addFocusListener(new PageFocusAdapter("The unique identifier for this plugin."));
		
		Label nameLabel = new Label(mainGroup, SWT.NONE);
		nameLabel.setText("Name: ");
		nameText = new Text(mainGroup, SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(
				GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		// The starting name comes from the plugin XML for plain plugins and from the manifest's
		// bundle name for metric group projects, matching where the listener below writes it.
		if (!project.isMetricGroupProject()){
			nameText.setText(project.getPluginXml().getName());
		} else {
			nameText.setText(manifest.get(PluginManifest.BUNDLE_NAME));
		}
		nameText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				final String name = ((Text) e.getSource()).getText();
				if (!project.isMetricGroupProject()) {
					project.getPluginXml().setName(name);
				}
				manifest.set(PluginManifest.BUNDLE_NAME, name);
				validateAllComponents();
			}
		});
		nameText.addFocusListener(new PageFocusAdapter("The plugin name which will shown in the application."));
		
		Label versionLabel = new Label(mainGroup, SWT.NONE);
		versionLabel.setText("Version: ");
		GridData versionData = new GridData();
		versionData.widthHint = 100;
		versionText = new Text(mainGroup, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		versionText.setLayoutData(versionData);
		// Shown as typed; validateAllComponents rejects any text that does not read back unchanged
		// as an OSGi version.
		versionText.setText(manifest.get(PluginManifest.BUNDLE_VERSION));
		versionText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				final String version = ((Text) e.getSource()).getText();
				manifest.set(PluginManifest.BUNDLE_VERSION, version);
				validateAllComponents();
			}
		});
		versionText.addFocusListener(new PageFocusAdapter("The version of this plugin."));
		
		Label providerLabel = new Label(mainGroup, SWT.NONE);
		providerLabel.setText("Provider: ");
		providerText = new Text(mainGroup, SWT.BORDER | SWT.SINGLE);
		providerText.setLayoutData(
				GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		providerText.setText(manifest.get(PluginManifest.BUNDLE_VENDOR));
		providerText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				final String provider = ((Text) e.getSource()).getText();
				manifest.set(PluginManifest.BUNDLE_VENDOR, provider);
				validateAllComponents();
			}
		});
		providerText.addFocusListener(new PageFocusAdapter("The provider who is of the plugin, e.g. your company."));

		Label descriptionLabel = new Label(mainGroup, SWT.NONE);
		descriptionLabel.setText("Description: ");
		descriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		GridData fillh60desc = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(-1, 60).create();
		Text descriptionText = new Text(mainGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		descriptionText.setLayoutData(fillh60desc);
		// A missing description is shown as "-", and since setText fires the modify listener, that
		// "-" may be written into the plugin XML.
		descriptionText.setText(project.getPluginXml().getDescription()!= null ? project.getPluginXml().getDescription() : "-");
		descriptionText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				final String description = ((Text) e.getSource()).getText();
				project.getPluginXml().setDescription(description);
				validateAllComponents();
			}
		});
		descriptionText.addFocusListener(new PageFocusAdapter("Additional description about the function and purpose of this plugin."));
		
		// One GridData instance is passed to all three lists below, so their height hint of 60
		// pixels is shared.
		GridData fillh60 = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(-1, 60).create();
		Label libLabel = new Label(mainGroup, SWT.NONE);
		libLabel.setText("Libraries: ");
		libLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// Both the label and its composite are registered so setVisible can hide the whole row,
		// not just the list.
		pluginConfigComponents.add(libLabel);
		Composite libComposite = UiUtils.createComposite(mainGroup, SWT.NONE, 2, false, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		pluginConfigComponents.add(libComposite);
		libraryList = new List(libComposite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		libraryList.setLayoutData(fillh60);
		libraryList.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Keeps Delete enabled only while a row is selected, which the remove handler
				// relies on to find a selected item.
				if (libraryList.getSelection() == null || libraryList.getSelection().length == 0) {
					removeLibButton.setEnabled(false);
				} else {
					removeLibButton.setEnabled(true);
				}
			}
		});
		// HashMap order, so rows appear in no defined order and may differ from the order files
		// were added.
		for (String item : libs.keySet()) {
			libraryList.add(item);
		}
		libraryList.addFocusListener(new PageFocusAdapter(
				"Libraries which should  be included in the packaged " +
				"plugin. Only *.jar files can be added here."));
		Composite libButtonComposite = UiUtils.createComposite(libComposite, SWT.NONE, 1, 8, 0, 8, 8, SWT.BEGINNING);
		Button addLibButton = new Button(libButtonComposite, SWT.NONE);
		addLibButton.setImage(ImageManager.instance().getImage("add.gif"));
		addLibButton.setText("Add...");
		addLibButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				final FileDialog dialog = new FileDialog(Client.getShell(), SWT.OPEN);
				dialog.setFilterExtensions(new String [] {"*.jar"});
				dialog.setFilterNames(new String [] {"Java archive (*.jar)"});
				final String filePath = dialog.open();
				// A null path means the dialog was cancelled; nothing changes.
				if (filePath == null) {
					return;
				}
				final File file = new File(filePath);
				// put returns the previous File for that name, so a file whose name is already
				// listed replaces the stored File but adds no second row; only a new name adds a
				// row and revalidates.
				if ((libs.put(file.getName(), file)) == null) {
					libraryList.add(file.getName());
					validateAllComponents();
				}
			}
		});
		
		removeLibButton = new Button(libButtonComposite, SWT.NONE);
		removeLibButton.setImage(ImageManager.instance().getImage("delete.gif"));
		removeLibButton.setText("Delete");
		removeLibButton.setEnabled(false);
		removeLibButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The list item is a bare file name, so new File(name).getName() returns that same
				// name and matches the map key.
				final String filePath = libraryList.getItem(libraryList.getSelectionIndex());
				final File file = new File(filePath);
				if ((libs.remove(file.getName())) != null) {
					libraryList.remove(file.getName());
					// After removal SWT leaves no selection, so this normally disables Delete
					// until another row is picked.
					removeLibButton.setEnabled(libraryList.getSelectionCount() > 0);
					validateAllComponents();
				}
			}
		});
		
		Label resourceLabel = new Label(mainGroup, SWT.NONE);
		resourceLabel.setText("Files: ");
		resourceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		pluginConfigComponents.add(resourceLabel);
		Composite resourceComposite = UiUtils.createComposite(mainGroup, SWT.NONE, 2, false, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		pluginConfigComponents.add(resourceComposite);
		resourceList = new List(resourceComposite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		resourceList.setLayoutData(fillh60);
		resourceList.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (resourceList.getSelection() == null || resourceList.getSelection().length == 0) {
					removeResourceButton.setEnabled(false);
				} else {
					removeResourceButton.setEnabled(true);
				}
			}
		});
		for (String item : resources.keySet()) {
			resourceList.add(item);
		}
		resourceList.addFocusListener(new PageFocusAdapter("Files and libraries which should be included in the packaged plugin. " +
				"These files will be added to the res or lib directories of the created plugin."));
		Composite resourceButtonComposite = UiUtils.createComposite(resourceComposite, SWT.NONE, 1, 8, 0, 8, 8, SWT.BEGINNING);
		Button addResourceButton = new Button(resourceButtonComposite, SWT.NONE);
		addResourceButton.setImage(ImageManager.instance().getImage("add.gif"));
		addResourceButton.setText("Add...");
		addResourceButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				final FileDialog dialog = new FileDialog(Client.getShell(), SWT.OPEN);
				// Unlike the library dialog, no extension filter is set here, so any file can be
				// added.
				final String filePath = dialog.open();
				if (filePath == null) {
					return;
				}
				final File file = new File(filePath);
				// Same name-keyed rule as libraries: a repeated name swaps the stored File without
				// adding a row.
				if ((resources.put(file.getName(), file)) == null) {
					resourceList.add(file.getName());
					validateAllComponents();
				}
			}
		});
		removeResourceButton = new Button(resourceButtonComposite, SWT.NONE);
		removeResourceButton.setImage(ImageManager.instance().getImage("delete.gif"));
		removeResourceButton.setText("Delete");
		removeResourceButton.setEnabled(false);
		removeResourceButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				final String filePath = resourceList.getItem(resourceList.getSelectionIndex());
				final File file = new File(filePath);
				if ((resources.remove(file.getName())) != null) {
					resourceList.remove(file.getName());
					removeResourceButton.setEnabled(resourceList.getSelectionCount() > 0);
					validateAllComponents();
				}
			}
		});

		Label depLabel = new Label(mainGroup, SWT.NONE);
		depLabel.setText("Dependencies: ");
		depLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		pluginConfigComponents.add(depLabel);
		Composite depComposite = UiUtils.createComposite(mainGroup, SWT.NONE, 2, false, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		pluginConfigComponents.add(depComposite);
		depList = new List(depComposite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		depList.setLayoutData(fillh60);
		depList.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (depList.getSelection() == null || depList.getSelection().length == 0) {
					removeDepButton.setEnabled(false);
				} else {
					removeDepButton.setEnabled(true);
				}
			}
		});
		for (String item : requiredBundles.keySet()) {
			depList.add(item);
		}
		depList.addFocusListener(new PageFocusAdapter("Bundle identifiers this plugin requires to run."));
		Composite depButtonComposite = UiUtils.createComposite(depComposite, SWT.NONE, 1, 8, 0, 8, 8, SWT.BEGINNING);
		addDepButton = new Button(depButtonComposite, SWT.NONE);
		addDepButton.setImage(ImageManager.instance().getImage("add.gif"));
		addDepButton.setText("Add...");
		addDepButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The label provider shows each installed bundle by its toString value.
				final ElementListSelectionDialog depDialog = new ElementListSelectionDialog(Client.getShell(), 
						new LabelProvider() {
							@Override
							public String getText(Object element) {
								return String.valueOf(element);
							}
						}
					);
				depDialog.setTitle("Please select a dependency");
				depDialog.setMultipleSelection(true);
				depDialog.setElements(installedBundles.toArray());
				depDialog.open();
				// getResult is null when the dialog is cancelled, so the loop below runs only for
				// a confirmed selection.
				final Object[] results = depDialog.getResult();
				if (results == null) {
					return;
				}
				for (Object result : results) {
					final BundleDesc bundle = (BundleDesc) result;
					final String symbolicName = bundle.getSymbolicName();
					// Bundles already required by symbolic name are replaced in the map without
					// adding a duplicate row; each new one adds a row and revalidates.
					if ((requiredBundles.put(symbolicName, bundle)) == null) {
						depList.add(symbolicName);
						validateAllComponents();
					}
				}
			}
		});
		removeDepButton = new Button(depButtonComposite, SWT.NONE);
		removeDepButton.setImage(ImageManager.instance().getImage("delete.gif"));
		removeDepButton.setText("Delete");
		removeDepButton.setEnabled(false);
		removeDepButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The list is single-select, so this loop normally handles one entry, removing it
				// from both map and widget.
				final String[] selections = depList.getSelection();
				for (String selection : selections) {
					if ((requiredBundles.remove(selection)) != null) {
						depList.remove(selection);
						validateAllComponents();
					}
				}
			}
		});

		// Appends the metric group rows to the same two-column group, after the plugin rows.
		createMonitorId(mainGroup);

		setControl(mainGroup);
		// Runs once here so the page starts with the correct completion state and error message
		// before any edit.
		validateAllComponents();
	}

	/**
	 * Adds three rows to the two-column composite: an empty label followed by the agent radio, an
	 * empty label followed by the monitor radio, and a label followed by a text and Browse button.
	 * Every control is registered in metricGroupConfigComponents.
	 */
	private void createMonitorId(Composite composite) {
		/*
		 * metric group id
		 */
		Label spacer = new Label(composite, SWT.NONE);
		// Fills the first column so the radio sits under the editors instead of under the labels.
		metricGroupConfigComponents.add(spacer);

		agentMetricRadio = new Button(composite, SWT.RADIO);
		metricGroupConfigComponents.add(agentMetricRadio);
		agentMetricRadio.setText("Agent metric group");
		agentMetricRadio.setSelection(project.isAgentMetricGroupProject());
		agentMetricRadio.addFocusListener(new PageFocusAdapter("An Agent Metric group defines additional Metrics provided directly by the Agent."));
		agentMetricRadio.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A radio fires selection events both when gaining and when losing selection, so
				// only the newly selected one triggers toggleGroupType.
				if (agentMetricRadio.getSelection()) {
					toggleGroupType(true);
				}
			}
		});

		Label spacer2 = new Label(composite, SWT.NONE);
		metricGroupConfigComponents.add(spacer2);

		monitorMetricRadio = new Button(composite, SWT.RADIO);
		metricGroupConfigComponents.add(monitorMetricRadio);
		monitorMetricRadio.setText("Monitor Metric Group for a specific Monitor");
		monitorMetricRadio.setSelection(project.isMonitorMetricGroupProject());
		monitorMetricRadio.addFocusListener(new PageFocusAdapter("A Monitor Metric Group extends the available Metrics of an existing Monitor plugin."));
		monitorMetricRadio.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (monitorMetricRadio.getSelection()) {
					toggleGroupType(false);
				}
			}
		});

		Label idLabel = new Label(composite, SWT.NONE);
		metricGroupConfigComponents.add(idLabel);
		idLabel.setText("Monitor id: ");
		GridData fillh = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create();
		Composite monitorIdComposite = UiUtils.createComposite(composite, SWT.NONE, 2, 0, 0, 8, 8, GridData.FILL_BOTH);
		monitorIdComposite.setLayoutData(
				GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		metricGroupConfigComponents.add(monitorIdComposite);
		groupIdText = new Text(monitorIdComposite, SWT.BORDER | SWT.SINGLE);
		metricGroupConfigComponents.add(groupIdText);
		groupIdText.setLayoutData(fillh);
		// The id field and Browse button are usable only while the project is a monitor metric
		// group project; toggleGroupType flips both.
		groupIdText.setEnabled(project.isMonitorMetricGroupProject());
		groupIdText.addFocusListener(new PageFocusAdapter("The monitor group id which should be extended."));
		groupIdText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				String roleId = ((Text) e.getSource()).getText();
				// Every monitor metric group extension in the plugin XML gets the typed id, and
				// the project role id is set to the same text.
				for (MonitorMetricGroupExtension monitorMetricGroupExtension : project.getPluginXml().getMonitorMetricGroupExtensions()) {
					monitorMetricGroupExtension.setMonitorId(roleId);
				}
				project.setRoleId(roleId);
				validateAllComponents();
			}
		});

		monitorPicker = new Button(monitorIdComposite, SWT.NONE);
		metricGroupConfigComponents.add(monitorPicker);
		monitorPicker.setEnabled(project.isMonitorMetricGroupProject());
		monitorPicker.setText("Browse...");
		monitorPicker.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The preferences set is fetched from the server, and the result is handled in
				// handleReturnValueInUI; a null set, a cancelled chooser or a config without a
				// matching role leaves the id unchanged.
				serverCommunicationManager.fetchSystemProfilePreferencesSet(
					new UiSynchedCallListener<SystemProfilePreferencesSet>() {
						@Override
						public boolean showInDialog() {
							return true;
						}
						@Override
						protected void handleReturnValueInUI(SystemProfilePreferencesSet systemPreferencesSet) {
							if (systemPreferencesSet != null) {
								PluginTypeConfig pluginConfig = TaskTypeChooserDialog.openSelectMonitor(systemPreferencesSet, true);
								if (pluginConfig != null) {
									// take the first role of type 2
									for (PluginRole role : pluginConfig.getPluginRoles()) {
										if (role.getType() == 2) {
											String roleId = role.getKey();
											// setText fires the modify listener above, which
											// already pushes the key into the extensions and the
											// project role id.
											groupIdText.setText(role.getKey());
											project.setRoleId(roleId);
											break;
										}
									}
								}
							}
						}
						@Override
						protected boolean runAsyncInUI() {
							return true;
						}
					}, new ServerSessionReference(), true);
			}
		});
	}

	/**
	 * Switches the project between agent and monitor metric group after asking whether existing
	 * groups of the other kind may be removed. A refusal from the first check selects the monitor
	 * radio again; a refusal from the second selects the agent radio and leaves the project
	 * unchanged.
	 */
	private void toggleGroupType(boolean agentMonitor) {
		if (agentMonitor && (!PdeUtil.confirmRemoveOfMonitorMetricGroups(project))) {
			monitorMetricRadio.setSelection(true);
			agentMetricRadio.setSelection(false);
			return;
		}
		if (!PdeUtil.confirmRemoveOfAgentMetricGroups(project)) {
			monitorMetricRadio.setSelection(false);
			agentMetricRadio.setSelection(true);
			return;
		}
		// Clearing the id fires its modify listener, so every monitor extension and the project
		// role id are reset to an empty string before the type flags change.
		groupIdText.setText("");
		groupIdText.setEnabled(!agentMonitor);
		monitorPicker.setEnabled(!agentMonitor);
		project.setAgentMetricGroupProject(agentMonitor);
		project.setMonitorMetricGroupProject(!agentMonitor);
		validateAllComponents();
	}

	/**
	 * Validates the entered values and marks the page complete only if all of them are valid.
	 */
	public void validateAllComponents() {
		// Starts incomplete and with no error, then returns at the first failing check, so at most
		// one error message is shown and completion is set only when every check passes.
		setPageComplete(false);
		setErrorMessage(null);

		// The first segment must start with a lowercase letter and at least one dot-separated
		// segment must follow: "com.example" and "a.B1" pass, while "plugin" (no dot) and
		// "Com.example" fail.
		final Pattern idPattern = Pattern.compile("^[a-z][a-z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+$");
		if (!idPattern.matcher(idText.getText()).matches()) {
			setErrorMessage("Please enter a valid ID.");
			return;
		}
		// For monitor metric group projects an empty monitor id blocks completion.
		if (project.isMonitorMetricGroupProject()){
			if (groupIdText.getText().isEmpty()){
				setErrorMessage("Please enter a valid ID.");
				return;
			}
		}
		final String name= nameText.getText();
		if (name == null || name.length() == 0) {
			setErrorMessage("Please enter a valid name.");
			return;
		}
		
		try {
			final String version= versionText.getText();
			// Accepts only canonical versions: "1.2.3" reads back unchanged and passes, "1.2"
			// parses to "1.2.0" and fails, and malformed text makes parseVersion throw, which the
			// catch turns into the same error.
			if (version == null || version.length() == 0 || !Version.parseVersion(version).toString().equals(version)) {
				throw new Exception();
			}
		} catch (Exception e) {
			setErrorMessage("Please enter a valid version.");
			return;
		}

		final String provider = providerText.getText();
		if (provider == null || provider.length() == 0) {
			setErrorMessage("Please enter a provider name.");
			return;
		}

		// Only the entries in the files list are checked for existence on disk; a path that was
		// deleted or is a directory blocks completion.
		for (File file : resources.values()) {
			if (!file.isFile()) {
				setErrorMessage(TextUtils.merge("Library file '{0}' does not exist", file.getName() ));
				return;
			}
		}
		
		setPageComplete(true);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The work runs only when the page becomes visible, so project type changes made elsewhere
		// are reflected each time the page is shown.
		if (visible) {
			if (project.isMonitorMetricGroupProject()) {
				// The representing extension's monitor id wins over the text field; otherwise a
				// non-empty typed id is copied into the project role id.
				MonitorMetricGroupExtension representingExtension = project.getPluginXml().getRepresentingMonitorMetricGroupExtension();
				if (representingExtension != null) {
					String roleId = representingExtension.getMonitorId();
					groupIdText.setText(roleId);
					project.setRoleId(roleId);
				} else if (!groupIdText.getText().isEmpty()) {
					project.setRoleId(groupIdText.getText());
				}
			}
			// Plugin rows are excluded for metric group projects, and the loop below excludes
			// metric group rows for all other projects, so only one set is ever shown.
			for (Control c : pluginConfigComponents) {
				if (c != null) {
					excludeChildrenRecursively(c, project.isMetricGroupProject());
				}
			}

			for (Control conf : metricGroupConfigComponents) {
				if (conf != null) {
					excludeChildrenRecursively(conf, !project.isMetricGroupProject());
				}
			}
			// Relayout is needed after changing GridData.exclude, otherwise hidden rows would
			// still take up space.
			mainGroup.layout();
			validateAllComponents();
		}
	}

	/**
	 * Hides or shows a control and its whole subtree. Setting exclude removes it from GridLayout
	 * so it takes no space, and setVisible hides it. Layout data must be a GridData or null, since
	 * any other type fails at the cast.
	 */
	private void excludeChildrenRecursively(Control c, boolean exclude) {
		GridData gd = (GridData) c.getLayoutData();
		if (gd != null) {
			gd.exclude=exclude;
		}
		c.setVisible(!exclude);

		if (c instanceof Composite) {
			Composite composite = (Composite) c;
			for (Control child : composite.getChildren()) {
				excludeChildrenRecursively(child, exclude);
			}
			// Each composite is laid out again after its children change, so nested rows collapse
			// or expand too.
			composite.layout();
		}
	}
	
	protected String getDefaultHintText() {
		return "Configure the general plugin properties.";
	}
	
	/**
	 * Shows a control-specific hint in the page's hint box while that control has focus, and
	 * restores the general hint when focus leaves.
	 */
	private class PageFocusAdapter extends FocusAdapter {
		
		private String msg;
		
		public PageFocusAdapter(String msg) {
			this.msg = msg;
		}
		
		@Override
		public void focusGained(FocusEvent e) {
			GeneralConfigurationPage.this.setHintBoxText(msg);
			
		}
		
		@Override
		public void focusLost(FocusEvent e) {
			// Uses the same text as getDefaultHintText, so the two strings must be kept equal.
			GeneralConfigurationPage.this.setHintBoxText("Configure the general plugin properties.");
		}
	}
	
	/**
	 * Gets the bundles this plugin requires.
	 * @return collection of required bundles
	 */
	public java.util.Collection<BundleDesc> getRequiredBundles() {
		// Returns the map's values view, so later edits on this page also show up in an earlier
		// returned collection.
		return requiredBundles.values();
	}

	/**
	 * Values view of the files map, reflecting later adds and removals made on this page.
	 */
	public java.util.Collection<File> getResources() {
		return resources.values();
	}
	
	/**
	 * Values view of the libraries map; unlike files, these entries are not checked for existence
	 * by validateAllComponents.
	 */
	public java.util.Collection<File> getLibraries() {
		return libs.values();
	}
}
