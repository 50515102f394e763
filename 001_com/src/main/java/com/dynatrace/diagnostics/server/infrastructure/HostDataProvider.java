/*
 * Supplies a function that converts any Host into the provider's own host type.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.infrastructure.Host;
import com.google.common.base.Function;

public interface HostDataProvider<HOST_TYPE extends Host> {
	Function<? super Host, ? extends HOST_TYPE> adaptHostData();
}
