/*
 * Builds the settings panel for a web-request sensor rule. It shows a byte-counting checkbox, a
 * header checkbox, an include/exclude radio pair, a table of URI/query patterns and a table of
 * captured attributes. The constructor splits the rule's sensor properties into two models by
 * type, and each table reads its rows from its model through a controller. Add and Delete actions
 * change the rule and the model together, then refresh the table; cell editors write edits
 * straight into the wrapped property objects, and validate() walks both models and returns the
 * first error text. Both create methods must run before either table takes focus, because each
 * table's focus listener clears the other table too.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.ruleset.HTTPHeaderProperty;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.ruleset.WebAttributeCapturingProperty;
import com.dynatrace.diagnostics.ruleset.WebrequestSensorProperty;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * T bounds the capturing property that createCapturingProperty returns. The protected text fields
 * below are never assigned in this class, so titles, hints, help text and source options must be
 * set elsewhere before the panels are built.
 */
public abstract class WebContainerPropertyComponent<T extends WebAttributeCapturingProperty> extends
		AbstractPropertyComponent {
	/**
	 * The rule passed to the constructor. addProperty, removeProperty, addCapture and
	 * removeCapture change it, and each of them returns without effect while it is null.
	 */
	private SensorConfig sensorRule = null;
	/**
	 * Rows of the pattern table, one wrapper per WebrequestSensorProperty that the constructor
	 * found in the rule.
	 */
	private BaseModel<SensorPropertyIdentityWrapper<WebrequestSensorProperty>> propertyModel = new BaseModel<SensorPropertyIdentityWrapper<WebrequestSensorProperty>>();
	/**
	 * Rows of the attribute capture table, one wrapper per WebAttributeCapturingProperty that the
	 * constructor found in the rule.
	 */
	private BaseModel<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>> captureModel = new BaseModel<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>>();

	/* Table specific */
	private ControlableTableComponent<SensorPropertyIdentityWrapper<WebrequestSensorProperty>> table = null;
	/**
	 * Pattern table widgets stay null until createPropertiesComponent runs; the focus listeners
	 * and remove methods dereference them without checks.
	 */
	private WebContainerPropertyComponent<T>.WebRequestSensorPropertyTableConfig tableConfig = null;
	private ControlableTableController<SensorPropertyIdentityWrapper<WebrequestSensorProperty>> tableController;
	private WebContainerPropertyComponent<T>.WebRequestItemManager propertyItemManager = null;

	/**
	 * Capture table widgets stay null until createExtendedComponent runs; the pattern table's
	 * focus listener also calls captureTable, so that method must have run first.
	 */
	private ControlableTableComponent<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>> captureTable = null;
	private WebContainerPropertyComponent<T>.WebRequestSensorCaptureTableConfig captureTableConfig = null;
	private ControlableTableController<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>> captureTableController;
	private WebContainerPropertyComponent<T>.CaptureItemManager captureItemManager = null;

	/**
	 * Items of the Source combo. The chosen index is stored as the property's source, so the order
	 * of this array fixes what each stored number means. It must not be null when capture rows are
	 * drawn, because refreshEditorController reads its length.
	 */
	protected String[] sourceOptions = null;
	protected String hintExcludeAll = null;
	protected String hintIncludeAll = null;

	/**
	 * Used by both table configurations as their table parameter and as their table name.
	 */
	protected String title = null;
	protected String defaultHelpText = null;
	protected String hintAttibute = null;
	protected String hintSource = null;
	protected String hintAttributeCapturing = null;

	/**
	 * Sorts the rule's properties by runtime type. Pattern properties go to propertyModel and
	 * capture properties go to captureModel; any other kind, such as an HTTPHeaderProperty, stays
	 * only in the rule and is handled by addAdditionalWebSettings.
	 */
	WebContainerPropertyComponent(SensorConfig sensorRule) {
		this.sensorRule = sensorRule;

		List<SensorPropertyIdentityWrapper<WebrequestSensorProperty>> properties = new ArrayList<SensorPropertyIdentityWrapper<WebrequestSensorProperty>>();
		List<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>> captures = new ArrayList<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>>();

		// The WebrequestSensorProperty test runs first, so an object matching both types would
		// land only in the pattern model.
		for (SensorProperty p : sensorRule.getSensorProperties()) {
			if (p instanceof WebrequestSensorProperty) {
				properties.add(new SensorPropertyIdentityWrapper<WebrequestSensorProperty>((WebrequestSensorProperty) p));
			} else if (p instanceof WebAttributeCapturingProperty) {
				captures.add(new SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>((WebAttributeCapturingProperty) p));
			}
		}

		propertyModel.setData(properties);
		captureModel.setData(captures);

	}
	
	/**
	 * Called by the capture Add action for each new row; the returned object is added to the rule
	 * as is.
	 */
	protected abstract T createCapturingProperty();

	@Override
	public Point getSize() {
		// Fixed preferred size of 500 by 600 pixels.
		return new Point(500, 600);
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public void setDefaultHelpText(ContextHelpAreaComponent contextHelp) {
		contextHelp.setText(defaultHelpText);
	}

	/**
	 * Adds two checkboxes. Each checkbox keeps its target object in its widget data, and its
	 * listener reads that object back, so the listener never depends on the sensorRule field.
	 */
	protected void addAdditionalWebSettings(final Composite parent, ContextHelpAreaComponent contextHelp, final SensorConfig sensorRule) {
		final Button enableByteCounting = new Button(parent, SWT.CHECK);
		enableByteCounting.setText("Enable Byte Counting");
		enableByteCounting.setSelection(sensorRule.isEnableByteCounting());
		// The listener casts this data back to SensorConfig, so the data must stay the rule.
		enableByteCounting.setData(sensorRule);
		enableByteCounting.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		enableByteCounting.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enable byte-counting Feature for this sensor. " +
				"Increases overhead."));
		enableByteCounting.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				SensorConfig config = (SensorConfig) button.getData();
				config.setEnableByteCounting(button.getSelection());
			}

			// Keyboard default selection is routed to widgetSelected, so both events store the
			// same checkbox state.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		final Button alwaysSendDynatraceHeader = new Button(parent, SWT.CHECK);
		alwaysSendDynatraceHeader.setText("Always send dynaTrace Header");
		// Uses the first HTTPHeaderProperty in the rule; any later ones are not shown or edited.
		for (SensorProperty prop : sensorRule.getSensorProperties()) {
			if (prop instanceof HTTPHeaderProperty) {
				alwaysSendDynatraceHeader.setData(prop);
				break;
			}
		}
		// If the rule has no header property, one is created and added to the rule at once. Just
		// opening this panel can therefore change the rule, even if the checkbox is never touched.
		if (alwaysSendDynatraceHeader.getData() == null) {
			HTTPHeaderProperty prop = new HTTPHeaderProperty();
			alwaysSendDynatraceHeader.setData(prop);
			sensorRule.addSensorProperty(prop);
		}
		alwaysSendDynatraceHeader.setSelection(((HTTPHeaderProperty) alwaysSendDynatraceHeader.getData()).isAlwaysSendHeader());
		alwaysSendDynatraceHeader.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				HTTPHeaderProperty prop = (HTTPHeaderProperty) button.getData();
				prop.setAlwaysSendHeader(button.getSelection());
			}
		});

	}
	
	/**
	 * Builds the upper part of the panel. It uses the sensorRule parameter, which hides the field
	 * set in the constructor, while the add and remove methods use the field.
	 */
	@Override
	public Composite createPropertiesComponent(Composite parent,
			ContextHelpAreaComponent contextHelp, SensorConfig sensorRule) {
		
		Composite composite = UiUtils.createComposite(parent, 
				SWT.NONE, 1, 4, 4, 12, 0, GridData.FILL_BOTH);
		
		// Placed first, so the two checkboxes sit above the radio row.
		addAdditionalWebSettings(composite, contextHelp, sensorRule);
		
		Composite usageComposite = UiUtils.createComposite(composite, 
				SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);

		// Both radios share usageComposite, so SWT keeps exactly one of them selected. Each stores
		// the same flag, with opposite meaning.
		final Button excludeAllRadio = new Button(usageComposite, SWT.RADIO);
		excludeAllRadio.setText("Exclude all but include these");
		excludeAllRadio.setSelection(!sensorRule.isIncludeAllProperties());
		excludeAllRadio.setData(sensorRule);
		excludeAllRadio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		excludeAllRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener(hintExcludeAll));

		excludeAllRadio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				SensorConfig rule = (SensorConfig) button.getData();
				// Radio buttons also fire when they are deselected. When Include is chosen, this
				// listener gets selection false and writes true, and the Include listener writes
				// true as well, so both events agree.
				rule.setIncludeAllProperties(!button.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		final Button includeAllRadio = new Button(usageComposite, SWT.RADIO);
		includeAllRadio.setText("Include all and exclude these");
		includeAllRadio.setSelection(sensorRule.isIncludeAllProperties());
		includeAllRadio.setData(sensorRule);
		includeAllRadio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		includeAllRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener(hintIncludeAll));

		includeAllRadio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				SensorConfig rule = (SensorConfig) button.getData();
				rule.setIncludeAllProperties(button.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		// holds the property table and its button bar
		Composite addAndRemoveComposite = 
			UiUtils.createComposite(composite, SWT.NONE, 1, 0, 0, 8, 0, GridData.FILL_BOTH);
		
		// The table gets its own composite so the button bar, created later in
		// addAndRemoveComposite, lays out below it.
		Composite tableCompositeProperties = 
			UiUtils.createComposite(addAndRemoveComposite, SWT.NONE, 1, 
					0, 0, 0, 0, GridData.FILL_BOTH);

		tableConfig = new WebRequestSensorPropertyTableConfig();
		
		table = new ControlableTableComponent<SensorPropertyIdentityWrapper<WebrequestSensorProperty>>(
					tableCompositeProperties,
					SWT.BORDER | SWT.SINGLE | SWT.HIDE_SELECTION);
		
		// The columns come from tableConfig, so the configuration must exist before createTable.
		table.createTable(tableConfig);

		// The anonymous controller reads propertyModel on every call instead of keeping a copy, so
		// rows added or removed in the model appear after the next refresh.
		tableController = new ControlableTableController<SensorPropertyIdentityWrapper<WebrequestSensorProperty>>(
				tableConfig, true) {
			@Override
			public List<SensorPropertyIdentityWrapper<WebrequestSensorProperty>> getModelData() {
				return propertyModel.getData();
			}
		};

		table.setVirtualTableController(tableController);
		table.setEnabled(true);
		// The controller is set before the input, so the table can already pull rows from it once
		// the model is given.
		table.setInput(propertyModel);

		table.getTable().addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// do nothing
			}

			// With both tables single-select, clearing both on focus means at most one of them
			// shows a selection, so Delete acts only on the table the user is in.
			@Override
			public void focusGained(FocusEvent e) {
				// clear the selection in both tables
				table.deselectAllItems();
				captureTable.deselectAllItems();
			}

		});

		// The item manager supplies the Add and Delete actions. Its button bar is built in the
		// same composite as the table.
		propertyItemManager = new WebRequestItemManager();
		table.setItemManager(propertyItemManager);

		propertyItemManager.createButtonBar(addAndRemoveComposite);
		// Enables Add; Delete stays disabled until a row is selected.
		propertyItemManager.setEnabled(true);

		return composite;
	}
	
	/**
	 * Builds the Attribute Capturing group with the same setup steps as the pattern table, in the
	 * same order: config, table, controller, input, focus listeners, item manager.
	 */
	@Override
	public Composite createExtendedComponent(Composite parent,
			ContextHelpAreaComponent contextHelp, SensorConfig sensorRule) {
		
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setLayout(new GridLayout());
		group.setText("Attribute Capturing");

		Composite composite = UiUtils.createComposite(group, 
				SWT.NONE, 1, 4, 4, 12, 0, GridData.FILL_BOTH);

		Composite tableCompositeCapturing = 
			UiUtils.createComposite(composite, SWT.NONE, 1, 
					0, 0, 0, 0, GridData.FILL_BOTH);

		captureTableConfig = new WebRequestSensorCaptureTableConfig();

		captureTable = new ControlableTableComponent<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>>(
				tableCompositeCapturing,
				SWT.BORDER | SWT.SINGLE | SWT.HIDE_SELECTION);

		captureTable.createTable(captureTableConfig);

		captureTableController = new ControlableTableController<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>>(
				captureTableConfig, true) {
			@Override
			public List<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>> getModelData() {
				return captureModel.getData();
			}
		};

		captureTable.setVirtualTableController(captureTableController);
		captureTable.setEnabled(true);
		captureTable.setInput(captureModel);

		// Two focus listeners are added: the first shows the capture hint in the help area, and
		// the second clears the selection in both tables.
		captureTable.getTable().addFocusListener(
				contextHelp.getInstanceOfContextHelpListener(hintAttributeCapturing));
		captureTable.getTable().addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// do nothing
			}

			@Override
			public void focusGained(FocusEvent e) {
				// clear the selection in both tables
				captureTable.deselectAllItems();
				table.deselectAllItems();
			}
		});

		captureItemManager = new CaptureItemManager();
		captureTable.setItemManager(captureItemManager);

		// The button bar goes into the composite that holds the table's composite, so it lays out
		// below the table.
		captureItemManager.createButtonBar(composite);
		captureItemManager.setEnabled(true);
		
		return group;
	}
	
	/**
	 * Keeps the rule, the model and the table in step by changing them in that order. The row is
	 * refreshed only after it is in the model, so the controller can find it.
	 */
	private void addProperty(SensorPropertyIdentityWrapper<WebrequestSensorProperty> webrequestProperty) {

		if (sensorRule == null || webrequestProperty == null) {
			return;
		}

		sensorRule.addSensorProperty(webrequestProperty.getData());
		List<SensorPropertyIdentityWrapper<WebrequestSensorProperty>> modelData = propertyModel
				.getData();
		modelData.add(webrequestProperty);

		// Only the new element is refreshed, so the current selection is not reset.
		table.refresh(webrequestProperty);
	}

	/**
	 * Removes the property from both the rule and the model, then rebuilds the table while keeping
	 * the selected position if it still exists. Example: with 3 rows and index 2 selected,
	 * deleting it leaves 2 rows. setSelection(2) is out of range, so SWT selects nothing and
	 * getSelectionIndex returns -1. That differs from 2, so an empty selection is set.
	 */
	private void removeProperty(
			SensorPropertyIdentityWrapper<WebrequestSensorProperty> webrequestProperty) {

		if (sensorRule == null || webrequestProperty == null) {
			return;
		}

		sensorRule.removeSensorProperty(webrequestProperty.getData());
		List<SensorPropertyIdentityWrapper<WebrequestSensorProperty>> modelData = propertyModel
				.getData();
		modelData.remove(webrequestProperty);

		// The index is read before the full refresh, which drops the selection.
		int index = table.getTable().getSelectionIndex();
		table.refresh(); // refresh the table

		table.getTable().setSelection(index); // selection lost, restore
		// selection
		if (table.getTable().getSelectionIndex() != index) {
			table.setEmptySelection(); // set empty selection in the end
		}
	}

	/**
	 * Same order as addProperty: rule, then model, then a refresh of only the new row.
	 */
	private void addCapture(
			SensorPropertyIdentityWrapper<WebAttributeCapturingProperty> captureProperty) {

		if (sensorRule == null || captureProperty == null) {
			return;
		}

		sensorRule.addSensorProperty(captureProperty.getData());
		List<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>> modelData = captureModel
				.getData();
		modelData.add(captureProperty);

		captureTable.refresh(captureProperty);
	}

	/**
	 * Same steps as removeProperty. The old index is restored if it still exists; otherwise the
	 * table is left with an empty selection.
	 */
	private void removeCapture(
			SensorPropertyIdentityWrapper<WebAttributeCapturingProperty> captureProperty) {

		if (sensorRule == null || captureProperty == null) {
			return;
		}

		sensorRule.removeSensorProperty(captureProperty.getData());
		List<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>> modelData = captureModel
				.getData();
		modelData.remove(captureProperty);

		int index = captureTable.getTable().getSelectionIndex();
		captureTable.refresh(); // refresh the table

		captureTable.getTable().setSelection(index); // selection lost, restore
		// selection
		if (captureTable.getTable().getSelectionIndex() != index) {
			captureTable.setEmptySelection(); // set empty selection in the end
		}
	}

	/**
	 * Add button and menu entry of the pattern table. Each press appends a new, default
	 * WebrequestSensorProperty.
	 */
	private class AddWebrequestPropertyAction extends AbstractButtonBarAction {
		private AddWebrequestPropertyAction() {
			super("Add...", "add.gif");
		}

		@Override
		public void run() {
			addProperty(new SensorPropertyIdentityWrapper<WebrequestSensorProperty>(
					new WebrequestSensorProperty()));
		}
	}

	private class DeleteWebrequestPropertyAction extends
			AbstractButtonBarAction {
		private DeleteWebrequestPropertyAction() {
			super("Delete...", "delete.gif");
		}

		@Override
		public void run() {
			// The table is single-select, but the count is still checked. Nothing happens unless
			// exactly one row is selected.
			List<SensorPropertyIdentityWrapper<WebrequestSensorProperty>> selectedProps = table.getSelectedItems();

			if ((selectedProps != null) && (selectedProps.size() == 1)) {
				removeProperty(selectedProps.get(0));
			}
		}
	}

	private class AddWebrequestCaptureAction extends AbstractButtonBarAction {
		private AddWebrequestCaptureAction() {
			super("Add...", "add.gif");
		}

		@Override
		public void run() {
			// The concrete property class comes from the subclass through createCapturingProperty;
			// it is wrapped and added like any other row.
			addCapture(new SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>(
					createCapturingProperty()));
		}
	}

	private class DeleteWebrequestCaptureAction extends AbstractButtonBarAction {
		private DeleteWebrequestCaptureAction() {
			super("Delete...", "delete.gif");
		}

		@Override
		public void run() {
			List<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>> selectedProps = captureTable.getSelectedItems();

			if ((selectedProps != null) && (selectedProps.size() == 1)) {
				removeCapture(selectedProps.get(0));
			}
		}
	}

	/**
	 * Binds the pattern table's Add and Delete actions to its button bar and context menu. Both
	 * arrays return the same two action objects, so enabling one enables it in both places.
	 */
	private class WebRequestItemManager
			extends
			TableItemManager {
		public void createActions() {
			defaultAddAction = new AddWebrequestPropertyAction();
			defaultDeleteAction = new DeleteWebrequestPropertyAction();
		}

		public IAction[] getContextMenuActions() {
			return new IAction[] { defaultAddAction, defaultDeleteAction };
		}

		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] {
					(ButtonBarAction) defaultAddAction,
					(ButtonBarAction) defaultDeleteAction };
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			// isEnabled controls only Add. Delete follows the current selection count, so it stays
			// disabled on an empty selection even when the manager is enabled.
			defaultAddAction.setEnabled(isEnabled);
			defaultDeleteAction.setEnabled(table.getSelectionCount() > 0);
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// The base handling runs first; afterwards Delete is enabled again only if a row is
			// selected.
			super.selectionChanged(event);
			defaultDeleteAction.setEnabled(table.getSelectionCount() > 0);
		}
	}

	/**
	 * The same wiring as WebRequestItemManager, bound to captureTable and the capture actions.
	 */
	private class CaptureItemManager
			extends
			TableItemManager {
		public void createActions() {
			defaultAddAction = new AddWebrequestCaptureAction();
			defaultDeleteAction = new DeleteWebrequestCaptureAction();
		}

		public IAction[] getContextMenuActions() {
			return new IAction[] { defaultAddAction, defaultDeleteAction };
		}

		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] {
					(ButtonBarAction) defaultAddAction,
					(ButtonBarAction) defaultDeleteAction };
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			defaultAddAction.setEnabled(isEnabled);
			// Delete depends only on whether a capture row is selected, not on isEnabled.
			defaultDeleteAction.setEnabled(captureTable.getSelectionCount() > 0);
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			super.selectionChanged(event);
			defaultDeleteAction.setEnabled(captureTable.getSelectionCount() > 0);
		}
	}

	/**
	 * Returns the first error found, or null when every field passes. The ASCII checks treat a
	 * null result from ASCIIValidator.isValid as valid. Pattern rows are checked before capture
	 * rows, and query before URI in each pattern row.
	 */
	@Override
	public String validate() {
		for (SensorPropertyIdentityWrapper<WebrequestSensorProperty> prop : propertyModel
				.getData()) {
			String msg = ASCIIValidator.isValid(prop.getData()
					.getQueryPattern());
			if (msg != null) {
				return msg;
			}
			msg = ASCIIValidator.isValid(prop.getData().getUriPattern());
			if (msg != null) {
				return msg;
			}
		}
		for (SensorPropertyIdentityWrapper<WebAttributeCapturingProperty> prop : captureModel
				.getData()) {
			// an accessor needs a concrete attribute name
			if ((prop.getData().getName() == null)
					|| (prop.getData().getName().isEmpty())
					|| (prop.getData().getName().equals("*"))) {
				// A row whose attribute is null, empty or "*" may only have an empty or null
				// accessor. Example: name "*" with accessor "getId" is rejected with the prompt
				// below.
				if ((prop.getData().getAccessor() != null)
						&& (!prop.getData().getAccessor().isEmpty())) {
					return "Please enter attribute for accessor.";
				}
			}
			// The name is checked after the accessor rule above, so a missing name with an
			// accessor reports the prompt, not an ASCII error.
			String msg = ASCIIValidator.isValid(prop.getData().getName());
			if (msg != null) {
				return msg;
			}
			msg = ASCIIValidator.isValid(prop.getData().getAccessor());
			if (msg != null) {
				return msg;
			}
			// Runs last for each capture row, after both ASCII checks pass.
			if (hasAccessorArguments(prop.getData().getAccessor())) {
				return "Please define accessor without arguments.";
			}
		}

		return null;
	}
	
	/**
	 * True only if the accessor holds a pair of parentheses with at least one character between
	 * them that is not itself a parenthesis. Null or empty input returns false before the pattern
	 * is compiled.
	 */
	private boolean hasAccessorArguments(String accessor) {
		if ((accessor == null) || (accessor.length() == 0)) {
			return false;
		}
		// Example: "getName()" has nothing inside the parentheses and returns false. "get(1)"
		// returns true. "a(b(c))" also returns true, because the inner "(c)" matches.
		Pattern pattern = Pattern.compile(".*\\([^\\(\\)]+\\).*");
		Matcher matcher = pattern.matcher(accessor);
		return matcher.find();
	}
	
	/**
	 * Column layout and cell editors of the pattern table. Each row is drawn through editor
	 * controls rather than cell text.
	 */
	private class WebRequestSensorPropertyTableConfig
			extends
			ControlableTableConfiguration<SensorPropertyIdentityWrapper<WebrequestSensorProperty>> {

		/**
		 * These indexes must match the order of the setColumn calls in initializeColumns.
		 */
		public static final int COLUMN_ACTIVE = 0;
		public static final int COLUMN_URI_PATTERN = 1;
		public static final int COLUMN_URI_MATCH = 2;
		public static final int COLUMN_QUERY_PATTERN = 3;
		public static final int COLUMN_QUERY_MATCH = 4;

		protected void initializeTable() {
			setTableParameters(title, 1);
		}

		protected void initEditorControllers() {

			// Each column index gets its own editor type. refreshEditorController and
			// styleEditorController cast the control to the matching SWT class, so a change here
			// must be made in those methods too.
			setDefaultEditorController(COLUMN_ACTIVE, new CheckBoxController());
			setDefaultEditorController(COLUMN_URI_PATTERN, new TextfieldController());
			setDefaultEditorController(COLUMN_URI_MATCH, new ComboBoxController());
			setDefaultEditorController(COLUMN_QUERY_PATTERN, new TextfieldController());
			setDefaultEditorController(COLUMN_QUERY_MATCH, new ComboBoxController());

		}

		/**
		 * Copies the wrapped property's current values into the row's editor control each time the
		 * row is drawn.
		 */
		@Override
		public void refreshEditorController(
				SensorPropertyIdentityWrapper<WebrequestSensorProperty> obj,
				Item item, Control control, int itemContolState,
				int columnIndex) {

			switch (columnIndex) {

			case COLUMN_ACTIVE:
				Button active = (Button) control;
				active.setSelection(obj.getData().isEnabled());
				active.setVisible(true);
				break;
			case COLUMN_URI_PATTERN:

				Text uritext = (Text) control;
				uritext.setText(obj.getData().getUriPattern());
				uritext.setVisible(true);
				// When itemContolState is 1, keyboard focus is forced into the URI field.
				if (itemContolState == 1) {
					uritext.forceFocus();
				}

				break;

			case COLUMN_URI_MATCH:

				CCombo uricombo = (CCombo) control;
				// The items come from getBaseMatchOptionNames, and the selection is the enum
				// ordinal. The listener in styleEditorController maps the combo index back through
				// MatchType.values(), so both lists must keep the same order.
				uricombo.setItems(Sensor.MatchType
						.getBaseMatchOptionNames());
				uricombo.select(obj.getData().getUriPatternMatch().ordinal());
				uricombo.setVisible(true);

				break;

			case COLUMN_QUERY_PATTERN:

				Text querytext = (Text) control;
				querytext.setText(obj.getData().getQueryPattern());
				querytext.setVisible(true);
				break;

			case COLUMN_QUERY_MATCH:

				CCombo querycombo = (CCombo) control;
				querycombo.setItems(Sensor.MatchType
						.getBaseMatchOptionNames());
				querycombo.select(obj.getData().getQueryPatternMatch()
						.ordinal());
				querycombo.setVisible(true);

				break;

			default:
				// do nothing
				break;
			}

		}

		/**
		 * Styles a newly made editor control and adds its listener. Each listener reads the row's
		 * wrapper from the control's widget data, so the table component must store the record
		 * there, and it writes the new value straight into the property object.
		 */
		protected void styleEditorController(Control control,
				final ControlEditor controlEditor, Item item, int columnIndex) {

			switch (columnIndex) {

			case COLUMN_ACTIVE:

				final Button active = (Button) control;
				active.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						SensorPropertyIdentityWrapper<WebrequestSensorProperty> property = (SensorPropertyIdentityWrapper<WebrequestSensorProperty>) active
								.getData();
						property.getData().setEnabled(active.getSelection());
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
				// The checkbox is centered in the narrow first column; the other editors align
				// left and grab the cell's width.
				controlEditor.horizontalAlignment = SWT.CENTER;

				// The row's background is copied so the control blends into its table row.
				active.setBackground(((TableItem) item).getBackground());

				break;

			case COLUMN_URI_PATTERN:

				Text uritext = (Text) control;
				uritext.pack();
				uritext.setVisible(true);
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;

				uritext.setBackground(((TableItem) item).getBackground());

				uritext.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {

						Text text = (Text) e.getSource();
						SensorPropertyIdentityWrapper<WebrequestSensorProperty> property = (SensorPropertyIdentityWrapper<WebrequestSensorProperty>) text
								.getData();
						property.getData().setUriPattern(text.getText());
						// After the pattern is stored, every keystroke calls
						// dialog.validateAllComponents, which is how the ASCII checks in
						// validate() see the new text.
						dialog.validateAllComponents();

					}

				});

				break;

			case COLUMN_URI_MATCH:

				final CCombo uricombo = (CCombo) control;
				uricombo.setVisible(true);
				uricombo.pack();

				uricombo.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {

						SensorPropertyIdentityWrapper<WebrequestSensorProperty> property = (SensorPropertyIdentityWrapper<WebrequestSensorProperty>) uricombo
								.getData();
						// Turns the combo index back into a MatchType by position; this relies on
						// the combo items having been built in enum order.
						property.getData().setUriPatternMatch(
								Sensor.MatchType.values()[uricombo
										.getSelectionIndex()]);

					}

				});

				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;

				uricombo.setBackground(((TableItem) item).getBackground());

				break;

			case COLUMN_QUERY_PATTERN:

				Text querytext = (Text) control;
				querytext.pack();
				querytext.setVisible(true);
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;

				querytext.setBackground(((TableItem) item).getBackground());

				querytext.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {

						Text text = (Text) e.getSource();
						SensorPropertyIdentityWrapper<WebrequestSensorProperty> property = (SensorPropertyIdentityWrapper<WebrequestSensorProperty>) text
								.getData();
						property.getData().setQueryPattern(text.getText());
						// The same per-keystroke validation as the URI field, after the query
						// pattern is stored.
						dialog.validateAllComponents();

					}

				});

				break;

			case COLUMN_QUERY_MATCH:

				final CCombo querycombo = (CCombo) control;
				querycombo.setVisible(true);
				querycombo.pack();

				querycombo.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {

						SensorPropertyIdentityWrapper<WebrequestSensorProperty> property = (SensorPropertyIdentityWrapper<WebrequestSensorProperty>) querycombo
								.getData();
						// Maps the chosen combo position back to a MatchType by ordinal, the same
						// way as the URI match column.
						property.getData()
								.setQueryPatternMatch(
										Sensor.MatchType
												.values()[querycombo
														.getSelectionIndex()]);

					}

				});

				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;

				querycombo.setBackground(((TableItem) item).getBackground());

				break;

			default:
				// do nothing
				break;

			}

		}

		/**
		 * Widths in order: an 18-pixel checkbox column, then URI, URI match, query, and query
		 * match.
		 */
		@Override
		protected void initializeColumns() {
			setColumn("", 18, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
			setColumn("URI", 140, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Match", 90, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Query", 120, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Match", 90, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
		}

		/**
		 * Every cell's text is empty because the editor controls show the values; nothing is
		 * rendered as text.
		 */
		@Override
		public Object getValueForColumn(
				SensorPropertyIdentityWrapper<WebrequestSensorProperty> record,
				int columnIndex) {
			return "";
		}

		/**
		 * Untyped entry point that casts the row and forwards it to the typed method, so a row of
		 * another type would fail the cast.
		 */
		public Object getValueForColumnUntyped(Object obj, int columnIndex) {
			return getValueForColumn(
					(SensorPropertyIdentityWrapper<WebrequestSensorProperty>) obj,
					columnIndex);
		}

		@Override
		public String getTableName() {
			return title;
		}

	}

	/**
	 * Column layout and cell editors of the capture table, built the same way as the pattern table
	 * configuration.
	 */
	private class WebRequestSensorCaptureTableConfig
			extends
			ControlableTableConfiguration<SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>> {

		/**
		 * These indexes must match the order of the setColumn calls below and the editor types set
		 * in initEditorControllers.
		 */
		public static final int COLUMN_SOURCE = 0;
		public static final int COLUMN_ATTRIBUTE = 1;
		public static final int COLUMN_ACCESSOR = 2;

		protected void initializeTable() {
			setTableParameters(title, 1);
		}

		protected void initEditorControllers() {

			setDefaultEditorController(COLUMN_SOURCE, new ComboBoxController());
			setDefaultEditorController(COLUMN_ATTRIBUTE,
					new TextfieldController());
			setDefaultEditorController(COLUMN_ACCESSOR,
					new TextfieldController());

		}

		@Override
		public void refreshEditorController(
				SensorPropertyIdentityWrapper<WebAttributeCapturingProperty> obj,
				Item item, Control control, int itemContolState,
				int columnIndex) {

			switch (columnIndex) {

			case COLUMN_SOURCE:

				CCombo sourcecombo = (CCombo) control;
				// The combo's selection is found by matching the property's source description
				// against sourceOptions. Example: with options A, B and C and description B, index
				// 1 is selected. With no match, index 0 is selected.
				sourcecombo.setItems(sourceOptions);

				int selectionIndex = 0;
				for (int i = 0; i < sourceOptions.length; i++) {
					if (sourceOptions[i].equals(obj.getData()
							.getSourceDescription())) {
						selectionIndex = i;
						break;
					}
				}

				sourcecombo.select(selectionIndex);
				sourcecombo.setVisible(true);

				break;

			case COLUMN_ATTRIBUTE:

				Text nametext = (Text) control;
				nametext.setText(obj.getData().getName());
				nametext.setVisible(true);

				// When itemContolState is 1, focus is forced into the attribute field, as in the
				// URI column of the pattern table.
				if (itemContolState == 1) {
					nametext.forceFocus();
				}

				break;

			case COLUMN_ACCESSOR:

				Text accessortext = (Text) control;
				accessortext.setText(obj.getData().getAccessor());
				accessortext.setVisible(true);
				break;

			default:
				// do nothing
				break;
			}

		}

		protected void styleEditorController(Control control,
				final ControlEditor controlEditor, Item item, int columnIndex) {

			switch (columnIndex) {

			case COLUMN_SOURCE:

				final CCombo sourcecombo = (CCombo) control;
				sourcecombo.setVisible(true);
				sourcecombo.pack();

				sourcecombo.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {

						SensorPropertyIdentityWrapper<WebAttributeCapturingProperty> property = (SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>) sourcecombo
								.getData();
						// Stores the combo index as the source. Reading it back goes through
						// getSourceDescription, so sourceOptions must keep the order that matches
						// those descriptions.
						property.getData().setSource(
								sourcecombo.getSelectionIndex());

					}

				});

				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;

				sourcecombo.setBackground(((TableItem) item).getBackground());

				break;

			case COLUMN_ATTRIBUTE:

				Text nametext = (Text) control;
				nametext.pack();
				nametext.setVisible(true);
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;

				nametext.setBackground(((TableItem) item).getBackground());

				nametext.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {

						Text text = (Text) e.getSource();
						SensorPropertyIdentityWrapper<WebAttributeCapturingProperty> property = (SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>) text
								.getData();
						// After the name is stored, validation runs on every keystroke, so the
						// accessor and "*" checks in validate() update while typing.
						property.getData().setName(text.getText());
						dialog.validateAllComponents();
					}

				});

				break;

			case COLUMN_ACCESSOR:

				Text accessortext = (Text) control;
				accessortext.pack();
				accessortext.setVisible(true);
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;

				accessortext.setBackground(((TableItem) item).getBackground());

				accessortext.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {

						Text text = (Text) e.getSource();
						SensorPropertyIdentityWrapper<WebAttributeCapturingProperty> property = (SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>) text
								.getData();
						// The accessor is stored as typed, then validated; hasAccessorArguments
						// rejects text such as get(1) at that point.
						property.getData().setAccessor(text.getText());
						dialog.validateAllComponents();
					}

				});

				break;

			default:
				// do nothing
				break;

			}

		}

		@Override
		protected void initializeColumns() {
			// Widths in order: Source 230, Attribute 80, Accessor 130.
			setColumn("Source", 230, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Attribute", 80, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Accessor", 130, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		public Object getValueForColumn(
				SensorPropertyIdentityWrapper<WebAttributeCapturingProperty> record,
				int columnIndex) {
			// Always empty, as in the pattern table, because the editor controls render every
			// value.
			return "";
		}

		public Object getValueForColumnUntyped(Object obj, int columnIndex) {
			return getValueForColumn(
					(SensorPropertyIdentityWrapper<WebAttributeCapturingProperty>) obj,
					columnIndex);
		}

		@Override
		public String getTableName() {
			return title;
		}

	}

}
