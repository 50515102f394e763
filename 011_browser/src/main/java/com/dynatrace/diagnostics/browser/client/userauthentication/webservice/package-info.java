/**
 * Makes the given namespace the default for every JAXB-bound type in this package.
 */
@XmlSchema(namespace = "http://ajaxedition.usermgmt.webservice.dtmanager.dynatrace.com/")
package com.dynatrace.diagnostics.browser.client.userauthentication.webservice;

import javax.xml.bind.annotation.XmlSchema;
