package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for licenseStats complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licenseStats")
public class LicenseStats {


}
