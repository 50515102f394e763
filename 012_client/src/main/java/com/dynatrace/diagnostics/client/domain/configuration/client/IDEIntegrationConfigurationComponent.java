/*
 * Builds a settings page for the plugin server's listening port, backed by the ClientConfig passed
 * to setIDEIntegrationData, which must be called before createContent. Each edit stores the raw
 * text for validate() and, when it parses as an integer, writes the port into clientConfig.
 * Restore Defaults writes the default port through the same edit path. On OK, the port now in
 * clientConfig is compared with the one captured when the page was built, and only a change stops,
 * reconfigures and restarts the server through the client's integration manager.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class IDEIntegrationConfigurationComponent extends ConfigurationComponent {

    ClientConfig clientConfig;

    /**
     * Limits the port to the range 0 to 65535; the merged label is the name used for the field.
     */
    private IntegerRangeValidator pluginServerPortValidator = new IntegerRangeValidator(
            TextUtils.merge("{0} Listening Port", "CodeLink"), 0, 65535);

    /**
     * Kept as raw text rather than a number, so validate can see input that does not parse.
     */
    private String pluginServerPort;

    private Text pluginServerPortText;

    private Button restoreDefaultsButton;

    /**
     * Captured once, when the component is constructed, from the global client config rather than
     * the one later passed to setIDEIntegrationData. It is the baseline okButtonPressed compares
     * against.
     */
    private int configPort = Client.getClientConfig()
            .getIDEIntegrationPluginServerPort();

    /**
     * Create IDEIntegrationConfigurationComponent
     *
     * @param configDialog
     */
    protected IDEIntegrationConfigurationComponent( ConfigurationDialog configDialog ) {
        super( configDialog, true, true );
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent#createContent
     * (org.eclipse.swt.widgets.Composite,
     * com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent)
     */
    @Override
	public Composite createContent( final Composite parent, ContextHelpAreaComponent contextHelp ) {
        Group group = null;
        Label label = null;
        GridLayout gridLayout = null;
        GridData gridData = null;

        final Composite ideIntegrationConfigContent = UiUtils.createComposite( parent, SWT.NONE, 1, 0, 0, 4, SWT.NONE,
                GridData.FILL_HORIZONTAL );

        // Create widgets in a group
        group = new Group( ideIntegrationConfigContent, SWT.SHADOW_ETCHED_IN );
        group.setText( "CodeLink" );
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

        group.setLayout( gridLayout );
        group.setLayoutData( gridData );

        label = new Label( group, SWT.NONE );
        label.setText( TextUtils.merge( "{0} Listening Port:", "CodeLink" ) );

        pluginServerPortText = new Text( group, SWT.RIGHT | SWT.BORDER | SWT.SINGLE );
        GridData data = new GridData();
        data.widthHint = 40;
        // Five characters are enough for the largest allowed port, 65535.
        pluginServerPortText.setTextLimit( 5 );
        // The text is set before the modify listener is attached, so the initial value does not
        // write back to the config.
        pluginServerPortText.setText( pluginServerPort );
        pluginServerPortText.setLayoutData( data );
        pluginServerPortText.addFocusListener( new FocusListener() {

            @Override
			public void focusGained(final FocusEvent event) {
                setHintBoxText( TextUtils.merge(
                        "Enter the {0} Plugin listening port (default: 30698).", "CodeLink" ) );
            }

            @Override
			public void focusLost( final FocusEvent e ) {
                setHintBoxText( TextUtils.merge( "Specifies connection settings for {0} Plugin.",
                        "CodeLink" ) );
            }
        } );

        pluginServerPortText.addModifyListener( new ModifyListener() {
            @Override
            public void modifyText( final ModifyEvent e ) {

                // The text is stored before parsing. Typing "80a" makes parseInt throw, so
                // clientConfig keeps its previous port, but pluginServerPort holds "80a" and
                // validate reports it.
                pluginServerPort = pluginServerPortText.getText();

                try {
                    clientConfig
                            .setIDEIntegrationPluginServerPort(Integer.parseInt(pluginServerPort));
                } catch( Exception ex ) {
                    // Do nothing for now
                }
                configDialog.validateAllComponents();
            }
        } );

        restoreDefaultsButton = new Button( group, SWT.NONE );
        restoreDefaultsButton.setText( "Restore Defaults" );

        data = new GridData();
        data.horizontalAlignment = GridData.END;
        data.verticalAlignment = GridData.END;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalSpan = 2;

        restoreDefaultsButton.setLayoutData( data );
        restoreDefaultsButton.addSelectionListener( new SelectionAdapter() {

            @Override
			public void widgetSelected( final SelectionEvent e ) {
                // setText fires the modify listener, so the default port reaches pluginServerPort
                // and clientConfig by the same route as typed input.
                pluginServerPortText.setText(String.valueOf(clientConfig
                        .getIDEIntegrationPluginServerDefaultPort()));
            }
        } );

        return ideIntegrationConfigContent;
    }

    protected Class<?> getConfigClass() {
        return null;
    }

    @Override
    public void setFocus() {
        if( ! permissionGranted ) {
            setHintBoxText( "Sorry, you don't have the permission to change user settings." );
        } else {
            setHintBoxText( TextUtils.merge( "Specifies connection settings for {0} Plugin.",
                    "CodeLink" ) );
        }
    }

    /**
     * Set data to form UI
     *
     * @param clientConfig -
     *            clientConfig
     */
    public void setIDEIntegrationData( ClientConfig clientConfig ) {

        // The page is disabled when the user lacks permission or when no config is given.
        setEnabled( permissionGranted && ( clientConfig != null ) );

        this.clientConfig = clientConfig;

        if( clientConfig != null ) {
            this.pluginServerPort = Integer.toString( this.clientConfig
                    .getIDEIntegrationPluginServerPort() );
        } else {
            // Fallback used when no config is given; it is the same number the hint text gives as
            // the default.
            this.pluginServerPort = Integer
                    .toString(30698);
        }
    }

    @Override
    public String validate() {
        // Checks the raw text, not the number stored in clientConfig.
        return pluginServerPortValidator.isValid( pluginServerPort );
    }

    @Override
    public void okButtonPressed() {
        // The base handling runs first. The port is then read from clientConfig, which the modify
        // listener has kept in step with valid numeric input.
        super.okButtonPressed();
        final int newPort = clientConfig.getIDEIntegrationPluginServerPort();
        // Nothing happens when the port is unchanged. Otherwise the server is stopped, given the
        // new port and started again. An IOException on start is logged as a warning and not
        // rethrown, so okButtonPressed still returns normally.
        if(newPort != this.configPort) { // reconfigure the server
            Client.getIDEIntegrationManager().stopIDEIntegrationServer();
            Client.getIDEIntegrationManager().setPort(newPort);

            try {
                Client.getIDEIntegrationManager().startIDEIntegrationServer();
            } catch (IOException e) {
                Client.logWarning("Error starting IDE Integration Manager", e);
            }
        }
    }
}
