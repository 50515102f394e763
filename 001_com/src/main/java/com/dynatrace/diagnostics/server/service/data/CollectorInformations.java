/*
 * Response that wraps an array of collector entries under "collectors". The field is transient, so
 * JAXB binds only the getter, and @XmlElementRef makes each entry use CollectorInformation's own
 * root name, "collectorinformation".
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "collectors")
public class CollectorInformations extends ResponseBase {

	@XmlTransient
	private CollectorInformation[] collectors;

	public CollectorInformations() {}

	public CollectorInformations(CollectorInformation[] collectors) {
		this.collectors = collectors;
	}

	@XmlElementRefs({
		@XmlElementRef(type = CollectorInformation.class)
	})
	public CollectorInformation[] getCollectors() {
		return collectors;
	}

	public void setCollectors(CollectorInformation[] collectors) {
		this.collectors = collectors;
	}
}
