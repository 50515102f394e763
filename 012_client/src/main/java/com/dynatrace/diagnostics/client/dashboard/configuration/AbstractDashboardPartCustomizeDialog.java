package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.global.MessageHandlerManager;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Base of the dialogs that customize a part of a dashboard (the dashboard itself or one dashlet).
 * The dialog edits a copy of the part's configuration ({@link #customConfig}); OK writes the copy
 * into the configuration ({@link #config}), Cancel drops it. The first tab holds the part's name
 * and description and the controls of {@link #createCustomizeControls}; subclasses add further
 * tabs to {@link #getFolder()}.
 */
public abstract class AbstractDashboardPartCustomizeDialog<C extends AbstractEditableConfig> extends ConfigurationDialog {

	/** Whether the dialog creates a new part or customizes an existing one */
	public enum DashboardPartCustomizeMode {
		New, Customize
	}

	private static final String GENERAL_PAGE = "General";

	private static final Point DEFAULT_SIZE = new Point(700, 600);

	/** the configuration of the part; changed only by OK */
	protected final C config;

	/** the copy of the configuration that the controls edit */
	protected C customConfig;

	protected final DashboardPartCustomizeMode mode;

	protected final MessageHandlerManager messageHandlerManager = new MessageHandlerManager(this);

	/** name of the tab selected when the dialog opens; null for the first */
	private String preselectedSetting;

	private TabFolder folder;

	private DashboardPartConfigPanel partConfigPanel;

	@SuppressWarnings("unchecked")
	protected AbstractDashboardPartCustomizeDialog(C configuration, Shell parentShell, boolean resizable, DashboardPartCustomizeMode mode,
			String preselectedSetting) {
		super(parentShell, resizable ? SWT.RESIZE : SWT.NONE);
		this.config = configuration;
		try {
			this.customConfig = (C) configuration.copy();
		} catch (ObjectCopyException e) {
			throw new IllegalStateException("cannot copy the configuration of " + configuration.getClass().getName(), e);
		}
		this.mode = mode;
		this.preselectedSetting = preselectedSetting;
	}

	/** Creates the part's own controls on the general tab, or in further tabs of {@link #getFolder()}. */
	protected abstract void createCustomizeControls(Composite parent, C config);

	/** The title shown in the title area while the named tab is selected. */
	protected abstract String getPageTitle(String pageName);

	/** The message shown in the title area while the named tab is selected. */
	protected abstract String getPageHintText(String pageName);

	protected abstract String getGeneralPageTitle();

	protected abstract String getGeneralHintText();

	/** Adds controls below the name and description of the part (a two-column grid). */
	protected void appendDashboardPartConfigPanel(Composite parent, C config) {
	}

	/**
	 * Opens the dialog with the named tab selected.
	 */
	public int open(String preselectedSetting) {
		this.preselectedSetting = preselectedSetting;
		return open();
	}

	protected TabFolder getFolder() {
		return folder;
	}

	/** the panel of the general page (name, description); null before the content is created */
	protected DashboardPartConfigPanel getDashboardPartConfigPanel() {
		return partConfigPanel;
	}

	@Override
	protected Point getDefaultShellSize() {
		return DEFAULT_SIZE;
	}

	@Override
	protected void initContent(Composite parent) {
		folder = new TabFolder(parent, SWT.TOP);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite general = new Composite(folder, SWT.NONE);
		general.setLayout(new GridLayout(1, false));
		partConfigPanel = new DashboardPartConfigPanel((AbstractDashboardPartConfig) customConfig, mode);
		Composite panel = partConfigPanel.createControl(general);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		appendDashboardPartConfigPanel(panel, customConfig);
		TabItem generalItem = new TabItem(folder, SWT.NONE);
		generalItem.setText(GENERAL_PAGE);
		generalItem.setControl(general);

		createCustomizeControls(general, customConfig);

		folder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showPageTexts();
			}
		});
		if (preselectedSetting != null) {
			for (TabItem item : folder.getItems()) {
				if (preselectedSetting.equals(item.getText())) {
					folder.setSelection(item);
				}
			}
		}
		showPageTexts();
	}

	private void showPageTexts() {
		int index = folder.getSelectionIndex();
		if (index <= 0) {
			setTitle(getGeneralPageTitle());
			setMessage(getGeneralHintText());
		} else {
			String pageName = folder.getItem(index).getText();
			setTitle(getPageTitle(pageName));
			setMessage(getPageHintText(pageName));
		}
	}

	public void addNameChangeListener(ModifyListener listener) {
		partConfigPanel.addNameChangeListener(listener);
	}

	public void addDescriptionChangeListener(ModifyListener listener) {
		partConfigPanel.addDescriptionChangeListener(listener);
	}

	@Override
	public void validateAllComponents() {
		setValidInput(null);
	}

	/** Whether the edited copy names another data source (source or session) than the configuration. */
	protected boolean hasDataSourceChanged() {
		return !equal(getSourceReference(config), getSourceReference(customConfig))
				|| !equal(getSessionReference(config), getSessionReference(customConfig));
	}

	/**
	 * Whether the licence of the server that the part's data comes from allows comparing sessions;
	 * true where no licence is known for the source (e.g. a local session).
	 */
	protected boolean isDiffingSupportedByLicense(C config) {
		CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(getSourceReference(config));
		if (communicationManager == null) {
			return true;
		}
		LicenseResult licenseResult = communicationManager.getLicenseStatus();
		return licenseResult == null || licenseResult.isDiffingSupported();
	}

	/** Writes the edited copy into the configuration, if the copy differs, and closes the dialog. */
	@Override
	protected void okPressed() {
		if (!AbstractStatefulObject.areEqual(config, customConfig)) {
			config.restoreState(customConfig.saveState());
			config.setDirty(true);
		}
		super.okPressed();
	}

	private static AbstractSourceReference getSourceReference(AbstractEditableConfig config) {
		if (config instanceof DashboardConfig) {
			return ((DashboardConfig) config).getSourceReference();
		}
		if (config instanceof PortletConfig<?>) {
			return ((PortletConfig<?>) config).getSourceReference();
		}
		return null;
	}

	private static SessionReference getSessionReference(AbstractEditableConfig config) {
		if (config instanceof DashboardConfig) {
			return ((DashboardConfig) config).getSessionReference();
		}
		if (config instanceof PortletConfig<?>) {
			return ((PortletConfig<?>) config).getSessionReference();
		}
		return null;
	}

	private static boolean equal(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}
}
