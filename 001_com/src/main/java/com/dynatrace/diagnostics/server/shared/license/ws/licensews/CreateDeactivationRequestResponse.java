/*
 * Binds the empty reply of a deactivation request call; with no fields, it only signals that the
 * call returned.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createDeactivationRequestResponse")
public class CreateDeactivationRequestResponse {
}
