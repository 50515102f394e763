/*
 * Declares an enum with five plain constants and no fields or methods.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

public enum DashboardUrl {

	DASHBOARD_URL_1,
	DASHBOARD_URL_2,
	DASHBOARD_URL_3,
	DASHBOARD_URL_4,
	DASHBOARD_URL_5,
	

}
