/*
 * Marker interface adding nothing to the frontend provider contract it extends.
 */
package com.dynatrace.diagnostics.core.ci;

public interface CIAccessorInterface extends CIFrontendProviderInterface {

}
