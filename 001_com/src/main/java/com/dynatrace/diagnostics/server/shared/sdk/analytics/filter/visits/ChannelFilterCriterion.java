/*
 * Visit filter criterion holding one non-null channel; class initialisation passes a new
 * ChannelVisitMetaIndexFilterMatcherFactory to VisitIndexMatcherImpl.register so active channel
 * criteria can be matched against visits.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;

import java.util.Objects;

/**
 * Filter the visits by the user client channel
 * 
 */
public class ChannelFilterCriterion extends AbstractVisitFilterCriterion<ClientLocationInterface.Channel> {

	// Register the ChannelVisitMetaIndexFilterMatcherFactory
	static {
		VisitIndexMatcherImpl.register(new ChannelVisitMetaIndexFilterMatcherFactory());
	}

	public ChannelFilterCriterion(ClientLocationInterface.Channel value) {
		// The channel is kept as given and compared by equals, with no case folding, unlike the
		// string criteria; a null value throws NullPointerException here.
		super(Objects.requireNonNull(value));
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ChannelFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		return "Channel: " + getValue();
	}
}
