/*
 * Lists the methods of a set of classes in a three-view tree table (packages, classes, methods)
 * and turns the user's current selection into ClassRule objects for an include or exclude wizard
 * step. init stores the input, the wizard mode and the method map, and createContent reads them to
 * build the tree, so init is expected to run first. Every selection change or view switch
 * recomputes classRules through the builder that is active at that moment. Open Hierarchy sends
 * the single selected method to the communication manager. The reply may rebind that record to
 * another class in the shared input list, after which the tree is rebuilt.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.domain.configuration.tier.WizardMode;
import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassKey;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilderSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.MultiMap;
import com.dynatrace.diagnostics.util.modern.SerialClone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class InstrumentationWizardContentSelectorComponent extends
        ConfigurationComponentWithLicense {

	private CommunicationManagerInterface communicationManager;
	/**
	 * Flat list holding one record per (class, method) pair, built by init. The same list is the
	 * tree's source model, and openHierarchy changes its records in place.
	 */
	private List<InputRecord> input;
	private TreeController<InputRecord> tree;
	/**
	 * Result of the last updateClassRules call. It stays null until the first listener event, so
	 * callers should read it through getClassRules.
	 */
	private Collection<ClassRule> classRules;
	
	private WizardMode wizMode;
	/**
	 * Keyed by the API string that getApiForMetaMethod returns for a matching method. It must be
	 * non-null whenever method rules are built.
	 */
	private Map<String, List<MetaMethod>> metaMethodsMap;

    /**
     * Shared by the context menu and the push button. The tree selection listener enables and
     * disables both of them together.
     */
    final private AbstractAction openHierarchyAction = new AbstractAction(
            "Open Hierarchy...", ImageManager.instance().getImageReference("addbrowse.gif")) {
        @Override
        public void run() {
            openHierarchy();
        }
    };
    
	/**
	 * Pairs a method with the class it is listed under. The method is fixed, but the class can be
	 * replaced through setClazz once a hierarchy choice is made.
	 */
	static class InputRecord {
		private MetaMethod method;
		private MetaClass clazz;

		public InputRecord(MetaMethod method, MetaClass clazz) {
			if (clazz == null)
				throw new IllegalArgumentException("'clazz' is null.");
			if (method == null)
				throw new IllegalArgumentException("'method' is null.");
			this.method = method;
			this.clazz = clazz;
		}

		public MetaClass getMetaClass() {
			return clazz;
		}

		public MetaMethod getMetaMethod() {
			return method;
		}
		
		public void setClazz(MetaClass clazz) {
			this.clazz = clazz;
		}
		

		/**
		 * Derives a package pseudo-class from the class name. For name "a.b.C" with short name
		 * "C", the length test 5 > 1 passes and substring(0, 3) gives "a.b". A class without a
		 * package returns itself. Each call creates a new MetaClass, so grouping by package relies
		 * on MetaClass equality between these fresh objects.
		 */
		public MetaClass getPackageMetaClass() {
			if (clazz.getName().length() > clazz.getShortName().length()) {
				// full name minus the short class name and the separating dot
				String name = clazz.getName().substring(0,
						clazz.getName().length() - clazz.getShortName().length() - 1);
				MetaClassKey key = new MetaClassKey(name, new byte[0],clazz.getType());
				MetaClass pack = new MetaClass(key);
				return pack;
			} else {
				return clazz;
			}
		}
	}

	public InstrumentationWizardContentSelectorComponent(
			ConfigurationDialog configDialog, boolean isEditable,
			boolean permissionGranted) {
		super(configDialog, isEditable, permissionGranted);

	}

	/**
	 * Flattens the classes into records, one for each method, so a class with no methods adds no
	 * record and never shows in any view.
	 */
	public void init(Collection<MetaClass> metaClasses, CommunicationManagerInterface communicationManager, Map<String, List<MetaMethod>> metaMethodsMap, WizardMode wizMode) {
		this.communicationManager = communicationManager;
		this.wizMode = wizMode;
		
		List<InputRecord> input = new ArrayList<InputRecord>();
		
		for (MetaClass clazz : metaClasses) {
			for (MetaMethod method : clazz.getMethods()) {
				input.add(new InputRecord(method, clazz));
			}
		}
		this.input = input;
		this.metaMethodsMap = metaMethodsMap;
	}

	@Override
	public Composite createContent(Composite parent,
			ContextHelpAreaComponent contextHelp) {
		Composite composite = new Composite(parent, SWT.NONE);

		composite.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0)
				.create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.create());

		/*
		 * Buttons
		 */

		Group buttonGroup = new Group(composite, SWT.NONE);
		buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		buttonGroup.setLayout(new GridLayout(2, false));
		// The group title follows the wizard mode. Any mode other than include is labelled
		// "Exclude".
		buttonGroup.setText(WizardMode.include == wizMode ? "Include" : "Exclude");
		
		/*
		 * Tree
		 */

		Composite treeComposite = new Composite(composite, SWT.NONE);
		treeComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		treeComposite.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, true).indent(0, 5).create());

		InputTableConfig tableConfiguration = new InputTableConfig();

		// The package builder is given to the constructor, and the class and method builders are
		// added after it. The initial view is then picked by label further down.
		tree = new TreeController<InputRecord>(tableConfiguration, true,
				new PackageStructureBuilder(),
				new LabelProvider(tableConfiguration));
		tree.addTreeStructureBuilder(new ClassStructureBuilder());
		tree.addTreeStructureBuilder(new MethodStructureBuilder());

		tree.createControl(treeComposite, SWT.BORDER, true);

		// Wraps a second LabelProvider so that long texts are shortened in the middle, using the
		// "[...]" ellipsis set below.
		TextClippingLabelProvider labelProvider = new TextClippingLabelProvider(
				new LabelProvider(tableConfiguration), ((TreeTableComponent<InputRecord>) tree.getRenderer())
						.getTree(),
				TextClippingLabelProvider.ShorteningMode.middle) {

			@Override
			protected int getMaxSize(int col) {
				int maxSize = super.getMaxSize(col);
				// Only the package and class columns (0 and 1) lose 45 from their limit. The
				// methods column keeps the inherited maximum.
				if (col == 1 || col == 0) {
					maxSize -= 45;
				}
				return maxSize;
			}
		};
		labelProvider.setEllipsis("[...]");

		tree.getRenderer().setLabelProvider(labelProvider);
		// The source model is set after the clipping provider is installed, so the first rendering
		// already uses shortened labels.
		tree.setSourceModel(input);

		tree.createViewModeControl(buttonGroup, true);
		// Lookup by label, which must match MethodStructureBuilder.getLabel exactly. Otherwise
		// this view, the hierarchy enabling and openHierarchy's guard all stop matching.
		tree.activateTreeStructureBuilder(tree.getTreeStructureBuilder("Methods"));
		tree.createFilterControl(buttonGroup);

		MenuManager menuManager = tree.getViewer().createContextMenu();
		// Keeping items when the menu is shown preserves the hierarchy action and separator that
		// are added once here.
		menuManager.setRemoveAllWhenShown(false);
		menuManager.add(openHierarchyAction);
		menuManager.add(new Separator());
		tree.getViewer().addDefaultContextActions(menuManager);

		/*
		 * Hierarchy button
		 */
		final Button button = new Button(composite, SWT.PUSH);
		button.setText("Open Hierarchy...");
		button.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.END, SWT.CENTER).indent(0, 10).create());
		button.setImage(ImageManager.instance().getImage("addbrowse.gif"));
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				openHierarchyAction.run();
			}
		});

		tree.addSelectionListener(new TreeControllerSelectionListener<InputRecord>() {
			public void notifySelectionChanged(Collection<InputRecord> selection) {
				// Hierarchy search needs exactly one selected record in the Methods view. This is
				// the same condition that openHierarchy checks before it does anything.
				boolean enableHierarchySearch = selection.size() == 1 && tree.getActiveTreeStructureBuilder() == tree.getTreeStructureBuilder("Methods");
				button.setEnabled(enableHierarchySearch);
				openHierarchyAction.setEnabled(enableHierarchySearch);

				updateClassRules();
			}
		});

		// Switching views changes what the same selection means (package, class or method), so the
		// rules are rebuilt here too.
		tree.addTreeStructureBuilderSelectionListener(new TreeStructureBuilderSelectionListener() {

			public void selectionChanged(TreeStructureBuilder<?> treeStructureBuilder) {
				updateClassRules();
			}
		});

		/*
		 * Select all
		 */
		tree.setSelectedObjects(input);

		return composite;
	}

	/**
	 * Picks the rule builder by the type of the active view. If no branch matches, classRules
	 * keeps its previous value.
	 */
	private void updateClassRules() {
		TreeStructureBuilder<InputRecord> activeTreeStructureBuilder = tree.getActiveTreeStructureBuilder();
		if (activeTreeStructureBuilder instanceof PackageStructureBuilder) {
			classRules = getPackageBuilderClassRules();
		} else if (activeTreeStructureBuilder instanceof ClassStructureBuilder) {
			classRules = getClassBuilderClassRules();
		} else if (activeTreeStructureBuilder instanceof MethodStructureBuilder) {
			classRules = getMethodBuilderClassRules();
		}
	}

	/**
	 * Needs createContent to have run, because tree is created there. Before that, the call throws
	 * IllegalStateException.
	 */
	public void addTreeStructurebuilderListner(
			TreeStructureBuilderSelectionListener listener) {

		if (listener == null) {
			throw new IllegalArgumentException("'listener' is null.");
		}

		if (tree == null) {
			throw new IllegalStateException("'tree' is null.");
		}

		tree.addTreeStructureBuilderSelectionListener(listener);
	}

	public void addSelectionListener(
			TreeControllerSelectionListener<InputRecord> listener) {

		if (listener == null) {
			throw new IllegalArgumentException("'listener' is null.");
		}

		if (tree == null) {
			throw new IllegalStateException("'tree' is null.");
		}

		tree.addSelectionListener(listener);
	}

	@Override
	public void setFocus() {

	}

	/**
	 * Lazily replaces null with an immutable empty list, so callers never get null even before any
	 * selection event.
	 */
	public Collection<ClassRule> getClassRules() {
		if (classRules == null) {
			classRules = Collections.emptyList();
		}
		return classRules;
	}

	/**
	 * A stateless provider: it keeps no listeners and reports that no property change affects
	 * labels.
	 */
	private static class LabelProvider implements ITableLabelProvider {

		private TableConfiguration<?> tableConfig;

		public LabelProvider(TableConfiguration<?> tableConfig) {

			if (tableConfig == null)
				throw new IllegalArgumentException("'tableConfig' is null.");

			this.tableConfig = tableConfig;
		}

		public void addListener(ILabelProviderListener listener) {

		}

		public void dispose() {

		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		/**
		 * Only the class column varies its icon, by the interface flag of the node's record. Any
		 * column index not listed returns null.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			Image image = null;
			switch (columnIndex) {
			case InputTableConfig.COLUMN_CLASSES:
				TreeNodeInterface node = (TreeNodeInterface) element;
				InputRecord ir = (InputRecord) node.getData();
				if (ir.getMetaClass().isInterface()) {
					image = ImageManager.instance().getImage("int_obj.gif");
				} else {
					image = ImageManager.instance().getImage("class_obj.gif");
				}
				break;
			case InputTableConfig.COLUMN_METHODS:
				image = ImageManager.instance().getImage("methods_co.gif");
				break;
			case InputTableConfig.COLUMN_PACKAGE:
				image = ImageManager.instance().getImage("package_obj.gif");
				break;
			}
			return image;
		}

		@SuppressWarnings("unchecked")	
		public String getColumnText(Object obj, int col) {
			TreeNodeInterface node = (TreeNodeInterface) obj;
			return ((TableConfiguration) tableConfig)
					.getFormattedValueForColumnUntyped(node.getData(), col);
		}

	}

	/**
	 * The index constants must follow the order of the setColumn calls in initializeColumns.
	 */
	private static class InputTableConfig extends
			TableConfiguration<InputRecord> {

		public static final int COLUMN_PACKAGE = 0;
		public static final int COLUMN_CLASSES = 1;
		public static final int COLUMN_METHODS = 2;

		@Override
		protected void initializeColumns() {
			setColumn("Packages", 400, TableColumnComponent.ColumnFormat.None);
			setColumn("Classes", 300, TableColumnComponent.ColumnFormat.None);
			setColumn("Methods", 300, TableColumnComponent.ColumnFormat.None);
		}

		protected void initializeTable() {
			setTableParameters("", 0);
		}

		@Override
		public Object getValueForColumn(InputRecord record, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return record.getPackageMetaClass().getName();
			case 1:
				return record.getMetaClass().getName();
			case 2:
				return record.getMetaMethod().getName();
			}
			return null;
		}
	}

	/*
	 * Rule for the method with all its argument types
	 */
	private static MethodRule createMethodRule(MetaMethod metaMethod) {

		// Argument rules are added in the order of getArgumentTypeStrings, and the method's
		// visibility is copied onto the rule.
		MethodRule methodRule = new MethodRule(metaMethod.getName());

		methodRule.setVisibility(metaMethod.getVisibility());

		for (String argument : metaMethod.getArgumentTypeStrings()) {
			ArgumentRule argumentRule = new ArgumentRule(argument);
			methodRule.addArgumentRule(argumentRule);
		}
		// The method's signature is known, so its arguments are always specified, including an
		// empty argument list.
		methodRule.setArgumentsSpecified(true);
		return methodRule;
	}

	/*
	 * Rule for the class, type 2 classes are .NET
	 */
	private static ClassRule createClassRule(MetaClass metaClass) {

		ClassRule classRule = new ClassRule(metaClass.getName());
		// Any type value other than 2 is treated as Java.
		classRule
                .setTechtype(metaClass.getType() == 2 ? ClientServerConstants.ClassTechnologyType.dotnet
						: ClientServerConstants.ClassTechnologyType.java);
		return classRule;
	}

	/**
	 * Builds one flat node per record with no merging. When filtered is non-null it takes
	 * precedence over all.
	 */
	private static class MethodStructureBuilder extends
			AbstractTreeStructureBuilder<InputRecord> {

		public void build(Collection<InputRecord> all,
				Collection<InputRecord> filtered, TreeNodeInterface root,
				TreeNodeFactory<InputRecord> treeNodeFactory) {

			Collection<InputRecord> data = filtered != null ? filtered : all;

			for (InputRecord method : data) {

				TreeNodeInterface node = treeNodeFactory.createNode(method);
				node.setName(method.getMetaMethod().getName());

				root.addChild(node);
			}
		}

		public String getLabel() {
			return "Methods";
		}

		public int[] getColumnIndicesToHide() {
			return new int[] { InputTableConfig.COLUMN_PACKAGE };
		}

		public ImageReference getImage() {
			return ImageManager.instance().getImageReference("methods_co.gif");
		}
	}

	/*
	 * Tree for MetaClass objects
	 */
	private static class ClassStructureBuilder extends
			AbstractTreeStructureBuilder<InputRecord> {

		public void build(Collection<InputRecord> all,
				Collection<InputRecord> filtered, TreeNodeInterface root,
				TreeNodeFactory<InputRecord> treeNodeFactory) {

			Collection<InputRecord> data = filtered != null ? filtered : all;

			// Keys by class, so the last record seen for a class wins, and that record becomes the
			// node's data. Node order follows HashMap iteration, not names.
			Map<MetaClass, InputRecord> map = new HashMap<MetaClass, InputRecord>();
			for (InputRecord method : data) {
				map.put(method.getMetaClass(), method);
			}

			Set<Entry<MetaClass, InputRecord>> entrySet = map.entrySet();
			for (Entry<MetaClass, InputRecord> entry : entrySet) {
				TreeNodeInterface node = treeNodeFactory.createNode(entry
						.getValue());
				node.setName(entry.getValue().getMetaClass().getName());
				root.addChild(node);
			}
		}

		public String getLabel() {
			return "Classes";
		}

		public int[] getColumnIndicesToHide() {
			return new int[] { InputTableConfig.COLUMN_PACKAGE,
					InputTableConfig.COLUMN_METHODS };
		}

		public ImageReference getImage() {
			return ImageManager.instance().getImageReference("class_obj.gif");
		}
	}

	/*
	 * Tree for packages only
	 */
	private static class PackageStructureBuilder extends
			AbstractTreeStructureBuilder<InputRecord> {

		public void build(Collection<InputRecord> all,
				Collection<InputRecord> filtered, TreeNodeInterface root,
				TreeNodeFactory<InputRecord> treeNodeFactory) {

			// Keys by derived package, so records from a.b.C and a.b.D share one "a.b" node when
			// their package objects are equal. The node carries one representative record.
			Map<MetaClass, InputRecord> map = new HashMap<MetaClass, InputRecord>();

			Collection<InputRecord> data = filtered != null ? filtered : all;

			for (InputRecord method : data) {
				map.put(method.getPackageMetaClass(), method);
			}

			Set<Entry<MetaClass, InputRecord>> entrySet = map.entrySet();

			for (Entry<MetaClass, InputRecord> entry : entrySet) {
				TreeNodeInterface node = treeNodeFactory.createNode(entry
						.getValue());
				node.setName(entry.getKey().getName());
				root.addChild(node);
			}
		}

		public String getLabel() {
			return "Packages";
		}

		public int[] getColumnIndicesToHide() {
			return new int[] { InputTableConfig.COLUMN_CLASSES,
					InputTableConfig.COLUMN_METHODS };
		}

		public ImageReference getImage() {
			return ImageManager.instance().getImageReference(
					"package_obj.gif");
		}
	}

	/**
	 * Builds one rule per selected record from its package. For package "a.b" the pattern becomes
	 * "a.b.", which covers the whole package.
	 */
	private Collection<ClassRule> getPackageBuilderClassRules() {
		Collection<InputRecord> selection = tree.getSelectedObjects();
		if (selection == null || selection.isEmpty()) {
			return Collections.emptyList();
		} else {

			Collection<ClassRule> classRules = new ArrayList<ClassRule>(
					selection.size());

			for (InputRecord record : selection) {
				ClassRule classRule = createClassRule(record
						.getPackageMetaClass());
				// we want to include this entire package - so we add wildcard
				classRule.setPattern(classRule.getPattern() + ".");
				classRules.add(classRule);
			}
			return classRules;
		}
	}

	/**
	 * One rule per selected record, using the record's current class, which may have been changed
	 * by openHierarchy.
	 */
	private Collection<ClassRule> getClassBuilderClassRules() {
		Collection<InputRecord> selection = tree.getSelectedObjects();

		if (selection == null || selection.isEmpty()) {
			return Collections.emptyList();
		} else {
			Collection<ClassRule> classRules = new ArrayList<ClassRule>(
					selection.size());

			for (InputRecord record : selection) {
				classRules.add(createClassRule(record.getMetaClass()));
			}
			return classRules;
		}
	}

	private Collection<ClassRule> getMethodBuilderClassRules() {
		Collection<InputRecord> selection = tree.getSelectedObjects();
		if (selection == null || selection.isEmpty()) {
			return Collections.emptyList();
		} else {
			// Groups the selected methods by class. The hash-set values drop duplicate methods, so
			// each class ends up with one ClassRule holding all of its selected methods.
			MultiMap<MetaClass, MetaMethod> map = MultiMap.createDefaultHashSetMultiMap();

			for (InputRecord record : selection) {
				map.put(record.getMetaClass(), record.getMetaMethod());
			}

			Collection<ClassRule> classRules = new ArrayList<ClassRule>(selection.size());

			Set<Entry<MetaClass, Collection<MetaMethod>>> entrySet = map.entrySet();

			for (Entry<MetaClass, Collection<MetaMethod>> entry : entrySet) {
				MetaClass metaClass = entry.getKey();
				Collection<MetaMethod> methods = entry.getValue();

				ClassRule classRule = createClassRule(metaClass);
				for (MetaMethod method : methods) {
					MethodRule methodRule = createMethodRule(method);
					
					//find appropriate API from UI metaMethodsMap
					String api = getApiForMetaMethod(method);
					methodRule.setApi(api); 
					// For an interface, the method rule is marked to apply to inherited methods.
					if (metaClass.isInterface()) {
						methodRule
								.setInheritanceType(MethodRule.InheritanceType.inheritedMethods);
					}
					
					
					classRule.addMethodRule(methodRule);
				}
				classRules.add(classRule);
			}
			return classRules;
		}
	}

	/**
	 * Linear scan over every list, returning the key of the first list that holds an equal method
	 * in map iteration order. Returns null when none matches.
	 */
	private String getApiForMetaMethod(MetaMethod method) {
		Set<Entry<String, List<MetaMethod>>> entrySet = metaMethodsMap.entrySet();
		
		for (Entry<String, List<MetaMethod>> entry: entrySet) {
			for (MetaMethod metaMethod : entry.getValue()) {
				if(metaMethod.equals(method)) {
					return entry.getKey();
				}
			}
		}
		return null;
	}
	
	/**
	 * Quietly does nothing when init has not supplied a communication manager, when there is no
	 * tree yet, or when the Methods view is not active.
	 */
	private void openHierarchy() {

		/*
		 * Sanity check
		 */

		if (communicationManager == null)
			return;
		if (tree == null)
			return;
		if (tree.getActiveTreeStructureBuilder() != tree
				.getTreeStructureBuilder("Methods"))
			return;

		// Only the first selected record is used, which matches the single-selection enabling
		// rule.
		final InputRecord inputRecord = tree.getRenderer().getSelectedFirstItem();
		if (inputRecord == null)
			return;

		Collection<MetaMethod> metaMethods = new ArrayList<MetaMethod>();
		
		metaMethods.add(inputRecord.getMetaMethod());

		// An empty agent set and a one-method list are what is sent to the hierarchy request.
		Set<AgentInfo> agentInfos = new HashSet<AgentInfo>();
		
		UiSynchedCallListener<Map<MetaClass, String>> hierarchyListener 
			= new UiSynchedCallListener<Map<MetaClass, String>>() {

			// Runs when the hierarchy reply arrives. Because runAsyncInUI returns true, it is
			// dispatched to the UI asynchronously.
			protected void handleReturnValueInUI(Map<MetaClass, String> returnValue) {

				Map<MetaClass, String> hierarchyClasses = returnValue;
				// A null or empty reply only shows an information message naming the class and
				// method, and nothing is changed.
				if (hierarchyClasses == null || hierarchyClasses.size() == 0) {
					MessageDialog.openInformation(
							Client.getShell(),
							"Type Hierarchy",
							TextUtils.merge(
									"No related Super Classes or Interfaces found for ''{0}''.",
									new Object[] { inputRecord.getMetaMethod().getShortClassName()
											+ "."
											+ inputRecord.getMetaMethod().toString() }));
					return;
				}
				
				// sort by classes/Interfaces
				TreeMap<MetaClass,String> sortedMap = new TreeMap<MetaClass, String>(new MetaClassComperator());
				sortedMap.putAll(hierarchyClasses);
				// add value for self
				sortedMap.put(inputRecord.getMetaMethod().getMetaClass(), inputRecord.getMetaClass().getClass().getName());
				
				// clone of the selected method, bound to the selected class
				MetaMethod selectedMethodClone = (MetaMethod)SerialClone.clone(inputRecord.getMetaMethod());
				selectedMethodClone.setMetaClass(inputRecord.getMetaClass());

				TypeHierarchyDialog dlg = new TypeHierarchyDialog(Client.getShell(),
						sortedMap, inputRecord.getMetaMethod(), selectedMethodClone);

				final int retVal = dlg.openContent();

				// Any return code other than 0 is treated as cancel.
				if (retVal != 0) {
					// result was cancel
					return;
				}

				MetaClass metaClass = dlg.getSelectedMetaClass();
				if (metaClass == null)
					return;
				//set selected class
				inputRecord.setClazz(metaClass);
				tree.setSourceModel(input);
				return;
			}

			@Override
			public boolean showInDialog() {
				return false;
			}

			protected boolean runAsyncInUI() {
				return true;
			}
		};

        communicationManager.getHierarchyClassesForMetaMethods(hierarchyListener, metaMethods,
                agentInfos, true);
	}
	
	/**
	 * Orders classes before interfaces, then by name.
	 */
	private class MetaClassComperator implements Comparator<MetaClass> {

		/**
		 * Classes come before interfaces, and within the same kind names compare lexically. For
		 * example, class "z.A" sorts before interface "a.B", and class "a.X" sorts before class
		 * "b.Y".
		 */
		public int compare(MetaClass o1, MetaClass o2) {
			if (!o1.isInterface() && o2.isInterface()) {
				return -1;
			} else if (o1.isInterface() && !o2.isInterface()) {
				return 1;
			} else {
				// compare by name
				return o1.getName().compareTo(o2.getName());
			}
		}
	}

    /**
     * Reports MetaMethod as this component's configuration class.
     */
    protected Class<?> getConfigClass() {
        return MetaMethod.class;
    }
}
