/*
 * Fixes the generic profile listener to core application configs and adds no methods.
 */
package com.dynatrace.diagnostics.global;

public interface CoreApplicationConfigChangeListener extends ProfileChangeListener<CoreApplicationConfig<? extends CoreApplicationProfileConfig>> {
}
