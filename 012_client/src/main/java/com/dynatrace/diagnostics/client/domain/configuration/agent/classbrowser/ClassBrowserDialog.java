/*
 * Lets the user pick an agent group and one of its agent mappings, loads the classes that agent
 * reports, and shows their methods in a checkable tree from which class rules are built.
 * openContent stores the connection, configuration, mode and remembered status, then opens the
 * dialog; initContent builds the controls and reads those fields. The refresh button starts a
 * ClassBrowserRefreshJob whose feedback adapter filters the returned classes by technology,
 * flattens them into metaMethods, and posts the status-label and tree update to the display
 * thread. Four structure builders offer alternative views of the same methods, and getClassRules
 * asks whichever view is active to turn the checked nodes into rules.
 */
package com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser;

import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.tier.ClassBrowserRefreshJob;
import com.dynatrace.diagnostics.client.domain.configuration.tier.ClassBrowserStatus;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentMatching;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethodBrowserInfo;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ClassBrowserDialog extends ConfigurationDialog {

	/**
	 * Selects tree behaviour: onlySingleClassOrMethod and singleClass switch the viewer to
	 * single-check mode, classes and singleClass choose the packages-and-classes title, and
	 * onlySingleClassOrMethod makes package nodes uncheckable.
	 */
	public static enum BrowseMode {
		all, classes, onlySingleClassOrMethod, singleClass, throwable
	}

	/**
	 * These three placeholders are compared by identity (==) throughout, so they stay distinct
	 * from any real reference even when their contents match.
	 */
	private static final AgentGroupReference GLOBAL_AGENT_GROUP = new AgentGroupReference();
	private static final AgentGroupReference NO_AGENT_GROUP_AVAILABLE = new AgentGroupReference();
	private static final AgentMatching NO_AGENT_INSTANCE_AVAILABLE = new AgentMatching();

	private ComboComponent<AgentGroupReference> agentGroupCombo;
	private ComboComponent<AgentMatching> agentInstanceCombo;
	private Button refreshButton;
	private Label statusLabel;
	private CommunicationManagerInterface communicationManager;
	private ApplicationConfig applicationConfig;
	/**
	 * When true, the group combo starts with a loading placeholder and is filled later from every
	 * system profile by updateGlobalAgentGroups.
	 */
	private boolean isGlobal = false;
	/**
	 * Remembers the selected agent group index across dialog openings; openContent replaces a null
	 * value with a fresh instance, so it is non-null once the dialog is built.
	 */
	private ClassBrowserStatus classBrowserStatus;

	private ClassBrowserDialog.BrowseMode browseMode = ClassBrowserDialog.BrowseMode.all;
	/**
	 * Left as unknown, the technology is taken from applicationConfig on the first load, and that
	 * value then stays in this field for later refreshes.
	 */
	private ClientServerConstants.TechnologyType allowedTechnology = ClientServerConstants.TechnologyType.unknown;
	/**
	 * Set by prepareMetaClasses when at least one class was dropped for not matching
	 * allowedTechnology, and read by showDataTree to tell the user.
	 */
	private boolean technologyFilterApplied = false;

	private EmbeddedProgressControl progressControl;
	private ClassBrowserRefreshJob classBrowserRefreshJob;
	private JobFeedbackAdapter<List<MetaClassBrowserInfo>> feedbackAdapter;

	private TreeController<MetaMethodBrowserInfo> tree;
	/**
	 * Flat list of every method of every accepted class; it is rebuilt on each completed load and
	 * becomes the tree's source model.
	 */
	private Collection<MetaMethodBrowserInfo> metaMethods;

	private MetaPackageStructureBuilder metaPackageStructureBuilder;
	private MetaClassStructureBuilder metaClassStructureBuilder;
	private MetaInheritanceStructureBuilder metaInheritanceStructureBuilder;
	private MetaInterfaceStructureBuilder metaInterfaceStructureBuilder;

	public ClassBrowserDialog(Shell parentShell) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
	}

	public ClassBrowserDialog(Shell parentShell, ClientServerConstants.TechnologyType allowedTechnology) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		this.setAllowedTechnology(allowedTechnology);
	}

	public void setAllowedTechnology(ClientServerConstants.TechnologyType technology) {
		this.allowedTechnology = technology;
	}

	protected Point getDefaultShellSize() {
		return new Point(780, 550);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/addrule.gif");
	}

	protected String getTitleText() {
		return "Class Browser";
	}

	protected boolean isOkDefaultButton() {
		return false;
	}

	protected void initContent(Composite parent) {
		// jobFinished does the filtering in prepareMetaClasses first and defers only the widget
		// work to the display thread; the shell and display checks stop it from posting work once
		// the dialog has been closed.
		this.feedbackAdapter = new JobFeedbackAdapter<List<MetaClassBrowserInfo>>() {
			public void jobFinished(Object result, List<MetaClassBrowserInfo> metaClasses) {
				int classCount = ClassBrowserDialog.this.prepareMetaClasses(metaClasses);
				Shell shell = ClassBrowserDialog.this.getShell();
				if ((shell == null) || (shell.isDisposed())) {
					return;
				}
				Display display = shell.getDisplay();
				if ((display == null) || (display.isDisposed())) {
					return;
				}
				display.asyncExec(new Runnable() {
					public void run() {
						ClassBrowserDialog.this.updateStatusLabel(classCount, ClassBrowserDialog.this.metaMethods
								.size());
						ClassBrowserDialog.this.showDataTree();
					}
				});
			}

			// A canceled load still restores the tree with whatever metaMethods held before, which
			// re-enables the controls that showLoadingTree disabled.
			public void jobCanceled(Object caller, List<MetaClassBrowserInfo> result) {
				Client.logInfo("Canceled loading classes.");
				Shell shell = ClassBrowserDialog.this.getShell();
				if ((shell == null) || (shell.isDisposed())) {
					return;
				}
				Display display = shell.getDisplay();
				if ((display == null) || (display.isDisposed())) {
					return;
				}
				display.asyncExec(new Runnable() {
					public void run() {
						ClassBrowserDialog.this.showDataTree();
					}
				});
			}
		};
		GridLayout gridLayout = new GridLayout();
		parent.setLayout(gridLayout);

		Composite controlComposite = new Composite(parent, 0);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		controlComposite.setLayout(gridLayout);
		controlComposite.setLayoutData(new GridData(768));

		Group agentGroup = new Group(controlComposite, SWT.SHADOW_ETCHED_IN);
		agentGroup.setLayout(new GridLayout(3, false));
		agentGroup.setLayoutData(new GridData(768));

		new Label(agentGroup, 0).setText("Agent Group:");
		agentGroupCombo = new ComboComponent(agentGroup, SWT.DROP_DOWN | SWT.READ_ONLY, false);
		agentGroupCombo.getComboComponent().setLayoutData(new GridData(768));
		agentGroupCombo.getComboComponent().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				ClassBrowserDialog.this.contextHelp
						.setText("All classes, interfaces and methods of the selected agent group are displayed.");
			}
		});

		// Without a configuration or agent groups the combo holds only the placeholder, and
		// enableControls later disables the refresh button for that case.
		if ((this.applicationConfig != null) && (this.applicationConfig.getAgentGroups().size() > 0)) {
			if (this.isGlobal) {
				this.agentGroupCombo.addItem(GLOBAL_AGENT_GROUP, "Loading all agent groups...");
			} else {
				for (AgentGroupReference agentGroupReference : this.applicationConfig.getAgentGroups()) {
					String agentGroupName = agentGroupReference.getKeyId();
					this.agentGroupCombo.addItem(agentGroupReference, agentGroupName);
				}
			}
		} else {
			this.agentGroupCombo.addItem(NO_AGENT_GROUP_AVAILABLE, "No agent group available");
		}
		this.agentGroupCombo.applyItemSet();

		this.agentGroupCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The index is stored before the placeholder check, so the remembered position is
				// updated even when the placeholder is chosen.
				AgentGroupReference selectedAgentGroupReference = ClassBrowserDialog.this.agentGroupCombo
						.getSelection();

				ClassBrowserDialog.this.classBrowserStatus.setConfigIndex(ClassBrowserDialog.this.agentGroupCombo
						.getSelectionIndex());
				if ((selectedAgentGroupReference == null)
						|| (selectedAgentGroupReference == ClassBrowserDialog.NO_AGENT_GROUP_AVAILABLE))
					return;
				AgentGroupConfig agentGroupConfig = (AgentGroupConfig) (Object) selectedAgentGroupReference
						.getDataObjectReadOnly();
				if (agentGroupConfig == null) {
					return;
				}
				Collection<AgentMappingReference> agentMappings = agentGroupConfig.getAgentMappings();
				// The mapping combo is rebuilt from the chosen group's mappings, one entry per
				// mapping, labelled with the instance's symbolic name and keyed by its
				// AgentMatching.
				ClassBrowserDialog.this.agentInstanceCombo.removeAll();
				for (AgentMappingReference agentMapping : agentMappings) {
					AgentInstanceConfig agentInstanceConfig = (AgentInstanceConfig) (Object) agentMapping
							.getDataObjectReadOnly();
					ClassBrowserDialog.this.agentInstanceCombo.addItem(agentInstanceConfig.getAgentMatching(),
							agentInstanceConfig.getSymbolicName());
				}
				ClassBrowserDialog.this.agentInstanceCombo.applyItemSet();
			}
		});
		UiUtils.createCompositeSpace(agentGroup);

		new Label(agentGroup, 0).setText("Agent Mapping:");
		this.agentInstanceCombo = new ComboComponent(agentGroup, SWT.DROP_DOWN | SWT.READ_ONLY, false);
		this.agentInstanceCombo.getComboComponent().setLayoutData(new GridData(768));
		this.agentInstanceCombo.getComboComponent().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				ClassBrowserDialog.this.contextHelp
						.setText("All classes, interfaces and methods of the selected agent group are displayed.");
			}
		});
		this.agentInstanceCombo.addItem(NO_AGENT_INSTANCE_AVAILABLE, "No instance available");
		this.agentInstanceCombo.applyItemSet();

		this.refreshButton = new Button(agentGroup, SWT.PUSH);
		this.refreshButton.setImage(ImageManager.instance().getImage("update.gif"));
		this.refreshButton.setToolTipText("Refresh classes of current selection");

		this.refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ClassBrowserDialog.this.contextHelp
						.setText("All classes, interfaces and methods of the selected agent group are displayed.");

				// A refresh while a job is still running is ignored, so only one load runs at a
				// time; cancelRefreshJob clears the reference so a later press is not blocked.
				if ((ClassBrowserDialog.this.classBrowserRefreshJob != null)
						&& (!ClassBrowserDialog.this.classBrowserRefreshJob.isIdle())) {
					return;
				}
				// performRefresh returns false when a placeholder or nothing is selected; then no
				// job exists and the tree must not be put into loading state.
				boolean isRefreshing = ClassBrowserDialog.this.performRefresh();
				if (isRefreshing)
					ClassBrowserDialog.this.showLoadingTree();
			}
		});
		Composite treeComposite = new Composite(parent, 0);
		gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		treeComposite.setLayout(gridLayout);
		treeComposite.setLayoutData(new GridData(1808));

		Group treeControlGroup = new Group(controlComposite, SWT.SHADOW_ETCHED_IN);
		treeControlGroup.setLayout(new GridLayout(2, false));
		treeControlGroup.setLayoutData(new GridData(1168));

		ClassBrowserTableConfig tableConfig = new ClassBrowserTableConfig();

		// Auto-expansion after filtering happens only while the working model holds fewer than 100
		// entries; with 99 it expands, with 100 it does not.
		this.tree = new TreeController<MetaMethodBrowserInfo>((TableConfiguration) tableConfig, true, false) {
			protected void handleAutoExpandOnFilter() {
				if (getWorkingModelSize() < 100)
					super.handleAutoExpandOnFilter();
			}
		};
		this.tree.setTreeNodeFactory(new VirtualTreeNodeFactory<MetaMethodBrowserInfo>() {
			public TreeNodeInterface createNode(Object data) {
				// Only nodes whose data is exactly a package descriptor get this subclass; the
				// exact class comparison sends any other type, subclasses included, to the default
				// factory.
				if ((data.getClass() == AbstractMetaClassStructureBuilder.MetaPackageDescriptor.class)) {
					VirtualTreeNode<MetaMethodBrowserInfo> node = new VirtualTreeNode<MetaMethodBrowserInfo>() {
						public boolean isCheckable() {
							return ClassBrowserDialog.this.browseMode != ClassBrowserDialog.BrowseMode.onlySingleClassOrMethod;
						}
					};
					((VirtualTreeNode) node).setData(data);
					return node;
				}
				return super.createNode(data);
			}
		});

		// The package and class builders receive browseMode at construction, so browseMode must
		// already be set (openContent does this) before initContent runs.
		this.metaPackageStructureBuilder = new MetaPackageStructureBuilder(this.browseMode);
		this.metaClassStructureBuilder = new MetaClassStructureBuilder(this.browseMode);
		this.metaInheritanceStructureBuilder = new MetaInheritanceStructureBuilder();
		this.metaInterfaceStructureBuilder = new MetaInterfaceStructureBuilder();

		// The order of these calls is the order in which the builders are added to the tree
		// controller.
		this.tree.addTreeStructureBuilder(this.metaPackageStructureBuilder);
		this.tree.addTreeStructureBuilder(this.metaClassStructureBuilder);
		this.tree.addTreeStructureBuilder(this.metaInterfaceStructureBuilder);
		this.tree.addTreeStructureBuilder(this.metaInheritanceStructureBuilder);

		Control viewModeControl = this.tree.createViewModeControl(treeControlGroup);
		viewModeControl.setLayoutData(new GridData(1032));

		this.tree.createFilterControl(treeControlGroup);

		this.tree.createControl(treeComposite, 2080);
		// Single-check mode limits the selection to one node for the two single-item modes, so
		// getClassRule can return a single choice.
		this.tree
				.getViewer()
				.setSingleCheckMode(
						(this.browseMode == ClassBrowserDialog.BrowseMode.onlySingleClassOrMethod)
								|| (this.browseMode == ClassBrowserDialog.BrowseMode.singleClass));

		this.tree.setHeaderAndLinesVisible(true, false);
		GridData gridData = new GridData(4, 4, true, true);
		gridData.horizontalSpan = 2;
		this.tree.getControl().setLayoutData(gridData);
		this.tree.setForceFilteringOnRefresh(false);

		Composite statusComposite = new Composite(parent, 0);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 10;
		statusComposite.setLayout(gridLayout);
		statusComposite.setLayoutData(new GridData(768));

		this.statusLabel = new Label(statusComposite, 0);
		// Shows the zero counts until the first load completes.
		updateStatusLabel(0, 0);

		this.progressControl = new EmbeddedProgressControl();
		this.progressControl.createContent(statusComposite);
		this.progressControl.setVisible(false);
		// Cancelling from the progress control goes through the same path as closing the dialog.
		this.progressControl.getCancelButton().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ClassBrowserDialog.this.cancelRefreshJob();
			}
		});
		if ((this.browseMode == ClassBrowserDialog.BrowseMode.classes)
				|| (this.browseMode == ClassBrowserDialog.BrowseMode.singleClass)) {
			setTitle("Browse for known packages and classes");
		} else {
			setTitle("Browse for known methods in your packages and classes");
		}
		this.contextHelp.setText("");

		// A stored index beyond the current item count is reset to 0; with two groups and a stored
		// index of 5, the first group is selected and 0 is written back.
		if (this.agentGroupCombo.getItemCount() > this.classBrowserStatus.getConfigIndex())
			this.agentGroupCombo.setSelectionByIndex(this.classBrowserStatus.getConfigIndex());
		else {
			this.agentGroupCombo.setSelectionByIndex(0);
			this.classBrowserStatus.setConfigIndex(0);
		}
		// In global mode the controls start disabled and are enabled by updateGlobalAgentGroups
		// once the profile list arrives.
		enableControls((this.applicationConfig != null) && (!this.isGlobal));
		updateGlobalAgentGroups();
	}

	/**
	 * The label may already be gone when the deferred runnable from jobFinished executes, hence
	 * the disposal check; for 3 classes and 12 methods the text reads "Total Classes: 3     Total
	 * Methods: 12".
	 */
	public void updateStatusLabel(int classCount, int methodCount) {
		if ((this.statusLabel == null) || (this.statusLabel.isDisposed())) {
			return;
		}
		this.statusLabel.setText("Total Classes: " + classCount + "     " + "Total Methods" + ": " + methodCount);

		// Relaying out the parent lets the label resize to the width of its new text.
		this.statusLabel.getParent().layout(true);
	}

	/**
	 * Replaces the loading placeholder with the agent groups of every system profile returned, in
	 * the order received; a null or empty result leaves just the no-group placeholder.
	 */
	private void updateGlobalAgentGroups() {
		if (!this.isGlobal) {
			return;
		}
		this.communicationManager.getSystemProfiles(new UiSynchedCallListener<List<ApplicationConfig>>() {
			private ArrayList<AgentGroupReference> agentGroups = new ArrayList();

			protected void handleReturnValueInUI(List<ApplicationConfig> returnValue) {
				if (returnValue != null) {
					for (ApplicationConfig applicationConfig : returnValue)
						for (AgentGroupReference agentGroupReference : applicationConfig.getAgentGroups()) {
							this.agentGroups.add(agentGroupReference);
						}
				}

				// The return handler calls the completion handler itself, so the combo is rebuilt
				// from the collected groups as soon as the value arrives.
				handleCallDoneInUI();
			}

			protected void handleCallDoneInUI() {
				// The call can complete after the dialog was closed, so a disposed combo is left
				// alone.
				if (ClassBrowserDialog.this.agentGroupCombo.isDisposed()) {
					return;
				}
				ClassBrowserDialog.this.agentGroupCombo.removeAll();
				if (this.agentGroups.isEmpty()) {
					ClassBrowserDialog.this.agentGroupCombo.addItem(ClassBrowserDialog.NO_AGENT_GROUP_AVAILABLE,
							"No agent group available");
				} else {
					for (AgentGroupReference agentGroupReference : this.agentGroups) {
						String agentGroupName = agentGroupReference.getKeyId();
						ClassBrowserDialog.this.agentGroupCombo.addItem(agentGroupReference, agentGroupName);
					}
				}
				ClassBrowserDialog.this.agentGroupCombo.applyItemSet();
				ClassBrowserDialog.this.enableControls(ClassBrowserDialog.this.applicationConfig != null);
			}
		}, true);
	}

	/**
	 * Puts the dialog into loading state: inputs are disabled, progress is shown, and the tree is
	 * frozen until showDataTree or a cancel restores it.
	 */
	private void showLoadingTree() {
		enableControls(false);
		this.progressControl.setVisible(true);
		this.tree.disableForReloading();
	}

	private void showDataTree() {
		// The notice names the requested technology so the user knows why some classes are absent
		// from the tree.
		if (this.technologyFilterApplied) {
			assert (this.metaMethods != null);
			DialogCenter.openInformation(
					TextUtils
							.merge("Data was filtered due to technology mismatch.\nRequested technology ''{0}'' is not provided by the selected agent instance.",
									new Object[] { this.allowedTechnology.name() }), getShell());
		}
		enableControls(true);
		this.progressControl.setVisible(false);

		this.tree.setSourceModel(this.metaMethods);
		this.tree.enableAfterReloading();
	}

	/**
	 * Both combos follow the flag, but the refresh button stays disabled while the only group
	 * entry is the no-group placeholder.
	 */
	private void enableControls(boolean enabled) {
		this.agentGroupCombo.setEnabled(enabled);
		this.agentInstanceCombo.setEnabled(enabled);
		if ((this.agentGroupCombo.getItems().size() == 1)
				&& (this.agentGroupCombo.getItems().get(0) == NO_AGENT_GROUP_AVAILABLE)) {
			enabled = false;
		}
		if (!this.refreshButton.isDisposed())
			this.refreshButton.setEnabled(enabled);
	}

	/**
	 * Builds a single-element environment from the selected mapping and force-schedules a new job
	 * that reports progress into progressControl and results to feedbackAdapter.
	 */
	private boolean performRefresh() {
		AgentGroupReference selectedAgentGroupReference = this.agentGroupCombo.getSelection();
		if ((selectedAgentGroupReference == null) || (selectedAgentGroupReference == NO_AGENT_GROUP_AVAILABLE)) {
			return false;
		}
		AgentMatching selectedAgentMatching = this.agentInstanceCombo.getSelection();
		if ((selectedAgentMatching == null) || (selectedAgentMatching == NO_AGENT_INSTANCE_AVAILABLE))
			return false;
		ArrayList<AgentMatching> agentMatchings = new ArrayList(1);
		agentMatchings.add(selectedAgentMatching);
		this.progressControl.prepareNewProgress();
		this.classBrowserRefreshJob = new ClassBrowserRefreshJob("Loading Classes", this.communicationManager,
				this.feedbackAdapter);
		this.classBrowserRefreshJob.setProgressInfo(this.progressControl);
		this.classBrowserRefreshJob.setEnvironment(agentMatchings);
		// The job target is the agent instance name formatted from the selected agent name and
		// host.
		this.classBrowserRefreshJob.setTarget(CommonFormatter.getAgentInstanceName(selectedAgentMatching.getAgentName(),
				selectedAgentMatching.getHost()));
		JobManager.instance().forceSchedule(this.classBrowserRefreshJob, false);
		return true;
	}

	/**
	 * Returns the number of accepted classes and refills metaMethods with their methods. Agent
	 * classes are skipped outside debug mode without setting the filter flag. javadotnet accepts
	 * every class, dotnet only .NET types, and java only Java classes; any other technology
	 * accepts none. For java with one Java class of 4 methods, one non-Java class and one agent
	 * class, it returns 1, holds 4 methods and sets the filter flag.
	 */
	private int prepareMetaClasses(Collection<MetaClassBrowserInfo> metaClasses) {
		this.technologyFilterApplied = false;
		int classCount = 0;
		// A null result returns 0 and leaves metaMethods as it was.
		if (metaClasses == null) {
			return 0;
		}
		if (this.allowedTechnology == ClientServerConstants.TechnologyType.unknown) {
			this.allowedTechnology = this.applicationConfig.getTechnologyType();
		}
		this.metaMethods = new ArrayList();
		for (MetaClassBrowserInfo clazz : metaClasses) {
			if ((clazz.isDynatraceAgentClass()) && (!Client.isDebugMode())) {
				continue;
			}
			if (this.allowedTechnology == ClientServerConstants.TechnologyType.javadotnet) {
				classCount++;
				addMetaMethods(clazz);
			} else if (this.allowedTechnology == ClientServerConstants.TechnologyType.dotnet) {
				if (clazz.isDotNetType()) {
					classCount++;
					addMetaMethods(clazz);
				} else {
					this.technologyFilterApplied = true;
				}
			}
			// The dotnet and javadotnet cases are already handled above, so only java continues to
			// the check below.
			if (this.allowedTechnology != ClientServerConstants.TechnologyType.java)
				continue;
			if (clazz.isJavaClass()) {
				classCount++;
				addMetaMethods(clazz);
			} else {
				this.technologyFilterApplied = true;
			}
		}

		return classCount;
	}

	/**
	 * Links each method back to its class while adding it; a class with no methods is still
	 * counted by the caller but adds nothing here.
	 */
	private void addMetaMethods(MetaClassBrowserInfo metaClassBrowserInfo) {
		MetaMethodBrowserInfo[] methods = metaClassBrowserInfo.getMethods();
		for (MetaMethodBrowserInfo metaMethodBrowserInfo : methods) {
			metaMethodBrowserInfo.setMetaClass(metaClassBrowserInfo);
			this.metaMethods.add(metaMethodBrowserInfo);
		}
	}

	public void validateAllComponents() {
	}

	/**
	 * All fields that initContent reads are assigned before open() is invoked, which is why this
	 * is the entry point rather than open() alone.
	 */
	public int openContent(CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig,
			boolean isGlobal, ClassBrowserStatus classBrowserStatus, ClassBrowserDialog.BrowseMode browseMode) {
		this.communicationManager = communicationManager;
		this.applicationConfig = applicationConfig;
		this.isGlobal = isGlobal;
		this.classBrowserStatus = classBrowserStatus;
		if (this.classBrowserStatus == null)
			this.classBrowserStatus = new ClassBrowserStatus();
		this.browseMode = browseMode;

		return open();
	}

	/**
	 * Cancels any running load first so no job keeps working, or posting results, for a closed
	 * dialog.
	 */
	public boolean close() {
		cancelRefreshJob();
		return super.close();
	}

	/**
	 * Cancels the progress display and the job, then drops the job reference so the refresh guard
	 * treats the dialog as idle.
	 */
	private void cancelRefreshJob() {
		if (this.progressControl != null) {
			this.progressControl.cancel();
		}
		if (this.classBrowserRefreshJob != null) {
			this.classBrowserRefreshJob.cancel();
		}
		this.classBrowserRefreshJob = null;
	}

	/**
	 * Delegates to whichever view is active; any builder other than the package, class and
	 * inheritance ones falls to the interface builder. The result is copied into a new list.
	 */
	public Collection<ClassRule> getClassRules() {
		List<ClassRule> classRules = null;
		Collection<TreeNodeInterface> checkedNodes = this.tree.getCheckedNodes();
		TreeStructureBuilder<MetaMethodBrowserInfo> activeTreeStructureBuilder = this.tree
				.getActiveTreeStructureBuilder();
		if (activeTreeStructureBuilder == this.metaPackageStructureBuilder)
			classRules = new ArrayList(this.metaPackageStructureBuilder.getClassRules(checkedNodes));
		else if (activeTreeStructureBuilder == this.metaClassStructureBuilder)
			classRules = new ArrayList(this.metaClassStructureBuilder.getClassRules(checkedNodes));
		else if (activeTreeStructureBuilder == this.metaInheritanceStructureBuilder)
			classRules = new ArrayList(this.metaInheritanceStructureBuilder.getClassRules(checkedNodes));
		else {
			classRules = new ArrayList(this.metaInterfaceStructureBuilder.getClassRules(checkedNodes));
		}

		return classRules;
	}

	/**
	 * Returns the first rule produced from the checked nodes, or null when none are checked; in
	 * the single-check modes there is at most one checked node.
	 */
	public ClassRule getClassRule() {
		Collection<ClassRule> classRules = getClassRules();
		if (classRules.isEmpty()) {
			return null;
		}
		return classRules.iterator().next();
	}
}
