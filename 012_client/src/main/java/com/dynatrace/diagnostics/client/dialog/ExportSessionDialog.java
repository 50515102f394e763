/*
 * Builds a title-area dialog that gathers what is needed to export a session to a .dts file: the
 * target file, which PurePaths to include, whether to strip confidential strings, and a session
 * name and description. createDialogArea lays out the controls and sets the initial radio and
 * checkbox states from the constructor flags. The file chooser reports validation through the
 * MessageHandlerInterface callbacks, which switch the Export button on and off. okPressed copies
 * widget states into plain fields and confirms overwriting an existing file before closing, so the
 * getters hold the user's choices once open() returns.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.configuration.chooser.AbstractEditableChooserComponent;
import com.dynatrace.diagnostics.client.dashboard.configuration.chooser.EditableFileChooserComponent;
import com.dynatrace.diagnostics.global.MessageHandlerInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Used for exporting the session to a .dts file. Allows to specify which PurePaths will be exported (all in session, all
 * in view or selected paths) and if the confidential strings will be removed from this export.
 */
public class ExportSessionDialog extends TitleAreaDialog implements MessageHandlerInterface
{
	public static final String[] EXPORT_FILE_FILTER_EXTENSIONS = {
		"*.dts"
	};
	/**
	 * Built from the extension entry, so the filter reads "Session (*.dts)" and the two arrays
	 * stay index-aligned.
	 */
	public static final String[] EXPORT_FILE_FILTER_NAMES = {
		"Session (" + EXPORT_FILE_FILTER_EXTENSIONS[0] + ")"
	};

	private String sessionName = null;
	private String sessionDescription = null;
	protected String headerTitle = null;
	protected String descriptionTitle = null;
	protected String exportFileName = null;
	/**
	 * Handed to the chooser as the initial file name; nothing in this class assigns it, so it
	 * stays null here.
	 */
	protected String fileChooserFileName = null;
	/**
	 * Overwritten in createDialogArea with the client's session directory, so any earlier value is
	 * not used as the start folder.
	 */
	protected String fileChooserFilePath = null;
	/** the PurePath filter for the current view. Is <code>null</code>, if no view was loaded to filter from */
	protected ExecPathSelector execPathSelector = null;
	/** the number of PurePaths currently represented by the view. {@link #pathCount} will be -1 if no view was loaded to filter from */
	protected int pathCount = -1;
	protected Label hintLabel = null;
	private EditableFileChooserComponent fileChooser;
	protected Text nameTextField = null;
	protected Text descTextField = null;
	protected Button sessionRadio = null;
	protected Button viewRadio = null;
	protected Button selectedRadio = null;
	protected Button removeConfidentialStringsCheckbox = null;

	/**
	 * These four flags are filled from the widgets in okPressed and are read back through the
	 * public is...Selected getters.
	 */
	protected boolean isSessionSelected = false;
	protected boolean isViewSelected = false;
	protected boolean isPathsSelected = false;
	protected boolean isRemoveConfidentialStringsSelected = false;
	/**
	 * Together with isAllowedToExportConfidentialStrings, decides whether the remove-confidential
	 * checkbox is enabled, checked and which text it shows.
	 */
	protected boolean containsConfidentialStrings = true;
	/**
	 * When false, no checkbox is built and isRemoveConfidentialStringsSelected stays false.
	 */
	protected boolean checkConfidentialStrings = false;

	protected boolean isSingleSelection = false;
	/**
	 * The name field is editable only when this and isSingleSelection are both true.
	 */
	protected boolean isRenamePossible = false;
	protected boolean isAllowedToExportConfidentialStrings = false;

	/**
	 * Creates a new {@link ExportSessionDialog}.
	 */
	public ExportSessionDialog(final Shell parentShell, final ExecPathSelector execPathSelector, final int pathCount,
			final String headerTitle, final String descriptionTitle, final String sessionName, final String sessionDescription,
			final boolean containsConfidentialStrings, final boolean checkConfidentialStrings,
			final boolean allowedToExportConfidentialStrings, final boolean isSingleSelection,
			final boolean isRenamePossible) {
		super(parentShell);
		this.setShellStyle(this.getShellStyle());
		this.execPathSelector = execPathSelector;
		this.pathCount = pathCount;
		this.headerTitle = headerTitle;
		this.descriptionTitle = descriptionTitle;

		this.sessionName = sessionName;
		this.sessionDescription = sessionDescription;
		this.containsConfidentialStrings = containsConfidentialStrings;
		this.checkConfidentialStrings = checkConfidentialStrings;

		this.isSingleSelection = isSingleSelection;
		this.isRenamePossible = isRenamePossible;

		isAllowedToExportConfidentialStrings = allowedToExportConfidentialStrings;
	}

	@Override
	protected Control createContents(final Composite parent) {
		// The title area and shell exist only after the superclass has built its contents, so the
		// image, title and message are set afterwards.
		final Control controls = super.createContents(parent);
		this.setTitleImage(ImageManager.instance().getImage("dlg/export.gif"));
		this.getShell().setText(headerTitle);
		this.setTitle(headerTitle);
		this.setMessage(descriptionTitle);
		return controls;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		GridLayout layout = null;
		final Composite composite = (Composite) super.createDialogArea(parent);
		final Composite dialogArea = UiUtils
				.createComposite(composite, SWT.NONE, 1, 6, 6, 4, 4, GridData.FILL_BOTH);

		// ************************** create the filename group **************************
		final Group formatGroup = new Group(dialogArea, SWT.SHADOW_ETCHED_IN);
		formatGroup.setText("Export");
		layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		formatGroup.setLayout(layout);
		formatGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// ************************** filename **************************
		final Composite generalContent = UiUtils.createComposite(formatGroup, SWT.NONE, 1, 4, 4, 12, 0,
				GridData.FILL_BOTH);
		// The chooser always starts in the client's configured session directory.
		fileChooserFilePath = Client.getClientConfig().getDirectorySession().getAbsolutePath();

		fileChooser = new EditableFileChooserComponent(generalContent, AbstractEditableChooserComponent.FileDialogType.save);
		fileChooser.setDirectoryMustExist(true);
		fileChooser.setFileMustExist(false);
		fileChooser.setFileExtensions(new String[] {
			".dts"
		});
		// The chooser reports its validation results to handleErrorMessage here, which is what
		// enables the Export button.
		fileChooser.setMessageHandler(this);
		fileChooser.setDialogFileName(fileChooserFileName);
		fileChooser.setDialogFilterPath(fileChooserFilePath);
		fileChooser.setDialogFilterExtensions(EXPORT_FILE_FILTER_EXTENSIONS);
		fileChooser.setDialogFilterNames(EXPORT_FILE_FILTER_NAMES);
		fileChooser.getTextField().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent event) {
				setHintBoxText("Specify the location and the filename for the session to export.");
			}
		});

		final Composite exportComposite = UiUtils.createComposite(generalContent, SWT.NONE, 1, 0, 0, 6, 0,
				GridData.FILL_HORIZONTAL);
		// ************************** selection radio button group **************************
		if (execPathSelector != null && pathCount >= 0) {
			// ************************** create the radio button group **************************
			sessionRadio = new Button(exportComposite, SWT.RADIO);
			sessionRadio.setText(TextUtils.merge("All {0} in session", new Object[] { "PurePaths" }));
			sessionRadio.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			viewRadio = new Button(exportComposite, SWT.RADIO);
			viewRadio.setText(TextUtils.merge("All {0} in view", new Object[] { "PurePaths" }));
			viewRadio.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			selectedRadio = new Button(exportComposite, SWT.RADIO);
			selectedRadio.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		// ************************** confidential strings checkbox **************************
		if (checkConfidentialStrings) {
			removeConfidentialStringsCheckbox = new Button(exportComposite, SWT.CHECK);
			removeConfidentialStringsCheckbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			removeConfidentialStringsCheckbox.setSelection(false);

			// Truth table: contains and allowed gives enabled and unchecked; not contains gives
			// disabled and unchecked; contains but not allowed gives disabled and checked, so
			// removal is forced for users without read permission.
			removeConfidentialStringsCheckbox.setEnabled(containsConfidentialStrings && isAllowedToExportConfidentialStrings);
			if (containsConfidentialStrings && isAllowedToExportConfidentialStrings) {
				removeConfidentialStringsCheckbox.setText("Remove confidential strings from session");
			}
			else if (!containsConfidentialStrings) {
				removeConfidentialStringsCheckbox
						.setText("Remove confidential strings from session (no confidential strings to remove)");
			}
			else if (!isAllowedToExportConfidentialStrings) {
				removeConfidentialStringsCheckbox
						.setText("Remove confidential strings from session (no permission to read confidential strings)");
				removeConfidentialStringsCheckbox.setSelection(true);
			}
		}

		// Only true when the radio block above ran, so execPathSelector is non-null here and the
		// view radio is always enabled.
		if (selectedRadio != null && sessionRadio != null && viewRadio != null) {
			// Example: pathCount 0 shows "not available" and disables the radio, while pathCount 3
			// shows ": 3" and preselects it.
			if (pathCount < 1) {
				selectedRadio.setText(TextUtils.merge("Active selected {0}: ", new Object[] { "PurePaths" }) + "not available");
			}
			else {
				selectedRadio.setText(TextUtils.merge("Active selected {0}: ", new Object[] { "PurePaths" }) + pathCount);
			}
			sessionRadio.setEnabled(true);
			viewRadio.setEnabled(this.execPathSelector != null);
			selectedRadio.setEnabled(pathCount > 0);
			// Preselection order: a positive path count selects the selected paths, otherwise the
			// view radio, otherwise the whole session.
			if (pathCount > 0) {
				sessionRadio.setSelection(false);
				viewRadio.setSelection(false);
				selectedRadio.setSelection(true);
			}
			else if (this.execPathSelector != null) {
				sessionRadio.setSelection(false);
				viewRadio.setSelection(true);
				selectedRadio.setSelection(false);
			}
			else {
				// there are no selected paths in this view (no session/view or no paths in it)
				sessionRadio.setSelection(true);
				viewRadio.setSelection(false);
				selectedRadio.setSelection(false);
			}
		}

		// ************************** custom separator **************************
		final Label separator = new Label(generalContent, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// ************************** sessionname and description **************************
		final Composite content = UiUtils.createComposite(generalContent, SWT.NONE, 2, 0, 0, 8, 8,
				GridData.FILL_BOTH);
		GridData data = null;
		final Label nameLabel = new Label(content, SWT.NONE);
		nameLabel.setText("Name:");

		final Composite textContent = UiUtils.createComposite(content, SWT.NONE, 2, 0, 0, 0, 0, GridData.HORIZONTAL_ALIGN_FILL);
		nameTextField = new Text(textContent, SWT.SINGLE | SWT.BORDER);
		nameLabel.setText("Name:");
		if (sessionName == null) {
			sessionName = "";
		}
		nameTextField.setText(sessionName);
		nameTextField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent event) {
				setHintBoxText("Enter a name for this session.");
			}

			@Override
			public void focusLost(final FocusEvent event) {
				// do nothing
			}
		});
		data = new GridData();
		data.widthHint = 337;
		data.horizontalAlignment = GridData.BEGINNING;
		nameTextField.setLayoutData(data);
		// Caps the session name at 50 characters.
		nameTextField.setTextLimit(50);
		// Renaming needs a single selection and permission to rename; the description below needs
		// only the single selection.
		nameTextField.setEnabled(this.isSingleSelection && isRenamePossible);

		final Label descLabel = new Label(content, SWT.NONE);
		descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		descLabel.setText("Description:");

		descTextField = new Text(content, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		if (sessionDescription == null) {
			sessionDescription = "";
		}
		descTextField.setText(sessionDescription);

		final GridData descTextLayoutData = new GridData();
		descTextLayoutData.heightHint = 60;
		descTextLayoutData.widthHint = 320;
		descTextLayoutData.horizontalAlignment = GridData.BEGINNING;
		descTextLayoutData.grabExcessHorizontalSpace = true;
		descTextField.setLayoutData(descTextLayoutData);
		descTextField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent event) {
				setHintBoxText("Enter optionally a description text for this session.");
			}

			@Override
			public void focusLost(final FocusEvent event) {
				// do nothing
			}
		});
		descTextField.setEnabled(this.isSingleSelection);

		// ************************** create the download link **************************
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		final Label spacer = new Label(content, SWT.NONE);
		spacer.setLayoutData(data);

		final Link linkLabel = new Link(content, SWT.NONE);
		linkLabel.setText("Download dynaTrace Viewer: <a>http://community.dynatrace.com/</a>");
		linkLabel.setLayoutData(data);
		linkLabel.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// The anchor has no href, so SWT passes the anchor text as event.text, and the
				// shown address is the one opened in the internal browser.
				try {
					PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser")
							.openURL(new URL(event.text));
				}
				catch (final PartInitException e) {
					DialogCenter
							.openWarning("The Browser support is currently not available.\nPlease visit the Eclipse/SWT FAQ website to get information how to fix this problem.");
				}
				catch (final MalformedURLException e) {
					DialogCenter.openWarning("Problem while opening a web browser");
				}
			}
		});

		// ************************** create the hint box **************************
		hintLabel = createHintBox(dialogArea);

		// init with default text
		setHintBoxText(TextUtils.merge("Select the set of {0} you want to export.", new Object[] { "PurePaths" }));

		return composite;
	}

	@Override
	protected Control createButtonBar(final Composite parent) {
		// The superclass creates the buttons through createButtonsForButtonBar, so the Export
		// button exists by the time it is disabled here.
		final Control control = super.createButtonBar(parent);
		// disable the 'Export' button until the file chooser reports a valid export file
		enableOkButton(false);
		return control;
	}

	protected Label createHintBox(final Composite parent) {
		final Composite hintArea = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 0, 0,
				GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_END);
		GridData data = new GridData();
		// A fixed height keeps the hint area from resizing as hint texts of different lengths are
		// shown.
		data.heightHint = 58;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.BEGINNING;
		hintArea.setLayoutData(data);

		final Group hintGroup = new Group(hintArea, SWT.SHADOW_ETCHED_IN);
		hintGroup.setText("Hint");
		final GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		hintGroup.setLayout(layout);
		hintGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label label = new Label(hintGroup, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_BOTH));
		return label;
	}

	/**
	 * Sets the text of the hint label in the dialog.
	 * 
	 * @param text
	 */
	public void setHintBoxText(final String text) {
		// Precondition: createDialogArea has already built hintLabel.
		hintLabel.setText(text);
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Registered under OK_ID, so okPressed, getButton and enableOkButton all refer to this
		// Export button.
		createButton(parent, IDialogConstants.OK_ID, "Export", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	public String getExportFileName() {
		// Null until okPressed accepts a chosen file; a declined overwrite leaves it unchanged.
		return exportFileName;
	}

	/**
	 * Returns the sessionname used for the generated dts file.
	 * 
	 * @return session name
	 */
	public String getSessionName() {
		// Before OK this is the constructor value, or "" once the dialog area has replaced a null;
		// afterwards it is the text of the name field.
		return sessionName;
	}

	/**
	 * Returns the session description.
	 * 
	 * @return session description
	 */
	public String getSessionDescription() {
		return sessionDescription;
	}

	/**
	 * Returns <code>true</code> if everything from the session should be exported, otherwise <code>false</code>.
	 * 
	 * @return <code>true</code> if everything from the session should be exported, otherwise <code>false</code>
	 */
	public boolean isAllInSessionSelected() {
		// True by default when no radios were built, because okPressed sets the flag before
		// looking at the radios.
		return isSessionSelected;
	}

	/**
	 * Returns <code>true</code> if everything that is matching the view should be exported, otherwise <code>false</code>. Returns
	 * <code>false</code> if no view was loaded to filter a subset of PurePaths.
	 * 
	 * @return <code>true</code> if everything that is matching the view should be exported, otherwise <code>false</code>. Returns
	 *         <code>false</code> if no view was loaded to filter a subset of PurePaths.
	 */
	public boolean isAllInViewSelected() {
		return isViewSelected;
	}

	/**
	 * Returns <code>true</code> if the selected paths should be exported, otherwise <code>false</code>.
	 * 
	 * @return <code>true</code> if the selected paths should be exported, otherwise <code>false</code>
	 */
	public boolean isSelectedPurePathsSelected() {
		return isPathsSelected;
	}

	/**
	 * Returns <code>true</code> if confidential strings should be removed, otherwise <code>false</code>.
	 * 
	 * @return <code>true</code> if confidential strings should be removed, otherwise <code>false</code>
	 */
	public boolean isRemoveConfidentialStringsSelected() {
		return isRemoveConfidentialStringsSelected;
	}

	@Override
	protected void okPressed() {
		// Default for dialogs built without radios, so callers still get a definite choice of the
		// whole session.
		isSessionSelected = true;

		if (sessionRadio != null) {
			isSessionSelected = sessionRadio.getSelection();
		}
		if (viewRadio != null) {
			isViewSelected = viewRadio.getSelection();
		}
		if (selectedRadio != null) {
			isPathsSelected = selectedRadio.getSelection();
		}
		if (removeConfidentialStringsCheckbox != null) {
			isRemoveConfidentialStringsSelected = removeConfidentialStringsCheckbox.getSelection();
		}

		if (nameTextField != null) {
			sessionName = nameTextField.getText();
		}
		if (descTextField != null) {
			sessionDescription = descTextField.getText();
		}

		// The flags, name and description above are stored even if the overwrite prompt below is
		// declined and the dialog stays open.
		final File file = fileChooser.getSelectedFile();
		if (file != null) {
			final String fileName = file.getAbsolutePath();
			final Text exportTextField = fileChooser.getTextField();

			if (file.exists()) {
				// shorten file names longer than 50 characters by replacing the middle part with "..."
				StringBuilder tempString = new StringBuilder(fileName);
				if (tempString.length() > 50) {
					// Keeps the first 10 and last 20 characters; for example, a 60-character path
					// loses indices 10 to 39 and becomes 33 characters with "..." in the middle.
					tempString.replace(10, tempString.length() - 20, "...");
				}

				// Any answer but YES puts focus back on the file field with its text selected, and
				// returns without closing, so the user can edit the path.
				if (DialogCenter.openConfirmDialog(TextUtils.merge("File ''{0}'' already exists.\nDo you want to replace it?",
						new Object[] { tempString.toString() })) != SWT.YES) {
					exportTextField.selectAll();
					exportTextField.setFocus();
					return;
				}
			}

			this.exportFileName = fileName;
		}

		// Closes with OK only after an accepted or new file; exportFileName stays null if the
		// chooser gave no file.
		super.okPressed();
	}

	@Override
	public void handleErrorMessage(final String message) {
		this.setErrorMessage(message);
		// A null message means the chooser found the input valid: the error area is cleared and
		// Export is enabled, while any message disables it.
		enableOkButton(message == null);
	}

	@Override
	public void handleInfoMessage(final String message) {
		// no action
	}

	@Override
	public void handleWarningMessage(final String message) {
		// no action
	}

	private void enableOkButton(final boolean enable) {
		final Button okButton = this.getButton(IDialogConstants.OK_ID);
		// Guards calls made before the button bar exists or after the dialog's widgets are
		// disposed.
		if (okButton != null && !okButton.isDisposed())
			okButton.setEnabled(enable);
	}

}
