/*
 * Callback that receives each completed per-path event collection.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import javax.annotation.Nonnull;

public interface PathSessionEventsHandler {

    void handle(@Nonnull PathSessionEvents pathSessionEvents);

}
