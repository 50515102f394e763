/*
 * Builds a settings page of SWT widgets where the user edits four client directories (log,
 * reports, offline sessions, dashboards) and a base folder for plugin development, with each
 * change written straight into a shared ClientConfig. setClientDirectoryData must supply that
 * config before createContent runs, because building the plugin group reads from it. The directory
 * fields are filled in only when isEnabled holds. In each directory row, leaving the text field
 * runs getDirectory, which may offer to create a missing folder, and the "..." button runs
 * getNewDirectory to pick a folder in a dialog. Restore Defaults pushes the config's default paths
 * into all four fields and the config, while the plugin base path is checked on every keystroke
 * through the dialog's input-validity message.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ClientDirectoryConfigurationComponent extends ConfigurationComponent {
	
	/**
	 * Config that every listener reads and writes; it stays null until setClientDirectoryData
	 * supplies one. The focus handlers return early on null, while the button handlers, Restore
	 * Defaults and the plugin group call into it directly.
	 */
	ClientConfig clientConfig;
	
	/**
	 * Each directory has a text field and a browse button, kept as fields so the listeners and the
	 * initial fill below can reach them.
	 */
	private Text dirLogText;
	private Button dirLogButton;
	private Text dirReportsText;
	private Button dirReportsButton;
	private Text dirOfflineSessionsText;
	private Button dirOfflineSessionsButton;
	private Button restoreDefaultsButton;
	private Text dirDashboardsText;
	private Button dirDashboardsButton;

	protected ClientDirectoryConfigurationComponent(ConfigurationDialog configDialog) {
		super(configDialog, true, true);
	}

	/**
	 * Stacks two groups in a single-column composite: a two-column grid of directory rows, then a
	 * three-column plugin row. In each directory row a label spans both columns above its text
	 * field and button, so every directory takes two grid rows.
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {

        GridLayout layout = null;
        
        // Overall client directory configuration and its layout.
		Composite clientDirectoryConfigContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4,
				SWT.NONE, GridData.FILL_HORIZONTAL);

        // Group for the directory configuration settings.
        Group directoryGroup = new Group(clientDirectoryConfigContent, SWT.SHADOW_ETCHED_IN);
        directoryGroup.setText("dynaTrace Client Directories");
        layout = new GridLayout();
        // Two columns hold the text field and its "..." button; labels span both.
        layout.numColumns = 2;
        layout.marginHeight = 8;
        layout.marginWidth = 8;
        layout.verticalSpacing = 4;
        layout.horizontalSpacing = 4;
        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        directoryGroup.setLayout(layout);
        directoryGroup.setLayoutData(gridData);
        
        // Log directory.
        Label dirLogLabel = new Label(directoryGroup, SWT.NONE);
        // The enabled state is read from isEnabled once, at build time; nothing in this class
        // reapplies it later.
        dirLogLabel.setEnabled(isEnabled);
        dirLogLabel.setText("Log:");
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        dirLogLabel.setLayoutData(gridData);
        dirLogText = new Text(directoryGroup, SWT.BORDER);
        dirLogText.setText("");
        dirLogText.setEnabled(isEnabled);
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        dirLogText.setLayoutData(gridData);
        // When the field loses focus, getDirectory checks the typed path, using the config's
        // current path as the fallback. The result goes to both the config and the field, so a
        // refused or failed creation puts the old path back on screen.
        dirLogText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				if (clientConfig == null) return;
				// Example: the user types a folder that does not exist and answers No.
				// getDirectory returns the config's current path string, and the next two lines
				// store it again and show it in the field.
				String dirToUse = getDirectory(dirLogText, clientConfig.getPath(clientConfig.getDirectoryLog()));
				clientConfig.setDirectoryLog(dirToUse);
				dirLogText.setText(dirToUse);
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});
        dirLogButton = new Button(directoryGroup, SWT.NONE);
        dirLogButton.setEnabled(isEnabled);
        dirLogButton.setText("...");
        // Cancelling the dialog gives null, and the handler stops without touching the field or
        // the config. Otherwise the field is set first and the config copies the field's text, so
        // both hold the same string. The chosen path does not go through getDirectory.
        dirLogButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
                File curPath = null;
                // With no config, getNewDirectory starts the dialog in the client root directory.
                if (clientConfig != null) curPath = clientConfig.getDirectoryLog();
                String newDirectory = getNewDirectory(curPath);
                if (newDirectory == null) return;
                dirLogText.setText(newDirectory);
                clientConfig.setDirectoryLog(dirLogText.getText());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection, such as pressing Enter on the button, behaves the same as a
				// click.
				widgetSelected(e);
			}
        	
        });
        
        // Reports directory.
        Label dirReportsLabel = new Label(directoryGroup, SWT.NONE);
        dirReportsLabel.setEnabled(isEnabled);
        dirReportsLabel.setText("Reports:");
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        dirReportsLabel.setLayoutData(gridData);
        dirReportsText = new Text(directoryGroup, SWT.BORDER);
        dirReportsText.setText("");
        dirReportsText.setEnabled(isEnabled);
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        dirReportsText.setLayoutData(gridData);
        // FocusAdapter lets this row override only focusLost; otherwise it behaves like the log
        // row.
        dirReportsText.addFocusListener(new FocusAdapter() {
        	@Override
			public void focusLost(FocusEvent e) {
				if (clientConfig == null) return;
				String dirToUse = getDirectory(dirReportsText, clientConfig.getPath(clientConfig.getDirectoryReport()));
				clientConfig.setDirectoryReport(dirToUse);
				dirReportsText.setText(dirToUse);
			}
        });
        dirReportsButton = new Button(directoryGroup, SWT.NONE);
        dirReportsButton.setEnabled(isEnabled);
        dirReportsButton.setText("...");
        dirReportsButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
                File curPath = null;
                if (clientConfig != null) curPath = clientConfig.getDirectoryReport();
                String newDirectory = getNewDirectory(curPath);
                if (newDirectory == null) return;
                dirReportsText.setText(newDirectory);
                clientConfig.setDirectoryReport(dirReportsText.getText());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
        	
        });
        
        // Offline sessions directory.
        Label dirOfflineSessionsLabel = new Label(directoryGroup, SWT.NONE);
        dirOfflineSessionsLabel.setEnabled(isEnabled);
        dirOfflineSessionsLabel.setText("Offline Sessions:");
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        dirOfflineSessionsLabel.setLayoutData(gridData);
        dirOfflineSessionsText = new Text(directoryGroup, SWT.BORDER);
        dirOfflineSessionsText.setText("");
        dirOfflineSessionsText.setEnabled(isEnabled);
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        dirOfflineSessionsText.setLayoutData(gridData);
        // This row is labelled offline sessions but reads and writes the config's download
        // directory.
        dirOfflineSessionsText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				if (clientConfig == null) return;
				String dirToUse = getDirectory(dirOfflineSessionsText, clientConfig.getPath(clientConfig.getDirectoryDownload()));
				clientConfig.setDirectoryDownload(dirToUse);
				dirOfflineSessionsText.setText(dirToUse);
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});
        dirOfflineSessionsButton = new Button(directoryGroup, SWT.NONE);
        dirOfflineSessionsButton.setEnabled(isEnabled);
        dirOfflineSessionsButton.setText("...");
        dirOfflineSessionsButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
                File curPath = null;
                if (clientConfig != null) curPath = clientConfig.getDirectoryDownload();
                String newDirectory = getNewDirectory(curPath);
                if (newDirectory == null) return;
                dirOfflineSessionsText.setText(newDirectory);
                clientConfig.setDirectoryDownload(dirOfflineSessionsText.getText());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
        	
        });
        
        // Dashboards directory.
        Label dirDashboardsLabel = new Label(directoryGroup, SWT.NONE);
        dirDashboardsLabel.setEnabled(isEnabled);
        dirDashboardsLabel.setText("Dashboards:");
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        dirDashboardsLabel.setLayoutData(gridData);
        dirDashboardsText = new Text(directoryGroup, SWT.BORDER);
        dirDashboardsText.setText("");
        dirDashboardsText.setEnabled(isEnabled);
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        dirDashboardsText.setLayoutData(gridData);
        // Dashboards use the config's dashboards path, and its default comes from
        // getDefaultDirectoryDashboards.
        dirDashboardsText.addFocusListener(new FocusAdapter() {
        	@Override
			public void focusLost(FocusEvent e) {
				if (clientConfig == null) return;
				String dirToUse = getDirectory(dirDashboardsText, clientConfig.getPath(clientConfig.getDashboardsPath()));
				clientConfig.setDashboardsPath(dirToUse);
				dirDashboardsText.setText(dirToUse);
			}
        });
        dirDashboardsButton = new Button(directoryGroup, SWT.NONE);
        dirDashboardsButton.setEnabled(isEnabled);
        dirDashboardsButton.setText("...");
        dirDashboardsButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
                File curPath = null;
                if (clientConfig != null) curPath = clientConfig.getDashboardsPath();
                String newDirectory = getNewDirectory(curPath);
                if (newDirectory == null) return;
                dirDashboardsText.setText(newDirectory);
                clientConfig.setDashboardsPath(dirDashboardsText.getText());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
        	
        });
        
		// Restore default values.
        restoreDefaultsButton = new Button(directoryGroup, SWT.NONE);
        restoreDefaultsButton.setEnabled(isEnabled);
        restoreDefaultsButton.setText("Restore Defaults");
        GridData data = new GridData();
        // The button spans both columns and grabs the spare space, aligned END on both axes, so it
        // sits in the lower right corner of the group.
        data.horizontalAlignment = GridData.END;
        data.verticalAlignment = GridData.END;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalSpan = 2;
        restoreDefaultsButton.setLayoutData(data);
        restoreDefaultsButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Fields are filled first, and the config then copies each field's text. setText
				// fires no focus event, so default paths skip the existence check and the create
				// prompt.
				dirLogText.setText(clientConfig.getPath(clientConfig.getDefaultDirectoryLog()));
				dirReportsText.setText(clientConfig.getPath(clientConfig.getDefaultDirectoryReport()));
				dirOfflineSessionsText.setText(clientConfig.getPath(clientConfig.getDefaultDirectoryDownload()));
				dirDashboardsText.setText(clientConfig.getPath(clientConfig.getDefaultDirectoryDashboards()));
				clientConfig.setDirectoryLog(dirLogText.getText());
				clientConfig.setDirectoryReport(dirReportsText.getText());
				clientConfig.setDirectoryDownload(dirOfflineSessionsText.getText());
				clientConfig.setDashboardsPath(dirDashboardsText.getText());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
        	
        });
        
        //group - base folder for plugin development
        Group pdeGroup = new Group(clientDirectoryConfigContent, SWT.SHADOW_ETCHED_IN);
        pdeGroup.setText("Plugin development");
        // Three columns: label, base path field and Browse button in one row.
        GridLayout pdeLayout = new GridLayout(3, false);
        pdeLayout.marginHeight = 8;
        pdeLayout.marginWidth = 8;
        pdeLayout.verticalSpacing = 4;
        pdeLayout.horizontalSpacing = 4;
        
        pdeGroup.setLayout(pdeLayout);
        pdeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Label basePathLabel = new Label(pdeGroup, SWT.NONE);
        basePathLabel.setText("Base path: ");
        
        final Text pathText = new Text(pdeGroup, SWT.BORDER | SWT.SINGLE);
        GridData fillh = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create();
        pathText.setLayoutData(fillh);
        // Runs at build time whatever isEnabled is, so clientConfig must already be set here. A
        // null base dir shows as an empty field.
        File baseDir = clientConfig.getPluginProjectConfig().getBaseDir();
        pathText.setText(baseDir == null ? "" : baseDir.getAbsolutePath());
        // Fires on every change to the text, including the setText done after Browse.
        pathText.addModifyListener(new ModifyListener() {
        	
			@Override
			public void modifyText(ModifyEvent e) {
				String text = pathText.getText();
		        // Empty text stores a null base dir, and any other text is stored as a File even
		        // before validation. Example: typing a path to a missing folder stores it and also
		        // posts the "existing folder" message. Clearing the field stores null and passes
		        // null to setValidInput.
		        if (text != null)
		        	clientConfig.getPluginProjectConfig().setBaseDir(text.isEmpty() ? null : new File(text));
		        if (text != null && !text.isEmpty() && !(new File(text)).isDirectory()) {
		        	configDialog.setValidInput("Please choose an existing folder.");
		        } else {
		          configDialog.setValidInput(null);
		        }
			}
		});
       
        Button pathButton = new Button(pdeGroup, SWT.NONE);
        pathButton.setText("Browse...");
        pathButton.addSelectionListener(new SelectionAdapter() {
        	
        	@Override
      		public void widgetSelected(SelectionEvent e) {
      			// The action gets an empty string and the plugin config, and may change the base
      			// dir. The field is refreshed only when a base dir is then set. That setText runs
      			// the modify listener, which writes the same path back and checks it again.
      			SelectPdeFolderAction selectPdeFolderAction = new SelectPdeFolderAction("", clientConfig.getPluginProjectConfig());
      			selectPdeFolderAction.run();
        		if (clientConfig.getPluginProjectConfig().getBaseDir() != null)
        			pathText.setText(clientConfig.getPluginProjectConfig().getBaseDir().getAbsolutePath());
      		}
        });
        
        // Set initial data.
        if (isEnabled) {
        	dirLogText.setText(clientConfig.getPath(clientConfig.getDirectoryLog()));
        	dirReportsText.setText(clientConfig.getPath(clientConfig.getDirectoryReport()));
        	dirOfflineSessionsText.setText(clientConfig.getPath(clientConfig.getDirectoryDownload()));
        	dirDashboardsText.setText(clientConfig.getPath(clientConfig.getDashboardsPath()));
        }
        
        return clientDirectoryConfigContent;
	}

	/**
	 * Check whether the given directory exists: if so, returns the directory name held by the text field;
	 * if not, ask whether it should be created. If creation of the directory was successful, return the directory name
	 * held by the text field, otherwise return the original directory name.
	 * 
	 * @param dirNameText	A Text SWT component that holds the name of the directory to be analyzed.
	 * @param originalDirName	The directory name to fall back to.
	 * @return	The directory name to be used at the text field displaying the client directories to be configured.
	 */
	protected String getDirectory(Text dirNameText, String originalDirName) {
		// The text is read here and again on return, so the value checked and the value returned
		// are the same field contents.
		File file = new File(dirNameText.getText());
		// A path that names a plain file fails this test and also gets the create prompt.
		if (file.exists() && file.isDirectory()) {
			return dirNameText.getText();
		} 
		int shouldCreate = DialogCenter.openConfirmDialog("Directory does not exist", "The specified directory does not exist. Should it be created?");
		if (shouldCreate == SWT.YES) {
			boolean created1 = false;
			boolean created2 = false;
			// Both calls always run. mkdirs creates missing parents. mkdir returns false when the
			// folder already exists, so after mkdirs succeeds created2 is false while created1 is
			// true. Example: a new folder under an existing parent gives true, false, and the
			// typed text is returned.
			created1 = file.mkdirs();
			created2 = file.mkdir();
			if (created1 || created2) {
				return dirNameText.getText();
			} else {
				// After this message, control falls through to return the fallback name.
				DialogCenter.openInformation("Failed to create the specified directory. Please check permissions of the enclosing directory.");
			}
		}
		// Reached when the user declines creation or when creation failed.
		return originalDirName;
	}

	/**
	 * This component supplies no config class.
	 */
	protected Class<?> getConfigClass() {
		return null;
	}

	@Override
    /**
     * Shows the hint text for the Client Directory Configuration.
     */
	public void setFocus() {
		// Without permission, only the refusal text is shown and the normal hint is skipped.
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change user settings.");
			return;
		}
		setHintBoxText("Specifies directories. Paths are relative to installation folder and can only be set to existing directories.");
	}
	
	
    /**
     * Returns the folder chosen in a modal directory dialog, or null if it was cancelled. The
     * dialog starts in curPath, or in the client root when curPath is null.
     */
    public String getNewDirectory(File curPath) {
        // Directory the dialog starts in.
        String startDirectory = null;
        if (curPath == null) {
            // Start in the client root directory.
            try {
                // Try to use the canonical path.
                startDirectory = Client.getClientConfig().getDirectoryRoot().getCanonicalPath();
            } catch (IOException e) {
                // If canonical path failed, we use the absolute path.
                startDirectory = Client.getClientConfig().getDirectoryRoot().getAbsolutePath();
            }
        } else {
            // The canonical path resolves "." and ".." segments and links. When that lookup
            // throws, the plain absolute path is used instead.
            try {
                // Try to use the canonical path.
                startDirectory = curPath.getCanonicalPath();
            } catch (IOException e) {
                // If canonical path failed, we use the absolute path.
                startDirectory = curPath.getAbsolutePath();
            }
        }
        startDirectory = startDirectory + File.separator;

        // The dialog is modal to the client shell, and open() blocks until the user closes it.
        DirectoryDialog directoryDialog = new DirectoryDialog(Client.getShell(), SWT.APPLICATION_MODAL | SWT.OPEN);
        directoryDialog.setFilterPath(startDirectory);
        return directoryDialog.open();

    }

	/**
	 * Enabling depends on both permission and a non-null config. The config is only stored here
	 * and no widget is refreshed, so the fields show its values only when this is called before
	 * createContent.
	 */
	public void setClientDirectoryData(ClientConfig clientConfig) {
        setEnabled(permissionGranted && clientConfig != null);
        this.clientConfig = clientConfig;
    }
	
}
