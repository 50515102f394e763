/*
 * Declares no fields, methods or constructors beyond the default one.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

public class HealthCheckSensorUtil {

}
