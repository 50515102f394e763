/*
 * Shows a modal, resizable dialog that edits one or several class rules at once through a single
 * MultiClassRuleContainer delegate. openContent wraps the rules, sets the edit and multi flags and
 * decides the technology type, then calls open(). initContent reads multiClassRule and those
 * flags, so openContent must run first. Each widget listener writes straight into the delegate as
 * the user edits, so no separate apply step exists here. After OK, every rule's annotation-active
 * flag is recomputed from its count of active annotation rules.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.global.ClientServerConstants.ClassTechnologyType;
import com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType;
import com.dynatrace.diagnostics.ruleset.AnnotationRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.Sensor.MatchType;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.AddRemoveTableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;

/**
 * The Class ClassRuleConfigurationDialog.
 */
public class ClassRuleConfigurationDialog extends ConfigurationDialog {

    //===================== Instance Fields ======================

    /** The class technology type. */
    protected ClassTechnologyType classTechnologyType = ClassTechnologyType.java;

    /** The multi class rule. */
    protected ClassRule multiClassRule = null;

    /** The is edit mode. */
    protected boolean isEditMode = false;

    /** The is multi. */
    protected boolean isMulti = false;

    //===================== GUI structures ======================

    /** The enable button. */
    private Button enableButton = null;

    /** The annotations table. */
    private ControlableTableComponent<AnnotationRule> annotationsTable = null;


    //===================== Constructors ======================

    /**
     * Instantiates a new class rule configuration dialog.
     *
     * @param parentShell
     *                the parent shell
     */
    public ClassRuleConfigurationDialog(Shell parentShell) {
        // The rule data is not passed here; it arrives later through openContent.
        super(parentShell, SWT.RESIZE | SWT.APPLICATION_MODAL);
    }


    //===================== Abstract method implementations ======================

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#getDefaultShellSize()
     */
    protected Point getDefaultShellSize() {
        // Initial shell size of 460 pixels wide by 530 high.
        return new Point(460, 530);
    }

    protected Image getTitleImage() {
        return ImageManager.instance().getImage("dlg/addrule.gif");
    }

    @Override
    protected String getTitleText() {
        return "Class Rule Properties";
    }

    /**
     * Inits the content.
     *
     * @param parent
     *                the parent
     */
    protected void initContent(Composite parent) {
        Composite content = UiUtils.createComposite(parent, 0, 1, 4, 4, 4, 0, GridData.FILL_BOTH);

        //>>>>>> General Group
        Group group = new Group(content, SWT.SHADOW_ETCHED_IN);
        group.setText("General");

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 8;
        layout.marginWidth = 8;
        layout.verticalSpacing = 4;
        layout.horizontalSpacing = 0;

        group.setLayout(layout);
        group.setLayoutData(new GridData(GridData.FILL_BOTH));

        //Class Rule Pattern and Technology Type
        Label label = new Label(group, SWT.NONE);
        label.setText("Specify Class Pattern: ");
        label.setLayoutData(new GridData());

        //create pattern text field in grid with two columns
        Composite patternComposite = UiUtils.createComposite(group, 0, 2, 0, 0, 0, 4, GridData.FILL_HORIZONTAL);

        // The pattern text is edited in place on the delegate; a second modify listener added
        // further down keeps the package checkbox in step with it.
        final Text patternTextField = new Text(patternComposite, SWT.BORDER | SWT.SINGLE);

        GridData gridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL | SWT.BEGINNING);
        patternTextField.setLayoutData(gridData);
        // Needs multiClassRule to be non-null, which holds only after openContent has assigned the
        // container.
        patternTextField.setText(multiClassRule.getPattern());
        patternTextField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // The trimmed text is stored on every keystroke, so the rule never keeps leading
                // or trailing blanks even while the field still shows them.
                multiClassRule.setPattern(patternTextField.getText().trim());
            }
        });
        patternTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Classes that match this pattern are selected for further configuration."));

        final Combo patternMatchCombo = new Combo(patternComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Each MatchType is listed by its toString form; the selection listener below turns the
        // text back with valueOf, which works only while toString yields the constant name.
        for (MatchType match : MatchType.values()) {
            patternMatchCombo.add(match.toString());
        }
        patternMatchCombo.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | SWT.BEGINNING));
        patternMatchCombo.setText(multiClassRule.getMatch().toString());
        patternMatchCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // valueOf throws IllegalArgumentException if the combo text is not an exact
                // constant name.
                multiClassRule.setMatch(MatchType.valueOf(patternMatchCombo.getText()));
            }
        });
        patternMatchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Classes that match this pattern are selected for further configuration."));

        //Class Technology
        Composite composite = UiUtils.createComposite(group, 0, 2, 0, 0, 0, 10, GridData.FILL_HORIZONTAL);

        final Button javaTechRadio = new Button(composite, SWT.RADIO);
        javaTechRadio.setText("Java");
        javaTechRadio.setImage(ImageManager.instance().getImage("java.gif"));
        javaTechRadio.setEnabled(false);
        javaTechRadio.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            // Writes the chosen type to the delegate and relabels and re-enables the annotation
            // controls for that type.
            public void widgetSelected(SelectionEvent e) {
                multiClassRule.setTechtype(ClassTechnologyType.java);
                updateAnnotationControls(ClassTechnologyType.java);
            }
        });

        final Button dotnetTechRadio = new Button(composite, SWT.RADIO);
        dotnetTechRadio.setText(".NET");
        dotnetTechRadio.setImage(ImageManager.instance().getImage("dotnet.gif"));
        dotnetTechRadio.setEnabled(false);
        dotnetTechRadio.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                multiClassRule.setTechtype(ClassTechnologyType.dotnet);
                updateAnnotationControls(ClassTechnologyType.dotnet);
            }
        });

        // The radio state comes from classTechnologyType, which openContent has already resolved;
        // .NET is selected exactly when Java is not.
        javaTechRadio.setSelection(classTechnologyType == ClassTechnologyType.java);
        dotnetTechRadio.setSelection(!javaTechRadio.getSelection());

        //the technology selection is shown but cannot be changed
        javaTechRadio.setEnabled(false);
        dotnetTechRadio.setEnabled(false);

        //add some space between Pattern and Annotations
        UiUtils.createCompositeSpace(group, 6, 2);

        //>>>>>> Annotations on Class Rule Line
        Composite annotationsComposite = UiUtils.createComposite(group, 0, 1, 0, 0, 4, 4, GridData.FILL_BOTH);

        enableButton = new Button(annotationsComposite, SWT.CHECK);
        // The label follows the resolved technology: "Annotations" for Java, "Attributes" for
        // .NET.
        enableButton.setText(" Specify Classes by " + getAnnotationsTitle(classTechnologyType));
        // With more than one rule being edited the checkbox is disabled, so annotation settings
        // can only be changed for a single rule.
        enableButton.setEnabled(!isMulti);
        // The initial check state comes from the delegate's annotation rule set and its active
        // flag.
        enableButton.setSelection(multiClassRule.getAnnotationRules().isActive());

        enableButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                boolean isSelected = enableButton.getSelection();

                // Writes the flag to the delegate's annotation rule set and greys the table out
                // whenever the box is unchecked.
                multiClassRule.getAnnotationRules().setActive(isSelected);
                annotationsTable.setEnabled(isSelected);
            }
        });

        //Create Table Component
        final BaseModel<AnnotationRule> annotationsModel = new BaseModel<AnnotationRule>(
                multiClassRule.getAnnotationRules());
        AnnotationsTableConfig annotationsTableConfig = new AnnotationsTableConfig();

        //this composite hosts both the table and the button bar of the item manager
        Composite annotationsControlComposite = UiUtils.createComposite(annotationsComposite, 0, 2, 0, 0, 4, 4, GridData.FILL_BOTH);
        // Single-selection, full-row table; removeItem depends on there being at most one selected
        // row.
        annotationsTable = new ControlableTableComponent<AnnotationRule>(
                annotationsControlComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
        GridData data = new GridData(GridData.FILL_BOTH);

        //TODO hard-coded knowledge about table layout
        data.horizontalIndent = 20;
        data.heightHint = 70; //<- hard coded control height

        annotationsTable.getTable().setLayoutData(data);
        // The table is built from the same config object that the controller below receives.
        annotationsTable.createTable(annotationsTableConfig, true);

        //Setup the table controller
        annotationsTable.setVirtualTableController(new ControlableTableController<AnnotationRule>(annotationsTableConfig, annotationsTable.isSingleControlable()) {
            // Rows come from annotationsModel, which wraps the delegate's annotation rule
            // collection created above.
            public List<AnnotationRule> getModelData() {
                return annotationsModel.getData();
            }

            public void notifyFocusControlChanged(String hintText) {
                // Focus hints from table cells go to the dialog's shared context-help area.
                contextHelp.setText(hintText);
            }
        });

        final TableItemManager tableItemManager = new AddRemoveTableItemManager() {
            public void addItem() {
                // New entries start with the placeholder type "<enter type>", which the user is
                // expected to overwrite in the table.
                AnnotationRule annotationRule = new AnnotationRule("<enter type>");

                //insert the new entry into model and rule, then refresh the table
                annotationsModel.getData().add(annotationRule);
                // Both lists are updated so that the table rows and the rule's annotation set stay
                // in step; removeItem mirrors this.
                multiClassRule.getAnnotationRules().add(annotationRule);
                annotationsTable.refresh(annotationRule);
            }

            public void removeItem() {
                // Remove is offered only while isRemoveOptionEnabled sees a selection; the first
                // selected row is taken out of both the model and the rule.
                AnnotationRule selectedAnnotationRule = annotationsTable.getSelectedFirstItem();
                annotationsModel.getData().remove(selectedAnnotationRule);
                multiClassRule.getAnnotationRules().remove(selectedAnnotationRule);
                annotationsTable.refresh();
            }

            public boolean isRemoveOptionEnabled() {
                return annotationsTable.getSelectionCount() > 0;
            }
        };

        //register item manager
        annotationsTable.setItemManager(tableItemManager);
        // The button bar goes into the second column of the two-column composite, beside the
        // table.
        tableItemManager.createButtonBar(annotationsControlComposite);

        //Configuration setup
        annotationsTable.setInput(annotationsModel);
        // The table is editable only when the checkbox is enabled and checked and a single rule is
        // being edited.
        annotationsTable.setEnabled(enableButton.isEnabled() && enableButton.getSelection() && !isMulti);

        //>>>>>> Options Group
        Group optionsGroup = new Group(content, SWT.SHADOW_ETCHED_IN);
        optionsGroup.setText("Options");

        layout = new GridLayout(1, false);
        layout.marginHeight = 8;
        layout.marginWidth = 8;

        optionsGroup.setLayout(layout);
        optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        final Button packageButton = new Button(optionsGroup, SWT.CHECK);
        // The box starts checked exactly when the pattern ends with a dot; for example "com.foo."
        // starts checked and "com.foo" does not.
        packageButton.setSelection(patternTextField.getText().endsWith("."));
        packageButton.setText(" Pattern declares a package");
        packageButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        patternTextField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String text = patternTextField.getText();
                boolean endsWithDot = text.endsWith(".");

                // Keeps the checkbox in sync while the user types, so it always reflects the
                // trailing dot.
                packageButton.setSelection(endsWithDot);
            }
        });

        packageButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Toggling the box edits the text, for example checking it on "com.foo" gives
                // "com.foo." and unchecking it on "com.foo." gives "com.foo". setText then fires
                // both modify listeners, which store the new pattern in the rule and re-sync the
                // box.
                String text = patternTextField.getText();
                boolean isSelected = packageButton.getSelection();
                boolean endWithDot = text.endsWith(".");

                if (isSelected && endWithDot) {
                    //both selected and ending with dot - ok
                    return;
                } else if (isSelected) {
                    //selected but not ending with dot - append
                    patternTextField.setText(text + ".");
                } else if (endWithDot) {
                    //not selected but ending with dot - cut dot
                    if (text.length() < 1) {
                        return;
                    }

                    patternTextField.setText(text.substring(0, text.length() - 1));
                } else {
                    //not selected and not ending with dot - ok
                    return;
                }
            }
        });
        packageButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Classes that match this pattern are selected for further configuration."));

        // A hook lets subclasses leave out the Place checkbox; by default it is shown.
        if (showPlaceButton()) {
            final Button placeButton = new Button(optionsGroup, SWT.CHECK);
            // Mirrors the delegate's active flag, and each toggle writes it straight back.
            placeButton.setSelection(multiClassRule.isActive());
            placeButton.setText(" Place");
            placeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            placeButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    multiClassRule.setActive(placeButton.getSelection());
                }
            });
            placeButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Only an activated Class Rule influences introspection."));
        }

        //additional dialog specific options
        appendSpecialOptions(optionsGroup);

        // The title is set after all controls are built, from the flags that openContent stored.
        setDialogMessage();
    }

    /**
     * Subclasses override this to return false and hide the Place option.
     */
    protected boolean showPlaceButton() {
        return true;
    }

    /**
     * Sets the dialog message.
     */
    protected void setDialogMessage() {
        // Edit mode with several rules gives "Edit selected Class Rules", edit mode with one rule
        // gives "Edit this Class Rule", and add mode gives "Add a new Class Rule".
        if (isEditMode) {
            if (isMulti) {
                setTitle("Edit selected Class Rules");
            } else {
                setTitle("Edit this Class Rule");
            }
        } else {
            setTitle("Add a new Class Rule");
        }
    }

    /**
     * Append special options.
     *
     * @param parent
     *                the parent
     */
    protected void appendSpecialOptions(Composite parent) {
        // Overridable; the default adds one checkbox bound to the delegate's
        // delegation-suppression flag.
        final Button delegationButton = new Button(parent, SWT.CHECK);
        delegationButton.setSelection(multiClassRule.isUseDelegation());
        delegationButton.setText(" Use Delegation Suppression");
        delegationButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        delegationButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                multiClassRule.setUseDelegation(delegationButton.getSelection());
            }
        });
        delegationButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enable or disable the Delegation Suppression."));
    }


    //===================== Annotation feedback ======================

    private void updateAnnotationControls(ClassTechnologyType classTechnologyType) {
        // Relabels the checkbox with an "Enable" prefix and enables it regardless of isMulti. The
        // table then follows the checkbox alone.
        enableButton.setText(" Enable " + getAnnotationsTitle(classTechnologyType));
        enableButton.update();
        enableButton.setEnabled(true);
        annotationsTable.setEnabled(enableButton.isEnabled() && enableButton.getSelection());
    }

    /**
     * Any type other than dotnet, including java, maps to "Annotations".
     */
    public static String getAnnotationsTitle(ClassTechnologyType classTechnologyType) {
        String annotationsTitle = "Annotations";

        if (classTechnologyType == ClassTechnologyType.dotnet) {
            annotationsTitle = "Attributes";
        }
        return annotationsTitle;
    }


    //--------------------- public interface----------------------------------

    /** @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#validateAllComponents() */
    @Override
    public void validateAllComponents() { }

    /**
     * Gets the multi class rule container.
     *
     * @return the multi class rule container
     */
    protected MultiClassRuleContainer getMultiClassRuleContainer() {
        // The cast holds once openContent has assigned the container; before that, multiClassRule
        // is null and null is returned.
        return (MultiClassRuleContainer) multiClassRule;
    }

    /**
     * Open content.
     *
     * @param classRules
     *                the class rules
     * @param applicationConfig
     *                the application config
     * @param isEditMode
     *                the is edit mode
     * @return 0: ok, 1: cancel
     */
    public int openContent(List<ClassRule> classRules, ApplicationConfig applicationConfig, boolean isEditMode) {
        // An empty list returns 1 (cancel) without building or opening the dialog.
        if (classRules.size() < 1) {
            return 1;
        }

        //create multi class rule as delegate for all edited class rules
        multiClassRule = new MultiClassRuleContainer(classRules);
        this.isEditMode = isEditMode;
        // isMulti controls whether annotation editing is allowed and which title is shown.
        this.isMulti = ((MultiClassRuleContainer) multiClassRule).isMulti();

        // The type has to be resolved before it is forwarded to the delegate and before
        // initContent reads it for the radios and labels.
        this.checkClassTechnologyType(applicationConfig, multiClassRule);

        //forward to multi class rule
        multiClassRule.setTechtype(classTechnologyType);

        // Per the contract above, 0 means OK and 1 means cancel.
        final int retVal = open();
        if (retVal == 0) {
            //annotations are active exactly if active annotation rules are present
            for (ClassRule classRule : classRules) {
                // This runs only on OK. For example, a rule with its annotation checkbox checked
                // but no active annotation rules ends up inactive, and one with active rules ends
                // up active even if left unchecked.
                int activeAnnotationRulesCount = classRule.getActiveAnnotationRulesCount();
                classRule.getAnnotationRules().setActive(activeAnnotationRulesCount > 0);
            }
        }

        return retVal;
    }

    /**
     * Check class technology type.
     *
     * @param applicationConfig
     *                the application config
     * @param classRule
     *                the class rule
     */
    protected void checkClassTechnologyType(ApplicationConfig applicationConfig, ClassRule classRule) {
        // Without an application config, the type comes from the rules themselves; with one, its
        // Java or .NET setting overrides the rules.
        if (applicationConfig == null) {
            //no application config - derive the type from the class rules
            if (classRule instanceof MultiClassRuleContainer) {
                // Example: rule types java, java, dotnet give dotnet; java, java give java. An
                // empty container leaves lastType null and falls back to the container's own type.
                ClassTechnologyType lastType = null;
                for (ClassRule rule : ((MultiClassRuleContainer) classRule).getClassRules()) {
                    if (rule.getTechtype() != lastType && lastType != null) {
                        //on mixed types take the first differing one
                        lastType = rule.getTechtype();
                        break;
                    }
                    lastType = rule.getTechtype();
                }

                classTechnologyType = (lastType != null) ? lastType : classRule.getTechtype();
            } else {
                classTechnologyType = classRule.getTechtype();
            }
        } else {
            // The application's type wins when it is java or dotnet; any other value falls back to
            // the rule's type, or to java when no rule is given.
            if (applicationConfig.getTechnologyType() == TechnologyType.java) {
                classTechnologyType = ClassTechnologyType.java;
            } else if (applicationConfig.getTechnologyType() == TechnologyType.dotnet) {
                classTechnologyType = ClassTechnologyType.dotnet;
            } else if (classRule != null) {
                classTechnologyType = classRule.getTechtype();
            } else {
                //fallback
                classTechnologyType = ClassTechnologyType.java;
            }
        }
    }
}
