/*
 * Builds the modal, resizable client preferences dialog, whose expand-bar menu holds one Client
 * section with five links, each opening a configuration page bound to one shared ClientConfig. The
 * caller sets that config, then calls openContent with the page to show first. While the dialog is
 * built, fillMenuBar creates the pages and links, and createMenuBar selects the page and link
 * matching the chosen mode. Edits lead to validateAllComponents, which checks the pages in a fixed
 * order and stops at the first failure. On OK, only the settings and IDE integration pages get an
 * extra okButtonPressed call.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client;

import com.dynatrace.diagnostics.client.components.DynamicLabel;
import com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog;
import com.dynatrace.diagnostics.client.util.HelpManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ClientPreferencesDialog extends ExpandBarConfigurationDialog implements SelectionListener {

	public enum ClientConfigurationMode {
		settings, services, directories, ideintegration, externaltools;
	}

	private ClientConfig clientConfig;

	private static final int DIALOG_WIDTH = 600;
	private static final int DIALOG_HEIGHT = 650;

	private ClientConfigurationComponent clientConfigurationComponent;
	private ClientServicesConfigurationComponent clientServicesConfigurationComponent;
	private ClientDirectoryConfigurationComponent clientDirectoryConfigurationComponent;
	private IDEIntegrationConfigurationComponent ideIntegrationConfigurationComponent;
	private ExternalToolsConfigurationComponent externalToolsConfigurationComponent;

	/**
	 * Settings unless openContent supplies another mode; createMenuBar reads it to pick the first
	 * page.
	 */
	private ClientConfigurationMode configurationMode = ClientConfigurationMode.settings;

	private DynamicLabel clientSettingsLink;
	private DynamicLabel clientServicesLink;
	private DynamicLabel clientDirectoriesLink;
	private DynamicLabel ideIntegrationLink;
	private DynamicLabel externalToolsLink;

	public ClientPreferencesDialog(Shell parentShell) {
		super(parentShell, SWT.RESIZE | SWT.APPLICATION_MODAL);

		// Set in the constructor so the inherited menu-bar width share is already 30 before open
		// lays out the dialog.
		this.defaultMenuBarWidthPercentage = 30;
	}

	/**
	 * Must be called before open: fillMenuBar passes this one object to all five pages, and the
	 * services page reads it while building its widgets and writes each edit straight into it.
	 */
	public void setClientConfig(ClientConfig clientConfig) {
		this.clientConfig = clientConfig;
	}

	@Override
	protected String getTitleText() {
		// The merge argument supplies the space, so the title reads as the client name, a space,
		// then Preferences.
		return Version.getClientName() + TextUtils.merge("{0}Preferences", new Object[] { " " }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/configure.gif"); //$NON-NLS-1$
	}

	protected Point getDefaultShellSize() {
		return new Point(DIALOG_WIDTH, DIALOG_HEIGHT);
	}

	@Override
	protected void createMenuBar(Composite parent) {
		// Runs before the switch, which reads component and link fields assigned only in
		// fillMenuBar, so those must be set by the time this super call returns.
		super.createMenuBar(parent);

		switch (this.configurationMode) {
			case settings:
				this.currentConfigContent = this.clientConfigurationComponent;
				this.currentSelectedLink = this.clientSettingsLink;
				break;
			case services:
				this.currentConfigContent = this.clientServicesConfigurationComponent;
				this.currentSelectedLink = this.clientServicesLink;
				break;
			case directories:
				this.currentConfigContent = this.clientDirectoryConfigurationComponent;
				this.currentSelectedLink = this.clientDirectoriesLink;
				break;
			case ideintegration:
				this.currentConfigContent = this.ideIntegrationConfigurationComponent;
				this.currentSelectedLink = this.ideIntegrationLink;
				break;
			case externaltools:
				this.currentConfigContent = this.externalToolsConfigurationComponent;
				this.currentSelectedLink = this.externalToolsLink;
				break;
			default:
				this.currentConfigContent = this.clientConfigurationComponent;
				this.currentSelectedLink = this.clientSettingsLink;
				break;
		}

		setTitle("Specify preferences of this " + Version.getClientName());

		// A help request raised inside the menu area opens the manual through HelpManager.
		parent.addHelpListener(new HelpListener() {

			public void helpRequested(HelpEvent e) {
				HelpManager.showManual(getClass());
			}
		});
	}

	/**
	 * Creates each page, binds it to clientConfig, then adds an icon label and a link to that page
	 * in one shared composite. These fields must be set here because createMenuBar,
	 * validateAllComponents and okPressed all dereference them.
	 */
	@Override
	protected void fillMenuBar(ExpandBar expandBar) {
		// Client
		ExpandItem clientItem = new ExpandItem(expandBar, SWT.NONE, 0);
		Composite clientComposite = createMenuBarComposite(expandBar);

		// Client General
		this.clientConfigurationComponent = new ClientConfigurationComponent(this);
		this.clientConfigurationComponent.setClientConfigurationData(this.clientConfig);

		Label clientSettingsLabel = new Label(clientComposite, SWT.NONE);
		clientSettingsLabel.setImage(ImageManager.instance().getImage("dlg/settings.gif")); //$NON-NLS-1$
		this.clientSettingsLink = createDynamicLabel(clientComposite, "Settings", this.clientConfigurationComponent); //$NON-NLS-1$

		// Client Services
		this.clientServicesConfigurationComponent = new ClientServicesConfigurationComponent(this);
		this.clientServicesConfigurationComponent.setClientConfigurationData(this.clientConfig);

		Label clientServicesLabel = new Label(clientComposite, SWT.NONE);
		clientServicesLabel.setImage(ImageManager.instance().getImage("dlg/appserv_18.gif")); //$NON-NLS-1$
		this.clientServicesLink = createDynamicLabel(clientComposite, "Services", this.clientServicesConfigurationComponent); //$NON-NLS-1$

		// Client Directories
		this.clientDirectoryConfigurationComponent = new ClientDirectoryConfigurationComponent(this);
		this.clientDirectoryConfigurationComponent.setClientDirectoryData(this.clientConfig);

		Label clientDirectoryLabel = new Label(clientComposite, SWT.NONE);
		clientDirectoryLabel.setImage(ImageManager.instance().getImage("folder.gif")); //$NON-NLS-1$
		this.clientDirectoriesLink = createDynamicLabel(clientComposite, "Directories", this.clientDirectoryConfigurationComponent); //$NON-NLS-1$

		// IDE Integration
		this.ideIntegrationConfigurationComponent = new IDEIntegrationConfigurationComponent(this);
		this.ideIntegrationConfigurationComponent.setIDEIntegrationData(this.clientConfig);

		Label ideIntegrationLabel = new Label(clientComposite, SWT.NONE);
		ideIntegrationLabel.setImage(ImageManager.instance().getImage("analyse.gif")); //$NON-NLS-1$
		this.ideIntegrationLink = createDynamicLabel(clientComposite, "IDE Integration", this.ideIntegrationConfigurationComponent); //$NON-NLS-1$ 

		//External Tools
		this.externalToolsConfigurationComponent = new ExternalToolsConfigurationComponent(this);
		this.externalToolsConfigurationComponent.setExternalToolsData(this.clientConfig);

		Label externalToolsLabel = new Label(clientComposite, SWT.NONE);
		externalToolsLabel.setImage(ImageManager.instance().getImage("tool.gif")); //$NON-NLS-1$
		this.externalToolsLink = createDynamicLabel(clientComposite, "External Tools", this.externalToolsConfigurationComponent); //$NON-NLS-1$

		clientItem.setText("Client"); //$NON-NLS-1$
		// The height is the composite's preferred size, measured after all ten label and link
		// widgets exist, so the expanded item shows every link; measuring earlier would size it
		// for fewer rows.
		clientItem.setHeight(clientComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		clientItem.setControl(clientComposite);
		clientItem.setImage(ImageManager.instance().getImage("fullscreen.gif")); //$NON-NLS-1$
		clientItem.setExpanded(true);
	}

	/**
	 * Stores the mode before open because the page is picked while the dialog builds; the return
	 * value of open is passed through, and the action compares it with -1 and Window.CANCEL.
	 */
	public int openContent(ClientConfigurationMode configurationMode) {
		this.configurationMode = configurationMode;
		return open();
	}

	/**
	 * Pages are checked in menu order and the first failure ends the check, so with bad input on
	 * both the services and directories pages only the services result counts; setValidInput(null)
	 * is reached only when all five pass.
	 */
	@Override
	public void validateAllComponents() {
		if (!isComponentValid(this.clientConfigurationComponent)) {
			return;
		}

		if (!isComponentValid(this.clientServicesConfigurationComponent)) {
			return;
		}

		if (!isComponentValid(this.clientDirectoryConfigurationComponent)) {
			return;
		}

		if (!isComponentValid(this.ideIntegrationConfigurationComponent)) {
			return;
		}

		if (!isComponentValid(this.externalToolsConfigurationComponent)) {
			return;
		}

		setValidInput(null);
	}

	@Override
	protected void okPressed() {
		// Base OK handling runs first; then only two pages get okButtonPressed, since the services
		// page has already written each edit into clientConfig as it was typed.
		super.okPressed();

		this.clientConfigurationComponent.okButtonPressed();
		this.ideIntegrationConfigurationComponent.okButtonPressed();
	}
}
