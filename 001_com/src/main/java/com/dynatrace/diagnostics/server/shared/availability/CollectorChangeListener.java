/*
 * Callback that receives the collectors when a change to them is reported.
 */
package com.dynatrace.diagnostics.server.shared.availability;

import com.dynatrace.diagnostics.global.CollectorInfoInterface;

public interface CollectorChangeListener {

	void notifyCollectorsChanged(Iterable<CollectorInfoInterface> collectors);

}
