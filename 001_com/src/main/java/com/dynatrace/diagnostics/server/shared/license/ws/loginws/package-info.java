/**
 * Sets the XML namespace for the schema types mapped in this package.
 */
@XmlSchema(namespace = "http://login.webservice.dtmanager.dynatrace.com/")
package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.xml.bind.annotation.XmlSchema;
