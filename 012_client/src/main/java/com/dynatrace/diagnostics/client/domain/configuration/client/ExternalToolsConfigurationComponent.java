/*
 * Builds a settings page with two editable values: the path of an external executable (typed in or
 * picked with a file dialog) and a host string. setExternalToolsData must run before
 * createContent, because the text widgets are filled from the fields it sets. After that, each
 * edit is written straight into the shared ClientConfig and then the whole dialog is validated.
 * The host group is built only outside viewer mode. setFocus chooses the hint text from the
 * inherited permission flag.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExternalToolsConfigurationComponent extends ConfigurationComponent {

    /**
     * Supplied by setExternalToolsData. The modify listeners write into this object on every edit,
     * so changes reach the config while the user types, not when OK is pressed.
     */
    ClientConfig clientConfig;

    /**
     * Holds the path text shown in the widget. It starts as reflectorPath's absolute path and is
     * updated by the modify listener and by the Browse button.
     */
    private String reflectorPathString;
    private File reflectorPath;
    private String truesightHost;

    private Text reflectorPathText;
    private Button reflectorPathBrowseButton;
    private Text truesightHostText;

    /**
     * Create ExternalToolsConfigurationComponent
     *
     * @param configDialog
     */
    protected ExternalToolsConfigurationComponent(ConfigurationDialog configDialog) {
        super(configDialog, true, true);
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent#createContent(org.eclipse.swt.widgets.Composite, com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent)
     */
    @Override
	public Composite createContent(final Composite parent, ContextHelpAreaComponent contextHelp) {

        Group group = null;
        Label label = null;
        GridLayout gridLayout = null;
        GridData gridData = null;

        final Composite externalToolsConfigContent = UiUtils.createComposite( parent, SWT.NONE, 1, 0, 0,
                                                                             4, SWT.NONE, GridData.FILL_HORIZONTAL );

        // Create widgets in a group
        group = new Group( externalToolsConfigContent, SWT.SHADOW_ETCHED_IN);
        group.setText(".NET Reflector");
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 8;
        gridLayout.marginWidth = 8;
        gridLayout.verticalSpacing = 4;
        gridLayout.horizontalSpacing = 4;

        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;

        group.setLayout(gridLayout);
        group.setLayoutData(gridData);

        label = new Label(group, SWT.NONE);
        label.setText("Path to Reflector:");

        reflectorPathText = new Text(group,
                SWT.SINGLE | SWT.LEFT | SWT.BORDER);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        // The text is set before the modify listener is attached, so filling in the initial value
        // neither writes back to clientConfig nor triggers validation.
        reflectorPathText.setText( reflectorPathString );
        reflectorPathText.setLayoutData(gridData);
        reflectorPathText.addFocusListener(contextHelp
                .getInstanceOfContextHelpListener("Enter the Path to Lutz Roeders .NET Reflector executable."));

        reflectorPathText.addModifyListener(new ModifyListener(){

            @Override
			public void modifyText(ModifyEvent event) {
                // The config is updated first and the local copies only afterwards. If the setter
                // throws (for example because clientConfig is still null), the exception is
                // dropped and reflectorPath and reflectorPathString keep their previous values.
                try {
                    String strReflectorString = reflectorPathText.getText();
                    File objReflectorPath = new File (strReflectorString);
                    clientConfig.setReflectorExecuteable(objReflectorPath);
                    reflectorPath = objReflectorPath;
                    reflectorPathString = strReflectorString;
                } catch (Exception ex) {
                    // Do Nothing for now
                }
                // Runs after every edit, including one whose write to clientConfig failed.
                configDialog.validateAllComponents();
            }

        });

        reflectorPathBrowseButton = new Button(group, SWT.NONE);
        reflectorPathBrowseButton.setText("Browse ...");

        gridData = new GridData();
        gridData.horizontalAlignment = GridData.END;
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalSpan = 2;

        reflectorPathBrowseButton.setLayoutData(gridData);
        reflectorPathBrowseButton.addFocusListener(contextHelp
                .getInstanceOfContextHelpListener("Open File Browser Dialog to search for Lutz Roeders .NET Reflector"));

        reflectorPathBrowseButton.addSelectionListener(new SelectionAdapter(){

            public void widgetSelected(SelectionEvent e) {

                // Open File Dialog
                FileDialog dlg = new FileDialog( parent.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL );
                // The dialog opens on the current path and lists only .exe files.
                dlg.setFileName( reflectorPathString );
                dlg.setFilterExtensions( new String[] { "*.exe" } );

                String newPath = dlg.open();
                // open() returns null on cancel, which leaves everything unchanged. Setting the
                // text fires the modify listener above, so a browsed path reaches clientConfig and
                // validation by the same route as typed text.
                if ( newPath != null ) {
                    reflectorPathString = newPath;
                    reflectorPathText.setText( reflectorPathString );
                }
            }
        });

        // Outside viewer mode only. In viewer mode truesightHostText stays null and the host
        // cannot be edited on this page.
        if (!ClientUtils.isViewerMode()) {
	        // Create widgets in a group
	        group = new Group( externalToolsConfigContent, SWT.SHADOW_ETCHED_IN);
	        group.setText("Coradiant TrueSight");
	        gridLayout = new GridLayout();
	        gridLayout.numColumns = 2;
	        gridLayout.marginHeight = 8;
	        gridLayout.marginWidth = 8;
	        gridLayout.verticalSpacing = 4;
	        gridLayout.horizontalSpacing = 4;
	
	        gridData = new GridData();
	        gridData.horizontalAlignment = GridData.FILL;
	        gridData.verticalAlignment = GridData.FILL;
	        gridData.grabExcessHorizontalSpace = true;
	        gridData.grabExcessVerticalSpace = true;
	
	        group.setLayout(gridLayout);
	        group.setLayoutData(gridData);
	
	        label = new Label(group, SWT.NONE);
	        label.setText("TrueSight Host:");
	
	        truesightHostText = new Text(group,
	                SWT.SINGLE | SWT.LEFT | SWT.BORDER);
	        gridData = new GridData();
	        gridData.horizontalAlignment = GridData.FILL;
	        gridData.grabExcessHorizontalSpace = true;
	        // As with the path, the text is set before the listener is added, and the value comes
	        // from setExternalToolsData.
	        truesightHostText.setText( truesightHost );
	        truesightHostText.setLayoutData(gridData);
	        truesightHostText.addFocusListener(contextHelp
	                .getInstanceOfContextHelpListener("Specify Hostname and Port (optional) of the Coradiant TrueSight Appliance (e.g. \"truesight.local:8080\" or \"truesight.mydomain\")"));
	
	        truesightHostText.addModifyListener(new ModifyListener(){
	
	            public void modifyText(ModifyEvent event) {
	                // The host string is stored exactly as typed, with no parsing or checking in
	                // this class. Any exception from the setter is dropped.
	                try {
	                    String strTrueSightHost = truesightHostText.getText();
	                    clientConfig.setTrueSightHost(strTrueSightHost);
	                    truesightHost = strTrueSightHost;
	                } catch (Exception ex) {
	                    // Do Nothing for now
	                }
	                configDialog.validateAllComponents();
	            }
	
	        });
        }

        return externalToolsConfigContent;
	}

    protected Class<?> getConfigClass() {
        return null;
    }

    @Override
    public void setFocus() {
        // permissionGranted is inherited from ConfigurationComponent.
        if (!permissionGranted) {
            setHintBoxText("Sorry, you don't have the permission to change user settings.");
        } else {
            setHintBoxText("Specify settings for external tools.");
        }
    }

    /**
     * Set data to form UI
     *
     * @param clientConfig -
     *            clientConfig
     */
    public void setExternalToolsData(ClientConfig clientConfig) {

        // The page is disabled when the user lacks permission or when no config is given.
        setEnabled(permissionGranted && clientConfig != null);

        this.clientConfig = clientConfig;

        // With a null config, the previously held reflectorPath and truesightHost are kept.
        if (clientConfig != null) {
                reflectorPath = this.clientConfig.getReflectorExecuteable();
                truesightHost = this.clientConfig.getTrueSightHost();
        }

        // Relative paths become absolute against the process working directory. For example,
        // "bin/x.exe" with working directory "/opt/app" turns into "/opt/app/bin/x.exe".
        reflectorPathString = reflectorPath.getAbsolutePath();

    }
}
