/*
 * Edits the category, display name and description of a custom sensor pack in a resizable
 * title-area dialog. The values given to the constructor fill three text fields. Focusing a field
 * writes a matching tip into a hint box under the form. OK copies all three fields back into the
 * same instance fields, and the dialog closes only when category and display name are both
 * non-empty. After that the getters return the edited values.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ModifySensorTypeDialog extends TitleAreaDialog {

	/**
	 * Used as the shell's minimum size and as its starting size, set in createContents.
	 */
	private static final int DIALOG_WIDTH = 512;
	private static final int DIALOG_HEIGHT = 430;

	private String sensorGroup = null;
	private String sensorDesc = null;

	/**
	 * The description is optional. Category and display name are required by okPressed.
	 */
	private String sensorHint = null;

	/**
	 * Created by createHintBox at the end of createDialogArea. setHintBoxText needs it to exist.
	 */
	private Label hintLabel = null;

	private Label sensorGroupLabel = null;
	private Label sensorDescLabel = null;
	private Label sensorHintLabel = null;

	private Text sensorDescTextField = null;
	private Text sensorGroupTextField = null;
	private Text sensorHintTextField = null;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 *            the parent shell, or null to create a top-level shell
	 */
	public ModifySensorTypeDialog(Shell parentShell, String group, String description, String hint) {
		super(parentShell);

		this.sensorGroup = group;
		this.sensorDesc = description;
		this.sensorHint = hint;

		// Adds resizing to the default shell style. The minimum size set later stops the shell
		// from shrinking below the form.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control controls = super.createContents(parent);

		// The title area only exists after super.createContents, so the title, image and size must
		// be set after that call.
		setTitleImage(ImageManager.instance().getImage("dlg/export.gif"));
		getShell().setText("Modify Custom Sensor Pack");
		setTitle("Modify Custom Sensor Pack");

		getShell().setMinimumSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		// Starts the shell at its minimum size of 512x430 instead of the computed preferred size.
		getShell().setSize(getShell().getMinimumSize());

		return controls;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		GridLayout layout = null;

		// ----- Client Area -----
		Composite composite = (Composite) super.createDialogArea(parent);

		// ----- Content -----
		Composite dialogArea = UiUtils.createComposite(composite, SWT.NONE, 1, 6, 6, 4, 4, GridData.FILL_BOTH);

		// ----- Format Group -----
		Group formatGroup = new Group(dialogArea, SWT.SHADOW_ETCHED_IN);
		formatGroup.setText("Modify Custom Sensor Pack");
		// ---- Layout -----
		layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		formatGroup.setLayout(layout);
		formatGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// ----- General Content Area -----
		Composite generelContent = UiUtils.createComposite(formatGroup, SWT.NONE, 1, 4, 4, 12, SWT.NONE,
				GridData.FILL_BOTH);

		// ----- Export com -----
		Composite exportComposite = UiUtils.createComposite(generelContent, SWT.NONE, 2, 0, 0, 6, SWT.NONE,
				GridData.FILL_HORIZONTAL);

		sensorGroupLabel = new Label(exportComposite, SWT.NONE);
		sensorGroupLabel.setText("Category: ");
		sensorGroupTextField = new Text(exportComposite, SWT.BORDER | SWT.SINGLE);
		sensorGroupTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Each field's focus listener only replaces the hint text. Losing focus leaves the last
		// hint in place.
		sensorGroupTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
				setHintBoxText("Enter the category for the Custom Sensor Pack.");
			}

			public void focusLost(FocusEvent event) {
			}
		});
		// A null constructor argument leaves the field empty, which okPressed then treats as
		// missing input for category and display name.
		if (sensorGroup != null) {
			sensorGroupTextField.setText(sensorGroup);
		}

		sensorDescLabel = new Label(exportComposite, SWT.NONE);
		sensorDescLabel.setText("Sensor Pack (display name): ");
		sensorDescTextField = new Text(exportComposite, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		sensorDescTextField.setLayoutData(data);
		sensorDescTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
				setHintBoxText("Enter a display name for this Custom Sensor Pack.");
			}

			public void focusLost(FocusEvent event) {
			}
		});
		if (sensorDesc != null) {
			sensorDescTextField.setText(sensorDesc);
		}

		sensorHintLabel = new Label(exportComposite, SWT.NONE);
		sensorHintLabel.setText("Description: ");
		// A multi-line, wrapping field with a vertical scroll bar. Its layout data is replaced
		// below to add a 60-pixel height hint.
		sensorHintTextField = new Text(exportComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		sensorHintTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sensorHintTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
				setHintBoxText("Enter a description for this Custom Sensor Pack.");
			}

			public void focusLost(FocusEvent event) {
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 60;
		sensorHintTextField.setLayoutData(data);
		if (sensorHint != null) {
			sensorHintTextField.setText(sensorHint);
		}

		// ----- Hint -----
		hintLabel = createHintBox(dialogArea);

		// Sets the initial hint. This would fail if it came before createHintBox, because
		// hintLabel would still be null.
		setHintBoxText("Modify Custom Sensor Pack");

		return composite;
	}

	/*
	 * Hint
	 */
	private Label createHintBox(Composite parent) {
		// ----- hintArea -----
		Composite hintArea = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 0, 0,
				GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_END);
		// A fixed 58-pixel height keeps the hint area from growing with long hint text.
		GridData data = new GridData();
		data.heightHint = 58;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.BEGINNING;
		hintArea.setLayoutData(data);
		// ----- hintGroup -----
		Group hintGroup = new Group(hintArea, SWT.SHADOW_ETCHED_IN);
		hintGroup.setText("Hint");
		// ---- Layout -----
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		hintGroup.setLayout(layout);
		hintGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		// ----- Text -----
		Label label = new Label(hintGroup, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_BOTH));

		return label;
	}

	/**
	 * Must not be called before createDialogArea has run, because hintLabel is null until then.
	 */
	public void setHintBoxText(String text) {
		hintLabel.setText(text);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so Enter goes through the validation in okPressed.
		createButton(parent, IDialogConstants.OK_ID, "Ok", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// The fields are overwritten before validation, so the getters return the typed text even
		// when the dialog stays open or is cancelled later.
		sensorDesc = sensorDescTextField.getText();
		sensorGroup = sensorGroupTextField.getText();
		sensorHint = sensorHintTextField.getText();

		// Category is checked before display name, so only the first missing value is reported.
		// For example, with both empty, the error asks only for the category. The error appears in
		// the title area and the dialog stays open.
		if ((sensorGroup == null) || (sensorGroup.length() == 0)) {
			setErrorMessage("Enter the category for the Custom Sensor Pack.");
		} else if ((sensorDesc == null) || (sensorDesc.length() == 0)) {
			setErrorMessage("Enter a display name for this Custom Sensor Pack.");
		} else {
			// Only this branch closes the dialog, with return code OK.
			super.okPressed();
		}
	}

	/**
	 * Hold the constructor values until OK is pressed, and the typed text after that.
	 */
	public String getSensorDesc() {
		return sensorDesc;
	}

	public String getSensorGroup() {
		return sensorGroup;
	}

	public String getSensorHint() {
		return sensorHint;
	}

}
