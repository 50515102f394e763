/*
 * Builds the editing UI for a PMI measure and checks that its configuration is complete. The
 * inherited tabs gain a Customize tab holding a one-column table of module names, backed by the
 * config's module path, plus text fields for the performance counter and statistic value. Every
 * edit is written straight into the measure's config and then calls
 * configDialog.validateAllComponents(), which reaches validate() here. createMeasureContent must
 * run before calcMinScrollableSize, because it creates specificComposite.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.PmiMeasure;
import com.dynatrace.diagnostics.global.PmiMeasureConfig;
import com.dynatrace.diagnostics.global.PmiMeasureConfig.ModuleName;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.AddRemoveTableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TextfieldController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Class for configuration of PMI measures. Extends the {@link MeasureConfigurationComponent}.
 */
public class PmiMeasureConfigurationComponent extends MeasureConfigurationComponent {

	/**
	 * Assigned in createSpecificContent and null before that; the add/remove item manager reaches
	 * it through getModulePathTable().
	 */
	private ControlableTableComponent<ModuleName> modulePathTable = null;

	private TabItem									tabItemSpecific		= null;
	/**
	 * Created in createMeasureContent; calcMinScrollableSize dereferences it, so it must not be
	 * called earlier.
	 */
	protected	Composite	specificComposite		= null;

	/**
	 * Describes the module path table: one column, index 0, edited in place through a text field.
	 */
	private class ModulePathTableConfig extends ControlableTableConfiguration<ModuleName> {

		private static final String THE_PMI_TABLE				= "The Pmi Table";
		public static final String	TABLE_ID				= "Module Path";
		public static final int		COLUMN_MODULE_NAME		= 0;
		public static final String	COLUMN_HEADER_MODULE_NAME	= "Name";

		public ModulePathTableConfig() {
		}

		/**
		 * Returns the same string that initializeTable passes as the table id.
		 */
		public String getTableName() {
			return TABLE_ID;
		}

		protected void styleTableColumnComponents() {
			// Keeps the only column from being dragged to a new position.
			columns.get(COLUMN_MODULE_NAME).setMoveable(false);
		}

		protected void initializeTable() {
			setTableParameters(TABLE_ID, 0);
			setDescription(THE_PMI_TABLE);
		}

		@Override
		protected void initializeColumns() {

			// One left-aligned column, 100 wide, registered at index COLUMN_MODULE_NAME.
			setColumn(COLUMN_HEADER_MODULE_NAME, 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);

		}

		/**
		 * Column 0 yields the ModuleName object itself, not its name string; any other index
		 * yields placeholder text.
		 */
		public Object getValueForColumn(ModuleName name, int columnIndex) {
			switch(columnIndex) {
			case COLUMN_MODULE_NAME:
				return name;
			default:
				return "unknown column";
			}
		}

		/**
		 * Orders rows by name in column 0 and treats them as equal in any other column; the table
		 * controller below turns sorting off.
		 */
		public int compare(ModuleName e1, ModuleName e2, int columnIndex) {
			switch(columnIndex) {
			case COLUMN_MODULE_NAME:
				return CompareUtils.compareString(e1.getName(), e2.getName());
			default:
				return 0;
			}
		}

		/**
		 * Casts without a check, so passing anything other than a ModuleName throws
		 * ClassCastException.
		 */
		public Object getValueForColumnUntyped(Object obj, int columnIndex) {
			return getValueForColumn((ModuleName) obj, columnIndex);
		}

		protected void initEditorControllers() {
			setDefaultEditorController(COLUMN_MODULE_NAME, new TextfieldController());
		}

		/**
		 * Loads the row's current name into the editor Text and shows it; focus is taken only when
		 * the given control state is present.
		 */
		public void refreshEditorController(ModuleName obj, Item item, Control control, int itemContolState, int columnIndex) {

			switch(columnIndex) {
			case COLUMN_MODULE_NAME:
				Text typeText = (Text) control;
				typeText.setText(obj.getName());
				typeText.setVisible(true);
				if(hasItemControlState(itemContolState, 1))
					typeText.setFocus();
				break;

			default:
				break;
			}
		}

		/**
		 * The listener reads the row's ModuleName from the Text's data, so that data must hold a
		 * ModuleName or the cast fails. The name is changed in place on the same object the config
		 * list holds, so a rename needs no copy back before revalidation.
		 */
		protected void styleEditorController(Control control, ControlEditor controlEditor, Item item, int columnIndex) {
			switch(columnIndex) {
			case COLUMN_MODULE_NAME:
				final Text typeText = (Text) control;
				typeText.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {
						ModuleName moduleName = (ModuleName) typeText.getData();
						moduleName.setName(typeText.getText());
							configDialog.validateAllComponents();
					}
				});
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;
				typeText.setBackground(((TableItem) item).getBackground());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Both text fields are null until createSpecificContent builds them.
	 */
	private Text performanceCounter = null;
	private Text statisticValue = null;

	/**
	 * Creates a new {@link PmiMeasureConfigurationComponent} for use in a {@link ConfigurationDialog}.
	 * 
	 * @param configDialog
	 * @param aPmiMeasureReference
	 * @param metricReference
	 */
	public PmiMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference aPmiMeasureReference,
			MetricReference metricReference) {
		super(configDialog, aPmiMeasureReference, metricReference);
	}

	/**
	 * Returns the {@link PmiMeasure} required. Shortcut for <tt>(PmiMeasure)getMeasure()</tt>
	 * 
	 * @return The {@link PmiMeasure} required.
	 */
	public PmiMeasure getPmiMeasure() {
		// Throws ClassCastException if the measure given to the constructor is not a PmiMeasure.
		return (PmiMeasure) getMeasure();
	}

	/**
	 * {@inheritDoc}<br>
	 * Extends the returned minimum size by the appropriate number of pixels required to show the full content.
	 */
	@Override
	protected Point calcMinScrollableSize() {
		// Both sizes come from computeSize with SWT.DEFAULT and are merged per axis. Example: a
		// base size of 300x200 and a Customize tab of 250x320 give 300x320.
		Point size = super.calcMinScrollableSize();
		Point specificSize = specificComposite.computeSize(-1, -1);
		size.x = Math.max(size.x, specificSize.x);
		size.y = Math.max(size.y, specificSize.y);
		return size;
	}

	@Override
	/**
	 * {@inheritDoc}<br>
	 * Adds a third tab, usually called <tt>Customize</tt>
	 */
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// initTabs creates tabFolder, which the listener and the new tab below both use.
		super.initTabs(parent, contextHelp);

			tabFolder.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent arg0) {
					TabItem selectedItem = (TabItem) arg0.item;
					// Matches the literal tab text set below, so renaming the tab stops the hint
					// from showing.
					if(selectedItem.getText().equals("Customize")) {
						setHintBoxText("Customize specific measure attributes.");
					}
				};
			});

		// = START : customize section =
		tabItemSpecific = new TabItem(tabFolder, SWT.NONE);
		tabItemSpecific.setText("Customize");
		specificComposite = UiUtils.createComposite(tabFolder, 0, 1, 0, 0, 4, 0, GridData.FILL_BOTH);
			// Passing true wraps the fields in a "Specific Attributes" group.
			createSpecificContent(specificComposite, contextHelp, true);
		tabItemSpecific.setControl(specificComposite);
		// = END : customize section =

		return parent;
	}

	@Override
	/**
	 * {@inheritDoc}<br>
	 * Contents includes customization of {@link Threshold thresholds} and display options.
	 */
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Thresholds are laid out first and display options second, in the same parent.
		createThresholdsContent(parent, contextHelp);
		createDisplayContent(parent, contextHelp);

	}

	@Override
	/**
	 * {@inheritDoc}<br>
	 * Uses the measure content of the base class.
	 */
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Calls the base class version directly, skipping this class's override, so this content
		// has no Customize tab.
		super.createMeasureContent(parent, contextHelp);
		return parent;
	}

	/**
	 * Needed for the raw ControlableTableComponent constructed below.
	 */
	@SuppressWarnings("unchecked")
	public Composite createSpecificContent(Composite parent, final ContextHelpAreaComponent contextHelp, boolean specificGroup) {

		Composite composite = parent;

		// Specific Attributes
		if(specificGroup) {
			Group specificAttributeGroup = new Group(parent, SWT.NONE);
			specificAttributeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			specificAttributeGroup.setLayout(new GridLayout(1, false));
			specificAttributeGroup.setText("Specific Attributes");
			composite = specificAttributeGroup;
		}

			// Module Path
			Group performanceModuleGroup = new Group(composite, SWT.NONE);
			performanceModuleGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Three columns leave room beside the label for the table and for the button bar
			// created by the item manager.
			performanceModuleGroup.setLayout(new GridLayout(3, false));
			performanceModuleGroup.setText("Performance Module");

				Label modulePathLabel = new Label(performanceModuleGroup, SWT.NONE);
				modulePathLabel.setText("Module Path:");

				// The table's model starts from the config's module path list, and add and remove
				// keep the config list in step.
				final BaseModel<ModuleName> modulePathModel = new BaseModel<ModuleName>(getPmiMeasure().getConfig().getModulePath());

				ModulePathTableConfig modulePathTableConfig = new ModulePathTableConfig();
				modulePathTable = new ControlableTableComponent(performanceModuleGroup, SWT.FULL_SELECTION | SWT.SINGLE
						| SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

				GridData data = new GridData(GridData.FILL_BOTH);
					// The table is indented 20 pixels and asks for a height of 70 pixels.
					data.horizontalIndent = 20;
				data.heightHint = 70;
				modulePathTable.getTable().setLayoutData(data);

				modulePathTable.createTable(modulePathTableConfig, false);

				// The controller feeds rows from modulePathModel. isSortable returns false, so
				// rows stay in list order, which is the order of the module path.
				modulePathTable.setVirtualTableController(new ControlableTableController<ModuleName>(
						modulePathTableConfig, modulePathTable.isSingleControlable()) {
					public List<ModuleName> getModelData() {
						return modulePathModel.getData();
					}

					public void notifyFocusControlChanged(String hintText) {
						contextHelp.setText(hintText);
					}

					public boolean isSortable() {
						return false;
					}
				});

				modulePathTable.getTable().addFocusListener(
						contextHelp
								.getInstanceOfContextHelpListener("Specifies a list of module names which describe a path through the tree like organized PMI performance modules"));
				// Any change of table selection triggers a full validation of the dialog.
				modulePathTable.addSelectionChangedListener(new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent arg0) {
						configDialog.validateAllComponents();
					}
				});

				// = START : default table item manager (add/remove) =
				TableItemManager tableItemManager = new AddRemoveTableItemManager() {

					public void addItem() {
						// A new entry starts with an empty name, so validate reports an invalid
						// module path until a name is typed into the row.
						ModuleName moduleName = new ModuleName("");
						modulePathModel.getData().add(moduleName);
						getPmiMeasure().getConfig().getModulePath().add(moduleName);
						getModulePathTable().refresh(moduleName);
						configDialog.validateAllComponents();
					}

					public void removeItem() {
						// removeItem relies on a selected row; isRemoveOptionEnabled offers
						// removal only while at least one row is selected.
						ModuleName moduleName = getModulePathTable().getSelectedFirstItem();
						modulePathModel.getData().remove(moduleName);
						getPmiMeasure().getConfig().getModulePath().remove(moduleName);
						getModulePathTable().refresh();
						configDialog.validateAllComponents();
					}

					public boolean isRemoveOptionEnabled() {
						return getModulePathTable().getSelectionCount() > 0;
					}
				};
				// The manager is attached to the table before its button bar is built inside the
				// module group.
				modulePathTable.setItemManager(tableItemManager);
				tableItemManager.createButtonBar(performanceModuleGroup);
				// = END : default table item manager (add/remove) =

				modulePathTable.setInput(modulePathModel);
				// Input is set only after the config, controller and item manager are in place.
				modulePathTable.setEnabled(true);

			// Performance Counter
			Group performanceCounterGroup = new Group(composite, SWT.NONE);
			performanceCounterGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			performanceCounterGroup.setLayout(new GridLayout(2, false));
			performanceCounterGroup.setText("Performance Counter");

				// Performance Counter
				Label performanceCounterLabel = new Label(performanceCounterGroup, SWT.NONE);
				performanceCounterLabel.setText("Performance Counter:");
	
				performanceCounter = new Text(performanceCounterGroup, SWT.BORDER | SWT.SINGLE);
	
					// Layout
					data = new GridData(GridData.FILL_HORIZONTAL);
					getPerformanceCounter().setLayoutData(data);
	
					// Context Help
					getPerformanceCounter().addFocusListener(
							contextHelp.getInstanceOfContextHelpListener("Specifies a performance counter of a PMI performance module"));
					// The saved value is loaded before the modify listener is added, so the
					// initial setText neither writes back to the config nor starts validation.
					if(getPmiMeasure().getConfig().getPerformanceCounter() != null) {
						getPerformanceCounter().setText(getPmiMeasure().getConfig().getPerformanceCounter());
					}
					getPerformanceCounter().addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							getPmiMeasure().getConfig().setPerformanceCounter(getPerformanceCounter().getText());
							configDialog.validateAllComponents();
						}
					});
	
				// Statistic Value
				Label statisticValueLabel = new Label(performanceCounterGroup, SWT.NONE);
				statisticValueLabel.setText("Statistic Value:");
	
				statisticValue = new Text(performanceCounterGroup, SWT.BORDER | SWT.SINGLE);
	
					// Layout
					data = new GridData(GridData.FILL_HORIZONTAL);
					getStatisticValue().setLayoutData(data);
	
					// Context Help
					getStatisticValue().addFocusListener(
							contextHelp
									.getInstanceOfContextHelpListener("Defines which statistic value should be read from the PMI performance counter"));
					// The same order applies here: fill from the config first, then listen for
					// edits.
					if(getPmiMeasure().getConfig().getStatisticValue() != null) {
						getStatisticValue().setText(getPmiMeasure().getConfig().getStatisticValue());
					}
					getStatisticValue().addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							getPmiMeasure().getConfig().setStatisticValue(getStatisticValue().getText());
							configDialog.validateAllComponents();
						}
					});
		return parent;
	}

	/**
	 * Exposes the inherited configDialog field to subclasses.
	 */
	protected ConfigurationDialog getConfigDialog() {
		return configDialog;
	}

	/**
	 * Returns null until createSpecificContent has built the table.
	 */
	protected ControlableTableComponent<ModuleName> getModulePathTable() {
		return modulePathTable;
	}

	protected Text getPerformanceCounter() {
		return performanceCounter;
	}

	protected Text getStatisticValue() {
		return statisticValue;
	}

	/**
	 * Checks whether the minimum required attributes are specified. If not, an appropriate text message is returned.
	 * 
	 * @return A text message describing which attributes are missing, otherwise the result of the base validation.
	 */
	@Override
	public String validate() {

		// Checks run in a fixed order and the first failure is returned: the module path, then the
		// counter, then the statistic value, and only then the base validation.
		if(getPmiMeasure().getConfig().getModulePath().size() == 0) {
			return "Please specify a valid module path";
		}

		// Scans every entry without stopping early. Example: a path of "a" and "" sets the flag,
		// and the module path message is returned even if the counter is also empty.
		boolean moduleNameEmpty = false;
		Iterator<ModuleName> moduleNameIt = getPmiMeasure().getConfig().getModulePath().iterator();
		while(moduleNameIt.hasNext()) {
			String moduleName = moduleNameIt.next().getName();
			if(moduleName == null || moduleName.length() == 0) {
				moduleNameEmpty = true;
			}
		}
		if(moduleNameEmpty)
			return "Please specify a valid module path";

		// A null value and an empty string are both reported as missing.
		if(getPmiMeasure().getConfig().getPerformanceCounter() == null
				|| getPmiMeasure().getConfig().getPerformanceCounter().length() == 0) {
			return "Please specify a performance counter for the selected performance module";
		}
		else if(getPmiMeasure().getConfig().getStatisticValue() == null
				|| getPmiMeasure().getConfig().getStatisticValue().length() == 0) {
			return "Please specify a statistic value for the selected performance counter";
		}
		else {
			return super.validate();
		}
	}

	/**
	 * Reports PmiMeasureConfig as the configuration type this component edits.
	 */
	protected Class<?> getConfigClass() {
		return PmiMeasureConfig.class;
	}
}
