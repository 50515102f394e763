/*
 * Adds a warning when a dev team edition license has at least one interactive system profile
 * without an agent.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

public class InteractiveLicensedAgentsCheckItem extends AbstractCheckItem {
	
	public String getID() {
		return "InteractiveLicensedAgents";
	}

	public void setResponse(DisplayItemData response) {
		// A missing license result, or any other edition, ends the check without a warning.
		if ((response.getLicenseResult() == null) || (!response.getLicenseResult().isDevTeamEdition())) {
			return;
		}
		//warn if there are interactive system profiles without an agent
		if ((response.getInteractiveSystemProfilesWithoutAgent() != null) && (response.getInteractiveSystemProfilesWithoutAgent().size() > 0)) {
			warnings++;
		}
	}
}
