/*
 * Opens the business transaction editor for the transaction whose key id equals the given name,
 * unless the license forbids it. run first checks the license status and shows an enable-feature
 * dialog when business transactions are not supported. Otherwise configureTransaction fetches the
 * system profile preferences, and the UI callback calls editTransaction. That method finds the
 * transaction, runs the edit dialog, builds a measure from the result and adds or replaces it in
 * the application config. Only when editTransaction returns true is that config saved and
 * actionFinished called.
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
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;

import java.util.Collection;

public class OpenTransactionConfigurationAction extends AbstractAction {
	CommunicationManagerInterface communicationManager = null;
	SessionReference sessionReference = null;
	String transactionName = null;
	SystemProfileSaver systemProfileSaver = null;

	public OpenTransactionConfigurationAction(
			CommunicationManagerInterface communicationManager,
			SessionReference sessionReference, String transactionName) {
		super("Edit Business Transaction...");
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
		this.transactionName = transactionName;
		this.systemProfileSaver = new SystemProfileSaver();
		// The id is the class name, so every instance of this action shares one id.
		setId(getClass().getName());
	}

	@Override
	public void run() {
		if (communicationManager != null) {
			LicenseResult licenseResult = communicationManager
					.getLicenseStatus();
			// A null license result counts as allowed; only an explicit false from isBtmSupported
			// blocks the editor.
			if (licenseResult != null && !licenseResult.isBtmSupported()) {
				final String message = "Sorry, your license '" + licenseResult.getEditionName() + "'" +
						" does not allow to " +
						"configure Business Transaction settings." +
						" ";
				// Returning here means no profile fetch and no dialog follow.
				EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(), 
						"FeatureBTM", "FEATURE_BTM",
						message, licenseResult);
				return;
			}
		}
		configureTransaction();
	}

	/**
	 * Returns true only when a transaction with a matching key id exists, the dialog returns a
	 * config and a measure can be built from it. In that case the measure has already been put
	 * into the application config, which the caller then saves. Any false return leaves nothing
	 * for the caller to save.
	 */
	private boolean editTransaction(
			SystemProfilePreferencesSet systemPreferencesSet) {
		ApplicationConfig applicationConfig = systemPreferencesSet
				.getApplicationConfig();
		ApplicationProfileConfig applicationProfileConfig = applicationConfig
				.getActiveProfileConfig();
		Collection<MetricGroupReference> availableMetricGroups = applicationConfig
				.getMetricGroupFactory().getAllMetricGroups();
		Collection<AgentGroupReference> agentGroupConfigs = applicationConfig
				.getAgentGroups();
		Collection<TransactionConfigReference> transactionConfigs = applicationConfig
				.getTransactionConfigs();
		TransactionConfigReference selectedTransactionConfig = null;
		// The loop has no break, so if several transactions share the key id, the last one wins;
		// null entries and null key ids are skipped.
		for (TransactionConfigReference transactionConfig : transactionConfigs) {
			if (transactionConfig != null) {
				if (transactionConfig.getKeyId() != null) {
					if (transactionConfig.getKeyId().equals(transactionName)) {
						selectedTransactionConfig = transactionConfig;
					}
				}
			}
		}
		if (selectedTransactionConfig == null) {
			return false;
		}
		boolean isRealtime = true;
		// Without a session reference the dialog opens in realtime mode; with one, only a live
		// session is realtime.
		if (sessionReference != null)
			isRealtime = sessionReference.getType() == SessionType.live;
		// The dialog's returned reference replaces the found one; a null return ends with false.
		selectedTransactionConfig = TransactionEditDialog
				.openEditTransaction(selectedTransactionConfig,
						communicationManager, systemPreferencesSet,
						applicationConfig, availableMetricGroups,
						agentGroupConfigs, applicationProfileConfig,
						isRealtime);
		if (selectedTransactionConfig == null)
			return false;
		
		// The measure is generated from the edited transaction and the available metric groups; a
		// null measure ends with false, so nothing is saved.
		MeasureReference<?> transactionMeasureReference = TransactionConfigurationUtils.generateTransactionMeasure(selectedTransactionConfig, availableMetricGroups, false);
		if (transactionMeasureReference ==null)
			return false;
		
		// This updates the same application config object that the callback later passes to
		// SystemProfileSaver.
		applicationConfig.addOrReplaceMeasure(transactionMeasureReference);
		return true;
	}

	protected void configureTransaction() {
		communicationManager
				.fetchSystemProfilePreferencesSet(
						new UiSynchedCallListener<SystemProfilePreferencesSet>() {

							@Override
							protected void handleReturnValueInUI(
									SystemProfilePreferencesSet systemPreferencesSet) {
								// A null preferences set ends the action without editing or
								// saving.
								if (systemPreferencesSet == null)
									return;
								boolean changed = editTransaction(systemPreferencesSet);
								if (changed){
									new SystemProfileSaver().saveSystemProfile(
											communicationManager,
											sessionReference,
											systemPreferencesSet
											.getApplicationConfig());
								// Inside the if, so actionFinished runs only after a save.
								actionFinished();
								}

							}

							@Override
							public boolean showInDialog() {
								return true;
							}

							@Override
							protected boolean runAsyncInUI() {
								return true;
							}

						}, sessionReference, true);

	}
}
