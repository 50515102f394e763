/*
 * Declares no methods, so RTAConfig, which extends it, gains nothing from it.
 */
package com.dynatrace.diagnostics.server.shared.rta;

public interface BtmGroupingRTAConfig {

}
