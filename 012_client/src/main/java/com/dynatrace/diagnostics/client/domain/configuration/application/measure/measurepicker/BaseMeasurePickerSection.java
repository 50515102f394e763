/*
 * Builds a measure picker panel: a tree of the measures in the application config's measure
 * subscription, with a filter field, a view-mode control, and button-bar and context-menu actions
 * for adding, editing, deleting, copying, pasting, generating incident rules and showing details.
 * The tree's content comes only from refresh(), which rebuilds the source model from the
 * subscription. refresh() does nothing beyond disabling the controls until setEnabled(true) has
 * been called. If an active agent group is set before createControl, the tree shows check boxes,
 * and checking or unchecking a measure adds that group to, or removes it from, the measure's
 * source groups. createControl must run before createButtonBar, refresh or any selection method,
 * because it creates the tree controller, filter control and item manager that these use.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.client.core.actions.DetailsAction;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.core.base.CopyDataAdapter;
import com.dynatrace.diagnostics.client.core.base.PasteDataAdapter;
import com.dynatrace.diagnostics.client.details.MeasureSummaryDetailsProvider;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.application.DialogMode;
import com.dynatrace.diagnostics.client.domain.configuration.application.EditMeasureAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.IncidentRuleEditDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationDialog;
import com.dynatrace.diagnostics.client.util.IncidentRuleUtils;
import com.dynatrace.diagnostics.client.util.OnFinish;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.global.AgentGroupContainer;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.portlets.dnd.MeasureReferenceTransfer;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;
import com.dynatrace.diagnostics.sdk.ui.components.filter.Filterable;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractCellPaintListener;
import com.dynatrace.diagnostics.sdk.ui.components.tree.FlatStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeStateAdapter;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeViewerInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilderSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BaseMeasurePickerSection implements Filterable {

	private static final Logger log = Logger.getLogger(BaseMeasurePickerSection.class.getName());
	// members
	protected TreeController<Object> treeController;
	protected MeasurePickerTableConfiguration treeControllerTableConfiguration;
	/**
	 * Only created when no active agent group is set. refresh checks it for null before passing
	 * the preferences set to it.
	 */
	protected MeasurePickerAgentsTreeStructureBuilder measurePickerAgentsTreeStructureBuilder;
	private SystemProfilePreferencesSet sysProfPrefSet;
	/**
	 * Key under which MeasurePickerState stores the chosen view mode and the last session for this
	 * picker.
	 */
	protected MeasurePickerMode measurePickerMode = MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY; 
	protected MeasurePickerState measurePickerState;
	private Control filterControl;
	private CommunicationManagerInterface communicationManager;
	private SessionReference sessionReference;
	private Composite parent;
	/**
	 * Read only by refresh. It stays false until setEnabled(true), so every refresh before that
	 * only disables the filter, tree and add action.
	 */
	private boolean enabled = false;
	// actions
	protected MeasurePasteAction pasteAction;
	protected MeasureAddAction addAction;
	protected MeasureEditAction editAction;
	protected MeasureDeleteAction deleteAction;
	protected MeasureCopyAction copyAction;
	protected GenerateIncidentRuleAction generateIncidentRuleAction;
	protected MeasureDetailsAction detailsAction;

	private TableItemManager itemManager;
	/**
	 * Must be set before createControl. A non-null value switches the tree to check-box mode,
	 * installs the checking node factory and leaves out the agents tree builder.
	 */
	private AgentGroupReference activeAgentGroupReference = null;
	/**
	 * Makes a server session count as editable in isServerSessionOrStored, which controls incident
	 * rule generation and the editable flag passed to dialogs.
	 */
	private boolean isServerMetricsSupported = false;
	/**
	 * Optional override for getAvailableMetricGroups. While it is null, the groups are computed on
	 * each call.
	 */
	private Collection<MetricGroupReference> availableMetricGroups = null;

	// constructor
	public BaseMeasurePickerSection(MeasurePickerState measurePickerState, CommunicationManagerInterface communicationManager, SystemProfilePreferencesSet sysProfPrefSet,
			SessionReference sessionReference) {
		// The constructor only stores collaborators. No SWT controls exist until createControl is
		// called.
		this.sysProfPrefSet = sysProfPrefSet;
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
		this.measurePickerState = measurePickerState;
	}
	
	// methods
	public void createControl(Composite parent, final MeasurePickerState measurePickerState, Shell parentShell) {
		// Layout: a two-column strip holds the button bar (view-mode control) and the filter
		// field, and a fill-both wrapper below it holds the tree.
		this.parent = parent;
		// create a controlComposite for button bar,tree view controls and filter
		Composite controlComposite = UiUtils.createComposite(parent, SWT.NONE, 2, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		Composite buttonBarComposite = UiUtils.createComposite(controlComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.HORIZONTAL_ALIGN_BEGINNING);
		Composite treeWrapper = new Composite(parent, SWT.NONE);
		GridLayout treeWrapperLayout = new GridLayout();
		treeWrapperLayout.marginWidth = 0;
		treeWrapperLayout.marginHeight = 0;
		treeWrapper.setLayout(treeWrapperLayout);
		treeWrapper.setLayoutData(new GridData(GridData.FILL_BOTH));
		// creates a controller and set some options
		
		treeControllerTableConfiguration = createTableConfiguration();
		// The table configuration must be created first, because createTreeController hands it to
		// the new controller.
		treeController = createTreeController();
		// In check-box mode each new node starts unchecked. A measure node is checked only if the
		// active group appears among its source groups. For example, a measure with source groups
		// {A, B} and active group B is shown checked.
		if (activeAgentGroupReference != null) {
			treeController.setTreeNodeFactory(new VirtualTreeNodeFactory<Object>() {

				@Override
				public TreeNodeInterface createNode(Object data) {
					TreeNodeInterface node = super.createNode(data);
					node.setChecked(false);
					if (data instanceof MeasureReference) {
						MeasureReference<?> measure = (MeasureReference<?>) data;
						CoreMeasure<?> dataObjectReadOnly = (CoreMeasure<?>) measure.getDataObjectReadOnly();
						// A measure with no data object cannot be checked against groups and stays
						// unchecked.
						if (dataObjectReadOnly == null) {
							return node;
						}
						Iterator<AgentGroupReference> iterator = dataObjectReadOnly.getSourceGroupReferences().iterator();
						while (iterator.hasNext()) {
							if (iterator.next().equals(activeAgentGroupReference)) {
								node.setChecked(true);
								return node;
							}
						}
					}
					return node;
				}
			});
		}
		// addTreeBuilders reads treeControllerTableConfiguration and activeAgentGroupReference, so
		// both must already be set at this point.
		addTreeBuilders(treeController, measurePickerState);
		// create viewers, filter label and update controller
		if (activeAgentGroupReference != null) {
			// SWT.CHECK gives each row a check box for the agent-group assignment. Without an
			// active group, a plain bordered tree is used.
			treeController.createControl(treeWrapper, SWT.CHECK);
		} else {
			treeController.createControl(treeWrapper, SWT.BORDER);
		}
		treeController.createViewModeControl(buttonBarComposite);
		filterControl = treeController.createFilterControl(controlComposite);
		treeController.disableCloseShellOnEnter(parentShell);
		// The tree stays disabled while listeners are attached, and is enabled again once the node
		// state listener is in place.
		treeController.setEnabled(false);
		treeController.addTreeStructureBuilderSelectionListener(new TreeStructureBuilderSelectionListener() {
			public void selectionChanged(TreeStructureBuilder<?> treeStructureBuilder) {
				// Stores the chosen builder's label as the view mode for this picker mode, so
				// addTreeBuilders can restore it next time.
				measurePickerState.setViewMode(measurePickerMode, treeStructureBuilder.getLabel());
			}
		});
		treeController.getRenderer().addCellPaintListener(new AbstractCellPaintListener<Object>() {
			@Override
			public void paintCell(GC gc, Rectangle area, int col, Object obj, TableConfiguration<Object> tableConfig) {
				// Column index 3 is painted as a solid swatch in the measure's own RGB colour,
				// covering the whole clipped cell. Other columns and non-measure rows are left to
				// the default renderer.
				if (col == 3) {
					if (obj instanceof MeasureReference) {
						MeasureReference<?> ref = (MeasureReference<?>) obj;
						Measure<?> measure = ref.getMeasure();
						RgbColor color = measure.getRgbColor();
						Color swtColor = ColorManager.getInstance().getSwtColor(color);
						gc.setBackground(swtColor);
						gc.fillRectangle(gc.getClipping());
					}
				}
			}
		});
		treeController.getViewer().addTreeNodeStateListener(new TreeNodeStateAdapter() {
			public void treeNodeChecked(TreeNodeInterface node) {
				// The node's data is resolved to the subscription's stored reference, so the
				// change is committed to the measure the config holds.
				MeasureSubscription measureSubscription = getSystemProfilePreferencesSet().getApplicationConfig().getMeasureSubscription();
				if (node.getData() instanceof MeasureReference) {
					MeasureReference<?> data = (MeasureReference<?>) node.getData();
					MeasureReference<?> measureByReference = measureSubscription.getMeasureByReference(data);
					setAgentGroup(measureByReference);
				} else {
					// A non-measure node, such as a group, checks every child, and each child's
					// data is cast to a measure reference and gets the active group.
					List<TreeNodeInterface> childrenList = node.getChildrenList();
					for (TreeNodeInterface treeNodeInterface : childrenList) {
						treeNodeInterface.setChecked(true);
						MeasureReference<?> child = (MeasureReference<?>) treeNodeInterface.getData();
						MeasureReference<?> measureByReference = measureSubscription.getMeasureByReference(child);
						setAgentGroup(measureByReference);
					}
				}
				// Rebuilds the tree from the subscription so the new source groups show in the
				// view.
				refresh();
			}

			public void treeNodeUnchecked(TreeNodeInterface node) {
				List<TreeNodeInterface> childrenList = node.getChildrenList();
				MeasureSubscription measureSubscription = sysProfPrefSet.getApplicationConfig().getMeasureSubscription();
				if (node.getData() instanceof MeasureReference) {
					MeasureReference<?> data = (MeasureReference<?>) node.getData();
					MeasureReference<?> measureByReference = measureSubscription.getMeasureByReference(data);
					removeAgentGroup(measureByReference);
					// Unchecking one measure also unchecks its parent node, because the group is
					// no longer fully assigned.
					TreeNodeInterface parentNode = node.getParent();
					parentNode.setChecked(false);
				} else {
					for (TreeNodeInterface treeNodeInterface : childrenList) {
						treeNodeInterface.setChecked(false);
						MeasureReference<?> child = (MeasureReference<?>) treeNodeInterface.getData();
						MeasureReference<?> measureByReference = measureSubscription.getMeasureByReference(child);
						removeAgentGroup(measureByReference);
					}
				}
				refresh();
			}

			// Copies the current source groups into an insertion-ordered set, adds the active
			// group (adding it twice has no effect) and commits the modified copy. If no
			// modifiable copy is available, it only logs a warning.
			private void setAgentGroup(MeasureReference<?> data) {
				Measure newDataObjectForModification = data.getNewDataObjectForModification();
				if (newDataObjectForModification == null) {
					log.warning("No modification possible because Data object for measure " + data.getKeyId() + " was null");
					return;
				}
				Set<AgentGroupReference> sourceGroupReferences = new LinkedHashSet<AgentGroupReference>();
				sourceGroupReferences.addAll(newDataObjectForModification.getSourceGroupReferences());
				sourceGroupReferences.add(activeAgentGroupReference);
				newDataObjectForModification.setSourceGroupIds(sourceGroupReferences);
				data.commitNewDataObject(newDataObjectForModification);
			}

			// Removes the active group. If nothing is left, it falls back to ALL_AGENT_GROUPS so a
			// measure never ends up with an empty group set. For example, {A} with active group A
			// becomes {ALL}, while {A, B} becomes {B}.
			private void removeAgentGroup(MeasureReference<?> data) {
				Measure newDataObjectForModification = data.getNewDataObjectForModification();
				if (newDataObjectForModification == null) {
					log.warning("No modification possible because Data object for measure " + data.getKeyId() + " was null");
					return;
				}
				Set<AgentGroupReference> sourceGroupReferences = new LinkedHashSet<AgentGroupReference>();
				sourceGroupReferences.addAll(newDataObjectForModification.getSourceGroupReferences());
				sourceGroupReferences.remove(activeAgentGroupReference);
				if (sourceGroupReferences.isEmpty()) {
					sourceGroupReferences.add(ClientServerConstants.ALL_AGENT_GROUPS);
				}
				newDataObjectForModification.setSourceGroupIds(sourceGroupReferences);
				data.commitNewDataObject(newDataObjectForModification);
			}
		});
		treeController.setEnabled(true);
		// The item manager is created last. createButtonBar dereferences it, so it only works
		// after this line.
		itemManager = createItemManager();
		treeController.setItemManager(itemManager);
		filterControl.forceFocus();
		
	}

	/**
	 * Overridable factory. Subclasses can supply another manager with different actions.
	 */
	protected TableItemManager createItemManager() {
		return new MeasureItemManager();
	}
	/**
	 * Needs createControl to have run first, or itemManager is still null.
	 */
	public void createButtonBar() {
		itemManager.createButtonBar(parent);
	}
	public void addSelectionListener(TreeControllerSelectionListener<Object> treeControllerSelectionListener) {
		treeController.addSelectionListener(treeControllerSelectionListener);
	}

	protected CommunicationManagerInterface getCommunicationManager() {
		return communicationManager;
	}

	protected MeasurePickerTableConfiguration createTableConfiguration() {
		return new MeasurePickerTableConfiguration();
	}
	
	/**
	 * The metrics builder is always added. The agents builder is added only without an active
	 * agent group, because check-box mode works on the metric grouping alone. When no view mode is
	 * stored for this picker mode yet, the metrics builder's label becomes the stored default.
	 */
	protected void addTreeBuilders(TreeController<Object> controller, MeasurePickerState measurePickerState) {
		MeasurePickerMetricsTreeStructureBuilder measurePickerMetricsTreeStructureBuilder = null;
		measurePickerMetricsTreeStructureBuilder = new MeasurePickerMetricsTreeStructureBuilder();
		treeControllerTableConfiguration.setViewMode(measurePickerState.getViewMode(measurePickerMode));
		controller.addTreeStructureBuilder(measurePickerMetricsTreeStructureBuilder);
		if (activeAgentGroupReference == null) {
			measurePickerAgentsTreeStructureBuilder = new MeasurePickerAgentsTreeStructureBuilder();
			controller.addTreeStructureBuilder(measurePickerAgentsTreeStructureBuilder);
		}
		if (measurePickerState.getViewMode(measurePickerMode) == null) {
			measurePickerState.setViewMode(measurePickerMode, measurePickerMetricsTreeStructureBuilder.getLabel());
		}
	}

	/**
	 * TreeController is built as a raw type, hence the suppression. The flat structure builder
	 * hides column 0 in flat view.
	 */
	@SuppressWarnings("unchecked")
	protected TreeController<Object> createTreeController() {
		return new TreeController(treeControllerTableConfiguration, true,
				new FlatStructureBuilder<Object>() {
					public int[] getColumnIndicesToHide() {
						return new int[] { 0 };
					}
				});
	}

	protected MeasurePickerTableConfiguration getTreeControllerTableConfiguration() {
		return treeControllerTableConfiguration;
	}

	protected SessionType getSessionType() {
		return getSessionReference().getType();
	}

	/**
	 * Acts only when the selection holds exactly one measure; other selections do nothing. The
	 * measure must have an active threshold, otherwise an information dialog is shown. Any missing
	 * config part aborts with a warning.
	 */
	private void generateIncidentRule() {
		// Saves the tree state before any dialog opens, so the view can be restored after the
		// config changes.
		treeController.saveState();
		MeasureReference<?> measure = getSelectedMeasure();
		if (measure != null) {
			Measure<?> dataObjectReadOnly = (Measure<?>) measure.getDataObjectReadOnly();
			// Measures without a data object are treated like ones with no active threshold, and
			// both lead to the information dialog.
			if (dataObjectReadOnly != null && dataObjectReadOnly.isThresholdActive()) {
				ApplicationConfig applicationConfig = getSystemProfilePreferencesSet().getApplicationConfig();
				if (applicationConfig == null) {
					log.warning("Application config was null");
					return;
				}
				MetricGroupFactory metricGroupFactory = applicationConfig.getMetricGroupFactory();
				if (metricGroupFactory == null) {
					log.warning("MetricGroupFactory config was null");
					return;
				}
				Collection<MetricGroupReference> allMetricGroups = metricGroupFactory.getAllMetricGroups();
				if (allMetricGroups == null) {
					log.warning("MetricGroup config was null");
					return;
				}
				AgentGroupContainer agentGroupReferences = applicationConfig.getAgentGroups();
				if (agentGroupReferences == null) {
					log.warning("AgentGroupReferences were null");
					return;
				}
				// One or more rule configs are generated for the measure. Each one opens in an
				// add-mode dialog, and only confirmed rules are added to the config.
				Collection<RuleConfigReference> ruleConfigs = IncidentRuleUtils.generateIncidentRules(applicationConfig, measure, null);
				if (ruleConfigs.size() > 0) {
					for (RuleConfigReference ruleConfig : ruleConfigs) {
						boolean isModified = IncidentRuleEditDialog.openModifyRule(	ruleConfig,	getCommunicationManager(),
																															getSystemProfilePreferencesSet(), applicationConfig, allMetricGroups,
																															agentGroupReferences, applicationConfig.getActiveProfileConfig(),
																															DialogMode.ADD, !isServerSessionOrStored()) != null;
						// The first dialog that returns no result ends the loop. Rules confirmed
						// before it stay added. For example, with three generated rules and a
						// cancel on the second, only the first is stored.
						if (!isModified) {
							return;
						}
						applicationConfig.getIncidentRuleConfigs().add(ruleConfig);
					}
				}
			} else {
				DialogCenter.openInformation("No threshold is set on the selected measure!", parent.getShell());
			}
		}
	}

	/**
	 * Resolves the given reference to the metric instance held by the current application config's
	 * metric group factory.
	 */
	public MetricReference getMetricReferenceForId(MetricReference metricReference) {
		return sysProfPrefSet.getApplicationConfig().getMetricGroupFactory().getMetricByReference(metricReference);
	}

	public SystemProfilePreferencesSet getSystemProfilePreferencesSet() {
		return sysProfPrefSet;
	}

	public void setSystemProfilePreferencesSet(SystemProfilePreferencesSet systemProfilePreferencesSet) {
		this.sysProfPrefSet = systemProfilePreferencesSet;
	}

	/**
	 * The Filterable methods all delegate straight to the tree controller.
	 */
	public boolean isFilterable() {
		return treeController.isFilterable();
	}

	public void applyFilter(String filter) {
		treeController.applyFilter(filter);
	}

	public void clearFilter() {
		treeController.clearFilter();
	}

	public Collection<Object> getSelectedItems() {
		return treeController.getSelectedObjects();
	}

	/**
	 * Collects the selection as a list of measures, expanding a selected parent node into every
	 * non-dynamic measure below it.
	 */
	public Collection<MeasureReference<?>> getSelectedMeasures() {
		// This is a list, so a measure that is reached both directly and through a selected parent
		// node is counted twice.
		List<MeasureReference<?>> selectedMeasures = new ArrayList<MeasureReference<?>>();
		Collection<TreeNodeInterface> selectedNodes = treeController.getSelectedNodes();
		fetchSelectedMeasuresRecursive(selectedMeasures, selectedNodes);
		return selectedMeasures;
	}

	/**
	 * Returns a measure only when the expanded selection has exactly one entry, and null
	 * otherwise. For example, selecting a metric group node that holds a single measure yields
	 * that measure.
	 */
	public MeasureReference<?> getSelectedMeasure() {
		Collection<MeasureReference<?>> selectedMeasures = getSelectedMeasures();
		if (selectedMeasures.size() == 1) {
			return selectedMeasures.iterator().next();
		}
		return null;
	}

	public TreeNodeViewerInterface<Object> getViewer() {
		return treeController.getViewer();
	}

	/**
	 * The filter, tree and add action follow the enabled flag on every call. When disabled, the
	 * method stops here and the tree keeps its old model.
	 */
	public void refresh() {
		filterControl.setEnabled(enabled);
		treeController.setEnabled(enabled);
		addAction.setEnabled(enabled);
		if (!enabled) {
			return;
		}
		filterControl.forceFocus();
		SessionReference sessionReference = getSessionReference();
		// Records the session this picker last showed, per picker mode, in the shared state.
		measurePickerState.setLastSessionReference(measurePickerMode, sessionReference);
		// Without a preferences set or an application config, the method logs and leaves the
		// previous tree content in place.
		if (sysProfPrefSet == null) {
			log.severe(" SystemprofilePrefencesSet was null");
			return;
		}
		if (sysProfPrefSet.getApplicationConfig() == null) {
			log.severe("ApplicationConfig was null");
			return;
		}
		// Pushes the current preferences set into the table configuration and the agents builder
		// before the model changes, so both render against the same config.
		treeControllerTableConfiguration.sytemProfilePreferencesSet(sysProfPrefSet);
		if (measurePickerAgentsTreeStructureBuilder != null) {
			measurePickerAgentsTreeStructureBuilder.setApplicationConfig(sysProfPrefSet);
		}
		// Every subscription entry is cast to a measure reference, and entries without a data
		// object are skipped silently.
		Iterator<MeasureReferenceInterface<?>> allMeasuresIt = getSystemProfilePreferencesSet().getApplicationConfig().getMeasureSubscription().iterator();
		Collection<MeasureReference<?>> allMeasures = new ArrayList<MeasureReference<?>>();
		while (allMeasuresIt.hasNext()) {
			MeasureReference<?> measureReference = (MeasureReference<?>) allMeasuresIt.next();
			Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();
			if (measure != null) {
				MetricReference metricReference = measure.getMetricReference();
				// A measure whose metric is missing is logged and left out of the tree.
				if (metricReference == null) {
					if (log.isLoggable(Level.WARNING)) {
						log.warning(TextUtils.merge("Metric for measure: {0} was null", new Object[] { measureReference.toString() }));
					}						
					continue;
				}
				// A measure is shown only if its metric supports one of the config's technology
				// types, it is not a monitor measure and it is not dynamic.
				if (metricReference.isTechnologyTypeSupported(sysProfPrefSet.getApplicationConfig().getTechnologyTypes()) && !(measure instanceof MonitorMeasure)) {
					if (!measureReference.isDynamic()) {
						allMeasures.add(measureReference);
					}
				}
			}
		}
		// Copied into an Object collection because the controller's source model is typed as
		// Collection<Object>.
		Collection<Object> sourceModel = new ArrayList<Object>();
		sourceModel.addAll(allMeasures);
		treeController.setSourceModel(sourceModel);
	}

	protected SessionReference getSessionReference() {
		return sessionReference;
	}
	
	/**
	 * Opens the measure configuration dialog on the working subscription. The session's
	 * editability is passed negated from isServerSessionOrStored.
	 */
	public void addAction() {
		MeasureConfigurationDialog measureConfigurationDialog = new MeasureConfigurationDialog(parent.getShell());
		ApplicationConfig applicationConfig = getSystemProfilePreferencesSet().getApplicationConfig();
		if (applicationConfig == null) {
			log.info("Application config was null");
			return;
		}
		MeasureSubscription measureSubscription = applicationConfig.getMeasureSubscription();
		measureConfigurationDialog.setWorkingMeasureSubscription(measureSubscription);
		measureConfigurationDialog.setServerMetricsSupported(isServerMetricsSupported);
		int returnVal = measureConfigurationDialog.openContent(communicationManager, applicationConfig, getAvailableMetricGroups(), applicationConfig.getAgentGroups(), !isServerSessionOrStored());
		// A return of -1 or CANCEL counts as not confirmed. A confirmed reference is stored in
		// both the config and the subscription and then selected, and refresh redraws the tree
		// with that selection.
		if (returnVal != -1 && returnVal != Window.CANCEL) {
			MeasureReference<?> measureReference = measureConfigurationDialog.getSelectedMeasureReference();
			Collection<Object> measures = new ArrayList<Object>();
			if (measureReference != null) {
				applicationConfig.addOrReplaceMeasure(measureReference);
				measureSubscription.addOrReplace(measureReference);
				measures.add(measureReference);
				treeController.setSelectedObjects(measures);
				refresh();
			}
		} else  if(measureConfigurationDialog.isMeasureAdded()){
			// a measure was added
			refresh();
		}
	}
	
	///////////
	// ACTIONS
	///////////
	protected abstract class MeasureConfigurationAction extends AbstractButtonBarAction {
		/**
		 * Shared base for the picker's button-bar actions. It takes the label and the image file
		 * name.
		 */
		protected MeasureConfigurationAction(String text, String image) {
			super(text, image);
		}
	}

	/**
	 * Supplies the actions, their placement and their enablement to the generic table item
	 * manager.
	 */
	protected class MeasureItemManager extends TableItemManager {

		@Override
		public void createActions() {
			// Each action is stored both in the manager's default slot and in the section's field,
			// so outer methods such as refresh and setEditEnabled can reach it.
			defaultPasteAction = pasteAction = new MeasurePasteAction();
			defaultAddAction = addAction = new MeasureAddAction();
			defaultEditAction = editAction = new MeasureEditAction();
			defaultDeleteAction = deleteAction = new MeasureDeleteAction();
			defaultCopyAction = copyAction = new MeasureCopyAction();
			generateIncidentRuleAction = new GenerateIncidentRuleAction();
			detailsAction = new MeasureDetailsAction();
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			// In server sessions without server metrics support, and in stored sessions, the
			// incident rule action is left out of the button bar.
			if (!isServerSessionOrStored()) {
				return new ButtonBarAction[] { generateIncidentRuleAction, addAction, editAction, deleteAction };
			} else {
				return new ButtonBarAction[] { addAction, editAction, deleteAction };
			}
		}

		@Override
		public IAction getDoubleClickAction() {
			// Double-clicking a row runs the edit action.
			return editAction;
		}

		@Override
		public IAction[] getContextMenuActions() {
			// Same rule as the button bar: rule generation is offered only when
			// isServerSessionOrStored is false.
			if (!isServerSessionOrStored()) {
				return new IAction[] { detailsAction, null, generateIncidentRuleAction, addAction, editAction, null, copyAction, pasteAction, deleteAction };
			} else {
				return new IAction[] { detailsAction, null, addAction, editAction, null, copyAction, pasteAction, deleteAction };
			}
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			// hasSelection means exactly one measure. hasNestedSelection means at least one
			// measure, or any metric or agent group node. For example, a group holding two
			// measures gives hasSelection false and hasNestedSelection true, so copy and delete
			// are on and edit and details are off.
			boolean hasSelection = getSelectedMeasures().size() == 1;
			boolean hasNestedSelection = getSelectedMeasures().size() > 0 || isParentSelected();
			setDetailsActionEnabled(isEnabled && hasSelection);
			setAddActionEnabled(isEnabled);
			setCopyActionEnabled(isEnabled && hasNestedSelection);
			setPasteActionEnabled(isEnabled && isPasteOptionEnabled());
			// Edit also requires write permission on the application config, and setEditEnabled
			// checks that permission a second time.
			setEditEnabled((isEnabled && hasSelection) && getPermission());
			setDeleteActionEnabled(isEnabled && hasNestedSelection);
			// generate rule action
			boolean generateIncidentRule = false;
			// Rule generation needs a single measure whose data object has an active threshold, in
			// a session where rule generation is allowed.
			if (hasSelection && getSelectedMeasures().size() == 1) {
				MeasureReference<?> measureReference = getSelectedMeasure();
				Measure<?> dataObjectReadOnly = (Measure<?>) measureReference.getDataObjectReadOnly();
				if (dataObjectReadOnly != null) {
					generateIncidentRule = dataObjectReadOnly.isThresholdActive();
				}
			}
			generateIncidentRuleAction.setEnabled(hasSelection && generateIncidentRule && !isServerSessionOrStored());
		}
		
		protected void setDeleteActionEnabled(boolean isEnabled) {
			deleteAction.setEnabled(isEnabled);
		}

		protected void setDetailsActionEnabled(boolean isEnabled) {
			detailsAction.setEnabled(isEnabled);
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			super.selectionChanged(event);
		}
		@Override
		public void notifyMenuAboutToShow() {
			// Enablement is recomputed from the single selected measure just before the context
			// menu opens. Delete is only switched off here, never switched on.
			MeasureReference<?> selectedMeasure = getSelectedMeasure();
			if (selectedMeasure == null) {
				deleteAction.setEnabled(false);
			}
			editAction.setEnabled(selectedMeasure != null && getPermission());
			detailsAction.setEnabled(selectedMeasure != null);
			generateIncidentRuleAction.setEnabled(	selectedMeasure != null && 
																							selectedMeasure.getDataObjectReadOnly() != null &&
																							((Measure<?>)selectedMeasure.getDataObjectReadOnly()).isThresholdActive() &&
																							!isServerSessionOrStored());							
			super.notifyMenuAboutToShow();
		}
	};

	/**
	 * Paste side of the clipboard exchange. It accepts only the measure reference transfer and
	 * merges each pasted measure into the working subscription.
	 */
	private class MeasurePasteDataAdapter extends PasteDataAdapter {

		@Override
		public boolean isPasteOptionEnabled() {
			return true;
		}
		
		@Override
		public Transfer[] getSupportedPasteTransfers() {
			return new Transfer[] { MeasureReferenceTransfer.getInstance() };
		}

		@Override
		public void paste(ClipboardAccessor clipboardAccessor) {
			// transfer to measure objects from clip board
			Collection<MeasureReference> pastedMeasureReferences = clipboardAccessor.receive(MeasureReference.class, MeasureReferenceTransfer.getInstance());
			if (pastedMeasureReferences == null)
				return;
			if (pastedMeasureReferences.isEmpty())
				return;
			for (MeasureReference<?> pastedMeasureReference : pastedMeasureReferences) {
				if (pastedMeasureReference == null)
					continue;
				Measure<?> pastedMeasure = (Measure<?>) pastedMeasureReference.getDataObjectReadOnly();
				if (pastedMeasure == null)
					continue;
				MetricReference pastedMetricReference = pastedMeasure.getMetricReference();
				if (pastedMetricReference == null)
					continue;
				SystemProfilePreferencesSet currentSystemProfilePreferencesSet = getSystemProfilePreferencesSet();
				if (currentSystemProfilePreferencesSet == null)
					continue;
				ApplicationConfig applicationConfig = currentSystemProfilePreferencesSet.getApplicationConfig();
				if (applicationConfig == null)
					continue;
				MetricGroupFactory metricGroupFactory = applicationConfig.getMetricGroupFactory();
				if (metricGroupFactory == null)
					continue;
				MetricReference existingMetricReference = metricGroupFactory.getMetricByReference(pastedMetricReference);
				if (existingMetricReference == null)
					continue;
				// Points the pasted measure at this config's own metric instance instead of the
				// one carried on the clipboard.
				pastedMeasure.setMetricReference(existingMetricReference);
				MeasureSubscription workingMeasureSubscription = getSystemProfilePreferencesSet().getApplicationConfig().getMeasureSubscription();
				MeasureReference<?> storedMeasure = workingMeasureSubscription.getMeasureByReference(pastedMeasureReference);
				// A pasted measure whose key already exists in the subscription is renamed against
				// it, so addOrReplace does not overwrite the stored measure.
				if (storedMeasure != null) {
					// there is a measure in the subscription that has the same id, we need to rename the pasted measure
					pastedMeasureReference.renameIfNecessary(workingMeasureSubscription);
				}
				// The pasted measure becomes its own parent key.
				pastedMeasureReference.setParentKeyId(pastedMeasureReference.getKeyId());
				// correct sourcegroup references
				Set<AgentGroupReference> sourceGroupReferences = ((CoreMeasure<?>) pastedMeasureReference.getDataObjectReadOnly()).getSourceGroupReferences();
				if(sourceGroupReferences != null) {
					HashSet<AgentGroupReference> newSourceGroupReferences = new HashSet<AgentGroupReference>();
					for (AgentGroupReference agentGroupReference : sourceGroupReferences) {
						if(agentGroupReference == null) {
							continue;
						}
						if(agentGroupReference.equals(ClientServerConstants.ALL_AGENT_GROUPS)) {
							if(!newSourceGroupReferences.contains(ClientServerConstants.ALL_AGENT_GROUPS)) {
								newSourceGroupReferences.add(ClientServerConstants.ALL_AGENT_GROUPS);								
							}
							continue;
						}
						AgentGroupReference storedGroup = applicationConfig.getAgentGroups().get(agentGroupReference);
						if(storedGroup != null) {
							newSourceGroupReferences.add(storedGroup);	
						}
					}
					if(newSourceGroupReferences.isEmpty()) {
						newSourceGroupReferences.add(ClientServerConstants.ALL_AGENT_GROUPS);	
					}
					((CoreMeasure<?>) pastedMeasureReference.getDataObjectReadOnly()).setSourceGroupIds(newSourceGroupReferences);
				}
				
				workingMeasureSubscription.addOrReplace(pastedMeasureReference);
			}
			// Runs once after the loop, even if every item was skipped: the config is checked, the
			// paste action is reset and the tree is rebuilt.
			getSystemProfilePreferencesSet().getApplicationConfig().verifyIntegrity();
			pasteAction.reset();
			refresh();
		}
	}

	/**
	 * Copy side of the clipboard exchange. It sends the list given at construction using the
	 * measure reference transfer.
	 */
	private class MeasureCopyDataAdapter extends CopyDataAdapter {
		List<MeasureReference<?>> localMeasures = null;

		@Override
		public Transfer[] getSupportedCopyTransfers() {
			return new Transfer[] { MeasureReferenceTransfer.getInstance() };
		}

		public MeasureCopyDataAdapter(List<MeasureReference<?>> measures) {
			localMeasures = measures;
		}

		@Override
		public Transfer getDefaultTransferForCopy() {
			return MeasureReferenceTransfer.getInstance();
		}

		@Override
		public boolean isCopyOptionEnabled() {
			// Copy is offered only for a non-null, non-empty list, and provideCopyDataSet sends
			// nothing otherwise.
			return localMeasures != null && localMeasures.size() > 0;
		}

		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			if (isCopyOptionEnabled() == false) {
				return;
			}
			clipboardFeeder.sendToClipboard(localMeasures, MeasureReferenceTransfer.getInstance());
		}
	}

	/**
	 * Asks the shared paste action whether the current clipboard content fits a fresh measure
	 * paste adapter.
	 */
	public boolean isPasteOptionEnabled() {
		return PasteAction.instance().isPasteable(new MeasurePasteDataAdapter());
	}

	/**
	 * True when the communication manager grants write access to the application config.
	 */
	public boolean getPermission() {
		return communicationManager.hasPermission(new Permission[] {Permission.WriteApplicationConfig});		
	}
	public void setEditEnabled(boolean isEnabled) {
		editAction.setEnabled(isEnabled && getPermission());
	}

	public void setPasteActionEnabled(boolean isEnabled) {
		pasteAction.setEnabled(isEnabled);
	}

	public void setCopyActionEnabled(boolean isEnabled) {
		copyAction.setEnabled(isEnabled);
	}

	public void setAddActionEnabled(boolean isEnabled) {
		addAction.setEnabled(isEnabled);
	}

	/**
	 * Returns true for a stored session, and for a server session unless server metrics are
	 * supported. All other session types return false.
	 */
	private boolean isServerSessionOrStored() {
		if (getSessionReference().getType() == SessionType.server) {
			if (isServerMetricsSupported) {
				return false;
			} else {
				return true;
			}
		} else if(getSessionReference().getType() == SessionType.stored) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Bound to CTRL+G. It runs generateIncidentRule, which acts only on a single measure.
	 */
	private class GenerateIncidentRuleAction extends MeasureConfigurationAction {
		public GenerateIncidentRuleAction() {
			super("Generate Incident Rule", "export.gif");
			setAccelerator(Action.convertAccelerator("CTRL+G"));
		}

		@Override
		public void run() {
			generateIncidentRule();
		}
	}

	private class MeasureCopyAction extends MeasureConfigurationAction {
		public MeasureCopyAction() {
			super("Copy", "copy.gif");
			setAccelerator(Action.convertAccelerator("CTRL+C"));
		}

		@Override
		public void run() {
			copy();
		}
	}

	private class MeasurePasteAction extends MeasureConfigurationAction {

		/**
		 * Stored per-topic decisions are returned without asking. An undefined decision opens a
		 * five-button question dialog. Button 0 answers yes this time only, and button 1 answers
		 * yes and stores YES for the topic. Button 2 answers no this time only. Button 3 stores NO
		 * and answers no. Button 4 cancels the action and stores NO. Any other return value
		 * answers no.
		 */
		public Decision queryDecision(String topic, String title, String message) {
			Decision desicion = getDesicion(topic);
			if (desicion == Decision.NO) {
				return Decision.NO;
			} else if (desicion == Decision.YES) {
				return Decision.YES;
			} else if (desicion == Decision.UNDEFINED) {
				System.out.println("TODO change to DialogCenter.openQuestion");
				MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), title, null, message, MessageDialog.QUESTION, new String[] {
						IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
				int chosen = dialog.open();
				switch (chosen) {
					case 0: // yes
							break;
					case 1: // yes for all
							setDecision(topic, Decision.YES);
							break;
					// There is no break here: no-to-all stores NO and then falls into the plain no
					// case, which returns NO.
					case 3: // no for all
							setDecision(topic, Decision.NO);
					case 2: // no
							return Decision.NO;
					case 4: // cancel
							cancel();
							setDecision(topic, Decision.NO);
							return Decision.NO;
							
					default:
						return Decision.NO;
				}
				return Decision.YES;
			}
			// Any stored decision other than YES, NO or UNDEFINED is treated as no.
			return Decision.NO;
		}

		public MeasurePasteAction() {
			super("Paste", "paste.gif");
			setAccelerator(Action.convertAccelerator("CTRL+V"));
		}

		@Override
		public void run() {
			paste();
		}
	}

	private class MeasureAddAction extends MeasureConfigurationAction {
		public MeasureAddAction() {
			super("Add", "add.gif");
		}

		@Override
		public void run() {
			addAction();
		}
	}

	private class MeasureEditAction extends MeasureConfigurationAction {
		public MeasureEditAction() {
			super("Edit", "edit.gif");
		}

		@Override
		public void run() {
			doEditAction();
		}
	}

	private class MeasureDeleteAction extends MeasureConfigurationAction {
		public MeasureDeleteAction() {
			super("Delete", "delete.gif");
		}

		@Override
		public void run() {
			Collection<MeasureReference<?>> measureReferences = getSelectedMeasures();
			// A selection that expands to more than one measure takes the multi-delete path. An
			// empty selection takes the single path and ends because getSelectedMeasure returns
			// null.
			boolean isMulti = measureReferences.size() > 1;
			if (getSystemProfilePreferencesSet().getApplicationConfig() == null) {
				return;
			}
			if (isMulti == false) {
				MeasureReference<?> measureReference = getSelectedMeasure();
				if (measureReference == null) {
					return;
				}
				// The referential check returns a description of what depends on the measure. A
				// confirmation is asked only when it returns one, and declining keeps the measure.
				String info = MeasureConfigurationUtils.referentialIntegrityCheck(measureReference, getSystemProfilePreferencesSet().getApplicationConfig());
				if (info != null) {
					if (!MessageDialog.openQuestion(parent.getShell(), null, "Do you really want to delete the Measure, related detail data will be affected?\n" + info)) {
						return;
					}
				}
				// The measure is removed from the subscription first, and then deleted from the
				// config together with the data that depends on it.
				getSystemProfilePreferencesSet().getApplicationConfig().getMeasureSubscription().remove(measureReference);
				getSystemProfilePreferencesSet().getApplicationConfig().deleteCascade(measureReference);
			} else {
				// Multiple measures get one confirmation that states the count, for example
				// "delete 3 Measures". No per-measure referential check is made.
				if (MessageDialog.openQuestion(parent.getShell(), null, TextUtils.merge("Do you really want to delete {0} Measures, related detail data will be affected?",
						new Object[] { measureReferences.size() }))) {
					for (MeasureReference<?> measureReference : measureReferences) {
						getSystemProfilePreferencesSet().getApplicationConfig().getMeasureSubscription().remove(measureReference);
						getSystemProfilePreferencesSet().getApplicationConfig().deleteCascade(measureReference);
					}
				} else {
					return;
				}
			}
			refresh();
		}
	}

	private class MeasureDetailsAction extends MeasureConfigurationAction {
		public MeasureDetailsAction() {
			super("Details...", "lense.gif");
		}

		@Override
		public void run() {
			// Shows the summary details for the single selected measure, using the picker's table
			// configuration.
			MeasureReference<?> measure = getSelectedMeasure();
			DetailsAction<MeasureReference<?>> detailsAction = new DetailsAction<MeasureReference<?>>(new MeasureSummaryDetailsProvider(), measure, (TableConfiguration) treeControllerTableConfiguration);
			detailsAction.run();
		}
	}

	private void copy() {
		// Takes a snapshot of the expanded selection. An empty selection copies nothing.
		List<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>();
		measures.addAll(getSelectedMeasures());
		if (measures.size() == 0) {
			return;
		}
		CopyAction.instance().copyToClipboard(new MeasureCopyDataAdapter(measures));
	}

	protected void paste() {
		PasteAction.instance().pasteFromClipboard(new MeasurePasteDataAdapter());
	}

	/**
	 * Only stores the flag. Controls change on the next refresh.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected void forceFocusOnFilterControl() {
		filterControl.forceFocus();
	}

	protected void doEditAction() {
		// Saves the tree state before the edit dialog changes the config.
		treeController.saveState();
		Collection<Object> selectedMeasures = getSelectedItems();
		// Only a single selected item that is a measure reference is edited. A selected group node
		// does nothing.
		if (selectedMeasures.size() == 1) {
			Object object = selectedMeasures.iterator().next();
			if (object instanceof MeasureReference) {
				MeasureReference<?> fetchedMeasure = (MeasureReference<?>) object;
				// A dynamic measure cannot be edited directly. After the warning, which can be
				// suppressed, the edit goes to its template, found in the subscription through a
				// lookup reference built from the parent key with empty agent host and name.
				if (fetchedMeasure.isDynamic()) {
					if (fetchedMeasure.getDataObjectReadOnly() != null) {
						int returnCode = DialogCenter.openDontShowAgainWarningDialog(
							"EditDynamicMeausre", 
							"Your selection contains a dynamically generated measure, which can not be configured. Would you like to configure its measure template instead?", 
							true);
						if (returnCode == IDialogConstants.CANCEL_ID) {
							return;
						}
						MeasureReference lookupMeasure = new MeasureReference(fetchedMeasure.getParentKeyId(), fetchedMeasure.getNewDataObjectForModification());
						lookupMeasure.setAgentHost("");
						lookupMeasure.setAgentName("");
						lookupMeasure.setParentKeyId(fetchedMeasure.getParentKeyId());
						fetchedMeasure = (MeasureReference<?>) getSystemProfilePreferencesSet().getApplicationConfig().getMeasureSubscription().getMeasureByReference(lookupMeasure);
					}
				}
				final MeasureReference<?> measure = fetchedMeasure;
				EditMeasureAction editMeasureAction = new EditMeasureAction(
					measure, 
					new OnFinish<EditMeasureAction.EditMeasureActionOnFinishData>() {

						public void onFinish(EditMeasureAction.EditMeasureActionOnFinishData data) {
							// Nothing changes unless the dialog produced a clone with a measure.
							MeasureReference<?> clone = data.getClone();
							if (clone != null && clone.getMeasure() != null) {
								// take over the clone's key, keeping the parent key in line if it pointed to the measure itself
								if ((data.getReturnVal() != -1 && data.getReturnVal() != IDialogConstants.CANCEL_ID) || measure.getRuntimeId() != 0) {
									String cloneKeyId = clone.getKeyId();
									if (!measure.getKeyId().equals(cloneKeyId)) {
										if (measure.getKeyId().equals(measure.getParentKeyId())) {
											measure.setParentKeyId(cloneKeyId);
										}
										measure.setKeyId(cloneKeyId);
									}
								}
								
								// The clone's data is committed, and the config updated, only on
								// confirmation.
								if (data.getReturnVal() != -1 && data.getReturnVal() != IDialogConstants.CANCEL_ID) {
									measure.commitNewDataObjectUntyped(clone.getMeasure());
									getSystemProfilePreferencesSet().getApplicationConfig().addOrReplaceMeasure(measure);
									refresh();
								}
							}
						}
					}, 
					getCommunicationManager(), 
					getSystemProfilePreferencesSet().getApplicationConfig());
				
				editMeasureAction.run();
			}
		}
	}

	/**
	 * Must be called before createControl. Both createControl and addTreeBuilders read it there,
	 * and the check listeners read it later.
	 */
	public void setActiveAgentGroupReference(AgentGroupReference reference) {
		activeAgentGroupReference = reference;
	}

	public void setServerMetricsSupported(boolean isServerMetricsSupported) {
		this.isServerMetricsSupported = isServerMetricsSupported;
	}
	
	public boolean isServerMetricsSupported() {
		return isServerMetricsSupported;
	}

	/**
	 * An explicit override set through setAvailableMetricGroups wins. A session with one fixed
	 * unique id gets just two freshly created server metric groups. Every other session gets all
	 * of the factory's groups.
	 */
	public Collection<MetricGroupReference> getAvailableMetricGroups() {
		if (availableMetricGroups != null) {
			return availableMetricGroups;
		} else if (getSessionReference().getUniqueSessionId().equals("dynaTrace Self-Monitoring")) {
			List<MetricGroupReference> metricGroupReferences = new ArrayList<MetricGroupReference>();
			metricGroupReferences.add(sysProfPrefSet.getApplicationConfig().getMetricGroupFactory().createDtdServerMetricGroup());
			metricGroupReferences.add(sysProfPrefSet.getApplicationConfig().getMetricGroupFactory().createServerPerformanceMetricGroup());
			return metricGroupReferences;
		} else {
			return sysProfPrefSet.getApplicationConfig().getMetricGroupFactory().getAllMetricGroups();			
		}		
	}

	public void setAvailableMetricGroups(Collection<MetricGroupReference> availableMetricGroups) {
		this.availableMetricGroups = availableMetricGroups;
	}

	/**
	 * True if any selected object is a metric group or agent group node. setEnabled uses this to
	 * offer copy and delete for group selections.
	 */
	protected boolean isParentSelected() {
		Collection<Object> selectedItems = getSelectedItems();
		for (Object object : selectedItems) {
			if(object instanceof MetricGroupReference) {
				return true;
			} else if(object instanceof AgentGroupReference) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks depth-first, adding a node's descendants before the node itself. Non-measure data and
	 * dynamic measures are skipped. For example, a selected group with children m1 and dynamic m2
	 * yields [m1].
	 */
	private void fetchSelectedMeasuresRecursive(List<MeasureReference<?>> selectedMeasures, Collection<TreeNodeInterface> selectedNodes) {
		for (TreeNodeInterface treeNodeInterface : selectedNodes) {
			if ((treeNodeInterface.getChildrenCount()) > 0) {
				fetchSelectedMeasuresRecursive(selectedMeasures, treeNodeInterface.getChildrenList());
			}
			Object data = treeNodeInterface.getData();
			if (data instanceof MeasureReference<?> == false || ((MeasureReference<?>) data).isDynamic()) {
				continue;
			}
			selectedMeasures.add((MeasureReference<?>) data);
		}
	}
}
