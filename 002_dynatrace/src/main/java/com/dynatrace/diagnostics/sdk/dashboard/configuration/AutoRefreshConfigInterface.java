package com.dynatrace.diagnostics.sdk.dashboard.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.RefreshUnit;

/**
 * Whether and how often a dashboard or dashlet refreshes by itself: every refresh time in units.
 */
public interface AutoRefreshConfigInterface {

	boolean isEnabled();

	void setEnabled(boolean enabled);

	int getRefreshTime();

	void setRefreshTime(int refreshTime);

	RefreshUnit getUnit();

	void setUnit(RefreshUnit unit);
}
