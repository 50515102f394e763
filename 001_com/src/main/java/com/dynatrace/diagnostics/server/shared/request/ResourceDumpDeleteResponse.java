package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the response from the server to delete dumps
 * 
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ResourceDumpDeleteResponse extends ResourceDumpResponse {

	/**
	 * List of references identifying all dumps that could not be deleted
	 */
	private List<StoredSessionReference> failedDeleteDumpIds = new ArrayList<StoredSessionReference>(0);

	public ResourceDumpDeleteResponse(int type) {
		super(type);
	}

	/**
	 * Set a list of the dump records of all dumps that could not be deleted.
	 * 
	 * @param dumpIds
	 *            list of DumpID
	 */
	public void setFailedDeleteDumpIds(List<StoredSessionReference> dumpIds) {
		// A null list is ignored, so getFailedDeleteDumpReferences never returns null. An empty
		// list means no dump failed to delete.
		if (dumpIds == null) {
			return;
		}
		this.failedDeleteDumpIds = dumpIds;
	}

	/**
	 * Get list of dump ID's of the dumps that could not be deleted
	 * 
	 * @return list of {@link StoredSessionReference}
	 */
	public List<StoredSessionReference> getFailedDeleteDumpReferences() {
		// Reads the same field that setFailedDeleteDumpIds writes, despite the different name.
		return failedDeleteDumpIds;
	}
}
