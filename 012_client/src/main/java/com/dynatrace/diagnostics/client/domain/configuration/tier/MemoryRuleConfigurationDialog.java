/*
 * Specializes the class-rule dialog for memory rules. It sets its own title and messages, hides
 * the place button and adds one "Include Inherited Classes" checkbox. The checkbox's initial state
 * is read from the first method rule of every class rule in the shared MultiClassRuleContainer.
 * Toggling it sets the inheritance type of the first two method rules of each class rule. The
 * change applies at once to the container's rules, with no separate apply step in this class.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class MemoryRuleConfigurationDialog extends ClassRuleConfigurationDialog
{
	public MemoryRuleConfigurationDialog(Shell parentShell)
	{
		super(parentShell);
	}
	
	@Override
	protected String getTitleText() {
		return "Memory Rule Properties";
	}
	
	@Override
	protected void setDialogMessage()
	{
		// isEditMode and isMulti come from the base dialog and choose between the add, single-edit
		// and multi-edit messages.
		if (isEditMode)
		{
			if (isMulti)
			{
				setMessage("Edit selected Memory Rules");
			}
			else
			{
				setMessage("Edit this Memory Rule");
			}
		}
		else
		{
			setMessage("Add a new Memory Rule");
		}
	}

	@Override
	protected boolean showPlaceButton() {
		return false;
	}
	
	@Override
	protected void appendSpecialOptions(Composite parent)
	{
		// The checkbox is initialised from the current rules when the options are built, and each
		// toggle writes straight back to every class rule.
		final Button includeButton = new Button(parent, SWT.CHECK);
		includeButton.setSelection(isIncludeInheritedClasses());
		includeButton.setText(" Include Inherited Classes");
		includeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		includeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setIncludeInheritedClasses(includeButton.getSelection());
			}
		});
		includeButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify whether inherited classes should also be included."));
	}
	
	/**
	 * Assumes each class rule has at least two method rules, because indexes 0 and 1 are always
	 * written. A shorter list throws IndexOutOfBoundsException.
	 */
	private void setIncludeInheritedClasses(boolean includeInheritedClasses)
	{
		final MultiClassRuleContainer classRuleContainer = getMultiClassRuleContainer();
		final List<ClassRule> classRules = classRuleContainer.getClassRules();
		
		for (ClassRule classRule : classRules)
		{
			setIncludeInheritedMethods(classRule.getMethodRules().get(0), includeInheritedClasses);
			setIncludeInheritedMethods(classRule.getMethodRules().get(1), includeInheritedClasses);
		}
	}
	
	private void setIncludeInheritedMethods(MethodRule methodRule, boolean includeInheritedClasses)
	{
		if (includeInheritedClasses)
		{
			methodRule.setInheritanceType(MethodRule.InheritanceType.inheritedMethods);
		}
		else
		{
			methodRule.setInheritanceType(MethodRule.InheritanceType.thisMethod);
		}
	}
	
	/**
	 * Compares every class rule's first method rule with the first class rule's. If they all
	 * agree, that shared value is returned. If any one differs, the mixed selection is shown as
	 * checked, which is the default. An empty rule list throws at get(0).
	 */
	private boolean isIncludeInheritedClasses()
	{
		final MultiClassRuleContainer classRuleContainer = getMultiClassRuleContainer();
		final List<ClassRule> classRules = classRuleContainer.getClassRules();
		final boolean defaultIncludeInheritedClasses = true;
		
		final boolean includeInheritedClasses = isIncludeInheritedMethods(getFirstMethodRule(classRules.get(0)));
		
		for (ClassRule classRule : classRules)
		{
			// For example, if rule A uses inheritedMethods and rule B uses thisMethod, the result
			// is true. Unchecking the box then sets both of them to thisMethod.
			if (includeInheritedClasses != isIncludeInheritedMethods(getFirstMethodRule(classRule)))
				return defaultIncludeInheritedClasses;
		}
		
		return includeInheritedClasses;
	}

	/**
	 * Only inheritedMethods counts as included. Any other inheritance type reads as not included.
	 */
	private boolean isIncludeInheritedMethods(MethodRule methodRule)
	{
		return methodRule.getInheritanceType() == MethodRule.InheritanceType.inheritedMethods;
	}

	private MethodRule getFirstMethodRule(ClassRule classRule)
	{
		return classRule.getMethodRules().get(0);
	}
}
