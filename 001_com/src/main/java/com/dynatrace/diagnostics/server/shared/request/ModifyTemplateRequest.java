/*
 * Request that carries a template and whether it is to be edited or renamed. It also carries a set
 * of system profile names that getInvalidSystemProfileNames never returns as null.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Request to edit or rename a template.
 */
public class ModifyTemplateRequest extends InteractivePortletRequest {

	public enum ModifyTemplateType {
		edit, rename;
	};

	/**
	 * Final and set only by the constructor. The kind of change cannot be altered later.
	 */
	private final ModifyTemplateType type;
	private ApplicationConfig template;
	private Set<String> invalidSystemProfileNames;

	public ModifyTemplateRequest(UUID portletId, InteractiveRequestResponseIdentifier id, ModifyTemplateType type) {
		super(portletId, id);
		this.type = type;
	}

	public ApplicationConfig getTemplate() {
		return template;
	}

	public void setTemplate(ApplicationConfig template) {
		this.template = template;
	}

	public ModifyTemplateType getType() {
		return type;
	}

	/**
	 * @return all invalid SystemProfile names, or an empty set, if none exists.
	 */
	public Set<String> getInvalidSystemProfileNames() {
		// Returns a new empty set each time while the field is null, so additions to that set are
		// not kept. Once a set is stored, the stored set itself is returned.
		if (invalidSystemProfileNames == null) {
			return new HashSet<>();
		} else {
			return invalidSystemProfileNames;
		}
	}

	public void setInvalidSystemProfileNames(Set<String> invalidSystemProfileNames) {
		this.invalidSystemProfileNames = invalidSystemProfileNames;
	}
}
