/*
 * Holds the fixed display names for each product component (collector, server, agent, client and
 * memory analysis server) plus the bare product name.
 */
package com.dynatrace.diagnostics.util.compatible;

public class ProductDisplayNames {
	public static final String COLLECTOR = "Dynatrace Collector";

	public static final String SERVER = "Dynatrace Server";

	public static final String AGENT = "Dynatrace Agent";

	public static final String CLIENT = "Dynatrace Client";

	public static final String OOP_ANALYZER = "Dynatrace Memory Analysis Server";

	public static final Object PRODUCT = "Dynatrace";
}
