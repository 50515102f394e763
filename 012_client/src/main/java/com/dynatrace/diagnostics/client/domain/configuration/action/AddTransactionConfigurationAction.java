/*
 * Adds a business transaction to the system profile of one session through a dialog, then saves
 * the profile. run first checks the license: only a license result that explicitly lacks business
 * transaction support shows the enable-feature dialog and stops. Otherwise newTransaction asks the
 * server for the supported metric groups, and its reply callback calls createTransaction. That
 * step fetches the profile preferences, opens the dialog, builds a measure from the chosen
 * configuration, adds it with the configuration and saves. The field availableMetricGroups is
 * filled by the first callback and read by the second, so this order of calls must hold.
 */
package com.dynatrace.diagnostics.client.domain.configuration.action;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.TransactionEditDialog;
import com.dynatrace.diagnostics.client.util.SystemProfileSaver;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Action to trigger a dialog to add a new transaction configuration.
 */
public class AddTransactionConfigurationAction extends AbstractAction {

	/**
	 * The communication manager.
	 */
	private CommunicationManagerInterface communicationManager = null;

	/**
	 * The session reference instance.
	 */
	private SessionReference sessionReference = null;

	/**
	 * The available metric groups.
	 */
	private Collection<MetricGroupReference> availableMetricGroups = null;

	/**
	 * Public constructor.
	 * 
	 * @param communicationManager Communication manager instance
	 * @param sessionReference session reference
	 */
	public AddTransactionConfigurationAction(
			CommunicationManagerInterface communicationManager,
			SessionReference sessionReference) {
		super("New Business Transaction...");

		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;

		this.setId(this.getClass().getName());

		// The action is enabled only when the user holds both the application config and
		// transaction config write permissions.
		this.setEnabled(communicationManager.hasPermission(Permission.WriteApplicationConfig) && communicationManager.hasPermission(Permission.WriteTransactionConfig));
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		if(this.communicationManager != null)
		{
			LicenseResult licenseResult = this.communicationManager.getLicenseStatus();
			// A null license result is not treated as a refusal, so the action goes on as if the
			// feature were licensed.
			if(licenseResult != null && !licenseResult.isBtmSupported())
			{
				// only if we find out, that no permission to configure indicators is
				// existing, we display a dialog
				String message = "Sorry, your license '" + licenseResult.getEditionName() + "' does not allow to "+ "configure Business Transaction settings." + " ";
				EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(), "FeatureBTM", "FEATURE_BTM", message, licenseResult);
				return;
			}
		}
		newTransaction();
	}

	private void newTransaction()
	{
		// A new list on each run keeps metric groups from an earlier run from piling up in this
		// field.
		this.availableMetricGroups = new ArrayList<MetricGroupReference>();
		this.communicationManager.getSupportedMetrics(new UiSynchedCallListener<Collection<MetricGroupReference>>() {
			@Override
			protected void handleReturnValueInUI(Collection<MetricGroupReference> returnValue) {
				for (MetricGroupReference metricGroup : returnValue) {
					AddTransactionConfigurationAction.this.availableMetricGroups.add(metricGroup);
				}

				// If the server reports no supported groups, every group known to
				// MetricGroupFactory is offered instead, so the dialog never gets an empty list
				// from this path.
				if (AddTransactionConfigurationAction.this.availableMetricGroups.isEmpty()) {
					AddTransactionConfigurationAction.this.availableMetricGroups = MetricGroupFactory.instance().getAllMetricGroups();
				}

				// Called only from inside the reply, so the dialog sees the complete list of
				// metric groups.
				AddTransactionConfigurationAction.this.createTransaction();
			}

			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		}, this.sessionReference, true);
	}

	private void createTransaction() {
		this.communicationManager.fetchSystemProfilePreferencesSet(new UiSynchedCallListener<SystemProfilePreferencesSet>() {

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}

			@Override
			public boolean showInDialog() {
				return true;
			}

			@Override
			protected void handleReturnValueInUI(SystemProfilePreferencesSet systemPreferencesSet) {
				// With no preferences set nothing is changed and actionFinished is not called.
				if (systemPreferencesSet != null) {

					ApplicationConfig applicationConfig = systemPreferencesSet.getApplicationConfig();

					ApplicationProfileConfig applicationProfileConfig = applicationConfig.getActiveProfileConfig();

					Collection<AgentGroupReference> agentGroupConfigs = applicationConfig.getAgentGroups();
					Collection<TransactionConfigReference> transactionConfigs = applicationConfig.getTransactionConfigs();

					// Without a session reference the dialog is opened in realtime mode; otherwise
					// realtime means the session type is live.
					boolean isRealtime = true;
					if (AddTransactionConfigurationAction.this.sessionReference != null) {
						isRealtime = AddTransactionConfigurationAction.this.sessionReference.getType() == SessionType.live;
					}

					// Unlike the record-based creation path, no default measures and no node
					// attachments are passed here.
					TransactionConfigReference transactionConfig = TransactionEditDialog.openAddTransaction(AddTransactionConfigurationAction.this.communicationManager, systemPreferencesSet, applicationConfig, AddTransactionConfigurationAction.this.availableMetricGroups, agentGroupConfigs, applicationProfileConfig, null, null, false, isRealtime);

					// A null result ends the action with the profile left untouched and not saved.
					if (transactionConfig == null) {
						return;
					}

					// The measure is derived from the new configuration and the available metric
					// groups; if none can be built, nothing is added or saved.
					MeasureReference<?> transactionMeasureReference = TransactionConfigurationUtils.generateTransactionMeasure(transactionConfig, AddTransactionConfigurationAction.this.availableMetricGroups, false);
					if (transactionMeasureReference == null) {
						return;
					}

					// The measure and the configuration are both added to the same
					// ApplicationConfig that is saved below.
					applicationConfig.addOrReplaceMeasure(transactionMeasureReference);
					transactionConfigs.add(transactionConfig);

					new SystemProfileSaver().saveSystemProfile(AddTransactionConfigurationAction.this.communicationManager, AddTransactionConfigurationAction.this.sessionReference, systemPreferencesSet.getApplicationConfig());

					// actionFinished runs right after the save is requested; it does not wait for
					// a save reply.
					AddTransactionConfigurationAction.this.actionFinished();
				}
			}
		}, this.sessionReference, true);
	}

}
