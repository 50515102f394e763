/**
 * Gives this package's JAXB-mapped types their default XML namespace; a type's own namespace, as
 * on RemoteLicense, overrides it.
 */
@XmlSchema(namespace = "http://license.webservice.dtmanager.dynatrace.com/")
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlSchema;
