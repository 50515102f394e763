/*
 * Lets the user store on disk the class byte code belonging to one chosen method. run checks
 * license support and calls gatherObjectives; processObjectives then pairs the byte arrays with
 * the class names by index. One array leads to a save-file dialog, several to a directory dialog
 * where each class gets its simple name plus .class. The chosen name and path persist in fields
 * between runs to preset the dialogs.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Saves the byte code of the class of the selected method to a file.
 * The byte code and class name are taken from AbstractDecompileMethodAction.
 * @see AbstractDecompileMethodAction#getByteCode()
 * @see AbstractDecompileMethodAction#getClassName()
 */
public class SaveMethodBytecodeAction extends AbstractDecompileMethodAction {
	
	public static final String FILE_FILTER_EXTENSION_CLASS = ".class";
	/**
	 * Yields the filter "*.class"; the display name in FILE_FILTER_NAMES is built from it.
	 */
	public static final String[] FILE_FILTER_EXTENSIONS = new String[] {"*" + FILE_FILTER_EXTENSION_CLASS};
	public static final String[] FILE_FILTER_NAMES = new String[] { "Java Class File (" + FILE_FILTER_EXTENSIONS[0] + ")"};

	// persisting fileChooserFileName and working dir
	String fileChooserFileName = null;
	/**
	 * After a save this is the absolute path of the chosen file or directory and becomes the next
	 * dialog's starting path.
	 */
	String fileChooserFilePath = null;
	
	/**
	 * The method whose class byte code is saved; the class name is used as the action id, shared
	 * by all instances.
	 */
	public SaveMethodBytecodeAction(MetaMethod metaMethod, CommunicationManagerInterface communicationManager) {
		super("Save Byte Code", communicationManager);
		this.metaMethod = metaMethod;
		
		setId(this.getClass().getName());
	}

	@Override
	public void run() {
		
		// check license support
		if (!checkLicenseSupport()) {
			return;
		}
		
		gatherObjectives();
	}

	@Override
	protected void processObjectives() {
		// Starts as true and is cleared below when exactly one byte array is returned.
		boolean usingMultiSelect = true;
		byte[][] b = getByteCode();
		
		if(b == null || b.length < 1)
			return;
		
		// Exactly one array selects the single-file dialog; two or more select the directory
		// dialog.
		if(b.length == 1)
			usingMultiSelect = false;
		
		String[] className = getClassName();
		// Only the first name is checked here; later null names are skipped during cleanup and
		// writing.
		if(className == null || className[0] == null)
			return;

		for(int i = 0; i < className.length; i++) {
			if(className[i] == null)
				continue;
			// Keeps the text after the last dot, so a.b.Main becomes Main; the bounds leave names
			// with no usable dot unchanged.
			int lastPointPos = className[i].lastIndexOf(".");
			if(lastPointPos > 0 && lastPointPos+1 < className[i].length()) {
				className[i] = className[i].substring(lastPointPos+1);
			}
		}
		
		// user chooses file to save
		String filename = null;
		if(usingMultiSelect) {
			DirectoryDialog fileDialog = new DirectoryDialog(Client.getShell());
	        fileDialog.setFilterPath(fileChooserFilePath); 
	        filename = fileDialog.open();
		} else {
			// Pre-fills the dialog with the simple name, for example Main.class.
			fileChooserFileName = className[0] + FILE_FILTER_EXTENSION_CLASS;
			FileDialog fileDialog = new FileDialog(Client.getShell(), SWT.SAVE | SWT.APPLICATION_MODAL);
			fileDialog.setFilterExtensions(FILE_FILTER_EXTENSIONS);
		    fileDialog.setFilterNames(FILE_FILTER_NAMES);
	        fileDialog.setFileName(fileChooserFileName);
	        fileDialog.setFilterPath(fileChooserFilePath); 
	        filename = fileDialog.open();
		}
        
        // Cancelling either dialog returns null and writes nothing.
        if (filename == null) 
        	return;
        File selectedFile = new File(filename);
        fileChooserFileName = selectedFile.getName();
        fileChooserFilePath = selectedFile.getAbsolutePath();
        
   		try {
   			// Index into b kept in step with className; it also advances for skipped null names so
   			// later arrays stay matched.
   			int i = 0;
   			for (String cls : className) {
				FileOutputStream strmOut = null;
   				if(usingMultiSelect) {
   					if(cls == null) {
   						i++;
   						continue;
   					}
   					strmOut = new FileOutputStream(new File(selectedFile, cls + FILE_FILTER_EXTENSION_CLASS));
   				} else {
   					// In single mode the chosen file itself is the target.
   					strmOut = new FileOutputStream(selectedFile);
   				}
   				try {
					strmOut.write(b[i++]);
					strmOut.flush();
				} finally {
					// The stream is always closed, and any close exception is ignored.
					try { strmOut.close();	} catch (Exception e) {}
				}
   			}
		} catch (Throwable t) {
			// I/O failures name the target path in the dialog; other throwables get a generic
			// internal error text, both with the exception message appended when present.
			if(t instanceof IOException) {
				String errorMessage = TextUtils.merge("The File \"{0}\" could not be written.", selectedFile.getAbsolutePath());
				if(t.getMessage() != null) {
					errorMessage += "\n" + t.getMessage();
				}
				MessageDialog.openError(
					Client.getShell(),
					"Save Byte Code", 
					errorMessage
				);
			} else {
				String errorMessage = "An internal Error occurred while running";				
				if(t.getMessage() != null) {
					errorMessage += "\n" + t.getMessage();
				}
				MessageDialog.openError(
					Client.getShell(),
					"Save Byte Code", 
					errorMessage
				);
			}
		}
	}
}
