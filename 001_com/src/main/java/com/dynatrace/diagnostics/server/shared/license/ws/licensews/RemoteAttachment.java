package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A license file attached to a license record. Its content is not read here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "remoteAttachment", propOrder = {})
public class RemoteAttachment {
}
