/*
 * Wraps a transaction configuration as a reference object with a key id, and creates an empty
 * TransactionConfig when the base class asks for a data object while restoring from a memento.
 * Most accessors read the current data object read-only and fall back to fixed values when it is
 * null. Error detection and user-defined then report true, and context and mode report null. The
 * splitting limits come from TransactionConfig defaults, and baselining uses the shared default
 * configuration. Committing a new data object carries over the split-limit-exceeded flag from the
 * object it replaces.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.types.purepath.BaseliningConfigurationInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class TransactionConfigReference extends ReferenceObject<TransactionConfigInterface> {

	public TransactionConfigReference() {
	}

	/**
	 * @param data
	 */
	public TransactionConfigReference(TransactionConfigInterface data) {
		// The single-argument form uses an empty key id.
		super("",data);
	}

	/**
	 * @param keyId
	 * @param data
	 */
	public TransactionConfigReference(String keyId, TransactionConfigInterface data) {
		super(keyId, data);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.core.ReferenceObject#createDataObjectInstance(com.dynatrace.diagnostics.sdk.memento.MementoInterface)
	 */
	@Override
	protected TransactionConfigInterface createDataObjectInstance(MementoInterface mi) {
		return new TransactionConfig();
	}

	@Override
	public String getMementoTypeId() {
		return "transaction";
	}

	@Override
	public TransactionConfigReference clone(){
		return (TransactionConfigReference) super.clone();
	}

	@Override
	public ReferenceObjectInterface.ReferenceObjectType getReferenceObjectType(){
		return ReferenceObjectInterface.ReferenceObjectType.transaction;		
	}
	
	@Override
	public void commitNewDataObject(TransactionConfigInterface newObject) {
		// Copies the split-limit-exceeded flag from the current object into the incoming one
		// before handing it on, so replacing the configuration does not reset that flag. If either
		// object is null, nothing is copied. The incoming object is modified in place.
		TransactionConfigInterface current = getDataObjectReadOnly();

		if (current != null && newObject != null) {
			newObject.setSplitLimitExeeded(current.isSplitLimitExeeded());
		}
		
		super.commitNewDataObject(newObject);
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface#isErrorDetection()
	 */
	public boolean isErrorDetection() {
		TransactionConfigInterface tci = this.getDataObjectReadOnly();
		// With no data object, error detection counts as enabled.
		if (tci == null){
			return true;
		}
		
		return tci.isErrorDetection();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface#isUserdefined()
	 */
	public boolean isUserdefined() {
		TransactionConfigInterface tci = this.getDataObjectReadOnly();
		// With no data object, the transaction counts as user-defined.
		if (tci == null){
			return true;
		}
				
		return tci.isUserdefined();
	}

	public ServiceContext getContext() {
		TransactionConfigInterface tci = this.getDataObjectReadOnly();
		if (tci == null){
			return null;
		}
		
		return tci.getServiceContext();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface#getMode()
	 */
	public TransactionConfigInterface.Mode getMode() {
		TransactionConfigInterface tci = this.getDataObjectReadOnly();
		if (tci == null){
			return null;
		}
		
		return tci.getMode();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface#getMaxSplittings()
	 */
	public int getMaxSplittings() {
		TransactionConfigInterface tci = this.getDataObjectReadOnly();
		if (tci == null){
			// With no data object, the class-level default from TransactionConfig is returned.
			return TransactionConfig.DEF_MAX_SPLITTINGS;
		}
		
		return tci.getMaxSplittings();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface#getMinPercentage()
	 */
	public float getMinPercentage() {
		TransactionConfigInterface tci = this.getDataObjectReadOnly();
		if (tci == null){
			// Builds a throwaway TransactionConfig only to read its initial minimum percentage, so
			// this fallback always matches what that class initializes.
			return new TransactionConfig().getMinPercentage();
		}
		
		return tci.getMinPercentage();
	}

	/** This returns a localized name for the transaction.
	 * @return the localized name
	 */
	public String getDisplayName() {
		return Localizer.getLocalizedBusinessTransactionName(this);
	}


	/**
	 * @return true, if intelligent splitting is selected
	 */
	public boolean useIntelligentSplitting(){
		TransactionConfigInterface tci = this.getDataObjectReadOnly();
		if (tci == null){
			return false;
		}
		
		// Any mode other than all and restrict counts as intelligent splitting. A null mode also
		// passes both checks and returns true.
		return tci.getMode() != TransactionConfigInterface.Mode.all && tci.getMode() != TransactionConfigInterface.Mode.restrict;
	}


	public BaseliningConfigurationInterface getBaseliningConfiguration() {
		TransactionConfigInterface tci = this.getDataObjectReadOnly();
		if (tci == null){
			// Without a data object, the shared default baselining configuration is returned
			// rather than null.
			return BaseliningConfiguration.DEFAULT;
		}
		
		return tci.getBaseliningConfiguration();
	}
}
