/*
 * Describes a repository import incident: it merges the given message and profiles into a
 * localized template and uses the repository import rule.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

public class RepositoryImportIncidentDescriptor extends IncidentRecordDescriptor
{

	public RepositoryImportIncidentDescriptor(String message, String profiles)
	{
		super();
		setMessage(TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_REPOSITORY_IMPORT, new Object[] { message, profiles }));
		setRuleConfigReference(ServerIncidentRuleFactory.getInstance().getRepositoryImportRule());
	}

}
