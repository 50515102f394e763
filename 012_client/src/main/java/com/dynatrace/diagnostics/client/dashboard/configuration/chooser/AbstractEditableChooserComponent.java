/*
 * Provides a file path chooser made of an optional label, an editable text field and a Browse
 * button, and leaves checking the path to subclasses through validate. Each edit in the field runs
 * validate. Browse opens an SWT open or save dialog preset with any dialog settings given, adds
 * the first configured extension when the chosen name has none of them, puts the result into the
 * field and validates again. When a subclass calls setSelectedFile with a file, its name and
 * parent directory are kept so the next dialog opens there. The label cell takes no space in the
 * grid until setText gives it text.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.chooser;

import com.dynatrace.diagnostics.global.MessageHandlerInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.GridComposite;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractEditableChooserComponent {
	public static enum FileDialogType {
		open, save
	}

	private GridComposite mainControl;
	private Label textLabel;
	private Text textField;
	private Button browseButton;
	/**
	 * Matched as case-insensitive suffixes of the path. Example: with {".xml"}, a dialog result of
	 * "/tmp/out" becomes "/tmp/out.xml", while "/tmp/OUT.XML" is left unchanged.
	 */
	private String[] fileExtensions;

	private String dialogFileName;
	private String dialogFilterPath;
	private String[] dialogFilterExtensions;
	private String[] dialogFilterNames;
	/**
	 * -1 leaves the dialog's own default filter index in place.
	 */
	private int dialogFilterIndex = -1;

	private MessageHandlerInterface messageHandler;
	private File selectedFile;
	private FileDialogType fileDialogType;

	protected AbstractEditableChooserComponent(Composite parent,
			FileDialogType fileDialogType) {
		this.fileDialogType = fileDialogType;
		createControl(parent);
	}

	private Control createControl(Composite parent) {
		// Starts with two columns, text field and button, because the label is excluded until
		// setText gives it text.
		mainControl = GridComposite.newInstance(parent, SWT.NONE, 2, false)
				.setGridData(SWT.FILL, SWT.NONE, true, false).setMargin(0)
				.setSpacing(8, 4);

		textLabel = new Label(mainControl, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		// An excluded control takes no grid cell, so the label is hidden without being disposed.
		gridData.exclude = true;
		textLabel.setLayoutData(gridData);

		textField = new Text(mainControl, SWT.SINGLE | SWT.BORDER);
		textField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		browseButton = new Button(mainControl, SWT.NONE);
		browseButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));
		browseButton.setText("Browse..."); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// The mode given to the constructor chooses between an SWT save dialog and an open
				// dialog.
				FileDialog dialog = new FileDialog(mainControl.getShell(),
						((fileDialogType == FileDialogType.save) ? SWT.SAVE
								: SWT.OPEN) | SWT.APPLICATION_MODAL);

				// Each setting is applied only when it was set, so unset values leave the dialog
				// defaults.
				if (dialogFileName != null) {
					dialog.setFileName(dialogFileName);
				}
				if (dialogFilterPath != null) {
					dialog.setFilterPath(dialogFilterPath);
				}
				if (dialogFilterExtensions != null) {
					dialog.setFilterExtensions(dialogFilterExtensions);
				}
				if (dialogFilterNames != null) {
					dialog.setFilterNames(dialogFilterNames);
				}
				if (dialogFilterIndex >= 0) {
					dialog.setFilterIndex(dialogFilterIndex);
				}

				String filename = dialog.open();
				// A cancelled dialog returns null; the field and selected file stay unchanged.
				if (filename == null) {
					return;
				}

				if (fileExtensions != null && fileExtensions.length != 0) {
					boolean hasExtension = false;
					for (String extension : fileExtensions) {
						// Empty entries are skipped, because every name ends with the empty string
						// and would always count as a match.
						if (!extension.isEmpty()) {
							if (filename.toLowerCase().endsWith(
									extension.toLowerCase())) {
								hasExtension = true;
							}
						}
					}
					if (!hasExtension) {
						// Only the first entry is appended, even when several extensions are
						// allowed.
						filename += fileExtensions[0];
					}
				}

				textField.setText(filename);
				validate();
			}
		});
		return mainControl;
	}

	/**
	 * Disables both field and button, while setEditable only affects typing and leaves Browse
	 * usable.
	 */
	public final void setEnabled(boolean enabled) {
		textField.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}

	public final void setEditable(boolean editable) {
		textField.setEditable(editable);
	}

	public final Control getControl() {
		return mainControl;
	}

	protected final MessageHandlerInterface getMessageHandler() {
		return messageHandler;
	}

	public final void setMessageHandler(MessageHandlerInterface messageHandler) {
		this.messageHandler = messageHandler;
	}

	/**
	 * Runs on every text change and after Browse; subclasses decide whether the text is acceptable
	 * and report that in the result.
	 */
	public abstract boolean validate();

	public final File getSelectedFile() {
		return selectedFile;
	}

	/**
	 * Passing null clears the selection but keeps the last dialog name and directory.
	 */
	protected final void setSelectedFile(File selectedFile) {
		this.selectedFile = selectedFile;
		if (selectedFile != null) {
			dialogFileName = selectedFile.getName();
			dialogFilterPath = selectedFile.getAbsoluteFile().getParent();
		}
	}

	public final Text getTextField() {
		return textField;
	}

	/**
	 * Null hides the label and goes back to two columns; any other text shows it as the first of
	 * three columns.
	 */
	public final void setText(String text) {
		if (text == null) {
			mainControl.setNumColumns(2);
			textLabel.setText(""); //$NON-NLS-1$
			GridData gridData = (GridData) textLabel.getLayoutData();
			gridData.exclude = true;
		} else {
			mainControl.setNumColumns(3);
			textLabel.setText(text);
			GridData gridData = (GridData) textLabel.getLayoutData();
			gridData.exclude = false;
		}
	}

	protected final String[] getFileExtensions() {
		return fileExtensions;
	}

	public final void setFileExtensions(String[] fileExtensions) {
		this.fileExtensions = fileExtensions;
	}

	public final void setDialogFileName(String dialogFileName) {
		this.dialogFileName = dialogFileName;
	}

	public final void setDialogFilterPath(String dialogFilterPath) {
		this.dialogFilterPath = dialogFilterPath;
	}

	public final void setDialogFilterExtensions(String[] dialogFilterExtensions) {
		this.dialogFilterExtensions = dialogFilterExtensions;
	}

	public final void setDialogFilterNames(String[] dialogFilterNames) {
		this.dialogFilterNames = dialogFilterNames;
	}

	public final void setDialogFilterIndex(int dialogFilterIndex) {
		this.dialogFilterIndex = dialogFilterIndex;
	}

}
