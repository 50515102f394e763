/*
 * Holds the settings for a transaction analyzer run: a transaction name, a re-analyse flag, a
 * service context and a built-in check flag, on top of the record limit kept by the superclass.
 * saveConfiguration writes a setting into a memento only when it differs from the default that
 * restoreConfiguration falls back to, so a save followed by a restore gives back the same values.
 * hasInternalEqualState compares the four fields declared here. copy goes through the private copy
 * constructor, which first lets the superclass copy its own part.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * This class represents parameter object for the TransactionAnalyzer.
 */
@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class TransactionAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	private static final long serialVersionUID = 1L;

	private String name = null;
	private boolean reAnalyse = false;
	private ServiceContext context = null;
	private boolean checkIsBuiltIn = false;

	// Memento keys used by both save and restore; renaming one means mementos saved under the old
	// key restore that field to its default.
	private static final String transactionKey = "transaction";
	private static final String reAnalyseKey = "reanalyze";
	private static final String contextKey = "context";
	private static final String builtInKey = "builtin";

	public TransactionAnalyzerParameters(String name, boolean reAnalyse) {
		super();
		this.name = name;
		this.reAnalyse = reAnalyse;
	}

	public TransactionAnalyzerParameters() {
		// A no-argument instance has no name and reAnalyse set to true, whereas
		// restoreConfiguration falls back to false when the key is absent.
		this(null, true);
	}

	/**
	 * copy constructor
	 * 
	 * @param params
	 */
	private TransactionAnalyzerParameters(TransactionAnalyzerParameters params) {
		// Lets the superclass copy the record limit before the four local fields are taken over.
		super(params);
		this.name = params.name;
		this.reAnalyse = params.reAnalyse;
		this.context = params.context;
		this.checkIsBuiltIn = params.checkIsBuiltIn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isReAnalyse() {
		return reAnalyse;
	}

	public boolean isCheckIsBuiltIn() {
		return checkIsBuiltIn;
	}

	public void setReAnalyse(boolean reAnalyse) {
		this.reAnalyse = reAnalyse;
	}

	public void setContext(ServiceContext context) {
		this.context = context;
	}

	public ServiceContext getContext() {
		return context;
	}

	public void setCheckIsBuiltIn(boolean checkIsBuiltIn) {
		this.checkIsBuiltIn = checkIsBuiltIn;
	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.transaction;
	}

	@Override
	public String getMementoTypeId() {
		return "analyzerparameters";
	}

	@Override
	public void restoreConfiguration(MementoInterface mi, StatefulObjectCacheInterface soci)
	    throws IllegalArgumentException {
		// analyzer
		this.setName(mi.getString(transactionKey, null));
		// Absent keys give null or false, which matches what saveConfiguration leaves out: for
		// example reAnalyse false is never written and comes back as false.
		this.setReAnalyse(mi.getBoolean(reAnalyseKey, false));
		this.setContext(mi.getEnum(contextKey, null, ServiceContext.class));
		this.setCheckIsBuiltIn(mi.getBoolean(builtInKey, false));
	}

	@Override
	public void saveConfiguration(MementoInterface mi, MementoCacheInterface mci) {
		// analyzer
		if (this.name != null) {
			mi.putString(transactionKey, this.name);
		}
		if (this.reAnalyse) {
			mi.putBoolean(reAnalyseKey, this.reAnalyse);
		}
		if (this.context != null) {
			mi.putEnum(contextKey, this.context);
		}
		if (this.checkIsBuiltIn) {
			mi.putBoolean(builtInKey, this.checkIsBuiltIn);
		}
	}

	@Override
	public boolean hasInternalEqualState(AnalyzerParameters params) {
		if (!(params instanceof TransactionAnalyzerParameters)) {
			return false;
		}

		TransactionAnalyzerParameters tparams = (TransactionAnalyzerParameters) params;

		// Context is read through getEnum, so comparing it with == matches enum constants; the
		// superclass record limit takes no part in this comparison.
		if (this.hasSameName(tparams) && (tparams.isReAnalyse() == this.isReAnalyse()) &&
			(tparams.context == this.context) && (tparams.isCheckIsBuiltIn() == this.isCheckIsBuiltIn())) {
			return true;
		}
		return false;
	}

	private boolean hasSameName(TransactionAnalyzerParameters tparams) {
		String tname = tparams.getName();
		// Two null names count as equal, while one null and one set name do not.
		if (tname == null && this.name == null) {
			return true;
		} else if (tname != null && this.name != null) {
			return this.name.equals(tname);
		}
		return false;
	}

	@Override
	public TransactionAnalyzerParameters copy() throws ObjectCopyException {
		return new TransactionAnalyzerParameters(this);
	}
}
