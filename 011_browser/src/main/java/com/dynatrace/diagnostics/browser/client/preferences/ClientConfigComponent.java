/*
 * Builds one group of three checkboxes for display and connection preferences. Two checkboxes read
 * and write ClientConfiguration, and the third reads and writes ServerConfiguration. Each checkbox
 * is initialized from its configuration when created and writes straight back on every toggle.
 * Nothing reloads the widgets afterward, and no option enables or disables another.
 */
package com.dynatrace.diagnostics.browser.client.preferences;

import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.server.ServerConfiguration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ClientConfigComponent {

	private ClientConfiguration config;
	private ServerConfiguration serverConfig;

	private Button buttonShowApiColors;
	private Button buttonShowStartTimeInMs;
	private Button buttonEnableRemoteConnections;

	/**
	 * Both configurations are kept for as long as the widgets live, since the listeners write into
	 * them.
	 */
	public ClientConfigComponent(ClientConfiguration config, ServerConfiguration serverConfig) {
		this.config = config;
		this.serverConfig = serverConfig;
	}

	public void createContent(Composite parent) {
		{
			Group generalGroup = new Group(parent, SWT.NONE);
			GridData gd = new GridData(
					SWT.FILL,
					SWT.FILL, true, false);
			// A span of 2 makes the group fill two cells of the parent's grid row.
			gd.horizontalSpan = 2;
			generalGroup.setLayoutData(gd);
			generalGroup.setLayout(new GridLayout(1, false));
			generalGroup.setText(MessageConstants.CONFIG_GROUP_TABLES);

			buttonShowApiColors = new Button(generalGroup, SWT.CHECK);
			buttonShowApiColors.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonShowApiColors
					.setText(MessageConstants.CONFIG_OPTION_API_COLORS);
			// The initial state is set only here; later changes made to the configuration
			// elsewhere are not reflected back into the checkbox.
			buttonShowApiColors.setSelection(config.isShowApiColors());
			buttonShowApiColors.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					config.setShowApiColors(buttonShowApiColors.getSelection());
				}
			});

			buttonShowStartTimeInMs = new Button(generalGroup, SWT.CHECK);
			buttonShowStartTimeInMs.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonShowStartTimeInMs
					.setText(MessageConstants.CONFIG_OPTION_SHOW_STARTTIME_IN_MS);
			buttonShowStartTimeInMs.setSelection(config.isShowStartTimeInMs());
			buttonShowStartTimeInMs.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					config.setShowStartTimeInMs(buttonShowStartTimeInMs.getSelection());
				}
			});

			buttonEnableRemoteConnections = new Button(generalGroup, SWT.CHECK);
			buttonEnableRemoteConnections.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonEnableRemoteConnections
					.setText("Enable Remote Connections");
			// Unlike the other two options, this one belongs to the server configuration, so
			// toggling it changes ServerConfiguration rather than ClientConfiguration.
			buttonEnableRemoteConnections.setSelection(serverConfig.isEnableRemoteConnections());
			buttonEnableRemoteConnections.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					serverConfig.setEnableRemoteConnections(buttonEnableRemoteConnections.getSelection());
				}
			});

		}
	}
}
