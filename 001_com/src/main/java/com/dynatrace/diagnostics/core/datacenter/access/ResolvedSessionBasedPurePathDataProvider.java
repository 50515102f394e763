package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

import java.util.Collection;
import java.util.List;

/**
 * Resolved view over the raw provider. Every override here drops the parent's IOException, and the
 * filtering described on each method is applied to what the raw reads return. getProductVersion is
 * inherited unchanged.
 */
public interface ResolvedSessionBasedPurePathDataProvider extends SessionBasedPurePathDataProvider
{
	/**
	 * Nullifies invisible purepath category values, removes empty values and purges all events with secret kind values.
	 */
	@Override
	public ExecPathNodeInterface readFirstNode();
	/**
	 * Ignores incomplete, being linked or empty purepaths and honors multiple links with same type.
	 */
	@Override
	public List<BusinessTransactionData> readBusinessTransactionData();
	/**
	 * Ignores incomplete, being linked or empty purepaths and honors multiple links with same type.
	 */
	@Override
	public List<BusinessTransactionData> readBusinessTransactionDataFromVisits();
	/**
	 * Ignores incomplete, being linked or empty purepaths, honors multiple links with same type and removes null-UUID entries for absented uplinked purepaths.
	 */
	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionData();
	/**
	 * Ignores incomplete, being linked or empty purepaths, honors multiple links with same type and removes null-UUID entries for absented uplinked purepaths.
	 */
	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionDataFromVisits();
	/**
	 * Ignores incomplete, being linked or empty purepaths, honors multiple links with same type and removes null-UUID entries for absented downlinked purepaths.
	 */
	@Override
	public Collection<BusinessTransactionData> readDownlinkBusinessTransactionData();
}
