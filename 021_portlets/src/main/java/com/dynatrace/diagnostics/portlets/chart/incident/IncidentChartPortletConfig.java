/*
 * Keeps the incident chart's source configurations consistent when a system profile or an incident
 * rule is renamed, in addition to whatever the superclass updates. Both methods walk the source
 * configurations in position order, skip null entries and change only sources whose session
 * reference is a LiveSessionReference. Each method returns true if the superclass or any source
 * changed.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.portlets.chart.AbstractChartPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultIncidentRuleChartSource;

import java.util.List;

/**
 * Wrapper class that manages references of the application data items
 */
public class IncidentChartPortletConfig extends AbstractChartPortletConfig<IncidentChartDataModelConfig>{

    public IncidentChartPortletConfig(PortletTypeInterface portletType) {
        super(portletType);
    }

    /**
     * Renames the System ID used as session id in all references that are actually using it.
     * 
     * @return true, if one of the references has been changed.
     */
    @Override
    public boolean renameSystemProfile(String oldId, String newId) {
        boolean changed = super.renameSystemProfile(oldId, newId);
        // With a null old or new id, only the superclass result is returned.
        if ((oldId != null) && (newId != null)){
        	IncidentChartDataModelConfig dataModelConfig = getDataModelConfig();
        	if (dataModelConfig != null) {
        		ChartConfiguration chartConfiguration = dataModelConfig.getChartConfiguration();
        		if (chartConfiguration != null) {
        			List<ChartSourceConfiguration> chartSources = chartConfiguration.getChartSourceConfigurations().getOrderedByPosition();
					for (ChartSourceConfiguration chartSource : chartSources) {
						if (chartSource != null) {
							SessionReference sessionId = chartSource.getChartSource().getSessionReference();
							// A source matches when its session's unique id equals oldId; matching
							// references that are not live sessions are left unchanged and do not
							// count as a change.
							if ((sessionId != null) && (sessionId.matchUniqueSessionId(oldId))){
								if (sessionId instanceof LiveSessionReference) {
									LiveSessionReference liveSessionReference = (LiveSessionReference) sessionId;
									liveSessionReference.setSystemId(newId);
									changed = true;
								}
							}
						}
					}
        		}
        	}
        }
        return changed;
    }

	/**
	 * Renames the rule key of all incident rule chart sources of the given live session that use the old name.
	 * 
	 * @param newRuleName
	 *            new rule name
	 * @param oldRuleName
	 *            old rule name
	 * @return true, if renaming took place
	 */
	@Override
	public boolean renameIncidentRule(AbstractSourceReference sourceReferenceKey, SessionReference sessionReference, String newRuleName, String oldRuleName) {
		boolean changed = super.renameIncidentRule(sourceReferenceKey, sessionReference, newRuleName, oldRuleName);
		// With a null old or new rule name, only the superclass result is returned.
		if ((oldRuleName != null) && (newRuleName != null)) {
			IncidentChartDataModelConfig dataModelConfig = getDataModelConfig();
			if (dataModelConfig != null) {
				ChartConfiguration chartConfiguration = dataModelConfig.getChartConfiguration();
				if (chartConfiguration != null) {
					List<ChartSourceConfiguration> chartSources = chartConfiguration.getChartSourceConfigurations().getOrderedByPosition();
					for (ChartSourceConfiguration chartSourceConfig : chartSources) {
						if (chartSourceConfig != null) {
							ChartSource chartSource = chartSourceConfig.getChartSource();
							SessionReference sessionId = chartSource.getSessionReference();
							// Only incident-rule sources of a live session matching the given
							// session reference are examined; sourceReferenceKey is used only by
							// the superclass.
							if ((chartSource instanceof DefaultIncidentRuleChartSource) && (sessionId instanceof LiveSessionReference)
							    && (sessionId.matchSessionReference(sessionReference))) {

								DefaultIncidentRuleChartSource incidentRuleChartSource = (DefaultIncidentRuleChartSource) chartSource;
								// The key is compared with equals and renamed in place on the
								// source's rule reference, so every source holding that reference
								// sees the new key.
								if (incidentRuleChartSource.getRuleConfigReference().getKeyId().equals(oldRuleName)) {
									incidentRuleChartSource.getRuleConfigReference().setKeyId(newRuleName);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		return changed;
	}

}
