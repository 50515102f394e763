/*
 * Saves a system profile by handing the communication manager, session reference and profile to a
 * new EditSystemProfilePreferencesAction, together with a SystemProfileSaveCallListener created
 * for this one call. The class holds no fields, so calls share nothing and a single instance can
 * be reused for any number of saves.
 */
package com.dynatrace.diagnostics.client.util;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.application.EditSystemProfilePreferencesAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfileSaveCallListener;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

public class SystemProfileSaver {

	public void saveSystemProfile(CommunicationManagerInterface communicationManager, SessionReference sessionReference, ApplicationConfig systemProfile) {
		SystemProfileSaveCallListener saveCallListener = new SystemProfileSaveCallListener();

		new EditSystemProfilePreferencesAction().saveSystemProfile(communicationManager, sessionReference, systemProfile, saveCallListener);
	}

}
