/*
 * Base for server incidents. Its constructor sets the incident type to Server, so subclasses that
 * call it need not set the type themselves.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.IncidentType;

public class ServerIncidentDescriptor extends BaseIncidentDescriptor {

	public ServerIncidentDescriptor() {
		setIncidentType(IncidentType.Server);
	}

}
