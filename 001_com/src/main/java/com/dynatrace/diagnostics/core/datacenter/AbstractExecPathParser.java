/*
 * Helpers for subclasses that filter exec paths by API. getSelectedAPIs turns a selector's checked
 * API records into a name set, and matchesAPIs tests a path against that set and an optional
 * required set.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.server.shared.APIFilterRecord;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractExecPathParser {

	protected Set<String> getSelectedAPIs(ExecPathSelector filter) {
		Set<APIFilterRecord> apis = filter.getUsedAPIStates();

		HashSet<String> api = new HashSet<String>();
		if (apis != null) {
			for (APIFilterRecord apiFilterRecord : apis)
				if (apiFilterRecord.isChecked()) {
					api.add(apiFilterRecord.getName());
				}
		} else {
			// Null, unlike an empty set, means no API filter, because matchesAPIs skips the check
			// when it is given null.
			api = null;
		}
		return api;
	}

	protected boolean matchesAPIs(MetaPurePathInterface currExecPath, Set<String> selectedAPIs, Set<String> requiredAPIs) throws SerializationException {
		// check for matching APIs
		if (requiredAPIs != null && !currExecPath.hasAnyPurePathApi(requiredAPIs)) {
			return false;
		}

		if (selectedAPIs != null && !currExecPath.hasAnyPurePathApi(selectedAPIs)) {
			return false;
		}

		return true;
	}
}
