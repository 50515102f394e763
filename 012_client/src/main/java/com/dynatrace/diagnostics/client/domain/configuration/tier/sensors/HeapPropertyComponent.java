/*
 * Builds the two-tab settings page for a memory sensor rule: one tab holds allocation rules
 * (allocating and allocated class patterns) and the other holds size-check rules (one class
 * pattern each). The constructor finds or creates the rule's HeapSensorNodeProperty and wraps its
 * two lists into two BaseModels. createPropertiesComponent then builds the check box, the radio
 * pairs and two editable tables over those models. Add, delete and browse actions change the node
 * list and the model list together, and cell editors write straight into the wrapped properties.
 * The textBoxSelection field records which pattern column last had focus, and BrowseAction reads
 * it to decide where a browsed class goes.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser.ClassBrowserDialog;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.HeapSensorNodeProperty;
import com.dynatrace.diagnostics.ruleset.HeapSensorProperty;
import com.dynatrace.diagnostics.ruleset.HeapSensorSizeProperty;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ComboBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TextfieldController;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class is responsible for creating the dialog, that allows to config the properties of JavaMemory sensor.
 */
public class HeapPropertyComponent extends AbstractPropertyComponent {
	
	/**
	 * Rule handed to the constructor. The inner browse actions read its technology type through
	 * this field, since createPropertiesComponent's parameter of the same name is not visible to
	 * them.
	 */
	private SensorConfig sensorRule;	

	/**
	 * Node every edit on this page writes into. The constructor always leaves it non-null, and
	 * createSensorSizeComposite reads it without a check, so the constructor must have run first.
	 */
	private HeapSensorNodeProperty heapSensorProperty = null;

	/**
	 * Rows of the allocation table. Each wrapper holds the same HeapSensorProperty object that
	 * sits in the node, so a change made through a row reaches the node. Adding or removing a row
	 * must update both lists, which is why addProperty and removeProperty do both.
	 */
	private BaseModel<SensorPropertyIdentityWrapper<HeapSensorProperty>> propertyModel = new BaseModel<SensorPropertyIdentityWrapper<HeapSensorProperty>>();
	
	/**
	 * Rows of the size-check table, kept in step with the node's size property list in the same
	 * way as propertyModel.
	 */
	private BaseModel<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>> sizePropertyModel = new BaseModel<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>>();
	
	/**
	 * Check box created in createPropertiesComponent, whose widget data holds the rule.
	 * createSensorComposite sets its initial state, so it must exist before that method runs.
	 */
	private Button isHeapEventSendingEnabled = null;
	
	private ControlableTableComponent<SensorPropertyIdentityWrapper<HeapSensorProperty>> table = null;
	
	private HeapSensorPropertyTableConfig tableConfig = null;
	
	/**
	 * The controller's getModelData reads propertyModel on every call, so rows appended to that
	 * list show after a refresh without a new input being set.
	 */
	private ControlableTableController<SensorPropertyIdentityWrapper<HeapSensorProperty>> tableController;
	
	private HeapItemManager propertyItemManager = null;
	
	private ControlableTableComponent<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>> sizeTable = null;
	
	private HeapSensorSizePropertyTableConfig sizeTableConfig = null;
	
	private ControlableTableController<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>> sizeTableController;
	
	private HeapSizeItemManager sizePropertyItemManager = null;
	
	/**
	 * Used only by validate. isValid returns null for an accepted pattern and a message otherwise.
	 */
	private ClassNameValidator validator = new ClassNameValidator();
	
	/**
	 * Records the pattern text box that last gained focus in the allocation table. Focus on the
	 * table itself resets it to unknownText. BrowseAction uses it to choose between adding rows
	 * and filling a column, and refreshEditorController uses it to choose which text box takes
	 * focus.
	 */
	private TextBoxSelection textBoxSelection = TextBoxSelection.unknownText;
	
	/**
	 * unknownText means no pattern box is remembered. The other two values name the allocation
	 * table column whose text box last had focus.
	 */
	enum TextBoxSelection {
		unknownText,
		allocatingClassText,
		allocatedClassText
	}
	
	/**
	 * Resolves the HeapSensorNodeProperty that every table edit writes into. A rule without a
	 * HeapSensorNodeProperty gets a new node attached to it. Otherwise the first one found is
	 * used. Both models wrap the node's own HeapSensorProperty and HeapSensorSizeProperty objects,
	 * so editing a table row changes the node directly.
	 */
	HeapPropertyComponent(final SensorConfig sensorRule) {
		this.sensorRule = sensorRule;
		
		// for controllers
		List<SensorPropertyIdentityWrapper<HeapSensorProperty>> properties = new ArrayList<SensorPropertyIdentityWrapper<HeapSensorProperty>>();
		List<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>> sizeProperties = new ArrayList<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>>();
		
		// A rule may have no property collection at all, and that case falls through to creating a
		// fresh node below.
		Collection<SensorProperty> sensorProperties = sensorRule.getSensorProperties();
		if (sensorProperties != null) {
			for (SensorProperty sensorProperty : sensorProperties) {
				// Only the first HeapSensorNodeProperty is used. Any later ones in the rule are
				// ignored by this page.
				if (sensorProperty instanceof HeapSensorNodeProperty) {
					heapSensorProperty = (HeapSensorNodeProperty) sensorProperty;
					break;
				}
			}
		}
		// The new node is attached to the rule at once, so rows added later are stored in the rule
		// even if none existed before.
		if (heapSensorProperty == null) {
			heapSensorProperty = new HeapSensorNodeProperty();
			sensorRule.addSensorProperty(heapSensorProperty);
		}
		
		for (HeapSensorProperty hp : heapSensorProperty.getProperties()) {
			properties.add(new SensorPropertyIdentityWrapper<HeapSensorProperty>(hp));
		}
		
		for (HeapSensorSizeProperty hsp : heapSensorProperty.getSizeProperties()) {
			sizeProperties.add(new SensorPropertyIdentityWrapper<HeapSensorSizeProperty>(hsp));
		}
		
		// From here on, the model lists and the node lists must hold the same objects in the same
		// set. The add and remove helpers keep that true.
		propertyModel.setData(properties);
		sizePropertyModel.setData(sizeProperties);
	}

	@Override
	public Point getSize() {
		// Fixed dialog size in pixels, width 550 and height 610.
		return new Point(550, 610);
	}
	
	@Override
	public String getTitle() {
		return "Specify capture settings for memory sensor";
	}

	@Override
	public void setDefaultHelpText(ContextHelpAreaComponent contextHelp) {
		contextHelp.setText("Configure the properties of the memory Sensor.");
	}

	@Override
	public Composite createPropertiesComponent(Composite parent,
			ContextHelpAreaComponent contextHelp, final SensorConfig sensorRule) {
		// Builds the tab folder with the allocation tab first and the size-check tab second. The
		// returned folder is the whole page.
		TabFolder tabFolder = new TabFolder(parent, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		TabItem sensorItem = new TabItem(tabFolder, 0);
		Composite sensorComposite = new Composite(tabFolder, SWT.NONE);
		sensorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		sensorComposite.setLayout(new GridLayout());
		sensorItem.setText(sensorRule.getDescription() + " " + "Sensor Properties");
		sensorItem.setControl(sensorComposite);
		
		TabItem sizeItem = new TabItem(tabFolder, 0);
		Composite sizeComposite = new Composite(tabFolder, SWT.NONE);
		sizeComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		sizeComposite.setLayout(new GridLayout());
		sizeItem.setText("Size Check");
		sizeItem.setControl(sizeComposite);
		
		// Two-column strip at the top of the first tab that holds only the allocation check box.
		Composite includeAllocationComposite = UiUtils.createComposite(sensorComposite, SWT.NONE, 2, 0, 0, 0, 4, GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		
		isHeapEventSendingEnabled = new Button(includeAllocationComposite, SWT.CHECK);
		isHeapEventSendingEnabled.setText("Include object allocation in PurePaths");
		// The rule is stored as widget data so the listener can fetch it again if it has to attach
		// a new node.
		isHeapEventSendingEnabled.setData(sensorRule);
		
		isHeapEventSendingEnabled.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Check this option if you want to include the constructor of the allocated objects in your PurePaths"));
		
		// Each change of the check box is written to the node at once; nothing is collected on
		// close.
		isHeapEventSendingEnabled.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// Make sure heapSensorProperty is available.
				if (heapSensorProperty == null) {
					heapSensorProperty = new HeapSensorNodeProperty();
					((SensorConfig) isHeapEventSendingEnabled.getData()).addSensorProperty(heapSensorProperty);
				}
				heapSensorProperty.setHeapEventSendingEnabled(isHeapEventSendingEnabled.getSelection());
			}
			
		});
		
		
		// Must follow the creation of isHeapEventSendingEnabled, because createSensorComposite
		// sets the box's initial state from the node.
		createSensorComposite(sensorComposite, contextHelp, sensorRule);
		
		createSensorSizeComposite(sizeComposite, contextHelp, sensorRule);
		
		return tabFolder;
	}
	
	private void createSensorComposite(Composite parent, final ContextHelpAreaComponent contextHelp, final SensorConfig sensorRule) {
		Composite usageComposite = UiUtils.createComposite(parent, SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);
		
		// The two radios form a pair over the rule's includeAllProperties flag: "exclude all"
		// selected means false, "include all" selected means true. When the user switches, the
		// radio that turns off also fires. Each listener converts its own state to the same value,
		// so the result does not depend on which fires last.
		Button excludeAllRadio = new Button(usageComposite, SWT.RADIO);
		excludeAllRadio.setText("Exclude all but include these");
		excludeAllRadio.setSelection(!sensorRule.isIncludeAllProperties());
		excludeAllRadio.setData(sensorRule);
		excludeAllRadio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		excludeAllRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Exclude all objects, but include all specified ones."));
		excludeAllRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				SensorConfig rule = (SensorConfig) button.getData();
				rule.setIncludeAllProperties(!button.getSelection());
			}
		});
		
		Button includeAllRadio = new Button(usageComposite, SWT.RADIO);
		includeAllRadio.setText("Include all and exclude these");
		includeAllRadio.setSelection(sensorRule.isIncludeAllProperties());
		includeAllRadio.setData(sensorRule);
		includeAllRadio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		includeAllRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Include all objects, but exclude the specified ones."));
		includeAllRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				SensorConfig rule = (SensorConfig) button.getData();
				rule.setIncludeAllProperties(button.getSelection());	
			}
		});
		
		// Every HeapSensorNodeProperty in the rule sets the box in turn, so with several nodes the
		// last one decides what is shown. With none, the box keeps its default.
		if (sensorRule.getSensorProperties() != null && !sensorRule.getSensorProperties().isEmpty()) {
			for (SensorProperty sensorProperty : sensorRule.getSensorProperties()) {
				if (sensorProperty instanceof HeapSensorNodeProperty) {
					isHeapEventSendingEnabled.setSelection(((HeapSensorNodeProperty) sensorProperty).isHeapEventSendingEnabled());
				}
			}
		}
		
		// Holds the table and, below it, the button bar that createButtonBar adds.
		Composite addAndRemoveComposite = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 8, 0, GridData.FILL_BOTH);
		Composite tableComposite = UiUtils.createComposite(addAndRemoveComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
				
		tableConfig = new HeapSensorPropertyTableConfig();
		// Single selection keeps the Delete and Browse actions working on at most one row.
		table = new ControlableTableComponent<SensorPropertyIdentityWrapper<HeapSensorProperty>>(tableComposite, SWT.SINGLE | SWT.BORDER | SWT.HIDE_SELECTION);
		table.createTable(tableConfig);
		tableController = new ControlableTableController<SensorPropertyIdentityWrapper<HeapSensorProperty>>(tableConfig, true) {

			@Override
			public List<SensorPropertyIdentityWrapper<HeapSensorProperty>> getModelData() {
				return propertyModel.getData();
			}
			
		};
		// Controller, input and item manager are all set on the table before the button bar is
		// built.
		table.setVirtualTableController(tableController);
		table.setEnabled(true);
		table.setInput(propertyModel);
		// Clicking the table outside a pattern box forgets the remembered text box and clears the
		// row selection. The next Browse then adds new rows instead of filling an existing one.
		table.getTable().addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {
				textBoxSelection = TextBoxSelection.unknownText;
				table.deselectAllItems();
			}

			public void focusLost(FocusEvent event) {}
			
		});
		
		// Supplies Browse, Add and Delete for the button bar and Add and Delete for the context
		// menu.
		propertyItemManager = new HeapItemManager();
		table.setItemManager(propertyItemManager);
		propertyItemManager.createButtonBar(addAndRemoveComposite);
		propertyItemManager.setEnabled(true);		
	}
	
	private void createSensorSizeComposite(Composite parent, final ContextHelpAreaComponent contextHelp, final SensorConfig sensorRule) {
		boolean selection = true;
		// The starting radio state comes from the node's sizeAllProperties flag, not from the
		// rule. This needs the node the constructor guarantees.
		selection = heapSensorProperty.isSizeAllProperties();
		
		Composite usageComposite = UiUtils.createComposite(parent, SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);
		
		// Same radio pairing as the allocation tab, but these listeners write the node's
		// sizeAllProperties flag rather than the rule's includeAllProperties.
		Button excludeAllRadio = new Button(usageComposite, SWT.RADIO);
		excludeAllRadio.setText("Exclude all but include these");
		excludeAllRadio.setSelection(!selection);
		excludeAllRadio.setData(sensorRule);
		excludeAllRadio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		excludeAllRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Exclude all objects, but include all specified ones."));
		excludeAllRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				heapSensorProperty.setSizeAllProperties(!button.getSelection());
			}
		});
		
		Button includeAllRadio = new Button(usageComposite, SWT.RADIO);
		includeAllRadio.setText("Include all and exclude these");
		includeAllRadio.setSelection(selection);
		includeAllRadio.setData(sensorRule);
		includeAllRadio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		includeAllRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Include all objects, but exclude the specified ones."));
		includeAllRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				heapSensorProperty.setSizeAllProperties(button.getSelection());
			}
		});
		
		Composite addAndRemoveComposite = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 8, 0, GridData.FILL_BOTH);
		Composite sizeTableComposite = UiUtils.createComposite(addAndRemoveComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
		
		sizeTableConfig = new HeapSensorSizePropertyTableConfig();
		sizeTable = new ControlableTableComponent<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>>(sizeTableComposite, SWT.SINGLE | SWT.BORDER | SWT.HIDE_SELECTION);
		sizeTable.createTable(sizeTableConfig);
		sizeTableController = new ControlableTableController<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>>(sizeTableConfig, true) {

			@Override
			public List<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>> getModelData() {
				return sizePropertyModel.getData();
			}
			
		};
		sizeTable.setVirtualTableController(sizeTableController);
		sizeTable.setEnabled(true);
		sizeTable.setInput(sizePropertyModel);
		// Only clears the selection. The size table has one pattern column, so textBoxSelection is
		// not involved here.
		sizeTable.getTable().addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent event) {
				sizeTable.deselectAllItems();
			}

			public void focusLost(FocusEvent event) {}
			
		});
		
		sizePropertyItemManager = new HeapSizeItemManager();
		sizeTable.setItemManager(sizePropertyItemManager);
		sizePropertyItemManager.createButtonBar(addAndRemoveComposite);
		sizePropertyItemManager.setEnabled(true);
	}
	
	/**
	 * Appends the property to the node and its wrapper to the model, then refreshes that one row.
	 * A null node or null wrapper makes this a no-op.
	 */
	private void addProperty(SensorPropertyIdentityWrapper<HeapSensorProperty> heapProperty) {
		if (heapSensorProperty != null && heapProperty != null) {
			heapSensorProperty.addProperty(heapProperty.getData());
			List<SensorPropertyIdentityWrapper<HeapSensorProperty>> modelData = propertyModel.getData();
			modelData.add(heapProperty);
			table.refresh(heapProperty);
		}
	}
	
	/**
	 * Removes the row from both lists, then tries to keep the same selection index so the next row
	 * moves under the cursor. Example: with three rows and the last one (index 2) removed,
	 * selecting index 2 in the remaining two rows selects nothing. The read-back index then
	 * differs, and the selection is cleared through setEmptySelection.
	 */
	private void removeProperty(SensorPropertyIdentityWrapper<HeapSensorProperty> heapProperty) {
		if (heapSensorProperty != null && heapProperty != null) {
			heapSensorProperty.removeProperty(heapProperty.getData());
			List<SensorPropertyIdentityWrapper<HeapSensorProperty>> modelData = propertyModel.getData();
			modelData.remove(heapProperty);
			int index = table.getTable().getSelectionIndex();
			table.refresh();
			table.getTable().setSelection(index);
			if (table.getTable().getSelectionIndex() != index) {
				table.setEmptySelection();
			}
		}
	}
	
	/**
	 * Size-table twin of addProperty, writing the node's size property list.
	 */
	private void addSizeProperty(SensorPropertyIdentityWrapper<HeapSensorSizeProperty> heapProperty) {
		if (heapSensorProperty != null && heapProperty != null) {
			heapSensorProperty.addSizeProperty(heapProperty.getData());
			List<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>> modelData = sizePropertyModel.getData();
			modelData.add(heapProperty);
			sizeTable.refresh(heapProperty);
		}
	}
	
	/**
	 * Size-table twin of removeProperty, with the same index handling after the refresh.
	 */
	private void removeSizeProperty(SensorPropertyIdentityWrapper<HeapSensorSizeProperty> heapProperty) {
		if (heapSensorProperty != null && heapProperty != null) {
			heapSensorProperty.removeSizeProperty(heapProperty.getData());
			List<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>> modelData = sizePropertyModel.getData();
			modelData.remove(heapProperty);
			int index = sizeTable.getTable().getSelectionIndex();
			sizeTable.refresh();
			sizeTable.getTable().setSelection(index);
			if (sizeTable.getTable().getSelectionIndex() != index) {
				sizeTable.setEmptySelection();
			}
		}
	}

	/**
	 * Browse for the memory table. With no text box remembered or no row selected, every class
	 * chosen in a multi-class browse becomes a new row keyed on the allocating class. Otherwise a
	 * single-class browse fills the allocating or allocated pattern of the selected row.
	 */
	private class BrowseAction extends AbstractButtonBarAction {

		private BrowseAction() {
			super("Browse...", "addbrowse.gif");
		}

		@Override
		public void run() {
			List<SensorPropertyIdentityWrapper<HeapSensorProperty>> selectedItems = table.getSelectedItems();
			Collection<ClassRule> browseResult = null;
			// Multi-class browse is used when no pattern box is remembered, or when no row is
			// selected even if one is remembered.
			if (textBoxSelection == TextBoxSelection.unknownText || selectedItems == null || selectedItems.isEmpty()) {				
				browseResult = browse(dialog.getShell(), ClassBrowserDialog.BrowseMode.classes, com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType.fromAgentTechType(sensorRule.getTechnologyType()));
				if (browseResult != null) {
					for (Iterator<ClassRule> iterator = browseResult.iterator(); iterator.hasNext(); ) {
						ClassRule rule = iterator.next();
						if (rule != null) {
							SensorPropertyIdentityWrapper<HeapSensorProperty> heapProperty = new SensorPropertyIdentityWrapper<HeapSensorProperty>(new HeapSensorProperty());
							heapProperty.getData().setAllocatingClassPattern(rule.getPattern());
							// A package pattern matches by prefix (starts). A single class matches
							// exactly (equals).
							heapProperty.getData().setAllocatingClassPatternMatch(rule.isPackagePattern() ? Sensor.MatchType.starts : Sensor.MatchType.equals);
							addProperty(heapProperty);
						}
					}
				}
			} else {
				browseResult = browse(dialog.getShell(), ClassBrowserDialog.BrowseMode.singleClass, com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType.fromAgentTechType(sensorRule.getTechnologyType()));
				// A row is selected here, since the branch above handles an empty selection.
				SensorPropertyIdentityWrapper<HeapSensorProperty> selectedProperty = selectedItems.get(0);
				if (browseResult != null) {
					Iterator<ClassRule> iterator = browseResult.iterator();
					// Single-class mode is used, so only the first returned rule is applied.
					ClassRule rule = iterator.next();
					if (rule != null) {
						// Only allocatedClassText targets the allocated column.
						// allocatingClassText fills the allocating column, as the else branch
						// shows.
						if (textBoxSelection == TextBoxSelection.allocatedClassText) {
							selectedProperty.getData().setAllocatedClassPattern(rule.getPattern());
							selectedProperty.getData().setAllocatedClassPatternMatch(rule.isPackagePattern() ? Sensor.MatchType.starts : Sensor.MatchType.equals);
						} else {
							selectedProperty.getData().setAllocatingClassPattern(rule.getPattern());
							selectedProperty.getData().setAllocatingClassPatternMatch(rule.isPackagePattern() ? Sensor.MatchType.starts : Sensor.MatchType.equals);
						}
						// Clearing the selection first means a second Browse click adds rows again
						// unless a row is reselected.
						table.deselectAllItems();
						table.refresh(selectedProperty);
					}
				}
			}
		}

	}
	
	/**
	 * Browse for the size table. With exactly one row selected it fills that row's pattern from a
	 * single-class browse. Otherwise every class from a multi-class browse becomes a new size row.
	 * No remembered text box is involved.
	 */
	private class BrowseSizeAction extends AbstractButtonBarAction {

		private BrowseSizeAction() {
			super("Browse...", "addbrowse.gif");
		}

		@Override
		public void run() {
			List<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>> selectedItems = sizeTable.getSelectedItems();
			Collection<ClassRule> browseResult = null;
			// Unlike BrowseAction, this tests for exactly one selected row, so a selection of
			// several rows also leads to adding rows.
			if (selectedItems == null || selectedItems.size() != 1) {
				browseResult = browse(dialog.getShell(), ClassBrowserDialog.BrowseMode.classes, com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType.fromAgentTechType(sensorRule.getTechnologyType()));
				if (browseResult != null) {
					for (Iterator<ClassRule> iterator = browseResult.iterator(); iterator.hasNext(); ) {
						ClassRule rule = iterator.next();
						if (rule != null) {
							SensorPropertyIdentityWrapper<HeapSensorSizeProperty> heapProperty = new SensorPropertyIdentityWrapper<HeapSensorSizeProperty>(new HeapSensorSizeProperty());
							heapProperty.getData().setSizeClassPattern(rule.getPattern());
							// Same rule as the allocation browse: package pattern becomes starts,
							// single class becomes equals.
							heapProperty.getData().setSizeClassPatternMatch(rule.isPackagePattern() ? Sensor.MatchType.starts : Sensor.MatchType.equals);
							addSizeProperty(heapProperty);
						}
					}
				}
			} else {
				browseResult = browse(dialog.getShell(), ClassBrowserDialog.BrowseMode.singleClass, com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType.fromAgentTechType(sensorRule.getTechnologyType()));
				SensorPropertyIdentityWrapper<HeapSensorSizeProperty> selectedProperty = selectedItems.get(0);
				if (browseResult != null) {
					Iterator<ClassRule> iterator = browseResult.iterator();
					ClassRule rule = iterator.next();
					if (rule != null) {
						selectedProperty.getData().setSizeClassPattern(rule.getPattern());
						selectedProperty.getData().setSizeClassPatternMatch(rule.isPackagePattern() ? Sensor.MatchType.starts : Sensor.MatchType.equals);
						sizeTable.deselectAllItems();
						sizeTable.refresh(selectedProperty);
					}
				}
			}
		}

	}
	
	/**
	 * Adds a row backed by a new HeapSensorProperty, with whatever defaults that class gives, to
	 * both the node and the table.
	 */
	private class AddHeapPropertyAction extends AbstractButtonBarAction {

		private AddHeapPropertyAction() {
			super("Add...", "add.gif");
		}

		@Override
		public void run() {
			addProperty(new SensorPropertyIdentityWrapper<HeapSensorProperty>(new HeapSensorProperty()));
		}

	}
	
	/**
	 * Deletes the selected allocation row from the node and the table. It does nothing unless
	 * exactly one row is selected.
	 */
	private class DeleteHeapPropertyAction extends AbstractButtonBarAction {

		private DeleteHeapPropertyAction() {
			super("Delete...", "delete.gif");
		}

		@Override
		public void run() {
			List<SensorPropertyIdentityWrapper<HeapSensorProperty>> selectedProps = table.getSelectedItems();
			if (selectedProps != null && selectedProps.size() == 1) {
				removeProperty(selectedProps.get(0));
			}
		}

	}
	
	/**
	 * Adds a row backed by a new HeapSensorSizeProperty to the node's size list and the size
	 * table.
	 */
	private class AddHeapSizePropertyAction extends AbstractButtonBarAction {

		private AddHeapSizePropertyAction() {
			super("Add...", "add.gif");
		}

		@Override
		public void run() {
			addSizeProperty(new SensorPropertyIdentityWrapper<HeapSensorSizeProperty>(new HeapSensorSizeProperty()));
		}

	}
	
	/**
	 * Deletes the selected size row. It does nothing unless exactly one row is selected.
	 */
	private class DeleteHeapSizePropertyAction extends AbstractButtonBarAction {

		private DeleteHeapSizePropertyAction() {
			super("Delete...", "delete.gif");
		}

		@Override
		public void run() {
			List<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>> selectedProps = sizeTable.getSelectedItems();
			if (selectedProps != null && selectedProps.size() == 1) {
				removeSizeProperty(selectedProps.get(0));
			}
		}

	}
	
	/**
	 * Wires the allocation table's actions. createActions fills the inherited defaultAddAction and
	 * defaultDeleteAction fields, and the other methods here dereference them, so they rely on it
	 * having run.
	 */
	private class HeapItemManager extends TableItemManager {
		
		private ButtonBarAction browseAction;

		private HeapItemManager() {
			this.browseAction = new BrowseAction();
		}

		@Override
		public void createActions() {
			defaultAddAction = new AddHeapPropertyAction();
			defaultDeleteAction = new DeleteHeapPropertyAction();
		}

		@Override
		public IAction[] getContextMenuActions() {
			// The context menu offers Add and Delete but not Browse.
			return new IAction[] { defaultAddAction, defaultDeleteAction };
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			// Button bar order is Browse, Add, Delete. The casts hold because createActions stores
			// AbstractButtonBarAction subclasses.
			return new ButtonBarAction[] { browseAction, (ButtonBarAction) defaultAddAction, (ButtonBarAction) defaultDeleteAction };
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			browseAction.setEnabled(isEnabled);
			defaultAddAction.setEnabled(isEnabled);
			// Delete follows the row selection rather than isEnabled, so it stays disabled until a
			// row is selected even when the manager is enabled.
			defaultDeleteAction.setEnabled(table.getSelectionCount() > 0);
		}
		
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			super.selectionChanged(event);
			// Keeps Delete in step with the selection after the inherited handling has run.
			defaultDeleteAction.setEnabled(table.getSelectionCount() > 0);
		}
	
	}
	
	/**
	 * Size-table counterpart of HeapItemManager, with BrowseSizeAction and the size add and delete
	 * actions, and the same enabling rules tied to sizeTable.
	 */
	private class HeapSizeItemManager extends TableItemManager {
		
		private ButtonBarAction browseAction;

		private HeapSizeItemManager() {
			this.browseAction = new BrowseSizeAction();
		}

		@Override
		public void createActions() {
			defaultAddAction = new AddHeapSizePropertyAction();
			defaultDeleteAction = new DeleteHeapSizePropertyAction();
		}

		@Override
		public IAction[] getContextMenuActions() {
			return new IAction[] { defaultAddAction, defaultDeleteAction };
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] { browseAction, (ButtonBarAction) defaultAddAction, (ButtonBarAction) defaultDeleteAction };
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			browseAction.setEnabled(isEnabled);
			defaultAddAction.setEnabled(isEnabled);
			defaultDeleteAction.setEnabled(sizeTable.getSelectionCount() > 0);
		}
		
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			super.selectionChanged(event);
			defaultDeleteAction.setEnabled(sizeTable.getSelectionCount() > 0);
		}
	
	}
	
	/**
	 * Defines the five editable columns of the allocation table. The COLUMN_ constants are
	 * positions and must match the order of the setColumn calls in initializeColumns.
	 */
	private class HeapSensorPropertyTableConfig extends ControlableTableConfiguration<SensorPropertyIdentityWrapper<HeapSensorProperty>> {
		
		public static final int COLUMN_ACTIVE = 0;
		
		public static final int COLUMN_ALLOCATING_CLASS_PATTERN = 1;
		
		public static final int COLUMN_ALLOCATING_CLASS_MATCH = 2;
		
		public static final int COLUMN_ALLOCATED_CLASS_PATTERN = 3;
		
		public static final int COLUMN_ALLOCATED_CLASS_MATCH = 4;
	
		protected void initializeTable() {
			// Names the table "Memory", the same name getTableName returns.
			setTableParameters("Memory", 1);
		}

		protected void initEditorControllers() {
			// Every column gets an editor control: a check box for the active flag, text fields
			// for patterns and combos for match types.
			setDefaultEditorController(COLUMN_ACTIVE, new CheckBoxController());
			setDefaultEditorController(COLUMN_ALLOCATING_CLASS_PATTERN, new TextfieldController());
			setDefaultEditorController(COLUMN_ALLOCATING_CLASS_MATCH, new ComboBoxController());
			setDefaultEditorController(COLUMN_ALLOCATED_CLASS_PATTERN, new TextfieldController());
			setDefaultEditorController(COLUMN_ALLOCATED_CLASS_MATCH, new ComboBoxController());
		}

		@Override
		public void refreshEditorController(SensorPropertyIdentityWrapper<HeapSensorProperty> obj, Item item, Control control, int itemControlState, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_ACTIVE:
					Button active = (Button) control;
					active.setSelection(obj.getData().isEnabled());
					active.setVisible(true);
					break;
				case COLUMN_ALLOCATING_CLASS_PATTERN:
					Text allocatingtext = (Text) control;
					allocatingtext.setText(obj.getData().getAllocatingClassPattern());
					allocatingtext.setVisible(true);
					if (itemControlState == 1 && (textBoxSelection == TextBoxSelection.allocatingClassText || textBoxSelection == TextBoxSelection.unknownText)) {
						allocatingtext.forceFocus();
					}
					break;
				case COLUMN_ALLOCATING_CLASS_MATCH:
					CCombo allocatingcombo = (CCombo) control;
					allocatingcombo.setItems(Sensor.MatchType.getBaseMatchOptionNames());
					// The combo is selected by the enum ordinal, and the listener maps the combo
					// index back through MatchType.values(). The option names therefore have to
					// list the match types in enum order. For example, picking index 1 stores
					// MatchType.values()[1].
					allocatingcombo.select(obj.getData().getAllocatingClassPatternMatch().ordinal());
					allocatingcombo.setVisible(true);
					break;
				case COLUMN_ALLOCATED_CLASS_PATTERN:
					Text allocatedtext = (Text) control;
					allocatedtext.setText(obj.getData().getAllocatedClassPattern());
					allocatedtext.setVisible(true);
					if (itemControlState == 1 && textBoxSelection == TextBoxSelection.allocatedClassText) {
						allocatedtext.forceFocus();
					}
					break;
				case COLUMN_ALLOCATED_CLASS_MATCH:
					CCombo allocatedcombo = (CCombo) control;
					allocatedcombo.setItems(Sensor.MatchType.getBaseMatchOptionNames());
					allocatedcombo.select(obj.getData().getAllocatedClassPatternMatch().ordinal());
					allocatedcombo.setVisible(true);
			}

		}

		/**
		 * Attaches style and listeners to a new editor control. Each listener reads its row from
		 * the control's data at event time rather than capturing a row, so it writes into the row
		 * the control belongs to then.
		 */
		protected void styleEditorController(Control control, ControlEditor controlEditor, Item item, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_ACTIVE:
					final Button active = (Button) control;
					active.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							@SuppressWarnings("unchecked")
							SensorPropertyIdentityWrapper<HeapSensorProperty> property = (SensorPropertyIdentityWrapper<HeapSensorProperty>) active.getData();
							// The enabled flag is written straight into the wrapped property,
							// which is the object held in the node.
							property.getData().setEnabled(active.getSelection());
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
					controlEditor.horizontalAlignment = SWT.CENTER;
					active.setBackground(((TableItem) item).getBackground());
					break;
				case COLUMN_ALLOCATING_CLASS_PATTERN:
					Text allocatingtext = (Text) control;
					allocatingtext.pack();
					allocatingtext.setVisible(true);
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;
					allocatingtext.setBackground(((TableItem) item).getBackground());
					// Each keystroke stores the pattern in the row and asks the dialog to validate
					// again, so validate sees the text as typed.
					allocatingtext.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							Text text = (Text) e.getSource();
							@SuppressWarnings("unchecked")
							SensorPropertyIdentityWrapper<HeapSensorProperty> property = (SensorPropertyIdentityWrapper<HeapSensorProperty>) text.getData();
							property.getData().setAllocatingClassPattern(text.getText());
							dialog.validateAllComponents();
						}
					});
					// Remembers this column so that Browse with a selected row fills the
					// allocating pattern.
					allocatingtext.addFocusListener(new FocusListener() {

						public void focusGained(FocusEvent e) {
							textBoxSelection = TextBoxSelection.allocatingClassText;
						}

						public void focusLost(FocusEvent e) {}
						
					});
					break;
				case COLUMN_ALLOCATING_CLASS_MATCH:
					final CCombo allocatingcombo = (CCombo) control;
					allocatingcombo.setVisible(true);
					allocatingcombo.pack();
					allocatingcombo.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							@SuppressWarnings("unchecked")
							SensorPropertyIdentityWrapper<HeapSensorProperty> property = (SensorPropertyIdentityWrapper<HeapSensorProperty>) allocatingcombo.getData();
							// The combo index is used directly as a MatchType ordinal, as
							// explained for refreshEditorController.
							property.getData().setAllocatingClassPatternMatch(Sensor.MatchType.values()[allocatingcombo.getSelectionIndex()]);
						}
					});
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;
					allocatingcombo.setBackground(((TableItem) item).getBackground());
					break;
				case COLUMN_ALLOCATED_CLASS_PATTERN:
					Text allocatedtext = (Text) control;
					allocatedtext.pack();
					allocatedtext.setVisible(true);
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;
					allocatedtext.setBackground(((TableItem) item).getBackground());
					allocatedtext.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							Text text = (Text) e.getSource();
							@SuppressWarnings("unchecked")
							SensorPropertyIdentityWrapper<HeapSensorProperty> property = (SensorPropertyIdentityWrapper<HeapSensorProperty>) text.getData();
							property.getData().setAllocatedClassPattern(text.getText());
							dialog.validateAllComponents();
						}
					});
					// Remembers this column so that Browse with a selected row fills the allocated
					// pattern instead.
					allocatedtext.addFocusListener(new FocusListener() {

						public void focusGained(FocusEvent e) {
							textBoxSelection = TextBoxSelection.allocatedClassText;
						}

						public void focusLost(FocusEvent e) {}
						
					});
					break;
				case COLUMN_ALLOCATED_CLASS_MATCH:
					final CCombo allocatedcombo = (CCombo) control;
					allocatedcombo.setVisible(true);
					allocatedcombo.pack();
					allocatedcombo.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							@SuppressWarnings("unchecked")
							SensorPropertyIdentityWrapper<HeapSensorProperty> property = (SensorPropertyIdentityWrapper<HeapSensorProperty>) allocatedcombo.getData();
							property.getData().setAllocatedClassPatternMatch(Sensor.MatchType.values()[allocatedcombo.getSelectionIndex()]);
						}
					});
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;
					allocatedcombo.setBackground(((TableItem) item).getBackground());
					break;
			}
		}

		@Override
		protected void initializeColumns() {
			// Five columns in COLUMN_ order: the unlabeled 18-pixel active box, allocating class,
			// its match, allocated class (headed "Class") and its match.
			setColumn("", 18, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
			setColumn("Allocating Class", 140, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Match", 90, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Class", 120, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Match", 90, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		public Object getValueForColumn(SensorPropertyIdentityWrapper<HeapSensorProperty> record, int columnIndex) {
			// Every cell is covered by an editor control, and no text is drawn under it, so each
			// value is empty.
			return "";
		}

		@SuppressWarnings("unchecked")
		public Object getValueForColumnUntyped(Object obj, int columnIndex) {
			// Unchecked cast of the row to this table's wrapper type before delegating to the
			// typed method.
			return getValueForColumn((SensorPropertyIdentityWrapper<HeapSensorProperty>) obj, columnIndex);
		}

		@Override
		public String getTableName() {
			return "Memory";
		}
		
	}
	
	/**
	 * Defines the three editable columns of the size-check table. Column 1 edits the size class
	 * pattern and column 2 edits its match type, whatever the constant names say.
	 */
	private class HeapSensorSizePropertyTableConfig extends ControlableTableConfiguration<SensorPropertyIdentityWrapper<HeapSensorSizeProperty>> {
		
		public static final int COLUMN_ACTIVE = 0;
		
		public static final int COLUMN_ALLOCATING_CLASS_PATTERN = 1;
		
		public static final int COLUMN_ALLOCATING_CLASS_MATCH = 2;
	
		protected void initializeTable() {
			setTableParameters("Memory", 1);
		}

		protected void initEditorControllers() {
			setDefaultEditorController(COLUMN_ACTIVE, new CheckBoxController());
			setDefaultEditorController(COLUMN_ALLOCATING_CLASS_PATTERN, new TextfieldController());
			setDefaultEditorController(COLUMN_ALLOCATING_CLASS_MATCH, new ComboBoxController());
		}

		@Override
		public void refreshEditorController(SensorPropertyIdentityWrapper<HeapSensorSizeProperty> obj, Item item, Control control, int itemContolState, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_ACTIVE:
					Button active = (Button) control;
					active.setSelection(obj.getData().isEnabled());
					active.setVisible(true);
					break;
				case COLUMN_ALLOCATING_CLASS_PATTERN:
					Text allocatingtext = (Text) control;
					allocatingtext.setText(obj.getData().getSizeClassPattern());
					allocatingtext.setVisible(true);
					if (itemContolState == 1) {
						allocatingtext.forceFocus();
					}
					break;
				case COLUMN_ALLOCATING_CLASS_MATCH:
					CCombo allocatingcombo = (CCombo) control;
					allocatingcombo.setItems(Sensor.MatchType.getBaseMatchOptionNames());
					allocatingcombo.select(obj.getData().getSizeClassPatternMatch().ordinal());
					allocatingcombo.setVisible(true);
			}

		}

		protected void styleEditorController(Control control, ControlEditor controlEditor, Item item, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_ACTIVE:
					final Button active = (Button) control;
					// Writes the active flag into the size property held by the node.
					active.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							@SuppressWarnings("unchecked")
							SensorPropertyIdentityWrapper<HeapSensorSizeProperty> property = (SensorPropertyIdentityWrapper<HeapSensorSizeProperty>) active.getData();
							property.getData().setEnabled(active.getSelection());
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
					controlEditor.horizontalAlignment = SWT.CENTER;
					active.setBackground(((TableItem) item).getBackground());
					break;
				case COLUMN_ALLOCATING_CLASS_PATTERN:
					Text allocatingtext = (Text) control;
					allocatingtext.pack();
					allocatingtext.setVisible(true);
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;
					allocatingtext.setBackground(((TableItem) item).getBackground());
					// Stores the size class pattern and triggers dialog validation on each change.
					// No focus tracking is needed here, since BrowseSizeAction ignores
					// textBoxSelection.
					allocatingtext.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							Text text = (Text) e.getSource();
							@SuppressWarnings("unchecked")
							SensorPropertyIdentityWrapper<HeapSensorSizeProperty> property = (SensorPropertyIdentityWrapper<HeapSensorSizeProperty>) text.getData();
							property.getData().setSizeClassPattern(text.getText());
							dialog.validateAllComponents();
						}
					});
					break;
				case COLUMN_ALLOCATING_CLASS_MATCH:
					final CCombo allocatingcombo = (CCombo) control;
					allocatingcombo.setVisible(true);
					allocatingcombo.pack();
					allocatingcombo.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							@SuppressWarnings("unchecked")
							SensorPropertyIdentityWrapper<HeapSensorSizeProperty> property = (SensorPropertyIdentityWrapper<HeapSensorSizeProperty>) allocatingcombo.getData();
							// Same index-to-ordinal mapping as in the allocation table.
							property.getData().setSizeClassPatternMatch(Sensor.MatchType.values()[allocatingcombo.getSelectionIndex()]);
						}
					});
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;
					allocatingcombo.setBackground(((TableItem) item).getBackground());
					break;
			}
		}

		@Override
		protected void initializeColumns() {
			setColumn("", 18, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
			// Three columns: active box, the class whose size is checked, and its match type.
			setColumn("Allocated Class", 140, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Match", 90, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		public Object getValueForColumn(SensorPropertyIdentityWrapper<HeapSensorSizeProperty> record, int columnIndex) {
			// Empty for the same reason as in the allocation table: the editor controls show the
			// values.
			return "";
		}

		@SuppressWarnings("unchecked")
		public Object getValueForColumnUntyped(Object obj, int columnIndex) {
			return getValueForColumn((SensorPropertyIdentityWrapper<HeapSensorSizeProperty>) obj, columnIndex);
		}

		@Override
		public String getTableName() {
			return "Memory";
		}
		
	}

	@Override
	public String validate() {
		for (SensorPropertyIdentityWrapper<HeapSensorProperty> entry: this.propertyModel.getData()) {
			String msg = validator.isValid(entry.getData().getAllocatedClassPattern());
			if (msg != null) {
				return msg;
			}
			msg = validator.isValid(entry.getData().getAllocatingClassPattern());
			if (msg != null) {
				return msg;
			}
		}
		for (SensorPropertyIdentityWrapper<HeapSensorSizeProperty> entry: this.sizePropertyModel.getData()) {
			String msg = validator.isValid(entry.getData().getSizeClassPattern());
			if (msg != null) {
				return msg;
			}
		}
		return null;
	}

}
