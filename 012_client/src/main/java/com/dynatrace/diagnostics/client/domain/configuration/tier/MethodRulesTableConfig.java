/*
 * Configures the four-column tree table that lists class rules and their method rules. It turns
 * each Rule into display text, a row icon and a foreground color, and it supplies in-cell editors
 * for the Place and Capture columns. Most branches test the exact runtime class, so only rows
 * whose class is exactly MethodRule take the method path, and other rules are cast to ClassRule.
 * The Place and Capture columns map between combo indexes and rule flags in both directions:
 * resolveMethodStateOption and resolveCaptureMode read a rule into an index, and
 * setMethodStateOption and setMethodCaptureOption write a chosen index back. The MethodStateOption
 * ordinals, METHOD_STATE_OPTIONS_LIST and IMAGE_METHOD_STATE_OPTIONS share one order, so an index
 * means the same state in all three.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.AnnotateableRule;
import com.dynatrace.diagnostics.ruleset.AnnotationRule;
import com.dynatrace.diagnostics.ruleset.AnnotationRuleList;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;

public class MethodRulesTableConfig extends ControlableTableConfiguration<Rule> {

	/** Method Sensor column */
	public static final int COLUMN_METHOD	= 0;
	/** API column */
	public static final int COLUMN_API		= 1;
	/** Place column */
	public static final int COLUMN_PLACE	= 2;
	/** Capture column */
	public static final int COLUMN_CAPTURE	= 3;

	/** Method state include option */
	public enum MethodStateOption {
		/** include */ include,
		/** exclude */ exclude,
		/** inactive */ inactive,
		/** globalexclude */ globalexclude,
	}
	
	/**
	 * list with available options for {@link MethodStateOption}. Currently used for Combobox in "Place" column
	 */
	public static final String[] METHOD_STATE_OPTIONS_LIST = new String[] { MethodStateOption.include.toString(), MethodStateOption.exclude.toString(), MethodStateOption.inactive.toString(), MethodStateOption.globalexclude.toString() };	
	
	/**
	 ********************************************************************************************************************************** 
	 * VARIOUS IMAGES
	 *
	 */
	public static final Image IMAGE_PACKAGE = ImageManager.instance().getImage("package_obj.gif");
	/**
	 * resolveRuleImage picks the _DISABLED variants when the class rule is inactive, and it shows
	 * IMAGE_METHOD_DISABLED for any method whose class rule is inactive.
	 */
	public static final Image IMAGE_PACKAGE_DISABLED = ImageManager.instance().getImage("package_obj_g.gif");
	
	public static final Image IMAGE_CLASS = ImageManager.instance().getImage("class_obj.gif");
	public static final Image IMAGE_CLASS_DISABLED = ImageManager.instance().getImage("class_obj_g.gif");

	public static final Image IMAGE_ANNOTATION = ImageManager.instance().getImage("annot_obj.gif");
	public static final Image IMAGE_ANNOTATION_DISABLED = ImageManager.instance().getImage("annot_obj_g.gif");
	
	public static final Image IMAGE_ATT_CLASS = ImageManager.instance().getImage("att_class_obj.gif");
	public static final Image IMAGE_ATT_CLASS_DISABLED = ImageManager.instance().getImage("att_class_obj_g.gif");
	
	public static final Image IMAGE_METHOD_INCLUDE = ImageManager.instance().getImage("methods_co_y.gif");
	public static final Image IMAGE_METHOD_EXCLUDE = ImageManager.instance().getImage("methods_co_n.gif");
	public static final Image IMAGE_METHOD_DISABLED = ImageManager.instance().getImage("methods_co_g.gif");
	public static final Image IMAGE_METHOD_GLOBAL_EXCLUDE = ImageManager.instance().getImage("methods_ge.gif");

	/**
	 * Indexed by MethodStateOption ordinal, so the order must match the enum and
	 * METHOD_STATE_OPTIONS_LIST; resolveRuleImage uses resolveMethodStateOption's result directly
	 * as the index.
	 */
	public static final Image[] IMAGE_METHOD_STATE_OPTIONS = new Image[] { IMAGE_METHOD_INCLUDE, IMAGE_METHOD_EXCLUDE, IMAGE_METHOD_DISABLED, IMAGE_METHOD_GLOBAL_EXCLUDE };
	
	
	protected void initializeTable() {
		// Registers the table under the same name that getTableName returns.
		setTableParameters("MethodRulesConfig", 0);
	}
	
	protected void styleTableColumnComponents() {
		// Only Place and Capture get the edit header icon, and these are the two columns that get
		// editor controllers in initEditorControllers.
		columns.get(COLUMN_PLACE).setHeaderImage("edit.gif");
		columns.get(COLUMN_CAPTURE).setHeaderImage("edit.gif");
	}

	@Override
	protected void initializeColumns() {
		setColumn("Method Sensor",	340, TableColumnComponent.ColumnFormat.None).setTooltipText("Name (pattern) of the Method Sensor");
		setColumn("API",			 80, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None).setTooltipText("API name that is used for the Method Sensor");
		setColumn("Place",			100, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None).setTooltipText("Place status of the Method Sensor.\nClick into the table cell to change value directly");
		setColumn("Capture",		160, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None).setTooltipText("Capture settings of the Method Sensor.\nClick into the table cell to change value directly");
	}

	/**
	 * automatically called by AbstractTable 
	 * <br> -> resolve the String to display for the given row
	 */
	@Override
	public Object getValueForColumn(Rule obj, int key) {
		// resolve the String to display for each column
		switch (key) {
			// Dispatches each column index to its resolver, and every resolver returns a String.
			case COLUMN_METHOD:
				return resolvePattern(obj);
			case COLUMN_API:
				return resolveAPI(obj);
			case COLUMN_PLACE:
				return resolvePlace(obj);
			case COLUMN_CAPTURE:
				return resolveCapture(obj);
		}
		// Returned for any index outside 0–3 instead of throwing.
		return "unknown column";
	}

	/**
	 * @param obj {@link AnnotateableRule}
	 * @return null if not only AnnotationRules given
	 */
	private String resolveAnnotationRuleListPattern(AnnotateableRule obj) {
		// Only rules that select purely by annotation get this summary; a null return makes the
		// callers fall back to their <all ...> placeholder.
		if (!obj.isAnnotationOnlyRule()) {
			return null;
		}
		AnnotationRuleList annotationRuleList = obj.getAnnotationRules();
		if ((annotationRuleList == null) || annotationRuleList.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder(32);
		String appender = "";
		// Builds a comma-separated list of simple annotation names; e.g. patterns "a.b.Tx" and
		// "Log" give "@Tx, @Log". Null patterns are skipped, and if all are null the result is an
		// empty string, not null.
		for (AnnotationRule annotationRule : annotationRuleList) {
			String annotationName = annotationRule.getPattern();
			if (annotationName == null) {
				continue;
			}
			// Keeps only the text after the last dot, so a qualified name shows as its simple
			// name; a name without a dot is kept whole.
			int idx = annotationName.lastIndexOf('.');
			if (idx != -1) {
				annotationName = annotationName.substring(idx + 1);
			}
			sb.append(appender).append("@").append(annotationName);
			appender = ", ";
		}
		return sb.toString();
	}

		
	/**
	 * 
	 * @param obj
	 * @return the pattern
	 *         <br> if the pattern is empty return the String for empty pattern
	 */
	public String resolvePattern(Rule obj) {
		
		// Exact class comparison: only MethodRule itself takes the method branch, and any other
		// Rule, including a subclass of MethodRule, is cast to ClassRule.
		if (obj.getClass() == MethodRule.class) {
			return resolveMethodRulePattern((MethodRule)obj);
		} else {
			return resolveClassRulePattern((ClassRule)obj);
		}
	}
	
	private String resolveClassRulePattern(ClassRule classRule) {
		String pattern = classRule.getPattern();
		// A null or empty pattern falls back to the annotation summary, and then to a placeholder
		// meaning the rule matches all classes.
		if (pattern == null || pattern.length() == 0) {
			pattern = resolveAnnotationRuleListPattern(classRule);
			if (pattern == null) {
				pattern = "<all classes>";
			}
		}
		return pattern;
	}
	
	private String resolveMethodRulePattern(MethodRule methodRule) {
		String pattern = methodRule.getPattern();
		// Same fallback as for class rules, but the final placeholder is for methods, and the
		// argument list is appended afterwards.
		if (pattern == null || pattern.length() == 0) {
			pattern = resolveAnnotationRuleListPattern(methodRule);
			if (pattern == null) {
				pattern = "<all methods>";
			}
		}
		String arguments = null;
		
		// If arguments are not specified, the signature shows a wildcard; e.g. pattern "get*"
		// gives "get*(*)". Specified arguments "int" and an empty pattern give "get*(int, <any
		// type>)".
		if (methodRule.isArgumentsSpecified()) {
			arguments = resolveArguments(methodRule);
		} else {
			arguments = "*";
		}
		
		return pattern + "(" + arguments + ")";
	}
	
	private String resolveArguments(MethodRule methodRule) {
		// A specified but empty argument list yields "()" in the final text, which is distinct
		// from the "(*)" wildcard.
		if (methodRule.getArgumentRules().size() == 0) {
			return "";
		}
		
		StringBuilder stringBuilder = new StringBuilder();
		
		// A separator goes before every argument except the first.
		boolean isComma = false;
		for (ArgumentRule argumentRule : methodRule.getArgumentRules()) {
			if (isComma) {
				stringBuilder.append(", ");
			} else {
				isComma = true;
			}
			// Argument patterns must be non-null, and an empty one is shown as <any type>.
			if (argumentRule.getPattern().length() == 0) {
				stringBuilder.append("<any type>");
				continue;
			}
			
			stringBuilder.append(argumentRule.getPattern());
		}
		
		return stringBuilder.toString();
	}
	
	
	/**
	 * 
	 * @param obj
	 * @return the api
	 */
	private String resolveAPI(Rule obj) {
		
		// Only method rules carry an API, so class rows show an empty cell.
		if (obj.getClass() == MethodRule.class) {
			MethodRule mymethodrule = (MethodRule)obj;
			return mymethodrule.getApi();
		}
		return "";
	}
	
	/**
	 * 
	 * @param obj
	 * @return Place
	 */
	private String resolvePlace(Rule obj) {

		if (obj.getClass() == MethodRule.class) {
			return resolveMethodRulePlace((MethodRule)obj);
		} else {
			return resolveClassRulePlace((ClassRule)obj);
		}
	}
	
	private String resolveClassRulePlace(ClassRule classRule) {
		// Class rows show "true" or "false", and this is the active flag that the Place check box
		// edits.
		return Boolean.toString(classRule.isActive());
	}
	
	private String resolveMethodRulePlace(MethodRule methodRule) {
		// The state index doubles as the array index, because METHOD_STATE_OPTIONS_LIST follows
		// the enum order.
		int index = resolveMethodStateOption(methodRule);
		return METHOD_STATE_OPTIONS_LIST[index]; 
	}
	
	/**
	 * 
	 * @param obj
	 * @return Capture
	 */
	private String resolveCapture(Rule obj) {
		
		// Capture applies only to method rules.
		if (obj.getClass() != MethodRule.class) {
			return "";	// nothing to display
		}
		
		int captureMode = resolveCaptureMode((MethodRule)obj);
		// captureMode is 0, 1 or 2 and indexes the same option list that styleEditorController
		// loads into the Capture combo box.
		return SensorRuntimeTableConfig.CAPTURE_OPTIONS_LIST[captureMode];
	}
	
	private int resolveCaptureMode(MethodRule methodRule) {
		// Encodes two flags as one index: 0 when events are not captured (the entry point flag is
		// ignored), 1 when events are captured but the method is not an entry point, and 2 when
		// both hold. setMethodCaptureOption is the inverse.
		if (!methodRule.isCaptureEvents()) {
			return 0;
		}
		if (methodRule.isEntryPoint()) {
			return 2;
		}
		return 1;
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
		return resolveRuleImage((Rule)element, columnIndex);
	}
	
	public Image resolveRuleImage(Rule obj, int columnIndex) {
		if (columnIndex != 0) {
			return null;	// only the first column (= "Method Sensor") shows an image
		}
		
		if (obj.getClass() == MethodRule.class) {
			MethodRule methodRule = (MethodRule)obj;
			// An inactive class rule overrides the method's own state, so every method under it
			// shows the disabled icon.
			if (!methodRule.getClassRule().isActive()) {
				return IMAGE_METHOD_DISABLED;
			}
			return IMAGE_METHOD_STATE_OPTIONS[resolveMethodStateOption(methodRule)];
		}
		
		ClassRule classRule = (ClassRule)obj;
		
		// ok, its a class rule
		if (classRule.isPackagePattern()) {
			// Class icons are chosen in priority order: package pattern first, then
			// annotation-only, then plain class. Each of these has an active form and a disabled
			// form.
			if (classRule.isActive()) {		// package pattern 
				return IMAGE_PACKAGE;
			} else {
				return IMAGE_PACKAGE_DISABLED;
			}
		} else if (classRule.isAnnotationOnlyRule()) {
			if (classRule.isActive()) {
				return IMAGE_ANNOTATION;
			} else {
				return IMAGE_ANNOTATION_DISABLED;
			}
		} else if(classRule.isActive()) {
			// Active annotation rules on a plain class rule switch to the annotated-class icon;
			// e.g. an active class rule with one active annotation rule shows IMAGE_ATT_CLASS.
			if (classRule.getActiveAnnotationRulesCount() > 0) {
				return IMAGE_ATT_CLASS;
			} else {
				return IMAGE_CLASS;
			}
		} else if(classRule.getActiveAnnotationRulesCount() > 0) {
			return IMAGE_ATT_CLASS_DISABLED;
		} else {
			return IMAGE_CLASS_DISABLED;
		}
	}
	
	/**
	 * @param rule
	 * @param columnIndex
	 * @return gray if !rule.isActive() for any column 
	 */
	public static Color resolveForegroundColor(Rule rule, int columnIndex) {
		if (rule.getClass() == MethodRule.class) {
			return resolveMethodForegroundColor((MethodRule) rule, columnIndex);
		}		
		// A null color means no override. Class rules are grayed only when their own active flag
		// is off.
		return rule.isActive() ? null : ClientConstants.GRAY;
	}

	
	/**
	 * @param methodRule
	 * @param columnIndex
	 * @return gray if the method rule or its class rule is inactive, for any column 
	 */
	private static Color resolveMethodForegroundColor(MethodRule methodRule, int columnIndex) {
						
		// columnIndex is not consulted, and the whole row is grayed when either the method rule or
		// its owning class rule is inactive.
		return ((methodRule.isActive()) && methodRule.getClassRule().isActive()) ? null : ClientConstants.GRAY;
	}
	

	
	////////////////////////////////////////////////////////////////////////////////////////////////

	public Object getValueForColumnUntyped(Object obj, int col) {
		// Casts to Rule, so any other object throws ClassCastException.
		return getValueForColumn((Rule)obj, col);
	}

	@Override
	public int compare(Rule obj1, Rule obj2, int selectedColumn) {
		return 0;	// sorting is not implemented atm
	}

	@Override
	public String getTableName() {
	    return "MethodRulesConfig";
	}
	

	protected void initEditorControllers() {
		// place column controller
		setDefaultEditorController(COLUMN_PLACE, 
			new EditorControlInterface () {
		        public Control createControl(Composite parent, Object parameters) {
		        	// Exact class check: ClassRule rows get a check box for their active flag, and
		        	// every other row gets a combo box of method states.
		        	if(parameters.getClass()==ClassRule.class) {
		        		return CheckBoxController.getDefaultControl(parent);
		        	} else {
		        		return ComboBoxController.createDefaultControl(parent);
		        	}
		        }
			}
		);
		
		// capture column controller
		setDefaultEditorController(COLUMN_CAPTURE, 
			new EditorControlInterface () {
		        public Control createControl(Composite parent, Object parameters) {
		        	// Non-method rows get no capture editor (null).
		        	if(parameters.getClass()==MethodRule.class) {
		        		return ComboBoxController.createDefaultControl(parent);
		        	} else {
		        		return null;
		        	}
		        }
			}
		);
	}
	

	/**
	 * REFRESH EDITOR CONTROLS. TASK: take value from row object, then show it as the controller's current selection
	 */
	@Override
	public void refreshEditorController(Rule obj, Item row, Control controller, int databaseType, int column) {

		// Loads the rule's current value into the editor control before showing it. The cast must
		// match the control type that initEditorControllers created for that row.
		switch (column) {
			case COLUMN_PLACE:
				if(obj.getClass()==MethodRule.class) {
					CCombo stateCombo = (CCombo)controller;
					MethodRule stateMethodRule = (MethodRule)obj;
					// The combo index equals the MethodStateOption ordinal, because
					// styleEditorController fills the combo with METHOD_STATE_OPTIONS_LIST.
					stateCombo.select(resolveMethodStateOption(stateMethodRule));
					stateCombo.setVisible(true);
				} else {
					Button button = (Button)controller;
					button.setSelection(obj.isActive());
					button.setVisible(true);
				}
				break;
				
			case COLUMN_CAPTURE:
				// The cast to MethodRule relies on non-method rows having no capture editor.
				CCombo captureCombo = (CCombo)controller;
				MethodRule captureMethodRule = (MethodRule)obj;
				captureCombo.select(resolveCaptureMode(captureMethodRule));
				captureCombo.setVisible(true);
				break;
		}
	}

	public static int resolveMethodStateOption(MethodRule methodRule) {
		// Inactive takes precedence over the include type, so a deactivated rule shows as inactive
		// whatever include type it stores.
		if (!methodRule.isActive()) {
			return MethodStateOption.inactive.ordinal();
		}
		Rule.IncludeType include = methodRule.getIncludeType();
		if (include == Rule.IncludeType.yes) {
			return MethodStateOption.include.ordinal();
		} else if (include == Rule.IncludeType.no) {
			return MethodStateOption.exclude.ordinal();
		} else if (include == Rule.IncludeType.globalno) {
			return MethodStateOption.globalexclude.ordinal();
		}
		// Any include type not matched above maps to index 0, which is shown as include.
		return 0;
	}
	
	public static void setMethodStateOption(MethodRule methodRule, int selectedIndex) {
		// selectedIndex must be 0–3; the index becomes the enum through its name in
		// METHOD_STATE_OPTIONS_LIST.
		String selectedState = METHOD_STATE_OPTIONS_LIST[selectedIndex];
		MethodStateOption methodStateOption = MethodStateOption.valueOf(selectedState);
		switch(methodStateOption) {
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
			default:
				// Inactive only clears the active flag and keeps the previous include type.
				methodRule.setActive(false);
		}
	}
	
	private void setMethodCaptureOption(MethodRule methodRule, int selectedIndex) {
		// Inverse of resolveCaptureMode; any index other than 0–2, such as -1 for no selection,
		// leaves the rule unchanged.
		switch (selectedIndex) {
			case 0:			
				methodRule.setCaptureEvents(false);
				methodRule.setEntryPoint(false);
				break;
			case 1:
				methodRule.setCaptureEvents(true);
				methodRule.setEntryPoint(false);
				break;
			case 2:
				methodRule.setCaptureEvents(true);
				methodRule.setEntryPoint(true);
				break;
		}
	}	
	
	public void switchNextMethodStateOption(MethodRule methodRule) {
		int currentState = resolveMethodStateOption(methodRule);
		// Cycles through the four states in enum order and wraps; e.g. globalexclude (3) becomes
		// (3+1)%4 = 0, which is include.
		currentState = (currentState + 1) % MethodStateOption.values().length;
		setMethodStateOption(methodRule, currentState);
	}
	
	public void applyMethodStateOption(MethodRule sourceMethodRule, MethodRule targetMethodRule) {
		// Copies both the include type and the active flag, so an inactive source also deactivates
		// the target and passes on its stored include type.
		targetMethodRule.setIncludeType(sourceMethodRule.getIncludeType());
		targetMethodRule.setActive(sourceMethodRule.isActive());
	}
	

	/**
	 * Configures a newly created editor control. It fills the combo items, adds a listener that
	 * writes the selection back to the rule held in the control's data, and copies the row
	 * background.
	 */
	protected void styleEditorController(Control controller, ControlEditor editor, Item item, int col) {
		switch (col) {
		case COLUMN_PLACE:
			// A check box here means a class row; any other control is the method state combo.
			if (((Object)controller).getClass()==Button.class) {
				final Button button = (Button)controller;
				button.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
					public void widgetSelected(SelectionEvent e) {
						ClassRule classRule = (ClassRule)button.getData();
						// Writes to the class rule right away and then shows a warning dialog
						// keyed "SensorRulesChange". For .NET class rules the message leaves out
						// Hot Sensor Placement.
						classRule.setActive(button.getSelection());
						String message;
						if (classRule.getTechtype() == ClientServerConstants.ClassTechnologyType.dotnet) {
							message = "Changes to Method Sensor Rules will only take effect after your application is restarted.";
						} else {
							message = "Changes to Method Sensor Rules will only take effect after your application is restarted or Hot Sensor Placement is performed (requires Java 5 or higher).";
						}
						DialogCenter.openDontShowAgainWarningDialog(Client.getShell(), "SensorRulesChange", message, false);
					}
				});
				editor.horizontalAlignment = SWT.CENTER;
				// Copying the tree item's background makes the embedded control blend with its
				// row.
				button.setBackground(((TreeItem)item).getBackground());
			} else {
				final CCombo stateCombo = (CCombo) controller;
				// Items are set in METHOD_STATE_OPTIONS_LIST order, so a combo index equals a
				// MethodStateOption ordinal.
				stateCombo.setItems(METHOD_STATE_OPTIONS_LIST);			 
				stateCombo.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
					public void widgetSelected(SelectionEvent e) {
						MethodRule methodRule = (MethodRule)stateCombo.getData();
						// The selection index goes straight to setMethodStateOption, which needs
						// an index in 0–3.
						setMethodStateOption(methodRule, stateCombo.getSelectionIndex());
						String message;
						if (methodRule.getClassRule().getTechtype() == ClientServerConstants.ClassTechnologyType.dotnet) {
							message = "Changes to Method Sensor Rules will only take effect after your application is restarted.";
						} else {
							message = "Changes to Method Sensor Rules will only take effect after your application is restarted or Hot Sensor Placement is performed (requires Java 5 or higher).";
						}
						DialogCenter.openDontShowAgainWarningDialog(Client.getShell(), "SensorRulesChange", message, false);
					}
				});
				editor.horizontalAlignment = SWT.LEFT;
				editor.grabHorizontal = true;
				stateCombo.setBackground(((TreeItem)item).getBackground());
			}
			break;

		case COLUMN_CAPTURE:
			final CCombo captureCombo = (CCombo) controller;
			// Uses the same option list as resolveCapture, so combo indexes and the displayed text
			// agree.
			captureCombo.setItems(SensorRuntimeTableConfig.CAPTURE_OPTIONS_LIST);			 
			captureCombo.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
				public void widgetSelected(SelectionEvent e) {
					MethodRule methodRule = (MethodRule)captureCombo.getData();
					// Capture changes are applied without the restart warning that the Place
					// editors show.
					setMethodCaptureOption(methodRule, captureCombo.getSelectionIndex());
				}
			});
			editor.horizontalAlignment = SWT.LEFT;
			editor.grabHorizontal = true;
			captureCombo.setBackground(((TreeItem)item).getBackground());
			break;
		}
		
	}


	public boolean isPartialControlable() {
		return true;
	}

	@Override
	public boolean isSingleControlable(Rule obj, Item row, int databaseType, int column) {
		// Only method rows return true.
		if (obj.getClass() == MethodRule.class) {
			return true;
		}
		return false;
	}

}
