/*
 * Shows a resizable dialog for editing a long multi-line property value, with an Import button
 * that replaces the text with the contents of a chosen .txt or .xml file. A modify listener keeps
 * configurationString in step with the text widget. As a result, getConfigurationString returns
 * the edited text after the dialog closes whether or not it was confirmed, and the caller decides
 * from open()'s result whether to use it. getBytesFromFile reads the whole file into one array and
 * throws an IOException if fewer bytes arrive than the file's length.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PluginPropertyMultiLineEditorDialog extends ConfigurationDialog {

	/**
	 * Starts as the caller's text and then follows every edit. It must not be null when
	 * initContent runs, because SWT's Text.setText rejects null; the factory passes an empty
	 * string when there is no value.
	 */
	private String configurationString = null;
	private String title = null;
	/**
	 * Shown both as the dialog's title line and in its hint box.
	 */
	private String description = null;
	private Text text = null;
	private Button importButton = null;
	
	protected PluginPropertyMultiLineEditorDialog(Shell parentShell, int style, String configurationString, String title, String description) {
		super(parentShell, style);
		this.configurationString = configurationString;
		this.title = title;
		this.description = description;
	}

	protected Point getDefaultShellSize() {
		return new Point(500, 650);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/appheader.gif");
	}
	
	
	@Override
	protected String getTitleText() {
		return title;
	}


	protected void initContent(Composite parent) {
		
		// Minimum size of the dialog
		getShell().setMinimumSize(300,300);
		
		// The container for the common input fields
		Group editGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		editGroup.setText("Edit");
		GridLayout gl = new GridLayout();
		gl.marginHeight = 8;
		gl.marginWidth = 8;
		gl.verticalSpacing = 8;
		gl.horizontalSpacing = 0;
		editGroup.setLayout(gl);
		editGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		
		// The Text
		text = new Text(editGroup,  SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Import also goes through setText, which fires this modify listener, so imported content
		// reaches configurationString too.
		text.setText(configurationString);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				configurationString = text.getText();
			}
		});
		
		importButton = new Button(editGroup, SWT.PUSH);
		importButton.setText("Import...");
		importButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				// Only the two listed extensions are offered in the file chooser's filter.
				dialog.setFilterExtensions(new String[] { "*.txt", "*.xml"});
				        
				String file = dialog.open();
				if (file != null) {
					try {
						String content = readFileAsAString(new File(file));
						text.setText(content);
					} catch (IOException ioex) {
						// On a read failure the text is left unchanged and an error is shown.
						DialogCenter.openError("Failed to load file: " + file, getShell());
					}
				}
			}
		});
		        

		setTitle(this.description);
		setHintBoxText(this.description);
	}
	
	
	public static String readFileAsAString(File file) throws IOException {
		// The bytes are decoded with the platform's default charset.
		return new String(getBytesFromFile(file));
	}
	
	public static byte[] getBytesFromFile(File file) throws IOException {
	    InputStream is = new FileInputStream(file);
	    try {
	 
	        // Get the size of the file
	        long length = file.length();
	 
	        // You cannot create an array using a long type.
	        // It needs to be an int type.
	        // Before converting to an int type, check
	        // to ensure that file is not larger than Integer.MAX_VALUE.
	        if (length > Integer.MAX_VALUE) {
	            // Java arrays are indexed by int, so a longer file cannot fit in one array. This
	            // case surfaces as an IllegalArgumentException rather than an IOException.
	            throw new IllegalArgumentException("File is too large! (larger or equal to 2G)");
	        }
	 
	        // Create the byte array to hold the data
	        byte[] bytes = new byte[(int)length];
	 
	        // Read in the bytes
	        int offset = 0;
	        int numRead = 0;
	        // read may return fewer bytes than requested, so the loop repeats until the array is
	        // full or read returns -1 at end of stream. For example, a 10-byte file read as 6 and
	        // then 4 bytes ends with offset 10.
	        while (offset < bytes.length
	               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
	            offset += numRead;
	        }
	 
	        // Ensure all the bytes have been read in
	        if (offset < bytes.length) {
	            // A stream that ended before length bytes arrived leaves offset short of the array
	            // size.
	            throw new IOException(TextUtils.merge("Could not completely read file {0}", new Object[]{file.getName()}));
	        }
	 
	        return bytes;
	    } finally {
	        // Close the input stream
	        is.close();
	    }
	}

	@Override
	public void validateAllComponents() {
	}

	/**
	 * Returns the latest text typed or imported, not only the text in place at confirmation.
	 */
	public String getConfigurationString() {
		return configurationString;
	}
	
}
