/*
 * Holds the business transaction data of one path that is already resolved, so every read method
 * just returns what the constructor received. The version and the first node must be non-null. The
 * five business transaction collections are stored as given and may be null. They are returned as
 * the same references, so a change made through them by the creator or by a reader is visible to
 * everyone holding them.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public class ResolvedSessionBasedPurePathDataProviderImpl implements ResolvedSessionBasedPurePathDataProvider {
	
	private final Version version;
	/**
	 * The uplink lists, the downlink collection and the business transaction lists, each with its
	 * "FromVisits" variant where present, are kept separately; each read method returns only its
	 * own field and merges nothing.
	 */
	private final List<BusinessTransactionData> uplink;
	private final List<BusinessTransactionData> uplinkFromVisits;
	/**
	 * Typed as a Collection rather than a List, so readers get no ordering guarantee from this
	 * type.
	 */
	private final Collection<BusinessTransactionData> downlink;
	private final ExecPathNodeInterface firstNode;
	private final List<BusinessTransactionData> businessTransactions;
	private final List<BusinessTransactionData> businessTransactionsFromVisits;

	public ResolvedSessionBasedPurePathDataProviderImpl(Version version, @Nonnull ExecPathNodeInterface firstNode, List<BusinessTransactionData> uplink, List<BusinessTransactionData> uplinkFromVisits,
			Collection<BusinessTransactionData> downlink, List<BusinessTransactionData> businessTransactions, List<BusinessTransactionData> businessTransactionsFromVisits) {
		
		this.version = Objects.requireNonNull(version);
		this.firstNode = Objects.requireNonNull(firstNode);
		// No copies and no null checks from here on: a null argument comes back as null from its
		// read method.
		this.uplink = uplink;
		this.uplinkFromVisits = uplinkFromVisits;
		this.downlink = downlink;
		this.businessTransactions = businessTransactions;
		this.businessTransactionsFromVisits = businessTransactionsFromVisits;
	}


	@Override
	public ExecPathNodeInterface readFirstNode() {
		return firstNode;
	}


	@Override
	public List<BusinessTransactionData> readBusinessTransactionData() {
		return businessTransactions;
	}


	@Override
	public List<BusinessTransactionData> readBusinessTransactionDataFromVisits() {
		return businessTransactionsFromVisits;
	}


	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionData() {
		return uplink;
	}


	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionDataFromVisits() {
		return uplinkFromVisits;
	}


	@Override
	public Collection<BusinessTransactionData> readDownlinkBusinessTransactionData() {
		return downlink;
	}


	@Override
	public Version getProductVersion() {
		return version;
	}

}
