/*
 * Singleton action that adds a dashlet to the active dashboard through a wizard. run opens the
 * wizard and stops on cancel. Otherwise the chosen portlet type gets a config built from the
 * wizard's data source. If the type is comparable, a comparison source is set as well. License
 * limits are checked only when a communication manager and a license status exist for the chosen
 * source. A config that fails to initialize is shown to the user and logged.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.dashboard.configuration.FinishableWizardDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.NewPortletWizard;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public final class AddPortletAction extends AbstractActiveDashboardAction {

	private static final Logger logger = Logger.getLogger(AddPortletAction.class.getName());
	
	private static AddPortletAction instance = null;

	
	private AddPortletAction() {
		
		super("&Add Dashlet...", SWT.NONE);

		setId(this.getClass().getName());
		setActionDefinitionId(this.getClass().getName());
	}
	
	public static AddPortletAction instance() {
		
		if(instance == null) {
			
			instance = new AddPortletAction();
		}
		
		return instance;
	}
	
	@Override
	public void run() {
		
		NewPortletWizard wizard = new NewPortletWizard();
		FinishableWizardDialog dialog = new FinishableWizardDialog(Display.getCurrent().getActiveShell(), wizard);

		dialog.open();
		
		// Only an explicit cancel stops the action; any other return code goes on to build the
		// dashlet.
		if(dialog.getReturnCode() == FinishableWizardDialog.CANCEL) {
			
			return;
		}
		
		addPortletToDashboard(wizard);		
	}
	
	private void addPortletToDashboard(NewPortletWizard wizard) {
		
		AbstractSourceReference sourceReference = wizard.getSourceReference();
		SessionReference sessionReference = wizard.getSessionReference();
		// The license is looked up through the communication manager for the wizard's chosen
		// source, not the dashboard's.
		CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(sourceReference);
		LicenseResult licenseResult = null;
		
		// Without a manager or a license status, licenseResult stays null and no license limit
		// applies.
		if (communicationManager != null) {
			licenseResult = communicationManager.getLicenseStatus();
			if (licenseResult != null) {
				// The sequence diagram type is blocked outright when the license lacks UML
				// support; the enable-feature dialog is shown and nothing is added.
				if ("com.dynatrace.diagnostics.sdviewer.SequenceDiagram".equals(wizard.getPortletType().getId()) &&
					!licenseResult.isUmlSequenceDiagramSupported()) {
					final String message = "Sorry, your license '" + licenseResult.getEditionName() + "'"
							+ " does not allow to " + "use UML sequence diagrams." + " ";
					EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(), "FeatureUMLSequenceDiagrams",
							"FEATURE_UML_SEQUENCE_DIAGRAM", message, licenseResult);
					return;
				}
			}
		}
		
		PortletTypeInterface type = wizard.getPortletType();
		
		try {
			
			PortletConfig<?> config = type.createPortletConfig();
			config.setDataSource(sourceReference, sessionReference);
			config.setUseDashboardDataSource(wizard.useDashboardSourceReference());
			// When the license disallows diffing, the limit is only logged and the dashlet is
			// still added, without comparison settings.
			if (type.isComparable()) {
				if (licenseResult != null && !licenseResult.isDiffingSupported()) {
					String message = "Sorry, your license '" + licenseResult.getEditionName() + "'"
							+ " does not allow to " + "use session comparison." + " ";
					Client.logInfo(message);
				} else {
					// This branch assumes every comparable type creates an AnalyticsPortletConfig.
					AnalyticsPortletConfig apcfg = (AnalyticsPortletConfig) config;
					apcfg.setUseDashboardCompareDataSource(wizard.useDashboardSourceReferenceForCompare());
					// An explicit compare source is set only when the dashlet does not take its
					// comparison source from the dashboard.
					if (!apcfg.getUseDashboardCompareDataSource()) {
						apcfg.setCompareDataSource(wizard.getCompareSourceReference(), wizard.getCompareSessionReference());
					}
					// Difference display is turned on only when the config reports comparison
					// data.
					if (apcfg.hasComparisonData()) {
						apcfg.setDisplayMode(AnalyticsPortletConfig.DisplayMode.Difference);
					}
				}
			}

			// The config is added with both extra arguments null.
			Client.getDashboardManager().addPortlet(config, null, null);
		} catch (PortletInitializationException e) {
			
			String message = TextUtils.merge("Failed to create new dashlet of type ''{0}''", new Object[] { type.getName() }); 
			MessageDialog.openError(Client.getActiveShell(), "Add Dashlet", message);
			logger.log(Level.WARNING, message, e);
		}
	}

	
	/**
	 * Adds a dashlet of the given type directly, with no wizard, license check or data source
	 * setup.
	 */
	public void addPortletToDashboard(PortletTypeInterface type) {
		
		Client.getDashboardManager().addPortlet(type, null, null);
	}
}
