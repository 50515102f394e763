/*
 * Base for actions that let the user pick a measure and add it to the system profile's measure
 * subscription. Both subscribeMeasures entry points collect node attachments from their input.
 * Each then chains two server calls, one for supported metric groups and, inside its UI callback,
 * one for default measures. After that, the private subscribeMeasures fetches the system profile,
 * shows MeasureConfigurationDialog, adds the chosen measure and saves. subscribeMeasure skips the
 * lookups and opens the dialog with metric groups the caller supplies. The protected fields are
 * reset at each entry and filled as the callbacks return. run does nothing, so these methods must
 * be called directly.
 */
package com.dynatrace.diagnostics.client.domain.configuration.action;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationDialog;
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
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * Opens a Dialog to add the subscription of measures to an object
 * (which this class that calls knows about.)
 * 
 */
public abstract class SubscribeMeasuresAction extends AbstractAction {
	/**
	 * Set from the first callback's result; like the two fields below, it holds the values of the
	 * most recent request only.
	 */
	protected Collection<MetricGroupReference> metricGroups = null;
	protected Collection<MeasureReference<?>> defaultMeasures = null;
	protected Collection<AbstractNodeAttachment> nodeAttachments = null;
	
	public SubscribeMeasuresAction() {
		super("Subscribe Measures...");
	}
	
	@Override
	public void run() {
		
	}
	
	/**
	 * Record-based entry: the record is passed to both server calls, and its base node attachment,
	 * if any, is given to the dialog.
	 */
	protected void subscribeMeasures(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, Record record) {
		// A null record returns before the fields are reset, so they keep their previous values.
		if (record == null)
			return;
		// Cleared so that values from an earlier request are not seen while the new server calls
		// are pending.
		metricGroups = null;
		defaultMeasures = null;
		nodeAttachments = null;
		// Only attachment records supply an attachment; for other records, or a null attachment,
		// the dialog gets null attachments.
		if (record instanceof AbstractAttachmentRecord) {
			AbstractAttachmentRecord attachmentRecord = (AbstractAttachmentRecord) record;
			AbstractNodeAttachment nodeAttachment = attachmentRecord.createBaseNodeAttachment();
			if (nodeAttachment != null) {
				nodeAttachments = new ArrayList<AbstractNodeAttachment>(0);
				nodeAttachments.add(nodeAttachment);
			}
		}
		// Copied into a final local because the listeners run later and must use this request's
		// attachments, even if a later call resets the field.
		final Collection<AbstractNodeAttachment> requestAttachments = nodeAttachments;
		
		//
		// Returns the supported metric groups, then the default measures.
		//
		communicationManager.getSupportedMetrics(new UiSynchedCallListener<Collection<MetricGroupReference>>() {
			
		/**
		 * 
		 * @param returnValue - the list of metric groups.
		 */
			@Override
			protected void handleReturnValueInUI(
					Collection<MetricGroupReference> returnValue) {
				
				final Collection<MetricGroupReference> groups = returnValue;
				metricGroups = groups;
				// The default-measures request is sent only after the metric groups have arrived,
				// so the dialog always has both results.
				communicationManager.getDefaultMeasures(
				new UiSynchedCallListener<Collection<MeasureReference<?>>>() {
					
					@Override
					protected void handleReturnValueInUI(
							Collection<MeasureReference<?>> returnValue) {
						
						defaultMeasures = returnValue;
						
						// A null metric group result is logged and stops the chain, so no dialog
						// opens.
						if (groups == null) {
							Client.logSevere("Retrieving data collection failed (MetricGroup) " + getClass().getName());
							return;
						}
						// fall back to all known metric groups
						if (groups.isEmpty()) {
							// An empty result is filled in place with every metric group
							// MetricGroupFactory knows, so the dialog still offers choices.
							groups.addAll(MetricGroupFactory.instance().getAllMetricGroups());
						}
						
						// Null default measures also stop the chain, although the field above has
						// already been set to null.
						if (returnValue == null) {
							Client.logSevere("Retrieving data collection failed (DefaultMeasures) " + getClass().getName());
							return;
						}
						
						subscribeMeasures(communicationManager, sessionReference, groups, returnValue, requestAttachments);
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
	 * Returns the first node, scanning paths and their nodes in iteration order, that is a
	 * NodeInfo; other node types are skipped, and null comes back when none is found or the
	 * collection is empty.
	 */
	private NodeInfo getFirstNode(Collection<PathInfo> pathInfos) {
		//We only need one node attachment to get a default list of measures
		for (PathInfo pathInfo : pathInfos) {
			for (NodeInfoInterface nodeInfo : pathInfo.getNodes()) {
				if (!(nodeInfo instanceof NodeInfo))
					continue;
				return (NodeInfo) nodeInfo;
			}
		}
		return null;
	}
	
	public void subscribeMeasures(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, Collection<PathInfo> selectedPaths) {
		metricGroups = null;
		defaultMeasures = null;
		nodeAttachments = null;
		// Only the first node's attachments are collected, and that node alone is sent for the
		// default-measures request.
		final NodeInfo firstNode = getFirstNode(selectedPaths);
		if (firstNode != null) {
			nodeAttachments = new ArrayList<AbstractNodeAttachment>();
			for (NodeAttachment attachment : firstNode.getNodeAttachments()) {
				if (attachment instanceof AbstractNodeAttachment) {
					nodeAttachments.add((AbstractNodeAttachment) attachment);
				}
			}
		}
		final Collection<AbstractNodeAttachment> requestAttachments = nodeAttachments;
		// The selected paths, not a record, decide which metric groups the server reports as
		// supported.
		communicationManager.getSupportedMetricsForPathInfos(new UiSynchedCallListener<Collection<MetricGroupReference>>() {
					
					@Override
					protected void handleReturnValueInUI(
							Collection<MetricGroupReference> returnValue) {
						
						final Collection<MetricGroupReference> groups = returnValue;
						metricGroups = groups;
						communicationManager.getDefaultMeasuresForNodeInfo(new UiSynchedCallListener<Collection<MeasureReference<?>>>() {
							
							@Override
							protected void handleReturnValueInUI(
									Collection<MeasureReference<?>> returnValue) {
								
								
								// Unlike the record path, null default measures are not checked
								// here and reach the dialog as null.
								if (groups == null) {
									Client.logSevere("Retrieving data collection failed (MetricGroup) " + getClass().getName());
									return;
								}
								
								if (groups.isEmpty()) {
									groups.addAll(MetricGroupFactory.instance().getAllMetricGroups());
								}
								
								defaultMeasures = returnValue;
								
								subscribeMeasures(communicationManager, sessionReference, groups, returnValue, requestAttachments);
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
	 * Shared last step of both lookup chains: the parameters shadow the fields and carry one
	 * request's results into the dialog.
	 */
	private void subscribeMeasures(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, Collection<MetricGroupReference> availiableMetricGroups, Collection<MeasureReference<?>> defaultMeasures, Collection<AbstractNodeAttachment> nodeAttachments) {
		communicationManager.fetchSystemProfilePreferencesSet(new UiSynchedCallListener<SystemProfilePreferencesSet>() {
			
			@Override
			public boolean showInDialog() {
				return true;
			}
			
			@Override
			protected void handleReturnValueInUI(
					SystemProfilePreferencesSet systemPreferencesSet) {
				if (systemPreferencesSet == null)
					return;
				// Defaults and attachments are set before openContent so the dialog can use them
				// when it opens.
				MeasureConfigurationDialog measureConfigurationDialog = new MeasureConfigurationDialog(Client.getShell());
				measureConfigurationDialog.setDefaultMeasures(defaultMeasures);
				measureConfigurationDialog.setNodeAttachments(nodeAttachments);
				
				boolean isRealtime = true;
				if (sessionReference != null)
					isRealtime = sessionReference.getType() == SessionType.live;
				
				int returnVal = measureConfigurationDialog.openContent(communicationManager, systemPreferencesSet.getApplicationConfig(), availiableMetricGroups, systemPreferencesSet.getApplicationConfig().getAgentGroups(), isRealtime);
				// Return codes -1 and 1 end without a change; any other code goes on to read the
				// selected measure.
				if (returnVal == -1 || returnVal == 1)
					return;
				MeasureReference<?> measureReference = measureConfigurationDialog.getSelectedMeasureReference();
				if (measureReference == null)
					return;
				// The measure is added to the subscription of the fetched config, and the whole
				// config is then saved.
				systemPreferencesSet.getApplicationConfig().getMeasureSubscription().add(measureReference);
				new SystemProfileSaver().saveSystemProfile(
						communicationManager,
						sessionReference,
						systemPreferencesSet.getApplicationConfig());
			}
			
			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
			
		}, sessionReference, true);
	}
	
	/**
	 * Public variant without default measures or node attachments: it opens the dialog directly
	 * with the caller's metric groups.
	 */
	public void subscribeMeasure(final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, Collection<MetricGroupReference> availiableMetricGroups) {
		communicationManager.fetchSystemProfilePreferencesSet(new UiSynchedCallListener<SystemProfilePreferencesSet>() {
			
			@Override
			public boolean showInDialog() {
				return true;
			}
			
			@Override
			protected void handleReturnValueInUI(
					SystemProfilePreferencesSet systemPreferencesSet) {
				if (systemPreferencesSet == null)
					return;
				
				boolean isRealtime = true;
				if (sessionReference != null)
					isRealtime = sessionReference.getType() == SessionType.live;
				
				MeasureConfigurationDialog measureConfigurationDialog = new MeasureConfigurationDialog(Client.getShell());
				
				int returnVal = measureConfigurationDialog.openContent(communicationManager, systemPreferencesSet.getApplicationConfig(), availiableMetricGroups, systemPreferencesSet.getApplicationConfig().getAgentGroups(), isRealtime);
				// Same exits as the shared dialog step: -1 or 1, or a null selection, mean nothing
				// is saved.
				if (returnVal == -1 || returnVal == 1)
					return;
				MeasureReference<?> measureReference = measureConfigurationDialog.getSelectedMeasureReference();
				if (measureReference == null)
					return;
				systemPreferencesSet.getApplicationConfig().getMeasureSubscription().add(measureReference);
				new SystemProfileSaver().saveSystemProfile(
						communicationManager,
						sessionReference,
						systemPreferencesSet.getApplicationConfig());
			}
			
			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
			
		}, sessionReference, true);
	}
	
}
