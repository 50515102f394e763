/*
 * Edits one or more method rules in a modal SWT dialog, using a MultiMethodRuleContainer that
 * wraps the given list. openContent must run first: it builds the container and records the
 * technology type, sync availability, edit and multi flags, default API and application config,
 * then opens the dialog. initContent reads all of that state to build the controls and their
 * initial values. Every listener writes its change straight into the container as the user acts.
 * validateAllComponents does no checking, and the argument and annotation tables add and remove
 * entries in both their BaseModel and the container's lists.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import static com.dynatrace.diagnostics.sdk.ui.utils.UiUtils.translateInstrType;
import static com.dynatrace.diagnostics.sdk.ui.utils.UiUtils.translateVisibilityGroup;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.components.ComboBoxComponent;
import com.dynatrace.diagnostics.client.components.PropertySelectionAdapter;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.tier.MethodRulesTableConfig.MethodStateOption;
import com.dynatrace.diagnostics.global.ClientServerConstants.ClassTechnologyType;
import com.dynatrace.diagnostics.ruleset.AnnotationRule;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.MethodRule.InheritanceType;
import com.dynatrace.diagnostics.ruleset.MethodRule.VisibilityType;
import com.dynatrace.diagnostics.ruleset.Sensor.MatchType;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.AddRemoveTableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog whose fields hold only the container and the flags set by openContent, plus the controls
 * that nested listeners reach after initContent returns.
 */
public class MethodRuleConfigurationDialog extends ConfigurationDialog {

	/**
	 * Starts as java but openContent replaces it with the container's type. It decides the
	 * constructor names ("<init>"/".ctor", "<clinit>"/".cctor"), the annotation tab title and the
	 * toString spelling in the return-value notice.
	 */
	private ClassTechnologyType classTechnologyType = ClassTechnologyType.java;
	/**
	 * Stays null until openContent runs, so initContent must not run before it; its first use is
	 * getPattern.
	 */
	private MultiMethodRuleContainer multiMethodRule = null;
	/**
	 * Set by openContent to false for .NET regardless of the caller's flag; when false, the
	 * sync-time checkbox is disabled.
	 */
	private boolean isSyncEnabled = true;
	/**
	 * Only picks the dialog title: add versus edit.
	 */
	private boolean isEditMode = false;
	/**
	 * True when the container holds more than one rule; it disables argument and annotation
	 * editing, which apply per rule.
	 */
	private boolean isMulti = false;
	/**
	 * Fallback that apiChanged stores when the API field is emptied; if it is null, the empty
	 * value is stored as given.
	 */
	private String defaultApi = null;

	/**
	 * Created in initContent but read earlier by the type radio listeners, which only fire after
	 * creation, so they always see the field set.
	 */
	private Text patternTextField = null;
	private Combo patternMatchCombo = null;
	/**
	 * Kept as fields because the enable checkbox and radio listeners toggle them after the create
	 * methods return.
	 */
	private ControlableTableComponent<AnnotationRule> annotationsTable = null;
	private ControlableTableComponent<ArgumentRule> argumentsTable = null;
	private ApiComboBox apiCombo = null;
	private ApplicationConfig applicationConfig;

	public MethodRuleConfigurationDialog(Shell parentShell) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
	}

	/**
	 * Fixed starting size in pixels, 540 wide by 750 high; the dialog is resizable.
	 */
	protected Point getDefaultShellSize() {
		return new Point(540, 750);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/addrule.gif");
	}

	@Override
	protected String getTitleText() {
		return "Method Rule Properties";
	}

	/**
	 * Builds a scrolled "General" group (type, pattern, visibility, inheritance, argument and
	 * annotation tabs), then fixed "Settings" and "Options" groups below it; each control is
	 * seeded from the container and writes back on change.
	 */
	protected void initContent(Composite parent) {
		Composite composite = UiUtils.createComposite(parent, SWT.NONE, 1, 4, 4, 4, SWT.NONE, GridData.FILL_BOTH);

		// Only the General group scrolls, vertically, with a 400 pixel minimum height; Settings
		// and Options sit outside it and stay visible.
		ScrolledComposite scrolledComposite = new ScrolledComposite(composite, SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Group groupMethods = new Group(scrolledComposite, SWT.RESIZE);
		scrolledComposite.setContent(groupMethods);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setMinHeight(400);

		groupMethods.setSize(groupMethods.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		groupMethods.setText("General");
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		groupMethods.setLayout(layout);
		groupMethods.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label;

		label = new Label(groupMethods, SWT.NONE);
		label.setText("Type: ");
		Composite compositeType = UiUtils.createComposite(groupMethods, SWT.NONE, 3, 0, 0, 0, 4, 4);
		compositeType.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		Button buttonMethodsType = new Button(compositeType, SWT.RADIO);
		buttonMethodsType.setText("Method");
		// The three type radios share one composite, so SWT keeps exactly one selected; each sets
		// the pattern field, whose modify listener then stores that text in the container.
		buttonMethodsType.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Going back to Method clears the fixed constructor name so it is not kept as an
				// ordinary method pattern; the empty text is stored through the modify listener.
				patternTextField.setText("");
				patternTextField.setEnabled(true);
				patternMatchCombo.setEnabled(true);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		Button buttonConstructorsType = new Button(compositeType, SWT.RADIO);
		buttonConstructorsType.setText("Constructor");
		buttonConstructorsType.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Constructors get a fixed name per technology and the pattern and match inputs
				// are locked; for any other technology type nothing changes and the inputs stay
				// editable.
				if (classTechnologyType == ClassTechnologyType.java) {
					patternTextField.setText("<init>");
					patternTextField.setEnabled(false);
					patternMatchCombo.setEnabled(false);
				} else if (classTechnologyType == ClassTechnologyType.dotnet) {
					patternTextField.setText(".ctor");
					patternTextField.setEnabled(false);
					patternMatchCombo.setEnabled(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		Button buttonStaticConstructorsType = new Button(compositeType, SWT.RADIO);
		buttonStaticConstructorsType.setText("Static Constructor");
		buttonStaticConstructorsType.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same handling as the constructor radio, but with the class-initializer names.
				if (classTechnologyType == ClassTechnologyType.java) {
					patternTextField.setText("<clinit>");
					patternTextField.setEnabled(false);
					patternMatchCombo.setEnabled(false);
				} else if (classTechnologyType == ClassTechnologyType.dotnet) {
					patternTextField.setText(".cctor");
					patternTextField.setEnabled(false);
					patternMatchCombo.setEnabled(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		buttonMethodsType.addFocusListener(contextHelp.getInstanceOfContextHelpListener("This rule specifies normal methods."));
		buttonConstructorsType.addFocusListener(contextHelp.getInstanceOfContextHelpListener("This rule specifies instance constructors."));
		buttonStaticConstructorsType.addFocusListener(contextHelp.getInstanceOfContextHelpListener("This rule specifies class constructors."));

		// Read once before any control exists; it seeds the text field and picks the initial radio
		// below.
		String pattern = multiMethodRule.getPattern();
		label = new Label(groupMethods, SWT.NONE);
		label.setText("Pattern: ");
		Composite compositePattern = UiUtils.createComposite(groupMethods, SWT.NONE, 2, 0, 0, 0, 4, GridData.FILL_HORIZONTAL);
		patternTextField = new Text(compositePattern, SWT.SINGLE | SWT.BORDER);
		patternTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | SWT.BEGINNING));
		patternTextField.setText(pattern);
		// Added after the initial setText so seeding does not write back; afterwards every edit,
		// including the radio-driven ones, stores the trimmed text, e.g. " foo " is stored as
		// "foo".
		patternTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				multiMethodRule.setPattern(patternTextField.getText().trim());
			}
		});
		patternTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Methods that match this pattern are selected for further configuration."));

		patternMatchCombo = new Combo(compositePattern, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Each MatchType is stored as combo data under its own toString, so the selection listener
		// maps the shown text back to the enum without parsing.
		for (MatchType mt : MatchType.values()) {
			patternMatchCombo.add(mt.toString());
			patternMatchCombo.setData(mt.toString(), mt);
		}
		patternMatchCombo.setLayoutData(new GridData(SWT.FILL | SWT.BEGINNING));
		patternMatchCombo.setText(multiMethodRule.getMatch().toString());
		patternMatchCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				multiMethodRule.setMatch((MatchType) patternMatchCombo.getData(patternMatchCombo
						.getText()));
			}
		});
		patternMatchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Methods that match this pattern are selected for further configuration."));

		// Radio state is derived from the stored pattern: with java, "<init>" selects Constructor,
		// "<clinit>" selects Static Constructor, anything else (null included) selects Method.
		// Plain setSelection fires no listener, so the pattern is not rewritten here.
		if (classTechnologyType == ClassTechnologyType.java) {
			if (pattern != null && pattern.equals("<init>")) {
				buttonMethodsType.setSelection(false);
				buttonConstructorsType.setSelection(true);
				buttonStaticConstructorsType.setSelection(false);
			} else if (pattern != null && pattern.equals("<clinit>")) {
				buttonMethodsType.setSelection(false);
				buttonConstructorsType.setSelection(false);
				buttonStaticConstructorsType.setSelection(true);
			} else {
				buttonMethodsType.setSelection(true);
				buttonConstructorsType.setSelection(false);
				buttonStaticConstructorsType.setSelection(false);
			}
		} else if (classTechnologyType == ClassTechnologyType.dotnet) {
			if (pattern != null && pattern.equals(".ctor")) {
				buttonMethodsType.setSelection(false);
				buttonConstructorsType.setSelection(true);
				buttonStaticConstructorsType.setSelection(false);
			} else if (pattern != null && pattern.equals(".cctor")) {
				buttonMethodsType.setSelection(false);
				buttonConstructorsType.setSelection(false);
				buttonStaticConstructorsType.setSelection(true);
			} else {
				buttonMethodsType.setSelection(true);
				buttonConstructorsType.setSelection(false);
				buttonStaticConstructorsType.setSelection(false);
			}
		} else {
			buttonMethodsType.setSelection(true);
			buttonConstructorsType.setSelection(false);
			buttonStaticConstructorsType.setSelection(false);
		}

		// Pattern and match are only editable for Method; for both constructor types the name is
		// fixed.
		patternTextField.setEnabled(buttonMethodsType.getSelection());
		patternMatchCombo.setEnabled(buttonMethodsType.getSelection());

		label = new Label(groupMethods, SWT.NONE);
		label.setText("Visibility: ");
		final ComboBoxComponent<VisibilityType> comboVisibility = new ComboBoxComponent<VisibilityType>(groupMethods, SWT.READ_ONLY);
		comboVisibility.setLayoutData(new GridData(GridData.BEGINNING));
		// The four visibility values are added in this order; the stored value is preselected by
		// value, and a change replaces it in the container.
		comboVisibility.add(translateVisibilityGroup(VisibilityType.publicType), VisibilityType.publicType);
		comboVisibility.add(translateVisibilityGroup(VisibilityType.defaultType), VisibilityType.defaultType);
		comboVisibility.add(translateVisibilityGroup(VisibilityType.protectedType), VisibilityType.protectedType);
		comboVisibility.add(translateVisibilityGroup(VisibilityType.privateType), VisibilityType.privateType);
		comboVisibility.refresh();
		comboVisibility.setDefaultSelectionByValue(multiMethodRule.getVisibility());
		comboVisibility.addPropertySelectionListener(new PropertySelectionAdapter<String, VisibilityType>() {
			@Override
			public void widgetSelected(String property, VisibilityType value) {
				multiMethodRule.setVisibility(value);
			}
		});
		comboVisibility.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The visibility defines the maximum visibility modifier for introspected methods."));

		label = new Label(groupMethods, SWT.NONE);
		label.setText("Inheritance: ");
		// The LinkedHashMap keeps the four inheritance entries in the order they are added. The
		// initial selection is matched by its translated label rather than by value.
		final ComboBoxComponent<InheritanceType> comboInheritance = new ComboBoxComponent<InheritanceType>(groupMethods, new LinkedHashMap<String, InheritanceType>(), SWT.READ_ONLY);
		comboInheritance.setLayoutData(new GridData(GridData.BEGINNING));
		comboInheritance.add(translateInstrType(InheritanceType.auto), InheritanceType.auto);
		comboInheritance.add(translateInstrType(InheritanceType.thisMethod), InheritanceType.thisMethod);
		comboInheritance.add(translateInstrType(InheritanceType.inheritedMethods), InheritanceType.inheritedMethods);
		comboInheritance.add(translateInstrType(InheritanceType.superMethods), InheritanceType.superMethods);
		comboInheritance.refresh();
		comboInheritance.setDefaultSelectionByString(translateInstrType(multiMethodRule.getInheritanceType()));
		comboInheritance.addPropertySelectionListener(new PropertySelectionAdapter<String, InheritanceType>() {
			@Override
			public void widgetSelected(String property, InheritanceType value) {
				multiMethodRule.setInheritanceType(value);
			}
		});
		comboInheritance.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specifies if super classes or inherited classes should be instrumented too. For interfaces use the automatic mode."));

		TabFolder tabFolder = new TabFolder(groupMethods, SWT.TOP);

		// Spans both grid columns so the tab folder takes a full row under the label/control
		// pairs; 120 pixels is a height hint only.
		GridData tabGridData = new GridData(GridData.FILL_BOTH);
		tabGridData.verticalIndent = 8;
		tabGridData.horizontalSpan = 2; // This row takes two columns
		tabGridData.heightHint = 120;
		tabFolder.setLayoutData(tabGridData);

		// Tabs appear in creation order, so Argument Rules comes first even though the annotations
		// content is built first.
		TabItem argumentRulesTabItem = new TabItem(tabFolder, SWT.NULL);
		argumentRulesTabItem.setText(" Argument Rules ");

		// Only .NET gets the attribute wording; java and any other type show the Java title.
		String annotationsTitle;
		if (classTechnologyType == ClassTechnologyType.dotnet) {
			annotationsTitle = ".NET Attributes ";
		} else {
			annotationsTitle = "Java Annotations ";
		}
		// Leading and trailing spaces pad the tab label, giving " Java Annotations " or " .NET
		// Attributes ".
		annotationsTitle = " " + annotationsTitle;

		TabItem annotationsTabItem = new TabItem(tabFolder, SWT.NULL);
		annotationsTabItem.setText(annotationsTitle);
		
		Composite annotationsComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 10, 10, 6, SWT.NONE, GridData.FILL_BOTH);
		createAnnotationsArea(annotationsComposite);
		annotationsTabItem.setControl(annotationsComposite);

		Composite argumentsComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 10, 10, 6, SWT.NONE, GridData.FILL_BOTH);
		createArgumentsArea(argumentsComposite);
		argumentRulesTabItem.setControl(argumentsComposite);

		Group groupSettings = new Group(composite, SWT.RESIZE);
		groupSettings.setText("Settings");
		layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		groupSettings.setLayout(layout);
		groupSettings.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(groupSettings, SWT.NONE);
		label.setText("API: ");
		GridData apiGridData = new GridData(GridData.FILL_HORIZONTAL);
		apiCombo = new ApiComboBox(groupSettings);
		apiCombo.getComboComponent().setLayoutData(apiGridData);
		// Loads the API choices from the application config, then selects the API stored in the
		// container.
		apiCombo.refreshContent(applicationConfig, false);
		apiCombo.setSelection(multiMethodRule.getApi());
		apiCombo.getComboComponent().addFocusListener(contextHelp.getInstanceOfContextHelpListener("The name of the API this Class Rule is applied on."));
		// Typed text arrives through the modify listener and list choices through the selection
		// listener; both go to apiChanged, which applies the default-API fallback.
		apiCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				apiChanged(apiCombo.getText());
			}
		});
		apiCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				apiChanged(apiCombo.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});

		label = new Label(groupSettings, SWT.NONE);
		label.setText("Place: ");

		// Items are added in MethodStateOption.values() order, so a combo index equals that
		// option's position; MethodRulesTableConfig converts between that index and the container
		// in both directions.
		final Combo statesCombo = new Combo(groupSettings, SWT.READ_ONLY);
		for (MethodStateOption option : MethodStateOption.values()) {
			statesCombo.add(option.toString());
		}
		statesCombo.select(MethodRulesTableConfig.resolveMethodStateOption(multiMethodRule));

		statesCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MethodRulesTableConfig.setMethodStateOption(multiMethodRule, statesCombo.getSelectionIndex());
			}
		});
		statesCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Defines the priority to apply a Method Rule."));

		Group groupOptions = new Group(composite, SWT.RESIZE);
		groupOptions.setText("Options");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		groupOptions.setLayout(layout);
		groupOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Both checkboxes are created before either listener is attached, because the parent's
		// listener must reach the dependent one.
		final Button buttonSyncTime = new Button(groupOptions, SWT.CHECK);
		final Button buttonOnlyInstrumentIfSyncHappens = new Button(groupOptions, SWT.CHECK);

		buttonSyncTime.setSelection(multiMethodRule.isCaptureSyncTime());
		buttonSyncTime.setText(" Record synchronization time");
		buttonSyncTime.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// When sync is unavailable (.NET, or the caller said so) the box is disabled but still
		// shows the stored value.
		buttonSyncTime.setEnabled(isSyncEnabled);
		buttonSyncTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				multiMethodRule.setCaptureSyncTime(buttonSyncTime.getSelection());
				// Clearing the parent only disables the sub-option; its stored value in the
				// container stays as it was.
				buttonOnlyInstrumentIfSyncHappens.setEnabled(buttonSyncTime.getSelection());
			}
		});
		buttonSyncTime.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The time spent on synchronization in these methods will be recorded. This includes block times of synchronized statements/methods and wait times of Object.wait()."));

		buttonOnlyInstrumentIfSyncHappens.setSelection(multiMethodRule.isOnlyInstrumentIfSyncHappens());
		buttonOnlyInstrumentIfSyncHappens.setText(" Only instrument methods if synchronization happens");
		GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
		gdata.horizontalIndent = 20;
		buttonOnlyInstrumentIfSyncHappens.setLayoutData(gdata);
		// Starts enabled only when sync time is both enabled and checked, matching what the
		// parent's listener keeps up later.
		buttonOnlyInstrumentIfSyncHappens.setEnabled(buttonSyncTime.getEnabled() && buttonSyncTime.getSelection());
		buttonOnlyInstrumentIfSyncHappens.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				multiMethodRule.setOnlyInstrumentIfSyncHappens(buttonOnlyInstrumentIfSyncHappens.getSelection());
			}
		});
		buttonOnlyInstrumentIfSyncHappens.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The methods are only instrumented if synchronization is used."));

		// Same parent/child pairing as the sync boxes: Entry Point is only editable while Capture
		// Events is checked.
		final Button buttonEvents = new Button(groupOptions, SWT.CHECK);
		final Button buttonStartPurePaths = new Button(groupOptions, SWT.CHECK);
		
		buttonEvents.setSelection(multiMethodRule.isCaptureEvents());
		buttonEvents.setText(" Capture Events");
		buttonEvents.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonEvents.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				multiMethodRule.setCaptureEvents(buttonEvents.getSelection());
				buttonStartPurePaths.setEnabled(buttonEvents.getSelection());
			}
		});
		buttonEvents.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Method events are captured."));
		
		buttonStartPurePaths.setSelection(multiMethodRule.isEntryPoint());
		// TextUtils.merge puts "PurePaths" in place of {0} in the label.
		buttonStartPurePaths.setText(TextUtils.merge(" Allow to start {0} from this method (Entry Point)", new Object[] { "PurePaths" }));
		buttonStartPurePaths.setEnabled(buttonEvents.getSelection());
		gdata = new GridData(GridData.FILL_HORIZONTAL);
		gdata.horizontalIndent = 20;
		buttonStartPurePaths.setLayoutData(gdata);
		buttonStartPurePaths.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				multiMethodRule.setEntryPoint(buttonStartPurePaths.getSelection());
			}
		});
		buttonStartPurePaths.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Allow PurePaths starting from this method. Use this option for setting Entry Points."));
		
		final Button buttonReturnValues = new Button(groupOptions, SWT.CHECK);
		buttonReturnValues.setSelection(multiMethodRule.isCaptureReturnValue());
		buttonReturnValues.setText(" Method return values will be recorded");
		buttonReturnValues.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonReturnValues.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				multiMethodRule.setCaptureReturnValue(buttonReturnValues.getSelection());
				// The notice appears only when turning the option on, never when turning it off;
				// its "capturereturnvalues" key lets the user suppress it for later openings.
				if (buttonReturnValues.getSelection()) {
					// Java gets "toString"; every other technology type gets "ToString".
					String toStringName = (classTechnologyType == ClassTechnologyType.java) ? "toString" : "ToString";

					String text = TextUtils.merge(
							"Capturing of return values requires calling the {0} method for return values that are no primitive data type. Depending on the implementation of the {0} method, this might lead to a different behavior of your application.",
							new Object[] { toStringName, toStringName });

					DialogCenter.openDontShowAgainInformationDialog(buttonReturnValues.getShell(), "capturereturnvalues", text);
				}
			}
		});
		buttonReturnValues.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The value of the methods return value will be recorded."));

		// The overrideable flag is only offered in client debug mode; otherwise the stored value
		// is left untouched.
		if (Client.isDebugMode()) {
			final Button buttonOverrideable = new Button(groupOptions, SWT.CHECK);
			buttonOverrideable.setSelection(multiMethodRule.isOverrideable());
			buttonOverrideable.setText(" Overrideable method");
			buttonOverrideable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			buttonOverrideable.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					multiMethodRule.setOverrideable(buttonOverrideable.getSelection());
				}
			});
			buttonOverrideable.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Global method configuration settings are overrideable."));
		}

		// Title: add mode gives "Add a new Method Rule"; edit mode gives the plural text for
		// several rules or the singular text for one.
		if (isEditMode) {
			if (isMulti) {
				setTitle("Edit selected Method Rules");
			} else {
				setTitle("Edit this Method Rule");
			}
		} else {
			setTitle("Add a new Method Rule");
		}

		// Focus starts in the pattern field, even when it is disabled for a constructor rule.
		patternTextField.forceFocus();
	}

	/**
	 * Builds the any/specify argument radios and an add/remove table of ArgumentRule entries. The
	 * table edits the container's argument list, and only when arguments are specified and a
	 * single rule is open.
	 */
	private void createArgumentsArea(Composite parent) {
		Composite compositeArguments = UiUtils.createComposite(parent, SWT.NONE, 2, 0, 0, 0, 4, GridData.FILL_HORIZONTAL);

		final Button anyArgsButton = new Button(compositeArguments, SWT.RADIO);
		anyArgsButton.setText("Methods with any Arguments");
		// With several rules open, both radios are disabled, so the stored choice cannot change.
		anyArgsButton.setEnabled(!isMulti);
		anyArgsButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The selected methods are not specified by their argument types."));

		final Button specifyArgsButton = new Button(compositeArguments, SWT.RADIO);
		specifyArgsButton.setEnabled(!isMulti);
		specifyArgsButton.setText("Specify Methods by Arguments");
		// Only the specify radio has a listener. Because the two radios share a composite, picking
		// "any" deselects this one, and SWT fires a selection event for the deselected radio, so
		// both transitions reach this code.
		specifyArgsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean enabled = specifyArgsButton.getSelection();
				multiMethodRule.setArgumentsSpecified(specifyArgsButton.getSelection());

				argumentsTable.setEnabled(enabled && !isMulti);
			}
		});
		specifyArgsButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Argument Rules limit methods to those matching to a given argument type pattern. The matching arguments can optionally be captured and shown in the PurePath."));
		// Seeding uses setSelection, which fires no event; the "any" radio is then set as its
		// opposite so exactly one starts selected.
		specifyArgsButton.setSelection(multiMethodRule.isArgumentsSpecified());

		anyArgsButton.setSelection(!specifyArgsButton.getSelection());

		UiUtils.createCompositeSpace(parent);

		// The model is built from the container's argument list; add and remove below update both
		// lists so the table and the container stay in step.
		final BaseModel<ArgumentRule> argumentsModel = new BaseModel<ArgumentRule>(multiMethodRule.getArgumentRules());
		final ArgumentsTableConfig argumentsTableConfig = new ArgumentsTableConfig(classTechnologyType);

		Composite compositeTable = UiUtils.createComposite(parent, SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_BOTH);

		argumentsTable = new ControlableTableComponent<ArgumentRule>(compositeTable, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

		final GridData gdt = new GridData(GridData.FILL_BOTH);
		gdt.horizontalIndent = 20;
		gdt.heightHint = 70;
		argumentsTable.getTable().setLayoutData(gdt);
		argumentsTable.createTable(argumentsTableConfig, false);
		// The controller feeds rows from the model and sends focus hints to the dialog's context
		// help; sorting is turned off, so rows stay in list order.
		argumentsTable.setVirtualTableController(new ControlableTableController<ArgumentRule>(argumentsTableConfig, argumentsTable.isSingleControlable()) {

			@Override
			public List<ArgumentRule> getModelData() {
				return argumentsModel.getData();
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

		final TableItemManager argItemManager = new AddRemoveTableItemManager() {

			@Override
			public void addItem() {
				// New rows start with the placeholder type "<any type>"; refresh is given the new
				// rule so the table can show it.
				ArgumentRule argumentRule = new ArgumentRule("<any type>");
				argumentsModel.getData().add(argumentRule);
				multiMethodRule.getArgumentRules().add(argumentRule);

				argumentsTable.refresh(argumentRule);
			}

			@Override
			public void removeItem() {
				// Removes only the first selected row; the remove action is offered only while the
				// selection count is above zero.
				ArgumentRule argumentRule = argumentsTable.getSelectedFirstItem();
				argumentsModel.getData().remove(argumentRule);
				multiMethodRule.getArgumentRules().remove(argumentRule);
				argumentsTable.refresh();
			}

			@Override
			public boolean isRemoveOptionEnabled() {
				return argumentsTable.getSelectionCount() > 0;
			}
		};

		argumentsTable.setItemManager(argItemManager);
		argItemManager.createButtonBar(compositeTable);

		argumentsTable.setInput(argumentsModel);
		// Initial state matches the listener: enabled only when arguments are specified and a
		// single rule is open.
		argumentsTable.setEnabled(specifyArgsButton.getSelection() && !isMulti);
	}

	/**
	 * Builds an enable checkbox and an add/remove table of AnnotationRule entries for the
	 * container's annotation rules. The checkbox toggles the rules' active flag and the table's
	 * enabled state.
	 */
	private void createAnnotationsArea(Composite parent) {
		final Button enableButton = new Button(parent, SWT.CHECK);
		enableButton.setText(" Specify Methods by " + ClassRuleConfigurationDialog.getAnnotationsTitle(classTechnologyType));
		enableButton.setEnabled(!isMulti);
		// The checkbox shows the active flag of the annotation rule set, not whether any entries
		// exist.
		enableButton.setSelection(multiMethodRule.getAnnotationRules().isActive());
		enableButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean isSelected = enableButton.getSelection();
				multiMethodRule.getAnnotationRules().setActive(isSelected);

				annotationsTable.setEnabled(isSelected);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Like the argument area, the model wraps the container's annotation rules and add/remove
		// update both.
		final BaseModel<AnnotationRule> annotationsModel = new BaseModel<AnnotationRule>(multiMethodRule.getAnnotationRules());
		final AnnotationsTableConfig annotationsTableConfig = new AnnotationsTableConfig();

		Composite compositeTable = UiUtils.createComposite(parent, SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_BOTH);

		annotationsTable = new ControlableTableComponent<AnnotationRule>(compositeTable, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

		final GridData gdt = new GridData(GridData.FILL_BOTH);
		gdt.horizontalIndent = 20;
		gdt.heightHint = 70;
		annotationsTable.getTable().setLayoutData(gdt);
		annotationsTable.createTable(annotationsTableConfig, true);
		annotationsTable.setVirtualTableController(new ControlableTableController<AnnotationRule>(annotationsTableConfig, annotationsTable.isSingleControlable()) {

			@Override
			public List<AnnotationRule> getModelData() {
				return annotationsModel.getData();
			}

			@Override
			public void notifyFocusControlChanged(String hintText) {
				contextHelp.setText(hintText);
			}
		});

		final TableItemManager annotItemManager = new AddRemoveTableItemManager() {

			@Override
			public void addItem() {
				// New rows start with the placeholder "<enter type>" and are added to both the
				// model and the container.
				AnnotationRule argumentRule = new AnnotationRule("<enter type>");
				annotationsModel.getData().add(argumentRule);
				multiMethodRule.getAnnotationRules().add(argumentRule);

				annotationsTable.refresh(argumentRule);
			}

			@Override
			public void removeItem() {
				AnnotationRule annotationRule = annotationsTable.getSelectedFirstItem();
				annotationsModel.getData().remove(annotationRule);
				multiMethodRule.getAnnotationRules().remove(annotationRule);
				annotationsTable.refresh();
			}

			@Override
			public boolean isRemoveOptionEnabled() {
				return annotationsTable.getSelectionCount() > 0;
			}
		};

		annotationsTable.setItemManager(annotItemManager);
		annotItemManager.createButtonBar(compositeTable);

		annotationsTable.setInput(annotationsModel);
		// Enabled only when the checkbox itself is enabled (a single rule is open) and checked.
		annotationsTable.setEnabled(enableButton.isEnabled() && enableButton.getSelection() && !isMulti);
	}

	/**
	 * Performs no checks; every value is already in the container as entered.
	 */
	@Override
	public void validateAllComponents() {
	}

	/**
	 * Returns 1 without opening anything for a null or empty list; otherwise it sets all dialog
	 * state before open() so initContent finds the container ready, and returns open()'s result.
	 */
	public int openContent(List<MethodRule> methodRules, boolean isSyncEnabled, boolean isEditMode, String defaultApi, ApplicationConfig applicationConfig) {
		if (methodRules == null || methodRules.size() < 1) return 1;
		multiMethodRule = new MultiMethodRuleContainer(methodRules);
		this.isEditMode = isEditMode;
		// The technology type comes from the container, not the caller, and is read before
		// isSyncEnabled, which depends on it.
		this.classTechnologyType = multiMethodRule.getTechtype();
		// Sync options need both the caller's flag and a non-.NET type: true with java stays true,
		// true with dotnet becomes false.
		this.isSyncEnabled = isSyncEnabled && (classTechnologyType != ClassTechnologyType.dotnet);
		this.isMulti = multiMethodRule.isMulti();
		this.defaultApi = defaultApi;
		this.applicationConfig = applicationConfig;
		return open();
	}

	/**
	 * Stores the chosen API, falling back to defaultApi when the field is null or empty. For
	 * example, with a default of "A", clearing the field stores "A"; with no default, the empty
	 * value itself is stored.
	 */
	private void apiChanged(String api) {
		if (api == null || api.length() < 1) {
			if (defaultApi != null) {
				multiMethodRule.setApi(defaultApi);
			} else {
				multiMethodRule.setApi(api);
			}
		} else {
			multiMethodRule.setApi(api);
		}
	}

}
