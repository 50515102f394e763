/*
 * Builds the SWT editor for a method measure: which class and method to match (with match modes),
 * the method's argument types, which methods are examined, and, only for the "Argument Value" and
 * "Return Value" metrics, the argument number, evaluation, value and match options. Every
 * control's listener writes its new value straight into the MethodMeasure returned by
 * getMethodMeasure(), so there is no separate save step. The argument table edits rows in
 * argumentTypeModel, and storeArgumentTypes copies their type names into the measure after each
 * change. setRealtimeSessionData must run before createConfigurationContent, because the class
 * browse button reads applicationConfig once while it is built. createContent fills the class,
 * method and value fields after super.createContent returns, so those fields must already exist by
 * then.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser.ClassBrowserDialog;
import com.dynatrace.diagnostics.core.realtime.measures.Measure.Evaluation;
import com.dynatrace.diagnostics.core.realtime.measures.Measure.Match;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.core.realtime.measures.Measure.UsedMethod;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure.ArgumentType;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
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
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class MethodMeasureConfigurationComponent extends MeasureConfigurationComponent {

	/**
	 * Compared with the selected argument's type name; only an exact match enables the
	 * case-sensitive and ignore-whitespace check boxes.
	 */
	private static final String JAVA_LANG_STRING = "java.lang.String";
	
	/**
	 * All controls stay null until createConfigurationContent runs; the evaluation, value and
	 * match controls are only created for argument or return value metrics.
	 */
	private Combo classNameMatchCombo = null;
	private Combo methodNameMatchCombo = null;
	/**
	 * Stays null for return value metrics too, which is why updateArgumentEvaluationSection checks
	 * it before use.
	 */
	private Combo argumentNoToMatchCombo = null;
	private Combo usedMethodCombo = null;
	private Combo evaluationCombo = null;
	private Combo matchCombo = null;
	private Button matchCaseSensitiveCheckBox = null;
	private Button matchIgnoreWhiteSpacesCheckBox = null;
	private Text methodTextField = null;
	private Text classTextField = null;
	private Text valueTextField = null;
	/**
	 * Shows argumentTypeModel; its row order is the argument order, because the table's controller
	 * turns sorting off.
	 */
	private ControlableTableComponent<ArgumentType> argumentTypeTable = null;

	/** the rows of the argument type table */
	private BaseModel<ArgumentType> argumentTypeModel;

	/** Stores the type names of the rows in the measure, in the order of the rows. */
	private void storeArgumentTypes() {
		// A new list is built on every call, so the measure always gets the whole current row
		// order; for rows "int" and "java.lang.String" it stores [int, java.lang.String].
		List<String> argumentTypes = new ArrayList<String>();
		for (ArgumentType argumentType : argumentTypeModel.getData()) {
			argumentTypes.add(argumentType.getType());
		}
		getMethodMeasure().setArgumentTypes(argumentTypes);
	}

	/**
	 * Describes a one-column, editable table in which each row shows the type name of one
	 * ArgumentType.
	 */
	private class ArgumentTableConfig extends ControlableTableConfiguration<ArgumentType> {
		public static final int COLUMN_ARGUMENT_NAME = 0;

		public ArgumentTableConfig() {
			super();
		}

		@Override
		protected void styleTableColumnComponents() {

			TableColumnComponent curColumn;

			// The single argument column cannot be moved by the user.
			curColumn = columns.get(COLUMN_ARGUMENT_NAME);
			curColumn.setMoveable(false);
		}

		@Override
		protected void initializeTable() {
			setTableParameters("Method Arguments", 0);
			setDescription("Method Arguments");
		}

		@Override
		protected void initializeColumns() {
			setColumn("Argument", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		public Object getValueForColumn(ArgumentType arg1, int argColumnIndex) {

			switch (argColumnIndex) {
			case COLUMN_ARGUMENT_NAME:
				return arg1.getType();

			default:
				// Only column 0 exists, so any other index gets placeholder text instead of an
				// exception.
				return "unknown column";
			}
		}

		@Override
		public int compare(ArgumentType arg0, ArgumentType arg1, int column) {

			switch (column) {
			case COLUMN_ARGUMENT_NAME:
				// Orders rows by type name; any other column treats rows as equal.
				return CompareUtils.compareString(arg0.getType(), arg1.getType());

			default:
				return 0;
			}
		}

		/**
		 * Casts the row without a check, so a row that is not an ArgumentType throws
		 * ClassCastException.
		 */
		public Object getValueForColumnUntyped(Object row, int column) {
			return getValueForColumn((ArgumentType) row, column);
		}

		@Override
		protected void initEditorControllers() {
			// Cells of the argument column are edited in a plain text field.
			setDefaultEditorController(COLUMN_ARGUMENT_NAME, new TextfieldController());
		}

		@Override
		public void refreshEditorController(ArgumentType classUid, Item item, Control generalControl, int itemContolState,
				int column) {

			switch (column) {
			case COLUMN_ARGUMENT_NAME:
				final Text tmpText = (Text) generalControl;
				// Loads the row's current type into the shared editor; setText fires the editor's
				// modify listener, which writes the same value back and stores the types again.
				String value = classUid.getType();

				tmpText.setText(value);
				tmpText.setVisible(true);
				// Focus moves to the editor only when hasItemControlState reports state bit 1.
				if (hasItemControlState(itemContolState, 1))
					tmpText.setFocus();
				break;
			default:
				break;
			}
		}

		@Override
		protected void styleEditorController(final Control generalControl, ControlEditor controlEditor, Item item, int column) {

			switch (column) {
			case COLUMN_ARGUMENT_NAME:

				final Text typeText = (Text) generalControl;
				// Writes each keystroke into the row found in the editor's data, then copies all
				// rows into the measure, so the measure never lags behind the table.
				typeText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// Relies on the editor's data being the row's ArgumentType; anything else
						// fails the cast.
						ArgumentType argumentType = (ArgumentType) typeText.getData();
						argumentType.setType(typeText.getText());
						storeArgumentTypes();
					}
				});

				// The editor fills the cell's width and takes the row's background colour so it
				// blends into the table.
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;
				typeText.setBackground(((TableItem) item).getBackground());
				break;
			}
		}
	}

	/**
	 * Set once from the metric key in the constructor; they decide whether the argument,
	 * evaluation, value and match controls are built at all.
	 */
	private boolean isMetricArgValue = false;
	private boolean isMetricReturnValue = false;

	/** The communication manager. */
	private CommunicationManagerInterface communicationManager;
	/** The application configuration. */
	private ApplicationConfig applicationConfig;

	/**
	 * applicationConfig starts as null, which leaves the class browse button disabled unless
	 * setRealtimeSessionData runs before the content is built.
	 */
	protected MethodMeasureConfigurationComponent(ConfigurationDialog aConfigDialog, MeasureReference<?> curMeasureReference,
			MetricReference aMetricReference) {
		super(aConfigDialog, curMeasureReference, aMetricReference);

		applicationConfig = null;

		// build some data for later decision
		String metricName = getMetricReference().getKeyId();
		// Exact, case-sensitive comparison of the metric key; any other key yields a measure with
		// only class, method, argument and method-selection controls.
		isMetricArgValue = metricName.equals("Argument Value");
		isMetricReturnValue = metricName.equals("Return Value");
	}

	/**
	 * The communication manager and configuration are passed to the class browser and to
	 * components created for another metric.
	 */
	public void setRealtimeSessionData(CommunicationManagerInterface comm, ApplicationConfig applicationConfig) {
		this.communicationManager = comm;
		this.applicationConfig = applicationConfig;
	}

	public MethodMeasure getMethodMeasure() {
		return (MethodMeasure) getMeasure();
	}

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// The parent builds the content first; only then do the text fields exist and can be
		// filled.
		Composite content = super.createContent(parent, contextHelp);

		// Setting the text fires the fields' modify listeners, which store the same value back in
		// the measure and revalidate the dialog.
		classTextField.setText(getMethodMeasure().getClassName());
		methodTextField.setText(getMethodMeasure().getMethodName());
		// Null unless the metric is argument or return value, because only then is the value field
		// created.
		if (valueTextField != null)
			valueTextField.setText(getMethodMeasure().getValueToMatch());

		return content;
	}

	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {

		// Lets the parent build its tabs, then applies the occurrences unit when the evaluation is
		// already "occurrence", as the evaluation combo's selection listener does on later
		// changes.
		super.initTabs(parent, contextHelp);

		if (evaluationCombo != null && evaluationCombo.getText().equals(Evaluation.occurrence.toString())) {
			updateUnitLabels(Unit.occurrences);
		}

		return parent;
	}

	@Override
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		String metricGroupName = getMetricGroupName();

		// Calls the parent's createMeasureContent, not this class's override, to get the composite
		// that holds the attribute group.
		Composite content = super.createMeasureContent(parent, contextHelp);

		// group for other settings
		Group group = new Group(content, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setText(metricGroupName + " Specific Attributes");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(group, SWT.NONE).setText("Class:");

		// Three columns hold the match combo, the class text field and the browse button on one
		// row.
		Composite classComposite = UiUtils.createComposite(group, SWT.None, 3, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);

		classNameMatchCombo = new Combo(classComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		// Filling by ordinal keeps the combo entries in the enum's declared order.
		String[] classMethodMatchValues = new String[StringMatch.values().length];
		for (StringMatch match : StringMatch.values()) {
			classMethodMatchValues[match.ordinal()] = match.toString();
		}
		for (String value : classMethodMatchValues) {
			classNameMatchCombo.add(value);
		}
		// A measure without a class match mode shows "equals".
		String defaultValue = (getMethodMeasure().getClassNameMatch() == null) ? StringMatch.equals.toString() : getMethodMeasure()
				.getClassNameMatch().toString();
		if (defaultValue != null) {
			classNameMatchCombo.setText(defaultValue);
		}
		classNameMatchCombo.setLayoutData(new GridData());
		// Empty text is ignored; any other entry is turned back into the enum with
		// StringMatch.valueOf, so each entry's text must be one that valueOf accepts.
		classNameMatchCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String text = ((Combo) e.getSource()).getText();
				if (text != null && text.length() != 0) {
					getMethodMeasure().setClassNameMatch(StringMatch.valueOf(text));
				}
			}
		});
		classNameMatchCombo.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Specify how to match the given String. You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."));

		// RESTRICT SIZE OF COMBOS
		GridData gridData = new GridData();
		// A fixed 95-pixel width replaces the plain GridData set above, so each match combo is the
		// same width.
		gridData.widthHint = 95;
		classNameMatchCombo.setLayoutData(gridData);

		classTextField = new Text(classComposite, SWT.BORDER | SWT.SINGLE);
		classTextField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent arg0) {
				// Every keystroke stores the class name and asks the dialog to validate all
				// components again.
				getMethodMeasure().setClassName(classTextField.getText());
				configDialog.validateAllComponents();
			}
		});
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		classTextField.setLayoutData(data);
		classTextField.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("The fully qualified class name. Make sure that a matching Method Sensor Rule exists, otherwise the measure will never return a value."));

		// create a base model for the argument type table
		// The rows edit ArgumentType entries; the measure keeps their type names (storeArgumentTypes).
		argumentTypeModel = new BaseModel<ArgumentType>(new ArrayList<ArgumentType>());
		// The model is seeded from the measure's stored types before the table exists, so the
		// table opens with the saved arguments.
		for (String argumentTypeName : getMethodMeasure().getArgumentTypes()) {
			argumentTypeModel.getData().add(new ArgumentType(argumentTypeName));
		}

		Button browseClassesButton = new Button(classComposite, SWT.PUSH);
		browseClassesButton.setImage(ImageManager.instance().getImage("addbrowse.gif"));
		browseClassesButton.setToolTipText("Browse Classes");
		// Enabled only if applicationConfig was set before this method runs; setting it later does
		// not enable the button.
		browseClassesButton.setEnabled(applicationConfig != null);
		data = new GridData();
		data.horizontalAlignment = GridData.END;
		browseClassesButton.setLayoutData(data);

		browseClassesButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent se) {
				// Opens the class browser for one class or method, reusing this component's
				// session data.
				ClassBrowserDialog classBrowserDialog = new ClassBrowserDialog(configDialog.getShell());
				int returnVal = classBrowserDialog.openContent(communicationManager, applicationConfig, false, null,
						ClassBrowserDialog.BrowseMode.onlySingleClassOrMethod);

				// do nothing on cancelled or removed
				if (returnVal == Window.CANCEL || returnVal == -1) {
					return;
				}

				// apply the result
				ClassRule classRule = classBrowserDialog.getClassRule();
				if (classRule != null) {
					// Setting the text fires the class field's listener, which stores the pattern
					// in the measure and revalidates.
					classTextField.setText(classRule.getPattern());

					// use the method rule only if exactly one exists
					MethodRule methodRule = null;
					// With zero or several method rules, methodRule stays null and the else branch
					// clears the method name and arguments.
					if (classRule.getMethodRules().size() == 1) {
						methodRule = classRule.getMethodRules().get(0);
					}

					if (methodRule != null) {
						methodTextField.setText(methodRule.getPattern());

						// replace content of the argument type list
						argumentTypeModel.clear();
						for (Iterator<ArgumentRule> argumentRuleIt = methodRule.getArgumentRules().iterator(); argumentRuleIt.hasNext();) {
							String argument = argumentRuleIt.next().getPattern();
							argumentTypeModel.getData().add(new ArgumentType(argument));
						}
						// The order store, refresh, rebuild keeps the measure, the table and the
						// argument number combo in step.
						storeArgumentTypes();
						getArgumentTypeTable().refresh();
						updateArgumentEvaluationSection();
					}
					// otherwise clear the method name and the argument list
					else {

						// Fires the method field's listener, so the measure's method name is also
						// cleared.
						methodTextField.setText("");
						// clear argument list
						argumentTypeModel.clear();
						storeArgumentTypes();
						getArgumentTypeTable().refresh();
						updateArgumentEvaluationSection();
					}
				}
			}

		});

		new Label(group, SWT.NONE).setText("Method:");

		// Two columns hold the method match combo and the method text field.
		Composite methodComposite = UiUtils.createComposite(group, SWT.None, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);

		methodNameMatchCombo = new Combo(methodComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		for (String value : classMethodMatchValues) {
			methodNameMatchCombo.add(value);
		}
		// A measure without a method match mode shows "equals".
		defaultValue = (getMethodMeasure().getMethodNameMatch() == null) ? StringMatch.equals.toString() : getMethodMeasure()
				.getMethodNameMatch().toString();
		if (defaultValue != null) {
			methodNameMatchCombo.setText(defaultValue);
		}
		methodNameMatchCombo.setLayoutData(new GridData());
		methodNameMatchCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String text = ((Combo) e.getSource()).getText();
				if (text != null && text.length() != 0) {
					getMethodMeasure().setMethodNameMatch(StringMatch.valueOf(text));
				}
			}
		});
		methodNameMatchCombo.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Specify how to match the given String. You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."));

		// RESTRICT SIZE OF COMBOS
		gridData = new GridData();
		gridData.widthHint = 95;
		methodNameMatchCombo.setLayoutData(gridData);

		methodTextField = new Text(methodComposite, SWT.BORDER | SWT.SINGLE);
		methodTextField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent arg0) {
				// Each keystroke stores the method name, then revalidates the dialog.
				getMethodMeasure().setMethodName(methodTextField.getText());

				configDialog.validateAllComponents();
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		methodTextField.setLayoutData(data);
		methodTextField.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("The name of the targeted method without braces. Make sure that a matching Method Sensor Rule exists, otherwise the measure will never return a value."));

		// An empty one-column composite fills the label column, so the argument table lines up
		// under the class and method fields.
		UiUtils.createComposite(group, SWT.None, 1, 0, 0, 4, 4, 1);

		Composite argumentTablecomposite = UiUtils.createComposite(group, SWT.None, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);

		// create the argument type table
		ArgumentTableConfig modulePathTableConfig = new ArgumentTableConfig();
		argumentTypeTable = new ControlableTableComponent<ArgumentType>(argumentTablecomposite, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION);

		data = new GridData(GridData.FILL_BOTH);
		data.horizontalIndent = 0;
		// Gives the table a fixed 70-pixel height hint while it still fills the cell.
		data.heightHint = 70;
		argumentTypeTable.getTable().setLayoutData(data);

		argumentTypeTable.createTable(modulePathTableConfig, false);
		// The controller reads rows live from argumentTypeModel, passes focus hints to the help
		// area and turns sorting off, so row position stays the argument position.
		argumentTypeTable.setVirtualTableController(
				new ControlableTableController<MethodMeasure.ArgumentType>(modulePathTableConfig, argumentTypeTable
						.isSingleControlable()) {

					@Override
					public List<ArgumentType> getModelData() {
						return argumentTypeModel.getData();
					}

					@Override
					public void notifyFocusControlChanged(String hintText) {
						contextHelp.setText(hintText);
					}

					@Override
					public boolean isSortable() {
						return false;
					}
				});

		final TableItemManager tableItemManager = new AddRemoveTableItemManager() {

			@Override
			public void addItem() {
				// A new argument starts with an empty type. Editing the row stores the types in the
				// measure again.
				ArgumentType argumentType = new ArgumentType("");
				// New rows go at the end; the refresh targets that row, and the rebuild adds its
				// number, e.g. two arguments become three and the combo offers 1, 2 and 3.
				argumentTypeModel.getData().add(argumentType);
				storeArgumentTypes();
				getArgumentTypeTable().refresh(argumentType);
				updateArgumentEvaluationSection();
			}

			@Override
			public void removeItem() {
				// Removes the first selected row; removing is offered only while at least one row
				// is selected.
				ArgumentType argumentType = getArgumentTypeTable().getSelectedFirstItem();
				argumentTypeModel.getData().remove(argumentType);
				storeArgumentTypes();
				getArgumentTypeTable().refresh();
				updateArgumentEvaluationSection();
			}

			@Override
			public boolean isRemoveOptionEnabled() {
				return (getArgumentTypeTable().getSelectionCount() > 0);
			}
		};

		argumentTypeTable.setItemManager(tableItemManager);
		tableItemManager.createButtonBar(argumentTablecomposite);

		// The table's input is the same model the controller and item manager change, so all three
		// see the same rows.
		argumentTypeTable.setInput(argumentTypeModel);
		argumentTypeTable.setEnabled(true);
		argumentTypeTable.getTable().addFocusListener(
				contextHelp
						.getInstanceOfContextHelpListener("The arguments the method matches. Leaving this field empty points to a method without arguments."));

		new Label(group, SWT.NONE).setText("Methods on PurePath:");

		usedMethodCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		// Filled by ordinal like the match combos; a measure without a setting shows "all".
		String[] usedMethodValues = new String[UsedMethod.values().length];
		for (UsedMethod usedMethod : UsedMethod.values()) {
			usedMethodValues[usedMethod.ordinal()] = usedMethod.toString();
		}
		for (String value : usedMethodValues) {
			usedMethodCombo.add(value);
		}
		defaultValue = (getMethodMeasure().getUsedMethod() == null) ? UsedMethod.all.toString() : getMethodMeasure().getUsedMethod()
				.toString();
		if (defaultValue != null) {
			usedMethodCombo.setText(defaultValue);
		}
		usedMethodCombo.setLayoutData(new GridData());
		usedMethodCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String text = ((Combo) e.getSource()).getText();
				if (text != null && text.length() != 0) {
					// The chosen text is turned back into UsedMethod and stored at once.
					UsedMethod usedMethod = UsedMethod.valueOf(text);
					getMethodMeasure().setUsedMethod(usedMethod);
				}
			}
		});
		usedMethodCombo
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener("Select whether all nodes per PurePath are analyzed or only EntryPoints are checked for matching methods."));

		// RESTRICT SIZE OF COMBOS
		gridData = new GridData();
		gridData.widthHint = 95;
		usedMethodCombo.setLayoutData(gridData);

		// The argument, evaluation, value and match controls are created only for these two
		// metrics, so their fields stay null otherwise.
		if (isMetricArgValue || isMetricReturnValue) {

			new Label(group, SWT.NONE).setText("Argument:");

			Composite argumentConfigComposite = UiUtils.createComposite(group, SWT.None, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);
			if (isMetricReturnValue) {
				new Label(argumentConfigComposite, SWT.NONE).setText("return value");
				// A return value has no argument position: the measure stores 0 and a label
				// replaces the combo, which therefore stays null.
				getMethodMeasure().setArgumentNoToMatch(0);
			} else {
				// Argument numbers are 1-based, so a stored 0 or negative value becomes 1.
				if (getMethodMeasure().getArgumentNoToMatch() < 1) {
					getMethodMeasure().setArgumentNoToMatch(1);
				}

				// The combo offers "1" to the argument count, e.g. three types give "1", "2" and
				// "3"; with no types it still offers "1".
				int numOfArguments = getMethodMeasure().getArgumentTypes().size();

				// provide some defaults
				String[] values = new String[numOfArguments];
				for (int curValue = 1; curValue <= numOfArguments; curValue++) {
					values[curValue - 1] = new Integer(curValue).toString();
				}
				if (values.length == 0)
					values = new String[] { "1" };

				argumentNoToMatchCombo = new Combo(argumentConfigComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
				for (String value : values) {
					argumentNoToMatchCombo.add(value);
				}
				// Shows the stored number; this happens before the modify listener is added, so
				// the listener does not run before the check boxes exist.
				defaultValue = String.valueOf(getMethodMeasure().getArgumentNoToMatch());
				if (defaultValue != null) {
					argumentNoToMatchCombo.setText(defaultValue);
				}
				argumentNoToMatchCombo.setLayoutData(new GridData());
				argumentNoToMatchCombo.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						// Empty text, as when the combo's entries are cleared, falls back to
						// argument 1; other text is one of the numeric entries.
						if (!((Combo) e.getSource()).getText().equals("")) {
							getMethodMeasure().setArgumentNoToMatch(Integer.parseInt(((Combo) e.getSource()).getText()));
						} else {
							getMethodMeasure().setArgumentNoToMatch(1);
						}
						// The size check comes first and short-circuits, so a number beyond the
						// argument list disables both boxes instead of indexing out of range; e.g.
						// types [int, java.lang.String] enable them only for number 2.
						if (isMetricArgValue) {
							// update case sensitive and ignore whitespaces
							matchIgnoreWhiteSpacesCheckBox.setEnabled(((getMethodMeasure().getArgumentTypes().size() >= getMethodMeasure()
									.getArgumentNoToMatch()) && getMethodMeasure().getArgumentTypes().get(getMethodMeasure().getArgumentNoToMatch() - 1)
									.equals(MethodMeasureConfigurationComponent.JAVA_LANG_STRING)));
							matchCaseSensitiveCheckBox.setEnabled(((getMethodMeasure().getArgumentTypes().size() >= getMethodMeasure()
									.getArgumentNoToMatch()) && getMethodMeasure().getArgumentTypes().get(getMethodMeasure().getArgumentNoToMatch() - 1)
									.equals(MethodMeasureConfigurationComponent.JAVA_LANG_STRING)));
						}
					}
				});
				argumentNoToMatchCombo
						.addFocusListener(contextHelp
								.getInstanceOfContextHelpListener("The number of the argument. Selecting argument or return value needs corresponding rule and instrumentation."));

				// RESTRICT SIZE OF COMBOS
				gridData = new GridData();
				gridData.widthHint = 95;
				argumentNoToMatchCombo.setLayoutData(gridData);
			}
			new Label(group, SWT.NONE).setText("Evaluation:");

			evaluationCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			String[] evalValues = new String[Evaluation.values().length];
			for (Evaluation evaluation : Evaluation.values()) {
				evalValues[evaluation.ordinal()] = evaluation.toString();
			}
			for (String value : evalValues) {
				evaluationCombo.add(value);
			}
			// A measure without an evaluation shows "occurrence".
			defaultValue = (getMethodMeasure().getEvaluation() == null) ? Evaluation.occurrence.toString() : getMethodMeasure()
					.getEvaluation().toString();
			if (defaultValue != null) {
				evaluationCombo.setText(defaultValue);
			}
			evaluationCombo.setLayoutData(new GridData());
			evaluationCombo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					String text = ((Combo) e.getSource()).getText();
					if (text != null && text.length() != 0) {
						// The modify listener stores the evaluation; the selection listener below
						// only changes the unit labels.
						Evaluation evaluation = Evaluation.valueOf(text);
						getMethodMeasure().setEvaluation(evaluation);
					}
				}
			});
			evaluationCombo.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// Default selection, such as pressing Enter, is handled like a normal
					// selection.
					widgetSelected(e);
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					// manually update unit
					if (evaluationCombo.getText().equals(Evaluation.occurrence.toString())) {
						// "occurrence" shows the occurrences unit; any other evaluation passes
						// null to updateUnitLabels.
						updateUnitLabels(Unit.occurrences);
					} else {
						updateUnitLabels(null);
					}
				}

			});
			evaluationCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Select the kind of evaluation."));

			// RESTRICT SIZE OF COMBOS
			gridData = new GridData();
			gridData.widthHint = 95;
			evaluationCombo.setLayoutData(gridData);

			new Label(group, SWT.NONE).setText("Value:");

			valueTextField = new Text(group, SWT.BORDER | SWT.SINGLE);
			valueTextField.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent arg0) {
					// The value is stored as typed on every change, with no validation here.
					getMethodMeasure().setValueToMatch(valueTextField.getText());

				}
			});
			data = new GridData(GridData.FILL_HORIZONTAL);
			valueTextField.setLayoutData(data);
			valueTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The value to match."));

			UiUtils.createCompositeSpace(group);
			matchCaseSensitiveCheckBox = new Button(group, SWT.CHECK);
			matchCaseSensitiveCheckBox.setText("Case sensitive");
			matchCaseSensitiveCheckBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Starts from the measure's setting; the listener below stores each toggle at once.
			matchCaseSensitiveCheckBox.setSelection(getMethodMeasure().isMatchCaseSensitive());
			matchCaseSensitiveCheckBox.addSelectionListener(new SelectionAdapter() {

				// store state of case sensitive
				@Override
				public void widgetSelected(SelectionEvent e) {
					getMethodMeasure().setMatchCaseSensitive(((Button) e.getSource()).getSelection());
				}

			});
			matchCaseSensitiveCheckBox.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Match case sensitive."));

			UiUtils.createCompositeSpace(group);
			matchIgnoreWhiteSpacesCheckBox = new Button(group, SWT.CHECK);
			matchIgnoreWhiteSpacesCheckBox.setText("Ignore Whitespaces");
			matchIgnoreWhiteSpacesCheckBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Starts from the measure's setting; the listener below stores each toggle at once.
			matchIgnoreWhiteSpacesCheckBox.setSelection(getMethodMeasure().isMatchIgnoreWhitespaces());
			matchIgnoreWhiteSpacesCheckBox.addSelectionListener(new SelectionAdapter() {

				// store state of ignore whitespaces
				@Override
				public void widgetSelected(SelectionEvent e) {
					getMethodMeasure().setMatchIgnoreWhitespaces(((Button) e.getSource()).getSelection());
				}

			});
			matchIgnoreWhiteSpacesCheckBox.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Match ignore whitespaces."));

			new Label(group, SWT.NONE).setText("Match:");

			matchCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			String[] matchValues = new String[Match.values().length];
			for (Match match : Match.values()) {
				matchValues[match.ordinal()] = match.toString();
			}
			for (String value : matchValues) {
				matchCombo.add(value);
			}
			// A measure without a match mode shows "equals"; changes go through Match.valueOf like
			// the other combos.
			defaultValue = (getMethodMeasure().getMatch() == null) ? Match.equals.toString() : getMethodMeasure().getMatch().toString();
			if (defaultValue != null) {
				matchCombo.setText(defaultValue);
			}
			matchCombo.setLayoutData(new GridData());
			matchCombo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					String text = ((Combo) e.getSource()).getText();
					if (text != null && text.length() != 0) {
						getMethodMeasure().setMatch(Match.valueOf(text));
					}
				}
			});
			matchCombo.addFocusListener(contextHelp
					.getInstanceOfContextHelpListener("Specify how to match the given String. You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."));

			// RESTRICT SIZE OF COMBOS
			gridData = new GridData();
			gridData.widthHint = 95;
			matchCombo.setLayoutData(gridData);
		}
		// Returns the parent passed in, not the attribute group.
		return parent;
	}

	@Override
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {

		// create thresholds controls
		createThresholdsContent(parent, contextHelp);

		// create display controls
		createDisplayContent(parent, contextHelp);
	}

	@Override
	protected MeasureConfigurationComponent getMeasureConfigurationComponentForMetric(
			MeasureConfigurationComponent measureConfigurationComponent, MeasureReference<?> curMeasureReference) {
		// Builds the component for another metric from the given component's dialog and metric,
		// passing on this component's communication manager and application configuration.
		ConfigurationDialog configurationDialog = measureConfigurationComponent.getConfigurationDialog();
		MetricReference curMetric = measureConfigurationComponent.getMetricReference();
		return getMeasureConfigurationComponentForMetric(configurationDialog, curMeasureReference,
				curMetric, communicationManager, applicationConfig, true);
	}

	/**
	 * Rebuilds the argument number entries after the argument list changes; it does nothing for
	 * return value or other metrics, where the combo is null.
	 */
	protected void updateArgumentEvaluationSection() {
		if (argumentNoToMatchCombo != null) {
			// The number is saved because clearing the combo can fire its modify listener, whose
			// empty-text branch would set the measure to argument 1.
			int storedArgumentNoToMatch = getMethodMeasure().getArgumentNoToMatch();
			argumentNoToMatchCombo.removeAll();
			getMethodMeasure().setArgumentNoToMatch(storedArgumentNoToMatch);

			// A stored -1 is shown and kept as argument 1.
			if (getMethodMeasure().getArgumentNoToMatch() == -1) {
				getMethodMeasure().setArgumentNoToMatch(1);
			}

			int numOfArguments = getMethodMeasure().getArgumentTypes().size();

			// provide some defaults
			String[] values = new String[numOfArguments];
			for (Integer curValue = 1; curValue <= numOfArguments; curValue++) {
				values[curValue - 1] = curValue.toString();
			}
			if (values.length == 0)
				values = new String[] { "1" };
			for (String value : values) {
				argumentNoToMatchCombo.add(value);
			}
			// Shows the kept number; e.g. after one of three rows is removed the entries are "1"
			// and "2" while the measure still holds its old number.
			argumentNoToMatchCombo.setText(String.valueOf(getMethodMeasure().getArgumentNoToMatch()));
		}
	}

	/**
	 * @param argumentTyoeTable
	 *            the argumentTyoeTable to set
	 */
	protected void setArgumentTypeTable(ControlableTableComponent<ArgumentType> argumentTyoeTable) {
		this.argumentTypeTable = argumentTyoeTable;
	}

	/**
	 * @return the argumentTyoeTable
	 */
	protected ControlableTableComponent<ArgumentType> getArgumentTypeTable() {
		// Used by the item manager and the browse listener to refresh the table after the model
		// changes.
		return argumentTypeTable;
	}

	@Override
	protected Class<?> getConfigClass() {
		// Names MethodMeasure as the configuration class, the same type getMethodMeasure casts the
		// measure to.
		return MethodMeasure.class;
	}
}
