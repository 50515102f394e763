/*
 * Identifies one deleted stored session by type, id and profile, which JAXB writes straight from
 * the fields as attributes of a "storedsession" element, named by the RESULT_NAME constants. There
 * are no accessors, so the three values can only be set through the constructor.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "storedsession")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeleteDumpSessionIdentifier {

	public static final String RESULT_NAME_TYPE = "type";
	public static final String RESULT_NAME_ID = "id";
	public static final String RESULT_NAME_PROFILE = "profile";


	@XmlAttribute(name = RESULT_NAME_TYPE)
	private String type;

	@XmlAttribute(name = RESULT_NAME_ID)
	private String id;

	@XmlAttribute(name = RESULT_NAME_PROFILE)
	private String profile;

	// empty constructor for jaxb
	public DeleteDumpSessionIdentifier() {

	}

	public DeleteDumpSessionIdentifier(String type, String id, String profile) {
		this.type = type;
		this.id = id;
		this.profile = profile;
	}

}
