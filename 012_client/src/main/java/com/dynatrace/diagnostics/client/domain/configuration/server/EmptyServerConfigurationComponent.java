/*
 * Builds a placeholder configuration page that asks the user to choose a server, filling the name
 * in from Version.getServerName(). createContent returns a group that fills its parent and holds
 * one centred label, and setFocus puts the same prompt into the dialog's hint box. The public
 * constructor creates the page as not editable and without permission granted.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class EmptyServerConfigurationComponent extends AbstractServerConfigurationComponent {

	/**
	 * Merged once, when the class is loaded. The field is public and not final, so reassigning it
	 * changes the label text that later createContent calls show.
	 */
	public static String TEXT = TextUtils.merge("Please choose a {0} to configure.", new Object[] { Version.getServerName() });

	public EmptyServerConfigurationComponent(ConfigurationDialog configDialog) {
		this(configDialog, false, false);
	}
	
	/**
	 * Lets subclasses pass their own editable and permission flags to the base component.
	 */
	protected EmptyServerConfigurationComponent(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted) {
		super(configDialog, isEditable, permissionGranted);
	}

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label = new Label(group, SWT.NONE);
		label.setText(TEXT);
		// FILL_BOTH together with both grab flags lets the label's cell take all spare room in the
		// group, and CENTER alignment then places the text in the middle of that cell.
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalAlignment = GridData.CENTER;
		label.setLayoutData(gridData);
		
		return group;
	}

	protected Class<?> getConfigClass() {
		// Null, because the page edits no configuration object.
		return null;
	}

	@Override
	public void setFocus() {
		// Merges the prompt again on each focus instead of reading TEXT, so a reassigned TEXT
		// changes the label but not this hint.
		configDialog.setHintBoxText(TextUtils.merge("Please choose a {0} to configure.", new Object[] { Version.getServerName() }));
	}
	
}
