package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.dashboard.configuration.SourceReferenceSelectionComponent;
import com.dynatrace.diagnostics.client.dashboard.configuration.chooser.AbstractEditableChooserComponent;
import com.dynatrace.diagnostics.client.dashboard.configuration.chooser.EditableFileChooserComponent;
import com.dynatrace.diagnostics.client.domain.session.DeletionLockComponent;
import com.dynatrace.diagnostics.client.domain.session.LabelAddComponent;
import com.dynatrace.diagnostics.global.MessageHandlerInterface;
import com.dynatrace.diagnostics.global.MessageHandlerManager;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReferenceVariable;
import com.dynatrace.diagnostics.sdk.dashboard.SourceType;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Import dialog to select a destination source and a session file.
 * After finishing the dialog the specified session can be imported.
 * The validation and the check of the destination is not done by this class.
 */
public final class ImportSessionDialog extends ConfigurationDialog implements MessageHandlerInterface
{

	/**
	 * List of file extensions which are shown in the import file dialog
	 */
	public final static String IMPORT_FILE_FILTER_EXTENSIONS[] = {
		"*.dts",
		"*.dtds"
	};
	/**
	 * List of names for file extensions which are shown in the import file dialog
	 */
	public final static String IMPORT_FILE_FILTER_NAMES[] = {
		"Session (" + IMPORT_FILE_FILTER_EXTENSIONS[0] + ")",
		"Session 2.5.x, 2.6.x (" + IMPORT_FILE_FILTER_EXTENSIONS[1] + ")",
	};

	/**
	 * Routes messages from the destination chooser and the file chooser to handleErrorMessage and
	 * the other handlers of this dialog.
	 */
	private final MessageHandlerManager messageHandlerManager = new MessageHandlerManager(this);

	private String sessionFile;
	private AbstractSourceReference sourceReference;
	private final String hintText;
	private final String dialogTitle;
	private final String dialogMessage;
	private final String defaultImportDir;

	private Group sessionFileGroup;
	private EditableFileChooserComponent fileChooser;
	private LabelAddComponent addLabelComponent;
	private DeletionLockComponent deletionLockComponent;

	private boolean isSourceReferenceSelectable = true;

	/**
	 * Formats the current time for the default "Imported at" label.
	 */
	private final Formatter formatter = new Formatter(ClientConstants.FORMAT_INTERNAL_DATE, false, "-");

	/**
	 * Constructor, sets the title, hint box text and message of the dialog
	 * @param parentShell parentShell
	 * @param sourceReference current source reference
	 * @param sessionFile optional: filename of session file to import
	 * @param defaultImportDir optional: default import directory
	 * @param isSourceReferenceSelectable true if the source reference chooser should be enabled otherwise false, for example if <code>sourceReference</code> shouldn't be changed by the user
	 */
	public ImportSessionDialog(Shell parentShell, AbstractSourceReference  sourceReference, String sessionFile,
	                           String defaultImportDir, boolean isSourceReferenceSelectable)
	{

		super(parentShell, SWT.APPLICATION_MODAL);
		// This must not be null, because enableOrDisableDeletionLockComponent dereferences it
		// during initContent.
		this.sourceReference = sourceReference;
		this.sessionFile = sessionFile;
		this.defaultImportDir = defaultImportDir;
		hintText = "Select a destination and a session to import.";
		dialogTitle = "Import Session";
		dialogMessage = "Import a session to the specified destination";
		this.isSourceReferenceSelectable = isSourceReferenceSelectable;
	}

	/**
	 * Opens the dialog
	 * @return the return code
	 * @see org.eclipse.jface.dialogs.Dialog#open()
	 */
	@Override
	public int open()
	{

		return super.open();
	}

	/**
	 * SWT override
	 */
	@Override
	protected Point getDefaultShellSize()
	{

		return null;
	}

	/**
	 * Returns the title image of the dialog
	 *
	 * @return the title image of the dialog
	 */
	@Override
	protected Image getTitleImage()
	{

		return ImageManager.instance().getImage("dlg/appheader.gif");
	}

	/**
	 * Returns the title text of the dialog
	 *
	 * @return the title text of the dialog
	 */
	@Override
	protected String getTitleText()
	{

		return dialogTitle;
	}

	/**
	 * SWT override
	 */
	@Override
	protected Control createButtonBar(Composite parent)
	{

		Control control = super.createButtonBar(parent);
		// Validation runs only after the button bar exists, because error handling toggles the OK
		// button. An invalid or missing file therefore disables OK as soon as the dialog opens.
		fileChooser.validate();
		return control;
	}

	/**
	 * SWT override
	 */
	@Override
	protected void initContent(Composite parent)
	{

		// destination selection
		SourceReferenceSelectionComponent sourceReferenceChooser = new SourceReferenceSelectionComponent(parent,
				"Destination", false, false, false, false,
				new AbstractSourceReferenceVariable[0]);
		sourceReferenceChooser.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false));
		sourceReferenceChooser.addMessageHandler(messageHandlerManager.createMessageHandlerForSource(sourceReferenceChooser));
		sourceReferenceChooser.addListener(new SourceReferenceSelectionComponent.SourceSelectionListener()
		{

			public void sourceSelected(AbstractSourceReference source, boolean isLoading)
			{

				// The latest selection is kept here; getSourceReference returns it after the
				// dialog closes.
				ImportSessionDialog.this.sourceReference = source;
				enableOrDisableDeletionLockComponent(source);
			}

			public void sessionSelected(SessionReference session, boolean isLoading)
			{
			}

		});
		// If this notifies the listener, deletionLockComponent is still null at this point.
		// enableOrDisableDeletionLockComponent tolerates that, and the state is applied again once
		// the component exists.
		sourceReferenceChooser.setSelection(sourceReference, null);
		sourceReferenceChooser.setEnabled(isSourceReferenceSelectable);

		// set dialog specific informations
		setTitle(dialogTitle);
		setHintBoxText(hintText);
		setMessage(dialogMessage);
		// The parent shell's icon is reused when it has one; otherwise the default icon stays.
		Image image = getParentShell().getImage();
		if(image != null)
		{
			getShell().setImage(image);
		}

		// file details group
		sessionFileGroup = new Group(parent, SWT.NONE);
		sessionFileGroup.setText("Import");
		sessionFileGroup.setLayout(new GridLayout(2, false));
		sessionFileGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// filechooser
		fileChooser = new EditableFileChooserComponent(sessionFileGroup,
				AbstractEditableChooserComponent.FileDialogType.open);
		// Only existing files with one of these extensions are accepted. The list mirrors
		// IMPORT_FILE_FILTER_EXTENSIONS without the wildcard.
		fileChooser.setDirectoryMustExist(true);
		fileChooser.setFileMustExist(true);
		fileChooser.setFileExtensions(new String[] {".dts", ".dtds"});
		fileChooser.setMessageHandler(messageHandlerManager.createMessageHandlerForSource(fileChooser));
		fileChooser.setDialogFilterPath(defaultImportDir);
		fileChooser.setDialogFilterExtensions(IMPORT_FILE_FILTER_EXTENSIONS);
		fileChooser.setDialogFilterNames(IMPORT_FILE_FILTER_NAMES);
		fileChooser.getTextField().addFocusListener(new FocusAdapter()
		{

			@Override
			public void focusGained(FocusEvent e)
			{

				setHintBoxText("Specify the location and the filename for the session to import.");
			}

		});
		// A null session file leaves the text field empty for the user to fill.
		if(sessionFile != null) fileChooser.getTextField().setText(sessionFile);

		// deletion lock
		deletionLockComponent = new DeletionLockComponent(sessionFileGroup, true, contextHelp);
		// Sets the lock state for the source from the constructor, which the listener may not have
		// applied yet.
		enableOrDisableDeletionLockComponent(sourceReference);

		// add label default: Imported at ...
		addLabelComponent = new LabelAddComponent(parent, TextUtils.merge("Imported at {0}",
				new Object[] {formatter.format(System.currentTimeMillis())}), contextHelp);
	}

	/**
	 * Checks if the source type is "local" and if, the <code>deletionLockComponent</code>
	 * will be disabled, otherwise it'll be enabled
	 * @param source reference to check for it's source type
	 */
	protected void enableOrDisableDeletionLockComponent(AbstractSourceReference source)
	{

		// This is null until initContent has created the component, so calls made before that are
		// ignored.
		if(deletionLockComponent != null)
		{
			// Local destinations cannot be deletion locked, so the checkbox is disabled for them.
			// The source must not be null.
			if(source.getType() == SourceType.local)
			{
				deletionLockComponent.setEnabled(false);
			}
			else
			{
				deletionLockComponent.setEnabled(true);
			}
		}
	}

	/**
	 * SWT override
	 */
	@Override
	public void validateAllComponents()
	{

	}

	/**
	 * Returns the selected source location
	 *
	 * @return the selected source location
	 */
	public AbstractSourceReference getSourceReference()
	{

		return sourceReference;
	}

	/**
	 * Returns the choosen session file
	 *
	 * @return the choosen session file
	 */
	public String getSessionFile()
	{

		// Returns null when no file is selected, otherwise the absolute path.
		File file = fileChooser.getSelectedFile();
		String retValue = null;
		if(file != null)
		{
			retValue = file.getAbsolutePath();
		}
		return retValue;
	}

	/**
	 * Returns the new label
	 *
	 * @return the new label
	 */
	public String getNewLabel()
	{

		return addLabelComponent.getLabel().trim();
	}

	/**
	 * Returns if existing labels should be kept
	 *
	 * @return if existing labels should be kept
	 */
	public boolean isKeepExistingLabels()
	{

		return addLabelComponent.isKeepExistingLabels();
	}

	/**
	 * Returns if the session should be set to deletion locked
	 *
	 * @return if the session should be set to deletion locked
	 */
	public boolean isDeletionLocked()
	{

		// Valid only after initContent has created the component.
		return deletionLockComponent.isLocked();
	}


	/**
	 * Handle Error Message
	 *
	 * @param message
	 *            that should be shown
	 */
	public void handleErrorMessage(String message)
	{

		setErrorMessage(message);
		// OK is enabled exactly when there is no error; a null message clears the error and
		// enables OK.
		enableOkButton(message == null);
	}

	/**
	 * Handle Info Message
	 *
	 * @param message
	 *            that should be shown
	 */
	public void handleInfoMessage(String message)
	{

	}

	/**
	 * Handle Warning Message
	 *
	 * @param message
	 *            that should be shown
	 */
	public void handleWarningMessage(String message)
	{

	}
}
