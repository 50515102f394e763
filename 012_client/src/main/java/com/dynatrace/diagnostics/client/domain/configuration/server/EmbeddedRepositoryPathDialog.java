/*
 * Modal dialog that asks for an embedded repository path, either typed in or picked with a
 * directory chooser that starts at the current path. Every change to the text field re-runs
 * validation, which copies the text into embeddedPathSting and marks the input invalid when it is
 * empty. getEmbeddedRepositoryPath returns that last validated copy.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Input dialog for the path of the embedded repository
 */
public class EmbeddedRepositoryPathDialog extends ConfigurationDialog {
	/**
	 * Both widgets are created in initContent and stay null until it runs.
	 */
	Label embeddedPathLabel = null;
	Text embeddedPath = null;
	
	/**
	 * A copy of the text field refreshed on each validation, so the getter returns the text as of
	 * the last modify event, or "" if initContent never ran.
	 */
	String embeddedPathSting = "";
	
	/**
	 * Prefills the text field and sets the chooser's starting folder, while null or empty means
	 * neither happens.
	 */
	String currentEmbeddedPath = "";
	
	/**
	 * Height of the dialog
	 */
	private static final int DIALOG_HEIGHT = 280;
	/**
	 * Width of the dialog
	 */
	private static final int DIALOG_WIDTH = 700;

	/**
	 * @param parentShell The parent shell of the dialog
	 * @param shellStyle The style bits for the dialog's shell
	 * @param currentEmbeddedPath The currently configured embedded repository path
	 */
	public EmbeddedRepositoryPathDialog(Shell parentShell, int shellStyle, String currentEmbeddedPath) {
		// Application modality is always added to whatever style bits the caller passes.
		super(parentShell, shellStyle|SWT.APPLICATION_MODAL);
		
		this.currentEmbeddedPath = currentEmbeddedPath;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#getDefaultShellSize()
	 */
	protected Point getDefaultShellSize() {
		// The dialog opens 700 wide by 280 high, and the same pair is set as the minimum shell
		// size in initContent.
		return new Point(DIALOG_WIDTH, DIALOG_HEIGHT);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#getTitleImage()
	 */
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/configure.gif");
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#getTitleText()
	 */
	protected String getTitleText() {
		return "Repository Import";
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#initContent(org.eclipse.swt.widgets.Composite)
	 */
	protected void initContent(Composite parent)
	{
		getShell().setMinimumSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		// create Path group
		Group pathGroup = new Group(parent, SWT.NONE);
		// Three columns hold the label, the horizontally stretching text field and the Choose
		// button.
		GridLayout layout = new GridLayout(3,false);
		pathGroup.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		pathGroup.setLayoutData(data);
		pathGroup.setText("Embedded Repository Path");
		
		// Path label
		embeddedPathLabel = new Label(pathGroup, SWT.NONE);
		embeddedPathLabel.setText("Path:");
		
		// Path text field
		embeddedPath = new Text(pathGroup, SWT.BORDER);
		embeddedPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The listener is attached before the prefill below, so setting the initial text already
		// runs validation.
		embeddedPath.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				validateAllComponents();
			}
		});
		if (currentEmbeddedPath!=null && currentEmbeddedPath.length() > 0) {
			embeddedPath.setText(currentEmbeddedPath);
		}
		
		// Path choose button
		Button chooseButton = new Button(pathGroup, SWT.PUSH);
		chooseButton.setText("Choose...");
		chooseButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				
				DirectoryDialog directoryDialog = new DirectoryDialog(Client.getShell(), SWT.OPEN|SWT.APPLICATION_MODAL);

				if (currentEmbeddedPath!=null && currentEmbeddedPath.length() > 0) {
					directoryDialog.setFilterPath(currentEmbeddedPath);
				}
				else {
					// A null filter path leaves the chooser's starting folder to the platform
					// default.
					directoryDialog.setFilterPath(null);
				}

				directoryDialog.setMessage("Choose Embedded Repository Path");
				directoryDialog.setText("Choose Embedded Repository Path");

				// open returns null when the chooser is cancelled, which leaves the field
				// unchanged. A chosen folder replaces the text and is validated through the modify
				// listener.
				String dirName = directoryDialog.open();
				if(dirName != null) {
					embeddedPath.setText(dirName);
				}
			}
		});
		
		setTitle("Input Embedded Repository path");
		setHintBoxText(TextUtils.merge("The Embedded Repository path has to be relative to the {0} installation directory.", 
				Version.getServerName()));

		// An explicit validation flags an empty initial field before the user types anything.
		validateAllComponents();
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#validateAllComponents()
	 */
	public void validateAllComponents()
	{
		String errorMessage = null;
		embeddedPathSting = embeddedPath.getText();
		// Only emptiness is checked, so a path made of a single space counts as valid input.
		if (embeddedPathSting == null || embeddedPathSting.equals("")) {
			errorMessage = "Path cannot be empty.";
		}
		// A null message marks the input as valid.
		setValidInput( errorMessage );
	}

	/**
	 * @return the embedded repository path entered by the user
	 */
	public String getEmbeddedRepositoryPath() {
		return embeddedPathSting;
	}
}
