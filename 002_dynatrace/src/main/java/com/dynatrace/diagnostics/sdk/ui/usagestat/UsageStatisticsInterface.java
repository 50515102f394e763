/*
 * Declares how UI code reports usage: generic action events, configuration dialog open, apply, OK,
 * cancel and close events, chart and cockpit refreshes, zooms, big button presses, dashlet
 * activation, and snapshots of agent, application, host, process, infrastructure and visit counts.
 * A widget can be tagged with a portlet type through addContext and read back as a string through
 * getContext. isSendUsageData reports whether usage data is sent at all.
 */
package com.dynatrace.diagnostics.sdk.ui.usagestat;

import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceDetails;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.bigbutton.BigButton;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import org.eclipse.swt.widgets.Widget;

public interface UsageStatisticsInterface {

	void postActionEvent(String category, String action, boolean pageviewAction);

	/**
	 * Same as the three-argument form, with an extra value attached to the event.
	 */
	void postActionEvent(String category, String action, boolean pageviewAction, Object value);

	<T extends ConfigurationDialog> void postConfigDialogOKEvent(T configDialog);

	<T extends ConfigurationDialog> void postConfigDialogCloseEvent(T configDialog);

	<T extends ConfigurationDialog> void postConfigDialogOpenEvent(T configDialog);

	<T extends ConfigurationDialog> void postConfigDialogCancelEvent(T configDialog);

	<T extends ConfigurationDialog> void postConfigDialogApplyEvent(T configDialog);

	void postChartRefreshEvent(StatCounter counter, String label, String chartType);

	/**
	 * Carries the refresh trigger, the chart size in pixels, the series and artifact counts, a
	 * mode number and the source details.
	 */
	void postCockpitRefreshEvent(boolean byIntervalRequested, int widthPx, int heightPx, int numOfSeries, int artifactsCount, int mode,
			AbstractSourceDetails mixedSettingsInfo);

	void postChartZoomInEvent();

	void postChartZoomOutEvent();

	void postBigButtonEvent(BigButton result);

	void postDashletActivateEvent(PortletInterface portlet);

	void postAgentInfoEvent(long serverId, String name, String version, String osname, String osversion, String addrList, String major, int revision);

	void postAppOverviewInfoEvent(int apps, int upCount, int warningCount, int errorCount, int offlineCount, int pullOffCount);

	void postAppDetailInfoEvent(int designs, int upCount, int warningCount, int errorCount, int offlineCount);

    void postHostHealthInfoEvent(int health, String name, String ipaddr, String os, String osversion);
    
    void postProcessHealthInfoEvent(TechnologyType processType, String name, String pgName, String agentName, String ipaddr, String componentName);
    
    void postInfraOverviewInfoEvent(int hostCount, int processCount, int pgCount, int serviceCount);
    
    void postVisitInfoEvent(int visits, int users, int deviceUsers, int mobilePlatform, int mobileOs, String mobileDevice);

	void addContext(Widget widget, PortletTypeInterface portletType);

	/**
	 * Returns the context as a String, although addContext takes a portlet type.
	 */
	String getContext(Widget widget);

	boolean isSendUsageData();
}
