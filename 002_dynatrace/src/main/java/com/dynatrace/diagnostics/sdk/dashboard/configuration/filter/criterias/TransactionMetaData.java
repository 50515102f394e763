package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.dynatrace.diagnostics.global.ServiceContext;

/**
 * What a filter needs to know of a business transaction: its key, its context and the keys of
 * the measures it is split by, in splitting order (modifiable). Equal by key and context.
 */
public class TransactionMetaData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String keyId;
	private final ServiceContext context;
	private final List<String> splittingMeasures = new ArrayList<String>();

	public TransactionMetaData(String keyId, ServiceContext context) {
		this.keyId = keyId;
		this.context = context;
	}

	public String getKeyId() {
		return keyId;
	}

	public ServiceContext getContext() {
		return context;
	}

	/** The keys of the splitting measures, in order; add to it to set them. */
	public List<String> getSplittingMeasures() {
		return splittingMeasures;
	}

	@Override
	public int hashCode() {
		return (keyId == null ? 0 : keyId.hashCode()) * 31 + (context == null ? 0 : context.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TransactionMetaData)) {
			return false;
		}
		TransactionMetaData other = (TransactionMetaData) obj;
		return (keyId == null ? other.keyId == null : keyId.equals(other.keyId))
				&& (context == null ? other.context == null : context.equals(other.context));
	}

	@Override
	public String toString() {
		return keyId + (splittingMeasures.isEmpty() ? "" : " " + splittingMeasures); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
