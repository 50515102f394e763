package com.dynatrace.diagnostics.client.domain.configuration.action;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.TransactionEditDialog;
import com.dynatrace.diagnostics.client.util.SystemProfileSaver;
import com.dynatrace.diagnostics.core.analytics.AbstractAttachmentRecord;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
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

import java.util.ArrayList;
import java.util.Collection;

/**
 * Opens a dialog to create a business transaction.
 */
public class CreateBusinessTransactionAction extends AbstractAction {

	/**
	 * Metrics that can be used for the business transaction.
	 */
	protected Collection<MetricGroupReference> availableMetricGroups;

	/**
	 * Measures that define what data will be collected for the business transaction.
	 */
	protected Collection<MeasureReference<?>> defaultMeasures;

	/**
	 * Additional node attachments that are taken into account during data collection.
	 */
	protected Collection<AbstractNodeAttachment> nodeAttachments;

	/**
	 * Default constructor.
	 */
	public CreateBusinessTransactionAction() {
		// Subclasses that call no constructor explicitly get this label through the implicit
		// super() call.
		super("New Business Transaction...");
	}


	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// do nothing
	}

	/**
	 * Checks if the licence supports the creation of a business transaction.
	 * 
	 * @param communicationManager the communication manager
	 * @return true if supported, false otherwise
	 */
	protected boolean checkLicenseSupport(CommunicationManagerInterface communicationManager) {
		// A null manager or a null license result counts as supported. False is returned only for
		// an explicit unsupported result, after the enable-feature dialog is shown.
		if (communicationManager != null) {
			LicenseResult licenseResult = communicationManager.getLicenseStatus();
			if (licenseResult != null && !licenseResult.isBtmSupported()) {
				String message = "Sorry, your license '" + licenseResult.getEditionName() + "' does not allow to " + "configure Business Transaction settings." + " ";
				EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(), "FeatureBTM", "FEATURE_BTM", message, licenseResult);
				return false;
			}
		}
		return true;
	}

	/**
	 * Retrieves the necessary data to open the Business Transaction dialog.
	 * 
	 * @param communicationManager the communication manager
	 * @param sessionReference the session reference
	 * @param record the record
	 */
	protected void createTransaction(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, final Record record) {
		// State is reset on each call so values from an earlier invocation are not reused.
		availableMetricGroups = new ArrayList<MetricGroupReference>();
		defaultMeasures = null;
		nodeAttachments = null;
		// Only attachment records add a node attachment; for any other record, or a null
		// attachment, nodeAttachments stays null.
		if (record instanceof AbstractAttachmentRecord) {
			AbstractAttachmentRecord attachmentRecord = ((AbstractAttachmentRecord) record);
			AbstractNodeAttachment nodeAttachment = attachmentRecord.createBaseNodeAttachment();
			if (nodeAttachment != null) {
				nodeAttachments = new ArrayList<AbstractNodeAttachment>(0);
				nodeAttachments.add(nodeAttachment);
			}
		}

		// Steps run strictly in order: supported metrics, then default measures, then profile
		// fetch and dialog. Each step starts from the previous callback, so the dialog opens only
		// once all data is present.
		communicationManager.getSupportedMetrics(new UiSynchedCallListener<Collection<MetricGroupReference>>() {

			@Override
			protected void handleReturnValueInUI(Collection<MetricGroupReference> returnValue) {
				availableMetricGroups.addAll(returnValue);

				// An empty server result falls back to every known metric group. Otherwise the
				// "Business Transactions" groups are appended to what the server returned.
				if (availableMetricGroups.isEmpty()) {
					availableMetricGroups.addAll(MetricGroupFactory.instance().getAllMetricGroups());
				} else {
					availableMetricGroups.addAll(getTransactionBasedMetrics());
				}

				communicationManager.getDefaultMeasures(new UiSynchedCallListener<Collection<MeasureReference<?>>>() {

					@Override
					protected void handleReturnValueInUI(Collection<MeasureReference<?>> returnValue) {
						defaultMeasures = returnValue;

						// Null default measures end the chain with a log entry, and the dialog
						// never opens.
						if (defaultMeasures == null) {
							Client.logSevere("Retrieving data collection failed (DefaultMeasures) " + getClass().getName());
							return;
						}

						createTransaction(communicationManager, sessionReference, availableMetricGroups, defaultMeasures, nodeAttachments);
					}

					@Override
					public boolean showInDialog() {
						return false;
					}

					@Override
					protected boolean runAsyncInUI() {
						return true;
					}
				}, sessionReference, record, true);
			}

			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		}, sessionReference, record, true);
	}

	/**
	 * Returns the first node in one of the provided path infos.
	 * @param pathInfos the path infos to search
	 * @return the first node in one of the provided path infos
	 */
	private NodeInfo getFirstNode(Collection<PathInfo> pathInfos) {
		// Returns the first non-null node of the first path that has one. Null nodes are skipped,
		// and an empty collection gives null.
		for (PathInfo pathInfo : pathInfos) {
			for (NodeInfoInterface nodeInfo : pathInfo.getNodes()) {
				if (!(nodeInfo instanceof NodeInfo)) {
					continue;
				}
				return (NodeInfo) nodeInfo;
			}
		}
		return null;
	}

	/**
	 * Retrieves the necessary data to open the Business Transaction dialog.
	 * Uses getSupportedMetricsForPathInfos and getDefaultMeasuresForNodeInfo with the path infos and their first node.
	 * 
	 * @param communicationManager the communication manager
	 * @param sessionReference the session reference
	 * @param selectedPaths the selected PathInfos
	 */
	public void createTransaction(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, final Collection<PathInfo> selectedPaths) {
		availableMetricGroups = new ArrayList<MetricGroupReference>();
		defaultMeasures = null;
		nodeAttachments = null;
		// firstNode may be null; it is still passed on to getDefaultMeasuresForNodeInfo.
		final NodeInfo firstNode = getFirstNode(selectedPaths);
		if (null != firstNode) {
			// Node attachments come from the first node only.
			nodeAttachments = new ArrayList<AbstractNodeAttachment>();
			for (NodeAttachment attachment : firstNode.getNodeAttachments()) {
				if (attachment instanceof AbstractNodeAttachment) {
					nodeAttachments.add((AbstractNodeAttachment) attachment);
				}
			}
		}

		communicationManager.getSupportedMetricsForPathInfos(new UiSynchedCallListener<Collection<MetricGroupReference>>() {

			@Override
			protected void handleReturnValueInUI(Collection<MetricGroupReference> returnValue) {
				availableMetricGroups.addAll(returnValue);

				if (availableMetricGroups.isEmpty()) {
					availableMetricGroups.addAll(MetricGroupFactory.instance().getAllMetricGroups());
				} else {
					availableMetricGroups.addAll(getTransactionBasedMetrics());
				}

				communicationManager.getDefaultMeasuresForNodeInfo(new UiSynchedCallListener<Collection<MeasureReference<?>>>() {

					@Override
					protected void handleReturnValueInUI(Collection<MeasureReference<?>> returnValue) {
						// Unlike the record variant, default measures are passed on here without a
						// null check.
						defaultMeasures = returnValue;
						createTransaction(communicationManager, sessionReference, availableMetricGroups, defaultMeasures, nodeAttachments);
					}

					@Override
					public boolean showInDialog() {
						return false;
					}

					@Override
					protected boolean runAsyncInUI() {
						return true;
					}
				}, sessionReference, firstNode, true);
			}

			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		}, sessionReference, selectedPaths, true);
	}

	/**
	 * Creates a business transaction.
	 * 
	 * @param communicationManager the communication manager
	 * @param sessionReference the session reference
	 * @param availableMetricGroups the collection of available metrics
	 * @param defaultMeasures the collection of default measures
	 * @param nodeAttachments additional node attachments that are taken into account during data collection
	 */
	private void createTransaction(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, final Collection<MetricGroupReference> availableMetricGroups, final Collection<MeasureReference<?>> defaultMeasures, final Collection<AbstractNodeAttachment> nodeAttachments) {
		// Shared final step: opens the add dialog on the fetched profile. If a transaction comes
		// back, adds the generated measure and the transaction and saves.
		communicationManager.fetchSystemProfilePreferencesSet(new UiSynchedCallListener<SystemProfilePreferencesSet>() {

			@Override
			public boolean showInDialog() {
				return true;
			}

			@Override
			protected void handleReturnValueInUI(SystemProfilePreferencesSet systemPreferencesSet) {
				if (systemPreferencesSet != null) {
					ApplicationConfig applicationConfig = systemPreferencesSet.getApplicationConfig();
					ApplicationProfileConfig applicationProfileConfig = applicationConfig.getActiveProfileConfig();
					Collection<AgentGroupReference> agentGroupConfigs = applicationConfig.getAgentGroups();
					Collection<TransactionConfigReference> transactionConfigs = applicationConfig.getTransactionConfigs();

					boolean isRealtime = true;
					// Without a session reference the dialog opens in realtime mode; otherwise
					// only a live session counts as realtime.
					if (sessionReference != null) {
						isRealtime = sessionReference.getType() == SessionType.live;
					}

					TransactionConfigReference transactionConfig = TransactionEditDialog.openAddTransaction(communicationManager, systemPreferencesSet, applicationConfig, availableMetricGroups, agentGroupConfigs, applicationProfileConfig, defaultMeasures, nodeAttachments, true, isRealtime);

					// A null result ends the action without changing or saving the profile.
					if (transactionConfig == null) {
						return;
					}

					// The measure is built before the profile is modified. If it is null, nothing
					// is added and nothing is saved.
					MeasureReference<?> transactionMeasureReference = TransactionConfigurationUtils.generateTransactionMeasure(transactionConfig, availableMetricGroups, false);

					if (transactionMeasureReference == null) {
						return;
					}

					// Changes are made to the fetched config in place, and that same
					// ApplicationConfig is saved.
					applicationConfig.addOrReplaceMeasure(transactionMeasureReference);
					transactionConfigs.add(transactionConfig);

					new SystemProfileSaver().saveSystemProfile(communicationManager, sessionReference, systemPreferencesSet.getApplicationConfig());

					CreateBusinessTransactionAction.this.actionFinished();
				}
			}

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		}, sessionReference, true);
	}

	/**
	 * Returns a collection of all available transaction-based metrics.
	 * @return a collection of all available transaction-based metrics
	 */
	private Collection<MetricGroupReference> getTransactionBasedMetrics() {
		// Keeps groups whose key id is exactly "Business Transactions"; returns an empty list if
		// none match.
		Collection<MetricGroupReference> btmMetrics = new ArrayList<MetricGroupReference>(0);
		Collection<MetricGroupReference> supportedMetrics = MetricGroupFactory.instance().getAllMetricGroups();
		for (MetricGroupReference metricGroup : supportedMetrics) {
			if (metricGroup.getKeyId().equals("Business Transactions")) {
				btmMetrics.add(metricGroup);
			}
		}
		return btmMetrics;
	}

}
