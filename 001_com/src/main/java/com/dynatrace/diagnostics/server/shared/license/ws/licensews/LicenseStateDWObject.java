package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The state of a license. Its content is not read here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licenseStateDWObject", propOrder = {})
public class LicenseStateDWObject {
}
