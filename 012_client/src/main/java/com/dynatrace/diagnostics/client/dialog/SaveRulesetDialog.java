/*
 * Collects a domain, category and display name for a new Custom Sensor Pack in a title-area
 * dialog, and optionally whether the source rules should be removed afterwards. Callers preset
 * values through the setters before the dialog opens; createDialogArea copies them into the text
 * fields or falls back to defaults. Every edit of the three fields rebuilds a read-only identifier
 * preview. On OK the fields are checked for emptiness, and then the key is replaced by the joined
 * identifier, so the getters return results only after the dialog has closed with OK.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SaveRulesetDialog extends TitleAreaDialog {

	/**
	 * Serves as both the minimum and the initial shell size in createContents.
	 */
	private final static int DIALOG_WIDTH = 480;
	private final static int DIALOG_HEIGHT = 460;

	/**
	 * Holds the preset domain before opening; after OK it holds the full joined identifier, not
	 * the raw domain.
	 */
	private String key = null;
	private String group = null;
	private String description = null;

	/**
	 * Updated on every checkbox toggle rather than on OK, so it also keeps its value if the dialog
	 * is cancelled.
	 */
	private boolean remove = false;
	/**
	 * When false, no checkbox is built, and isRemove returns whatever setRemove stored.
	 */
	private boolean allowRemoveRuleset = true;

	// Components
	private Label hintLabel = null;
	private Label keyLabel = null;
	private Label groupLabel = null;
	private Label descLabel = null;
	private Label identifierLabel = null;

	private Text keyTextField = null;
	private Text descTextField = null;
	private Text groupTextField = null;
	private Text identifierTextField = null;

	private Button removeCheckBox = null;

	/**
	 * Creates a dialog instance. Parent shell becomes the parent shell for the
	 * new instance.
	 * 
	 * @param parentShell
	 *            the parent shell.
	 * @param allowRemoveRuleset
	 *            set this to false if you want to disable the remove ruleset check
	 *            box.
	 */
	public SaveRulesetDialog(Shell parentShell, boolean allowRemoveRuleset) {
		// The chained constructor first sets the flag to true, so the argument must be assigned
		// after it.
		this(parentShell);
		this.allowRemoveRuleset = allowRemoveRuleset;
	}

	/**
	 * Creates a dialog instance. Parent shell becomes the parent shell for the
	 * new instance.
	 * 
	 * @param parentShell
	 *            the parent shell.
	 */
	public SaveRulesetDialog(Shell parentShell) {
		super(parentShell);
		// Adds resizing to the inherited shell style; the minimum size set later stops the shell
		// from shrinking below the layout.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		allowRemoveRuleset = true;
	}

	@Override
	protected Control createContents(Composite parent) {
		// The super call builds the title area and dialog area first, so the title, image and
		// shell settings below have widgets to act on.
		Control controls = super.createContents(parent);
		setTitleImage(ImageManager.instance().getImage("dlg/export.gif"));
		getShell().setText("Custom Sensor Pack");
		setTitle("Create New Custom Sensor Pack");
		getShell().setMinimumSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		// Opens the shell at exactly the minimum size, 480 by 460.
		getShell().setSize(getShell().getMinimumSize());
		return controls;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);
		// Generel content
		Composite dialogArea = UiUtils.createComposite(composite, SWT.NONE, 1, 6, 6, 4, 4, GridData.FILL_BOTH);

		// Generate the common group
		Group formatGroup = new Group(dialogArea, SWT.SHADOW_ETCHED_IN);
		formatGroup.setText("Custom Sensor Pack");

		// Layout the format group
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		formatGroup.setLayout(layout);
		formatGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Generel area
		Composite generelContent = UiUtils.createComposite(formatGroup, SWT.NONE, 1, 4, 4, 12, 0,
				GridData.FILL_BOTH);

		// Content
		Composite exportComposite = UiUtils.createComposite(generelContent, SWT.NONE, 2, 0, 0, 6, 0,
				GridData.FILL_HORIZONTAL);

		// Sensor pack name
		descLabel = new Label(exportComposite, SWT.NONE);
		descLabel.setText("Sensor Pack Name: ");

		descTextField = new Text(exportComposite, SWT.SINGLE | SWT.BORDER);
		// Presets are read here, when the dialog opens, so setDescription, setGroup and setKey
		// take effect only if called before open; null or empty values fall back to the defaults.
		if (description != null && description.length() >= 1) {
			descTextField.setText(description);
		} else {
			descTextField.setText("new sensors");
		}
		// Preselects the name so typing replaces it at once.
		descTextField.selectAll();
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		descTextField.setLayoutData(data);
		descTextField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent arg0) {
				setHintBoxText("Enter a display name for this Custom Sensor Pack.");
				descTextField.selectAll();
			}

			public void focusLost(FocusEvent arg0) {
			}

		});

		// Added only after setText so the initial fill does not fire it; at that point the
		// category, domain and identifier widgets are still null and generatePropperIdentifier
		// would fail.
		descTextField.addModifyListener(new updateIdentifierListener());

		// Category
		groupLabel = new Label(exportComposite, SWT.NONE);
		groupLabel.setText("Category: ");

		groupTextField = new Text(exportComposite, SWT.SINGLE | SWT.BORDER);
		if (group != null && group.length() >= 1) {
			groupTextField.setText(group);
		} else {
			groupTextField.setText("sensorpack");
		}
		groupTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupTextField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent arg0) {
				setHintBoxText("Enter the category for the Custom Sensor Pack.");
				groupTextField.selectAll();
			}

			public void focusLost(FocusEvent arg0) {
			}

		});

		// Added after the initial text for the same reason as the name field's listener.
		groupTextField.addModifyListener(new updateIdentifierListener());

		// Domain
		keyLabel = new Label(exportComposite, SWT.NONE);
		keyLabel.setText("Domain: ");

		keyTextField = new Text(exportComposite, SWT.SINGLE | SWT.BORDER);
		if (key != null && key.length() >= 1) {
			keyTextField.setText(key);
		} else {
			keyTextField.setText("com.mycompanyname");
		}
		keyTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		keyTextField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent arg0) {
				setHintBoxText("Enter the unique domain for the Custom Sensor Pack\n(e.g. com.mycompanyname)");
				keyTextField.selectAll();
			}

			public void focusLost(FocusEvent arg0) {
			}

		});

		// Each of the three fields gets its own instance, so editing any of them refreshes the
		// preview.
		keyTextField.addModifyListener(new updateIdentifierListener());

		// display implementation identifieres

		identifierLabel = new Label(exportComposite, SWT.NONE);
		identifierLabel.setText("Identifier: ");

		Composite identifierArea = new Composite(exportComposite, SWT.NONE);
		GridData identifierAreaData = new GridData(GridData.FILL_HORIZONTAL);
		// Fixes the preview height to fit about two wrapped lines; the vertical scroll bar covers
		// longer identifiers.
		identifierAreaData.heightHint = 46;
		identifierArea.setLayoutData(identifierAreaData);
		identifierTextField = new Text(identifierArea,
				SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);

		GridLayout idLayout = new GridLayout(1, false);
		int indent = 0;
		idLayout.marginHeight = indent;
		idLayout.marginWidth = indent;
		idLayout.verticalSpacing = indent;
		idLayout.horizontalSpacing = indent;
		identifierArea.setLayout(idLayout);
		GridData identifierGridData = new GridData(GridData.FILL_BOTH);
		identifierTextField.setLayoutData(identifierGridData);

		// Runs only after all three input fields exist, because the identifier is built from their
		// current text.
		identifierTextField.setText(generatePropperIdentifier());
		identifierTextField.getParent().layout();
		// Disabled and read-only, so the preview changes only through the modify listeners.
		identifierTextField.setEnabled(false);
		identifierTextField.setEditable(false);

		if (allowRemoveRuleset) {
			// Remove source rule set checkbox
			removeCheckBox = new Button(exportComposite, SWT.CHECK);
			removeCheckBox.setText("Remove Method/Memory Sensor Rules after Custom Sensor Pack has been created");
			removeCheckBox.setSelection(remove);
			GridData layoutData = new GridData();
			layoutData.horizontalSpan = 2;
			removeCheckBox.setLayoutData(layoutData);
			removeCheckBox.addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent arg0) {
					setHintBoxText("Remove selected rulesets from original ruleset after save.");
				}

				public void focusLost(FocusEvent arg0) {
				}

			});
			removeCheckBox.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent arg0) {
				}

				public void widgetSelected(SelectionEvent event) {
					// Reads the new state from the event source on each toggle.
					remove = ((Button) event.getSource()).getSelection();
				}
			});
		}

		// The hint label is created last, so focus listeners and setHintBoxText work only once the
		// dialog area is built.
		hintLabel = createHintBox(dialogArea);
		setHintBoxText("Create New Sensor Pack");

		return composite;
	}

	private Label createHintBox(Composite parent) {
		Composite hintArea = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 0, 0,
				GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_END);
		GridData data = new GridData();
		data.heightHint = 58;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.BEGINNING;
		hintArea.setLayoutData(data);

		Group hintGroup = new Group(hintArea, SWT.SHADOW_ETCHED_IN);
		hintGroup.setText("Hint");

		// Layout the hint group
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		hintGroup.setLayout(layout);
		hintGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(hintGroup, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_BOTH));
		return label;
	}

	public void setHintBoxText(String text) {
		// Requires createDialogArea to have run; hintLabel is null before that.
		hintLabel.setText(text);
	}

	/**
	 * 创建按钮回调
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel button
		createButton(parent, IDialogConstants.OK_ID, "Ok", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Look if all inputs are valid
	 */
	@Override
	protected void okPressed() {
		// Field values are copied before the checks, so after a rejected OK the getters already
		// see the typed text, while the dialog stays open.
		key = keyTextField.getText();
		description = descTextField.getText();
		group = groupTextField.getText();

		// check if all needed information are correct set
		if (key == null || key.length() == 0) {
			// The checks run in the order domain, category, name, and only the first empty field
			// is reported.
			setErrorMessage("Enter the unique domain for the Custom Sensor Pack\n(e.g. com.mycompanyname)");
			return;
		}

		if (group == null || group.length() == 0) {
			setErrorMessage("Enter the category for the Custom Sensor Pack.");
			return;
		}

		if (description == null || description.length() == 0) {
			setErrorMessage("Enter a display name for this Custom Sensor Pack.");
			return;
		}

		// Overwrites the domain with the joined identifier, so getKey returns, for example,
		// "com.acme.my_pack.new_sensors", while getGroup and getDescription keep the raw text.
		key = generatePropperIdentifier();

		// close dialog
		super.okPressed();
	}

	/**
	 * Joins domain, category and name with dots after replacing spaces with underscores. For
	 * example, "com.acme", "my pack" and "new sensors" give "com.acme.my_pack.new_sensors". Each
	 * dot check looks at the builder's total length so far, not at the segment just added, so an
	 * empty domain adds no leading dot.
	 */
	private String generatePropperIdentifier() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(keyTextField.getText().replace(' ', '_'));
		if (stringBuilder.length() > 0)
			stringBuilder.append(".");
		stringBuilder.append(groupTextField.getText().replace(' ', '_'));
		if (stringBuilder.length() > 0)
			stringBuilder.append(".");
		stringBuilder.append(descTextField.getText().replace(' ', '_'));

		return stringBuilder.toString();
	}

	/**
	 * A single inner listener class, shared by the name, category and domain fields, that keeps
	 * the identifier preview current.
	 */
	private class updateIdentifierListener implements ModifyListener {
		public void modifyText(ModifyEvent arg0) {
			identifierTextField.setText(generatePropperIdentifier());
		}

	}

	// Returner
	public String getDescription() {
		return description;
	}

	public String getKey() {
		return key;
	}

	public String getGroup() {
		return group;
	}
	
	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	// Setter
	public void setKey(String key) {
		this.key = key;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
