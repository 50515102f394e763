package com.dynatrace.diagnostics.client.dashboard.configuration.chooser;

import com.dynatrace.diagnostics.global.MessageHandlerInterface;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

public final class EditableFileChooserComponent extends
		AbstractEditableChooserComponent {

	/**
	 * Invariant kept by the two setters: fileMustExist implies directoryMustExist.
	 */
	private boolean directoryMustExist;
	private boolean fileMustExist;

	public EditableFileChooserComponent(Composite parent,
			FileDialogType fileDialogType) {
		super(parent, fileDialogType);
	}

	/**
	 * Sets whether the user must enter an existing directory. If the parameter
	 * is <code>false</code>, the file need not exist.
	 * 
	 * @param directoryMustExist
	 *            Defines if the file's parent directory must exist or not.
	 */
	public final void setDirectoryMustExist(boolean directoryMustExist) {
		this.directoryMustExist = directoryMustExist;
		// Dropping the directory requirement also drops the file requirement.
		if (!directoryMustExist) {
			setFileMustExist(false);
		}
	}

	/**
	 * Sets whether the user must enter an existing file or not. If
	 * <code>true</code>, the <code>directoryMustExist</code> flag will be set
	 * to <code>true</code>, too!
	 * 
	 * @param fileMustExist
	 *            Defines if the entered file must exist or not.
	 */
	public final void setFileMustExist(boolean fileMustExist) {
		if (fileMustExist) {
			// Set first, so the invariant holds.
			setDirectoryMustExist(true);
		}
		this.fileMustExist = fileMustExist;
	}

	@Override
	public boolean validate() {
		String filename = getTextField().getText();
		if (filename == null || filename.isEmpty()) {
			setErrorMessage("No file entered."); //$NON-NLS-1$
			// Every failing check clears the selected file, so getSelectedFile() is null whenever
			// validation fails.
			setSelectedFile(null);
			return false;
		}

		File file = new File(filename);

		if (directoryMustExist) {
			File parentFile = file.getParentFile();
			// Passes if the path has no parent but exists itself, such as a root, or if its parent
			// is an existing directory. E.g. "/tmp/x.log" passes when /tmp is a directory, even if
			// x.log is absent.
			boolean isExistingRoot = (parentFile == null) && file.exists();
			boolean isExistingParent = (parentFile != null)
					&& parentFile.exists();
			boolean isExistingParentDirectory = (parentFile != null)
					&& parentFile.isDirectory();
			if (!isExistingRoot && !isExistingParent
					|| !isExistingRoot && !isExistingParentDirectory) {
				setErrorMessage("The entered path does not exist."); //$NON-NLS-1$
				setSelectedFile(null);
				return false;
			}
		}

		// isFile(), so an existing directory fails here.
		if (fileMustExist && !file.isFile()) {
			setErrorMessage("The entered file does not exist."); //$NON-NLS-1$
			setSelectedFile(null);
			return false;
		}

		String[] fileExtensions = getFileExtensions();
		// Same case-insensitive suffix rule as the Browse button. Empty entries are skipped, so a
		// list of only empty entries accepts no name.
		if (fileExtensions != null && fileExtensions.length != 0) {
			boolean hasExtension = false;
			for (String extension : fileExtensions) {
				if (!extension.isEmpty()) {
					if (filename.toLowerCase()
							.endsWith(extension.toLowerCase())) {
						hasExtension = true;
					}
				}
			}
			if (!hasExtension) {
				setErrorMessage("The entred file's extension is not allowed."); //$NON-NLS-1$
				setSelectedFile(null);
				return false;
			}
		}

		// null clears any earlier error shown by the handler.
		setErrorMessage(null);
		setSelectedFile(file);
		return true;
	}

	private void setErrorMessage(String errorMessage) {
		MessageHandlerInterface messageHandler = getMessageHandler();
		// Without a handler, a failure shows only in the return value and the null selected file.
		if (messageHandler != null) {
			messageHandler.handleErrorMessage(errorMessage);
		}
	}

}
