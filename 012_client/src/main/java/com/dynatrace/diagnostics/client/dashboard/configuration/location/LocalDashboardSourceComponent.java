/*
 * Local-disk source for the dashboard location dialog, built on a FileChooserComponent filtered to
 * ".dashboard.xml". In Save mode it shows a name field and a tree; picking a file or folder writes
 * a full path into that field. Any other mode shows a browse tree, and each selection stores its
 * folder in the dialog settings under "lastpath". setDashboardName splits a full path at its last
 * separator into a location and a name, and enables OK only when the name is non-empty. The static
 * lastOpenedFileDirectory carries the last browsed folder across instances.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.location;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.local.LocalCommunicationManager;
import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.client.dashboard.configuration.DashboardFileOperationType;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class LocalDashboardSourceComponent extends AbstractDashboardLocationComponent {

	
	/**
	 * Created by createContent; refresh, expandDirectory and getSelectedFiles need it, and
	 * isDisposed treats null as disposed.
	 */
	private FileChooserComponent fileChooser;
	/**
	 * Full path last built by getDashboardName or given to setDashboardName.
	 */
	private String dashboardFilePath;
	private String LASTPATH = "lastpath"; //$NON-NLS-1$
	private IDialogSettings settings;
	/**
	 * Static, so all instances share it; it starts at the configured dashboards folder and is
	 * updated by Open selections and the constructor.
	 */
	private static File lastOpenedFileDirectory = new File(Client.getConfigManager().getDashboardsPath().getAbsolutePath());
	
	
	/////////////////
	// constructor //
	/////////////////
	
	
	protected LocalDashboardSourceComponent(
			DashboardLocationDialog dashboardLocationDialog,
			LocalCommunicationManager communicationManager,
			DashboardLocation dashboardLocation,
			DashboardFileOperationType operationType
	) {
		super(dashboardLocationDialog, communicationManager, dashboardLocation, operationType);
		settings = dashboardLocationDialog.getDialogSettings();
		// A stored path that no longer exists is replaced by its parent if that is an existing
		// directory, otherwise by the dashboards folder; e.g. a deleted "/a/b" with "/a" present
		// gives "/a".
		if (settings.get(LASTPATH) != null) {
			lastOpenedFileDirectory = new File(settings.get(LASTPATH));
			if (!lastOpenedFileDirectory.exists()) {
				// take parent if exists and is a direktory as next best choice
				File parentFile = lastOpenedFileDirectory.getParentFile();
				if ((parentFile != null) && parentFile.exists() && parentFile.isDirectory()) {
					lastOpenedFileDirectory = parentFile;
				}
				else {
					// take the dashboards path
					lastOpenedFileDirectory = new File(Client.getConfigManager().getDashboardsPath().getAbsolutePath());
				}
			}
		}
	}
	
	
	//////////////////
	// create UI //
	//////////////////	

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		Composite content = super.createContent(parent, contextHelp);
		
		Composite composite = new Composite(content, SWT.NONE);
		// Provisional; each create method reassigns it, to the name field for Save and to the tree
		// for Open.
		focusControl = composite;
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL  | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL));
		
		if (operationType == DashboardFileOperationType.Save) {
			createContentForSave(composite, contextHelp);
		}
		else {
			createContentForOpen(composite, contextHelp);
		}
		Control fileChooserControl = fileChooser.getControl();
				
		createButtonBar(content, fileChooserControl);
		
		// Added on top of the mode-specific listeners to report the current dashboard entries to
		// selectionChanged.
		fileChooser.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectionChanged(getCurrentSelectedDashboardStorageEntries());
			}			
		});
		
		return content;
	}
	
	private void createContentForSave(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Two columns: the name field row first, then the label and the tree spanning both.
		parent.setLayout(new GridLayout(2, false));
		
		createNameTextfield(parent, contextHelp);
		
		Label label = createAvailableLabel(parent);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);		

        fileChooser = new FileChooserComponent();
		
		String dashboardFileName = getDashboardLocationDialog().getDashboardFileName();
		String directory = getDashboardLocation().getLocation();
		// Example: location "/d" and file "x.dashboard.xml" start on "/d/x.dashboard.xml", or on
		// "/d" if that file is absent.
		File initialFile = new File(directory, dashboardFileName);
		if (!initialFile.exists()) {
			initialFile = initialFile.getParentFile();
		}
		fileChooser.setInitalFile(initialFile);
		fileChooser.setFileExtensions(new String[] {".dashboard.xml"}); //$NON-NLS-1$
		// Folders stay selectable so a target folder can be chosen.
		fileChooser.setAllowFolderSelection(true);
		fileChooser.setLabelProvider(new LocalFileChooserLabelProvider());
        Control control = fileChooser.createControl(parent,  SWT.SINGLE  | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        
        gridData = new GridData(GridData.GRAB_HORIZONTAL  | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL);
        gridData.horizontalSpan = 2;
        control.setLayoutData(gridData);
        
        control.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Select an existing dashboard file to assume file location."));
		fileChooser.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				File selectedFile = fileChooser.getSelectedFile();
				if (selectedFile == null) {
					return;
				}
				else if (selectedFile.isFile()) {
					// compose name
					String filePath = selectedFile.getAbsolutePath();
					// Example: "/d/x.dashboard.xml" becomes "/d/x" in the name field.
					filePath = filePath.replace(".dashboard.xml", ""); //$NON-NLS-1$ //$NON-NLS-2$
					getNameText().setText(filePath);
				}
				else {
					// For a folder, the dialog's current dashboard name is placed inside it, e.g.
					// folder "/d" and name "x" give "/d/x".
					String filePath = getDashboardFilePath(selectedFile.getAbsolutePath(), getDashboardLocationDialog().getDashboardName());
					getNameText().setText(filePath);
				}
			}
		});
		// Double-clicking a file accepts the dialog at once; double-clicking a folder does nothing
		// here.
		fileChooser.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				File selectedFile = fileChooser.getSelectedFile();
				if (selectedFile == null) {
					return;
				}
				else if (selectedFile.isFile()) {
					String filePath = selectedFile.getAbsolutePath();
					filePath = filePath.replace(".dashboard.xml", ""); //$NON-NLS-1$ //$NON-NLS-2$
					getNameText().setText(filePath);
					getDashboardLocationDialog().closeWithOk();
				}
			}
		});
		
	    // set focus control
	    focusControl = getNameText();		
	}
	
	private void createContentForOpen(Composite parent, ContextHelpAreaComponent contextHelp) {
		parent.setLayout(new GridLayout());
		
		createAvailableLabel(parent);
        
        fileChooser = new FileChooserComponent();
		fileChooser.setInitalFile(lastOpenedFileDirectory);
		fileChooser.setFileExtensions(new String[] {".dashboard.xml"}); //$NON-NLS-1$
		// Folders stay visible and expandable but are left out of getSelectedFiles.
		fileChooser.setAllowFolderSelection(false);
		fileChooser.setLabelProvider(new LocalFileChooserLabelProvider());
        Control control = fileChooser.createControl(parent,  SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// Stores the selected folder, or a selected file's parent, in both the static field and
		// the dialog settings, so later dialogs start there.
		fileChooser.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				File selectedFile = fileChooser.getSelectedFile();
				if (selectedFile == null) {
					return;
				}

				File file = null;
				if (selectedFile.isFile()) {
					file = selectedFile.getParentFile();
				}
				else {
					file = selectedFile;
				}
				if (file != null) {
					lastOpenedFileDirectory = file;
					settings.put(LASTPATH, lastOpenedFileDirectory.getAbsolutePath());
				}
			}
		});
		// Captured for the expand toggle in the double-click listener.
		final TreeViewer viewer = fileChooser.getViewer();
		fileChooser.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				File selectedFile = fileChooser.getSelectedFile();
				if (selectedFile == null) {
					return;
				}
				// A file accepts the dialog; a folder toggles its expanded state.
				if (selectedFile.isFile()) {
					getDashboardLocationDialog().closeWithOk();
				}
				else {
					boolean isExpanded = viewer.getExpandedState(selectedFile);
					viewer.setExpandedState(selectedFile, !isExpanded);
				}
			}
		});
        
		control.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL  | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL));
        control.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Browse dashboard files, select them and press OK to open."));
        focusControl = control;
	}

	public void expandDirectory(File directory) {
	      // Acts only on an existing, collapsed directory, and needs createContent first.
	      if (directory.isDirectory() && directory.exists()) {
	         final TreeViewer viewer = fileChooser.getViewer();
	         boolean isExpanded = viewer.getExpandedState(directory);
	         if (!isExpanded) {
	            viewer.setExpandedState(directory, true);
	         }
	      }
	   
	}
	
	private Label createAvailableLabel(Composite parent) {
        Label dashboardsLabel = new Label(parent, SWT.NONE);
        dashboardsLabel.setText("Available Dashboards on " + getGroupName()  + ":");
        
        return dashboardsLabel;
	}
	
	@Override
	protected boolean isDisposed() {
		// Counts as disposed when no chooser exists or its control is missing or disposed.
		if (fileChooser == null) {
			return true;
		}
		
		Control fileChooserControl = fileChooser.getControl();
		if ((fileChooserControl != null) && !fileChooserControl.isDisposed()) {
			return false;
		}
		return true;			
	}
	
	@Override
	protected List<DashboardStorageEntry> getCurrentSelectedDashboardStorageEntries() {
		List<DashboardStorageEntry> result = new ArrayList<DashboardStorageEntry>();
		List<File> selectedFiles = fileChooser.getSelectedFiles();
		// Only existing regular files ending in ".dashboard.xml" become entries, e.g.
		// "/d/sales.dashboard.xml" gives an entry named "sales"; folders are skipped.
		for (File file : selectedFiles) {
			String fileName = file.getName();
			if (file.isFile() && fileName.endsWith(".dashboard.xml")) { //$NON-NLS-1$
				fileName = fileName.replace(".dashboard.xml", ""); //$NON-NLS-1$ //$NON-NLS-2$
				DashboardLocation location = DashboardLocation.createFromFile(file);
				DashboardStorageEntry entry = new DashboardStorageEntry(fileName, location, false);
				result.add(entry);
			}
		}
		return result;
	}
	

	/***
	 * return the currently selected files. Depending of the allowFolderSelection setting, folders might be included
	 * @return
	 */
	public List<File> getSelectedFiles() {
		return fileChooser.getSelectedFiles();
	}

	
	//////////////////
	// abstract API //
	//////////////////	


	@Override
	protected String getGroupName() {
		return "My Computer";
	}


	@Override
	protected void refresh() {
		// Removes the last selected file from the tree and from its cached directory listing.
		fileChooser.refresh();		
	}


	@Override
	protected String getDashboardName() {
       	// Rebuilt on every call from the current location and the dialog's name, e.g. "/d" and "x"
       	// give "/d/x".
       	dashboardFilePath = getDashboardFilePath(getDashboardLocation().getLocation(), getDashboardLocationDialog().getDashboardName());
		return dashboardFilePath;
	}
	
	private String getDashboardFilePath(String path, String name) {
		return new File(path, name).getAbsolutePath();		
	}

	@Override
	protected void setDashboardName(String text) {
		dashboardFilePath = text;
		// "/d/x" gives index 2, location "/d/" and name "x", so OK is enabled. "/d/" gives an
		// empty name, so OK is disabled. "x" (index -1) and "/x" (index 0) disable OK and change
		// neither location nor name.
		int index = dashboardFilePath.lastIndexOf(File.separator);
		if (index > 0) {
			String location = dashboardFilePath.substring(0, index + 1);
			setDashboardLocation(DashboardLocation.createFromFile(new File(location)));
			String name = dashboardFilePath.substring(index+1);
			super.setDashboardName(name);
			getDashboardLocationDialog().enableOkButton(!name.isEmpty());
		}
		else {
			getDashboardLocationDialog().enableOkButton(false);			
		}
	}

	
	@Override
	protected DashboardLocation createDashboardLocation(DashboardLocation dashboardLocation) {
		// A local location is copied; null or any other type falls back to the configured
		// dashboards folder.
		if ((dashboardLocation != null) && (dashboardLocation.getType() == DashboardLocation.DashboardLocationType.local)) {
			return DashboardLocation.createFromLocation(dashboardLocation);
		}
		
		File dashboardsDirectory = Client.getConfigManager().getDashboardsPath();			
		return DashboardLocation.createFromFile(dashboardsDirectory);
	}
	

	
	/**
	 * A non-root file is labelled with its dashboard name, plus " [Open]" when the dialog reports
	 * it open at that file's location; directories and roots use the system display name.
	 */
	private class LocalFileChooserLabelProvider extends FileChooserLabelProvider {
		
		@Override
		protected String getTextForFile(File file) {
			if (!file.isDirectory() && (file.getParentFile() != null)) {
				String dashboardName = Client.getDashboardConfigManager().getDashboardName(file);
				DashboardLocation location = DashboardLocation.createFromFile(file);
				boolean isOpened = getDashboardLocationDialog().isDashboardOpened(dashboardName, location);
				if (isOpened) {
					dashboardName += " [" + "Open" + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				return dashboardName;
			}
			return super.getTextForFile(file);
		}		
	}
}
