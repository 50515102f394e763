package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import com.dynatrace.diagnostics.sdk.resources.DocumentationLink;
import com.dynatrace.diagnostics.server.shared.security.CommunityCredentials;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;

/**
 * Every operation returns nothing except editCommunityCredentials, which hands back a
 * CommunityCredentials value.
 */
public interface DisplayItemActionProvider {

	void editServerPreferences(String selectedFile);

	void editSystemProfile(String profile);

	/**
	 * Opens the system profile directly at a certain tab: sensor settings
	 * 
	 * @param profile
	 *            to open
	 * @see #editSystemProfile(String)
	 */
	void editSystemProfileAtSensorMethodgroups(String profile);

	/**
	 * Same profile argument as editSystemProfile, but opened at the business transactions tab.
	 */
	void editSystemProfileAtBusinessTransactions(String profile);

	void importLicense();

	void activateLicense();

	void importLicenseVolume();

	void disableRepositoryWarning();

	void triggerServerRestart();

	/**
	 * opens the dashlet which created this warning
	 * 
	 * @param warningID
	 */
	void openDashlet(String warningID);

	/**
	 * Check the issue in the community portal.
	 * 
	 * @param documentationLink
	 *            the resource identifier
	 */
	void openInCommunityPortal(DocumentationLink documentationLink);

	/**
	 * Opens the support portal.
	 */
	void openSupportPortal();

	void disableContinuousRecordingTaskWarning();

	void editUserPassword();

	void openInExternalEditor(String address);

	/**
	 * Takes the current user data and returns community credentials; callers use the returned
	 * value.
	 */
	CommunityCredentials editCommunityCredentials(UserDataConfig credentials);

	void refresh();

	/**
	 * Same profile argument as editSystemProfile, but opened at the incident rules tab.
	 */
	void editSystemProfileAtIncidentRules(String profile);

	void openFixPackPage(String path);

	void openInternalSelfMonDashboard(String dashboaridToSelfMon);
}
