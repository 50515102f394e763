/*
 * Represents a business transaction in the cockpit tree; copying and pasting go through
 * TransactionConfigReferenceTransfer. A paste takes a TransactionConfigReference and makes sure
 * its transaction has a measure, generating one from the config's metric groups if it lacks one.
 * It then renames the transaction if needed, gives the measure the transaction's key, and
 * registers that measure and each data-config measure through addOrReplaceMeasure. Only after that
 * is the transaction added to the config's transaction list. The session is found by walking up to
 * the enclosing BusinessTransactionsTreeNode.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.portlets.dnd.TransactionConfigReferenceTransfer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.dnd.Transfer;

public class BusinessTransactionTreeNode extends DiagnosticsTreeNode implements SessionAwareTreeNode {
	private static final Logger logger = Logger.getLogger(BusinessTransactionTreeNode.class.getName());
	BusinessTransactionTreeNode(PortletTypeInterface portletType, String name) {
		super(portletType);
		setName(name);
	}
	/**
	 * Returns null when the node is not placed under a BusinessTransactionsTreeNode that itself
	 * sits below a session node.
	 */
	public SessionReference getSessionReference() {
		SessionReferenceTreeNode sessionReferenceTreeNode = 
			getSessionReferenceTreeNode();
		if (sessionReferenceTreeNode != null) {
			return sessionReferenceTreeNode.getSessionReference();
		}
		return null;
	}
	@Override
	public String getUniqueIdentifier() {
		// For example, a parent identifier "P" and a transaction named "T" give "P:T".
		return getParentCockpitTreeNode().getUniqueIdentifier() + ":" + getName();
	}
	@Override
	public Transfer getCopyTransfer() {
		return TransactionConfigReferenceTransfer.getInstance();
	}
	@Override
	public Transfer[] getPasteTransfers(ApplicationConfig applicationConfig) {
		return new Transfer[] { TransactionConfigReferenceTransfer.getInstance() };
	}
	@Override
	public void paste(ApplicationConfig applicationConfig, Object object, boolean replace) {
		// A null config or a dropped object of another type ends the paste without logging; only
		// the checks in pasteTransaction log warnings.
		if (applicationConfig == null) { return; }
		if ((object instanceof TransactionConfigReference) == false) { return; }
		pasteTransaction((TransactionConfigReference)object, applicationConfig);
	}
	/**
	 * Each early return below happens before the transaction is added to
	 * applicationConfig.getTransactionConfigs(), so a rejected paste never appears in the
	 * transaction list.
	 */
	private void pasteTransaction(TransactionConfigReference pastedTransactionConfigReference, ApplicationConfig applicationConfig) {
		if (pastedTransactionConfigReference == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Ignoring paste operation for a null Transaction.");
			}
			return;
		}		
		// Assumes the reference's data object is a TransactionConfig; any other type would fail
		// this cast.
		TransactionConfig pastedTransactionConfig = (TransactionConfig) pastedTransactionConfigReference.getDataObjectReadOnly();
		if (pastedTransactionConfig == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, TextUtils.merge("{0} does not contain any data. Transaction will not be pasted.", new Object[] { pastedTransactionConfigReference }));
			}
			return;
		}
		MeasureReferenceInterface<?> pastedResultingMeasureReference = pastedTransactionConfig.getFirstMeasureReference();
		if (pastedResultingMeasureReference == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, TextUtils.merge("{0} does bring a valid Measure. Generating new one.", new Object[] { pastedTransactionConfigReference }));
			}
			// Only reached when the pasted transaction carries no measure. All metric groups of
			// the target config are offered to the generator.
			Collection<MetricGroupReference> availableMetricGroups = applicationConfig.getMetricGroupFactory().getAllMetricGroups();	
			pastedResultingMeasureReference = TransactionConfigurationUtils.generateTransactionMeasure(pastedTransactionConfigReference, availableMetricGroups, true);
			if (pastedResultingMeasureReference == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, TextUtils.merge("Unable to generate a valid Measure for {0}. Transaction will not be pasted", new Object[] { pastedTransactionConfigReference }));
				}
				// If no measure can be generated either, the transaction is dropped, because the
				// key setup below needs a non-null measure.
				return;
			}
			MeasureConfigurationUtils.consolidateMeasure(pastedResultingMeasureReference, applicationConfig);
			// The generated measure is stored back on the pasted config, so the steps below and
			// the added transaction both see it.
			pastedTransactionConfig.setFirstMeasureReference(pastedResultingMeasureReference);
		}
		/*
		 * Ensure the transaction reference has a valid name:
		 */
		pastedTransactionConfigReference.renameIfNecessary(applicationConfig.getTransactionConfigs());
		/*
		 * Ensure we have a valid measure-key:
		 */
		pastedResultingMeasureReference.setKeyId(pastedTransactionConfigReference.getKeyId());
		// The parent key is set to the measure's own key, which was just copied from the
		// transaction reference, so the measure is its own parent.
		pastedResultingMeasureReference.setParentKeyId(pastedResultingMeasureReference.getKeyId());
		/*
		 * Now try to add this measure configuration:
		 */
		MeasureReferenceInterface<?> workingMeasureReference = applicationConfig.addOrReplaceMeasure(pastedResultingMeasureReference);
		// The reference returned by addOrReplaceMeasure, not the pasted one, is consolidated and
		// stored. The transaction therefore points at whatever instance the config keeps after
		// adding or replacing.
		MeasureConfigurationUtils.consolidateMeasure(workingMeasureReference, applicationConfig);
		pastedTransactionConfig.setFirstMeasureReference(workingMeasureReference);
		/*
		 * Now do the same thing with the transaction-data-configs:
		 */
		List<TransactionDataConfigInterface> transactionDataConfigs = pastedTransactionConfig.getTransactionDataConfigs();
		// A null or empty list skips the data-config step; the transaction is still added.
		if ((transactionDataConfigs != null) && (transactionDataConfigs.isEmpty() == false)) {
			for (TransactionDataConfigInterface transactionDataConfig : transactionDataConfigs) {
				/*
				 * Now try to add this measure configuration:
				 */
				workingMeasureReference = applicationConfig.addOrReplaceMeasure(transactionDataConfig.getMeasureReference());
				// Each data-config measure keeps its own key. Only its parent key is set to that
				// key, mirroring the transaction measure above.
				MeasureConfigurationUtils.consolidateMeasure(workingMeasureReference, applicationConfig);
				/*
				 * Make sure we DO have a valid parent-key.
				 */
				workingMeasureReference.setParentKeyId(workingMeasureReference.getKeyId());
				// The data config is rewired to the instance held by the config, just like the
				// transaction's first measure.
				transactionDataConfig.setMeasureReference(workingMeasureReference);
			}
		}
		/*
		 * And now ... the transaction configuration:
		 */
		applicationConfig.getTransactionConfigs().add(pastedTransactionConfigReference);
	}
	@Override
	public List<Permission> getDeletePermissions() {
		// Deleting a transaction requires both permissions. The list from Arrays.asList has a
		// fixed size, so callers cannot add to or remove from it.
		return Arrays.asList(new Permission[] { 
			Permission.WriteApplicationConfig, 
			Permission.WriteTransactionConfig 
		});
	}
	@Override
	public SessionReferenceTreeNode getSessionReferenceTreeNode() {
		TreeNodeInterface parent = getParent();
		// Only a BusinessTransactionsTreeNode parent can supply the session; for any other parent
		// the answer is null.
		if (parent instanceof BusinessTransactionsTreeNode) {
			return ((BusinessTransactionsTreeNode)parent).getSessionReferenceTreeNode();
		}
		return null;
	}
}
