/*
 * Shows the methods of a set of meta classes in a sortable multi-select table and turns the user's
 * selection into class rules that carry method rules. setData must run before createContent. It
 * drops duplicate methods, builds metaMethodsList as the table input and keeps a deep copy of each
 * method in origMetaMethods. Selection events handled by the item manager update
 * selectedMetaMethod and selectedMetaMethods. getClassRules reads that selection, and
 * openHierarchy uses it to ask the server for related super classes or interfaces and to rebind
 * the selected method to a chosen class. Inner action classes wire Select all, Deselect all and
 * Open Hierarchy to the button bar and the context menu.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.domain.configuration.tier.MetaMethodConfigurationTableConfig;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableSortManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.modern.SerializationTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class InstrumentationWizardMethodComponent extends ConfigurationComponentWithLicense {
	private ControlableTableConfiguration<MetaMethod> internalTableConfiguration = null;
	private ControlableTableComponent<MetaMethod> tableComponent = null;

	/**
	 * Keyed by keyForMetaMethod; holds the first method seen for each key.
	 */
	Map<String, MetaMethod> metaMethods = null;
	/**
	 * Maps an API name to its methods; getClassRules searches it to tag each method rule with its
	 * API.
	 */
	Map<String, List<MetaMethod>> metaMethodsMap = null;
	/**
	 * The table's rows, also the list that the content provider and the sort manager read.
	 */
	List<MetaMethod> metaMethodsList = null;

	private MetaMethod selectedMetaMethod = null;
	/**
	 * Stays null until the first selection event or select-all; while null, getClassRules returns
	 * an empty list.
	 */
	private Collection<MetaMethod> selectedMetaMethods = null;

	private CommunicationManagerInterface communicationManager = null;

	TableItemManager itemManager = null;

	/**
	 * Keyed by System.identityHashCode of the method object shown in the table. The value is a
	 * deep copy bound to the class the method was read from.
	 */
	private Map<Integer, MetaMethod> origMetaMethods = null;

	InstrumentationWizardMethodComponent(ConfigurationDialog configDialog, boolean isEditable,
			boolean permissionGranted) {
		super(configDialog, isEditable, permissionGranted);
	}

	/**
	 * The first method per key wins. A later method with the same class name and toString is
	 * skipped, and its MetaClass is not set. The MetaClass is set on the caller's own method
	 * objects.
	 */
	public void setData(Collection<MetaClass> metaClasses, CommunicationManagerInterface communicationManager,
			Map<String, List<MetaMethod>> metaMethodsMap) {
		this.communicationManager = communicationManager;
		this.metaMethodsMap = metaMethodsMap;

		metaMethods = new HashMap<String, MetaMethod>();
		this.origMetaMethods = new HashMap<Integer, MetaMethod>();

		for (MetaClass metaClass : metaClasses) {
			for (MetaMethod metaMethod : metaClass.getMethods()) {
				String key = keyForMetaMethod(metaMethod);
				if (!metaMethods.containsKey(key)) {
					metaMethod.setMetaClass(metaClass);
					metaMethods.put(key, metaMethod);

					// need a deep copy here, because we need the original data for hierarchy asking later on
					MetaMethod origMetaMethod = (MetaMethod) SerializationTools.deepCopy(metaMethod);
					// The copy is bound to the same MetaClass, so a later hierarchy lookup starts
					// from the class the method was read from, even after the table object is
					// rebound.
					origMetaMethod.setMetaClass(metaClass);
					origMetaMethods.put(System.identityHashCode(metaMethod), origMetaMethod);
				}
			}
		}
		metaMethodsList = new ArrayList<MetaMethod>(metaMethods.values());
	}

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		GridLayout layout = null;

		Composite methodsContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);

		Group methodsGroup = new Group(methodsContent, SWT.SHADOW_ETCHED_IN);
		methodsGroup.setText("Methods");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 20;
		layout.horizontalSpacing = 0;
		methodsGroup.setLayout(layout);
		methodsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The item manager is created before the table so it can be attached to the table and
		// given its button bar right after.
		itemManager = createItemManager();
		// Create table config
		internalTableConfiguration = new MetaMethodConfigurationTableConfig();

		// Create table component for instrumentation method classes
		tableComponent = new ControlableTableComponent<MetaMethod>(methodsGroup, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION, new MetaMethodContentProvider(),
				new MetaMethodLabelProvider());
		tableComponent.createTable(internalTableConfiguration);
		tableComponent.enableSorting(new MetaMethodConfigurationSortComparator());
		// The content provider ignores this input and reads metaMethodsList directly, so the table
		// shows whatever setData last built.
		tableComponent.getTableViewer().setInput(metaMethodsList);

		tableComponent.setItemManager(itemManager);
		itemManager.createButtonBar(methodsGroup);
		itemManager.setEnabled(true);

		return methodsContent;
	}

	/**
	 * Groups the selected methods into one ClassRule per class and adds one MethodRule per method,
	 * skipping duplicates. Selecting a.Foo.x() and a.Foo.y() gives one rule a.Foo with two method
	 * rules.
	 */
	public Collection<ClassRule> getClassRules() {
		ArrayList<ClassRule> classRules = new ArrayList<ClassRule>(0);

		if (selectedMetaMethods == null) {
			return classRules;
		}

		Client.logDebug("number of selected meta methods: " + selectedMetaMethods.size());
		for (MetaMethod metaMethod : selectedMetaMethods) {
			ClassRule classRule = new ClassRule(metaMethod.getClassName());
			MetaClass metaClass = metaMethod.getMetaClass();
			// Without a MetaClass the rule keeps ClassRule's default tech type, and interface
			// handling is skipped as well.
			if (metaClass != null) {
				// type 2 denotes a .NET class
				classRule.setTechtype(metaClass.getType() == 2 ? ClientServerConstants.ClassTechnologyType.dotnet : ClientServerConstants.ClassTechnologyType.java);
			}

			// Reuse depends on ClassRule.equals, so methods of the same class end up in a single
			// rule.
			int idx = classRules.indexOf(classRule);
			if (idx == -1) {
				classRules.add(classRule);
			} else {
				classRule = classRules.get(idx);
			}

			// Create a new method rule and avoid doubled entries
			MethodRule methodRule = new MethodRule(metaMethod.getName());
			methodRule.setVisibility(metaMethod.getVisibility());
			for (String argument : metaMethod.getArgumentTypeStrings()) {
				ArgumentRule argumentRule = new ArgumentRule(argument);
				methodRule.addArgumentRule(argumentRule);
			}
			
			// The selected method has a known signature, so its arguments are always specified,
			// including an empty argument list.
			methodRule.setArgumentsSpecified(true);

			if (metaClass != null && metaClass.isInterface()) {
				methodRule.setInheritanceType(MethodRule.InheritanceType.inheritedMethods);
			}

			String api = null;
			// The API is the key of the first entry whose list holds a method with the same
			// getIdentity(), compared with ==. A null entry or a null list ends the whole search,
			// which leaves api null.
			for (Map.Entry<String, List<MetaMethod>> entry : metaMethodsMap.entrySet()) {
				if (entry == null || entry.getValue() == null)
					break;

				for (MetaMethod lookUp : entry.getValue()) {
					if (metaMethod.getIdentity() == lookUp.getIdentity()) {
						api = entry.getKey();
						break;
					}
				}

				if (api != null)
					break;
			}

			if (api != null) {
				methodRule.setApi(api);
			}

			// Depends on MethodRule.equals; an equal method rule already in the class rule is not
			// added again.
			if (!classRule.getMethodRules().contains(methodRule))
				classRule.addMethodRule(methodRule);
		}

		return classRules;
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Must be called after createContent, because the table is created there; before that it
	 * throws IllegalStateException.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("'listener' is null.");
		}

		if (tableComponent == null) {
			throw new IllegalStateException("'tree' is null.");
		}

		tableComponent.addSelectionChangedListener(listener);
	}

	protected TableItemManager createItemManager() {
		return new MethodClassItemManager();
	}

	/**
	 * Table content provider
	 */
	private class MetaMethodContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			// Returns null when setData has not run yet.
			return metaMethodsList == null ? null : metaMethodsList.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	};

	/**
	 * Sets the table label provider
	 */
	private class MetaMethodLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			if (element == null)
				return null;
			MetaMethod metaMethod = (MetaMethod) element;
			return resolveImage(metaMethod, columnIndex);
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element == null)
				return "";
			MetaMethod metaMethod = (MetaMethod) element;
			return toTextRepresentation(metaMethod, columnIndex);
		}

		/**
		 * Column 0 shows the method's toString, column 1 its class name, and any other column is
		 * empty.
		 */
		private String toTextRepresentation(MetaMethod metaMethod, int columnIndex) {
			if (columnIndex == 0) {
				return (metaMethod).toString();
			} else if (columnIndex == 1) {
				return metaMethod.getClassName();
			}

			return "";
		}

		/**
		 * Column 1 shows an interface icon only when a MetaClass is bound and is an interface;
		 * otherwise it shows the class icon.
		 */
		private Image resolveImage(MetaMethod metaMethod, int columnIndex) {
			if (columnIndex == 0) {
				return ImageManager.instance().getImage("methods_co.gif");
			} else if (columnIndex == 1) {
				MetaClass metaClass = metaMethod.getMetaClass();
				if (metaClass != null && metaClass.isInterface()) {
					return ImageManager.instance().getImage("int_obj.gif");
				} else {
					return ImageManager.instance().getImage("class_obj.gif");
				}

			}
			return null;
		}
	};

	protected abstract class MethodClassConfigurationAction extends AbstractButtonBarAction {
		protected MethodClassConfigurationAction(String text) {
			super(text);
		}

		protected MethodClassConfigurationAction(String text, String image) {
			super(text, image);
		}
	}

	/**
	 * Selects every row, then rebuilds the selection list from the table, takes the first item as
	 * the single selection and re-evaluates which actions are enabled.
	 */
	public void selectAll() {
		if (tableComponent != null) {
			tableComponent.selectAllItems();
			refreshSelectedMetaMethods();
			selectedMetaMethod = tableComponent.getSelectedFirstItem();
			itemManager.setEnabled(true);
		}
	}

	private void deselectAll() {
		if (tableComponent != null) {
			tableComponent.deselectAllItems();
			selectedMetaMethod = null;
			refreshSelectedMetaMethods();
		}
	}

	/**
	 * Does nothing without a communication manager, a selected method or a stored original copy.
	 * The request sends the original copy, not the table object, with an empty agent set. The
	 * reply is handled asynchronously on the UI thread, and no progress dialog is shown.
	 */
	private void openHierarchy() {
		if (communicationManager == null) {
			return;
		}

		if (selectedMetaMethod == null) {
			return;
		}

		final MetaMethod origMetaMethod = origMetaMethods.get(System.identityHashCode(this.selectedMetaMethod));
		if (origMetaMethod == null) {
			return;
		}

		Collection<MetaMethod> metaMethods = new ArrayList<MetaMethod>();
		metaMethods.add(origMetaMethod);

		Set<AgentInfo> agentInfos = new HashSet<AgentInfo>();

		this.communicationManager.getHierarchyClassesForMetaMethods(new UiSynchedCallListener<Map<MetaClass, String>>() {

			@Override
			protected void handleReturnValueInUI(Map<MetaClass, String> returnValue) {
				Map<MetaClass, String> hierarchyClasses = returnValue;
				if (hierarchyClasses == null || hierarchyClasses.size() == 0) {
					MessageDialog.openInformation(Client.getShell(), "Type Hierarchy",
							TextUtils.merge("No related Super Classes or Interfaces found for ''{0}''.",
									new Object[] { selectedMetaMethod.getShortClassName() + "." + selectedMetaMethod.toString() }));
					return;
				}

				// Classes sort before interfaces and then by name. The method's original class is
				// added as well, mapped to the runtime class name of the copy.
				TreeMap<MetaClass, String> sortedMap = new TreeMap<MetaClass, String>(new MetaClassComperator());
				sortedMap.putAll(hierarchyClasses);
				sortedMap.put(origMetaMethod.getMetaClass(), origMetaMethod.getClass().getName());

				TypeHierarchyDialog dlg = new TypeHierarchyDialog(Client.getShell(), sortedMap, origMetaMethod,
						selectedMetaMethod);
				int retVal = dlg.openContent();
				// Continues only when openContent returns 0 and a class was chosen in the dialog.
				if (retVal != 0) {
					return;
				}

				MetaClass metaClass = dlg.getSelectedMetaClass();
				if (metaClass == null) {
					return;
				}

				//select the new MetaClass
				int identityHash = System.identityHashCode(selectedMetaMethod);
				origMetaMethods.remove(identityHash);
				selectedMetaMethod.setMetaClass(metaClass);
				origMetaMethods.put(identityHash, origMetaMethod);
				tableComponent.refresh();
			}

			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		}, metaMethods, agentInfos, true);
	}

	/**
	 * Rebuilds the selection list from the event; the event must carry a StructuredSelection of
	 * MetaMethod elements.
	 */
	private void refreshSelectedMetaMethods(SelectionChangedEvent event) {
		selectedMetaMethods = new ArrayList<MetaMethod>();

		Iterator<?> iter = ((StructuredSelection) event.getSelection()).iterator();
		while (iter.hasNext()) {
			selectedMetaMethods.add((MetaMethod) iter.next());
		}

	}

	/**
	 * Reads the selection straight from the table; before createContent it is a no-op.
	 */
	private void refreshSelectedMetaMethods() {
		if (tableComponent == null) {
			return;
		}

		selectedMetaMethods = new ArrayList<MetaMethod>();
		selectedMetaMethods.addAll(tableComponent.getSelectedItems());
	}

	private class SelectAllAction extends MethodClassConfigurationAction {
		public SelectAllAction() {
			super("Select all");
		}

		@Override
		public void run() {
			selectAll();
		}
	};

	private class DeselectAllAction extends MethodClassConfigurationAction {
		public DeselectAllAction() {
			super("Deselect all");
		}

		@Override
		public void run() {
			deselectAll();
		}
	};

	private class OpenHierarchyAction extends MethodClassConfigurationAction {
		public OpenHierarchyAction() {
			super("Open Hierarchy...", "addbrowse.gif");
		}

		@Override
		public void run() {
			openHierarchy();
		}
	};;

	/**
	 * Defines a item manager for the table component, responsible to manage buttons and context menu.
	 */
	protected class MethodClassItemManager extends TableItemManager {
		protected SelectAllAction selectAllAction = new SelectAllAction();
		protected DeselectAllAction deselectAllAction;
		protected OpenHierarchyAction openHierarchyAction;

		public MethodClassItemManager() {
			deselectAllAction = new DeselectAllAction();
			openHierarchyAction = new OpenHierarchyAction();
		}

		/**
		 * Only Open Hierarchy goes on the button bar; the context menu offers all three actions.
		 */
		public ButtonBarAction[] getButtonBarActions() {
			return new MethodClassConfigurationAction[] { openHierarchyAction };
		}

		public IAction[] getContextMenuActions() {
			return new IAction[] { selectAllAction, deselectAllAction, openHierarchyAction };
		}

		public void setEnabled(boolean isEnabled) {
			// Each action is enabled only when the component itself is enabled. Open Hierarchy
			// also needs exactly one selected row and a stored selectedMetaMethod.
			isEnabled = isEnabled && InstrumentationWizardMethodComponent.this.isEnabled;

			boolean hasSelection = selectedMetaMethod != null;
			boolean isSingleSelection = tableComponent != null && tableComponent.getSelectionCount() == 1;

			selectAllAction.setEnabled(isEnabled);
			deselectAllAction.setEnabled(isEnabled);
			openHierarchyAction.setEnabled(isEnabled && hasSelection && isSingleSelection);
		}

		public void selectionChanged(SelectionChangedEvent event) {
			// Return directly if there is no table selection or no structured selection available.
			if ((((TableViewer) event.getSource()).getTable().getSelection() == null))
				return;
			if (((StructuredSelection) event.getSelection()) == null)
				return;
			// Any exception while reading the selection is ignored, and the base handler still
			// runs with whatever selection state was stored before.
			try {
				// Stores the selected data.
				selectedMetaMethod = (MetaMethod) ((StructuredSelection) event.getSelection()).getFirstElement();
				refreshSelectedMetaMethods(event);
			} catch (Exception ex) {
			}
			super.selectionChanged(event);
		}
	};

	/**
	 * Sorting works on metaMethodsList and the table configuration created in createContent.
	 */
	class MetaMethodConfigurationSortComparator extends TableSortManager<MetaMethod> {
		private static final long serialVersionUID = 3993518855661781269L;

		public List<MetaMethod> getData() {
			return InstrumentationWizardMethodComponent.this.metaMethodsList;
		}

		public TableConfiguration<MetaMethod> getTableConfiguration() {
			return internalTableConfiguration;
		}
	}

	/**
	 * Non-interfaces sort before interfaces, and names decide within each group. A class B
	 * therefore sorts before an interface A, and class A before class B.
	 */
	private class MetaClassComperator implements Comparator<MetaClass> {
		@Override
		public int compare(MetaClass o1, MetaClass o2) {
			if (!o1.isInterface() && o2.isInterface()) {
				return -1;
			}

			if (o1.isInterface() && !o2.isInterface()) {
				return 1;
			}

			return o1.getName().compareTo(o2.getName());
		}
	}

	protected Class<?> getConfigClass() {
		return MetaMethod.class;
	}

	/**
	 * The key joins the class name and the method's toString. If toString gave bar(int), a method
	 * of a.Foo would get the key a.Foo.bar(int).
	 */
	private String keyForMetaMethod(MetaMethod metaMethod) {
		return metaMethod.getClassName() + "." + metaMethod.toString();
	}

}
