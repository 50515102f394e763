package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Names one system profile in REST responses.
 */
@XmlRootElement(name = "systemprofile")
public class SystemProfileReference extends ResponseReferenceBase {

	public SystemProfileReference() {
	}

	public SystemProfileReference(String id) {
		super(id);
	}
}
