/*
 * Builds the dialog page where capture rules for exception sensors are edited: one radio pair sets
 * include-all versus exclude-all mode, and a table has one editable row per throwable-class rule.
 * The constructor wraps the rule's sensor properties into propertyModel; createPropertiesComponent
 * must run before any action because it creates the table that addProperty, removeProperty and the
 * actions use. Edits in the table's editor controls write straight into the wrapped
 * ExceptionSensorProperty objects. Add, delete and browse actions keep the model list and the
 * SensorConfig in step. validate walks the model and returns the first error message.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser.ClassBrowserDialog;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.ExceptionSensorProperty;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ExceptionPropertyComponent extends AbstractPropertyComponent {

	/**
	 * Rule whose property list this page edits; addProperty and removeProperty change it alongside
	 * propertyModel so the two lists stay in the same order.
	 */
	private SensorConfig sensorRule = null;

	/**
	 * Backing list for the table, one identity wrapper per property; the table controller reads it
	 * through getModelData.
	 */
	private BaseModel<SensorPropertyIdentityWrapper<ExceptionSensorProperty>> propertyModel = new BaseModel<SensorPropertyIdentityWrapper<ExceptionSensorProperty>>();

	private ControlableTableComponent<SensorPropertyIdentityWrapper<ExceptionSensorProperty>> table = null;

	private ExceptionSensorPropertyTableConfig tableConfig = null;

	private ControlableTableController<SensorPropertyIdentityWrapper<ExceptionSensorProperty>> tableController;
	private ExceptionItemManager propertyItemManager = null;
	
	/**
	 * Checks each throwable-class pattern in validate; a non-null result is taken as the error to
	 * show.
	 */
	private ClassNameValidator classNameValidator = new ClassNameValidator();

	/**
	 * Every sensor property is cast to ExceptionSensorProperty, so a rule holding any other
	 * property type makes this constructor throw ClassCastException.
	 */
	ExceptionPropertyComponent(SensorConfig sensorRule) {
		this.sensorRule = sensorRule;
		List<SensorPropertyIdentityWrapper<ExceptionSensorProperty>> properties = new ArrayList<SensorPropertyIdentityWrapper<ExceptionSensorProperty>>();
		for (SensorProperty sensorProperty : sensorRule.getSensorProperties()) {
			properties.add(new SensorPropertyIdentityWrapper<ExceptionSensorProperty>((ExceptionSensorProperty) sensorProperty));
		}
		propertyModel.setData(properties);
	}

	@Override
	public Point getSize() {
		return new Point(550, 460);
	}

	@Override
	public String getTitle() {
		return "Specify capture settings for Exceptions";
	}

	@Override
	public Composite createPropertiesComponent(Composite parent, final ContextHelpAreaComponent contextHelp, SensorConfig sensorRule) {
		// The sensorRule parameter hides the field: the radio buttons below write to the rule
		// passed here, while add and remove use the one given to the constructor.
		Composite composite = UiUtils.createComposite(parent, SWT.NONE, 1, 4, 4, 12, 0, GridData.FILL_BOTH);

		Composite usageComposite = UiUtils.createComposite(composite, SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);

		// Exactly one radio starts selected because the two read the same flag with opposite
		// sense.
		final Button excludeAllRadio = new Button(usageComposite, SWT.RADIO);
		excludeAllRadio.setText("Exclude all but include these");
		excludeAllRadio.setSelection(!sensorRule.isIncludeAllProperties());
		// The rule is kept as widget data so the listener reads it from the event source rather
		// than from a captured variable.
		excludeAllRadio.setData(sensorRule);
		excludeAllRadio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		excludeAllRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Exclude all throwable classes, but include all specified ones."));
		// SWT fires selection on both radios when the choice moves, once for the button being
		// cleared and once for the one being set; since this handler writes the negation of its
		// selection and the other writes its selection unchanged, both calls store the same flag
		// value.
		excludeAllRadio.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final Button button = (Button) e.getSource();
				final SensorConfig rule = (SensorConfig) button.getData();
				rule.setIncludeAllProperties(!button.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});

		final Button includeAllRadio = new Button(usageComposite, SWT.RADIO);
		includeAllRadio.setText("Include all and exclude these");
		includeAllRadio.setSelection(sensorRule.isIncludeAllProperties());
		includeAllRadio.setData(sensorRule);
		includeAllRadio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		includeAllRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Include all throwable classes, but exclude the specified ones."));
		includeAllRadio.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final Button button = (Button) e.getSource();
				final SensorConfig rule = (SensorConfig) button.getData();
				rule.setIncludeAllProperties(button.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});

		Composite addAndRemoveComposite = UiUtils
				.createComposite(composite, SWT.NONE, 1, 0, 0, 8, 0, GridData.FILL_BOTH);

		Composite tableComposite = UiUtils
				.createComposite(addAndRemoveComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);

		tableConfig = new ExceptionSensorPropertyTableConfig();
		// The style value is passed through to the table widget unchanged.
		table = new ControlableTableComponent<SensorPropertyIdentityWrapper<ExceptionSensorProperty>>(tableComposite, 34820);
		table.createTable(tableConfig);

		// The second constructor argument is passed as true; the controller reads rows from
		// propertyModel on each call, so changes made to that list show up on the next refresh.
		tableController = new ControlableTableController<SensorPropertyIdentityWrapper<ExceptionSensorProperty>>(tableConfig, true) {
			@Override
			public List<SensorPropertyIdentityWrapper<ExceptionSensorProperty>> getModelData() {
				return propertyModel.getData();
			}
		};

		table.setVirtualTableController(tableController);
		table.setEnabled(true);
		table.setInput(propertyModel);

		// Gaining focus clears any selection, which through ExceptionItemManager.selectionChanged
		// disables Delete again.
		table.getTable().addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent event) {

			}

			@Override
			public void focusGained(FocusEvent event) {
				table.deselectAllItems();
			}
		});

		propertyItemManager = new ExceptionItemManager();
		table.setItemManager(propertyItemManager);
		// The button bar goes under the table inside the same composite; setEnabled follows so
		// Delete starts disabled while nothing is selected.
		propertyItemManager.createButtonBar(addAndRemoveComposite);
		propertyItemManager.setEnabled(true);

		return composite;
	}

	/**
	 * Null input, or a rule that was never set, does nothing. Otherwise the new property goes to
	 * the end of the rule and of the model, and only that row is refreshed.
	 */
	private void addProperty(SensorPropertyIdentityWrapper<ExceptionSensorProperty> exceptionProperty) {
		if (sensorRule != null && exceptionProperty != null) {
			sensorRule.addSensorProperty(exceptionProperty.getData());
			List<SensorPropertyIdentityWrapper<ExceptionSensorProperty>> modelData = propertyModel.getData();
			modelData.add(exceptionProperty);
			table.refresh(exceptionProperty);
		}
	}

	/**
	 * Removes from both lists, then tries to keep the selection on the same row index. Example
	 * with three rows: deleting index 1 reselects index 1, which now holds the old third row;
	 * deleting index 2 leaves two rows, SWT ignores setSelection(2), getSelectionIndex returns -1,
	 * and the table falls back to an empty selection.
	 */
	private void removeProperty(SensorPropertyIdentityWrapper<ExceptionSensorProperty> exceptionProperty) {
		if (sensorRule != null && exceptionProperty != null) {
			sensorRule.removeSensorProperty(exceptionProperty.getData());
			List<SensorPropertyIdentityWrapper<ExceptionSensorProperty>> modelData = propertyModel.getData();
			modelData.remove(exceptionProperty);
			// The index is taken before refresh because refreshing rebuilds the rows and may drop
			// the selection.
			int index = table.getTable().getSelectionIndex();
			table.refresh();
			table.getTable().setSelection(index);
			if (table.getTable().getSelectionIndex() != index) {
				table.setEmptySelection();
			}
		}
	}

	@Override
	public void setDefaultHelpText(ContextHelpAreaComponent contextHelp) {
		contextHelp.setText("Configure which throwable classes should be excluded and included.");
	}

	/**
	 * Column layout and in-cell editors for the rule table. Cells show no text of their own; every
	 * column gets an editor control whose state is loaded in refreshEditorController and written
	 * back by listeners added in styleEditorController.
	 */
	private class ExceptionSensorPropertyTableConfig extends ControlableTableConfiguration<SensorPropertyIdentityWrapper<ExceptionSensorProperty>> {

		/**
		 * These indices must match the order of setColumn calls in initializeColumns.
		 */
		public static final int COLUMN_ACTIVE = 0;
		public static final int COLUMN_THROWABLECLASS_PATTERN = 1;
		public static final int COLUMN_THROWABLECLASS_MATCH = 2;
		public static final int COLUMN_MESSAGE_PATTERN = 3;
		public static final int COLUMN_MESSAGE_MATCH = 4;

		protected void initializeTable() {
			this.setTableParameters("exceptionSensorProperty", 1);
		};

		protected void initEditorControllers() {
			this.setDefaultEditorController(COLUMN_ACTIVE, new CheckBoxController());
			this.setDefaultEditorController(COLUMN_THROWABLECLASS_PATTERN, new TextfieldController());
			this.setDefaultEditorController(COLUMN_THROWABLECLASS_MATCH, new ComboBoxController());
			this.setDefaultEditorController(COLUMN_MESSAGE_PATTERN, new TextfieldController());
			this.setDefaultEditorController(COLUMN_MESSAGE_MATCH, new ComboBoxController());
		}

		/**
		 * Loads a row's current values into its editor control; the control type for each column
		 * is the one set up in initEditorControllers, so the casts depend on that mapping.
		 */
		@Override
		public void refreshEditorController(final SensorPropertyIdentityWrapper<ExceptionSensorProperty> obj, Item item, Control control, int itemContolState, int columnIndex) {

			switch (columnIndex) {
			case COLUMN_ACTIVE: {
				Button active = (Button) control;
				active.setSelection(obj.getData().isEnabled());
				active.setVisible(true);
				break;
			}
			case COLUMN_THROWABLECLASS_PATTERN: {
				Text classtext = (Text) control;
				classtext.setText(obj.getData().getThrowableClassPattern());
				classtext.setVisible(true);
				// Only the class pattern text field takes focus here, and only when the state
				// value equals 1.
				if (itemContolState == 1) {
					classtext.forceFocus();
				}
				break;
			}
			case COLUMN_THROWABLECLASS_MATCH: {
				CCombo classcombo = (CCombo) control;
				// The combo index is set from the enum ordinal, so the option names must be listed
				// in MatchType declaration order for the shown choice to be right.
				classcombo.setItems(Sensor.MatchType.getBaseMatchOptionNames());
				classcombo.select(obj.getData().getThrowableClassPatternMatch().ordinal());
				classcombo.setVisible(true);
				break;
			}
			case COLUMN_MESSAGE_PATTERN: {
				Text messagetext = (Text) control;
				messagetext.setText(obj.getData().getMessagePattern());
				messagetext.setVisible(true);
				break;
			}
			case COLUMN_MESSAGE_MATCH: {
				CCombo messagecombo = (CCombo) control;
				messagecombo.setItems(Sensor.MatchType.getBaseMatchOptionNames());
				messagecombo.select(obj.getData().getMessagePatternMatch().ordinal());
				messagecombo.setVisible(true);
				break;
			}
			}
		}

		/**
		 * Runs once per editor control to set layout and attach the listener that writes user
		 * edits back. The listeners find their row through the control's data, not through the
		 * item they were created for.
		 */
		@Override
		protected void styleEditorController(Control control, final ControlEditor controlEditor, final Item item, int columnIndex) {

			switch (columnIndex) {
			case COLUMN_ACTIVE: {
				final Button active = (Button) control;
				active.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						SensorPropertyIdentityWrapper<ExceptionSensorProperty> property = (SensorPropertyIdentityWrapper<ExceptionSensorProperty>) active.getData();
						property.getData().setEnabled(active.getSelection());
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}

				});
				controlEditor.horizontalAlignment = SWT.CENTER;
				// Copying the row background keeps the editor from standing out against
				// alternating row colours.
				active.setBackground(((TableItem) item).getBackground());
				break;
			}
			case COLUMN_THROWABLECLASS_PATTERN: {
				final Text classtext = (Text) control;
				classtext.pack();
				classtext.setVisible(true);
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;
				classtext.setBackground(((TableItem) item).getBackground());
				classtext.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						final Text text = (Text) e.getSource();
						SensorPropertyIdentityWrapper<ExceptionSensorProperty> property = (SensorPropertyIdentityWrapper<ExceptionSensorProperty>) text.getData();
						property.getData().setThrowableClassPattern(text.getText());
						// Validation runs again on every keystroke, so validate sees the pattern
						// just typed.
						dialog.validateAllComponents();
					}
					
				});
				break;
			}
			case COLUMN_THROWABLECLASS_MATCH: {
				final CCombo classcombo = (CCombo) control;
				classcombo.setVisible(true);
				classcombo.pack();
				classcombo.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						SensorPropertyIdentityWrapper<ExceptionSensorProperty> property = (SensorPropertyIdentityWrapper<ExceptionSensorProperty>) classcombo.getData();
						// The reverse of the mapping in refreshEditorController: the selected
						// position picks MatchType.values()[index], so position and ordinal must
						// agree.
						property.getData().setThrowableClassPatternMatch(Sensor.MatchType.values()[classcombo.getSelectionIndex()]);
					}

				});
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;
				classcombo.setBackground(((TableItem) item).getBackground());
				break;
			}
			case COLUMN_MESSAGE_PATTERN: {
				final Text messagetext = (Text) control;
				messagetext.pack();
				messagetext.setVisible(true);
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;
				messagetext.setBackground(((TableItem) item).getBackground());
				messagetext.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						final Text text = (Text) e.getSource();
						SensorPropertyIdentityWrapper<ExceptionSensorProperty> property = (SensorPropertyIdentityWrapper<ExceptionSensorProperty>) text.getData();
						property.getData().setMessagePattern(text.getText());
						dialog.validateAllComponents();
					}
					
				});
				break;
			}
			case COLUMN_MESSAGE_MATCH: {
				final CCombo messagecombo = (CCombo) control;
				messagecombo.setVisible(true);
				messagecombo.pack();
				messagecombo.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						SensorPropertyIdentityWrapper<ExceptionSensorProperty> property = (SensorPropertyIdentityWrapper<ExceptionSensorProperty>) messagecombo.getData();
						property.getData().setMessagePatternMatch(Sensor.MatchType.values()[messagecombo.getSelectionIndex()]);
					}
				});
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;
				messagecombo.setBackground(((TableItem) item).getBackground());
				break;
			}
			}

		}

		@Override
		protected void initializeColumns() {
			// The first column has no header and is 18 pixels wide, just room for the checkbox.
			this.setColumn("", 18, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
			this.setColumn("Exception Class", 140, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			this.setColumn("Match", 90, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			this.setColumn("Message", 120, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			this.setColumn("Match", 90, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
		}

		/**
		 * Returns an empty string for every column because the visible content comes from the
		 * editor controls.
		 */
		@Override
		public Object getValueForColumn(SensorPropertyIdentityWrapper<ExceptionSensorProperty> record, int columnIndex) {
			return "";
		}

		/**
		 * Untyped entry point; an object that is not the wrapper type throws ClassCastException.
		 */
		@Override
		public Object getValueForColumnUntyped(Object obj, int columnIndex) {
			return getValueForColumn((SensorPropertyIdentityWrapper<ExceptionSensorProperty>) obj, columnIndex);
		}

		@Override
		public String getTableName() {
			return "exceptionSensorProperty";
		}
	}

	/**
	 * Adds a blank ExceptionSensorProperty as a new last row, which the user then fills in through
	 * the editors.
	 */
	private class AddExceptionPropertyAction extends AbstractButtonBarAction {

		private AddExceptionPropertyAction() {
			super("Add...", "add.gif");
		}

		@Override
		public void run() {
			addProperty(new SensorPropertyIdentityWrapper<ExceptionSensorProperty>(new ExceptionSensorProperty()));
		}
	}

	/**
	 * Acts only when exactly one row is selected; with several selected it does nothing even
	 * though the button is enabled.
	 */
	private class DeleteExceptionPropertyAction extends AbstractButtonBarAction {

		private DeleteExceptionPropertyAction() {
			super("Delete...", "delete.gif");
		}

		@Override
		public void run() {
			List<SensorPropertyIdentityWrapper<ExceptionSensorProperty>> selectedProps = table.getSelectedItems();
			if (selectedProps != null && selectedProps.size() == 1) {
				removeProperty(selectedProps.get(0));
			}
		}
	}

	/**
	 * With exactly one row selected, browses for a single class and overwrites that row's pattern;
	 * with none or several, browses for many classes and adds one new row per result. The class
	 * browser is opened for the technology of the rule given to the constructor.
	 */
	private class BrowseAction extends AbstractButtonBarAction {

		private BrowseAction() {
			super("Browse...", "addbrowse.gif");
		}

		@Override
		public void run() {
			List<SensorPropertyIdentityWrapper<ExceptionSensorProperty>> selectedItems = table.getSelectedItems();
			Collection<ClassRule> browseResult = null;
			if (selectedItems != null && selectedItems.size() == 1) {
				browseResult = browse(dialog.getShell(), ClassBrowserDialog.BrowseMode.singleClass, com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType.fromAgentTechType(sensorRule.getTechnologyType()));

				SensorPropertyIdentityWrapper<ExceptionSensorProperty> selectedProperty = selectedItems.get(0);
				if (browseResult != null) {
					Iterator<ClassRule> iterator = browseResult.iterator();
					// Only the first result is used in single-class mode.
					ClassRule rule = iterator.next();
					if (rule != null) {
						selectedProperty.getData().setThrowableClassPattern(rule.getPattern());
						// A package pattern is stored as a starts-with match and a class name as
						// an exact match, for example a package result gives MatchType.starts.
						selectedProperty.getData().setThrowableClassPatternMatch(rule.isPackagePattern() ? Sensor.MatchType.starts : Sensor.MatchType.equals);
						// Deselecting before the refresh lets the refreshed row's editors reload
						// without a selection in place.
						table.deselectAllItems();
						table.refresh(selectedProperty);
					}
				}
			} else {
				browseResult = browse(dialog.getShell(), ClassBrowserDialog.BrowseMode.classes, com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType.fromAgentTechType(sensorRule.getTechnologyType()));
				if (browseResult != null) {
					Iterator<ClassRule> iterator = browseResult.iterator();
					while (iterator.hasNext()) {
						ClassRule rule = iterator.next();
						// Null entries from the browser are skipped; every other entry goes
						// through addProperty, so the rule and the model both grow.
						if (rule != null) {
							SensorPropertyIdentityWrapper<ExceptionSensorProperty> exceptionProperty = new SensorPropertyIdentityWrapper<ExceptionSensorProperty>(new ExceptionSensorProperty());
							exceptionProperty.getData().setThrowableClassPattern(rule.getPattern());
							exceptionProperty.getData().setThrowableClassPatternMatch(rule.isPackagePattern() ? Sensor.MatchType.starts : Sensor.MatchType.equals);
							addProperty(exceptionProperty);
						}
					}
				}
			}
		}
	}

	/**
	 * Supplies the actions for the button bar and the context menu and keeps Delete enabled only
	 * while some row is selected.
	 */
	private class ExceptionItemManager extends TableItemManager {

		/**
		 * Browse is created with the manager, while Add and Delete are assigned in createActions.
		 */
		private ButtonBarAction browseAction = new BrowseAction();

		@Override
		public void createActions() {
			defaultAddAction = new AddExceptionPropertyAction();
			defaultDeleteAction = new DeleteExceptionPropertyAction();
		}

		@Override
		public IAction[] getContextMenuActions() {
			return new IAction[] { defaultAddAction, defaultDeleteAction };
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			// Order here is the left-to-right order of the buttons; the casts need the default
			// actions to be ButtonBarAction instances, which createActions ensures.
			return new ButtonBarAction[] { browseAction, (ButtonBarAction) defaultAddAction, (ButtonBarAction) defaultDeleteAction };
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			browseAction.setEnabled(isEnabled);
			defaultAddAction.setEnabled(isEnabled);
			// Delete follows the selection rather than the flag passed in, so turning the page on
			// with nothing selected still leaves Delete off.
			defaultDeleteAction.setEnabled(table.getSelectionCount() > 0);
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// The base handling runs first; Delete's state is then set from the current selection
			// count.
			super.selectionChanged(event);
			defaultDeleteAction.setEnabled(table.getSelectionCount() > 0);
		}

	}

	/**
	 * Returns null when every row passes, else the first message found. Rows are checked in table
	 * order, the class pattern before the message pattern, so a row with both wrong reports only
	 * its class error.
	 */
	@Override
	public String validate() {
		List<SensorPropertyIdentityWrapper<ExceptionSensorProperty>> properties = propertyModel.getData();
		for (SensorPropertyIdentityWrapper<ExceptionSensorProperty> exceptionSensorProperty : properties) {
			String msg = classNameValidator.isValid(exceptionSensorProperty.getData().getThrowableClassPattern());
			if(msg != null) {
				return msg;
			}
			// Message patterns get a separate check from class patterns; as before, a non-null
			// result stops validation.
			msg = ASCIIValidator.isValid(exceptionSensorProperty.getData().getMessagePattern());
			if(msg != null) {
				return msg;
			}	
		}			
		return null;
	}

}
