/*
 * Builds the Webserver page of the client preferences: a checkbox enabling the web server, an SSL
 * port and bind address, a checkbox allowing non-SSL connections, and a plain port and bind
 * address. Each widget starts from the shared ClientConfig, and every change is written straight
 * back into that config, after which the owning dialog revalidates all pages. The SSL fields are
 * editable only while the server is enabled; the plain fields need both checkboxes ticked.
 * validate accepts the config when both stored ports lie in 0 to 65535, and port text that does
 * not parse is stored as -1 so it fails that check.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client;

import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import org.eclipse.swt.SWT;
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

public class ClientServicesConfigurationComponent extends ConfigurationComponent {

	/**
	 * Range 0 to 65535; 0 is in range because the help text uses it to ignore requests on that
	 * port.
	 */
	private IntegerRangeValidator webservicePortValidator = null;

	private IntegerRangeValidator webserviceSslPortValidator = null;

	private Button enableServerButton = null;

	private Label webservicesAdressLabel = null;

	private Label webservicesPortLabel = null;

	private Label webservicesOptionalLabel1 = null;

	private Label webservicesSslPortLabel = null;

	private Label webservicesSslAdressLabel = null;

	private Label webservicesOptionalLabel2 = null;

	private Button webservicesAllowNonSslButton;

	private Text webservicesPortText = null;

	private Text webservicesAdressText = null;

	private Text webservicesSslPortText = null;

	private Text webservicesSslAdressText = null;

	/**
	 * Set by the dialog before createContent runs, which dereferences it at once; it is shared
	 * with the other pages, so edits here land in the object the caller later stores.
	 */
	private ClientConfig clientConfig;

	protected ClientServicesConfigurationComponent(ConfigurationDialog configDialog) {
		super(configDialog, true, true);

		this.webservicePortValidator = new IntegerRangeValidator("Web Services Listen Port", 0, 65535); //$NON-NLS-1$
		this.webserviceSslPortValidator = new IntegerRangeValidator("Web Services SSL Listen Port", 0, 65535); //$NON-NLS-1$
	}

	public void setClientConfigurationData(ClientConfig clientConfig) {
		this.clientConfig = clientConfig;
	}

	/**
	 * Returns the Webserver group as the page content. Listeners registered here refer to widgets
	 * created further down, which works because they fire only on user input, after this method
	 * has built every widget.
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		GridLayout groupLayout = UiUtils.createDefaultGridLayout();
		GridData span5data = new GridData(1);
		span5data.horizontalSpan = 3;
		span5data.grabExcessHorizontalSpace = true;

		Group webServerGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		webServerGroup.setText("Webserver"); //$NON-NLS-1$
		webServerGroup.setLayout(groupLayout);
		webServerGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData data = null;

		// web server
		this.enableServerButton = new Button(webServerGroup, SWT.CHECK);
		this.enableServerButton.setText("Enable Web Server"); //$NON-NLS-1$
		this.enableServerButton.setSelection(this.clientConfig.isEnableWebServer());
		// Toggling the server writes the flag first, then re-derives enablement: the SSL widgets
		// and the non-SSL checkbox follow this checkbox alone, while the plain port and address
		// also need the non-SSL checkbox. Example: server on, non-SSL off leaves the SSL fields
		// editable and the plain ones greyed. Unticking the server greys everything but leaves the
		// entered values in the config.
		this.enableServerButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ClientServicesConfigurationComponent.this.clientConfig.setEnableWebServer(ClientServicesConfigurationComponent.this.enableServerButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesSslPortLabel.setEnabled(ClientServicesConfigurationComponent.this.enableServerButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesSslPortText.setEnabled(ClientServicesConfigurationComponent.this.enableServerButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesSslAdressLabel.setEnabled(ClientServicesConfigurationComponent.this.enableServerButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesSslAdressText.setEnabled(ClientServicesConfigurationComponent.this.enableServerButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesOptionalLabel2.setEnabled(ClientServicesConfigurationComponent.this.enableServerButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.setEnabled(ClientServicesConfigurationComponent.this.enableServerButton.getSelection());

				// The non-SSL checkbox keeps its selection while disabled, so re-enabling the
				// server restores the plain fields if that box was ticked before.
				ClientServicesConfigurationComponent.this.webservicesPortLabel.setEnabled(ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.getSelection() && ClientServicesConfigurationComponent.this.enableServerButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesPortText.setEnabled(ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.getSelection() && ClientServicesConfigurationComponent.this.enableServerButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesAdressLabel.setEnabled(ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.getSelection() && ClientServicesConfigurationComponent.this.enableServerButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesAdressText.setEnabled(ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.getSelection() && ClientServicesConfigurationComponent.this.enableServerButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesOptionalLabel1.setEnabled(ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.getSelection() && ClientServicesConfigurationComponent.this.enableServerButton.getSelection());
			}
		});

		// row
		Composite webservicesComposite = UiUtils.createComposite(webServerGroup, 0, 3, 0, 0, 8, 8, GridData.FILL_HORIZONTAL);

		this.webservicesSslPortLabel = new Label(webservicesComposite, SWT.NONE);
		this.webservicesSslPortLabel.setText("SSL Listen Port:"); //$NON-NLS-1$
		this.webservicesSslPortLabel.setEnabled(this.enableServerButton.getSelection());

		this.webservicesSslPortText = new Text(webservicesComposite, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		data = new GridData();
		data.widthHint = 50;
		this.webservicesSslPortText.setLayoutData(data);
		this.webservicesSslPortText.setEnabled(this.enableServerButton.getSelection());
		// The modify listener is added after this initial setText, so filling the field does not
		// write back to the config or trigger validation.
		this.webservicesSslPortText.setText(Integer.toString(this.clientConfig.getHttpsPort()));
		this.webservicesSslPortText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				try {
					// Any text Integer.parseInt rejects, such as an empty field or "80a", is
					// stored as -1, which lies outside the validator range and makes validate
					// return an error; the range itself is checked only there, so "99999" is
					// stored as typed and rejected later.
					int port = Integer.parseInt(ClientServicesConfigurationComponent.this.webservicesSslPortText.getText());
					ClientServicesConfigurationComponent.this.clientConfig.setHttpsPort(port);
				} catch (Exception ex) {
					ClientServicesConfigurationComponent.this.clientConfig.setHttpsPort(-1);
				}

				// Revalidates every page of the dialog, not only this one, so the dialog's valid
				// state reflects all pages after each keystroke.
				ClientServicesConfigurationComponent.this.configDialog.validateAllComponents();
			}
		});
		this.webservicesSslPortText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter the port number WebService Requests should be listened on for SSL requests " //$NON-NLS-1$
			+ "or 0 if SSL requests should should be ignored. (default port number: 8021).")); //$NON-NLS-1$

		UiUtils.createCompositeSpace(webservicesComposite);

		this.webservicesSslAdressLabel = new Label(webservicesComposite, SWT.NONE);
		this.webservicesSslAdressLabel.setText("SSL Bind Address:"); //$NON-NLS-1$
		this.webservicesSslAdressLabel.setEnabled(this.enableServerButton.getSelection());

		this.webservicesSslAdressText = new Text(webservicesComposite, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
		data = new GridData();
		data.widthHint = 200;
		this.webservicesSslAdressText.setLayoutData(data);
		this.webservicesSslAdressText.setEnabled(this.enableServerButton.getSelection());
		// SWT's Text.setText rejects null, so the config must hold a non-null SSL listen address
		// here; the same holds for the plain listen address further down.
		this.webservicesSslAdressText.setText(this.clientConfig.getHttpsListenAddress());
		this.webservicesSslAdressText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Stored as typed with no check; validate looks at neither address.
				ClientServicesConfigurationComponent.this.clientConfig.setHttpsListenAddress(ClientServicesConfigurationComponent.this.webservicesSslAdressText.getText());
				ClientServicesConfigurationComponent.this.configDialog.validateAllComponents();
			}
		});

		this.webservicesOptionalLabel2 = new Label(webservicesComposite, SWT.NONE);
		this.webservicesOptionalLabel2.setText("(optional)"); //$NON-NLS-1$
		this.webservicesOptionalLabel2.setEnabled(this.enableServerButton.getSelection());

		// row
		this.webservicesAllowNonSslButton = new Button(webservicesComposite, SWT.CHECK);
		data = new GridData();
		data.horizontalSpan = 3;
		this.webservicesAllowNonSslButton.setLayoutData(data);
		this.webservicesAllowNonSslButton.setText("Allow non-ssl connections"); //$NON-NLS-1$
		this.webservicesAllowNonSslButton.setEnabled(this.enableServerButton.getSelection());
		// Ticked means non-SSL connections are allowed, the inverse of httpRequiresSSL, and the
		// listener below writes the inverse back.
		this.webservicesAllowNonSslButton.setSelection(!this.clientConfig.getHttpRequiresSSL());
		this.webservicesAllowNonSslButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ClientServicesConfigurationComponent.this.clientConfig.setHttpRequiresSSL(!ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.getSelection());
				// Only the plain-port widgets depend on this checkbox; they use the same
				// conjunction as the server checkbox listener, so whichever listener fires last
				// leaves them in the same state.
				ClientServicesConfigurationComponent.this.webservicesPortLabel.setEnabled(ClientServicesConfigurationComponent.this.enableServerButton.getSelection() && ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesPortText.setEnabled(ClientServicesConfigurationComponent.this.enableServerButton.getSelection() && ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesAdressLabel.setEnabled(ClientServicesConfigurationComponent.this.enableServerButton.getSelection() && ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesAdressText.setEnabled(ClientServicesConfigurationComponent.this.enableServerButton.getSelection() && ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.getSelection());
				ClientServicesConfigurationComponent.this.webservicesOptionalLabel1.setEnabled(ClientServicesConfigurationComponent.this.enableServerButton.getSelection() && ClientServicesConfigurationComponent.this.webservicesAllowNonSslButton.getSelection());
			}
		});

		// row
		this.webservicesPortLabel = new Label(webservicesComposite, SWT.NONE);
		this.webservicesPortLabel.setText("Listen Port:"); //$NON-NLS-1$
		// Initial enablement follows the same rule as both listeners: the server and non-SSL
		// checkboxes must both be ticked.
		this.webservicesPortLabel.setEnabled(this.enableServerButton.getSelection() && this.webservicesAllowNonSslButton.getSelection());

		this.webservicesPortText = new Text(webservicesComposite, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		data = new GridData();
		data.widthHint = 50;
		this.webservicesPortText.setLayoutData(data);
		this.webservicesPortText.setEnabled(this.enableServerButton.getSelection() && this.webservicesAllowNonSslButton.getSelection());
		this.webservicesPortText.setText(Integer.toString(this.clientConfig.getHttpPort()));
		this.webservicesPortText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				try {
					// Same parsing rule as the SSL port: text that does not parse is stored as -1
					// and then fails validation.
					int port = Integer.parseInt(ClientServicesConfigurationComponent.this.webservicesPortText.getText());
					ClientServicesConfigurationComponent.this.clientConfig.setHttpPort(port);
				} catch (Exception ex) {
					ClientServicesConfigurationComponent.this.clientConfig.setHttpPort(-1);
				}

				ClientServicesConfigurationComponent.this.configDialog.validateAllComponents();
			}
		});
		this.webservicesPortText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter the port number WebService Requests should be listened on for non SSL requests " //$NON-NLS-1$
			+ "or 0 if non SSL requests should be ignored. (default port number: 8020).")); //$NON-NLS-1$

		UiUtils.createCompositeSpace(webservicesComposite);

		this.webservicesAdressLabel = new Label(webservicesComposite, SWT.NONE);
		this.webservicesAdressLabel.setText("Bind Address:"); //$NON-NLS-1$
		this.webservicesAdressLabel.setEnabled(this.enableServerButton.getSelection() && this.webservicesAllowNonSslButton.getSelection());

		this.webservicesAdressText = new Text(webservicesComposite, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
		data = new GridData();
		data.widthHint = 200;
		this.webservicesAdressText.setLayoutData(data);
		this.webservicesAdressText.setEnabled(this.enableServerButton.getSelection() && this.webservicesAllowNonSslButton.getSelection());
		this.webservicesAdressText.setText(this.clientConfig.getHttpListenAddress());
		this.webservicesAdressText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				ClientServicesConfigurationComponent.this.clientConfig.setHttpListenAddress(ClientServicesConfigurationComponent.this.webservicesAdressText.getText());
				ClientServicesConfigurationComponent.this.configDialog.validateAllComponents();
			}
		});

		this.webservicesOptionalLabel1 = new Label(webservicesComposite, SWT.NONE);
		this.webservicesOptionalLabel1.setText("(optional)"); //$NON-NLS-1$
		this.webservicesOptionalLabel1.setEnabled(this.enableServerButton.getSelection() && this.webservicesAllowNonSslButton.getSelection());

		return webServerGroup;
	}

	/**
	 * No config class is reported; this page reads and writes only the ClientConfig handed to it.
	 */
	protected Class<?> getConfigClass() {
		return null;
	}

	/**
	 * Sets the dialog's hint box to a line naming the client; keyboard focus is not moved.
	 */
	@Override
	public void setFocus() {
		setHintBoxText(TextUtils.merge("Configure Services of {0}.", new Object[] { Version.getClientName() })); //$NON-NLS-1$
	}

	/**
	 * Returns null, meaning valid, while no config is set; otherwise checks the plain port, then
	 * the SSL port, and returns the first error. Both ports are checked whether or not the server
	 * or non-SSL connections are enabled, so a plain port of -1 is reported even while its field
	 * is greyed out. Example: plain -1 with SSL 8021 returns the plain-port error.
	 */
	@Override
	public String validate() {
		if (this.clientConfig == null) {
			return null;
		}

		//check port values
		String errorMessage = this.webservicePortValidator.isValid(this.clientConfig.getHttpPort());
		if (errorMessage != null) {
			return errorMessage;
		}

		return this.webserviceSslPortValidator.isValid(this.clientConfig.getHttpsPort());
	}
}
