package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.ConfigurationInheritanceComponent;
import com.dynatrace.diagnostics.client.dashboard.ConfigurationInheritanceComponent.ConfigurationInheritanceListener;
import com.dynatrace.diagnostics.client.dashboard.configuration.AbstractDashboardPartCustomizeDialog.DashboardPartCustomizeMode;
import com.dynatrace.diagnostics.client.dashboard.configuration.SourceReferenceSelectionComponent.SourceSelectionListener;
import com.dynatrace.diagnostics.global.MessageHandlerInterface;
import com.dynatrace.diagnostics.global.MessageHandlerManager;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page that allows the user to select different default data source
 * references for the new portlet (session and data source reference).
 * 
 */
public class SelectPortletDataSourceWizardPage extends WizardPage implements MessageHandlerInterface {
	
	/** Dialog's title. */
	private static final String TITLE = "Data Source";
	
	/** Dialog's description. */
	private static final String DESCRIPTION = "Please select the data source for the new Dashlet. The data source can also be changed after the Dashlet has been added to the Dashboard.";
	
	/** Is dashboard's data source reference going to be used? */
	private boolean useDashboardSource = true;
	
	/** Is dashboard's compare data source reference going to be used? */
	private boolean useDashboardSourceForCompare = true;
	
	/** Component that is used to select the session and data source reference. */
	private SourceReferenceSelectionComponent dataSourceSelector;
	
	/** Component that allows the user to switch between dashboard and portlet specific configuration (session + data source reference). */
	private ConfigurationInheritanceComponent dataSourceInheritanceComponent;

	/** Component that is used to select the compare session and data source reference. */
	private SourceReferenceSelectionComponentForCompare compareSourceSelector;
	
	/** Component that allows the user to switch between dashboard and portlet specific configuration (compare session + data source reference). */
	private ConfigurationInheritanceComponent compareSourceInheritanceComponent;

	/** Only allow one message handler method to set the page's messages. */
	private final MessageHandlerManager messageHandlerManager = new MessageHandlerManager(this);
	
	/** Used to call the dashboards customize dialog. */
	private DashboardCustomizeDialog customizeDashboardDialog;
	
	/**
	 * Class Ctor.
	 */
	protected SelectPortletDataSourceWizardPage() {
		super(SelectPortletDataSourceWizardPage.class.getName());
		
		setTitle(TITLE);
		setDescription(DESCRIPTION);
	}
	

	/**
	 * Validates the input.
	 * 
	 * @return true if the input is valid, false otherwise.
	 */
	public boolean validate() {
		
		// Uses &= rather than &&, so both selectors validate and can report their messages even
		// after one fails. Before createControl, both are null and the result is true.
		boolean valid = true;

		if (dataSourceSelector != null) {
			valid &= dataSourceSelector.validate();
		}

		if (compareSourceSelector != null) {
			valid &= compareSourceSelector.validate();
		}

		return valid;
	}

	/**
	 * Only error messages reach the page. Info and warning messages are dropped.
	 */
	@Override
	public void handleInfoMessage(String message) {
	}
	
	@Override
	public void handleWarningMessage(String message) {
	}

	@Override
	public void handleErrorMessage(String message) {
		// This error message is what isPageComplete checks.
		setErrorMessage(message);
	}

	/**
	 * Enables and disables the source selection based on the requirements of the portlet type.
	 * 
	 * @param type Used to update the page's state.
	 */
	public void setType(PortletTypeInterface type) {

		// Requires createControl to have run, because dataSourceSelector is used without a null
		// check. A null type hides the compare controls and requires no session.
		boolean requiresSessionReference = false;
		boolean supportsServerSessions = false;
		boolean supportsCompareSource = false;
		
		if (type != null) {
			requiresSessionReference = type.requiresSessionReference();
			supportsServerSessions = type.supportsServerSessions();
			supportsCompareSource = type.isComparable();
		}

		if (compareSourceInheritanceComponent != null) {
			compareSourceInheritanceComponent.getControl().setVisible(supportsCompareSource);
		}
		
		if (compareSourceSelector != null) {
			compareSourceSelector.getControl().setVisible(supportsCompareSource);
			compareSourceSelector.updatePreferences(requiresSessionReference, supportsServerSessions, true);
		}
		
		// update source selection component states
		dataSourceSelector.updatePreferences(requiresSessionReference, supportsServerSessions, true);

		// this page is always in the 'valid' state, so we are only interested in whether the method popped up an error message
		validate();
	}

	@Override
	public void createControl(Composite parent) {

		AbstractSourceReference initialSourceSelection = null;
		SessionReference initialSessionSelection = null;
		
		// Read once here. The listeners below capture this instance and read its config again each
		// time they fire.
		final DashboardInterface activeDashboard = Client.getDashboardManager().getActiveDashboard();	
		if (activeDashboard != null) {
			final DashboardConfig dashboardConfig = activeDashboard.getConfig();
			AbstractSourceReference dashboardSourceReference = dashboardConfig.getSourceReference();
			SessionReference dashboardSessionReference = dashboardConfig.getSessionReference();
			
			// Used as the initial selection even when one of the two references is null.
			initialSourceSelection = dashboardConfig.getSourceReference();
			initialSessionSelection = dashboardConfig.getSessionReference();
			
			// if there is no dashboard source or session reference, use the reference that the new portlet should get
			if (dashboardSourceReference == null || dashboardSessionReference == null) {
				// With no dashboard source or session, customizeDashboardDialog stays null.
				// Neither inheritance checkbox is created, and the data source selector stays
				// editable.
				useDashboardSource = false;
			}
			else {
				DashboardLocation location = activeDashboard.getLocation();
				// One dialog instance is shared by both inheritance listeners. Editing through
				// either one refreshes the other side as well.
				customizeDashboardDialog = new DashboardCustomizeDialog(
					activeDashboard.getConfig(),
					location,
					getShell(),
					DashboardPartCustomizeMode.Customize
				);
			}
		}
		
		Composite pageContainer = new Composite(parent, SWT.NONE);
		pageContainer.setLayout(new GridLayout(1, true));
		
		Composite main = new Composite(pageContainer, SWT.NONE);
		main.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		main.setLayout(new GridLayout(1, true));

		// Controls go into a one-column grid in creation order. The checkbox therefore sits above
		// its selector.
		if (customizeDashboardDialog != null) {
			dataSourceInheritanceComponent = new ConfigurationInheritanceComponent(
				main,
				"Enable dashlet specific source",
				"Edit dashboard source..."
			);
			// Starts in inherit mode, which matches the selector being disabled further down.
			dataSourceInheritanceComponent.setSelection(false);
			dataSourceInheritanceComponent.addListener(new ConfigurationInheritanceListener() {
				
				@Override
				public void selectionChanged(boolean useSpecificConfig) {
					updateComponent(useSpecificConfig, false);
				}

				@Override
				public void showInheritedConfig() {
					int result = customizeDashboardDialog.open();
					// A cancelled edit leaves both selectors unchanged.
					if (result == Window.OK) {
						// After the dashboard config is edited, the dashboard's source is reloaded
						// in inherit mode. The compare selector is also refreshed if it still
						// inherits.
						updateComponent(false, true);
					}
				}

				private void updateComponent(boolean useSpecificConfig, boolean updateAllSources) {
					AbstractSourceReference sourceReference = null;
					SessionReference sessionReference = null;
					
					if (activeDashboard != null) {
						sourceReference = activeDashboard.getConfig().getSourceReference();
						sessionReference = activeDashboard.getConfig().getSessionReference();
					}
					
					// we do not allow null selections for the unknown sessions, so removed them from the selection
					if (useSpecificConfig && dataSourceSelector.isUnknownSessionSelected()) {
						sessionReference = null;
					}

					dataSourceSelector.setSelection(sourceReference, sessionReference, true);
					dataSourceSelector.setEnabled(useSpecificConfig);
					
					if (activeDashboard != null) {
						if (updateAllSources
						 && compareSourceInheritanceComponent != null
						 && !compareSourceInheritanceComponent.getUseSpecificSettings()) {
							
							DashboardConfig config = activeDashboard.getConfig();
							
							// Without comparison data the compare selector is cleared rather than
							// set to null references.
							if (config.hasComparisonData()) {
								sourceReference = config.getCompareSourceReference();
								sessionReference = config.getCompareSessionReference();
								compareSourceSelector.setSelection(sourceReference, sessionReference, true);
							}
							else {
								compareSourceSelector.clear();
							}
						}
					}
					
					// Stored so getUseDashboardSourceReference reflects the checkbox.
					// updateButtons then asks isPageComplete again.
					useDashboardSource = !useSpecificConfig;
					getContainer().updateButtons();
				}
			});
		}

		dataSourceSelector = new SourceReferenceSelectionComponent(main, true, true, true);
		dataSourceSelector.getControl().setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		// Registered with the manager before any message can arrive. The manager decides which
		// source's message is forwarded to this page.
		messageHandlerManager.registerSource(dataSourceSelector);
		dataSourceSelector.addMessageHandler(new MessageHandlerInterface() {
			
			@Override
			public void handleInfoMessage(String message) {
				messageHandlerManager.setInfoMessage(dataSourceSelector, message);
			}
			
			@Override
			public void handleWarningMessage(String message) {
				messageHandlerManager.setWarningMessage(dataSourceSelector, message);
			}
			
			@Override
			public void handleErrorMessage(String message) {
				messageHandlerManager.setErrorMessage(dataSourceSelector, message);
			}
		});
		
		// Either the dashboard's references, or nulls when no dashboard is active.
		dataSourceSelector.setSelection(initialSourceSelection, initialSessionSelection);

		// Editable only when there is no inherited dashboard source to fall back on.
		if (customizeDashboardDialog == null) {
			dataSourceSelector.setEnabled(true);
		}
		else{
			dataSourceSelector.setEnabled(false);
		}
		
		dataSourceSelector.addListener(new SourceSelectionListener() {
			
			@Override
			public void sessionSelected(SessionReference reference, boolean isUnknownSession) {
				getContainer().updateButtons();
			}
			
			@Override
			public void sourceSelected(AbstractSourceReference reference, boolean isUnknownSource) {
				getContainer().updateButtons();
			}
		});
		
		
		if (customizeDashboardDialog != null) {
			compareSourceInheritanceComponent = new ConfigurationInheritanceComponent(
				main,
				"Enable dashlet specific compare source",
				"Edit dashboard compare source..."
			);
			compareSourceInheritanceComponent.setSelection(false);
			compareSourceInheritanceComponent.addListener(new ConfigurationInheritanceListener() {
				
				@Override
				public void selectionChanged(boolean useSpecificConfig) {
					updateComponent(useSpecificConfig, false);
				}

				@Override
				public void showInheritedConfig() {
					int result = customizeDashboardDialog.open();
					if (result == Window.OK) {
						updateComponent(false, true);
					}
				}

				private void updateComponent(boolean useSpecificConfig, boolean updateAllSources) {
					AbstractSourceReference sourceReference = null;
					SessionReference sessionReference = null;
					
					if (activeDashboard != null) {
						sourceReference = activeDashboard.getConfig().getCompareSourceReference();
						sessionReference = activeDashboard.getConfig().getCompareSessionReference();
					}
					
					// we do not allow null selections for the unknown sessions, so removed them from the selection
					if (useSpecificConfig && compareSourceSelector.isUnknownSessionSelected()) {
						sessionReference = null;
					}
					
					// With comparison data, the dashboard's compare references are shown. Without
					// it, dashlet-specific mode gets an empty selection for the user to fill, and
					// inherit mode clears the selector.
					if (activeDashboard != null && activeDashboard.getConfig().hasComparisonData()) {
						compareSourceSelector.setSelection(sourceReference, sessionReference, true);
					}
					else{
						if (useSpecificConfig) {
							compareSourceSelector.setSelection(null, null, true);
						}
						else {
							compareSourceSelector.clear();
						}
					}

					// Enabled only in dashlet-specific mode.
					compareSourceSelector.setEnabled(useSpecificConfig);
					
					if (activeDashboard != null) {
						if (updateAllSources
						 && dataSourceInheritanceComponent != null
						 && !dataSourceInheritanceComponent.getUseSpecificSettings()) {
							DashboardConfig config = activeDashboard.getConfig();
							sourceReference = config.getSourceReference();
							sessionReference = config.getSessionReference();
							dataSourceSelector.setSelection(sourceReference, sessionReference, true);
						}
					}
					
					useDashboardSourceForCompare = !useSpecificConfig;
					getContainer().updateButtons();
				}
			});
		}

		compareSourceSelector = new SourceReferenceSelectionComponentForCompare(main, true, true, true);
		compareSourceSelector.getControl().setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		messageHandlerManager.registerSource(compareSourceSelector);
		compareSourceSelector.addMessageHandler(new MessageHandlerInterface() {
			
			@Override
			public void handleInfoMessage(String message) {
				// When the dashboard has no comparison data, every compare message is replaced by
				// null. This keeps them from reaching the page or blocking completion.
				if (isMessageToReset()) {
					message = null;
				}
				
				messageHandlerManager.setInfoMessage(compareSourceSelector, message);
			}
			
			@Override
			public void handleWarningMessage(String message) {
				if (isMessageToReset()) {
					message = null;
				}
				messageHandlerManager.setWarningMessage(compareSourceSelector, message);
			}
			
			@Override
			public void handleErrorMessage(String message) {
				if (isMessageToReset()) {
					message = null;
				}
				messageHandlerManager.setErrorMessage(compareSourceSelector, message);
			}
			
			private boolean isMessageToReset(){
				return activeDashboard == null || !activeDashboard.getConfig().hasComparisonData();
			}
		});
		
		// The compare selection is preloaded only when the dashboard has comparison data.
		if (activeDashboard != null && activeDashboard.getConfig().hasComparisonData()) {
			initialSourceSelection = activeDashboard.getConfig().getCompareSourceReference();
			initialSessionSelection = activeDashboard.getConfig().getCompareSessionReference();
			compareSourceSelector.setSelection(initialSourceSelection, initialSessionSelection);
		}
		else{
			compareSourceSelector.clear();
		}
		
		// Always starts disabled. Only the compare inheritance checkbox enables it.
		compareSourceSelector.setEnabled(false);
		compareSourceSelector.addListener(new SourceSelectionListener() {
			
			@Override
			public void sessionSelected(SessionReference reference, boolean isUnknownSession) {
				getContainer().updateButtons();
			}
			
			@Override
			public void sourceSelected(AbstractSourceReference reference, boolean isUnknownSource) {
				getContainer().updateButtons();
			}
		});
		
		setControl(pageContainer);
	}
	
	
	@Override
	public boolean isPageComplete() {
		
		// Completion depends only on the current error message. The boolean from validate is not
		// consulted.
		return getErrorMessage() == null;
	}
	
	/**
	 * @return The selected source reference. 
	 */
	public AbstractSourceReference getSelectedSourceReference() {
		// Requires createControl to have run.
		return dataSourceSelector.getSourceReference();
	}
	
	/**
	 * @return The selected session reference. Could be null if the session is not specified.
	 */
	public SessionReference getSelectedSessionReference() {
		return dataSourceSelector.getSessionReference();
	}
	
	/**
	 * @return True if the next portlet should use the dashboard's source reference, false otherwise.
	 */
	public boolean getUseDashboardSourceReference() {
		// True by default, including when no dashboard was active. It becomes false only when the
		// dashboard lacks a source or session, or when the user switches to dashlet-specific mode.
		return useDashboardSource;
	}
	
	/**
	 * @return The selected compare source reference. 
	 */
	public AbstractSourceReference getSelectedCompareSourceReference() {
		return compareSourceSelector.getSourceReference();
	}

	/**
	 * @return The selected compare session reference. Could be null if the session is not specified.
	 */
	public SessionReference getSelectedCompareSessionReference() {
		return compareSourceSelector.getSessionReference();
	}
	
	/**
	 * @return True if the next portlet should use the dashboard's source reference for comparison data, false otherwise.
	 */
	public boolean getUseDashboardSourceReferenceForCompare() {
		// True by default. It changes only through the compare inheritance checkbox.
		return useDashboardSourceForCompare;
	}
}
