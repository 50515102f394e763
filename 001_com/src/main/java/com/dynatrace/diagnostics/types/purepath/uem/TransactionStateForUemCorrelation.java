package com.dynatrace.diagnostics.types.purepath.uem;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.TransactionAttachment;
import com.google.common.base.Function;

import java.util.List;
import java.util.Map;

/**
 * The state of a server side path for its correlation with a user action: whether a user action
 * may be or is linked to it, the measurements of the path that the user action takes over, the
 * business transactions of the path and attachments the analyzers leave for the user action.
 */
public interface TransactionStateForUemCorrelation {

	/**
	 * @return true while a user action may still be linked to the path
	 */
	boolean isMayBeLinkedToEndUserPath();

	void setMayBeLinkedToEndUserPath(boolean mayBeLinkedToEndUserPath);

	/**
	 * @return true once a user action is linked to the path
	 */
	boolean isLinkedToEndUserPath();

	void setLinkedToEndUserPath(boolean linkedToEndUserPath);

	/**
	 * Sets the measurements of the path that the linked user action takes over.
	 */
	void setMeasurement(Map<UniqueMeasureIdentifierInterface, StatCounter> measurements);

	/**
	 * @return the measurements set for the user action, null if none
	 */
	Map<UniqueMeasureIdentifierInterface, StatCounter> getMeasurements();

	/**
	 * @return the measurements set for the user action, null if none; they are handed out once
	 */
	Map<UniqueMeasureIdentifierInterface, StatCounter> getAndResetMeasurements();

	/**
	 * Sets the measurements of the path that go to continuous integration.
	 */
	void setMeasurementCI(Map<UniqueMeasureIdentifierInterface, StatCounter> measurements);

	/**
	 * @return the continuous integration measurements, null if none; they are handed out once
	 */
	Map<UniqueMeasureIdentifierInterface, StatCounter> getAndResetMeasurementsCI();

	/**
	 * Adds business transactions the server side path belongs to.
	 */
	void addServerSidePathBts(List<BusinessTransactionData> bts);

	/**
	 * @return the business transactions added so far (a copy)
	 */
	List<BusinessTransactionData> getServerSidePathBts();

	/**
	 * Adds an attachment under its key type.
	 *
	 * @throws IllegalStateException if an attachment of that key type is already there
	 */
	void addTransactionAttachment(TransactionAttachment attachment) throws IllegalStateException;

	/**
	 * Removes the attachments whose key type is the given one or a subtype, handing each to the
	 * function (if not null).
	 */
	<T extends TransactionAttachment> void removeTransactionAttachments(Class<T> keyType, Function<T, Void> function);

	/**
	 * @return the attachment of the given key type, null if none
	 */
	<T extends TransactionAttachment> T getTransactionAttachment(Class<T> keyType);
}
