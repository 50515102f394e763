/*
 * Lets the user view and change a measure subscription in an SWT tree table, with metric groups as
 * parent rows and their measures as children. The constructor builds a filter bar, the tree table
 * and a button bar, then fills the tree through buildTree. The tree is a checkbox tree when an
 * active agent group is given. Every add, edit, delete, paste and checkbox action changes
 * workingMeasureSubscription, and most of them then rebuild the tree from it.
 * setApplicationConfigData and setAgentGroups must be called before refresh or before checkboxes
 * are used, because buildTree and the check handler read that state.
 * writeUserChangesMeasureSubscription copies the working subscription back into the
 * ApplicationConfig.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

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
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureFilterComponent;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureTreeNode;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MetricGroupTreeNode;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MetricSearchPatternFilter;
import com.dynatrace.diagnostics.client.util.IncidentRuleUtils;
import com.dynatrace.diagnostics.client.util.OnFinish;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.portlets.dnd.MeasureReferenceTransfer;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterEvent;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterEventListener;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.ControlableTreeTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableSortManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A tree table component which shows measures. Provides add, remove, edit.
 */
public class SubscriptionTreeTableComponent {

	protected Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Column layout shared by the tree table, the sort manager, the label provider and the details
	 * action; the constructor sets the hidden state of column index 3 on it.
	 */
	private ControlableTableConfiguration<MeasureReference<?>> tableConfig = null;
	/**
	 * Set in the constructor after the label provider exists, because the provider is created
	 * before the table and only attached to it later.
	 */
	private ControlableTreeTableComponent<MeasureReference<?>> treeTable = null;
	/**
	 * Holds a CheckboxTreeViewer when an active agent group is given; in every case it is finally
	 * replaced by the viewer that the tree table reports.
	 */
	private TreeViewer treeViewer = null;

	private ApplicationConfig applicationConfig = null;
	private ApplicationProfileConfig profileConfig = null;
	/** The measure subscription the user is currently editing. */
	private MeasureSubscription workingMeasureSubscription = MeasureSubscription.createEmptyMeasureSubscription();


	/** The default Measures of this measure subscription. */
	private Collection<MeasureReference<?>> defaultMeasures = null;
	/** The available Agent Groups. */
	private Collection<AgentGroupReference> agentGroupReferences = null;

	/**
	 * Metric groups this profile may show; buildTree skips any group not in it, and null applies
	 * no such restriction.
	 */
	private Collection<MetricGroupReference> availableMetricGroups = null;

	private Collection<AbstractNodeAttachment> nodeAttachments = null;

	/**
	 * When non-null, the tree gets checkboxes and checking a measure adds this group to the
	 * measure's source groups.
	 */
	private AgentGroupReference activeAgentGroupReference = null;

	private MeasureFilterComponent measureFilterComponent = null;

	private CommunicationManagerInterface communicationManager;

	private SystemProfilePreferencesSet systemProfilePreferencesSet;

	/**
	 * Measure remembered from the last measure-node selection or context menu, read through
	 * getCurrentMeasure.
	 */
	private MeasureReference<?> currentMeasure = null;

	private MeasureReference<?> currentMeasureReference = null;

	/**
	 * When true, the generate-rule action is left out of the button bar and context menu and stays
	 * disabled.
	 */
	private boolean suppressGenerateRuleButton = false;

	/**
	 * Last selected measure node; the constructor reselects it after the first buildTree if a
	 * selection happened during setup.
	 */
	private MeasureTreeNode nodeToSelect = null;

	/**
	 * Parent composite whose redraw buildTree turns off while it rebuilds and expands the tree.
	 */
	private Composite measureBox = null;

	private TreeNode rootTreeNode = null;
	private Group topGroup = null;

	/**
	 * Stays true if the license status is null; otherwise taken from the license, and when false
	 * buildTree hides the business transaction metric group.
	 */
	private boolean isTransactionFeatureEnabled = true;
	private boolean isChartable = true;
	/**
	 * When false, buildTree only shows metric groups that support file sessions.
	 */
	private boolean isRealtime = true;

	final SubscriptionTreeTableComponentLabelProvider subscriptionTreeTableComponentLabelProvider;

	/**
	 * Nodes shown as checked, kept in step with checkedElements, which is the array form handed to
	 * the checkbox viewer.
	 */
	private List<TreeNodeInterface> checkedNodes = new ArrayList<TreeNodeInterface>();
	private Object[] checkedElements = null;

	/**
	 * Owns the actions and button bar; created in the constructor only after the tree table
	 * exists, since it installs itself on it.
	 */
	private TableItemManager measureItemManager = null;

	/**
	 * Shell used as the owner of the add and delete confirmation dialogs.
	 */
	private Shell parentShell = null;

	/**
	 * Decides whether server measure related nodes are available
	 */
	private boolean isServerMetricsSupported = false;

	/**
	 * Decides whether monitor measure related nodes are available
	 */
	private boolean isMonitorMeasuresSupported = false;

	protected MeasurePasteAction pasteAction;

	protected MeasureAddAction   addAction;

	protected MeasureEditAction  editAction;

	protected MeasureDeleteAction deleteAction;

	protected  MeasureCopyAction  copyAction;

	protected GenerateIncidentRuleAction generateIncidentRuleAction;

	protected MeasureDetailsAction detailsAction;

	/**
	 * The constructor.
	 */
	public SubscriptionTreeTableComponent(
			Shell parentShell,
			Composite parent,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			Collection<MetricGroupReference> metricGroups,
			boolean isEditable,
			AgentGroupReference agentGroupReference,
			boolean isMulti,
			boolean isRealtime) {

		// Fields used by the filter, the tree and the dialogs are stored first, because the widget
		// setup below reads them.
		super();

		this.availableMetricGroups = metricGroups;
		this.communicationManager = communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
		this.activeAgentGroupReference = agentGroupReference;
		this.parentShell = parentShell;

		// Without a license status the transaction feature keeps its default of enabled.
		LicenseResult licenseStatus = communicationManager.getLicenseStatus();
		if (licenseStatus != null) {
			this.isTransactionFeatureEnabled = licenseStatus.isBtmSupported();
		}

		this.isRealtime = isRealtime;

		// The parent composite doubles as the measure box whose redraw buildTree toggles.
		setMeasureBox(parent);

		// Filter-Combo
		topGroup = new Group(parent, SWT.NONE);
		topGroup.setLayout(new GridLayout(2, false));
		GridData topGroupLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		topGroup.setLayoutData(topGroupLayoutData);

		this.tableConfig = new SubscriptionTreeTableConfig();
		// treeTable is still null here, so the provider is given the real table after it is built.
		this.subscriptionTreeTableComponentLabelProvider = new SubscriptionTreeTableComponentLabelProvider(treeTable, tableConfig);

		// A node matches the text filter if any column's lower-cased text contains the pattern;
		// columns that return null text are skipped.
		MetricSearchPatternFilter metricSearchPatternFilter = new MetricSearchPatternFilter() {
			@Override
			public boolean match(TreeNodeInterface element) {
				// search through all available columns
				for (int i = 0; i < SubscriptionTreeTableComponent.this.tableConfig.getColumnCount(); i++) {
					String columnText = SubscriptionTreeTableComponent.this.subscriptionTreeTableComponentLabelProvider.getColumnText(element, i);

					// some columns might have null as column text
					if ((columnText != null) && columnText.toLowerCase().contains(pattern)) {
						return true;
					}
				}
				return false;
			}
		};
		// Any filter change refreshes the whole tree with the busy cursor shown and reports the
		// event as handled.
		FilterEventListener filterEventListener = new FilterEventListener() {
			@Override
			public boolean filterChanged(FilterEvent filterEvent) {

				UiUtils.showBusyWhile(new Runnable() {
					@Override
					public void run() {
						treeTable.internalRefresh(true, true);
					}
				});

				return true;
			}
		};
		this.measureFilterComponent = new MeasureFilterComponent(filterEventListener, metricSearchPatternFilter);
		measureFilterComponent.createControl(topGroup);

		// isMulti decides whether several rows may be selected at once.
		int selectionStyle = (isMulti) ? SWT.MULTI : SWT.SINGLE;
        // Without an active agent group a plain tree table is built and column index 3 is shown;
        // with one, a CheckboxTreeViewer is created first and handed to the table, and that column
        // is hidden.
        if (activeAgentGroupReference == null) {
    		this.treeTable = new ControlableTreeTableComponent<MeasureReference<?>>(
    				parent,
    				SWT.FULL_SELECTION | selectionStyle | SWT.V_SCROLL | SWT.BORDER | SWT.H_SCROLL,
    				null,
    				this.subscriptionTreeTableComponentLabelProvider);

    		tableConfig.setTableColumnHiddenState(3, false);

        } else {
    		int treeStyle = selectionStyle | SWT.V_SCROLL | SWT.BORDER;
    		this.treeViewer = new CheckboxTreeViewer(parent, treeStyle | SWT.H_SCROLL);
    		this.treeTable = new ControlableTreeTableComponent<MeasureReference<?>>(parent, this.treeViewer, null,
    				this.subscriptionTreeTableComponentLabelProvider);

    		tableConfig.setTableColumnHiddenState(3, true);
    	}

		// Must come after the table exists and before createTreeTable, so that the label provider
		// can reach the table it renders for.
		subscriptionTreeTableComponentLabelProvider.setTreeTableComponent(treeTable);
		this.treeTable.createTreeTable(tableConfig);
		this.treeTable.enableSorting(new LocalSortManager());

		// A non-editable component still shows the tree but disables the whole widget.
		this.treeTable.getTree().setEnabled(isEditable);
		this.treeTable.getTree().setLayoutData(
				new GridData(
						GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

        measureItemManager = new MeasureItemManager();
        this.treeTable.setItemManager(measureItemManager);
        measureItemManager.createButtonBar(parent);
        // Sets the initial state of each action from the current, empty selection.
        measureItemManager.setEnabled(true);

		// The tree table's own viewer is taken as the true one; the checkbox listeners below are
		// only installed when its class is exactly CheckboxTreeViewer.
		this.treeViewer = this.treeTable.getTreeViewer();
        if (this.treeViewer.getClass() == CheckboxTreeViewer.class) {
			final CheckboxTreeViewer checkboxTreeViewer = (CheckboxTreeViewer) this.treeViewer;

        	this.treeViewer.addTreeListener(new ITreeViewerListener() {

        		@Override
				public void treeCollapsed(TreeExpansionEvent event) {
					// it is not necessary to do something in this case
				}

				@Override
				public void treeExpanded(TreeExpansionEvent event) {
					// ensure all the checks are correctly set when the tree is expanded
                    checkboxTreeViewer.setCheckedElements(checkedElements);
				}
        	});

			this.treeTable.getTree().addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only clicks on a checkbox change state; ordinary row selections are ignored.
					if (e.detail != SWT.CHECK) {
						return;
					}

					TreeItem treeItem = (TreeItem) e.item;
					TreeNodeInterface checkedNode = (TreeNodeInterface) treeItem.getData();
					boolean isChecked = treeItem.getChecked();

					// The node's own checked flag, checkedNodes and the working subscription are
					// all updated, so that the next rebuild or expansion shows the same state.
					checkedNode.setChecked(isChecked);

					if (isChecked) {
						if (!checkedNodes.contains(checkedNode)) {
							checkedNodes.add(checkedNode);
						}
					} else {
						checkedNodes.remove(checkedNode);
					}

					// A single measure only updates its own agent groups; the viewer already shows
					// the toggled box, so it returns before setting the checked elements again.
					if (checkedNode.getClass() == MeasureTreeNode.class) {
						MeasureReference<?> measureReference = ((MeasureTreeNode) checkedNode).getMeasureReference();

						refreshWorkingMeasureSubscription(isChecked, measureReference);
						checkedElements = checkedNodes.toArray();
						return;
					} else if (checkedNode.getClass() == MetricGroupTreeNode.class) {
						// Checking a metric group applies the same state to every child, and each
						// child is treated as a measure node.
						for (TreeNodeInterface node : checkedNode.getChildren()) {
							node.setChecked(isChecked);

							if (isChecked) {
								if (!checkedNodes.contains(node)) {
									checkedNodes.add(node);
								}
							} else {
								checkedNodes.remove(node);
							}

							MeasureReference<?> measureReference = ((MeasureTreeNode)node).getMeasureReference();
							refreshWorkingMeasureSubscription(isChecked, measureReference);
						}
					}

					// Setting the checked elements again makes the children's new state visible in
					// the viewer.
					checkedElements = checkedNodes.toArray();
                    checkboxTreeViewer.setCheckedElements(checkedElements);
				}

				// Adds the active agent group to, or removes it from, the working copy of the
				// measure's source groups; measures not in the working subscription are left
				// alone.
				private void refreshWorkingMeasureSubscription(boolean isChecked, MeasureReference<?> measureReference) {
					Set<AgentGroupReference> ids = new HashSet<AgentGroupReference>();

					MeasureReference<?> workingMeasureReference = workingMeasureSubscription.findMeasure(measureReference);
					if (workingMeasureReference == null) {
						return;
					}

					Measure<?> workingMeasure = (Measure<?>) workingMeasureReference.getDataObjectReadOnly();
					ids.addAll(workingMeasure.getSourceGroupReferences());

					if (!isChecked) {
						// ALL_AGENT_GROUPS is expanded into the explicit groups before the active
						// one is removed, so the measure keeps the other groups. Example: source
						// groups {ALL}, known groups {A, B}, active A, unchecked: {A, B} becomes
						// {B}. This needs setAgentGroups to have been called.
						if (ids.contains(ClientServerConstants.ALL_AGENT_GROUPS)) {
							for (AgentGroupReference agentGroupReference : agentGroupReferences) {
								if (agentGroupReference == null) {
									continue;
								}
								ids.add(agentGroupReference);
							}

							ids.remove(ClientServerConstants.ALL_AGENT_GROUPS);
						}

						ids.remove(activeAgentGroupReference);
					} else {
						ids.add(activeAgentGroupReference);
					}

					// An empty set is stored as ALL_AGENT_GROUPS. Example: only group A known,
					// active A unchecked: {A} becomes empty and then {ALL}.
					if (ids.isEmpty()) {
						ids.add(ClientServerConstants.ALL_AGENT_GROUPS);
					}

					workingMeasure.setSourceGroupIds(ids);
					// A new revision marks the reference as changed after its measure was edited
					// in place.
					workingMeasureReference.changeRevision();
				}
			});
		}

		// Text, key and empty-group filters decide together which rows are visible.
		treeViewer.addFilter(measureFilterComponent.getTextPatternFilter());
		treeViewer.addFilter(measureFilterComponent.getKeyFilter());
		treeViewer.addFilter(measureFilterComponent.getEmptyMetricsGroupFilter());

		// create and set (invisible) root node
		this.setRootTreeNode(new TreeNode("root", null));

		// The root node is the viewer input and never shown itself; buildTree only replaces its
		// children.
		this.getTreeTable().setInput(this.getRootTreeNode());

		// At this point the working subscription is still empty unless set earlier, so the first
		// build adds no groups and does not yet need applicationConfig.
		this.buildTree();

		if (nodeToSelect != null) {
			this.getTreeTable().setSelectedTreeNode(nodeToSelect);
		}
	}

	/**
	 * Forwards to the tree table, so listeners receive the table's own selection events.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener selectionChangedListener) {
		this.treeTable.addSelectionChangedListener(selectionChangedListener);
	}

	/**
	 * Builds the tree.
	 */
	private void buildTree() {
		// Key ids of the expanded groups are saved so that the same groups can be expanded again
		// after the rebuild.
		ArrayList<String> expandedNodeNames = new ArrayList<String>(15);
		for (Object object : treeViewer.getExpandedElements()) {
			// FIXME check if it is always a metric group (perhaps you can't expand measure nodes)
			expandedNodeNames.add(((MetricGroupTreeNode)object).getMetricGroupReference().getKeyId());
		}

		this.getRootTreeNode().removeAllChildren();

		// Keyed by group key id, which removes duplicate groups and orders them alphabetically for
		// the loop below.
		TreeMap<String, MetricGroupReference> metricGroups = new TreeMap<String, MetricGroupReference>();

		// Collects only the groups that hold at least one measure that is shown: the measure needs
		// data and a metric, must fit the configuration's technology types, and is left out as a
		// monitor measure when those are off, as a Memory group measure, or as a non-session group
		// outside realtime.
		for (MeasureReferenceInterface<?> measureReference : workingMeasureSubscription) {
			Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();
			if (measure == null) {
				continue;
			}

			if (measure.getMetricReference() == null)  {
				continue;
			}

			// measures that are not compatible to the selected technology type should not be available
			if (!measure.getMetricReference().isTechnologyTypeSupported(this.applicationConfig.getTechnologyTypes())) {
				continue;
			}

			// ignore monitor measures if they have been disabled
			if (!isMonitorMeasuresSupported && measure.getMetricReference().getMetricGroupReference().getMonitorPluginId() != null) {
				continue;
			}

			MetricGroupReference metricGroupReference = measure.getMetricReference().getMetricGroupReference();

			// skip the Memory metric group
			if (metricGroupReference.getKeyId().equals("Memory")) {
				continue;
			}

			if (!this.isRealtime && !metricGroupReference.isFileSessionSupported()) {
				// don't show metric groups that are not session capable outside of the realtime session editor
				continue;
			}

			metricGroups.put(metricGroupReference.getKeyId(), metricGroupReference);
		}

		// With checkboxes the checked set is rebuilt from scratch from the measures' source
		// groups.
		if (activeAgentGroupReference != null) {
			checkedNodes.clear();
		}

		// MetricGroupTreeNode in alphabetical order
		for (MetricGroupReference metricGroupReference : metricGroups.values()) {
			// skip metric groups that are not available for this profile
			if (availableMetricGroups != null && !availableMetricGroups.contains(metricGroupReference)) {
				continue;
			}

			// skip transaction metric node, if disabled
			if (!isTransactionFeatureEnabled && metricGroupReference.getKeyId().equals("Business Transactions")) {
				continue;
			}

			// skip server metric nodes, if disabled
			if (!isServerMetricsSupported && metricGroupReference.getKeyId().equals("dynaTrace Server")) {
				continue;
			}

			if (!isServerMetricsSupported && metricGroupReference.getKeyId().equals("Server Performance")) {
				continue;
			}

			// The group node takes its measure children from the working subscription, so the loop
			// below can inspect them.
			MetricGroupTreeNode metricGroupTreeNode = new MetricGroupTreeNode(applicationConfig.getName(), metricGroupReference, this.workingMeasureSubscription);
			this.getRootTreeNode().addChild(metricGroupTreeNode);

			if (activeAgentGroupReference != null) {
				// A group is checked only if every child applies to the active group, directly or
				// through ALL_AGENT_GROUPS; a group with no children counts as fully checked.
				boolean allChildSelected = true;

				// check the measures that apply to the active agent group
				for (TreeNodeInterface node : metricGroupTreeNode.getChildren()) {
					MeasureTreeNode measureTreeNode = (MeasureTreeNode) node;

					Set<AgentGroupReference> ids = ((CoreMeasure) measureTreeNode.getMeasure().getDataObjectReadOnly()).getSourceGroupReferences();

					if (!ids.contains(activeAgentGroupReference) && !ids.contains(ClientServerConstants.ALL_AGENT_GROUPS)) {
						allChildSelected = false;
					} else {
						checkedNodes.add(measureTreeNode);
					}
				}

				if (allChildSelected) {
					checkedNodes.add(metricGroupTreeNode);
				}
			}
		}

		if (activeAgentGroupReference != null) {
			this.checkedElements = checkedNodes.toArray();
			((CheckboxTreeViewer) this.treeViewer).setCheckedElements(this.checkedElements);
		}

		// Redraw stays off while the tree is refreshed, expanded and collapsed again, so that the
		// intermediate state does not paint.
		getMeasureBox().setRedraw(false);
		this.treeTable.refresh();
		if (this.treeTable.getItemCount() > 0) {
			this.treeTable.setTopItem(this.treeTable.getTree().getItem(0));
		}

		// Every group is expanded and then those not expanded before are collapsed. Example: if
		// only group "X" was expanded before, every other group is collapsed again; on the very
		// first build nothing was expanded, so every group ends collapsed.
		this.getTreeTable().expandAll();

		for (Object object : treeViewer.getExpandedElements()) {
			if (!expandedNodeNames.contains(((MetricGroupTreeNode)object).getMetricGroupReference().getKeyId())) {
				treeViewer.setExpandedState(object, false);
			}
		}

		getMeasureBox().setRedraw(true);
	}

	/**
	 * Gets the currently selected measure reference.
	 * @return  the currently selected measure reference (null if no single Measure is selected)
	 **/
	private MeasureReference<?> getSelectedMeasureReference() {
		// Returns null both for no selection and for a metric group selection, so callers that
		// need a single measure can test one value.
		final TreeNodeInterface selectedNode = this.getTreeTable().getSelectedTreeNode();

		if (selectedNode == null) {
			return null;
		}
		if (!(selectedNode instanceof MeasureTreeNode)) {
			return null;
		}

		return ((MeasureTreeNode) selectedNode).getMeasureReference();
	}

	/**
	 * Gets the currently selected measure.
	 * @return  the currently selected measure (null if no single Measure is selected)
	 **/
	private Measure<?> getSelectedMeasure() {
		final MeasureReference<?> measureReference = getSelectedMeasureReference();

		if (measureReference == null) {
			return null;
		}
		return (Measure<?>) measureReference.getDataObjectReadOnly();
	}

	/**
	 * Gets the currently selected measure references.
	 * @return  the currently selected measure references (empty list if no Measure is selected)
	 **/
	private List<MeasureReference<?>> getSelectedMeasureReferences() {
		// Selected metric groups contribute all their measure children, so copy, edit and delete
		// can act on whole groups.
		final Collection<TreeNodeInterface> selectedNodes = this.getTreeTable().getSelectedNodes();
		final List<MeasureReference<?>> measureReferences = new ArrayList<MeasureReference<?>>();

		for (final TreeNodeInterface selectedNode : selectedNodes) {
			if (selectedNode instanceof MetricGroupTreeNode) {
				for (TreeNodeInterface child : selectedNode.getChildren()) {
					internalAddMeasure(measureReferences, child);
				}
			} else {
				internalAddMeasure(measureReferences, selectedNode);
			}
		}

		return measureReferences;
	}

	/**
	 * Non-measure nodes and nodes without a reference add nothing. Example: selecting group G with
	 * children m1, m2 and also m1 yields [m1, m2].
	 */
	private void internalAddMeasure(List<MeasureReference<?>> measureReferences, TreeNodeInterface node) {
		if (node instanceof MeasureTreeNode) {
			MeasureReference<?> measureReference = ((MeasureTreeNode) node).getMeasureReference();
			if (measureReference == null) {
				return;
			}

			// only add measure, if it isn't already in the list (may happen if
			// a metric group and its measures are selected together)
			if (!measureReferences.contains(measureReference)) {
				measureReferences.add(measureReference);
			}
		}
	}

	/**
	 * Refreshes the TreeTable.
	 */
	public void refresh() {
		// The tree is fully rebuilt from the working subscription, not merely repainted.
		this.buildTree();
	}

	/**
	 * @return  the treeTable
	 */
	public TreeTableComponent<MeasureReference<?>> getTreeTable() {
		return treeTable;
	}

	/**
	 * The given subscription object itself becomes the working subscription, so every edit in this
	 * component goes into it; the label provider needs the configuration for its column texts.
	 */
	public void setApplicationConfigData(
			ApplicationConfig applicationConfig,
			ApplicationProfileConfig profileConfig,
			MeasureSubscription measureSubscription) {

		this.applicationConfig = applicationConfig;
		this.profileConfig = profileConfig;
		this.workingMeasureSubscription = measureSubscription;

		this.subscriptionTreeTableComponentLabelProvider.setApplicationConfig(applicationConfig);
	}

	public void setAgentGroups(Collection<AgentGroupReference> agentGroupReferences) {
		this.agentGroupReferences = agentGroupReferences;
	}

	/**
	 * Write the changes the user has made to the original MeasureSubscription. This copies
	 * the changes the user made to the working copy to the ApplicationConfig which contains
	 * the original Measures.
	 */
	public void writeUserChangesMeasureSubscription() {
		// First every working measure is added to or replaces its entry in the configuration, then
		// configuration entries missing from the working copy are removed. Example: working {A,
		// B}, configuration {A, C}: after the first loop {A, C, B}, after the second {A, B}.
		for (MeasureReferenceInterface<?> measureReference : workingMeasureSubscription) {
			applicationConfig.addOrReplaceMeasure(measureReference);
		}

		// delete the Measures the user deleted
		final Iterator<MeasureReferenceInterface<?>> iter = applicationConfig.getMeasureSubscription().iterator();
		while (iter.hasNext()) {
			final MeasureReference<?> measureReference = (MeasureReference<?>) iter.next();
			if (!workingMeasureSubscription.contains(measureReference)) {
				iter.remove();
			}
		}
	}

	/**
	 * The dialog works on the same working subscription, defaults and flags, so it can add
	 * measures to it itself.
	 */
	public void openAddDialog() {
		final MeasureConfigurationDialog measureConfigurationDialog = new MeasureConfigurationDialog(this.getShell());

		measureConfigurationDialog.setWorkingMeasureSubscription(workingMeasureSubscription);
		measureConfigurationDialog.setDefaultMeasures(defaultMeasures);
		measureConfigurationDialog.setNodeAttachments(nodeAttachments);
		measureConfigurationDialog.setChartable(isChartable);
		measureConfigurationDialog.setServerMetricsSupported(isServerMetricsSupported);

		final int returnVal = measureConfigurationDialog.openContent(communicationManager, this.applicationConfig, availableMetricGroups, agentGroupReferences, isRealtime);

		// Return values -1 and 1 only trigger a rebuild if the dialog reports that it added
		// measures; any other value is taken as a confirmed single choice whose measure goes into
		// both the configuration and the working copy.
		if ((returnVal == -1) || (returnVal == 1)) {
			if (measureConfigurationDialog.isMeasureAdded()) {
				// user has added some measure(s)
				refresh();
			}
		} else {
			final MeasureReference<?> measureReference = (MeasureReference<?>) measureConfigurationDialog.getSelectedMeasureReference();

			if (measureReference != null) {
				// user has added a measure
				applicationConfig.addOrReplaceMeasure(measureReference);
				workingMeasureSubscription.addOrReplace(measureReference);
				refresh(); // rebuilds the tree
				// The rebuild clears the selection, so the new measure is selected again and the
				// rebuilt checked set is applied.
				preselectMeasure(measureReference);
				if (this.activeAgentGroupReference != null) {
					((CheckboxTreeViewer) this.treeViewer).setCheckedElements(this.checkedElements);
				}
			}
		}
	}

	/**
	 * Removes the currently selected Measures from the measure subscription.
	 *
	 * If there is only one measure selected, you'll be asked for confirmation if other data refers to it
	 *
	 * If there are multiple measures selected, you'll get a confirmation of deleting all selected measures
	 **/
	public void removeSelection() {
		// Groups in the selection are expanded to their measures, so deleting a group deletes all
		// its measures.
		final List<MeasureReference<?>> measureReferences = getSelectedMeasureReferences();

		// anything to remove?
		if (measureReferences.size() == 0) {
			return;
		}

		// The position of the selected node in the flattened tree is saved so that a nearby row
		// can be selected after the rebuild.
		final TreeNodeInterface selectedNode = this.getTreeTable().getSelectedTreeNode();
		List<TreeNodeInterface> nodeList = this.getRootTreeNode().getSubPath();
		int index = nodeList.indexOf(selectedNode);

		final boolean isMulti = (measureReferences.size() > 1);

		// A single measure only asks for confirmation when the integrity check returns text about
		// data that refers to it; several measures always ask once for all of them.
		if (!isMulti) {

			final MeasureReference<?> measureReference = measureReferences.get(0);
			if (measureReference == null) {
				return;
			}

			final String info = MeasureConfigurationUtils.referentialIntegrityCheck(measureReference, applicationConfig);

			if (info != null) {
				if (!MessageDialog.openQuestion(
						this.getShell(),
						null,
						"Do you really want to delete the Measure, related detail data will be affected?\n" + info)
						) {
					return;
				}
			}

			// Deletion hits the working copy and the configuration at once, with deleteCascade
			// also removing related configuration data.
			workingMeasureSubscription.remove(measureReference);
			applicationConfig.deleteCascade(measureReference);

		} else {
			if (!MessageDialog.openQuestion(
					this.getShell(),
					null,
					TextUtils.merge("Do you really want to delete {0} Measures, related detail data will be affected?",
							new Object[]{measureReferences.size()}))) {
				return;
			}

			for (MeasureReference<?> measureReference : measureReferences) {
				workingMeasureSubscription.remove(measureReference);
				applicationConfig.deleteCascade(measureReference);
			}
		}

		refresh(); // refresh tree display

		// reselect prev. selected index
		{
			// The saved index is clamped to the new last row. Example: index 5 with 4 rows left
			// selects index 3; an empty tree or a selection that was not in the list makes the
			// lookup fail, and the exception is swallowed.
			nodeList = this.getRootTreeNode().getSubPath();

			if (index >= nodeList.size()) {
				index = nodeList.size() - 1;
			}
			try {
				this.getTreeTable().setSelectedTreeNode(nodeList.get(index));
			} catch (Exception e) { // selection cannot be restored, ignore
			}
		}
	}

	/**
	 * Works only for a single selected measure; every generated rule is opened in an add dialog
	 * and added to the configuration only after it is confirmed.
	 */
	public void generateIncidentRule() {
		MeasureReference<?> measureReference = getSelectedMeasureReference();

		if (measureReference == null) {
			return;
		}

		Collection<RuleConfigReference> ruleConfigs = IncidentRuleUtils.generateIncidentRules(applicationConfig, measureReference, null);

		if (ruleConfigs.size() > 0) {
			for (RuleConfigReference ruleConfig : ruleConfigs) {
				boolean isModified = IncidentRuleEditDialog.openModifyRule(ruleConfig, this.communicationManager,
						this.systemProfilePreferencesSet,
						this.applicationConfig,
						availableMetricGroups,
						agentGroupReferences,
						profileConfig,
						DialogMode.ADD,
						isRealtime) != null;

				// User canceled the operation, so let's stop
				if (!isModified) {
					// Cancelling one rule stops the loop, while rules confirmed before it stay
					// added.
					return;
				}

				this.applicationConfig.getIncidentRuleConfigs().add(ruleConfig);
			}
		}
	}

	public void openEditDialog() {
        // Edits only a single selected measure; the action's callback decides afterwards what is
        // taken over.
        final MeasureReference<?> measureReference = getSelectedMeasureReference();

        if (measureReference == null) {
                return;
        }

		// A rename through the dialog's rename button is done on the server at once and gives the
		// profile a new revision, so it stays even when the dialog is cancelled.
		final UUID revisionBeforeEdit = applicationConfig.getOriginalRevision();

		// The callback receives the edited clone and the dialog result; with no clone or no
		// measure on the clone nothing is copied, but the table is still refreshed.
		EditMeasureAction editMeasureAction = new EditMeasureAction(measureReference, new OnFinish<EditMeasureAction.EditMeasureActionOnFinishData>() {

			@Override
			public void onFinish(EditMeasureAction.EditMeasureActionOnFinishData data) {
				MeasureReference<?> clone = data.getClone();
				int returnVal = -1;

				if (clone != null && clone.getMeasure() != null) {
					final String cloneKeyId = clone.getKeyId();

				    returnVal = data.getReturnVal();

					// The key is taken over on confirm, or after a rename on the server.
					if (((returnVal != -1) && (returnVal != 1))
							|| !Objects.equals(revisionBeforeEdit, applicationConfig.getOriginalRevision())) {
						if (!measureReference.getKeyId().equals(cloneKeyId)) {
							// update the parent key as well if it matched the old key
							if (measureReference.getKeyId().equals(measureReference.getParentKeyId()))
								measureReference.setParentKeyId(cloneKeyId);
							measureReference.setKeyId(cloneKeyId);
						}
					}

					// Only on confirm is the clone's measure committed and stored in both the
					// configuration and the working copy, followed by a rebuild that reselects the
					// measure and reapplies the checks.
					if ((returnVal != -1) && (returnVal != 1)) {
						measureReference.commitNewDataObjectUntyped(clone.getMeasure());

						applicationConfig.addOrReplaceMeasure(measureReference);
						workingMeasureSubscription.addOrReplace(measureReference);
						buildTree();
						getTreeTable().refresh();
						preselectMeasure(measureReference);
						if (activeAgentGroupReference != null) {
							((CheckboxTreeViewer) treeViewer).setCheckedElements(checkedElements);
						}
					}
				}

				getTreeTable().refresh();
			}
		}, communicationManager, applicationConfig);
		editMeasureAction.run();
	}

	/**
	 * @return  the measureBox
	 */
	public Composite getMeasureBox() {
		return measureBox;
	}

	/**
	 * @param measureBox  the measureBox to set
	 */
	public void setMeasureBox(Composite measureBox) {
		this.measureBox = measureBox;
	}

	/**
	 * @return  the rootTreeNode
	 */
	public TreeNode getRootTreeNode() {
		return rootTreeNode;
	}

	/**
	 * @param rootTreeNode  the rootTreeNode to set
	 */
	public void setRootTreeNode(TreeNode rootTreeNode) {
		this.rootTreeNode = rootTreeNode;
	}

	/**
	 * @param treeTable  the treeTable to set
	 */
	public void setTreeTable(ControlableTreeTableComponent<MeasureReference<?>> treeTable) {
		this.treeTable = treeTable;
	}

	/**
	 * @return  the currentMeasure
	 */
	public MeasureReference<?> getCurrentMeasure() {
		return currentMeasure;
	}

	/**
	 * @return  the currentMeasureReference
	 */
	public MeasureReference<?> getCurrentMeasureReference() {
		return currentMeasureReference;
	}

	/**
	 * @param suppressGenerateRuleButton  the suppressGenerateRuleButton to set
	 */
	public void setSuppressGenerateRuleButton(boolean suppressGenerateRuleButton) {
		this.suppressGenerateRuleButton = suppressGenerateRuleButton;
	}

	/**
	 * Selects the first measure node in tree order whose reference equals the given one; nothing
	 * changes if none matches.
	 */
	public void preselectMeasure(MeasureReference<?> measure) {
		final Collection<TreeNodeInterface> nodes = this.getRootTreeNode().getSubPath();

		for (TreeNodeInterface node : nodes) {
			if (!(node instanceof MeasureTreeNode)) {
				continue;
			}
			if (!((MeasureTreeNode)node).getMeasureReference().equals(measure)) {
				continue;
			}
			this.getTreeTable().setSelectedTreeNode(node);
			break;
		}
	}

	/**
	 * Checks if the selected node is a measure.
	 *
	 * @return  true if the selected node is a measure node.
	 */
	public boolean isMeasureNodeSelected() {
		// A null selection and a group selection both give false.
		if (this.getTreeTable().getSelectedTreeNode() == null) {
			return false;
		}
		return (this.getTreeTable().getSelectedTreeNode() instanceof MeasureTreeNode);
	}

	/**
	 * Sorts only among nodes of the same kind: groups by key id, measures by the typed column
	 * value; mixed pairs and nodes without a reference compare as equal.
	 */
	class LocalSortManager extends TreeTableSortManager<MeasureReference<?>> {

		private static final long serialVersionUID = 1878662834821664642L;

		LocalSortManager() {
			super(tableConfig);
		}

		@Override
		public int compareData(int column, TreeNodeInterface e1, TreeNodeInterface e2) {
			if ((e1 instanceof MetricGroupTreeNode) && (e2 instanceof MetricGroupTreeNode)) {

				MetricGroupReference m1 = ((MetricGroupTreeNode) e1).getMetricGroupReference();
				MetricGroupReference m2 = ((MetricGroupTreeNode) e2).getMetricGroupReference();

				if ((m1 == null) || (m2 == null)) {
					return 0;
				}
				return m1.getKeyId().compareTo(m2.getKeyId());

			} else if ((e1 instanceof MeasureTreeNode) && (e2 instanceof MeasureTreeNode)) {

				MeasureReference<?> m1 = ((MeasureTreeNode) e1).getMeasureReference();
				MeasureReference<?> m2 = ((MeasureTreeNode) e2).getMeasureReference();

				if ((m1 == null) || (m2 == null)) {
					return 0;
				}
				return compareTypedData(column, m1, m2);
			}
			return 0;
		}

		@Override
		public TreeNodeInterface getRoot() {
			// Sorting starts from the component's current root node.
			return rootTreeNode;
		}
	}

	/**
	 * @param defaultMeasures  the defaultMeasures to set
	 */
	public void setDefaultMeasures(Collection<MeasureReference<?>> defaultMeasures) {
		this.defaultMeasures = defaultMeasures;
	}

	public void setNodeAttachments(Collection<AbstractNodeAttachment> nodeAttachments) {
		this.nodeAttachments = nodeAttachments;
	}

	public void setChartable(boolean isChartable) {
		this.isChartable = isChartable;
	}

	/**
	 * Common MeasureConfigurationAction
	 */
	protected abstract class MeasureConfigurationAction extends AbstractButtonBarAction {

		protected MeasureConfigurationAction(String text, String image) {
			super(text, image);
		}
	}

	/**
	 * New MeasureItemManager
	 *
	 */
	protected class MeasureItemManager extends TableItemManager {

		@Override
		public void createActions() {
	        // Each action is stored both in the base class's default slot and in this component's
	        // field, which setEnabled and the menus use.
	        defaultPasteAction = pasteAction = new MeasurePasteAction();
	        defaultAddAction   = addAction   = new MeasureAddAction();
	        defaultEditAction  = editAction  = new MeasureEditAction();
	        defaultDeleteAction = deleteAction = new MeasureDeleteAction();
	        defaultCopyAction = copyAction   = new MeasureCopyAction();
	        generateIncidentRuleAction = new GenerateIncidentRuleAction();
	        detailsAction = new MeasureDetailsAction();
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			// The generate-rule action comes first in the button bar unless it is suppressed.
			if (!suppressGenerateRuleButton) {
				return new ButtonBarAction[] {generateIncidentRuleAction, addAction, editAction, deleteAction };
			}

			return new ButtonBarAction[] { addAction, editAction, deleteAction };
		}

		@Override
		public IAction[] getContextMenuActions() {
			if (!suppressGenerateRuleButton) {
				return new IAction[] { detailsAction, null, generateIncidentRuleAction, addAction, null, copyAction, pasteAction, deleteAction };
			}
			return new IAction[] { detailsAction, null, addAction, null, copyAction, pasteAction, deleteAction };
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			// The actions must have been created first, since every field below is used without a
			// check. Edit, copy and delete need at least one measure, possibly through a group;
			// generating a rule needs a single measure with an active threshold.
			boolean hasSelection = getSelectedMeasure() != null;
			boolean hasNestedSelection = getSelectedMeasureReferences().size() > 0;

			detailsAction.setEnabled(isEnabled);

			addAction.setEnabled(isEnabled);
			copyAction.setEnabled(isEnabled && hasNestedSelection);
			pasteAction.setEnabled(isEnabled && isPasteOptionEnabled());

			editAction.setEnabled(isEnabled && hasNestedSelection);
			deleteAction.setEnabled(isEnabled && hasNestedSelection);

			generateIncidentRuleAction.setEnabled(hasSelection && getSelectedMeasure().isThresholdActive() && !suppressGenerateRuleButton);
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// Measure selections are remembered before the base class handles the event; group
			// selections leave the remembered measure unchanged.
			final TreeNodeInterface selectedNode = getTreeTable().getSelectedTreeNode();

			if (selectedNode == null) {
				// nothing is selected
				return;
			}
			// remember selection (for add/edit)
			if (selectedNode instanceof MeasureTreeNode) {
				nodeToSelect = (MeasureTreeNode) selectedNode;
				currentMeasure = nodeToSelect.getMeasure();
				currentMeasureReference = nodeToSelect.getMeasureReference();
			}

			super.selectionChanged(event);
		}

		@Override
	    public void notifyMenuAboutToShow() {
			final TreeNodeInterface selectedNode = getTreeTable().getSelectedTreeNode();

			// With no selection, edit, delete and rule generation are off; edit and details below
			// also go off because the node is not a measure node.
			if (selectedNode == null) {
				editAction.setEnabled(false);
				deleteAction.setEnabled(false);
				generateIncidentRuleAction.setEnabled(false);
			}

			final boolean isMultiSelection = (getTreeTable().getSelectedNodes().size() > 1);
			final boolean isMeasureNode = (selectedNode instanceof MeasureTreeNode);

            editAction.setEnabled(isMeasureNode && !isMultiSelection);
            detailsAction.setEnabled(isMeasureNode && !isMultiSelection);

			// For a metric group node the rule action keeps its previous state and the base class
			// is not notified.
			if (!isMeasureNode) {
				return;
			}

			nodeToSelect = (MeasureTreeNode) selectedNode;
			currentMeasure = nodeToSelect.getMeasure();
			currentMeasureReference = nodeToSelect.getMeasureReference();

			// The rule action needs the measure's threshold to be active and the button not to be
			// suppressed.
			generateIncidentRuleAction.setEnabled(
					currentMeasure != null &&
					((Measure<?>) currentMeasure.getDataObjectReadOnly()).isThresholdActive() &&
					!suppressGenerateRuleButton);

			super.notifyMenuAboutToShow();
	    }
	}

	/**
	 * Reports paste as possible here; PasteAction decides using the measure reference transfer,
	 * and paste adds the clipboard measures to the working subscription.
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
        	// Nothing happens when the clipboard holds no measure references.
        	final Collection<MeasureReference> pastedMeasureReferences = clipboardAccessor.receive(MeasureReference.class, MeasureReferenceTransfer.getInstance());

            if (pastedMeasureReferences == null) {
                // no data
                return;
            }
            if (pastedMeasureReferences.isEmpty()) {
            	return;
            }

            // Skipped entries: null references, references without a measure, measures without a
            // metric, and metrics this configuration's metric factory does not know.
            for (MeasureReference<?> pastedMeasureReference : pastedMeasureReferences) {
            	if (pastedMeasureReference == null) {
            		continue;
            	}

            	final Measure<?> pastedMeasure = (Measure<?>) pastedMeasureReference.getDataObjectReadOnly();

            	if (pastedMeasure == null) {
            		continue;
            	}

                // apply the metric reference to the pasted measure
                final MetricReference pastedMetricReference = pastedMeasure.getMetricReference();

                if (pastedMetricReference == null) {
                	continue;
                }

                final MetricReference existingMetricReference = applicationConfig.getMetricGroupFactory().getMetricByReference(pastedMetricReference);

                if (existingMetricReference == null) {
                	continue;
                }

                // The pasted measure is rebound to the configuration's own metric instance.
                pastedMeasure.setMetricReference(existingMetricReference);


            	// On a reference collision the pasted measure is renamed so that it gets an id the
            	// working subscription does not already use.
            	final MeasureReference<?> storedMeasure = workingMeasureSubscription.getMeasureByReference(pastedMeasureReference);
                if (storedMeasure != null) {
                    // a Measure with this reference already exists,
                    // ensure that the pasted Measure gets a unique id
                    pastedMeasureReference.renameIfNecessary(workingMeasureSubscription);
                }

                // The pasted measure becomes its own parent by taking its final key id.
                pastedMeasureReference.setParentKeyId(pastedMeasureReference.getKeyId());

                Set<AgentGroupReference> sourceGroupReferences = ((CoreMeasure) pastedMeasureReference.getDataObjectReadOnly()).getSourceGroupReferences();

                if (sourceGroupReferences != null) {
                	HashSet<AgentGroupReference> newSourceGroupReferences = new HashSet<AgentGroupReference>();

                	// Source groups are mapped onto this configuration's agent groups, dropping
                	// unknown ones and keeping ALL_AGENT_GROUPS once. Example: {ALL, G1, Gx} with
                	// only G1 known becomes {ALL, G1}; if nothing is left, {ALL}.
                	for (AgentGroupReference agentGroupReference : sourceGroupReferences) {
                		if (agentGroupReference == null) {
                			continue;
                		}

                		if (agentGroupReference.equals(ClientServerConstants.ALL_AGENT_GROUPS)) {
                			if (!newSourceGroupReferences.contains(ClientServerConstants.ALL_AGENT_GROUPS)) {
	                	        newSourceGroupReferences.add(ClientServerConstants.ALL_AGENT_GROUPS);
	                		}
                		} else {
	                		AgentGroupReference storedGroup = applicationConfig.getAgentGroups().get(agentGroupReference);
	                		if (storedGroup != null) {
	                			newSourceGroupReferences.add(storedGroup);
	                		}
                		}
                	}

            		if (newSourceGroupReferences.isEmpty()) {
            			newSourceGroupReferences.add(ClientServerConstants.ALL_AGENT_GROUPS);
            		}

					((CoreMeasure) pastedMeasureReference.getDataObjectReadOnly()).setSourceGroupIds(newSourceGroupReferences);
                }

            	workingMeasureSubscription.addOrReplace(pastedMeasureReference);
    		}

            // After all entries are added, the configuration is checked once, the paste action is
            // reset and the tree is rebuilt.
            applicationConfig.verifyIntegrity();
    		pasteAction.reset();
    		refresh();
		}
	}

	/**
	 * Holds the measures picked when copy was called and sends them under the measure reference
	 * transfer.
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
			// Copy is only offered for a non-null, non-empty list.
			return ((localMeasures != null) && (localMeasures.size() > 0));
		}

		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
	        if (!isCopyOptionEnabled())
	                return;
	        clipboardFeeder.sendToClipboard(localMeasures, MeasureReferenceTransfer.getInstance());
		}
	}

	/**
	 * A fresh adapter is used each time, so the answer only depends on what PasteAction checks
	 * against its transfers.
	 */
	private boolean isPasteOptionEnabled() {
		return PasteAction.instance().isPasteable(new MeasurePasteDataAdapter());
	}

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
		 * A decision already stored for the topic is returned as is; only an UNDEFINED one shows a
		 * five-button question dialog, and any other value gives NO.
		 */
		public Decision queryDecision(String topic, String title, String message) {
			Decision desicion = getDesicion(topic);

			if (desicion == Decision.NO) {
				return Decision.NO;
			} else if (desicion == Decision.YES) {
				return Decision.YES;
			} else if (desicion == Decision.UNDEFINED) {
				MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), title, null,
						message, MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL,
								IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.NO_LABEL,
								IDialogConstants.NO_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
				int chosen = dialog.open();
				// Button index 0 means yes once and 1 yes for the rest of the topic; 3 stores no
				// for the topic and falls through to 2, plain no; 4 cancels and stores no; any
				// other result, such as a closed dialog, gives NO.
				switch (chosen) {
				case 0:
					break;
				case 1:
					setDecision(topic, Decision.YES);
					break;
				case 3:
					setDecision(topic, Decision.NO);
				case 2:
					return Decision.NO;
				case 4:
					cancel();
					setDecision(topic, Decision.NO);
					return Decision.NO;
				default:
					return Decision.NO;
				}

				return Decision.YES;
			}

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
			openAddDialog();
		}
	}

	private class MeasureEditAction extends MeasureConfigurationAction {

		public MeasureEditAction() {
			super("Edit", "edit.gif");
		}

		@Override
		public void run() {
			openEditDialog();
		}
	}

	private class MeasureDeleteAction extends MeasureConfigurationAction {

		public MeasureDeleteAction() {
			super("Delete", "delete.gif");
		}

		@Override
		public void run() {
			removeSelection();
		}
	}

	private class MeasureDetailsAction extends MeasureConfigurationAction {

		public MeasureDetailsAction() {
			super("Details...", "lense.gif");
		}

		@Override
		public void run() {
			// Shows the summary details of the single selected measure using the shared column
			// layout.
			AbstractAction detailsAction = new DetailsAction<MeasureReference<?>>(
					new MeasureSummaryDetailsProvider(),
					getSelectedMeasureReference(),
					tableConfig
			);
			detailsAction.run();
		}
	}

	private void copy() {
		// Copies whole groups as their measures; nothing is sent when no measure is selected.
		List<MeasureReference<?>> measures = getSelectedMeasureReferences();
		if ((measures == null) || (measures.size() == 0)) {
			return;
		}
		CopyAction.instance().copyToClipboard(new MeasureCopyDataAdapter(measures));
	}

	private void paste() {
		// The paste goes through the shared PasteAction, which calls back into the adapter's
		// paste.
		PasteAction.instance().pasteFromClipboard(new MeasurePasteDataAdapter());
	}

	private Shell getShell() {
		return this.parentShell;
	}

	/**
	 * Read by buildTree to show or hide the server metric groups and passed to the add dialog; it
	 * takes effect at the next rebuild.
	 */
	public void setServerMetricsSupported(boolean isServerMetricsSupported) {
		this.isServerMetricsSupported = isServerMetricsSupported;
	}

	/**
	 * Read by buildTree to decide whether measures from monitor plug-in groups are shown; it takes
	 * effect at the next rebuild.
	 */
	public void setMonitorMeasuresSupported(boolean isMonitorMeasuresSupported) {
		this.isMonitorMeasuresSupported = isMonitorMeasuresSupported;
	}

	public void setEnabled(boolean enabled) {
		// The widgets are only changed while they exist and are not disposed, so this is harmless
		// after the component is gone.
		if (treeTable != null && !treeTable.isDisposed()) {
			this.treeTable.setEnabled(enabled);
		}
		if (measureFilterComponent != null) {
			this.measureFilterComponent.setEnabled(enabled);
		}
	}
}
