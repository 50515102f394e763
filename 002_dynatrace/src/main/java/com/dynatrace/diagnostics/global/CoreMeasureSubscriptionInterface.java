package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.core.ReferenceObjectIterable;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.List;

/**
 * The measures a system profile subscribed to: a list of measure references that is saved with
 * the profile. The core subscription and the server's processible subscription share it.
 */
public interface CoreMeasureSubscriptionInterface<T> extends ReferenceObjectIterable, StatefulObjectInterface, List<T> {

	CoreMeasureSubscriptionInterface<T> clone();
}
