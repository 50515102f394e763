/*
 * Presents memory sensor rules as rows of a four-column table and lets two columns be edited in
 * place through combo boxes. Each cell value is computed on demand from a Rule. Method rules show
 * their own pattern and inheritance. Exact ClassRule rows take Place, Capture and Inheritance from
 * their first method rule. The Place and Capture combos get their items and listeners in
 * styleEditorController and their current index in refreshEditorController, and a selection writes
 * the chosen index back to every method rule of the class rule. Rule state is mapped to and from
 * the MethodStateOption ordinal, which also serves as the index into MEMORY_STATE_OPTIONS_LIST.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.ComboBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.EditorControlInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;

public class MemoryRulesTableConfig extends ControlableTableConfiguration<Rule> {

	/**
	 * Column indices follow the order in which initializeColumns adds the columns, and
	 * getValueForColumn and the editor hooks switch on them.
	 */
	public static final int COLUMN_MEMORY = 0;
	public static final int COLUMN_PLACE = 1;
	public static final int COLUMN_CAPTURE = 2;
	public static final int COLUMN_INCLUDE = 3;

	/**
	 * Icons are fetched once when the class loads; each pair holds the normal icon and the gray
	 * one shown for an inactive rule.
	 */
	public static final Image IMAGE_PACKAGE = ImageManager.instance().getImage("package_obj.gif");
	public static final Image IMAGE_PACKAGE_DISABLED = ImageManager.instance().getImage("package_obj_g.gif");
	public static final Image IMAGE_CLASS = ImageManager.instance().getImage("class_obj.gif");
	public static final Image IMAGE_CLASS_DISABLED = ImageManager.instance().getImage("class_obj_g.gif");
	public static final Image IMAGE_METHOD = ImageManager.instance().getImage("methods_co_y.gif");
	public static final Image IMAGE_METHOD_DISABLED = ImageManager.instance().getImage("methods_co_g.gif");
	
	
	/** 
	 * States of the MethodRule that can be set from client.
	 * Name Strings of these values are inserted into table cell, so
	 * change them only if you known what are you doing.
	 */
	public static enum MethodStateOption {
		/**
		 * Declaration order gives the ordinal that resolveMethodStateOption returns and that the
		 * Place combo uses as its index, and setMethodStateOption parses the names back with
		 * valueOf.
		 */
		include,
		exclude,
		inactive,
		globalexclude };
	
	/**
	 * Built from the enum names in ordinal order, so entry i is the label for ordinal i; for
	 * example, index 2 reads inactive.
	 */
	public static final String[] MEMORY_STATE_OPTIONS_LIST = {MethodStateOption.include.toString(),
															  MethodStateOption.exclude.toString(),
															  MethodStateOption.inactive.toString(),
															  MethodStateOption.globalexclude.toString() };
	
	@Override
	protected void initializeTable() {
		setTableParameters("MemoryRulesConfig", 0);
	}

	@Override
	protected void initializeColumns() {
		setColumn("Memory Sensor", 340, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("Name (pattern) of the Memory Sensor");
		setColumn("Place", 100, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("Place status of the Memory Sensor");
		setColumn("Capture", 160, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("Capture settings of the Memory Sensor.\n" +
							"Click into the table cell to change value directly");
		setColumn("Inheritance", 160, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("Include status of the Memory Sensor");
		
	}

	@Override
	public Object getValueForColumn(Rule rule, int columnIndex) {
		// Each column delegates to a resolver; an index outside 0 to 3 falls through to the
		// placeholder text below.
		switch (columnIndex) {
		case COLUMN_MEMORY:
			return resolvePattern(rule);
		case COLUMN_PLACE:
			return resolvePlace(rule);
		case COLUMN_CAPTURE:
			return resolveCapture(rule);
		case COLUMN_INCLUDE:
			return resolveInclude(rule);
		}
		return "unknown column";
	}
	
	/**
	 * Any rule that is not a MethodRule is cast to ClassRule, so the table expects only these two
	 * kinds of rule.
	 */
	public String resolvePattern(Rule rule) {
		if (rule instanceof MethodRule) {
			return resolveMethodRulePattern((MethodRule) rule);
		} else {
			return resolveClassRulePattern((ClassRule) rule);
		}
	}
	
	private String resolveClassRulePattern(ClassRule classRule) {
		String pattern = classRule.getPattern();
		// A null or empty pattern is shown as matching every class.
		if(pattern == null || pattern.length() == 0) {
			pattern = "<all classes>";
		}
		return pattern;
	}
	
	private String resolveMethodRulePattern(MethodRule methodRule) {
		String pattern = methodRule.getPattern();
		if(pattern == null || pattern.length() == 0) {
			pattern = "<all methods>";
		}
		// Unspecified arguments render as a wildcard, so pattern get* becomes get*(*), while a
		// specified but empty argument list gives get*().
		String arguments = null;
		if(methodRule.isArgumentsSpecified()) {
			arguments = resolveArguments(methodRule);
		} else {
			arguments = "*";
		}
		return pattern + "(" + arguments + ")"; 
	}
	
	private String resolveArguments(MethodRule methodRule) {
		String arguments;
		if(methodRule.getArgumentRules().size() == 0) {
			arguments = "";
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			// The flag puts a separator before every argument after the first, and an empty
			// argument pattern reads as any type; patterns int and empty give int, <any type>.
			boolean isComma = false;
			for (ArgumentRule argumentRule : methodRule.getArgumentRules()) {
				if(isComma) {
					stringBuilder.append(", ");
				} else {
					isComma = true;
				}
				if(argumentRule.getPattern().length() == 0) {
					stringBuilder.append("<any type>");
				} else {
					stringBuilder.append(argumentRule.getPattern());
				}
			}
			arguments = stringBuilder.toString();
		}
		return arguments;
	}
	
	private String resolvePlace(Rule rule) {
		// Only the exact ClassRule class gets a value, not subclasses or method rules. The first
		// method rule stands for the whole class rule, and a class rule without method rules shows
		// an empty cell.
		if(rule.getClass() == ClassRule.class) {
			if(((ClassRule)rule).getMethodRules().size() < 1) {
				return "";
			}
			return resolveMethodRulePlace(((ClassRule)rule).getMethodRules().get(0));
		}
		return "";
		
	}
	
	private String resolveMethodRulePlace(MethodRule methodRule) {
		// The ordinal is used directly as the array index; an active rule with include type no
		// gives 1 and the text exclude.
		int index = resolveMethodStateOption(methodRule);
		return MEMORY_STATE_OPTIONS_LIST[index];
	}
	
	private String resolveCapture(Rule rule) {
		// Uses the same exact-class check and first-method-rule lookup as resolvePlace.
		if(rule.getClass() != ClassRule.class) {
			return "";
		}
		if(((ClassRule)rule).getMethodRules().size() < 1) {
			return "";
		}
		// The mode, 0 or 1, indexes the capture label list held by SensorRuntimeTableConfig.
		int captureMode = resolveCaptureMode(((ClassRule)rule).getMethodRules().get(0));
		return SensorRuntimeTableConfig.CAPTURE_OPTIONS_LIST[captureMode];
	}

	/**	
	 * Returns the capture option index of given MethodRule: 0 for no capture,
	 * 1 if events are captured.
	 */
	private int resolveCaptureMode(MethodRule methodRule) {
		if(!methodRule.isCaptureEvents()) {
			return 0;
		}
		return 1;
	}
	

	/**
	 * Returns the state option index of given MethodRule: Include, Exclude,
	 * Global Exclude or Inactive.
	 */
	public static int resolveMethodStateOption(MethodRule methodRule) {
		// Inactivity takes priority over the include type, so an inactive rule always reads
		// inactive. An include type matching none of the three cases falls back to 0, which is
		// include.
		if(!methodRule.isActive()) {
			return MethodStateOption.inactive.ordinal();
		}
		// else
		Rule.IncludeType include = methodRule.getIncludeType();
		if(include == Rule.IncludeType.yes) {
			return MethodStateOption.include.ordinal();
		}
		// else
		if(include == Rule.IncludeType.no) {
			return MethodStateOption.exclude.ordinal();
		}
		// else
		if(include == Rule.IncludeType.globalno) {
			return MethodStateOption.globalexclude.ordinal();
		}
		
		return 0;
	}
	
	private String resolveInclude(Rule rule) {
		// Class rules summarise their first method rule as Only This or Inherited, while method
		// rules show the inheritance enum's own text.
		if(rule instanceof ClassRule) {
			return resolveClassRuleInclude((ClassRule)rule);
		} else {
			return resolveMethodRuleInclude((MethodRule)rule);
		} 
	}

	private String resolveClassRuleInclude(ClassRule classRule) {
		if(classRule.getMethodRules().size() < 1) {
			return "";
		}
		MethodRule methodRule = classRule.getMethodRules().get(0);
		String inheritanceText = "Only This";
		if(methodRule.getInheritanceType() == MethodRule.InheritanceType.inheritedMethods) {
			inheritanceText = "Inherited";
		}
		return inheritanceText;
	}

	private String resolveMethodRuleInclude(MethodRule methodRule) {
		return methodRule.getInheritanceType().toString();
	}
	
	/**	
	 * Sets the capture status of given MethodRule: 0 for no capture,
	 * 1 to capture events.
	 */
	private void setMethodCaptureOption(MethodRule methodRule, int selectedIndex) {
		// Both choices clear the entry point flag; any index other than 0 or 1 leaves the rule
		// unchanged.
		switch (selectedIndex) {
		case 0:
			methodRule.setCaptureEvents(false);
			methodRule.setEntryPoint(false);
			break;
		case 1:
			methodRule.setCaptureEvents(true);
			methodRule.setEntryPoint(false);
			break;
		}
	}

	/**	
	 * Sets the state of given MethodRule from the selected index of
	 * MEMORY_STATE_OPTIONS_LIST: Include, Exclude, Global Exclude or Inactive.
	 */
	public static void setMethodStateOption(MethodRule methodRule, int selectedIndex) {
		// The index is turned into its label and parsed back to the enum, so it must lie within
		// the four entries.
		String selectedState = MEMORY_STATE_OPTIONS_LIST[selectedIndex];
		MethodStateOption methodStateOption = MethodStateOption.valueOf(selectedState);
		switch (methodStateOption) {
		case include:
			methodRule.setIncludeType(Rule.IncludeType.yes);
			methodRule.setActive(true);
			break;

		case exclude:
			methodRule.setIncludeType(Rule.IncludeType.no);
			methodRule.setActive(true);
			break;

		case globalexclude:
			methodRule.setIncludeType(Rule.IncludeType.globalno);
			methodRule.setActive(true);
			break;
		// Choosing inactive only clears the active flag and keeps the previous include type, which
		// resolveMethodStateOption then ignores.
		default:
			methodRule.setActive(false);
			break;
		}
	}
	




	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return resolveRuleImage((Rule)element, columnIndex);
	}

	
	public Image resolveRuleImage(Rule rule, int columnIndex) {
		// Only the pattern column carries an icon; every other column gets null.
		if (columnIndex != COLUMN_MEMORY) {
			return null;
		}
		if(rule instanceof MethodRule) {
			MethodRule methodRule = (MethodRule)rule;
			// A method rule's icon follows whether its owning class rule is active, not the method
			// rule's own active flag.
			if(methodRule.getClassRule().isActive() == false) {
				return IMAGE_METHOD_DISABLED;
			}
			return IMAGE_METHOD;
		} else {
			ClassRule classRule = (ClassRule)rule;
			// Package patterns get the package icon and other class rules the class icon, each
			// grayed when the rule is inactive.
			if (classRule.isPackagePattern()) {
				if(classRule.isActive())
					return IMAGE_PACKAGE;
				else
					return IMAGE_PACKAGE_DISABLED;
			}
			if(classRule.isActive()) {
				return IMAGE_CLASS;
			} else {
				return IMAGE_CLASS_DISABLED;
			}
		} 
	}
	
	/**
	 * Makes the same choice as the class branch of the Rule overload for callers whose argument is
	 * statically a ClassRule; getColumnImage casts to Rule and so calls the other overload.
	 */
	public Image resolveRuleImage(ClassRule rule, int columnIndex) {
		if (columnIndex != COLUMN_MEMORY) {
			return null;
		}
		ClassRule classRule = rule;
		if (classRule.isPackagePattern()) {
			if(classRule.isActive())
				return IMAGE_PACKAGE;
			else
				return IMAGE_PACKAGE_DISABLED;
		}
		if(classRule.isActive()) {
			return IMAGE_CLASS;
		} else {
			return IMAGE_CLASS_DISABLED;
		}
	}
	
	public static Color resolveForegroundColor(ClassRule rule, int columnIndex) {
		// Inactive class rules are drawn in gray, and active ones get null.
		if(!rule.isActive()) {
			return ClientConstants.GRAY;
		}
		return null;
	}


	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return getValueForColumn((Rule)obj, columnIndex);

	}

	@Override
	public int compare(Rule rule1, Rule rule2, int columnIndex) {
		// Every pair compares equal, so no column orders the rows.
		return 0; // unsorted table
	}


	/**
	 * Switches given MethodRule to its next state option.
	 * 
	 * @param methodRule
	 */
	public void switchNextMethodStateOption(MethodRule methodRule) {
		// Steps through the ordinal order and wraps around: include 0, exclude 1, inactive 2,
		// globalexclude 3, then 3 + 1 = 4 and 4 mod 4 = 0 gives include again. Leaving inactive
		// always lands on globalexclude, whatever include type the rule held.
		int currentState = resolveMethodStateOption(methodRule);
		currentState++;
		currentState = currentState % MethodStateOption.values().length;
		setMethodStateOption(methodRule, currentState);
	}

	/**
	 * Copies include type and active state from source to target MethodRule.
	 * 
	 * @param source
	 * @param target
	 */
	public void applyMethodStateOption(MethodRule source, MethodRule target) {
		// Only the include type and the active flag are copied; the target's capture, entry point
		// and inheritance settings stay as they are.
		target.setIncludeType(source.getIncludeType());
		target.setActive(source.isActive());
	}

	@Override
	protected void initEditorControllers() {
		// Returning null leaves that row
		// without an editor. Place accepts any ClassRule subtype, but Capture accepts only the
		// exact ClassRule class.
		setDefaultEditorController(COLUMN_PLACE, new EditorControlInterface() {

			public Control createControl(Composite tableComposite, Object parameters) {
				// Items and the selection listener are attached later in styleEditorController.
				if (parameters instanceof ClassRule) {
					return ComboBoxController.createDefaultControl(tableComposite);
				}
				return null;
			}
		});
		setDefaultEditorController(COLUMN_CAPTURE, new EditorControlInterface() {
			public Control createControl(Composite tableComposite, Object parameters) {
				if (parameters.getClass() == ClassRule.class) {
					return ComboBoxController.createDefaultControl(tableComposite);
				}
				return null;
			}
		});
		
	}

	@Override
	public void refreshEditorController(final Rule rule, Item item, Control control, int itemContolState, int column) {
		switch (column) {
		// Selects the index of the first method rule's state, which matches the item order set in
		// styleEditorController; with no method rules it returns before making the combo visible.
		case COLUMN_PLACE: {
			if (rule instanceof ClassRule) {
				CCombo stateCombo = (CCombo) control;
				ClassRule classRule = (ClassRule) rule;
				if (classRule.getMethodRules().size() < 1) {
					return;
				}
				MethodRule methodRule = classRule.getMethodRules().get(0);
				stateCombo.select(resolveMethodStateOption(methodRule));
				stateCombo.setVisible(true);
			}
			break;
		}
		case COLUMN_CAPTURE: {
			if (rule instanceof ClassRule) {
				CCombo captureCombo = (CCombo) control;
				ClassRule classRule = (ClassRule) rule;
				if (classRule.getMethodRules().size() < 1) {
					return;
				}
				MethodRule methodRule = classRule.getMethodRules().get(0);
				// Mode 0 or 1 is used directly as the index into the limited capture list set in
				// styleEditorController.
				captureCombo.select(resolveCaptureMode(methodRule));
				captureCombo.setVisible(true);

			}
			break;
		}
		} // switch
	}

	@Override
	protected void styleEditorController(Control control, ControlEditor editor, Item item, int column) {
		switch (column) {
		case COLUMN_PLACE: {
			final CCombo stateCombo = (CCombo) control;
			// Items follow MEMORY_STATE_OPTIONS_LIST, so a selection index is a MethodStateOption
			// ordinal.
			stateCombo.setItems(MEMORY_STATE_OPTIONS_LIST);
			stateCombo.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					// The edited ClassRule is read back from the combo's data, and the choice is
					// applied to every one of its method rules, not only the first one shown in
					// the cell.
					ClassRule classRule = (ClassRule) stateCombo.getData();
					for (MethodRule methodRule : classRule.getMethodRules()) {
						setMethodStateOption(methodRule, stateCombo.getSelectionIndex());
					}
					// Warns after each Place change that it only takes effect after a restart; the
					// key names this warning for its don't-show-again setting.
					DialogCenter.openDontShowAgainWarningDialog(Client.getShell(), "MemorySensorRulesChange",
							"Changes to Memory Sensor Rules will only take effect after your application is restarted.", false);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
					// Default selection, such as pressing Enter, is handled the same as a normal
					// selection.
					widgetSelected(event);
				}

			});
			// The combo is left-aligned, stretched over the cell width and given the row's
			// background, so item must be a TreeItem for the cast.
			editor.horizontalAlignment = SWT.LEFT;
			editor.grabHorizontal = true;
			stateCombo.setBackground(((TreeItem) item).getBackground());
			break;
		}
		case COLUMN_CAPTURE: {
			final CCombo captureCombo = (CCombo) control;
			// The limited list is used here while the cell text uses the full list; its index goes
			// straight to setMethodCaptureOption, where only 0 and 1 change a rule.
			captureCombo.setItems(SensorRuntimeTableConfig.CAPTURE_OPTIONS_LIST_LIMITED);
			captureCombo.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					ClassRule classRule = (ClassRule) captureCombo.getData();
					for (MethodRule methodRule : classRule.getMethodRules()) {
						setMethodCaptureOption(methodRule, captureCombo.getSelectionIndex());
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
					widgetSelected(event);
				}

			});
			editor.horizontalAlignment = SWT.LEFT;
			editor.grabHorizontal = true;
			captureCombo.setBackground(((TreeItem) item).getBackground());
			break;
		}
		} // switch
	}
	
	@Override 
	public boolean isSingleControlable(Rule rule, Item item, int itemContolState, int column) {
			// Every row and column is reported as controllable; the editor factories in
			// initEditorControllers decide per row by returning a control or null.
			return true;
	}

	@Override
	public boolean isPartialControlable() {
		return true;
	}
	
	
}
