/*
 * Builds the general preferences tab and keeps its widgets in step with a ServerConfiguration and
 * a ClientConfiguration shared with the enclosing dialog. createContent lays out three groups: the
 * agent port, connection settings (user name, update checks, start page, proxy) and browser launch
 * settings. Each listener writes a widget change straight into the config objects, while
 * updateWidgets copies config values back into the widgets. Because updateWidgets first runs
 * before the listeners are attached, that first fill does not echo into the configs. Later calls
 * from the auto-port, proxy and change-user handlers do fire the modify listeners.
 */
package com.dynatrace.diagnostics.browser.client.preferences;

import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.HttpProxy;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.FileChooser;
import com.dynatrace.diagnostics.browser.client.sdk.SelectAllListener;
import com.dynatrace.diagnostics.browser.client.userauthentication.UserAuthenticationControllerImpl;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.ServerConfiguration;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import java.io.IOException;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Nothing is persisted here; the dialog's OK handler applies and stores the configs this component
 * edits.
 */
public class ServerConfigComponent {
	private final ServerConfiguration serverConfig;
	private final ClientConfiguration clientConfig;
	
	private Button buttonAutoPort;
	private Text textPort;
	private Button buttonUpdateCheck;
	private Button buttonSendAdditionalData;
	private Button buttonSowUpdateCheck;
	private Text textUsername;
	
	private Text textInternetExplorerExe;
	private Text textFirefoxExe;
	private Button buttonInternetExplorerExe;
	private Button buttonFirefoxExe;
	private Button buttonUseDefaultProfile;
	private Button buttonUseProxy;
	private Text textProxy;
	private Text textProxyPort;

	/**
	 * Keeps references to the given configs; no widgets exist until createContent is called, and
	 * updateWidgets depends on them.
	 */
	public ServerConfigComponent(ConfigurationDialog dialog, ServerConfiguration serverConfig, ClientConfiguration clientConfig) {
		this.serverConfig = serverConfig;
		this.clientConfig = clientConfig;
	}
	
	public void createContent(Composite parent) {
		Group serverGroup = new Group(parent, SWT.NONE);
		GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, false);
		groupData.horizontalSpan = 2;
		serverGroup.setLayoutData(groupData);
		serverGroup.setLayout(new GridLayout(2, false));
		serverGroup.setText(MessageConstants.CONFIG_GROUP_SERVER);
		buttonAutoPort = new Button(serverGroup, SWT.CHECK);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 2;
		buttonAutoPort.setLayoutData(data);
		buttonAutoPort.setText(MessageConstants.CONFIG_OPTION_AUTO_PORT);
		Label labelPort = new Label(serverGroup, SWT.NONE);
		labelPort.setText(MessageConstants.CONFIG_OPTION_AGENT_PORT);
		textPort = new Text(serverGroup, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// The small width hint keeps the preferred width low, so the grabbed column rather than
		// the text length decides how wide the field is.
		gridData.widthHint = 30;
		textPort.setLayoutData(gridData);

		Group clientGroup = new Group(parent, SWT.NONE);
		groupData = new GridData(SWT.FILL, SWT.FILL, true, false);
		groupData.horizontalSpan = 2;
		clientGroup.setLayoutData(groupData);
		clientGroup.setLayout(new GridLayout(1, false));
		clientGroup.setText(MessageConstants.CONNECTION_GROUP_NAME);

		Composite userComposite = new Composite(clientGroup, SWT.NONE);
		userComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		new Label(userComposite, SWT.NONE).setText(MessageConstants.CONFIG_OPTION_SOW_USERNAME + ":");
		// bold variant of the system font for the user name
		FontData fontData = Display.getCurrent().getSystemFont().getFontData()[0];
		// The bold font is obtained from FontManager and is not disposed by this class.
		Font font = FontManager.getInstance().getFont(new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
		// The field is read-only, so the name changes only through the Change button's
		// authentication flow or through updateWidgets.
		textUsername = new Text(userComposite, SWT.READ_ONLY);
		textUsername.setFont(font);

		Button changeUserButton = new Button(userComposite, SWT.NONE);
		changeUserButton.setText(MessageConstants.STRING_CHANGE);
		changeUserButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Applies, stores and proxy-refreshes the edits made so far before authentication
				// is edited. An IOException from store is ignored, and the authentication step
				// still runs.
				try {
					BrowserDiagnostics.CLIENT.updateConfig(clientConfig);
					clientConfig.store();
					HttpProxy.refreshProxyConfiguration();
				} catch (IOException ex) {
					// ignore
				}
				new UserAuthenticationControllerImpl().editAuthentication();
				// Copies the live client config, which editAuthentication may have changed, into
				// the local instance, then refreshes the widgets so the current user name shows.
				clientConfig.update(BrowserDiagnostics.CLIENT.getConfig());
				updateWidgets();
			}
		});
		// The Change button is hidden when an authentication dialog is already open in the current
		// thread.
		changeUserButton.setVisible(!UserAuthenticationControllerImpl.isAuthenticationDialogOpenedInCurrentThread());
				
		buttonUpdateCheck = new Button(clientGroup, SWT.CHECK);
		buttonUpdateCheck.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		buttonUpdateCheck.setText(MessageConstants.CONFIG_OPTION_UPDATE_CHECK);
		
		buttonSendAdditionalData = new Button(clientGroup, SWT.CHECK);
		buttonSendAdditionalData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		buttonSendAdditionalData.setText("Enable customized start page");

		buttonSowUpdateCheck = new Button(clientGroup, SWT.CHECK);
		buttonSowUpdateCheck.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		buttonSowUpdateCheck.setText(MessageConstants.CONFIG_OPTION_SOW_UPDATETYPE);
		
		buttonUseProxy = new Button(clientGroup, SWT.CHECK);
		buttonUseProxy.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		buttonUseProxy.setText(MessageConstants.STRING_USE_PROXY);
		
		Composite proxyComposite = new Composite(clientGroup, SWT.NONE);
		proxyComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		// The 24-pixel indent places the proxy host and port fields under the proxy check box.
		proxyComposite.setLayoutData(GridDataFactory.fillDefaults().indent(24, 0).grab(true, false).create());
		
		Label label = new Label(proxyComposite, SWT.NONE);
		label.setText(MessageConstants.STRING_PROXY);
		textProxy = new Text(proxyComposite, SWT.BORDER);
		textProxy.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		label = new Label(proxyComposite, SWT.NONE);
		label.setText(MessageConstants.PROXY_PORT);
		textProxyPort = new Text(proxyComposite, SWT.BORDER);
		textProxyPort.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		Group launchConfigGroup = new Group(parent, SWT.NONE);
		groupData = new GridData(SWT.FILL, SWT.FILL, true, false);
		groupData.horizontalSpan = 2;
		launchConfigGroup.setLayoutData(groupData);
		launchConfigGroup.setLayout(new GridLayout(2, false));
		launchConfigGroup.setText("Launch Configurations"); //$NON-NLS-1$
		
		// Internet Explorer
		label = new Label(launchConfigGroup, SWT.NONE);
		label.setText("Internet Explorer"); //$NON-NLS-1$
		Composite ieFileComposite = new Composite(launchConfigGroup, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		ieFileComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.widthHint = 30;
		ieFileComposite.setLayoutData(gridData);
		textInternetExplorerExe = new Text(ieFileComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.widthHint = 30;
		textInternetExplorerExe.setLayoutData(gridData);
		buttonInternetExplorerExe = new Button(ieFileComposite, SWT.NONE);
		buttonInternetExplorerExe.setText("..."); //$NON-NLS-1$
		
		// Firefox
		label = new Label(launchConfigGroup, SWT.NONE);
		label.setText("Firefox"); //$NON-NLS-1$
		Composite ffFileComposite = new Composite(launchConfigGroup, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		ffFileComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.widthHint = 30;
		ffFileComposite.setLayoutData(gridData);
		textFirefoxExe = new Text(ffFileComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.widthHint = 30;
		textFirefoxExe.setLayoutData(gridData);
		buttonFirefoxExe = new Button(ffFileComposite, SWT.NONE);
		buttonFirefoxExe.setText("..."); //$NON-NLS-1$
		
		// Use default firefox profile
		label = new Label(launchConfigGroup, SWT.NONE);
		label.setText(MessageConstants.USE_DEFAULT_FF_PROFILE);
		buttonUseDefaultProfile = new Button(launchConfigGroup, SWT.CHECK);
		
		// Fills the widgets from the configs before any listener is registered, so these setText
		// and setSelection calls do not write back into the configs.
		updateWidgets();
		
		buttonAutoPort.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonAutoPort.getSelection();
				// The choice is written to the config at once. updateWidgets then disables the
				// port field when the port is chosen automatically.
				serverConfig.setChoosePortAutomatically(selection);
				updateWidgets();
			}
		});
		
		textPort.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					String text = textPort.getText();
					// Text that is not an integer, such as an empty field or 80a, is ignored, so
					// the config keeps the last valid port.
					serverConfig.setAgentPort(Integer.parseInt(text));
				} catch (NumberFormatException ex) {
					// ignore
				}
			}
		});
		
		buttonUpdateCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clientConfig.setUpdateCheckEnabled(buttonUpdateCheck.getSelection());
			}
		});

		textUsername.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text = textUsername.getText();
				// updateWidgets shows a placeholder when no user is set. This check keeps that
				// placeholder from being saved as the user name.
				if (!MessageConstants.STRING_NO_USER_SET.equals(text)) {
					clientConfig.setSowUsername(text);
				}
			}
		});

		buttonSowUpdateCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clientConfig.setSowUpdateCheck(buttonSowUpdateCheck.getSelection());
			}
		});
		
		textInternetExplorerExe.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Stored on every change, including empty text; unlike the port fields, nothing is
				// parsed or checked.
				clientConfig.setInternetExplorerExe(textInternetExplorerExe.getText());
			}
		});
		
		textFirefoxExe.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				clientConfig.setFirefoxExe(textFirefoxExe.getText());
			}
		});
		
		buttonInternetExplorerExe.addSelectionListener(new FileChooser(textInternetExplorerExe));
		new SelectAllListener(textInternetExplorerExe);
		
		buttonFirefoxExe.addSelectionListener(new FileChooser(textFirefoxExe));
		new SelectAllListener(textFirefoxExe);

		buttonUseDefaultProfile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clientConfig.setUseDefaultFFProfile(buttonUseDefaultProfile.getSelection());
			}
		});
		
		if (buttonSendAdditionalData != null) {
			buttonSendAdditionalData.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					clientConfig.setSendAdditionalData(buttonSendAdditionalData.getSelection());
				}
			});
		}

		buttonUseProxy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clientConfig.setUseProxy(buttonUseProxy.getSelection());
				// Refreshes the widgets so the proxy host and port fields are enabled or disabled
				// to match the new selection.
				updateWidgets();
			}
		});

		textProxy.addModifyListener(new ModifyListener() {
		    public void modifyText(ModifyEvent e) {
		        clientConfig.setProxy(textProxy.getText());
		    }
		});
		textProxyPort.addModifyListener(new ModifyListener() {
		    public void modifyText(ModifyEvent e) { 
		        try {
		            // A non-numeric or empty port is stored as 0, and updateWidgets shows 0 as an
		            // empty field. For example, typing abc stores 0, and the next refresh shows
		            // the field blank.
		            clientConfig.setProxyPort(Integer.parseInt(textProxyPort.getText()));
		        } catch (NumberFormatException nfe) {
		        	clientConfig.setProxyPort(0);
		        }
		    }
		});
	}
	
	/**
	 * Pushes every config value into the widgets. When the listeners already exist, each setText
	 * that changes a field fires its modify listener, which writes the same value back into the
	 * config.
	 */
	private void updateWidgets() {
		buttonAutoPort.setSelection(serverConfig.isChoosePortAutomatically());
		// A port of 8080 becomes the text 8080. The field can be edited only while automatic port
		// choice is off.
		textPort.setText("" + serverConfig.getAgentPort());
		textPort.setEnabled(!serverConfig.isChoosePortAutomatically());
		buttonUpdateCheck.setSelection(clientConfig.isUpdateCheckEnabled());
		buttonSowUpdateCheck.setSelection(clientConfig.isSowUpdateCheck());
		
		
		String t;
		// A null or empty user name is shown as STRING_NO_USER_SET instead.
		if (clientConfig.getSowUsername() != null && clientConfig.getSowUsername().length() > 0) {
			t = clientConfig.getSowUsername();
		} else {
			t = MessageConstants.STRING_NO_USER_SET;
		}
		textUsername.setText(t);
		textInternetExplorerExe.setText(clientConfig.getInternetExplorerExe());
		textFirefoxExe.setText(clientConfig.getFirefoxExe());
		buttonUseDefaultProfile.setSelection(clientConfig.isUseDefaultFFProfile());

		if (buttonSendAdditionalData != null) {
			buttonSendAdditionalData.setSelection(clientConfig.getSendAdditionalData());
		}
		buttonUseProxy.setSelection(clientConfig.isUseProxy());
		textProxy.setText(clientConfig.getProxy());
		// Both proxy fields follow the check box, whose selection was just set from the config.
		textProxy.setEnabled(buttonUseProxy.getSelection());
		// A proxy port of 0 means unset and is shown as an empty field; for example, 3128 shows as
		// 3128 and 0 shows as blank.
		textProxyPort.setText(clientConfig.getProxyPort() == 0 
				? "" : Integer.toString(clientConfig.getProxyPort()));
		textProxyPort.setEnabled(buttonUseProxy.getSelection());
	}
}
