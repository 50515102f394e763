/*
 * Result of a bulk delete of stored sessions: total bytes freed, identifiers of the sessions
 * removed, and SessionData for the sessions that could not be removed. JAXB writes each list
 * inside its own wrapper element, "successfullydeleted" or "failedtodelete", and names every entry
 * "session". The constructor keeps the given lists as passed.
 */
package com.dynatrace.diagnostics.server.service.data;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "deletestoredsessions")
public class DeleteDumpsResponse extends ResponseBase {

	public static final String RESULT_NAME_ROOT = "deletestoredsessions";
	public static final String RESULT_NAME_SUCCESS = "successfullydeleted";
	public static final String RESULT_NAME_FAILURE = "failedtodelete";
	public static final String RESULT_NAME_DELETED_BYTES = "totaldeletedbytes";

	@XmlElement(name = RESULT_NAME_DELETED_BYTES)
	private long deletedBytes;

	/**
	 * A null list leaves out the wrapper element entirely, while an empty list writes an empty
	 * wrapper.
	 */
	@XmlElementWrapper(name = RESULT_NAME_SUCCESS)
	@XmlElements({
		@XmlElement(name = "session", type = DeleteDumpSessionIdentifier.class)
	})
	private List<DeleteDumpSessionIdentifier> successfullyDeleted;

	@XmlElementWrapper(name = RESULT_NAME_FAILURE)
	@XmlElements({
		@XmlElement(name = "session", type = SessionData.class)
	})
	private List<SessionData> failedToDelete;

	// empty constructor for jaxb
	public DeleteDumpsResponse() {

	}

	public DeleteDumpsResponse(long deletedBytes,
			List<DeleteDumpSessionIdentifier> successfullyDeleted,
			List<SessionData> failedToDelete) {
		super();
		this.deletedBytes = deletedBytes;
		this.successfullyDeleted = successfullyDeleted;
		this.failedToDelete = failedToDelete;
	}

}
