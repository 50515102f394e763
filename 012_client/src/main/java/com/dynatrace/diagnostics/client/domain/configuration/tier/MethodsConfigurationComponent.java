/*
 * Shows a ruleset's class and method sensor rules as a two-level SWT tree table and edits them
 * through a button bar, a context menu and keyboard shortcuts. Each operation reads the tree
 * selection and splits it into class rules and method rules. It then changes the Sensor held in
 * the ruleset field, meaning its class rule list or a class rule's method list. Finally it calls
 * rebuildRootNode, so the tree again mirrors the ruleset while reusing tree nodes for rule objects
 * it already knows. Rules are found by object identity, not by equals, and edits work on deep
 * copies that replace the originals only after the dialog is confirmed. The ruleset must be set
 * through setAgentSettingsConfig or setInstrumentationRuleset before createContent, because
 * building the tree reads it at once.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.core.base.CopyDataAdapter;
import com.dynatrace.diagnostics.client.core.base.PasteDataAdapter;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.SaveRulesetDialog;
import com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser.ClassBrowserDialog;
import com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser.ClassBrowserDialog.BrowseMode;
import com.dynatrace.diagnostics.client.domain.configuration.server.SensorPacksConfigurationDialog;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.ClientServerConstants.ClassTechnologyType;
import com.dynatrace.diagnostics.global.ClientServerConstants.HasTechnologyType;
import com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType;
import com.dynatrace.diagnostics.portlets.dnd.DotNetSensorRuleTransfer;
import com.dynatrace.diagnostics.portlets.dnd.JavaSensorRuleTransfer;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.Sensor.MatchType;
import com.dynatrace.diagnostics.ruleset.Sensor.SensorType;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.ControlableTreeTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.ControlableTreeTableController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.RootTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.util.modern.SerializationTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

/**
 * Subclasses can change the tree's columns and buttons through createTableConfiguration and
 * createItemManager, and the title, hint text and class browser mode through the matching
 * protected hooks.
 */
public class MethodsConfigurationComponent extends ConfigurationComponentWithLicense implements HasTechnologyType {

	protected Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Null until createContent runs, so setEnabled, setSelectedRules, setFocus and every action
	 * need createContent to have been called first.
	 */
	protected ControlableTreeTableComponent<Rule> methodsTree = null;
	/**
	 * getMethodRulesTableConfig casts this to MethodRulesTableConfig, so an overriding
	 * createTableConfiguration must still return that type for toggling and method deletion to
	 * work.
	 */
	private ControlableTableConfiguration<? extends Rule> tableConfiguration = null;

	private TableItemManager itemManager = null;

	/**
	 * The single root given to the tree as its input; rebuildRootNode swaps its children but keeps
	 * this object, so the tree's input never has to be reset.
	 */
	private RootTreeNode rootNode = null;

	/**
	 * Used for export and for the class browser; set only by setApplicationConfigData, so export
	 * needs that call first.
	 */
	protected CommunicationManagerInterface communicationManager;

	/**
	 * When non-null, export also refreshes the sensor configurations of every agent group, and the
	 * method dialog receives this config's sync flag instead of true.
	 */
	protected AgentSettingsConfig agentSettingsConfig = null;
	/**
	 * May be null; the default sensor type, the default class technology type and the API measure
	 * update each have a branch for that case.
	 */
	protected ApplicationConfig applicationConfig = null;
	protected boolean isGlobal = false;
	/**
	 * Passed unchanged to the class browser dialog.
	 */
	protected ClassBrowserStatus classBrowserStatus = null;

	/* taken from agentSettingsConfig when that is set, otherwise set directly via setInstrumentationRuleset
	 */
	protected Sensor ruleset = null;

	private Group methodsGroup = null;

	/**
	 * Selected once, right after the tree is first filled in createContent; setting it later has
	 * no effect on the tree.
	 */
	private Collection<ClassRule> externalAddedClasses = null;
	/**
	 * When true, the tree itself stays enabled for scrolling and selecting even when editing is
	 * off; the three-argument constructor sets it to false.
	 */
	private boolean isViewable = true;

	public MethodsConfigurationComponent(ConfigurationDialog parentDialog, boolean isEditable,
			boolean permissionGranted, boolean isViewable) {
		super(parentDialog, isEditable, permissionGranted);
		this.isViewable = isViewable;
	}

	/**
	 * Same as the four-argument form with isViewable false, so the tree is disabled whenever
	 * editing is.
	 */
	public MethodsConfigurationComponent(ConfigurationDialog parentDialog, boolean isEditable, boolean permissionGranted) {
		super(parentDialog, isEditable, permissionGranted);
		this.isViewable = false;
	}

	public void setExternalAddedClasses(Object externalAddedClasses) {
		// Unchecked cast: the element type is not checked here, only when the rules are later
		// handed to the tree selection.
		this.externalAddedClasses = (Collection<ClassRule>)externalAddedClasses;
	}

	public void setApplicationConfigData(ApplicationConfig applicationConfig, 
			CommunicationManagerInterface communicationManager, boolean isGlobal) {
		// The three values are stored only; nothing is refreshed, so later calls affect only
		// operations that run afterwards.
		this.applicationConfig = applicationConfig;
		this.communicationManager = communicationManager;
		this.isGlobal = isGlobal;
	}

	public void setAgentSettingsConfig(AgentSettingsConfig agentSettingsConfig) {
		// agentSettingsConfig must be non-null. This and setInstrumentationRuleset overwrite each
		// other's state, so the last call decides which ruleset is edited.
		this.agentSettingsConfig = agentSettingsConfig;
		this.ruleset = agentSettingsConfig.getInstrumentationRuleset();
	}

	public void setInstrumentationRuleset(Sensor ruleset) {
		// Clearing the config makes export skip the agent group refresh and makes the method
		// dialog get true for the sync flag.
		this.agentSettingsConfig = null;
		this.ruleset = ruleset;
	}

	public void setClassBrowserStatus(ClassBrowserStatus classBrowserStatus) {
		this.classBrowserStatus = classBrowserStatus;
	}

	/**
	 * Finds the position by identity, so two equal but distinct class rules are told apart. The
	 * loop always runs to the end, so if the same object appeared twice the last position would be
	 * removed.
	 */
	private void removeClassRuleFromRuleset(ClassRule classRule) {
		int index = -1;

		List<ClassRule> classRules = this.ruleset.getClassRules();

		for (int i = 0; i < classRules.size(); ++i) {
			ClassRule rule = classRules.get(i);

			if (rule == classRule) { // check against object identity
				index = i;
			}
		}

		this.ruleset.removeClassRule(index);
	}

	/**
	 * The moving and replacing code writes straight into the list this returns, through set, and
	 * then rebuilds the tree from it.
	 */
	private List<ClassRule> getClassesOfRuleset() {
		return this.ruleset.getClassRules();
	}

	private void addClassToRuleset(ClassRule classRule) {
		this.ruleset.addClassRule(classRule);
	}

	private void addClassesToRuleset(Collection<ClassRule> classRules) {
		for (ClassRule rule : classRules) {
			addClassToRuleset(rule);
		}
	}

	/**
	 * Identity check against the top-level class list; deleteMethods uses it to skip methods whose
	 * class was already removed in the same delete.
	 */
	private boolean isClassContainedInRuleset(ClassRule classRule) {
		List<ClassRule> classRules = this.ruleset.getClassRules();
		return isBaseRuleContained(classRules, classRule);
	}

	private boolean isBaseRuleContained(List<? extends Rule> baseRules, Rule baseRule) {
		int index = getIndexOfBaseRule(baseRules, baseRule);
		return index > -1;
	}

	/**
	 * Returns the first index holding the very same object, or -1. For example, with [A, B] and a
	 * deep copy of B, the result is -1 even if the copy equals B.
	 */
	private int getIndexOfBaseRule(List<? extends Rule> baseRules, Rule baseRule) {
		for (int i = 0; i < baseRules.size(); ++i) {
			Rule rule = baseRules.get(i);

			if (rule == baseRule) { // check against object identity
				return i;
			}
		}

		return -1;
	}

	private void replaceClassInRuleset(ClassRule originalClassRule, ClassRule replaceClassRule, boolean updateSensorTypes) {
		List<ClassRule> classRules = getClassesOfRuleset();
		replaceClass(classRules, originalClassRule, replaceClassRule, updateSensorTypes);
	}

	private void replaceClass(List<ClassRule> classRules, ClassRule originalClassRule, ClassRule replaceClassRule, boolean updateSensorTypes) {
		int index = getIndexOfBaseRule(classRules, originalClassRule);
		replaceClass(classRules, index, replaceClassRule, updateSensorTypes);
	}

	/**
	 * An index of -1 means the rule was not found, and the list is then left untouched.
	 */
	private void replaceClass(List<ClassRule> classRules, int index, ClassRule replaceClassRule, boolean updateSensorTypes) {
		if (index > -1) {
			classRules.set(index, replaceClassRule);
		}
	}

	private void replaceMethod(List<MethodRule> methodRules, MethodRule originalMethodRule, MethodRule replaceMethodRule,
			boolean updateSensorTypes) {
		int index = getIndexOfBaseRule(methodRules, originalMethodRule);
		replaceMethod(methodRules, index, replaceMethodRule, updateSensorTypes);
	}

	private void replaceMethod(List<MethodRule> methodRules, int index, MethodRule replaceMethodRule,
			boolean updateSensorTypes) {
		if (index > -1) {
			methodRules.set(index, replaceMethodRule);
		}
	}

	/**
	 * First tries the ruleset's name as a SensorType constant; a ruleset named "dotnet" yields
	 * SensorType.dotnet. Any throwable, such as no matching constant or a null name, falls back to
	 * the application's technology type, and with no application the result is javadotnet.
	 */
	private Sensor.SensorType getDefaultSensorTypeForRuleset() {
		try {
			return SensorType.valueOf(this.ruleset.getName());
		} catch (Throwable t) {
			if (applicationConfig == null) {
				return SensorType.javadotnet;
			}
			TechnologyType technologyType = applicationConfig.getTechnologyType();

			if (technologyType == TechnologyType.dotnet) {
				return SensorType.dotnet;
			} else if (technologyType == TechnologyType.javadotnet) {
				return SensorType.javadotnet;
			} else {
				return SensorType.java;
			}
		}
	}

	/**
	 * Adds the application's available API measures to its measure subscription after rules are
	 * added. It does nothing when there is no application, when the application has the one
	 * literal name checked below, or when it has no active profile.
	 */
	private void addApiMeasureForBreakdown() {
		if (applicationConfig == null) {
			return;
		}

		if (applicationConfig.getName().equals("dynaTrace Self-Monitoring")) {
			return;
		}

		if (applicationConfig.getActiveProfileConfig() == null) {
			return;
		}

		MeasureSubscription.addApiMeasuresForBreakDown(applicationConfig.getMeasureSubscription(),
				applicationConfig.getAvailableAPIs());
	}

	/**
	 * Called once, from createContent, before the tree table is created.
	 */
	protected ControlableTableConfiguration<? extends Rule> createTableConfiguration() {
		return new MethodRulesTableConfig();
	}

	/**
	 * Called once, from createContent; the returned manager also builds the button bar.
	 */
	protected TableItemManager createItemManager() {
		return new MethodRulesItemManager();
	}

	protected ControlableTableConfiguration<? extends Rule> getTableConfiguration() {
		return this.tableConfiguration;
	}

	private MethodRulesTableConfig getMethodRulesTableConfig() {
		return (MethodRulesTableConfig)this.tableConfiguration;
	}

	protected String getGroupTitle() {
		return "Method Sensor Rules";
	}

	/**
	 * Returns an empty hint when the dialog does not report a technology type. The .NET text
	 * leaves out Hot Sensor Placement.
	 */
	protected String getDefaultHintText() {
		if (!(configDialog instanceof HasTechnologyType))
			return "";

		if (TechnologyType.fromAgentTechType(((HasTechnologyType) configDialog).getTechnologyType()) == TechnologyType.dotnet)
			return "Manage Method Sensor Rules.  Changes will only take effect after your application is restarted.";
		else
			return "Manage Method Sensor Rules.  Changes will only take effect after your application is restarted or Hot Sensor Placement is performed (requires Java 5 or higher).";
	}

	/**
	 * The order matters: the table configuration and item manager must exist before the tree table
	 * uses them, the button bar needs the item manager, the root is filled before it becomes the
	 * input, and external classes are selected only after their nodes exist.
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		GridLayout layout = null;

		Composite content = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_BOTH);

		this.methodsGroup = new Group(content, SWT.SHADOW_ETCHED_IN);
		this.methodsGroup.setText(getGroupTitle());
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 0;
		this.methodsGroup.setLayout(layout);

		this.methodsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		this.rootNode = new RootTreeNode();

		this.tableConfiguration = createTableConfiguration();
		this.itemManager = createItemManager();

		this.methodsTree = new ControlableTreeTableComponent<Rule>(this.methodsGroup,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

		// Unchecked cast from the wildcard type, needed because createTreeTable takes the exact
		// Rule type.
		this.methodsTree.createTreeTable((ControlableTableConfiguration<Rule>) getTableConfiguration());
		this.methodsTree.setTreeTableController(new MethodsTreeTableController(this.methodsTree));
		this.methodsTree.setItemManager(this.itemManager);

		this.methodsTree.getControl().addFocusListener(contextHelp.getInstanceOfContextHelpListener(getDefaultHintText()));

		this.itemManager.createButtonBar(this.methodsGroup);

		// No replaced rules and no refresh, because the tree has no input yet; setInput right
		// after shows the filled root.
		rebuildRootNode(null, false);
		this.methodsTree.setInput(this.rootNode);

		if (this.externalAddedClasses != null) {
			setSelectedRules(this.externalAddedClasses);
		}

		// Passing true still yields the editable and permitted state, because setEnabled ANDs in
		// both flags; this sets the initial enablement of buttons and editors.
		setEnabled(true); // trigger update on buttons

		return content;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		// The effective state also needs the component to be editable and the user permitted. For
		// example, true with isEditable false gives false.
		isEnabled = isEnabled && this.isEditable && this.permissionGranted;

		super.setEnabled(isEnabled);

		this.methodsTree.setEnabled(isEnabled);

		// Re-enables only the tree control. Its cell editors stay on the effective flag, so a
		// view-only user can select and scroll but not edit.
		if (this.isViewable) {
			this.methodsTree.setEnabled(true);
		}

		this.methodsTree.setEditorControlsEnabled(isEnabled);
	}

	/**
	 * Runs before every rebuild, so each class node gets checked and, where empty, filled with a
	 * catch-all method rule.
	 */
	protected void checkValidClassRules() {
		for (ClassRule classRule : getClassesOfRuleset()) {
			checkValidClassRule(classRule);
		}
	}

	/**
	 * A mismatch is only logged as a warning; the method rule's parent is not changed.
	 */
	protected void checkValidClassRule(ClassRule classRule) {
		// verify that the MethodRules use this ClassRule as parent
		List<MethodRule> methodRules = classRule.getMethodRules();

		for (MethodRule methodRule : methodRules) {
			ClassRule methodClassRule = methodRule.getClassRule();

			if (methodClassRule != classRule) {
				this.log.log(Level.WARNING, TextUtils.merge("Ruleset integrity check failed: MethodRule ''{0}'' doesn''t use ClassRule ''{1}'' as parent!", new Object[]{methodRule.getPattern(), classRule.getPattern()}));
			}
		}

		checkValidClassRuleForMethods(classRule);
	}

	/**
	 * A class rule with no method rules gets one new method rule with an empty pattern. This
	 * changes the ruleset itself, so each class node shown has at least one child.
	 */
	protected void checkValidClassRuleForMethods(ClassRule classRule) {
		List<MethodRule> methodRules = classRule.getMethodRules();

		if (methodRules.size() > 0) {
			return;
		}

		MethodRule allMethodsRule = new MethodRule("");
		classRule.addMethodRule(allMethodsRule);
	}

	@SuppressWarnings("unchecked")
	public void setSelectedRules(Collection<? extends Rule> baseRules) {
		// Unchecked cast; true is passed through as the tree's second selection argument.
		this.methodsTree.setSelectedObjects((Collection<Rule>) baseRules, true);
	}

	/**
	 * Maps rule objects to the nodes that show them now, so rebuilt nodes are reused and keep
	 * their tree state. Each replacement rule from an edit is also mapped to its original's node.
	 * For example, editing class A into copy A2 maps both A and A2 to A's node, and
	 * rebuildClassNodes then rebinds that node to A2.
	 */
	protected void rebuildRootNode(IdentityHashMap<Rule, Rule> replacedRules, boolean refresh) {
		checkValidClassRules();

		IdentityHashMap<Rule, BaseRuleTreeNode> treeNodeLookupMap = new IdentityHashMap<Rule, BaseRuleTreeNode>();

		for (TreeNodeInterface node : this.rootNode) {
			BaseRuleTreeNode baseRuleTreeNode = (BaseRuleTreeNode) node;

			Rule baseRule = baseRuleTreeNode.getBaseRule();
			treeNodeLookupMap.put(baseRule, baseRuleTreeNode);

			if (replacedRules != null) {
				// For rules without a replacement this yields null, which the IdentityHashMap
				// accepts as a key.
				Rule replacedBaseRule = replacedRules.get(baseRule);
				treeNodeLookupMap.put(replacedBaseRule, baseRuleTreeNode);
			}
		}

		// New nodes are hung under a temporary root, so rootNode keeps its old children until the
		// swap below.
		RootTreeNode temporaryRoot = rebuildClassNodes(treeNodeLookupMap);

		// The child list is read before removeAllChildren on the temporary root; the nodes are
		// then moved one by one under rootNode in ruleset order.
		@SuppressWarnings("unchecked")
		List<TreeNodeInterface> childrenList = temporaryRoot.getChildrenList();

		// transfer or delete rest of nodes
		temporaryRoot.removeAllChildren();
		this.rootNode.removeAllChildren();
		// transfer new
		for (TreeNodeInterface child : childrenList) {
			this.rootNode.addChild(child);
		}

		// Callers pass false only while the tree has no input yet, during createContent.
		if (refresh) {
			this.methodsTree.refresh();
		}
	}

	/**
	 * Walks the class rules in list order, so the tree order follows the ruleset order. Nodes
	 * whose rules are no longer in the ruleset are never reattached and drop out of the tree.
	 */
	protected RootTreeNode rebuildClassNodes(IdentityHashMap<Rule, BaseRuleTreeNode> treeNodeLookupMap) {
		RootTreeNode temporaryRoot = new RootTreeNode();

		for (ClassRule classRule : getClassesOfRuleset()) {
			ClassRuleTreeNode classRuleTreeNode = (ClassRuleTreeNode) treeNodeLookupMap.get(classRule);
			if (classRuleTreeNode == null) {
				classRuleTreeNode = new ClassRuleTreeNode();
				treeNodeLookupMap.put(classRule, classRuleTreeNode);
			}

			// Rebinding handles edited rules whose node was found through the replacement mapping.
			// Clearing the children lets rebuildMethodNodes add them again in the class rule's
			// current order.
			classRuleTreeNode.setBaseRule(classRule);
			classRuleTreeNode.removeAllChildren();
			classRuleTreeNode.retargetParent(temporaryRoot);

			rebuildMethodNodes(classRule, classRuleTreeNode, treeNodeLookupMap);
		}

		return temporaryRoot;
	}

	/**
	 * Same reuse-or-create pattern as for classes. retargetParent detaches the node from wherever
	 * it was, so a method node ends up only under its current class node.
	 */
	protected void rebuildMethodNodes(ClassRule classRule, ClassRuleTreeNode classRuleTreeNode,
			IdentityHashMap<Rule, BaseRuleTreeNode> treeNodeLookupMap) {
		for (MethodRule methodRule : classRule.getMethodRules()) {

			MethodRuleTreeNode methodRuleTreeNode = (MethodRuleTreeNode) treeNodeLookupMap.get(methodRule);
			if (methodRuleTreeNode == null) {
				methodRuleTreeNode = new MethodRuleTreeNode();
				treeNodeLookupMap.put(methodRule, methodRuleTreeNode);
			}

			methodRuleTreeNode.setBaseRule(methodRule);
			methodRuleTreeNode.retargetParent(classRuleTreeNode);
		}
	}

	@SuppressWarnings("cast")
	private Collection<Rule> getSelectedBaseRules() {
		// Converts each selected node to its rule; every node in this tree is a BaseRuleTreeNode,
		// so the cast holds.
		Collection<TreeNodeInterface> selectedNodes = this.methodsTree.getSelectedNodes();
		ArrayList<Rule> selectedBaseRules = new ArrayList<Rule>(selectedNodes.size());

		for (TreeNodeInterface treeNodeInterface : selectedNodes) {
			BaseRuleTreeNode baseRuleTreeNode = (BaseRuleTreeNode) treeNodeInterface;
			selectedBaseRules.add(baseRuleTreeNode.getBaseRule());
		}

		return selectedBaseRules;
	}

	private boolean hasSelectedItems() {
		return this.methodsTree.hasSelectedItems();
	}

	/**
	 * Diagnostic helpers that log a ruleset or rules as an indented outline; nothing in this class
	 * calls them.
	 */
	protected static void printRuleset(Logger log, Sensor ruleset) {
		log.info("Ruleset: " + ruleset.getName());

		for (ClassRule classRule : ruleset.getClassRules()) {
			MethodsConfigurationComponent.printClassRule(log, "  ", classRule);
		}
	}

	protected static void printRules(Logger log, Collection<? extends Rule> rule) {
		for (Rule baseRule : rule) {
			// Anything that is not a ClassRule is cast to MethodRule.
			if (baseRule instanceof ClassRule) {
				MethodsConfigurationComponent.printClassRule(log, "", (ClassRule) baseRule);
			} else {
				MethodsConfigurationComponent.printMethodRule(log, "", (MethodRule) baseRule);
			}
		}
	}

	protected static void printClassRule(Logger log, String space, ClassRule classRule) {
		log.info(space + " Class: " + classRule.getPattern());

		for (MethodRule methodRule : classRule.getMethodRules()) {
			printMethodRule(log, space + "  ", methodRule);
		}
	}

	protected static void printMethodRule(Logger log, String space, MethodRule methodRule) {
		log.info(space + " Method: " + methodRule.getPattern() + ", parent: " + methodRule.getClassRule().getPattern());

		for (ArgumentRule argumentRule : methodRule.getArgumentRules()) {
			log.info(space + "   Argument: " + argumentRule.getPattern() + ", isCapture: " + argumentRule.isCapture());
		}
	}

	@Override
	public void setFocus() {
		this.methodsTree.getTree().setFocus();
		setHintBoxText(getDefaultHintText());
	}

	/**
	 * Returns a two-element array, class rules at index 0 and method rules at index 1, each in
	 * selection order. Callers cast the entries back to lists.
	 */
	private Object[] splittedSelection(Collection<Rule> baseRules) {
		ArrayList<ClassRule> selectedClassRules = new ArrayList<ClassRule>();
		ArrayList<MethodRule> selectedMethodRules = new ArrayList<MethodRule>();

		for (Rule rule : baseRules) {
			if (rule instanceof ClassRule) {
				selectedClassRules.add((ClassRule) rule);
			} else {
				selectedMethodRules.add((MethodRule) rule);
			}
		}

		return new Object[]{selectedClassRules, selectedMethodRules};
	}

	private Object[] getSplittedSelection() {
		return splittedSelection(getSelectedBaseRules());
	}

	/**
	 * Gives the target classes: the selected classes plus the parent of each selected method, each
	 * class once by identity. For example, selecting class A, method n of A and method m of B
	 * gives [A, B].
	 */
	private List<ClassRule> mergeClassRules(List<ClassRule> classes, List<MethodRule> methods) {
		List<ClassRule> mergedClassRules = new ArrayList<ClassRule>(classes);

		// merge classes and methods into classes
		for (MethodRule methodRule : methods) {
			ClassRule methodClassRule = methodRule.getClassRule();
			if (isBaseRuleContained(mergedClassRules, methodClassRule)) {
				continue;
			}

			mergedClassRules.add(methodClassRule);
		}

		return mergedClassRules;
	}

	/**
	 * Builds deep copies of the classes, leaving the originals untouched. A class with none of its
	 * methods selected keeps all its methods in the copy; otherwise the copy keeps only the
	 * selected methods. For example, A with [m1, m2, m3] and only m2 selected gives a copy with
	 * [m2].
	 */
	private List<ClassRule> cutMethodsFromClasses(List<ClassRule> classes, List<MethodRule> methods) {
		List<ClassRule> cuttedclassRules = new ArrayList<ClassRule>();

		// remove not-selected methodRules from classRules
		for (ClassRule classRule : classes) {
			// The deep copy keeps the list order, so indexes found in the original method list
			// match positions in the copy's list.
			ClassRule classRuleClone = (ClassRule) SerializationTools.deepCopy(classRule);

			List<MethodRule> classMethodRules = classRule.getMethodRules();
			List<MethodRule> notSelectedClassMethodRules = new ArrayList<MethodRule>();

			// check for not selected methodRules
			for (MethodRule classMethodRule : classMethodRules) {
				if (!isBaseRuleContained(methods, classMethodRule)) {
					notSelectedClassMethodRules.add(classMethodRule);
				}
			}

			cuttedclassRules.add(classRuleClone);
			if (notSelectedClassMethodRules.size() == classMethodRules.size()) {
				continue;
			}

			// drop not selected methods from the clone
			for (MethodRule notSelectedClassMethodRule : notSelectedClassMethodRules) {
				int indexInOriginalList = getIndexOfBaseRule(classMethodRules, notSelectedClassMethodRule);
				// Setting null instead of removing keeps the later indexes valid while the loop
				// runs; the iterator below then drops the nulls in one pass.
				classRuleClone.getMethodRules().set(indexInOriginalList, null);
			}

			Iterator<MethodRule> iter = classRuleClone.getMethodRules().iterator();
			while (iter.hasNext()) {
				if (iter.next() == null) {
					iter.remove();
				}
			}
		}

		return cuttedclassRules;
	}

	/**
	 * Only flags change here, not the tree structure, so a refresh is enough and no rebuild is
	 * needed.
	 */
	protected void togglePlaceState() {
		Object[] splittedSelection = getSplittedSelection();

		toggleClassPlaceState((Collection<ClassRule>) splittedSelection[0]);

		toggleMethodPlaceState((Collection<MethodRule>) splittedSelection[1]);

		this.methodsTree.refresh();
	}

	/**
	 * The first rule is inverted and all others copy its new state, so a mixed selection becomes
	 * uniform. For example, A active and B inactive gives A inactive and B inactive.
	 */
	protected void toggleClassPlaceState(Collection<ClassRule> classRules) {
		ClassRule firstClassRule = null;

		for (ClassRule rule : classRules) {
			if (firstClassRule == null) {
				firstClassRule = rule;
				rule.setActive(!rule.isActive());
			} else {
				rule.setActive(firstClassRule.isActive());
			}
		}
	}

	/**
	 * The first method advances to its next state option in the table configuration; each other
	 * selected method is then given that same option.
	 */
	protected void toggleMethodPlaceState(Collection<MethodRule> methodRules) {
		MethodRule firstMethodRule = null;

		for (MethodRule rule : methodRules) {
			if (firstMethodRule == null) {
				firstMethodRule = rule;
				getMethodRulesTableConfig().switchNextMethodStateOption(rule);
			} else {
				getMethodRulesTableConfig().applyMethodStateOption(firstMethodRule, rule);
			}
		}
	}

	/**
	 * Saves the selected rules as a new user-defined global sensor pack. The classes of the
	 * selected methods are included, trimmed to the selected methods, and the current ruleset is
	 * changed only if the dialog asks for removal.
	 */
	private void export() {
		// nothing to export if not connected
		if (this.communicationManager.isConnected() == false)
			return;

		// Selecting method m2 of class A, with A itself not selected, exports a copy of A that
		// holds only m2.
		Object[] splittedSelection = getSplittedSelection();

		List<ClassRule> selectedClassRules = (List<ClassRule>) splittedSelection[0];
		List<MethodRule> selectedMethodRules = (List<MethodRule>) splittedSelection[1];

		List<ClassRule> mergedClassRules = mergeClassRules(selectedClassRules, selectedMethodRules);

		List<ClassRule> classRulesToExport = cutMethodsFromClasses(mergedClassRules, selectedMethodRules);

		SaveRulesetDialog saveRulesetDialog = new SaveRulesetDialog(Client.getShell(), false);

		if (saveRulesetDialog.open() != Window.OK)
			return;

		String key = saveRulesetDialog.getKey();
		String description = saveRulesetDialog.getDescription();
		String group = saveRulesetDialog.getGroup();

		Sensor.SensorType defaultSensorTypeForRuleset = getDefaultSensorTypeForRuleset();
		Sensor saveRuleset = new Sensor(defaultSensorTypeForRuleset);

		saveRuleset.setKey(key);
		saveRuleset.setGroup(group);
		saveRuleset.setDescription(description);

		saveRuleset.setUserDefined(true);

		// Integer.MIN_VALUE is the lowest possible order value.
		saveRuleset.setOrder(Integer.MIN_VALUE);

		for (ClassRule classRule : classRulesToExport) {
			// The exported classes are the deep copies from cutMethodsFromClasses, so the pack
			// does not share rule objects with the edited ruleset.
			saveRuleset.addClassRule(classRule);
		}

		// The return value is ignored, and the call is not shown in a dialog.
		this.communicationManager.addOrUpdateInstrumentationGlobalRuleset(new UiSynchedCallListener<Boolean>() {

			@Override
			protected void handleReturnValueInUI(Boolean returnValue) {
			}

			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		}, saveRuleset, true);

		// delete works on the current tree selection, which is the same selection that was
		// exported.
		if (saveRulesetDialog.isRemove()) {
			delete();
		}

		if (this.agentSettingsConfig == null) {
			return;
		}

		// Fetches the global rulesets and has each agent group's sensor configurations updated
		// with them. This reads applicationConfig, so that must be set whenever
		// agentSettingsConfig is.
		this.communicationManager.getInstrumentationGlobalRulesets(new UiSynchedCallListener<List<Sensor>>() {

			@Override
			protected void handleReturnValueInUI(List<Sensor> returnValue) {
				List<Sensor> instrumentationRulesets = returnValue;
				for (AgentGroupReference agentGroupConfig : MethodsConfigurationComponent.this.applicationConfig.getAgentGroups()) {
					AgentSettingsConfig settingsConfig = MethodsConfigurationComponent.this.applicationConfig.getAgentSettingsConfig(agentGroupConfig);
					settingsConfig.getSensorConfigurations().updateSensorConfigurations(instrumentationRulesets);
				}
			}

			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		}, true, null);
	}

	/**
	 * The browser returns the chosen class rules; they are appended to the ruleset, shown and
	 * selected.
	 */
	private void browse() {
		ClassBrowserDialog classBrowserDialog = new ClassBrowserDialog(this.configDialog.getShell());
		int returnVal = classBrowserDialog.openContent(this.communicationManager, this.applicationConfig, this.isGlobal,
				this.classBrowserStatus, getClassBrowseMode());

		// Zero is Window.OK in JFace.
		if (returnVal == 0) {
			Collection<ClassRule> classRules = classBrowserDialog.getClassRules();

			for (ClassRule rule : classRules) {
				addClassToRuleset(rule);
			}

			rebuildRootNode(null, true);

			setSelectedRules(classRules);

			// API measures are added only when at least one class was chosen; the change notice
			// appears even when the list is empty.
			if (classRules.size() > 0) {
				addApiMeasureForBreakdown();
			}

			notifyRulesetChanged();
		}
	}

	/**
	 * Returns the mode for the class browser to display, all by default.
	 *
	 * @return the mode for the class browser
	 */

	protected ClassBrowserDialog.BrowseMode getClassBrowseMode() {
		return BrowseMode.all;
	}

	/**
	 * The dialog key "SensorRulesChange" lets the user suppress this warning for later changes;
	 * the .NET text leaves out Hot Sensor Placement.
	 */
	protected void notifyRulesetChanged() {
		String message = "";
		if (TechnologyType.fromAgentTechType(getTechnologyType()) == TechnologyType.dotnet)
			message = "Changes to Method Sensor Rules will only take effect after your application is restarted.";
		else
			message = "Changes to Method Sensor Rules will only take effect after your application is restarted or Hot Sensor Placement is performed (requires Java 5 or higher).";

		DialogCenter.openDontShowAgainWarningDialog(this.configDialog.getShell(), "SensorRulesChange", message, false);
	}

	protected ClassRuleConfigurationDialog createClassRuleConfigurationDialog() {
		return new ClassRuleConfigurationDialog(this.configDialog.getShell());
	}

	/**
	 * Starts with an empty pattern for the dialog to fill; the technology type decides Java or
	 * .NET handling.
	 */
	protected ClassRule createClassRuleForAdd() {
		ClassRule classRule = new ClassRule("");
		classRule.setTechtype(getDefaultClassTechnologyType());
		return classRule;
	}

	/**
	 * The application's technology type decides when an application is set; otherwise the
	 * ruleset's decides, and Java is the default. For example, a javadotnet application gives
	 * java.
	 */
	protected ClassTechnologyType getDefaultClassTechnologyType() {
		ClassTechnologyType type = ClassTechnologyType.java;

		if (this.applicationConfig == null) {
			if (this.ruleset != null && TechnologyType.fromAgentTechType(this.ruleset.getTechnologyType()) == TechnologyType.dotnet) {
				type = ClassTechnologyType.dotnet;
			}
		} else {
			if (this.applicationConfig.getTechnologyType() == TechnologyType.dotnet) {
				type = ClassTechnologyType.dotnet;
			}
		}
		return type;
	}

	/**
	 * The dialog edits the one new rule inside the list, so after OK the list holds the configured
	 * rule that addClasses appends.
	 */
	private void addClass() {
		ClassRule classRule = createClassRuleForAdd();

		ArrayList<ClassRule> classRules = new ArrayList<ClassRule>(1);
		classRules.add(classRule);

		ClassRuleConfigurationDialog dialog = createClassRuleConfigurationDialog();
		int returnVal = dialog.openContent(classRules, this.applicationConfig, false);

		if (!(returnVal == Window.CANCEL) && !(returnVal == -1)) { // escape in main list returns -1 .. careful about ok button .. returns 0
			addClasses(classRules, true, true);

			notifyRulesetChanged();
		}
	}

	/**
	 * An empty collection returns before the rebuild and the selection. Paste passes false for
	 * both flags because it rebuilds and selects once for classes and methods together.
	 */
	private void addClasses(Collection<ClassRule> classRules, boolean rebuild, boolean selectNodes) {
		if (classRules.isEmpty()) {
			return;
		}

		addClassesToRuleset(classRules);

		if (rebuild) {
			rebuildRootNode(null, true);
		}

		if (selectNodes) {
			setSelectedRules(classRules);
		}
	}

	/**
	 * One template method rule is configured in the dialog, and after OK a deep copy of it is
	 * added to every target class. For example, selecting class A and a method of class B adds two
	 * copies, one to A and one to B.
	 */
	private void addMethod() {
		Object[] splittedSelection = getSplittedSelection();

		List<ClassRule> selectedClassRules = (List<ClassRule>) splittedSelection[0];
		List<MethodRule> selectedMethodRules = (List<MethodRule>) splittedSelection[1];

		List<ClassRule> mergedClassRules = mergeClassRules(selectedClassRules, selectedMethodRules);

		MethodRule methodRule = new MethodRule("");
		// The template gets a throwaway class rule for the dialog only; the copies are added to
		// the real target classes below.
		methodRule.setClassRule(createClassRuleForAdd());

		ArrayList<MethodRule> methodRules = new ArrayList<MethodRule>(1);
		methodRules.add(methodRule);

		MethodRuleConfigurationDialog dialog = new MethodRuleConfigurationDialog(this.configDialog.getShell());
		// Without agent settings the dialog gets true for the sync flag.
		int returnVal = dialog.openContent(methodRules, ((this.agentSettingsConfig != null) ? this.agentSettingsConfig.isSyncEnabled() : true),
				false, null, this.applicationConfig);

		if (!(returnVal == Window.CANCEL) && !(returnVal == -1)) { // escape in main list returns -1 .. careful about ok button .. returns 0
			ArrayList<MethodRule> addedMethodRules = new ArrayList<MethodRule>();

			for (ClassRule classRule : mergedClassRules) {
				MethodRule methodRuleClone = (MethodRule) SerializationTools.deepCopy(methodRule);

				if (methodRuleClone.getArgumentRules() != null) {
					for (ArgumentRule argumentRule : methodRuleClone.getArgumentRules()) {
						// Turns the dialog's "<any type>" equals pattern back into an empty
						// starts-with pattern, the reverse of the conversion in editMethods.
						if ("<any type>".equals(argumentRule.getPattern())) {
							argumentRule.setPattern("");
							argumentRule.setMatch(MatchType.starts);
						}
					}
				}

				classRule.addMethodRule(methodRuleClone);

				addedMethodRules.add(methodRuleClone);
			}

			addApiMeasureForBreakdown();

			rebuildRootNode(null, true);

			setSelectedRules(addedMethodRules);

			notifyRulesetChanged();
		}
	}

	/**
	 * When any class is selected only the classes are edited, even if methods are selected too;
	 * only a selection of methods alone edits methods.
	 */
	private void edit() {
		Object[] splittedSelection = getSplittedSelection();

		IdentityHashMap<Rule, Rule> replacedRules = null;

		if (((List<ClassRule>) splittedSelection[0]).size() > 0 && ((List<MethodRule>) splittedSelection[1]).size() > 0) {
			replacedRules = editClasses((List<ClassRule>) splittedSelection[0]);
		} else if (((List<ClassRule>) splittedSelection[0]).size() > 0) {
			replacedRules = editClasses((List<ClassRule>) splittedSelection[0]);
		} else {
			replacedRules = editMethods((List<MethodRule>) splittedSelection[1]);
		}

		// Runs even after a cancel, where replacedRules is null and the rebuild just refreshes.
		rebuildRootNode(replacedRules, true);

		if (replacedRules != null) {
			notifyRulesetChanged();
		}
	}

	/**
	 * The dialog edits deep copies, so a cancel leaves the ruleset as it was. After OK each
	 * original is replaced by the copy at the same list position, and the returned map links
	 * original to copy for the node reuse in rebuildRootNode.
	 */
	private IdentityHashMap<Rule, Rule> editClasses(List<ClassRule> classRules) {
		ClassRuleConfigurationDialog dialog = createClassRuleConfigurationDialog();

		// The list from splittedSelection is an ArrayList, which is Serializable, so the cast
		// holds; the copy keeps the list order, which the index pairing below relies on.
		List<ClassRule> classRuleClones = (List<ClassRule>) SerializationTools.deepCopy((Serializable) classRules);

		int returnVal = dialog.openContent(classRuleClones, this.applicationConfig, true);

		// escape in main list returns -1 .. careful about ok button .. returns 0
		if (returnVal == Window.CANCEL || returnVal == -1) {
			return null;
		}

		IdentityHashMap<Rule, Rule> replacedRules = new IdentityHashMap<Rule, Rule>();

		for (int i = 0; i < classRules.size(); ++i) {
			ClassRule classRule = classRules.get(i);
			ClassRule classRuleClone = classRuleClones.get(i);

			replaceClassInRuleset(classRule, classRuleClone, true);
			replacedRules.put(classRule, classRuleClone);
		}

		return replacedRules;
	}

	/**
	 * Works on deep copies like editClasses. Each argument with a null or empty pattern is shown
	 * as "<any type>" with equals in the dialog and turned back into an empty starts-with pattern
	 * afterwards. For example, "" and starts becomes "<any type>" and equals, then "" and starts
	 * again.
	 */
	private IdentityHashMap<Rule, Rule> editMethods(List<MethodRule> methodRules) {
		MethodRuleConfigurationDialog dialog = new MethodRuleConfigurationDialog(this.configDialog.getShell());

		List<MethodRule> methodRuleClones = (List<MethodRule>) SerializationTools.deepCopy((Serializable) methodRules);

		for (MethodRule methodRule : methodRuleClones) {
			if (methodRule.getArgumentRules() != null) {
				for (ArgumentRule argumentRule : methodRule.getArgumentRules()) {
					String pattern = argumentRule.getPattern();
					if (pattern == null || pattern.length() == 0) {
						argumentRule.setPattern("<any type>");
						argumentRule.setMatch(MatchType.equals);
					}
				}
			}

		}

		int returnVal = dialog.openContent(methodRuleClones,
				((this.agentSettingsConfig != null) ? this.agentSettingsConfig.isSyncEnabled() : true), true,
				null,
				this.applicationConfig);

		// escape in main list returns -1 .. careful about ok button .. returns 0
		if (returnVal == Window.CANCEL || returnVal == -1) {
			return null;
		}

		IdentityHashMap<Rule, Rule> replacedRules = new IdentityHashMap<Rule, Rule>();

		for (int i = 0; i < methodRules.size(); ++i) {
			MethodRule methodRule = methodRules.get(i);
			MethodRule methodRuleClone = methodRuleClones.get(i);

			if (methodRuleClone.getArgumentRules() != null) {
				for (ArgumentRule argumentRule : methodRuleClone.getArgumentRules()) {
					if ("<any type>".equals(argumentRule.getPattern())) {
						argumentRule.setPattern("");
						argumentRule.setMatch(MatchType.starts);
					}
				}
			}

			ClassRule classRule = methodRule.getClassRule();
			// The deep copy also copied the parent class rule, so the copy is pointed back at the
			// real parent before it replaces the original in that parent's list.
			methodRuleClone.setClassRule(classRule);

			List<MethodRule> classMethodRules = classRule.getMethodRules();

			replaceMethod(classMethodRules, methodRule, methodRuleClone, true);

			replacedRules.put(methodRule, methodRuleClone);
		}

		addApiMeasureForBreakdown();

		return replacedRules;
	}

	/**
	 * Selected classes go to the clipboard as copies trimmed to their selected methods. Selected
	 * methods whose class is not selected go alone. For example, selecting class A, its method a1
	 * and method b1 of class B copies A holding only a1, plus b1.
	 */
	private void copy() {
		Client.logDebug("Copy requested...");

		Object[] splittedSelection = getSplittedSelection();

		List<ClassRule> selectedClassRules = (List<ClassRule>) splittedSelection[0];
		List<MethodRule> selectedMethodRules = (List<MethodRule>) splittedSelection[1];

		List<ClassRule> cuttedClassRules = cutMethodsFromClasses(selectedClassRules, selectedMethodRules);

		List<Rule> baseRulesToCopy = new ArrayList<Rule>(cuttedClassRules);

		// add methods whose class is not selected
		for (MethodRule methodRule : selectedMethodRules) {
			ClassRule classRule = methodRule.getClassRule();

			if (isBaseRuleContained(selectedClassRules, classRule)) {
				continue;
			}

			baseRulesToCopy.add(methodRule);
		}

		CopyAction.instance().copyToClipboard(new RuleCopyDataAdapter(baseRulesToCopy));
	}

	private void paste() {
		Client.logDebug("Pasting requested...");

		PasteAction.instance().pasteFromClipboard(new RulePasteDataAdapter());
	}

	/**
	 * Asks PasteAction whether the clipboard holds content for this component's transfer; used to
	 * enable the paste action.
	 */
	private boolean isPasteOptionEnabled() {
		return PasteAction.instance().isPasteable(new RulePasteDataAdapter());
	}

	/**
	 * Classes are removed before methods, so methods of a removed class are skipped by the
	 * containment check in deleteMethods.
	 */
	private void delete() {
		Object[] splittedSelection = getSplittedSelection();

		deleteClasses((List<ClassRule>) splittedSelection[0]);
		deleteMethods((List<MethodRule>) splittedSelection[1]);

		rebuildRootNode(null, true);
	}

	private void deleteClasses(List<ClassRule> classRules) {
		for (ClassRule rule : classRules) {
			removeClassRuleFromRuleset(rule);
		}
	}

	/**
	 * A method whose class is no longer in the ruleset is skipped.
	 */
	private void deleteMethods(List<MethodRule> methodRules) {
		for (MethodRule rule : methodRules) {
			ClassRule classRule = rule.getClassRule();

			if (!(isClassContainedInRuleset(classRule))) {
				continue;
			}

			List<MethodRule> methodsOfClass = classRule.getMethodRules();

			// the only method of its class: deleting it removes the class as well, after confirmation
			if (methodsOfClass.size() == 1 && methodsOfClass.get(0) == rule) {
				boolean confirmed = MessageDialog
						.openConfirm(this.configDialog.getShell(), "Delete Method",
								TextUtils.merge("Deleting the method ''{0}'' would lead to delete parent class ''{1}'' as well.\n\nDo you want to proceed deleting?",
										new Object[]{
												getMethodRulesTableConfig().resolvePattern(rule),
												getMethodRulesTableConfig().resolvePattern(classRule)}));
				// Declining keeps both the method and its class; confirming removes the class and
				// then also removes the method from that class object.
				if (!confirmed) {
					continue;
				}

				removeClassRuleFromRuleset(classRule);
			}

			classRule.removeMethodRule(rule);
		}
	}

	private void expandAll() {
		// Redraw is off during expansion so the tree is repainted once, after all nodes have
		// changed.
		this.methodsTree.disableRedraw();
		this.methodsTree.expandAll();
		this.methodsTree.enableRedraw();
		this.methodsTree.refreshItems(null);
	}

	private void collapseAll() {
		this.methodsTree.disableRedraw();
		this.methodsTree.collapseAll();
		this.methodsTree.enableRedraw();
		this.methodsTree.refreshItems(null);
	}

	private void moveUp() {
		Object[] splittedSelection = getSplittedSelection();

		moveUpClasses((List<ClassRule>) splittedSelection[0]);
		moveUpMethods((List<MethodRule>) splittedSelection[1]);

		rebuildRootNode(null, true);
	}

	/**
	 * Each selected class rule swaps places with its upper neighbour in the ruleset list. A rule
	 * already at index 0 stays put, and so does a selected rule right below one that stayed put.
	 * Walking the selection forwards lets a block of adjacent selected rules move up together when
	 * the selection arrives in list order.
	 */
	private void moveUpClasses(List<ClassRule> classRules) {
		// Holds the index of the last selected class that could not move, so the one right below
		// it stays put too. For example, with [A, B, C], selecting A and B moves neither, while
		// selecting B and C gives [B, A, C] and then [B, C, A].
		int lastFixedIndex = -1;
		for (int i = 0; i < classRules.size(); ++i) {
			ClassRule classRule = classRules.get(i);

			// The index is looked up again on each pass because earlier swaps shift positions.
			List<ClassRule> originalList = getClassesOfRuleset();
			int currentIndex = getIndexOfBaseRule(originalList, classRule);

			if (currentIndex == 0 || currentIndex - 1 == lastFixedIndex) {
				lastFixedIndex = currentIndex;
				continue;
			}

			int newIndex = currentIndex - 1;
			// The two sets swap the rule with its upper neighbour.
			replaceClass(originalList, currentIndex, originalList.get(newIndex), false);
			replaceClass(originalList, newIndex, classRule, false);
		}
	}

	/**
	 * A method rule only moves within its own class rule's list. Crossing into another class is
	 * never possible here. A selected rule right below one that stayed put stays too.
	 */
	private void moveUpMethods(List<MethodRule> methodRules) {
		for (int i = 0; i < methodRules.size(); ++i) {
			MethodRule methodsRule = methodRules.get(i);

			ClassRule classRule = methodsRule.getClassRule();
			List<MethodRule> originalList = classRule.getMethodRules();
			int currentIndex = getIndexOfBaseRule(originalList, methodsRule);

			// Unlike the class version, this checks whether the upper neighbour is itself
			// selected. For example, with [m1, m2, m3], selecting m2 and m3 gives [m2, m1, m3] and
			// then [m2, m3, m1], while selecting m1 and m2 moves nothing.
			if (currentIndex == 0 || isBaseRuleContained(methodRules, originalList.get(currentIndex - 1))) {
				continue;
			}

			int newIndex = currentIndex - 1;
			replaceMethod(originalList, currentIndex, originalList.get(newIndex), false);
			replaceMethod(originalList, newIndex, methodsRule, false);
		}
	}

	/**
	 * Public, unlike moveUp; both finish with a rebuild so the tree shows the new order.
	 */
	public void moveDown() {
		Object[] splittedSelection = getSplittedSelection();

		moveDownClasses((List<ClassRule>) splittedSelection[0]);
		moveDownMethods((List<MethodRule>) splittedSelection[1]);

		rebuildRootNode(null, true);
	}

	/**
	 * Moving down walks the selection backwards, mirroring moveUp. When the selection arrives in
	 * list order, a block of adjacent rules moves as a unit. For example, with [A,B,C,D] and B,C
	 * selected, C moves first to give [A,B,D,C], then B gives [A,D,B,C]. Walking forwards instead
	 * would swap B and C and then swap them back. A rule already at the last index stays put, and
	 * so does a selected rule right above one that stayed put.
	 */
	private void moveDownClasses(List<ClassRule> classRules) {
		for (int i = classRules.size(); i > 0; --i) {
			ClassRule classRule = classRules.get(i - 1);

			List<ClassRule> originalList = getClassesOfRuleset();
			int currentIndex = getIndexOfBaseRule(originalList, classRule);

			// A rule stays when it is last or when its lower neighbour is also selected.
			if (currentIndex >= originalList.size() - 1 || isBaseRuleContained(classRules, originalList.get(currentIndex + 1))) {
				continue;
			}

			int newIndex = currentIndex + 1;
			replaceClass(originalList, currentIndex, originalList.get(newIndex), false);
			replaceClass(originalList, newIndex, classRule, false);
		}
	}

	/**
	 * Walks the selection backwards like moveDownClasses, and each method moves only within its
	 * own class's list. For example, with [m1, m2, m3] and m1, m2 selected, m2 moves first to give
	 * [m1, m3, m2], then m1 gives [m3, m1, m2].
	 */
	private void moveDownMethods(List<MethodRule> methodRules) {
		for (int i = methodRules.size(); i > 0; --i) {
			MethodRule methodsRule = methodRules.get(i - 1);

			ClassRule classRule = methodsRule.getClassRule();
			List<MethodRule> originalList = classRule.getMethodRules();
			int currentIndex = getIndexOfBaseRule(originalList, methodsRule);

			// A method stays when it is last in its class or when the method below it is also
			// selected.
			if (currentIndex >= originalList.size() - 1 || isBaseRuleContained(methodRules, originalList.get(currentIndex + 1))) {
				continue;
			}

			int newIndex = currentIndex + 1;
			replaceMethod(originalList, currentIndex, originalList.get(newIndex), false);
			replaceMethod(originalList, newIndex, methodsRule, false);
		}
	}

	/**
	 * Listens on cell editors and supplies foreground colours; the background is left to the
	 * default by returning null.
	 */
	private class MethodsTreeTableController extends ControlableTreeTableController<Rule> implements ITableColorProvider {

		public MethodsTreeTableController(ControlableTreeTableComponent<Rule> controlableTreeTable) {
			super(controlableTreeTable);
		}

		@Override
		public void notifyEditorControllerCreated(Control control, Rule data, int columnIndex) {
			// Any selection in an editor control refreshes the whole tree, so columns that depend
			// on the edited value are repainted.
			control.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					MethodsConfigurationComponent.this.methodsTree.refresh();
				}
			});
		}

		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		public Color getForeground(Object element, int columnIndex) {
			// Every element in this tree is a BaseRuleTreeNode, and the colour is chosen from its
			// rule and the column.
			Rule baseRule = ((BaseRuleTreeNode) element).getBaseRule();
			return MethodRulesTableConfig.resolveForegroundColor(baseRule, columnIndex);
		}
	}

	/**
	 * Inner class tied to this component. A node stays reusable across rebuilds because
	 * rebuildRootNode rebinds its rule and reparents it instead of creating a new one.
	 */
	public class BaseRuleTreeNode extends TreeNode {

		protected Rule baseRule = null;

		public BaseRuleTreeNode() {
			// Created without a parent; retargetParent attaches it. setBaseRule must be called
			// before getName, which reads the rule's pattern.
			super(null, null);
		}

		@Override
		public String getName() {
			return this.baseRule.getPattern();
		}

		public Rule getBaseRule() {
			return this.baseRule;
		}

		public void setBaseRule(Rule baseRule) {
			this.baseRule = baseRule;
		}

		/** Moves the node from its current parent, if any, to the end of the given one's children. */
		public void retargetParent(TreeNodeInterface newParent) {
			// Removing from the old parent first keeps a reused node from being listed under two
			// parents after a rebuild.
			if (this.parent != null) {
				this.parent.removeChild(this);
			}
			newParent.addChild(this);
		}

		/**
		 * This method returns the base rule
		 */
		@Override
		public Object getData() {
			return this.baseRule;
		}
	}

	public class ClassRuleTreeNode extends BaseRuleTreeNode {

		public ClassRuleTreeNode() {
			super();
		}

		public ClassRule getClassRule() {
			return (ClassRule) this.getBaseRule();
		}
	}

	public class MethodRuleTreeNode extends BaseRuleTreeNode {

		public MethodRuleTreeNode() {
			super();
		}

		public MethodRule getMethodRule() {
			return (MethodRule) this.getBaseRule();
		}
	}

	/**
	 * Common base for the button bar and context menu actions below; each subclass's run calls one
	 * method of the outer component.
	 */
	protected abstract class RuleConfigurationAction extends AbstractButtonBarAction {

		protected RuleConfigurationAction(String text) {
			super(text);
		}

		protected RuleConfigurationAction(String text, String image) {
			super(text, image);
		}
	}

	private class RuleTogglePlaceAction extends RuleConfigurationAction {

		public RuleTogglePlaceAction() {
			super("Toggle Place");

			// Space is also mapped in getActionForKeyCode when the base mapping finds nothing.
			setAccelerator(Action.findKeyCode("SPACE"));
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.togglePlaceState();
		}
	}

	private class RuleExportAction extends RuleConfigurationAction {

		public RuleExportAction() {
			super("Create Sensor Pack...", "export.gif");
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.export();
		}
	}

	private class RuleBrowseAction extends RuleConfigurationAction {

		public RuleBrowseAction() {
			super("Browse...", "addbrowse.gif");
			// Starts enabled; MethodRulesItemManager.setEnabled later sets the real state.
			super.setEnabled(true);
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.browse();
		}
	}

	private class RuleAddClassAction extends RuleConfigurationAction {

		public RuleAddClassAction() {
			super("Add Class...", "addclass.gif");
			super.setEnabled(true);
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.addClass();
		}
	}

	private class RuleAddMethodAction extends RuleConfigurationAction {

		public RuleAddMethodAction() {
			super("Add Method...", "addmethod.gif");
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.addMethod();
		}
	}

	private class RuleEditAction extends RuleConfigurationAction {

		public RuleEditAction() {
			super("Edit...", "edit.gif");

			// SWT.MOD1 is Ctrl on most platforms and Command on macOS, so this binds Ctrl+E or
			// Command+E.
			setAccelerator(SWT.MOD1 | 'e');
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.edit();
		}
	}

	private class RuleCopyAction extends RuleConfigurationAction {

		public RuleCopyAction() {
			super("Copy", "copy.gif");
			setAccelerator(Action.convertAccelerator("CTRL+C"));
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.copy();
		}
	}

	private class RulePasteAction extends RuleConfigurationAction {

		public RulePasteAction() {
			super("Paste", "paste.gif");
			setAccelerator(Action.convertAccelerator("CTRL+V"));
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.paste();
		}
	}

	private class RuleDeleteAction extends RuleConfigurationAction {

		public RuleDeleteAction() {
			super("Delete", "delete.gif");

			setAccelerator(Action.findKeyCode("DELETE"));
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.delete();
		}
	}

	private class RuleExpandAllAction extends RuleConfigurationAction {

		public RuleExpandAllAction() {
			super("Expand All");
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.expandAll();
		}
	}

	private class RuleCollapseAllAction extends RuleConfigurationAction {

		public RuleCollapseAllAction() {
			super("Collapse All");
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.collapseAll();
		}
	}

	private class RuleMoveUpAction extends RuleConfigurationAction {

		public RuleMoveUpAction() {
			super("Higher Priority", "arrowup_green.gif");

			setAccelerator(Action.convertAccelerator("CTRL+ARROW_UP"));
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.moveUp();
		}
	}

	private class RuleMoveDownAction extends RuleConfigurationAction {

		public RuleMoveDownAction() {
			super("Lower Priority", "arrowdown_red.gif");

			setAccelerator(Action.convertAccelerator("CTRL+ARROW_DOWN"));
		}

		@Override
		public void run() {
			MethodsConfigurationComponent.this.moveDown();
		}
	}

	/**
	 * The extra actions are built as fields when the manager is created; the add, edit, delete,
	 * copy and paste slots of the base manager are filled in createActions.
	 */
	protected class MethodRulesItemManager extends TableItemManager {

		protected RuleTogglePlaceAction togglePlaceAction = new RuleTogglePlaceAction();
		protected RuleExportAction exportAction = new RuleExportAction();

		protected RuleBrowseAction browseAction = new RuleBrowseAction();
		protected RuleAddMethodAction addMethodAction = new RuleAddMethodAction();

		protected RuleExpandAllAction expandAllAction = new RuleExpandAllAction();
		protected RuleCollapseAllAction collapseAllAction = new RuleCollapseAllAction();

		protected RuleMoveUpAction moveUpAction = new RuleMoveUpAction();
		protected RuleMoveDownAction moveDownAction = new RuleMoveDownAction();

		public void createActions() {
			this.defaultAddAction = new RuleAddClassAction();
			this.defaultEditAction = new RuleEditAction();
			this.defaultDeleteAction = new RuleDeleteAction();
			this.defaultCopyAction = new RuleCopyAction();
			this.defaultPasteAction = new RulePasteAction();
		}

		/**
		 * The button bar leaves out toggle, copy, paste, expand and collapse; those are reached
		 * through the context menu or keys.
		 */
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[]{
					// coupled actions
					this.exportAction,

					// uncoupled actions
					this.browseAction, (ButtonBarAction) this.defaultAddAction, this.addMethodAction,
					(ButtonBarAction) this.defaultEditAction, (ButtonBarAction) this.defaultDeleteAction,
					this.moveUpAction, this.moveDownAction
			};
		}

		@Override
		public IAction getActionForKeyCode(KeyEvent e) {
			// The base manager's key mapping wins; the checks below apply only when it returns
			// nothing.
			IAction action = super.getActionForKeyCode(e);

			if (action == null) {
				// The state mask must equal CTRL exactly, so Ctrl+Shift+Arrow does not move rules.
				if (e.stateMask == SWT.CTRL) {
					if (e.keyCode == SWT.ARROW_DOWN) {
						return this.moveDownAction;
					} else if (e.keyCode == SWT.ARROW_UP) {
						return this.moveUpAction;
					}
				}

				if (e.keyCode == ' ') {
					return this.togglePlaceAction;
				}
			}

			return action;
		}

		public IAction[] getContextMenuActions() {
			// The null entries split the actions into groups.
			return new IAction[]{
					this.togglePlaceAction, null,
					this.exportAction, null,
					this.browseAction, this.defaultAddAction, this.addMethodAction, null,
					this.defaultCopyAction, this.defaultPasteAction, this.defaultDeleteAction, this.expandAllAction,
					this.collapseAllAction, null,
					this.moveUpAction, this.moveDownAction
			};
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			// Also requires the outer component to be enabled, which holds only when it is
			// editable and permitted.
			isEnabled = isEnabled && MethodsConfigurationComponent.this.isEnabled;

			boolean hasSelection = MethodsConfigurationComponent.this.hasSelectedItems();

			this.togglePlaceAction.setEnabled(isEnabled && hasSelection);
			this.exportAction.setEnabled(isEnabled && hasSelection);

			this.browseAction.setEnabled(isEnabled);
			this.defaultAddAction.setEnabled(isEnabled);

			this.addMethodAction.setEnabled(isEnabled && hasSelection);
			// Copy ignores the enabled flag because it does not change the ruleset, so a read-only
			// user can still copy a selection.
			this.defaultCopyAction.setEnabled(hasSelection);
			// Paste also needs the clipboard to hold content for this ruleset's transfer.
			this.defaultPasteAction.setEnabled(isEnabled && MethodsConfigurationComponent.this.isPasteOptionEnabled());
			this.defaultEditAction.setEnabled(isEnabled && hasSelection);
			this.defaultDeleteAction.setEnabled(isEnabled && hasSelection);

			// Expanding and collapsing only change the view, so they stay available at all times.
			this.expandAllAction.setEnabled(true);
			this.collapseAllAction.setEnabled(true);

			this.moveUpAction.setEnabled(isEnabled && hasSelection);
			this.moveDownAction.setEnabled(isEnabled && hasSelection);
		}
	}

	/**
	 * Carries the rules prepared by copy. The transfer follows the ruleset's technology type: Java
	 * gives the Java rule transfer, .NET the .NET one, and any other type or a null ruleset gives
	 * null.
	 */
	private class RuleCopyDataAdapter extends CopyDataAdapter {

		private List<Rule> baseRules = null;

		public RuleCopyDataAdapter(List<Rule> baseRules) {
			this.baseRules = baseRules;
		}

		public Transfer getDefaultTransfer() {
			if (MethodsConfigurationComponent.this.ruleset == null) {
				return null;
			}

			if (TechnologyType.fromAgentTechType(MethodsConfigurationComponent.this.ruleset.getTechnologyType()) == TechnologyType.java) {
				return JavaSensorRuleTransfer.getInstance();
			} else if (TechnologyType.fromAgentTechType(MethodsConfigurationComponent.this.ruleset.getTechnologyType()) == TechnologyType.dotnet) {
				return DotNetSensorRuleTransfer.getInstance();
			} else {
				return null;
			}
		}

		@Override
		public Transfer[] getSupportedCopyTransfers() {
			return new Transfer[]{getDefaultTransfer()};
		}

		@Override
		public boolean isCopyOptionEnabled() {
			// Nothing is sent when the list is null or empty.
			return this.baseRules != null && this.baseRules.isEmpty() == false;
		}

		@Override
		public Transfer getDefaultTransferForCopy() {
			if (MethodsConfigurationComponent.this.ruleset == null) {
				return null;
			}

			if (TechnologyType.fromAgentTechType(MethodsConfigurationComponent.this.ruleset.getTechnologyType()) == TechnologyType.java) {
				return JavaSensorRuleTransfer.getInstance();
			} else if (TechnologyType.fromAgentTechType(MethodsConfigurationComponent.this.ruleset.getTechnologyType()) == TechnologyType.dotnet) {
				return DotNetSensorRuleTransfer.getInstance();
			} else {
				return null;
			}
		}

		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			if (!isCopyOptionEnabled()) {
				return;
			}

			clipboardFeeder.sendToClipboard(this.baseRules, getDefaultTransferForCopy());
		}
	}

	/**
	 * Its own check returns true at all times; whether paste is possible is decided by PasteAction
	 * through the supported transfers, which follow the same technology rule as copying.
	 */
	private class RulePasteDataAdapter extends PasteDataAdapter {

		public RulePasteDataAdapter() {
			super();
		}

		@Override
		public boolean isPasteOptionEnabled() {
			return true;
		}

		/**
		 * Class rules and method rules from the clipboard are handled separately, then the tree is
		 * rebuilt once and all added rules are selected.
		 */
		private void handleBaseRulePaste(Collection<Rule> pastedRules) {
			ArrayList<Rule> addedRules = new ArrayList<Rule>();

			Object[] splittedBaseRules = MethodsConfigurationComponent.this.splittedSelection(pastedRules);

			Collection<ClassRule> addedClassRules = handleClassRulePaste((Collection<ClassRule>) splittedBaseRules[0]);
			Collection<MethodRule> addedMethodRules = handleMethodRulePaste((Collection<MethodRule>) splittedBaseRules[1]);

			addedRules.addAll(addedClassRules);
			addedRules.addAll(addedMethodRules);

			MethodsConfigurationComponent.this.rebuildRootNode(null, true);
			MethodsConfigurationComponent.this.setSelectedRules(addedRules);
		}

		/**
		 * The pasted class rule objects are appended as they are, without copying, and returned so
		 * they can be selected.
		 */
		private Collection<ClassRule> handleClassRulePaste(Collection<ClassRule> classRules) {
			MethodsConfigurationComponent.this.addClasses(classRules, false, false);
			return classRules;
		}

		/**
		 * The targets are the selected classes plus the parents of selected methods. Each pasted
		 * method is deep-copied into each target, so two methods pasted with three target classes
		 * give six new rules. With nothing selected no method is added.
		 */
		private Collection<MethodRule> handleMethodRulePaste(Collection<MethodRule> methodRules) {
			Object[] splittedSelection = getSplittedSelection();

			List<ClassRule> selectedClassRules = (List<ClassRule>) splittedSelection[0];
			List<MethodRule> selectedMethodRules = (List<MethodRule>) splittedSelection[1];

			List<ClassRule> mergedClassRules = mergeClassRules(selectedClassRules, selectedMethodRules);

			ArrayList<MethodRule> addedMethodRules = new ArrayList<MethodRule>();

			for (ClassRule classRule : mergedClassRules) {
				for (MethodRule methodRule : methodRules) {
					MethodRule methodRuleClone = (MethodRule) SerializationTools.deepCopy(methodRule);

					classRule.addMethodRule(methodRuleClone);
					addedMethodRules.add(methodRuleClone);
				}
			}

			return addedMethodRules;
		}

		public Transfer getDefaultTransfer() {
			if (MethodsConfigurationComponent.this.ruleset == null) {
				return null;
			}

			if (TechnologyType.fromAgentTechType(MethodsConfigurationComponent.this.ruleset.getTechnologyType()) == TechnologyType.java) {
				return JavaSensorRuleTransfer.getInstance();
			} else if (TechnologyType.fromAgentTechType(MethodsConfigurationComponent.this.ruleset.getTechnologyType()) == TechnologyType.dotnet) {
				return DotNetSensorRuleTransfer.getInstance();
			} else {
				return null;
			}
		}

		@Override
		@SuppressWarnings("cast")
		public Transfer[] getSupportedPasteTransfers() {
			return new Transfer[]{getDefaultTransfer()};
		}

		@Override
		@SuppressWarnings("cast")
		public void paste(ClipboardAccessor clipboardAccessor) {
			// Rules are read with the same transfer that copy uses for this ruleset's technology;
			// a null or empty result pastes nothing.
			Collection<Rule> pastedRules = (Collection<Rule>) clipboardAccessor.receive(Rule.class, getDefaultTransfer());

			if (pastedRules == null) {
				return;
			}

			if (pastedRules.isEmpty()) {
				return;
			}

			handleBaseRulePaste(pastedRules);
		}
	}

	/**
	 * @return the rule class configured by this component
	 */
	protected Class<?> getConfigClass() {
		return MethodRule.class;
	}
	
	/**
	 * @return the technology type of a sensor packs dialog, java otherwise
	 */
	@Override
	public byte getTechnologyType() {
		if (configDialog instanceof SensorPacksConfigurationDialog) {
			SensorPacksConfigurationDialog d = (SensorPacksConfigurationDialog) configDialog;
			return d.getTechnologyType();
		}
		return com.dynatrace.diagnostics.global.TechnologyType.JAVA.getTechnologyType();
	}

}
