package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.events.EventVisitor;

/**
 * Empty implementation of {@link EventVisitor} in transaction model that can be used for an event
 * by event processing of a {@link TransactionModel}.
 */
public abstract class LiveEventProcessor implements EventVisitor {

}
