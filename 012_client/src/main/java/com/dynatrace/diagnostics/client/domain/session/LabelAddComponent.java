package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Component enabling adding a new label into {@link LabelComponent}
 * with an opportunity to specifying whether the already existing ones
 * should be applied as well in which case they are copied to the new object.
 *
 */

public class LabelAddComponent {

	private Text newLabelTextField;
	private Composite labelComposite;
	private Button keepExistingLabelsCheckbox;
	private String newLabel;
	private boolean keepExistingLabels;

	/**
	 * Creates the Add Label component.
	 * 
	 * Initial value for the label is suggested by caller, "copy labels" is
	 * initially selected.
	 * 
	 * @param parent - SWT parent composite for that component
	 * @param defaultLabelValue - default value for the label text
	 * @param contextHelp - tooltip for all components
	 */
	
	public LabelAddComponent(Composite parent, String defaultLabelValue, ContextHelpAreaComponent contextHelp) {
		// A one-column layout stacks the text field above the checkbox.
		GridLayout layout = new GridLayout(1, false);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);

		// newLabel is seeded here because the modify listener is added after setText, so the
		// initial text never passes through it. getLabel returns this value if the user never
		// edits the field.
		this.newLabel = defaultLabelValue;
		this.keepExistingLabels = true;

		Group addLabelGroup = new Group(parent, SWT.NONE);
		this.labelComposite = addLabelGroup;
		addLabelGroup.setText("Add Label");
		addLabelGroup.setLayout(layout);
		addLabelGroup.setLayoutData(data);

		this.newLabelTextField = new Text(addLabelGroup, SWT.SINGLE | SWT.BORDER);
		// SWT Text.setText rejects null, so defaultLabelValue must not be null.
		this.newLabelTextField.setText(this.newLabel);
		this.newLabelTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.newLabelTextField.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				// This updates on every edit, so getLabel keeps the last text even after the
				// widget is disposed.
				newLabel = newLabelTextField.getText();
			}
		});
		// contextHelp is optional. When it is null, no help is attached to either control.
		if( contextHelp != null ) {
			newLabelTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Adds a new label which can be used for grouping or searching."));
		}
		
		this.keepExistingLabelsCheckbox = new Button(addLabelGroup, SWT.CHECK);
		this.keepExistingLabelsCheckbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.keepExistingLabelsCheckbox.setSelection(this.keepExistingLabels);
		this.keepExistingLabelsCheckbox.setText("Copy labels");
		if( contextHelp != null ) {
			this.keepExistingLabelsCheckbox.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Copy already existing labels from the imported sessions"));
		}
		
		// Both selection callbacks store the same checkbox state, so keyboard default selection
		// behaves like a click.
		this.keepExistingLabelsCheckbox.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				keepExistingLabels = keepExistingLabelsCheckbox.getSelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				keepExistingLabels = keepExistingLabelsCheckbox.getSelection();
			}
		});
	}

	/**
	 * Returns the the label value entered by user.
	 * 
	 * @return entered the label value entered by user
	 */
	
	public String getLabel() {
		return this.newLabel;
	}

	/**
	 * Returns the label composite of this component.
	 * 
	 * @return the label composite
	 */
	
	public Control getControl() {
		return this.labelComposite;
	}

	/**
	 * Checks whether already existing labels should be applied to the newly created one as well.
	 * 
	 * Label setting defined by user's choice be "copy labels" check box.
	 * 
	 * @return {@code true} if already existing labels should be applied to the newly created one, {@code false} otherwise
	 */
	
	public boolean isKeepExistingLabels() {
		// This is true unless the user has unchecked the box, matching the initial selection set
		// in the constructor.
		return this.keepExistingLabels;
	}

}
